/*
 * Spawns herds of two mob types around players in the ancient universe dimension, within a 0.5 ms
 * budget shared by all players in one tick. For each living, non-spectator player whose staggered
 * turn has come, a profile is chosen from the biome at the player's feet, nearby tracked mobs are
 * counted through a short-lived static cache, and up to a few groups are rolled by weight. Each
 * group picks an anchor in a ring around the player, scans that column downward for a valid floor,
 * spawns there, then places companions near the anchor. Any successful spawn clears the count
 * cache so later counts include the new mobs.
 */
package net.solvolin.yetrealm.spawn;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.util.EntitySearchUtil;
import net.solvolin.yetrealm.util.StaggeredTickScheduler;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

public final class ForestMegafaunaSpawner implements CustomSpawner {
    /**
     * Single shared instance; the only mutable state is the static count cache, shared by every
     * call.
     */
    public static final ForestMegafaunaSpawner INSTANCE = new ForestMegafaunaSpawner();

    /**
     * Every spawn position must carry this tag, whichever profile is active.
     */
    private static final TagKey<Biome> ANCIENT_UNIVERSE_FOREST_BIOMES = TagKey.create(
        Registries.BIOME,
        ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_universe_forest_biomes")
    );
    /**
     * Selects the grove profile when the player stands in it, and is also that profile's extra
     * required tag for spawn positions.
     */
    private static final TagKey<Biome> PRIMORDIAL_GROVE_MEGFAUNA_BIOMES = TagKey.create(
        Registries.BIOME,
        ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_grove_megafauna_biomes")
    );

    /**
     * Per-player run intervals in ticks, handed to the staggered scheduler; grove players are
     * served more often.
     */
    private static final long TICK_INTERVAL = 60L;
    private static final long PRIMORDIAL_GROVE_TICK_INTERVAL = 40L;
    /**
     * Wall-clock budget for one tick call across all players: 500,000 ns is 0.5 ms, and every loop
     * below stops once it is spent.
     */
    private static final long MAX_WORK_NANOS_PER_TICK = 500_000L;
    /**
     * A cached count is reused while its age is under 60 ticks, so at most 59; the map is trimmed
     * once it holds more than 256 keys.
     */
    private static final long NEARBY_COUNT_CACHE_TICKS = 60L;
    private static final int NEARBY_COUNT_CACHE_LIMIT = 256;
    /**
     * Ring around the player that anchors are drawn from, in blocks; positions closer than 24 are
     * also rejected later.
     */
    private static final double MIN_PLAYER_DISTANCE = 24.0;
    private static final double MAX_PLAYER_DISTANCE = 136.0;
    /**
     * Half-extents of the counting box: the player's one-block box inflated to 289 blocks wide and
     * 193 tall.
     */
    private static final double LOCAL_CAP_RADIUS = 144.0;
    private static final double LOCAL_CAP_VERTICAL_RADIUS = 96.0;
    /**
     * Caps on all tracked mobs in that box; groups per player is the most group attempts per run.
     */
    private static final int TOTAL_LOCAL_CAP = 36;
    private static final int PRIMORDIAL_GROVE_TOTAL_LOCAL_CAP = 56;
    private static final int GROUPS_PER_PLAYER = 2;
    private static final int PRIMORDIAL_GROVE_GROUPS_PER_PLAYER = 3;
    /**
     * Retry limits for entry rolls, anchor columns per group and columns per companion; companions
     * land within 9 blocks of the anchor on each horizontal axis, and a column is scanned at most
     * 24 levels below its first free level.
     */
    private static final int ENTRY_SELECTION_ATTEMPTS = 4;
    private static final int POSITION_ATTEMPTS = 12;
    private static final int COMPANION_ATTEMPTS = 8;
    private static final int COMPANION_SPREAD = 9;
    private static final int SURFACE_SCAN_DOWN = 24;
    /**
     * Keyed by level, player, player chunk and profile; each value records the game time it was
     * counted at.
     */
    private static final Map<NearbyCountKey, CachedNearbyMegafaunaCounts> NEARBY_COUNT_CACHE = new HashMap<>();

