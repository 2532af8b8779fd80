/*
 * Gives the tendril tip the same anchoring rule as a segment by reusing
 * AbyssTendrilBlock.hasAnchor, and the same water handling through the WATERLOGGED flag. It stores
 * no axis or connection flags, so once the bloom is known to survive, updateShape has nothing in
 * its state to recompute.
 */
package net.solvolin.yetrealm.block.custom;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * The bright bloom at the tip of an abyss tendril. Like a segment, it stays while it touches a
 * tendril block or a sturdy face.
 */
public class AbyssTendrilBloomBlock extends Block implements SimpleWaterloggedBlock {
    public static final MapCodec<AbyssTendrilBloomBlock> CODEC = simpleCodec(AbyssTendrilBloomBlock::new);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public AbyssTendrilBloomBlock(Properties properties) {
        super(properties);
        // Blooms start dry; placement sets the flag from the fluid at the target.
        this.registerDefaultState(this.stateDefinition.any().setValue(WATERLOGGED, false));
    }

    @Override
    public MapCodec<AbyssTendrilBloomBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // A neighbouring segment or bloom, or a sturdy face turned toward this position, keeps the
        // bloom in place.
        return AbyssTendrilBlock.hasAnchor(level, pos);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        FluidState fluid = context.getLevel().getFluidState(context.getClickedPos());
        // Only source water matches Fluids.WATER; flowing water has another type and leaves the
        // bloom dry.
        return this.defaultBlockState().setValue(WATERLOGGED, fluid.getType() == Fluids.WATER);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Checked on a change from any side, so removing the last anchor turns the bloom to air at
        // once.
        if (!state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        if (state.getValue(WATERLOGGED)) {
            // Keeps the held water ticking so surrounding water can flow after the change.
            level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        // Nothing in the state depends on neighbours, so the same state is returned.
        return state;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged bloom reports a still, non-falling water source.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // WATERLOGGED must be registered before the constructor sets it on the default state.
        builder.add(WATERLOGGED);
    }
}
