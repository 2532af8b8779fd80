/*
 * Registers the codecs of five custom density function types in a deferred registry under the
 * "yetrealm" namespace, so worldgen data can name them by type id, such as
 * "yetrealm:distance_mask". Each supplier hands back its class's static CODEC. register must be
 * given the mod event bus during setup for the entries to be added.
 */
package net.solvolin.yetrealm.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDensityFunctions {

    public static final DeferredRegister<MapCodec<? extends DensityFunction>> DENSITY_FUNCTION_TYPES = DeferredRegister.create(
            Registries.DENSITY_FUNCTION_TYPE, "yetrealm"
    );

    /**
     * The id string here, not the class name, is what density function data uses as its type.
     * Changing it breaks any data that refers to the old id.
     */
    public static final Supplier<MapCodec<DistanceMaskFunction>> DISTANCE_MASK = DENSITY_FUNCTION_TYPES.register("distance_mask", () -> DistanceMaskFunction.CODEC);
    public static final Supplier<MapCodec<VolcanoFieldDensityFunction>> VOLCANO_FIELD = DENSITY_FUNCTION_TYPES.register("volcano_field", () -> VolcanoFieldDensityFunction.CODEC);
    public static final Supplier<MapCodec<VolcanoHighlandReliefDensityFunction>> VOLCANO_HIGHLAND_RELIEF = DENSITY_FUNCTION_TYPES.register("volcano_highland_relief", () -> VolcanoHighlandReliefDensityFunction.CODEC);
    public static final Supplier<MapCodec<AncientShorelineLiftDensityFunction>> ANCIENT_SHORELINE_LIFT = DENSITY_FUNCTION_TYPES.register("ancient_shoreline_lift", () -> AncientShorelineLiftDensityFunction.CODEC);
    public static final Supplier<MapCodec<AncientHeightGovernorDensityFunction>> ANCIENT_HEIGHT_GOVERNOR = DENSITY_FUNCTION_TYPES.register("ancient_height_governor", () -> AncientHeightGovernorDensityFunction.CODEC);

    /**
     * Call this once during mod construction, before the registry event fires, so all five codecs
     * are in the registry when worldgen data is parsed.
     */
    public static void register(IEventBus eventBus) {
        DENSITY_FUNCTION_TYPES.register(eventBus);
    }

}
