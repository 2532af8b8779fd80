/*
 * Renders the Anglerfish as a mob with one fixed texture, a model baked from its own layer, a
 * shadow radius of 1.05 and an extra glow layer drawn after the base model.
 */
package net.solvolin.yetrealm.client.renderer;

import net.solvolin.yetrealm.client.model.AnglerfishModel;
import net.solvolin.yetrealm.client.renderer.layer.AnglerfishGlowLayer;
import net.solvolin.yetrealm.entity.custom.Anglerfish;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class AnglerfishRenderer extends MobRenderer<Anglerfish, AnglerfishModel<Anglerfish>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "textures/entity/anglerfish.png");

    public AnglerfishRenderer(EntityRendererProvider.Context context) {
        super(context, new AnglerfishModel<>(context.bakeLayer(AnglerfishModel.LAYER_LOCATION)), 1.05F);
        // The glow layer receives this renderer as its parent, which gives it access to the same
        // model and pose.
        this.addLayer(new AnglerfishGlowLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(Anglerfish entity) {
        return TEXTURE;
    }
}
