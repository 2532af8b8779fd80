/*
 * Defines a one-part entity model for night-vision goggles. createBodyLayer builds a mesh whose
 * root has a single child named goggles, made of eight boxes on a 32 by 16 texture. The
 * constructor takes the baked root of that mesh, and rendering draws only that child.
 */
package net.solvolin.yetrealm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class NightVisionGogglesModel<T extends Entity> extends EntityModel<T> {
    /**
     * Identifies this model's layer by the yetrealm namespace, the night_vision_goggles path and
     * the main layer name.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("yetrealm", "night_vision_goggles"), "main");
    private final ModelPart goggles;

    public NightVisionGogglesModel(ModelPart root) {
        // The root passed in must contain a child named exactly goggles, as createBodyLayer's mesh
        // does.
        this.goggles = root.getChild("goggles");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition partDefinition = meshDefinition.getRoot();
        // The offset moves every box 2.5 units down, so the front plate's top at -8.2 ends up at
        // -5.7 relative to the root.
        partDefinition.addOrReplaceChild("goggles", CubeListBuilder.create()
                    .texOffs(0, 0).addBox(-4.5F, -8.2F, -4.8F, 9.0F, 4.0F, 1.0F, CubeDeformation.NONE)
                    .texOffs(0, 5).addBox(-4.8F, -7.4F, -4.2F, 1.0F, 2.0F, 8.4F, CubeDeformation.NONE)
                    .texOffs(18, 5).addBox(3.8F, -7.4F, -4.2F, 1.0F, 2.0F, 8.4F, CubeDeformation.NONE)
                    .texOffs(20, 0).addBox(-1.0F, -8.9F, -4.1F, 2.0F, 1.0F, 2.0F, CubeDeformation.NONE)
                    .texOffs(20, 3).addBox(-3.7F, -7.7F, -5.1F, 2.7F, 2.8F, 1.0F, CubeDeformation.NONE)
                    .texOffs(20, 7).addBox(1.0F, -7.7F, -5.1F, 2.7F, 2.8F, 1.0F, CubeDeformation.NONE)
                    .texOffs(28, 0).addBox(-5.4F, -7.2F, -1.2F, 1.0F, 2.0F, 2.0F, CubeDeformation.NONE)
                    .texOffs(28, 4).addBox(4.4F, -7.2F, -1.2F, 1.0F, 2.0F, 2.0F, CubeDeformation.NONE),
            PartPose.offset(0.0F, 2.5F, 0.0F));
        // The texture is 32 by 16, so every texOffs origin above must leave room for its box's UV
        // area within that size.
        return LayerDefinition.create(meshDefinition, 32, 16);
    }

    /**
     * Left empty, so the entity never poses the goggles; any movement must come from the pose
     * stack passed to rendering.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {

    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        // Draws only the goggles part, passing light, overlay and color through unchanged.
        this.goggles.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}
