package net.solvolin.yetrealm.block.custom;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Cocoa-like fruit of the worldroot. FACING points away from the block it hangs on: a side fruit
 * sits against a worldroot log or wood, and a fruit facing DOWN hangs under worldroot leaves or
 * wood. NATURAL marks fruit grown by the world, which gets luck bonus drops (ModGameEvents);
 * fruit placed by a player is never natural.
 */
public class AncientTreeFruitBlock extends Block {
    public static final MapCodec<AncientTreeFruitBlock> CODEC = simpleCodec(AncientTreeFruitBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty NATURAL = BooleanProperty.create("natural");

    public AncientTreeFruitBlock(Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.DOWN)
                .setValue(NATURAL, false));
    }

    @Override
    public MapCodec<AncientTreeFruitBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockState support = level.getBlockState(pos.relative(facing.getOpposite()));
        if (facing == Direction.UP) {
            return false;
        }
        if (facing == Direction.DOWN) {
            return support.is(ModBlocks.WORLDROOT_LEAVES.get()) || isWorldrootWood(support);
        }
        return isWorldrootWood(support);
    }

    private static boolean isWorldrootWood(BlockState state) {
        return state.is(ModBlocks.WORLDROOT_LOG.get())
                || state.is(ModBlocks.WORLDROOT_WOOD.get())
                || state.is(ModBlocks.STRIPPED_WORLDROOT_LOG.get())
                || state.is(ModBlocks.STRIPPED_WORLDROOT_WOOD.get());
    }

    // The fruit faces away from the clicked face's block; a placed fruit is never natural.
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = this.defaultBlockState()
                .setValue(FACING, context.getClickedFace())
                .setValue(NATURAL, false);
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    // Losing the support block drops the fruit.
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, NATURAL);
    }
}
