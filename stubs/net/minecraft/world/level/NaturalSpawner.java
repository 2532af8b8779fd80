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
     * the world spawn, and no further than the category's despawn distance, and tries as many places as the entry's
     * group size. A mob is kept where its spawn rules and room allow and its position check passes (NeoForge's
     * PositionCheck); the spot is done once as many mobs as the cluster size (NeoForge's SpawnClusterSizeEvent) came.
     */
    public static void spawnCategoryForPosition(MobCategory category, ServerLevel level, BlockPos pos) {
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
                        || level.getSharedSpawnPos().closerToCenterThan(net.minecraft.world.phys.Vec3.atBottomCenterOf(at), 24.0)) continue;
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
                if (++spawned >= net.neoforged.neoforge.event.EventHooks.getMaxSpawnClusterSize(mob)) return;
            }
        }
    }
}
