/*
 * Scatters clusters of leaning, tapering stone obelisks on a grid of 208-block cells, at most one
 * cluster per cell. place scans the 3x3 cells around each chunk and takes each cell's spec from a
 * shared bounded cache. It skips clusters whose reach misses the chunk or meets an abyss shell,
 * and draws only blocks inside this chunk. mayPlaceInChunk repeats the scan without the abyss
 * test. Obelisk positions come from cluster hashes and each obelisk's random stream from a seed of
 * center and index, so its height, thickness and lean match whichever chunk draws it.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class PetrifiedObeliskFeature extends Feature<NoneFeatureConfiguration> {
    private static final int OBELISK_SPACING = 208;
    private static final int SEARCH_RADIUS = 1;
    private static final int SPEC_CACHE_LIMIT = 4096;
    /**
     * Shared across threads; empty Optionals record cells already found to have no cluster.
     */
    private static final Map<Long, Optional<ObeliskClusterSpec>> SPEC_CACHE = new ConcurrentHashMap<>();

    public PetrifiedObeliskFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // Snaps to the chunk's minimum corner so bounds cover columns baseX..baseX+15.
        int baseX = origin.getX() & ~0xF;
        int baseZ = origin.getZ() & ~0xF;

        int cellX = Math.floorDiv(baseX, OBELISK_SPACING);
        int cellZ = Math.floorDiv(baseZ, OBELISK_SPACING);

        var sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        boolean changed = false;
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level,
                baseX,
                baseZ,
                AncientWorldgenDiagnostics.Stage.SURFACE_STRUCTURES,
                "petrified_obelisk"
        );
        try {
            for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
                for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                    ObeliskClusterSpec spec = createSpec(gx, gz);
                    // Bases sit up to 2+clusterRadius from the center, and skirts and leaned tops
                    // reach beyond that, so an 18-block margin is added; clusterRadius 17 gives a
                    // reach of 35.
                    if (spec == null || !chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, spec.clusterRadius + 18)) {
                        continue;
                    }
                    if (AncientTerrainDamage.intersectsAbyssShell(level, spec.centerX, spec.centerZ, spec.clusterRadius + 18, spec.clusterRadius + 18)) {
                        continue;
                    }
                    changed |= placeCluster(level, sampleContext, baseX, baseZ, spec);
                }
            }
        } finally {
            // Closes the diagnostics scope even if placement throws.
            diagnostics.finish(changed ? 1 : 0);
        }
        return changed;
    }

    /**
     * Ignores abyss shells, so a true result does not guarantee place draws anything.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        baseX &= ~0xF;
        baseZ &= ~0xF;

        int cellX = Math.floorDiv(baseX, OBELISK_SPACING);
        int cellZ = Math.floorDiv(baseZ, OBELISK_SPACING);
        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                ObeliskClusterSpec spec = createSpec(gx, gz);
                if (spec != null && chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, spec.clusterRadius + 18)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Cells without a cluster are cached as Optional.empty() so they are not recomputed.
    private static ObeliskClusterSpec createSpec(int cellX, int cellZ) {
        long cacheKey = AncientTerrainDamage.cellCacheKey(cellX, cellZ, 30503L);
        Optional<ObeliskClusterSpec> cached = SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }
        AncientTerrainDamage.maybeTrimCache(SPEC_CACHE, SPEC_CACHE_LIMIT);
        Optional<ObeliskClusterSpec> computed = Optional.ofNullable(createSpecUncached(cellX, cellZ));
        // putIfAbsent returns any value another thread stored first, giving one result per cell.
        Optional<ObeliskClusterSpec> previous = SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    private static ObeliskClusterSpec createSpecUncached(int cellX, int cellZ) {
        int centerX = cellAnchor(cellX, cellZ, 30503L);
        int centerZ = cellAnchor(cellZ, cellX, 30559L);

        // Keeps a cluster only where the petrified field at the anchor is at least 0.04 and the
        // cell hash is at most 0.40.
        if (AncientTerrainDamage.petrifiedField(centerX, centerZ) < 0.04
                || AncientTerrainDamage.hash01(cellX, cellZ, 30611L) > 0.40) {
            return null;
        }

        // A hash of 0.5 gives clusterRadius 12+5=17 and count 3+2=5.
        int clusterRadius = 12 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 30677L) * 10.0);
        int count = 3 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 30703L) * 5.0);
        return new ObeliskClusterSpec(centerX, centerZ, clusterRadius, count);
    }

    private static boolean placeCluster(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, ObeliskClusterSpec spec) {
        int changed = 0;
        for (int index = 0; index < spec.count; index++) {
            // The seed depends only on the cluster center and index, so obelisk k gets the same
            // stream in every chunk that evaluates it.
            RandomSource random = AncientTerrainDamage.createSeededRandom(((long) spec.centerX << 32) ^ spec.centerZ ^ (index * 37L) ^ 0x7825L);
            double angle = AncientTerrainDamage.hash01(spec.centerX + index * 13, spec.centerZ - index * 17, 30781L) * Math.PI * 2.0;
            // Offsets hashed per index spread the bases around the center, each 2 to
            // 2+clusterRadius blocks away.
            double distance = 2.0 + AncientTerrainDamage.hash01(spec.centerX - index * 19, spec.centerZ + index * 23, 30803L) * spec.clusterRadius;
            int x = spec.centerX + Mth.floor(Math.cos(angle) * distance);
            int z = spec.centerZ + Mth.floor(Math.sin(angle) * distance);
            changed += placeObelisk(level, sampleContext, baseX, baseZ, x, z, random);
        }
        return changed > 0;
    }

    private static int placeObelisk(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, int x, int z, RandomSource random) {
        // Only the chunk containing the base column draws an obelisk; any other chunk returns 0
        // here.
        if (!isInsideChunk(x, z, baseX, baseZ)) {
            return 0;
        }

        int changed = 0;
        int surfaceY = sampleContext.surfaceHeight(x, z);
        if (surfaceY <= level.getMinBuildHeight() + 5) {
            return 0;
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, surfaceY - 1, z);
        // Needs a petrified biome and a dry surface at the base column.
        if (!AncientTerrainDamage.isPetrifiedBiome(sampleContext.surfaceBiome(x, z)) || sampleContext.isSurfaceWet(x, z)) {
            return 0;
        }

        // Heights run 10 to 24; thickness is 2 with a 0.28 chance, otherwise 1.
        int height = 10 + random.nextInt(15);
        int baseRadius = random.nextFloat() < 0.28f ? 2 : 1;
        double leanAngle = random.nextDouble() * Math.PI * 2.0;
        // Each axis draws its own magnitude in 0.10..0.22, so the lean only roughly follows
        // leanAngle.
        double leanX = Math.cos(leanAngle) * (0.10 + random.nextDouble() * 0.12);
        double leanZ = Math.sin(leanAngle) * (0.10 + random.nextDouble() * 0.12);

        for (int yStep = 0; yStep < height; yStep++) {
            double heightRatio = yStep / (double) Math.max(1, height - 1);
            // Offset grows with yStep and steepens from 0.75 to 1.35 per step above 55% of height;
            // lean 0.2, height 20, step 19 shifts floor(0.2*19*1.35)=5 blocks.
            int centerX = x + Mth.floor(leanX * yStep * (heightRatio > 0.55 ? 1.35 : 0.75));
            int centerZ = z + Mth.floor(leanZ * yStep * (heightRatio > 0.55 ? 1.35 : 0.75));
            // Radius shrinks toward 22% of the base at the top, never below 0.45. Base 2 at the
            // bottom scans ±3 with radiusSq 4.6225, keeping (2,0) and (1,1) but not (2,1); a
            // radius of 0.45 keeps only the center.
            double radius = Math.max(0.45, baseRadius * (1.0 - heightRatio * 0.78));
            int ceilRadius = Mth.ceil(radius + 0.35);
            double radiusSq = (radius + 0.15) * (radius + 0.15);

            for (int dx = -ceilRadius; dx <= ceilRadius; dx++) {
                for (int dz = -ceilRadius; dz <= ceilRadius; dz++) {
                    if (dx * dx + dz * dz > radiusSq) {
                        continue;
                    }
                    int px = centerX + dx;
                    int pz = centerZ + dz;
                    if (!isInsideChunk(px, pz, baseX, baseZ)) {
                        continue;
                    }

                    pos.set(px, surfaceY + yStep, pz);
                    BlockState current = level.getBlockState(pos);
                    // Solid blocks are never overwritten, so buried layers add nothing.
                    if (!current.isAir() && !current.canBeReplaced()) {
                        continue;
                    }

                    // Only the top two layers may be calcite (0.55 chance); nextFloat is drawn
                    // only for those layers.
                    BlockState state = yStep >= height - 2 && random.nextFloat() < 0.55f
                            ? Blocks.CALCITE.defaultBlockState()
                            : AncientTerrainDamage.choosePetrifiedStone(random);
                    level.setBlock(pos, state, 2);
                    changed++;
                }
            }
        }

        int skirtRadius = baseRadius + 2;
        for (int dx = -skirtRadius; dx <= skirtRadius; dx++) {
            for (int dz = -skirtRadius; dz <= skirtRadius; dz++) {
                // The +1 rounds the disc out: radius 3 keeps (3,1) at 10 but not (3,2) at 13.
                if (dx * dx + dz * dz > skirtRadius * skirtRadius + 1) {
                    continue;
                }

                int px = x + dx;
                int pz = z + dz;
                if (!isInsideChunk(px, pz, baseX, baseZ)) {
                    continue;
                }

                // Each skirt column uses its own sampled surface, repainting the block just below
                // it when canReplaceTop allows.
                int top = sampleContext.surfaceHeight(px, pz);
                pos.set(px, top - 1, pz);
                if (AncientTerrainDamage.canReplaceTop(level.getBlockState(pos))) {
                    level.setBlock(pos, AncientTerrainDamage.choosePetrifiedSurface(px, pz), 2);
                    changed++;
                }
            }
        }

        return changed;
    }

    private static int cellAnchor(int cellA, int cellB, long salt) {
        // Jitter spans ±0.31 of the spacing: cell 1 with hash 0.25 gives
        // 208+floor(-32.24)=208-33=175.
        double jitter = (AncientTerrainDamage.hash01(cellA, cellB, salt) - 0.5) * OBELISK_SPACING * 0.62;
        return cellA * OBELISK_SPACING + Mth.floor(jitter);
    }

    private static boolean isInsideChunk(int x, int z, int baseX, int baseZ) {
        return x >= baseX && x <= baseX + 15 && z >= baseZ && z <= baseZ + 15;
    }

    private static boolean chunkTouchesCircle(int baseX, int baseZ, int centerX, int centerZ, int radius) {
        // Finds the chunk column nearest the center; long arithmetic avoids overflow in the
        // squared distance.
        int closestX = Mth.clamp(centerX, baseX, baseX + 15);
        int closestZ = Mth.clamp(centerZ, baseZ, baseZ + 15);
        long dx = (long) centerX - closestX;
        long dz = (long) centerZ - closestZ;
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    private record ObeliskClusterSpec(int centerX, int centerZ, int clusterRadius, int count) {
    }
}
