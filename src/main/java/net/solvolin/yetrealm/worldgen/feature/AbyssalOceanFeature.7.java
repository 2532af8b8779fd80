package net.solvolin.yetrealm.worldgen.feature;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Feature that decorates abyssal ocean columns with rubble, coral, kelp, seagrass, pickles and the
 * mod's own water plants. Every writer checks canWriteToCurrentChunk before touching the level,
 * and uses setBlock flag 2 (UPDATE_CLIENTS), so no neighbour updates are fired.
 */
public class AbyssalOceanFeature extends Feature<NoneFeatureConfiguration> {

    private record CoralPalette(
            Block coralBlock,
            Block coral,
            Block fan,
            Block wallFan
    ) {
    }

    /**
     * Scatters up to three rubble blocks around (x, y, z). Ecology pockets, sparse rubble below
     * 0.56, and dense coral gardens above 0.74 are skipped entirely.
     */
    private static void placeRubbleScatter(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int y, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssDetailSample detail) {
        if (detail.ecologyPocketZone()
                || detail.rubbleDensity() < 0.56
                || (detail.coralGardenZone() && detail.coralDensity() > 0.74)) {
            return;
        }

        // The roll is seeded by the column and the site cell, so it is the same each time for one
        // position.
        double anchor = AncientTerrainDamage.hash01(x * 131 + site.cellX() * 17, z * 131 - site.cellZ() * 19, 19001L);
        // Denser rubble lowers the bar. At density 0.56 the anchor must reach 0.768, and at 1.0 it
        // must reach 0.68.
        if (anchor < 0.88 - detail.rubbleDensity() * 0.20) {
            return;
        }

        // The centre is tried first, then the four orthogonal neighbours, then the diagonals. That
        // gives at most nine attempts.
        int[][] offsets = new int[][]{
                {0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}
        };
        // For example, density 0.56 gives 1 + 1 = 2 placements, and any density of 0.67 or more
        // gives 3.
        int targetPlacements = Mth.clamp(1 + Mth.floor(detail.rubbleDensity() * 3.0), 1, 3);
        int placed = 0;

        for (int attempt = 0; attempt < offsets.length && placed < targetPlacements; attempt++) {
            int[] offset = offsets[attempt];
            int placeX = x + offset[0];
            int placeZ = z + offset[1];
            // Cells next to protected decor are skipped rather than ending the scatter, so later
            // offsets can still fill the quota.
            if (isNearProtectedDecor(level, pos, placeX, y, placeZ, 1)) {
                continue;
            }

            if (tryPlaceDecorationBlock(level, pos, placeX, y, placeZ, chooseRubbleDecoration(placeX, y, placeZ))) {
                placed++;
            }
        }
    }

