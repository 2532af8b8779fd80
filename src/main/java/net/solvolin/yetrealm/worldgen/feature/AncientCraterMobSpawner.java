/*
 * Spawns a deterministic number of meteor stalkers around a crater during world generation, trying
 * successively smaller areas until the target is met. The count comes from a hash of the crater
 * center and salt. Three random-sampling passes (rim band, inner band, center disc) then run,
 * followed by two fallbacks that only aim for a guaranteed minimum: a sweep of the center chunk
 * and a fixed ring-by-ring sweep. Every pass shares one set of tried positions, so no block
 * position is attempted twice. Each attempt goes through spawnMeteorStalker, which checks
 * placement and guardian rules and then ties the mob to the crater.
 */
package net.solvolin.yetrealm.worldgen.feature;

import java.util.HashSet;
import java.util.Set;

import net.solvolin.yetrealm.entity.AncientSpawnRules;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.entity.custom.MeteorStalker;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;

final class AncientCraterMobSpawner {
    /**
     * Extra blocks added to the radius when filtering center-chunk columns, so columns just past
     * the crater edge can still be tried.
     */
    private static final double CENTER_CHUNK_PADDING = 1.5;

    private AncientCraterMobSpawner() {
    }

    static void spawnMeteorStalkers(
            WorldGenLevel level,
            RandomSource random,
            int centerX,
            int centerZ,
            double craterRadius,
            double outerRadius,
            int minCount,
            int maxCount,
            long salt
    ) {
        // The count depends only on position and salt, not on the RandomSource, so a crater always
        // asks for the same number.
        int targetCount = getTargetCount(centerX, centerZ, minCount, maxCount, salt);
        if (targetCount <= 0) {
            return;
        }

        Set<Long> occupiedPositions = new HashSet<>();
        int spawned = 0;
        // Rim band example: craterRadius 20, outerRadius 24 gives min(23, 15.6) = 15.6, so
        // sampling covers 15.6 to 24 with up to 18 attempts per wanted mob.
        double rimInner = Math.max(3.0, Math.min(outerRadius - 1.0, craterRadius * 0.78));
        spawned += spawnInBand(level, random, centerX, centerZ, rimInner, outerRadius, targetCount - spawned, targetCount * 18, occupiedPositions, outerRadius);

        double innerOuter = Math.max(4.0, Math.min(outerRadius - 1.0, craterRadius * 0.68));
        // With the same numbers, innerOuter is 13.6 and innerMin is max(1.5, min(12.85, 4.8)) =
        // 4.8.
        double innerMin = Math.max(1.5, Math.min(innerOuter - 0.75, craterRadius * 0.24));
        if (spawned < targetCount) {
            spawned += spawnInBand(level, random, centerX, centerZ, innerMin, innerOuter, targetCount - spawned, targetCount * 14, occupiedPositions, outerRadius);
        }

        // With the same numbers, the center disc reaches 5.6 blocks; it never exceeds innerOuter
        // and is at least 3.
        double centerOuter = Math.max(3.0, Math.min(innerOuter, craterRadius * 0.28));
        if (spawned < targetCount) {
            spawned += spawnInBand(level, random, centerX, centerZ, 0.0, centerOuter, targetCount - spawned, targetCount * 10, occupiedPositions, outerRadius);
        }

        // Fallbacks only chase this smaller goal: with minCount 0 and a target of 3 it is 1, so at
        // least one spawn is pursued whenever the target is positive.
        int guaranteedCount = Math.min(targetCount, Math.max(1, minCount));
        if (spawned < guaranteedCount) {
            spawned += spawnInCenterChunk(level, random, centerX, centerZ, outerRadius, guaranteedCount - spawned, occupiedPositions);
        }
        if (spawned < guaranteedCount) {
            // Sweeps the whole disc at fixed angles and radii; its count is not used afterwards.
            spawnDeterministicBand(level, random, centerX, centerZ, 0.0, outerRadius, guaranteedCount - spawned, occupiedPositions, outerRadius, salt);
        }
    }

