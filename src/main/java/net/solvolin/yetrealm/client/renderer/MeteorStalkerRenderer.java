/*
 * Renders the meteor stalker with a baked model, a fixed texture and a glow layer. On each frame
 * it scales both the model and its shadow by the entity's own visual scale.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.solvolin.yetrealm.client.model.MeteorStalkerModel;
import net.solvolin.yetrealm.client.renderer.layer.MeteorStalkerGlowLayer;
import net.solvolin.yetrealm.entity.custom.MeteorStalker;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * 陨石潜行者的渲染器。
 */
public class MeteorStalkerRenderer extends MobRenderer<MeteorStalker, MeteorStalkerModel<MeteorStalker>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/meteor_stalker.png");
    /**
     * Shadow radius at scale 1; the scale hook multiplies it by the entity's visual scale.
     */
    private static final float BASE_SHADOW_RADIUS = 0.84F;

    public MeteorStalkerRenderer(EntityRendererProvider.Context context) {
        super(context, new MeteorStalkerModel<>(context.bakeLayer(MeteorStalkerModel.LAYER_LOCATION)), BASE_SHADOW_RADIUS);
        this.addLayer(new MeteorStalkerGlowLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(MeteorStalker entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(MeteorStalker entity, PoseStack poseStack, float partialTickTime) {
        float scale = entity.getVisualScale();
        poseStack.scale(scale, scale, scale);
        // The shadow field belongs to the renderer and is shared by every meteor stalker it draws,
        // so it is rewritten from the current entity's scale each time. A scale of 1.5 gives 0.84
        // × 1.5 = 1.26.
        this.shadowRadius = BASE_SHADOW_RADIUS * scale;
    }
}
