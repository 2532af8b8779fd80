// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client): plain working behaviour, only the members the mod calls.
package net.neoforged.neoforge.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/** Draws something over an item stack in a slot; returns true if it changed the render state. */
public interface IItemDecorator {
    boolean render(GuiGraphics guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset);
}
