/*
 * Renders the mosasaur with a baked model and fixed texture, doubles the model size on each frame
 * and scales the shadow to match.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.solvolin.yetrealm.client.model.MosasaurModel;
import net.solvolin.yetrealm.entity.custom.Mosasaur;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * 恐鳍龙的渲染器。
 */
public class MosasaurRenderer extends MobRenderer<Mosasaur, MosasaurModel<Mosasaur>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/mosasaur.png");
    private static final float MODEL_SCALE = 2.0F;
    /**
     * Radius before scaling; the constructor passes it to the base, and the scale hook later
     * replaces it with the scaled value.
     */
    private static final float SHADOW_RADIUS = 2.15F;

    public MosasaurRenderer(EntityRendererProvider.Context context) {
        super(context, new MosasaurModel<>(context.bakeLayer(MosasaurModel.LAYER_LOCATION)), SHADOW_RADIUS);
    }

    @Override
    public ResourceLocation getTextureLocation(Mosasaur entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(Mosasaur entity, PoseStack poseStack, float partialTickTime) {
        poseStack.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        // The stored radius becomes 2.15 × 2 = 4.3 on the first scaled frame and stays there,
        // since the scale is constant.
        this.shadowRadius = SHADOW_RADIUS * MODEL_SCALE;
    }
}
