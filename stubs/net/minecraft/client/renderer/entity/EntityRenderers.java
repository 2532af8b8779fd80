// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer.entity;

import com.google.common.collect.ImmutableMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The renderer provider of each entity type, and the building of all renderers from them. */
public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new ConcurrentHashMap<>();

    private EntityRenderers() {}

    static {
        // Vanilla renderers the mod adds layers to.
        register(net.minecraft.world.entity.EntityType.ZOMBIE_HORSE, c -> new UndeadHorseRenderer(c, net.minecraft.client.model.geom.ModelLayers.ZOMBIE_HORSE));
        register(net.minecraft.world.entity.EntityType.SKELETON_HORSE, c -> new UndeadHorseRenderer(c, net.minecraft.client.model.geom.ModelLayers.SKELETON_HORSE));
    }

    /** The player renderer of each skin model. */
    public static Map<net.minecraft.client.resources.PlayerSkin.Model, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> createPlayerRenderers(EntityRendererProvider.Context context) {
        return ImmutableMap.of(
                net.minecraft.client.resources.PlayerSkin.Model.WIDE, new net.minecraft.client.renderer.entity.player.PlayerRenderer(context, false),
                net.minecraft.client.resources.PlayerSkin.Model.SLIM, new net.minecraft.client.renderer.entity.player.PlayerRenderer(context, true));
    }

    public static <T extends Entity> void register(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
        PROVIDERS.put(entityType, provider);
    }

    public static EntityRendererProvider<?> getProvider(EntityType<?> entityType) { return PROVIDERS.get(entityType); }

    public static Map<EntityType<?>, EntityRendererProvider<?>> providers() { return Map.copyOf(PROVIDERS); }

    /** Builds one renderer per registered type. */
    public static Map<EntityType<?>, EntityRenderer<?>> createEntityRenderers(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
        PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        return ImmutableMap.copyOf(renderers);
    }
}
