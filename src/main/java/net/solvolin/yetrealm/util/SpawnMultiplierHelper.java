/*
 * Turns a player's spawn-multiplier attribute into an effective multiplier clamped to the range
 * 0.05 to 1024. That multiplier then scales mob caps, natural spawn distance, spawner delay and
 * spawner caps. The level-wide test for any living, non-spectating player with a non-default
 * multiplier is cached per level for one game tick, so repeated calls in the same tick skip the
 * player scan. Nearby mobs are counted through EntitySearchUtil, in a player box inflated by 96
 * blocks.
 */
package net.solvolin.yetrealm.util;

import java.util.Map;
import java.util.WeakHashMap;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public final class SpawnMultiplierHelper {

    /**
     * The raw attribute's offset from 1 is amplified five times. A raw 1.2 becomes 2.0, and a raw
     * 0.9 becomes 0.5.
     */
    private static final double RAW_LEVEL_EFFECT_SCALE = 5.0;
    private static final double DEFAULT_SPAWN_MULTIPLIER = 1.0;
    /**
     * A positive floor keeps the division in getNaturalSpawnMinDistance finite.
     */
    private static final double MIN_SPAWN_MULTIPLIER = 0.05;
    private static final double MAX_SPAWN_MULTIPLIER = 1024.0;
    private static final double DEFAULT_NATURAL_MIN_DISTANCE = 24.0;
    private static final double MINIMUM_NATURAL_MIN_DISTANCE = 4.0;
    private static final double MOB_CAP_RADIUS = 96.0;
    /**
     * Weak keys let a level's entry be dropped once nothing else references that level.
     */
    private static final Map<ServerLevel, CachedModifiedMultiplierState> MODIFIED_MULTIPLIER_CACHE = new WeakHashMap<>();

    private SpawnMultiplierHelper() {
    }

    public static double getSpawnMultiplier(@Nullable Player player) {
        if (player == null) {
            return DEFAULT_SPAWN_MULTIPLIER;
        }

        AttributeInstance attribute = player.getAttribute(ModAttributes.SPAWN_MULTIPLIER);
        if (attribute == null) {
            return DEFAULT_SPAWN_MULTIPLIER;
        }

        // A raw 0.7 maps to -0.5, which the clamp raises to 0.05.
        return clampMultiplier(toEffectiveMultiplier(attribute.getValue()));
    }

    public static double toEffectiveMultiplier(double rawValue) {
        return DEFAULT_SPAWN_MULTIPLIER + (rawValue - DEFAULT_SPAWN_MULTIPLIER) * RAW_LEVEL_EFFECT_SCALE;
    }

    public static double clampMultiplier(double value) {
        return Mth.clamp(value, MIN_SPAWN_MULTIPLIER, MAX_SPAWN_MULTIPLIER);
    }

    public static boolean hasModifiedSpawnMultiplier(@Nullable Player player) {
        // The 0.0001 tolerance absorbs floating-point error around 1.0.
        return Math.abs(getSpawnMultiplier(player) - DEFAULT_SPAWN_MULTIPLIER) > 0.0001;
    }

    public static boolean hasModifiedSpawnMultiplier(ServerLevel level) {
        // An empty level drops its cache entry and reports false without any scan.
        if (level.players().isEmpty()) {
            MODIFIED_MULTIPLIER_CACHE.remove(level);
            return false;
        }

        // The result is cached per level for the current game tick.
        long gameTime = level.getGameTime();
        CachedModifiedMultiplierState cached = MODIFIED_MULTIPLIER_CACHE.get(level);
        if (cached != null && cached.gameTime() == gameTime) {
            return cached.modified();
        }

        // The loop stops at the first qualifying player. Dead and spectating players are skipped,
        // as in getNearestSpawningPlayer.
        boolean modified = false;
        for (ServerPlayer player : level.players()) {
            if (player.isAlive() && !player.isSpectator() && hasModifiedSpawnMultiplier(player)) {
                modified = true;
                break;
            }
        }
        MODIFIED_MULTIPLIER_CACHE.put(level, new CachedModifiedMultiplierState(gameTime, modified));
        return modified;
    }

    @Nullable
    public static ServerPlayer getNearestSpawningPlayer(ServerLevel level, double x, double y, double z, double maxDistance) {
        Player player = level.getNearestPlayer(x, y, z, maxDistance, false);
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.isAlive() && !serverPlayer.isSpectator()) {
            return serverPlayer;
        }
        return null;
    }

    public static double getNearestPlayerSpawnMultiplier(ServerLevel level, double x, double y, double z, double maxDistance) {
        // When no living, non-spectating player is within range, this returns the default 1.0.
        return getSpawnMultiplier(getNearestSpawningPlayer(level, x, y, z, maxDistance));
    }

    public static int getNearbyMobCap(MobCategory category, double multiplier) {
        // A category value of 70 with multiplier 0.05 gives ceil(3.5) = 4. The result is never
        // below 1.
        return Math.max(1, Mth.ceil((double) category.getMaxInstancesPerChunk() * clampMultiplier(multiplier)));
    }

    public static int countNearbyMobs(ServerLevel level, Player player, MobCategory category) {
        AABB searchBox = player.getBoundingBox().inflate(MOB_CAP_RADIUS);
        return EntitySearchUtil.countEntitiesUpTo(
                level,
                Mob.class,
                searchBox,
                mob -> countsTowardNearbyCap(mob, category),
                Integer.MAX_VALUE
        );
    }

    public static int countNearbyMobsUpTo(ServerLevel level, Player player, MobCategory category, int limit) {
        AABB searchBox = player.getBoundingBox().inflate(MOB_CAP_RADIUS);
        return EntitySearchUtil.countEntitiesUpTo(
                level,
                Mob.class,
                searchBox,
                mob -> countsTowardNearbyCap(mob, category),
                limit
        );
    }

    public static boolean countsTowardNearbyCap(Mob mob, MobCategory category) {
        // Mobs flagged persistent by either check are not counted, so they do not fill the nearby
        // cap.
        return mob.isAlive()
                && mob.getClassification(true) == category
                && !mob.isPersistenceRequired()
                && !mob.requiresCustomPersistence();
    }

    public static double getNaturalSpawnMinDistance(double multiplier) {
        // A multiplier of 2 gives 12 blocks and 0.5 gives 48. A multiplier of 10 gives 2.4, which
        // is raised to the 4-block floor.
        return Math.max(MINIMUM_NATURAL_MIN_DISTANCE, DEFAULT_NATURAL_MIN_DISTANCE / clampMultiplier(multiplier));
    }

    public static int getSpawnerDelayDelta(double multiplier, RandomSource random) {
        double clamped = clampMultiplier(multiplier);
        // A negative result shortens the delay. At 2.3, extraSpeed is 1.3, so the result is -1
        // with 70% chance and -2 with 30%. Below 1, at 0.25, there is a 75% chance of +1.
        if (clamped > DEFAULT_SPAWN_MULTIPLIER) {
            // Whole extra ticks plus a random chance for the fractional part.
            double extraSpeed = clamped - DEFAULT_SPAWN_MULTIPLIER;
            int extraTicks = Mth.floor(extraSpeed);
            if (random.nextDouble() < extraSpeed - extraTicks) {
                extraTicks++;
            }
            return -extraTicks;
        }
        if (clamped < DEFAULT_SPAWN_MULTIPLIER && random.nextDouble() < DEFAULT_SPAWN_MULTIPLIER - clamped) {
            return 1;
        }
        return 0;
    }

    public static int scaleSpawnerCap(int baseCap, double multiplier) {
        // A base cap of 6 at 1.5 gives 9. The result is never below 1.
        return Math.max(1, Mth.ceil((double) baseCap * clampMultiplier(multiplier)));
    }

    private record CachedModifiedMultiplierState(long gameTime, boolean modified) {
    }
}
