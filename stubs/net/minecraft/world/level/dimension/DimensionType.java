// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.resources.ResourceLocation;

/**
 * The rules of a kind of dimension (only those the mod and the stand-in read): data/NS/dimension_type/PATH.json. Its
 * effects id names the client's sky, fog and lightmap effects for it (minecraft:overworld when the data gives none).
 */
public record DimensionType(double coordinateScale, boolean bedWorks, int minY, int height, ResourceLocation effectsLocation) {
    public static final ResourceLocation OVERWORLD_EFFECTS = ResourceLocation.withDefaultNamespace("overworld");
    public static final ResourceLocation NETHER_EFFECTS = ResourceLocation.withDefaultNamespace("the_nether");
    public static final ResourceLocation END_EFFECTS = ResourceLocation.withDefaultNamespace("the_end");
    public static final Codec<DimensionType> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.fieldOf("coordinate_scale").forGetter(DimensionType::coordinateScale),
            Codec.BOOL.fieldOf("bed_works").forGetter(DimensionType::bedWorks),
            Codec.INT.fieldOf("min_y").forGetter(DimensionType::minY),
            Codec.INT.fieldOf("height").forGetter(DimensionType::height),
            ResourceLocation.CODEC.optionalFieldOf("effects", OVERWORLD_EFFECTS).forGetter(DimensionType::effectsLocation)).apply(i, DimensionType::new));
    public static final DimensionType OVERWORLD = new DimensionType(1.0D, true, -64, 384, OVERWORLD_EFFECTS);
    public static final DimensionType NETHER = new DimensionType(8.0D, false, 0, 256, NETHER_EFFECTS);
    public static final DimensionType END = new DimensionType(1.0D, false, 0, 256, END_EFFECTS);
}
