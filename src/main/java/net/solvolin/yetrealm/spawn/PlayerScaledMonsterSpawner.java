/*
 * Adds extra natural spawning around each living, non-spectator player whose spawn multiplier from
 * SpawnMultiplierHelper is above 1, on top of the normal spawner. Each tick, tick adds the
 * multiplier's surplus to a per-player sweep budget, counts nearby mobs per category (cached for a
 * short interval), then spends whole sweeps on randomly picked categories that are still below
 * their cap. A sweep picks loaded chunks near the player and a random column position, and
 * spawnMobsForPosition walks up to three packs from there, mostly following the vanilla
 * natural-spawn checks. All loops are bounded by wall-clock deadlines scaled by the multiplier,
 * and per-player state is pruned when players leave.
 */
package net.solvolin.yetrealm.spawn;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.solvolin.yetrealm.util.SpawnMultiplierHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSpawnOverride;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Extra natural monster spawning sweeps around each player.
 *
 * <p>The extra pressure from the multiplier is smoothed across ticks through a per-player sweep
 * budget, and each sweep samples a bounded number of loaded chunks around the player.</p>
 */
public final class PlayerScaledMonsterSpawner implements CustomSpawner {
    /**
     * One shared instance; its two maps carry per-player state from one tick to the next.
     */
    public static final PlayerScaledMonsterSpawner INSTANCE = new PlayerScaledMonsterSpawner();

    /**
     * Every category except MISC, in enum order; the counting and category-picking loops both
     * iterate this array.
     */
    private static final MobCategory[] SPAWNING_CATEGORIES = Arrays.stream(MobCategory.values())
        .filter(category -> category != MobCategory.MISC)
        .toArray(MobCategory[]::new);
    private static final int BASE_EXTRA_CHUNK_ATTEMPTS_PER_SWEEP = 3;
    private static final int BASE_MAX_SWEEPS_PER_PLAYER_PER_TICK = 2;
    private static final int MAX_STORED_SWEEP_BUDGET = 64;
    /**
     * In game ticks; at 20 ticks per second a cached nearby count is reused for up to two seconds.
     */
    private static final int NEARBY_COUNT_REFRESH_INTERVAL = 40;
    /**
     * Half a millisecond of extra spawning work per tick at multiplier 1; scaleWorkBudget raises
     * it for larger multipliers.
     */
    private static final long BASE_MAX_EXTRA_SPAWN_WORK_NANOS_PER_TICK = 500_000L;
    private static final long BASE_MAX_EXTRA_SPAWN_WORK_NANOS_PER_PLAYER = 220_000L;
    /**
     * Radius in chunks, inclusive, so chunks are sampled from a 17 by 17 square centred on the
     * player's chunk.
     */
    private static final int PLAYER_SPAWN_CHUNK_RADIUS = 8;
    private static final double SHARED_SPAWN_PROTECTION_DISTANCE = 24.0D;

    /**
     * Fractional sweeps carried between ticks per player UUID, kept between 0 and
     * MAX_STORED_SWEEP_BUDGET.
     */
    private final Map<UUID, Double> extraSpawnSweepBudget = new HashMap<>();
    /**
     * Keyed by player, category and cap, so a change in cap from a new multiplier makes a fresh
     * entry rather than reusing a count bounded by the old cap.
     */
    private final Map<NearbyCountKey, CachedNearbyCount> nearbyCountCache = new HashMap<>();

    private PlayerScaledMonsterSpawner() {
    }

