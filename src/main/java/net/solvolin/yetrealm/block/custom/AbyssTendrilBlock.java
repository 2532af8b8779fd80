/*
 * Keeps each tendril segment's six connection flags in step with its neighbours and removes the
 * segment once it has no anchor left. The static CONNECTIONS map pairs every Direction with its
 * flag and is shared by the constructor, getStateWithConnections and updateShape, so all three
 * touch the same six properties. Placement builds the full state at once, while updateShape
 * refreshes only the flag on the side that changed, after first checking survival. The
 * package-visible helpers isTendrilGrowth and hasAnchor are reused by AbyssTendrilBloomBlock so
 * blooms follow the same rules.
 */
package net.solvolin.yetrealm.block.custom;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * One segment of a glowing abyss tendril. AXIS is the direction the segment grows along, and the
 * six side flags say which neighbours are tendril segments or blooms, so a chain of segments
 * renders as one connected strand. A segment stays only while it touches another tendril block or
 * a sturdy face it can cling to.
 */
public class AbyssTendrilBlock extends Block implements SimpleWaterloggedBlock {
    public static final MapCodec<AbyssTendrilBlock> CODEC = simpleCodec(AbyssTendrilBlock::new);
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * EnumMap iterates in Direction ordinal order, so every pass over the flags visits the sides
     * in the same fixed order.
     */
    private static final Map<Direction, BooleanProperty> CONNECTIONS = new EnumMap<>(Direction.class);

    static {
        // All six directions need an entry, since updateShape looks up whichever side changed.
        CONNECTIONS.put(Direction.NORTH, NORTH);
        CONNECTIONS.put(Direction.EAST, EAST);
        CONNECTIONS.put(Direction.SOUTH, SOUTH);
        CONNECTIONS.put(Direction.WEST, WEST);
        CONNECTIONS.put(Direction.UP, UP);
        CONNECTIONS.put(Direction.DOWN, DOWN);
    }

    public AbyssTendrilBlock(Properties properties) {
        super(properties);
        // A new segment defaults to a vertical, dry strand with no connections; placement
        // overrides the axis, water and flags.
        BlockState state = this.stateDefinition.any().setValue(AXIS, Direction.Axis.Y).setValue(WATERLOGGED, false);
        // Iterating the map's values clears all six side flags without naming each property.
        for (BooleanProperty connection : CONNECTIONS.values()) {
            state = state.setValue(connection, false);
        }
        this.registerDefaultState(state);
    }

    @Override
    public MapCodec<AbyssTendrilBlock> codec() {
        return CODEC;
    }

    /**
     * Sets each side flag from the block next to it. Only the flags change; axis and waterlogging
     * are kept. An unchanged result is the same state instance.
     */
    public static BlockState getStateWithConnections(BlockGetter level, BlockPos pos, BlockState state) {
        for (Map.Entry<Direction, BooleanProperty> entry : CONNECTIONS.entrySet()) {
            BlockState neighbor = level.getBlockState(pos.relative(entry.getKey()));
            // Each flag is overwritten from the live neighbour, so a stale true in the incoming
            // state is cleared when that neighbour is no longer growth.
            state = state.setValue(entry.getValue(), isTendrilGrowth(neighbor));
        }
        return state;
    }

    static boolean isTendrilGrowth(BlockState state) {
        // Segments and blooms both count, so a segment next to a bloom shows a connection and a
        // bloom can anchor a segment.
        return state.getBlock() instanceof AbyssTendrilBlock || state.getBlock() instanceof AbyssTendrilBloomBlock;
    }

    /**
     * True when some neighbour is a tendril block or offers a sturdy face toward this position.
     */
    static boolean hasAnchor(LevelReader level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighbor = level.getBlockState(neighborPos);
            // The neighbour's face toward this block is tested: for the block below (direction
            // DOWN) its UP face must be sturdy. A growth neighbour anchors whatever its shape, so
            // segments in a connected group hold one another up even when none touches a sturdy
            // face.
            if (isTendrilGrowth(neighbor) || neighbor.isFaceSturdy(level, neighborPos, direction.getOpposite())) {
                return true;
            }
        }
        // No anchor on any of the six sides, so canSurvive fails and updateShape turns the block
        // to air.
        return false;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return hasAnchor(level, pos);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        FluidState fluid = context.getLevel().getFluidState(context.getClickedPos());
        // AXIS follows the clicked face: clicking the top of a block gives Y, clicking a north or
        // south side gives Z.
        BlockState state = this.defaultBlockState()
                .setValue(AXIS, context.getClickedFace().getAxis())
                .setValue(WATERLOGGED, fluid.getType() == Fluids.WATER);
        // Connections are read from the world around the target position before the block exists
        // there, so neighbours already in place are linked at once.
        return getStateWithConnections(context.getLevel(), context.getClickedPos(), state);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Survival comes first, so a segment losing its last anchor becomes air before any water
        // tick or flag change; turning to air updates its own neighbours in turn, so segments that
        // relied on it can fall too.
        if (!state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        if (state.getValue(WATERLOGGED)) {
            level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        // Only the flag on the changed side is refreshed from the neighbour's new state: a bloom
        // appearing to the east sets EAST true, and that bloom becoming air sets it false.
        return state.setValue(CONNECTIONS.get(direction), isTendrilGrowth(neighborState));
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged segment reports a still, non-falling water source.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All eight properties must be registered here, since the constructor sets every one on
        // the default state.
        builder.add(AXIS, NORTH, EAST, SOUTH, WEST, UP, DOWN, WATERLOGGED);
    }
}
