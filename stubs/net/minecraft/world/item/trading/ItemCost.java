// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** What a trade asks for: an item and a count. */
public record ItemCost(ItemLike item, int count) {
    public ItemStack itemStack() {
        return new ItemStack(this.item, this.count);
    }

    public boolean test(ItemStack stack) {
        return stack.is(this.item.asItem()) && stack.getCount() >= this.count;
    }
}