    /**
     * Places at most one signature plant per column: a lantern frond, then an anemone, then a
     * general ecology fallback. First it softens the floor at the chosen heights.
     */
    private static void placeSparseInteriorFlora(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        if (!shouldPlaceSparseInteriorFlora(column, detail)) {
            return;
        }

        // The plant height is kept between minY + 2 and 59, whatever the sampled terrain top is.
        int primaryY = Mth.clamp(detail.terrainTopY() + 1, minY + 2, 59);
        int shelteredY = chooseEcologyPlantY(detail, minY, true);
        // Protection and the density gate use the lower of the two candidate heights, so both
        // placements pass one shared test.
        int protectY = Math.min(primaryY, shelteredY);
        if (isNearProtectedDecor(level, pos, x, protectY, z, 1)) {
            return;
        }
        if (!passesPlantDensityGate(x, protectY, z, 19391L)) {
            return;
        }

        boolean sheltered = detail.hasCavity() || detail.ruinZone() || (column.shelf() && !detail.ridgeZone());
        // Softness always stays between 0.32 and 0.92. Each density or zone flag adds its weight
        // to the 0.32 base.
        double softness = Mth.clamp(0.32
                + detail.floraDensity() * 0.30
                + Math.max(detail.lanternDensity(), detail.anemoneDensity()) * 0.28
                + detail.seagrassDensity() * 0.16
                + detail.kelpDensity() * 0.12
                + (column.route() ? 0.14D : 0.0D)
                + (column.shelf() ? 0.14D : 0.0D)
                + (detail.terraceZone() ? 0.10D : 0.0D)
                + (detail.hasCavity() ? 0.08D : 0.0D), 0.32, 0.92);
        prepareEcologyBase(level, pos, x, primaryY, z, softness);
        if (shelteredY != primaryY || detail.kelpDensity() + detail.seagrassDensity() > 0.54D) {
            // The sheltered base is a little softer-scaled. For example, softness 0.5 becomes 0.5
            // * 0.92 + 0.04 = 0.50.
            prepareEcologyBase(level, pos, x, shelteredY, z, Mth.clamp(softness * 0.92 + 0.04, 0.0, 1.0));
        }
        // One roll is shared by the lantern and anemone tests, so their probability windows
        // overlap rather than being independent.
        double roll = AncientTerrainDamage.hash01(x * 271 + site.cellX() * 17,
                z * 271 - site.cellZ() * 19,
                19401L);

        // Lantern fronds only grow in unsheltered columns where lantern density leads or nearly
        // ties anemone density. They also need no living coral and no other frond within one
        // block.
        if (!sheltered
                && detail.lanternDensity() > 0.44
                && detail.lanternDensity() >= detail.anemoneDensity() - 0.06
                && roll < 0.30 + detail.lanternDensity() * 0.34
                && !hasNearbyLivingCoral(level, pos, x, primaryY, z, 1)
                && !hasNearbyBlock(level, pos, x, primaryY, z, ModBlocks.ABYSS_LANTERN_FROND.get(), 1)
                && tryPlaceWaterPlant(level, pos, x, primaryY, z, ModBlocks.ABYSS_LANTERN_FROND.get(), true)) {
            return;
        }

        // Sheltered columns put the anemone at the sheltered height, and open columns use the
        // primary height.
        int anemoneY = sheltered ? shelteredY : primaryY;
        if ((sheltered || detail.anemoneDensity() >= detail.lanternDensity() - 0.04)
                && detail.anemoneDensity() > 0.42
                && roll < 0.44 + detail.anemoneDensity() * 0.28
                && !hasNearbyLivingCoral(level, pos, x, anemoneY, z, 1)
                && !hasNearbyBlock(level, pos, x, anemoneY, z, ModBlocks.TIDEBLESSING_ANEMONE.get(), 1)
                && tryPlaceWaterPlant(level, pos, x, anemoneY, z, ModBlocks.TIDEBLESSING_ANEMONE.get(), true)) {
            return;
        }

        // Neither signature plant fit here; fall back to general ecology support, soft floor first.
        int supportY = (sheltered || detail.anemoneDensity() > detail.lanternDensity()) ? shelteredY : primaryY;
        // A soft floor is tried first. Only if that fails is any stable floor accepted.
        if (!tryPlaceEcologySupport(level, pos, x, supportY, z, detail, minY, true)) {
            tryPlaceEcologySupport(level, pos, x, supportY, z, detail, minY, false);
        }
    }

    /**
     * True if any single density clears its low threshold, or the column is a route, shelf or
     * terrace.
     */
    private static boolean shouldPlaceSparseInteriorFlora(AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail) {
        return detail.floraDensity() > 0.30
                || detail.lanternDensity() > 0.18
                || detail.anemoneDensity() > 0.18
                || detail.kelpDensity() > 0.08
                || detail.seagrassDensity() > 0.10
                || column.route()
                || column.shelf()
                || detail.terraceZone();
    }

    private static CoralPalette selectCoralPalette(AncientTerrainDamage.AbyssSite site, int colonyCellX, int colonyCellZ) {
        // The palette is fixed per colony cell within a site, so neighbouring corals of one colony
        // share colours.
        int paletteIndex = Mth.floor(AncientTerrainDamage.hash01(site.cellX() * 149 + colonyCellX * 13,
                site.cellZ() * 149 - colonyCellZ * 17,
                18773L) * CORAL_PALETTES.length);
        // The clamp keeps the index in range if the hash returns exactly 1.0.
        return CORAL_PALETTES[Mth.clamp(paletteIndex, 0, CORAL_PALETTES.length - 1)];
    }

