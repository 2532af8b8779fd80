/*
 * Builds and draws a static necklace model for an entity: two slanted chains, a collar bead at the
 * top of each chain, a clasp, and three fangs hanging below it. `createBodyLayer` defines the part
 * tree once on a 32x32 texture. The constructor then looks up the single "necklace" part from the
 * baked root by name. Rendering draws that one part, and its children are drawn with it.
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
 * 狼牙项链的3D模型
 */
public class RazorfangNecklaceModel<T extends Entity> extends EntityModel<T> {
    /**
     * Key under which the layer definition is registered and later baked; the "main" layer name
     * and the "yetrealm" namespace must match wherever the layer is registered.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "razorfang_necklace"), "main");

    /**
     * Parent part; every visible cube hangs off it, so rendering this one part draws the whole
     * necklace.
     */
    private final ModelPart necklace;

    /**
     * The child name must match the one used in createBodyLayer, otherwise the lookup by name has
     * nothing to return.
     */
    public RazorfangNecklaceModel(ModelPart root) {
        this.necklace = root.getChild("necklace");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // Parent with no cubes and a zero pose, so the child offsets below are measured directly
        // from the model origin.
        PartDefinition necklace = partdefinition.addOrReplaceChild("necklace", CubeListBuilder.create(),
                PartPose.ZERO);

        // A thin bar 5.6 units long, tilted -0.48 rad about Z; the right chain mirrors it with
        // +2.85 x and +0.48 rad so the two meet under the neck.
        necklace.addOrReplaceChild(
                "left_chain",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-0.20F, 0.00F, -0.18F, 0.40F, 5.60F, 0.36F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-2.85F, 1.00F, -2.55F, 0.00F, 0.00F, -0.48F));
        necklace.addOrReplaceChild(
                "right_chain",
                CubeListBuilder.create().texOffs(4, 0)
                        .addBox(-0.20F, 0.00F, -0.18F, 0.40F, 5.60F, 0.36F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(2.85F, 1.00F, -2.55F, 0.00F, 0.00F, 0.48F));
        // Both beads read the same texture region at (8, 0), so they always look identical; they
        // sit 0.1 units outward and below the chain tops.
        necklace.addOrReplaceChild("left_collar_bead", CubeListBuilder.create().texOffs(8, 0)
                .addBox(-0.42F, -0.25F, -0.22F, 0.84F, 0.50F, 0.44F, CubeDeformation.NONE),
                PartPose.offset(-2.95F, 1.10F, -2.58F));
        necklace.addOrReplaceChild("right_collar_bead", CubeListBuilder.create().texOffs(8, 0)
                .addBox(-0.42F, -0.25F, -0.22F, 0.84F, 0.50F, 0.44F, CubeDeformation.NONE),
                PartPose.offset(2.95F, 1.10F, -2.58F));

        // Centred at y 5.90, spanning 5.58 to 6.22, so it overlaps the top of the main fang at
        // 6.00 and hides the joint.
        necklace.addOrReplaceChild("center_clasp", CubeListBuilder.create().texOffs(12, 0)
                .addBox(-0.55F, -0.32F, -0.24F, 1.10F, 0.64F, 0.48F, CubeDeformation.NONE),
                PartPose.offset(0.00F, 5.90F, -2.70F));
        // Three stacked boxes narrowing from 1.56 to 1.12 to 0.50 wide, each overlapping the one
        // above by 0.05 to 0.10, so the fang tapers down to y 8.75 with no gaps.
        necklace.addOrReplaceChild("main_fang", CubeListBuilder.create()
                .texOffs(0, 10).addBox(-0.78F, 0.00F, -0.26F, 1.56F, 0.85F, 0.52F, CubeDeformation.NONE)
                .texOffs(0, 13).addBox(-0.56F, 0.75F, -0.23F, 1.12F, 1.05F, 0.46F, CubeDeformation.NONE)
                .texOffs(0, 17).addBox(-0.25F, 1.70F, -0.20F, 0.50F, 1.05F, 0.40F, CubeDeformation.NONE),
                PartPose.offset(0.00F, 6.00F, -2.86F));
        // Smaller two-box fangs set 1.25 units either side of centre and tilted ±0.25 rad, so they
        // splay outward from the main fang.
        necklace.addOrReplaceChild(
                "left_side_fang",
                CubeListBuilder.create()
                        .texOffs(9, 10).addBox(-0.36F, 0.00F, -0.22F, 0.72F, 0.70F, 0.44F, CubeDeformation.NONE)
                        .texOffs(9, 13).addBox(-0.18F, 0.62F, -0.19F, 0.36F, 0.72F, 0.38F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-1.25F, 5.10F, -2.78F, 0.00F, 0.00F, 0.25F));
        necklace.addOrReplaceChild("right_side_fang", CubeListBuilder.create()
                .texOffs(14, 10).addBox(-0.36F, 0.00F, -0.22F, 0.72F, 0.70F, 0.44F, CubeDeformation.NONE)
                .texOffs(14, 13).addBox(-0.18F, 0.62F, -0.19F, 0.36F, 0.72F, 0.38F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(1.25F, 5.10F, -2.78F, 0.00F, 0.00F, -0.25F));

        // Texture size must cover every texOffs used above; the highest is (0, 17), which fits
        // inside 32x32.
        return LayerDefinition.create(meshdefinition, 32, 32);
    }

    /**
     * Left empty on purpose, so the necklace keeps its built pose whatever the entity is doing.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // 静态项链模型无需额外动画。
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                               int packedOverlay, int color) {
        necklace.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