    /**
     * No extra biome tag, so any position in the base forest tag qualifies; entries give weight,
     * minimum and maximum group size, and per-type cap.
     */
    private static final SpawnProfile FOREST_PROFILE = new SpawnProfile(
        "forest",
        TICK_INTERVAL,
        TOTAL_LOCAL_CAP,
        GROUPS_PER_PLAYER,
        null,
        new SpawnEntry[]{
            new SpawnEntry(ModEntities.MEGALOCEROS.get(), 90, 3, 6, 28),
            new SpawnEntry(ModEntities.DEINOTHERIUM.get(), 44, 1, 2, 10)
        }
    );

    /**
     * Larger weights, groups and caps than the forest profile, limited to positions also in the
     * grove tag.
     */
    private static final SpawnProfile PRIMORDIAL_GROVE_PROFILE = new SpawnProfile(
        "primordial_grove",
        PRIMORDIAL_GROVE_TICK_INTERVAL,
        PRIMORDIAL_GROVE_TOTAL_LOCAL_CAP,
        PRIMORDIAL_GROVE_GROUPS_PER_PLAYER,
        PRIMORDIAL_GROVE_MEGFAUNA_BIOMES,
        new SpawnEntry[]{
            new SpawnEntry(ModEntities.MEGALOCEROS.get(), 130, 4, 8, 42),
            new SpawnEntry(ModEntities.DEINOTHERIUM.get(), 72, 2, 3, 18)
        }
    );

    private ForestMegafaunaSpawner() {
    }

    /**
     * Does work only in the ancient universe dimension with friendly spawning on and debug off;
     * the return value is the number of mobs added.
     */
    @Override
    public int tick(ServerLevel level, boolean spawnEnemies, boolean spawnFriendlies) {
        if (level.isDebug() || !spawnFriendlies || !level.dimension().equals(ModDimensions.ANCIENT_UNIVERSE_KEY)) {
            return 0;
        }

        int totalSpawned = 0;
        long gameTime = level.getGameTime();
        long deadlineNanos = System.nanoTime() + MAX_WORK_NANOS_PER_TICK;
        // Stale cache entries are pruned only on ticks divisible by 64.
        if ((gameTime & 63L) == 0L) {
            trimRuntimeCaches(gameTime);
        }
        for (ServerPlayer player : level.players()) {
            // Once the budget is spent, the remaining players wait for a later tick.
            if (System.nanoTime() >= deadlineNanos) {
                break;
            }
            if (!player.isAlive() || player.isSpectator()) {
                continue;
            }
            // The profile follows the biome at the player's feet, so entering the grove changes
            // caps, weights and the cache key.
            SpawnProfile profile = profileForPlayer(level, player);
            if (!StaggeredTickScheduler.shouldRunForPlayer(
                level,
                player,
                profile.tickInterval(),
                67622540763529429L)) {
                continue;
            }

            // The returned counts are a private copy, so the increments below leave the cached
            // entry as it was.
            NearbyMegafaunaCounts nearby = countNearbyMegafaunaCached(level, player, profile, gameTime);
            int nearbyTotal = nearby.total();
            if (nearbyTotal >= profile.totalLocalCap()) {
                continue;
            }

            int[] nearbyByEntry = nearby.byEntry();
            SpawnEntry[] entries = profile.entries();
            for (int group = 0; group < profile.groupsPerPlayer()
                && nearbyTotal < profile.totalLocalCap()
                && System.nanoTime() < deadlineNanos; group++) {
                // -1 means every entry is at its own cap.
                int entryIndex = chooseEntryIndex(level.random, entries, nearbyByEntry);
                if (entryIndex < 0) {
                    break;
                }

                SpawnEntry entry = entries[entryIndex];
                // The group may not exceed either cap: with a forest total of 30 and 26
                // megaloceros nearby, the limit is min(6, 2) = 2.
                int remainingTotal = profile.totalLocalCap() - nearbyTotal;
                int remainingType = entry.localCap() - nearbyByEntry[entryIndex];
                int spawned = attemptSpawnGroup(
                    level,
                    player,
                    profile,
                    entry,
                    Math.min(remainingTotal, remainingType),
                    deadlineNanos
                );
                if (spawned > 0) {
                    // The local copy changes, so later groups in this tick respect the caps.
                    // All cached counts are dropped so every player's next run counts the new mobs.
                    NEARBY_COUNT_CACHE.clear();
                    totalSpawned += spawned;
                    nearbyTotal += spawned;
                    nearbyByEntry[entryIndex] += spawned;
                }
            }
        }
        return totalSpawned;
    }

