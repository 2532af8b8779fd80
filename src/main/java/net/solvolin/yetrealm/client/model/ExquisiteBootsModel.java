/*
 * Builds a boot mesh and draws it on either foot. createBodyLayer fills left_boot and right_boot
 * with the same stack of boxes from buildBoot; the right one is texture-mirrored and has its side
 * plate moved to -x. The constructor fetches both parts by name. The parts have zero pose and
 * setupAnim does nothing, so placement comes entirely from the caller's pose stack. renderLeftBoot
 * and renderRightBoot let each foot use its own transform, while renderToBuffer draws both at one.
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

public class ExquisiteBootsModel<T extends Entity> extends EntityModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "exquisite_boots"), "main");

    /**
     * Every texOffs in buildBoot is given in pixels of this 64x64 sheet; the right-most region
     * starts at column 56.
     */
    private static final int TEXTURE_WIDTH = 64;
    private static final int TEXTURE_HEIGHT = 64;

    private final ModelPart leftBoot;
    private final ModelPart rightBoot;

    public ExquisiteBootsModel(ModelPart root) {
        this.leftBoot = root.getChild("left_boot");
        this.rightBoot = root.getChild("right_boot");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("left_boot", buildBoot(false), PartPose.ZERO);
        root.addOrReplaceChild("right_boot", buildBoot(true), PartPose.ZERO);
        return LayerDefinition.create(mesh, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    /**
     * mirror(true) flips the texture mapping of every box added after it, so the right boot reads
     * the same texture regions reversed. The box positions are otherwise identical and centred on
     * x = 0; for example, the first box spans -2.15 to 2.15.
     */
    private static CubeListBuilder buildBoot(boolean mirror) {
        // Only this box changes position: the left boot's plate spans 2.03 to 2.58 and the right's
        // spans -2.58 to -2.03, mirror images about x = 0.
        float outerSideX = mirror ? -2.58F : 2.03F;
        // The topmost box starts at y 5.05 and the lowest ends at 11.05 + 0.85 = 11.90, so the
        // boot covers that span below the part origin before inflation.
        CubeListBuilder builder = CubeListBuilder.create()
                .mirror(mirror)
                .texOffs(0, 0).addBox(-2.15F, 5.85F, -2.15F, 4.30F, 4.85F, 4.30F,
                        new CubeDeformation(0.14F))
                .texOffs(0, 14).addBox(-2.35F, 9.55F, -4.50F, 4.70F, 2.10F, 6.70F,
                        new CubeDeformation(0.02F))
                .texOffs(0, 26).addBox(-2.45F, 11.05F, -4.65F, 4.90F, 0.85F, 7.05F,
                        CubeDeformation.NONE)
                .texOffs(26, 0).addBox(-2.35F, 5.05F, -2.35F, 4.70F, 1.20F, 4.70F,
                        new CubeDeformation(0.05F))
                .texOffs(26, 14).addBox(-2.25F, 7.25F, -2.70F, 4.50F, 0.65F, 0.55F,
                        CubeDeformation.NONE)
                .texOffs(26, 20).addBox(-1.55F, 8.65F, -4.75F, 3.10F, 1.05F, 1.20F,
                        new CubeDeformation(0.02F))
                .texOffs(46, 0).addBox(-1.55F, 8.25F, 2.05F, 3.10F, 2.10F, 0.60F,
                        CubeDeformation.NONE)
                .texOffs(46, 8).addBox(outerSideX, 7.15F, -1.60F, 0.55F, 2.75F, 3.30F,
                        CubeDeformation.NONE)
                .texOffs(56, 0).addBox(-0.55F, 6.65F, -2.75F, 1.10F, 0.70F, 0.45F,
                        new CubeDeformation(0.01F));
        // Clearing the flag affects only boxes added later, so the boxes built above keep their
        // mirroring.
        return builder.mirror(false);
    }

    /**
     * Leaves the parts unposed, so any leg movement must already be in the pose stack the caller
     * passes in.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
    }

    /**
     * Draws only the left part, so a caller can apply that leg's transform first; renderRightBoot
     * does the same for the right foot.
     */
    public void renderLeftBoot(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                               int color) {
        leftBoot.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    public void renderRightBoot(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                                int color) {
        rightBoot.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                               int color) {
        leftBoot.render(poseStack, buffer, packedLight, packedOverlay, color);
        rightBoot.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
