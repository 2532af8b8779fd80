// Stand-in for Minecraft 1.21.1 (net.minecraft.core): only the members the mod calls.
package net.minecraft.core;

/** Biome positions: one quart is four blocks. */
public final class QuartPos {
    private QuartPos() {}

    public static int fromBlock(int block) { return block >> 2; }

    public static int toBlock(int quart) { return quart << 2; }

    public static int fromSection(int section) { return section << 2; }

    public static int toSection(int quart) { return quart >> 2; }
}
