/*
 * Builds blizzard curtains: straight strips about three blocks wide where a hump of curtain blocks
 * rises over the ground and the top block becomes a frozen ridge block. Each 352-block grid cell
 * derives at most one curtain (center, angle, length, height) from hashes of its coordinates,
 * memoized in a shared concurrent cache. Every chunk a curtain crosses therefore rebuilds the same
 * segment and draws only its own part. place checks the chunk's cell and its eight neighbours,
 * skipping curtains whose padded circle misses the chunk or crosses an abyss shell.
 * mayPlaceInChunk runs the same search without the abyss test or any writes.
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
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class BlizzardCurtainFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Anchors jitter by under about 110 blocks, and a curtain reaches at most 42 blocks (34, half
     * the 69 maximum length, plus 8 padding), so only the current and adjacent cells can reach a
     * chunk.
     */
    private static final int CURTAIN_SPACING = 352;
    private static final int SEARCH_RADIUS = 1;
    private static final int SPEC_CACHE_LIMIT = 4_096;
    /**
     * Shared by all callers; putIfAbsent in createSpec makes concurrent callers agree on one entry
     * per cell.
     */
    private static final Map<Long, Optional<CurtainSpec>> SPEC_CACHE = new ConcurrentHashMap<>();

    public BlizzardCurtainFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        // floorDiv keeps negative coordinates in the right cell: baseX -16 maps to cell -1, not 0.
        int cellX = Math.floorDiv(baseX, CURTAIN_SPACING);
        int cellZ = Math.floorDiv(baseZ, CURTAIN_SPACING);
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        boolean changed = false;
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level,
                baseX,
                baseZ,
                AncientWorldgenDiagnostics.Stage.SURFACE_STRUCTURES,
                "blizzard_curtain"
        );

        try {
            for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
                for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                    CurtainSpec spec = createSpec(gx, gz);
                    // The radius is half the length plus 8 blocks of padding, a cheap bounding
                    // circle around the segment.
                    if (spec == null || !chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, (spec.length / 2) + 8)) {
                        continue;
                    }
                    if (AncientTerrainDamage.intersectsAbyssShell(level, spec.centerX, spec.centerZ, (spec.length / 2) + 8, (spec.length / 2) + 8)) {
                        continue;
                    }
                    // |= keeps the result true once any curtain wrote a block.
                    changed |= placeCurtain(level, sampleContext, baseX, baseZ, spec);
                }
            }
        } finally {
            // Diagnostics receive 1 or 0 here, not a block count.
            diagnostics.finish(changed ? 1 : 0);
        }
        return changed;
    }

    /**
     * Uses the same search and padding as place but skips the abyss shell test, so it can return
     * true for a chunk where place writes nothing.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        baseX &= ~15;
        baseZ &= ~15;
        int cellX = Math.floorDiv(baseX, CURTAIN_SPACING);
        int cellZ = Math.floorDiv(baseZ, CURTAIN_SPACING);
        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                CurtainSpec spec = createSpec(gx, gz);
                if (spec != null && chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, (spec.length / 2) + 8)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Cells without a curtain are cached as Optional.empty().
    private static CurtainSpec createSpec(int cellX, int cellZ) {
        // The salt keeps these keys apart from other users of cellCacheKey.
        long cacheKey = AncientTerrainDamage.cellCacheKey(cellX, cellZ, 31_321L);
        Optional<CurtainSpec> cached = SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }

        // Trimming happens before the insert. If two threads compute the same cell, the first
        // putIfAbsent wins and both return that entry.
        AncientTerrainDamage.maybeTrimCache(SPEC_CACHE, SPEC_CACHE_LIMIT);
        Optional<CurtainSpec> computed = Optional.ofNullable(createSpecUncached(cellX, cellZ));
        Optional<CurtainSpec> previous = SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    private static CurtainSpec createSpecUncached(int cellX, int cellZ) {
        int centerX = cellAnchor(cellX, cellZ, 31_321L);
        int centerZ = cellAnchor(cellZ, cellX, 31_387L);
        // A cell gets no curtain when the blizzard field at its anchor is under 0.12 or its hash
        // is above 0.30.
        if (AncientTerrainDamage.blizzardField(centerX, centerZ) < 0.12D || AncientTerrainDamage.hash01(cellX, cellZ, 31_439L) > 0.30D) {
            return null;
        }
        double angle = AncientTerrainDamage.hash01(cellX, cellZ, 31_489L) * Math.PI * 2.0D;
        // When hash01 lies in [0,1), length spans 28 to 69 and height 10 to 23.
        int length = 28 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 31_543L) * 42.0D);
        int height = 10 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 31_583L) * 14.0D);
        return new CurtainSpec(centerX, centerZ, angle, length, height);
    }

    private static boolean placeCurtain(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, CurtainSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        double dirX = Math.cos(spec.angle);
        double dirZ = Math.sin(spec.angle);

        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                SegmentHit hit = distanceToSegment(x, z, spec.centerX, spec.centerZ, dirX, dirZ, spec.length);
                // A distance within 1.35 gives a strip about three blocks wide, and t between 0.08
                // and 0.92 trims the segment's ends.
                if (hit == null || hit.distance > 1.35D || hit.t < 0.08D || hit.t > 0.92D) {
                    continue;
                }
                int surfaceY = sampleContext.surfaceHeight(x, z);
                if (surfaceY <= level.getMinBuildHeight() + 5 || sampleContext.isSurfaceWet(x, z)) {
                    continue;
                }
                // Halving x and z makes each 2x2 group of columns share one hash, so gaps appear
                // in 2x2 patches.
                if (AncientTerrainDamage.hash01(x >> 1, z >> 1, 31_631L) > 0.84D) {
                    continue;
                }

                // Height follows a sine hump along the segment with a floor of 4. Example: height
                // 20 gives 20 at t 0.5 and floor(20·0.309) = 6 at t 0.1; height 10 at t 0.1 gives
                // 3, raised to 4.
                int localHeight = Math.max(4, Mth.floor(spec.height * Math.sin(hit.t * Math.PI)));
                for (int y = 1; y <= localHeight; y++) {
                    pos.set(x, surfaceY - 1 + y, z);
                    BlockState current = level.getBlockState(pos);
                    // Only air or replaceable blocks are filled, so existing terrain and
                    // structures stand.
                    if (current.isAir() || current.canBeReplaced()) {
                        level.setBlock(pos, AncientTerrainDamage.chooseBlizzardCurtainBlock(level.getRandom()), Block.UPDATE_CLIENTS);
                        changed++;
                    }
                }

                pos.set(x, surfaceY - 1, z);
                // The top block is swapped for a frozen ridge block when it is replaceable,
                // independent of how many curtain blocks went in above.
                if (AncientTerrainDamage.canReplaceTop(level.getBlockState(pos))) {
                    level.setBlock(pos, AncientTerrainDamage.chooseFrozenRidgeBlock(x, z, level.getRandom()), Block.UPDATE_CLIENTS);
                    changed++;
                }
            }
        }

        return changed > 0;
    }

    /**
     * Projects the point onto the segment and clamps t to [0,1], so points beyond the ends measure
     * to the nearest endpoint. t is the fraction along the segment from its start. Segments
     * shorter than one block return null.
     */
    private static SegmentHit distanceToSegment(int x, int z, int centerX, int centerZ, double dirX, double dirZ, int length) {
        double startX = centerX - dirX * (length * 0.5D);
        double startZ = centerZ - dirZ * (length * 0.5D);
        double endX = centerX + dirX * (length * 0.5D);
        double endZ = centerZ + dirZ * (length * 0.5D);
        double segX = endX - startX;
        double segZ = endZ - startZ;
        double lenSq = segX * segX + segZ * segZ;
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
        return new SegmentHit(Math.sqrt(diffX * diffX + diffZ * diffZ), t);
    }

    private static int cellAnchor(int cellA, int cellB, long salt) {
        // The offset lies within ±0.31·352 (about ±109) of the cell's minimum corner; passing the
        // cell axes swapped with another salt gives Z its own offset.
        double jitter = (AncientTerrainDamage.hash01(cellA, cellB, salt) - 0.5D) * CURTAIN_SPACING * 0.62D;
        return cellA * CURTAIN_SPACING + Mth.floor(jitter);
    }

    /**
     * Clamping the center into the chunk square finds its nearest point; long arithmetic keeps the
     * squared distance from overflowing.
     */
    private static boolean chunkTouchesCircle(int baseX, int baseZ, int centerX, int centerZ, int radius) {
        int closestX = Mth.clamp(centerX, baseX, baseX + 15);
        int closestZ = Mth.clamp(centerZ, baseZ, baseZ + 15);
        long dx = (long) centerX - closestX;
        long dz = (long) centerZ - closestZ;
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    private record CurtainSpec(int centerX, int centerZ, double angle, int length, int height) {
    }

    private record SegmentHit(double distance, double t) {
    }
}
