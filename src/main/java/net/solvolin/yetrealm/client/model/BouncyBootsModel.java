/*
 * Defines a pair of static boot meshes on a 64 by 64 texture, built from one shared list of boxes
 * with the right boot mirrored. The constructor looks up the two root parts by name. Callers can
 * draw each boot alone or both together. setupAnim does nothing, so all placement comes from the
 * pose stack the caller passes in.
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

public class BouncyBootsModel<T extends Entity> extends EntityModel<T> {

    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "bouncy_boots"),
            "main"
    );

    private static final int TEXTURE_WIDTH = 64;
    private static final int TEXTURE_HEIGHT = 64;

    private final ModelPart leftBoot;
    private final ModelPart rightBoot;

    public BouncyBootsModel(ModelPart root) {
        // These names must match those added in createBodyLayer.
        this.leftBoot = root.getChild("left_boot");
        this.rightBoot = root.getChild("right_boot");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition root = meshDefinition.getRoot();

        // Both boots sit at the part origin with a zero pose; only the mirror flag tells their
        // geometry apart.
        root.addOrReplaceChild("left_boot", buildBoot(false), PartPose.ZERO);
        root.addOrReplaceChild("right_boot", buildBoot(true), PartPose.ZERO);

        return LayerDefinition.create(meshDefinition, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    private static CubeListBuilder buildBoot(boolean mirror) {
        // Foot plant aligned to bottom anchor.
        float outerSideX = mirror ? -3.18F : 2.48F;
        // The outer side panel is the only box placed asymmetrically. It spans x 2.48 to 3.18
        // unmirrored and -3.18 to -2.48 mirrored, and the knob at y 8.20 spans 2.21 to 3.26 or
        // -3.26 to -2.21, which are exact reflections about x = 0. The sole's bottom lands at y
        // 12.0 (10.95 + 1.05), and the last three strips are treads spaced 1.85 apart in z.
        CubeListBuilder builder = CubeListBuilder.create().mirror(mirror)
                .texOffs(0, 0).addBox(-2.3F, 5.45F, -2.25F, 4.6F, 5.1F, 4.5F, new CubeDeformation(0.18F))
                .texOffs(0, 16).addBox(-2.65F, 9.20F, -4.85F, 5.3F, 2.3F, 7.6F, new CubeDeformation(0.05F))
                .texOffs(0, 32).addBox(-3.0F, 10.95F, -5.2F, 6.0F, 1.05F, 8.2F, CubeDeformation.NONE)
                .texOffs(28, 0).addBox(-2.3F, 8.35F, -5.3F, 4.6F, 1.35F, 1.2F, new CubeDeformation(0.02F))
                .texOffs(28, 6).addBox(-2.7F, 4.65F, -2.7F, 5.4F, 1.5F, 5.4F, new CubeDeformation(0.12F))
                .texOffs(28, 18).addBox(-2.1F, 6.90F, -2.95F, 4.2F, 0.65F, 0.7F, CubeDeformation.NONE)
                .texOffs(28, 24).addBox(-1.75F, 8.10F, 2.25F, 3.5F, 2.35F, 0.75F, CubeDeformation.NONE)
                .texOffs(42, 18).addBox(outerSideX, 6.75F, -1.7F, 0.7F, 3.5F, 3.6F, CubeDeformation.NONE)
                .texOffs(42, 30).addBox(outerSideX - (mirror ? 0.08F : 0.27F), 8.20F, -0.65F, 1.05F, 1.20F, 1.8F, new CubeDeformation(0.01F))
                .texOffs(0, 48).addBox(-2.55F, 10.55F, -4.55F, 5.1F, 0.45F, 0.55F, CubeDeformation.NONE)
                .texOffs(0, 52).addBox(-2.55F, 10.55F, -2.7F, 5.1F, 0.45F, 0.55F, CubeDeformation.NONE)
                .texOffs(0, 56).addBox(-2.55F, 10.55F, -0.85F, 5.1F, 0.45F, 0.55F, CubeDeformation.NONE);
        // Clears the builder's mirror flag; cubes already added keep the flag they were created
        // with.
        return builder.mirror(false);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Static pose; the boots are not animated.
    }

    /**
     * Draws a single boot with the caller's pose stack, so each boot can follow its own transform.
     */
    public void renderLeftBoot(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        leftBoot.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    public void renderRightBoot(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        rightBoot.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Draws both boots under one shared transform.
        leftBoot.render(poseStack, buffer, packedLight, packedOverlay, color);
        rightBoot.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