    @Override
    public int tick(ServerLevel level, boolean spawnEnemies, boolean spawnFriendlies) {
        if (level.isDebug() || (!spawnEnemies && !spawnFriendlies)) {
            return 0;
        }
        // With no stored state there is nothing to prune, so the helper can cheaply decide the
        // whole tick is unneeded; once state exists the loop must run so departed players get
        // removed.
        if (extraSpawnSweepBudget.isEmpty() && nearbyCountCache.isEmpty()) {
            if (!SpawnMultiplierHelper.hasModifiedSpawnMultiplier(level)) {
                return 0;
            }
        }

        int totalSpawned = 0;
        long gameTime = level.getGameTime();
        // The whole-tick deadline uses the highest multiplier among players, so the shared work
        // budget grows with the most demanding player.
        long tickDeadlineNanos = System.nanoTime() + getExtraSpawnWorkNanosPerTick(getMaxPlayerSpawnMultiplier(level));
        // Null when both maps start empty, which skips pruning; entries created during this tick
        // are then pruned from the next tick on.
        Set<UUID> activePlayers = extraSpawnSweepBudget.isEmpty() && nearbyCountCache.isEmpty() ? null : new HashSet<>();
        for (ServerPlayer player : level.players()) {
            // Checked before each player, so in a slow tick players later in the list get no extra
            // spawning at all.
            if (System.nanoTime() >= tickDeadlineNanos) {
                break;
            }
            if (!player.isAlive() || player.isSpectator()) {
                continue;
            }

            UUID playerId = player.getUUID();
            if (activePlayers != null) {
                activePlayers.add(playerId);
            }
            double multiplier = SpawnMultiplierHelper.getSpawnMultiplier(player);
            if (multiplier <= 1.0D) {
                // Dropping the budget means a player returning above 1 starts accumulating from
                // zero.
                extraSpawnSweepBudget.remove(playerId);
                continue;
            }

            // Each tick adds the surplus over 1. For example, a multiplier of 2.5 adds 1.5: the
            // first tick has 1.5 and runs one sweep, leaving 0.5; the next has 2.0 and runs two
            // sweeps, leaving 0.
            double budget = extraSpawnSweepBudget.getOrDefault(playerId, 0.0D) + (multiplier - 1.0D);
            int sweepsThisTick = Math.min(getMaxSweepsPerPlayerPerTick(multiplier), Mth.floor(budget));
            Map<MobCategory, Integer> nearbyCounts = new EnumMap<>(MobCategory.class);
            Map<MobCategory, Integer> nearbyCaps = new EnumMap<>(MobCategory.class);
            // The per-player deadline never extends past the tick deadline.
            long playerDeadlineNanos = Math.min(
                tickDeadlineNanos,
                System.nanoTime() + getExtraSpawnWorkNanosPerPlayer(multiplier)
            );

            for (MobCategory category : SPAWNING_CATEGORIES) {
                // When time runs out mid-loop, uncounted categories are simply absent from both
                // maps and pickSpawnCategory skips them.
                if (System.nanoTime() >= playerDeadlineNanos) {
                    break;
                }
                if (!canSpawnCategory(level, category, spawnEnemies, spawnFriendlies)) {
                    continue;
                }

                int cap = SpawnMultiplierHelper.getNearbyMobCap(category, multiplier);
                nearbyCounts.put(category, countNearbyMobsCached(level, player, category, gameTime, cap));
                nearbyCaps.put(category, cap);
            }

            for (int sweep = 0; sweep < sweepsThisTick && System.nanoTime() < playerDeadlineNanos; sweep++) {
                MobCategory category = pickSpawnCategory(level, nearbyCounts, nearbyCaps);
                if (category == null) {
                    break;
                }

                int spawned = spawnSweepNearPlayer(
                    level,
                    player,
                    category,
                    multiplier,
                    nearbyCaps.get(category) - nearbyCounts.get(category),
                    playerDeadlineNanos
                );
                totalSpawned += spawned;
                // Later sweeps this tick see the new count; only this local map changes, while the
                // cache keeps its sampled count until it refreshes.
                nearbyCounts.computeIfPresent(category, (ignored, value) -> value + spawned);
                // A sweep costs one budget unit whether or not it spawned anything.
                budget -= 1.0D;
            }

            // Leftover budget is carried; a deadline that cut sweeps short leaves more stored, up
            // to 64.
            extraSpawnSweepBudget.put(playerId, Mth.clamp(budget, 0.0D, (double)MAX_STORED_SWEEP_BUDGET));
        }
        if (activePlayers != null) {
            extraSpawnSweepBudget.keySet().removeIf(uuid -> !activePlayers.contains(uuid));
            // Cache entries are also dropped 160 ticks after they were last sampled, four refresh
            // intervals.
            nearbyCountCache.entrySet().removeIf(entry ->
                !activePlayers.contains(entry.getKey().playerId())
                    || gameTime - entry.getValue().gameTime() > 160L
            );
        }
        return totalSpawned;
    }

