/*
 * Renders the ogre's tentacles as a separate model attached to the body, shown only while the
 * entity reports them extended. Each frame it follows the body part's transform and stretches the
 * model by the extension and strike values. It then draws the model up to three times: a lit
 * translucent base, a full-bright scrolling glow pass, and an extra burst pass during strikes. All
 * passes share the posed geometry from one setupAnim call.
 */
package net.solvolin.yetrealm.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.AncientOgreModel;
import net.solvolin.yetrealm.client.model.AncientOgreTentacleModel;
import net.solvolin.yetrealm.entity.custom.AncientOgre;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class AncientOgreTentacleLayer extends RenderLayer<AncientOgre, AncientOgreModel> {

    private static final ResourceLocation TENTACLE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/ancient_ogre_tentacles.png");
    private static final ResourceLocation TENTACLE_GLOW_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/ancient_ogre_tentacles_glow.png");
    /**
     * This multiplies only the depth axis, lengthening how far the tentacles reach out from the
     * body.
     */
    private static final float TENTACLE_REACH_SCALE = 1.5F;

    private final AncientOgreTentacleModel model;

    public AncientOgreTentacleLayer(RenderLayerParent<AncientOgre, AncientOgreModel> renderer, ModelPart root) {
        super(renderer);
        this.model = new AncientOgreTentacleModel(root);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AncientOgre entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        float open = entity.getTentacleExtension(partialTick);
        // Nearly closed tentacles are not drawn at all, and neither are those of an invisible
        // ogre.
        if (open <= 0.01F || entity.isInvisible()) {
            return;
        }
        float time = entity.tickCount + partialTick;
        float pulse = entity.getTentacleGlow(partialTick);

        poseStack.pushPose();
        // Placing the tentacles in the parent body's space makes them follow the body's animated
        // position and rotation.
        getParentModel().body.translateAndRotate(poseStack);

        float strike = entity.getTentacleStrikeBurst(partialTick);
        float widthScale = 0.96F + open * 0.13F + strike * 0.05F;
        float verticalScale = 0.92F + open * 0.07F + strike * 0.04F;
        // Fully open with no strike gives width 1.09, height 0.99 and depth 1.08 × 1.5 = 1.62, so
        // extension mostly lengthens the tentacles.
        float depthScale = (0.82F + open * 0.26F + strike * 0.08F) * TENTACLE_REACH_SCALE;
        poseStack.scale(widthScale, verticalScale, depthScale);

        // Posing must happen before any renderToBuffer call so that all three passes draw the same
        // shape.
        model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // Open at 0.5 gives alpha 212, and fully open reaches 255, the clamp limit, so the base
        // pass is opaque only at full extension.
        int baseAlpha = Mth.clamp((int) (170.0F + open * 85.0F), 0, 255);
        int baseColor = (baseAlpha << 24) | (0xFF << 16) | (0xFF << 8) | 0xFF;
        VertexConsumer solidConsumer = buffer.getBuffer(RenderType.entityTranslucent(TENTACLE_TEXTURE));
        model.renderToBuffer(poseStack, solidConsumer, packedLight, OverlayTexture.NO_OVERLAY, baseColor);

        // With pulse, open and strike all at 1, this pass reaches alpha 240, red 224 and green
        // 106, so no clamp is hit for inputs within 0 to 1.
        int alpha = Mth.clamp((int) (76.0F + pulse * 118.0F + strike * 46.0F), 0, 255);
        int red = Mth.clamp((int) (120.0F + open * 58.0F + strike * 46.0F), 0, 255);
        int green = Mth.clamp((int) (78.0F + open * 28.0F), 0, 255);
        int blue = 0xFF;
        int color = (alpha << 24) | (red << 16) | (green << 8) | blue;
        VertexConsumer consumer = buffer.getBuffer(RenderType.energySwirl(TENTACLE_GLOW_TEXTURE, time * 0.040F, -time * 0.026F));
        model.renderToBuffer(poseStack, consumer, 0xF000F0, OverlayTexture.NO_OVERLAY, color);

        if (strike > 0.05F) {
            int burstAlpha = Mth.clamp((int) (strike * 110.0F), 0, 110);
            int burstColor = (burstAlpha << 24) | (0xCC << 16) | (0x76 << 8) | 0xFF;
            VertexConsumer burstConsumer = buffer.getBuffer(RenderType.energySwirl(TENTACLE_GLOW_TEXTURE, -time * 0.060F, time * 0.035F));
            model.renderToBuffer(poseStack, burstConsumer, 0xF000F0, OverlayTexture.NO_OVERLAY, burstColor);
        }
        poseStack.popPose();
    }
}
