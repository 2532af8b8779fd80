/*
 * Draws a full-bright translucent glow texture over the photon watcher's model. Its alpha pulses
 * over time and rises with the entity's laser state. render skips invisible mobs, then combines a
 * sine pulse with a boost from getLaserChargeProgress and isLaserActive to set the alpha of a
 * white tint.
 */
package net.solvolin.yetrealm.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.PhotonWatcherModel;
import net.solvolin.yetrealm.entity.custom.PhotonWatcher;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Pulsing glow overlay that brightens while the laser charges or fires. */
public class PhotonWatcherGlowLayer extends RenderLayer<PhotonWatcher, PhotonWatcherModel<PhotonWatcher>> {

    private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm", "textures/entity/photon_watcher_glow.png");

    public PhotonWatcherGlowLayer(
            RenderLayerParent<PhotonWatcher, PhotonWatcherModel<PhotonWatcher>> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       PhotonWatcher entity, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (entity.isInvisible()) return;

        // pulse spans 0.70..0.90, cycling about every 24 ticks.
        float pulse = 0.70F + (0.5F + 0.5F * Mth.sin((entity.tickCount + partialTick) * 0.26F)) * 0.20F;
        // Charge progress adds 22% per unit, and an active laser adds a flat 34%.
        float boost = entity.getLaserChargeProgress() * 0.22F + (entity.isLaserActive() ? 0.34F : 0.0F);
        // At rest this gives alpha 202 to 211. With boost 0.34, 202.2*1.34 ≈ 271, which the clamp
        // caps at 255. With charge 1 and no laser, the range is 246 to 255.
        int alpha = Mth.clamp((int) ((170.0F + pulse * 46.0F) * (1.0F + boost)), 0, 255);
        // White RGB leaves the glow texture's colors untouched; only the opacity changes.
        int color = (alpha << 24) | 0xFFFFFF;

        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(GLOW_TEXTURE));
        // Full-bright light regardless of packedLight, with no hurt overlay.
        getParentModel().renderToBuffer(poseStack, consumer, 0x00F000F0,
                OverlayTexture.NO_OVERLAY, color);
    }
}
