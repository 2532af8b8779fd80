// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/** Vanilla FLUID tags the mod names; their vanilla members are bound here (data files on the class path add more). */
public final class FluidTags {
    private FluidTags() {}
    public static TagKey<Fluid> create(ResourceLocation id) { return TagKey.create(Registries.FLUID, id); }
    private static TagKey<Fluid> bind(String id, String... members) {
        TagKey<Fluid> tag = create(ResourceLocation.withDefaultNamespace(id));
        for (String m : members) TagKey.bind(tag, ResourceLocation.withDefaultNamespace(m));
        return tag;
    }
    public static final TagKey<Fluid> WATER = bind("water", "water", "flowing_water");
    public static final TagKey<Fluid> LAVA = bind("lava", "lava", "flowing_lava");
}
