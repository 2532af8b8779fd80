/*
 * Raises frozen ridges across chunks during world generation, with at most one per 288-block grid
 * cell. Each ridge is a straight segment through a jittered cell centre; createSpec derives it
 * from hashes and caches it in the shared SPEC_CACHE. place checks the 3x3 cells around the chunk,
 * skips ridges that cannot reach it or intersect the abyss shell, and placeRidge builds the raised
 * body within the ridge width and a frozen, snowy fringe up to 3 blocks beyond it. mayPlaceInChunk
 * repeats only the reach test.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class FrozenRidgeFeature extends Feature<NoneFeatureConfiguration> {
    private static final int RIDGE_SPACING = 288;
    private static final int SEARCH_RADIUS = 1;
    private static final int SPEC_CACHE_LIMIT = 4096;
    /**
     * Optional values let cells without a ridge be cached as empty, since ConcurrentHashMap
     * rejects null.
     */
    private static final Map<Long, Optional<RidgeSpec>> SPEC_CACHE = new ConcurrentHashMap<>();

    public FrozenRidgeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        int cellX = Math.floorDiv(baseX, RIDGE_SPACING);
        int cellZ = Math.floorDiv(baseZ, RIDGE_SPACING);
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        boolean changed = false;

        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                RidgeSpec spec = createSpec(gx, gz);
                // Changed columns lie within width + 3 of the segment, so within length / 2 +
                // width + 3 of the centre; the radius tested adds 12. For length 105 and width 8
                // it is 52 + 8 + 12 = 72.
                if (spec == null || !chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, spec.length / 2 + spec.width + 12)) {
                    continue;
                }
                if (AncientTerrainDamage.intersectsAbyssShell(level, spec.centerX, spec.centerZ, spec.length / 2 + spec.width, spec.length / 2 + spec.width)) {
                    continue;
                }
                changed |= placeRidge(level, sampleContext, baseX, baseZ, spec);
            }
        }

        return changed;
    }

    /**
     * Same reach test as place, without the abyss check; level is not read.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        baseX &= ~15;
        baseZ &= ~15;
        int cellX = Math.floorDiv(baseX, RIDGE_SPACING);
        int cellZ = Math.floorDiv(baseZ, RIDGE_SPACING);
        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                RidgeSpec spec = createSpec(gx, gz);
                if (spec != null && chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, spec.length / 2 + spec.width + 12)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the cell's ridge or null; on a race putIfAbsent keeps the first stored value so
     * every caller gets the same one.
     */
    private static RidgeSpec createSpec(int cellX, int cellZ) {
        long cacheKey = AncientTerrainDamage.cellCacheKey(cellX, cellZ, 31013L);
        Optional<RidgeSpec> cached = SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }
        AncientTerrainDamage.maybeTrimCache(SPEC_CACHE, SPEC_CACHE_LIMIT);
        Optional<RidgeSpec> computed = Optional.ofNullable(createSpecUncached(cellX, cellZ));
        Optional<RidgeSpec> previous = SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    private static RidgeSpec createSpecUncached(int cellX, int cellZ) {
        int centerX = cellAnchor(cellX, cellZ, 31013L);
        int centerZ = cellAnchor(cellZ, cellX, 31079L);
        // Cells whose centre has a blizzard field below -0.08 get no ridge, and of the rest those
        // hashing above 0.48 are dropped.
        if (AncientTerrainDamage.blizzardField(centerX, centerZ) < -0.08D) {
            return null;
        }
        if (AncientTerrainDamage.hash01(cellX, cellZ, 31123L) > 0.48D) {
            return null;
        }
        double angle = AncientTerrainDamage.hash01(cellX, cellZ, 31159L) * Math.PI * 2.0D;
        // With hash 0.5 throughout: length 68 + 37 = 105, width 5 + 3 = 8, height 10 + 8 = 18.
        int length = 68 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 31193L) * 74.0D);
        int width = 5 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 31241L) * 6.0D);
        int height = 10 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 31283L) * 16.0D);
        return new RidgeSpec(centerX, centerZ, angle, length, width, height);
    }

    /**
     * Scans all 256 columns of the chunk against the segment; within width the column is built up,
     * between width and width + 3 the surface is frozen.
     */
    private static boolean placeRidge(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, RidgeSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        double dirX = Math.cos(spec.angle);
        double dirZ = Math.sin(spec.angle);

        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                SegmentHit hit = distanceToSegment(x, z, spec.centerX, spec.centerZ, dirX, dirZ, spec.length);
                if (hit == null || hit.distance > spec.width + 3.0D) {
                    continue;
                }

                int surfaceY = sampleContext.surfaceHeight(x, z);
                if (surfaceY <= level.getMinBuildHeight() + 5 || sampleContext.isSurfaceWet(x, z)) {
                    continue;
                }

                if (hit.distance <= spec.width) {
                    // Height multiplies widthFactor (1 on the axis, 0 at the edge), along = sin(t
                    // * pi) (0 at the ends, 1 mid-way) and 0.65 on the side with positive
                    // signedDistance, so one flank is lower. Height 18, distance 2 of width 8, t
                    // 0.5, negative side: floor(13.5) = 13.
                    double widthFactor = 1.0D - hit.distance / spec.width;
                    double along = Math.sin(hit.t * Math.PI);
                    double asymmetry = hit.signedDistance > 0.0D ? 0.65D : 1.0D;
                    int localHeight = Math.max(1, Mth.floor(spec.height * widthFactor * along * asymmetry));
                    // y runs 0 to localHeight inclusive from the old top block, which is always
                    // overwritten; higher cells are filled only if air or replaceable.
                    for (int y = 0; y <= localHeight; y++) {
                        pos.set(x, surfaceY - 1 + y, z);
                        BlockState current = level.getBlockState(pos);
                        if (y == 0 || current.isAir() || current.canBeReplaced()) {
                            level.setBlock(pos, AncientTerrainDamage.chooseFrozenRidgeBlock(x, z, level.getRandom()), 2);
                            changed++;
                        }
                    }
                } else {
                    // The counter rises whenever canReplaceTop allows the top block, even if the
                    // chosen surface already matched.
                    pos.set(x, surfaceY - 1, z);
                    BlockState current = level.getBlockState(pos);
                    if (AncientTerrainDamage.canReplaceTop(current)) {
                        BlockState surface = AncientTerrainDamage.chooseFrozenSurface(x, z, level.getRandom());
                        if (!current.equals(surface)) {
                            level.setBlock(pos, surface, 2);
                        }
                        changed++;
                    }

                    // Snow goes in the cell above the top block only if it is air and the blizzard
                    // field there exceeds 0.18.
                    pos.move(0, 1, 0);
                    if (level.getBlockState(pos).isAir() && AncientTerrainDamage.blizzardField(x, z) > 0.18D) {
                        level.setBlock(pos, Blocks.SNOW.defaultBlockState(), 2);
                        changed++;
                    }
                }
            }
        }

        return changed > 0;
    }

    /**
     * Segment ends are centre minus and plus half the length along the unit direction, so lenSq
     * equals length squared. t is the projection clamped to [0, 1], so points past an end measure
     * to that endpoint; signedDistance is the offset along (-dirZ, dirX), which for angle 0 is
     * positive toward larger z.
     */
    private static SegmentHit distanceToSegment(int x, int z, int centerX, int centerZ, double dirX, double dirZ, int length) {
        double startX = centerX - dirX * (length * 0.5D);
        double startZ = centerZ - dirZ * (length * 0.5D);
        double endX = centerX + dirX * (length * 0.5D);
        double endZ = centerZ + dirZ * (length * 0.5D);
        double segX = endX - startX;
        double segZ = endZ - startZ;
        double lenSq = segX * segX + segZ * segZ;
        // A segment shorter than one block yields null, which placeRidge skips.
        if (lenSq < 1.0D) {
            return null;
        }
        double dx = x - startX;
        double dz = z - startZ;
        double t = Mth.clamp((dx * segX + dz * segZ) / lenSq, 0.0D, 1.0D);
        double closestX = startX + segX * t;
        double closestZ = startZ + segZ * t;
        double diffX = x - closestX;
        double diffZ = z - closestZ;
        double signed = (diffX * -dirZ) + diffZ * dirX;
        return new SegmentHit(Math.sqrt(diffX * diffX + diffZ * diffZ), t, signed);
    }

    /**
     * Jitter spans at most 95.04 blocks either way around cellA * 288.
     */
    private static int cellAnchor(int cellA, int cellB, long salt) {
        double jitter = (AncientTerrainDamage.hash01(cellA, cellB, salt) - 0.5D) * RIDGE_SPACING * 0.66D;
        return cellA * RIDGE_SPACING + Mth.floor(jitter);
    }

    /**
     * Nearest chunk column by clamping the centre into the chunk, then squared distances in long
     * arithmetic to avoid int overflow.
     */
    private static boolean chunkTouchesCircle(int baseX, int baseZ, int centerX, int centerZ, int radius) {
        int closestX = Mth.clamp(centerX, baseX, baseX + 15);
        int closestZ = Mth.clamp(centerZ, baseZ, baseZ + 15);
        long dx = (long) centerX - closestX;
        long dz = (long) centerZ - closestZ;
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    private record RidgeSpec(int centerX, int centerZ, double angle, int length, int width, int height) {}
    /**
     * t is the position along the segment from 0 to 1; the sign of signedDistance tells which side
     * of the line the column lies on.
     */
    private record SegmentHit(double distance, double t, double signedDistance) {}
}
