/*
 * Defines a static two-part equipment model whose geometry is built once as a LayerDefinition and
 * then bound to a baked ModelPart tree in the constructor. createBodyLayer adds two children from
 * the same cube list, differing only in texture mirroring, and the constructor fetches them by
 * those same names. Callers draw both parts through renderToBuffer or one side through
 * renderLeftFlipper or renderRightFlipper. setupAnim sets nothing, so the parts keep their zero
 * pose.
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

public class FlippersModel<T extends Entity> extends EntityModel<T> {

    /**
     * Layer key for this model; the root given to the constructor has to be baked from
     * createBodyLayer's definition so that both child lookups find their parts.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("yetrealm", "flippers"), "main");

    /**
     * Texture size in pixels; every texOffs in buildFlipper has to fall inside it, and the highest
     * starts at v 48.
     */
    private static final int TEXTURE_WIDTH = 64;
    private static final int TEXTURE_HEIGHT = 64;

    private final ModelPart leftFlipper;
    private final ModelPart rightFlipper;

    public FlippersModel(ModelPart root) {
        this.leftFlipper = root.getChild("left_flipper");
        this.rightFlipper = root.getChild("right_flipper");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition root = meshdefinition.getRoot();

        // Both children get identical boxes and a zero pose, so they overlap in model space; any
        // left or right placement comes from the PoseStack passed to the render methods.
        root.addOrReplaceChild("left_flipper", buildFlipper(false), PartPose.ZERO);
        root.addOrReplaceChild("right_flipper", buildFlipper(true), PartPose.ZERO);

        return LayerDefinition.create(meshdefinition, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    private static CubeListBuilder buildFlipper(boolean mirrored) {
        // Thirteen boxes. The first four make a thin plate at y about 10.65 to 11.45 that reaches
        // forward to z -9.45. The next four stand higher (y 8.85 to 12.05) nearer the origin, and
        // two of them are inflated by 0.04 and 0.02. The last five are thin strips lying on the
        // plate. While mirror is set, every box added here gets a flipped texture.
        CubeListBuilder builder = CubeListBuilder.create()
                .mirror(mirrored)
                .texOffs(0, 0).addBox(-3.55F, 10.75F, -8.95F, 7.1F, 0.55F, 6.9F, CubeDeformation.NONE)
                .texOffs(0, 16).addBox(-3.9F, 10.7F, -8.95F, 0.55F, 0.7F, 6.9F, CubeDeformation.NONE)
                .texOffs(12, 16).addBox(3.35F, 10.7F, -8.95F, 0.55F, 0.7F, 6.9F, CubeDeformation.NONE)
                .texOffs(0, 28).addBox(-3.25F, 10.65F, -9.45F, 6.5F, 0.8F, 0.6F, CubeDeformation.NONE)
                .texOffs(28, 0).addBox(-2.45F, 9.7F, -3.05F, 4.9F, 2.35F, 5.05F, new CubeDeformation(0.04F))
                .texOffs(28, 16).addBox(-2.65F, 8.85F, -2.75F, 5.3F, 0.95F, 4.55F, new CubeDeformation(0.02F))
                .texOffs(28, 26).addBox(-2.7F, 8.95F, -3.45F, 5.4F, 0.85F, 1.0F, CubeDeformation.NONE)
                .texOffs(28, 32).addBox(-1.55F, 8.95F, 1.75F, 3.1F, 1.25F, 0.75F, CubeDeformation.NONE)
                .texOffs(0, 42).addBox(-1.45F, 10.55F, -8.55F, 0.45F, 0.32F, 5.75F, CubeDeformation.NONE)
                .texOffs(0, 46).addBox(1.0F, 10.55F, -8.55F, 0.45F, 0.32F, 5.75F, CubeDeformation.NONE)
                .texOffs(12, 42).addBox(-0.18F, 10.53F, -8.75F, 0.36F, 0.26F, 5.55F, CubeDeformation.NONE)
                .texOffs(12, 48).addBox(-2.95F, 10.56F, -8.2F, 0.32F, 0.26F, 4.8F, CubeDeformation.NONE)
                .texOffs(24, 48).addBox(2.63F, 10.56F, -8.2F, 0.32F, 0.26F, 4.8F, CubeDeformation.NONE);
        // Clears the mirror flag on the returned builder; boxes already added keep their setting.
        return builder.mirror(false);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Static equipment model.
    }

    public void renderLeftFlipper(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        leftFlipper.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }

    public void renderRightFlipper(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        rightFlipper.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        leftFlipper.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
        rightFlipper.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}