    private static SpawnProfile profileForPlayer(ServerLevel level, ServerPlayer player) {
        return level.getBiome(player.blockPosition()).is(PRIMORDIAL_GROVE_MEGFAUNA_BIOMES)
            ? PRIMORDIAL_GROVE_PROFILE
            : FOREST_PROFILE;
    }

    /**
     * Weighted pick among entries still under their per-type cap. With both forest entries open
     * the total is 134: a roll of 0 to 89 picks index 0, and 90 to 133 picks index 1 after 90 is
     * subtracted; once index 0 is capped, only weight 44 remains.
     */
    private static int chooseEntryIndex(RandomSource random, SpawnEntry[] entries, int[] nearbyByEntry) {
        for (int attempt = 0; attempt < ENTRY_SELECTION_ATTEMPTS; attempt++) {
            int totalWeight = 0;
            for (int index = 0; index < entries.length; index++) {
                if (nearbyByEntry[index] < entries[index].localCap()) {
                    totalWeight += entries[index].weight();
                }
            }
            if (totalWeight <= 0) {
                return -1;
            }

            int roll = random.nextInt(totalWeight);
            for (int index = 0; index < entries.length; index++) {
                SpawnEntry entry = entries[index];
                if (nearbyByEntry[index] >= entry.localCap()) {
                    continue;
                }
                if (roll < entry.weight()) {
                    return index;
                }
                roll -= entry.weight();
            }
        }
        return -1;
    }

    /**
     * Looks for an anchor in up to 12 tries, then grows a group around it. Once the anchor spawns
     * the method returns, even if no companion fits, so a call yields 0 or a count from 1 up to
     * the clamped target.
     */
    private static int attemptSpawnGroup(
        ServerLevel level,
        ServerPlayer player,
        SpawnProfile profile,
        SpawnEntry entry,
        int remainingCap,
        long deadlineNanos
    ) {
        if (remainingCap <= 0) {
            return 0;
        }

        for (int attempt = 0; attempt < POSITION_ATTEMPTS && System.nanoTime() < deadlineNanos; attempt++) {
            BlockPos anchor = samplePositionAroundPlayer(level, player, profile, entry, deadlineNanos);
            if (anchor == null) {
                continue;
            }

            SpawnResult anchorResult = spawnMobWithGroupData(level, profile, entry, anchor, null);
            if (!anchorResult.spawned()) {
                continue;
            }

            int spawned = 1;
            SpawnGroupData groupData = anchorResult.groupData();
            // The rolled size is clamped into 1..remainingCap; a grove deinotherium roll of 3 with
            // only 2 left becomes 2.
            int targetGroupSize = Mth.clamp(
                Mth.randomBetweenInclusive(level.random, entry.minGroupSize(), entry.maxGroupSize()),
                1,
                remainingCap
            );

            // The first companion that cannot be placed or spawned ends the group.
            while (spawned < targetGroupSize && System.nanoTime() < deadlineNanos) {
                BlockPos companion = sampleCompanionPosition(level, player, profile, entry, anchor, deadlineNanos);
                if (companion == null) {
                    break;
                }

                SpawnResult result = spawnMobWithGroupData(level, profile, entry, companion, groupData);
                if (!result.spawned()) {
                    break;
                }

                spawned++;
                // Each finalized mob's group data goes to the next one, so the group shares one
                // chain.
                groupData = result.groupData();
            }

            return spawned;
        }

        return 0;
    }

