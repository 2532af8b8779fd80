/*
 * A crystal that grows from level 1 to 4 on its own and gets harder to mine as it grows. Placing
 * it on the server schedules a block tick, and each tick raises the level by one and schedules the
 * next until level 4, where scheduling stops. getDestroyProgress lets only pickaxes that are
 * correct tools make progress, and it divides the normal progress by a factor that rises with the
 * level.
 */
package net.solvolin.yetrealm.block.custom;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class QueenIceCrystalBlock extends Block {
    public static final MapCodec<QueenIceCrystalBlock> CODEC = simpleCodec(QueenIceCrystalBlock::new);
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 4);
    private static final TagKey<Item> VALID_MINING_TOOLS = ItemTags.PICKAXES;
    private static final float MINING_TIME_LEVEL_MULTIPLIER = 2.5F;
    /**
     * Growth waits 600 ticks plus 0 to 240 more, so 30 to 42 seconds per level.
     */
    private static final int MIN_GROWTH_TICKS = 20 * 30;
    private static final int RANDOM_GROWTH_TICKS = 20 * 12;

    public QueenIceCrystalBlock(Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(LEVEL, 1));
    }

    @Override
    public MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The block check skips state changes of this same block, such as the level rising in
        // tick(), which already schedules its own next tick; the client side never schedules.
        if (!level.isClientSide() && !state.is(oldState.getBlock())) {
            level.scheduleTick(pos, this, nextGrowthDelay(level.getRandom()));
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int blockLevel = state.getValue(LEVEL);
        if (blockLevel < 4) {
            // UPDATE_CLIENTS sends the new level to clients without neighbour updates.
            level.setBlock(pos, state.setValue(LEVEL, blockLevel + 1), Block.UPDATE_CLIENTS);
            level.scheduleTick(pos, this, nextGrowthDelay(random));
        }
    }

    @Override
    public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        ItemStack stack = player.getMainHandItem();
        if (!stack.is(VALID_MINING_TOOLS) || !stack.isCorrectToolForDrops(state)) {
            return 0.0F;
        }
        // Level 1 divides by 1, level 2 by 2.5, level 3 by 6.25 and level 4 by 15.625, so a
        // full-grown crystal takes about 15.6 times as long to mine.
        return super.getDestroyProgress(state, player, level, pos) / miningTimeMultiplier(state.getValue(LEVEL));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    private static int nextGrowthDelay(RandomSource random) {
        return MIN_GROWTH_TICKS + random.nextInt(RANDOM_GROWTH_TICKS + 1);
    }

    // Each growth level makes the crystal take 2.5 times longer to mine
    private static float miningTimeMultiplier(int level) {
        return (float) Math.pow(MINING_TIME_LEVEL_MULTIPLIER, level - 1);
    }
}
