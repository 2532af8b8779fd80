/*
 * Renders the Ash Beast through the freezable GeckoLib entity renderer at unchanged scale with a
 * 1.45 shadow. An energy-swirl layer and a glitched-code layer are stacked over the model.
 */
package net.solvolin.yetrealm.client.renderer;

import net.solvolin.yetrealm.client.model.AshBeastModel;
import net.solvolin.yetrealm.client.renderer.layer.GeoEliteEnergySwirlLayer;
import net.solvolin.yetrealm.client.renderer.layer.GeoGlitchedCodeLayer;
import net.solvolin.yetrealm.entity.custom.AshBeast;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Ash Beast renderer.
 */
public class AshBeastRenderer extends FreezableGeoEntityRenderer<AshBeast> {
    private static final float MODEL_SCALE = 1.0F;
    private static final float SHADOW_RADIUS = 1.45F;

    public AshBeastRenderer(EntityRendererProvider.Context context) {
        super(context, new AshBeastModel());
        this.withScale(MODEL_SCALE);
        this.shadowRadius = SHADOW_RADIUS;

        // Both layers are registered once in the constructor and apply to every Ash Beast this
        // renderer draws.
        this.addRenderLayer(new GeoEliteEnergySwirlLayer<>(this));
        this.addRenderLayer(new GeoGlitchedCodeLayer<>(this));
    }

    @Override
    public RenderType getRenderType(AshBeast animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Uses cutout transparency with no back-face culling, so both sides of each face are
        // drawn.
        return RenderType.entityCutoutNoCull(texture);
    }
}
