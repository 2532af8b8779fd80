/*
 * Draws a full-bright, gently pulsing translucent glow texture over the meteor stalker's model.
 * render skips invisible mobs, turns a sine of ticks plus partialTick into an alpha, and redraws
 * the parent model with the glow texture tinted white at that alpha.
 */
package net.solvolin.yetrealm.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.MeteorStalkerModel;
import net.solvolin.yetrealm.entity.custom.MeteorStalker;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Pulsing full-bright glow overlay. */
public class MeteorStalkerGlowLayer extends RenderLayer<MeteorStalker, MeteorStalkerModel<MeteorStalker>> {

    private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm", "textures/entity/meteor_stalker_glow.png");

    public MeteorStalkerGlowLayer(RenderLayerParent<MeteorStalker, MeteorStalkerModel<MeteorStalker>> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, MeteorStalker entity,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        if (entity.isInvisible()) return;

        // The sine term runs from 0 to 1, so pulse stays within 0.82..1.00; at 0.24 rad per tick
        // one cycle takes about 26 ticks.
        float pulse = 0.82F + (0.5F + 0.5F * Mth.sin((entity.tickCount + partialTick) * 0.24F)) * 0.18F;
        // Gives alpha 221 to 232 after truncation, so the clamp never triggers for this range.
        int alpha = Mth.clamp((int) (176.0F + pulse * 56.0F), 0, 255);
        // White RGB keeps the texture's own colors; only the alpha varies.
        int color = (alpha << 24) | 0xFFFFFF;

        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(GLOW_TEXTURE));
        // 0x00F000F0 ignores packedLight, so the glow stays bright in the dark.
        getParentModel().renderToBuffer(poseStack, consumer, 0x00F000F0,
                OverlayTexture.NO_OVERLAY, color);
    }
}