    @Nullable
    private static BlockPos samplePositionAroundPlayer(
        ServerLevel level,
        ServerPlayer player,
        SpawnProfile profile,
        SpawnEntry entry,
        long deadlineNanos
    ) {
        // The square root skews samples toward the outer edge: a draw of 0.25 becomes 0.5, which
        // lerps to 24 + 0.5 × 112 = 80 blocks.
        double angle = level.random.nextDouble() * Mth.TWO_PI;
        double distance = Mth.lerp(Math.sqrt(level.random.nextDouble()), MIN_PLAYER_DISTANCE, MAX_PLAYER_DISTANCE);
        int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
        int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
        return findSpawnPosition(level, player, profile, entry, x, z, deadlineNanos);
    }

    @Nullable
    private static BlockPos sampleCompanionPosition(
        ServerLevel level,
        ServerPlayer player,
        SpawnProfile profile,
        SpawnEntry entry,
        BlockPos anchor,
        long deadlineNanos
    ) {
        // Columns are drawn around the anchor, not the player; the first valid one wins.
        for (int attempt = 0; attempt < COMPANION_ATTEMPTS && System.nanoTime() < deadlineNanos; attempt++) {
            int x = anchor.getX() + Mth.randomBetweenInclusive(level.random, -COMPANION_SPREAD, COMPANION_SPREAD);
            int z = anchor.getZ() + Mth.randomBetweenInclusive(level.random, -COMPANION_SPREAD, COMPANION_SPREAD);
            BlockPos pos = findSpawnPosition(level, player, profile, entry, x, z, deadlineNanos);
            if (pos != null) {
                return pos;
            }
        }
        return null;
    }

    @Nullable
    private static BlockPos findSpawnPosition(
        ServerLevel level,
        ServerPlayer player,
        SpawnProfile profile,
        SpawnEntry entry,
        int x,
        int z,
        long deadlineNanos
    ) {
        // The player's height serves only the world border test; the column's height comes from
        // the heightmap below.
        BlockPos probe = new BlockPos(x, player.getBlockY(), z);
        if (!level.getWorldBorder().isWithinBounds(probe)) {
            return null;
        }

        ChunkPos chunkPos = new ChunkPos(probe);
        // getChunkNow returns only chunks already loaded, so sampling never loads or generates
        // terrain.
        LevelChunk chunk = level.getChunkSource().getChunkNow(chunkPos.x, chunkPos.z);
        if (chunk == null || !level.isNaturalSpawningAllowed(chunkPos)) {
            return null;
        }

        // Leaves are ignored by this heightmap, so a forest canopy does not set the scan start
        // above the ground. A chunk's heightmap gives the top block, so the first free level is one
        // above it.
        int surfaceY = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;
        // The scan covers at most 25 levels, kept inside the build height; with a first free level
        // of 71 it tests 71 down to 47.
        int maxY = Math.min(surfaceY, level.getMaxBuildHeight() - 2);
        int minY = Math.max(level.getMinBuildHeight() + 1, maxY - SURFACE_SCAN_DOWN);

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Scanning from the top, the highest passing level in range is taken.
        for (int y = maxY; y >= minY && System.nanoTime() < deadlineNanos; y--) {
            cursor.set(x, y, z);
            if (isValidCandidate(level, player, profile, entry, cursor)) {
                // The cursor is reused across levels, so the match is copied before it is
                // returned.
                return cursor.immutable();
            }
        }

        return null;
    }

