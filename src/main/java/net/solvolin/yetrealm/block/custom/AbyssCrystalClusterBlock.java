/*
 * Makes an amethyst-style crystal cluster that players can mine only with an item in the yetrealm
 * ancient_metal_ore_tools tag that is also a correct tool for the block. With any other main-hand
 * item, getDestroyProgress reports no progress, so the break never completes.
 */
package net.solvolin.yetrealm.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.state.BlockState;

public class AbyssCrystalClusterBlock extends AmethystClusterBlock {
    private static final TagKey<Item> VALID_MINING_TOOLS = ItemTags.create(ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_metal_ore_tools"));

    public AbyssCrystalClusterBlock(float height, float aabbOffset, Properties properties) {
        super(height, aabbOffset, properties);
    }

    /**
     * This is not an override; getDestroyProgress below calls it, and the player argument is not
     * read.
     */
    protected boolean canUseForDrops(BlockState state, Player player, ItemStack stack) {
        return stack.is(VALID_MINING_TOOLS) && stack.isCorrectToolForDrops(state);
    }

    @Override
    public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // The main hand is checked whichever hand is doing the mining.
        ItemStack stack = player.getMainHandItem();
        if (!canUseForDrops(state, player, stack)) {
            return 0.0F;
        }
        return super.getDestroyProgress(state, player, level, pos);
    }
}
