/*
 * Spawns marine mobs around players in the ancient-universe dimension. Vanilla calls it through
 * the custom spawner hook. Each eligible player rolls weighted entries from the marine settings
 * and picks random water columns in a ring around them. Each column is checked against biome,
 * abyss zone and height band before a mob and its companions are placed. All work in a tick shares
 * a wall-clock budget. Two static caches, keyed by level identity and trimmed periodically, hold
 * nearby-mob counts and sampled column data so that repeated samples over short spans reuse
 * earlier results.
 */
package net.solvolin.yetrealm.spawn;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.solvolin.yetrealm.entity.AncientSpawnRules;
import net.solvolin.yetrealm.entity.custom.AncientMarineMonster;
import net.solvolin.yetrealm.spawn.MarineSpawnSettings.MarineSpawnZone;
import net.solvolin.yetrealm.spawn.MarineSpawnSettings.Settings;
import net.solvolin.yetrealm.spawn.MarineSpawnSettings.SpawnEntry;
import net.solvolin.yetrealm.util.EntitySearchUtil;
import net.solvolin.yetrealm.util.StaggeredTickScheduler;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage.AbyssColumn;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage.AbyssDetailSample;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage.AbyssSite;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage.AbyssZone;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Stateless apart from the two static caches. These are plain HashMaps, so all calls are expected
 * on the server thread that ticks the level.
 */
public final class AbyssMarineSpawner implements CustomSpawner {
    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final AbyssMarineSpawner INSTANCE = new AbyssMarineSpawner();

    /**
     * Ceiling on live AncientMarineMonster entities counted in a box around a player, shared by
     * every entry.
     */
    private static final int MAX_LOCAL_MARINE = 28;
    private static final double TOTAL_CAP_RADIUS = 128.0D;
    private static final double TOTAL_CAP_VERTICAL_RADIUS = 72.0D;
    private static final long NEARBY_COUNT_CACHE_TICKS = 40L;
    private static final long COLUMN_CACHE_TICKS = 20L;
    private static final int NEARBY_COUNT_CACHE_LIMIT = 512;
    private static final int COLUMN_CACHE_LIMIT = 2048;
    private static final int ENTRY_SELECTION_ATTEMPTS = 12;
    private static final int COMPANION_ATTEMPTS = 8;
    /**
     * Wall-clock budget of 0.5 ms per tick, checked before each player, group, entry attempt,
     * position attempt and companion attempt.
     */
    private static final long MAX_SPAWNER_WORK_NANOS_PER_TICK = 500_000L;
    /**
     * Abyss-player tuning: one group per eligible player, and half the entry and companion
     * attempts of the normal profile (6 and 4 against 12 and 8).
     */
    private static final int ABYSS_GROUPS_PER_PLAYER = 1;
    private static final int ABYSS_ENTRY_SELECTION_ATTEMPTS = 6;
    private static final int ABYSS_COMPANION_ATTEMPTS = 4;
    private static final int WATER_SURFACE_FALLBACK_SCAN = 14;
    /**
     * Blocks scanned above and below the OCEAN_FLOOR heightmap when the heightmap block is not a
     * solid floor.
     */
    private static final int SEA_FLOOR_FALLBACK_SCAN = 24;

    /**
     * Nearby-count results keyed by level, player, player chunk, optional entity type, rounded
     * radii and limit; entries stay fresh for NEARBY_COUNT_CACHE_TICKS.
     */
    private static final Map<NearbyCountKey, CachedNearbyCount> NEARBY_COUNT_CACHE = new HashMap<>();
    /**
     * Sampled column results per level and x/z, including failures, so a column that failed is not
     * re-sampled until COLUMN_CACHE_TICKS pass.
     */
    private static final Map<ColumnCacheKey, CachedColumnAttempt> COLUMN_CACHE = new HashMap<>();

    private AbyssMarineSpawner() {
    }

    @Override
    public int tick(ServerLevel level, boolean spawnEnemies, boolean spawnFriendlies) {
        Settings settings = MarineSpawnSettings.settings();
        // Does nothing in debug worlds, in peaceful difficulty, when both spawn flags are off,
        // outside the ancient universe dimension, or when no entries are configured.
        if (level.isDebug() || !(spawnEnemies || spawnFriendlies) || level.getDifficulty() == Difficulty.PEACEFUL || !level.dimension().equals(ModDimensions.ANCIENT_UNIVERSE_KEY) || settings.entries().isEmpty()) {
            return 0;
        }

        int spawned = 0;
        long gameTime = level.getGameTime();
        // Deadline is absolute, so time spent on earlier players reduces what later players get;
        // players late in the list may get no attempts in a busy tick.
        long deadlineNanos = System.nanoTime() + MAX_SPAWNER_WORK_NANOS_PER_TICK;
        // Runs on ticks where gameTime is a multiple of 64. Stale cache entries are evicted then:
        // nearby counts older than 160 ticks and columns older than 80 ticks.
        if ((gameTime & 63L) == 0L) {
            trimRuntimeCaches(gameTime);
        }
        for (ServerPlayer player : level.players()) {
            if (System.nanoTime() >= deadlineNanos) {
                break;
            }
            // The scheduler spreads players over the settings' tick interval, using the fixed
            // constant as its salt. Each player is therefore handled only on some ticks, not every
            // tick.
            if (!player.isAlive() || player.isSpectator() || !StaggeredTickScheduler.shouldRunForPlayer(level, player, settings.tickInterval(), 5412586396967542305L)) {
                continue;
            }
            // Pressure is chosen from where the player stands. A player inside an abyss interior
            // draws only abyss-zone entries.
            boolean abyssPlayer = isPlayerInAbyssInterior(level, player);
            SpawnPressure pressure = spawnPressureForPlayer(abyssPlayer, settings);
            int nearbyMarine = countNearbyMarineCached(level, player, pressure, gameTime);
            // nearbyMarine is a possibly cached count plus what this call has spawned. Groups stop
            // once it reaches the local marine ceiling.
            for (int group = 0; group < pressure.groupsPerPlayer() && System.nanoTime() < deadlineNanos && nearbyMarine < pressure.maxLocalMarine(); group++) {
                int groupSpawned = attemptSpawnGroup(level, player, settings, pressure, nearbyMarine, deadlineNanos, gameTime);
                spawned += groupSpawned;
                nearbyMarine += groupSpawned;
            }
        }

        return spawned;
    }

