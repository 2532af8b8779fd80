/*
 * Rock that can be broken only with an item in the yetrealm ancient_rock_tools tag that the game
 * also counts as a correct tool for it.
 */
package net.solvolin.yetrealm.block.custom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class AncientRockBlock extends TierLockedBlock {
    private static final TagKey<Item> VALID_MINING_TOOLS = ItemTags.create(ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_rock_tools"));

    public AncientRockBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean canUseForDrops(BlockState state, Player player, ItemStack stack) {
        // Both the tag test and TierLockedBlock's correct-tool test must pass, or
        // getDestroyProgress returns 0 and the block never breaks.
        return stack.is(VALID_MINING_TOOLS) && super.canUseForDrops(state, player, stack);
    }
}
