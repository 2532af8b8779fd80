/*
 * Renders the Dunkleosteus mob with its model baked from the model layer and one fixed texture. It
 * scales the model up 1.65 times every frame and widens the shadow to match.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.solvolin.yetrealm.client.model.DunkleosteusModel;
import net.solvolin.yetrealm.entity.custom.Dunkleosteus;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DunkleosteusRenderer extends MobRenderer<Dunkleosteus, DunkleosteusModel<Dunkleosteus>> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/dunkleosteus.png");
    /**
     * Base radius handed to the superclass; scale later replaces it with 1.55 * 1.65 ≈ 2.56.
     */
    private static final float SHADOW_RADIUS = 1.55F;

    public DunkleosteusRenderer(EntityRendererProvider.Context context) {
        super(context, new DunkleosteusModel<>(context.bakeLayer(DunkleosteusModel.LAYER_LOCATION)), SHADOW_RADIUS);
    }

    @Override
    public ResourceLocation getTextureLocation(Dunkleosteus entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(Dunkleosteus entity, PoseStack poseStack, float partialTickTime) {
        // Uniform scaling is applied to the pose before the model draws, so size, hit-free visuals
        // and shadow stay in proportion.
        poseStack.scale(1.65F, 1.65F, 1.65F);
        this.shadowRadius = SHADOW_RADIUS * 1.65F;
    }
}
