// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.lighting): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.lighting;

/** A level's light engine; the stand-in keeps no light data. */
public class LevelLightEngine {
}
