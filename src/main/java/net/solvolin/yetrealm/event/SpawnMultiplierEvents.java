/*
 * Adds four custom spawners to each level and scales mob spawning around players whose spawn
 * multiplier differs from 1. Natural spawns near such a player are thinned at random, or their
 * cluster size is raised. Spawner blocks and spawner minecarts near those players get a larger or
 * smaller nearby-entity cap and a shifted spawn delay. The Pre tick handler scans for affected
 * spawners (reusing a scan for up to 40 ticks), writes the new caps through reflection and records
 * the original values. The Post tick handler, the next Pre handler or level unload then clears
 * that record, so a scaled cap holds only while the level ticks.
 */
package net.solvolin.yetrealm.event;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.solvolin.yetrealm.Yetrealm;
import net.solvolin.yetrealm.spawn.AbyssMarineSpawner;
import net.solvolin.yetrealm.spawn.AstralMobSpawner;
import net.solvolin.yetrealm.spawn.ForestMegafaunaSpawner;
import net.solvolin.yetrealm.spawn.PlayerScaledMonsterSpawner;
import net.solvolin.yetrealm.util.EntitySearchUtil;
import net.solvolin.yetrealm.util.SpawnMultiplierHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.vehicle.MinecartSpawner;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.living.SpawnClusterSizeEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.level.ModifyCustomSpawnersEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "yetrealm")
public class SpawnMultiplierEvents {

    /**
     * Radius in blocks around each player. The chunk loop covers ceil(48 / 16) = 3 chunks on each
     * side, a 7 by 7 grid, which is then narrowed by exact distance checks.
     */
    private static final double SPAWNER_SCAN_RADIUS = 48.0;
    /**
     * A scan is reused while the game time minus its scan time is below 40. A scan at tick 100
     * serves ticks 100 to 139, and tick 140 scans again.
     */
    private static final long SPAWNER_SCAN_CACHE_TICKS = 40L;
    /**
     * Each reflected field stays null if the lookup fails; every use checks for null and skips
     * that adjustment instead of failing.
     */
    private static final Field BASE_SPAWNER_SPAWN_DELAY_FIELD;
    private static final Field BASE_SPAWNER_MAX_SPAWN_DELAY_FIELD;
    private static final Field BASE_SPAWNER_MAX_NEARBY_ENTITIES_FIELD;
    /**
     * Caps changed by the current tick's Pre handler for each level, with their values before
     * scaling. The list is removed and written back by restoreActiveSpawnerCapOverrides.
     */
    private static final Map<ServerLevel, List<TemporarySpawnerCapOverride>> ACTIVE_SPAWNER_CAP_OVERRIDES =
            new IdentityHashMap<>();
    /**
     * The last spawner scan for each level and the game time it was taken.
     */
    private static final Map<ServerLevel, CachedSpawnerScan> CACHED_SPAWNER_SCANS =
            new IdentityHashMap<>();

    static {
        // Locals let each static final field be assigned exactly once, even when a lookup throws
        // partway through.
        Field spawnDelayField = null;
        Field maxNearbyEntitiesField = null;
        Field maxSpawnDelayField = null;
        // A single try covers all three lookups. If the second lookup fails, spawnDelay is already
        // set but the other two fields stay null, so both the cap and the delay adjustments are
        // skipped.
        try {
            spawnDelayField = BaseSpawner.class.getDeclaredField("spawnDelay");
            spawnDelayField.setAccessible(true);
            maxNearbyEntitiesField = BaseSpawner.class.getDeclaredField("maxNearbyEntities");
            maxNearbyEntitiesField.setAccessible(true);
            maxSpawnDelayField = BaseSpawner.class.getDeclaredField("maxSpawnDelay");
            maxSpawnDelayField.setAccessible(true);
        } catch (ReflectiveOperationException exception) {
            Yetrealm.LOGGER.error("刷怪倍率系统初始化 BaseSpawner 反射失败", exception);
        }
        BASE_SPAWNER_SPAWN_DELAY_FIELD = spawnDelayField;
        BASE_SPAWNER_MAX_NEARBY_ENTITIES_FIELD = maxNearbyEntitiesField;
        BASE_SPAWNER_MAX_SPAWN_DELAY_FIELD = maxSpawnDelayField;
    }

