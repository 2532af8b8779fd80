/*
 * Draws a slightly enlarged, full-bright, scrolling energy shell over the ogre's body while its
 * tentacle glow is active. Its strength comes from the entity's interpolated glow and strike-burst
 * values. Glow drives the base shell, and strike adds size, opacity and a second,
 * counter-scrolling shell.
 */
package net.solvolin.yetrealm.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.AncientOgreModel;
import net.solvolin.yetrealm.entity.custom.AncientOgre;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class AncientOgreCastingLayer extends RenderLayer<AncientOgre, AncientOgreModel> {

    private static final ResourceLocation CASTING_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/elite/ancient_ogre_energy.png");

    public AncientOgreCastingLayer(RenderLayerParent<AncientOgre, AncientOgreModel> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AncientOgre entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        float glow = entity.getTentacleGlow(partialTick);
        // Below this threshold the shell would be nearly transparent, so it is skipped. Invisible
        // ogres never show it.
        if (glow <= 0.02F || entity.isInvisible()) {
            return;
        }
        float strike = entity.getTentacleStrikeBurst(partialTick);
        float time = entity.tickCount + partialTick;
        // Inflating the parent model keeps the shell just outside the body surface. For example,
        // glow 1 and strike 0 give 1.012 + 0.020 = 1.032.
        float scale = 1.0120F + glow * 0.020F + strike * 0.010F;
        // Glow 0.5 with no strike gives 24 + 39 = 63. Glow and strike both at 1 reach exactly 24 +
        // 78 + 54 = 156, the upper clamp.
        int alpha = Mth.clamp((int) (24.0F + glow * 78.0F + strike * 54.0F), 0, 156);
        int red = 0x5E;
        int green = 0x9E;
        int blue = 0xFF;
        int color = (alpha << 24) | (red << 16) | (green << 8) | blue;

        poseStack.pushPose();
        poseStack.scale(scale, scale, scale);
        // The texture offsets grow with time, so the swirl scrolls continuously. The scale pushed
        // above applies to both shells until the pop.
        VertexConsumer consumer = buffer.getBuffer(RenderType.energySwirl(CASTING_TEXTURE, time * 0.018F, -time * 0.012F));
        // Light 0xF000F0 draws the shell at full brightness whatever the ogre's surroundings.
        getParentModel().renderToBuffer(poseStack, consumer, 0xF000F0, OverlayTexture.NO_OVERLAY, color);

        if (strike > 0.05F) {
            // A strike of 0.5 gives alpha 48, and the clamp caps it at 96.
            int burstAlpha = Mth.clamp((int) (strike * 96.0F), 0, 96);
            int burstColor = (burstAlpha << 24) | (0xB2 << 16) | (0x5C << 8) | 0xFF;
            VertexConsumer burstConsumer = buffer.getBuffer(RenderType.energySwirl(CASTING_TEXTURE, -time * 0.030F, time * 0.020F));
            getParentModel().renderToBuffer(poseStack, burstConsumer, 0xF000F0, OverlayTexture.NO_OVERLAY, burstColor);
        }
        poseStack.popPose();
    }
}
