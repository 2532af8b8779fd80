// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/** Vanilla BIOME tags the mod names; their vanilla members are bound here (data files on the class path add more). */
public final class BiomeTags {
    private BiomeTags() {}
    public static TagKey<Biome> create(ResourceLocation id) { return TagKey.create(Registries.BIOME, id); }
    private static TagKey<Biome> bind(String id, String... members) {
        TagKey<Biome> tag = create(ResourceLocation.withDefaultNamespace(id));
        for (String m : members) TagKey.bind(tag, ResourceLocation.withDefaultNamespace(m));
        return tag;
    }
    public static final TagKey<Biome> REDUCED_WATER_AMBIENT_SPAWNS = bind("reduced_water_ambient_spawns", "river", "frozen_river");
    public static final TagKey<Biome> IS_OCEAN = bind("is_ocean", "deep_frozen_ocean", "frozen_ocean", "deep_cold_ocean", "cold_ocean", "deep_ocean", "ocean", "deep_lukewarm_ocean", "lukewarm_ocean", "warm_ocean");
    public static final TagKey<Biome> IS_OVERWORLD = bind("is_overworld", "plains", "forest", "desert", "ocean", "river", "taiga", "jungle", "savanna", "badlands", "swamp");
}