    @SubscribeEvent
    public static void onModifyCustomSpawners(ModifyCustomSpawnersEvent event) {
        if (event.getCustomSpawners().stream().noneMatch(spawner -> spawner == AbyssMarineSpawner.INSTANCE)) {
            event.addCustomSpawner(AbyssMarineSpawner.INSTANCE);
        }
        if (event.getCustomSpawners().stream().noneMatch(spawner -> spawner == AstralMobSpawner.INSTANCE)) {
            event.addCustomSpawner(AstralMobSpawner.INSTANCE);
        }
        if (event.getCustomSpawners().stream().noneMatch(spawner -> spawner == ForestMegafaunaSpawner.INSTANCE)) {
            event.addCustomSpawner(ForestMegafaunaSpawner.INSTANCE);
        }
        if (event.getCustomSpawners().stream().noneMatch(spawner -> spawner == PlayerScaledMonsterSpawner.INSTANCE)) {
            event.addCustomSpawner(PlayerScaledMonsterSpawner.INSTANCE);
        }
    }

    @SubscribeEvent
    public static void onNaturalMobPositionCheck(MobSpawnEvent.PositionCheck event) {
        if (event.getSpawnType() != MobSpawnType.NATURAL) {
            return;
        }
        if (event.getEntity().getType().getCategory() == MobCategory.MISC) {
            return;
        }
        if (!(event.getLevel().getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (event.getResult() == MobSpawnEvent.PositionCheck.Result.SUCCEED) {
            return;
        }
        if (!SpawnMultiplierHelper.hasModifiedSpawnMultiplier(level)) {
            return;
        }
        // Uses the nearest player's multiplier, with 128.0 passed as the search distance.
        double multiplier = SpawnMultiplierHelper.getNearestPlayerSpawnMultiplier(
                level,
                event.getX(),
                event.getY(),
                event.getZ(),
                128.0
        );
        // Multipliers at or above about 1 never cause a rejection here. Raising spawns is done
        // through cluster size instead.
        if (multiplier >= 0.9999) {
            return;
        }
        // Keeps a spawn with probability equal to the multiplier. For example, with 0.25,
        // nextDouble exceeds 0.25 about 75% of the time, and those spawns FAIL. This handler only
        // ever sets FAIL and never forces a success.
        if (level.random.nextDouble() > multiplier) {
            event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
        }
    }

    @SubscribeEvent
    public static void onSpawnClusterSize(SpawnClusterSizeEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }
        if (event.getEntity().getType().getCategory() == MobCategory.MISC) {
            return;
        }
        if (!SpawnMultiplierHelper.hasModifiedSpawnMultiplier(level)) {
            return;
        }
        double multiplier = SpawnMultiplierHelper.getNearestPlayerSpawnMultiplier(
                level,
                event.getEntity().getX(),
                event.getEntity().getY(),
                event.getEntity().getZ(),
                128.0
        );
        if (multiplier <= 1.0) {
            return;
        }
        // The mob's maximum cluster size times the multiplier, rounded up. For example, 4 × 2.5
        // gives 10. The clamp keeps the result at least the event's current size, so a cluster is
        // never shrunk, and caps it at 128.
        int scaledSize = Mth.clamp(
                Mth.ceil(event.getEntity().getMaxSpawnClusterSize() * multiplier),
                event.getSize(),
                128
        );
        event.setSize(scaledSize);
    }

    // Spawner caps are changed only for the duration of the level tick and restored in the Post handler.
    @SubscribeEvent
    public static void onLevelTickPre(LevelTickEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Any caps still recorded for this level are put back first, so a cap is never scaled
        // again from an already scaled value.
        restoreActiveSpawnerCapOverrides(level);
        Map<BaseSpawner, Double> affectedSpawners = getAffectedSpawners(level);
        if (affectedSpawners.isEmpty()) {
            return;
        }

        List<TemporarySpawnerCapOverride> appliedOverrides = new ArrayList<>();
        RandomSource random = level.random;
        // The scan may be cached, but the delay shift is applied again on every tick to each
        // listed spawner.
        for (Map.Entry<BaseSpawner, Double> entry : affectedSpawners.entrySet()) {
            applyTemporarySpawnerCap(entry.getKey(), entry.getValue(), appliedOverrides);
            applySpawnerDelayDelta(entry.getKey(), entry.getValue(), random);
        }
        // A level is recorded only when at least one cap actually changed.
        if (!appliedOverrides.isEmpty()) {
            ACTIVE_SPAWNER_CAP_OVERRIDES.put(level, appliedOverrides);
        }
    }

    @SubscribeEvent
    public static void onLevelTickPost(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        restoreActiveSpawnerCapOverrides(level);
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            CACHED_SPAWNER_SCANS.remove(level);
            ACTIVE_SPAWNER_CAP_OVERRIDES.remove(level);
        }
    }

