// Stand-in for Minecraft 1.21.1 (net.minecraft): only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (an item, a block, a registry entry of either). */
public interface ItemLike {
    Item asItem();
}
