/*
 * Carves large impact craters into world-generation chunks. Candidates come from a 96-block grid:
 * each grid cell yields at most one CraterSpec, which is cached for all threads to share. place
 * scans the 7x7 cells around the current chunk and drops candidates that are out of reach, sit on
 * an abyss or near macro scars, or lack a dry, level footprint, after first moving any center that
 * lies in a mega-fissure. carveChunk then edits only this chunk's columns, so a crater spanning
 * many chunks is built piece by piece, while the central meteorite cluster, relics and mob spawns
 * come only from the chunk holding the center. mayPlaceInChunk repeats the first, coarse filter
 * without sampling the chunk.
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
 * Bowl size, shape and placement come from hashes of the grid cell rather than from the context
 * random, which drives block choices, ejecta scatter, fissure depth and loot.
 */
public class AncientMinorCraterFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Grid cell size in blocks; each cell anchors at most one crater near the point cellIndex *
     * 96.
     */
    private static final int CRATER_SPACING = 96;
    /**
     * Cells scanned on each side of the chunk's own cell, giving a 7x7 block of candidates.
     */
    private static final int SEARCH_RADIUS = 3;
    private static final int MAX_MEGA_FISSURE_RELOCATION = 96;
    private static final int SPEC_CACHE_LIMIT = 4096;
    /**
     * Maps a salted cell key to its spec, with Optional.empty recording cells that have no crater
     * so they are not recomputed; the concurrent map lets parallel chunk generation share it, and
     * createSpec passes SPEC_CACHE_LIMIT to AncientTerrainDamage.maybeTrimCache before each
     * insert.
     */
    private static final Map<Long, Optional<CraterSpec>> SPEC_CACHE = new ConcurrentHashMap<>();

    public AncientMinorCraterFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Runs once per chunk: every candidate whose reach touches this chunk is filtered and carved
     * here, and the result is true if any block changed.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();

        // Snap the origin to its chunk's minimum corner; floorDiv keeps negative coordinates in
        // the right cell, e.g. x = -5 gives baseX = -16 and cellX = floorDiv(-16, 96) = -1, where
        // plain division would give 0.
        int baseX = origin.getX() & ~0xf;
        int baseZ = origin.getZ() & ~0xf;
        int cellX = Math.floorDiv(baseX, CRATER_SPACING);
        int cellZ = Math.floorDiv(baseZ, CRATER_SPACING);
        // Built lazily, at most once per call, and only after some candidate passes the cheap
        // distance and anchor tests.
        AncientTerrainDamage.ChunkSampleContext sampleContext = null;
        boolean changed = false;
        // Finished in the finally block, so the scope closes even if carving throws, reporting 1
        // if this chunk changed and 0 otherwise.
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level,
                baseX,
                baseZ,
                AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS,
                "ancient_minor_crater");
        try {
            for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
                for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                    // Null means the cell has no crater.
                    CraterSpec spec = createSpec(gx, gz);
                    if (spec == null) {
                        continue;
                    }

                    int craterRange = Mth.ceil(spec.ejectaRadius) + 2;
                    // Coarse pre-filter before any chunk sampling: the reach is padded by a full
                    // cell spacing here, and the exact stretch-aware reach is rechecked after
                    // relocation, since the center may move.
                    if (!chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, craterRange + CRATER_SPACING) || !isSpecAnchorAllowed(level, spec)) {
                        continue;
                    }

                    if (sampleContext == null) {
                        sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
                    }

                    // A center lying in a mega-fissure trench or cliff face is moved to the
                    // fissure rim, or the crater is dropped; every later test uses the possibly
                    // new center.
                    spec = relocateFromMegaFissure(level, sampleContext, spec);
                    if (spec == null) {
                        continue;
                    }

                    craterRange = Mth.ceil(spec.ejectaRadius) + 2;
                    // Do not force a bowl on top of an abyss.
                    if (AncientTerrainDamage.intersectsAbyssShell(level, spec.centerX, spec.centerZ, craterRange, craterRange)) {
                        continue;
                    }
                    // Keep minor craters away from macro impact scars.
                    if (AncientTerrainDamage.isNearMacroCraterCore(spec.centerX, spec.centerZ, spec.radius + 10)
                            || AncientTerrainDamage.isNearMacroImpactBasinCore(spec.centerX, spec.centerZ, spec.radius + 10)
                            || AncientTerrainDamage.isNearMacroScorchCore(spec.centerX, spec.centerZ, spec.radius + 6)
                            || AncientTerrainDamage.isNearMacroScarCenter(spec.centerX, spec.centerZ, spec.radius + 8)) {
                        continue;
                    }

                    // Exact reach test using the larger stretch factor, matching columnReach in
                    // carveChunk; the anchor test is repeated because the center may have moved.
                    if (!chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, Mth.ceil(spec.ejectaRadius * Math.max(spec.stretchX, spec.stretchZ)) + 2) || !isSpecAnchorAllowed(level, spec)) {
                        continue;
                    }
                    // Rejects craters whose center or any of eight surrounding probes is wet,
                    // outside a crater biome, inside a mega-fissure or too uneven.
                    if (!hasDryLandFootprint(sampleContext, level.getMinBuildHeight(), spec, baseX, baseZ)) {
                        continue;
                    }
                    // Non-short-circuit |= so every remaining crater is still carved after an
                    // earlier one has changed blocks.
                    changed |= carveChunk(level, sampleContext, random, baseX, baseZ, spec);
                }
            }
        } finally {
            diagnostics.finish(changed ? 1 : 0);
        }
        return changed;
    }

    /**
     * Applies only the first padded-distance and anchor filter from place, so false means place
     * would carve nothing here, while true only means a candidate exists; any block coordinate in
     * the chunk works because it is snapped to the corner.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        baseX &= ~0xf;
        baseZ &= ~0xf;
        int cellX = Math.floorDiv(baseX, CRATER_SPACING);
        int cellZ = Math.floorDiv(baseZ, CRATER_SPACING);
        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                CraterSpec spec = createSpec(gx, gz);
                if (spec == null) {
                    continue;
                }

                int craterRange = Mth.ceil(spec.ejectaRadius) + 2 + CRATER_SPACING;
                if (!chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, craterRange) || !isSpecAnchorAllowed(level, spec)) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the cache first; a hit holding an empty Optional returns null without recomputing.
     */
    private static CraterSpec createSpec(int cellX, int cellZ) {
        long cacheKey = AncientTerrainDamage.cellCacheKey(cellX, cellZ, 1903L);
        Optional<CraterSpec> cached = SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }

        AncientTerrainDamage.maybeTrimCache(SPEC_CACHE, SPEC_CACHE_LIMIT);
        Optional<CraterSpec> computed = Optional.ofNullable(createSpecUncached(cellX, cellZ));
        // putIfAbsent settles races: if another thread stored a value for this key first, that
        // stored value is returned instead of this thread's result, so callers see one spec per
        // key.
        Optional<CraterSpec> previous = SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    private static CraterSpec createSpecUncached(int cellX, int cellZ) {
        // centerX hashes (cellX, cellZ) with one salt and centerZ hashes the swapped pair (cellZ,
        // cellX) with another, so each axis gets its own jitter around the grid point (cellX * 96,
        // cellZ * 96).
        int centerX = cellAnchor(cellX, cellZ, 1919L);
        int centerZ = cellAnchor(cellZ, cellX, 1949L);
        // Cells outside crater zones, or where the local-crater roll fails, yield no crater.
        if (!AncientTerrainDamage.isCraterZone(centerX, centerZ) || !AncientTerrainDamage.shouldSpawnLocalCrater(centerX, centerZ)) {
            return null;
        }

        boolean heavyWar = AncientTerrainDamage.isHeavyWarZone(centerX, centerZ);
        // colossal is rolled first; giant uses a separate hash and applies only when colossal
        // failed, so the two exclude each other and both need a heavy war zone.
        boolean colossal = heavyWar && hash(cellX, cellZ, 1973L) < 0.075D;
        boolean giant = !colossal && heavyWar && hash(cellX, cellZ, 1987L) < 0.22D;
        // Only war-zone giant and colossal craters are generated here.
        if (!giant && !colossal) {
            return null;
        }

        // Taking each hash h with 0 <= h < 1, colossal radius is 40 plus 0 to 32, so 40 to 72, and
        // giant radius is 24 plus 0 to 18, so 24 to 42.
        int radius = colossal
                ? 40 + Mth.floor(hash(cellX, cellZ, 2011L) * 33.0D)
                : giant
                    ? 24 + Mth.floor(hash(cellX, cellZ, 2027L) * 19.0D)
                    : 7 + Mth.floor(hash(cellX, cellZ, 2053L) * 8.0D);
        // Depth grows with radius but has a floor: a colossal radius of 40 gets max(15, 13) = 15
        // plus 0 to 5, radius 72 gets 24 plus 0 to 5; giant uses max(8, radius / 3) plus 0 to 4.
        int depth = colossal
                ? Math.max(15, radius / 3) + Mth.floor(hash(cellX, cellZ, 2081L) * 6.0D)
                : giant
                    ? Math.max(8, radius / 3) + Mth.floor(hash(cellX, cellZ, 2111L) * 5.0D)
                    : 3 + Mth.floor(hash(cellX, cellZ, 2137L) * 4.0D);
        // Rim height does not depend on radius: 5 to 8 blocks for colossal, 3 to 5 for giant.
        int rimHeight = colossal
                ? 5 + Mth.floor(hash(cellX, cellZ, 2161L) * 4.0D)
                : giant
                    ? 3 + Mth.floor(hash(cellX, cellZ, 2179L) * 3.0D)
                    : 1 + Mth.floor(hash(cellX, cellZ, 2203L) * 2.0D);
        // Outer ejecta radius as a multiple of the bowl radius, e.g. a colossal radius of 50
        // spreads ejecta to 106 blocks before stretching.
        double ejectaRadius = radius * (colossal ? 2.12D : giant ? 1.92D : 1.65D);
        double rotation = hash(cellX, cellZ, 2221L) * Math.PI * 2.0D;
        // stretchX and stretchZ are rolled separately, so the footprint is an ellipse; colossal
        // axes lie between 0.78 and 1.12 times nominal, giant between 0.84 and 1.12.
        double stretchX = colossal
                ? 0.78D + hash(cellX, cellZ, 2243L) * 0.34D
                : giant
                    ? 0.84D + hash(cellX, cellZ, 2267L) * 0.28D
                    : 0.93D + hash(cellX, cellZ, 2293L) * 0.12D;
        double stretchZ = colossal
                ? 0.78D + hash(cellX, cellZ, 2311L) * 0.34D
                : giant
                    ? 0.84D + hash(cellX, cellZ, 2339L) * 0.28D
                    : 0.93D + hash(cellX, cellZ, 2357L) * 0.12D;
        return new CraterSpec(centerX, centerZ, radius, depth, rimHeight, ejectaRadius, rotation, stretchX, stretchZ, giant, colossal);
    }

    /**
     * Visits only columns inside this chunk's 16x16 square that fall within the rotated, stretched
     * footprint, classing each as bowl, rim or ejecta by its normalized squared distance; returns
     * true if any block was set.
     */
    private static boolean carveChunk(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, RandomSource random, int baseX, int baseZ, CraterSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = level.getMinBuildHeight();
        double cos = Math.cos(spec.rotation);
        double sin = Math.sin(spec.rotation);
        double craterThreshold = spec.radius * spec.radius;
        // Thresholds compare against squared normalized distance: bowl up to radius, rim up to
        // sqrt(1.42), about 1.19, times radius, and ejecta up to ejectaRadius.
        double rimThreshold = craterThreshold * 1.42D;
        double ejectaThreshold = spec.ejectaRadius * spec.ejectaRadius;
        // Worst-case reach along the longer stretched axis plus a margin, intersected with the
        // chunk square to bound the column loops.
        int columnReach = Mth.ceil(spec.ejectaRadius * Math.max(spec.stretchX, spec.stretchZ)) + 2;
        int minX = Math.max(baseX, spec.centerX - columnReach);
        int maxX = Math.min(baseX + 15, spec.centerX + columnReach);
        int minZ = Math.max(baseZ, spec.centerZ - columnReach);
        int maxZ = Math.min(baseZ + 15, spec.centerZ + columnReach);
        // Lowest bowl floor carved in this chunk; stays MAX_VALUE if no bowl column was carved
        // here.
        int craterFloorY = Integer.MAX_VALUE;

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                int dx = x - spec.centerX;
                int dz = z - spec.centerZ;
                // Rotate the offset into the crater's frame, then divide each axis by its stretch,
                // so normSq = radius * radius traces an ellipse with semi-axes radius * stretchX
                // and radius * stretchZ.
                double rx = dx * cos - dz * sin;
                double rz = dx * sin + dz * cos;
                double normSq = (rx * rx) / (spec.stretchX * spec.stretchX) + (rz * rz) / (spec.stretchZ * spec.stretchZ);
                if (normSq > ejectaThreshold) {
                    continue;
                }

                int surfaceY = sampleContext.surfaceHeight(x, z);
                // Columns near the bottom of the world or with a wet surface are left untouched.
                if (surfaceY <= minY + 5 || sampleContext.isSurfaceWet(x, z)) {
                    continue;
                }

                if (normSq <= craterThreshold) {
                    // t runs from 0 at the center to 1 at the bowl edge and is quadratic in
                    // distance, so depth falls off like a parabola: with depth 20, a column at
                    // half the radius has t = 0.25 and depth floor(20 * 0.75) = 15.
                    double t = normSq / craterThreshold;
                    int localDepth = Mth.floor(spec.depth * (1.0D - t));
                    // Central pit deepening: colossal below t 0.10, about the inner 32% of the
                    // radius, by 5; giant below t 0.16, the inner 40%, by 2.
                    if (spec.colossal && t < 0.10D) {
                        localDepth += 5;
                    } else if (spec.giant && t < 0.16D) {
                        localDepth += 2;
                    }
                    if (localDepth <= 0) {
                        continue;
                    }
                    // The floor is clamped to minY + 2; the loop clears the blocks between the
                    // surface and the floor, counting only those that were not already air, then
                    // the floor block is set.
                    int floorY = Math.max(minY + 2, surfaceY - localDepth);
                    craterFloorY = Math.min(craterFloorY, floorY);
                    for (int y = surfaceY - 1; y > floorY; y--) {
                        pos.set(x, y, z);
                        if (!level.getBlockState(pos).isAir()) {
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                            changed++;
                        }
                    }
                    pos.set(x, floorY, z);
                    level.setBlock(pos, chooseFloorState(random, spec, t), 2);
                    changed++;
                    changed += placeBuriedImpactLoot(level, random, spec, x, z, floorY, t);
                    continue;
                }

                if (normSq <= rimThreshold) {
                    // Distance from the bowl edge in stretched units; the rim peaks at the edge
                    // and fades to zero 0.28 * radius away. For radius 30, rimHeight 4 and
                    // distance 34, edgeDistance 4 gives factor 1 - 4 / 8.4 ≈ 0.52 and lift
                    // floor(2.09) = 2.
                    double edgeDistance = Math.abs(Math.sqrt(normSq) - spec.radius);
                    double rimFactor = 1.0D - edgeDistance / Math.max(1.0D, spec.radius * 0.28D);
                    if (rimFactor <= 0.0D) {
                        continue;
                    }
                    // Any column with a positive factor gets at least one block; the stack starts
                    // at surfaceY, and the block below is swapped for ejecta when canReplaceTop
                    // allows it.
                    int lift = Math.max(1, Mth.floor(spec.rimHeight * rimFactor));
                    for (int dy = 0; dy < lift; dy++) {
                        pos.set(x, surfaceY + dy, z);
                        level.setBlock(pos, chooseEjectaRingBlock(random, spec), 2);
                        changed++;
                    }
                    pos.set(x, surfaceY - 1, z);
                    if (AncientTerrainDamage.canReplaceTop(level.getBlockState(pos))) {
                        level.setBlock(pos, chooseEjectaRingBlock(random, spec), 2);
                        changed++;
                    }
                    // On chosen rim columns of large craters the raised stack above its base is
                    // removed and carveFissure then clears downward from surfaceY, cutting a notch
                    // through the rim; the minY + 8 check leaves room for the cut.
                    if ((spec.giant || spec.colossal) && shouldOpenFissure(spec, x, z, normSq) && surfaceY > minY + 8) {
                        for (int dy = lift - 1; dy > 0; dy--) {
                            pos.set(x, surfaceY + dy, z);
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                            changed++;
                        }
                        changed += carveFissure(level, random, x, z, surfaceY, spec);
                    }
                    continue;
                }

                double dist = Math.sqrt(normSq);
                // Falloff is linear from 1 at the bowl radius to 0 at ejectaRadius; since rim
                // columns reach past 1.19 * radius, ejecta columns start below full strength.
                double falloff = 1.0D - (dist - spec.radius) / Math.max(1.0D, spec.ejectaRadius - spec.radius);
                if (falloff <= 0.0D) {
                    continue;
                }

                float scatterChance = spec.colossal ? 0.34F : spec.giant ? 0.24F : 0.16F;
                // Scatter chance scales with falloff, e.g. a giant crater halfway across the
                // ejecta band gives 0.24 * 0.5 = 0.12; each hit re-tops the surface and sometimes
                // adds a loose gravel or blackstone block on top when that cell is empty.
                if (random.nextFloat() < scatterChance * (float) falloff) {
                    pos.set(x, surfaceY - 1, z);
                    if (AncientTerrainDamage.canReplaceTop(level.getBlockState(pos))) {
                        level.setBlock(pos, chooseEjectaRingBlock(random, spec), 2);
                        changed++;
                    }
                    if (random.nextFloat() < 0.18F && surfaceY + 1 < level.getMaxBuildHeight()) {
                        pos.set(x, surfaceY, z);
                        if (level.isEmptyBlock(pos)) {
                            level.setBlock(pos, random.nextFloat() < 0.60F ? Blocks.GRAVEL.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState(), 2);
                            changed++;
                        }
                    }
                }
            }
        }

        // Center features run once per crater, from the chunk that contains the center, and only
        // if that chunk changed blocks and carved at least one bowl column; the spine sits at the
        // lowest floor seen in this chunk.
        if (changed > 0 && craterFloorY != Integer.MAX_VALUE && isInChunk(spec.centerX, spec.centerZ, baseX, baseZ)) {
            changed += placeCentralMeteoriteSpine(level, spec, craterFloorY);
            if (spec.giant || spec.colossal) {
                changed += placeAncientRelics(level, random, spec, craterFloorY);
            }
            AncientCraterMobSpawner.spawnMeteorStalkers(level, random, spec.centerX, spec.centerZ, spec.radius, spec.ejectaRadius, 2, 3, 99191L);
        }
        return changed > 0;
    }

    /**
     * Probes the center and eight points around it; diagonals at 0.61 * radius lie about 0.86 *
     * radius out (0.61 * sqrt 2), matching the axis probes, so all eight sit on one circle. For
     * radius 40: axis offset 34, diagonal offset 24, height tolerance 13 from the center surface.
     * Probes ignore rotation and stretch.
     */
    private static boolean hasDryLandFootprint(AncientTerrainDamage.ChunkSampleContext sampleContext, int minY, CraterSpec spec, int baseX, int baseZ) {
        int centerY = dryLandProbeY(sampleContext, minY, spec, spec.centerX, spec.centerZ);
        if (centerY == Integer.MIN_VALUE) {
            return false;
        }

        int rimDistance = Math.max(5, Mth.floor(spec.radius * 0.86F));
        int diagonalDistance = Math.max(3, Mth.floor(spec.radius * 0.61F));
        int maxHeightDelta = Math.max(7, Mth.floor(spec.radius * 0.34F));
        return isStableDryLandProbe(sampleContext, minY, spec, spec.centerX + rimDistance, spec.centerZ, centerY, maxHeightDelta)
                && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX - rimDistance, spec.centerZ, centerY, maxHeightDelta)
                && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX, spec.centerZ + rimDistance, centerY, maxHeightDelta)
                && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX, spec.centerZ - rimDistance, centerY, maxHeightDelta)
                && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX + diagonalDistance, spec.centerZ + diagonalDistance, centerY, maxHeightDelta)
                && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX + diagonalDistance, spec.centerZ - diagonalDistance, centerY, maxHeightDelta)
                && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX - diagonalDistance, spec.centerZ + diagonalDistance, centerY, maxHeightDelta)
                && isStableDryLandProbe(sampleContext, minY, spec, spec.centerX - diagonalDistance, spec.centerZ - diagonalDistance, centerY, maxHeightDelta);
    }

    /**
     * Fails on a rejected probe or one whose surface differs from the center surface by more than
     * maxHeightDelta.
     */
    private static boolean isStableDryLandProbe(AncientTerrainDamage.ChunkSampleContext sampleContext, int minY, CraterSpec spec, int x, int z, int centerY, int maxHeightDelta) {
        int surfaceY = dryLandProbeY(sampleContext, minY, spec, x, z);
        return surfaceY != Integer.MIN_VALUE && Math.abs(surfaceY - centerY) <= maxHeightDelta;
    }

    /**
     * Returns the surface height, or Integer.MIN_VALUE as a reject marker when the point is not
     * crater biome at sea level, is too low or wet, has a non-crater surface biome, or lies in the
     * mega-fissure region under the smaller probe clearance.
     */
    private static int dryLandProbeY(AncientTerrainDamage.ChunkSampleContext sampleContext, int minY, CraterSpec spec, int x, int z) {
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
        return sampleContext.isMegaFissureRegion(x, z, probeFissureClearance(spec)) ? Integer.MIN_VALUE : surfaceY;
    }

    /**
     * The anchor uses a wider fissure clearance than the footprint probes: radius 40 gives 14 here
     * against 7 for the probes.
     */
    private static boolean isSpecAnchorAllowed(WorldGenLevel level, CraterSpec spec) {
        return AncientTerrainDamage.isCraterPlacementProbeValid(level, spec.centerX, spec.centerZ, anchorFissureClearance(spec));
    }
    private static int anchorFissureClearance(CraterSpec spec) {
        return Math.max(5, Mth.floor(spec.radius * 0.36F));
    }

    private static int probeFissureClearance(CraterSpec spec) {
        return Math.max(3, Mth.floor(spec.radius * 0.18F));
    }

    /**
     * Inside t < 0.07, about the inner 26% of the radius, the standard crater floor is used; a
     * band out to t 0.16 on large craters gets obsidian or blackstone a quarter of the time.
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
     * One roll drives a cumulative cascade, so shares depend on size: colossal gets obsidian 18%,
     * blackstone 16%, basalt 18%, gravel 20%, other ejecta 28%; giant gets blackstone 34% in place
     * of the first two bands; other craters get basalt 52%.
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
     * Tries each layer from 1 down to 2, 3 (giant) or 4 (colossal) below the floor, skipping
     * bedrock and layers where nothing was rolled; near the world bottom the clamp can make
     * several depths hit the same cell.
     */
    private static int placeBuriedImpactLoot(WorldGenLevel level, RandomSource random, CraterSpec spec, int x, int z, int floorY, double t) {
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
     * Checks run in order and each draws its own random floats, so later chances apply only when
     * earlier ones fail: inside t < 0.22, raw iron or copper at depth 1 and raw gold at depth 2;
     * large craters then roll treasure inside t < 0.42 and a 10% raw ore; a final 8% gives crater
     * floor; null leaves the block as it was.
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
        if ((spec.giant || spec.colossal)) {
            if (t < 0.42D && random.nextFloat() < 0.22F) {
                return chooseLargeCraterTreasure(random);
            }
            if (random.nextFloat() < 0.10F) {
                return random.nextFloat() < 0.50F ? Blocks.RAW_IRON_BLOCK.defaultBlockState() : Blocks.RAW_COPPER_BLOCK.defaultBlockState();
            }
        }
        if (random.nextFloat() < 0.08F) {
            return AncientTerrainDamage.chooseCraterFloor(random);
        }
        return null;
    }

    /**
     * 6% ancient debris; otherwise a uniform pick among twelve blocks, each about 7.8% overall.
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
     * Accepts columns between 0.92 and 1.18 radii; the hash uses x >> 1 and z >> 1, so each
     * aligned 2x2 group of columns shares one decision, and colossal craters accept a wider hash
     * band, above 0.71 instead of 0.79.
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
     * Clears from surfaceY down to surfaceY - depth, clamped to minY + 3, then sets the block at
     * surfaceY - depth, clamped to minY + 2, to magma 55% of the time or else blackstone;
     * unclamped, that is the lowest cleared cell, so the slot is depth blocks deep with a hot
     * base, and both writes are counted.
     */
    private static int carveFissure(WorldGenLevel level, RandomSource random, int x, int z, int surfaceY, CraterSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int depth = spec.colossal ? 4 + random.nextInt(3) : 2 + random.nextInt(3);
        for (int y = surfaceY; y >= Math.max(level.getMinBuildHeight() + 3, surfaceY - depth); y--) {
            pos.set(x, y, z);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
            changed++;
        }
        pos.set(x, Math.max(level.getMinBuildHeight() + 2, surfaceY - depth), z);
        level.setBlock(pos, random.nextFloat() < 0.55F ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState(), 2);
        changed++;
        return changed;
    }

    /**
     * Places meteorite ore on floorY within a disc of radius ring around the center, each stone
     * with hash-chosen buried layers below it.
     */
    private static int placeCentralMeteoriteSpine(WorldGenLevel level, CraterSpec spec, int floorY) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int meteoriteCount = spec.colossal ? 9 : spec.giant ? 8 : spec.radius >= 10 ? 2 + (int) Math.floor(hash(spec.centerX, spec.centerZ, 24511L) * 3.0D) : 1 + (int) Math.floor(hash(spec.centerX, spec.centerZ, 24473L) * 2.0D);
        int ring = spec.colossal ? 5 : spec.giant ? 4 : spec.radius >= 10 ? 3 : 2;
        int placed = 0;
        // Columns fill in scan order from the disc's -X edge until meteoriteCount is reached, so
        // the stones cluster on one side: for a giant crater, ring 4 and 8 stones, they land at
        // (-4,0), (-3,-2..2) and (-2,-3..-2).
        for (int dx = -ring; dx <= ring; dx++) {
            for (int dz = -ring; dz <= ring && placed < meteoriteCount; dz++) {
                double distSq = dx * dx + dz * dz;
                if (distSq > ring * ring + 0.25D) {
                    continue;
                }
                int x = spec.centerX + dx;
                int z = spec.centerZ + dz;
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
                    // Buried choice hashes the offset column and layer instead of using the
                    // context random, so it repeats for the same position; layer 1 gives raw iron
                    // 34%, raw gold 18%, raw copper 22% and meteorite ore 26% of the hash range.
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
                        // Deeper layers give raw iron 18%, raw copper 12% and raw gold 8%, and
                        // otherwise a crater floor block.
                        if (treasureRoll < 0.18D) {
                            buriedState = Blocks.RAW_IRON_BLOCK.defaultBlockState();
                        } else if (treasureRoll < 0.30D) {
                            buriedState = Blocks.RAW_COPPER_BLOCK.defaultBlockState();
                        } else if (treasureRoll < 0.38D) {
                            buriedState = Blocks.RAW_GOLD_BLOCK.defaultBlockState();
                        } else {
                            // In the seed, + binds tighter than ^, so the whole position sum is
                            // XORed with the constant.
                            buriedState = AncientTerrainDamage.chooseCraterFloor(AncientTerrainDamage.createSeededRandom(x * 31L + z * 17L + buried ^ 0x26b7L));
                        }
                    }
                    level.setBlock(pos, buriedState, 2);
                    changed++;
                }
            }
        }
        return changed;
    }

    /**
     * Scatters 4 or 7 treasure blocks one or two layers below floorY, clamping positions to the
     * chunk that holds the center, which is the only chunk carveChunk calls this from.
     */
    private static int placeAncientRelics(WorldGenLevel level, RandomSource random, CraterSpec spec, int floorY) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < (spec.colossal ? 7 : 4); i++) {
            // The difference of two uniform picks gives offsets in ±radius per axis, most often
            // near zero, over a square rather than a disc, then clamped to the center chunk.
            int x = Mth.clamp(spec.centerX + random.nextInt(spec.radius + 1) - random.nextInt(spec.radius + 1), spec.centerX & ~0xf, (spec.centerX & ~0xf) + 15);
            int z = Mth.clamp(spec.centerZ + random.nextInt(spec.radius + 1) - random.nextInt(spec.radius + 1), spec.centerZ & ~0xf, (spec.centerZ & ~0xf) + 15);
            int y = Math.max(level.getMinBuildHeight() + 2, floorY - 1 - random.nextInt(2));
            pos.set(x, y, z);
            level.setBlock(pos, chooseLargeCraterTreasure(random), 2);
            changed++;
        }
        return changed;
    }

    /**
     * Offsets the grid point cellA * 96 by a jitter of up to ±0.36 of a cell; e.g. cellA = 2 and
     * hash 0.75 give jitter 0.25 * 69.12 = 17.28, so the anchor is 192 + 17 = 209.
     */
    private static int cellAnchor(int cellA, int cellB, long salt) {
        double jitter = (hash(cellA, cellB, salt) - 0.5D) * CRATER_SPACING * 0.72D;
        return cellA * CRATER_SPACING + Mth.floor(jitter);
    }

    private static boolean isInChunk(int x, int z, int baseX, int baseZ) {
        return x >= baseX && x <= baseX + 15 && z >= baseZ && z <= baseZ + 15;
    }

    /**
     * Clamps the center to the chunk square to find its nearest block, then compares squared
     * distance in long arithmetic so large coordinates cannot overflow int; a center inside the
     * chunk always passes. E.g. chunk X 0..15 and center X 40 give nearest X 15 and dx 25.
     */
    private static boolean chunkTouchesCircle(int baseX, int baseZ, int centerX, int centerZ, int radius) {
        int closestX = Mth.clamp(centerX, baseX, baseX + 15);
        int closestZ = Mth.clamp(centerZ, baseZ, baseZ + 15);
        long dx = (long) centerX - closestX;
        long dz = (long) centerZ - closestZ;
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    private static double hash(int x, int z, long salt) {
        return AncientTerrainDamage.hash01(x, z, salt);
    }

    // Moves a crater whose center lies in a mega-fissure trench or cliff face onto the fissure rim;
    // returns null when no rim placement is found.
    private static CraterSpec relocateFromMegaFissure(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, CraterSpec spec) {
        // Same reach as craterRange in place, passed as clearance to both the zone classifier and
        // the rim search.
        int clearance = Mth.ceil(spec.ejectaRadius) + 2;
        AncientTerrainDamage.MegaFissureZone zone = AncientTerrainDamage.classifyMegaFissureZone(
                AncientTerrainDamage.sampleMegaFissure(level, spec.centerX, spec.centerZ),
                clearance
        );
        // Any other zone keeps the original spec.
        if (zone != AncientTerrainDamage.MegaFissureZone.INNER_TRENCH && zone != AncientTerrainDamage.MegaFissureZone.CLIFF_FACE) {
            return spec;
        }

        // The biome hint is sampled at the original center, not at the new one.
        BlockPos relocated = AncientTerrainDamage.findMegaFissureRimPlacement(
                level,
                spec.centerX,
                spec.centerZ,
                clearance,
                sampleContext.surfaceBiome(spec.centerX, spec.centerZ)
        );
        if (relocated == null) {
            return null;
        }

        // Only the center changes; size, rotation, stretch and class are kept.
        return new CraterSpec(
                relocated.getX(),
                relocated.getZ(),
                spec.radius,
                spec.depth,
                spec.rimHeight,
                spec.ejectaRadius,
                spec.rotation,
                spec.stretchX,
                spec.stretchZ,
                spec.giant,
                spec.colossal
        );
    }

    /**
     * Immutable crater parameters: radius is the bowl radius in stretched units, depth the deepest
     * carve below the surface before the central bonus, rimHeight the peak rim lift, rotation in
     * radians, and stretchX and stretchZ scale the footprint along the rotated axes.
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

        private CraterSpec(int centerX, int centerZ, int radius, int depth, int rimHeight, double ejectaRadius, double rotation, double stretchX, double stretchZ, boolean giant, boolean colossal) {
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
