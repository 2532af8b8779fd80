// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaternionf;

/**
 * Holds the renderer of each entity type and of each player skin model (built at the resource reload) and draws an
 * entity through its renderer; also the camera orientation billboards face.
 */
public class EntityRenderDispatcher {
    private Quaternionf cameraOrientation = new Quaternionf();
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = Map.of();
    private EntityRendererProvider.Context context;

    public Quaternionf cameraOrientation() { return cameraOrientation; }
    public void setCameraOrientation(Quaternionf orientation) { this.cameraOrientation = orientation; }

    /** The resource reload: every registered renderer and both player renderers are built over the client's models. */
    public EntityRenderDispatcher onResourceManagerReload() {
        this.context = new EntityRendererProvider.Context(Minecraft.getInstance().getEntityModels());
        this.renderers = EntityRenderers.createEntityRenderers(context);
        this.playerRenderers = EntityRenderers.createPlayerRenderers(context);
        return this;
    }

    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() { return renderers; }
    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() { return playerRenderers; }
    public EntityRendererProvider.Context context() { return context; }

    /** A client player is drawn by the renderer of its skin model, any other entity by its type's. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model());
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /** Draws the entity through its renderer, moved to its offset (x, y, z) from the camera. */
    public <T extends Entity> void render(T entity, double x, double y, double z, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super T> renderer = getRenderer(entity);
        if (renderer == null) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, yaw, partialTick, poseStack, buffers, packedLight);
        poseStack.popPose();
    }
}
