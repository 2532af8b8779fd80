/*
 * Renders the trilobite brute with the freezable geo base renderer at 0.4 of model size, adding
 * two elite effect layers.
 */
package net.solvolin.yetrealm.client.renderer;

import net.solvolin.yetrealm.client.model.TrilobiteBruteModel;
import net.solvolin.yetrealm.client.renderer.layer.GeoEliteEnergySwirlLayer;
import net.solvolin.yetrealm.client.renderer.layer.GeoGlitchedCodeLayer;
import net.solvolin.yetrealm.entity.custom.TrilobiteBrute;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * 三叶虫蛮兵的渲染器，包含精英效果层。
 */
public class TrilobiteBruteRenderer extends FreezableGeoEntityRenderer<TrilobiteBrute> {
    private static final float MODEL_SCALE = 0.4F;
    private static final float SHADOW_RADIUS = 0.9F;

    public TrilobiteBruteRenderer(EntityRendererProvider.Context context) {
        super(context, new TrilobiteBruteModel());
        this.withScale(MODEL_SCALE);
        // The shadow matches the scaled model: 0.9 × 0.4 = 0.36.
        this.shadowRadius = SHADOW_RADIUS * MODEL_SCALE;
        this.addRenderLayer(new GeoEliteEnergySwirlLayer<>(this));
        this.addRenderLayer(new GeoGlitchedCodeLayer<>(this));
    }
}
