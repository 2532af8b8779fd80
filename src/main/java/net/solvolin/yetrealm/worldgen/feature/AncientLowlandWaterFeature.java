/*
 * Carves at most one small pond per call into low-lying wet-forest ground of a chunk, filling it
 * with water to one block under a fixed sea level of 62. place samples every column's surface
 * height and biome into 16x16 grids, and findBestPond runs evaluatePond on each flood candidate to
 * score it. placePond then writes water, floor blocks, underwater plants and lily pads for the
 * best pond. The grids are filled once and only read afterwards. The mutable position from place
 * is reused by placePond and its helpers, which set it before each read or write.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class AncientLowlandWaterFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Bounds for each axis of the pond ellipse; evaluatePond also caps the radius by the center's
     * distance from the chunk edge.
     */
    private static final int MIN_POND_RADIUS = 2;
    private static final int MAX_POND_RADIUS = 4;

    public AncientLowlandWaterFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();

        // Masking off the low four bits snaps the origin to the chunk's minimum corner, e.g. x =
        // -5 becomes -16, so the grids below index by offset within the chunk.
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        // Sea level is fixed here rather than read from the level, so every pond's water surface
        // is y = 61.
        int seaLevel = 62;
        int waterSurfaceY = seaLevel - 1;
        int minY = level.getMinBuildHeight();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Per-column grids indexed [dx][dz]: validWetland marks columns usable as basin or rim,
        // and candidates marks possible centers. surface holds every column's height, skipped ones
        // included, because evaluatePond reads heights all around a pond.
        boolean[][] candidates = new boolean[16][16];
        boolean[][] validWetland = new boolean[16][16];
        int[][] surface = new int[16][16];

        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        // Both cheap rejections run before diagnostics start, so chunks with no chance of flooding
        // are never recorded.
        if (!sampleContext.mayContainPrimordialBiome()) return false;
        if (!mayHaveFloodCandidate(baseX, baseZ)) return false;
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level, baseX, baseZ, AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS, "ancient_lowland_water");
        int changed = 0;
        // The finally block reports the changed count even when no pond is found or an exception
        // escapes.
        try {
            boolean mayContainAbyss = sampleContext.mayContainAbyss();
            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    int x = baseX + dx;
                    int z = baseZ + dz;
                    // One below the sampled height; only values in 58..60 (seaLevel - 4 to
                    // seaLevel - 2) go on, so 59 passes and 61 is skipped.
                    int surfaceY = sampleContext.surfaceHeight(x, z) - 1;
                    surface[dx][dz] = surfaceY;
                    if (surfaceY <= minY + 4) continue;
                    if (surfaceY < seaLevel - 4 || surfaceY > seaLevel - 2) continue;

                    pos.set(x, Math.max(minY + 1, surfaceY), z);
                    Holder<Biome> biome = sampleContext.surfaceBiome(x, z);
                    if (!AncientTerrainDamage.isWetForestBiome(biome) || AncientTerrainDamage.isOceanBiome(biome)) continue;
                    if (mayContainAbyss && sampleContext.isAbyssShellRegion(x, z)) continue;
                    if (!level.canSeeSky(BlockPos.containing(x, surfaceY + 1, z))) continue;

                    validWetland[dx][dz] = true;
                    // Validity alone doesn't make a column a center; shouldFloodLowland picks
                    // which valid columns get evaluated.
                    candidates[dx][dz] = AncientTerrainDamage.shouldFloodLowland(x, z, surfaceY);
                }
            }

            PondSpec pond = findBestPond(baseX, baseZ, seaLevel, waterSurfaceY, candidates, validWetland, surface);
            if (pond == null) return false;

            changed = placePond(level, random, pos, baseX, baseZ, minY, waterSurfaceY, pond, surface);
            return changed > 0;
        } finally {
            diagnostics.finish(changed);
        }
    }

    /**
     * True as soon as a column with wetness of at least 0.1 lies in an 8x8 cell (x >> 3, z >> 3)
     * whose hash is below 0.12, so all columns of one cell share that roll.
     */
    private static boolean mayHaveFloodCandidate(int baseX, int baseZ) {
        AncientTerrainDamage.SurfaceFieldChunkSamples fields =
                AncientTerrainDamage.surfaceFieldChunkSamples(baseX, baseZ);
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = baseX + dx;
                int z = baseZ + dz;
                if (fields.wetnessAt(x, z) < 0.1D) {
                    continue;
                }
                if (AncientTerrainDamage.hash01(x >> 3, z >> 3, 7349L) < 0.12D) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the highest score, and the strict comparison lets the first found (lowest dx, then
     * lowest dz) win ties. Returns null when no candidate passes evaluatePond.
     */
    private static PondSpec findBestPond(
            int baseX,
            int baseZ,
            int seaLevel,
            int waterSurfaceY,
            boolean[][] candidates,
            boolean[][] validWetland,
            int[][] surface
    ) {
        PondSpec best = null;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                if (!candidates[dx][dz]) continue;
                PondSpec pond = evaluatePond(baseX, baseZ, seaLevel, waterSurfaceY, dx, dz, validWetland, surface);
                if (pond == null) continue;
                if (best == null || pond.score() > best.score()) {
                    best = pond;
                }
            }
        }
        return best;
    }

    /**
     * Tests an elliptical pond against three rings: basin (distance ≤ 1 at radius), rim (≤ 1 at
     * radius + 1) and outer band (≤ 1 at radius + 2). An invalid basin or rim column rejects the
     * pond outright; outer columns only count toward escapes.
     */
    private static PondSpec evaluatePond(
            int baseX,
            int baseZ,
            int seaLevel,
            int waterSurfaceY,
            int centerDx,
            int centerDz,
            boolean[][] validWetland,
            int[][] surface
    ) {
        // Keeps the inner, rim and outer rings inside the chunk's sample grid
        int maxRadiusX = Math.min(centerDx - 3, 12 - centerDx);
        // The search box runs from centerDx - radius - 2 ≥ 1 to centerDx + radius + 2 ≤ 14, so a
        // minimum radius of 2 limits centers to offsets 5..10, e.g. centerDx = 5 gives min(2, 7) =
        // 2.
        int maxRadiusZ = Math.min(centerDz - 3, 12 - centerDz);
        if (maxRadiusX < MIN_POND_RADIUS || maxRadiusZ < MIN_POND_RADIUS) return null;

        int centerX = baseX + centerDx;
        int centerZ = baseZ + centerDz;
        int centerY = surface[centerDx][centerDz];

        // Each radius is 2 + floor(hash * 3), clamped into MIN_POND_RADIUS..min(MAX_POND_RADIUS,
        // maxRadius); a hash of 0.5 gives 2 + 1 = 3.
        int radiusX = Mth.clamp(MIN_POND_RADIUS + Mth.floor(AncientTerrainDamage.hash01(centerX, centerZ, 8429L) * 3.0D),
                MIN_POND_RADIUS, Math.min(MAX_POND_RADIUS, maxRadiusX));
        int radiusZ = Mth.clamp(MIN_POND_RADIUS + Mth.floor(AncientTerrainDamage.hash01(centerX, centerZ, 8461L) * 3.0D),
                MIN_POND_RADIUS, Math.min(MAX_POND_RADIUS, maxRadiusZ));

        int innerCount = 0;
        int rimCount = 0;
        int rimClosed = 0;
        int highRim = 0;
        int outerCount = 0;
        int escapeCount = 0;
        int rimHeightTotal = 0;
        int minInnerY = Integer.MAX_VALUE;
        int maxInnerY = Integer.MIN_VALUE;

        int searchRadiusX = radiusX + 2;
        int searchRadiusZ = radiusZ + 2;
        for (int dx = centerDx - searchRadiusX; dx <= centerDx + searchRadiusX; dx++) {
            for (int dz = centerDz - searchRadiusZ; dz <= centerDz + searchRadiusZ; dz++) {
                int surfaceY = surface[dx][dz];
                boolean validColumn = validWetland[dx][dz];
                double innerDist = ellipseDistance(dx, dz, centerDx, centerDz, radiusX, radiusZ);
                if (innerDist <= 1.0D) {
                    if (!validColumn) return null;
                    // A basin column may not rise more than one block above the center or sit
                    // below seaLevel - 5.
                    if (surfaceY < seaLevel - 5 || surfaceY > centerY + 1) return null;
                    innerCount++;
                    minInnerY = Math.min(minInnerY, surfaceY);
                    maxInnerY = Math.max(maxInnerY, surfaceY);
                    continue;
                }

                double rimDist = ellipseDistance(dx, dz, centerDx, centerDz, radiusX + 1, radiusZ + 1);
                if (rimDist <= 1.0D) {
                    if (!validColumn) return null;
                    rimCount++;
                    rimHeightTotal += surfaceY;
                    // A rim column is closed when it reaches centerY + 1 and high when it reaches
                    // centerY + 2.
                    if (surfaceY >= centerY + 1) rimClosed++;
                    if (surfaceY >= centerY + 2) highRim++;
                    continue;
                }

                double outerDist = ellipseDistance(dx, dz, centerDx, centerDz, radiusX + 2, radiusZ + 2);
                if (outerDist <= 1.0D) {
                    outerCount++;
                    // An escape is valid wetland just beyond the rim that is no higher than
                    // centerY + 1.
                    if (validColumn && surfaceY <= centerY + 1) {
                        escapeCount++;
                    }
                }
            }
        }

        // Example thresholds: rimCount = 20 needs rimClosed ≥ max(8, ceil(14.4)) = 15 and highRim
        // ≥ max(3, 5) = 5, and outerCount = 30 allows at most max(2, 6) = 6 escapes.
        if (innerCount < 8 || innerCount > 50) return null;
        if (minInnerY < seaLevel - 5) return null;
        if (maxInnerY - minInnerY > 2) return null;
        if (rimCount < 12) return null;
        if (rimClosed < Math.max(8, Mth.ceil(rimCount * 0.72F))) return null;
        if (highRim < Math.max(3, rimCount / 4)) return null;
        if (outerCount > 0 && escapeCount > Math.max(2, outerCount / 5)) return null;

        double averageRim = (double) rimHeightTotal / rimCount;
        if (averageRim < centerY + 1.2D) return null;

        // Depth follows how far the center lies under the water surface, clamped to 2..4: centerY
        // 60 gives 1, raised to 2; 59 gives 2; 58 gives 3. A hash above 0.7 adds one, so 59 can
        // become 3.
        int maxDepth = Mth.clamp(waterSurfaceY - centerY, 2, 4);
        if (maxDepth < 4 && AncientTerrainDamage.hash01(centerX, centerZ, 8513L) > 0.7D) {
            maxDepth++;
        }
        maxDepth = Mth.clamp(maxDepth, 2, 4);

        // Example: rimClosed 15, highRim 5, average rim 1.5 above center, 1 escape and hash 0.3
        // give 30 + 8 + 5.25 - 4 + 0.3 = 39.55.
        double score = (rimClosed * 2.0D)
                + (highRim * 1.6D)
                + ((averageRim - centerY) * 3.5D)
                - (escapeCount * 4.0D)
                + AncientTerrainDamage.hash01(centerX, centerZ, 8543L);

        return new PondSpec(centerDx, centerDz, radiusX, radiusZ, maxDepth, score);
    }

    /**
     * Walks the basin's bounding box and skips corners outside the ellipse. The count covers
     * floor, decoration and lily-pad writes, not the water set by clearWaterPocket.
     */
    private static int placePond(
            WorldGenLevel level,
            RandomSource random,
            BlockPos.MutableBlockPos pos,
            int baseX,
            int baseZ,
            int minY,
            int waterSurfaceY,
            PondSpec pond,
            int[][] surface
    ) {
        int changed = 0;
        BlockPos.MutableBlockPos belowPos = new BlockPos.MutableBlockPos();
        for (int dx = pond.centerDx() - pond.radiusX(); dx <= pond.centerDx() + pond.radiusX(); dx++) {
            for (int dz = pond.centerDz() - pond.radiusZ(); dz <= pond.centerDz() + pond.radiusZ(); dz++) {
                double innerDist = ellipseDistance(dx, dz, pond.centerDx(), pond.centerDz(), pond.radiusX(), pond.radiusZ());
                if (innerDist > 1.0D) continue;

                int x = baseX + dx;
                int z = baseZ + dz;
                int surfaceY = surface[dx][dz];
                pos.set(x, Math.max(minY + 1, surfaceY), z);
                // This biome comes from the level at the surface, not from the sample context, and
                // drives floor, decoration and lily-pad choices.
                Holder<Biome> biome = level.getBiome(pos);

                // Columns past distance 0.72 are one block shallower, and those inside 0.24 may be
                // one deeper, always within 2..4.
                int depth = Mth.clamp(pond.maxDepth() - (innerDist > 0.72D ? 1 : 0), 2, 4);
                if (innerDist < 0.24D && depth < 4 && AncientTerrainDamage.hash01(x, z, 9781L) > 0.74D) {
                    depth++;
                }
                depth = Mth.clamp(depth, 2, 4);

                // Example: depth 3 puts the floor at 58 and water from 59 to 61, replacing any
                // non-water block there.
                int floorY = waterSurfaceY - depth;
                clearWaterPocket(level, pos, x, z, floorY + 1, waterSurfaceY);

                // The loop covers floorY down to floorY - floorLayers: three blocks inside
                // distance 0.42, two elsewhere. The top block is riverbed and the ones below are
                // wetland floor.
                int floorLayers = innerDist < 0.42D ? 2 : 1;
                for (int y = floorY; y >= Math.max(minY + 1, floorY - floorLayers); y--) {
                    pos.set(x, y, z);
                    BlockState current = level.getBlockState(pos);
                    if (current.is(Blocks.BEDROCK)) continue;

                    BlockState fillState = y == floorY
                            ? chooseRiverbedTop(random, biome, x, z)
                            : AncientTerrainDamage.chooseWetlandFloor(random);
                    // Only real changes are written and counted.
                    if (!current.equals(fillState)) {
                        level.setBlock(pos, fillState, 2);
                        changed++;
                    }
                }

                changed += placeDecoration(level, random, pos, biome, x, floorY + 1, z, waterSurfaceY, depth);

                // Lily pads need a non-frozen biome, distance beyond 0.45 and a 5% roll. They also
                // need a replaceable block above the surface and water below it.
                if (!AncientTerrainDamage.isFrozenBiome(biome) && innerDist > 0.45D && random.nextFloat() < 0.05F) {
                    pos.set(x, waterSurfaceY + 1, z);
                    belowPos.set(x, waterSurfaceY, z);
                    if (level.getBlockState(pos).canBeReplaced() && level.getBlockState(belowPos).is(Blocks.WATER)) {
                        level.setBlock(pos, Blocks.LILY_PAD.defaultBlockState(), 2);
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Normalized elliptical distance, where 1.0 lies on the edge. An offset of (2, 0) with radii 4
     * and 2 gives 0.5, and (0, 2) gives 1.0. Radii passed here are at least MIN_POND_RADIUS, so no
     * division by zero.
     */
    private static double ellipseDistance(int dx, int dz, int centerDx, int centerDz, int radiusX, int radiusZ) {
        double normX = (double) (dx - centerDx) / (double) radiusX;
        double normZ = (double) (dz - centerDz) / (double) radiusZ;
        return Math.sqrt((normX * normX) + (normZ * normZ));
    }

    /**
     * Covers the inclusive range fromY..toY and leaves existing water unwritten.
     */
    private static void clearWaterPocket(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int fromY, int toY) {
        for (int y = fromY; y <= toY; y++) {
            pos.set(x, y, z);
            if (!level.getBlockState(pos).is(Blocks.WATER)) {
                level.setBlock(pos, Blocks.WATER.defaultBlockState(), 2);
            }
        }
    }

    /**
     * Writes at most one decoration group in the block above the floor, chosen by a per-column
     * hash band per biome, and returns the blocks written. Nothing happens unless that block holds
     * water. Kelp needs depth 4, so at depth 3 a wet-forest patch of 0.1 falls through to
     * seagrass.
     */
    private static int placeDecoration(WorldGenLevel level, RandomSource random, BlockPos.MutableBlockPos pos, Holder<Biome> biome, int x, int startY, int z, int waterSurfaceY, int depth) {
        double patch = AncientTerrainDamage.hash01(x, z, 9533L);
        pos.set(x, startY, z);
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            return 0;
        }

        if (AncientTerrainDamage.isFrozenBiome(biome)) {
            // Frozen: a relic above 0.90, a sea pickle between 0.76 and 0.90, nothing below.
            if (patch > 0.90D) {
                level.setBlock(pos, AncientTerrainDamage.chooseUnderwaterRelic(random), 2);
                return 1;
            }
            if (patch > 0.76D) {
                level.setBlock(pos, Blocks.SEA_PICKLE.defaultBlockState(), 2);
                return 1;
            }
            return 0;
        }

        if (AncientTerrainDamage.isWetForestBiome(biome)) {
            if (patch < 0.18D && depth >= 4) {
                return placeKelp(level, random, pos, x, startY, z, waterSurfaceY - 1, 6);
            }
            if (patch < 0.40D) {
                level.setBlock(pos, Blocks.SEAGRASS.defaultBlockState(), 2);
                return 1;
            }
            if (patch > 0.90D) {
                level.setBlock(pos, AncientTerrainDamage.chooseCoralRemnant(random), 2);
                return 1;
            }
            return 0;
        }

        if (patch < 0.12D && depth >= 4) {
            return placeKelp(level, random, pos, x, startY, z, waterSurfaceY - 1, 5);
        }
        if (patch < 0.32D) {
            level.setBlock(pos, Blocks.SEAGRASS.defaultBlockState(), 2);
            return 1;
        }
        if (patch > 0.94D) {
            level.setBlock(pos, AncientTerrainDamage.chooseUnderwaterRelic(random), 2);
            return 1;
        }
        return 0;
    }

    /**
     * Stacks kelp plants under one kelp head, never above topCap, and stops at the first non-water
     * block. Example: floor 57 gives startY 58 and topCap 60, so height = max(2, min(2 +
     * nextInt(maxHeight), 3)) = 3, with plants at 58 and 59 and the head at 60.
     */
    private static int placeKelp(WorldGenLevel level, RandomSource random, BlockPos.MutableBlockPos pos, int x, int startY, int z, int topCap, int maxHeight) {
        // Needs room for at least three blocks, startY through topCap.
        if (topCap - startY < 2) return 0;
        int height = Math.max(2, Math.min(2 + random.nextInt(maxHeight), topCap - startY + 1));
        int changed = 0;
        for (int i = 0; i < height - 1; i++) {
            pos.set(x, startY + i, z);
            if (!level.getFluidState(pos).is(FluidTags.WATER)) {
                return changed;
            }
            level.setBlock(pos, Blocks.KELP_PLANT.defaultBlockState(), 2);
            changed++;
        }
        // The head goes on top of the last plant only if that block holds water.
        pos.set(x, startY + height - 1, z);
        if (level.getFluidState(pos).is(FluidTags.WATER)) {
            level.setBlock(pos, Blocks.KELP.defaultBlockState(), 2);
            changed++;
        }
        return changed;
    }

    /**
     * The hash uses x >> 1 and z >> 1, so each 2x2 patch shares one band. Frozen ponds get
     * calcite, packed ice, gravel or snow; wet forest gets clay, packed mud, gravel or wetland
     * floor; others get gravel, clay, tuff or wetland floor.
     */
    private static BlockState chooseRiverbedTop(RandomSource random, Holder<Biome> biome, int x, int z) {
        double patch = AncientTerrainDamage.hash01(x >> 1, z >> 1, 9419L);
        if (AncientTerrainDamage.isFrozenBiome(biome)) {
            if (patch < 0.25D) return Blocks.CALCITE.defaultBlockState();
            if (patch < 0.44D) return Blocks.PACKED_ICE.defaultBlockState();
            if (patch > 0.90D) return Blocks.GRAVEL.defaultBlockState();
            return Blocks.SNOW_BLOCK.defaultBlockState();
        }

        if (AncientTerrainDamage.isWetForestBiome(biome)) {
            if (patch < 0.18D) return Blocks.CLAY.defaultBlockState();
            if (patch < 0.34D) return Blocks.PACKED_MUD.defaultBlockState();
            if (patch > 0.90D) return Blocks.GRAVEL.defaultBlockState();
            return AncientTerrainDamage.chooseWetlandFloor(random);
        }

        if (patch < 0.20D) return Blocks.GRAVEL.defaultBlockState();
        if (patch < 0.36D) return Blocks.CLAY.defaultBlockState();
        if (patch > 0.92D) return Blocks.TUFF.defaultBlockState();
        return AncientTerrainDamage.chooseWetlandFloor(random);
    }

    /**
     * Chunk-local center offsets, ellipse radii, deepest water depth (2..4) and ranking score of
     * one accepted pond.
     */
    private record PondSpec(int centerDx, int centerDz, int radiusX, int radiusZ, int maxDepth, double score) {
    }
}
