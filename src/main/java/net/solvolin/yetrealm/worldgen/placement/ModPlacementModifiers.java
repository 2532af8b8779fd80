/*
 * Declares the mod's placement modifier types in a deferred register under the "yetrealm"
 * namespace. Each type exposes the codec of its placement class. register must be called with the
 * mod event bus during setup, because the suppliers that both placements return from type() only
 * resolve after registration has run.
 */
package net.solvolin.yetrealm.worldgen.placement;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModPlacementModifiers {
    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENT_MODIFIER_TYPES =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "yetrealm");

    /**
     * The outer lambda lets the registry create the entry later. The inner lambda is the
     * PlacementModifierType itself, and its single method returns the codec.
     */
    public static final Supplier<PlacementModifierType<VolcanoCandidatePlacement>> VOLCANO_CANDIDATE =
            PLACEMENT_MODIFIER_TYPES.register("volcano_candidate",
                    () -> () -> VolcanoCandidatePlacement.CODEC);

    public static final Supplier<PlacementModifierType<AncientMacroCandidatePlacement>> ANCIENT_MACRO_CANDIDATE =
            PLACEMENT_MODIFIER_TYPES.register("ancient_macro_candidate",
                    () -> () -> AncientMacroCandidatePlacement.CODEC);

    private ModPlacementModifiers() {}

    public static void register(IEventBus eventBus) {
        PLACEMENT_MODIFIER_TYPES.register(eventBus);
    }
}
