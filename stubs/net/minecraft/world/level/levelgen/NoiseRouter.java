// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the stand-in calls.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.mojang.serialization.Codec;

/** The density functions of a noise generator that the stand-in reads: the six climate values and the final density. */
public record NoiseRouter(DensityFunction temperature, DensityFunction vegetation, DensityFunction continents,
                          DensityFunction erosion, DensityFunction depth, DensityFunction ridges, DensityFunction finalDensity) {
    /**
     * Only these seven fields are read here; Minecraft's router codec also requires others, such
     * as the barrier, fluid level, lava and ore vein functions.
     */
    public static final Codec<NoiseRouter> CODEC = RecordCodecBuilder.create(i -> i.group(
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("temperature").forGetter(NoiseRouter::temperature),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("vegetation").forGetter(NoiseRouter::vegetation),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("continents").forGetter(NoiseRouter::continents),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("erosion").forGetter(NoiseRouter::erosion),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("depth").forGetter(NoiseRouter::depth),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("ridges").forGetter(NoiseRouter::ridges),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("final_density").forGetter(NoiseRouter::finalDensity)).apply(i, NoiseRouter::new));

    public NoiseRouter mapAll(DensityFunction.Visitor visitor) {
        return new NoiseRouter(temperature.mapAll(visitor), vegetation.mapAll(visitor), continents.mapAll(visitor), erosion.mapAll(visitor),
                depth.mapAll(visitor), ridges.mapAll(visitor), finalDensity.mapAll(visitor));
    }
}
