/*
 * Renders the Ammonite Behemoth as a standard mob with one fixed texture and a model baked from
 * its own layer.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.solvolin.yetrealm.client.model.AmmoniteBehemothModel;
import net.solvolin.yetrealm.entity.custom.AmmoniteBehemoth;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class AmmoniteBehemothRenderer extends MobRenderer<AmmoniteBehemoth, AmmoniteBehemothModel<AmmoniteBehemoth>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "textures/entity/ammonite_behemoth.png");
    private static final float MODEL_SCALE = 1.0F;
    /**
     * Used both for the constructor's initial shadow and on every scale call, so the shadow stays
     * at 1.35 whatever the model scale.
     */
    private static final float SHADOW_RADIUS = 1.35F;

    public AmmoniteBehemothRenderer(EntityRendererProvider.Context context) {
        super(context, new AmmoniteBehemothModel<>(context.bakeLayer(AmmoniteBehemothModel.LAYER_LOCATION)),
                SHADOW_RADIUS);
    }

    @Override
    public ResourceLocation getTextureLocation(AmmoniteBehemoth entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(AmmoniteBehemoth entity, PoseStack poseStack, float partialTickTime) {
        // A scale of 1.0 leaves the model at its modelled size. Changing MODEL_SCALE resizes the
        // model without touching the shadow, which is reset to the fixed radius on every call.
        poseStack.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        this.shadowRadius = SHADOW_RADIUS;
    }
}
