// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.level.Level;

/**
 * A filled map. The stand-in draws nothing; a created map is a plain filled-map stack.
 */
public class MapItem extends Item {
    public MapItem(Item.Properties properties) {
        super(properties);
    }

    public static ItemStack create(Level level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        return new ItemStack(Items.FILLED_MAP);
    }

    public static void renderBiomePreviewMap(net.minecraft.server.level.ServerLevel level, ItemStack stack) {
    }
}
