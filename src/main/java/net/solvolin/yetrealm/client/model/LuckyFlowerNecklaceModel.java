/*
 * Builds a static necklace of ten flowers, each a small subtree of seven boxes, all hung under one
 * empty flowers part that the constructor fetches and renderToBuffer draws. Five flowers sit at
 * negative z and five at positive z, placed symmetrically in x. Petal texture areas come from each
 * flower's texU and texV, so flowers given the same origin share petal colors, while leaves and
 * centers always use fixed areas. setupAnim is empty, so nothing moves.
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

public class LuckyFlowerNecklaceModel<T extends Entity> extends EntityModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("yetrealm", "lucky_flower_necklace"), "main");

    private final ModelPart flowers;

    public LuckyFlowerNecklaceModel(ModelPart root) {
        this.flowers = root.getChild("flowers");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition root = meshdefinition.getRoot();

        // The grouping part has no boxes of its own, so one render call draws only its ten
        // children.
        PartDefinition flowers = root.addOrReplaceChild("flowers", CubeListBuilder.create(), PartPose.ZERO);

        // Front row: x steps by 1.32 from -2.64 to 2.64, z and y bow out to -2.94 and 1.34 at the
        // center, and yaw and roll change sign across x = 0.
        addPixelFlower(flowers, "front_yellow", 0, 8, -2.64F, 1.06F, -2.64F, 0.0F, -0.20F, -0.10F);
        addPixelFlower(flowers, "front_white", 0, 18, -1.32F, 1.22F, -2.84F, 0.0F, -0.08F, 0.03F);
        addPixelFlower(flowers, "front_red", 8, 8, 0.0F, 1.34F, -2.94F, 0.0F, 0.0F, 0.0F);
        addPixelFlower(flowers, "front_pale", 8, 18, 1.32F, 1.22F, -2.84F, 0.0F, 0.08F, -0.03F);
        addPixelFlower(flowers, "front_blue", 16, 8, 2.64F, 1.06F, -2.64F, 0.0F, 0.20F, 0.10F);
        // The back row mirrors the front: z flips sign, roll is negated, and yaw is 3.14 minus the
        // front yaw. For example, -0.20 becomes 3.34, which turns each flower about half a turn.
        addPixelFlower(flowers, "back_yellow", 0, 8, -2.64F, 1.06F, 2.64F, 0.0F, 3.34F, 0.10F);
        addPixelFlower(flowers, "back_white", 0, 18, -1.32F, 1.22F, 2.84F, 0.0F, 3.22F, -0.03F);
        addPixelFlower(flowers, "back_red", 8, 8, 0.0F, 1.34F, 2.94F, 0.0F, 3.14F, 0.0F);
        addPixelFlower(flowers, "back_pale", 8, 18, 1.32F, 1.22F, 2.84F, 0.0F, 3.06F, 0.03F);
        addPixelFlower(flowers, "back_blue", 16, 8, 2.64F, 1.06F, 2.64F, 0.0F, 2.94F, -0.10F);

        return LayerDefinition.create(meshdefinition, 32, 32);
    }

    private static void addPixelFlower(PartDefinition parent, String name, int texU, int texV, float x, float y, float z,
                                       float xRot, float yRot, float zRot) {
        // Each flower name must be distinct, because addOrReplaceChild with a repeated name would
        // replace the earlier flower. The child names below repeat across flowers without clashing
        // because each flower is their own parent.
        PartDefinition flower = parent.addOrReplaceChild(name, CubeListBuilder.create(),
                PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot));

        flower.addOrReplaceChild("left_leaf", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-0.90F, 0.46F, 0.02F, 0.52F, 0.58F, 0.32F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.18F));
        flower.addOrReplaceChild("right_leaf", CubeListBuilder.create()
                .texOffs(4, 0).addBox(0.38F, 0.46F, 0.02F, 0.52F, 0.58F, 0.32F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.18F));
        flower.addOrReplaceChild("center", CubeListBuilder.create()
                .texOffs(24, 0).addBox(-0.28F, -0.28F, -0.18F, 0.56F, 0.56F, 0.36F, CubeDeformation.NONE), PartPose.ZERO);
        // Petals take a 2 by 2 grid stepped 3 pixels from the origin, so front_red at (8, 8) uses
        // (8, 8), (11, 8), (8, 11) and (11, 11). Each petal starts 0.28 from the middle, which is
        // the center cube's half width, and reaches out to 1.04.
        flower.addOrReplaceChild("top_petal", CubeListBuilder.create()
                .texOffs(texU, texV).addBox(-0.30F, -1.04F, -0.14F, 0.60F, 0.76F, 0.28F, CubeDeformation.NONE), PartPose.ZERO);
        flower.addOrReplaceChild("bottom_petal", CubeListBuilder.create()
                .texOffs(texU + 3, texV).addBox(-0.30F, 0.28F, -0.14F, 0.60F, 0.76F, 0.28F, CubeDeformation.NONE), PartPose.ZERO);
        flower.addOrReplaceChild("left_petal", CubeListBuilder.create()
                .texOffs(texU, texV + 3).addBox(-1.04F, -0.30F, -0.14F, 0.76F, 0.60F, 0.28F, CubeDeformation.NONE), PartPose.ZERO);
        flower.addOrReplaceChild("right_petal", CubeListBuilder.create()
                .texOffs(texU + 3, texV + 3).addBox(0.28F, -0.30F, -0.14F, 0.76F, 0.60F, 0.28F, CubeDeformation.NONE), PartPose.ZERO);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {}

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        flowers.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}
