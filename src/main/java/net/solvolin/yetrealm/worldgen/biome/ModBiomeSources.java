/*
 * Registers the volcanic caldera biome source's codec in the biome source type registry under the
 * "yetrealm" namespace through a deferred register. The register method must be given the mod
 * event bus so the entry is actually created.
 */
package net.solvolin.yetrealm.worldgen.biome;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBiomeSources {
    public static final DeferredRegister<MapCodec<? extends BiomeSource>> BIOME_SOURCE_TYPES =
        DeferredRegister.create(Registries.BIOME_SOURCE, "yetrealm");

    public static final Supplier<MapCodec<VolcanicCalderaBiomeSource>> VOLCANIC_CALDERA =
        BIOME_SOURCE_TYPES.register("volcanic_caldera", () -> VolcanicCalderaBiomeSource.CODEC);

    private ModBiomeSources() {
    }

    public static void register(IEventBus eventBus) {
        BIOME_SOURCE_TYPES.register(eventBus);
    }
}
