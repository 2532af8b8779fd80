/*
 * Declares the mod's mob effects in a NeoForge DeferredRegister under the "yetrealm" namespace.
 * Each holder resolves to its effect only after registration fires, and that is when the
 * constructor method references run. register must be called with the mod event bus during setup
 * before any holder can be used, such as FREEZE in FreezeHelper or FLARE in FlareEffectHelper.
 */
package net.solvolin.yetrealm.effect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "yetrealm");


    public static final DeferredHolder<MobEffect, FreezeEffect> FREEZE =
            MOB_EFFECTS.register("freeze", FreezeEffect::new);

    public static final DeferredHolder<MobEffect, ConfusionEffect> CONFUSION =
            MOB_EFFECTS.register("confusion", ConfusionEffect::new);

    public static final DeferredHolder<MobEffect, BlindnessEffect> BLINDNESS =
            MOB_EFFECTS.register("blindness", BlindnessEffect::new);

    public static final DeferredHolder<MobEffect, BleedingEffect> BLEEDING =
            MOB_EFFECTS.register("bleeding", BleedingEffect::new);

    public static final DeferredHolder<MobEffect, RadiationEffect> RADIATION =
            MOB_EFFECTS.register("radiation", RadiationEffect::new);

    public static final DeferredHolder<MobEffect, FlareEffect> FLARE =
            MOB_EFFECTS.register("flare", FlareEffect::new);

    public static final DeferredHolder<MobEffect, WellFedEffect> WELL_FED =
            MOB_EFFECTS.register("well_fed", WellFedEffect::new);


    /**
     * Attaches the register to the bus so the seven entries are created when the registry event
     * runs.
     */
    public static void register(IEventBus eventBus) {
        MOB_EFFECTS.register(eventBus);
    }
}
