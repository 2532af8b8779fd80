/*
 * Base block that blocks any mining progress unless the main-hand item passes canUseForDrops,
 * which subclasses override to add their own conditions.
 */
package net.solvolin.yetrealm.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class TierLockedBlock extends Block {
    public TierLockedBlock(Properties properties) {
        super(properties);
    }

    /**
     * By default any item the game counts as a correct tool for this state is accepted; the
     * subclasses shown add a tag test and then call this.
     */
    protected boolean canUseForDrops(BlockState state, Player player, ItemStack stack) {
        return stack.isCorrectToolForDrops(state);
    }

    @Override
    public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        ItemStack stack = player.getMainHandItem();
        if (!canUseForDrops(state, player, stack)) {
            return 0.0F;
        }
        return super.getDestroyProgress(state, player, level, pos);
    }
}
