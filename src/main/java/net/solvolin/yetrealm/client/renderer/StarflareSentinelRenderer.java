/*
 * Renders the starflare sentinel with a baked model and fixed texture at 1.1 times model size. It
 * adds a layer that draws held items and a glow layer.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.solvolin.yetrealm.client.model.StarflareSentinelModel;
import net.solvolin.yetrealm.client.renderer.layer.StarflareSentinelGlowLayer;
import net.solvolin.yetrealm.entity.custom.StarflareSentinel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class StarflareSentinelRenderer extends MobRenderer<StarflareSentinel, StarflareSentinelModel<StarflareSentinel>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/starflare_sentinel.png");

    public StarflareSentinelRenderer(EntityRendererProvider.Context context) {
        super(context, new StarflareSentinelModel<>(context.bakeLayer(StarflareSentinelModel.LAYER_LOCATION)), 0.75F);
        // Uses the context's item-in-hand renderer so held items are drawn with the model.
        this.addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
        this.addLayer(new StarflareSentinelGlowLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(StarflareSentinel entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(StarflareSentinel entity, PoseStack poseStack, float partialTickTime) {
        poseStack.scale(1.10F, 1.10F, 1.10F);
        // The shadow is set to a fixed 0.98 each frame, replacing the 0.75 given to the
        // constructor once rendering starts.
        this.shadowRadius = 0.98F;
    }
}
