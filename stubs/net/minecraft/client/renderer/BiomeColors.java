// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

/** Biome tint lookups; the stand-in gives the default water colour. */
public class BiomeColors {
    public static int getAverageWaterColor(BlockAndTintGetter level, BlockPos pos) { return 0x3F76E4; }
}
