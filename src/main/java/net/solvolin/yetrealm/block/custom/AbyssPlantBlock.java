/*
 * Defines an abstract waterloggable bush whose placement, shape updates and fluid reporting all
 * turn on the single WATERLOGGED flag. Placement sets the flag from the fluid at the target,
 * getFluidState turns it into still water, and updateShape keeps that water moving by scheduling a
 * water tick on each neighbour change. Support is judged through mayPlaceOn, which BushBlock's
 * survival check calls with the block below.
 */
package net.solvolin.yetrealm.block.custom;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * Shared base of the abyss sea-floor plants. A plant stands on any block with a sturdy top face
 * and keeps the water it grows in, so worldgen can place it waterlogged on the abyss floor.
 * Subclasses add the touch effect in entityInside.
 */
public abstract class AbyssPlantBlock extends BushBlock implements SimpleWaterloggedBlock {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    protected AbyssPlantBlock(Properties properties) {
        super(properties);
        // Plants start dry; getStateForPlacement sets the flag from the fluid actually present.
        this.registerDefaultState(this.stateDefinition.any().setValue(WATERLOGGED, false));
    }

    /**
     * Left abstract so each concrete plant supplies a codec for its own class.
     */
    @Override
    protected abstract MapCodec<? extends AbyssPlantBlock> codec();

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Here state and pos belong to the supporting block below, so its UP face is tested; a
        // full stone block passes, a bottom slab does not.
        return state.isFaceSturdy(level, pos, Direction.UP);
    }

    // A plant placed into water holds that water.
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        FluidState fluid = context.getLevel().getFluidState(context.getClickedPos());
        // Comparing with Fluids.WATER matches only source water; flowing water has the
        // FLOWING_WATER type, so placing into a current leaves the plant dry.
        return this.defaultBlockState().setValue(WATERLOGGED, fluid.getType() == Fluids.WATER);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (state.getValue(WATERLOGGED)) {
            // The water tick lets surrounding water flow or settle after a neighbour change, as
            // vanilla waterlogged blocks do.
            level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        // Delegating keeps BushBlock's rule of turning into air when the support below no longer
        // allows it.
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged plant reports a still, non-falling source, so it counts as water for flow
        // and rendering.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // WATERLOGGED must be registered here before the constructor's registerDefaultState reads
        // it; a subclass adding properties has to call super to keep it.
        builder.add(WATERLOGGED);
    }
}
