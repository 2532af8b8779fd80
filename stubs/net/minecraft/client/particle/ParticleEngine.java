// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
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
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.util.RandomSource;

/**
 * The client's particle providers by particle type, and the particles they made that are still
 * alive. A sprite set holds the sprites its definition (assets/<ns>/particles/<name>.json,
 * {"textures": ["<ns>:<texture>"]}) lists whose textures/particle/<texture>.png exists; without
 * them it is empty and no sprite can be taken from it. Nothing is drawn.
 */
public class ParticleEngine {
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private static final ResourceLocation PARTICLE_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    /**
     * One static map is shared by every engine, unlike the game, where each engine keeps its own
     * providers and registers them through instance methods.
     */
    private static final Map<ResourceLocation, ParticleProvider<?>> PROVIDERS = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    public static <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        PROVIDERS.put(BuiltInRegistries.PARTICLE_TYPE.getKey(type), provider);
    }

    public static <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        // Sprites are read from classpath resources once, at registration, unlike the game, which
        // fills sprite sets from the atlas on each resource reload.
        MultiPackResourceManager resources = MultiPackResourceManager.fromClasspath(PackType.CLIENT_RESOURCES);
        resources.getResource(id.withPath("particles/" + id.getPath() + ".json")).ifPresent(definition -> {
            try (Reader reader = definition.openAsReader()) {
                for (JsonElement texture : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("textures")) {
                    ResourceLocation name = ResourceLocation.parse(texture.getAsString()).withPrefix("particle/");
                    if (resources.getResource(name.withPrefix("textures/").withSuffix(".png")).isPresent()) {
                        sprites.add(new TextureAtlasSprite(PARTICLE_ATLAS, name));
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        });
        PROVIDERS.put(id, registration.create(new SpriteSet() {
            @Override
            public TextureAtlasSprite get(int age, int lifetime) {
                return sprites.get(age * (sprites.size() - 1) / lifetime);
            }

            @Override
            public TextureAtlasSprite get(RandomSource random) {
                return sprites.get(random.nextInt(sprites.size()));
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
            // The particle joins the live list at once and with no cap, unlike the game, which
            // queues new particles until its next tick and limits each render type's count.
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
