// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /**
     * Monsters standing on nether bricks inside a fortress use the fortress spawn list. The
     * stand-in keeps no structure index, so only the block test is made.
     */
    public static boolean isInNetherFortressBounds(BlockPos pos, ServerLevel level, MobCategory category, StructureManager structureManager) {
        return category == MobCategory.MONSTER
                && level.getBlockState(pos.below()).is(net.minecraft.world.level.block.Blocks.NETHER_BRICKS);
    }

    /**
     * Natural spawning at one spot: up to three packs, each walking out from the spot at its height. A pack takes the
     * entry of the biome's spawn list at its first place far enough (over 24 blocks) from the nearest player and from
     * the world spawn, no further than the category's despawn distance and in a chunk where natural spawning is allowed, and tries as many places as the entry's
     * group size. A mob is kept where its spawn rules and room allow and its position check passes (NeoForge's
     * PositionCheck); the spot is done once as many mobs as the cluster size (NeoForge's SpawnClusterSizeEvent) came.
     */
    public static void spawnCategoryForPosition(MobCategory category, ServerLevel level, BlockPos pos) {
        spawnCategoryForPosition(category, level, pos, mob -> {});
    }

    private static void spawnCategoryForPosition(MobCategory category, ServerLevel level, BlockPos pos, java.util.function.Consumer<net.minecraft.world.entity.Mob> afterSpawn) {
        if (level.getBlockState(pos).isRedstoneConductor(level, pos)) return;
        net.minecraft.util.RandomSource random = level.random;
        int spawned = 0;
        for (int pack = 0; pack < 3; pack++) {
            int x = pos.getX(), z = pos.getZ();
            net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData entry = null;
            net.minecraft.world.entity.SpawnGroupData group = null;
            int places = 1 + random.nextInt(4);
            for (int place = 0; place < places; place++) {
                x += random.nextInt(6) - random.nextInt(6);
                z += random.nextInt(6) - random.nextInt(6);
                BlockPos at = new BlockPos(x, pos.getY(), z);
                net.minecraft.world.entity.player.Player nearest = level.getNearestPlayer(x + 0.5, at.getY(), z + 0.5, -1.0, false);
                if (nearest == null) continue;
                double distance = nearest.distanceToSqr(x + 0.5, at.getY(), z + 0.5);
                if (distance <= 576.0 || distance > (double) category.getDespawnDistance() * category.getDespawnDistance()
                        || level.getSharedSpawnPos().closerToCenterThan(net.minecraft.world.phys.Vec3.atBottomCenterOf(at), 24.0)
                        || !level.isNaturalSpawningAllowed(at)) continue;
                if (entry == null) {
                    var list = net.neoforged.neoforge.event.EventHooks.getPotentialSpawns(level, category, at,
                            level.getChunkSource().getGenerator().getMobsAt(level.getBiome(at), level.structureManager(), category, at));
                    entry = list.getRandom(random).orElse(null);
                    if (entry == null) break;
                    places = entry.minCount + random.nextInt(1 + entry.maxCount - entry.minCount);
                }
                if (!net.minecraft.world.entity.SpawnPlacements.isSpawnPositionOk(entry.type, level, at)
                        || !net.minecraft.world.entity.SpawnPlacements.checkSpawnRules(entry.type, level, net.minecraft.world.entity.MobSpawnType.NATURAL, at, random)
                        || !level.noCollision(entry.type.getSpawnAABB(x + 0.5, at.getY(), z + 0.5))) continue;
                if (!(entry.type.create(level) instanceof net.minecraft.world.entity.Mob mob)) return;
                mob.moveTo(x + 0.5, at.getY(), z + 0.5, random.nextFloat() * 360.0F, 0.0F);
                if (!net.neoforged.neoforge.event.EventHooks.checkSpawnPosition(mob, level, net.minecraft.world.entity.MobSpawnType.NATURAL)) continue;
                group = net.neoforged.neoforge.event.EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(at), net.minecraft.world.entity.MobSpawnType.NATURAL, group);
                level.addFreshEntityWithPassengers(mob);
                afterSpawn.accept(mob);
                if (++spawned >= net.neoforged.neoforge.event.EventHooks.getMaxSpawnClusterSize(mob)) return;
            }
        }
    }

    /** The mobs of each category a level holds (persistent ones left out) against the caps for its spawnable chunks. */
    public static final class SpawnState {
        private final int spawnableChunkCount;
        private final java.util.Map<MobCategory, Integer> counts = new java.util.EnumMap<>(MobCategory.class);

        SpawnState(int spawnableChunkCount) { this.spawnableChunkCount = spawnableChunkCount; }

        /** The level-wide cap: the category's count per chunk over a 17 by 17 chunk area, scaled by the spawnable chunks. */
        boolean canSpawnForCategory(MobCategory category) {
            return counts.getOrDefault(category, 0) < category.getMaxInstancesPerChunk() * spawnableChunkCount / 289;
        }

        void count(net.minecraft.world.entity.Entity entity) {
            if (entity instanceof net.minecraft.world.entity.Mob mob && (mob.isPersistenceRequired() || mob.requiresCustomPersistence())) return;
            MobCategory category = entity.getType().getCategory();
            if (category != MobCategory.MISC) counts.merge(category, 1, Integer::sum);
        }
    }

    public static SpawnState createState(int spawnableChunkCount, Iterable<net.minecraft.world.entity.Entity> entities) {
        SpawnState state = new SpawnState(spawnableChunkCount);
        for (net.minecraft.world.entity.Entity entity : entities) state.count(entity);
        return state;
    }

    /**
     * One spawn attempt per category in a chunk: each category but MISC that the flags allow (friendly ones with
     * spawnFriendlies, the others with spawnEnemies, persistent ones only with spawnPersistent) and that is under its
     * cap tries a pack at a random spot of the chunk, at a height from the bottom up to one over the world surface.
     */
    public static void spawnForChunk(ServerLevel level, net.minecraft.world.level.chunk.LevelChunk chunk, SpawnState state,
                                     boolean spawnFriendlies, boolean spawnEnemies, boolean spawnPersistent) {
        for (MobCategory category : MobCategory.values()) {
            if (category == MobCategory.MISC || (!spawnFriendlies && category.isFriendly()) || (!spawnEnemies && !category.isFriendly())
                    || (!spawnPersistent && category.isPersistent()) || !state.canSpawnForCategory(category)) continue;
            int x = chunk.getPos().getMinBlockX() + level.random.nextInt(16), z = chunk.getPos().getMinBlockZ() + level.random.nextInt(16);
            int y = net.minecraft.util.Mth.randomBetweenInclusive(level.random, level.getMinBuildHeight(),
                    chunk.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z) + 1);
            if (y < level.getMinBuildHeight() + 1) continue;
            spawnCategoryForPosition(category, level, new BlockPos(x, y, z), state::count);
        }
    }
}
