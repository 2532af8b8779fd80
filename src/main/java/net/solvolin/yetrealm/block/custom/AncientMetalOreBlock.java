/*
 * Ore that can be broken only with an item in the yetrealm ancient_metal_ore_tools tag that the
 * game also counts as a correct tool for it.
 */
package net.solvolin.yetrealm.block.custom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class AncientMetalOreBlock extends TierLockedBlock {
    private static final TagKey<Item> VALID_MINING_TOOLS = ItemTags.create(ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_metal_ore_tools"));

    public AncientMetalOreBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean canUseForDrops(BlockState state, Player player, ItemStack stack) {
        // The tag test runs first, then TierLockedBlock's correct-tool test; both must pass, or
        // getDestroyProgress returns 0.
        return stack.is(VALID_MINING_TOOLS) && super.canUseForDrops(state, player, stack);
    }
}