    /**
     * Returns the stored count while it is under NEARBY_COUNT_REFRESH_INTERVAL ticks old,
     * otherwise recounts through the helper bounded by cap and stores the result with the current
     * game time.
     */
    private int countNearbyMobsCached(ServerLevel level, ServerPlayer player, MobCategory category, long gameTime, int cap) {
        NearbyCountKey key = new NearbyCountKey(player.getUUID(), category, cap);
        CachedNearbyCount cached = nearbyCountCache.get(key);
        if (cached != null && gameTime - cached.gameTime() < NEARBY_COUNT_REFRESH_INTERVAL) {
            return cached.count();
        }

        int count = SpawnMultiplierHelper.countNearbyMobsUpTo(level, player, category, cap);
        nearbyCountCache.put(key, new CachedNearbyCount(gameTime, count));
        return count;
    }

    private static boolean canSpawnCategory(ServerLevel level, MobCategory category, boolean spawnEnemies, boolean spawnFriendlies) {
        // On peaceful only friendly categories pass, whatever the flags say.
        if (level.getDifficulty() == Difficulty.PEACEFUL && !category.isFriendly()) {
            return false;
        }
        // Friendly categories need spawnFriendlies and the others need spawnEnemies.
        return (spawnFriendlies || !category.isFriendly())
            && (spawnEnemies || category.isFriendly());
    }

    /**
     * Chooses uniformly among categories that were counted and are below cap: the k-th eligible
     * category replaces the current choice with probability 1/k, so with three eligible each ends
     * up chosen with chance one third. Returns null when none is eligible.
     */
    @Nullable
    private static MobCategory pickSpawnCategory(
        ServerLevel level,
        Map<MobCategory, Integer> nearbyCounts,
        Map<MobCategory, Integer> nearbyCaps
    ) {
        MobCategory selected = null;
        int candidateCount = 0;
        for (MobCategory category : SPAWNING_CATEGORIES) {
            Integer count = nearbyCounts.get(category);
            Integer cap = nearbyCaps.get(category);
            if (count == null || cap == null || count >= cap) {
                continue;
            }

            candidateCount++;
            if (level.random.nextInt(candidateCount) == 0) {
                selected = category;
            }
        }
        return selected;
    }

    /**
     * Makes up to getChunkAttemptsPerSweep attempts, each picking a loaded chunk and a random
     * position in it, and stops early once remainingCap mobs have spawned or the deadline passes.
     * Attempts with no usable chunk or a position on the lowest build layer are spent without
     * spawning.
     */
    private static int spawnSweepNearPlayer(
        ServerLevel level,
        ServerPlayer player,
        MobCategory category,
        double multiplier,
        int remainingCap,
        long deadlineNanos
    ) {
        if (remainingCap <= 0) {
            return 0;
        }

        int totalSpawned = 0;
        int chunkAttempts = getChunkAttemptsPerSweep(multiplier);
        for (int attempt = 0; attempt < chunkAttempts && totalSpawned < remainingCap && System.nanoTime() < deadlineNanos; attempt++) {
            LevelChunk chunk = pickLoadedChunkAroundPlayer(level, player);
            if (chunk == null) {
                continue;
            }

            BlockPos randomPos = getRandomPosWithin(level, chunk);
            // getRandomPosWithin can return the minimum build height itself; such positions are
            // skipped.
            if (randomPos.getY() < level.getMinBuildHeight() + 1) {
                continue;
            }

            // Passes what is left of the cap so spawns across attempts never exceed remainingCap
            // in total.
            totalSpawned += spawnMobsForPosition(level, chunk, randomPos, category, multiplier, remainingCap - totalSpawned, deadlineNanos);
        }
        return totalSpawned;
    }