    /**
     * Tries up to entrySelectionAttempts weighted picks and returns after the first entry that
     * places at least one mob. The count returned is that mob plus any companions; zero means
     * nothing spawned.
     */
    private static int attemptSpawnGroup(ServerLevel level, ServerPlayer player, Settings settings, SpawnPressure pressure, int nearbyMarine, long deadlineNanos, long gameTime) {
        for (int entryAttempt = 0; entryAttempt < pressure.entrySelectionAttempts() && System.nanoTime() < deadlineNanos; entryAttempt++) {
            SpawnEntry entry = chooseEntry(settings, level.random, pressure.abyssOnly());
            // Null means no entry in the current pool has a positive weight, so further picks
            // would also fail.
            if (entry == null) {
                return 0;
            }
            // Per-entry chance gate: a chance of 0.25 passes when nextFloat() is below 0.25, about
            // one pick in four.
            if (level.random.nextFloat() >= entry.chance()) {
                continue;
            }

            EntityType<? extends Mob> type = entry.entityType();
            if (type == null) {
                continue;
            }

            // The per-type cap is checked against mobs of exactly this type within the entry's own
            // cap radii, separately from the total marine ceiling.
            int localCap = pressure.effectiveLocalCap(entry);
            int nearbyType = countNearbyTypeCached(level, player, entry, type, localCap, gameTime);
            if (nearbyType >= localCap) {
                continue;
            }

            // Up to entry.attempts() random columns are tried for the first mob. Columns that fail
            // any check are skipped silently.
            for (int attempt = 0; attempt < entry.attempts() && System.nanoTime() < deadlineNanos; attempt++) {
                SpawnAttemptResult sampled = sampleEntryPositionDebug(level, player, pressure, entry, gameTime);
                if (sampled.failure() != null) {
                    continue;
                }
                // The first mob anchors the group; companions are sampled near that anchor, not
                // near the player.
                if (spawnMob(level, entry, sampled.pos())) {
                    int spawned = 1;
                    int nearbyMarineCount = nearbyMarine + 1;
                    int nearbyTypeCount = nearbyType + 1;
                    int targetGroupSize = pressure.sampleGroupSize(entry, level.random);
                    // Growth stops at the target size, the deadline, the total ceiling or the
                    // per-type cap. With nearbyType 3, localCap 5 and a target of 4, only one
                    // companion is added (3+1 = 4, then 4+1 = 5 reaches the cap).
                    while (spawned < targetGroupSize && System.nanoTime() < deadlineNanos && nearbyMarineCount < pressure.maxLocalMarine() && nearbyTypeCount < localCap) {
                        BlockPos companionPos = sampleCompanionPosition(level, player, pressure, entry, sampled.pos(), deadlineNanos);
                        if (companionPos == null || !spawnMob(level, entry, companionPos)) {
                            break;
                        }
                        spawned++;
                        nearbyMarineCount++;
                        nearbyTypeCount++;
                    }
                    // Returns after the first placed group, even if more entry attempts remain.
                    return spawned;
                }
            }
        }
        return 0;
    }

    private static SpawnAttemptResult sampleEntryPositionDebug(ServerLevel level, ServerPlayer player, SpawnPressure pressure, SpawnEntry entry, long gameTime) {
        // The constant is 2π as a float widened to double, so the angle covers a full turn.
        double angle = level.random.nextDouble() * 6.2831854820251465D;
        // Taking the square root of a uniform value spreads points evenly over the ring's area
        // rather than crowding them near the inner edge. With min 24, max 64 and a roll of 0.25,
        // sqrt gives 0.5 and distance 44.
        double distance = Mth.lerp(Math.sqrt(level.random.nextDouble()), pressure.minPlayerDistance(), pressure.maxPlayerDistance());
        int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
        int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);

