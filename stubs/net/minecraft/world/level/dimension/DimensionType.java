// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.dimension;

/** The rules of a kind of dimension (only those the mod reads). */
public record DimensionType(double coordinateScale, boolean bedWorks) {
    public static final DimensionType OVERWORLD = new DimensionType(1.0D, true);
    public static final DimensionType NETHER = new DimensionType(8.0D, false);
    public static final DimensionType END = new DimensionType(1.0D, false);
}
