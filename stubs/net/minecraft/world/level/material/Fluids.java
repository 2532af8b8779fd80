// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    private Fluids() {}
    /**
     * Each fluid here is a plain Fluid, where the real water and lava are flowing-fluid
     * subclasses.
     */
    private static Fluid register(String id) { return Registry.register(BuiltInRegistries.registry(Registries.FLUID), ResourceLocation.withDefaultNamespace(id), new Fluid()); }
    public static final Fluid EMPTY = register("empty");
    public static final Fluid FLOWING_WATER = register("flowing_water");
    public static final Fluid WATER = register("water");
    public static final Fluid FLOWING_LAVA = register("flowing_lava");
    public static final Fluid LAVA = register("lava");
    static boolean sameKind(Fluid a, Fluid b) {
        return ((a == WATER || a == FLOWING_WATER) && (b == WATER || b == FLOWING_WATER)) || ((a == LAVA || a == FLOWING_LAVA) && (b == LAVA || b == FLOWING_LAVA));
    }
}
