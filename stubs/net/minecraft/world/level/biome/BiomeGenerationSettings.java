// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.biome): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** The features a biome places, one list per generation step (raw generation, lakes, ..., vegetal decoration, top layer). */
public class BiomeGenerationSettings {
    public static final BiomeGenerationSettings EMPTY = new BiomeGenerationSettings(List.of());
    /** A placed feature by id, bound once the placed-feature registry holds it. */
    public static final Codec<Holder<PlacedFeature>> PLACED_FEATURE_REF = ResourceLocation.CODEC.xmap(
            id -> ((MappedRegistry<PlacedFeature>) BuiltInRegistries.registry(Registries.PLACED_FEATURE)).reference(id),
            holder -> holder.unwrapKey().map(k -> k.location()).orElseThrow());
    /** The "features" entry of a biome: a list per step of placed feature ids. */
    public static final MapCodec<BiomeGenerationSettings> CODEC = PLACED_FEATURE_REF.listOf().<HolderSet<PlacedFeature>>xmap(HolderSet::direct, HolderSet::contents)
            .listOf().optionalFieldOf("features", List.of()).xmap(BiomeGenerationSettings::new, BiomeGenerationSettings::features);

    private final List<HolderSet<PlacedFeature>> features;

    public BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) { this.features = List.copyOf(features); }

    public List<HolderSet<PlacedFeature>> features() { return features; }
}
