/*
 * Registers static handlers for many game events and applies gameplay rules from them. These cover
 * villager trades, anvil curse removal, hardcore world options for beds, spawn points, explosions
 * and mob aggression, armor attribute bonuses, luck-driven extra loot, ore smelting, freezing,
 * fire-to-magic conversion, overheal absorption, and death protection. Handlers pass state through
 * entity persistent-data tags, two static maps (bed explosion ticks per dimension, overheal
 * snapshots per attacker UUID) and reflection handles resolved once at class load. Several
 * features depend on event priority: a HIGHEST handler sets up state that a LOWEST handler of the
 * same event consumes or undoes, so priorities must stay paired.
 */
package net.solvolin.yetrealm.event;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import dev.shadowsoffire.apothic_attributes.api.ALObjects;
import dev.shadowsoffire.apothic_attributes.util.AttributesUtil;
import dev.shadowsoffire.apothic_attributes.util.AuxDmgTracker;
import dev.shadowsoffire.apothic_attributes.util.LEInvoker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.Yetrealm;
import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.block.custom.AncientTreeFruitBlock;
import net.solvolin.yetrealm.effect.ConfusionEffectHelper;
import net.solvolin.yetrealm.effect.FlareEffectHelper;
import net.solvolin.yetrealm.effect.FreezeHelper;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.elite.EliteMobManager;
import net.solvolin.yetrealm.entity.YetrealmBossEffectImmunity;
import net.solvolin.yetrealm.entity.custom.IceQueen;
import net.solvolin.yetrealm.entity.custom.Reaper;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.custom.ArcherBracerItem;
import net.solvolin.yetrealm.item.custom.DeepAbyssTridentItem;
import net.solvolin.yetrealm.item.custom.DivinityAmuletItem;
import net.solvolin.yetrealm.item.custom.FrostAuroraCoreAccessory;
import net.solvolin.yetrealm.item.custom.RazorfangNecklaceItem;
import net.solvolin.yetrealm.item.custom.UniqueCurioUtil;
import net.solvolin.yetrealm.item.tooltip.MiningRequirementTooltip;
import net.solvolin.yetrealm.loot.AbyssTreasureMapModifier;
import net.solvolin.yetrealm.network.packet.PacketShowResurrectionAmuletAnimation;
import net.solvolin.yetrealm.util.PlayerRosterUtil;
import net.solvolin.yetrealm.world.WorldDifficultyHardcoreOption;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import net.solvolin.yetrealm.world.portal.AncientPortalManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.animal.horse.ZombieHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.AnimalArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.BasicItemListing;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerSetSpawnEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.event.DropRulesEvent;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Each handler is a static method picked up through the subscriber annotation for the yetrealm mod
 * id; there is no instance state, so everything shared lives in the static fields and maps below
 * or in per-entity persistent data.
 */
@EventBusSubscriber(modid = "yetrealm")
public class ModGameEvents {

    /**
     * Id of the transient dodge modifier that the HIGHEST incoming-damage handler adds to a victim
     * and the LOWEST one removes. Because the id is fixed, a victim can carry at most one such
     * modifier, and any leftover copy is removed before a new one is added.
     */
    private static final ResourceLocation HIT_RATE_DODGE_BYPASS_ID = ResourceLocation.fromNamespaceAndPath("yetrealm", "hit_rate_dodge_bypass");

    /**
     * Persistent-data flag set on a victim while it carries the hit-rate dodge modifier, so the
     * cleanup handler only touches dodge attributes that this code changed.
     */
    private static final String HIT_RATE_DODGE_ACTIVE_TAG = "Yetrealm_HitRateDodgeActive";

    /**
     * Flare stacks put on an attacker whose hit is blocked by the sun shield.
     */
    private static final int SUN_SHIELD_FLARE_STACKS = 2;

    /**
     * 600 ticks is 30 seconds at 20 ticks per second.
     */
    private static final int SUN_SHIELD_FLARE_DURATION_TICKS = 600;

    /**
     * Seconds of fire put on any living attacker that deals positive damage to a wearer of at
     * least one meteorite armor piece.
     */
    private static final float METEORITE_ARMOR_RETALIATION_BURN_SECONDS = 4.0f;

    /**
     * 72000 ticks is 3600 seconds, one hour of game time. It is used both as the stored cooldown
     * end offset and as the visible item cooldown.
     */
    private static final int RESURRECTION_AMULET_COOLDOWN_TICKS = 72000;

    /**
     * Persistent-data flag that marks a resurrected player as waiting for the delayed teleport to
     * their spawn.
     */
    private static final String RESURRECTION_PENDING_TELEPORT_TAG = "Yetrealm_ResurrectionPendingTeleport";

    /**
     * Persistent-data tick counter that delays the resurrection teleport; it counts down once per
     * call of the queued-teleport processor.
     */
    private static final String RESURRECTION_PENDING_DELAY_TAG = "Yetrealm_ResurrectionPendingDelay";

    /**
     * Effects in this tag are stripped on resurrection even when they are not harmful, unless they
     * are also in the preserved tag.
     */
    private static final TagKey<MobEffect> REMOVED_ON_RESURRECTION_EFFECTS = TagKey.create(Registries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath("yetrealm", "removed_on_resurrection"));

    /**
     * Effects in this tag survive resurrection; this tag wins over both the removed tag and the
     * harmful category.
     */
    private static final TagKey<MobEffect> PRESERVED_ON_RESURRECTION_EFFECTS = TagKey.create(Registries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath("yetrealm", "preserved_on_resurrection"));

    /**
     * Largest number of ticks allowed between the bed click that is tracked and the explosion that
     * matches it. Entries older than this are pruned when an explosion is checked.
     */
    private static final long HARDCORE_BED_EXPLOSION_TRACK_TICKS = 1L;

    /**
     * Hardcore aggression is refreshed once every 20 ticks per mob, with each mob's phase offset
     * by its entity id.
     */
    private static final int HARDCORE_AGGRO_RECHECK_INTERVAL_TICKS = 20;

    /**
     * Persistent-data key holding the absolute game time before which a player may not move their
     * respawn point. A missing key reads as 0, which means no cooldown.
     */
    private static final String HARDCORE_CURSED_RESPAWN_CHANGE_COOLDOWN_END_TAG = "Yetrealm_HardcoreCursedRespawnChangeCooldownEnd";

    /**
     * Dimension to (bed head position to game tick of the click). Entries are added when an
     * unusable bed is clicked and are removed or pruned when an explosion is checked in that
     * dimension; an empty inner map is dropped.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Long>> HARDCORE_BED_EXPLOSION_TICKS = new HashMap<>();

    /**
     * Curios slot type id used to equip archer bracers onto skeletons.
     */
    private static final String BRACELET_SLOT_ID = "bracelet";

    /**
     * Persistent-data flag that marks a skeleton as having been given an archer bracer, read by
     * both the drop-rule and death handlers.
     */
    private static final String ARCHER_BRACER_SKELETON_TAG = "YetrealmSkeletonArcherBracer";

    /**
     * Set once the death handler has spawned the bracer item itself, so the Curios drop rule keeps
     * the slot and no second copy drops.
     */
    private static final String ARCHER_BRACER_SKELETON_DROPPED_TAG = "YetrealmSkeletonArcherBracerDropped";

    /**
     * Id of the permanent slot modifier that gives a skeleton one bracelet slot when it has none.
     */
    private static final ResourceLocation ARCHER_BRACER_SKELETON_SLOT_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("yetrealm", "skeleton_archer_bracer_slot");

    /**
     * Each eligible skeleton rolls once at spawn finalisation; a roll below 0.03 (3 %) equips a
     * bracer.
     */
    private static final float ARCHER_BRACER_SKELETON_CHANCE = 0.03f;

    /**
     * Extra loot attempts per point of luck. Luck 5 gives exactly 1 attempt. Luck 7 gives 1.4,
     * which is 1 attempt plus a 40 % chance of a second.
     */
    private static final float LUCK_LOOT_ATTEMPTS_PER_LUCK = 0.2f;

    /**
     * Lowest Fortune level used when probing whether a block's loot reacts to Fortune. A tool that
     * already has more is probed at its level plus one.
     */
    private static final int FORTUNE_SENSITIVITY_PROBE_LEVEL = 8;

    /**
     * Fixed seeds used in pairs, so the plain-tool roll and the Fortune-probe roll for the same
     * seed draw the same random sequence; any difference in drops must then come from Fortune.
     */
    private static final long[] FORTUNE_SENSITIVITY_PROBE_SEEDS = new long[]{
            4154323460670909953L,
            5560846757109498735L,
            8206584182925430975L,
            2718186929753640570L,
            6814442822212356972L,
            1366517807304298609L,
            7641533872151712600L,
            1118219625294888030L
    };

    /**
     * Ice queen minions always drop exactly this much experience before any luck bonus is added.
     */
    private static final int ICE_QUEEN_MINION_DROPPED_EXPERIENCE = 10;

    /**
     * 400 ticks is 20 seconds of slowness from a minion's direct melee hit.
     */
    private static final int ICE_QUEEN_MELEE_MINION_SLOWNESS_TICKS = 400;

    /**
     * Amplifier 2 is effect level III.
     */
    private static final int ICE_QUEEN_MELEE_MINION_SLOWNESS_AMPLIFIER = 2;

    /**
     * 100 ticks is 5 seconds of mining fatigue.
     */
    private static final int ICE_QUEEN_MELEE_MINION_MINING_FATIGUE_TICKS = 100;

    /**
     * Amplifier 0 is effect level I.
     */
    private static final int ICE_QUEEN_MELEE_MINION_MINING_FATIGUE_AMPLIFIER = 0;

    /**
     * Incoming damage from an ice queen minion onto a valid target is multiplied by this; 4 damage
     * becomes 15.6.
     */
    private static final float ICE_QUEEN_MINION_DAMAGE_MULTIPLIER = 3.9f;