    /**
     * Samples random points between the two radii, area-uniformly, until desiredCount mobs spawn
     * or the attempt budget runs out; guardRadius is kept apart from the band so every pass binds
     * mobs to the full crater.
     */
    private static int spawnInBand(
            WorldGenLevel level,
            RandomSource random,
            int centerX,
            int centerZ,
            double minDistance,
            double maxDistance,
            int desiredCount,
            int attempts,
            Set<Long> occupiedPositions,
            double guardRadius
    ) {
        if (desiredCount <= 0 || maxDistance <= 0.0) {
            return 0;
        }
        // Widens an empty or inverted band to 0.25 blocks, so min 5 and max 5 samples between 5
        // and 5.25.
        if (maxDistance <= minDistance + 0.25) {
            maxDistance = minDistance + 0.25;
        }

        int spawned = 0;
        for (int attempt = 0; attempt < attempts && spawned < desiredCount; attempt++) {
            double angle = random.nextDouble() * (Math.PI * 2.0);
            double distance = sampleDistance(random, minDistance, maxDistance);
            int x = centerX + Mth.floor(Math.cos(angle) * distance);
            int z = centerZ + Mth.floor(Math.sin(angle) * distance);
            // Columns in chunks the level does not report as present are skipped before any
            // heightmap query.
            if (!level.hasChunk(x >> 4, z >> 4)) {
                continue;
            }
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            long packedPos = pos.asLong();
            // The position is recorded before the spawn check, so a spot that fails here is never
            // retried by a later pass.
            if (occupiedPositions.add(packedPos) && spawnMeteorStalker(level, pos, random, centerX, centerZ, guardRadius)) {
                spawned++;
            }
        }
        return spawned;
    }

    /**
     * Visits the 256 columns of the chunk holding the center, starting at a random column and
     * wrapping, and stops once desiredCount mobs have spawned.
     */
    private static int spawnInCenterChunk(
            WorldGenLevel level,
            RandomSource random,
            int centerX,
            int centerZ,
            double maxDistance,
            int desiredCount,
            Set<Long> occupiedPositions
    ) {
        if (desiredCount <= 0) {
            return 0;
        }

        // Masking rounds down to the chunk corner, including for negatives: -5 & ~15 is -16.
        int chunkBaseX = centerX & ~15;
        int chunkBaseZ = centerZ & ~15;
        int spawned = 0;
        int startX = chunkBaseX + random.nextInt(16);
        int startZ = chunkBaseZ + random.nextInt(16);
        for (int xOffset = 0; xOffset < 16 && spawned < desiredCount; xOffset++) {
            // The offset wraps inside the chunk: start offset 13 plus step 5 gives (18 & 15) = 2.
            int x = chunkBaseX + ((startX - chunkBaseX + xOffset) & 15);
            for (int zOffset = 0; zOffset < 16 && spawned < desiredCount; zOffset++) {
                int z = chunkBaseZ + ((startZ - chunkBaseZ + zOffset) & 15);
                if (!isWithinGuardArea(centerX, centerZ, x, z, maxDistance + CENTER_CHUNK_PADDING)) {
                    continue;
                }

                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos pos = new BlockPos(x, y, z);
                if (occupiedPositions.add(pos.asLong()) && spawnMeteorStalker(level, pos, random, centerX, centerZ, maxDistance)) {
                    spawned++;
                }
            }
        }
        return spawned;
    }

    /**
     * Walks evenly spaced rings from minDistance to maxDistance, with points set by hashing rather
     * than the RandomSource; random only affects the spawn yaw.
     */
    private static int spawnDeterministicBand(
            WorldGenLevel level,
            RandomSource random,
            int centerX,
            int centerZ,
            double minDistance,
            double maxDistance,
            int desiredCount,
            Set<Long> occupiedPositions,
            double guardRadius,
            long salt
    ) {
        if (desiredCount <= 0 || maxDistance <= 0.0) {
            return 0;
        }

        int spawned = 0;
        // Rings are about 4 blocks apart: 0 to 24 gives ceil(6) + 1 = 7 rings at 0, 4, …, 24.
        int radialSteps = Math.max(2, Mth.ceil((float)((maxDistance - minDistance) / 4.0)) + 1);
        for (int radialStep = 0; radialStep < radialSteps && spawned < desiredCount; radialStep++) {
            double t = radialSteps == 1 ? 0.0 : (double)radialStep / (double)(radialSteps - 1);
            double distance = Mth.lerp(t, minDistance, maxDistance);
            // A near-zero ring collapses to the center column, where every angle floors to the
            // same position, so the shared set lets only its first point be tried.
            if (distance < 0.5) {
                distance = 0.0;
            }

            // Points are spaced roughly 2.5 blocks along the ring, with at least 8: radius 24
            // gives ceil(120.6 / 4) = 31, and radius 0 gives 8.
            int angleSteps = Math.max(8, Mth.ceil((float)(Math.max(6.0, distance * Math.PI * 1.6) / 4.0)));
            // Each ring gets its own hashed starting angle, so points do not line up along the
            // same rays.
            double angleOffset = AncientTerrainDamage.hash01(centerX + radialStep, centerZ - radialStep, salt) * Math.PI * 2.0;
            for (int angleStep = 0; angleStep < angleSteps && spawned < desiredCount; angleStep++) {
                double angle = angleOffset + ((Math.PI * 2.0 * angleStep) / angleSteps);
                int x = centerX + Mth.floor(Math.cos(angle) * distance);
                int z = centerZ + Mth.floor(Math.sin(angle) * distance);
                if (!level.hasChunk(x >> 4, z >> 4)) {
                    continue;
                }

                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos pos = new BlockPos(x, y, z);
                if (occupiedPositions.add(pos.asLong()) && spawnMeteorStalker(level, pos, random, centerX, centerZ, guardRadius)) {
                    spawned++;
                }
            }
        }
        return spawned;
    }