    /**
     * Starts at 1, so the result is never below 1 even with no eligible players.
     */
    private static double getMaxPlayerSpawnMultiplier(ServerLevel level) {
        double maxMultiplier = 1.0D;
        for (ServerPlayer player : level.players()) {
            if (player.isAlive() && !player.isSpectator()) {
                maxMultiplier = Math.max(maxMultiplier, SpawnMultiplierHelper.getSpawnMultiplier(player));
            }
        }
        return maxMultiplier;
    }

    /**
     * At least two sweeps per tick; a multiplier clamped to 2.5 allows ceil(2.5) = 3.
     */
    private static int getMaxSweepsPerPlayerPerTick(double multiplier) {
        return Math.max(BASE_MAX_SWEEPS_PER_PLAYER_PER_TICK, Mth.ceil(SpawnMultiplierHelper.clampMultiplier(multiplier)));
    }

    /**
     * Grows with the square root of the surplus: a clamped multiplier of 2.5 gives 3 +
     * floor(sqrt(1.5)) = 4 attempts, and 10 gives 3 + 3 = 6.
     */
    private static int getChunkAttemptsPerSweep(double multiplier) {
        double extraMultiplier = Math.max(0.0D, SpawnMultiplierHelper.clampMultiplier(multiplier) - 1.0D);
        return BASE_EXTRA_CHUNK_ATTEMPTS_PER_SWEEP + Mth.floor(Math.sqrt(extraMultiplier));
    }

    private static long getExtraSpawnWorkNanosPerTick(double multiplier) {
        return scaleWorkBudget(BASE_MAX_EXTRA_SPAWN_WORK_NANOS_PER_TICK, multiplier);
    }

    private static long getExtraSpawnWorkNanosPerPlayer(double multiplier) {
        return scaleWorkBudget(BASE_MAX_EXTRA_SPAWN_WORK_NANOS_PER_PLAYER, multiplier);
    }

    /**
     * Multiplies the base by the clamped multiplier but never returns less than the base; for
     * example 500,000 ns at 2.5 becomes 1,250,000 ns.
     */
    private static long scaleWorkBudget(long baseNanos, double multiplier) {
        double scale = Math.max(1.0D, SpawnMultiplierHelper.clampMultiplier(multiplier));
        return Math.max(baseNanos, Math.round((double)baseNanos * scale));
    }

    @Nullable
    private static LevelChunk pickLoadedChunkAroundPlayer(ServerLevel level, ServerPlayer player) {
        ChunkPos playerChunk = player.chunkPosition();
        RandomSource random = level.random;
        // Up to four random tries; getChunkNow only returns chunks that are already loaded, so
        // this never loads or generates a chunk.
        for (int tries = 0; tries < 4; tries++) {
            int chunkX = playerChunk.x + Mth.nextInt(random, -PLAYER_SPAWN_CHUNK_RADIUS, PLAYER_SPAWN_CHUNK_RADIUS);
            int chunkZ = playerChunk.z + Mth.nextInt(random, -PLAYER_SPAWN_CHUNK_RADIUS, PLAYER_SPAWN_CHUNK_RADIUS);
            LevelChunk chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
            if (chunk == null) {
                continue;
            }

            ChunkPos chunkPos = chunk.getPos();
            // The chunk's corner block must be inside the world border and the chunk must allow
            // natural spawning.
            if (level.getWorldBorder().isWithinBounds(chunkPos.getWorldPosition()) && level.isNaturalSpawningAllowed(chunkPos)) {
                return chunk;
            }
        }
        return null;
    }

