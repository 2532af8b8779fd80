/*
 * Builds and draws a pair of boots whose two parts share one set of five boxes and differ only in
 * UV mirroring. createBodyLayer adds both parts at PartPose.ZERO through buildBoot on a 32 by 32
 * sheet. The constructor takes them back out of the baked root, and callers draw one or both under
 * their own PoseStack transform.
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

/**
 * Simple boots model with a separately renderable left and right boot.
 */
public class AccessoryBootsModel<T extends Entity> extends EntityModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "accessory_boots"),
            "main"
    );

    private final ModelPart leftBoot;
    private final ModelPart rightBoot;

    /**
     * Names must match those added in createBodyLayer; getChild throws for a missing one.
     */
    public AccessoryBootsModel(ModelPart root) {
        this.leftBoot = root.getChild("left_boot");
        this.rightBoot = root.getChild("right_boot");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // left_boot uses unmirrored UVs and right_boot mirrored ones; geometry and pose are
        // identical, so any separation between the two comes from the transform used at render
        // time.
        root.addOrReplaceChild("left_boot", buildBoot(false), PartPose.ZERO);
        root.addOrReplaceChild("right_boot", buildBoot(true), PartPose.ZERO);

        return LayerDefinition.create(mesh, 32, 32);
    }

    /**
     * mirror is set before any box is added, so every box takes the flag; the sole reaches 2.25
     * further toward negative z than the shell.
     */
    private static CubeListBuilder buildBoot(boolean mirrored) {
        CubeListBuilder builder = CubeListBuilder.create()
                .mirror(mirrored);

        // Shell
        builder = builder.texOffs(0, 0)
                .addBox(-2.1F, 6.0F, -2.2F, 4.2F, 5.0F, 4.4F, new CubeDeformation(0.22F));

        // Sole
        builder = builder.texOffs(0, 10)
                .addBox(-2.45F, 10.2F, -4.45F, 4.9F, 1.9F, 7.1F, CubeDeformation.NONE);

        // Front brace
        builder = builder.texOffs(0, 19)
                .addBox(-2.0F, 7.1F, -2.7F, 4.0F, 1.9F, 1.0F, CubeDeformation.NONE);

        // Ankle trim
        builder = builder.texOffs(12, 19)
                .addBox(-2.25F, 5.2F, -2.3F, 4.5F, 1.0F, 4.6F, CubeDeformation.NONE);

        // Rear strap
        builder = builder.texOffs(20, 10)
                .addBox(-1.6F, 8.0F, 1.55F, 3.2F, 2.0F, 0.7F, CubeDeformation.NONE);

        // Boxes keep the mirror flag they were added with, so resetting it here does not undo
        // their mirroring.
        return builder.mirror(false);
    }

    /**
     * Empty: the boots take no pose from the entity.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    /**
     * Each boot can be drawn on its own, so a caller can place it under that leg's transform.
     */
    public void renderLeftBoot(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        this.leftBoot.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    public void renderRightBoot(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        this.rightBoot.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    /**
     * Draws both boots at the same origin with one transform.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        this.leftBoot.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
        this.rightBoot.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}
