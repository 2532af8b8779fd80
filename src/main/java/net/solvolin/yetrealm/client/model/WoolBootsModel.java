/*
 * Builds a pair of static wool boots from one cube list, mirroring the texture and outer trim for
 * the second boot. `createBodyLayer` calls `buildBoot` once per side. The constructor looks up the
 * two parts by name. Callers can render either boot on its own or both at once. Because both parts
 * sit at a zero pose, where each boot appears comes from the PoseStack supplied at render time.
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
 * 羊毛长靴的3D模型
 */
public class WoolBootsModel<T extends Entity> extends EntityModel<T> {
    /**
     * Registration key for the layer; it must match the name used when the layer is registered and
     * baked.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "wool_boots"), "main");

    /**
     * The highest texture offset used is (42, 8), which fits inside this 64x64 area.
     */
    private static final int TEXTURE_WIDTH = 64;
    private static final int TEXTURE_HEIGHT = 64;

    private final ModelPart leftBoot;
    private final ModelPart rightBoot;

    /**
     * The child names here must match those given in createBodyLayer.
     */
    public WoolBootsModel(ModelPart root) {
        this.leftBoot = root.getChild("left_boot");
        this.rightBoot = root.getChild("right_boot");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition root = meshdefinition.getRoot();

        // Both parts get a zero pose and the same cubes apart from the outer trim, so they overlap
        // unless the PoseStack differs between renders.
        root.addOrReplaceChild("left_boot", buildBoot(false), PartPose.ZERO);
        root.addOrReplaceChild("right_boot", buildBoot(true), PartPose.ZERO);

        return LayerDefinition.create(meshdefinition, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    /**
     * 双靴共用同一张 64x64 纹理。
     */
    private static CubeListBuilder buildBoot(boolean mirror) {
        // Places the outer trim as an exact mirror across x = 0: 2.15 to 2.70 for the unmirrored
        // boot, and -2.70 to -2.15 when mirrored.
        float outerSideX = mirror ? -2.7F : 2.15F;
        // Turning mirror on before adding boxes flips the UVs of every box below for the mirrored
        // boot.
        CubeListBuilder builder = CubeListBuilder.create().mirror(mirror)
                // 柔绒主体。
                .texOffs(0, 0)
                .addBox(-2.35F, 5.80F, -2.35F, 4.70F, 5.00F, 4.70F, new CubeDeformation(0.20F))
                .texOffs(0, 14)
                .addBox(-2.55F, 9.10F, -4.75F, 5.10F, 2.30F, 7.30F, new CubeDeformation(0.06F))
                .texOffs(0, 28)
                .addBox(-2.65F, 11.15F, -4.85F, 5.30F, 0.90F, 7.50F, CubeDeformation.NONE)
                // 鞋头与靴口包边。
                .texOffs(28, 0)
                .addBox(-2.35F, 8.35F, -4.90F, 4.70F, 1.50F, 2.35F, new CubeDeformation(0.08F))
                .texOffs(24, 12)
                .addBox(-2.55F, 5.00F, -2.55F, 5.10F, 1.45F, 5.10F, new CubeDeformation(0.18F))
                .texOffs(24, 24)
                .addBox(-2.45F, 7.45F, -2.90F, 4.90F, 0.55F, 0.45F, new CubeDeformation(-0.01F))
                // 外侧与后部包边。
                .texOffs(42, 0)
                .addBox(outerSideX, 7.00F, -1.65F, 0.55F, 3.00F, 3.45F, new CubeDeformation(-0.02F))
                .texOffs(42, 8)
                .addBox(-1.35F, 7.15F, 2.20F, 2.70F, 2.50F, 0.55F, new CubeDeformation(-0.01F));
        // Boxes already added keep their flag; clearing it only affects any box added to this
        // builder later.
        return builder.mirror(false);
    }

    /**
     * Empty, so the boots stay in their built shape regardless of entity movement.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // 静态靴子模型无需额外动画。
    }

    /**
     * Draws a single boot, so each foot can be rendered under its own PoseStack transform.
     */
    public void renderLeftBoot(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                               int packedOverlay, int color) {
        leftBoot.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    public void renderRightBoot(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                                int packedOverlay, int color) {
        rightBoot.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    /**
     * Renders both boots under one PoseStack, so they share one placement.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                               int packedOverlay, int color) {
        leftBoot.render(poseStack, buffer, packedLight, packedOverlay, color);
        rightBoot.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
