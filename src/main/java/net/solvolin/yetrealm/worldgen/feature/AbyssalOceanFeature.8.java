package net.solvolin.yetrealm.worldgen.feature;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.block.custom.AbyssTendrilBlock;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.FluidState;

public class AbyssalOceanFeature extends Feature<NoneFeatureConfiguration> {
    // When unset, writes are not limited to a single chunk.
    private static final ThreadLocal<ChunkWriteBounds> ACTIVE_CHUNK_BOUNDS = new ThreadLocal<>();

    private record ChunkWriteBounds(int minX, int maxX, int minZ, int maxZ) {
        private boolean contains(int x, int z) {
            return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
        }
    }

    private static boolean isWaterSource(WorldGenLevel level, BlockPos pos) {
        FluidState fluid = level.getFluidState(pos);
        return fluid.is(FluidTags.WATER) && fluid.isSource();
    }

    private static boolean passesPlantDensityGate(int x, int y, int z, long seed) {
        return AncientTerrainDamage.hash01(x * 251 + y * 7, z * 251 - y * 11, seed) < 0.04;
    }

    private static int scalePlantTarget(int target, int x, int y, int z, long seed) {
        if (target <= 0) {
            return 0;
        }
        // For example, target 30 gives 1.2: base 1, plus one more when the hash falls below 0.2.
        // Target 10 gives 0.4: base 0, becoming 1 only when the hash is below 0.4.
        double scaled = target * 0.04;
        int base = Mth.floor(scaled);
        double fractional = scaled - base;
        if (fractional > 0.0D && AncientTerrainDamage.hash01(x * 257 + y * 5, z * 257 - y * 9, seed) < fractional) {
            base++;
        }
        // For any target of 1 or more, the result already lies in 0..target, so the clamp only
        // guards the bounds.
        return Mth.clamp(base, 0, target);
    }

