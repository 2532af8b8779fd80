// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item.component;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

/**
 * Dye colour of a dyeable item, as 0xRRGGBB.
 */
public record DyedItemColor(int rgb, boolean showInTooltip) {
    /**
     * The stack's dye colour, or the given default when it is undyed.
     */
    public static int getOrDefault(ItemStack stack, int defaultColor) {
        DyedItemColor color = stack.get(DataComponents.DYED_COLOR);
        return color != null ? color.rgb() : defaultColor;
    }
}
