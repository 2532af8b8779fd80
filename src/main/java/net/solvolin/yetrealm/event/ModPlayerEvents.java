/*
 * Handles player lifecycle and per-tick events on both logical sides. On clone, login, respawn and
 * dimension change it restores stat attachments (life fruits, decayed flesh, luck clovers, speed
 * suppression, resurrection amulet cooldown), rebuilds skill-tree attribute modifiers and sends
 * the results to the client in packets. On each tick, the pre phase scales elytra velocity by a
 * multiplier kept in ELYTRA_MULTIPLIERS, and the post phase divides that multiplier back out, so
 * the boost only affects that tick's movement step. Extra air jumps and the high-speed jump assist
 * keep their state in the player's persistent NBT under the tag constants, and that state is
 * cleared whenever the player is grounded, in fluid, climbing, flying or riding. The post tick
 * also drives the tier-three elite warning, log armor sunlight repair, astral-dimension movement,
 * reaper ambushes, the bonus pickup range and a periodic cooldown resync.
 */
package net.solvolin.yetrealm.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.ClientConfig;
import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.elite.TierThreeEliteUnlocks;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.entity.custom.Reaper;
import net.solvolin.yetrealm.food.YetrealmHungerHelper;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.custom.DecayedFleshItem;
import net.solvolin.yetrealm.item.custom.DeepAbyssTridentItem;
import net.solvolin.yetrealm.item.custom.LifeFruit;
import net.solvolin.yetrealm.item.custom.LogArmorItem;
import net.solvolin.yetrealm.item.custom.LuckyCloverItem;
import net.solvolin.yetrealm.network.packet.PacketSyncResurrectionAmuletCooldown;
import net.solvolin.yetrealm.network.packet.PacketSyncSkillData;
import net.solvolin.yetrealm.network.packet.PacketSyncSpeedSuppressionState;
import net.solvolin.yetrealm.skill.SkillNode;
import net.solvolin.yetrealm.skill.SkillTreeRegistry;
import net.solvolin.yetrealm.world.WorldDifficultyHardcoreOption;
import net.solvolin.yetrealm.world.WorldDifficultySettings;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingBreatheEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import top.theillusivec4.curios.api.CuriosApi;

@EventBusSubscriber(modid = "yetrealm")
public class ModPlayerEvents {

    /**
     * Keys include the logical side as well as the UUID, so a client player and its server
     * counterpart running in one process each keep their own multiplier and cannot overwrite the
     * other's.
     */
    private record ElytraMultiplierKey(UUID playerId, boolean clientSide) {
        private static ElytraMultiplierKey of(Player player) {
            return new ElytraMultiplierKey(player.getUUID(), player.level().isClientSide());
        }
    }

    /**
     * An entry is put in onPlayerTickPre and removed in onPlayerTickPost, so it normally lives
     * only between the two phases of one tick.
     */
    private static final Map<ElytraMultiplierKey, Double> ELYTRA_MULTIPLIERS = new ConcurrentHashMap<>();
    /**
     * Written only on the server. A player with no entry counts as enabled, because
     * areJumpFeelOptimizationsEnabled reads with getOrDefault(true). Entries are removed on
     * logout.
     */
    private static final java.util.Map<UUID, Boolean> JUMP_FEEL_OPTIMIZATIONS_BY_PLAYER = new ConcurrentHashMap<>();
    /**
     * syncPlayerDodgeCap adds a negative modifier equal to any dodge chance above this value, so
     * the effective chance tops out at 80%.
     */
    static final double MAX_EFFECTIVE_PLAYER_DODGE_CHANCE = 0.80D;

