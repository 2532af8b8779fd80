/*
 * Draws a tinted glow texture over the stargazer's model. Its opacity follows the value the entity
 * returns from getAstralPulse. render skips invisible mobs, maps that pulse to an alpha, and
 * redraws the parent model full-bright through a translucent render type.
 */
package net.solvolin.yetrealm.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.StargazerModel;
import net.solvolin.yetrealm.entity.custom.Stargazer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Cool-white tinted glow overlay that follows the astral pulse. */
public class StargazerGlowLayer extends RenderLayer<Stargazer, StargazerModel<Stargazer>> {

    private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm", "textures/entity/stargazer_glow.png");

    public StargazerGlowLayer(RenderLayerParent<Stargazer, StargazerModel<Stargazer>> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       Stargazer entity, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (entity.isInvisible()) return;

        // The pulse comes from the entity rather than a local sine, so the glow follows whatever
        // drives the astral pulse.
        float pulse = entity.getAstralPulse(partialTick);
        // Example: pulse 0 gives alpha 176 and pulse 1 gives 240; the clamp keeps any other pulse
        // value within 0..255.
        int alpha = Mth.clamp((int) (176.0F + pulse * 64.0F), 0, 255);
        // Unlike the white tint of the other glow layers, RGB 0xE4FCFF shades the texture slightly
        // cool.
        int color = (alpha << 24) | 0xE4FCFF;

        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(GLOW_TEXTURE));
        // Packed light 0x00F000F0 draws at full brightness and ignores the light passed in.
        getParentModel().renderToBuffer(poseStack, consumer, 0x00F000F0,
                OverlayTexture.NO_OVERLAY, color);
    }
}
