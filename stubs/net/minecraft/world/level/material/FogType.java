// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.material;

/** What the camera is inside of, for fog. */
public enum FogType {
    LAVA,
    WATER,
    POWDER_SNOW,
    NONE
}