    /**
     * Counts the air jumps spent since the player last touched the ground. resetJumpStateIfNeeded
     * sets it back to 0 on the server.
     */
    private static final String PLAYER_EXTRA_JUMPS_USED_TAG = "Yetrealm_PlayerExtraJumpsUsed";
    /**
     * Peak horizontal speed and unit direction recorded during the current airtime. They are used
     * as a floor and a fallback direction when an air jump is applied.
     */
    private static final String PLAYER_EXTRA_JUMP_TAKEOFF_SPEED_TAG = "Yetrealm_PlayerExtraJumpTakeoffSpeed";
    private static final String PLAYER_EXTRA_JUMP_TAKEOFF_DIR_X_TAG = "Yetrealm_PlayerExtraJumpTakeoffDirX";
    private static final String PLAYER_EXTRA_JUMP_TAKEOFF_DIR_Z_TAG = "Yetrealm_PlayerExtraJumpTakeoffDirZ";
    /**
     * These four tags are always written together by rememberHighSpeedJumpAssist and removed
     * together by clearHighSpeedJumpAssist.
     */
    private static final String PLAYER_HIGH_SPEED_JUMP_ASSIST_SPEED_TAG = "Yetrealm_HighSpeedJumpAssistSpeed";
    private static final String PLAYER_HIGH_SPEED_JUMP_ASSIST_TICKS_TAG = "Yetrealm_HighSpeedJumpAssistTicks";
    private static final String PLAYER_HIGH_SPEED_JUMP_ASSIST_DIR_X_TAG = "Yetrealm_HighSpeedJumpAssistDirX";
    private static final String PLAYER_HIGH_SPEED_JUMP_ASSIST_DIR_Z_TAG = "Yetrealm_HighSpeedJumpAssistDirZ";
    /**
     * The resurrection amulet cooldown is re-sent to the client once every 20 ticks, which is once
     * per second.
     */
    private static final int RESURRECTION_COOLDOWN_RESYNC_INTERVAL = 20;
    /**
     * The bonus pickup scan runs one tick in four. Adding the entity id to tickCount spreads the
     * scans of different players over different ticks.
     */
    private static final int PICKUP_RANGE_SCAN_INTERVAL_TICKS = 4;
    /**
     * These caps bound how many item and orb pickups a single scan may attempt, however large the
     * bonus box gets.
     */
    private static final int MAX_BONUS_PICKUP_ITEMS_PER_SCAN = 64;
    private static final int MAX_BONUS_PICKUP_ORBS_PER_SCAN = 48;
    /**
     * Modifier id on the elytra speed bonus attribute. It is added or removed each tick, depending
     * on whether a reusable firework is held or worn as a curio.
     */
    private static final ResourceLocation ENCHANTED_FIREWORK_SPEED_ID = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "enchanted_firework_held_or_curio_elytra_speed"
    );
    private static final ResourceLocation PLAYER_DODGE_CAP_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "player_dodge_cap"
    );
    private static final ResourceLocation PLAYER_SPEED_SUPPRESSION_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "player_speed_suppression"
    );
    /**
     * repairLogArmorPiece spreads a repair of 35% of max durability across the first 12000 ticks
     * of each day. For max damage 100 the interval is round(12000 / 35) = 343 ticks per point.
     */
    private static final double LOG_ARMOR_DAYLIGHT_REPAIR_RATIO = 0.35;
    private static final long DAYLIGHT_REPAIR_TICKS = 12000L;
    /**
     * The key is resolved against the attribute registry at run time. If that attribute is not
     * registered, the dodge cap does nothing.
     */
    private static final ResourceKey<Attribute> APOTHIC_DODGE_CHANCE_KEY = ResourceKey.create(
            Registries.ATTRIBUTE,
            ResourceLocation.fromNamespaceAndPath("apothic_attributes", "dodge_chance")
    );
    /**
     * reapplySkillAttributes strips this node id from saved skill levels, and
     * clearSkillTreeAttributeModifiers removes its attack-damage modifier.
     */
    private static final String RETIRED_LIFE_STEAL_ATTACK_NODE_ID = "life_steal_attack_node";
    private static final ResourceLocation RETIRED_LIFE_STEAL_ATTACK_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "skill_modifier_" + RETIRED_LIFE_STEAL_ATTACK_NODE_ID
    );
    /**
     * applySpeedSuppression divides the stored value by 1000. At the cap of 1000 the modifier is
     * -1.0 of total speed, and 250 gives -0.25, which is 75% speed.
     */
    private static final int MAX_SPEED_SUPPRESSION_TENTHS = 1000;
    /**
     * The title fades in and out over 5 ticks each, so the stay time is the duration minus 10: 90
     * ticks normally and 40 in hardcore mode.
     */
    private static final int TIER_THREE_ELITE_WARNING_DURATION_TICKS = 100;
    private static final int HARDCORE_TIER_THREE_ELITE_WARNING_DURATION_TICKS = 50;
    private static final int TIER_THREE_ELITE_WARNING_FADE_TICKS = 5;
    /**
     * The ring is 32 particles on a circle of radius 2.35 around the player's feet, plus 12 rays
     * thrown outward from near the body.
     */
    private static final int TIER_THREE_ELITE_WARNING_RING_POINTS = 32;
    private static final int TIER_THREE_ELITE_WARNING_RAYS = 12;
    private static final double TIER_THREE_ELITE_WARNING_RING_RADIUS = 2.35;
    /**
     * Used by getMovementSpeedTakeoffHorizontalSpeed only while sprinting. The base takeoff speed
     * becomes movement speed times 1.30 plus a flat 0.20.
     */
    private static final double EXTRA_JUMP_GROUND_SPEED_CONTROL_FACTOR = 1.30;
    private static final double EXTRA_JUMP_SPRINT_HORIZONTAL_IMPULSE = 0.20;
    /**
     * Speeds at or below this count as standing still. Its square, 1.0000000000000002E-10, is the
     * zero-length threshold used for direction vectors throughout the file.
     */
    private static final double EXTRA_JUMP_MIN_HORIZONTAL_EPSILON = 1.0E-5;
    /**
     * The assist scale goes linearly from 0 at movement speed 0.135 to 1 at 0.335. The takeoff
     * boost (1.0 to 1.22) and the air decay (0.98 to 1.0) are interpolated with it.
     */
    private static final double HIGH_SPEED_JUMP_MIN_MOVEMENT_SPEED = 0.135;
    private static final double HIGH_SPEED_JUMP_MIN_TAKEOFF_SPEED = 0.035;
    private static final double HIGH_SPEED_JUMP_SCALE_SPEED_RANGE = 0.20;
    private static final double HIGH_SPEED_JUMP_MAX_TAKEOFF_BOOST = 1.22;
    private static final double HIGH_SPEED_JUMP_TAKEOFF_RETENTION_BUFFER = 1.04;
    private static final double HIGH_SPEED_JUMP_MAX_HORIZONTAL_SPEED = 3.5;
    /**
     * A primed high-speed assist keeps adjusting horizontal velocity for at most 40 post ticks,
     * unless something clears it earlier.
     */
    private static final int HIGH_SPEED_JUMP_AIR_ASSIST_TICKS = 40;
    private static final double HIGH_SPEED_JUMP_AIR_DECAY_MIN = 0.98;
    private static final double HIGH_SPEED_JUMP_AIR_DECAY_MAX = 1.0;
    /**
     * An elytra air jump adds 10% of the look vector and pulls each axis halfway toward 1.5 times
     * the look vector.
     */
    private static final double ELYTRA_EXTRA_JUMP_LOOK_ACCELERATION = 0.10;
    private static final double ELYTRA_EXTRA_JUMP_TARGET_SPEED = 1.5;
    private static final double ELYTRA_EXTRA_JUMP_TARGET_BLEND = 0.5;
    private static final ColorParticleOption TIER_THREE_ELITE_WARNING_PARTICLE =
            ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 0.02F, 0.02F);
    /**
     * In hardcore tier-three mode, the warning waits until the player's tickCount reaches 200,
     * which is 10 seconds at 20 ticks per second.
     */
    private static final int HARDCORE_TIER_THREE_WARNING_DELAY_TICKS = 10 * 20;
    /**
     * Once this flag is set, tickTierThreeEliteWarning stops showing the warning. onPlayerClone
     * copies the flag so it survives respawn.
     */
    private static final String TIER_THREE_ELITE_WARNING_SHOWN_TAG = "Yetrealm_Tier3EliteWarningShown";
    private static final String TIER_THREE_ELITE_WARNING_EFFECT_TICKS_TAG = "Yetrealm_Tier3EliteWarningEffectTicks";

    /**
     * Runs at the lowest priority, so any multiplier set by earlier handlers is replaced with 1.5
     * whenever the hit is a vanilla critical.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCriticalHit(CriticalHitEvent event) {
        if (event.isVanillaCritical()) {
            event.setDamageMultiplier(1.5f);
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Only process logic on the server
        if (event.getEntity().level().isClientSide()) return;

        Player original = event.getOriginal();
        Player newPlayer = event.getEntity();

        // --- 1. Restore Max Health Fruits ---
        int oldHealthData = original.getData(ModAttachments.MAX_HEALTH_FRUITS);
        int newHealthData = newPlayer.getData(ModAttachments.MAX_HEALTH_FRUITS);
        int finalHealthData = newHealthData;

        // Failsafe: If stats persist on death but new player has 0 (Default),
        // manually inherit the old data to ensure max health isn't lost immediately.
        if (newHealthData == 0 && oldHealthData > 0) {
            finalHealthData = oldHealthData;
            newPlayer.setData(ModAttachments.MAX_HEALTH_FRUITS, finalHealthData);
        }
        // After a death, health is filled to the maximum that was just raised, so the player does
        // not respawn with only the base maximum's worth of health.
        if (finalHealthData > 0) {
            LifeFruit.updateMaxHealth(newPlayer, finalHealthData);
            if (event.isWasDeath()) {
                newPlayer.setHealth(newPlayer.getMaxHealth());
            }
        }

        // --- 2. Restore Max Hunger (Decayed Flesh) ---
        int oldDecayedFleshData = original.getData(ModAttachments.DECAYED_FLESH_EATEN);
        int newDecayedFleshData = newPlayer.getData(ModAttachments.DECAYED_FLESH_EATEN);
        int finalDecayedFleshData = newDecayedFleshData;

        if (newDecayedFleshData == 0 && oldDecayedFleshData > 0) {
            finalDecayedFleshData = oldDecayedFleshData;
            newPlayer.setData(ModAttachments.DECAYED_FLESH_EATEN, finalDecayedFleshData);
        }
        if (finalDecayedFleshData > 0) {
            DecayedFleshItem.updateMaxHunger(newPlayer, finalDecayedFleshData);
            // After death, refill food up to the raised maximum while keeping saturation.
            if (event.isWasDeath()) {
                YetrealmHungerHelper.ensureCustomFoodData(newPlayer).fillToMaxKeepingSaturation();
            }
        }

        // --- 3. Restore Luck Clovers ---
        int oldLuckData = original.getData(ModAttachments.LUCK_CLOVERS);
        int newLuckData = newPlayer.getData(ModAttachments.LUCK_CLOVERS);
        int finalLuckData = newLuckData;

        if (newLuckData == 0 && oldLuckData > 0) {
            finalLuckData = oldLuckData;
            newPlayer.setData(ModAttachments.LUCK_CLOVERS, finalLuckData);
        }
        if (finalLuckData > 0) {
            LuckyCloverItem.updateLuck(newPlayer, finalLuckData);
        }

        // The stored value is an absolute game-time end point, so copying it keeps the remaining
        // cooldown unchanged across death.
        long oldCooldownEnd = original.getData(ModAttachments.RESURRECTION_AMULET_COOLDOWN_END);
        long newCooldownEnd = newPlayer.getData(ModAttachments.RESURRECTION_AMULET_COOLDOWN_END);
        if (newCooldownEnd == 0 && oldCooldownEnd > 0) {
            newPlayer.setData(ModAttachments.RESURRECTION_AMULET_COOLDOWN_END, oldCooldownEnd);
        }

        if (original.getPersistentData().getBoolean(TIER_THREE_ELITE_WARNING_SHOWN_TAG)) {
            newPlayer.getPersistentData().putBoolean(TIER_THREE_ELITE_WARNING_SHOWN_TAG, true);
        }

        // Hardcore cursed-respawn cooldown state is carried over in the same way, by the game
        // events class.
        ModGameEvents.copyHardcoreCursedRespawnCooldown(original, newPlayer);

        // Only on death are skill modifiers rebuilt on the new entity, skill levels sent to its
        // client and the amulet cooldown state refreshed.
        if (event.isWasDeath()) {
            reapplySkillAttributes(newPlayer);
            syncSkillsToClient(newPlayer);
            refreshResurrectionAmuletCooldownState(newPlayer);
        }
    }

    // 1. Sync on Login
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Logging in outside the overworld can unlock tier-three elites, just as changing
        // dimension does.
        syncAllStats(event.getEntity());
        tryUnlockTierThreeEliteFromCurrentDimension(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the entry stops the map growing as players come and go. The player falls back
        // to the default of enabled on the next login.
        if (!event.getEntity().level().isClientSide()) {
            JUMP_FEEL_OPTIMIZATIONS_BY_PLAYER.remove(event.getEntity().getUUID());
        }
    }

    // 2. Sync on Respawn
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        syncAllStats(event.getEntity());
    }

    // 3. Sync on Dimension Change
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        syncAllStats(event.getEntity());
        tryUnlockTierThreeEliteFromCurrentDimension(event.getEntity());
    }

    @SubscribeEvent
    public static void onLivingBreathe(LivingBreatheEvent event) {
        // In the astral dimension air never refills. Breathing is allowed only for spectators,
        // invulnerable players and players with water breathing, so everyone else loses air as if
        // submerged.
        if (!(event.getEntity() instanceof Player player) || !isAstralDimension(player)) {
            return;
        }

        event.setRefillAirAmount(0);
        if (player.isSpectator()
                || player.getAbilities().invulnerable
                || MobEffectUtil.hasWaterBreathing(player)) {
            event.setCanBreathe(true);
            return;
        }

        event.setCanBreathe(false);
    }

    /**
     * The lowest priority lets this see the jump velocity after every other jump handler has run,
     * before the assist is primed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof Player player) {
            primeHighSpeedJumpAssist(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTickPre(PlayerTickEvent.Pre event) {
        Player player = event.getEntity();
        // The dodge cap is recomputed before anything else this tick, so the excess modifier
        // follows any change to the dodge chance.
        syncPlayerDodgeCap(player);
        updateEnchantedFireworkSpeedBonus(player);

        // The multiplier is 1 plus 0.1 per point of elytra speed bonus, plus 0.35 in the astral
        // dimension. A lava firework (bonus 4) gives 1.4, or 1.75 in astral.
        if (player.isFallFlying()) {
            double multiplier = 1.0;

            AttributeInstance speedAttr = player.getAttribute(ModAttributes.ELYTRA_SPEED_BONUS);
            if (speedAttr != null && speedAttr.getValue() > 0) {
                multiplier += speedAttr.getValue() * 0.1;
            }

            if (isAstralDimension(player)) {
                multiplier += 0.35D;
            }

            // Velocity is scaled only when there is a real boost. The multiplier is saved so the
            // post tick can divide the same amount back out.
            if (multiplier > 1.0) {
                ELYTRA_MULTIPLIERS.put(ElytraMultiplierKey.of(player), multiplier);
                player.setDeltaMovement(player.getDeltaMovement().scale(multiplier));
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTickPost(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Jump state is reset before the assist ticks, so a grounded player's assist is cleared
        // before it could push velocity again.
        spawnMeteoriteArmorParticles(player);
        resetJumpStateIfNeeded(player);
        tickHighSpeedJumpAssist(player);
        syncResurrectionAmuletCooldownTick(player);
        DeepAbyssTridentItem.tickRiptideDash(player);
        tickLogArmorSunlightRepair(player);
        if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            tickTierThreeEliteWarning(serverPlayer);
            tickTierThreeEliteWarningEffects(serverPlayer);
            ModGameEvents.processQueuedResurrectionTeleport(serverPlayer);
        }

        // Dividing by the pre-tick multiplier removes the boost from whatever velocity remains
        // after the movement step, so it does not compound from one tick to the next.
        Double multiplier = ELYTRA_MULTIPLIERS.remove(ElytraMultiplierKey.of(player));
        if (multiplier != null && multiplier > 0.0) {
            player.setDeltaMovement(player.getDeltaMovement().scale(1.0 / multiplier.doubleValue()));
        }
        // Runs after the elytra multiplier is undone, so the astral adjustments stay in the
        // velocity carried into the next tick.
        tickAstralTraversal(player);

        if (!player.level().isClientSide() && player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            tickReaperAmbush(serverPlayer);
        }

        // --- Pickup range attribute: pull nearby items and orbs ---
        if (!player.level().isClientSide() && player.isAlive() && !player.isSpectator()
                && Math.floorMod(player.tickCount + player.getId(), PICKUP_RANGE_SCAN_INTERVAL_TICKS) == 0) {
            AttributeInstance pickupAttr = player.getAttribute(ModAttributes.PICKUP_RANGE_BONUS);
            if (pickupAttr != null && pickupAttr.getValue() > 0.0) {
                double bonus = pickupAttr.getValue();
                // The box grows by twice the bonus horizontally and once vertically. A bonus of
                // 1.5 adds 3 blocks on each side in x and z and 1.5 blocks above and below.
                double inflateX = bonus * 2.0;
                double inflateY = bonus * 1.0;
                double inflateZ = bonus * 2.0;
                net.minecraft.world.phys.AABB aabb =
                        player.getBoundingBox().inflate(inflateX, inflateY, inflateZ);
                int pickedItems = 0;
                List<net.minecraft.world.entity.item.ItemEntity> items =
                        player.level().getEntitiesOfClass(
                                net.minecraft.world.entity.item.ItemEntity.class, aabb);
                for (net.minecraft.world.entity.item.ItemEntity item : items) {
                    if (pickedItems >= MAX_BONUS_PICKUP_ITEMS_PER_SCAN) {
                        break;
                    }
                    // playerTouch runs the entity's own pickup logic. The counter counts attempts,
                    // including items that did not fit in the inventory.
                    if (item.isAlive() && !item.hasPickUpDelay()) {
                        item.playerTouch(player);
                        pickedItems++;
                    }
                }
                int pickedOrbs = 0;
                List<net.minecraft.world.entity.ExperienceOrb> xps =
                        player.level().getEntitiesOfClass(
                                net.minecraft.world.entity.ExperienceOrb.class, aabb);
                for (net.minecraft.world.entity.ExperienceOrb xp : xps) {
                    if (pickedOrbs >= MAX_BONUS_PICKUP_ORBS_PER_SCAN) {
                        break;
                    }
                    if (xp.isAlive()) {
                        xp.playerTouch(player);
                        pickedOrbs++;
                    }
                }
            }
        }
    }

    /**
     * Public entry point that shows the standard 100-tick warning without setting the shown flag.
     */
    public static void showTierThreeEliteWarning(net.minecraft.server.level.ServerPlayer player) {
        showTierThreeEliteWarning(player, TIER_THREE_ELITE_WARNING_DURATION_TICKS);
    }

    /**
     * Storing the duration starts the particle countdown in tickTierThreeEliteWarningEffects. The
     * title timing is a 5-tick fade in, duration minus 10 ticks of stay, and a 5-tick fade out.
     */
    private static void showTierThreeEliteWarning(net.minecraft.server.level.ServerPlayer player, int durationTicks) {
        player.getPersistentData().putInt(TIER_THREE_ELITE_WARNING_EFFECT_TICKS_TAG, durationTicks);
        player.connection.send(new ClientboundSetTitlesAnimationPacket(
                TIER_THREE_ELITE_WARNING_FADE_TICKS,
                durationTicks - TIER_THREE_ELITE_WARNING_FADE_TICKS * 2,
                TIER_THREE_ELITE_WARNING_FADE_TICKS
        ));
        player.connection.send(new ClientboundSetTitleTextPacket(
                net.minecraft.network.chat.Component.translatable("message.yetrealm.tier3_elite_warning.title")
                        .withStyle(net.minecraft.ChatFormatting.DARK_RED, net.minecraft.ChatFormatting.BOLD)
        ));
        player.sendSystemMessage(
                net.minecraft.network.chat.Component.translatable("message.yetrealm.tier3_elite_warning.chat")
                        .withStyle(net.minecraft.ChatFormatting.DARK_RED, net.minecraft.ChatFormatting.BOLD)
        );
        player.playNotifySound(SoundEvents.WITHER_SPAWN, net.minecraft.sounds.SoundSource.HOSTILE, 0.75F, 0.65F);
    }

    /**
     * Called every server tick until the shown flag is set. The hardcore option bypasses the world
     * unlock check and relies only on the delay.
     */
    private static void tickTierThreeEliteWarning(net.minecraft.server.level.ServerPlayer player) {
        if (player.getPersistentData().getBoolean(TIER_THREE_ELITE_WARNING_SHOWN_TAG)) {
            return;
        }

        if (isHardcoreTierThreeEliteMode(player)) {
            if (player.tickCount >= HARDCORE_TIER_THREE_WARNING_DELAY_TICKS) {
                showTierThreeEliteWarningOnce(player, HARDCORE_TIER_THREE_ELITE_WARNING_DURATION_TICKS);
            }
            return;
        }

        if (isWorldTierThreeEliteUnlocked(player)) {
            showTierThreeEliteWarningOnce(player);
        }
    }

    private static void showTierThreeEliteWarningOnce(net.minecraft.server.level.ServerPlayer player) {
        showTierThreeEliteWarningOnce(player, TIER_THREE_ELITE_WARNING_DURATION_TICKS);
    }

    private static void showTierThreeEliteWarningOnce(
            net.minecraft.server.level.ServerPlayer player,
            int durationTicks
    ) {
        // The flag is set before the warning is sent, so each player sees it only once.
        player.getPersistentData().putBoolean(TIER_THREE_ELITE_WARNING_SHOWN_TAG, true);
        showTierThreeEliteWarning(player, durationTicks);
    }

    private static void tickTierThreeEliteWarningEffects(net.minecraft.server.level.ServerPlayer player) {
        // Counts down once per tick. Rings spawn every 3 ticks and rays every 5, and the tag is
        // removed when the count reaches 0.
        int ticksRemaining = player.getPersistentData().getInt(TIER_THREE_ELITE_WARNING_EFFECT_TICKS_TAG);
        if (ticksRemaining <= 0) {
            return;
        }

        net.minecraft.server.level.ServerLevel serverLevel = player.serverLevel();
        if (player.tickCount % 3 == 0) {
            spawnTierThreeEliteWarningRing(serverLevel, player);
        }
        if (player.tickCount % 5 == 0) {
            spawnTierThreeEliteWarningRays(serverLevel, player);
        }

        ticksRemaining--;
        if (ticksRemaining <= 0) {
            player.getPersistentData().remove(TIER_THREE_ELITE_WARNING_EFFECT_TICKS_TAG);
        } else {
            player.getPersistentData().putInt(TIER_THREE_ELITE_WARNING_EFFECT_TICKS_TAG, ticksRemaining);
        }
    }

    private static void spawnTierThreeEliteWarningRing(
            net.minecraft.server.level.ServerLevel serverLevel,
            net.minecraft.server.level.ServerPlayer player
    ) {
        double centerX = player.getX();
        double centerY = player.getY() + 0.08;
        double centerZ = player.getZ();
        // The ring turns by 0.055 radians per tick, so successive rings appear to spin.
        double rotation = player.tickCount * 0.055;

        for (int index = 0; index < TIER_THREE_ELITE_WARNING_RING_POINTS; index++) {
            // The 32 points are spaced 2π/32 apart, plus the shared rotation.
            double angle = Math.PI * 2.0 * index / TIER_THREE_ELITE_WARNING_RING_POINTS + rotation;
            double x = centerX + Math.cos(angle) * TIER_THREE_ELITE_WARNING_RING_RADIUS;
            double z = centerZ + Math.sin(angle) * TIER_THREE_ELITE_WARNING_RING_RADIUS;
            // With a count of 0, the three offset arguments become the particle's motion, scaled
            // by the last argument. Each ring point drifts upward at 0.012.
            serverLevel.sendParticles(
                    TIER_THREE_ELITE_WARNING_PARTICLE,
                    x,
                    centerY,
                    z,
                    0,
                    0.0,
                    0.012,
                    0.0,
                    1.0
            );
        }
    }

    private static void spawnTierThreeEliteWarningRays(
            net.minecraft.server.level.ServerLevel serverLevel,
            net.minecraft.server.level.ServerPlayer player
    ) {
        double centerX = player.getX();
        double centerY = player.getY() + 0.24;
        double centerZ = player.getZ();
        // Rays turn faster than the ring, by 0.095 radians per tick.
        double rotation = player.tickCount * 0.095;

        for (int index = 0; index < TIER_THREE_ELITE_WARNING_RAYS; index++) {
            double angle = Math.PI * 2.0 * index / TIER_THREE_ELITE_WARNING_RAYS + rotation;
            double directionX = Math.cos(angle);
            double directionZ = Math.sin(angle);
            // Each ray starts 0.45 blocks out and moves outward at 0.24 per tick along its angle,
            // with a slight upward drift of 0.02.
            double x = centerX + directionX * 0.45;
            double z = centerZ + directionZ * 0.45;
            serverLevel.sendParticles(
                    TIER_THREE_ELITE_WARNING_PARTICLE,
                    x,
                    centerY,
                    z,
                    0,
                    directionX * 0.24,
                    0.02,
                    directionZ * 0.24,
                    1.0
            );
        }
    }

    /**
     * Skips players in the overworld, players in hardcore tier-three mode, worlds with the unlock
     * disabled and worlds already unlocked. The warning is shown only when unlockByDimensionTravel
     * reports true.
     */
    private static void tryUnlockTierThreeEliteFromCurrentDimension(Player player) {
        if (!(player instanceof net.minecraft.server.level.ServerPlayer serverPlayer)
                || serverPlayer.serverLevel().dimension().equals(net.minecraft.world.level.Level.OVERWORLD)
                || isHardcoreTierThreeEliteMode(serverPlayer)
                || isTierThreeEliteUnlockDisabled(serverPlayer)
                || isWorldTierThreeEliteUnlocked(serverPlayer)) {
            return;
        }

        if (TierThreeEliteUnlocks.get(serverPlayer.serverLevel()).unlockByDimensionTravel()) {
            showTierThreeEliteWarningOnce(serverPlayer);
        }
    }

    private static boolean isHardcoreTierThreeEliteMode(net.minecraft.server.level.ServerPlayer player) {
        return WorldDifficultyStorage.isHardcoreOptionEnabled(
                player,
                WorldDifficultyHardcoreOption.TIER_THREE_ELITES_FROM_START
        );
    }

    /**
     * A disabled unlock setting overrides both routes. Otherwise the world counts as unlocked once
     * dimension travel is recorded or the overworld day time reaches the configured threshold.
     */
    private static boolean isWorldTierThreeEliteUnlocked(net.minecraft.server.level.ServerPlayer player) {
        WorldDifficultySettings settings = WorldDifficultyStorage.getServerWorldSettings(player.server);
        if (settings.isTierThreeEliteUnlockDisabled()) {
            return false;
        }

        return TierThreeEliteUnlocks.get(player.serverLevel()).isDimensionTravelUnlocked()
                || player.server.overworld().getDayTime() >= settings.getEffectiveTierThreeEliteUnlockDaytime();
    }

    private static boolean isTierThreeEliteUnlockDisabled(net.minecraft.server.level.ServerPlayer player) {
        return WorldDifficultyStorage.getServerWorldSettings(player.server).isTierThreeEliteUnlockDisabled();
    }

    /**
     * The air jump is refused on the ground, while riding, or once the used count reaches the
     * maximum. With a jump count attribute of 3 the player gets 2 air jumps per airtime.
     */
    public static void tryPerformExtraJump(net.minecraft.server.level.ServerPlayer player) {
        if (!canPlayerUseExtraJump(player) || player.isPassenger() || player.onGround()) {
            return;
        }

        net.minecraft.nbt.CompoundTag data = player.getPersistentData();
        int usedExtraJumps = data.getInt(PLAYER_EXTRA_JUMPS_USED_TAG);
        int maxExtraJumps = getMaxExtraJumps(player);
        if (usedExtraJumps >= maxExtraJumps) {
            return;
        }

        performExtraJump(player);
        data.putInt(PLAYER_EXTRA_JUMPS_USED_TAG, usedExtraJumps + 1);
    }

    /**
     * Airborne players keep or record takeoff state, except that touching a wall clears it.
     * Players that are grounded, in fluid, climbing, flying or riding have all jump state cleared
     * and their air-jump counter reset.
     */
    private static void resetJumpStateIfNeeded(Player player) {
        if (!player.onGround()
                && !player.isInWaterOrBubble()
                && !player.isInFluidType()
                && !player.onClimbable()
                && !player.getAbilities().flying
                && !player.isPassenger()) {
            // A horizontal collision would make the recorded speed and direction unreliable, so
            // both stored states are dropped.
            if (player.horizontalCollision) {
                clearExtraJumpTakeoff(player);
                clearHighSpeedJumpAssist(player);
            } else if (areJumpFeelOptimizationsEnabled(player)) {
                rememberExtraJumpTakeoff(player);
            } else {
                clearExtraJumpTakeoff(player);
                clearHighSpeedJumpAssist(player);
            }
            return;
        }

        clearExtraJumpTakeoff(player);
        clearHighSpeedJumpAssist(player);
        if (!player.level().isClientSide()) {
            player.getPersistentData().putInt(PLAYER_EXTRA_JUMPS_USED_TAG, 0);
        }
    }

    private static boolean canPlayerUseExtraJump(Player player) {
        return player.isAlive()
                && !player.isSpectator()
                && !player.isSleeping()
                && !player.getAbilities().flying
                && !player.isInWaterOrBubble()
                && !player.onClimbable();
    }

    /**
     * Server-only setter. Disabling the option also clears any stored takeoff and assist state at
     * once.
     */
    public static void setPlayerJumpFeelOptimizationsEnabled(Player player, boolean enabled) {
        if (player.level().isClientSide()) {
            return;
        }

        JUMP_FEEL_OPTIMIZATIONS_BY_PLAYER.put(player.getUUID(), enabled);
        if (!enabled) {
            clearExtraJumpTakeoff(player);
            clearHighSpeedJumpAssist(player);
        }
    }

    /**
     * The client side reads its local config, and the server reads the per-player map, defaulting
     * to enabled.
     */
    private static boolean areJumpFeelOptimizationsEnabled(Player player) {
        if (player.level().isClientSide()) {
            return ClientConfig.isJumpFeelOptimizationsEnabled();
        }
        return JUMP_FEEL_OPTIMIZATIONS_BY_PLAYER.getOrDefault(player.getUUID(), true);
    }

    /**
     * The first jump is the ground jump. An attribute value of 2.7 floors to 2, giving 1 extra
     * jump, and any value below 1 gives none.
     */
    public static int getMaxExtraJumps(Player player) {
        return Math.max(0, getEffectiveJumpCount(player) - 1);
    }

    /**
     * An elytra-gliding player is pushed along the look direction. Otherwise a normal jump is
     * replayed in mid-air.
     */
    public static void performExtraJump(Player player) {
        if (player.isFallFlying()) {
            applyElytraExtraJump(player, player.getDeltaMovement());
            return;
        }

        applyReplicatedAirJump(player);
    }

    /**
     * jumpFromGround supplies the usual vertical jump impulse. The horizontal part is then
     * stretched, fall distance is reset so the jump cancels fall damage, and the flags mark the
     * velocity as changed.
     */
    private static void applyReplicatedAirJump(Player player) {
        Vec3 originalMotion = player.getDeltaMovement();
        player.jumpFromGround();
        if (areJumpFeelOptimizationsEnabled(player)) {
            preserveMovementSpeedHorizontalTakeoff(player, originalMotion);
        }
        player.resetFallDistance();
        player.hasImpulse = true;
        player.hurtMarked = true;
    }

    /**
     * Primes the assist only on a forward jump without strafing, at a horizontal speed of at least
     * 0.035. For sprint movement speed 0.235: the scale is 0.5, the boost 1.11, the takeoff speed
     * 0.5055 × 1.11 × 1.04 ≈ 0.584 and the cap 0.7875, so the target is 0.584.
     */
    private static void primeHighSpeedJumpAssist(Player player) {
        if (!areJumpFeelOptimizationsEnabled(player) || !canUseHighSpeedJumpAssist(player)) {
            clearHighSpeedJumpAssist(player);
            return;
        }
        if (!isForwardHighSpeedJumpInput(player)) {
            clearHighSpeedJumpAssist(player);
            return;
        }

        Vec3 motion = player.getDeltaMovement();
        double currentHorizontalSpeed = horizontalSpeed(motion);
        if (currentHorizontalSpeed < HIGH_SPEED_JUMP_MIN_TAKEOFF_SPEED) {
            clearHighSpeedJumpAssist(player);
            return;
        }

        double movementSpeed = getFiniteMovementSpeed(player);
        double targetHorizontalSpeed = Math.min(
                getHighSpeedJumpTakeoffHorizontalSpeed(player, movementSpeed),
                getHighSpeedJumpAssistCap(player, movementSpeed)
        );
        // The assist never lowers speed. The stored speed is the larger of the current speed and
        // the target.
        double assistSpeed = Math.max(currentHorizontalSpeed, targetHorizontalSpeed);
        if (assistSpeed <= HIGH_SPEED_JUMP_MIN_TAKEOFF_SPEED) {
            clearHighSpeedJumpAssist(player);
            return;
        }

        Vec3 direction = getHighSpeedJumpDirection(player, motion);
        if (direction.lengthSqr() <= 1.0000000000000002E-10) {
            clearHighSpeedJumpAssist(player);
            return;
        }

        // Velocity is overwritten only when the target beats the current speed by more than the
        // epsilon, and the vertical component is kept.
        if (targetHorizontalSpeed > currentHorizontalSpeed + EXTRA_JUMP_MIN_HORIZONTAL_EPSILON) {
            player.setDeltaMovement(
                    direction.x * targetHorizontalSpeed,
                    motion.y,
                    direction.z * targetHorizontalSpeed
            );
            player.hasImpulse = true;
            player.hurtMarked = true;
            assistSpeed = targetHorizontalSpeed;
        }

        // Capped again, because the current speed may already exceed the cap when no boost was
        // applied.
        rememberHighSpeedJumpAssist(player, direction, Math.min(
                assistSpeed,
                getHighSpeedJumpAssistCap(player, movementSpeed)
        ));
    }

    /**
     * Each post tick, the stored speed is decayed and capped. If real horizontal speed has fallen
     * below that value, speed is restored along the current direction, or along the stored
     * direction when the player has stopped.
     */
    private static void tickHighSpeedJumpAssist(Player player) {
        net.minecraft.nbt.CompoundTag data = player.getPersistentData();
        int ticksRemaining = data.getInt(PLAYER_HIGH_SPEED_JUMP_ASSIST_TICKS_TAG);
        if (ticksRemaining <= 0) {
            return;
        }
        if (!areJumpFeelOptimizationsEnabled(player) || !canUseHighSpeedJumpAssist(player)) {
            clearHighSpeedJumpAssist(player);
            return;
        }

        double movementSpeed = getFiniteMovementSpeed(player);
        // Negative or missing stored values read as 0, which clears the assist at the threshold
        // check below.
        double storedSpeed = Math.min(
                Math.max(0.0, data.getDouble(PLAYER_HIGH_SPEED_JUMP_ASSIST_SPEED_TAG)),
                getHighSpeedJumpAssistCap(player, movementSpeed)
        );
        if (storedSpeed <= HIGH_SPEED_JUMP_MIN_TAKEOFF_SPEED) {
            clearHighSpeedJumpAssist(player);
            return;
        }

        Vec3 motion = player.getDeltaMovement();
        Vec3 horizontalMotion = new Vec3(motion.x, 0.0, motion.z);
        double currentHorizontalSpeed = horizontalSpeed(motion);
        double speedScale = getHighSpeedJumpAssistScale(movementSpeed);
        // At scale 0.5 the decay is 0.99, so a stored 0.584 allows at least about 0.578 on the
        // next tick.
        double airDecay = Mth.lerp(speedScale, HIGH_SPEED_JUMP_AIR_DECAY_MIN, HIGH_SPEED_JUMP_AIR_DECAY_MAX);
        double retainedSpeed = Math.min(
                storedSpeed * airDecay,
                getHighSpeedJumpAssistCap(player, movementSpeed)
        );

        if (currentHorizontalSpeed + EXTRA_JUMP_MIN_HORIZONTAL_EPSILON < retainedSpeed) {
            Vec3 retentionDirection = horizontalDirection(horizontalMotion);
            if (retentionDirection.lengthSqr() <= 1.0000000000000002E-10) {
                retentionDirection = getStoredHighSpeedJumpDirection(player);
            }
            if (retentionDirection.lengthSqr() > 1.0000000000000002E-10) {
                horizontalMotion = retentionDirection.scale(retainedSpeed);
                currentHorizontalSpeed = retainedSpeed;
            }
        }

        // Velocity is rewritten every assisted tick, even when unchanged, so the client receives
        // the server's value.
        player.setDeltaMovement(horizontalMotion.x, motion.y, horizontalMotion.z);
        player.hasImpulse = true;
        player.hurtMarked = true;

        // The stored speed and direction follow the actual assisted motion, so the decay compounds
        // from the latest speed rather than from the takeoff value.
        double assistedHorizontalSpeed = horizontalSpeed(horizontalMotion);
        if (assistedHorizontalSpeed > HIGH_SPEED_JUMP_MIN_TAKEOFF_SPEED) {
            Vec3 assistedDirection = horizontalDirection(horizontalMotion);
            if (assistedDirection.lengthSqr() > 1.0000000000000002E-10) {
                data.putDouble(PLAYER_HIGH_SPEED_JUMP_ASSIST_SPEED_TAG, Math.min(
                        assistedHorizontalSpeed,
                        getHighSpeedJumpAssistCap(player, movementSpeed)
                ));
                data.putDouble(PLAYER_HIGH_SPEED_JUMP_ASSIST_DIR_X_TAG, assistedDirection.x);
                data.putDouble(PLAYER_HIGH_SPEED_JUMP_ASSIST_DIR_Z_TAG, assistedDirection.z);
            }
        }

        if (ticksRemaining <= 1) {
            clearHighSpeedJumpAssist(player);
        } else {
            data.putInt(PLAYER_HIGH_SPEED_JUMP_ASSIST_TICKS_TAG, ticksRemaining - 1);
        }
    }

    /**
     * Any wall collision, elytra flight, fluid contact, climbing, riding or creative flight
     * cancels the assist.
     */
    private static boolean canUseHighSpeedJumpAssist(Player player) {
        return player.isAlive()
                && !player.isSpectator()
                && !player.isSleeping()
                && !player.isPassenger()
                && !player.getAbilities().flying
                && !player.isFallFlying()
                && !player.horizontalCollision
                && !player.isInWaterOrBubble()
                && !player.isInFluidType()
                && !player.onClimbable();
    }

    /**
     * Negative values become 0, and NaN or infinite attribute values also read as 0, so the later
     * arithmetic stays finite.
     */
    private static double getFiniteMovementSpeed(Player player) {
        double movementSpeed = Math.max(0.0, player.getAttributeValue(Attributes.MOVEMENT_SPEED));
        return Double.isFinite(movementSpeed) ? movementSpeed : 0.0;
    }

    /**
     * The default walking speed of 0.1 gives 0, 0.235 gives 0.5, and anything from 0.335 up gives
     * 1.
     */
    private static double getHighSpeedJumpAssistScale(double movementSpeed) {
        return Mth.clamp(
                (movementSpeed - HIGH_SPEED_JUMP_MIN_MOVEMENT_SPEED) / HIGH_SPEED_JUMP_SCALE_SPEED_RANGE,
                0.0,
                1.0
        );
    }

    private static double getHighSpeedJumpTakeoffBoost(double movementSpeed) {
        return Mth.lerp(
                getHighSpeedJumpAssistScale(movementSpeed),
                1.0,
                HIGH_SPEED_JUMP_MAX_TAKEOFF_BOOST
        );
    }

    /**
     * Base takeoff speed, times the speed-dependent boost, times a 4% retention buffer.
     */
    private static double getHighSpeedJumpTakeoffHorizontalSpeed(Player player, double movementSpeed) {
        return getMovementSpeedTakeoffHorizontalSpeed(player)
                * getHighSpeedJumpTakeoffBoost(movementSpeed)
                * HIGH_SPEED_JUMP_TAKEOFF_RETENTION_BUFFER;
    }

    /**
     * Sprinting gives speed × 2.5 + 0.2, and walking gives speed × 1.8, clamped to 0..3.5. A
     * walking speed of 0.1 caps at 0.18, and a sprint speed of 0.13 caps at 0.525.
     */
    private static double getHighSpeedJumpAssistCap(Player player, double movementSpeed) {
        double sprintImpulse = player.isSprinting() ? EXTRA_JUMP_SPRINT_HORIZONTAL_IMPULSE : 0.0;
        double speedFactor = player.isSprinting()
                ? 2.5
                : 1.8;
        return Mth.clamp(
                movementSpeed * speedFactor + sprintImpulse,
                0.0,
                HIGH_SPEED_JUMP_MAX_HORIZONTAL_SPEED
        );
    }

    /**
     * Prefers the direction of current motion. It falls back to the movement input direction, and
     * returns zero when neither has length.
     */
    private static Vec3 getHighSpeedJumpDirection(Player player, Vec3 motion) {
        Vec3 motionDirection = horizontalDirection(motion);
        if (motionDirection.lengthSqr() > 1.0000000000000002E-10) {
            return motionDirection;
        }

        Vec3 inputDirection = getMovementInputDirection(player);
        if (inputDirection.lengthSqr() > 1.0000000000000002E-10) {
            return inputDirection;
        }
        return Vec3.ZERO;
    }

    /**
     * zza is forward input and xxa is strafe input. Strafe within ±0.01 counts as pure forward.
     */
    private static boolean isForwardHighSpeedJumpInput(Player player) {
        return player.zza > 0.0F && Math.abs(player.xxa) <= 0.01F;
    }

    private static void rememberHighSpeedJumpAssist(Player player, Vec3 direction, double speed) {
        net.minecraft.nbt.CompoundTag data = player.getPersistentData();
        data.putDouble(PLAYER_HIGH_SPEED_JUMP_ASSIST_SPEED_TAG, speed);
        data.putInt(PLAYER_HIGH_SPEED_JUMP_ASSIST_TICKS_TAG, HIGH_SPEED_JUMP_AIR_ASSIST_TICKS);
        data.putDouble(PLAYER_HIGH_SPEED_JUMP_ASSIST_DIR_X_TAG, direction.x);
        data.putDouble(PLAYER_HIGH_SPEED_JUMP_ASSIST_DIR_Z_TAG, direction.z);
    }

    private static Vec3 getStoredHighSpeedJumpDirection(Player player) {
        return horizontalDirection(new Vec3(
                player.getPersistentData().getDouble(PLAYER_HIGH_SPEED_JUMP_ASSIST_DIR_X_TAG),
                0.0,
                player.getPersistentData().getDouble(PLAYER_HIGH_SPEED_JUMP_ASSIST_DIR_Z_TAG)
        ));
    }

    private static void clearHighSpeedJumpAssist(Player player) {
        net.minecraft.nbt.CompoundTag data = player.getPersistentData();
        data.remove(PLAYER_HIGH_SPEED_JUMP_ASSIST_SPEED_TAG);
        data.remove(PLAYER_HIGH_SPEED_JUMP_ASSIST_TICKS_TAG);
        data.remove(PLAYER_HIGH_SPEED_JUMP_ASSIST_DIR_X_TAG);
        data.remove(PLAYER_HIGH_SPEED_JUMP_ASSIST_DIR_Z_TAG);
    }

    /**
     * The target is the largest of: the horizontal speed before or after the jump, the stored peak
     * takeoff speed, and the capped high-speed takeoff speed. An air jump therefore never slows
     * the player horizontally.
     */
    private static void preserveMovementSpeedHorizontalTakeoff(Player player, Vec3 originalMotion) {
        if (!areJumpFeelOptimizationsEnabled(player)) {
            return;
        }

        if (player.horizontalCollision) {
            clearExtraJumpTakeoff(player);
            return;
        }

        Vec3 motion = player.getDeltaMovement();
        double currentHorizontalSpeed = Math.max(
                horizontalSpeed(originalMotion),
                horizontalSpeed(motion)
        );
        double movementSpeed = getFiniteMovementSpeed(player);
        double targetHorizontalSpeed = Math.max(currentHorizontalSpeed, Math.max(
                getStoredExtraJumpTakeoffSpeed(player),
                Math.min(
                        getHighSpeedJumpTakeoffHorizontalSpeed(player, movementSpeed),
                        getHighSpeedJumpAssistCap(player, movementSpeed)
                )
        ));

        if (targetHorizontalSpeed <= EXTRA_JUMP_MIN_HORIZONTAL_EPSILON) {
            return;
        }

        // Direction comes from input first, so an air jump can redirect horizontal motion toward
        // the keys being held.
        Vec3 direction = getExtraJumpHorizontalDirection(player, originalMotion, motion);
        if (direction.lengthSqr() <= 1.0000000000000002E-10) {
            return;
        }

        Vec3 adjustedHorizontal = direction.scale(targetHorizontalSpeed);

        player.setDeltaMovement(adjustedHorizontal.x, motion.y, adjustedHorizontal.z);
        rememberExtraJumpTakeoff(player);
    }

    /**
     * Sprinting gives speed × 1.3 + 0.2, so sprint speed 0.13 gives 0.369. Walking uses the
     * movement speed attribute unchanged.
     */
    private static double getMovementSpeedTakeoffHorizontalSpeed(Player player) {
        double movementSpeed = Math.max(0.0, player.getAttributeValue(Attributes.MOVEMENT_SPEED));
        double groundControlledSpeed = movementSpeed * (player.isSprinting()
                ? EXTRA_JUMP_GROUND_SPEED_CONTROL_FACTOR
                : 1.0);
        return groundControlledSpeed + (player.isSprinting() ? EXTRA_JUMP_SPRINT_HORIZONTAL_IMPULSE : 0.0);
    }

    /**
     * Records only speeds that beat the stored value by more than the epsilon, so the stored value
     * is the peak of the current airtime. The direction is stored as a unit vector.
     */
    private static void rememberExtraJumpTakeoff(Player player) {
        Vec3 motion = player.getDeltaMovement();
        double horizontalSpeed = horizontalSpeed(motion);
        if (horizontalSpeed <= EXTRA_JUMP_MIN_HORIZONTAL_EPSILON
                || horizontalSpeed <= getStoredExtraJumpTakeoffSpeed(player) + EXTRA_JUMP_MIN_HORIZONTAL_EPSILON) {
            return;
        }

        net.minecraft.nbt.CompoundTag data = player.getPersistentData();
        data.putDouble(PLAYER_EXTRA_JUMP_TAKEOFF_SPEED_TAG, horizontalSpeed);
        data.putDouble(PLAYER_EXTRA_JUMP_TAKEOFF_DIR_X_TAG, motion.x / horizontalSpeed);
        data.putDouble(PLAYER_EXTRA_JUMP_TAKEOFF_DIR_Z_TAG, motion.z / horizontalSpeed);
    }

    private static void clearExtraJumpTakeoff(Player player) {
        net.minecraft.nbt.CompoundTag data = player.getPersistentData();
        data.remove(PLAYER_EXTRA_JUMP_TAKEOFF_SPEED_TAG);
        data.remove(PLAYER_EXTRA_JUMP_TAKEOFF_DIR_X_TAG);
        data.remove(PLAYER_EXTRA_JUMP_TAKEOFF_DIR_Z_TAG);
    }

    private static double getStoredExtraJumpTakeoffSpeed(Player player) {
        return Math.max(0.0, player.getPersistentData().getDouble(PLAYER_EXTRA_JUMP_TAKEOFF_SPEED_TAG));
    }

    /**
     * Fallback order is input direction, motion after the jump, motion before the jump, then the
     * stored takeoff direction.
     */
    private static Vec3 getExtraJumpHorizontalDirection(Player player, Vec3 originalMotion, Vec3 motion) {
        Vec3 inputDirection = getMovementInputDirection(player);
        if (inputDirection.lengthSqr() > 1.0000000000000002E-10) {
            return inputDirection;
        }

        Vec3 motionDirection = horizontalDirection(motion);
        if (motionDirection.lengthSqr() > 1.0000000000000002E-10) {
            return motionDirection;
        }

        Vec3 originalDirection = horizontalDirection(originalMotion);
        if (originalDirection.lengthSqr() > 1.0000000000000002E-10) {
            return originalDirection;
        }

        Vec3 storedDirection = getStoredExtraJumpTakeoffDirection(player);
        if (storedDirection.lengthSqr() > 1.0000000000000002E-10) {
            return storedDirection;
        }

        return Vec3.ZERO;
    }

    private static Vec3 getMovementInputDirection(Player player) {
        Vec3 look = horizontalDirection(player.getLookAngle());
        if (look.lengthSqr() <= 1.0000000000000002E-10) {
            return Vec3.ZERO;
        }

        // Strafe is the flat look vector turned a quarter turn. Forward and strafe inputs weight
        // the two before the result is normalized.
        Vec3 strafe = new Vec3(look.z, 0.0, -look.x);
        Vec3 input = look.scale(player.zza).add(strafe.scale(player.xxa));
        return horizontalDirection(input);
    }

    private static Vec3 getStoredExtraJumpTakeoffDirection(Player player) {
        double speed = getStoredExtraJumpTakeoffSpeed(player);
        if (speed <= EXTRA_JUMP_MIN_HORIZONTAL_EPSILON) {
            return Vec3.ZERO;
        }

        return horizontalDirection(new Vec3(
                player.getPersistentData().getDouble(PLAYER_EXTRA_JUMP_TAKEOFF_DIR_X_TAG),
                0.0,
                player.getPersistentData().getDouble(PLAYER_EXTRA_JUMP_TAKEOFF_DIR_Z_TAG)
        ));
    }

    /**
     * Returns a unit vector in the x/z plane, or zero when the horizontal length is at most 1e-5.
     */
    private static Vec3 horizontalDirection(Vec3 vector) {
        double horizontalLengthSqr = vector.x * vector.x + vector.z * vector.z;
        if (horizontalLengthSqr <= 1.0000000000000002E-10) {
            return Vec3.ZERO;
        }

        double horizontalLength = Math.sqrt(horizontalLengthSqr);
        return new Vec3(vector.x / horizontalLength, 0.0, vector.z / horizontalLength);
    }

    private static double horizontalSpeed(Vec3 motion) {
        return Math.sqrt(motion.x * motion.x + motion.z * motion.z);
    }

    /**
     * Looking along +x with x motion 0.5, x gains 0.1 + (1.5 − 0.5) × 0.5 = 0.6 and reaches 1.1.
     * The same formula applies on every axis, including the vertical one.
     */
    private static void applyElytraExtraJump(Player player, Vec3 originalMotion) {
        Vec3 lookVector = player.getLookAngle();
        player.setDeltaMovement(originalMotion.add(
                lookVector.x * ELYTRA_EXTRA_JUMP_LOOK_ACCELERATION
                        + (lookVector.x * ELYTRA_EXTRA_JUMP_TARGET_SPEED - originalMotion.x)
                        * ELYTRA_EXTRA_JUMP_TARGET_BLEND,
                lookVector.y * ELYTRA_EXTRA_JUMP_LOOK_ACCELERATION
                        + (lookVector.y * ELYTRA_EXTRA_JUMP_TARGET_SPEED - originalMotion.y)
                        * ELYTRA_EXTRA_JUMP_TARGET_BLEND,
                lookVector.z * ELYTRA_EXTRA_JUMP_LOOK_ACCELERATION
                        + (lookVector.z * ELYTRA_EXTRA_JUMP_TARGET_SPEED - originalMotion.z)
                        * ELYTRA_EXTRA_JUMP_TARGET_BLEND
        ));
        player.resetFallDistance();
        player.hasImpulse = true;
        player.hurtMarked = true;
    }

    /**
     * Public helper: the jump strength attribute plus the jump boost effect's power.
     */
    public static double getExpectedExtraJumpVerticalVelocity(Player player) {
        return player.getAttributeValue(Attributes.JUMP_STRENGTH) + (double) player.getJumpBoostPower();
    }

    /**
     * Never below 1, so getMaxExtraJumps never goes negative.
     */
    private static int getEffectiveJumpCount(Player player) {
        return Math.max(1, (int) Math.floor(player.getAttributeValue(ModAttributes.JUMP_COUNT)));
    }

    /**
     * In the astral dimension fall distance is reset every tick, which prevents fall damage there.
     * Airborne motion is then replaced with a glide model.
     */
    private static void tickAstralTraversal(Player player) {
        if (!isAstralDimension(player) || !player.isAlive() || player.isSpectator()) {
            return;
        }

        player.resetFallDistance();
        if (player.onGround() || player.isPassenger() || player.getAbilities().flying || player.isInWaterOrBubble()) {
            return;
        }

        Vec3 motion = player.getDeltaMovement();
        if (player.isFallFlying()) {
            Vec3 look = player.getLookAngle();
            // Elytra flight: a look-direction thrust of 0.014, or 0.028 sprinting, with 1.5%
            // horizontal growth per tick and a descent floor of −0.55. Horizontal speed is capped
            // at 1.85, or 2.4 sprinting.
            double thrust = player.isSprinting() ? 0.028D : 0.014D;
            Vec3 boosted = motion.add(look.scale(thrust));
            Vec3 adjusted = new Vec3(
                    boosted.x * 1.015D,
                    Math.max(boosted.y * 0.992D, -0.55D),
                    boosted.z * 1.015D
            );
            adjusted = limitHorizontalSpeed(adjusted, player.isSprinting() ? 2.4D : 1.85D);
            player.setDeltaMovement(adjusted);
            player.hurtMarked = true;
            if (!player.level().isClientSide() && player.tickCount % 6 == 0 && player.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(
                        ParticleTypes.END_ROD,
                        player.getX(),
                        player.getY() + 0.8D,
                        player.getZ(),
                        1,
                        0.1D,
                        0.08D,
                        0.1D,
                        0.0D
                );
            }
            return;
        }

        // Outside elytra flight, falling speed is cut to 72% each tick and rising speed to 98%,
        // which makes jumps floaty.
        Vec3 adjusted = motion.y < 0.0D
                ? new Vec3(motion.x, motion.y * 0.72D, motion.z)
                : new Vec3(motion.x, motion.y * 0.98D, motion.z);
        Vec3 look = player.getLookAngle();
        Vec3 flatLook = new Vec3(look.x, 0.0D, look.z);
        if (flatLook.lengthSqr() > 1.0E-4D) {
            Vec3 forward = flatLook.normalize();
            // Only forward input adds thrust. Sprinting forward gives 0.010 + 0.035 = 0.045, and
            // with no input there is still a 0.010 drift along the look direction.
            double forwardFactor = Math.max(0.0D, player.zza);
            double thrust = 0.010D + forwardFactor * (player.isSprinting() ? 0.035D : 0.020D);
            adjusted = adjusted.add(forward.scale(thrust));

            if (Math.abs(player.xxa) > 0.01F) {
                Vec3 strafe = new Vec3(forward.z, 0.0D, -forward.x).scale(player.xxa * 0.016D);
                adjusted = adjusted.add(strafe);
            }
        }

        // Sneaking speeds up the descent. Holding forward while falling lifts the player slightly.
        if (player.isShiftKeyDown()) {
            adjusted = adjusted.add(0.0D, -0.028D, 0.0D);
        } else if (player.zza > 0.0F && adjusted.y < 0.0D) {
            adjusted = adjusted.add(0.0D, 0.006D, 0.0D);
        }

        // The vertical floor of −0.18 bounds the fall speed. Horizontal speed is then capped at
        // 1.15, or 1.55 sprinting.
        adjusted = new Vec3(
                adjusted.x * 1.012D,
                Math.max(adjusted.y, -0.18D),
                adjusted.z * 1.012D
        );
        adjusted = limitHorizontalSpeed(adjusted, player.isSprinting() ? 1.55D : 1.15D);
        player.setDeltaMovement(adjusted);
        player.hurtMarked = true;
    }

    /**
     * Scales x and z by the same factor, so the direction and vertical speed stay unchanged.
     */
    private static Vec3 limitHorizontalSpeed(Vec3 motion, double maxHorizontalSpeed) {
        double horizontalSpeed = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        if (horizontalSpeed <= maxHorizontalSpeed || horizontalSpeed <= 1.0E-6D) {
            return motion;
        }

        double scale = maxHorizontalSpeed / horizontalSpeed;
        return new Vec3(motion.x * scale, motion.y, motion.z * scale);
    }

    /**
     * Transient modifier that is replaced only when the bonus amount changes and removed when no
     * firework is equipped.
     */
    private static void updateEnchantedFireworkSpeedBonus(Player player) {
        AttributeInstance speedAttr = player.getAttribute(ModAttributes.ELYTRA_SPEED_BONUS);
        if (speedAttr == null) {
            return;
        }

        double speedBonus = getEnchantedFireworkSpeedBonus(player);
        AttributeModifier currentModifier = speedAttr.getModifier(ENCHANTED_FIREWORK_SPEED_ID);
        if (speedBonus > 0.0) {
            if (currentModifier == null || currentModifier.amount() != speedBonus) {
                if (currentModifier != null) {
                    speedAttr.removeModifier(ENCHANTED_FIREWORK_SPEED_ID);
                }
                speedAttr.addTransientModifier(new AttributeModifier(
                        ENCHANTED_FIREWORK_SPEED_ID,
                        speedBonus,
                        AttributeModifier.Operation.ADD_VALUE
                ));
            }
        } else if (currentModifier != null) {
            speedAttr.removeModifier(ENCHANTED_FIREWORK_SPEED_ID);
        }
    }

    /**
     * The lava firework takes precedence with a bonus of 4, which gives an elytra multiplier of
     * 1.4. The enchanted firework gives 1, for 1.1.
     */
    private static double getEnchantedFireworkSpeedBonus(Player player) {
        if (hasReusableFireworkEquipped(player, ModItems.LAVA_FIREWORK_ROCKET.get())) {
            return 4.0;
        }
        if (hasReusableFireworkEquipped(player, ModItems.ENCHANTED_FIREWORK_ROCKET.get())) {
            return 1.0;
        }
        return 0.0;
    }

    /**
     * Checks both hands and any Curios slot. A player without a Curios inventory counts as not
     * equipped.
     */
    private static boolean hasReusableFireworkEquipped(Player player, Item item) {
        return player.getMainHandItem().is(item)
                || player.getOffhandItem().is(item)
                || CuriosApi.getCuriosInventory(player)
                .map(handler -> handler.isEquipped(stack -> stack.is(item)))
                .orElse(false);
    }

    private static void tickLogArmorSunlightRepair(Player player) {
        if (!(player.level() instanceof ServerLevel serverLevel) || !player.isAlive() || player.isSpectator()) {
            return;
        }

        // Repair happens only in the first half of each day cycle, while it is not raining and the
        // sky is visible from eye level.
        long dayTime = Math.floorMod(serverLevel.getDayTime(), 24000L);
        if (dayTime >= DAYLIGHT_REPAIR_TICKS || serverLevel.isRaining()) {
            return;
        }

        BlockPos skyCheckPos = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
        if (!serverLevel.canSeeSky(skyCheckPos)) {
            return;
        }

        // The offsets of 53 ticks stagger the four pieces, so they are not all repaired on the
        // same tick.
        repairLogArmorPiece(player.getItemBySlot(EquipmentSlot.HEAD), dayTime, 0L);
        repairLogArmorPiece(player.getItemBySlot(EquipmentSlot.CHEST), dayTime, 53L);
        repairLogArmorPiece(player.getItemBySlot(EquipmentSlot.LEGS), dayTime, 106L);
        repairLogArmorPiece(player.getItemBySlot(EquipmentSlot.FEET), dayTime, 159L);
    }

    private static void repairLogArmorPiece(ItemStack stack, long dayTime, long offset) {
        if (!(stack.getItem() instanceof LogArmorItem) || !stack.isDamaged() || stack.getMaxDamage() <= 0) {
            return;
        }

        // Example: max damage 240 gives 12000 / 84 ≈ 142.86, which rounds to 143 ticks per
        // durability point. The interval is at least 1.
        int repairInterval = Math.max(1, (int) Math.round(
                DAYLIGHT_REPAIR_TICKS / (stack.getMaxDamage() * LOG_ARMOR_DAYLIGHT_REPAIR_RATIO)
        ));
        // One durability point is restored whenever the shifted day time hits a multiple of the
        // interval.
        if (Math.floorMod(dayTime + offset, repairInterval) == 0) {
            stack.setDamageValue(Math.max(0, stack.getDamageValue() - 1));
        }
    }

    private static void syncPlayerDodgeCap(Player player) {
        AttributeInstance dodgeAttr = getApothicDodgeAttribute(player);
        if (dodgeAttr == null) {
            return;
        }

        // The previous cap is removed first, so the value read next is the uncapped total.
        if (dodgeAttr.hasModifier(PLAYER_DODGE_CAP_MODIFIER_ID)) {
            dodgeAttr.removeModifier(PLAYER_DODGE_CAP_MODIFIER_ID);
        }

        // Example: an uncapped 0.95 gives an excess of 0.15, and the −0.15 modifier brings the
        // result back to 0.80.
        double excessDodge = Math.max(0.0D, dodgeAttr.getValue() - MAX_EFFECTIVE_PLAYER_DODGE_CHANCE);
        if (excessDodge > 1.0E-6D) {
            dodgeAttr.addTransientModifier(new AttributeModifier(
                    PLAYER_DODGE_CAP_MODIFIER_ID,
                    -excessDodge,
                    AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }

    /**
     * getHolderOrThrow throws when the attribute is not registered. The catch turns that into
     * null, which makes the dodge cap do nothing.
     */
    private static AttributeInstance getApothicDodgeAttribute(Player player) {
        try {
            Holder<Attribute> dodgeHolder = BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(APOTHIC_DODGE_CHANCE_KEY);
            return player.getAttribute(dodgeHolder);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static boolean isAstralDimension(Player player) {
        return player.level().dimension().equals(ModDimensions.ASTRAL_KEY);
    }

    /**
     * Only at night in the ancient universe, for living non-spectator players without a warding
     * amulet. It is checked once per second with a 1-in-128 chance, so on average about once every
     * 128 seconds.
     */
    private static void tickReaperAmbush(net.minecraft.server.level.ServerPlayer player) {
        if (!player.level().dimension().equals(ModDimensions.ANCIENT_UNIVERSE_KEY)) {
            return;
        }

        if (player.level().isDay() || player.isSpectator() || !player.isAlive() || hasWardingAmulet(player)) {
            return;
        }

        if (player.tickCount % 20 != 0) {
            return;
        }

        if (player.getRandom().nextFloat() >= (1.0F / 128.0F)) {
            return;
        }

        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = player.getRandom().nextDouble() * Math.PI * 2.0D;
            // The spawn point is 14 to 38 blocks away in a random direction and 4 blocks below to
            // 8 blocks above the player, kept 6 blocks inside the build limits.
            double distance = 14.0D + player.getRandom().nextDouble() * 24.0D;
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
            int y = Mth.floor(player.getY() - 4.0D + player.getRandom().nextDouble() * 12.0D);
            y = Mth.clamp(y, player.level().getMinBuildHeight() + 6, player.level().getMaxBuildHeight() - 6);

            Reaper reaper = ModEntities.REAPER.get().create(player.level());
            if (reaper == null) {
                return;
            }

            reaper.moveTo(x + 0.5D, y, z + 0.5D, player.getYRot(), 0.0F);
            reaper.rollNaturalEquipment();
            player.level().addFreshEntity(reaper);
            break;
        }
    }

    private static void spawnMeteoriteArmorParticles(Player player) {
        // Server-only, every 16 ticks.
        if (player.level().isClientSide() || !(player.level() instanceof ServerLevel serverLevel) || (player.tickCount % 16) != 0) {
            return;
        }

        int pieces = 0;
        if (player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.METEORITE_HELMET.get())) {
            pieces++;
        }
        if (player.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.METEORITE_CHESTPLATE.get())) {
            pieces++;
        }
        if (player.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.METEORITE_LEGGINGS.get())) {
            pieces++;
        }
        if (player.getItemBySlot(EquipmentSlot.FEET).is(ModItems.METEORITE_BOOTS.get())) {
            pieces++;
        }
        if (pieces <= 0) {
            return;
        }

        // The particle count is half the worn meteorite pieces, with a minimum of 1: one piece
        // gives 1 and a full set gives 2.
        ClientboundLevelParticlesPacket packet = new ClientboundLevelParticlesPacket(
                ParticleTypes.SMOKE,
                false,
                player.getX(),
                player.getY() + 1.0D,
                player.getZ(),
                0.18F,
                0.28F,
                0.18F,
                0.0035F,
                Math.max(1, pieces / 2)
        );
        // The packet goes to players in the same level within 32 blocks, since 1024 is 32 squared.
        for (ServerPlayer other : serverLevel.players()) {
            if (other.level() == serverLevel && other.distanceToSqr(player) < 1024.0D) {
                other.connection.send(packet);
            }
        }
    }

    private static boolean hasWardingAmulet(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .map(handler -> handler.isEquipped(stack -> stack.is(ModItems.WARDING_AMULET.get())))
                .orElse(false);
    }

    /**
     * Stats are restored before skill modifiers are rebuilt, and the skill levels are sent last.
     */
    private static void syncAllStats(Player player) {
        restoreStats(player);
        reapplySkillAttributes(player);
        syncSkillsToClient(player);
    }

    /**
     * Server-only. Reapplies the attachment-driven effects, then the world-mode defaults, then
     * saved speed suppression, and finally refreshes the amulet cooldown on the client.
     */
    private static void restoreStats(Player player) {
        if (player.level().isClientSide()) {
            return;
        }

        int fruits = player.getData(ModAttachments.MAX_HEALTH_FRUITS);
        if (fruits > 0) {
            LifeFruit.updateMaxHealth(player, fruits);
        }

        int decayedFlesh = player.getData(ModAttachments.DECAYED_FLESH_EATEN);
        if (decayedFlesh > 0) {
            DecayedFleshItem.updateMaxHunger(player, decayedFlesh);
        }

        int clovers = player.getData(ModAttachments.LUCK_CLOVERS);
        if (clovers > 0) {
            LuckyCloverItem.updateLuck(player, clovers);
        }

        WorldDifficultyStorage.applyWorldModePlayerDefaults(player);

        int savedSpeedSuppression = applySavedSpeedSuppression(player);
        syncSpeedSuppressionToClient(player, savedSpeedSuppression);
        refreshResurrectionAmuletCooldownState(player);
    }

    /**
     * The value is clamped to 0..1000 and written only if it changed, then applied and sent to the
     * client.
     */
    public static void setPlayerSpeedSuppressionTenths(Player player, int tenths) {
        if (player.level().isClientSide()) {
            return;
        }

        int clampedTenths = clampSpeedSuppressionTenths(tenths);
        if (player.getData(ModAttachments.SPEED_SUPPRESSION_TENTHS) != clampedTenths) {
            player.setData(ModAttachments.SPEED_SUPPRESSION_TENTHS, clampedTenths);
        }

        applySpeedSuppression(player, clampedTenths);
        syncSpeedSuppressionToClient(player, clampedTenths);
    }

    private static void syncResurrectionAmuletCooldownTick(Player player) {
        if (player.level().isClientSide()) {
            return;
        }

        if (!(player instanceof ServerPlayer)) {
            return;
        }

        if (player.tickCount % RESURRECTION_COOLDOWN_RESYNC_INTERVAL != 0) {
            return;
        }

        refreshResurrectionAmuletCooldownState(player);
    }

    /**
     * The attachment holds the game time at which the cooldown ends. An end time of 5000 at game
     * time 4800 means 200 ticks remain.
     */
    private static void refreshResurrectionAmuletCooldownState(Player player) {
        if (player.level().isClientSide()) {
            return;
        }

        long cooldownEnd = player.getData(ModAttachments.RESURRECTION_AMULET_COOLDOWN_END);
        long remaining = cooldownEnd - player.level().getGameTime();
        if (remaining <= 0L) {
            // When expired, both the attachment and the item's own cooldown are cleared. A zero is
            // sent only if one of them actually held a cooldown, which avoids a packet every
            // second.
            boolean hadStoredCooldown = cooldownEnd != 0L;
            if (hadStoredCooldown) {
                player.setData(ModAttachments.RESURRECTION_AMULET_COOLDOWN_END, 0L);
            }

            if (player instanceof ServerPlayer serverPlayer) {
                boolean hadVanillaCooldown = clearResurrectionAmuletCooldown(serverPlayer);
                if (hadStoredCooldown || hadVanillaCooldown) {
                    syncResurrectionAmuletCooldownToClient(serverPlayer, 0L);
                }
            }
            return;
        }

        // While active, the remaining ticks are re-sent on every call, which includes every
        // 20-tick resync.
        if (remaining > 0L && player instanceof ServerPlayer serverPlayer) {
            syncResurrectionAmuletCooldownToClient(serverPlayer, remaining);
        }
    }

    /**
     * Remaining ticks are clamped into the non-negative int range before being sent, together with
     * the fixed second argument 72000.
     */
    public static void syncResurrectionAmuletCooldownToClient(ServerPlayer player, long remainingTicks) {
        PacketDistributor.sendToPlayer(
                player,
                new PacketSyncResurrectionAmuletCooldown(
                        (int) Math.min(Integer.MAX_VALUE, Math.max(0L, remainingTicks)),
                        72000
                )
        );
    }

    private static boolean clearResurrectionAmuletCooldown(ServerPlayer player) {
        if (player.getCooldowns().isOnCooldown(ModItems.RESURRECTION_AMULET.get())) {
            player.getCooldowns().removeCooldown(ModItems.RESURRECTION_AMULET.get());
            return true;
        }
        return false;
    }

    private static int applySavedSpeedSuppression(Player player) {
        if (player.level().isClientSide()) {
            return 0;
        }

        // The saved value is clamped in case the stored attachment is out of range.
        int tenths = clampSpeedSuppressionTenths(player.getData(ModAttachments.SPEED_SUPPRESSION_TENTHS));
        applySpeedSuppression(player, tenths);
        return tenths;
    }

    private static void syncSpeedSuppressionToClient(Player player, int tenths) {
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, new PacketSyncSpeedSuppressionState(tenths));
        }
    }

    /**
     * Removing before adding lets a changed value replace the old one. With 0 the modifier is
     * simply dropped.
     */
    private static void applySpeedSuppression(Player player, int tenths) {
        AttributeInstance movementSpeed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed == null) {
            return;
        }

        if (movementSpeed.hasModifier(PLAYER_SPEED_SUPPRESSION_MODIFIER_ID)) {
            movementSpeed.removeModifier(PLAYER_SPEED_SUPPRESSION_MODIFIER_ID);
        }

        if (tenths > 0) {
            // The total-multiplier operation multiplies the final speed by one plus the amount, so
            // 500 gives −0.5, which halves the speed.
            movementSpeed.addPermanentModifier(new AttributeModifier(
                    PLAYER_SPEED_SUPPRESSION_MODIFIER_ID,
                    -(tenths / 1000.0D),
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
            ));
        }
    }

    private static int clampSpeedSuppressionTenths(int tenths) {
        return Mth.clamp(tenths, 0, MAX_SPEED_SUPPRESSION_TENTHS);
    }

    /**
     * Clearing every skill modifier first means lowered or removed levels leave nothing behind. If
     * the skill tree is disabled or there is no skill data, no modifiers remain at all.
     */
    private static void reapplySkillAttributes(Player player) {
        clearSkillTreeAttributeModifiers(player);

        if (!WorldDifficultyStorage.isSkillTreeEnabled(player) || !player.hasData(ModAttachments.SKILL_LEVELS)) {
            return;
        }

        Map<String, Integer> skills = player.getData(ModAttachments.SKILL_LEVELS);
        // The retired node is removed from a copy of the map, and the copy is stored back into the
        // attachment.
        if (skills.containsKey(RETIRED_LIFE_STEAL_ATTACK_NODE_ID)) {
            skills = new HashMap<>(skills);
            skills.remove(RETIRED_LIFE_STEAL_ATTACK_NODE_ID);
            player.setData(ModAttachments.SKILL_LEVELS, skills);
        }

        // Zero or negative levels are skipped, as are unknown node ids and bonuses without an
        // attribute.
        for (Map.Entry<String, Integer> entry : skills.entrySet()) {
            String skillId = entry.getKey();
            int level = entry.getValue();

            if (level <= 0) {
                continue;
            }

            SkillNode node = SkillTreeRegistry.NODES.get(skillId);
            if (node != null && node.hasAttributeBonuses()) {
                for (int i = 0; i < node.bonuses.size(); i++) {
                    SkillNode.AttributeBonus bonus = node.bonuses.get(i);
                    if (bonus.attribute() != null) {
                        AttributeInstance attrInst = player.getAttribute(bonus.attribute());

                        if (attrInst != null) {
                            // Each bonus index has its own modifier id on the node, so a node can
                            // modify several attributes.
                            ResourceLocation modifierId = node.getModifierId(i);

                            if (attrInst.hasModifier(modifierId)) {
                                attrInst.removeModifier(modifierId);
                            }

                            if (bonus.amountPerLevel() != 0) {
                                // The modifier amount is the level times the per-level amount.
                                // Level 3 with 0.5 per level gives 1.5, applied with the bonus's
                                // own operation.
                                double totalAmount = (double) level * bonus.amountPerLevel();

                                AttributeModifier modifier = new AttributeModifier(modifierId, totalAmount, bonus.operation());
                                attrInst.addPermanentModifier(modifier);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the full skill-level map to the owning client, and does nothing on the client side.
     */
    private static void syncSkillsToClient(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            Map<String, Integer> skills = serverPlayer.getData(ModAttachments.SKILL_LEVELS);
            PacketDistributor.sendToPlayer(serverPlayer, new PacketSyncSkillData(skills));
        }
    }

    /**
     * Walks every registered node, not just the player's, so modifiers from nodes the player no
     * longer has are also removed.
     */
    private static void clearSkillTreeAttributeModifiers(Player player) {
        for (SkillNode node : SkillTreeRegistry.NODES.values()) {
            if (!node.hasAttributeBonuses()) {
                continue;
            }

            for (int i = 0; i < node.bonuses.size(); i++) {
                SkillNode.AttributeBonus bonus = node.bonuses.get(i);
                if (bonus.attribute() == null) {
                    continue;
                }

                AttributeInstance attrInst = player.getAttribute(bonus.attribute());
                ResourceLocation modifierId = node.getModifierId(i);
                if (attrInst != null && attrInst.hasModifier(modifierId)) {
                    attrInst.removeModifier(modifierId);
                }
            }
        }

        // The retired life-steal modifier is removed separately, because its node is no longer
        // looked up through the registry.
        AttributeInstance attackDamage = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null && attackDamage.hasModifier(RETIRED_LIFE_STEAL_ATTACK_MODIFIER_ID)) {
            attackDamage.removeModifier(RETIRED_LIFE_STEAL_ATTACK_MODIFIER_ID);
        }
    }
}
