/*
 * Generates deterministic floating clouds made of snow, calcite and wool, with optional falling
 * water columns, high above the terrain. The world is divided into 224-block cells, and a hash of
 * each cell decides whether it holds a cloud; CloudSpec then holds that cloud's centre, height,
 * lobes and rain streams. place() collects every spec whose bounding circle reaches the current
 * chunk and fills only that chunk's 16×16 columns, so a cloud that spans several chunks is
 * assembled piece by piece. Two static concurrent caches, one per cell and one per chunk, keep
 * repeated chunk requests from recomputing specs.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.Fluids;

/**
 * Runs once per chunk origin; every write stays inside the chunk's own x/z range, and per-column
 * heights come from the spec and from coordinate hashes.
 */
public class SkyCloudFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Cell size in blocks: chunk x 448 gives floorDiv(448, 224) = 2, so cells 1 to 3 on that axis
     * are searched.
     */
    private static final int SPACING = 224;
    private static final int SEARCH_RADIUS = 1;
    /**
     * Entry counts passed to AncientTerrainDamage.maybeTrimCache before each new insertion, which
     * keeps the static maps from growing without limit.
     */
    private static final int SPEC_CACHE_LIMIT = 6144;
    private static final int CHUNK_SPEC_CACHE_LIMIT = 4096;
    private static final int VERTICAL_SPREAD_UPWARD_EXPANSION = 72;
    /**
     * A cell holds a cloud only when its 9851-salted hash is at least this value.
     */
    private static final double PRESENCE_THRESHOLD = 0.87;
    // Empty Optional marks a cell that was checked and has no cloud.
    private static final Map<Long, Optional<CloudSpec>> SPEC_CACHE = new ConcurrentHashMap<>();
    /**
     * Per-chunk candidate lists, keyed by chunk coordinates and build height; an empty list means
     * no cloud reaches that chunk.
     */
    private static final Map<Long, List<CloudSpec>> CHUNK_SPEC_CACHE = new ConcurrentHashMap<>();

    public SkyCloudFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Masking the origin with ~15 gives the chunk's minimum corner, so a nonzero offset within
        // the chunk still maps to the same cache entry.
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        List<CloudSpec> candidates = candidateSpecsForChunk(level, baseX, baseZ);
        if (candidates.isEmpty()) {
            return false;
        }

        int changed = 0;
        // The diagnostics scope is finished in the finally block, so the block count is reported
        // even when placement throws.
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level,
                baseX,
                baseZ,
                AncientWorldgenDiagnostics.Stage.SURFACE_STRUCTURES,
                "sky_cloud");
        try {
            for (CloudSpec spec : candidates) {
                changed += placeChunk(level, baseX, baseZ, spec);
            }
        } finally {
            diagnostics.finish(changed);
        }
        return changed > 0;
    }

    /**
     * Shares the chunk cache with place(), so a later place() on the same chunk gets the stored
     * list back and does not search the cells again.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        return !candidateSpecsForChunk(level, baseX, baseZ).isEmpty();
    }

    private static List<CloudSpec> candidateSpecsForChunk(WorldGenLevel level, int baseX, int baseZ) {
        // Callers may pass any block coordinate; masking again keeps the cache key tied to the
        // chunk.
        baseX &= ~15;
        baseZ &= ~15;
        // The key mixes in the build height range so differently sized dimensions don't share entries.
        long cacheKey = AncientTerrainDamage.cellCacheKey(
                baseX >> 4,
                baseZ >> 4,
                0x2677L ^ ((long) level.getMinBuildHeight() << 32) ^ (level.getMaxBuildHeight() & 0xFFFF_FFFFL));
        List<CloudSpec> cached = CHUNK_SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        // Trimming happens before computing, so the new entry is inserted after any eviction.
        AncientTerrainDamage.maybeTrimCache(CHUNK_SPEC_CACHE, CHUNK_SPEC_CACHE_LIMIT);
        List<CloudSpec> computed = computeCandidateSpecsForChunk(level, baseX, baseZ);
        // If another thread stored a list first, its list is returned, so every caller for this
        // key sees one shared instance.
        List<CloudSpec> previous = CHUNK_SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return previous != null ? previous : computed;
    }

    private static List<CloudSpec> computeCandidateSpecsForChunk(WorldGenLevel level, int baseX, int baseZ) {
        // floorDiv keeps negative coordinates in the right cell: x -16 maps to cell -1, not 0.
        int cellX = Math.floorDiv(baseX, SPACING);
        int cellZ = Math.floorDiv(baseZ, SPACING);
        List<CloudSpec> candidates = new ArrayList<>(2);
        // A cloud centre can lie up to about 80 blocks off its cell middle, and its reach comes on
        // top of that, so the neighbouring cells are checked as well as the chunk's own.
        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                CloudSpec spec = createSpec(level, gx, gz);
                if (spec != null && chunkTouchesCircle(baseX, baseZ, spec.centerX(), spec.centerZ(), spec.radius())) {
                    candidates.add(spec);
                }
            }
        }
        // Returns an unmodifiable list, because the cached instance is shared between threads.
        return candidates.isEmpty() ? List.of() : List.copyOf(candidates);
    }

    /**
     * Fills one chunk's share of one cloud, column by column, and returns how many blocks actually
     * changed state.
     */
    private static int placeChunk(WorldGenLevel level, int baseX, int baseZ, CloudSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                double coverage = coverageAt(spec, x, z);
                // Columns with very low lobe coverage are skipped outright, leaving the far fringe
                // of each ellipse empty.
                if (coverage <= 0.085) {
                    continue;
                }
                double edgeNoise = AncientTerrainDamage.hash01(x * 13 + spec.centerX(), z * 13 - spec.centerZ(), 9953L);
                // Subtracting up to 0.075 of hash noise makes columns with coverage between about
                // 0.085 and 0.15 drop out unevenly, which ragged-edges the outline.
                double softCut = coverage - edgeNoise * 0.075;
                if (softCut <= 0.075) {
                    continue;
                }

                double rough = Math.max(0.0, AncientTerrainDamage.roughness(x + spec.centerX(), z - spec.centerZ()));
                // Thickness grows with coverage: at coverage 1.0, a spec thickness of 3 and zero
                // roughness it gives floor(3 + 0.65) = 3 blocks below baseY.
                int coreThickness = Math.max(1, Mth.floor(Math.pow(coverage, 0.72) * spec.thickness() + 0.65 + rough * 1.15));
                int upperBulge = Mth.floor(Math.pow(coverage, 0.64) * spec.upperBulge() + rough * 1.7);
                // Droop is largest at the thin rim and is zero at full coverage, so edges hang
                // lower than the core.
                int lowerDroop = Mth.floor((1.0 - Math.min(1.0, coverage)) * spec.lowerDroop() * 0.38);
                int topY = spec.baseY() + upperBulge;
                int bottomY = spec.baseY() - coreThickness - lowerDroop;

                for (int y = bottomY; y <= topY; y++) {
                    // Blocks within 10 of the bottom or 8 of the top of the build range are never
                    // written, even when the column spans them.
                    if (y <= level.getMinBuildHeight() + 10 || y >= level.getMaxBuildHeight() - 8) {
                        continue;
                    }
                    // The vertical position is scaled by column height, so layerFade drops by up
                    // to about a third at the top and bottom of a column.
                    double vertical = (y - spec.baseY()) / (double) Math.max(1, topY - bottomY + 1);
                    double layerFade = 1.0 - Math.min(1.0, Math.abs(vertical) * 0.34);
                    // Only faint, fading cells are thinned, and even then a hash lets about 38
                    // percent of them stay.
                    if (coverage * layerFade < 0.06 && AncientTerrainDamage.hash01(x + y, z - y, 9967L) < 0.62) {
                        continue;
                    }
                    pos.set(x, y, z);
                    // The bottom block gets the underside palette, which leans towards light grey
                    // wool and calcite.
                    if (setBlockIfDifferent(level, pos, cloudBlock(x, y, z, coverage, y == bottomY))) {
                        changed++;
                    }
                }

                // Short wisps hanging below the thinner parts of the cloud.
                if (coverage > 0.16 && coverage < 0.40 && AncientTerrainDamage.hash01(x, z, 9973L) > 0.78) {
                    // One to three blocks long when the hash stays below 1; the last block is
                    // light grey wool and the ones above it are snow.
                    int wispLength = 1 + Mth.floor(AncientTerrainDamage.hash01(x, z, 9979L) * 3.0);
                    for (int dy = 1; dy <= wispLength; dy++) {
                        int y = bottomY - dy;
                        if (y <= level.getMinBuildHeight() + 10) {
                            break;
                        }
                        pos.set(x, y, z);
                        // A wisp stops at the first non-empty block, so it never replaces terrain
                        // or another structure.
                        if (!level.isEmptyBlock(pos)) {
                            break;
                        }
                        BlockState wisp = dy == wispLength
                                ? Blocks.LIGHT_GRAY_WOOL.defaultBlockState()
                                : Blocks.SNOW_BLOCK.defaultBlockState();
                        if (setBlockIfDifferent(level, pos, wisp)) {
                            changed++;
                        }
                    }
                }

                // A stream is stored at an exact block, so only the single matching column starts
                // water, just below its cloud bottom.
                RainStream stream = spec.rainStreamAt(x, z);
                if (stream != null) {
                    changed += placeRainStream(level, pos, baseX, baseZ, x, bottomY - 1, z, stream);
                }
            }
        }
        return changed;
    }

    /**
     * Pours a water column down from startY, plus an optional second column beside it, and returns
     * how many blocks changed.
     */
    private static int placeRainStream(
            WorldGenLevel level,
            BlockPos.MutableBlockPos pos,
            int baseX,
            int baseZ,
            int x,
            int startY,
            int z,
            RainStream stream) {
        int changed = 0;
        // The column is capped at the stream length and kept 12 blocks above the minimum build
        // height.
        int minY = Math.max(level.getMinBuildHeight() + 12, startY - stream.length());
        BlockPos lowestMainWater = null;

        for (int y = startY; y >= minY; y--) {
            pos.set(x, y, z);
            BlockState current = level.getBlockState(pos);
            // Air and existing water are the only blocks overwritten; anything solid ends the
            // column there.
            if (!current.isAir() && !current.is(Blocks.WATER)) {
                break;
            }
            if (setBlockIfDifferent(level, pos, current, Blocks.WATER.defaultBlockState())) {
                changed++;
            }
            // The last position written is kept as an immutable copy, because pos is reused for
            // every step.
            lowestMainWater = pos.immutable();
        }
        // Writes use only UPDATE_CLIENTS, so a fluid tick is scheduled on the lowest water block
        // to let the column react and flow; with no water written nothing is scheduled.
        scheduleWaterTick(level, lowestMainWater);

        if (!stream.wide()) {
            return changed;
        }

        // The side column is only placed when it stays inside the current chunk.
        int sideX = x + stream.sideDx();
        int sideZ = z + stream.sideDz();
        if (sideX < baseX || sideX > baseX + 15 || sideZ < baseZ || sideZ > baseZ + 15) {
            return changed;
        }

        BlockPos lowestSideWater = null;
        // The side column starts one block lower and stops three blocks higher than the main
        // column, so it is shorter.
        for (int y = startY - 1; y >= minY + 3; y--) {
            pos.set(sideX, y, sideZ);
            BlockState current = level.getBlockState(pos);
            if (!current.isAir() && !current.is(Blocks.WATER)) {
                break;
            }
            if (setBlockIfDifferent(level, pos, current, Blocks.WATER.defaultBlockState())) {
                changed++;
            }
            lowestSideWater = pos.immutable();
        }
        scheduleWaterTick(level, lowestSideWater);
        return changed;
    }

    /**
     * Null means no water was placed, and then nothing is scheduled.
     */
    private static void scheduleWaterTick(WorldGenLevel level, BlockPos pos) {
        if (pos != null) {
            level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
    }

    /**
     * Picks a block by hashing the position; the underside, dense interiors with coverage above
     * 0.74 and thinner areas each use their own thresholds, so dense cores are mostly snow and
     * thin areas mix in more grey wool.
     */
    private static BlockState cloudBlock(int x, int y, int z, double coverage, boolean underside) {
        double roll = AncientTerrainDamage.hash01(x * 31 + y * 7, z * 31 - y * 5, 9983L);
        if (underside) {
            if (roll > 0.70) {
                return Blocks.LIGHT_GRAY_WOOL.defaultBlockState();
            }
            if (roll > 0.38) {
                return Blocks.CALCITE.defaultBlockState();
            }
            return Blocks.SNOW_BLOCK.defaultBlockState();
        }
        if (coverage > 0.74) {
            if (roll > 0.84) {
                return Blocks.WHITE_WOOL.defaultBlockState();
            }
            if (roll > 0.62) {
                return Blocks.CALCITE.defaultBlockState();
            }
            return Blocks.SNOW_BLOCK.defaultBlockState();
        }
        if (roll > 0.82) {
            return Blocks.WHITE_WOOL.defaultBlockState();
        }
        if (roll > 0.56) {
            return Blocks.LIGHT_GRAY_WOOL.defaultBlockState();
        }
        if (roll > 0.30) {
            return Blocks.CALCITE.defaultBlockState();
        }
        return Blocks.SNOW_BLOCK.defaultBlockState();
    }

    /**
     * Reads the current state first; the four-argument form lets callers that already hold the
     * state skip a second lookup.
     */
    private static boolean setBlockIfDifferent(WorldGenLevel level, BlockPos.MutableBlockPos pos, BlockState state) {
        return setBlockIfDifferent(level, pos, level.getBlockState(pos), state);
    }

    private static boolean setBlockIfDifferent(WorldGenLevel level, BlockPos.MutableBlockPos pos, BlockState current, BlockState state) {
        // Unchanged blocks are neither rewritten nor counted, so the returned totals count only
        // real changes.
        if (current.equals(state)) {
            return false;
        }
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return true;
    }

    private static CloudSpec createSpec(WorldGenLevel level, int cellX, int cellZ) {
        // Keyed by cell, not by chunk, so all chunks overlapping a cloud share one spec.
        long cacheKey = AncientTerrainDamage.cellCacheKey(cellX, cellZ, 0x267bL ^ ((long) level.getMinBuildHeight() << 32) ^ level.getMaxBuildHeight());
        Optional<CloudSpec> cached = SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }
        AncientTerrainDamage.maybeTrimCache(SPEC_CACHE, SPEC_CACHE_LIMIT);
        // A cell without a cloud is stored as an empty Optional, so the presence hash is not
        // evaluated again for it.
        Optional<CloudSpec> computed = Optional.ofNullable(createSpecUncached(level, cellX, cellZ));
        Optional<CloudSpec> previous = SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    private static CloudSpec createSpecUncached(WorldGenLevel level, int cellX, int cellZ) {
        if (AncientTerrainDamage.hash01(cellX, cellZ, 9851L) < PRESENCE_THRESHOLD) {
            return null;
        }

        // The centre is the cell middle plus a hash offset of up to ±0.36 × 224 ≈ ±80 blocks; a
        // hash of 0.5 leaves it at cellX × 224 + 112.
        int centerX = cellX * SPACING + (SPACING / 2) + Mth.floor((AncientTerrainDamage.hash01(cellX, cellZ, 9859L) - 0.5) * SPACING * 0.72);
        int centerZ = cellZ * SPACING + (SPACING / 2) + Mth.floor((AncientTerrainDamage.hash01(cellZ, cellX, 9871L) - 0.5) * SPACING * 0.72);
        // The height starts at 158 to 287 and is clamped into the dimension: a hash of 0.5 gives
        // 223, which a build range of -64 to 320 leaves untouched.
        int baseY = Mth.clamp(158 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 9883L) * 130.0), level.getMinBuildHeight() + 96, level.getMaxBuildHeight() - 18);
        int lobeCount = 4 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 9887L) * 3.0);
        List<CloudLobe> lobes = new ArrayList<>(lobeCount);
        int maxRadius = 0;

        // Lobe 0 sits on the centre with no offset; later lobes are pushed 8 to 31 blocks out in a
        // hashed direction, and together they form the cloud's shape.
        for (int index = 0; index < lobeCount; index++) {
            double angle = AncientTerrainDamage.hash01(cellX * 17 + index * 11, cellZ * 19 - index * 7, 9893L) * Math.PI * 2.0;
            double offset = index == 0 ? 0.0 : 8.0 + AncientTerrainDamage.hash01(cellX + index * 3, cellZ - index * 5, 9899L) * 23.0;
            int lobeX = centerX + Mth.floor(Math.cos(angle) * offset);
            int lobeZ = centerZ + Mth.floor(Math.sin(angle) * offset);
            int radiusX = 8 + Mth.floor(AncientTerrainDamage.hash01(cellX + index, cellZ, 9905L) * (index == 0 ? 20.0 : 17.0));
            int radiusZ = 7 + Mth.floor(AncientTerrainDamage.hash01(cellZ - index, cellX, 9907L) * (index == 0 ? 19.0 : 16.0));
            int yOffset = Mth.floor((AncientTerrainDamage.hash01(cellX + index * 5, cellZ - index * 3, 9911L) - 0.5) * 5.0);
            lobes.add(new CloudLobe(lobeX, lobeZ, yOffset, radiusX, radiusZ));
            // Reach covers the lobe offset, its larger radius and an 8-block margin; the largest
            // reach becomes the spec radius, with a floor of 18.
            int reach = Mth.ceil(offset + Math.max(radiusX, radiusZ) + 8.0);
            maxRadius = Math.max(maxRadius, reach);
        }

        int thickness = 2 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 9923L) * 3.0);
        int upperBulge = 2 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 9929L) * 4.0);
        int lowerDroop = 2 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 9931L) * 4.0);
        List<RainStream> rainStreams = createRainStreams(cellX, cellZ, centerX, centerZ, maxRadius, lobes);
        return new CloudSpec(centerX, centerZ, baseY, Math.max(18, maxRadius), thickness, upperBulge, lowerDroop, lobes, rainStreams);
    }

    /**
     * About 68 percent of clouds get no rain; the rest try to place one to three streams.
     */
    private static List<RainStream> createRainStreams(int cellX, int cellZ, int centerX, int centerZ, int radius, List<CloudLobe> lobes) {
        if (AncientTerrainDamage.hash01(cellX, cellZ, 9937L) < 0.68) {
            return List.of();
        }
        int targetCount = 1 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 9941L) * 3.0);
        List<RainStream> streams = new ArrayList<>(targetCount);
        // Candidates come from up to 18 salted attempts, so a cloud can end with fewer streams
        // than targeted when most points fall outside the coverage band.
        for (int attempt = 0; attempt < 18 && streams.size() < targetCount; attempt++) {
            int candidateX = centerX + Mth.floor((AncientTerrainDamage.hash01(cellX + attempt, cellZ, 9949L + attempt) - 0.5) * radius * 1.55);
            int candidateZ = centerZ + Mth.floor((AncientTerrainDamage.hash01(cellZ - attempt, cellX, 9961L + attempt) - 0.5) * radius * 1.55);
            double coverage = coverageAt(lobes, candidateX, candidateZ);
            // A point must lie under a moderately covered part of the cloud, between 0.36 and
            // 0.88, and at least about 5.5 blocks from every earlier stream.
            if (coverage < 0.36 || coverage > 0.88 || isDuplicateRainStream(streams, candidateX, candidateZ)) {
                continue;
            }
            int length = 8 + Mth.floor(AncientTerrainDamage.hash01(candidateX, candidateZ, 9967L) * 22.0);
            // The & 3 folds a hash of exactly 1.0 (floor 4) back to 0, so the side is always one
            // of the four axis directions.
            int side = Mth.floor(AncientTerrainDamage.hash01(candidateX, candidateZ, 9973L) * 4.0) & 3;
            int sideDx = side == 0 ? 1 : side == 1 ? -1 : 0;
            int sideDz = side == 2 ? 1 : side == 3 ? -1 : 0;
            boolean wide = AncientTerrainDamage.hash01(candidateX, candidateZ, 9979L) > 0.88;
            streams.add(new RainStream(candidateX, candidateZ, length, wide, sideDx, sideDz));
        }
        return streams;
    }

    private static boolean isDuplicateRainStream(List<RainStream> streams, int x, int z) {
        for (RainStream stream : streams) {
            int dx = stream.x() - x;
            int dz = stream.z() - z;
            // A squared distance below 30 counts as a duplicate: offsets 5 and 2 give 29 and are
            // rejected, while 5 and 3 give 34 and are kept.
            if (dx * dx + dz * dz < 30) {
                return true;
            }
        }
        return false;
    }

    private static double coverageAt(CloudSpec spec, int x, int z) {
        return coverageAt(spec.lobes(), x, z);
    }

    /**
     * Takes the strongest lobe at the point, so overlapping lobes do not add up; yOffset nudges a
     * lobe's weight by 1.8 percent per step, and the result is clamped to 0 to 1.
     */
    private static double coverageAt(List<CloudLobe> lobes, int x, int z) {
        double best = 0.0;
        for (CloudLobe lobe : lobes) {
            double dist = normalizedDistance(x - lobe.x(), z - lobe.z(), lobe.radiusX(), lobe.radiusZ());
            if (dist >= 1.22) {
                continue;
            }
            // Falls linearly to 0 at normalized distance 1.22: a value of 0.61 gives coverage 0.5.
            double local = 1.0 - Mth.clamp(dist / 1.22, 0.0, 1.0);
            best = Math.max(best, local * (1.0 + lobe.yOffset() * 0.018));
        }
        return Mth.clamp(best, 0.0, 1.0);
    }

    private static double normalizedDistance(int dx, int dz, int rx, int rz) {
        // Returns the squared ellipse measure without a square root: 1.0 lies on the ellipse
        // boundary, and dx equal to rx with dz 0 gives 1.
        return (double) (dx * dx) / (rx * rx) + (double) (dz * dz) / (rz * rz);
    }

    /**
     * Clamps the centre into the chunk square to find the nearest block: for a chunk spanning 0 to
     * 15 and a centre at 40 with radius 24, the nearest x is 15, so 25² = 625 > 576 and the cloud
     * is excluded.
     */
    private static boolean chunkTouchesCircle(int baseX, int baseZ, int centerX, int centerZ, int radius) {
        int closestX = Mth.clamp(centerX, baseX, baseX + 15);
        int closestZ = Mth.clamp(centerZ, baseZ, baseZ + 15);
        // Long arithmetic keeps the squared distances from overflowing for distant coordinates.
        long dx = (long) centerX - closestX;
        long dz = (long) centerZ - closestZ;
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    private record CloudSpec(int centerX, int centerZ, int baseY, int radius, int thickness, int upperBulge, int lowerDroop, List<CloudLobe> lobes, List<RainStream> rainStreams) {
        /**
         * A linear scan is used; a cloud has at most three streams.
         */
        private RainStream rainStreamAt(int x, int z) {
            for (RainStream stream : rainStreams) {
                if (stream.x() == x && stream.z() == z) {
                    return stream;
                }
            }
            return null;
        }
    }

    private record CloudLobe(int x, int z, int yOffset, int radiusX, int radiusZ) {
    }

    private record RainStream(int x, int z, int length, boolean wide, int sideDx, int sideDz) {
    }
}
