/*
 * Reshapes the ocean columns of one chunk: it clears stray blocks above the floor, fills water
 * below sea level and re-dresses the floor with surface and subsurface blocks. place returns early
 * when the chunk sample rules out ocean biomes. Otherwise it prescans every column into shared
 * per-chunk arrays and asks AncientOceanFloorRules whether too many candidates look elevated. Only
 * then does it edit each candidate column. The diagnostics scope is finished with the change count
 * in a finally block. Neighbour tests read in-chunk columns from the arrays and sample columns
 * outside the chunk through a bordered cache.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class AncientOceanFloorFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Normalization starts at most this far above sea level; anything higher is handled only by
     * residue clearing.
     */
    private static final int MAX_OCEAN_CAP_CLEARANCE = 12;
    /**
     * Columns whose surface is more than this above sea level are guarded unless they have
     * neighbour support or tall residue.
     */
    private static final int GUARDED_SURFACE_OFFSET = 4;
    /**
     * Residue clearing stops after this many consecutive air or fluid blocks.
     */
    private static final int RESIDUE_AIR_GAP_STOP = 4;

    public AncientOceanFloorFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // Clearing the low four bits snaps the origin to the chunk's minimum corner, for example x
        // -3 becomes -16 and x 37 becomes 32.
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        int minY = level.getMinBuildHeight();
        // Fixed at 62 rather than read from the level; the water feature's top of 61 sits one
        // block below it.
        int seaLevel = 62;
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        if (!sampleContext.mayContainOceanBiome()) {
            return false;
        }

        // All arrays are indexed by chunkIndex; prescanColumns fills them and the placement loop
        // below reads them.
        boolean[] oceanBiomeColumns = new boolean[16 * 16];
        boolean[] candidateColumns = new boolean[16 * 16];
        boolean[] wetColumns = new boolean[16 * 16];
        // Marks which wetColumns entries have been sampled, so isSurfaceWet is asked at most once
        // per in-chunk column.
        boolean[] wetColumnsKnown = new boolean[16 * 16];
        boolean[] elevatedSuspectColumns = new boolean[16 * 16];
        int[] surfaceHeights = new int[16 * 16];
        int[] supportiveNeighbors = new int[16 * 16];
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level,
                baseX,
                baseZ,
                AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS,
                "ancient_ocean_floor"
        );
        try {
            boolean mayContainAbyss = sampleContext.mayContainAbyss();
            boolean mayContainMegaFissure = sampleContext.mayContainMegaFissure();
            OceanFloorPrescan prescan = prescanColumns(
                    sampleContext,
                    baseX,
                    baseZ,
                    minY,
                    seaLevel,
                    mayContainAbyss,
                    mayContainMegaFissure,
                    oceanBiomeColumns,
                    candidateColumns,
                    wetColumns,
                    wetColumnsKnown,
                    surfaceHeights,
                    supportiveNeighbors,
                    elevatedSuspectColumns
            );
            // The chunk is skipped when at least half of its candidates are elevated suspects, for
            // example 20 suspects of 40 candidates gives 40 >= 40.
            boolean skipChunk = AncientOceanFloorRules.shouldSkipChunk(prescan.candidateOceanColumns(), prescan.elevatedSuspectColumns());
            AncientWorldgenDiagnostics.recordOceanFloorChunkSummary(
                    level,
                    baseX,
                    baseZ,
                    prescan.candidateOceanColumns(),
                    prescan.elevatedSuspectColumns(),
                    skipChunk
            );
            if (skipChunk) {
                return false;
            }

            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    int index = chunkIndex(dx, dz);
                    if (!candidateColumns[index]) {
                        continue;
                    }

                    int x = baseX + dx;
                    int z = baseZ + dz;
                    int surfaceTop = surfaceHeights[index];
                    // With sea level 62, a surface above 66 with fewer than 5 supportive
                    // neighbours is skipped, unless it is above 74 and so has residue to clear. A
                    // surface at 70 with 3 neighbours is skipped, while one at 80 goes on.
                    if (surfaceTop > seaLevel + GUARDED_SURFACE_OFFSET
                            && (supportiveNeighbors[index] < 5
                            && !AncientOceanFloorRules.hasElevatedResidue(surfaceTop, seaLevel))) {
                        AncientWorldgenDiagnostics.recordOceanFloorGuardSkip(
                                level,
                                baseX,
                                baseZ,
                                x,
                                z,
                                surfaceTop,
                                supportiveNeighbors[index]
                        );
                        continue;
                    }

                    // A miss returns Integer.MIN_VALUE, which the test below also rejects along
                    // with floors at the very bottom.
                    int floorTop = AncientOceanFeatureUtil.findOceanFloorTopY(level, pos, x, z, minY, seaLevel);
                    if (floorTop > minY + 1) {
                        int targetFloor = floorTop;
                        // Floors above 56 are only ever lowered, to the smaller of the shaped
                        // floor and 56; floorTop 60 with shapedFloor 50 gives 50, and with
                        // shapedFloor 58 gives 56.
                        if (AncientOceanFloorRules.shouldLowerOverraisedFloor(floorTop, seaLevel)) {
                            int shapedFloor = AncientTerrainDamage.ancientOceanFloorY(x, z, minY);
                            int shallowLimit = AncientOceanFloorRules.maxNormalizedFloorTop(seaLevel);
                            targetFloor = Math.min(floorTop, Math.min(shapedFloor, shallowLimit));
                        }
                        // Normalization touches only Y above targetFloor and the layers touch
                        // targetFloor and the two blocks below, so the two writes never overlap.
                        // When the floor was lowered, the old solid blocks between the two floors
                        // are replaced with water.
                        changed += normalizeOceanColumn(level, pos, x, z, targetFloor, surfaceTop, seaLevel);
                        changed += placeFloorLayers(level, random, pos, x, z, targetFloor);
                    }
                }
            }
        } finally {
            // Runs on the skip return and on exceptions too, so every started scope is closed with
            // the count reached so far.
            diagnostics.finish(changed);
        }
        return changed > 0;
    }

    /**
     * Works in two passes because neighbour counting reads oceanBiomeColumns for the whole chunk,
     * which the first pass must fill completely. Non-ocean columns keep surface height 0 and are
     * never candidates.
     */
    private static OceanFloorPrescan prescanColumns(
            AncientTerrainDamage.ChunkSampleContext sampleContext,
            int baseX,
            int baseZ,
            int minY,
            int seaLevel,
            boolean mayContainAbyss,
            boolean mayContainMegaFissure,
            boolean[] oceanBiomeColumns,
            boolean[] candidateColumns,
            boolean[] wetColumns,
            boolean[] wetColumnsKnown,
            int[] surfaceHeights,
            int[] supportiveNeighbors,
            boolean[] elevatedSuspectColumns
    ) {
        int candidateOceanColumns = 0;
        int elevatedSuspects = 0;
        NeighborSupportCache neighborSupportCache = new NeighborSupportCache(baseX, baseZ);

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int index = chunkIndex(dx, dz);
                int x = baseX + dx;
                int z = baseZ + dz;
                Holder<Biome> biome = sampleContext.surfaceBiome(x, z);
                oceanBiomeColumns[index] = AncientTerrainDamage.isOceanBiome(biome);
                if (!oceanBiomeColumns[index]) {
                    continue;
                }

                surfaceHeights[index] = sampleContext.surfaceHeight(x, z);
                // The region lookups run only when the chunk sample says the chunk may contain
                // that structure at all.
                candidateColumns[index] =
                        surfaceHeights[index] > minY + 1
                                && (!mayContainAbyss || !sampleContext.isAbyssShellRegion(x, z))
                                && (!mayContainMegaFissure || !sampleContext.isMegaFissureRegion(x, z, 2));
            }
        }

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int index = chunkIndex(dx, dz);
                if (!candidateColumns[index]) {
                    continue;
                }

                candidateOceanColumns++;
                int x = baseX + dx;
                int z = baseZ + dz;
                // Neighbour counts and suspect flags are computed only for candidates; other
                // entries stay 0 and false.
                supportiveNeighbors[index] = countOceanOrWetNeighbors(
                        sampleContext,
                        baseX,
                        baseZ,
                        x,
                        z,
                        oceanBiomeColumns,
                        wetColumns,
                        wetColumnsKnown,
                        neighborSupportCache
                );
                elevatedSuspectColumns[index] = AncientOceanFloorRules.isElevatedSuspectColumn(
                        surfaceHeights[index],
                        seaLevel,
                        supportiveNeighbors[index]
                );
                if (elevatedSuspectColumns[index]) {
                    elevatedSuspects++;
                }
            }
        }

        return new OceanFloorPrescan(candidateOceanColumns, elevatedSuspects);
    }

    /**
     * Checks the eight surrounding columns, so the result ranges from 0 to 8.
     */
    private static int countOceanOrWetNeighbors(
            AncientTerrainDamage.ChunkSampleContext sampleContext,
            int baseX,
            int baseZ,
            int x,
            int z,
            boolean[] oceanBiomeColumns,
            boolean[] wetColumns,
            boolean[] wetColumnsKnown,
            NeighborSupportCache neighborSupportCache
    ) {
        int supportive = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }

                int sampleX = x + dx;
                int sampleZ = z + dz;
                if (isOceanOrWet(sampleContext, baseX, baseZ, sampleX, sampleZ, oceanBiomeColumns, wetColumns, wetColumnsKnown, neighborSupportCache)) {
                    supportive++;
                }
            }
        }
        return supportive;
    }

    /**
     * In-chunk columns count when they are an ocean biome or, failing that, when their surface is
     * wet. Columns outside the chunk use only the sea-level biome test through the cache.
     */
    private static boolean isOceanOrWet(
            AncientTerrainDamage.ChunkSampleContext sampleContext,
            int baseX,
            int baseZ,
            int x,
            int z,
            boolean[] oceanBiomeColumns,
            boolean[] wetColumns,
            boolean[] wetColumnsKnown,
            NeighborSupportCache neighborSupportCache
    ) {
        if (x < baseX || x >= baseX + 16 || z < baseZ || z >= baseZ + 16) {
            return neighborSupportCache.isOceanOrWet(sampleContext, x, z);
        }

        int index = chunkIndex(x - baseX, z - baseZ);
        if (oceanBiomeColumns[index]) {
            return true;
        }

        if (!wetColumnsKnown[index]) {
            wetColumns[index] = sampleContext.isSurfaceWet(x, z);
            wetColumnsKnown[index] = true;
        }
        return wetColumns[index];
    }

    // Caches lookups for the chunk plus a one-block border around it.
    private static final class NeighborSupportCache {
        /**
         * 16 chunk columns plus one border column on each side.
         */
        private static final int SIZE = 18;

        private final int minX;
        private final int minZ;
        private final boolean[] known = new boolean[SIZE * SIZE];
        private final boolean[] oceanOrWet = new boolean[SIZE * SIZE];

        private NeighborSupportCache(int baseX, int baseZ) {
            // Offset by one so that local index 0 is the western or northern border column.
            this.minX = baseX - 1;
            this.minZ = baseZ - 1;
        }

        private boolean isOceanOrWet(
                AncientTerrainDamage.ChunkSampleContext sampleContext,
                int x,
                int z
        ) {
            int localX = x - this.minX;
            int localZ = z - this.minZ;
            // Neighbours are at most one block outside the chunk, so this uncached path is not
            // reached from countOceanOrWetNeighbors.
            if (localX < 0 || localX >= SIZE || localZ < 0 || localZ >= SIZE) {
                return sampleContext.isOceanBiomeAtSeaLevel(x, z);
            }

            // Row-major with z as the row, like chunkIndex, but 18 wide.
            int index = localZ * SIZE + localX;
            if (!this.known[index]) {
                this.oceanOrWet[index] = sampleContext.isOceanBiomeAtSeaLevel(x, z);
                this.known[index] = true;
            }
            return this.oceanOrWet[index];
        }
    }

    /**
     * topY is max(seaLevel, min(surfaceTop - 1, seaLevel + 12)). With sea level 62, surface 70
     * gives 69, surface 90 gives 74 and surface 50 gives 62. Each Y from topY down to just above
     * floorTop becomes air at or above sea level and water below it. Bedrock and barriers are left
     * in place.
     */
    private static int normalizeOceanColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int floorTop, int surfaceTop, int seaLevel) {
        int capClearTop = Math.min(surfaceTop - 1, seaLevel + MAX_OCEAN_CAP_CLEARANCE);
        int topY = Math.max(seaLevel, capClearTop);
        int changed = 0;

        if (AncientOceanFloorRules.hasElevatedResidue(surfaceTop, seaLevel)) {
            // Residue runs from just under the surface down to topY + 1, so it never overlaps the
            // normalization loop; for surface 90 that is 89 down to 75.
            changed += clearElevatedResidue(level, pos, x, z, surfaceTop - 1, topY + 1);
        }

        // The floor reaches topY, so there is nothing above it to fill.
        if (topY <= floorTop) {
            return changed;
        }

        for (int y = topY; y > floorTop; y--) {
            pos.set(x, y, z);
            BlockState state = level.getBlockState(pos);
            // Y is always above floorTop here, so the target is AIR or WATER and never NONE.
            AncientOceanFloorRules.NormalizationTarget target = AncientOceanFloorRules.normalizedTargetForY(y, floorTop, seaLevel);
            if (AncientOceanFloorRules.shouldRewriteForNormalization(classifyState(state), y, floorTop, seaLevel)) {
                level.setBlock(pos, blockStateForTarget(target), 2);
                changed++;
            }
        }

        return changed;
    }

    /**
     * Scans downward and turns blocks accepted by canReplaceTop into air. Each air or fluid block
     * extends the open gap, and four in a row end the scan. The first block that canReplaceTop
     * rejects ends it at once. Returns the number of blocks cleared, or 0 when the range is empty.
     */
    private static int clearElevatedResidue(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int fromY, int stopY) {
        if (fromY < stopY) {
            return 0;
        }

        int changed = 0;
        int openGap = 0;
        for (int y = fromY; y >= stopY; y--) {
            pos.set(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || !state.getFluidState().isEmpty()) {
                openGap++;
                if (openGap >= RESIDUE_AIR_GAP_STOP) {
                    return changed;
                }
                continue;
            }

            openGap = 0;
            if (!AncientTerrainDamage.canReplaceTop(state)) {
                return changed;
            }
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
            changed++;
        }

        return changed;
    }

    /**
     * Matches blocks exactly: any water state counts as WATER, while other fluids and everything
     * else fall into OTHER and may be rewritten.
     */
    private static AncientOceanFloorRules.NormalizationState classifyState(BlockState state) {
        if (state.is(Blocks.BEDROCK) || state.is(Blocks.BARRIER)) {
            return AncientOceanFloorRules.NormalizationState.PROTECTED;
        }
        if (state.is(Blocks.AIR)) {
            return AncientOceanFloorRules.NormalizationState.AIR;
        }
        if (state.is(Blocks.WATER)) {
            return AncientOceanFloorRules.NormalizationState.WATER;
        }
        return AncientOceanFloorRules.NormalizationState.OTHER;
    }

    private static BlockState blockStateForTarget(AncientOceanFloorRules.NormalizationTarget target) {
        return switch (target) {
            case AIR -> Blocks.AIR.defaultBlockState();
            case WATER -> Blocks.WATER.defaultBlockState();
            case NONE -> null;
        };
    }

    /**
     * Puts z in the high nibble and x in the low one, for example (3, 2) gives 35; it is valid
     * only for 0..15.
     */
    private static int chunkIndex(int localX, int localZ) {
        return (localZ << 4) | localX;
    }

    /**
     * Puts an ocean-floor block at targetFloor and subsurface blocks at the two Y below, skipping
     * bedrock. A write is counted only when the chosen state differs from the block already there.
     */
    private static int placeFloorLayers(WorldGenLevel level, RandomSource random, BlockPos.MutableBlockPos pos, int x, int z, int targetFloor) {
        int changed = 0;
        pos.set(x, targetFloor, z);
        BlockState current = level.getBlockState(pos);
        if (!current.is(Blocks.BEDROCK)) {
            BlockState state = AncientTerrainDamage.chooseOceanFloor(random, false);
            if (!current.equals(state)) {
                level.setBlock(pos, state, 2);
                changed++;
            }
        }
        for (int depth = 1; depth <= 2; depth++) {
            pos.set(x, targetFloor - depth, z);
            current = level.getBlockState(pos);
            if (current.is(Blocks.BEDROCK)) {
                continue;
            }
            BlockState state = AncientTerrainDamage.chooseSubsurfaceBlock(x, z, random);
            if (!current.equals(state)) {
                level.setBlock(pos, state, 2);
                changed++;
            }
        }
        return changed;
    }

    /**
     * Column totals from the prescan that drive the skip decision and the diagnostics summary.
     */
    private record OceanFloorPrescan(int candidateOceanColumns, int elevatedSuspectColumns) {
    }
}
