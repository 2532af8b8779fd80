package net.solvolin.yetrealm.elite;

import java.util.HashMap;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import it.unimi.dsi.fastutil.ints.IntList;
import net.solvolin.yetrealm.entity.YetrealmBossEffectImmunity;
import net.solvolin.yetrealm.entity.custom.IceQueen;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.network.packet.PacketSyncEliteMob;
import net.solvolin.yetrealm.world.WorldDifficultyHardcoreOption;
import net.solvolin.yetrealm.world.WorldDifficultySettings;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Decides which hostile mobs become elites (levels 1 to 3), keeps their elite state in the mob's
 * persistent data, and mirrors it to clients through PacketSyncEliteMob and the entity tags
 * yetrealm_elite_level_1..3 that the render layers read. Elite skeletons shoot firework crossbows,
 * and an elite killed by a player drops the reward box of its level.
 */
@EventBusSubscriber(modid = "yetrealm")
public final class EliteMobManager {
    public static final int MAX_ELITE_LEVEL = 3;

    public static final String COLOSSUS_ZOMBIE_VARIANT = "colossus_zombie";
    public static final String GHOST_CREEPER_VARIANT = "ghost_creeper";
    public static final String STORMCALLER_CREEPER_VARIANT = "stormcaller_creeper";
    public static final String GLITCHED_CODING_VARIANT = "glitched_coding";

    private static final String ELITE_CHECKED_TAG = "Yetrealm_EliteChecked";
    private static final String ELITE_LEVEL_TAG = "Yetrealm_EliteLevel";
    private static final String ELITE_VARIANT_TAG = "Yetrealm_EliteVariant";
    private static final String ENTITY_TAG_PREFIX = "yetrealm_elite_level_";

    /**
     * Chance for a rolled elite to be level 2 or higher, and for a level 2 to go on to level 3
     * where tier III is unlocked.
     */
    private static final float LEVEL_UP_CHANCE = 0.35F;

    private static final int FIREWORK_AMMO_COUNT = 64;
    private static final int FIREWORK_FLIGHT_DURATION = 1;
    private static final int[] FIREWORK_COLORS = {0x73F273, 0x52A7FF, 0xFF4C4C};

    /**
     * Client-side elite state by entity id. The UUID is kept with it so that a reused id never
     * shows a stale level on another entity.
     */
    private static final Map<Integer, ClientEliteState> CLIENT_ELITE_STATES = new HashMap<>();

    private EliteMobManager() {
    }

    // ---------------------------------------------------------------------------------------
    // Queries

    public static int getEliteLevel(LivingEntity entity) {
        return entity.getPersistentData().getInt(ELITE_LEVEL_TAG);
    }

    public static int getClientEliteLevel(LivingEntity entity) {
        ClientEliteState state = getClientState(entity);
        return state == null ? 0 : state.eliteLevel();
    }

    /**
     * True when the server-side data or the state synced to this client names the variant.
     */
    public static boolean hasEliteVariant(LivingEntity entity, String variantId) {
        if (variantId == null || variantId.isEmpty()) {
            return false;
        }
        CompoundTag data = entity.getPersistentData();
        if (data.getInt(ELITE_LEVEL_TAG) > 0 && variantId.equals(data.getString(ELITE_VARIANT_TAG))) {
            return true;
        }
        ClientEliteState state = getClientState(entity);
        return state != null && variantId.equals(state.variantId());
    }

    public static boolean isGlitchedCodingEntity(LivingEntity entity) {
        return hasEliteVariant(entity, GLITCHED_CODING_VARIANT);
    }

    // ---------------------------------------------------------------------------------------
    // Client state (filled by PacketSyncEliteMob)

    public static void updateClientEliteState(int entityId, UUID entityUuid, int eliteLevel, String variantId) {
        if (eliteLevel <= 0) {
            CLIENT_ELITE_STATES.remove(entityId);
            return;
        }
        CLIENT_ELITE_STATES.put(entityId, new ClientEliteState(entityUuid, Math.min(eliteLevel, MAX_ELITE_LEVEL), variantId == null ? "" : variantId));
    }

    public static void clearClientEliteLevels() {
        CLIENT_ELITE_STATES.clear();
    }

    private static ClientEliteState getClientState(LivingEntity entity) {
        ClientEliteState state = CLIENT_ELITE_STATES.get(entity.getId());
        return state != null && state.entityUuid().equals(entity.getUUID()) ? state : null;
    }

