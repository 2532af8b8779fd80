/*
 * Draws a full-bright glow texture over the starflare sentinel's model, pulsing slowly. render
 * skips invisible mobs, derives an alpha from a sine of ticks plus partialTick, and redraws the
 * parent model through a translucent render type with a white tint at that alpha.
 */
package net.solvolin.yetrealm.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.StarflareSentinelModel;
import net.solvolin.yetrealm.entity.custom.StarflareSentinel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Pulsing translucent glow overlay. */
public class StarflareSentinelGlowLayer extends RenderLayer<StarflareSentinel, StarflareSentinelModel<StarflareSentinel>> {

    private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm", "textures/entity/starflare_sentinel_glow.png");

    public StarflareSentinelGlowLayer(
            RenderLayerParent<StarflareSentinel, StarflareSentinelModel<StarflareSentinel>> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       StarflareSentinel entity, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (entity.isInvisible()) return;

        // The sine term lies in 0..1, so pulse ranges over 0.86..1.04; at 0.22 rad per tick one
        // cycle takes roughly 29 ticks.
        float pulse = 0.86F + (0.5F + 0.5F * Mth.sin((entity.tickCount + partialTick) * 0.22F)) * 0.18F;
        // 188 + 0.86*48 ≈ 229 up to 188 + 1.04*48 ≈ 237, so the glow stays mostly opaque and the
        // clamp is not reached.
        int alpha = Mth.clamp((int) (188.0F + pulse * 48.0F), 0, 255);
        // The alpha goes in the top byte over white RGB, so only opacity pulses.
        int color = (alpha << 24) | 0xFFFFFF;

        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(GLOW_TEXTURE));
        // Full-bright light, so the glow is the same in darkness as in daylight.
        getParentModel().renderToBuffer(poseStack, consumer, 0x00F000F0,
                OverlayTexture.NO_OVERLAY, color);
    }
}
