package net.solvolin.yetrealm.client.renderer;

import net.solvolin.yetrealm.client.model.ReaperModel;
import net.solvolin.yetrealm.entity.custom.Reaper;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the hovering Reaper with its scythe in the main hand.
 */
public class ReaperRenderer extends MobRenderer<Reaper, ReaperModel<Reaper>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/reaper.png");

    public ReaperRenderer(EntityRendererProvider.Context context) {
        // The Reaper floats, so its shadow is kept small.
        super(context, new ReaperModel<>(context.bakeLayer(ReaperModel.LAYER_LOCATION)), 0.4F);
        // The held scythe is drawn by the item-in-hand layer at the model's right hand.
        this.addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override
    public ResourceLocation getTextureLocation(Reaper entity) {
        return TEXTURE;
    }
}