    /**
     * Runs up to three packs from the same origin, each a random walk at the origin's Y. The first
     * position in a pack that passes the distance checks chooses the spawn type, and the pack size
     * is then redrawn from that type's min and max counts. Returns the number of mobs added,
     * stopping at remainingCap, the cluster size or the deadline.
     */
    private static int spawnMobsForPosition(ServerLevel level, ChunkAccess chunk, BlockPos pos, MobCategory category, double multiplier, int remainingCap, long deadlineNanos) {
        StructureManager structureManager = level.structureManager();
        ChunkGenerator chunkGenerator = level.getChunkSource().getGenerator();
        int originY = pos.getY();
        BlockState stateAtOrigin = chunk.getBlockState(pos);
        // An origin inside a redstone-conducting block cannot host a spawn, so the whole position
        // is abandoned.
        if (stateAtOrigin.isRedstoneConductor(chunk, pos)) {
            return 0;
        }

        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        int totalSpawned = 0;
        for (int pack = 0; pack < 3 && totalSpawned < remainingCap && System.nanoTime() < deadlineNanos; pack++) {
            int currentX = pos.getX();
            int currentZ = pos.getZ();
            MobSpawnSettings.SpawnerData spawnData = null;
            SpawnGroupData spawnGroupData = null;
            // A provisional attempt count from 0 to 4, used until a spawn type is chosen.
            int attemptsForPack = Mth.ceil(level.random.nextFloat() * 4.0F);
            int spawnedInCurrentGroup = 0;
            for (int spawnAttempt = 0; spawnAttempt < attemptsForPack && totalSpawned < remainingCap && System.nanoTime() < deadlineNanos; spawnAttempt++) {
                // Each step moves between -5 and 5 blocks on each axis, and steps accumulate
                // across the pack.
                currentX += level.random.nextInt(6) - level.random.nextInt(6);
                currentZ += level.random.nextInt(6) - level.random.nextInt(6);
                mutablePos.set(currentX, originY, currentZ);
                double spawnX = currentX + 0.5D;
                double spawnZ = currentZ + 0.5D;
                // A distance of -1 means no range limit on the search.
                Player nearestPlayer = level.getNearestPlayer(spawnX, originY, spawnZ, -1.0D, false);
                if (nearestPlayer == null) {
                    continue;
                }

                // Squared distance; every threshold it is compared against is squared as well.
                double distanceToPlayer = nearestPlayer.distanceToSqr(spawnX, originY, spawnZ);
                if (!isRightDistanceToPlayerAndSpawnPoint(level, chunk, mutablePos, distanceToPlayer, multiplier)) {
                    continue;
                }

                if (spawnData == null) {
                    Optional<MobSpawnSettings.SpawnerData> selectedSpawn = getRandomSpawnMobAt(
                        level,
                        structureManager,
                        chunkGenerator,
                        category,
                        level.random,
                        mutablePos
                    );
                    if (selectedSpawn.isEmpty()) {
                        // No spawnable type here ends this pack, though the next pack still tries
                        // from the origin.
                        break;
                    }
                    spawnData = selectedSpawn.get();
                    // Replaces the provisional count with a value from minCount to maxCount
                    // inclusive.
                    attemptsForPack = spawnData.minCount + level.random.nextInt(1 + spawnData.maxCount - spawnData.minCount);
                }

                // Later positions in the pack reuse the chosen type, which is rechecked against
                // whatever biome or structure the walk has reached.
                if (!isValidSpawnPositionForType(level, structureManager, chunkGenerator, category, spawnData, mutablePos, distanceToPlayer)) {
                    continue;
                }

                Mob mob = getMobForSpawn(level, spawnData.type);
                if (mob == null) {
                    continue;
                }
                mob.moveTo(spawnX, originY, spawnZ, level.random.nextFloat() * 360.0F, 0.0F);
                if (isValidPositionForMob(level, mob, distanceToPlayer)) {
                    // Each mob's returned group data is passed to the next mob in the same pack,
                    // so pack members can share spawn setup.
                    spawnGroupData = mob.finalizeSpawn(
                        level,
                        level.getCurrentDifficultyAt(mob.blockPosition()),
                        MobSpawnType.NATURAL,
                        spawnGroupData
                    );
                    level.addFreshEntityWithPassengers(mob);
                    totalSpawned++;
                    spawnedInCurrentGroup++;
                    // The cluster limit is compared with the total across all packs from this
                    // position, not just the current pack.
                    if (totalSpawned >= remainingCap || totalSpawned >= EventHooks.getMaxSpawnClusterSize(mob)) {
                        return totalSpawned;
                    }
                    // Reaching the mob's group limit ends this pack only; the next pack starts
                    // counting again from zero.
                    if (mob.isMaxGroupSizeReached(spawnedInCurrentGroup)) {
                        break;
                    }
                }
            }
        }
        return totalSpawned;
    }

