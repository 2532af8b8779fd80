/*
 * Builds and draws a banded forearm cuff with a framed front plate, baked once for 4-wide and once
 * for 3-wide arms. createBodyLayer calls addBracer once per side. addBracer makes a base part from
 * a sleeve and two collars, then hangs a front guard, an outer seam, frame bars, two crossed
 * straps and four rivets off it as children, each layer stepping further toward negative z. The
 * constructor takes the two side parts from the baked root, and rendering draws both or one of
 * them with the caller's PoseStack transform.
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

public class AlloyArcherBracerCurioModel<T extends Entity> extends EntityModel<T> {
    public static final ModelLayerLocation CLASSIC_LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "alloy_archer_bracer_curio_classic"), "main"
    );

    public static final ModelLayerLocation SLIM_LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "alloy_archer_bracer_curio_slim"), "main"
    );

    /**
     * Each box passes TEXTURE_SCALE as its U and V scale, which baking multiplies into this size,
     * so UVs are computed against a 256 by 128 space.
     */
    private static final int TEXTURE_WIDTH = 128;
    private static final int TEXTURE_HEIGHT = 64;
    private static final float TEXTURE_SCALE = 2.0F;

    /**
     * Each holds one side's bracer together with all its children.
     */
    private final ModelPart leftBracer;
    private final ModelPart rightBracer;

    /**
     * Names must match the partName values given to addBracer; getChild throws for a missing one.
     */
    public AlloyArcherBracerCurioModel(ModelPart root) {
        this.leftBracer = root.getChild("left_bracer");
        this.rightBracer = root.getChild("right_bracer");
    }

    public static LayerDefinition createClassicBodyLayer() {
        return createBodyLayer(false);
    }

    public static LayerDefinition createSlimBodyLayer() {
        return createBodyLayer(true);
    }

    private static LayerDefinition createBodyLayer(boolean slimArms) {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition root = meshDefinition.getRoot();

        addBracer(root, "left_bracer", true, slimArms);
        addBracer(root, "right_bracer", false, slimArms);
        return LayerDefinition.create(meshDefinition, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    /**
     * armMinX is -1 on the left and 1 - armWidth on the right, and the whole bracer is then
     * shifted 0.42 toward the arm's outer x edge. Classic left: bracerMinX -0.58, centre 1.42;
     * classic right: -3.42, centre -1.42; slim: -0.58 with centre 0.92, and -2.42 with centre
     * -0.92.
     */
    private static void addBracer(PartDefinition root, String partName, boolean leftSide, boolean slimArms) {
        float armWidth = slimArms ? 3.0F : 4.0F;
        float armMinX = leftSide ? -1.0F : 1.0F - armWidth;
        float anchorOffset = leftSide ? 0.42F : -0.42F;
        float bracerMinX = armMinX + anchorOffset;
        float bracerCenterX = bracerMinX + armWidth * 0.5F;
        // The sleeve covers y 2 to 8.1; the upper collar spans 2.02 to 2.94 and the lower collar
        // 6.88 to 7.98, both inside it.
        float bracerMinY = 2.0F;
        float bracerHeight = 6.1F;
        float upperCollarY = bracerMinY + 0.02F;
        float lowerCollarY = bracerMinY + 4.88F;
        // The guard plate is centred on bracerCenterX: for classic left, plateX = 1.42 - 1.59 =
        // -0.17, covering y 2.68 to 7.14.
        float plateWidth = slimArms ? 2.22F : 3.18F;
        float plateX = bracerCenterX - plateWidth * 0.5F;
        float plateY = bracerMinY + 0.68F;
        float plateHeight = 4.46F;
        float frameWidth = 0.34F;
        // The seam straddles the outer x edge: on the left it runs from 0.10 inside to 0.26
        // outside, and on the right from 0.24 outside to 0.12 inside.
        float seamX = leftSide ? bracerMinX + armWidth - 0.10F : bracerMinX - 0.24F;
        float seamWidth = 0.36F;
        // The upper strap rolls by this value and the lower by its negation, so they cross in a
        // pattern mirrored per side; each strap extends 0.32 beyond the plate at each end.
        float diagonalRoll = leftSide ? -0.32F : 0.32F;
        float diagonalWidth = plateWidth + 0.64F;

        // Base part at PartPose.ZERO: the sleeve and the two collars share x, z and width, and the
        // collars' larger growth (0.58 and 0.56 against 0.36) makes them stand proud of the
        // sleeve.
        PartDefinition bracer = root.addOrReplaceChild(partName, CubeListBuilder.create()
                .texOffs(0, 0).addBox(
                        bracerMinX,
                        bracerMinY,
                        -2.0F,
                        armWidth,
                        bracerHeight,
                        4.0F,
                        new CubeDeformation(0.36F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(0, 24).addBox(
                        bracerMinX,
                        upperCollarY,
                        -2.0F,
                        armWidth,
                        0.92F,
                        4.0F,
                        new CubeDeformation(0.58F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(0, 38).addBox(
                        bracerMinX,
                        lowerCollarY,
                        -2.0F,
                        armWidth,
                        1.1F,
                        4.0F,
                        new CubeDeformation(0.56F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                ),
                PartPose.ZERO
        );

        // Children at PartPose.ZERO share the base's arm-space coordinates. Front faces step
        // outward layer by layer: the sleeve at -2.36 after growth, the guard at -3.32, the frame
        // at -3.76, the rivets at -4.02, and the straps reaching -4.06 around their pivots.
        bracer.addOrReplaceChild("alloy_front_guard", CubeListBuilder.create()
                .texOffs(48, 0).addBox(
                        plateX,
                        plateY,
                        -3.32F,
                        plateWidth,
                        plateHeight,
                        0.7F,
                        new CubeDeformation(0.14F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                ),
                PartPose.ZERO
        );

        // Runs y 2.88 to 6.7, within the depth of the sleeve.
        bracer.addOrReplaceChild("alloy_outer_seam", CubeListBuilder.create()
                .texOffs(48, 28).addBox(
                        seamX,
                        bracerMinY + 0.88F,
                        -1.8F,
                        seamWidth,
                        3.82F,
                        3.6F,
                        new CubeDeformation(0.24F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                ),
                PartPose.ZERO
        );

        // Two vertical bars overhang the guard's side edges by 0.12 and run from plateY + 0.16 to
        // plateY + plateHeight - 0.16; two horizontal bars sit 0.14 inside the top and bottom and
        // 0.14 in from each side, so the frame is symmetric about the plate's centre.
        bracer.addOrReplaceChild("alloy_frame", CubeListBuilder.create()
                .texOffs(76, 0).addBox(
                        plateX - 0.12F,
                        plateY + 0.16F,
                        -3.74F,
                        frameWidth,
                        plateHeight - 0.32F,
                        0.46F,
                        new CubeDeformation(0.02F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(76, 0).addBox(
                        plateX + plateWidth - frameWidth + 0.12F,
                        plateY + 0.16F,
                        -3.74F,
                        frameWidth,
                        plateHeight - 0.32F,
                        0.46F,
                        new CubeDeformation(0.02F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(76, 14).addBox(
                        plateX + 0.14F,
                        plateY + 0.14F,
                        -3.76F,
                        plateWidth - 0.28F,
                        0.32F,
                        0.42F,
                        new CubeDeformation(0.02F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(76, 14).addBox(
                        plateX + 0.14F,
                        plateY + plateHeight - 0.46F,
                        -3.76F,
                        plateWidth - 0.28F,
                        0.32F,
                        0.42F,
                        new CubeDeformation(0.02F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                ),
                PartPose.ZERO
        );

        // The box is centred on its pivot, so the roll turns it about its middle; the pivot lies
        // on bracerCenterX at y 3.72.
        bracer.addOrReplaceChild("alloy_diagonal_upper", CubeListBuilder.create()
                .texOffs(104, 0).addBox(
                        -diagonalWidth * 0.5F,
                        -0.22F,
                        -0.16F,
                        diagonalWidth,
                        0.44F,
                        0.34F,
                        new CubeDeformation(0.02F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                ),
                PartPose.offsetAndRotation(bracerCenterX, bracerMinY + 1.72F, -3.90F, 0.0F, 0.0F, diagonalRoll)
        );

        // Same shape but slightly thinner, set at y 5.34 with the opposite roll.
        bracer.addOrReplaceChild("alloy_diagonal_lower", CubeListBuilder.create()
                .texOffs(104, 14).addBox(
                        -diagonalWidth * 0.5F,
                        -0.20F,
                        -0.16F,
                        diagonalWidth,
                        0.40F,
                        0.32F,
                        new CubeDeformation(0.02F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                ),
                PartPose.offsetAndRotation(bracerCenterX, bracerMinY + 3.34F, -3.92F, 0.0F, 0.0F, -diagonalRoll)
        );

        // Four 0.34 studs at the guard's corners, inset 0.24 from each side (0.58 = 0.24 + 0.34)
        // and 0.34 from the top and bottom (0.68 = 0.34 + 0.34).
        bracer.addOrReplaceChild("alloy_front_rivets", CubeListBuilder.create()
                .texOffs(96, 28).addBox(
                        plateX + 0.24F,
                        plateY + 0.34F,
                        -4.02F,
                        0.34F,
                        0.34F,
                        0.24F,
                        new CubeDeformation(0.02F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(96, 28).addBox(
                        plateX + plateWidth - 0.58F,
                        plateY + 0.34F,
                        -4.02F,
                        0.34F,
                        0.34F,
                        0.24F,
                        new CubeDeformation(0.02F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(96, 28).addBox(
                        plateX + 0.24F,
                        plateY + plateHeight - 0.68F,
                        -4.02F,
                        0.34F,
                        0.34F,
                        0.24F,
                        new CubeDeformation(0.02F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(96, 28).addBox(
                        plateX + plateWidth - 0.58F,
                        plateY + plateHeight - 0.68F,
                        -4.02F,
                        0.34F,
                        0.34F,
                        0.24F,
                        new CubeDeformation(0.02F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                ),
                PartPose.ZERO
        );
    }

    /**
     * Empty; placing the bracer on an arm relies entirely on the caller's PoseStack transform.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    /**
     * Draws both bracers with one transform, light, overlay and colour.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        this.leftBracer.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
        this.rightBracer.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }

    /**
     * Any arm other than LEFT draws the right bracer.
     */
    public void renderArm(HumanoidArm arm, PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        if (arm == HumanoidArm.LEFT) {
            this.leftBracer.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
            return;
        }

        this.rightBracer.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}
