/*
 * Defines and draws a belt worn around the waist. createBodyLayer builds a mesh with one part,
 * "belt", holding a strap and a front buckle on a 32x32 texture. The constructor takes the baked
 * root of that layer and keeps only this part. renderToBuffer draws it with the caller's pose
 * stack, light, overlay and color.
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

public class GoldenBeltModel<T extends Entity> extends EntityModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("yetrealm", "golden_belt"), "main");

    private final ModelPart belt;

    public GoldenBeltModel(ModelPart root) {
        // The child name must match the "belt" part that createBodyLayer adds, or the lookup fails
        // when the model is built.
        this.belt = root.getChild("belt");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition root = meshdefinition.getRoot();

        // A strap around the waist with a square buckle in front of it (z -2.45 lies in front of
        // the strap's -2.1).
        root.addOrReplaceChild("belt", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.25F, 8.0F, -2.1F, 8.5F, 3.0F, 4.2F, new CubeDeformation(0.18F))
                .texOffs(0, 10).addBox(-1.5F, 7.75F, -2.45F, 3.0F, 3.5F, 0.7F, new CubeDeformation(0.08F)), PartPose.ZERO);

        // Both texture offsets, (0,0) and (0,10), lie inside this 32x32 texture.
        return LayerDefinition.create(meshdefinition, 32, 32);
    }

    /**
     * Left empty, so entity movement never poses the belt; it stays at PartPose.ZERO, and any
     * following of the body comes from the pose stack the caller passes in.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {}

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        // The packed color is passed through unchanged, so the caller's tint and alpha apply to
        // both boxes.
        belt.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}