    private static boolean tryPlaceCoralComposition(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, CoralPalette palette, boolean preferBlock) {
        // Roll bands: below 0.28 tries a wall fan, below 0.56 a fan, below 0.84 a plain coral.
        // With preferBlock, a roll above 0.32 tries a coral block first. If the banded choice
        // fails, the order block, coral, wall fan is tried regardless of the roll.
        double roll = AncientTerrainDamage.hash01(x * 137 + y * 7, z * 137 - y * 11, 18941L);
        if (preferBlock && roll > 0.32 && tryPlaceCoralBlock(level, pos, x, y, z, palette.coralBlock())) {
            return true;
        }
        if (roll < 0.28 && tryPlaceWallCoralFan(level, pos, x, y, z, palette.wallFan())) {
            return true;
        }
        if (roll < 0.56 && tryPlaceCoralFan(level, pos, x, y, z, palette.fan())) {
            return true;
        }
        if (roll < 0.84 && tryPlaceCoral(level, pos, x, y, z, palette.coral())) {
            return true;
        }
        if (tryPlaceCoralBlock(level, pos, x, y, z, palette.coralBlock())) {
            return true;
        }
        if (tryPlaceCoral(level, pos, x, y, z, palette.coral())) {
            return true;
        }
        return tryPlaceWallCoralFan(level, pos, x, y, z, palette.wallFan());
    }