        return sampleColumnPosition(level, player, pressure, entry, x, z, gameTime);
    }

    /**
     * Tries companionAttempts columns within ±7 blocks of the anchor on x and z. Each goes through
     * the full column checks, so the companion's y is re-chosen for its own column and zone.
     * Returns null when every attempt fails or the deadline passes.
     */
    @Nullable
    private static BlockPos sampleCompanionPosition(ServerLevel level, ServerPlayer player, SpawnPressure pressure, SpawnEntry entry, BlockPos anchor, long deadlineNanos) {
        for (int attempt = 0; attempt < pressure.companionAttempts() && System.nanoTime() < deadlineNanos; attempt++) {
            int x = anchor.getX() + Mth.randomBetweenInclusive(level.random, -7, 7);
            int z = anchor.getZ() + Mth.randomBetweenInclusive(level.random, -7, 7);
            SpawnAttemptResult sampled = sampleColumnPosition(level, player, pressure, entry, x, z, level.getGameTime());
            if (sampled.failure() == null) {
                return sampled.pos();
            }
        }

        return null;
    }

    private static SpawnAttemptResult sampleColumnPosition(ServerLevel level, ServerPlayer player, SpawnPressure pressure, SpawnEntry entry, int x, int z, long gameTime) {
        // Only x and z matter to the border and chunk checks; y 62 just fills the position.
        BlockPos chunkProbe = new BlockPos(x, 62, z);
        SpawnAttemptResult chunkCheck = evaluateSpawnChunk(level, chunkProbe);
        if (chunkCheck.failure() != null) {
            return chunkCheck;
        }

        ColumnAttemptResult columnResult = sampleColumn(level, x, z, gameTime);
        if (columnResult.failure() != null) {
            return SpawnAttemptResult.failure(columnResult.failure(), columnResult.detail());
        }

        MarineColumn column = columnResult.column();
        // A column qualifies if the biome at its water surface is an ocean biome, or if it lies in
        // an abyss interior whatever its surface biome.
        boolean surfaceOcean = isRuntimeOceanColumn(level, x, column.surfaceY(), z);
        if (!surfaceOcean && !column.abyssInterior()) {
            return SpawnAttemptResult.failure(DebugFailure.NOT_SURFACE_OCEAN, "surface_biome=" + biomeId(runtimeSurfaceBiome(level, x, column.surfaceY(), z)));
        }
        // Zones are exclusive: abyss entries need an interior column, and normal entries are
        // refused inside one.
        if (entry.zone().abyss()) {
            if (!column.abyssInterior()) {
                return SpawnAttemptResult.failure(DebugFailure.NOT_ABYSS_INTERIOR, "zone=" + column.abyssZoneLabel());
            }
        } else if (column.abyssInterior()) {
            return SpawnAttemptResult.failure(DebugFailure.NORMAL_ZONE_IN_ABYSS, "entry=" + entry.id());
        }

        // Integer.MIN_VALUE is the shared sentinel for a band with no valid height, whether the
        // zone is unknown or its min exceeds its max.
        int y = chooseYForZone(level, entry, column);
        if (y == Integer.MIN_VALUE) {
            return SpawnAttemptResult.failure(DebugFailure.INVALID_HEIGHT_BAND, "entry=" + entry.id());
        }
        BlockPos pos = new BlockPos(x, y, z);
        if (!isWaterColumn(level, pos)) {
            return SpawnAttemptResult.failure(DebugFailure.NOT_WATER_COLUMN, "pos=" + formatPos(pos));
        }
        // Squared 3D distance compared with the squared minimum, so a column at the ring's edge
        // can still fail when the chosen y is near the player.
        if (player.distanceToSqr(x + 0.5D, y, z + 0.5D) < pressure.minPlayerDistance() * pressure.minPlayerDistance()) {
            return SpawnAttemptResult.failure(DebugFailure.TOO_CLOSE_TO_PLAYER, "pos=" + formatPos(pos));
        }
        return SpawnAttemptResult.success(pos);
    }

    /**
     * The two profiles differ only in the abyss-only flag and the attempt counts. Both use one
     * group, a multiplier of 1 and a bonus of 0, so local caps and group sizes come straight from
     * the entry.
     */
    private static SpawnPressure spawnPressureForPlayer(boolean abyssPlayer, Settings settings) {
        if (abyssPlayer) {
            return new SpawnPressure(
                    true,
                    ABYSS_GROUPS_PER_PLAYER,
                    MAX_LOCAL_MARINE,
                    TOTAL_CAP_RADIUS,
                    TOTAL_CAP_VERTICAL_RADIUS,
                    settings.minPlayerDistance(),
                    settings.maxPlayerDistance(),
                    ABYSS_ENTRY_SELECTION_ATTEMPTS,
                    ABYSS_COMPANION_ATTEMPTS,
                    1,
                    0
            );
        }

        return new SpawnPressure(
                false,
                1,
                MAX_LOCAL_MARINE,
                TOTAL_CAP_RADIUS,
                TOTAL_CAP_VERTICAL_RADIUS,
                settings.minPlayerDistance(),
                settings.maxPlayerDistance(),
                ENTRY_SELECTION_ATTEMPTS,
                COMPANION_ATTEMPTS,
                1,
                0
        );
    }

    /**
     * True only when the player's x/z falls inside a located abyss site whose column zone is
     * INTERIOR; the player's y is not considered.
     */
    private static boolean isPlayerInAbyssInterior(ServerLevel level, ServerPlayer player) {
        BlockPos pos = player.blockPosition();
        AbyssSite site = AncientTerrainDamage.locateAbyssSite(level, pos.getX(), pos.getZ());
        if (site == null) {
            return false;
        }
        AbyssColumn column = AncientTerrainDamage.abyssColumn(site, pos.getX(), pos.getZ(), level.getMinBuildHeight());
        return column.zone() == AbyssZone.INTERIOR;
    }

    /**
     * Two-pass weighted pick over the entries kept by the abyssOnly filter, with negative weights
     * treated as zero. With weights A=3, B=0, C=5 the total is 8. A roll of 5 skips A (5 becomes
     * 2), skips B, and lands on C because 2 < 5. Zero-weight entries are never returned.
     */
    @Nullable
    private static SpawnEntry chooseEntry(Settings settings, RandomSource random, boolean abyssOnly) {
        int totalWeight = 0;
        for (SpawnEntry entry : settings.entries()) {
            if (abyssOnly && !entry.zone().abyss()) {
                continue;
            }
            totalWeight += Math.max(0, entry.weight());
        }

        if (totalWeight <= 0) {
            return null;
        }

        int roll = random.nextInt(totalWeight);
        for (SpawnEntry entry : settings.entries()) {
            if (abyssOnly && !entry.zone().abyss()) {
                continue;
            }
            int weight = Math.max(0, entry.weight());
            if (roll < weight) {
                return entry;
            }
            roll -= weight;
        }

        // Reached only if the second pass sees different entries than the first.
        return null;
    }

    /**
     * Cheap gates run before any block reads: world border, chunk already loaded (getChunkNow does
     * not load), and natural spawning allowed for that chunk.
     */
    private static SpawnAttemptResult evaluateSpawnChunk(ServerLevel level, BlockPos pos) {
        if (!level.getWorldBorder().isWithinBounds(pos)) {
            return SpawnAttemptResult.failure(DebugFailure.OUTSIDE_WORLD_BORDER, "pos=" + formatPos(pos));
        }

        ChunkPos chunkPos = new ChunkPos(pos);
        if (level.getChunkSource().getChunkNow(chunkPos.x, chunkPos.z) == null) {
            return SpawnAttemptResult.failure(DebugFailure.CHUNK_NOT_LOADED, "chunk=" + chunkPos.x + "," + chunkPos.z);
        }
        if (!level.isNaturalSpawningAllowed(chunkPos)) {
            return SpawnAttemptResult.failure(DebugFailure.NATURAL_SPAWNING_BLOCKED, "chunk=" + chunkPos.x + "," + chunkPos.z);
        }

        return SpawnAttemptResult.success(pos);
    }

    /**
     * Results are reused for 20 ticks per level and x/z. Failures are stored as well, so a
     * rejected column is not re-scanned inside that window.
     */
    private static ColumnAttemptResult sampleColumn(ServerLevel level, int x, int z, long gameTime) {
        ColumnCacheKey key = new ColumnCacheKey(System.identityHashCode(level), x, z);
        CachedColumnAttempt cached = COLUMN_CACHE.get(key);
        if (cached != null && gameTime - cached.gameTime() < COLUMN_CACHE_TICKS) {
            return cached.result();
        }

        ColumnAttemptResult result = sampleColumnUncached(level, x, z);
        // Trimmed only when the map is already past the limit, before the new entry is added.
        if (COLUMN_CACHE.size() > COLUMN_CACHE_LIMIT) {
            AncientTerrainDamage.trimCache(COLUMN_CACHE, COLUMN_CACHE_LIMIT);
        }
        COLUMN_CACHE.put(key, new CachedColumnAttempt(gameTime, result));
        return result;
    }

    private static ColumnAttemptResult sampleColumnUncached(ServerLevel level, int x, int z) {
        // x >> 4 and z >> 4 give the chunk coordinates, including for negative values.
        LevelChunk chunk = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
        if (chunk == null) {
            return ColumnAttemptResult.failure(DebugFailure.INVALID_WATER_COLUMN, "x=" + x + ", z=" + z + ", chunk=unloaded");
        }

        int surfaceY = findWaterSurfaceY(level, chunk, x, z);
        if (surfaceY == Integer.MIN_VALUE) {
            return ColumnAttemptResult.failure(DebugFailure.INVALID_WATER_COLUMN, "x=" + x + ", z=" + z + ", surface=none");
        }

        int localFloorY = findLocalSeaFloorY(level, chunk, x, z, surfaceY);
        // Requires at least three blocks from floor to surface. With surface 62 and floor 60, the
        // gap of 2 is rejected.
        if (localFloorY == Integer.MIN_VALUE || surfaceY - localFloorY < 3) {
            return ColumnAttemptResult.failure(DebugFailure.INVALID_WATER_COLUMN, "x=" + x + ", z=" + z + ", surface=" + surfaceY + ", floor=" + localFloorY);
        }

        // Abyss data is attached only when a site is found. The detail sample is taken only for
        // INTERIOR columns, which is what hasAbyssFeatureMatch later relies on.
        AbyssSite site = AncientTerrainDamage.locateAbyssSite(level, x, z);
        AbyssColumn abyssColumn = null;
        AbyssDetailSample abyssDetail = null;
        if (site != null) {
            abyssColumn = AncientTerrainDamage.abyssColumn(site, x, z, level.getMinBuildHeight());
            if (abyssColumn.zone() == AbyssZone.INTERIOR) {
                abyssDetail = AncientTerrainDamage.sampleAbyssDetail(site, x, z, level.getMinBuildHeight(), abyssColumn);
            }
        }

        return ColumnAttemptResult.success(new MarineColumn(surfaceY, localFloorY, abyssColumn, abyssDetail));
    }

    /**
     * Maps each zone to a y in this column; unknown zones yield the MIN_VALUE sentinel.
     */
    private static int chooseYForZone(ServerLevel level, SpawnEntry entry, MarineColumn column) {
        MarineSpawnZone zone = entry.zone();
        if (zone == MarineSpawnZone.ANCIENT_OCEAN_FLOOR) {
            return chooseFloorY(column);
        }
        if (zone == MarineSpawnZone.ANCIENT_OCEAN_MID) {
            // Mid band is 22% to 72% of floor-to-surface. With floor 40 and surface 62 the span is
            // 22, giving minY max(41, 44) = 44 and maxY min(60, 55) = 55. The deep band (30% to
            // 82%) gives 46 to 58.
            return randomBand(level, column.localFloorY(), column.surfaceY(), 0.22D, 0.72D, 1, 2);
        }
        if (zone == MarineSpawnZone.ANCIENT_OCEAN_DEEP) {
            return randomBand(level, column.localFloorY(), column.surfaceY(), 0.30D, 0.82D, 2, 2);
        }
        if (zone == MarineSpawnZone.ABYSS_SHALLOW) {
            return chooseAbyssShallowY(level, column);
        }
        if (zone == MarineSpawnZone.ABYSS_MID_DEEP) {
            return chooseAbyssMidDeepY(level, column);
        }
        if (zone == MarineSpawnZone.ABYSS_FLOOR) {
            return chooseAbyssFloorY(level, entry, column);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The block just above the floor, kept only when it is still below the surface.
     */
    private static int chooseFloorY(MarineColumn column) {
        int y = column.localFloorY() + 1;
        return y < column.surfaceY() ? y : Integer.MIN_VALUE;
    }

    /**
     * Needs an interior column with a feature match. The band is measured from the basin floor.
     * With surface 62, basin floor -40 and local floor 10, the span is 102, minY max(14, 21) = 21
     * and maxY min(32, 57, 39) = 32.
     */
    private static int chooseAbyssShallowY(ServerLevel level, MarineColumn column) {
        if (!column.hasAbyssFeatureMatch()) {
            return Integer.MIN_VALUE;
        }
        // Span is at least 8 even in shallow water, so the band fractions never collapse to zero.
        int span = Math.max(8, column.surfaceY() - column.marineFloorY());
        int minY = Math.max(column.localFloorY() + 4, column.marineFloorY() + Mth.floor(span * 0.60D));
        int maxY = Math.min(Math.min(column.localFloorY() + 22, column.surfaceY() - 5), column.marineFloorY() + Mth.floor(span * 0.78D));
        return randomBetween(level, minY, maxY);
    }

    private static int chooseAbyssMidDeepY(ServerLevel level, MarineColumn column) {
        // Only columns with normalizedDistance up to 0.78 qualify. A null abyssColumn fails here
        // too.
        if (column.abyssColumn() == null || column.abyssColumn().normalizedDistance() > 0.78D) {
            return Integer.MIN_VALUE;
        }
        int span = Math.max(8, column.surfaceY() - column.marineFloorY());
        int minY = Math.max(column.localFloorY() + 18, column.marineFloorY() + Mth.floor(span * 0.30D));
        int maxY = Math.min(column.surfaceY() - 10, column.marineFloorY() + Mth.floor(span * 0.56D));
        return randomBetween(level, minY, maxY);
    }

    /**
     * Entries whose entity path contains "trilobite" or "anglerfish" skip the feature-match
     * requirement; all others need it.
     */
    private static int chooseAbyssFloorY(ServerLevel level, SpawnEntry entry, MarineColumn column) {
        if (!isBottomCrawler(entry) && !isAnglerfish(entry) && !column.hasAbyssFeatureMatch()) {
            return Integer.MIN_VALUE;
        }
        // "trilobite" entries sit on the floor itself.
        if (isBottomCrawler(entry)) {
            return chooseFloorY(column);
        }

        // Others spawn 2 to 10 blocks above the local floor, kept 2 below the surface. With floor
        // 30 and surface 35 that is 32 to 33.
        int minY = column.localFloorY() + 2;
        int maxY = Math.min(column.localFloorY() + 10, column.surfaceY() - 2);
        return randomBetween(level, minY, maxY);
    }

    /**
     * Band between fractions of floor-to-surface, with minimum clearances from floor and surface.
     * When the clearances cross in a shallow column, randomBetween returns the sentinel.
     */
    private static int randomBand(ServerLevel level, int floorY, int surfaceY, double minBand, double maxBand, int minFloorDistance, int minSurfaceDistance) {
        int span = Math.max(1, surfaceY - floorY);
        int minY = Math.max(floorY + minFloorDistance, floorY + Mth.floor(span * minBand));
        int maxY = Math.min(surfaceY - minSurfaceDistance, floorY + Mth.floor(span * maxBand));
        return randomBetween(level, minY, maxY);
    }

    /**
     * Inclusive on both ends; an empty range yields Integer.MIN_VALUE instead of throwing.
     */
    private static int randomBetween(ServerLevel level, int minY, int maxY) {
        if (minY > maxY) {
            return Integer.MIN_VALUE;
        }
        return Mth.randomBetweenInclusive(level.random, minY, maxY);
    }

    private static boolean isBottomCrawler(SpawnEntry entry) {
        return entry.entityId().getPath().contains("trilobite");
    }

    private static boolean isAnglerfish(SpawnEntry entry) {
        return entry.entityId().getPath().contains("anglerfish");
    }

    /**
     * Finds the topmost water block in the column. The WORLD_SURFACE heightmap minus one is the
     * highest non-air block; if that block is water, climbing from it finds the top.
     */
    private static int findWaterSurfaceY(ServerLevel level, LevelChunk chunk, int x, int z) {
        int minY = level.getMinBuildHeight() + 1;
        int top = level.getMaxBuildHeight() - 1;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int heightmapY = Mth.clamp(chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1, minY, top);
        cursor.set(x, heightmapY, z);
        if (level.getFluidState(cursor).is(FluidTags.WATER)) {
            return climbWaterSurface(level, cursor, top);
        }

        // Otherwise a block without water covers the column, so it scans down from at least y 76
        // to y 48 (or the world bottom, if higher).
        int startY = Math.min(top, Math.max(heightmapY, 76));
        int bottomY = Math.max(minY, 48);
        for (int y = startY; y >= bottomY; y--) {
            cursor.set(x, y, z);
            if (level.getFluidState(cursor).is(FluidTags.WATER)) {
                return climbWaterSurface(level, cursor, top);
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Moves the cursor up while the block above is water and stops at the build top. The cursor is
     * mutated and its final y is returned.
     */
    private static int climbWaterSurface(ServerLevel level, BlockPos.MutableBlockPos cursor, int top) {
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos(cursor.getX(), cursor.getY() + 1, cursor.getZ());
        while (cursor.getY() < top) {
            above.set(cursor.getX(), cursor.getY() + 1, cursor.getZ());
            if (!level.getFluidState(above).is(FluidTags.WATER)) {
                break;
            }
            cursor.move(0, 1, 0);
        }
        return cursor.getY();
    }

    /**
     * Finds the first solid non-water block below the surface. The OCEAN_FLOOR heightmap guess is
     * tried first, clamped under the surface.
     */
    private static int findLocalSeaFloorY(ServerLevel level, LevelChunk chunk, int x, int z, int surfaceY) {
        int minY = level.getMinBuildHeight() + 1;
        int topY = Math.max(minY, surfaceY - 1);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int oceanFloorY = Mth.clamp(chunk.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 1, minY, topY);
        cursor.set(x, oceanFloorY, z);
        if (isSolidSeaFloor(level, cursor)) {
            return oceanFloorY;
        }

        // Fallback window of ±24 around the guess, capped at one below the surface. A guess of 30
        // under surface 62 scans 54 down to 6.
        int startY = Math.min(topY, oceanFloorY + SEA_FLOOR_FALLBACK_SCAN);
        int bottomY = Math.max(minY, oceanFloorY - SEA_FLOOR_FALLBACK_SCAN);
        for (int y = startY; y >= bottomY; y--) {
            cursor.set(x, y, z);
            if (isSolidSeaFloor(level, cursor)) {
                return cursor.getY();
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Solid means the block blocks motion and holds no water, so a waterlogged solid block does
     * not count as floor.
     */
    private static boolean isSolidSeaFloor(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.blocksMotion() && !state.getFluidState().is(FluidTags.WATER);
    }

    /**
     * Two stacked water blocks, the chosen y and the one above, so the mob starts fully submerged.
     */
    private static boolean isWaterColumn(ServerLevel level, BlockPos pos) {
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos(pos.getX(), pos.getY() + 1, pos.getZ());
        return level.getFluidState(pos).is(FluidTags.WATER) && level.getFluidState(above).is(FluidTags.WATER);
    }

    private static boolean isRuntimeOceanColumn(ServerLevel level, int x, int surfaceY, int z) {
        return AncientTerrainDamage.isOceanBiome(runtimeSurfaceBiome(level, x, surfaceY, z));
    }

    /**
     * Clamped into the build range so a sentinel or out-of-range surface still gives a valid biome
     * lookup.
     */
    private static Holder<Biome> runtimeSurfaceBiome(ServerLevel level, int x, int surfaceY, int z) {
        int y = Mth.clamp(surfaceY, level.getMinBuildHeight() + 1, level.getMaxBuildHeight() - 1);
        return level.getBiome(new BlockPos(x, y, z));
    }

    /**
     * Returns true only when the mob was added to the level. Checks run cheapest first: entity
     * type, water, marine spawn rules, collision box. The entity is only created after all of
     * these pass.
     */
    private static boolean spawnMob(ServerLevel level, SpawnEntry entry, BlockPos pos) {
        EntityType<? extends Mob> type = entry.entityType();
        if (type == null) {
            return false;
        }
        if (!isWaterColumn(level, pos)) {
            return false;
        }
        if (!AncientSpawnRules.canSpawnFromMarineSpawner(type, level, pos, entry.zone())) {
            return false;
        }

        // Centred on the block on x and z, with feet at the block's bottom.
        double spawnX = pos.getX() + 0.5D;
        double spawnY = pos.getY();
        double spawnZ = pos.getZ() + 0.5D;
        if (!level.noCollision(type.getSpawnAABB(spawnX, spawnY, spawnZ))) {
            return false;
        }

        Mob mob = type.create(level);
        if (mob == null) {
            return false;
        }

        // The position must be set before the spawn-position event check, which reads the mob's
        // location. The yaw is random.
        mob.moveTo(spawnX, spawnY, spawnZ, level.random.nextFloat() * 360.0F, 0.0F);
        if (!EventHooks.checkSpawnPosition(mob, level, MobSpawnType.NATURAL)) {
            return false;
        }

        // finalizeSpawn runs before adding the mob, so the spawn-time setup it does is in place
        // when the entity joins the level.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
        level.addFreshEntityWithPassengers(mob);
        return true;
    }

    /**
     * The key includes the player's current chunk, so moving into another chunk forces a recount
     * even inside the 40-tick window.
     */
    private static int countNearbyMarineCached(ServerLevel level, ServerPlayer player, SpawnPressure pressure, long gameTime) {
        NearbyCountKey key = NearbyCountKey.total(level, player, pressure.totalCapRadius(), pressure.totalCapVerticalRadius(), pressure.maxLocalMarine());
        CachedNearbyCount cached = NEARBY_COUNT_CACHE.get(key);
        if (cached != null && gameTime - cached.gameTime() < NEARBY_COUNT_CACHE_TICKS) {
            return cached.count();
        }

        int count = countNearbyMarine(level, player.blockPosition(), pressure.totalCapRadius(), pressure.totalCapVerticalRadius(), pressure.maxLocalMarine());
        cacheNearbyCount(key, gameTime, count);
        return count;
    }

    /**
     * Same caching as the total count, keyed additionally by entity type and by the entry's own
     * radii and cap.
     */
    private static int countNearbyTypeCached(ServerLevel level, ServerPlayer player, SpawnEntry entry, EntityType<? extends Mob> type, int localCap, long gameTime) {
        NearbyCountKey key = NearbyCountKey.type(level, player, type, entry.capRadius(), entry.capVerticalRadius(), localCap);
        CachedNearbyCount cached = NEARBY_COUNT_CACHE.get(key);
        if (cached != null && gameTime - cached.gameTime() < NEARBY_COUNT_CACHE_TICKS) {
            return cached.count();
        }

        int count = countNearbyType(level, player.blockPosition(), entry.capRadius(), entry.capVerticalRadius(), type, localCap);
        cacheNearbyCount(key, gameTime, count);
        return count;
    }

    /**
     * Trimmed only after the map exceeds its limit, then the fresh count is stored.
     */
    private static void cacheNearbyCount(NearbyCountKey key, long gameTime, int count) {
        if (NEARBY_COUNT_CACHE.size() > NEARBY_COUNT_CACHE_LIMIT) {
            AncientTerrainDamage.trimCache(NEARBY_COUNT_CACHE, NEARBY_COUNT_CACHE_LIMIT);
        }
        NEARBY_COUNT_CACHE.put(key, new CachedNearbyCount(gameTime, count));
    }

    /**
     * Age-based sweep at four times each freshness window, so entries that are no longer read are
     * still evicted.
     */
    private static void trimRuntimeCaches(long gameTime) {
        NEARBY_COUNT_CACHE.entrySet().removeIf(entry -> gameTime - entry.getValue().gameTime() > NEARBY_COUNT_CACHE_TICKS * 4L);
        COLUMN_CACHE.entrySet().removeIf(entry -> gameTime - entry.getValue().gameTime() > COLUMN_CACHE_TICKS * 4L);
    }

    /**
     * The 1x1x1 block box inflated by 128 horizontally and 72 vertically, 257 by 145 blocks. The
     * limit is passed along so the count needs go no higher than the cap.
     */
    private static int countNearbyMarine(ServerLevel level, BlockPos center, double horizontalRadius, double verticalRadius, int limit) {
        AABB bounds = new AABB(center).inflate(horizontalRadius, verticalRadius, horizontalRadius);
        return EntitySearchUtil.countEntitiesUpTo(level, AncientMarineMonster.class, bounds, LivingEntity::isAlive, limit);
    }

    private static int countNearbyType(ServerLevel level, BlockPos center, double horizontalRadius, double verticalRadius, EntityType<? extends Mob> type, int limit) {
        AABB bounds = new AABB(center).inflate(horizontalRadius, verticalRadius, horizontalRadius);
        // Matches any living Mob whose type is the exact entry type, whether or not it is a marine
        // monster.
        return EntitySearchUtil.countEntitiesUpTo(level, Mob.class, bounds, mob -> mob.isAlive() && mob.getType() == type, limit);
    }

    private static String formatPos(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static String biomeId(Holder<Biome> biome) {
        // Holders with no registry key print as "unregistered".
        return biome.unwrapKey().map(key -> key.location().toString()).orElse("unregistered");
    }

    private static String entityId(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
    }

    /**
     * Radii are rounded up with ceil so equal doubles map to equal keys. type is null for the
     * total marine count, which keeps it apart from per-type counts.
     */
    private record NearbyCountKey(int levelIdentity, UUID playerId, long playerChunk, @Nullable EntityType<? extends Mob> type, int horizontalRadius, int verticalRadius, int limit) {
        private static NearbyCountKey total(ServerLevel level, ServerPlayer player, double horizontalRadius, double verticalRadius, int limit) {
            return create(level, player, null, horizontalRadius, verticalRadius, limit);
        }

        private static NearbyCountKey type(ServerLevel level, ServerPlayer player, EntityType<? extends Mob> type, double horizontalRadius, double verticalRadius, int limit) {
            return create(level, player, type, horizontalRadius, verticalRadius, limit);
        }

        private static NearbyCountKey create(ServerLevel level, ServerPlayer player, @Nullable EntityType<? extends Mob> type, double horizontalRadius, double verticalRadius, int limit) {
            ChunkPos chunkPos = player.chunkPosition();
            return new NearbyCountKey(System.identityHashCode(level), player.getUUID(), ChunkPos.asLong(chunkPos.x, chunkPos.z), type, Mth.ceil(horizontalRadius), Mth.ceil(verticalRadius), limit);
        }
    }

    private record CachedNearbyCount(long gameTime, int count) {
    }

    /**
     * levelIdentity uses identityHashCode, so distinct level instances usually get separate
     * entries for the same x/z.
     */
    private record ColumnCacheKey(int levelIdentity, int x, int z) {
    }

    private record CachedColumnAttempt(long gameTime, ColumnAttemptResult result) {
    }

    /**
     * Failure reasons carried in SpawnAttemptResult and ColumnAttemptResult. toString returns the
     * snake_case label, not the constant name.
     */
    private enum DebugFailure {
        NO_CONFIG_ENTRY("no_config_entry"),
        ENTITY_UNRESOLVED("entity_unresolved"),
        CHANCE_ROLL_FAILED("chance_roll_failed"),
        ENTRY_CAP_REACHED("entry_cap_reached"),
        OUTSIDE_WORLD_BORDER("outside_world_border"),
        CHUNK_NOT_LOADED("chunk_not_loaded"),
        NATURAL_SPAWNING_BLOCKED("natural_spawning_blocked"),
        NOT_SURFACE_OCEAN("surface_biome_not_ocean"),
        INVALID_WATER_COLUMN("invalid_water_column"),
        NOT_ABYSS_INTERIOR("not_abyss_interior"),
        NORMAL_ZONE_IN_ABYSS("normal_zone_in_abyss"),
        INVALID_HEIGHT_BAND("invalid_height_band"),
        NOT_WATER_COLUMN("not_water_column"),
        TOO_CLOSE_TO_PLAYER("too_close_to_player"),
        PLACEMENT_FAILED("spawn_placement_failed"),
        SPAWN_RULES_FAILED("spawn_rules_failed"),
        ENTITY_CREATE_FAILED("entity_create_failed"),
        ENTITY_RULES_FAILED("entity_spawn_rules_failed"),
        COLLISION_FAILED("collision_failed"),
        EVENT_HOOK_FAILED("event_hook_failed");

        private final String label;

        DebugFailure(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Water column as sampled: surface and local floor heights, plus abyss data when the column
     * lies in a located site.
     */
    private record MarineColumn(
            int surfaceY,
            int localFloorY,
            @Nullable AbyssColumn abyssColumn,
            @Nullable AbyssDetailSample abyssDetail
    ) {

        private boolean abyssInterior() {
            return abyssColumn != null && abyssColumn.zone() == AbyssZone.INTERIOR;
        }

        /**
         * Inside an abyss interior, heights are measured from the site's basin floor rather than
         * the local heightmap floor.
         */
        private int marineFloorY() {
            return abyssInterior() ? abyssColumn.basinFloorY() : localFloorY;
        }

        /**
         * True only with a detail sample, which exists only for interior columns, and at least one
         * feature flag set, including shelf or route on the abyss column.
         */
        private boolean hasAbyssFeatureMatch() {
            return abyssDetail != null && (
                    abyssDetail.hasCavity()
                            || abyssDetail.terraceZone()
                            || abyssDetail.ridgeZone()
                            || abyssDetail.crystalAnchor()
                            || abyssColumn != null && (abyssColumn.shelf() || abyssColumn.route())
            );
        }

        private String abyssZoneLabel() {
            return abyssColumn == null ? "none" : abyssColumn.zone().toString();
        }
    }

    /**
     * Success has a position and empty detail; failure has a reason and detail text and a null
     * position.
     */
    private record SpawnAttemptResult(@Nullable BlockPos pos, @Nullable DebugFailure failure, String detail) {
        private static SpawnAttemptResult success(BlockPos pos) {
            return new SpawnAttemptResult(pos, null, "");
        }

        private static SpawnAttemptResult failure(DebugFailure failure, String detail) {
            return new SpawnAttemptResult(null, failure, detail);
        }
    }

    /**
     * Same pattern as SpawnAttemptResult, with a MarineColumn in place of a position.
     */
    private record ColumnAttemptResult(@Nullable MarineColumn column, @Nullable DebugFailure failure, String detail) {
        private static ColumnAttemptResult success(MarineColumn column) {
            return new ColumnAttemptResult(column, null, "");
        }

        private static ColumnAttemptResult failure(DebugFailure failure, String detail) {
            return new ColumnAttemptResult(null, failure, detail);
        }
    }

    /**
     * Per-player tuning built by spawnPressureForPlayer. The two derived values below clamp entry
     * settings against the multiplier and bonus.
     */
    private record SpawnPressure(
            boolean abyssOnly,
            int groupsPerPlayer,
            int maxLocalMarine,
            double totalCapRadius,
            double totalCapVerticalRadius,
            double minPlayerDistance,
            double maxPlayerDistance,
            int entrySelectionAttempts,
            int companionAttempts,
            int localCapMultiplier,
            int groupSizeBonus
    ) {
        /**
         * Never below the entry's own cap and at most 64. With localCap 6 and multiplier 1 the
         * result is 6.
         */
        private int effectiveLocalCap(SpawnEntry entry) {
            return Mth.clamp(entry.localCap() * localCapMultiplier, entry.localCap(), 64);
        }

        /**
         * At least the entry's sampled size and at most 8. A base of 3 with bonus 0 stays 3.
         */
        private int sampleGroupSize(SpawnEntry entry, RandomSource random) {
            int baseSize = entry.sampleGroupSize(random);
            return Mth.clamp(baseSize + groupSizeBonus, baseSize, 8);
        }
    }
}
