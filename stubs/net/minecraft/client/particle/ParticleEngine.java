// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * The client's particle providers by particle type, and the particles they made that are still
 * alive. A sprite set holds one sprite named after its type (textures/particle/<name>); nothing is
 * drawn.
 */
public class ParticleEngine {
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private static final ResourceLocation PARTICLE_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    private static final Map<ResourceLocation, ParticleProvider<?>> PROVIDERS = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    public static <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        PROVIDERS.put(BuiltInRegistries.PARTICLE_TYPE.getKey(type), provider);
    }

    public static <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        TextureAtlasSprite sprite = new TextureAtlasSprite(PARTICLE_ATLAS, ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "particle/" + id.getPath()));
        PROVIDERS.put(id, registration.create(new SpriteSet() {
            @Override
            public TextureAtlasSprite get(int age, int lifetime) {
                return sprite;
            }

            @Override
            public TextureAtlasSprite get(RandomSource random) {
                return sprite;
            }
        }));
    }

    public static boolean hasProvider(ParticleType<?> type) {
        return PROVIDERS.containsKey(BuiltInRegistries.PARTICLE_TYPE.getKey(type));
    }

    /** The particle the type's provider makes, or null when the type has none. */
    @SuppressWarnings("unchecked")
    public static <T extends ParticleOptions> Particle makeParticle(T options, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) PROVIDERS.get(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()));
        return provider == null ? null : provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    public Particle createParticle(ParticleOptions options, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        Particle particle = makeParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            this.particles.add(particle);
        }
        return particle;
    }

    public void tick() {
        this.particles.removeIf(particle -> {
            particle.tick();
            return !particle.isAlive();
        });
    }

    public List<Particle> getParticles() {
        return this.particles;
    }
}