    /**
     * Scans a full cube, (2r+1)^3 reads, so radius 2 means 125 lookups. The shared pos is
     * overwritten here, as in every helper, so callers must not rely on its value afterwards.
     */
    private static boolean isNearProtectedDecor(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    pos.set(x + dx, y + dy, z + dz);
                    BlockState state = level.getBlockState(pos);
                    if (state.is(Blocks.CHEST)
                            || state.is(ModBlocks.ABYSS_CRYSTAL_CLUSTER.get())
                            || state.is(Blocks.CRYING_OBSIDIAN)
                            || state.is(Blocks.DEEPSLATE_BRICKS)
                            || state.is(Blocks.CRACKED_DEEPSLATE_BRICKS)
                            || state.is(Blocks.POLISHED_BLACKSTONE_BRICKS)
                            || state.is(Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasNearbyLivingCoral(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            // The vertical reach stays at ±1 whatever the radius.
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    pos.set(x + dx, y + dy, z + dz);
                    if (isLivingCoralState(level.getBlockState(pos))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isLivingCoralState(BlockState state) {
        return state.is(Blocks.TUBE_CORAL_BLOCK)
                || state.is(Blocks.BRAIN_CORAL_BLOCK)
                || state.is(Blocks.BUBBLE_CORAL_BLOCK)
                || state.is(Blocks.FIRE_CORAL_BLOCK)
                || state.is(Blocks.HORN_CORAL_BLOCK)
                || state.is(Blocks.TUBE_CORAL)
                || state.is(Blocks.BRAIN_CORAL)
                || state.is(Blocks.BUBBLE_CORAL)
                || state.is(Blocks.FIRE_CORAL)
                || state.is(Blocks.HORN_CORAL)
                || state.is(Blocks.TUBE_CORAL_FAN)
                || state.is(Blocks.BRAIN_CORAL_FAN)
                || state.is(Blocks.BUBBLE_CORAL_FAN)
                || state.is(Blocks.FIRE_CORAL_FAN)
                || state.is(Blocks.HORN_CORAL_FAN)
                || state.is(Blocks.TUBE_CORAL_WALL_FAN)
                || state.is(Blocks.BRAIN_CORAL_WALL_FAN)
                || state.is(Blocks.BUBBLE_CORAL_WALL_FAN)
                || state.is(Blocks.FIRE_CORAL_WALL_FAN)
                || state.is(Blocks.HORN_CORAL_WALL_FAN);
    }

    private static void placeWaterPlant(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Block block) {
        if (!canWriteToCurrentChunk(x, z)) {
            return;
        }
        pos.set(x, y, z);
        BlockState placeState = level.getBlockState(pos);
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            return;
        }
        // The cell above must also hold water, so the plant ends up fully submerged.
        pos.set(x, y + 1, z);
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            pos.set(x, y, z);
            return;
        }
        pos.set(x, y, z);
        if (!placeState.isAir() && !placeState.is(Blocks.WATER) && !placeState.canBeReplaced()) {
            return;
        }
        pos.set(x, y - 1, z);
        // This variant only needs a floor that blocks motion. It does no canSurvive check and
        // reports no result.
        if (!level.getBlockState(pos).blocksMotion()) {
            pos.set(x, y, z);
            return;
        }
        pos.set(x, y, z);
        BlockState state = block.defaultBlockState();
        // WATERLOGGED is set only when the block both has the property and is a
        // SimpleWaterloggedBlock.
        if (state.hasProperty(BlockStateProperties.WATERLOGGED) && block instanceof SimpleWaterloggedBlock) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }
        // Flag 2 sends the change to clients but skips neighbour block updates. Nothing around the
        // new block reacts to it.
        level.setBlock(pos, state, 2);
    }

    private static boolean tryPlaceWaterPlant(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Block block) {
        return tryPlaceWaterPlant(level, pos, x, y, z, block, false);
    }

    /**
     * Stricter than placeWaterPlant: the floor must be a stable aquatic floor, soft ecology blocks
     * only when softFloorOnly is set, and the final state must survive. Returns whether a block
     * was placed.
     */
    private static boolean tryPlaceWaterPlant(
            WorldGenLevel level,
            BlockPos.MutableBlockPos pos,
            int x,
            int y,
            int z,
            Block block,
            boolean softFloorOnly
    ) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }
        pos.set(x, y, z);
        BlockState placeState = level.getBlockState(pos);
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            return false;
        }
        pos.set(x, y + 1, z);
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            pos.set(x, y, z);
            return false;
        }
        pos.set(x, y, z);
        if (!placeState.isAir() && !placeState.is(Blocks.WATER) && !placeState.canBeReplaced()) {
            return false;
        }
        pos.set(x, y - 1, z);
        BlockState floorState = level.getBlockState(pos);
        if (!AncientTerrainDamage.isStableAquaticFloor(floorState)
                || (softFloorOnly && !AncientTerrainDamage.isSoftAbyssEcologyBlock(floorState))) {
            pos.set(x, y, z);
            return false;
        }
        pos.set(x, y, z);
        BlockState state = block.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.WATERLOGGED) && block instanceof SimpleWaterloggedBlock) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }
        // This is checked after waterlogging, so survival is tested on the final state.
        if (!state.canSurvive(level, pos)) {
            return false;
        }
        level.setBlock(pos, state, 2);
        return true;
    }

    private static void placePlantCluster(WorldGenLevel level, BlockPos.MutableBlockPos pos, int centerX, int centerY, int centerZ, Block plant, int count, AncientTerrainDamage.AbyssSite site, long seed) {
        int[][] offsets = new int[][] {
                {0, 0}, {2, 0}, {-2, 0}, {0, 2}, {0, -2},
                {3, 1}, {-3, 1}, {3, -1}, {-3, -1},
                {1, 3}, {-1, 3}, {1, -3}, {-1, -3}
        };
        // Hashing the start offset from the position and site cell rotates which offsets are tried
        // first, so clusters don't all fill the same slots. The modulo below keeps any
        // non-negative start in range.
        int start = Mth.floor(AncientTerrainDamage.hash01(
                centerX * 67 + site.cellX() * 11,
                centerZ * 67 - site.cellZ() * 13,
                seed
        ) * offsets.length);
        int placed = 0;
        // Each offset is tried at most once. A count above 13 still places at most 13 plants, and
        // fewer when cells are rejected.
        for (int i = 0; i < offsets.length && placed < count; i++) {
            int[] offset = offsets[(start + i) % offsets.length];
            int x = centerX + offset[0];
            int z = centerZ + offset[1];
            // Some offsets are diagonal neighbours, for example {2,0} and {3,1}. This 3x3x3 check
            // keeps a plant from touching another of the same kind.
            if (hasNearbyBlock(level, pos, x, centerY, z, plant, 1)) {
                continue;
            }
            if (tryPlaceWaterPlant(level, pos, x, centerY, z, plant)) {
                placed++;
            }
        }
    }

    private static void placeCrystalPatch(WorldGenLevel level, BlockPos.MutableBlockPos pos, int centerX, int centerY, int centerZ, AncientTerrainDamage.AbyssSite site, int count, Direction[] facings) {
        int[][] offsets = new int[][] {
                {0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1},
                {1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {2, 0}, {-2, 0}
        };
        // This uses a constant seed instead of the world seed, so the start depends only on the
        // position and the site cell.
        int start = Mth.floor(AncientTerrainDamage.hash01(
                centerX * 43 + site.cellX() * 7,
                centerZ * 43 - site.cellZ() * 5,
                18431L
        ) * offsets.length);
        int placed = 0;
        for (int i = 0; i < offsets.length && placed < count; i++) {
            int[] offset = offsets[(start + i) % offsets.length];
            if (tryPlaceCrystalAt(level, pos, centerX + offset[0], centerY, centerZ + offset[1], facings)) {
                placed++;
            }
        }
    }

    private static boolean tryPlaceCrystalAt(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Direction[] preferredFacings) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }
        pos.set(x, y, z);
        BlockState existing = level.getBlockState(pos);
        if (!level.getFluidState(pos).is(FluidTags.WATER) || (!existing.isAir() && !existing.is(Blocks.WATER) && !existing.canBeReplaced())) {
            return false;
        }

        // Facings are tried in the caller's order, and the first one that can survive wins. An
        // empty array places nothing.
        for (Direction facing : preferredFacings) {
            BlockState state = ModBlocks.ABYSS_CRYSTAL_CLUSTER.get().defaultBlockState();
            if (state.hasProperty(BlockStateProperties.FACING)) {
                state = state.setValue(BlockStateProperties.FACING, facing);
            }
            if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
                state = state.setValue(BlockStateProperties.WATERLOGGED, true);
            }
            if (state.canSurvive(level, pos)) {
                level.setBlock(pos, state, 2);
                return true;
            }
        }
        return false;
    }

    private static boolean tryPlaceTendrilSegment(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Direction.Axis axis) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }
        pos.set(x, y, z);
        BlockState existing = level.getBlockState(pos);
        if (!level.getFluidState(pos).is(FluidTags.WATER) || (!existing.isAir() && !existing.is(Blocks.WATER) && !existing.canBeReplaced())) {
            return false;
        }

        BlockState state = ModBlocks.ABYSS_TENDRIL.get().defaultBlockState().setValue(AbyssTendrilBlock.AXIS, axis);
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }
        // Connections are computed before canSurvive, so the survival check runs on the state that
        // will actually be placed.
        state = AbyssTendrilBlock.getStateWithConnections(level, pos, state);

        if (!state.canSurvive(level, pos)) {
            return false;
        }

        level.setBlock(pos, state, 2);
        // Flag 2 gives no neighbour updates, so the new segment and its six neighbours have their
        // connection states recomputed here. Without this, adjacent tendrils keep stale
        // connections.
        refreshTendrilConnections(level, pos, x, y, z);
        return true;
    }

    private static boolean tryPlaceTendrilBloom(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }
        pos.set(x, y, z);
        BlockState existing = level.getBlockState(pos);
        // Unlike a tendril segment, a bloom may replace an existing tendril block.
        if (!level.getFluidState(pos).is(FluidTags.WATER) || (!existing.isAir() && !existing.is(Blocks.WATER) && !existing.canBeReplaced() && !existing.is(ModBlocks.ABYSS_TENDRIL.get()))) {
            return false;
        }

        BlockState state = ModBlocks.ABYSS_TENDRIL_BLOOM.get().defaultBlockState();
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }

        if (!state.canSurvive(level, pos)) {
            return false;
        }

        level.setBlock(pos, state, 2);
        refreshTendrilConnections(level, pos, x, y, z);
        return true;
    }

    private static boolean isTendrilGrowthBlock(BlockState state) {
        return state.is(ModBlocks.ABYSS_TENDRIL.get()) || state.is(ModBlocks.ABYSS_TENDRIL_BLOOM.get());
    }

    /**
     * Refreshes the centre and its six neighbours. Only ABYSS_TENDRIL states change; blooms are
     * left as they are.
     */
    private static void refreshTendrilConnections(WorldGenLevel level, BlockPos.MutableBlockPos pos, int centerX, int centerY, int centerZ) {
        refreshTendrilState(level, pos, centerX, centerY, centerZ);
        for (Direction direction : Direction.values()) {
            refreshTendrilState(level, pos, centerX + direction.getStepX(), centerY + direction.getStepY(), centerZ + direction.getStepZ());
        }
    }

    private static void refreshTendrilState(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z) {
        if (!canWriteToCurrentChunk(x, z)) {
            return;
        }
        pos.set(x, y, z);
        BlockState state = level.getBlockState(pos);
        if (!state.is(ModBlocks.ABYSS_TENDRIL.get())) {
            return;
        }

        BlockState connectedState = AbyssTendrilBlock.getStateWithConnections(level, pos, state);
        // Block states are shared instances, so comparing references is enough to tell whether
        // anything changed. An unchanged state is not written again.
        if (connectedState != state) {
            level.setBlock(pos, connectedState, 2);
        }
    }

    /**
     * Note the argument order: originX, originZ, originY. Returns the first of inward, left or
     * right whose neighbour column is active, lies at least 2 below originY and holds water at
     * originY. The outward side is never tried. Returns null when no candidate fits.
     */
    private static Direction findTendrilAnchorDirection(WorldGenLevel level, BlockPos.MutableBlockPos pos, int originX, int originZ, int originY, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.ChunkSampleContext context) {
        Direction inward = facingToward(site.centerX() - originX, site.centerZ() - originZ);
        Direction left = rotateLeft(inward);
        Direction right = rotateRight(inward);
        Direction[] candidates = new Direction[] { inward, left, right };

        for (Direction direction : candidates) {
            int neighborX = originX + direction.getStepX();
            int neighborZ = originZ + direction.getStepZ();
            AncientTerrainDamage.AbyssColumn neighbor = context.abyssColumn(site, neighborX, neighborZ);
            if (!neighbor.active()) {
                continue;
            }
            int neighborTop = neighbor.lipY();
            // Interior columns are judged by their sampled terrain top instead of the lip height.
            if (neighbor.zone() == AncientTerrainDamage.AbyssZone.INTERIOR) {
                neighborTop = context.sampleAbyssDetail(site, neighborX, neighborZ, neighbor).terrainTopY();
            }
            if (neighborTop > originY - 2) {
                continue;
            }
            pos.set(neighborX, originY, neighborZ);
            if (level.getFluidState(pos).is(FluidTags.WATER)) {
                return direction;
            }
        }
        return null;
    }

    private static boolean hasNearbyBlock(WorldGenLevel level, BlockPos.MutableBlockPos pos, int centerX, int centerY, int centerZ, Block target, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // The centre cell is skipped, so a matching block at the centre itself doesn't
                    // count.
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }
                    pos.set(centerX + dx, centerY + dy, centerZ + dz);
                    if (level.getBlockState(pos).is(target)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void floodColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int yFrom, int yTo) {
        if (!canWriteToCurrentChunk(x, z)) {
            return;
        }
        // The range is inclusive. Every state in it that is not water is overwritten. An inverted
        // range does nothing.
        if (yFrom > yTo) {
            return;
        }
        for (int y = yFrom; y <= yTo; y++) {
            pos.set(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (!state.is(Blocks.WATER)) {
                level.setBlock(pos, Blocks.WATER.defaultBlockState(), 2);
            }
        }
    }

    private static void clearLowSky(
            WorldGenLevel level,
            AncientTerrainDamage.ChunkSampleContext context,
            BlockPos.MutableBlockPos pos,
            int x,
            int z,
            int yFrom,
            int yTo
    ) {
        if (!canWriteToCurrentChunk(x, z)) {
            return;
        }
        if (yFrom > yTo) {
            return;
        }
        // Clearing stops at the sampled surface height, so only the column below it is opened.
        // Bedrock and barrier are kept.
        int surfaceLimit = Math.min(yTo, context.surfaceHeight(x, z));
        if (surfaceLimit < yFrom) {
            return;
        }
        for (int y = yFrom; y <= surfaceLimit; y++) {
            pos.set(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.is(Blocks.BEDROCK) && !state.is(Blocks.BARRIER)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
            }
        }
    }

    private static void setBlock(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, BlockState state) {
        if (!canWriteToCurrentChunk(x, z)) {
            return;
        }
        pos.set(x, y, z);
        BlockState existing = level.getBlockState(pos);
        // Bedrock and barrier are never replaced. Equal states are skipped, so countCommandChange
        // counts only real changes.
        if (existing.is(Blocks.BEDROCK) || existing.is(Blocks.BARRIER) || existing.equals(state)) {
            return;
        }
        level.setBlock(pos, state, 2);
        countCommandChange();
    }

    private static boolean canWriteToCurrentChunk(int x, int z) {
        ChunkWriteBounds bounds = ACTIVE_CHUNK_BOUNDS.get();
        return bounds == null || bounds.contains(x, z);
    }

    private static Direction facingToward(int dx, int dz) {
        // Ties go to the x axis, so dx = dz = 0 gives EAST.
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx >= 0 ? Direction.EAST : Direction.WEST;
        }
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private static Direction rotateLeft(Direction direction) {
        return switch (direction) {
            case NORTH -> Direction.WEST;
            case SOUTH -> Direction.EAST;
            case EAST -> Direction.NORTH;
            case WEST -> Direction.SOUTH;
            // Vertical directions are returned unchanged. The input here always comes from
            // facingToward, which is only ever horizontal.
            default -> direction;
        };
    }

    private static Direction rotateRight(Direction direction) {
        return switch (direction) {
            case NORTH -> Direction.EAST;
            case SOUTH -> Direction.WEST;
            case EAST -> Direction.SOUTH;
            case WEST -> Direction.NORTH;
            default -> direction;
        };
    }

    private enum CommandRuinVariant {
        BROKEN_BRIDGE_SEGMENT,
        BROKEN_ALTAR,
        COLLAPSED_ARCH,
        BEACON_REMNANT,
        WATCHTOWER_BASE,
        COLLAPSED_SHRINE,
        SUNKEN_OUTPOST,
        SHIPWRECK_SKELETON,
        CITADEL_FRAGMENT,
        TRENCH_FORTRESS,
        GIANT_BEAST_GRAVEYARD,
        BROKEN_RING_PLAZA
    }

}