    private static boolean isRightDistanceToPlayerAndSpawnPoint(
        ServerLevel level,
        ChunkAccess chunk,
        BlockPos.MutableBlockPos pos,
        double distanceToPlayer,
        double multiplier
    ) {
        double minDistance = SpawnMultiplierHelper.getNaturalSpawnMinDistance(multiplier);
        // Squared comparison, so a minimum distance of 24 rejects positions within 576 squared
        // blocks of the nearest player.
        if (distanceToPlayer <= minDistance * minDistance) {
            return false;
        }

        Vec3 center = new Vec3((double)pos.getX() + 0.5D, (double)pos.getY(), (double)pos.getZ() + 0.5D);
        // Positions within 24 blocks of the world's shared spawn point are rejected.
        if (level.getSharedSpawnPos().closerToCenterThan(center, SHARED_SPAWN_PROTECTION_DISTANCE)) {
            return false;
        }

        // The walk can leave the origin chunk; positions in another chunk must have natural
        // spawning allowed there.
        return Objects.equals(new ChunkPos(pos), chunk.getPos()) || level.isNaturalSpawningAllowed(pos);
    }

    private static boolean isValidSpawnPositionForType(
        ServerLevel level,
        StructureManager structureManager,
        ChunkGenerator generator,
        MobCategory category,
        MobSpawnSettings.SpawnerData spawnData,
        BlockPos.MutableBlockPos pos,
        double distanceToPlayer
    ) {
        EntityType<?> entityType = spawnData.type;
        if (entityType.getCategory() == MobCategory.MISC) {
            return false;
        }
        // Types that cannot spawn far from a player are rejected beyond their category's despawn
        // distance.
        if (!entityType.canSpawnFarFromPlayer()
            && distanceToPlayer > entityType.getCategory().getDespawnDistance() * entityType.getCategory().getDespawnDistance()) {
            return false;
        }
        // Checks the chosen entry is still in the spawn list at this position, then placement
        // rules, spawn rules and a collision-free spawn box centred on the block.
        if (entityType.canSummon() && canSpawnMobAt(level, structureManager, generator, category, spawnData, pos)) {
            if (!SpawnPlacements.isSpawnPositionOk(entityType, level, pos)) {
                return false;
            } else {
                return SpawnPlacements.checkSpawnRules(entityType, level, MobSpawnType.NATURAL, pos, level.random)
                    && level.noCollision(entityType.getSpawnAABB((double)pos.getX() + 0.5D, (double)pos.getY(), (double)pos.getZ() + 0.5D));
            }
        }
        return false;
    }

