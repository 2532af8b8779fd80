// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.biome): plain working behaviour, only the members the stand-in calls.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

/** minecraft:multi_noise: at each position, the listed biome whose climate parameters lie nearest the climate there. */
public class MultiNoiseBiomeSource extends BiomeSource {
    private static final com.mojang.serialization.Codec<Pair<Climate.ParameterPoint, Holder<Biome>>> ENTRY_CODEC = RecordCodecBuilder.create(i -> i.group(
            Climate.ParameterPoint.CODEC.fieldOf("parameters").forGetter(Pair::getFirst),
            Biome.CODEC.fieldOf("biome").forGetter(Pair::getSecond)).apply(i, Pair::of));
    /**
     * Only the inline "biomes" list decodes; Minecraft also accepts a "preset" id in its place.
     */
    public static final MapCodec<MultiNoiseBiomeSource> CODEC = ENTRY_CODEC.listOf().fieldOf("biomes")
            .xmap(MultiNoiseBiomeSource::new, source -> source.biomes);
    private final List<Pair<Climate.ParameterPoint, Holder<Biome>>> biomes;

    public MultiNoiseBiomeSource(List<Pair<Climate.ParameterPoint, Holder<Biome>>> biomes) { this.biomes = List.copyOf(biomes); }

    @Override protected MapCodec<? extends BiomeSource> codec() { return CODEC; }

    @Override protected Stream<Holder<Biome>> collectPossibleBiomes() { return biomes.stream().map(Pair::getSecond); }

    @Override public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        Climate.TargetPoint target = sampler.sample(quartX, quartY, quartZ);
        // A linear scan over every entry; an empty list fails only here, at the first lookup,
        // while Minecraft rejects it when the list is built.
        Pair<Climate.ParameterPoint, Holder<Biome>> best = biomes.get(0);
        long bestFitness = Long.MAX_VALUE;
        for (Pair<Climate.ParameterPoint, Holder<Biome>> entry : biomes) {
            long fitness = entry.getFirst().fitness(target);
            if (fitness < bestFitness) {
                best = entry;
                bestFitness = fitness;
            }
        }
        return best.getSecond();
    }
}