    /**
     * Returns an empty map and forgets the cached scan when the level has no players or no
     * modified multiplier. Otherwise it returns the cached scan while it is younger than 40 ticks,
     * or scans again and caches the result.
     */
    private static Map<BaseSpawner, Double> getAffectedSpawners(ServerLevel level) {
        if (level.players().isEmpty() || !SpawnMultiplierHelper.hasModifiedSpawnMultiplier(level)) {
            CACHED_SPAWNER_SCANS.remove(level);
            return Map.of();
        }
        long gameTime = level.getGameTime();
        CachedSpawnerScan cached = CACHED_SPAWNER_SCANS.get(level);
        if (cached != null && gameTime - cached.gameTime() < SPAWNER_SCAN_CACHE_TICKS) {
            return cached.spawners();
        }

        Map<BaseSpawner, Double> collected = collectAffectedSpawners(level);
        // The result is stored as its own identity map, or as Map.of() when nothing was found.
        Map<BaseSpawner, Double> snapshot = collected.isEmpty()
                ? Map.of()
                : new IdentityHashMap<>(collected);
        CACHED_SPAWNER_SCANS.put(level, new CachedSpawnerScan(gameTime, snapshot));
        return snapshot;
    }

    /**
     * Builds a map from each affected spawner to its multiplier. Only living, non-spectator
     * players whose multiplier is at least 1.0E-4 away from 1 are considered.
     */
    private static Map<BaseSpawner, Double> collectAffectedSpawners(ServerLevel level) {
        Map<BaseSpawner, Double> spawnerMultipliers = new IdentityHashMap<>();
        int chunkRadius = (int) Math.ceil(SPAWNER_SCAN_RADIUS / 16.0);

        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isSpectator()) {
                continue;
            }
            double multiplier = SpawnMultiplierHelper.getSpawnMultiplier(player);
            if (Math.abs(multiplier - 1.0) < 1.0E-4) {
                continue;
            }

