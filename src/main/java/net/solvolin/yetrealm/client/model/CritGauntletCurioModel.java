/*
 * Builds and draws a gauntlet mesh for curio rendering, with one layer for classic arms and one
 * for slim arms. Both layer factories go through createBodyLayer, which adds a left and a right
 * arm part whose width depends on the arm style, and the constructor looks those parts up by name
 * in the baked root. Nothing is posed here, so whether both arms or a single arm are drawn, they
 * appear at whatever transform the caller's pose stack holds.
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
import net.minecraft.world.entity.HumanoidArm;

public class CritGauntletCurioModel<T extends Entity> extends EntityModel<T> {
    /**
     * There are two keys because the classic and slim meshes differ in width; each must be baked
     * with its matching factory.
     */
    public static final ModelLayerLocation CLASSIC_LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "crit_gauntlet"), "main");
    public static final ModelLayerLocation SLIM_LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "crit_gauntlet_slim"), "main");
    private final ModelPart leftArm;
    private final ModelPart rightArm;

    public CritGauntletCurioModel(ModelPart root) {
        // getChild looks these names up in the baked root; both factories define them through
        // addArm.
        this.leftArm = root.getChild("left_arm");
        this.rightArm = root.getChild("right_arm");
    }

    public static LayerDefinition createClassicBodyLayer() {
        return createBodyLayer(false);
    }

    public static LayerDefinition createSlimBodyLayer() {
        return createBodyLayer(true);
    }

    private static LayerDefinition createBodyLayer(boolean slimArms) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        addArm(root, "left_arm", true, slimArms);
        addArm(root, "right_arm", false, slimArms);
        // 16x16 fits the box texture layout: a 4-deep box needs 2*(4+4) = 16 columns for classic
        // arms (14 for slim), and 4+6 = 10 rows starting at row 4, ending at row 14.
        return LayerDefinition.create(mesh, 16, 16);
    }

    private static void addArm(PartDefinition root, String partName, boolean leftArm, boolean slimArms) {
        // armX keeps the inner edge fixed while the width changes. Classic gives the left arm
        // -1..3 and the right -3..1; slim gives the left -1..2 and the right -2..1.
        float armWidth = slimArms ? 3.0F : 4.0F;
        float armX = leftArm ? -1.0F : 1.0F - armWidth;
        root.addOrReplaceChild(partName,
                CubeListBuilder.create()
                        .texOffs(0, 4).addBox(armX, 1.0F, -2.0F, armWidth, 6.0F, 4.0F, new CubeDeformation(0.25F)),
                PartPose.ZERO);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
    }

    /**
     * Draws both arms at one transform. renderArm instead draws a single arm, so the caller can
     * position each arm separately.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                               int color) {
        leftArm.render(poseStack, buffer, packedLight, packedOverlay, color);
        rightArm.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    public void renderArm(HumanoidArm arm, PoseStack poseStack, VertexConsumer buffer, int packedLight,
                          int packedOverlay, int color) {
        getArmPart(arm).render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    private ModelPart getArmPart(HumanoidArm arm) {
        // Any value other than LEFT picks the right arm.
        return arm == HumanoidArm.LEFT ? leftArm : rightArm;
    }
}
