// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }
    public static SectionPos of(BlockPos p) { return new SectionPos(blockToSectionCoord(p.getX()), blockToSectionCoord(p.getY()), blockToSectionCoord(p.getZ())); }
    public static SectionPos of(int x, int y, int z) { return new SectionPos(x, y, z); }
    public static int blockToSectionCoord(int c) { return c >> 4; }
    public static int blockToSectionCoord(double c) { return ((int) Math.floor(c)) >> 4; }
    public static int sectionToBlockCoord(int c) { return c << 4; }
    public static int sectionToBlockCoord(int c, int off) { return (c << 4) + off; }
    public static int sectionRelative(int c) { return c & 15; }
    public int minBlockX() { return x << 4; }
    public int minBlockY() { return y << 4; }
    public int minBlockZ() { return z << 4; }
}