            ChunkPos centerChunk = player.chunkPosition();
            for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
                for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                    // getChunkNow returns null for chunks that are not loaded, so the scan never
                    // loads chunks.
                    LevelChunk chunk = level.getChunkSource().getChunkNow(centerChunk.x + dx, centerChunk.z + dz);
                    // A cheap horizontal test that skips corner chunks of the grid lying wholly
                    // outside the radius.
                    if (chunk == null || !chunkIntersectsSpawnerScanRadius(chunk, player)) {
                        continue;
                    }
                    for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                        // The block test is a full 3D distance from the player to the block's
                        // centre, compared in squared form against 48².
                        if (blockEntity instanceof SpawnerBlockEntity spawnerBlockEntity
                                && blockEntity.getBlockPos().distToCenterSqr(player.position()) <= SPAWNER_SCAN_RADIUS * SPAWNER_SCAN_RADIUS) {
                            mergeMultiplier(spawnerMultipliers, spawnerBlockEntity.getSpawner(), multiplier);
                        }
                    }
                }
            }

            // Spawner minecarts are found in the player's bounding box grown by 48 on every axis.
            // This is a box rather than a sphere, so minecarts near its corners are included.
            EntitySearchUtil.visitEntities(level, MinecartSpawner.class, player.getBoundingBox().inflate(SPAWNER_SCAN_RADIUS), minecartSpawner -> {
                if (minecartSpawner.isAlive()) {
                    mergeMultiplier(spawnerMultipliers, minecartSpawner.getSpawner(), multiplier);
                }
                return AbortableIterationConsumer.Continuation.CONTINUE;
            });
        }

        return spawnerMultipliers;
    }

    /**
     * Computes the horizontal distance from the player to the nearest point of the chunk's square
     * and compares it to the radius. The +1.0 turns the last block's coordinate into the chunk's
     * far edge. For example, a player at x = 40 and a chunk spanning 48 to 64 give dx = 8, and a z
     * inside the chunk gives dz = 0, so 64 ≤ 2304 passes.
     */
    private static boolean chunkIntersectsSpawnerScanRadius(LevelChunk chunk, ServerPlayer player) {
        ChunkPos chunkPos = chunk.getPos();
        double minX = chunkPos.getMinBlockX();
        double maxX = chunkPos.getMaxBlockX() + 1.0;
        double minZ = chunkPos.getMinBlockZ();
        double maxZ = chunkPos.getMaxBlockZ() + 1.0;
        double dx = player.getX() < minX ? minX - player.getX() : Math.max(0.0, player.getX() - maxX);
        double dz = player.getZ() < minZ ? minZ - player.getZ() : Math.max(0.0, player.getZ() - maxZ);
        return dx * dx + dz * dz <= SPAWNER_SCAN_RADIUS * SPAWNER_SCAN_RADIUS;
    }

    /**
     * When several players reach the same spawner, the largest multiplier wins. For example,
     * players with 0.5 and 2.0 give the spawner 2.0.
     */
    private static void mergeMultiplier(Map<BaseSpawner, Double> spawnerMultipliers, BaseSpawner spawner, double multiplier) {
        Double current = spawnerMultipliers.get(spawner);
        if (current == null || multiplier > current) {
            spawnerMultipliers.put(spawner, multiplier);
        }
    }

    /**
     * Writes the scaled cap and records the original only when the value changes, so the restore
     * list holds just the spawners that were actually altered.
     */
    private static void applyTemporarySpawnerCap(
            BaseSpawner spawner,
            double multiplier,
            List<TemporarySpawnerCapOverride> overrides
    ) {
        if (BASE_SPAWNER_MAX_NEARBY_ENTITIES_FIELD == null) {
            return;
        }
        try {
            int originalCap = BASE_SPAWNER_MAX_NEARBY_ENTITIES_FIELD.getInt(spawner);
            int scaledCap = SpawnMultiplierHelper.scaleSpawnerCap(originalCap, multiplier);
            if (scaledCap != originalCap) {
                BASE_SPAWNER_MAX_NEARBY_ENTITIES_FIELD.setInt(spawner, scaledCap);
                overrides.add(new TemporarySpawnerCapOverride(spawner, originalCap));
            }
        } catch (IllegalAccessException exception) {
            Yetrealm.LOGGER.error("临时调整刷怪笼上限失败", exception);
        }
    }

    /**
     * Shifts a spawner's countdown by a delta from SpawnMultiplierHelper. Delays of -1 and 0 are
     * left untouched, so only a countdown already in progress is moved.
     */
    private static void applySpawnerDelayDelta(BaseSpawner spawner, double multiplier, RandomSource random) {
        if (BASE_SPAWNER_SPAWN_DELAY_FIELD == null || BASE_SPAWNER_MAX_SPAWN_DELAY_FIELD == null) {
            return;
        }
        try {
            int currentDelay = BASE_SPAWNER_SPAWN_DELAY_FIELD.getInt(spawner);
            if (currentDelay == -1 || currentDelay == 0) {
                return;
            }
            int delta = SpawnMultiplierHelper.getSpawnerDelayDelta(multiplier, random);
            if (delta != 0) {
                // Clamped at 0, so a delay of 5 with a delta of -8 becomes 0. A spawner out of its
                // players' range does not count down, so the delay is also kept at or below its
                // longest (or current) delay instead of growing every tick.
                int maxDelay = Math.max(currentDelay, BASE_SPAWNER_MAX_SPAWN_DELAY_FIELD.getInt(spawner));
                BASE_SPAWNER_SPAWN_DELAY_FIELD.setInt(spawner, Mth.clamp(currentDelay + delta, 0, maxDelay));
            }
        } catch (IllegalAccessException exception) {
            Yetrealm.LOGGER.error("调整刷怪笼延迟失败", exception);
        }
    }

    /**
     * The list is removed before it is written back, so each override is restored at most once,
     * even though both Post and the next Pre call this.
     */
    private static void restoreActiveSpawnerCapOverrides(ServerLevel level) {
        List<TemporarySpawnerCapOverride> overrides = ACTIVE_SPAWNER_CAP_OVERRIDES.remove(level);
        if (overrides == null || BASE_SPAWNER_MAX_NEARBY_ENTITIES_FIELD == null) {
            return;
        }
        for (TemporarySpawnerCapOverride override : overrides) {
            try {
                BASE_SPAWNER_MAX_NEARBY_ENTITIES_FIELD.setInt(override.spawner, override.originalCap);
            } catch (IllegalAccessException exception) {
                Yetrealm.LOGGER.error("恢复刷怪笼上限失败", exception);
            }
        }
    }

    /**
     * A spawner, held by reference, and its nearby-entity cap before scaling.
     */
    private record TemporarySpawnerCapOverride(BaseSpawner spawner, int originalCap) {
    }

    /**
     * The game time of a scan and the spawner multipliers it found.
     */
    private record CachedSpawnerScan(long gameTime, Map<BaseSpawner, Double> spawners) {
    }
}
