// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.levelgen.WorldOptions;

/** What a world's level.dat holds; the stand-in keeps the generation options. */
public interface WorldData {
    WorldOptions worldGenOptions();
}