    private static boolean isValidCandidate(
        ServerLevel level,
        ServerPlayer player,
        SpawnProfile profile,
        SpawnEntry entry,
        BlockPos pos
    ) {
        // Biome is checked per position, so a column can fail even when the player's own biome
        // qualifies.
        if (!isValidProfileBiome(level.getBiome(pos), profile)) {
            return false;
        }
        // Squared distance to the block's center against 24 blocks, height included.
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) < 24.0 * 24.0) {
            return false;
        }

        EntityType<? extends Mob> type = entry.type();
        // Placement type, spawn rules and free space for the mob's spawn box must all pass;
        // checkSpawnRules draws from the level's random source.
        return type.canSummon()
            && SpawnPlacements.isSpawnPositionOk(type, level, pos)
            && SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, level.random)
            && level.noCollision(type.getSpawnAABB(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5));
    }

    /**
     * Re-validates the position, creates the mob, then lets NeoForge event listeners veto the
     * placement before finalizing. On any failure the incoming group data is handed back
     * unchanged, so the caller's chain stays intact.
     */
    private static SpawnResult spawnMobWithGroupData(
        ServerLevel level,
        SpawnProfile profile,
        SpawnEntry entry,
        BlockPos pos,
        @Nullable SpawnGroupData groupData
    ) {
        if (!isValidCandidateForDirectSpawn(level, profile, entry, pos)) {
            return SpawnResult.failed(groupData);
        }

        Mob mob = entry.type().create(level);
        if (mob == null) {
            return SpawnResult.failed(groupData);
        }

        double spawnX = pos.getX() + 0.5;
        double spawnY = pos.getY();
        double spawnZ = pos.getZ() + 0.5;
        // Yaw is random in 0 to 360 degrees; pitch stays level.
        mob.moveTo(spawnX, spawnY, spawnZ, level.random.nextFloat() * 360.0F, 0.0F);

        if (!level.noCollision(mob.getType().getSpawnAABB(spawnX, spawnY, spawnZ))
            || !EventHooks.checkSpawnPosition(mob, level, MobSpawnType.NATURAL)) {
            return SpawnResult.failed(groupData);
        }

        // finalizeSpawn may return new group data, which the group loop passes to the next
        // companion.
        SpawnGroupData nextGroupData = mob.finalizeSpawn(
            level,
            level.getCurrentDifficultyAt(pos),
            MobSpawnType.NATURAL,
            groupData
        );
        level.addFreshEntityWithPassengers(mob);
        return SpawnResult.spawned(nextGroupData);
    }

    /**
     * The same checks as isValidCandidate without the player-distance test, so the outcome depends
     * only on the position.
     */
    private static boolean isValidCandidateForDirectSpawn(
        ServerLevel level,
        SpawnProfile profile,
        SpawnEntry entry,
        BlockPos pos
    ) {
        if (!isValidProfileBiome(level.getBiome(pos), profile)) {
            return false;
        }

        EntityType<? extends Mob> type = entry.type();
        return type.canSummon()
            && SpawnPlacements.isSpawnPositionOk(type, level, pos)
            && SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, level.random)
            && level.noCollision(type.getSpawnAABB(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5));
    }

    /**
     * Every position needs the base forest tag; the grove profile also needs its own tag, while
     * the forest profile has none.
     */
    private static boolean isValidProfileBiome(Holder<Biome> biome, SpawnProfile profile) {
        if (!biome.is(ANCIENT_UNIVERSE_FOREST_BIOMES)) {
            return false;
        }
        TagKey<Biome> requiredBiomeTag = profile.requiredBiomeTag();
        return requiredBiomeTag == null || biome.is(requiredBiomeTag);
    }

    /**
     * Returns counts younger than the reuse window for this player, chunk and profile. Neither
     * path hands out the cached array: a hit returns a copy, and a miss stores a copy and returns
     * the original.
     */
    private static NearbyMegafaunaCounts countNearbyMegafaunaCached(
        ServerLevel level,
        ServerPlayer player,
        SpawnProfile profile,
        long gameTime
    ) {
        NearbyCountKey key = NearbyCountKey.create(level, player, profile);
        CachedNearbyMegafaunaCounts cached = NEARBY_COUNT_CACHE.get(key);
        if (cached != null && gameTime - cached.gameTime() < NEARBY_COUNT_CACHE_TICKS) {
            return cached.counts().copy();
        }

        NearbyMegafaunaCounts counts = countNearbyMegafauna(level, player.blockPosition(), profile);
        // The trim runs before the insert, once the map holds more than 256 keys.
        if (NEARBY_COUNT_CACHE.size() > NEARBY_COUNT_CACHE_LIMIT) {
            AncientTerrainDamage.trimCache(NEARBY_COUNT_CACHE, NEARBY_COUNT_CACHE_LIMIT);
        }
        NEARBY_COUNT_CACHE.put(key, new CachedNearbyMegafaunaCounts(gameTime, counts.copy()));
        return counts;
    }

    private static void trimRuntimeCaches(long gameTime) {
        // Drops entries older than 240 ticks, four times the reuse window, so keys for players who
        // left or old chunks do not pile up.
        NEARBY_COUNT_CACHE.entrySet().removeIf(entry -> gameTime - entry.getValue().gameTime() > NEARBY_COUNT_CACHE_TICKS * 4L);
    }

    /**
     * Counts living mobs of each profile type in the box. Per-type counts stop at that type's cap
     * while the total keeps rising; the search aborts once the total reaches the profile cap or
     * every type is capped, since the spawn loop cannot add more in either case.
     */
    private static NearbyMegafaunaCounts countNearbyMegafauna(ServerLevel level, BlockPos center, SpawnProfile profile) {
        SpawnEntry[] entries = profile.entries();
        int[] counts = new int[entries.length];
        AABB bounds = new AABB(center).inflate(LOCAL_CAP_RADIUS, LOCAL_CAP_VERTICAL_RADIUS, LOCAL_CAP_RADIUS);
        // A one-element array lets the lambda update the total.
        int[] totalCount = {0};
        EntitySearchUtil.visitEntities(level, Mob.class, bounds, mob -> {
            if (!mob.isAlive()) {
                return AbortableIterationConsumer.Continuation.CONTINUE;
            }

            for (int index = 0; index < entries.length; index++) {
                // Types are compared by identity; other mobs are visited but not counted.
                if (mob.getType() == entries[index].type()) {
                    totalCount[0]++;
                    counts[index] = Math.min(counts[index] + 1, entries[index].localCap());
                    break;
                }
            }

            return totalCount[0] >= profile.totalLocalCap() || allEntryCapsReached(counts, entries)
                ? AbortableIterationConsumer.Continuation.ABORT
                : AbortableIterationConsumer.Continuation.CONTINUE;
        });
        return new NearbyMegafaunaCounts(totalCount[0], counts);
    }

    /**
     * True only when each entry has reached its cap; an empty entry array gives true.
     */
    private static boolean allEntryCapsReached(int[] counts, SpawnEntry[] entries) {
        for (int index = 0; index < entries.length; index++) {
            if (counts[index] < entries[index].localCap()) {
                return false;
            }
        }
        return true;
    }

    /**
     * id becomes part of the cache key; a null requiredBiomeTag means only the base forest tag
     * applies.
     */
    private record SpawnProfile(
        String id,
        long tickInterval,
        int totalLocalCap,
        int groupsPerPlayer,
        @Nullable TagKey<Biome> requiredBiomeTag,
        SpawnEntry[] entries
    ) {
    }

    /**
     * weight feeds chooseEntryIndex, the group size range is inclusive, and localCap limits that
     * type inside the counting box.
     */
    private record SpawnEntry(
        EntityType<? extends Mob> type,
        int weight,
        int minGroupSize,
        int maxGroupSize,
        int localCap
    ) {
    }

    /**
     * copy clones the array so the caller and the cache never share one.
     */
    private record NearbyMegafaunaCounts(int total, int[] byEntry) {
        private NearbyMegafaunaCounts copy() {
            return new NearbyMegafaunaCounts(total, byEntry.clone());
        }
    }

    /**
     * Level identity hash, player, packed chunk position and profile id; a change in any of them
     * misses the cache.
     */
    private record NearbyCountKey(int levelIdentity, UUID playerId, long playerChunk, String profileId) {
        private static NearbyCountKey create(ServerLevel level, ServerPlayer player, SpawnProfile profile) {
            ChunkPos chunkPos = player.chunkPosition();
            return new NearbyCountKey(
                System.identityHashCode(level),
                player.getUUID(),
                ChunkPos.asLong(chunkPos.x, chunkPos.z),
                profile.id()
            );
        }
    }

    private record CachedNearbyMegafaunaCounts(long gameTime, NearbyMegafaunaCounts counts) {
    }

    /**
     * groupData is carried on failure too, so callers always hold the latest chain.
     */
    private record SpawnResult(boolean spawned, @Nullable SpawnGroupData groupData) {
        private static SpawnResult spawned(@Nullable SpawnGroupData groupData) {
            return new SpawnResult(true, groupData);
        }

        private static SpawnResult failed(@Nullable SpawnGroupData groupData) {
            return new SpawnResult(false, groupData);
        }
    }
}
