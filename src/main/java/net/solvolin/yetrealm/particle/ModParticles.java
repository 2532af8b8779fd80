/*
 * Declares the mod's particle types under the yetrealm namespace through one deferred register,
 * exposing each as a holder that other code resolves once registration has run. Every type is a
 * SimpleParticleType built with true and no extra options, so spawning one carries only position
 * and speed; how each looks comes from a client-side provider. The queued entries reach the game
 * registry only after register is handed the mod event bus.
 */
package net.solvolin.yetrealm.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {

    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "yetrealm");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLIZZARD_HIT =
            PARTICLE_TYPES.register("blizzard_hit", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SNOWFLAKE_GLITTER =
            PARTICLE_TYPES.register("snowflake_glitter", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> EXPLOSION_BOOM =
            PARTICLE_TYPES.register("explosion_boom", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SOLAR_FLARE_BURST =
            PARTICLE_TYPES.register("solar_flare_burst", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SOLAR_FLARE_CINDER =
            PARTICLE_TYPES.register("solar_flare_cinder", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ANCIENT_SPORE =
            PARTICLE_TYPES.register("ancient_spore", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ANCIENT_OGRE_RIFT =
            PARTICLE_TYPES.register("ancient_ogre_rift", () -> new SimpleParticleType(true));

    /**
     * Must run once with the mod bus; without it none of the holders above are ever filled.
     */
    public static void register(IEventBus eventBus) {
        PARTICLE_TYPES.register(eventBus);
    }
}
