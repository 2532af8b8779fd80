/*
 * Carves large impact basins into the terrain while chunks are decorated. The world is split into
 * square cells of BASIN_SPACING blocks, and each cell may hold one basin; its center, radius,
 * depth and rim height come from salted hashes of the cell coordinates and are memoized in a
 * shared concurrent cache. For each chunk, place scans the 3x3 cells around the chunk's own cell.
 * It drops basins whose reach misses the chunk, whose anchor fails the placement probe, that cross
 * the abyss shell, or that lack a dry crater-biome footprint, then carves only this chunk's slice
 * of each remaining basin. Specs take no level argument, so every chunk derives the same basin and
 * the slices line up across chunk borders.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage.ChunkSampleContext;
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

public class AncientImpactBasinFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Cell size in blocks; the basin centers are jittered inside each cell by cellAnchor.
     */
    private static final int BASIN_SPACING = 1152;
    /**
     * Cells scanned on each side of the chunk's own cell, giving a 3x3 neighborhood.
     */
    private static final int SEARCH_RADIUS = 1;
    /**
     * Cap handed to maybeTrimCache before each new insert into SPEC_CACHE.
     */
    private static final int SPEC_CACHE_LIMIT = 2048;
    // Per-cell basin specs; an empty Optional marks a cell without a basin.
    private static final Map<Long, Optional<BasinSpec>> SPEC_CACHE = new ConcurrentHashMap<>();

    public AncientImpactBasinFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // Masking with -16 rounds down to the chunk's corner, negatives included: -5 & -16 gives
        // -16.
        int baseX = origin.getX() & -16;
        int baseZ = origin.getZ() & -16;
        // floorDiv keeps negative coordinates in the right cell: -16 maps to cell -1, not 0.
        int cellX = Math.floorDiv(baseX, BASIN_SPACING);
        int cellZ = Math.floorDiv(baseZ, BASIN_SPACING);
        // Built lazily, only once a basin passes the cheaper checks, then reused for every later
        // basin in this chunk.
        ChunkSampleContext sampleContext = null;
        boolean changed = false;
        var diagnostics = AncientWorldgenDiagnostics.start(level, baseX, baseZ,
                AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS,
                "ancient_impact_basin");
        // The finally block makes diagnostics finish even if carving throws, reporting 1 when
        // anything changed and 0 otherwise.
        try {
            for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
                for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                    BasinSpec spec = createSpec(gx, gz);
                    // Checks run cheapest first: the circle test is pure arithmetic, while the
                    // later ones read the level.
                    if (spec == null || !chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, spec.maxRange)) {
                        continue;
                    }
                    if (!isSpecAnchorAllowed(level, spec)) {
                        continue;
                    }
                    if (AncientTerrainDamage.intersectsAbyssShell(level, spec.centerX, spec.centerZ, spec.maxRange, spec.maxRange)) {
                        continue;
                    }
                    if (sampleContext == null) {
                        sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
                    }
                    if (!hasDryLandFootprint(sampleContext, level.getMinBuildHeight(), spec)) {
                        continue;
                    }
                    // The non-short-circuit |= still carves every remaining basin after one has
                    // already changed blocks.
                    changed |= carveChunk(level, sampleContext, random, baseX, baseZ, spec);
                }
            }
        } finally {
            diagnostics.finish(changed ? 1 : 0);
        }
        return changed;
    }

    /**
     * Runs the same cell scan as place but applies only the anchor check. It skips the abyss-shell
     * and dry-footprint tests, so true here does not guarantee that place will carve anything.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        baseX &= -16;
        baseZ &= -16;
        int cellX = Math.floorDiv(baseX, BASIN_SPACING);
        int cellZ = Math.floorDiv(baseZ, BASIN_SPACING);

        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                BasinSpec spec = createSpec(gx, gz);
                if (spec == null || !chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, spec.maxRange)) {
                    continue;
                }
                if (isSpecAnchorAllowed(level, spec)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static BasinSpec createSpec(int cellX, int cellZ) {
        // The salt keeps these keys apart from other cell-keyed data built by the same helper.
        long cacheKey = AncientTerrainDamage.cellCacheKey(cellX, cellZ, 2911L);
        Optional<BasinSpec> cached = SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }

        // Trimming happens before the insert, so the map can hold at most one entry over whatever
        // limit maybeTrimCache enforces.
        AncientTerrainDamage.maybeTrimCache(SPEC_CACHE, SPEC_CACHE_LIMIT);

        // Wrapping in Optional lets a cell without a basin be cached, since ConcurrentHashMap
        // rejects null values.
        Optional<BasinSpec> computed = Optional.ofNullable(createSpecUncached(cellX, cellZ));
        // If another thread stored this cell first, its value wins, so all callers share one spec
        // instance per cell.
        Optional<BasinSpec> previous = SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    private static BasinSpec createSpecUncached(int cellX, int cellZ) {
        // The cell arguments are swapped for Z, so each axis takes its base from its own cell
        // index and uses its own salt for the jitter.
        int centerX = cellAnchor(cellX, cellZ, 2917L);
        int centerZ = cellAnchor(cellZ, cellX, 2953L);
        if (!AncientTerrainDamage.shouldSpawnImpactBasin(centerX, centerZ)) {
            return null;
        }
        // Example with every hash at 0.5: radius 72 + 23 = 95, depth max(18, 23) + 4 = 27, rim 6 +
        // 2 = 8, maxRange ceil(182.4) = 183.
        int radius = 72 + Mth.floor(hash(cellX, cellZ, 3001L) * 46.0);
        int depth = Math.max(18, radius / 4) + Mth.floor(hash(cellX, cellZ, 3019L) * 9.0);
        int rimHeight = 6 + Mth.floor(hash(cellX, cellZ, 3041L) * 5.0);
        // The 1.92 factor leaves room past the rim band (about 1.12 x radius) for the scattered
        // ejecta apron.
        int maxRange = Mth.ceil(radius * 1.92F);
        return new BasinSpec(centerX, centerZ, radius, depth, rimHeight, maxRange);
    }

    private static boolean carveChunk(WorldGenLevel level, ChunkSampleContext sampleContext, RandomSource random, int baseX, int baseZ, BasinSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = level.getMinBuildHeight();
        // Clips the basin's square bounding box to this chunk's 16x16 columns.
        int minX = Math.max(baseX, spec.centerX - spec.maxRange);
        int maxX = Math.min(baseX + 15, spec.centerX + spec.maxRange);
        int minZ = Math.max(baseZ, spec.centerZ - spec.maxRange);
        int maxZ = Math.min(baseZ + 15, spec.centerZ + spec.maxRange);

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                int dx = x - spec.centerX;
                int dz = z - spec.centerZ;
                double distSq = dx * dx + dz * dz;
                if (distSq > (double) spec.maxRange * spec.maxRange) {
                    continue;
                }

                int surfaceY = sampleContext.surfaceHeight(x, z);
                // Columns too close to the build floor or with wet surfaces are left untouched,
                // matching the probes in dryLandProbeY.
                if (surfaceY <= minY + 6 || sampleContext.isSurfaceWet(x, z)) {
                    continue;
                }

                // Bowl interior: hollow out down to a floor that deepens toward the center.
                if (distSq <= (double) spec.radius * spec.radius) {
                    // t is the squared distance normalized to 0 at the center and 1 at the bowl
                    // edge. With radius 95 and depth 27, a column 30 blocks out has t of about
                    // 0.0997 and gets floor(27 x 0.9003) + 3 = 27 blocks of depth and a scorched
                    // floor.
                    double t = distSq / ((double) spec.radius * spec.radius);
                    int localDepth = Mth.floor(spec.depth * (1.0 - t));
                    if (t < 0.12) {
                        localDepth += 3;
                    }
                    if (localDepth > 0) {
                        // The floor never drops below minY + 2; the loop clears the blocks
                        // strictly between the surface and floorY, which then receives the floor
                        // block.
                        int floorY = Math.max(minY + 2, surfaceY - localDepth);
                        for (int y = surfaceY - 1; y > floorY; y--) {
                            pos.set(x, y, z);
                            if (!level.getBlockState(pos).isAir()) {
                                // Flag 2 sends the change to clients without triggering neighbor
                                // block updates.
                                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                                changed++;
                            }
                        }
                        pos.set(x, floorY, z);
                        // Floor bands by t: obsidian inside 0.08, scorched surface up to 0.22,
                        // ordinary crater floor beyond.
                        BlockState floor = t < 0.08 ? Blocks.OBSIDIAN.defaultBlockState()
                                : t < 0.22 ? AncientTerrainDamage.chooseScorchedSurface(random)
                                : AncientTerrainDamage.chooseCraterFloor(random);
                        level.setBlock(pos, floor, 2);
                        changed++;
                    }
                    continue;
                }

                // Raised rim just outside the bowl edge.
                if (distSq <= (double) spec.radius * spec.radius * 1.26) {
                    double dist = Math.sqrt(distSq);
                    // rimFactor is 1 at the bowl edge and falls off linearly over 20% of the
                    // radius. With radius 95, a column at distance 100 gets 1 - 5/19 = 0.737 and a
                    // lift of floor(8 x 0.737) = 5 blocks.
                    double rimFactor = 1.0 - Math.abs(dist - spec.radius) / Math.max(1.0, spec.radius * 0.20);
                    int lift = Math.max(0, Mth.floor(spec.rimHeight * rimFactor));
                    for (int dy = 0; dy < lift; dy++) {
                        pos.set(x, surfaceY + dy, z);
                        // Only the top block of the raised rim can turn scorched, with a 35%
                        // chance.
                        level.setBlock(pos, dy == lift - 1 && random.nextFloat() < 0.35F
                                ? AncientTerrainDamage.chooseScorchedSurface(random)
                                : AncientTerrainDamage.chooseEjecta(random), 2);
                        changed++;
                    }
                    continue;
                }

                // Scattered ejecta on the outer apron.
                if (random.nextFloat() < 0.16F) {
                    pos.set(x, surfaceY - 1, z);
                    if (AncientTerrainDamage.canReplaceTop(level.getBlockState(pos))) {
                        level.setBlock(pos, random.nextFloat() < 0.45F
                                ? AncientTerrainDamage.chooseScorchedSurface(random)
                                : AncientTerrainDamage.chooseEjecta(random), 2);
                        changed++;
                    }
                }
            }
        }

        // Only the chunk holding the center adds debris and spawns mobs, so this happens once per
        // basin, and only if that chunk changed something.
        if (changed > 0 && isInChunk(spec.centerX, spec.centerZ, baseX, baseZ)) {
            int surfaceY = sampleContext.surfaceHeight(spec.centerX, spec.centerZ);
            // Same height formula as the center column's floor (t = 0 adds 3 to depth), so the
            // debris normally replaces the obsidian at the bottom.
            pos.set(spec.centerX, Math.max(minY + 2, surfaceY - spec.depth - 3), spec.centerZ);
            if (!level.getBlockState(pos).isAir()) {
                level.setBlock(pos, Blocks.ANCIENT_DEBRIS.defaultBlockState(), 2);
            }
            AncientCraterMobSpawner.spawnMeteorStalkers(level, random, spec.centerX, spec.centerZ, spec.radius, spec.maxRange, 4, 6, 30197L);
        }
        return changed > 0;
    }

    /**
     * The center and eight probes must all be dry crater-biome land. Four probes sit on the axes
     * at 0.72 x radius (at least 18) and four on the diagonals at 0.5 x radius per axis (at least
     * 12). Each probe must lie within maxHeightDelta of the center height. For radius 95 that is
     * 68, 47 and a delta of 36; the && chain stops at the first failing probe.
     */
    private static boolean hasDryLandFootprint(ChunkSampleContext sampleContext, int minY, BasinSpec spec) {
        int centerY = dryLandProbeY(sampleContext, minY, spec, spec.centerX, spec.centerZ);
        if (centerY == Integer.MIN_VALUE) {
            return false;
        }

        int rimDistance = Math.max(18, Mth.floor(spec.radius * 0.72F));
        int diagonalDistance = Math.max(12, Mth.floor(spec.radius * 0.50F));
        int maxHeightDelta = Math.max(20, Mth.floor(spec.radius * 0.38F));

        return isStableDryLandProbe(sampleContext, minY, spec, spec.centerX + rimDistance, spec.centerZ, centerY, maxHeightDelta)
                && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX - rimDistance, spec.centerZ, centerY, maxHeightDelta)
                && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX, spec.centerZ + rimDistance, centerY, maxHeightDelta)
                && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX, spec.centerZ - rimDistance, centerY, maxHeightDelta)
                && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX + diagonalDistance, spec.centerZ + diagonalDistance, centerY, maxHeightDelta)
                && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX + diagonalDistance, spec.centerZ - diagonalDistance, centerY, maxHeightDelta)
                && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX - diagonalDistance, spec.centerZ + diagonalDistance, centerY, maxHeightDelta)
                && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX - diagonalDistance, spec.centerZ - diagonalDistance, centerY, maxHeightDelta);
    }

    private static boolean isStableDryLandProbe(ChunkSampleContext sampleContext, int minY, BasinSpec spec, int x, int z, int centerY, int maxHeightDelta) {
        int surfaceY = dryLandProbeY(sampleContext, minY, spec, x, z);
        // The sentinel check comes first, so an unusable probe is never compared by height.
        return surfaceY != Integer.MIN_VALUE && Math.abs(surfaceY - centerY) <= maxHeightDelta;
    }

    // Returns the dry surface height at the probe, or Integer.MIN_VALUE if the spot is unsuitable.
    private static int dryLandProbeY(ChunkSampleContext sampleContext, int minY, BasinSpec spec, int x, int z) {
        // Each probe must be crater biome at sea level, above the build-floor margin, dry, crater
        // biome at the surface, and outside any mega fissure.
        if (!sampleContext.isCraterBiomeAtSeaLevel(x, z)) {
            return Integer.MIN_VALUE;
        }
        int surfaceY = sampleContext.surfaceHeight(x, z);
        if (surfaceY <= minY + 6 || sampleContext.isSurfaceWet(x, z)) {
            return Integer.MIN_VALUE;
        }
        if (!AncientTerrainDamage.isCraterBiome(sampleContext.surfaceBiome(x, z))) {
            return Integer.MIN_VALUE;
        }
        return sampleContext.isMegaFissureRegion(x, z, probeFissureClearance(spec)) ? Integer.MIN_VALUE : surfaceY;
    }

    private static boolean isSpecAnchorAllowed(WorldGenLevel level, BasinSpec spec) {
        return AncientTerrainDamage.isCraterPlacementProbeValid(
                level,
                spec.centerX,
                spec.centerZ,
                anchorFissureClearance(spec)
        );
    }

    /**
     * Anchor clearance, e.g. max(18, 28) = 28 for radius 95, is wider than the clearance used for
     * each probe.
     */
    private static int anchorFissureClearance(BasinSpec spec) {
        return Math.max(18, Mth.floor(spec.radius * 0.30F));
    }

    /**
     * For radius 95 this gives max(8, 11) = 11 blocks.
     */
    private static int probeFissureClearance(BasinSpec spec) {
        return Math.max(8, Mth.floor(spec.radius * 0.12F));
    }

    // Cell origin plus a deterministic jitter of up to +/-23% of the cell spacing.
    private static int cellAnchor(int cellA, int cellB, long salt) {
        // The jitter spans (hash - 0.5) x 1152 x 0.46, roughly -265 to +265 blocks around the cell
        // origin.
        double jitter = (hash(cellA, cellB, salt) - 0.5) * BASIN_SPACING * 0.46;
        return cellA * BASIN_SPACING + Mth.floor(jitter);
    }

    private static boolean isInChunk(int x, int z, int baseX, int baseZ) {
        return x >= baseX && x <= baseX + 15 && z >= baseZ && z <= baseZ + 15;
    }

    private static boolean chunkTouchesCircle(int baseX, int baseZ, int centerX, int centerZ, int radius) {
        // Clamping finds the chunk point nearest the center; the long arithmetic keeps the squared
        // distance from overflowing.
        int closestX = Mth.clamp(centerX, baseX, baseX + 15);
        int closestZ = Mth.clamp(centerZ, baseZ, baseZ + 15);
        long dx = (long) centerX - closestX;
        long dz = (long) centerZ - closestZ;
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    private static double hash(int x, int z, long salt) {
        return AncientTerrainDamage.hash01(x, z, salt);
    }

    /**
     * Immutable basin parameters; instances live in the shared cache and are read by many chunks.
     */
    private static final class BasinSpec {
        private final int centerX;
        private final int centerZ;
        private final int radius;
        private final int depth;
        private final int rimHeight;
        private final int maxRange;

        private BasinSpec(int centerX, int centerZ, int radius, int depth, int rimHeight, int maxRange) {
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.radius = radius;
            this.depth = depth;
            this.rimHeight = rimHeight;
            this.maxRange = maxRange;
        }
    }
}
