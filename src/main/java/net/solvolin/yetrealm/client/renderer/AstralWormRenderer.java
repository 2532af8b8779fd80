/*
 * Renders the astral worm mob with its model, baked from AstralWormModel's layer, and a single
 * fixed texture for every instance.
 */
package net.solvolin.yetrealm.client.renderer;

import net.solvolin.yetrealm.client.model.AstralWormModel;
import net.solvolin.yetrealm.entity.custom.AstralWorm;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class AstralWormRenderer extends MobRenderer<AstralWorm, AstralWormModel<AstralWorm>> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/astral_worm.png");

    public AstralWormRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius, 1.45 blocks.
        super(context, new AstralWormModel<>(context.bakeLayer(AstralWormModel.LAYER_LOCATION)), 1.45f);
    }

    @Override
    public ResourceLocation getTextureLocation(AstralWorm entity) {
        return TEXTURE;
    }
}