    /**
     * Registry key of the Apothic overheal attribute; it is looked up at use time, and a missing
     * attribute reads as an overheal of 0.
     */
    private static final net.minecraft.resources.ResourceKey<net.minecraft.world.entity.ai.attributes.Attribute> APOTHIC_OVERHEAL_KEY = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.ATTRIBUTE,
            ResourceLocation.fromNamespaceAndPath("apothic_attributes", "overheal")
    );

    /**
     * Persistent-data key for how much of an entity's current absorption was granted by overheal.
     * It is kept at or below both total absorption and the max-absorption cap.
     */
    private static final String TRACKED_OVERHEAL_ABSORPTION_TAG = "Yetrealm_TrackedOverhealAbsorption";

    /**
     * Tolerance for float comparisons in overheal math. Values at or below it count as zero, so
     * rounding noise neither grants nor tracks absorption.
     */
    private static final float OVERHEAL_EPSILON = 0.0001f;

    /**
     * Fraction of converted fire damage dealt as magic damage to a frozen entity.
     */
    private static final float FROZEN_FIRE_MAGIC_DAMAGE_RATIO = 0.5f;

    /**
     * Damage per second assumed when a frozen entity burns without a recent conversion record to
     * take the real rate from.
     */
    private static final float FROZEN_FIRE_FALLBACK_DAMAGE_PER_SECOND = 1.0f;

    /**
     * Lava contact on a frozen entity queues 15 × 0.5 = 7.5 magic damage.
     */
    private static final float FROZEN_LAVA_FIRE_SECONDS = 15.0f;

    /**
     * Game tick of the last direct fire-hit conversion. The tick-based conversion uses it to avoid
     * charging the same fire seconds twice.
     */
    private static final String FROZEN_FIRE_CONVERSION_TICK_TAG = "Yetrealm_FrozenFireConversionTick";

    /**
     * Damage per second captured at the last direct fire-hit conversion.
     */
    private static final String FROZEN_FIRE_DAMAGE_PER_SECOND_TAG = "Yetrealm_FrozenFireDamagePerSecond";

    /**
     * Number of fire seconds already charged as magic by the last direct fire-hit conversion.
     */
    private static final String FROZEN_FIRE_SETTLED_DAMAGE_INSTANCES_TAG = "Yetrealm_FrozenFireSettledDamageInstances";

    /**
     * Magic damage queued by lava on a frozen entity and paid out once the lava damage has landed.
     */
    private static final String PENDING_FROZEN_FIRE_MAGIC_DAMAGE_TAG = "Yetrealm_PendingFrozenFireMagicDamage";

    /**
     * Game tick at which the pending frozen-fire magic damage was queued; payout is allowed within
     * one tick of it.
     */
    private static final String PENDING_FROZEN_FIRE_MAGIC_DAMAGE_TICK_TAG = "Yetrealm_PendingFrozenFireMagicDamageTick";

    /**
     * Magic part of a deep abyss trident melee hit, queued in the incoming stage and dealt after
     * the physical part lands.
     */
    private static final String PENDING_DEEP_ABYSS_TRIDENT_MAGIC_DAMAGE_TAG = "Yetrealm_PendingDeepAbyssTridentMagicDamage";

    /**
     * Game tick of the queued trident magic damage; it is paid only within that same tick.
     */
    private static final String PENDING_DEEP_ABYSS_TRIDENT_MAGIC_DAMAGE_TICK_TAG = "Yetrealm_PendingDeepAbyssTridentMagicDamageTick";

    /**
     * Game tick of the last extinguish sound for a frozen entity, used to allow at most one sound
     * per 5-tick window.
     */
    private static final String LAST_FROZEN_FIRE_EXTINGUISH_SOUND_TAG = "Yetrealm_LastFrozenFireExtinguishSound";

    /**
     * Attacker UUID to a LIFO stack of pre-damage snapshots. The HIGHEST damage-post handler
     * pushes a snapshot and the LOWEST pops it, so a damage event raised during another one pops
     * its own snapshot before the outer event pops its own. Empty stacks are removed from the map.
     */
    private static final Map<UUID, Deque<OverhealAbsorptionSnapshot>> OVERHEAL_SNAPSHOT_STACKS = new HashMap<>();

    /**
     * Adds one trade to the cleric's level-5 trade list.
     */
    @SubscribeEvent
    public static void onVillagerTrades(VillagerTradesEvent event) {
        // The listing asks 36 emeralds plus 4 amethyst shards for one warding amulet, with 1 use
        // before restock, 30 villager experience, and a 0.2 price multiplier.
        if (event.getType() == VillagerProfession.CLERIC) {
            //将护身符添加到牧师5级交易
            event.getTrades().get(5).add(new BasicItemListing(
                    new ItemStack(Items.EMERALD, 36),
                    new ItemStack(Items.AMETHYST_SHARD, 4),
                    new ItemStack(ModItems.WARDING_AMULET.get()),
                    1, 30, 0.2f
            ));
        }
    }

    /**
     * Lets magic powder in the right anvil slot strip every curse enchantment from a single item.
     */
    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();

        // Requires exactly one item on the left, magic powder on the right, and at least one curse
        // enchantment. Any other input is left to vanilla and other listeners.
        if (left.isEmpty()
                || left.getCount() != 1
                || !right.is(ModItems.MAGIC_POWDER.get())
                || !hasCurseEnchantments(left)) {
            return;
        }

        // The output is a copy, so the left stack stays unchanged until the player takes the
        // result.
        ItemStack output = left.copy();
        removeCurseEnchantments(output);

        event.setOutput(output);
        // The repair costs 5 levels and consumes a single powder item, no matter how many curses
        // are removed.
        event.setCost(5L);
        event.setMaterialCost(1);
    }

    // 床的出生点逻辑
    @SubscribeEvent
    public static void onPlayerRightClickBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        // Server side and main hand only, so the right-click is handled once and not again for the
        // off hand.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        boolean bedSetsSpawnOnly = WorldDifficultyStorage.isHardcoreOptionEnabled(
                player,
                WorldDifficultyHardcoreOption.BED_SET_SPAWN_ONLY
        );
        boolean bedExplosionPlayersOnly = WorldDifficultyStorage.isHardcoreOptionEnabled(
                player,
                WorldDifficultyHardcoreOption.BED_EXPLOSION_PLAYERS_ONLY
        );
        // With neither bed option on, bed clicks stay fully vanilla.
        if (!bedSetsSpawnOnly && !bedExplosionPlayersOnly) {
            return;
        }
        Level level = event.getLevel();
        BlockState state = level.getBlockState(event.getPos());
        // Any block in the vanilla bed tag qualifies here. Head resolution further down only works
        // for BedBlock, and other blocks fall back to the clicked position.
        if (!state.is(BlockTags.BEDS)) {
            return;
        }
        // Beds do not work in this dimension, so the click leads to a bed explosion. The head
        // position is recorded so the detonate handler can strip non-players from the blast, and
        // the interaction is left to run normally.
        if (!level.dimensionType().bedWorks()) {
            if (bedExplosionPlayersOnly) {
                trackHardcoreBedExplosion(level, event.getPos(), state);
            }
            return;
        }
        // Past this point the bed works, and the spawn-only option replaces sleeping with a direct
        // spawn set.
        if (!bedSetsSpawnOnly) {
            return;
        }

        // 1. 计算床头坐标
        BlockPos respawnPos = resolveBedRespawnPos(event.getPos(), state);

        // 2. 物理层面绑定重生点
        boolean respawnCooldownEnabled = WorldDifficultyStorage.isHardcoreOptionEnabled(
                player,
                WorldDifficultyHardcoreOption.RESPAWN_CHANGE_COOLDOWN
        );
        // A click on the bed that is already the spawn point is not a change, so it neither
        // triggers nor restarts the cooldown.
        boolean changingRespawn = respawnCooldownEnabled
                && isRespawnPointChanging(player, event.getLevel().dimension(), respawnPos);
        long remainingCooldown = respawnCooldownEnabled
                ? getRemainingRespawnChangeCooldownTicks(player, event.getLevel().dimension(), respawnPos)
                : 0L;
        // While the cooldown is running the spawn point stays as it was and the player sees the
        // remaining time; the click is still consumed below.
        if (remainingCooldown > 0L) {
            sendRespawnChangeCooldownMessage(player, remainingCooldown);
        } else {
            // The spawn is set at the bed head, in the clicked dimension, with the player's yaw;
            // it is not forced, and the vanilla spawn-set message is requested.
            player.setRespawnPosition(event.getLevel().dimension(), respawnPos, player.getYRot(), false, true);
            if (changingRespawn) {
                // The new cooldown end is the current game time plus the configured hardcore
                // cooldown length.
                setRespawnChangeCooldownEnd(player, player.level().getGameTime() + WorldDifficultyStorage.getHardcoreRespawnCooldownTicks(player));
            }
        }

        // 3. 彻底劫持底层交互
        event.setCancellationResult(InteractionResult.SUCCESS);
        // Canceling with SUCCESS stops vanilla sleeping and further handling of the click, while
        // still counting as a successful interaction.
        event.setCanceled(true);
    }

    /**
     * When the bed-explosion option is on, keeps only players in the entity list of an explosion
     * that matches a tracked bed click.
     */
    @SubscribeEvent
    public static void onHardcoreBedExplosionDetonate(net.neoforged.neoforge.event.level.ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!WorldDifficultyStorage.getServerWorldSettings(serverLevel.getServer())
                .isHardcoreOptionEnabled(WorldDifficultyHardcoreOption.BED_EXPLOSION_PLAYERS_ONLY)) {
            return;
        }

        // The explosion centre is turned into a block position so it can be looked up in the
        // tracked map; it matches when the blast is centred inside the tracked head block.
        BlockPos explosionPos = BlockPos.containing(event.getExplosion().center());
        // Each tracked position is used at most once, and the lookup also clears stale entries for
        // this dimension.
        if (!consumeTrackedHardcoreBedExplosion(serverLevel, explosionPos)) {
            return;
        }

        // Non-players are removed from the affected list, so the blast neither damages nor pushes
        // them; block damage is not changed.
        event.getAffectedEntities().removeIf(entity -> !(entity instanceof Player));
    }

    /** With CREEPER_EXPLOSIONS_PLAYERS_ONLY on, a creeper's explosion hits only players. */
    @SubscribeEvent
    public static void onHardcoreCreeperExplosionDetonate(net.neoforged.neoforge.event.level.ExplosionEvent.Detonate event) {
        // The direct source entity of a creeper explosion is the creeper itself. Any other
        // explosion, or a client level, is left untouched.
        if (event.getLevel() instanceof ServerLevel serverLevel
                && event.getExplosion().getDirectSourceEntity() instanceof Creeper
                && WorldDifficultyStorage.getServerWorldSettings(serverLevel.getServer())
                        .isHardcoreOptionEnabled(WorldDifficultyHardcoreOption.CREEPER_EXPLOSIONS_PLAYERS_ONLY)) {
            event.getAffectedEntities().removeIf(entity -> !(entity instanceof Player));
        }
    }

    /**
     * Shield tooltips lose their attribute lines, abyss maps get a description line, and every
     * item gets the mining requirement lines added last.
     */
    @SubscribeEvent
    public static void onItemTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Only the two shields hide modifier lines; their armor bonus comes from the attribute
        // handler below.
        if (shouldHideModifierTooltip(stack)) {
            event.getToolTip().removeIf(ModGameEvents::shouldHideModifierTooltipLine);
        }

        if (AbyssTreasureMapModifier.isAbyssMap(stack)) {
            event.getToolTip().add(AbyssTreasureMapModifier.mapDescription());
        }

        MiningRequirementTooltip.append(stack, event.getToolTip());
    }

    private static boolean shouldHideModifierTooltip(ItemStack stack) {
        return stack.is(ModItems.METEORITE_SHIELD.get())
                || stack.is(ModItems.SUN_SHIELD.get());
    }

    /**
     * Blank lines are removed too, so the empty spacer before the modifier section does not linger
     * once the modifier lines are gone.
     */
    private static boolean shouldHideModifierTooltipLine(Component component) {
        if (component.getString().isBlank()) {
            return true;
        }
        // Only translatable lines can match the modifier key prefixes; literal text lines stay.
        if (!(component.getContents() instanceof TranslatableContents translatableContents)) {
            return false;
        }
        String key = translatableContents.getKey();
        // These prefixes cover slot headers and modifier value lines from vanilla, NeoForge and
        // Curios tooltip formatting.
        return key.startsWith("curios.modifiers.")
                || key.startsWith("item.modifiers.")
                || key.startsWith("attribute.modifier.")
                || key.startsWith("neoforge.modifier.");
    }

    private static boolean hasCurseEnchantments(ItemStack stack) {
        // A stack without an enchantment component reads as the empty set, so it has no curses.
        ItemEnchantments enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (enchantments.isEmpty()) {
            return false;
        }
        // Curse status comes from the enchantment tag, not from a fixed list, so any data-driven
        // curse counts.
        for (it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<net.minecraft.core.Holder<Enchantment>> entry : enchantments.entrySet()) {
            if (entry.getKey().is(EnchantmentTags.CURSE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the enchantment component into a mutable builder, drops every curse-tagged entry, and
     * writes an immutable result back onto the stack in place.
     */
    private static void removeCurseEnchantments(ItemStack stack) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(
                stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY)
        );
        mutable.removeIf(enchantment -> enchantment.is(EnchantmentTags.CURSE));
        stack.set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
    }

    /**
     * Applies the respawn-change cooldown to spawn changes made through the set-spawn event, such
     * as ones that do not pass through the bed click handler above.
     */
    @SubscribeEvent
    public static void onPlayerSetSpawn(PlayerSetSpawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }
        // A null new spawn means the spawn point is being cleared; that is always allowed and
        // starts no cooldown.
        if (!WorldDifficultyStorage.isHardcoreOptionEnabled(player, WorldDifficultyHardcoreOption.RESPAWN_CHANGE_COOLDOWN) || event.getNewSpawn() == null) {
            return;
        }
        if (!isRespawnPointChanging(player, event.getSpawnLevel(), event.getNewSpawn())) {
            return;
        }

        long remainingCooldown = getRemainingRespawnChangeCooldownTicks(player, event.getSpawnLevel(), event.getNewSpawn());
        if (remainingCooldown > 0L) {
            // Canceling keeps the old spawn point; the player gets the same action-bar message as
            // for bed clicks.
            event.setCanceled(true);
            sendRespawnChangeCooldownMessage(player, remainingCooldown);
            return;
        }

        // An allowed change starts a new cooldown from the current game time.
        setRespawnChangeCooldownEnd(player, player.level().getGameTime() + WorldDifficultyStorage.getHardcoreRespawnCooldownTicks(player));
    }

    /**
     * Handles undead horse armor first; that path cancels the event and returns. Otherwise, when
     * the hardcore option is on, it strips enchanted-book offers from level-1 librarians.
     */
    @SubscribeEvent
    public static void onPlayerInteractEntity(PlayerInteractEvent.EntityInteract event) {
        if (tryHandleUndeadHorseArmorInteraction(event)) {
            return;
        }

        Player player = event.getEntity();
        if (player.level().isClientSide() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (!WorldDifficultyStorage.isHardcoreOptionEnabled(
                player,
                WorldDifficultyHardcoreOption.NOVICE_LIBRARIAN_NO_ENCHANTED_BOOKS
        )) {
            return;
        }
        if (!(event.getTarget() instanceof Villager villager)) {
            return;
        }
        // Only novice librarians lose books; a librarian that has already levelled keeps the
        // offers it has.
        if (villager.getVillagerData().getProfession() != VillagerProfession.LIBRARIAN
                || villager.getVillagerData().getLevel() != 1) {
            return;
        }

        // The book offers are deleted from the villager's own offer list, so they stay gone in
        // later trades.
        villager.getOffers().removeIf(offer -> offer.getResult().is(Items.ENCHANTED_BOOK));
    }

    /**
     * Returns true when the click was taken over as undead horse armor handling, which stops the
     * other entity-interaction logic.
     */
    private static boolean tryHandleUndeadHorseArmorInteraction(PlayerInteractEvent.EntityInteract event) {
        if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getTarget() instanceof AbstractHorse horse) || !isUndeadHorse(horse)) {
            return false;
        }

        Player player = event.getEntity();
        // Untamed and baby undead horses fall through to vanilla handling.
        if (!horse.isTamed() || horse.isBaby()) {
            return false;
        }

        ItemStack handStack = player.getItemInHand(event.getHand());
        ItemStack currentArmor = horse.getBodyArmorItem();

        // Sneaking with an empty hand takes off the current armor. Both sides cancel so the
        // interaction counts as handled, but only the server changes items.
        if (player.isSecondaryUseActive() && handStack.isEmpty() && !currentArmor.isEmpty()) {
            event.setCancellationResult(InteractionResult.sidedSuccess(player.level().isClientSide()));
            event.setCanceled(true);
            if (!player.level().isClientSide()) {
                ItemStack removedArmor = currentArmor.copy();
                horse.setBodyArmorItem(ItemStack.EMPTY);
                // If the inventory is full, the removed armor drops at the horse.
                if (!player.addItem(removedArmor)) {
                    horse.spawnAtLocation(removedArmor);
                }
            }
            return true;
        }

        // Only equestrian animal armor is accepted; wolf armor and other items fall through.
        if (!isEquestrianHorseArmor(handStack)) {
            return false;
        }

        event.setCancellationResult(InteractionResult.sidedSuccess(player.level().isClientSide()));
        event.setCanceled(true);

        if (player.level().isClientSide()) {
            return true;
        }

        // Exactly one piece is equipped, taken from the held stack.
        ItemStack newArmor = handStack.copyWithCount(1);
        // Offering armor identical to what is worn is consumed as a handled click but changes
        // nothing.
        if (ItemStack.isSameItemSameComponents(currentArmor, newArmor)) {
            return true;
        }

        ItemStack previousArmor = currentArmor.copy();
        horse.setBodyArmorItem(newArmor);

        // In creative mode the held stack is not reduced.
        if (!player.getAbilities().instabuild) {
            handStack.shrink(1);
        }

        // The replaced armor goes to the player's inventory, or drops at the horse if there is no
        // room.
        if (!previousArmor.isEmpty() && !player.addItem(previousArmor)) {
            horse.spawnAtLocation(previousArmor);
        }

        horse.playSound(SoundEvents.HORSE_ARMOR, 0.5f, 1.0f);
        return true;
    }

    private static boolean isUndeadHorse(AbstractHorse horse) {
        return horse instanceof ZombieHorse || horse instanceof SkeletonHorse;
    }

    private static boolean isEquestrianHorseArmor(ItemStack stack) {
        return stack.getItem() instanceof AnimalArmorItem animalArmorItem
                && animalArmorItem.getBodyType() == AnimalArmorItem.BodyType.EQUESTRIAN;
    }

    /**
     * Adds or replaces attribute modifiers for this mod's armor sets and shields whenever an
     * item's modifiers are computed. The if/else chain means each stack gets at most one set's
     * bonuses.
     */
    @SubscribeEvent
    public static void onItemAttributeModifiers(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) return;

        if (stack.is(ModItems.METEORITE_HELMET.get())) {
            // Flat luck, and hit rate that reduces the dodge chance of whoever this wearer hits,
            // as applied in the incoming-damage pre handler.
            event.addModifier(Attributes.LUCK, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "meteorite_helmet_luck"),
                    1.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HEAD);
            event.addModifier(ModAttributes.HIT_RATE, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "meteorite_helmet_hit_rate"),
                    0.15, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HEAD);
        } else if (stack.is(ModItems.METEORITE_CHESTPLATE.get())) {
            // ADD_MULTIPLIED_TOTAL multiplies the final value: with 20 max health, 0.15 gives 23.
            event.addModifier(Attributes.MAX_HEALTH, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "meteorite_chest_health"),
                    0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.CHEST);
            // Apothic attributes are looked up by name, and are silently skipped if that mod's
            // attribute is not registered.
            addApothicModifier(event, "healing_received", "meteorite_chest_healing_received", 0.15, EquipmentSlotGroup.CHEST);
        } else if (stack.is(ModItems.METEORITE_LEGGINGS.get())) {
            addApothicModifier(event, "dodge_chance", "meteorite_leggings_dodge", 0.05, EquipmentSlotGroup.LEGS);
            addApothicModifier(event, "mining_speed", "meteorite_leggings_mining_speed", 0.15, EquipmentSlotGroup.LEGS);
        } else if (stack.is(ModItems.METEORITE_BOOTS.get())) {
            // A 0.25 multiply-total on movement speed makes the wearer 25 % faster after all other
            // speed modifiers.
            event.addModifier(Attributes.MOVEMENT_SPEED, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "meteorite_boots_speed"),
                    0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.FEET);
            event.addModifier(ModAttributes.ELYTRA_SPEED_BONUS, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "meteorite_boots_elytra_speed"),
                    1.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.FEET);
        } else if (stack.is(ModItems.ANCIENT_METAL_HELMET.get())) {
            event.addModifier(Attributes.LUCK, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_metal_helmet_luck"),
                    2.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HEAD);
            event.addModifier(ModAttributes.HIT_RATE, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_metal_helmet_hit_rate"),
                    0.25, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HEAD);
            addNaturalHealthRegenerationModifier(event, "ancient_metal_helmet_natural_health_regeneration", 0.05d, EquipmentSlotGroup.HEAD);
        } else if (stack.is(ModItems.ANCIENT_METAL_CHESTPLATE.get())) {
            event.addModifier(Attributes.MAX_HEALTH, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_metal_chest_health"),
                    0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.CHEST);
            addApothicModifier(event, "healing_received", "ancient_metal_chest_healing_received", 0.25, EquipmentSlotGroup.CHEST);
            addNaturalHealthRegenerationModifier(event, "ancient_metal_chest_natural_health_regeneration", 0.05d, EquipmentSlotGroup.CHEST);
        } else if (stack.is(ModItems.ANCIENT_METAL_LEGGINGS.get())) {
            addApothicModifier(event, "dodge_chance", "ancient_metal_leggings_dodge", 0.10, EquipmentSlotGroup.LEGS);
            addApothicModifier(event, "mining_speed", "ancient_metal_leggings_mining_speed", 0.25, EquipmentSlotGroup.LEGS);
            addNaturalHealthRegenerationModifier(event, "ancient_metal_leggings_natural_health_regeneration", 0.05d, EquipmentSlotGroup.LEGS);
        } else if (stack.is(ModItems.ANCIENT_METAL_BOOTS.get())) {
            event.addModifier(Attributes.MOVEMENT_SPEED, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_metal_boots_speed"),
                    0.4, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.FEET);
            event.addModifier(ModAttributes.ELYTRA_SPEED_BONUS, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_metal_boots_elytra_speed"),
                    3.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.FEET);
            addNaturalHealthRegenerationModifier(event, "ancient_metal_boots_natural_health_regeneration", 0.05d, EquipmentSlotGroup.FEET);
        }
        else if (stack.is(ModItems.PRIMORDIAL_ALLOY_HELMET.get())) {
            // The vanilla armor toughness modifier for this slot is replaced rather than added to,
            // so the piece ends with exactly 10 toughness.
            replaceArmorToughness(event, "helmet", 10.0, EquipmentSlotGroup.HEAD);
            // Each primordial alloy piece raises the max-absorption cap by 10; the same cap limits
            // overheal absorption.
            event.addModifier(Attributes.MAX_ABSORPTION, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_alloy_helmet_max_absorption"),
                    10.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HEAD);
            event.addModifier(Attributes.LUCK, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_alloy_helmet_luck"),
                    4.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HEAD);
            event.addModifier(ModAttributes.HIT_RATE, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_alloy_helmet_hit_rate"),
                    0.50, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HEAD);
            addNaturalHealthRegenerationModifier(event, "primordial_alloy_helmet_natural_health_regeneration", 0.10d, EquipmentSlotGroup.HEAD);
        } else if (stack.is(ModItems.PRIMORDIAL_ALLOY_CHESTPLATE.get())) {
            replaceArmorToughness(event, "chestplate", 12.0, EquipmentSlotGroup.CHEST);
            event.addModifier(Attributes.MAX_ABSORPTION, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_alloy_chest_max_absorption"),
                    10.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.CHEST);
            event.addModifier(Attributes.MAX_HEALTH, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_alloy_chest_health"),
                    0.40, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.CHEST);
            addApothicModifier(event, "healing_received", "primordial_alloy_chest_healing_received", 0.40, EquipmentSlotGroup.CHEST);
            addNaturalHealthRegenerationModifier(event, "primordial_alloy_chest_natural_health_regeneration", 0.10d, EquipmentSlotGroup.CHEST);
        } else if (stack.is(ModItems.PRIMORDIAL_ALLOY_LEGGINGS.get())) {
            replaceArmorToughness(event, "leggings", 12.0, EquipmentSlotGroup.LEGS);
            event.addModifier(Attributes.MAX_ABSORPTION, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_alloy_leggings_max_absorption"),
                    10.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.LEGS);
            addApothicModifier(event, "dodge_chance", "primordial_alloy_leggings_dodge", 0.15, EquipmentSlotGroup.LEGS);
            addApothicModifier(event, "mining_speed", "primordial_alloy_leggings_mining_speed", 0.50, EquipmentSlotGroup.LEGS);
            addNaturalHealthRegenerationModifier(event, "primordial_alloy_leggings_natural_health_regeneration", 0.10d, EquipmentSlotGroup.LEGS);
        } else if (stack.is(ModItems.PRIMORDIAL_ALLOY_BOOTS.get())) {
            replaceArmorToughness(event, "boots", 10.0, EquipmentSlotGroup.FEET);
            event.addModifier(Attributes.MAX_ABSORPTION, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_alloy_boots_max_absorption"),
                    10.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.FEET);
            event.addModifier(Attributes.MOVEMENT_SPEED, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_alloy_boots_speed"),
                    0.60, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.FEET);
            event.addModifier(ModAttributes.ELYTRA_SPEED_BONUS, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_alloy_boots_elytra_speed"),
                    5.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.FEET);
            addNaturalHealthRegenerationModifier(event, "primordial_alloy_boots_natural_health_regeneration", 0.10d, EquipmentSlotGroup.FEET);
        }
        else if (stack.is(ModItems.PLASMA_HELMET.get())) {
            replaceArmorToughness(event, "helmet", 14.0, EquipmentSlotGroup.HEAD);
            event.addModifier(Attributes.MAX_ABSORPTION, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_helmet_max_absorption"),
                    20.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HEAD);
            event.addModifier(Attributes.LUCK, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_helmet_luck"),
                    5.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HEAD);
            event.addModifier(ModAttributes.HIT_RATE, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_helmet_hit_rate"),
                    0.65, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HEAD);
            addNaturalHealthRegenerationModifier(event, "plasma_helmet_natural_health_regeneration", 0.15d, EquipmentSlotGroup.HEAD);
        } else if (stack.is(ModItems.PLASMA_CHESTPLATE.get())) {
            replaceArmorToughness(event, "chestplate", 16.0, EquipmentSlotGroup.CHEST);
            event.addModifier(Attributes.MAX_ABSORPTION, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_chest_max_absorption"),
                    20.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.CHEST);
            event.addModifier(Attributes.MAX_HEALTH, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_chest_health"),
                    0.60, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.CHEST);
            addApothicModifier(event, "healing_received", "plasma_chest_healing_received", 0.55, EquipmentSlotGroup.CHEST);
            addNaturalHealthRegenerationModifier(event, "plasma_chest_natural_health_regeneration", 0.15d, EquipmentSlotGroup.CHEST);
        } else if (stack.is(ModItems.PLASMA_LEGGINGS.get())) {
            replaceArmorToughness(event, "leggings", 16.0, EquipmentSlotGroup.LEGS);
            event.addModifier(Attributes.MAX_ABSORPTION, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_leggings_max_absorption"),
                    20.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.LEGS);
            addApothicModifier(event, "dodge_chance", "plasma_leggings_dodge", 0.20, EquipmentSlotGroup.LEGS);
            addApothicModifier(event, "mining_speed", "plasma_leggings_mining_speed", 0.75, EquipmentSlotGroup.LEGS);
            addNaturalHealthRegenerationModifier(event, "plasma_leggings_natural_health_regeneration", 0.15d, EquipmentSlotGroup.LEGS);
        } else if (stack.is(ModItems.PLASMA_BOOTS.get())) {
            replaceArmorToughness(event, "boots", 14.0, EquipmentSlotGroup.FEET);
            event.addModifier(Attributes.MAX_ABSORPTION, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_boots_max_absorption"),
                    20.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.FEET);
            event.addModifier(Attributes.MOVEMENT_SPEED, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_boots_speed"),
                    0.75, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.FEET);
            event.addModifier(ModAttributes.ELYTRA_SPEED_BONUS, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_boots_elytra_speed"),
                    7.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.FEET);
            addNaturalHealthRegenerationModifier(event, "plasma_boots_natural_health_regeneration", 0.15d, EquipmentSlotGroup.FEET);
        } else if (stack.is(ModItems.METEORITE_SHIELD.get())) {
            // Shields get separate modifier ids for main hand and off hand, so the bonus applies
            // in either hand, and both apply when a shield is held in each hand.
            event.addModifier(Attributes.ARMOR, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "meteorite_shield_armor"),
                    4.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
            event.addModifier(Attributes.ARMOR, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "meteorite_shield_armor_offhand"),
                    4.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.OFFHAND);
            // The 0.10 multiply-total makes total armor 10 % higher; 15 armor becomes 16.5.
            event.addModifier(Attributes.ARMOR, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "meteorite_shield_armor_multiplier"),
                    0.10, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.MAINHAND);
            event.addModifier(Attributes.ARMOR, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "meteorite_shield_armor_multiplier_offhand"),
                    0.10, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.OFFHAND);
        } else if (stack.is(ModItems.SUN_SHIELD.get())) {
            event.addModifier(Attributes.ARMOR, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "sun_shield_armor"),
                    8.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
            event.addModifier(Attributes.ARMOR, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "sun_shield_armor_offhand"),
                    8.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.OFFHAND);
            event.addModifier(Attributes.ARMOR, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "sun_shield_armor_multiplier"),
                    0.20, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.MAINHAND);
            event.addModifier(Attributes.ARMOR, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "sun_shield_armor_multiplier_offhand"),
                    0.20, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.OFFHAND);
        }
    }

    /**
     * Natural health regeneration is a flat per-second amount; a full ancient metal set totals 0.2
     * and a full plasma set totals 0.6, which the tick handler heals once per second.
     */
    private static void addNaturalHealthRegenerationModifier(ItemAttributeModifierEvent event, String id, double amount, EquipmentSlotGroup slotGroup) {
        event.addModifier(ModAttributes.NATURAL_HEALTH_REGENERATION, new AttributeModifier(
                ResourceLocation.fromNamespaceAndPath("yetrealm", id),
                amount, AttributeModifier.Operation.ADD_VALUE), slotGroup);
    }

    /**
     * Uses the vanilla id minecraft:armor.<type>, the id of the item's own toughness modifier, so
     * that modifier is overwritten instead of a second one being stacked beside it.
     */
    private static void replaceArmorToughness(ItemAttributeModifierEvent event, String armorTypeName, double toughness, EquipmentSlotGroup slot) {
        event.replaceModifier(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(
                ResourceLocation.withDefaultNamespace("armor." + armorTypeName),
                toughness, AttributeModifier.Operation.ADD_VALUE), slot);
    }

    /**
     * Looks up an Apothic attribute by path and adds a flat modifier; if the attribute is not in
     * the registry the lookup throws and the bonus is skipped.
     */
    private static void addApothicModifier(ItemAttributeModifierEvent event, String path, String idPath, double amount, EquipmentSlotGroup slot) {
        try {
            net.minecraft.resources.ResourceKey<net.minecraft.world.entity.ai.attributes.Attribute> key = net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.ATTRIBUTE,
                    ResourceLocation.fromNamespaceAndPath("apothic_attributes", path)
            );
            net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> holder = net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(key);

            event.addModifier(holder, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", idPath),
                    amount, AttributeModifier.Operation.ADD_VALUE), slot);
        } catch (Exception ignored) { /* 「属性不存在时忽略」 */ }
    }

    /**
     * Any single ancient metal piece is enough; it is used to block knockback.
     */
    private static boolean isAncientMetalImmune(LivingEntity entity) {
        return hasAnyAncientMetalArmor(entity);
    }

    /**
     * Checks the four armor slots, so armor in hands or curio slots does not count.
     */
    private static boolean hasAnyAncientMetalArmor(LivingEntity entity) {
        return isAncientMetalArmor(entity.getItemBySlot(EquipmentSlot.HEAD))
                || isAncientMetalArmor(entity.getItemBySlot(EquipmentSlot.CHEST))
                || isAncientMetalArmor(entity.getItemBySlot(EquipmentSlot.LEGS))
                || isAncientMetalArmor(entity.getItemBySlot(EquipmentSlot.FEET));
    }

    private static boolean isAncientMetalArmor(ItemStack stack) {
        return stack.is(ModItems.ANCIENT_METAL_HELMET.get())
                || stack.is(ModItems.ANCIENT_METAL_CHESTPLATE.get())
                || stack.is(ModItems.ANCIENT_METAL_LEGGINGS.get())
                || stack.is(ModItems.ANCIENT_METAL_BOOTS.get());
    }

    private static boolean hasAnyMeteoriteArmor(LivingEntity entity) {
        return isMeteoriteArmor(entity.getItemBySlot(EquipmentSlot.HEAD))
                || isMeteoriteArmor(entity.getItemBySlot(EquipmentSlot.CHEST))
                || isMeteoriteArmor(entity.getItemBySlot(EquipmentSlot.LEGS))
                || isMeteoriteArmor(entity.getItemBySlot(EquipmentSlot.FEET));
    }

    private static boolean isMeteoriteArmor(ItemStack stack) {
        return stack.is(ModItems.METEORITE_HELMET.get())
                || stack.is(ModItems.METEORITE_CHESTPLATE.get())
                || stack.is(ModItems.METEORITE_LEGGINGS.get())
                || stack.is(ModItems.METEORITE_BOOTS.get());
    }

    private static boolean hasAnyPrimordialAlloyArmor(LivingEntity entity) {
        return isPrimordialAlloyArmor(entity.getItemBySlot(EquipmentSlot.HEAD))
                || isPrimordialAlloyArmor(entity.getItemBySlot(EquipmentSlot.CHEST))
                || isPrimordialAlloyArmor(entity.getItemBySlot(EquipmentSlot.LEGS))
                || isPrimordialAlloyArmor(entity.getItemBySlot(EquipmentSlot.FEET));
    }

    private static boolean isPrimordialAlloyArmor(ItemStack stack) {
        return stack.is(ModItems.PRIMORDIAL_ALLOY_HELMET.get())
                || stack.is(ModItems.PRIMORDIAL_ALLOY_CHESTPLATE.get())
                || stack.is(ModItems.PRIMORDIAL_ALLOY_LEGGINGS.get())
                || stack.is(ModItems.PRIMORDIAL_ALLOY_BOOTS.get());
    }

    private static boolean hasAnyPlasmaArmor(LivingEntity entity) {
        return isPlasmaArmor(entity.getItemBySlot(EquipmentSlot.HEAD))
                || isPlasmaArmor(entity.getItemBySlot(EquipmentSlot.CHEST))
                || isPlasmaArmor(entity.getItemBySlot(EquipmentSlot.LEGS))
                || isPlasmaArmor(entity.getItemBySlot(EquipmentSlot.FEET));
    }

    private static boolean isPlasmaArmor(ItemStack stack) {
        return stack.is(ModItems.PLASMA_HELMET.get())
                || stack.is(ModItems.PLASMA_CHESTPLATE.get())
                || stack.is(ModItems.PLASMA_LEGGINGS.get())
                || stack.is(ModItems.PLASMA_BOOTS.get());
    }

    /**
     * Skips a missing attacker, self-damage, dead attackers and fire-immune attackers. Otherwise
     * the attacker burns for 4 seconds.
     */
    private static void igniteMeteoriteArmorAttacker(LivingEntity wearer, LivingEntity attacker) {
        if (attacker == null || attacker == wearer || !attacker.isAlive() || attacker.fireImmune()) return;

        attacker.igniteForSeconds(METEORITE_ARMOR_RETALIATION_BURN_SECONDS);
    }

    /**
     * Whether an entity counts as frozen is decided entirely by FreezeHelper; every freeze check
     * in this class goes through here.
     */
    private static boolean isFrozen(LivingEntity entity) {
        return FreezeHelper.isFunctionallyFrozen(entity);
    }

    /**
     * Null-tolerant, because attacker lookups may yield null.
     */
    private static boolean isConfused(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        return entity.hasEffect(ModEffects.CONFUSION);
    }

    /**
     * Sets a fixed drop for ice queen minions, then adds a luck bonus when a player with positive
     * luck gets the kill credit.
     */
    @SubscribeEvent
    public static void onLivingExperienceDrop(LivingExperienceDropEvent event) {
        if (IceQueen.isIceQueenMinion(event.getEntity())) {
            event.setDroppedExperience(ICE_QUEEN_MINION_DROPPED_EXPERIENCE);
        }

        Player player = event.getAttackingPlayer();
        // With no attacking player there is no luck bonus; the minion override above still holds.
        if (player == null) return;

        double luck = player.getAttributeValue(Attributes.LUCK);
        if (luck <= 0) return;

        int originalXp = event.getDroppedExperience();
        if (originalXp <= 0) return;

        // 公式：幸运值 × 原版经验的 25%
        int bonusXp = (int) (originalXp * luck * 0.25);

        if (bonusXp > 0) {
            event.setDroppedExperience(originalXp + bonusXp);
        }
    }

    /**
     * Minions drop nothing, iron golems follow the hardcore iron rule, and other deaths caused by
     * a player with positive luck get extra loot-table rolls.
     */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (IceQueen.isIceQueenMinion(event.getEntity())) {
            event.getDrops().clear();
            return;
        }

        if (event.getEntity() instanceof IronGolem
                && WorldDifficultyStorage.isHardcoreOptionEnabled(
                event.getEntity(),
                WorldDifficultyHardcoreOption.IRON_GOLEM_IRON_REDUCTION
        )) {
            // All vanilla iron ingots are removed, then at most one ingot comes back, with the
            // configured chance.
            event.getDrops().removeIf(drop -> drop.getItem().is(Items.IRON_INGOT));
            if (event.getEntity().getRandom().nextDouble() < WorldDifficultyStorage.getHardcoreIronGolemIronDropChance(event.getEntity())) {
                ItemEntity ironDrop = new ItemEntity(
                        event.getEntity().level(),
                        event.getEntity().getX(),
                        event.getEntity().getY(),
                        event.getEntity().getZ(),
                        new ItemStack(Items.IRON_INGOT)
                );
                ironDrop.setDefaultPickUpDelay();
                event.getDrops().add(ironDrop);
            }
            // Golems under this rule get no luck bonus rolls.
            return;
        }

        // The killer must be the causing entity of the damage source, so a player's projectile
        // kill counts.
        if (!(event.getSource().getEntity() instanceof Player player)) return;

        double luck = player.getAttributeValue(Attributes.LUCK);
        if (luck <= 0) return;

        addLuckBonusEntityLootAttempts(event, player, luck);
    }

    /**
     * Rolls the dead entity's loot table again once per luck attempt and adds each rolled stack to
     * the event's drop list.
     */
    private static void addLuckBonusEntityLootAttempts(LivingDropsEvent event, Player player, double luck) {
        if (!(event.getEntity().level() instanceof ServerLevel serverLevel)) {
            return;
        }

        int attempts = resolveLuckLootAttempts(player.getRandom(), luck);
        if (attempts <= 0) {
            return;
        }

        LivingEntity entity = event.getEntity();
        // The loot table is resolved once, but fresh loot params are built for every attempt.
        LootTable lootTable = serverLevel.getServer().reloadableRegistries().getLootTable(entity.getLootTable());
        for (int attempt = 0; attempt < attempts; attempt++) {
            LootParams lootParams = createEntityLootParams(serverLevel, event, player);
            // The seed is offset per attempt, so bonus rolls neither repeat the base roll nor each
            // other when the entity has a fixed loot seed.
            lootTable.getRandomItems(lootParams, getLuckBonusLootSeed(entity, attempt), stack -> addLuckBonusEntityDrop(event, entity, stack));
        }
    }

    /**
     * Splits luck × 0.2 into a whole number of attempts plus a chance of one more. Luck 7 gives
     * factor 1.4: floor 1, and a random float below 0.4 raises it to 2.
     */
    private static int resolveLuckLootAttempts(RandomSource random, double luck) {
        if (luck <= 0) {
            return 0;
        }

        float attemptFactor = (float) (luck * LUCK_LOOT_ATTEMPTS_PER_LUCK);
        int attempts = Mth.floor(attemptFactor);
        if (random.nextFloat() < attemptFactor - attempts) {
            attempts++;
        }
        return attempts;
    }

    /**
     * Builds the same parameter set a vanilla entity-death roll uses: victim, origin, damage
     * source, and the optional causing and direct attackers.
     */
    private static LootParams createEntityLootParams(ServerLevel serverLevel, LivingDropsEvent event, Player player) {
        LivingEntity entity = event.getEntity();
        DamageSource source = event.getSource();
        LootParams.Builder paramsBuilder = new LootParams.Builder(serverLevel)
                .withParameter(LootContextParams.THIS_ENTITY, entity)
                .withParameter(LootContextParams.ORIGIN, entity.position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity())
                .withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity());
        // The last-damage player and the player's luck are only provided when the entity was
        // recently hit. Loot conditions that need a player kill then pass only in the same cases
        // as for the base drops.
        if (event.isRecentlyHit()) {
            paramsBuilder.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, player)
                    .withLuck(player.getLuck());
        }
        return paramsBuilder.create(LootContextParamSets.ENTITY);
    }

    /**
     * A loot seed of 0 is passed through unchanged, meaning an unseeded roll. Any other seed s
     * gives s + attempt + 1, so attempt 0 uses s + 1.
     */
    private static long getLuckBonusLootSeed(LivingEntity entity, int attempt) {
        long seed = entity.getLootTableSeed();
        return seed == 0L ? 0L : seed + attempt + 1L;
    }

    /**
     * Empty results are dropped. The rest are spawned at the entity's position with the normal
     * pickup delay.
     */
    private static void addLuckBonusEntityDrop(LivingDropsEvent event, LivingEntity entity, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }

        ItemEntity newDrop = new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(), stack.copy());
        newDrop.setDefaultPickUpDelay();
        event.getDrops().add(newDrop);
    }

    /**
     * Breaking a block that belongs to an ancient portal's frame shatters that portal. The manager
     * decides whether the position is part of a frame.
     */
    @SubscribeEvent
    public static void onAncientPortalFrameBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        // A break already canceled by an earlier listener leaves the portal standing.
        if (event.isCanceled()) {
            return;
        }
        AncientPortalManager.shatterPortalByFrame(serverLevel, event.getPos());
    }

    /**
     * Gives some newly spawned skeletons an archer bracer. Wither skeletons and ice queen minions
     * are excluded.
     */
    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        if (!(event.getEntity() instanceof AbstractSkeleton skeleton) || skeleton instanceof WitherSkeleton) {
            return;
        }
        if (IceQueen.isIceQueenMinion(skeleton)) {
            return;
        }
        if (skeleton.getRandom().nextFloat() >= ARCHER_BRACER_SKELETON_CHANCE) {
            return;
        }

        equipArcherBracerToSkeleton(skeleton);
    }

    /**
     * Tells Curios what to drop from skeletons. Minions keep every curio, so none drop; bracer
     * skeletons drop the bracer unless the death handler has already spawned it.
     */
    @SubscribeEvent
    public static void onCurioDropRules(DropRulesEvent event) {
        if (!(event.getEntity() instanceof AbstractSkeleton skeleton) || skeleton instanceof WitherSkeleton) {
            return;
        }
        if (IceQueen.isIceQueenMinion(skeleton)) {
            event.addOverride(stack -> true, ICurio.DropRule.ALWAYS_KEEP);
            return;
        }
        if (!skeleton.getPersistentData().getBoolean(ARCHER_BRACER_SKELETON_TAG)) {
            return;
        }
        if (skeleton.getPersistentData().getBoolean(ARCHER_BRACER_SKELETON_DROPPED_TAG)) {
            // After the death handler has spawned the bracer item, the slot is kept so no second
            // copy drops.
            event.addOverride(stack -> stack.is(ModItems.ARCHER_BRACER.get()), ICurio.DropRule.ALWAYS_KEEP);
            return;
        }

        event.addOverride(stack -> stack.is(ModItems.ARCHER_BRACER.get()), ICurio.DropRule.ALWAYS_DROP);
    }

    /**
     * LOWEST priority, so listeners that cancel the death run first; a canceled death drops
     * nothing.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void onSkeletonArcherBracerDeath(LivingDeathEvent event) {
        if (event.isCanceled() || event.getEntity().level().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof AbstractSkeleton skeleton) || skeleton instanceof WitherSkeleton) {
            return;
        }

        CompoundTag persistentData = skeleton.getPersistentData();
        if (!persistentData.getBoolean(ARCHER_BRACER_SKELETON_TAG)
                || persistentData.getBoolean(ARCHER_BRACER_SKELETON_DROPPED_TAG)) {
            return;
        }

        // The equipped bracer is taken out of its slot. If the slot is already empty, a fresh
        // bracer is made so the marked skeleton still drops one.
        ItemStack dropStack = takeSkeletonArcherBracer(skeleton);
        if (dropStack.isEmpty()) {
            dropStack = new ItemStack(ModItems.ARCHER_BRACER.get());
        } else {
            dropStack = dropStack.copy();
            // The drop is always a single bracer, whatever the count in the slot.
            dropStack.setCount(1);
        }

        // The drop spawns at eye height minus 0.3 blocks, near the arm, rather than at the feet.
        ItemEntity drop = new ItemEntity(skeleton.level(), skeleton.getX(), skeleton.getY() - 0.30D + skeleton.getEyeHeight(), skeleton.getZ(), dropStack);
        drop.setDefaultPickUpDelay();
        skeleton.level().addFreshEntity(drop);
        // The flag is set after spawning, so the Curios drop rule keeps the now-empty slot and
        // this handler does not run twice.
        persistentData.putBoolean(ARCHER_BRACER_SKELETON_DROPPED_TAG, true);
    }

    /**
     * Replaces a player's block drops when luck adds rolls or an active ore smelting ring smelts
     * them. When neither applies the event's own drop list is left unchanged.
     */
    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof Player player)) return;
        ServerLevel serverLevel = event.getLevel();
        BlockState state = event.getState();
        // Falls back to the main-hand item when the event reports no tool.
        ItemStack realTool = event.getTool().isEmpty() ? player.getMainHandItem() : event.getTool();
        boolean oreSmeltingRing = hasActiveOreSmeltingRing(player);
        // Stays null unless something changes the drops; null at the end means the vanilla drops
        // are kept.
        List<ItemStack> replacementDrops = null;

        double luck = player.getAttributeValue(Attributes.LUCK);
        if (luck > 0) {
            int attempts = resolveLuckLootAttempts(player.getRandom(), luck);
            if (attempts > 0) {
                HolderLookup.RegistryLookup<Enchantment> enchantmentRegistry = serverLevel.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
                Holder.Reference<Enchantment> fortuneEntry = enchantmentRegistry.getOrThrow(Enchantments.FORTUNE);

                // Only natural ancient tree fruit and blocks whose loot reacts to Fortune get luck
                // rolls; fixed-drop blocks such as stone get nothing extra.
                if (isNaturalAncientTreeFruit(state)
                        || isFortuneSensitiveBlock(event, serverLevel, state, player, realTool, fortuneEntry)) {
                    List<ItemStack> luckBonusDrops = getLuckBonusBlockDrops(event, serverLevel, state, player, realTool, attempts);
                    if (!luckBonusDrops.isEmpty()) {
                        // The current drops are copied and the bonus rolls are appended, and the
                        // combined list replaces the drops below.
                        replacementDrops = getEventDropStacks(event);
                        replacementDrops.addAll(luckBonusDrops);
                    }
                }
            }
        }

        if (oreSmeltingRing) {
            // Smelting covers the luck bonus too, because it works on the merged list when one
            // exists.
            List<ItemStack> dropsToSmelt = replacementDrops != null ? replacementDrops : getEventDropStacks(event);
            replacementDrops = smeltBlockDrops(serverLevel, dropsToSmelt);
        }

        if (replacementDrops != null) {
            replaceBlockDrops(event, serverLevel, replacementDrops);
        }
    }

    /**
     * True only when an ore smelting ring is equipped and passes both the unique-effect check and
     * the mining-ring mutual-exclusion check.
     */
    private static boolean hasActiveOreSmeltingRing(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(handler -> handler
                        .findFirstCurio(ModItems.ORE_SMELTING_RING.get())
                        .filter(result -> UniqueCurioUtil.isUniqueEffectActive(result.slotContext(), result.stack()))
                        .filter(result -> UniqueCurioUtil.isMutualExclusiveEffectActive(
                                result.slotContext(),
                                result.stack(),
                                UniqueCurioUtil.MINING_RING_MUTEX_TAG
                        )))
                .isPresent();
    }

    /**
     * Only fruit whose NATURAL property is true counts; the hasProperty check keeps states without
     * that property from throwing.
     */
    private static boolean isNaturalAncientTreeFruit(BlockState state) {
        return state.getBlock() instanceof AncientTreeFruitBlock
                && state.hasProperty(AncientTreeFruitBlock.NATURAL)
                && state.getValue(AncientTreeFruitBlock.NATURAL);
    }

    /**
     * Unseeded roll of the block's loot table, used for the bonus attempts.
     */
    private static List<ItemStack> getBlockDropsWithTool(
            BlockDropsEvent event,
            ServerLevel serverLevel,
            BlockState state,
            Player player,
            ItemStack tool
    ) {
        return getBlockLootTable(serverLevel, state)
                .getRandomItems(createBlockLootParams(event, serverLevel, state, player, tool));
    }

    /**
     * Seeded roll for the Fortune probe. Empty stacks are skipped and the rest copied, so the two
     * lists compared hold only real items.
     */
    private static List<ItemStack> getBlockDropsWithTool(
            BlockDropsEvent event,
            ServerLevel serverLevel,
            BlockState state,
            Player player,
            ItemStack tool,
            long seed
    ) {
        List<ItemStack> drops = new ArrayList<>();
        getBlockLootTable(serverLevel, state)
                .getRandomItems(createBlockLootParams(event, serverLevel, state, player, tool), seed, stack -> {
                    if (!stack.isEmpty()) {
                        drops.add(stack.copy());
                    }
                });
        return drops;
    }

    private static LootTable getBlockLootTable(ServerLevel serverLevel, BlockState state) {
        return serverLevel.getServer()
                .reloadableRegistries()
                .getLootTable(state.getBlock().getLootTable());
    }

    /**
     * Block loot params are the block centre, the state, the breaking player and the tool. The
     * block entity is added only when present, so containers and similar blocks keep their loot
     * context.
     */
    private static LootParams createBlockLootParams(
            BlockDropsEvent event,
            ServerLevel serverLevel,
            BlockState state,
            Player player,
            ItemStack tool
    ) {
        LootParams.Builder paramsBuilder = new LootParams.Builder(serverLevel)
                .withParameter(LootContextParams.ORIGIN, event.getPos().getCenter())
                .withParameter(LootContextParams.BLOCK_STATE, state)
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withParameter(LootContextParams.TOOL, tool);
        BlockEntity blockEntity = event.getBlockEntity();
        if (blockEntity != null) {
            paramsBuilder.withParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        }
        return paramsBuilder.create(LootContextParamSets.BLOCK);
    }

    /**
     * Rolls the loot table once per probe seed with the real tool and with a Fortune-boosted copy.
     * The first seed whose results differ marks the block as Fortune-sensitive. This costs up to
     * 16 loot rolls per block break.
     */
    private static boolean isFortuneSensitiveBlock(
            BlockDropsEvent event,
            ServerLevel serverLevel,
            BlockState state,
            Player player,
            ItemStack realTool,
            Holder<Enchantment> fortuneEntry
    ) {
        ItemStack fortuneProbeTool = createFortuneProbeTool(realTool, fortuneEntry);
        // An empty tool cannot be probed, so bare-handed breaks get no luck bonus.
        if (fortuneProbeTool.isEmpty()) {
            return false;
        }

        for (long seed : FORTUNE_SENSITIVITY_PROBE_SEEDS) {
            List<ItemStack> normalDrops = getBlockDropsWithTool(event, serverLevel, state, player, realTool, seed);
            List<ItemStack> fortuneDrops = getBlockDropsWithTool(event, serverLevel, state, player, fortuneProbeTool, seed);
            if (!hasSameDrops(normalDrops, fortuneDrops)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the tool and sets Fortune to max(current + 1, 8): a Fortune III pick is probed at 8,
     * and a Fortune 10 tool at 11, so the probe always exceeds the real level.
     */
    private static ItemStack createFortuneProbeTool(ItemStack realTool, Holder<Enchantment> fortuneEntry) {
        if (realTool.isEmpty()) {
            return ItemStack.EMPTY;
        }

        ItemStack fortuneProbeTool = realTool.copy();
        int currentFortune = fortuneProbeTool.getEnchantmentLevel(fortuneEntry);
        int probeFortune = Math.max(currentFortune + 1, FORTUNE_SENSITIVITY_PROBE_LEVEL);
        ItemEnchantments.Mutable mutableEnchantments = new ItemEnchantments.Mutable(
                fortuneProbeTool.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY)
        );
        mutableEnchantments.set(fortuneEntry, probeFortune);
        fortuneProbeTool.set(DataComponents.ENCHANTMENTS, mutableEnchantments.toImmutable());
        return fortuneProbeTool;
    }

    /**
     * The comparison depends on order: the lists match only if each index holds the same item,
     * components and count.
     */
    private static boolean hasSameDrops(List<ItemStack> left, List<ItemStack> right) {
        if (left.size() != right.size()) {
            return false;
        }
        for (int i = 0; i < left.size(); i++) {
            ItemStack leftStack = left.get(i);
            ItemStack rightStack = right.get(i);
            if (leftStack.getCount() != rightStack.getCount()
                    || !ItemStack.isSameItemSameComponents(leftStack, rightStack)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each attempt is one full unseeded roll of the loot table with the real tool, and the results
     * of all attempts are concatenated.
     */
    private static List<ItemStack> getLuckBonusBlockDrops(
            BlockDropsEvent event,
            ServerLevel serverLevel,
            BlockState state,
            Player player,
            ItemStack tool,
            int attempts
    ) {
        List<ItemStack> bonusDrops = new ArrayList<>();
        for (int attempt = 0; attempt < attempts; attempt++) {
            bonusDrops.addAll(getBlockDropsWithTool(event, serverLevel, state, player, tool));
        }
        return bonusDrops;
    }

    /**
     * Copies the event's current item entities to stacks, skipping empty ones, so the list can be
     * changed without touching the event.
     */
    private static List<ItemStack> getEventDropStacks(BlockDropsEvent event) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.getItem();
            if (!stack.isEmpty()) {
                stacks.add(stack.copy());
            }
        }
        return stacks;
    }

    /**
     * Builds a new list holding each input's smelting result, or the input itself when it cannot
     * be smelted.
     */
    private static List<ItemStack> smeltBlockDrops(ServerLevel serverLevel, List<ItemStack> drops) {
        List<ItemStack> smeltedDrops = new ArrayList<>();
        for (ItemStack stack : drops) {
            addSmeltedBlockDrop(serverLevel, smeltedDrops, stack);
        }
        return smeltedDrops;
    }

    private static void addSmeltedBlockDrop(ServerLevel serverLevel, List<ItemStack> smeltedDrops, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }

        // The recipe is looked up with a one-item input, and the result count is scaled by the
        // stack size afterward.
        ItemStack singleInputStack = stack.copyWithCount(1);
        SingleRecipeInput input = new SingleRecipeInput(singleInputStack);
        var recipe = serverLevel.getRecipeManager().getRecipeFor(RecipeType.SMELTING, input, serverLevel);
        if (recipe.isEmpty()) {
            smeltedDrops.add(stack.copy());
            return;
        }

        ItemStack result = recipe.get().value().assemble(input, serverLevel.registryAccess());
        if (result.isEmpty()) {
            smeltedDrops.add(stack.copy());
            return;
        }

        // Output = result count × input count, split into stacks no larger than the max stack
        // size. 3 raw iron give 3 ingots, and 70 cobblestone give stacks of 64 and 6 stone.
        int remaining = result.getCount() * stack.getCount();
        while (remaining > 0) {
            ItemStack smeltedStack = result.copy();
            int count = Math.min(remaining, smeltedStack.getMaxStackSize());
            smeltedStack.setCount(count);
            smeltedDrops.add(smeltedStack);
            remaining -= count;
        }
    }

    /**
     * Clears the event's drops and spawns each non-empty stack at the block centre with the normal
     * pickup delay.
     */
    private static void replaceBlockDrops(
            BlockDropsEvent event,
            ServerLevel serverLevel,
            List<ItemStack> newDrops
    ) {
        event.getDrops().clear();
        for (ItemStack stack : newDrops) {
            if (stack.isEmpty()) continue;
            ItemEntity itemEntity = new ItemEntity(
                    serverLevel,
                    event.getPos().getX() + 0.5,
                    event.getPos().getY() + 0.5,
                    event.getPos().getZ() + 0.5,
                    stack.copy());
            itemEntity.setDefaultPickUpDelay();
            event.getDrops().add(itemEntity);
        }
    }

    /**
     * Frozen living entities cannot teleport by any route that fires this event.
     */
    @SubscribeEvent
    public static void onEntityTeleport(EntityTeleportEvent event) {
        if (event.getEntity() instanceof LivingEntity living && isFrozen(living)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingGetProjectile(LivingGetProjectileEvent event) {
        ArcherBracerItem.preserveProjectileAmmoIfNeeded(event);
    }

    /**
     * Runs three checks when an entity joins a level. Minion strays get their targeting limits.
     * Non-minion mobs that are not player-owned get the hardcore aggression rules. Projectiles and
     * other owned entities are refused if their owner is frozen.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        net.minecraft.world.entity.Entity newEntity = event.getEntity();

        if (!event.getLevel().isClientSide() && newEntity instanceof Stray stray && IceQueen.isIceQueenMinion(stray)) {
            IceQueen.restrictMinionTargeting(stray);
        }

        if (!event.getLevel().isClientSide()
                && newEntity instanceof Mob mob
                && !IceQueen.isIceQueenMinion(mob)
                && !isPlayerOwnedCombatant(mob)) {
            // An enderman that joins already aiming at an endermite loses that target.
            if (shouldHardcoreEndermenIgnoreEndermites(mob) && mob instanceof EnderMan enderMan && enderMan.getTarget() instanceof Endermite) {
                enderMan.setTarget(null);
            }
            if (isHardcorePlayerPriorityAggroMob(mob)) {
                forcePlayerOnlyAggression(mob);
            }
        }

        net.minecraft.world.entity.Entity owner = null;

        // A projectile's owner, or the owner of another ownable entity such as evoker fangs, is
        // the entity whose freeze is checked.
        if (newEntity instanceof Projectile projectile) {
            owner = projectile.getOwner();
        } else if (newEntity instanceof TraceableEntity traceable) {
            owner = traceable.getOwner();
        }

        if (owner instanceof LivingEntity livingOwner && isFrozen(livingOwner)) {
            // Canceling the join stops the projectile or summon from existing at all, so frozen
            // mobs cannot fire or summon.
            event.setCanceled(true);
        }
    }

    /**
     * Public entry point that gives a skeleton an archer bracer. It returns true when the skeleton
     * now has one, and sets the bracer flag in that case.
     */
    public static boolean equipArcherBracerToSkeleton(AbstractSkeleton skeleton) {
        Optional<ICuriosItemHandler> curiosInventory = CuriosApi.getCuriosInventory(skeleton);
        if (curiosInventory.isEmpty()) {
            return false;
        }

        ICuriosItemHandler handler = curiosInventory.get();
        // A skeleton that already carries a bracer is only flagged, so a second call does not add
        // a duplicate.
        if (handler.findFirstCurio(ModItems.ARCHER_BRACER.get()).isPresent()) {
            skeleton.getPersistentData().putBoolean(ARCHER_BRACER_SKELETON_TAG, true);
            return true;
        }

        // Without a bracelet slot type in its curios inventory the skeleton cannot be equipped.
        Optional<ICurioStacksHandler> stacksHandler = handler.getStacksHandler(BRACELET_SLOT_ID);
        if (stacksHandler.isEmpty()) {
            return false;
        }

        int availableSlots = stacksHandler.get().getSlots();
        if (availableSlots < 1) {
            // With zero bracelet slots, one permanent slot is added and the handler is read again;
            // if it still has no slot, the method gives up.
            addSkeletonBraceletSlot(handler);
            stacksHandler = handler.getStacksHandler(BRACELET_SLOT_ID);
            if (stacksHandler.isEmpty() || stacksHandler.get().getSlots() < 1) {
                return false;
            }
        }

        IDynamicStackHandler stacks = stacksHandler.get().getStacks();
        for (int slot = 0; slot < stacks.getSlots(); slot++) {
            ItemStack equipped = stacks.getStackInSlot(slot);
            // A new bracer is made for each slot so the validity check and the equip call get the
            // same fresh stack.
            ItemStack bracer = new ItemStack(ModItems.ARCHER_BRACER.get());
            // The bracer goes into the first empty slot that accepts it; if every slot is taken or
            // refuses it, nothing is equipped.
            if (equipped.isEmpty() && stacks.isItemValid(slot, bracer)) {
                handler.setEquippedCurio(BRACELET_SLOT_ID, slot, bracer);
                skeleton.getPersistentData().putBoolean(ARCHER_BRACER_SKELETON_TAG, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds +1 to the entity's bracelet slot count as a permanent modifier, so the slot stays with
     * the skeleton.
     */
    private static void addSkeletonBraceletSlot(ICuriosItemHandler handler) {
        Multimap<String, AttributeModifier> modifiers = HashMultimap.create();
        modifiers.put(BRACELET_SLOT_ID, new AttributeModifier(
                ARCHER_BRACER_SKELETON_SLOT_MODIFIER_ID,
                1.0,
                AttributeModifier.Operation.ADD_VALUE
        ));
        handler.addPermanentSlotModifiers(modifiers);
    }

    /**
     * Finds the first bracer, empties its slot in the normal or cosmetic stack list as the slot
     * context says, and returns a copy of what was there. It returns an empty stack when no bracer
     * is found.
     */
    private static ItemStack takeSkeletonArcherBracer(AbstractSkeleton skeleton) {
        return CuriosApi.getCuriosInventory(skeleton)
                .flatMap(handler -> handler.findFirstCurio(ModItems.ARCHER_BRACER.get())
                        .map(slotResult -> {
                            ItemStack equipped = slotResult.stack().copy();
                            SlotContext slotContext = slotResult.slotContext();
                            handler.getStacksHandler(slotContext.identifier()).ifPresent(stacksHandler -> {
                                IDynamicStackHandler stacks = slotContext.cosmetic()
                                        ? stacksHandler.getCosmeticStacks()
                                        : stacksHandler.getStacks();
                                // The index is checked against the handler's size before the slot
                                // is cleared.
                                if (slotContext.index() >= 0 && slotContext.index() < stacks.getSlots()) {
                                    stacks.setStackInSlot(slotContext.index(), ItemStack.EMPTY);
                                }
                            });
                            return equipped;
                        }))
                .orElse(ItemStack.EMPTY);
    }

    /**
     * Rewrites target changes. Minion strays are sent to the nearest valid target. Under hardcore
     * options, endermen drop endermite targets and priority-aggro mobs only keep players or
     * player-owned combatants.
     */
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        if (event.getEntity() instanceof Stray stray && IceQueen.isIceQueenMinion(stray)) {
            LivingEntity newTarget = event.getNewAboutToBeSetTarget();
            if (!IceQueen.isValidMinionTarget(stray, newTarget)) {
                // The replacement may be null when no valid target is near, which leaves the stray
                // without a target.
                event.setNewAboutToBeSetTarget(IceQueen.findNearestMinionTarget(stray));
            }
            return;
        }

        if (!(event.getEntity() instanceof Mob mob) || isPlayerOwnedCombatant(mob)) {
            return;
        }

        boolean ignoreEndermites = shouldHardcoreEndermenIgnoreEndermites(mob);
        boolean priorityAggro = isHardcorePlayerPriorityAggroMob(mob);
        if (!ignoreEndermites && !priorityAggro) {
            return;
        }

        LivingEntity newTarget = event.getNewAboutToBeSetTarget();
        // The endermite target is cleared first, so a priority-aggro enderman then looks for a
        // valid target in its place.
        if (ignoreEndermites && newTarget instanceof Endermite) {
            newTarget = null;
        }

        if (!priorityAggro) {
            // With only the endermite rule active, the possibly cleared target is written back and
            // nothing else changes.
            event.setNewAboutToBeSetTarget(newTarget);
            return;
        }

        // A valid target, players included, goes through unchanged.
        if (isValidHardcoreAggroTarget(mob, newTarget)) {
            return;
        }

        // Any other target is replaced by the nearest valid one, or by null if none is in range.
        event.setNewAboutToBeSetTarget(findHardcoreAggroTarget(mob));
    }

    /**
     * Frozen entities and wearers of any ancient metal, primordial alloy or plasma piece take no
     * knockback.
     */
    @SubscribeEvent
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        if (isFrozen(event.getEntity())
                || isAncientMetalImmune(event.getEntity())
                || hasAnyPrimordialAlloyArmor(event.getEntity())
                || hasAnyPlasmaArmor(event.getEntity())) {
            event.setCanceled(true);
            // The strength is zeroed as well as canceled, so a listener that reads the event later
            // still sees no push.
            event.setStrength(0.0f);
        }
    }

    /**
     * receiveCanceled lets the necklace react even to hits that an earlier listener canceled.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST, receiveCanceled = true)
    public static void onRazorfangNecklaceRetaliation(LivingIncomingDamageEvent event) {
        RazorfangNecklaceItem.tryRetaliate(event);
    }

    /**
     * Cancels incoming damage to a player whenever the trident item rules that this source's
     * impact damage is negated.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public static void onDeepAbyssTridentImpactDamageNegation(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)
                || !DeepAbyssTridentItem.shouldNegateImpactDamage(player, event.getSource())) {
            return;
        }
        event.setCanceled(true);
    }

    /**
     * With the hardcore option on, mobs that are not player-owned are immune to fall and in-wall
     * damage; the amount is zeroed and the event canceled.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public static void onHardcoreMobDamageGate(LivingIncomingDamageEvent event) {
        if (!isHardcoreDamageProtectedEntity(event.getEntity())
                || !isHardcoreMobImmuneDamage(event.getSource())) {
            return;
        }

        event.setAmount(0.0f);
        event.setCanceled(true);
    }

    /**
     * Turns the attacker's hit rate into a temporary change of the victim's Apothic dodge chance
     * for this one damage event. The paired LOWEST handler always removes it.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public static void onLivingIncomingDamagePre(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Attacks with no living attacker, direct or through a projectile owner, leave dodge
        // untouched.
        LivingEntity attacker = getDamageAttacker(event.getSource());
        if (attacker == null) {
            return;
        }

        double hitRate = attacker.getAttributeValue(ModAttributes.HIT_RATE);
        // A hit rate of effectively zero needs no adjustment.
        if (Math.abs(hitRate) <= 1.0E-6) {
            return;
        }

        AttributeInstance dodgeAttr = getApothicDodgeAttribute(victim);
        if (dodgeAttr == null) {
            return;
        }

        // Hit rate 0.25 against dodge 0.15 targets 0, an adjustment of −0.15. Hit rate −0.2
        // against a player's 0.7 targets 0.9, capped at 0.8, an adjustment of +0.1.
        double dodgeAdjustment = getHitRateDodgeAdjustment(victim, hitRate, dodgeAttr.getValue());
        if (Math.abs(dodgeAdjustment) <= 1.0E-6) {
            return;
        }

        // A leftover modifier with this id is removed first, because adding a second modifier with
        // an id already present is rejected.
        if (dodgeAttr.hasModifier(HIT_RATE_DODGE_BYPASS_ID)) {
            dodgeAttr.removeModifier(HIT_RATE_DODGE_BYPASS_ID);
        }
        dodgeAttr.addTransientModifier(new AttributeModifier(
                HIT_RATE_DODGE_BYPASS_ID,
                dodgeAdjustment,
                AttributeModifier.Operation.ADD_VALUE
        ));
        // Marks the victim so the post handler knows there is a modifier to remove.
        victim.getPersistentData().putBoolean(HIT_RATE_DODGE_ACTIVE_TAG, true);
    }

    /**
     * Runs after the HIGHEST gates: damage from an ice queen minion to a target it may not attack
     * is wiped out, and damage to a valid target is multiplied by 3.9.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGH)
    public static void onIceQueenMinionIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        // Client levels, canceled events and non-positive amounts are skipped, so a canceled hit
        // is not multiplied.
        if (target.level().isClientSide() || event.isCanceled() || event.getAmount() <= 0.0f) {
            return;
        }

        LivingEntity attacker = getDamageAttacker(event.getSource());
        if (attacker == null || !IceQueen.isIceQueenMinion(attacker)) {
            return;
        }

        if (!IceQueen.isValidMinionTarget(attacker, target)) {
            event.setAmount(0.0f);
            event.setCanceled(true);
            return;
        }

        event.setAmount(event.getAmount() * ICE_QUEEN_MINION_DAMAGE_MULTIPLIER);
    }

    /**
     * Runs last and also on canceled events, so the hit-rate dodge modifier is always removed. It
     * then subtracts the victim's flat damage immunity.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingIncomingDamagePost(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();

        if (victim.getPersistentData().getBoolean(HIT_RATE_DODGE_ACTIVE_TAG)) {
            AttributeInstance dodgeAttr = getApothicDodgeAttribute(victim);
            if (dodgeAttr != null && dodgeAttr.hasModifier(HIT_RATE_DODGE_BYPASS_ID)) {
                dodgeAttr.removeModifier(HIT_RATE_DODGE_BYPASS_ID);
            }
            victim.getPersistentData().remove(HIT_RATE_DODGE_ACTIVE_TAG);
        }

        float amount = event.getAmount();
        // The dodge cleanup above still ran, but a canceled or non-finite amount is not reduced
        // further.
        if (!Float.isFinite(amount) || event.isCanceled()) {
            return;
        }

        double damageImmunity = Math.max(0.0, victim.getAttributeValue(ModAttributes.DAMAGE_IMMUNITY));
        if (damageImmunity <= 0.0) {
            return;
        }

        // Flat subtraction: 6 damage with immunity 2.5 becomes 3.5; immunity equal to or above the
        // amount cancels the hit.
        float reducedAmount = (float) (amount - damageImmunity);
        if (reducedAmount <= 0.0f) {
            event.setAmount(0.0f);
            event.setCanceled(true);
            return;
        }

        event.setAmount(reducedAmount);
    }

    /**
     * Gives the divinity amulet a chance to reverse fatal damage just before it is applied, except
     * for kill and out-of-world damage.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void onDivinityFatalDamageReversal(LivingDamageEvent.Pre event) {
        if (shouldBypassDeathProtection(event.getSource())) {
            return;
        }

        DivinityAmuletItem.tryReverseFatalDamage(event);
    }

    /**
     * Records the attacker's absorption state before any lower-priority post handler changes it.
     * The paired LOWEST handler pops this to work out how much absorption overheal granted.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public static void onLivingDamagePostOverhealSnapshot(LivingDamageEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        LivingEntity attacker = getOverhealAttacker(event.getSource());
        if (attacker == null) {
            return;
        }

        // The snapshot holds current total absorption, the overheal-tracked part, the damage that
        // counts toward overheal, and the overheal value at this moment.
        OVERHEAL_SNAPSHOT_STACKS.computeIfAbsent(attacker.getUUID(), key -> new ArrayDeque<>())
                .push(new OverhealAbsorptionSnapshot(
                        sanitizeAbsorptionAmount(attacker.getAbsorptionAmount()),
                        getTrackedOverhealAbsorption(attacker),
                        getOverhealDamageAmount(event),
                        getApothicOverhealValue(attacker)
                ));
    }

    /**
     * First lowers the victim's overheal-tracked absorption by the absorption this hit used up.
     * Then it grants the attacker overheal absorption up to the max-absorption cap and records how
     * much of the attacker's absorption came from it.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void onLivingDamagePostOverhealFinalize(LivingDamageEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        // Absorption lost to the hit comes off the tracked overheal first, keeping the tracked
        // part no larger than what remains.
        consumeTrackedOverhealAbsorption(event.getEntity(), event.getReduction(DamageContainer.Reduction.ABSORPTION));

        LivingEntity attacker = getPhysicalDamageAttacker(event.getSource());
        if (attacker == null) {
            return;
        }

        // No snapshot means no overheal was available when the hit began, so nothing is granted.
        OverhealAbsorptionSnapshot snapshot = popOverhealSnapshot(attacker.getUUID());
        if (snapshot == null) {
            return;
        }

        float currentTotalAbsorption = sanitizeAbsorptionAmount(attacker.getAbsorptionAmount());
        // Example: absorption 2 before the hit, 8 damage counted, overheal 0.25 and a cap of 10
        // give min(10, 2 + 2) = 4, so absorption is raised to 4.
        float targetTotalAbsorption = getOverhealTargetAbsorption(attacker, snapshot);
        if (targetTotalAbsorption > currentTotalAbsorption + OVERHEAL_EPSILON) {
            setRawAbsorptionAmount(attacker, targetTotalAbsorption);
            currentTotalAbsorption = sanitizeAbsorptionAmount(attacker.getAbsorptionAmount());
        }

        // Gain is measured against the snapshot, so absorption raised by other handlers during
        // this event counts as overheal too; the tracked part then grows by 2 in the example.
        float gainedAbsorption = currentTotalAbsorption - snapshot.totalAbsorption();
        if (gainedAbsorption > OVERHEAL_EPSILON) {
            float trackedOverhealAbsorption = snapshot.trackedOverhealAbsorption() + gainedAbsorption;
            setTrackedOverhealAbsorption(attacker, Math.min(trackedOverhealAbsorption, currentTotalAbsorption));
        }

        // A final reconcile clamps the tracked part to the cap and to the current total.
        reconcileTrackedOverhealAbsorption(attacker);
    }

    /**
     * Lets projectile hits deliver the attacker's Apothic fire and cold damage attributes as extra
     * damage, with their on-hit effects, after the projectile damage has landed.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void onProjectileElementalDamage(LivingDamageEvent.Post event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide() || event.getNewDamage() <= 0.0f) {
            return;
        }

        DamageSource source = event.getSource();
        if (!source.is(net.minecraft.tags.DamageTypeTags.IS_PROJECTILE)) {
            return;
        }

        // Minion arrows may freeze the target even when the rest of this handler returns early.
        IceQueen.tryApplyMinionArrowFreeze(source, target);

        LivingEntity attacker = getDamageAttacker(source);
        if (attacker == null || attacker == target) {
            return;
        }
        // A minion's projectile does not add elemental damage to a target it may not attack.
        if (IceQueen.isIceQueenMinion(attacker) && !IceQueen.isValidMinionTarget(attacker, target)) {
            return;
        }

        // Both extra hits run inside the tracker's scope for this target; each uses the attacker's
        // attribute value and the matching callback below.
        AuxDmgTracker.executeWith(target, tracker -> {
            tracker.attackWith(
                    attacker,
                    target,
                    ALObjects.DamageTypes.FIRE_DAMAGE,
                    ALObjects.Attributes.FIRE_DAMAGE,
                    ModGameEvents::applyPostFireDamage
            );
            tracker.attackWith(
                    attacker,
                    target,
                    ALObjects.DamageTypes.COLD_DAMAGE,
                    ALObjects.Attributes.COLD_DAMAGE,
                    ModGameEvents::applyPostColdDamage
            );
        });
    }

    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void onIceQueenMinionMeleeDamage(LivingDamageEvent.Post event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide() || event.getNewDamage() <= 0.0f) {
            return;
        }
        // The queen and her minions are never debuffed by minion melee hits.
        if (target instanceof IceQueen || IceQueen.isIceQueenMinion(target)) {
            return;
        }

        DamageSource source = event.getSource();
        LivingEntity attacker = getDamageAttacker(source);
        if (attacker == null || !IceQueen.isIceQueenMinion(attacker) || !isDirectMeleeAttack(source, attacker)) {
            return;
        }
        if (!IceQueen.isValidMinionTarget(attacker, target)) {
            return;
        }

        target.addEffect(new MobEffectInstance(
                MobEffects.MOVEMENT_SLOWDOWN,
                ICE_QUEEN_MELEE_MINION_SLOWNESS_TICKS,
                ICE_QUEEN_MELEE_MINION_SLOWNESS_AMPLIFIER,
                false,
                true,
                true
        ), attacker);
        target.addEffect(new MobEffectInstance(
                MobEffects.DIG_SLOWDOWN,
                ICE_QUEEN_MELEE_MINION_MINING_FATIGUE_TICKS,
                ICE_QUEEN_MELEE_MINION_MINING_FATIGUE_AMPLIFIER,
                false,
                true,
                true
        ), attacker);
    }

    /**
     * Deals the 30 % magic part of a deep abyss trident melee hit after the physical part has
     * landed, using the amount queued during the incoming stage of the same tick.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void onDeepAbyssTridentMeleeMagicDamage(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide() || event.getNewDamage() <= 0.0f) {
            return;
        }

        // The pending amount is consumed before hurting, so the nested hurt below finds nothing
        // queued and cannot repeat.
        float magicDamage = consumePendingDeepAbyssTridentMagicDamage(victim);
        if (magicDamage <= 0.0f || !victim.isAlive()) {
            return;
        }

        LivingEntity attacker = getDamageAttacker(event.getSource());
        // Invulnerability frames are reset, or the second hit in the same tick would be absorbed
        // by the frames the first one set.
        victim.invulnerableTime = 0;
        victim.hurt(
                attacker == null ? victim.damageSources().magic() : victim.damageSources().indirectMagic(attacker, attacker),
                magicDamage
        );
    }

    /**
     * Passes every final damage amount, zero included, to the frost aurora core, which keeps its
     * own record and trigger rules.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void onLivingDamagePostFrostAuroraCore(LivingDamageEvent.Post event) {
        FrostAuroraCoreAccessory.recordDamageAndTryTrigger(event.getEntity(), event.getNewDamage());
    }

    /**
     * When lava damage lands on an entity whose magic was queued while frozen, the queued magic
     * damage is dealt and the extinguish sound plays.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void onLivingDamagePostFrozenFireConversion(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        // The queued magic is only paid after lava damage that actually landed.
        if (victim.level().isClientSide() || event.getNewDamage() <= 0.0f || !isLavaDamage(event.getSource())) {
            return;
        }

        float magicDamage = consumePendingFrozenFireMagicDamage(victim);
        if (magicDamage <= 0.0f) {
            return;
        }

        applyFrozenFireMagicDamage(victim, magicDamage);
        playFrozenFireExtinguishSound(victim);
    }

    /**
     * When a held sun shield blocks a positive amount, the living attacker gets 2 flare stacks for
     * 30 seconds.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void onLivingShieldBlock(LivingShieldBlockEvent event) {
        if (event.isCanceled() || !event.getBlocked() || event.getBlockedDamage() <= 0.0f) {
            return;
        }

        LivingEntity blocker = event.getEntity();
        // The item in use, not the item in hand, must be the sun shield, so the shield must be
        // raised.
        if (!blocker.getUseItem().is(ModItems.SUN_SHIELD.get())) {
            return;
        }

        LivingEntity attacker = getDamageAttacker(event.getDamageSource());
        if (attacker == null || attacker == blocker || !attacker.isAlive()) {
            return;
        }

        FlareEffectHelper.applyStacks(attacker, SUN_SHIELD_FLARE_STACKS, SUN_SHIELD_FLARE_DURATION_TICKS);
    }

    /**
     * Main incoming-damage pipeline, at normal priority. Its steps, in order: fire divisor;
     * frozen-versus-fire handling; canceling hits from frozen or confused attackers; meteorite
     * retaliation; colossus wall immunity; the trident split; flat toughness reduction; warding
     * amulet adjustments against or on the reaper.
     */
    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        // The divisor runs first, so every later step, including frozen conversion, sees the
        // reduced fire amount; 6 fire damage with divisor 3 becomes 2.
        applyFireDamageDivisor(event, victim, source);

        // 冻结状态下受到火焰伤害的特殊逻辑
        if (isFrozen(victim) && isFireDamage(source)) {
            // A frozen entity that resists fire just loses its fire and takes no damage.
            if (isFireDamageImmune(victim)) {
                FreezeHelper.extinguishFire(victim);
                event.setAmount(0.0f);
                event.setCanceled(true);
                return;
            }
            // Non-lava fire is canceled and turned into magic damage at once, scaled by the
            // remaining burn time.
            if (!isLavaDamage(source)) {
                float fireDamage = event.getAmount();
                event.setAmount(0.0f);
                event.setCanceled(true);
                convertFrozenFireDamage(victim, fireDamage);
                return;
            }
            // Lava still deals its damage; a fixed magic amount is queued and paid in the post
            // stage once the lava damage lands.
            queueFrozenLavaFireDamage(victim);
        }

        LivingEntity attacker = getDamageAttacker(source);
        // 被冻结的攻击者无法造成伤害
        if (attacker != null && isFrozen(attacker)) {
            event.setCanceled(true);
            return;
        }

        // A confused mob cannot hurt anything; confused players are not covered by this check.
        if (attacker instanceof Mob mob && isConfused(mob)) {
            event.setCanceled(true);
            return;
        }

        // Retaliation uses the amount after the divisor and only fires for hits that still deal
        // damage.
        if (event.getAmount() > 0.0f && hasAnyMeteoriteArmor(victim)) {
            igniteMeteoriteArmorAttacker(victim, attacker);
        }

        // Colossus zombie elites ignore suffocation in walls.
        if (EliteMobManager.hasEliteVariant(victim, "colossus_zombie") && event.getSource().is(DamageTypes.IN_WALL)) {
            event.setCanceled(true);
            return;
        }

        // Must run before the toughness step, so toughness only reduces the 70 % physical part.
        splitDeepAbyssTridentMeleeDamage(event, victim, source, attacker);

        if (isFrozen(victim)) {
            FreezeHelper.playFrozenHitSound(victim);
        }
        float amount = event.getAmount();
        // Kill and out-of-world damage, and non-finite amounts, skip toughness and the amulet
        // scaling.
        if (shouldBypassDeathProtection(event.getSource()) || !Float.isFinite(amount)) {
            return;
        }

        // Toughness takes a flat quarter of its value off damage that does not bypass armor, other
        // than drying out, so a beached marine mob still dries out. Toughness 12 removes 3; the
        // result never goes below 0.
        if (!event.getSource().is(DamageTypeTags.BYPASSES_ARMOR) && !event.getSource().is(DamageTypes.DRY_OUT)) {
            double toughness = victim.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            if (toughness > 0) {
                amount = Math.max(0, amount - (float) (toughness * 0.25));
            }
        }

        // When the reaper hits a warding amulet wearer, the damage left after toughness is divided
        // by 3; 9 becomes 3.
        if (event.getSource().getEntity() instanceof Reaper) {
            boolean hasWardingAmulet = CuriosApi.getCuriosInventory(victim)
                    .map(handler -> handler.findFirstCurio(ModItems.WARDING_AMULET.get()).isPresent())
                    .orElse(false);
            if (hasWardingAmulet) {
                amount /= 3.0f;
            }
        }

        // A warding amulet wearer hitting the reaper deals 1.5 times the damage; 8 becomes 12.
        if (victim instanceof Reaper && attacker != null) {
            boolean hasWardingAmulet = CuriosApi.getCuriosInventory(attacker)
                    .map(handler -> handler.findFirstCurio(ModItems.WARDING_AMULET.get()).isPresent())
                    .orElse(false);
            if (hasWardingAmulet) {
                amount *= 1.5f;
            }
        }

        event.setAmount(amount);
    }

    // 冻结音效控制
    @SubscribeEvent
    public static void onPlaySound(net.neoforged.neoforge.event.PlayLevelSoundEvent.AtEntity event) {
        // Frozen entities lose sounds whose path contains any of these words. The match is on
        // substrings, so other sound names that contain them are silenced too.
        if (event.getEntity() instanceof LivingEntity entity) {

            // 1. 冻结状态下的音效屏蔽逻辑
            if (isFrozen(entity)) {
                net.minecraft.resources.ResourceLocation soundLoc = event.getSound().value().getLocation();
                String soundPath = soundLoc.getPath();

                // 屏蔽环境音、受击音、死亡音、脚步声、叫声
                if (soundPath.contains("ambient") || soundPath.contains("hurt") ||
                        soundPath.contains("death") || soundPath.contains("step") ||
                        soundPath.contains("say") || soundPath.contains("scream")) {
                    event.setCanceled(true);
                    return; // 既然被屏蔽了，就不需要继续处理了
                }
            }

            // 2. 灵魂回响靴子逻辑
            // 只有当声音未被取消时才处理
            if (!event.isCanceled()) {
                // 检查是否是脚步声 (通常路径包含 step)
                net.minecraft.resources.ResourceLocation soundLoc = event.getSound().value().getLocation();
                // The soul echo boot check looks for the boots in curio slots only, not in the
                // armor feet slot.
                if (soundLoc.getPath().contains("step")) {

                    // 检查是否装备了脚步回响靴子
                    boolean hasSoulEchoBoots = CuriosApi.getCuriosInventory(entity)
                            .map(handler -> handler.findFirstCurio(ModItems.SOUL_ECHO_BOOTS.get()).isPresent())
                            .orElse(false);

                    if (hasSoulEchoBoots) {
                        // 将步伐音效音量降低 50%
                        event.setNewVolume(event.getOriginalVolume() * 0.5f);
                    }
                }
            }
        }
    }

    /**
     * Runs before every living entity's tick. On the server it handles freeze immunity,
     * regeneration and boss regeneration. On both sides it holds frozen entities still and stops
     * their actions. On the server it also drives confused mobs and refreshes hardcore aggression.
     */
    @SubscribeEvent
    public static void onEntityTickPre(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) return;

        if (!entity.level().isClientSide()) {
            FreezeHelper.tickFreezeImmunity(entity);
            tickNaturalHealthRegeneration(entity);
            YetrealmBossEffectImmunity.tickDisengagedRegeneration(entity);
            if (entity instanceof Stray stray && IceQueen.isIceQueenMinion(stray)) {
                IceQueen.tickMinionTargeting(stray);
            }
        }

        // A frozen entity that is burning has its fire put out every tick; fire-immune ones just
        // lose the fire, others turn the remaining fire time into magic damage.
        if (isFrozen(entity)) {
            if (entity.getRemainingFireTicks() > 0) {
                if (isFireDamageImmune(entity)) {
                    FreezeHelper.extinguishFire(entity);
                } else {
                    convertFrozenFireTicks(entity);
                }
            }
            // Zeroing the input fields and horizontal velocity keeps a frozen entity from walking
            // or drifting, while vertical velocity is kept so it still falls.
            entity.setJumping(false);
            entity.xxa = 0.0f;
            entity.yya = 0.0f;
            entity.zza = 0.0f;

            // 清除所有移动速度，防止惯性移动
            entity.setDeltaMovement(0, entity.getDeltaMovement().y, 0);

            entity.swinging = false;
            entity.swingTime = 0;

            // 停止使用物品
            if (entity.isUsingItem()) {
                entity.stopUsingItem();
            }

            // 1. 停止所有Goal和寻路
            if (entity instanceof Mob mob) {
                // Navigation, target, aggression, goals and brain behaviors are all stopped every
                // tick while frozen, so nothing resumes halfway.
                mob.getNavigation().stop();
                mob.setTarget(null);  // 清除目标，避免后续行为
                mob.setAggressive(false);  // 停止攻击行为
                stopRunningGoals(mob.goalSelector);  // 停止所有AI Goal
                stopRunningGoals(mob.targetSelector);  // 停止目标选择器
                stopBrain(mob);  // 停止新版AI脑部
            }

            // 2. 重置特定生物的攻击状态
            if (entity instanceof Creeper creeper) {
                // A negative swell direction makes the creeper's fuse count down instead of
                // building.
                creeper.setSwellDir(-1);
            }
            // These reflective calls are skipped when the lookup at class load failed, leaving
            // that mob type's attack state unchanged.
            if (entity instanceof Shulker shulker) {
                try {
                    if (shulkerPeekMethod != null) {
                        shulkerPeekMethod.invoke(shulker, 0);
                    }
                } catch (Exception ignored) {
                }
            }
            if (entity instanceof Blaze blaze) {
                try {
                    if (blazeChargedMethod != null) {
                        blazeChargedMethod.invoke(blaze, false);
                    }
                } catch (Exception ignored) {
                }
            }
            if (entity instanceof SpellcasterIllager caster) {
                try {
                    if (spellcasterSetSpellMethod != null && illagerSpellNone != null) {
                        spellcasterSetSpellMethod.invoke(caster, illagerSpellNone);
                    }
                    if (spellcasterTickField != null) {
                        spellcasterTickField.setInt(caster, 0);
                    }
                } catch (Exception ignored) {
                }
            }
            if (entity instanceof IronGolem golem) {
                // Iron golems stop offering a flower while frozen.
                golem.offerFlower(false);
            }
        }

        // A confused mob that is not frozen has its own AI stopped, and the confusion helper then
        // controls it instead.
        if (!entity.level().isClientSide() && entity instanceof Mob mob && !isFrozen(entity) && isConfused(entity)) {
            stopRunningGoals(mob.goalSelector);
            stopRunningGoals(mob.targetSelector);
            stopBrain(mob);
            ConfusionEffectHelper.tickConfusedMob(mob);
        }
        // Only on each mob's refresh tick, once per 20 ticks, so the target search runs at most
        // once a second per mob.
        if (!entity.level().isClientSide()
                && entity instanceof Mob aggroMob
                && shouldRefreshHardcoreAggression(aggroMob)
                && !isPlayerOwnedCombatant(aggroMob)
                && (shouldHardcoreEndermenIgnoreEndermites(aggroMob)
                || isHardcorePlayerPriorityAggroMob(aggroMob))) {
            if (shouldHardcoreEndermenIgnoreEndermites(aggroMob) && aggroMob instanceof EnderMan enderMan && enderMan.getTarget() instanceof Endermite) {
                enderMan.setTarget(null);
            }
            if (isHardcorePlayerPriorityAggroMob(aggroMob)) {
                forcePlayerOnlyAggression(aggroMob);
            }
        }
    }

    // 反射缓存
    private static java.lang.reflect.Method shulkerPeekMethod;
    private static java.lang.reflect.Method blazeChargedMethod;
    /**
     * The goal set of a GoalSelector, read by reflection to stop running goals; if it is null,
     * goal stopping does nothing.
     */
    private static java.lang.reflect.Field availableGoalsField;
    private static java.lang.reflect.Method spellcasterSetSpellMethod;
    private static java.lang.reflect.Field spellcasterTickField;
    /**
     * The IllagerSpell enum constant whose name is NONE, passed to the spell setter to cancel
     * casting.
     */
    private static Object illagerSpellNone;

    static {
        // All lookups share one try block, so the first that fails leaves it and the later ones
        // stay null; each user checks for null before use.
        try {
            shulkerPeekMethod = Shulker.class.getDeclaredMethod("setRawPeekAmount", int.class);
            shulkerPeekMethod.setAccessible(true);
            blazeChargedMethod = Blaze.class.getDeclaredMethod("setCharged", boolean.class);
            blazeChargedMethod.setAccessible(true);
            availableGoalsField = GoalSelector.class.getDeclaredField("availableGoals");
            availableGoalsField.setAccessible(true);
            Class<?> spellEnumClass = null;
            // The spell enum is a nested class, found by its simple name.
            for (var c : SpellcasterIllager.class.getDeclaredClasses()) {
                if (c.getSimpleName().equals("IllagerSpell")) {
                    spellEnumClass = c;
                    break;
                }
            }
            if (spellEnumClass != null) {
                Object[] constants = spellEnumClass.getEnumConstants();
                for (Object constant : constants) {
                    if (constant.toString().equals("NONE")) {
                        illagerSpellNone = constant;
                        break;
                    }
                }
                // The spell setter is only resolved once the enum class has been found, since its
                // parameter type is that enum.
                spellcasterSetSpellMethod = SpellcasterIllager.class.getDeclaredMethod("setIsCastingSpell", spellEnumClass);
                spellcasterSetSpellMethod.setAccessible(true);
            }
            spellcasterTickField = SpellcasterIllager.class.getDeclaredField("spellCastingTickCount");
            spellcasterTickField.setAccessible(true);
        } catch (Exception e) {
            Yetrealm.LOGGER.error("服务端反射初始化失败", e);
        }
    }

    /**
     * Calls stop on every running goal in the selector through the reflected field. Any failure is
     * swallowed so a tick never breaks on it.
     */
    private static void stopRunningGoals(GoalSelector selector) {
        try {
            if (availableGoalsField != null) {
                Set<WrappedGoal> goals = (Set<WrappedGoal>) availableGoalsField.get(selector);
                for (WrappedGoal goal : goals) {
                    if (goal.isRunning()) {
                        goal.stop();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops every running brain behavior with the current game time; it only works on a server
     * level, and errors are swallowed.
     */
    private static void stopBrain(Mob mob) {
        try {
            if (!(mob.level() instanceof ServerLevel serverLevel)) {
                return;
            }

            Brain<?> brain = mob.getBrain();
            for (BehaviorControl behavior : brain.getRunningBehaviors()) {
                behavior.doStop(serverLevel, mob, serverLevel.getGameTime());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Heals once every 20 ticks (once a second) by the natural regeneration attribute, never past
     * max health. With 0.6 regeneration and 0.4 health missing, it heals 0.4.
     */
    private static void tickNaturalHealthRegeneration(LivingEntity entity) {
        if (entity.tickCount % 20 != 0 || !entity.isAlive() || entity.getHealth() >= entity.getMaxHealth()) {
            return;
        }

        // An entity without this attribute gets no regeneration.
        net.minecraft.world.entity.ai.attributes.AttributeInstance attribute = entity.getAttribute(ModAttributes.NATURAL_HEALTH_REGENERATION);
        if (attribute == null) {
            return;
        }

        double regeneration = attribute.getValue();
        float missingHealth = entity.getMaxHealth() - entity.getHealth();
        if (regeneration > 0 && missingHealth > 0) {
            entity.heal((float) Math.min(regeneration, missingHealth));
        }
    }

    /**
     * After each tick, frozen entities snap back to the previous tick's rotations. On the server,
     * overheal tracking is reconciled for every living entity, and confused mobs are made to face
     * where confusion wants.
     */
    @SubscribeEvent
    public static void onEntityTickPost(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof LivingEntity entity && isFrozen(entity)) {
            entity.setYRot(entity.yRotO);
            entity.setXRot(entity.xRotO);
            entity.setYHeadRot(entity.yHeadRotO);
            entity.setYBodyRot(entity.yBodyRotO);
            // Slimes keep trying to hop while frozen, so any upward movement cancels all motion.
            if (entity instanceof Slime && entity.getDeltaMovement().y > 0) {
                entity.setDeltaMovement(0, 0, 0);
            }
        }

        // Reconciling every tick keeps the tracked overheal within the max-absorption cap even
        // when the cap drops between hits, for example when armor is taken off.
        if (!event.getEntity().level().isClientSide() && event.getEntity() instanceof LivingEntity livingEntity) {
            reconcileTrackedOverhealAbsorption(livingEntity);
        }

        if (!event.getEntity().level().isClientSide()
                && event.getEntity() instanceof Mob mob
                && !isFrozen(mob)
                && isConfused(mob)) {
            ConfusionEffectHelper.enforceConfusedFacing(mob);
        }
    }

    /**
     * Runs when a server player would die. A totem of undying in a curio slot is tried first;
     * otherwise a resurrection amulet saves the player if its one-hour cooldown has run out.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Kill and out-of-world damage cannot be survived by either item.
        if (shouldBypassDeathProtection(event.getSource())) return;

        if (tryUseCurioUndyingTotem(player, event)) {
            return;
        }

        long gameTime = player.level().getGameTime();
        long cooldownEnd = player.getData(ModAttachments.RESURRECTION_AMULET_COOLDOWN_END);

        // The cooldown end is a game time stored in an attachment; while the current time is below
        // it, the amulet does nothing and the death goes ahead.
        if (cooldownEnd > gameTime) return;

        Optional<net.minecraft.world.item.ItemStack> amulet = CuriosApi.getCuriosInventory(player)
                .flatMap(handler -> handler.findFirstCurio(ModItems.RESURRECTION_AMULET.get()))
                .map(slotResult -> slotResult.stack());

        if (amulet.isPresent()) {
            ItemStack stack = amulet.get();
            event.setCanceled(true);
            // The amulet is consumed even in creative mode, unlike the curio totem.
            stack.shrink(1);
            player.setData(ModAttachments.RESURRECTION_AMULET_COOLDOWN_END, gameTime + RESURRECTION_AMULET_COOLDOWN_TICKS);
            player.getCooldowns().addCooldown(ModItems.RESURRECTION_AMULET.get(), RESURRECTION_AMULET_COOLDOWN_TICKS);
            // The client is told the cooldown length so it can show it.
            ModPlayerEvents.syncResurrectionAmuletCooldownToClient(player, RESURRECTION_AMULET_COOLDOWN_TICKS);
            player.setHealth(player.getMaxHealth());
            removeResurrectionEffects(player);
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
            player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
            player.resetFallDistance();
            player.setDeltaMovement(0, 0, 0);
            player.clearFire();
            // Amplifier 5 is Resistance VI; at 20 % per level this blocks all resistible damage
            // for 150 ticks (7.5 seconds).
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 150, 5));
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
            // Sends the same entity event byte as the curio totem path below.
            player.level().broadcastEntityEvent(player, (byte) 35);
            PacketDistributor.sendToPlayer(player, new PacketShowResurrectionAmuletAnimation());
            // The teleport to spawn is queued rather than done here; a one-tick delay in the queue
            // defers it until the player is no longer inside the death event.
            queueResurrectionTeleport(player);
            player.sendSystemMessage(Component.translatable("message.yetrealm.resurrection_triggered"));
        }
    }

    /**
     * Removals are gathered first and done afterward, so the active effect collection is not
     * changed while being iterated.
     */
    private static void removeResurrectionEffects(LivingEntity entity) {
        List<Holder<MobEffect>> effectsToRemove = new ArrayList<>();
        for (MobEffectInstance effectInstance : entity.getActiveEffects()) {
            Holder<MobEffect> effect = effectInstance.getEffect();
            if (shouldRemoveOnResurrection(effect)) {
                effectsToRemove.add(effect);
            }
        }
        for (Holder<MobEffect> effect : effectsToRemove) {
            entity.removeEffect(effect);
        }
    }

    /**
     * The preserved tag wins; otherwise an effect is removed if it is in the removed tag or
     * harmful. Neutral and helpful effects outside both tags stay.
     */
    private static boolean shouldRemoveOnResurrection(Holder<MobEffect> effect) {
        if (effect.is(PRESERVED_ON_RESURRECTION_EFFECTS)) {
            return false;
        }
        return effect.is(REMOVED_ON_RESURRECTION_EFFECTS) || effect.value().getCategory() == MobEffectCategory.HARMFUL;
    }

    /**
     * Matches only the path of the damage type id, so a type from any namespace with path
     * generic_kill or out_of_world also bypasses protection; a source with no registry key does
     * not.
     */
    private static boolean shouldBypassDeathProtection(DamageSource source) {
        ResourceKey<DamageType> damageTypeKey = source.typeHolder().unwrapKey().orElse(null);
        if (damageTypeKey == null) {
            return false;
        }

        String path = damageTypeKey.location().getPath();
        return "generic_kill".equals(path) || "out_of_world".equals(path);
    }

    /**
     * Uses the first totem of undying found in a curio slot. It cancels the death, leaves the
     * player at 1 health, strips harmful and tagged effects, and gives regeneration II, absorption
     * II and fire resistance. The totem is kept in creative mode.
     */
    private static boolean tryUseCurioUndyingTotem(ServerPlayer player, LivingDeathEvent event) {
        Optional<net.minecraft.world.item.ItemStack> totem = CuriosApi.getCuriosInventory(player)
                .flatMap(handler -> handler.findFirstCurio(stack -> stack.is(Items.TOTEM_OF_UNDYING)))
                .map(slotResult -> slotResult.stack());

        if (totem.isEmpty()) {
            return false;
        }

        ItemStack stack = totem.get();
        if (stack.isEmpty()) {
            return false;
        }

        event.setCanceled(true);
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        player.setHealth(1.0f);
        removeResurrectionEffects(player);
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
        player.resetFallDistance();
        player.setDeltaMovement(0, 0, 0);
        player.clearFire();
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
        player.level().broadcastEntityEvent(player, (byte) 35);
        return true;
    }

    /**
     * Resolves who is behind a hit: the causing entity if it is living, otherwise the living owner
     * of a projectile that is the direct entity; otherwise null.
     */
    private static LivingEntity getDamageAttacker(DamageSource source) {
        if (source.getEntity() instanceof LivingEntity living) {
            return living;
        }
        if (source.getDirectEntity() instanceof Projectile projectile
                && projectile.getOwner() instanceof LivingEntity livingOwner) {
            return livingOwner;
        }
        return null;
    }

    /**
     * A direct melee hit has the attacker as both the causing and the direct entity, and one of
     * the player or mob attack damage types.
     */
    private static boolean isDirectMeleeAttack(DamageSource source, LivingEntity attacker) {
        return source.getEntity() == attacker
                && source.getDirectEntity() == attacker
                && (source.is(DamageTypes.PLAYER_ATTACK)
                || source.is(DamageTypes.MOB_ATTACK)
                || source.is(DamageTypes.MOB_ATTACK_NO_AGGRO));
    }

    /**
     * Fire counts as anything in the fire tag, plus these vanilla types listed again by name.
     */
    private static boolean isFireDamage(DamageSource source) {
        return source.is(DamageTypeTags.IS_FIRE)
                || source.is(DamageTypes.IN_FIRE)
                || source.is(DamageTypes.CAMPFIRE)
                || source.is(DamageTypes.ON_FIRE)
                || source.is(DamageTypes.LAVA)
                || source.is(DamageTypes.HOT_FLOOR);
    }

    private static boolean isLavaDamage(DamageSource source) {
        return source.is(DamageTypes.LAVA);
    }

    /**
     * Divides positive finite fire-related damage by the victim's divisor attribute. A divisor of
     * 1 or less is ignored, so the attribute can only lower fire damage.
     */
    private static void applyFireDamageDivisor(LivingIncomingDamageEvent event, LivingEntity victim, DamageSource source) {
        float amount = event.getAmount();
        if (!Float.isFinite(amount) || amount <= 0.0F || !isFireRelatedDamageForDivisor(source)) {
            return;
        }

        double divisor = victim.getAttributeValue(ModAttributes.FIRE_DAMAGE_DIVISOR);
        if (!Double.isFinite(divisor) || divisor <= 1.0D) {
            return;
        }

        event.setAmount((float) (amount / divisor));
    }

    /**
     * Apothic's fire damage type also counts for the divisor, though not for frozen handling.
     */
    private static boolean isFireRelatedDamageForDivisor(DamageSource source) {
        return isFireDamage(source) || source.is(ALObjects.DamageTypes.FIRE_DAMAGE);
    }

    private static boolean isFireDamageImmune(LivingEntity entity) {
        return entity.fireImmune() || entity.hasEffect(MobEffects.FIRE_RESISTANCE);
    }

    /**
     * Turns a direct fire hit on a frozen entity into magic damage: damage per second × remaining
     * whole fire seconds (at least 1) × 0.5. A 1.0 hit with 160 fire ticks left (8 seconds) gives
     * 4 magic.
     */
    private static void convertFrozenFireDamage(LivingEntity victim, float fireDamage) {
        // Fire seconds are read before extinguishing, because extinguishing clears them.
        float fireDamageInstances = getFrozenFireDamageInstances(victim);
        FreezeHelper.extinguishFire(victim);
        if (victim.level().isClientSide()) {
            return;
        }

        float damagePerSecond = Math.max(0.0f, fireDamage);
        float settledDamageInstances = Math.max(1.0f, fireDamageInstances);
        // The rate and the charged seconds are stored, so the tick handler does not charge the
        // same burn time again in the same or the next tick.
        rememberFrozenFireConversion(victim, damagePerSecond, settledDamageInstances);
        applyFrozenFireMagicDamage(victim, damagePerSecond * settledDamageInstances * FROZEN_FIRE_MAGIC_DAMAGE_RATIO);
        playFrozenFireExtinguishSound(victim);
    }

    /**
     * Puts out the fire and queues 7.5 magic damage to pay once the lava damage lands.
     */
    private static void queueFrozenLavaFireDamage(LivingEntity victim) {
        FreezeHelper.extinguishFire(victim);
        if (victim.level().isClientSide()) {
            return;
        }

        queuePendingFrozenFireMagicDamage(victim, FROZEN_LAVA_FIRE_SECONDS * FROZEN_FIRE_MAGIC_DAMAGE_RATIO);
    }

    /**
     * Handles a frozen entity that is burning without a direct fire hit. If a direct hit was
     * converted within the last tick, its rate is reused and its already-charged seconds are
     * subtracted; otherwise 1 damage per second is assumed. With 6 seconds of fire and no record,
     * that is 1 × 6 × 0.5 = 3 magic.
     */
    private static void convertFrozenFireTicks(LivingEntity entity) {
        float fireDamageInstances = getFrozenFireDamageInstances(entity);
        FreezeHelper.extinguishFire(entity);
        if (entity.level().isClientSide()) {
            return;
        }

        FrozenFireConversion conversion = consumeRecentFrozenFireConversion(entity);
        float damagePerSecond = FROZEN_FIRE_FALLBACK_DAMAGE_PER_SECOND;
        float unsettledDamageInstances = fireDamageInstances;
        if (conversion != null) {
            damagePerSecond = conversion.damagePerSecond();
            unsettledDamageInstances = Math.max(0.0f, fireDamageInstances - conversion.settledDamageInstances());
        }

        applyFrozenFireMagicDamage(entity, damagePerSecond * unsettledDamageInstances * FROZEN_FIRE_MAGIC_DAMAGE_RATIO);
        playFrozenFireExtinguishSound(entity);
    }

    /**
     * Whole seconds of fire left, by integer division: 39 ticks count as 1.
     */
    private static float getFrozenFireDamageInstances(LivingEntity entity) {
        return Math.max(0, entity.getRemainingFireTicks() / 20);
    }

    /**
     * Skips non-positive amounts and dead entities; the damage is untyped magic with no attacker.
     */
    private static void applyFrozenFireMagicDamage(LivingEntity entity, float magicDamage) {
        if (magicDamage <= 0.0f || !entity.isAlive()) {
            return;
        }
        entity.hurt(entity.damageSources().magic(), magicDamage);
    }

    /**
     * Splits a direct trident melee hit held in the attacker's main hand: 30 % is queued as magic
     * and 70 % stays physical, so 10 damage becomes 7 physical plus 3 magic.
     */
    private static void splitDeepAbyssTridentMeleeDamage(LivingIncomingDamageEvent event, LivingEntity victim, DamageSource source, @Nullable LivingEntity attacker) {
        float damage = event.getAmount();
        if (attacker == null
                || damage <= 0.0f
                || !Float.isFinite(damage)
                || !isDirectMeleeAttack(source, attacker)
                || !attacker.getMainHandItem().is(ModItems.DEEP_ABYSS_TRIDENT.get())) {
            return;
        }

        // 30% 转为魔法伤害，剩余 70% 保留为物理伤害
        queuePendingDeepAbyssTridentMagicDamage(victim, damage * 0.3f);
        event.setAmount(damage * 0.7f);
    }

    /**
     * Adds to any amount already queued in the same game tick and discards amounts left from
     * earlier ticks, so only this tick's hits are paid.
     */
    private static void queuePendingDeepAbyssTridentMagicDamage(LivingEntity entity, float magicDamage) {
        if (magicDamage <= 0.0f || !entity.isAlive()) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        long gameTime = entity.level().getGameTime();
        float pendingDamage = data.getLong(PENDING_DEEP_ABYSS_TRIDENT_MAGIC_DAMAGE_TICK_TAG) == gameTime
                ? Math.max(0.0f, data.getFloat(PENDING_DEEP_ABYSS_TRIDENT_MAGIC_DAMAGE_TAG))
                : 0.0f;
        data.putLong(PENDING_DEEP_ABYSS_TRIDENT_MAGIC_DAMAGE_TICK_TAG, gameTime);
        data.putFloat(PENDING_DEEP_ABYSS_TRIDENT_MAGIC_DAMAGE_TAG, pendingDamage + magicDamage);
    }

    /**
     * Reads the queued amount and always clears it; it is only returned when it was queued in the
     * current tick.
     */
    private static float consumePendingDeepAbyssTridentMagicDamage(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        if (!data.contains(PENDING_DEEP_ABYSS_TRIDENT_MAGIC_DAMAGE_TAG)
                || !data.contains(PENDING_DEEP_ABYSS_TRIDENT_MAGIC_DAMAGE_TICK_TAG)) {
            return 0.0f;
        }

        long queuedTick = data.getLong(PENDING_DEEP_ABYSS_TRIDENT_MAGIC_DAMAGE_TICK_TAG);
        float magicDamage = data.getFloat(PENDING_DEEP_ABYSS_TRIDENT_MAGIC_DAMAGE_TAG);
        data.remove(PENDING_DEEP_ABYSS_TRIDENT_MAGIC_DAMAGE_TAG);
        data.remove(PENDING_DEEP_ABYSS_TRIDENT_MAGIC_DAMAGE_TICK_TAG);
        return queuedTick == entity.level().getGameTime() ? magicDamage : 0.0f;
    }

    /**
     * Adds to the lava magic queued in the same tick; an amount left from an earlier tick is
     * replaced.
     */
    private static void queuePendingFrozenFireMagicDamage(LivingEntity entity, float magicDamage) {
        if (magicDamage <= 0.0f || !entity.isAlive()) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        long gameTime = entity.level().getGameTime();
        float pendingDamage = data.getLong(PENDING_FROZEN_FIRE_MAGIC_DAMAGE_TICK_TAG) == gameTime
                ? Math.max(0.0f, data.getFloat(PENDING_FROZEN_FIRE_MAGIC_DAMAGE_TAG))
                : 0.0f;
        data.putLong(PENDING_FROZEN_FIRE_MAGIC_DAMAGE_TICK_TAG, gameTime);
        data.putFloat(PENDING_FROZEN_FIRE_MAGIC_DAMAGE_TAG, pendingDamage + magicDamage);
    }

    /**
     * Always clears the queue; it pays out if at most one tick has passed since queuing, and
     * otherwise returns 0.
     */
    private static float consumePendingFrozenFireMagicDamage(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        if (!data.contains(PENDING_FROZEN_FIRE_MAGIC_DAMAGE_TAG)
                || !data.contains(PENDING_FROZEN_FIRE_MAGIC_DAMAGE_TICK_TAG)) {
            return 0.0f;
        }

        long queuedTick = data.getLong(PENDING_FROZEN_FIRE_MAGIC_DAMAGE_TICK_TAG);
        float magicDamage = data.getFloat(PENDING_FROZEN_FIRE_MAGIC_DAMAGE_TAG);
        data.remove(PENDING_FROZEN_FIRE_MAGIC_DAMAGE_TAG);
        data.remove(PENDING_FROZEN_FIRE_MAGIC_DAMAGE_TICK_TAG);
        if (entity.level().getGameTime() - queuedTick > 1L) {
            return 0.0f;
        }
        return Math.max(0.0f, magicDamage);
    }

    /**
     * Stores the tick, the rate and the charged seconds of a direct fire-hit conversion for the
     * tick handler to use.
     */
    private static void rememberFrozenFireConversion(LivingEntity entity, float damagePerSecond, float settledDamageInstances) {
        CompoundTag data = entity.getPersistentData();
        data.putLong(FROZEN_FIRE_CONVERSION_TICK_TAG, entity.level().getGameTime());
        data.putFloat(FROZEN_FIRE_DAMAGE_PER_SECOND_TAG, damagePerSecond);
        data.putFloat(FROZEN_FIRE_SETTLED_DAMAGE_INSTANCES_TAG, settledDamageInstances);
    }

    /**
     * Reads and always clears the conversion record; it returns the record only if it is at most
     * one tick old, and otherwise null.
     */
    private static FrozenFireConversion consumeRecentFrozenFireConversion(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        if (!data.contains(FROZEN_FIRE_CONVERSION_TICK_TAG)) {
            return null;
        }

        long conversionTick = data.getLong(FROZEN_FIRE_CONVERSION_TICK_TAG);
        float damagePerSecond = data.getFloat(FROZEN_FIRE_DAMAGE_PER_SECOND_TAG);
        float settledDamageInstances = data.getFloat(FROZEN_FIRE_SETTLED_DAMAGE_INSTANCES_TAG);
        data.remove(FROZEN_FIRE_CONVERSION_TICK_TAG);
        data.remove(FROZEN_FIRE_DAMAGE_PER_SECOND_TAG);
        data.remove(FROZEN_FIRE_SETTLED_DAMAGE_INSTANCES_TAG);
        if (entity.level().getGameTime() - conversionTick > 1L) {
            return null;
        }
        return new FrozenFireConversion(damagePerSecond, settledDamageInstances);
    }

    /**
     * Plays the extinguish sound at most once per 5-tick window per entity; calls inside the
     * window are silent.
     */
    private static void playFrozenFireExtinguishSound(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        long gameTime = entity.level().getGameTime();
        if (data.contains(LAST_FROZEN_FIRE_EXTINGUISH_SOUND_TAG)
                && gameTime - data.getLong(LAST_FROZEN_FIRE_EXTINGUISH_SOUND_TAG) <= 5L) {
            return;
        }

        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.FIRE_EXTINGUISH, SoundSource.NEUTRAL, 1.0F, 1.0F);
        data.putLong(LAST_FROZEN_FIRE_EXTINGUISH_SOUND_TAG, gameTime);
    }

    /**
     * Fall damage by tag, and suffocation in walls, are the damage kinds the hardcore mob
     * protection blocks.
     */
    private static boolean isHardcoreMobImmuneDamage(DamageSource source) {
        return source.is(DamageTypeTags.IS_FALL) || source.is(DamageTypes.IN_WALL);
    }

    private static boolean isPlayerOwnedCombatant(LivingEntity entity) {
        return PlayerRosterUtil.isPlayerOwnedCombatant(entity);
    }

    /**
     * Players and player-owned combatants never get the hardcore fall and wall immunity.
     */
    private static boolean isHardcoreDamageProtectedEntity(LivingEntity entity) {
        return !(entity instanceof Player)
                && !isPlayerOwnedCombatant(entity)
                && WorldDifficultyStorage.isHardcoreOptionEnabled(entity, WorldDifficultyHardcoreOption.MOB_FALL_AND_WALL_IMMUNITY);
    }

    private static boolean isHardcorePlayerPriorityAggroMob(Mob mob) {
        return !isPlayerOwnedCombatant(mob)
                && WorldDifficultyStorage.isHardcoreOptionEnabled(mob, WorldDifficultyHardcoreOption.PLAYER_PRIORITY_AGGRO);
    }

    private static boolean shouldHardcoreEndermenIgnoreEndermites(Mob mob) {
        return mob instanceof EnderMan
                && !isPlayerOwnedCombatant(mob)
                && WorldDifficultyStorage.isHardcoreOptionEnabled(mob, WorldDifficultyHardcoreOption.ENDERMEN_IGNORE_ENDERMITES);
    }

    /**
     * Returns the victim's Apothic dodge attribute, or null when the attribute is not registered
     * or the entity does not have it.
     */
    private static AttributeInstance getApothicDodgeAttribute(LivingEntity entity) {
        try {
            ResourceKey<Attribute> dodgeKey = ResourceKey.create(Registries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("apothic_attributes", "dodge_chance"));
            Holder<Attribute> dodgeHolder = BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(dodgeKey);
            return entity.getAttribute(dodgeHolder);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns the change needed to move dodge to its target. Positive hit rate lowers dodge, but
     * not below 0; negative hit rate raises it. A player's target is capped at 0.8.
     */
    private static double getHitRateDodgeAdjustment(LivingEntity victim, double hitRate, double currentDodge) {
        double targetDodge = hitRate > 0
                ? Math.max(0.0, currentDodge - hitRate)
                : currentDodge + Math.abs(hitRate);

        if (victim instanceof Player) {
            targetDodge = Math.min(0.8, targetDodge);
        }

        return targetDodge - currentDodge;
    }

    /**
     * Returns the attacker only when the hit is physical from a living direct entity and its
     * overheal value is above the tolerance.
     */
    private static LivingEntity getOverhealAttacker(DamageSource source) {
        LivingEntity attacker = getPhysicalDamageAttacker(source);
        if (attacker == null) {
            return null;
        }

        return getApothicOverhealValue(attacker) > OVERHEAL_EPSILON ? attacker : null;
    }

    /**
     * The direct entity must be the living attacker, so projectile hits, whose direct entity is
     * the projectile, never count.
     */
    private static LivingEntity getPhysicalDamageAttacker(DamageSource source) {
        if (source.getDirectEntity() instanceof LivingEntity attacker && AttributesUtil.isPhysicalDamage(source)) {
            return attacker;
        }
        return null;
    }

    /**
     * Only damage up to the victim's health before the hit counts: 20 damage against a 6-health
     * target counts as 6.
     */
    private static float getOverhealDamageAmount(LivingDamageEvent.Post event) {
        float oldTargetHealth = sanitizeAbsorptionAmount(event.getEntity().getData(ALObjects.Attachments.PRE_DAMAGE_HEALTH));
        float damageDealt = sanitizeAbsorptionAmount(event.getNewDamage());
        return Math.min(damageDealt, oldTargetHealth);
    }

    /**
     * Returns min(cap, absorption before the hit + counted damage × overheal). A cap or gain at or
     * below the tolerance, or a non-finite gain, returns the old total so nothing changes.
     */
    private static float getOverhealTargetAbsorption(LivingEntity attacker, OverhealAbsorptionSnapshot snapshot) {
        float effectiveCap = getEffectiveOverhealAbsorptionCap(attacker);
        float gainedAbsorption = snapshot.damageForOverheal() * snapshot.overhealValue();
        if (effectiveCap <= OVERHEAL_EPSILON || gainedAbsorption <= OVERHEAL_EPSILON || !Float.isFinite(gainedAbsorption)) {
            return snapshot.totalAbsorption();
        }
        return Math.min(effectiveCap, snapshot.totalAbsorption() + gainedAbsorption);
    }

    /**
     * Non-finite and non-positive overheal values read as 0.
     */
    private static float getApothicOverhealValue(LivingEntity entity) {
        AttributeInstance overhealAttr = getApothicOverhealAttribute(entity);
        if (overhealAttr == null) {
            return 0.0f;
        }

        double value = overhealAttr.getValue();
        return Double.isFinite(value) && value > 0.0 ? (float) value : 0.0f;
    }

    private static AttributeInstance getApothicOverhealAttribute(LivingEntity entity) {
        try {
            net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> overhealHolder = net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(APOTHIC_OVERHEAL_KEY);
            return entity.getAttribute(overhealHolder);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Lowers the tracked part by the absorption used up; the setter clears the tag if the result
     * drops to the tolerance or below.
     */
    private static void consumeTrackedOverhealAbsorption(LivingEntity entity, float absorbedAmount) {
        float trackedOverhealAbsorption = getTrackedOverhealAbsorption(entity);
        if (trackedOverhealAbsorption <= OVERHEAL_EPSILON || absorbedAmount <= OVERHEAL_EPSILON) {
            return;
        }

        setTrackedOverhealAbsorption(entity, trackedOverhealAbsorption - absorbedAmount);
    }

    /**
     * Keeps the tracked part within the current absorption and the cap. Example: total 15, tracked
     * 12, cap 10 removes 2 absorption (total 13) and sets tracked to 10.
     */
    private static void reconcileTrackedOverhealAbsorption(LivingEntity entity) {
        float trackedOverhealAbsorption = getTrackedOverhealAbsorption(entity);
        // No tracked overheal, or no absorption left, clears the tag.
        if (trackedOverhealAbsorption <= OVERHEAL_EPSILON) {
            clearTrackedOverhealAbsorption(entity);
            return;
        }

        float currentTotalAbsorption = sanitizeAbsorptionAmount(entity.getAbsorptionAmount());
        if (currentTotalAbsorption <= OVERHEAL_EPSILON) {
            clearTrackedOverhealAbsorption(entity);
            return;
        }

        trackedOverhealAbsorption = Math.min(trackedOverhealAbsorption, currentTotalAbsorption);
        float effectiveCap = getEffectiveOverhealAbsorptionCap(entity);
        // Only the tracked overheal over the cap is removed; absorption from other sources stays.
        if (trackedOverhealAbsorption > effectiveCap + OVERHEAL_EPSILON) {
            float excessOverhealAbsorption = trackedOverhealAbsorption - effectiveCap;
            float desiredTotalAbsorption = Math.max(0.0f, currentTotalAbsorption - excessOverhealAbsorption);
            setRawAbsorptionAmount(entity, desiredTotalAbsorption);
            currentTotalAbsorption = sanitizeAbsorptionAmount(desiredTotalAbsorption);
            trackedOverhealAbsorption = effectiveCap;
        }

        setTrackedOverhealAbsorption(entity, Math.min(trackedOverhealAbsorption, currentTotalAbsorption));
    }

    /**
     * The overheal cap is the entity's max absorption, so max-absorption armor bonuses raise it.
     */
    private static float getEffectiveOverhealAbsorptionCap(LivingEntity entity) {
        return sanitizeAbsorptionAmount(entity.getMaxAbsorption());
    }

    /**
     * Adds 10 fire ticks per point of elemental fire damage: 4 damage adds 40 ticks (2 seconds).
     */
    private static void applyPostFireDamage(LivingEntity attacker, LivingEntity target, DamageSource source, float damage, float damageDealt) {
        target.setRemainingFireTicks(target.getRemainingFireTicks() + (int) (10 * damage));
    }

    /**
     * Slowness lasts 15 ticks per damage point, at most 150. The amplifier is log2 of the damage/5
     * rounded, floored at 0: 12 damage gives 150 ticks at amplifier 1 (Slowness II), and 4 damage
     * gives 60 ticks at amplifier 0.
     */
    private static void applyPostColdDamage(LivingEntity attacker, LivingEntity target, DamageSource source, float damage, float damageDealt) {
        int duration = (int) Math.min(150, 15 * damage);
        int amplifier = Math.max(0, Mth.log2(Math.round(damage / 5)));
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, amplifier));
    }

    private static float getTrackedOverhealAbsorption(LivingEntity entity) {
        CompoundTag persistentData = entity.getPersistentData();
        // A missing tag reads as 0.
        return sanitizeAbsorptionAmount(persistentData.getFloat(TRACKED_OVERHEAL_ABSORPTION_TAG));
    }

    /**
     * Negative, non-finite and tiny values remove the tag instead of storing it.
     */
    private static void setTrackedOverhealAbsorption(LivingEntity entity, float trackedOverhealAbsorption) {
        float sanitizedValue = sanitizeAbsorptionAmount(trackedOverhealAbsorption);
        if (sanitizedValue <= OVERHEAL_EPSILON) {
            clearTrackedOverhealAbsorption(entity);
            return;
        }
        entity.getPersistentData().putFloat(TRACKED_OVERHEAL_ABSORPTION_TAG, sanitizedValue);
    }

    private static void clearTrackedOverhealAbsorption(LivingEntity entity) {
        entity.getPersistentData().remove(TRACKED_OVERHEAL_ABSORPTION_TAG);
    }

    /**
     * Writes absorption directly through Apothic's invoker when the entity supports it, otherwise
     * through the vanilla setter.
     */
    private static void setRawAbsorptionAmount(LivingEntity entity, float absorptionAmount) {
        float sanitizedAmount = sanitizeAbsorptionAmount(absorptionAmount);
        if (entity instanceof LEInvoker invoker) {
            invoker.apoth_setInternalAbsorption(sanitizedAmount);
            return;
        }
        entity.setAbsorptionAmount(sanitizedAmount);
    }

    /**
     * NaN, infinities and negatives become 0.
     */
    private static float sanitizeAbsorptionAmount(float amount) {
        return Float.isFinite(amount) && amount > 0.0f ? amount : 0.0f;
    }

    /**
     * Pops the newest snapshot for this attacker and removes the map entry once the stack is
     * empty, so the map does not keep idle UUIDs.
     */
    private static OverhealAbsorptionSnapshot popOverhealSnapshot(UUID entityId) {
        Deque<OverhealAbsorptionSnapshot> snapshots = OVERHEAL_SNAPSHOT_STACKS.get(entityId);
        if (snapshots == null || snapshots.isEmpty()) {
            return null;
        }

        OverhealAbsorptionSnapshot snapshot = snapshots.pop();
        if (snapshots.isEmpty()) {
            OVERHEAL_SNAPSHOT_STACKS.remove(entityId);
        }
        return snapshot;
    }

    /**
     * Attacker state captured before a damage event: total absorption, the part tracked as
     * overheal, the damage counted toward overheal, and the overheal value.
     */
    private record OverhealAbsorptionSnapshot(
            float totalAbsorption,
            float trackedOverhealAbsorption,
            float damageForOverheal,
            float overhealValue
    ) {
    }

    /**
     * A direct fire-hit conversion record: its damage per second and the fire seconds already
     * charged as magic.
     */
    private record FrozenFireConversion(float damagePerSecond, float settledDamageInstances) {
    }

    /**
     * Public, so the respawn cooldown end can be carried from the old player entity to the clone;
     * only positive ends are copied.
     */
    public static void copyHardcoreCursedRespawnCooldown(Player original, Player clone) {
        long cooldownEnd = original.getPersistentData().getLong(HARDCORE_CURSED_RESPAWN_CHANGE_COOLDOWN_END_TAG);
        if (cooldownEnd > 0L) {
            clone.getPersistentData().putLong(HARDCORE_CURSED_RESPAWN_CHANGE_COOLDOWN_END_TAG, cooldownEnd);
        }
    }

    /**
     * Returns 0 when the spawn would not change; otherwise the ticks left until the stored end,
     * never below 0.
     */
    private static long getRemainingRespawnChangeCooldownTicks(ServerPlayer player, ResourceKey<Level> spawnLevel, BlockPos newSpawn) {
        if (!isRespawnPointChanging(player, spawnLevel, newSpawn)) {
            return 0L;
        }

        long cooldownEnd = player.getPersistentData().getLong(HARDCORE_CURSED_RESPAWN_CHANGE_COOLDOWN_END_TAG);
        return Math.max(0L, cooldownEnd - player.level().getGameTime());
    }

    /**
     * A player with no respawn point counts as changing, as does any change of dimension or block
     * position.
     */
    private static boolean isRespawnPointChanging(ServerPlayer player, ResourceKey<Level> spawnLevel, BlockPos newSpawn) {
        BlockPos currentRespawn = player.getRespawnPosition();
        if (currentRespawn == null) {
            return true;
        }
        return !spawnLevel.equals(player.getRespawnDimension()) || !currentRespawn.equals(newSpawn);
    }

    private static void setRespawnChangeCooldownEnd(ServerPlayer player, long cooldownEnd) {
        player.getPersistentData().putLong(HARDCORE_CURSED_RESPAWN_CHANGE_COOLDOWN_END_TAG, cooldownEnd);
    }

    /**
     * The second argument true shows the message in the action bar, not in chat.
     */
    private static void sendRespawnChangeCooldownMessage(ServerPlayer player, long remainingTicks) {
        player.displayClientMessage(
                Component.translatable("message.yetrealm.hardcore_cursed_respawn_cooldown", formatTickDuration(remainingTicks)),
                true
        );
    }

    /**
     * Rounds up to whole seconds with a minimum of 1: 1 tick shows 0:01, 1210 ticks are 61 seconds
     * and show 1:01, and 72000 ticks show 1:00:00.
     */
    private static String formatTickDuration(long ticks) {
        long totalSeconds = Math.max(1L, (ticks + 19L) / 20L);
        long hours = totalSeconds / 3600L;
        long minutes = totalSeconds % 3600L / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0L) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Spawn goes to the bed head: a foot block moves one step in the bed's facing direction, and
     * head blocks or non-bed blocks keep their position.
     */
    private static BlockPos resolveBedRespawnPos(BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof BedBlock)) {
            return pos;
        }

        if (state.getValue(BedBlock.PART) == BedPart.FOOT) {
            return pos.relative(state.getValue(BedBlock.FACING));
        }
        return pos;
    }

    /**
     * Records the head position of the bed that will explode together with the current tick;
     * immutable() keeps the stored key from changing if a mutable position was passed.
     */
    private static void trackHardcoreBedExplosion(Level level, BlockPos clickedPos, BlockState state) {
        resolveVanillaBedExplosionPos(level, clickedPos, state).ifPresent(explosionPos ->
                HARDCORE_BED_EXPLOSION_TICKS
                        .computeIfAbsent(level.dimension(), ignored -> new HashMap<>())
                        .put(explosionPos.immutable(), level.getGameTime())
        );
    }

    /**
     * A head click maps to itself. A foot click maps to the head only when the block ahead is the
     * same bed block; otherwise there is no explosion position.
     */
    private static Optional<BlockPos> resolveVanillaBedExplosionPos(Level level, BlockPos clickedPos, BlockState state) {
        if (!(state.getBlock() instanceof BedBlock)) {
            return Optional.empty();
        }

        if (state.getValue(BedBlock.PART) == BedPart.HEAD) {
            return Optional.of(clickedPos);
        }

        BlockPos headPos = clickedPos.relative(state.getValue(BedBlock.FACING));
        return level.getBlockState(headPos).is(state.getBlock()) ? Optional.of(headPos) : Optional.empty();
    }

    /**
     * Prunes entries more than one tick old, removes and reads the entry for this position, and
     * drops the dimension map once it is empty. It matches only when the stored tick is 0 or 1
     * tick before now.
     */
    private static boolean consumeTrackedHardcoreBedExplosion(ServerLevel level, BlockPos explosionPos) {
        Map<BlockPos, Long> trackedPositions = HARDCORE_BED_EXPLOSION_TICKS.get(level.dimension());
        if (trackedPositions == null) {
            return false;
        }

        long gameTime = level.getGameTime();
        trackedPositions.entrySet().removeIf(entry -> gameTime - entry.getValue() > HARDCORE_BED_EXPLOSION_TRACK_TICKS);
        Long trackedTick = trackedPositions.remove(explosionPos);
        if (trackedPositions.isEmpty()) {
            HARDCORE_BED_EXPLOSION_TICKS.remove(level.dimension());
        }

        return trackedTick != null && gameTime >= trackedTick && gameTime - trackedTick <= HARDCORE_BED_EXPLOSION_TRACK_TICKS;
    }

    /**
     * floorMod keeps the phase in 0..19: a mob with id 7 refreshes whenever its tick count leaves
     * remainder 13 when divided by 20.
     */
    private static boolean shouldRefreshHardcoreAggression(Mob mob) {
        return Math.floorMod(mob.tickCount + mob.getId(), HARDCORE_AGGRO_RECHECK_INTERVAL_TICKS) == 0;
    }

    /**
     * Keeps a valid current target, otherwise picks the nearest valid one. With none, the target
     * is cleared. Neutral mobs also get the chosen target as their persistent anger target, with
     * at least 600 ticks (30 seconds) of anger.
     */
    private static void forcePlayerOnlyAggression(Mob mob) {
        LivingEntity target = mob.getTarget() instanceof LivingEntity living
                && isValidHardcoreAggroTarget(mob, living)
                ? living
                : null;
        if (target == null) {
            target = findHardcoreAggroTarget(mob);
        }

        if (!isValidHardcoreAggroTarget(mob, target)) {
            if (mob.getTarget() instanceof LivingEntity currentTarget && isValidHardcoreAggroTarget(mob, currentTarget)) {
                return;
            }
            mob.setTarget(null);
            return;
        }

        mob.setTarget(target);
        if (mob instanceof NeutralMob neutralMob) {
            neutralMob.setPersistentAngerTarget(target.getUUID());
            neutralMob.setRemainingPersistentAngerTime(Math.max(neutralMob.getRemainingPersistentAngerTime(), 600));
        }
    }

    /**
     * Searches a box grown by the follow range, at least 16 blocks, and returns the valid
     * candidate with the smallest squared distance, or null.
     */
    private static LivingEntity findHardcoreAggroTarget(Mob mob) {
        double followRange = Math.max(16.0, mob.getAttributeValue(Attributes.FOLLOW_RANGE));
        AABB searchBox = mob.getBoundingBox().inflate(followRange);
        List<LivingEntity> candidates = mob.level().getEntitiesOfClass(
                LivingEntity.class,
                searchBox,
                candidateEntity -> isValidHardcoreAggroTarget(mob, candidateEntity)
        );

        LivingEntity nearestTarget = null;
        double nearestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            double distance = mob.distanceToSqr(candidate);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestTarget = candidate;
            }
        }
        return nearestTarget;
    }

    /**
     * Dead, removed and spectating entities and the mob itself are never valid. Players are valid
     * when the roster accepts them; other entities only when player-owned and attackable by this
     * mob.
     */
    private static boolean isValidHardcoreAggroTarget(Mob mob, LivingEntity target) {
        if (target == null
                || target == mob
                || !target.isAlive()
                || target.isRemoved()
                || target.isSpectator()) {
            return false;
        }
        if (target instanceof Player player) {
            return isValidNeutralTarget(player);
        }
        return isPlayerOwnedCombatant(target) && mob.canAttack(target);
    }

    private static boolean isValidNeutralTarget(Player player) {
        return PlayerRosterUtil.isValidPlayerRosterPlayer(player);
    }

    /**
     * Teleports to the block coordinates of the stored respawn position, at the block's corner, in
     * the respawn dimension. It falls back to the overworld when that level is missing, and to the
     * level's shared spawn when no respawn position is set.
     */
    private static void teleportToSpawn(ServerPlayer player) {
        BlockPos respawnPos = player.getRespawnPosition();
        ServerLevel serverLevel = player.server.getLevel(player.getRespawnDimension());

        if (serverLevel == null) {
            serverLevel = player.server.overworld();
        }

        if (respawnPos != null) {
            player.teleportTo(serverLevel, respawnPos.getX(), respawnPos.getY(), respawnPos.getZ(), player.getYRot(), player.getXRot());
        } else {
            BlockPos worldSpawn = serverLevel.getSharedSpawnPos();
            player.teleportTo(serverLevel, worldSpawn.getX(), worldSpawn.getY(), worldSpawn.getZ(), player.getYRot(), player.getXRot());
        }
    }

    /**
     * Public tick-driven step: each call while the delay is above 0 lowers it by one, and the call
     * that finds it at 0 clears both tags and teleports. With the queued delay of 1, the teleport
     * happens on the second call.
     */
    public static void processQueuedResurrectionTeleport(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean(RESURRECTION_PENDING_TELEPORT_TAG)) {
            return;
        }

        int delay = data.getInt(RESURRECTION_PENDING_DELAY_TAG);
        if (delay > 0) {
            data.putInt(RESURRECTION_PENDING_DELAY_TAG, delay - 1);
            return;
        }

        data.remove(RESURRECTION_PENDING_TELEPORT_TAG);
        data.remove(RESURRECTION_PENDING_DELAY_TAG);
        teleportToSpawn(player);
    }

    /**
     * Marks the player for teleport with a delay of 1, so the teleport runs on a later processing
     * call and not during the death event.
     */
    private static void queueResurrectionTeleport(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.putBoolean(RESURRECTION_PENDING_TELEPORT_TAG, true);
        data.putInt(RESURRECTION_PENDING_DELAY_TAG, 1);
    }
}
