/*
 * Draws the megaloceros with the freezable geo base renderer and its own model, and adds two elite
 * effect layers that take this renderer as their parent.
 */
package net.solvolin.yetrealm.client.renderer;

import net.solvolin.yetrealm.client.model.MegalocerosModel;
import net.solvolin.yetrealm.client.renderer.layer.GeoEliteEnergySwirlLayer;
import net.solvolin.yetrealm.client.renderer.layer.GeoGlitchedCodeLayer;
import net.solvolin.yetrealm.entity.custom.Megaloceros;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * 巨角鹿的渲染器，包含精英效果层。
 */
public class MegalocerosRenderer extends FreezableGeoEntityRenderer<Megaloceros> {
    public MegalocerosRenderer(EntityRendererProvider.Context context) {
        super(context, new MegalocerosModel());
        this.shadowRadius = 0.85F;
        // Both layers are registered once, at construction, and are shared by every megaloceros
        // this renderer draws.
        this.addRenderLayer(new GeoEliteEnergySwirlLayer<>(this));
        this.addRenderLayer(new GeoGlitchedCodeLayer<>(this));
    }

    @Override
    public RenderType getRenderType(Megaloceros animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Cutout with no face culling, so faces seen from behind are still drawn.
        return RenderType.entityCutoutNoCull(texture);
    }
}