    @Nullable
    private static Mob getMobForSpawn(ServerLevel level, EntityType<?> entityType) {
        // Creation failures and entity types that are not mobs both yield null, which the caller
        // treats as a skipped attempt.
        try {
            Entity entity = entityType.create(level);
            return entity instanceof Mob mob ? mob : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isValidPositionForMob(ServerLevel level, Mob mob, double distanceToPlayer) {
        // Rejects a mob that would despawn at once for being past its category's despawn distance,
        // then defers to the NeoForge spawn-position check.
        if (distanceToPlayer > mob.getType().getCategory().getDespawnDistance()
            * mob.getType().getCategory().getDespawnDistance()
            && mob.removeWhenFarAway(distanceToPlayer)) {
            return false;
        }
        return EventHooks.checkSpawnPosition(mob, level, MobSpawnType.NATURAL);
    }

    private static Optional<MobSpawnSettings.SpawnerData> getRandomSpawnMobAt(
        ServerLevel level,
        StructureManager structureManager,
        ChunkGenerator generator,
        MobCategory category,
        RandomSource random,
        BlockPos pos
    ) {
        Holder<Biome> biome = level.getBiome(pos);
        // In biomes tagged for reduced water ambient spawns, water ambient picks fail 98 percent
        // of the time.
        if (category == MobCategory.WATER_AMBIENT && biome.is(BiomeTags.REDUCED_WATER_AMBIENT_SPAWNS) && random.nextFloat() < 0.98F) {
            return Optional.empty();
        }
        // Picks by weight from the list mobsAt builds, returning empty when that list is empty.
        return mobsAt(level, structureManager, generator, category, pos, biome).getRandom(random);
    }

    private static boolean canSpawnMobAt(
        ServerLevel level,
        StructureManager structureManager,
        ChunkGenerator generator,
        MobCategory category,
        MobSpawnSettings.SpawnerData spawnData,
        BlockPos pos
    ) {
        // Builds the list again at the current position so the check reflects where the walk ended
        // up.
        return mobsAt(level, structureManager, generator, category, pos, null).unwrap().contains(spawnData);
    }

    private static WeightedRandomList<MobSpawnSettings.SpawnerData> mobsAt(
        ServerLevel level,
        StructureManager structureManager,
        ChunkGenerator generator,
        MobCategory category,
        BlockPos pos,
        @Nullable Holder<Biome> biome
    ) {
        // Inside Nether fortress bounds, the fortress's MONSTER spawn override replaces the biome
        // list when present; otherwise it falls through to the generator's list.
        if (NaturalSpawner.isInNetherFortressBounds(pos, level, category, structureManager)) {
            Structure fortress = structureManager.registryAccess().registryOrThrow(Registries.STRUCTURE).get(BuiltinStructures.FORTRESS);
            if (fortress != null) {
                StructureSpawnOverride monsterSpawns = fortress.spawnOverrides().get(MobCategory.MONSTER);
                if (monsterSpawns != null) {
                    return EventHooks.getPotentialSpawns(level, category, pos, monsterSpawns.spawns());
                }
            }
        }

        // The biome argument lets callers reuse a holder they already looked up; null means look
        // it up here.
        Holder<Biome> targetBiome = biome != null ? biome : level.getBiome(pos);
        // Both paths pass through EventHooks.getPotentialSpawns, so NeoForge listeners can change
        // the candidate list.
        return EventHooks.getPotentialSpawns(level, category, pos, generator.getMobsAt(targetBiome, structureManager, category, pos));
    }

    private record NearbyCountKey(UUID playerId, MobCategory category, int cap) {
    }

    private record CachedNearbyCount(long gameTime, int count) {
    }

    /**
     * X and Z are uniform within the chunk; Y is uniform from the minimum build height to one
     * above the world-surface heightmap, so positions in caves below the surface are also sampled.
     */
    private static BlockPos getRandomPosWithin(ServerLevel level, LevelChunk chunk) {
        ChunkPos chunkPos = chunk.getPos();
        int x = chunkPos.getMinBlockX() + level.random.nextInt(16);
        int z = chunkPos.getMinBlockZ() + level.random.nextInt(16);
        int maxY = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) + 1;
        int y = Mth.randomBetweenInclusive(level.random, level.getMinBuildHeight(), maxY);
        return new BlockPos(x, y, z);
    }
}
