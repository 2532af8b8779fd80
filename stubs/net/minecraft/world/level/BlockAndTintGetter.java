// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.Direction;

public interface BlockAndTintGetter extends BlockGetter {
    default float getShade(Direction direction, boolean shade) { return 1.0F; }
}
