/*
 * Overlays a glow texture on the anglerfish body at full brightness, with a gently pulsing
 * opacity, and skips invisible fish.
 */
package net.solvolin.yetrealm.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.AnglerfishModel;
import net.solvolin.yetrealm.entity.custom.Anglerfish;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class AnglerfishGlowLayer extends RenderLayer<Anglerfish, AnglerfishModel<Anglerfish>> {

    private static final ResourceLocation GLOW_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/anglerfish_glow.png");

    public AnglerfishGlowLayer(RenderLayerParent<Anglerfish, AnglerfishModel<Anglerfish>> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Anglerfish entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (entity.isInvisible()) {
            return;
        }

        // The sine term runs from 0 to 1, so pulse stays between 0.74 and 1.0 and repeats about
        // every 35 ticks (2π / 0.18).
        float pulse = 0.74F + (0.5F + 0.5F * Mth.sin((entity.tickCount + partialTick) * 0.18F)) * 0.26F;
        // That range gives alpha 229 to 248, so the clamp never changes the result. The RGB
        // channels stay white so the texture's own colors show through.
        int alpha = Mth.clamp((int) (176.0F + pulse * 72.0F), 0, 255);
        int color = (alpha << 24) | 0xFFFFFF;
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(GLOW_TEXTURE));
        getParentModel().renderToBuffer(poseStack, consumer, 0xF000F0, OverlayTexture.NO_OVERLAY, color);
    }
}
