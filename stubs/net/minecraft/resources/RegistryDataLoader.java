// Stand-in for Minecraft 1.21.1 (net.minecraft.resources): plain working behaviour, only the members the mod calls.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Reads the data-driven registries from the data packs, as a server does at start: each
 * data/NS/REGISTRY_PATH/PATH.json is decoded and registered as NS:PATH. The stand-in fills the shared registry
 * of each key (the one holders in data refer to). Entries already there are kept; an entry that cannot be
 * decoded yet (its type not registered yet) is tried again on the next load.
 */
public final class RegistryDataLoader {
    private RegistryDataLoader() {}

    /**
     * Loads the world-generation registries (configured features, placed features, biomes, structures, structure sets,
     * dimension types, density functions, noise settings and dimensions) from the classpath packs.
     */
    public static synchronized void loadWorldgen() {
        ResourceManager resources = MultiPackResourceManager.fromClasspath(PackType.SERVER_DATA);
        load(resources, Registries.CONFIGURED_FEATURE, ConfiguredFeature.DIRECT_CODEC);
        load(resources, Registries.PLACED_FEATURE, PlacedFeature.DIRECT_CODEC);
        load(resources, Registries.BIOME, Biome.DIRECT_CODEC);
        load(resources, Registries.STRUCTURE, net.minecraft.world.level.levelgen.structure.Structure.DIRECT_CODEC);
        load(resources, Registries.STRUCTURE_SET, net.minecraft.world.level.levelgen.structure.StructureSet.DIRECT_CODEC);
        load(resources, Registries.DIMENSION_TYPE, net.minecraft.world.level.dimension.DimensionType.DIRECT_CODEC);
        load(resources, Registries.DENSITY_FUNCTION, net.minecraft.world.level.levelgen.DensityFunction.HOLDER_HELPER_CODEC);
        load(resources, Registries.NOISE_SETTINGS, net.minecraft.world.level.levelgen.NoiseGeneratorSettings.DIRECT_CODEC);
        load(resources, Registries.LEVEL_STEM, net.minecraft.world.level.dimension.LevelStem.CODEC);
    }

    /** Decodes and registers every entry of one registry that is not registered yet; returns how many were added. */
    public static <T> int load(ResourceManager resources, ResourceKey<? extends Registry<T>> key, Codec<T> codec) {
        MappedRegistry<T> registry = BuiltInRegistries.registry(key);
        String folder = key.location().getPath();
        int added = 0;
        for (Map.Entry<ResourceLocation, Resource> entry : resources.listResources(folder, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = entry.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(entry.getKey().getNamespace(),
                    path.substring(folder.length() + 1, path.length() - ".json".length()));
            if (registry.containsKey(id)) continue;
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                T value = codec.parse(JsonOps.INSTANCE, json).result().orElse(null);
                if (value != null) {
                    registry.register(ResourceKey.create(key, id), value);
                    added++;
                }
            } catch (RuntimeException | java.io.IOException e) {
                // not decodable yet: its type may be registered later
            }
        }
        return added;
    }
}
