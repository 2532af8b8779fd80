/*
 * Renders the cave goblin shrunk to 0.86 of its model size, with a layer that draws held items and
 * a shadow scaled to match.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.solvolin.yetrealm.client.model.CaveGoblinModel;
import net.solvolin.yetrealm.entity.custom.CaveGoblin;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class CaveGoblinRenderer extends MobRenderer<CaveGoblin, CaveGoblinModel> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/cave_goblin.png");
    private static final float MODEL_SCALE = 0.86F;
    private static final float SHADOW_RADIUS = 0.34F;

    public CaveGoblinRenderer(EntityRendererProvider.Context context) {
        // The constructor passes the unscaled shadow radius, and scale replaces it every time it
        // runs.
        super(context, new CaveGoblinModel(context.bakeLayer(CaveGoblinModel.LAYER_LOCATION)), SHADOW_RADIUS);
        // ItemInHandLayer draws whatever the goblin holds, attached to the model's arm.
        this.addLayer(new ItemInHandLayer(this, context.getItemInHandRenderer()));
    }

    @Override
    public ResourceLocation getTextureLocation(CaveGoblin entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(CaveGoblin entity, PoseStack poseStack, float partialTickTime) {
        poseStack.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        // 0.34 × 0.86 gives a shadow radius of about 0.292, so the shadow shrinks along with the
        // model.
        this.shadowRadius = SHADOW_RADIUS * MODEL_SCALE;
    }
}
