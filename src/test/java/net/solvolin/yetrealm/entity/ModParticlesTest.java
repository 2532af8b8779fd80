package net.solvolin.yetrealm.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.StandInStart;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.solvolin.yetrealm.event.ModBusClientEvents;
import net.solvolin.yetrealm.particle.ModParticles;
import org.junit.jupiter.api.Test;

/** The seven particle types are registered and the client start gives each a working provider. */
class ModParticlesTest {
    @Test
    void everyParticleTypeGetsAProviderWhoseParticlesExpire() {
        StandInStart.boot(true);
        // The client start fires this event; a JVM first booted as a server has not, so the
        // mod's handler is called directly with the same event.
        ModBusClientEvents.registerParticleProviders(new RegisterParticleProvidersEvent());
        ClientLevel level = new ClientLevel(Level.OVERWORLD, RegistryAccess.create());

        assertEquals(7, ModParticles.PARTICLE_TYPES.getEntries().size());
        for (DeferredHolder<ParticleType<?>, ? extends ParticleType<?>> holder : ModParticles.PARTICLE_TYPES.getEntries()) {
            Particle particle = ParticleEngine.makeParticle((SimpleParticleType) holder.get(), level, 0.0D, 64.0D, 0.0D, 0.05D, 0.0D, 0.0D);
            assertNotNull(particle, holder.getId().toString());
            // The sprite set holds the texture its particles/<id>.json definition names.
            assertEquals("particle/" + holder.getId().getPath(), ((TextureSheetParticle) particle).getSprite().contents().name().getPath());
            for (int tick = 0; tick < 200 && particle.isAlive(); tick++) {
                particle.tick();
            }
            assertFalse(particle.isAlive(), holder.getId().toString());
        }
    }
}
