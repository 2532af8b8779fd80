// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.biome): only the members the mod calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/** Chooses the biome at each quart position. */
public abstract class BiomeSource {
    /** A biome source by its registered type, read from the "type" entry. */
    public static final Codec<BiomeSource> CODEC = ResourceLocation.CODEC.dispatch("type",
            source -> {
                bootstrapVanilla();
                Registry<MapCodec<? extends BiomeSource>> types = BuiltInRegistries.registry(Registries.BIOME_SOURCE);
                ResourceLocation id = types.getKey(source.codec());
                // An unregistered source throws here, where Minecraft's registry codec reports an
                // encode error instead.
                if (id == null) throw new IllegalStateException("Unregistered biome source type " + source.getClass().getName());
                return id;
            },
            id -> {
                bootstrapVanilla();
                MapCodec<? extends BiomeSource> codec = BuiltInRegistries.registry(Registries.BIOME_SOURCE).get(id);
                // An unknown type id throws here, where Minecraft's registry codec returns a
                // decode error instead.
                if (codec == null) throw new IllegalArgumentException("Unknown biome source type " + id);
                return codec;
            });

    private Set<Holder<Biome>> possibleBiomes;

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);

    public Set<Holder<Biome>> possibleBiomes() {
        if (possibleBiomes == null) possibleBiomes = collectPossibleBiomes().collect(Collectors.toCollection(LinkedHashSet::new));
        return possibleBiomes;
    }

    private static boolean vanillaRegistered;

    /** Registers the vanilla types the stand-in has (minecraft:fixed, minecraft:multi_noise) once. */
    private static synchronized void bootstrapVanilla() {
        // Registers only fixed and multi_noise, lazily on first codec use; Minecraft registers
        // these with checkerboard and the_end at bootstrap.
        if (vanillaRegistered) return;
        vanillaRegistered = true;
        net.minecraft.core.MappedRegistry<MapCodec<? extends BiomeSource>> types = BuiltInRegistries.registry(Registries.BIOME_SOURCE);
        ResourceLocation fixed = ResourceLocation.withDefaultNamespace("fixed");
        if (!types.containsKey(fixed)) types.register(net.minecraft.resources.ResourceKey.create(Registries.BIOME_SOURCE, fixed), FixedBiomeSource.CODEC);
        ResourceLocation multiNoise = ResourceLocation.withDefaultNamespace("multi_noise");
        if (!types.containsKey(multiNoise)) types.register(net.minecraft.resources.ResourceKey.create(Registries.BIOME_SOURCE, multiNoise), MultiNoiseBiomeSource.CODEC);
    }
}
