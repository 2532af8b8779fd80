/*
 * Carves impact craters into generated terrain one chunk at a time. For each chunk, place walks
 * the 7×7 grid cells around it, builds or reuses each cell's crater spec, and drops specs whose
 * reach misses the chunk, whose anchor fails the placement probe, that meet an abyss shell, or
 * that lack dry, level land around them. carveChunk then clears the bowl, raises the rim, scatters
 * ejecta and buries loot, writing only inside the chunk. The chunk holding the centre also adds
 * the meteorite spine, relics and a mob spawn. Spec fields come from salted hashes of cell and
 * anchor coordinates, while block choices draw on the chunk's random source.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Places craters on a 128-block grid. Each chunk rebuilds the specs of the 7×7 cells around its
 * own cell and writes only its own 16×16 columns. A crater that spans several chunks is built
 * piece by piece, so every spec must come out the same whichever chunk asks for it.
 */
public class AncientCraterFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Grid cell edge in blocks; each cell holds at most one crater anchor, jittered around the
     * cell's minimum corner.
     */
    private static final int CRATER_SPACING = 128;
    /**
     * Three cells either way is enough for the range tested here. For hash values in [0, 1), an
     * anchor sits at most 47 blocks from its cell origin, and the largest stretched reach is 229
     * (colossal radius 87 × 2.24 × 1.16 = 226.04, ceiled, plus 2). A centre four cells away is
     * then at least 512 − 47 − 127 = 338 blocks from any chunk in this cell.
     */
    private static final int SEARCH_RADIUS = 3;
    /**
     * Size bound passed to maybeTrimCache before each new spec is inserted into SPEC_CACHE.
     */
    private static final int SPEC_CACHE_LIMIT = 4096;
    // Per-cell crater specs; an empty Optional marks a cell without a crater.
    private static final Map<Long, Optional<CraterSpec>> SPEC_CACHE = new ConcurrentHashMap<>();

    public AncientCraterFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Returns true only if carveChunk changed at least one block for some crater. The cheap
     * geometric and anchor tests run before the abyss-shell and dry-land tests. The chunk's sample
     * context is built lazily, on the first crater that survives them, so chunks with no nearby
     * crater never sample terrain.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // Masking the low four bits rounds down to the chunk's minimum corner, negatives included:
        // -5 & ~15 gives -16.
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        // floorDiv keeps negative coordinates in the right cell: -16 maps to cell -1, where plain
        // division would give 0.
        int cellX = Math.floorDiv(baseX, CRATER_SPACING);
        int cellZ = Math.floorDiv(baseZ, CRATER_SPACING);
        AncientTerrainDamage.ChunkSampleContext sampleContext = null;
        boolean changed = false;

        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
            level,
            baseX,
            baseZ,
            AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS,
            "ancient_crater"
        );
        try {
            for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
                for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                    CraterSpec spec = createSpec(gx, gz);
                    if (spec == null) {
                        continue;
                    }
                    // The abyss-shell test uses the unstretched ejecta radius plus two as its
                    // extent on both axes; ejecta 35.6 gives a range of 38.
                    int craterRange = Mth.ceil(spec.ejectaRadius) + 2;
                    // The pure arithmetic reach test runs first, so the level probe only runs for
                    // craters that could touch this chunk.
                    if (!chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, stretchedReach(spec)) || !isSpecAnchorAllowed(level, spec)) {
                        continue;
                    }
                    if (AncientTerrainDamage.intersectsAbyssShell(level, spec.centerX, spec.centerZ, craterRange, craterRange)) {
                        continue;
                    }
                    if (sampleContext == null) {
                        sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
                    }
                    if (!hasDryLandFootprint(sampleContext, level.getMinBuildHeight(), spec)) {
                        continue;
                    }
                    // |= keeps the result true once any crater writes, while later craters in the
                    // loop still carve.
                    changed |= carveChunk(level, sampleContext, random, baseX, baseZ, spec);
                }
            }
            return changed;
        } finally {
            // Runs in finally so the diagnostics scope is closed even if carving throws, reporting
            // 1 for a chunk that changed and 0 otherwise.
            diagnostics.finish(changed ? 1 : 0);
        }
    }

    /**
     * Runs the same cell walk as place but only the reach and anchor tests, skipping abyss-shell,
     * dry-land and sampling work. A true result means a crater may touch the chunk, not that one
     * will be carved. Any coordinates inside the chunk are accepted, since they are masked to its
     * corner.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        baseX &= ~15;
        baseZ &= ~15;
        int cellX = Math.floorDiv(baseX, CRATER_SPACING);
        int cellZ = Math.floorDiv(baseZ, CRATER_SPACING);
        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                CraterSpec spec = createSpec(gx, gz);
                if (spec == null) {
                    continue;
                }
                if (chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, stretchedReach(spec)) && isSpecAnchorAllowed(level, spec)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null for a cell without a crater. The empty Optional lets misses be cached, since
     * ConcurrentHashMap cannot hold null values. When two threads compute the same cell at once,
     * putIfAbsent keeps the first entry and both callers return it.
     */
    private static CraterSpec createSpec(int cellX, int cellZ) {
        long cacheKey = AncientTerrainDamage.cellCacheKey(cellX, cellZ, 1909L);
        Optional<CraterSpec> cached = SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }
        // Trimming runs only on a miss, before the insert, so cache hits never pay for it.
        AncientTerrainDamage.maybeTrimCache(SPEC_CACHE, SPEC_CACHE_LIMIT);
        Optional<CraterSpec> computed = Optional.ofNullable(createSpecUncached(cellX, cellZ));
        Optional<CraterSpec> previous = SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    /**
     * Builds every crater property from salted hashes of the cell and its anchor. Colossal needs a
     * heavy-war anchor and a hash below 0.14. Giant needs not colossal, either heavy war or a hash
     * above 0.68, and a further hash below 0.42. Any other crater is small.
     */
    private static CraterSpec createSpecUncached(int cellX, int cellZ) {
        // The Z anchor swaps the arguments so the cell's Z index is the one scaled by the spacing,
        // and uses its own salt so the two offsets differ.
        int centerX = cellAnchor(cellX, cellZ, 1919L);
        int centerZ = cellAnchor(cellZ, cellX, 1949L);
        if (!AncientTerrainDamage.isCraterZone(centerX, centerZ) || !AncientTerrainDamage.shouldSpawnLocalCrater(centerX, centerZ)) {
            return null;
        }

        boolean heavyWar = AncientTerrainDamage.isHeavyWarZone(centerX, centerZ);
        // Outside heavy-war zones a cell only keeps its crater when this hash is at most 0.26.
        if (!heavyWar && hash(cellX, cellZ, 1961L) > 0.26D) {
            return null;
        }

        boolean colossal = heavyWar && hash(cellX, cellZ, 1973L) < 0.14D;
        boolean giant = !colossal && (heavyWar || hash(cellX, cellZ, 1981L) > 0.68D)
            && hash(cellX, cellZ, 1987L) < 0.42D;
        // Radius is a base plus the floor of hash times a width: colossal 52 to 87, giant 30 to
        // 51, small 14 to 23 blocks.
        int radius = colossal
            ? 52 + Mth.floor(hash(cellX, cellZ, 2011L) * 36.0D)
            : giant
                ? 30 + Mth.floor(hash(cellX, cellZ, 2027L) * 22.0D)
                : 14 + Mth.floor(hash(cellX, cellZ, 2053L) * 10.0D);
        // For the large tiers, depth starts from at least a third of the radius. A colossal radius
        // of 60 gives max(20, 20) plus 0 to 7, so 20 to 27. Small craters are 5 to 8 deep.
        int depth = colossal
            ? Math.max(20, radius / 3) + Mth.floor(hash(cellX, cellZ, 2081L) * 8.0D)
            : giant
                ? Math.max(10, radius / 3) + Mth.floor(hash(cellX, cellZ, 2111L) * 6.0D)
                : 5 + Mth.floor(hash(cellX, cellZ, 2137L) * 4.0D);
        // Rim height: colossal 6 to 10, giant 4 to 7, small 2 to 3 blocks.
        int rimHeight = colossal
            ? 6 + Mth.floor(hash(cellX, cellZ, 2161L) * 5.0D)
            : giant
                ? 4 + Mth.floor(hash(cellX, cellZ, 2179L) * 4.0D)
                : 2 + Mth.floor(hash(cellX, cellZ, 2203L) * 2.0D);
        // Ejecta reach scales with tier; a small crater of radius 20 throws ejecta to 35.6 in
        // unstretched units.
        double ejectaRadius = radius * (colossal ? 2.24D : giant ? 2.02D : 1.78D);
        double rotation = hash(cellX, cellZ, 2221L) * Math.PI * 2.0D;
        // Stretch factors scale the two rotated axes separately, making the outline an ellipse.
        // Colossal ranges 0.74 to 1.16, giant 0.80 to 1.12, small 0.88 to 1.08.
        double stretchX = colossal ? 0.74D + hash(cellX, cellZ, 2243L) * 0.42D
            : giant ? 0.80D + hash(cellX, cellZ, 2267L) * 0.32D
                : 0.88D + hash(cellX, cellZ, 2293L) * 0.20D;
        double stretchZ = colossal ? 0.74D + hash(cellX, cellZ, 2311L) * 0.42D
            : giant ? 0.80D + hash(cellX, cellZ, 2339L) * 0.32D
                : 0.88D + hash(cellX, cellZ, 2357L) * 0.20D;
        return new CraterSpec(centerX, centerZ, radius, depth, rimHeight, ejectaRadius, rotation, stretchX, stretchZ, giant, colossal);
    }

    /**
     * Works per column in the crater's own frame. Each offset is rotated by the spec's angle and
     * divided by the stretch on each axis, and the resulting squared norm selects bowl, rim,
     * ejecta or nothing. Returns true if any block was written.
     */
    private static boolean carveChunk(WorldGenLevel level,
                                      AncientTerrainDamage.ChunkSampleContext sampleContext,
                                      RandomSource random,
                                      int baseX,
                                      int baseZ,
                                      CraterSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = level.getMinBuildHeight();
        double cos = Math.cos(spec.rotation);
        double sin = Math.sin(spec.rotation);
        // All three thresholds are squared, so choosing a zone needs no square root; the rim band
        // reaches sqrt(1.42), about 1.19 times the radius.
        double craterThreshold = spec.radius * spec.radius;
        double rimThreshold = craterThreshold * 1.42D;
        double ejectaThreshold = spec.ejectaRadius * spec.ejectaRadius;
        // The norm is in unstretched units, so the column window multiplies the ejecta radius by
        // the larger stretch. Ejecta 35.6 with stretch 1.08 gives ceil(38.448) + 2 = 41 blocks,
        // then the window is clipped to this chunk.
        int columnReach = Mth.ceil(spec.ejectaRadius * Math.max(spec.stretchX, spec.stretchZ)) + 2;
        int minX = Math.max(baseX, spec.centerX - columnReach);
        int maxX = Math.min(baseX + 15, spec.centerX + columnReach);
        int minZ = Math.max(baseZ, spec.centerZ - columnReach);
        int maxZ = Math.min(baseZ + 15, spec.centerZ + columnReach);
        // Tracks the lowest bowl floor written in this chunk; it stays at MAX_VALUE when no bowl
        // column lands here, which keeps the spine from being placed.
        int craterFloorY = Integer.MAX_VALUE;

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                int dx = x - spec.centerX;
                int dz = z - spec.centerZ;
                double rx = dx * cos - dz * sin;
                double rz = dx * sin + dz * cos;
                // Example: with stretchX 1.08, a column 21.6 blocks along the rotated X axis gives
                // normSq 400, exactly the edge of a radius-20 bowl.
                double normSq = (rx * rx) / (spec.stretchX * spec.stretchX) + (rz * rz) / (spec.stretchZ * spec.stretchZ);
                if (normSq > ejectaThreshold) {
                    continue;
                }

                int surfaceY = sampleContext.surfaceHeight(x, z);
                // Columns whose surface is within five blocks of the build floor, or is wet, are
                // left untouched in every zone.
                if (surfaceY <= minY + 5 || sampleContext.isSurfaceWet(x, z)) {
                    continue;
                }

                if (normSq <= craterThreshold) {
                    // t runs from 0 at the centre to 1 at the bowl edge, so depth falls off
                    // linearly in squared norm: depth 8 at t = 0.5 gives 4.
                    double t = normSq / craterThreshold;
                    int localDepth = Mth.floor(spec.depth * (1.0D - t));
                    // Large craters get an extra central pit: five more blocks for colossal within
                    // t 0.10, two for giant within t 0.16.
                    if (spec.colossal && t < 0.10D) {
                        localDepth += 5;
                    } else if (spec.giant && t < 0.16D) {
                        localDepth += 2;
                    }
                    if (localDepth <= 0) {
                        continue;
                    }

                    int floorY = Math.max(minY + 2, surfaceY - localDepth);
                    craterFloorY = Math.min(craterFloorY, floorY);
                    // Clears from one below the sampled surface down to just above floorY: depth 4
                    // on surface 70 clears 69 to 67, and the floor block goes at 66. Only non-air
                    // blocks are written and counted.
                    for (int y = surfaceY - 1; y > floorY; y--) {
                        pos.set(x, y, z);
                        if (!level.getBlockState(pos).isAir()) {
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                            changed++;
                        }
                    }
                    pos.set(x, floorY, z);
                    BlockState floorState = chooseFloorState(random, spec, t);
                    level.setBlock(pos, floorState, 2);
                    changed++;
                    changed += placeBuriedImpactLoot(level, random, spec, x, z, floorY, t);
                } else if (normSq <= rimThreshold) {
                    // In the rim band the norm exceeds the radius, so edgeDistance is how far
                    // beyond the bowl edge the column lies, and rimFactor falls linearly over 0.28
                    // radius. Radius 20 at distance 22 gives a factor of 1 − 2/5.6 ≈ 0.64; with
                    // rim height 3 that is a lift of floor(1.93) = 1.
                    double edgeDistance = Math.abs(Math.sqrt(normSq) - spec.radius);
                    double rimFactor = 1.0D - edgeDistance / Math.max(1.0D, spec.radius * 0.28D);
                    if (rimFactor <= 0.0D) {
                        continue;
                    }
                    int lift = Math.max(1, Mth.floor(spec.rimHeight * rimFactor));
                    for (int dy = 0; dy < lift; dy++) {
                        pos.set(x, surfaceY + dy, z);
                        level.setBlock(pos, chooseEjectaRingBlock(random, spec), 2);
                        changed++;
                    }
                    pos.set(x, surfaceY - 1, z);
                    // canReplaceTop decides whether the surface block itself is swapped for ejecta
                    // material.
                    if (AncientTerrainDamage.canReplaceTop(level.getBlockState(pos))) {
                        level.setBlock(pos, chooseEjectaRingBlock(random, spec), 2);
                        changed++;
                    }
                    // Fissures need room for their depth above the build floor, hence the minY + 8
                    // check.
                    if ((spec.giant || spec.colossal) && shouldOpenFissure(spec, x, z, normSq) && surfaceY > minY + 8) {
                        changed += carveFissure(level, random, x, z, surfaceY, spec);
                    }
                } else {
                    double dist = Math.sqrt(normSq);
                    // Falloff is 1 at the bowl radius and 0 at the ejecta radius. For radius 20,
                    // ejecta 35.6 and distance 28 it is 1 − 8/15.6 ≈ 0.49, so a small crater
                    // scatters with chance 0.16 × 0.49 ≈ 0.08.
                    double falloff = 1.0D - (dist - spec.radius) / Math.max(1.0D, spec.ejectaRadius - spec.radius);
                    if (falloff <= 0.0D) {
                        continue;
                    }
                    float scatterChance = spec.colossal ? 0.34F : spec.giant ? 0.24F : 0.16F;
                    if (random.nextFloat() < scatterChance * (float) falloff) {
                        pos.set(x, surfaceY - 1, z);
                        if (AncientTerrainDamage.canReplaceTop(level.getBlockState(pos))) {
                            // 42% of scattered tops become scorched surface; the rest get ejecta
                            // ring material.
                            level.setBlock(pos, random.nextFloat() < 0.42F
                                ? AncientTerrainDamage.chooseScorchedSurface(random)
                                : chooseEjectaRingBlock(random, spec), 2);
                            changed++;
                        }
                        // A loose block is sometimes dropped on top, but only into an empty cell
                        // below the build ceiling.
                        if (random.nextFloat() < 0.18F && surfaceY + 1 < level.getMaxBuildHeight()) {
                            pos.set(x, surfaceY, z);
                            if (level.isEmptyBlock(pos)) {
                                level.setBlock(pos,
                                    random.nextFloat() < 0.60F ? Blocks.GRAVEL.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState(),
                                    2
                                );
                                changed++;
                            }
                        }
                    }
                }
            }
        }

        // Only the chunk containing the centre runs this, and only if it wrote something and holds
        // at least one bowl column. That keeps the spine, relics and mob spawn from being repeated
        // by neighbouring chunks. They use the lowest floor seen in this chunk, not the floor of
        // each column.
        if (changed > 0 && craterFloorY != Integer.MAX_VALUE && isInChunk(spec.centerX, spec.centerZ, baseX, baseZ)) {
            changed += placeCentralMeteoriteSpine(level, spec, craterFloorY, baseX, baseZ);
            if (spec.giant || spec.colossal) {
                changed += placeAncientRelics(level, random, spec, craterFloorY, baseX, baseZ);
            }
            AncientCraterMobSpawner.spawnMeteorStalkers(level, random, spec.centerX, spec.centerZ, spec.radius, spec.ejectaRadius, 3, 5, 99173L);
        }
        return changed > 0;
    }

    /**
     * Samples the centre plus eight points around it: four on the axes at 0.86 radius and four
     * diagonals at 0.61 radius per axis. Each must be dry crater land within maxHeightDelta of the
     * centre height. Radius 20 gives 17, 12 and a delta of 9, and the && chain stops at the first
     * failing probe.
     */
    private static boolean hasDryLandFootprint(AncientTerrainDamage.ChunkSampleContext sampleContext,
                                               int minY,
                                               CraterSpec spec) {
        int centerY = dryLandProbeY(sampleContext, minY, spec, spec.centerX, spec.centerZ);
        if (centerY == Integer.MIN_VALUE) {
            return false;
        }
        int rimDistance = Math.max(6, Mth.floor(spec.radius * 0.86F));
        int diagonalDistance = Math.max(4, Mth.floor(spec.radius * 0.61F));
        int maxHeightDelta = Math.max(9, Mth.floor(spec.radius * 0.34F));
        return isStableDryLandProbe(sampleContext, minY, spec, spec.centerX + rimDistance, spec.centerZ, centerY, maxHeightDelta)
            && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX - rimDistance, spec.centerZ, centerY, maxHeightDelta)
            && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX, spec.centerZ + rimDistance, centerY, maxHeightDelta)
            && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX, spec.centerZ - rimDistance, centerY, maxHeightDelta)
            && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX + diagonalDistance, spec.centerZ + diagonalDistance, centerY, maxHeightDelta)
            && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX + diagonalDistance, spec.centerZ - diagonalDistance, centerY, maxHeightDelta)
            && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX - diagonalDistance, spec.centerZ + diagonalDistance, centerY, maxHeightDelta)
            && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX - diagonalDistance, spec.centerZ - diagonalDistance, centerY, maxHeightDelta);
    }

    private static boolean isStableDryLandProbe(AncientTerrainDamage.ChunkSampleContext sampleContext,
                                                int minY,
                                                CraterSpec spec,
                                                int x,
                                                int z,
                                                int centerY,
                                                int maxHeightDelta) {
        int surfaceY = dryLandProbeY(sampleContext, minY, spec, x, z);
        // Integer.MIN_VALUE from dryLandProbeY marks a rejected point.
        return surfaceY != Integer.MIN_VALUE && Math.abs(surfaceY - centerY) <= maxHeightDelta;
    }

    /**
     * Returns the surface height, or Integer.MIN_VALUE when any check fails: crater biome at sea
     * level, surface more than five above the build floor and not wet, crater surface biome, and
     * outside a mega-fissure region at the probe clearance.
     */
    private static int dryLandProbeY(AncientTerrainDamage.ChunkSampleContext sampleContext,
                                     int minY,
                                     CraterSpec spec,
                                     int x,
                                     int z) {
        if (!sampleContext.isCraterBiomeAtSeaLevel(x, z)) {
            return Integer.MIN_VALUE;
        }
        int surfaceY = sampleContext.surfaceHeight(x, z);
        if (surfaceY <= minY + 5 || sampleContext.isSurfaceWet(x, z)) {
            return Integer.MIN_VALUE;
        }
        if (!AncientTerrainDamage.isCraterBiome(sampleContext.surfaceBiome(x, z))) {
            return Integer.MIN_VALUE;
        }
        return sampleContext.isMegaFissureRegion(x, z, probeFissureClearance(spec))
            ? Integer.MIN_VALUE
            : surfaceY;
    }

    private static boolean isSpecAnchorAllowed(WorldGenLevel level, CraterSpec spec) {
        return AncientTerrainDamage.isCraterPlacementProbeValid(level, spec.centerX, spec.centerZ, anchorFissureClearance(spec));
    }

    /**
     * Clearance grows with radius: radius 20 gives 8 and colossal 87 gives 31. The probe clearance
     * below is half as wide, giving 4 and 15.
     */
    private static int anchorFissureClearance(CraterSpec spec) {
        return Math.max(8, Mth.floor(spec.radius * 0.36F));
    }

    private static int probeFissureClearance(CraterSpec spec) {
        return Math.max(4, Mth.floor(spec.radius * 0.18F));
    }

    /**
     * Only large craters, in the ring 0.07 ≤ t < 0.16, can get obsidian or blackstone: 25% of the
     * time, split evenly. The centre and all other columns take chooseCraterFloor.
     */
    private static BlockState chooseFloorState(RandomSource random, CraterSpec spec, double t) {
        if (t < 0.07D) {
            return AncientTerrainDamage.chooseCraterFloor(random);
        }
        if ((spec.giant || spec.colossal) && t < 0.16D && random.nextFloat() < 0.25F) {
            return random.nextFloat() < 0.50F ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
        }
        return AncientTerrainDamage.chooseCraterFloor(random);
    }

    /**
     * One roll is compared against rising cut-offs, so earlier cases take their share first.
     * Colossal gives 18% obsidian, 16% blackstone, 18% basalt, 20% gravel and 28% chooseEjecta;
     * giant gives 34% blackstone; small gives 52% basalt.
     */
    private static BlockState chooseEjectaRingBlock(RandomSource random, CraterSpec spec) {
        float roll = random.nextFloat();
        if (spec.colossal && roll < 0.18F) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        if ((spec.giant || spec.colossal) && roll < 0.34F) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (roll < 0.52F) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (roll < 0.72F) {
            return Blocks.GRAVEL.defaultBlockState();
        }
        return AncientTerrainDamage.chooseEjecta(random);
    }

    /**
     * Tries one block per layer below the floor (4 for colossal, 3 giant, 2 small), skipping
     * bedrock and layers where chooseBuriedLoot returns null. Near the build floor the clamp can
     * map several layers to the same Y.
     */
    private static int placeBuriedImpactLoot(WorldGenLevel level,
                                             RandomSource random,
                                             CraterSpec spec,
                                             int x,
                                             int z,
                                             int floorY,
                                             double t) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int buriedDepth = spec.colossal ? 4 : spec.giant ? 3 : 2;
        for (int depth = 1; depth <= buriedDepth; depth++) {
            pos.set(x, Math.max(level.getMinBuildHeight() + 2, floorY - depth), z);
            if (level.getBlockState(pos).is(Blocks.BEDROCK)) {
                continue;
            }
            BlockState state = chooseBuriedLoot(random, spec, t, depth);
            if (state == null) {
                continue;
            }
            level.setBlock(pos, state, 2);
            changed++;
        }
        return changed;
    }

    /**
     * Each test draws a new random value, so later branches are reached only after earlier ones
     * fail. Raw ore blocks favour the central t < 0.22 area, and large craters add treasure out to
     * t 0.42. Every layer then has an 8% chance of a floor block; null means leave the layer as it
     * is.
     */
    private static BlockState chooseBuriedLoot(RandomSource random, CraterSpec spec, double t, int depth) {
        if (t < 0.22D) {
            if (depth == 1 && random.nextFloat() < 0.42F) {
                return random.nextFloat() < 0.58F ? Blocks.RAW_IRON_BLOCK.defaultBlockState() : Blocks.RAW_COPPER_BLOCK.defaultBlockState();
            }
            if (depth == 2 && random.nextFloat() < 0.22F) {
                return Blocks.RAW_GOLD_BLOCK.defaultBlockState();
            }
        }
        if (spec.giant || spec.colossal) {
            if (t < 0.42D && random.nextFloat() < 0.22F) {
                return chooseLargeCraterTreasure(random);
            }
            if (random.nextFloat() < 0.10F) {
                return random.nextFloat() < 0.5F ? Blocks.RAW_IRON_BLOCK.defaultBlockState() : Blocks.RAW_COPPER_BLOCK.defaultBlockState();
            }
        }
        if (random.nextFloat() < 0.08F) {
            return AncientTerrainDamage.chooseCraterFloor(random);
        }
        return null;
    }

    /**
     * Ancient debris at 6%; otherwise one of the twelve palette entries with equal odds, about
     * 7.8% each.
     */
    private static BlockState chooseLargeCraterTreasure(RandomSource random) {
        if (random.nextFloat() < 0.06F) {
            return Blocks.ANCIENT_DEBRIS.defaultBlockState();
        }
        Block[] palette = new Block[] {
            Blocks.COAL_BLOCK,
            Blocks.IRON_BLOCK,
            Blocks.COPPER_BLOCK,
            Blocks.GOLD_BLOCK,
            Blocks.REDSTONE_BLOCK,
            Blocks.LAPIS_BLOCK,
            Blocks.DIAMOND_BLOCK,
            Blocks.EMERALD_BLOCK,
            Blocks.QUARTZ_BLOCK,
            Blocks.RAW_IRON_BLOCK,
            Blocks.RAW_GOLD_BLOCK,
            Blocks.RAW_COPPER_BLOCK
        };
        return palette[random.nextInt(palette.length)].defaultBlockState();
    }

    /**
     * Accepts columns between 0.92 and 1.18 radius in normalized distance. The hash uses halved
     * coordinates, so each 2×2 patch shares one decision; colossal craters pass above 0.71 and
     * giant ones above 0.79.
     */
    private static boolean shouldOpenFissure(CraterSpec spec, int x, int z, double normSq) {
        double normalized = Math.sqrt(normSq) / spec.radius;
        if (normalized < 0.92D || normalized > 1.18D) {
            return false;
        }
        double angular = AncientTerrainDamage.hash01(x >> 1, z >> 1, 44611L);
        return angular > (spec.colossal ? 0.71D : 0.79D);
    }

    /**
     * Clears from the surface down by depth blocks (4 to 6 for colossal, 2 to 4 otherwise),
     * stopping at the build floor plus 3. Then it sets magma (55%) or blackstone at surfaceY −
     * depth, refilling the lowest cleared cell; both kinds of write are counted.
     */
    private static int carveFissure(WorldGenLevel level,
                                    RandomSource random,
                                    int x,
                                    int z,
                                    int surfaceY,
                                    CraterSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int depth = spec.colossal ? 4 + random.nextInt(3) : 2 + random.nextInt(3);
        for (int y = surfaceY; y >= Math.max(level.getMinBuildHeight() + 3, surfaceY - depth); y--) {
            pos.set(x, y, z);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
            changed++;
        }
        pos.set(x, Math.max(level.getMinBuildHeight() + 2, surfaceY - depth), z);
        level.setBlock(pos,
            random.nextFloat() < 0.55F ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState(),
            2
        );
        changed++;
        return changed;
    }

    /**
     * Ore count is 9 for colossal, 8 for giant, otherwise 2 to 4 for radius 10 or more, else 1 to
     * 2. Positions come from a scan of the disc of radius ring, row by row from dx = −ring,
     * stopping at the count, so ores gather on the low-X side. Ring 5 with 9 ores takes 1 at dx
     * −5, 7 at dx −4 and 1 at dx −3. Out-of-chunk positions are skipped and not counted.
     */
    private static int placeCentralMeteoriteSpine(WorldGenLevel level,
                                                  CraterSpec spec,
                                                  int floorY,
                                                  int baseX,
                                                  int baseZ) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int meteoriteCount = spec.colossal
            ? 9
            : spec.giant
                ? 8
                : spec.radius >= 10
                    ? 2 + (int) Math.floor(hash(spec.centerX, spec.centerZ, 24511L) * 3.0D)
                    : 1 + (int) Math.floor(hash(spec.centerX, spec.centerZ, 24473L) * 2.0D);
        int ring = spec.colossal ? 5 : spec.giant ? 4 : spec.radius >= 10 ? 3 : 2;
        int placed = 0;
        for (int dx = -ring; dx <= ring; dx++) {
            for (int dz = -ring; dz <= ring; dz++) {
                if (placed >= meteoriteCount) {
                    break;
                }
                double distSq = dx * dx + dz * dz;
                if (distSq > ring * ring + 0.25D) {
                    continue;
                }
                int x = spec.centerX + dx;
                int z = spec.centerZ + dz;
                if (!isInChunk(x, z, baseX, baseZ)) {
                    continue;
                }
                // Every ore sits at the one floorY passed in.
                int visibleY = floorY;
                pos.set(x, visibleY, z);
                level.setBlock(pos, ModBlocks.METEORITE_ORE.get().defaultBlockState(), 2);
                changed++;
                placed++;
                int buriedLayers = spec.colossal ? 4 : spec.giant ? 3 : 2;
                for (int buried = 1; buried <= buriedLayers; buried++) {
                    pos.set(x, Math.max(level.getMinBuildHeight() + 2, visibleY - buried), z);
                    if (level.getBlockState(pos).is(Blocks.BEDROCK)) {
                        continue;
                    }
                    // Buried layers use a position hash instead of the random source, so their
                    // choice depends only on coordinates and layer.
                    double treasureRoll = hash(x + buried, z - buried, 24641L);
                    BlockState buriedState;
                    if (buried == 1) {
                        if (treasureRoll < 0.34D) {
                            buriedState = Blocks.RAW_IRON_BLOCK.defaultBlockState();
                        } else if (treasureRoll < 0.52D) {
                            buriedState = Blocks.RAW_GOLD_BLOCK.defaultBlockState();
                        } else if (treasureRoll < 0.74D) {
                            buriedState = Blocks.RAW_COPPER_BLOCK.defaultBlockState();
                        } else {
                            buriedState = ModBlocks.METEORITE_ORE.get().defaultBlockState();
                        }
                    } else {
                        if (treasureRoll < 0.18D) {
                            buriedState = Blocks.RAW_IRON_BLOCK.defaultBlockState();
                        } else if (treasureRoll < 0.30D) {
                            buriedState = Blocks.RAW_COPPER_BLOCK.defaultBlockState();
                        } else if (treasureRoll < 0.38D) {
                            buriedState = Blocks.RAW_GOLD_BLOCK.defaultBlockState();
                        } else {
                            // ^ binds looser than +, so the constant is XORed with the whole sum;
                            // the seeded random makes this choice repeatable per position.
                            buriedState = AncientTerrainDamage.chooseCraterFloor(
                                AncientTerrainDamage.createSeededRandom(x * 31L + z * 17L + buried ^ 0x26b7L)
                            );
                        }
                    }
                    level.setBlock(pos, buriedState, 2);
                    changed++;
                }
            }
            if (placed >= meteoriteCount) {
                break;
            }
        }
        return changed;
    }

    /**
     * Tries 7 relics for colossal and 4 for giant. Each offset is the difference of two uniform
     * draws in 0..radius, so positions span ±radius and cluster toward the centre. Only in-chunk
     * positions are written, one or two blocks below floorY.
     */
    private static int placeAncientRelics(WorldGenLevel level,
                                          RandomSource random,
                                          CraterSpec spec,
                                          int floorY,
                                          int baseX,
                                          int baseZ) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < (spec.colossal ? 7 : 4); i++) {
            int x = spec.centerX + random.nextInt(spec.radius + 1) - random.nextInt(spec.radius + 1);
            int z = spec.centerZ + random.nextInt(spec.radius + 1) - random.nextInt(spec.radius + 1);
            if (!isInChunk(x, z, baseX, baseZ)) {
                continue;
            }
            int y = Math.max(level.getMinBuildHeight() + 2, floorY - 1 - random.nextInt(2));
            pos.set(x, y, z);
            level.setBlock(pos, chooseLargeCraterTreasure(random), 2);
            changed++;
        }
        return changed;
    }

    /**
     * Jitter is (hash − 0.5) × 92.16, so the anchor lies from 47 blocks before to 46 after cellA ×
     * 128. Cell 2 with hash 0.75 gives 256 + floor(23.04) = 279.
     */
    private static int cellAnchor(int cellA, int cellB, long salt) {
        double jitter = (hash(cellA, cellB, salt) - 0.5D) * CRATER_SPACING * 0.72D;
        return cellA * CRATER_SPACING + Mth.floor(jitter);
    }

    /**
     * Same extent as columnReach in carveChunk, so the reach test covers exactly the area that can
     * be carved.
     */
    private static int stretchedReach(CraterSpec spec) {
        return Mth.ceil(spec.ejectaRadius * Math.max(spec.stretchX, spec.stretchZ)) + 2;
    }

    /**
     * Inclusive bounds on the 16×16 chunk at baseX, baseZ.
     */
    private static boolean isInChunk(int x, int z, int baseX, int baseZ) {
        return x >= baseX && x <= baseX + 15 && z >= baseZ && z <= baseZ + 15;
    }

    /**
     * Clamps the centre onto the chunk square to find its nearest column, then compares squared
     * distances in long so the products cannot overflow. Centre (40, 0) against a chunk spanning
     * 0..15 gives nearest (15, 0), at distance 25.
     */
    private static boolean chunkTouchesCircle(int baseX,
                                             int baseZ,
                                             int centerX,
                                             int centerZ,
                                             int radius) {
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
     * Immutable crater parameters shared between threads through SPEC_CACHE. Radius and ejecta
     * radius are in the rotated, unstretched frame that carveChunk measures in.
     */
    private static final class CraterSpec {
        private final int centerX;
        private final int centerZ;
        private final int radius;
        private final int depth;
        private final int rimHeight;
        private final double ejectaRadius;
        private final double rotation;
        private final double stretchX;
        private final double stretchZ;
        private final boolean giant;
        private final boolean colossal;

        private CraterSpec(int centerX,
                           int centerZ,
                           int radius,
                           int depth,
                           int rimHeight,
                           double ejectaRadius,
                           double rotation,
                           double stretchX,
                           double stretchZ,
                           boolean giant,
                           boolean colossal) {
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.radius = radius;
            this.depth = depth;
            this.rimHeight = rimHeight;
            this.ejectaRadius = ejectaRadius;
            this.rotation = rotation;
            this.stretchX = stretchX;
            this.stretchZ = stretchZ;
            this.giant = giant;
            this.colossal = colossal;
        }
    }
}