    // ---------------------------------------------------------------------------------------
    // Server side: choosing elites

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel) || !(event.getEntity() instanceof Mob mob)) {
            return;
        }

        CompoundTag data = mob.getPersistentData();
        // Each mob is rolled once in its life; the result is saved with it, so a mob loaded from
        // disk or moved between dimensions keeps what it had.
        if (!data.getBoolean(ELITE_CHECKED_TAG)) {
            data.putBoolean(ELITE_CHECKED_TAG, true);
            if (canBecomeElite(mob)) {
                double chance = WorldDifficultyStorage.getServerWorldSettings(serverLevel.getServer()).getEffectiveEliteSpawnChance();
                if (mob.getRandom().nextDouble() < chance) {
                    int level = rollEliteLevel(mob, isTierThreeUnlocked(serverLevel, mob));
                    makeElite(mob, level, chooseVariant(mob, level));
                    return;
                }
            }
        }

        // Goals and the entity tags are not saved with the state, so they are put back on every
        // join of an existing elite.
        if (getEliteLevel(mob) > 0) {
            applyEliteTraits(mob);
        }
    }

    /**
     * Turns the mob into an elite of the given level (clamped to 1..3) and variant ("" for none),
     * equips what the variant needs and tells the clients tracking it.
     */
    public static void makeElite(Mob mob, int eliteLevel, String variantId) {
        int level = Math.max(1, Math.min(MAX_ELITE_LEVEL, eliteLevel));
        CompoundTag data = mob.getPersistentData();
        data.putBoolean(ELITE_CHECKED_TAG, true);
        data.putInt(ELITE_LEVEL_TAG, level);
        data.putString(ELITE_VARIANT_TAG, variantId == null ? "" : variantId);

        if (mob instanceof Skeleton skeleton) {
            // The crossbow goal only runs while a crossbow is held; it never drops.
            skeleton.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW));
            skeleton.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            refillFireworkCrossbowAmmo(skeleton);
        }
        if (GHOST_CREEPER_VARIANT.equals(variantId)) {
            mob.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, MobEffectInstance.INFINITE_DURATION, 0, false, false));
        }

        applyEliteTraits(mob);
        syncToTrackingPlayers(mob);
    }

    private static boolean canBecomeElite(Mob mob) {
        return mob instanceof Enemy
                && mob.isAlive()
                && !YetrealmBossEffectImmunity.isYetrealmBoss(mob)
                && !IceQueen.isIceQueenMinion(mob);
    }

    /**
     * Level 1 is the base; each further level needs another LEVEL_UP_CHANCE roll. Level 3 is only
     * reachable once tier III is unlocked.
     */
    private static int rollEliteLevel(Mob mob, boolean tierThreeUnlocked) {
        int maxLevel = tierThreeUnlocked ? 3 : 2;
        int level = 1;
        while (level < maxLevel && mob.getRandom().nextFloat() < LEVEL_UP_CHANCE) {
            level++;
        }
        return level;
    }

    /**
     * Tier III follows the world settings: never when the unlock is disabled, always with the
     * hardcore "tier three elites from start" option, otherwise after the first dimension travel
     * or once the overworld day time reaches the unlock day.
     */
    public static boolean isTierThreeUnlocked(ServerLevel level, LivingEntity entity) {
        WorldDifficultySettings settings = WorldDifficultyStorage.getServerWorldSettings(level.getServer());
        if (WorldDifficultyStorage.isHardcoreOptionEnabled(entity, WorldDifficultyHardcoreOption.TIER_THREE_ELITES_FROM_START)) {
            return true;
        }
        if (settings.isTierThreeEliteUnlockDisabled()) {
            return false;
        }
        ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
        long dayTime = (overworld != null ? overworld : level).getDayTime();
        return TierThreeEliteUnlocks.get(level).isDimensionTravelUnlocked()
                || dayTime >= settings.getEffectiveTierThreeEliteUnlockDaytime();
    }

    /**
     * Zombies become colossi; creepers become ghosts, or stormcallers at level 3; any other level 3
     * elite is a glitched coding entity.
     */
    private static String chooseVariant(Mob mob, int level) {
        if (mob.getType() == EntityType.ZOMBIE) {
            return COLOSSUS_ZOMBIE_VARIANT;
        }
        if (mob instanceof Creeper) {
            return level >= 3 ? STORMCALLER_CREEPER_VARIANT : GHOST_CREEPER_VARIANT;
        }
        return level >= 3 ? GLITCHED_CODING_VARIANT : "";
    }

    private static void applyEliteTraits(Mob mob) {
        int level = getEliteLevel(mob);
        for (int i = 1; i <= MAX_ELITE_LEVEL; i++) {
            mob.removeTag(ENTITY_TAG_PREFIX + i);
        }
        mob.addTag(ENTITY_TAG_PREFIX + level);

        if (mob instanceof Skeleton skeleton && !hasFireworkGoal(skeleton)) {
            // Ahead of the skeleton's own weapon goals (priority 4), so it shoots instead of
            // closing in for melee with the crossbow.
            skeleton.goalSelector.addGoal(3, new EliteFireworkCrossbowGoal(skeleton, 1.0D, 15.0F));
        }
    }

    private static boolean hasFireworkGoal(Skeleton skeleton) {
        return skeleton.goalSelector.getAvailableGoals().stream()
                .anyMatch(wrapped -> wrapped.getGoal() instanceof EliteFireworkCrossbowGoal);
    }

    // ---------------------------------------------------------------------------------------
    // Firework crossbow ammunition

    /**
     * Keeps a full stack of rockets in the off hand, so the crossbow always finds ammunition to
     * draw with. The rockets never drop.
     */
    public static void refillFireworkCrossbowAmmo(Skeleton skeleton) {
        ItemStack offhand = skeleton.getItemBySlot(EquipmentSlot.OFFHAND);
        if (!offhand.is(Items.FIREWORK_ROCKET) || offhand.getCount() < FIREWORK_AMMO_COUNT) {
            skeleton.setItemSlot(EquipmentSlot.OFFHAND, createEliteFirework(getEliteLevel(skeleton), FIREWORK_AMMO_COUNT));
            skeleton.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
        }
    }

    /**
     * One rocket with one explosion per elite level, coloured like the level's swirl.
     */
    public static ChargedProjectiles createEliteChargedProjectiles(Skeleton skeleton) {
        return ChargedProjectiles.of(createEliteFirework(getEliteLevel(skeleton), 1));
    }

    private static ItemStack createEliteFirework(int eliteLevel, int count) {
        int level = Math.max(1, Math.min(MAX_ELITE_LEVEL, eliteLevel));
        FireworkExplosion explosion = new FireworkExplosion(
                FireworkExplosion.Shape.LARGE_BALL,
                IntList.of(FIREWORK_COLORS[level - 1]),
                IntList.of(),
                false,
                level >= 3
        );
        ItemStack rocket = new ItemStack(Items.FIREWORK_ROCKET, count);
        rocket.set(DataComponents.FIREWORKS, new Fireworks(FIREWORK_FLIGHT_DURATION, Collections.nCopies(level, explosion)));
        return rocket;
    }

    // ---------------------------------------------------------------------------------------
    // Client sync

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer player
                && event.getTarget() instanceof LivingEntity living
                && getEliteLevel(living) > 0) {
            PacketDistributor.sendToPlayer(player, createSyncPacket(living));
        }
    }

    private static void syncToTrackingPlayers(LivingEntity entity) {
        PacketDistributor.sendToPlayersTrackingEntity(entity, createSyncPacket(entity));
    }

    private static PacketSyncEliteMob createSyncPacket(LivingEntity entity) {
        return new PacketSyncEliteMob(
                entity.getId(),
                entity.getUUID(),
                getEliteLevel(entity),
                entity.getPersistentData().getString(ELITE_VARIANT_TAG)
        );
    }

    // ---------------------------------------------------------------------------------------
    // Rewards

    /**
     * An elite killed by a player (directly or with a projectile) drops the box of its level.
     */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        int level = getEliteLevel(entity);
        if (level <= 0 || entity.level().isClientSide() || !(event.getSource().getEntity() instanceof Player)) {
            return;
        }

        ItemStack box = switch (Math.min(level, MAX_ELITE_LEVEL)) {
            case 1 -> new ItemStack(ModItems.ELITE_BOX_1.get());
            case 2 -> new ItemStack(ModItems.ELITE_BOX_2.get());
            default -> new ItemStack(ModItems.ELITE_BOX_3.get());
        };
        ItemEntity drop = new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(), box);
        drop.setDefaultPickUpDelay();
        event.getDrops().add(drop);
    }

    private record ClientEliteState(UUID entityUuid, int eliteLevel, String variantId) {
    }
}