    private static boolean tryPlaceCoralBlock(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Block block) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }

        if (!canReplaceWater(level, pos, x, y, z, false)) {
            return false;
        }

        // A coral block needs a stable floor directly beneath it.
        if (!AncientTerrainDamage.isStableAquaticFloor(level.getBlockState(pos.set(x, y - 1, z)))) {
            return false;
        }

        pos.set(x, y, z);
        BlockState state = block.defaultBlockState();
        if (!state.canSurvive(level, pos)) {
            return false;
        }

        // Coral blocks take no WATERLOGGED value; the water cell is simply replaced.
        level.setBlock(pos, state, 2);
        return true;
    }

    private static boolean tryPlaceCoral(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Block block) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }

        if (!canReplaceWater(level, pos, x, y, z, false)) {
            return false;
        }

        pos.set(x, y - 1, z);
        if (!AncientTerrainDamage.isStableAquaticFloor(level.getBlockState(pos))) {
            return false;
        }

        pos.set(x, y, z);
        BlockState state = block.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }

        if (!state.canSurvive(level, pos)) {
            return false;
        }

        level.setBlock(pos, state, 2);
        return true;
    }

    private static boolean tryPlaceCoralFan(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Block block) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }

        if (!canReplaceWater(level, pos, x, y, z, false)) {
            return false;
        }

        pos.set(x, y - 1, z);
        if (!AncientTerrainDamage.isStableAquaticFloor(level.getBlockState(pos))) {
            return false;
        }

        pos.set(x, y, z);
        BlockState state = block.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }

        if (!state.canSurvive(level, pos)) {
            return false;
        }

        level.setBlock(pos, state, 2);
        return true;
    }

    /**
     * Attaches a wall fan to the first horizontal neighbour whose facing side is sturdy. Returns
     * false if none qualifies.
     */
    private static boolean tryPlaceWallCoralFan(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Block block) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }

        if (!canReplaceWater(level, pos, x, y, z, false)) {
            return false;
        }

        // Try the four sides starting at a position-seeded direction, attaching to the first sturdy face.
        Direction[] directions = new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
        // The modulo in the loop keeps the index valid even if the seed reaches directions.length.
        int seed = Mth.floor(AncientTerrainDamage.hash01(x * 149 + y * 5, z * 149 - y * 7, 18979L) * directions.length);
        for (int attempt = 0; attempt < directions.length; attempt++) {
            Direction direction = directions[(seed + attempt) % directions.length];
            pos.set(x + direction.getStepX(), y, z + direction.getStepZ());
            if (!level.getBlockState(pos).isFaceSturdy(level, pos, direction.getOpposite())) {
                continue;
            }

            pos.set(x, y, z);
            BlockState state = block.defaultBlockState();
            if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                // The fan faces away from its support, so its facing is the opposite of the
                // direction to the wall.
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, direction.getOpposite());
            }
            if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
                state = state.setValue(BlockStateProperties.WATERLOGGED, true);
            }

            if (!state.canSurvive(level, pos)) {
                continue;
            }

            level.setBlock(pos, state, 2);
            return true;
        }

        return false;
    }

    private static boolean tryPlaceKelp(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int startY, int z, double density, int minY) {
        return tryPlaceKelp(level, pos, x, startY, z, density, minY, false);
    }

    /**
     * Places a kelp column 2 to 6 tall whose top stays below y = 61. Every cell is checked before
     * any is written, so a failed check leaves no partial column.
     */
    private static boolean tryPlaceKelp(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int startY, int z, double density, int minY, boolean preferSoftFloor) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }

        pos.set(x, startY - 1, z);
        BlockState floor = level.getBlockState(pos);
        if (!AncientTerrainDamage.isStableAquaticFloor(floor)
                || (preferSoftFloor && !AncientTerrainDamage.isSoftAbyssEcologyBlock(floor))) {
            return false;
        }

        int maxHeight = Mth.clamp(2 + Mth.floor(density * 5.0), 2, 6);
        // This is the room left below y = 61. For example, startY 55 gives 5, and startY 59 gives
        // 1, which is rejected.
        int topSpace = (61 - startY) - 1;
        if (topSpace < 2 || startY <= minY + 1) {
            return false;
        }

        // maxHeight is 2 + floor(density * 5), capped at 6. For example, density 0.5 gives 4. The
        // height is then limited by topSpace as well.
        int height = Mth.clamp(2 + Mth.floor(AncientTerrainDamage.hash01(x * 157 + startY * 3, z * 157 - startY * 5, 19033L) * maxHeight), 2, Math.min(maxHeight, topSpace));
        if (height < 2) {
            return false;
        }

        for (int i = 0; i < height - 1; i++) {
            // Stem cells need water above them, because each one will have kelp stacked on top.
            if (!canReplaceWater(level, pos, x, startY + i, z, true)) {
                return false;
            }
        }

        // The top cell only needs to be replaceable water.
        if (!canReplaceWater(level, pos, x, startY + height - 1, z, false)) {
            return false;
        }

        for (int i = 0; i < height - 1; i++) {
            pos.set(x, startY + i, z);
            level.setBlock(pos, Blocks.KELP_PLANT.defaultBlockState(), 2);
        }

        pos.set(x, startY + height - 1, z);
        level.setBlock(pos, Blocks.KELP.defaultBlockState(), 2);
        return true;
    }

    private static boolean tryPlaceSeagrassChoice(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, double density) {
        return tryPlaceSeagrassChoice(level, pos, x, y, z, density, false);
    }

    private static boolean tryPlaceSeagrassChoice(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, double density, boolean preferSoftFloor) {
        double roll = AncientTerrainDamage.hash01(x * 163 + y * 7, z * 163 - y * 11, 19057L);
        // Tall seagrass is only attempted above density 0.70 on roughly the upper half of rolls.
        // Otherwise, or if it fails, a single seagrass is tried.
        if (density > 0.70 && roll > 0.46 && tryPlaceTallSeagrass(level, pos, x, y, z, preferSoftFloor)) {
            return true;
        }
        return tryPlaceWaterPlant(level, pos, x, y, z, Blocks.SEAGRASS, preferSoftFloor);
    }

    private static boolean tryPlaceTallSeagrass(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z) {
        return tryPlaceTallSeagrass(level, pos, x, y, z, false);
    }

    private static boolean tryPlaceTallSeagrass(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, boolean preferSoftFloor) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }

        // Both halves must be replaceable before either is written. The lower cell also needs a
        // water source above it.
        if (!canReplaceWater(level, pos, x, y, z, true) || !canReplaceWater(level, pos, x, y + 1, z, false)) {
            return false;
        }

        pos.set(x, y - 1, z);
        BlockState floor = level.getBlockState(pos);
        if (!AncientTerrainDamage.isStableAquaticFloor(floor)
                || (preferSoftFloor && !AncientTerrainDamage.isSoftAbyssEcologyBlock(floor))) {
            return false;
        }

        BlockState lower = Blocks.TALL_SEAGRASS.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER);
        BlockState upper = Blocks.TALL_SEAGRASS.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER);
        pos.set(x, y, z);
        level.setBlock(pos, lower, 2);
        pos.set(x, y + 1, z);
        level.setBlock(pos, upper, 2);
        return true;
    }

    private static boolean tryPlaceSeaPickles(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, double density) {
        return tryPlaceSeaPickles(level, pos, x, y, z, density, false);
    }

    private static boolean tryPlaceSeaPickles(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, double density, boolean preferSoftFloor) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }

        if (!canReplaceWater(level, pos, x, y, z, false)) {
            return false;
        }

        pos.set(x, y - 1, z);
        BlockState floor = level.getBlockState(pos);
        if (!AncientTerrainDamage.isStableAquaticFloor(floor)
                || (preferSoftFloor && !AncientTerrainDamage.isSoftAbyssEcologyBlock(floor))) {
            return false;
        }

        pos.set(x, y, z);
        BlockState state = Blocks.SEA_PICKLE.defaultBlockState()
                .setValue(BlockStateProperties.PICKLES, Mth.clamp(1 + Mth.floor(density * 3.0), 1, 4));
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }

        if (!state.canSurvive(level, pos)) {
            return false;
        }

        level.setBlock(pos, state, 2);
        return true;
    }

    /**
     * Places a waterlogged-if-possible block on a stable floor. Existing decorations and living
     * coral are left in place.
     */
    private static boolean tryPlaceDecorationBlock(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, BlockState state) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }

        pos.set(x, y, z);
        BlockState existing = level.getBlockState(pos);
        if (AncientTerrainDamage.isAquaticDecoration(existing) || isLivingCoralState(existing)) {
            return false;
        }
        if (!canReplaceWater(level, pos, x, y, z, false)) {
            return false;
        }

        pos.set(x, y - 1, z);
        if (!AncientTerrainDamage.isStableAquaticFloor(level.getBlockState(pos))) {
            return false;
        }

        pos.set(x, y, z);
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }
        if (!state.canSurvive(level, pos)) {
            return false;
        }

        level.setBlock(pos, state, 2);
        return true;
    }

    private static BlockState chooseRubbleDecoration(int x, int y, int z) {
        // Assuming an even roll: 14% bone, 14% each for dead tube, brain, bubble and fire coral
        // blocks, 12% dead horn, 10% blackstone, 8% magma.
        double roll = AncientTerrainDamage.hash01(x * 173 - y * 7, z * 173 + y * 5, 19091L);
        if (roll < 0.14) {
            return Blocks.BONE_BLOCK.defaultBlockState();
        }
        if (roll < 0.28) {
            return Blocks.DEAD_TUBE_CORAL_BLOCK.defaultBlockState();
        }
        if (roll < 0.42) {
            return Blocks.DEAD_BRAIN_CORAL_BLOCK.defaultBlockState();
        }
        if (roll < 0.56) {
            return Blocks.DEAD_BUBBLE_CORAL_BLOCK.defaultBlockState();
        }
        if (roll < 0.70) {
            return Blocks.DEAD_FIRE_CORAL_BLOCK.defaultBlockState();
        }
        if (roll < 0.82) {
            return Blocks.DEAD_HORN_CORAL_BLOCK.defaultBlockState();
        }
        if (roll < 0.92) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        return Blocks.MAGMA_BLOCK.defaultBlockState();
    }

    // Leaves pos at (x, y, z). Existing decorations and living coral are never replaced.
    private static boolean canReplaceWater(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, boolean requireWaterAbove) {
        // The cell must be a water source and not already a decoration or living coral.
        pos.set(x, y, z);
        BlockState existing = level.getBlockState(pos);
        if (AncientTerrainDamage.isAquaticDecoration(existing) || isLivingCoralState(existing) || !isWaterSource(level, pos)) {
            return false;
        }

        if (requireWaterAbove) {
            pos.set(x, y + 1, z);
            if (!isWaterSource(level, pos)) {
                pos.set(x, y, z);
                return false;
            }
            pos.set(x, y, z);
        }

        // Beyond the water-source test, the block itself must be air, water, or replaceable.
        return existing.isAir() || existing.is(Blocks.WATER) || existing.canBeReplaced();
    }

}
