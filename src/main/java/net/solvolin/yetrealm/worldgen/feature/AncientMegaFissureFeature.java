/*
 * Carves large fissures through each chunk it is placed in, using fissure specs taken from the
 * per-chunk sample context of AncientTerrainDamage. place rounds the origin down to its chunk
 * corner and skips each spec whose padded bounding box misses the chunk. For every other spec it
 * calls carveChunk, which walks all 256 columns and picks a floor height in one of three ways: a
 * bedrock seam, a V-wall blend, or a shallow shoulder cut. It then clears the blocks above that
 * floor, caps the floor, and adds rubble, cliff plants, wall bites and refaced neighbour walls.
 * The total change count goes to the diagnostics scope, and place returns true only if some block
 * changed.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class AncientMegaFissureFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Core columns whose innerFactor is below this value get the shoulder cut, and those at or
     * above it blend toward bedrock. The seam factor is also clamped just above this value, so the
     * blend denominator stays positive.
     */
    private static final double V_WALL_INNER_FACTOR = 0.18D;
    /**
     * The seam half-width is halfWidth times this factor, clamped to the two limits below. For
     * example, halfWidth 20 gives 1.6, while halfWidth 50 gives 4.0, which clamps to 2.75.
     */
    private static final double BEDROCK_SEAM_WIDTH_FACTOR = 0.08D;
    private static final double BEDROCK_SEAM_MIN_WIDTH = 1.25D;
    private static final double BEDROCK_SEAM_MAX_WIDTH = 2.75D;
    /**
     * Cliff plants use an 8 by 8 grid, with at most one anchor column per cell.
     */
    private static final int CLIFF_PLANT_SPACING = 8;

    public AncientMegaFissureFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // Masking with ~15 rounds down to a multiple of 16, negative coordinates included: z = -5
        // becomes -16.
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        int changed = 0;
        AncientWorldgenDiagnostics.Scope diagnostics =
                AncientWorldgenDiagnostics.start(level, baseX, baseZ, AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS, "ancient_mega_fissure");
        // The finally block reports the count reached so far to diagnostics, even if carving
        // throws.
        try {
        for (AncientTerrainDamage.MegaFissureSpec spec : sampleContext.megaFissureCandidates()) {
            // A cheap bounding-box test skips per-column sampling for fissures that cannot reach
            // this chunk.
            if (!chunkTouchesFissure(baseX, baseZ, spec)) {
                continue;
            }
            changed += carveChunk(level, sampleContext, baseX, baseZ, spec);
        }
        } finally {
            diagnostics.finish(changed);
        }
        return changed > 0;
    }

    private static int carveChunk(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, AncientTerrainDamage.MegaFissureSpec spec) {
        int changed = 0;
        int minY = level.getMinBuildHeight();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Both bounds are inclusive, so x and z each cover the 16 blocks of the chunk.
        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                AncientTerrainDamage.MegaFissureSample sample = AncientTerrainDamage.sampleMegaFissure(spec, x, z);
                if (!sample.shoulder()) {
                    continue;
                }

                int surfaceY = sampleContext.surfaceHeight(x, z);
                // Columns whose surface lies within 12 blocks of the minimum build height are left
                // uncut.
                if (surfaceY <= minY + 12) {
                    continue;
                }

                Holder<Biome> biome = sampleContext.surfaceBiome(x, z);
                if (!AncientTerrainDamage.isMegaFissureCarvableBiome(biome)) {
                    continue;
                }

                BlockState floorState = AncientTerrainDamage.chooseMegaFissureFloor(biome, x, z);
                BlockState wallState = AncientTerrainDamage.chooseMegaFissureWall(biome, x, surfaceY, z);
                BlockState rubbleState = AncientTerrainDamage.chooseMegaFissureRubble(biome, x, z);

                // innerFactor is 1 on the centreline and 0 at halfWidth. For example, distance 5
                // with halfWidth 20 gives 0.75. Max(1, ...) avoids dividing by a zero or tiny
                // width.
                boolean coreColumn = sample.core();
                double innerFactor = coreColumn
                        ? Mth.clamp(1.0D - sample.distance() / Math.max(1.0D, sample.halfWidth()), 0.0D, 1.0D)
                        : 0.0D;
                double widthFactor = Mth.clamp(1.0D - sample.distance() / Math.max(1.0D, sample.outerWidth()), 0.0D, 1.0D);
                // Raising widthFactor to the power 1.35 steepens the profile: 0.5 becomes about
                // 0.39.
                double vFactor = Math.pow(widthFactor, 1.35D);
                // If along runs from 0 to 1, this factor is 0.74 at the ends and 1.0 at the
                // midpoint.
                double alongFactor = 0.74D + 0.26D * Math.sin(sample.along() * Math.PI);
                double roughness = AncientTerrainDamage.roughness(x, z);
                // Roughness is added to a hash term that is centred on zero by subtracting 0.5 and
                // scaled by 6. Seeding the hash with along and closestX makes the jag pattern
                // change along the fissure.
                double primaryJagged = roughness * 8.5D
                        + (AncientTerrainDamage.hash01(x + Mth.floor(sample.along() * 96.0D), z - Mth.floor(sample.closestX()), 52217L) - 0.5D) * 6.0D;
                double edgeNoise = (AncientTerrainDamage.hash01(x - Mth.floor(sample.closestZ()), z + Mth.floor(sample.along() * 64.0D), 52253L) - 0.5D) * 4.0D;
                // The floor is kept at or above the top bedrock layer found near the build bottom.
                int bedrockTopY = findHighestBedrockY(level, x, z);
                double bedrockSeamWidth = Mth.clamp(sample.halfWidth() * BEDROCK_SEAM_WIDTH_FACTOR, BEDROCK_SEAM_MIN_WIDTH, BEDROCK_SEAM_MAX_WIDTH);
                // This is the innerFactor value at the seam edge. With halfWidth 20 and seam 1.6
                // it is 1 - 0.08 = 0.92. Non-core columns get 1.0, but they never reach the V-wall
                // branch.
                double bedrockSeamInnerFactor = coreColumn
                        ? Mth.clamp(1.0D - bedrockSeamWidth / Math.max(1.0D, sample.halfWidth()), V_WALL_INNER_FACTOR + 0.001D, 1.0D)
                        : 1.0D;
                boolean exposeBedrock = coreColumn && sample.distance() <= bedrockSeamWidth;
                // Points from the nearest fissure point toward this column along the dominant
                // axis; carveWallBite digs in this direction.
                Direction outward = lateralDirection(x - sample.closestX(), z - sample.closestZ());

                int floorY;
                // Seam columns are cut straight down to the bedrock top and get no floor block.
                if (exposeBedrock) {
                    floorY = bedrockTopY;
                } else if (coreColumn && innerFactor >= V_WALL_INNER_FACTOR) {
                    double vWallBlend = Mth.clamp(
                            (innerFactor - V_WALL_INNER_FACTOR) / Math.max(0.001D, bedrockSeamInnerFactor - V_WALL_INNER_FACTOR),
                            0.0D,
                            1.0D
                    );
                    double easedBlend = Math.pow(vWallBlend, 1.35D);
                    int shallowDepth = Math.max(4, Mth.floor(4.0D + sample.depth() * alongFactor * (0.28D + widthFactor * 0.22D)
                            + Math.abs(edgeNoise) * 0.75D
                            + Math.max(0.0D, primaryJagged) * 0.35D));
                    // shallowY stays at least two blocks above bedrock and six above the build
                    // minimum. The later min runs after the max, so the three-below-surface limit
                    // wins when the two conflict.
                    int shallowY = Math.max(
                            Math.max(minY + 6, bedrockTopY + 2),
                            surfaceY - shallowDepth
                    );
                    shallowY = Math.min(surfaceY - 3, shallowY);
                    // deepY sits one block above bedrock, and the final clamp keeps the floor
                    // between deepY and surfaceY - 3.
                    int deepY = Math.max(minY + 5, bedrockTopY + 1);
                    int blendedY = Mth.floor(Mth.lerp(easedBlend, shallowY, deepY));
                    floorY = Math.max(deepY, Math.min(surfaceY - 3, blendedY));
                } else {
                    double ledgeCut = 0.0D;
                    // Mid-slope columns (widthFactor between 0.28 and 0.72) that pass the hash
                    // roll have their cut reduced by 2 to 6 blocks, which leaves ledges on the
                    // walls.
                    if (widthFactor > 0.28D && widthFactor < 0.72D && AncientTerrainDamage.hash01(x, z, 52333L) > 0.74D) {
                        ledgeCut = 2.0D + AncientTerrainDamage.hash01(x + 13, z - 17, 52347L) * 4.0D;
                    }
                    // Because depth is scaled by vFactor, the cut is shallow near the outer edge
                    // and deepens toward the core; it is never less than 1.
                    int cutDepth = Math.max(1, Mth.floor(1.0D + sample.depth() * alongFactor * (0.10D + vFactor * 0.90D)
                            + Math.abs(edgeNoise) * 1.15D
                            + primaryJagged * 0.55D
                            - ledgeCut));
                    floorY = Math.max(Math.max(minY + 6, bedrockTopY + 1), surfaceY - cutDepth);
                    // The floor is at least 3 blocks below the surface where widthFactor is above
                    // 0.22; nearer the rim it only needs to be 1 block below.
                    floorY = Math.min(surfaceY - (widthFactor > 0.22D ? 3 : 1), floorY);
                }

                // Clears everything from the surface down to floorY + 1 and counts only blocks
                // that were not air. Flag 2 updates clients without neighbour updates.
                for (int y = surfaceY; y > floorY; y--) {
                    pos.set(x, y, z);
                    if (!level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                        changed++;
                    }
                }

                if (!exposeBedrock) {
                    pos.set(x, floorY, z);
                    BlockState currentState = level.getBlockState(pos);
                    // The floor block is replaced only when it is a replaceable top, air, or holds
                    // fluid. Core columns get floorState and shoulder columns get rubble.
                    if (AncientTerrainDamage.canReplaceTop(currentState) || currentState.isAir() || !currentState.getFluidState().isEmpty()) {
                        level.setBlock(pos, coreColumn ? floorState : rubbleState, 2);
                        changed++;
                    }
                }

                // A hash above 0.90 scatters loose rubble on some shoulder floors.
                if (!coreColumn && AncientTerrainDamage.hash01(x, z, 52271L) > 0.90D) {
                    changed += AncientColumnDecorationUtil.placeLooseRubble(level, x, floorY + 1, z, rubbleState, floorState, 52301L);
                }

                if (!coreColumn) {
                    changed += placeSparseCliffPlant(level, x, floorY, z, surfaceY, sample);
                }

                // A wall bite needs more than 3 blocks of wall above the floor.
                if (!exposeBedrock && surfaceY - floorY > 3) {
                    changed += carveWallBite(level, x, z, floorY, surfaceY, outward, 52453L);
                }
                // Runs for every carved column, seam columns included, and refaces the four
                // neighbours from just above the floor to just below the surface.
                changed += refaceAdjacentWalls(level, x, z, floorY + 1, surfaceY - 1, wallState);
            }
        }

        return changed;
    }

    private static int placeSparseCliffPlant(WorldGenLevel level, int x, int floorY, int z, int surfaceY, AncientTerrainDamage.MegaFissureSample sample) {
        // A plant needs at least a 5-block drop and a column at least one block inside outerWidth.
        if (surfaceY - floorY < 5 || sample.distance() > sample.outerWidth() - 1.0D) {
            return 0;
        }

        int cellX = Math.floorDiv(x, CLIFF_PLANT_SPACING);
        int cellZ = Math.floorDiv(z, CLIFF_PLANT_SPACING);
        // The hash picks one anchor column per cell, and min(7, ...) guards against a hash of
        // exactly 1.0. floorDiv and floorMod keep negative coordinates in the right cell: x = -3
        // falls in cell -1 at offset 5.
        int anchorX = Math.min(CLIFF_PLANT_SPACING - 1, Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 52511L) * CLIFF_PLANT_SPACING));
        int anchorZ = Math.min(CLIFF_PLANT_SPACING - 1, Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 52523L) * CLIFF_PLANT_SPACING));
        if (Math.floorMod(x, CLIFF_PLANT_SPACING) != anchorX || Math.floorMod(z, CLIFF_PLANT_SPACING) != anchorZ) {
            return 0;
        }

        double widthFactor = Mth.clamp(1.0D - sample.distance() / Math.max(1.0D, sample.outerWidth()), 0.0D, 1.0D);
        // The chance rises from 0.30 at the outer edge to 0.48 on the centreline, and the roll is
        // shared by the whole cell.
        double chance = 0.30D + widthFactor * 0.18D;
        if (AncientTerrainDamage.hash01(cellX, cellZ, 52537L) > chance) {
            return 0;
        }

        // A column hash above 0.72 tries hanging roots before a ledge plant; otherwise the ledge
        // plant goes first. Either way, the other is the fallback.
        if (AncientTerrainDamage.hash01(x, z, 52561L) > 0.72D) {
            int changed = tryPlaceHangingRoots(level, x, floorY, z, surfaceY);
            return changed > 0 ? changed : tryPlaceLedgePlant(level, x, floorY + 1, z);
        }

        int changed = tryPlaceLedgePlant(level, x, floorY + 1, z);
        return changed > 0 ? changed : tryPlaceHangingRoots(level, x, floorY, z, surfaceY);
    }

    private static int tryPlaceLedgePlant(WorldGenLevel level, int x, int y, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
        if (!isDryReplaceable(level, pos)) {
            return 0;
        }

        double roll = AncientTerrainDamage.hash01(x, z, 52589L);
        // A roll below 0.52 tries a dead bush, then mangrove roots. From 0.52 up to 0.80 it tries
        // mangrove roots, then a dead bush. At 0.80 or more it tries moss carpet, then a dead
        // bush. Moss carpet is the last resort in every case.
        BlockState primary = roll < 0.52D
                ? Blocks.DEAD_BUSH.defaultBlockState()
                : roll < 0.80D ? Blocks.MANGROVE_ROOTS.defaultBlockState() : Blocks.MOSS_CARPET.defaultBlockState();
        BlockState secondary = roll < 0.52D
                ? Blocks.MANGROVE_ROOTS.defaultBlockState()
                : Blocks.DEAD_BUSH.defaultBlockState();

        if (primary.canSurvive(level, pos)) {
            level.setBlock(pos, primary, 2);
            return 1;
        }
        if (secondary.canSurvive(level, pos)) {
            level.setBlock(pos, secondary, 2);
            return 1;
        }

        BlockState carpet = Blocks.MOSS_CARPET.defaultBlockState();
        if (carpet.canSurvive(level, pos)) {
            level.setBlock(pos, carpet, 2);
            return 1;
        }
        return 0;
    }

    private static int tryPlaceHangingRoots(WorldGenLevel level, int x, int floorY, int z, int surfaceY) {
        // The span is the wall height minus 3, capped at 12. With floor 40 and surface 50 the span
        // is 7, so baseY falls between 42 and 48.
        int span = Math.min(12, surfaceY - floorY - 3);
        if (span <= 1) {
            return 0;
        }

        int baseY = floorY + 2 + Mth.floor(AncientTerrainDamage.hash01(x, z, 52613L) * span);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos supportPos = new BlockPos.MutableBlockPos();
        // Scans up to six positions upward, staying below surfaceY - 1. A position is skipped if
        // it is wet, occupied, or has a voidish block above it to hang from. The first surviving
        // placement wins.
        for (int offset = 0; offset < 6 && baseY + offset < surfaceY - 1; offset++) {
            pos.set(x, baseY + offset, z);
            supportPos.set(x, baseY + offset + 1, z);
            if (!isDryReplaceable(level, pos) || AncientColumnDecorationUtil.isVoidish(level.getBlockState(supportPos))) {
                continue;
            }
            BlockState roots = Blocks.HANGING_ROOTS.defaultBlockState();
            if (roots.canSurvive(level, pos)) {
                level.setBlock(pos, roots, 2);
                return 1;
            }
        }
        return 0;
    }

    private static boolean isDryReplaceable(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A position qualifies only if it holds no fluid and is either air or replaceable.
        return level.getFluidState(pos).isEmpty() && (state.isAir() || state.canBeReplaced());
    }

    private static int refaceAdjacentWalls(WorldGenLevel level, int x, int z, int fromY, int toY, BlockState wallState) {
        int changed = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            changed += AncientColumnDecorationUtil.refaceExposedColumn(level, x + direction.getStepX(), z + direction.getStepZ(), fromY, toY, wallState);
        }
        return changed;
    }

    private static int carveWallBite(WorldGenLevel level, int x, int z, int floorY, int surfaceY, Direction outward, long salt) {
        // About a third of the hash range (0.66 and up) produces a bite.
        double roll = AncientTerrainDamage.hash01(x + floorY, z - floorY, salt);
        if (roll < 0.66D) {
            return 0;
        }

        int changed = 0;
        // The bite depth grows with the roll: 0.66 gives 1 block, 0.90 gives 1 + floor(1.8) = 2,
        // and 0.99 gives 3.
        int biteDepth = 1 + Mth.floor((roll - 0.66D) * 7.5D);
        int biteHeight = 3 + Mth.floor(AncientTerrainDamage.hash01(x - surfaceY, z + floorY, salt + 19L) * 6.0D);
        // The bite starts 1 to 8 blocks above the floor, and its height is 3 to 8 blocks, capped
        // below the surface.
        int baseY = floorY + 1 + Mth.floor(AncientTerrainDamage.hash01(x, z, salt + 43L) * Math.max(1.0D, Math.min(8.0D, surfaceY - floorY - 2.0D)));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int step = 1; step <= biteDepth; step++) {
            int bx = x + outward.getStepX() * step;
            int bz = z + outward.getStepZ() * step;
            for (int y = baseY; y <= Math.min(surfaceY - 1, baseY + biteHeight - 1); y++) {
                pos.set(bx, y, bz);
                BlockState state = level.getBlockState(pos);
                // Air and bedrock are left untouched, so bites never cut into bedrock.
                if (state.isAir() || state.is(Blocks.BEDROCK)) {
                    continue;
                }
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                changed++;
            }
        }

        // Rolls above 0.86 also clear the two blocks just above the floor along the bite,
        // undercutting the wall.
        if (roll > 0.86D) {
            for (int step = 1; step <= biteDepth; step++) {
                int bx = x + outward.getStepX() * step;
                int bz = z + outward.getStepZ() * step;
                for (int y = floorY + 1; y <= Math.min(surfaceY - 1, floorY + 2); y++) {
                    pos.set(bx, y, bz);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir() || state.is(Blocks.BEDROCK)) {
                        continue;
                    }
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                    changed++;
                }
            }
        }
        return changed;
    }

    private static int findHighestBedrockY(WorldGenLevel level, int x, int z) {
        int minY = level.getMinBuildHeight();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Scans down from minY + 8 and returns minY when no bedrock is found, which then acts as
        // the floor limit.
        for (int y = minY + 8; y >= minY; y--) {
            pos.set(x, y, z);
            if (level.getBlockState(pos).is(Blocks.BEDROCK)) {
                return y;
            }
        }
        return minY;
    }

    private static Direction lateralDirection(double dx, double dz) {
        // Ties go to the z axis and a zero offset gives SOUTH. For example, dx = -4 and dz = 3
        // gives WEST.
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx >= 0.0D ? Direction.EAST : Direction.WEST;
        }
        return dz >= 0.0D ? Direction.SOUTH : Direction.NORTH;
    }

    private static boolean chunkTouchesFissure(int baseX, int baseZ, AncientTerrainDamage.MegaFissureSpec spec) {
        // Takes the box around the start, control and end points, plus the branch's points when
        // there is a branch, and grows it by the fissure's maximum reach.
        int padding = AncientTerrainDamage.megaFissureMaxReach(spec);
        double minX = Math.min(Math.min(spec.startX(), spec.controlX()), spec.endX()) - padding;
        double maxX = Math.max(Math.max(spec.startX(), spec.controlX()), spec.endX()) + padding;
        double minZ = Math.min(Math.min(spec.startZ(), spec.controlZ()), spec.endZ()) - padding;
        double maxZ = Math.max(Math.max(spec.startZ(), spec.controlZ()), spec.endZ()) + padding;

        if (spec.hasBranch()) {
            minX = Math.min(minX, Math.min(Math.min(spec.branchStartX(), spec.branchControlX()), spec.branchEndX()) - padding);
            maxX = Math.max(maxX, Math.max(Math.max(spec.branchStartX(), spec.branchControlX()), spec.branchEndX()) + padding);
            minZ = Math.min(minZ, Math.min(Math.min(spec.branchStartZ(), spec.branchControlZ()), spec.branchEndZ()) - padding);
            maxZ = Math.max(maxZ, Math.max(Math.max(spec.branchStartZ(), spec.branchControlZ()), spec.branchEndZ()) + padding);
        }

        // Inclusive overlap test between the padded box and the chunk's x and z span from base to
        // base + 15.
        return baseX + 15 >= minX && baseX <= maxX && baseZ + 15 >= minZ && baseZ <= maxZ;
    }
}
