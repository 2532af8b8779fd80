// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.Vec3i;

/** A saved block pattern. */
public class StructureTemplate {
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() { return size; }
}
