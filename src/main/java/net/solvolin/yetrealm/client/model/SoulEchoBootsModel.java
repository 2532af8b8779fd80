/*
 * Builds two copies of a static boot model from one cube list, one mirrored for the opposite foot.
 * It also lets callers draw either boot alone or both together. `createBodyLayer` calls
 * `buildBoot` once per side. The constructor fetches the resulting "left_boot" and "right_boot"
 * parts by name. Both parts sit at the origin, so where a boot appears depends wholly on the
 * PoseStack handed to the render methods.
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
 * 魂影回响长靴的3D模型
 */
public class SoulEchoBootsModel<T extends Entity> extends EntityModel<T> {
    /**
     * Registration key for this layer; the namespace, path and "main" name must match the layer
     * registration.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "soul_echo_boots"), "main");

    /**
     * Shared by every boot box; all texOffs below, up to (52, 0), must fit inside this 64x64 area.
     */
    private static final int TEXTURE_WIDTH = 64;
    private static final int TEXTURE_HEIGHT = 64;

    private final ModelPart leftBoot;
    private final ModelPart rightBoot;

    /**
     * Names must match those given in createBodyLayer.
     */
    public SoulEchoBootsModel(ModelPart root) {
        this.leftBoot = root.getChild("left_boot");
        this.rightBoot = root.getChild("right_boot");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition root = meshdefinition.getRoot();

        // Both boots use a zero pose and identical geometry apart from the side piece, so they
        // overlap unless the caller moves the PoseStack between them.
        root.addOrReplaceChild("left_boot", buildBoot(false), PartPose.ZERO);
        root.addOrReplaceChild("right_boot", buildBoot(true), PartPose.ZERO);

        return LayerDefinition.create(meshdefinition, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    /**
     * 构建单只靴子；mirror 为 true 时纹理镜像，侧装饰移到另一侧。
     */
    private static CubeListBuilder buildBoot(boolean mirror) {
        // Picks the side piece position so it is an exact reflection across x = 0: unmirrored it
        // spans 2.63 to 3.28, mirrored it spans -3.28 to -2.63.
        float outerSideX = mirror ? -3.28F : 2.63F;
        // The mirror flag flips the texture on every box added after it, giving the right boot a
        // flipped texture.
        CubeListBuilder builder = CubeListBuilder.create().mirror(mirror)
                // 主体
                .texOffs(0, 0)
                .addBox(-2.4F, 5.3F, -2.4F, 4.8F, 5.3F, 4.8F, new CubeDeformation(0.24F))
                .texOffs(0, 16)
                .addBox(-2.6F, 9.05F, -4.8F, 5.2F, 2.55F, 7.4F, new CubeDeformation(0.08F))
                .texOffs(0, 32)
                .addBox(-2.75F, 11.05F, -4.95F, 5.5F, 0.95F, 7.7F, CubeDeformation.NONE)
                // 顶部轮廓层
                .texOffs(28, 0)
                .addBox(-2.65F, 4.8F, -2.65F, 5.3F, 1.5F, 5.3F, new CubeDeformation(0.16F))
                .texOffs(30, 14)
                .addBox(-2.1F, 7.65F, -2.95F, 4.2F, 0.55F, 0.55F, CubeDeformation.NONE)
                .texOffs(30, 18)
                .addBox(-0.8F, 5.55F, 2.35F, 1.6F, 3.5F, 0.55F, new CubeDeformation(-0.01F))
                // 侧装饰
                .texOffs(52, 0)
                .addBox(outerSideX, 6.75F, -1.8F, 0.65F, 3.65F, 3.65F, CubeDeformation.NONE)
                .texOffs(44, 12)
                .addBox(-1.65F, 8.45F, -5.05F, 3.3F, 1.0F, 0.65F, CubeDeformation.NONE)
                .texOffs(44, 18)
                .addBox(-1.8F, 9.1F, 2.15F, 3.6F, 1.8F, 0.75F, CubeDeformation.NONE);
        // Boxes already added keep their mirror flag; clearing it here only affects boxes appended
        // to this builder later.
        return builder.mirror(false);
    }

    /**
     * Empty, so the boots never bend or animate with the legs.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // 静态靴子模型无需额外动画。
    }

    /**
     * Draws one boot alone, letting a caller apply a different PoseStack transform for each foot.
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
     * Draws both boots with the same PoseStack, so they share one position unless the geometry
     * itself separates them.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                               int packedOverlay, int color) {
        leftBoot.render(poseStack, buffer, packedLight, packedOverlay, color);
        rightBoot.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