    /**
     * Example: min 2, max 5 gives range 4; a hash of 0.6 adds floor(2.4) = 2 for 4 mobs, and the
     * clamp keeps the result within bounds even if the product reaches range. Equal or inverted
     * bounds return minCount, floored at 0.
     */
    private static int getTargetCount(int centerX, int centerZ, int minCount, int maxCount, long salt) {
        if (maxCount <= minCount) {
            return Math.max(0, minCount);
        }
        int range = maxCount - minCount + 1;
        int bonus = Mth.floor(AncientTerrainDamage.hash01(centerX, centerZ, salt) * range);
        return Mth.clamp(minCount + bonus, minCount, maxCount);
    }

    // Interpolating squared distances spreads samples evenly over the ring's area.
    private static double sampleDistance(RandomSource random, double minDistance, double maxDistance) {
        double minDistanceSq = minDistance * minDistance;
        double maxDistanceSq = maxDistance * maxDistance;
        // Example: min 0, max 10, roll 0.25 gives sqrt(25) = 5, half the radius, because the inner
        // disc holds a quarter of the area.
        return Math.sqrt(Mth.lerp(random.nextDouble(), minDistanceSq, maxDistanceSq));
    }

    private static boolean canSpawnMeteorStalkerAt(WorldGenLevel level, BlockPos pos, int centerX, int centerZ, double guardRadius) {
        // The entity type's registered placement rule and the crater guardian rule must both pass.
        return SpawnPlacements.isSpawnPositionOk(ModEntities.METEOR_STALKER.get(), level, pos)
                && AncientSpawnRules.canSpawnMeteorStalkerGuardian(level, pos, centerX, centerZ, guardRadius);
    }

    /**
     * Order matters: rule checks, then a collision test of the spawn box at the block center, and
     * only then creation. A null from create, a blocked box or a rejected add counts as a failed
     * spawn.
     */
    private static boolean spawnMeteorStalker(WorldGenLevel level, BlockPos pos, RandomSource random, int centerX, int centerZ, double guardRadius) {
        if (!canSpawnMeteorStalkerAt(level, pos, centerX, centerZ, guardRadius)) {
            return false;
        }

        EntityType<MeteorStalker> type = ModEntities.METEOR_STALKER.get();
        double spawnX = pos.getX() + 0.5;
        double spawnY = pos.getY();
        double spawnZ = pos.getZ() + 0.5;
        if (!level.noCollision(type.getSpawnAABB(spawnX, spawnY, spawnZ))) {
            return false;
        }

        MeteorStalker stalker = type.create(level.getLevel());
        if (stalker == null) {
            return false;
        }

        stalker.moveTo(spawnX, spawnY, spawnZ, random.nextFloat() * 360.0F, 0.0F);
        // The guard area is centered on the crater at the spawn's own height, with 6 blocks beyond
        // guardRadius.
        stalker.setMeteorGuardArea(new BlockPos(centerX, pos.getY(), centerZ), guardRadius + 6.0);
        // Keeps the mob from despawning once generation ends.
        stalker.setPersistenceRequired();
        stalker.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        return level.addFreshEntity(stalker);
    }

    private static boolean isWithinGuardArea(int centerX, int centerZ, int x, int z, double guardRadius) {
        // The half-block offsets cancel; the inclusive squared compare means dx 3, dz 4 is inside
        // a radius of 5.
        double dx = x + 0.5 - (centerX + 0.5);
        double dz = z + 0.5 - (centerZ + 0.5);
        return dx * dx + dz * dz <= guardRadius * guardRadius;
    }
}
