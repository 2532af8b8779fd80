package net.solvolin.yetrealm.client.renderer;

import net.solvolin.yetrealm.client.model.DeinotheriumModel;
import net.solvolin.yetrealm.client.renderer.layer.GeoEliteEnergySwirlLayer;
import net.solvolin.yetrealm.client.renderer.layer.GeoGlitchedCodeLayer;
import net.solvolin.yetrealm.entity.custom.Deinotherium;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Deinotherium renderer, with the elite effect layers.
 */
public class DeinotheriumRenderer extends FreezableGeoEntityRenderer<Deinotherium> {
    // The hitbox is 3.65 blocks wide, so the shadow covers about half of it.
    private static final float SHADOW_RADIUS = 1.8F;

    public DeinotheriumRenderer(EntityRendererProvider.Context context) {
        super(context, new DeinotheriumModel());
        this.shadowRadius = SHADOW_RADIUS;
        // Layers render in the order added, so the glitched code layer draws after the swirl.
        this.addRenderLayer(new GeoEliteEnergySwirlLayer<>(this));
        this.addRenderLayer(new GeoGlitchedCodeLayer<>(this));
    }

    @Override
    public RenderType getRenderType(Deinotherium animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Cutout drops transparent pixels, and no-cull keeps back faces (ears, tusks) visible.
        return RenderType.entityCutoutNoCull(texture);
    }
}
