/*
 * Renders the Ancient Ogre as a mob whose body model is built from the vanilla zombie layer and
 * enlarged by a factor of 1.12. A casting layer and a tentacle layer are drawn over the body.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.solvolin.yetrealm.client.model.AncientOgreModel;
import net.solvolin.yetrealm.client.model.AncientOgreTentacleModel;
import net.solvolin.yetrealm.client.renderer.layer.AncientOgreCastingLayer;
import net.solvolin.yetrealm.client.renderer.layer.AncientOgreTentacleLayer;
import net.solvolin.yetrealm.entity.custom.AncientOgre;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class AncientOgreRenderer extends MobRenderer<AncientOgre, AncientOgreModel> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "textures/entity/ancient_ogre.png");
    private static final float MODEL_SCALE = 1.12F;
    private static final float SHADOW_RADIUS = 0.78F;

    public AncientOgreRenderer(EntityRendererProvider.Context context) {
        super(context, new AncientOgreModel(context.bakeLayer(ModelLayers.ZOMBIE)), SHADOW_RADIUS);
        // Layers are drawn in the order they are added, so casting comes before tentacles.
        this.addLayer(new AncientOgreCastingLayer(this));
        // The tentacle layer gets its own baked geometry, separate from the zombie-based body.
        this.addLayer(new AncientOgreTentacleLayer(this, context.bakeLayer(AncientOgreTentacleModel.LAYER_LOCATION)));
    }

    @Override
    public ResourceLocation getTextureLocation(AncientOgre entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(AncientOgre entity, PoseStack poseStack, float partialTickTime) {
        poseStack.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        // The shadow grows with the model: 0.78 × 1.12 = 0.8736, which replaces the unscaled 0.78
        // passed to the constructor.
        this.shadowRadius = SHADOW_RADIUS * MODEL_SCALE;
    }
}
