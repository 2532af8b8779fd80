// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** The rules of a kind of dimension (only those the mod and the stand-in read): data/NS/dimension_type/PATH.json. */
public record DimensionType(double coordinateScale, boolean bedWorks, int minY, int height) {
    public static final Codec<DimensionType> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.fieldOf("coordinate_scale").forGetter(DimensionType::coordinateScale),
            Codec.BOOL.fieldOf("bed_works").forGetter(DimensionType::bedWorks),
            Codec.INT.fieldOf("min_y").forGetter(DimensionType::minY),
            Codec.INT.fieldOf("height").forGetter(DimensionType::height)).apply(i, DimensionType::new));
    public static final DimensionType OVERWORLD = new DimensionType(1.0D, true, -64, 384);
    public static final DimensionType NETHER = new DimensionType(8.0D, false, 0, 256);
    public static final DimensionType END = new DimensionType(1.0D, false, 0, 256);
}
