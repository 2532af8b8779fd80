/*
 * Defines a pair of arm-worn bracers as static geometry in two arm widths and draws both of them
 * or one of them. createClassicBodyLayer and createSlimBodyLayer build the same part tree through
 * addBracer, differing only in arm and guard width. The constructor keeps the two top-level bracer
 * parts, and the guard, seam, straps and rivets are children of those parts. setupAnim changes
 * nothing, so the placement comes from the layer geometry and the PoseStack passed to the render
 * calls.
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

public class ArcherBracerCurioModel<T extends Entity> extends EntityModel<T> {
    /**
     * Separate layer names for the classic and slim geometry, matching the two factory methods
     * below.
     */
    public static final ModelLayerLocation CLASSIC_LAYER_LOCATION = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("yetrealm", "archer_bracer_curio_classic"),
        "main"
    );
    public static final ModelLayerLocation SLIM_LAYER_LOCATION = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("yetrealm", "archer_bracer_curio_slim"),
        "main"
    );

    private static final int TEXTURE_WIDTH = 128;
    private static final int TEXTURE_HEIGHT = 64;
    /**
     * Passed as the U and V texture scale of every box, so each face takes twice the texture area
     * its model size would otherwise use on the 128 by 64 sheet.
     */
    private static final float TEXTURE_SCALE = 2.0F;

    private final ModelPart leftBracer;
    private final ModelPart rightBracer;

    /**
     * Only the two top-level parts are kept; their children render with them.
     */
    public ArcherBracerCurioModel(ModelPart root) {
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
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        addBracer(partdefinition, "left_bracer", true, slimArms);
        addBracer(partdefinition, "right_bracer", false, slimArms);

        return LayerDefinition.create(meshdefinition, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    /**
     * Lays out one bracer from the arm width and side; every position derives from bracerX and
     * centerX, so the left and right results are mirror images across x = 0.
     */
    private static void addBracer(PartDefinition root, String partName, boolean leftArm, boolean slimArms) {
        float armWidth = slimArms ? 3.0F : 4.0F;
        // Worked values: classic left spans -0.6 to 3.4 (centerX 1.4) and classic right -3.4 to
        // 0.6 (centerX -1.4); slim left spans -0.6 to 2.4 (centerX 0.9) and slim right -2.4 to 0.6
        // (centerX -0.9).
        float armMinX = leftArm ? -1.0F : 1.0F - armWidth;
        float outwardOffset = leftArm ? 0.4F : -0.4F;
        float bracerX = armMinX + outwardOffset;
        float centerX = bracerX + armWidth * 0.5F;

        float bracerY = 2.04F;
        float bracerHeight = 6.04F;
        // The bands sit near the top (y 2.06) and bottom (y 6.96) of the sleeve, which runs from y
        // 2.04 to 8.08.
        float upperBandY = bracerY + 0.02F;
        float lowerBandY = bracerY + 4.92F;
        // The guard is centred on the arm: classic left gives guardX = 1.4 - 3.08 × 0.5 = -0.14.
        float guardWidth = slimArms ? 2.16F : 3.08F;
        float guardX = centerX - guardWidth * 0.5F;
        float guardY = bracerY + 0.74F;
        float guardHeight = 4.32F;
        // Different insets per side keep the seams symmetric: classic left gives 3.28 to 3.62 and
        // classic right gives -3.62 to -3.28 with the 0.34 width.
        float outerX = leftArm ? bracerX + armWidth - 0.12F : bracerX - 0.22F;
        float seamWidth = 0.34F;
        // strapTilt flips sign per side, and the two straps apply it with opposite signs, so they
        // cross; strapWidth overhangs each guard edge by 0.34.
        float strapTilt = leftArm ? -0.34F : 0.34F;
        float strapWidth = guardWidth + 0.68F;

        // The sleeve and both bands share x, z and width; only height and inflation (0.34, 0.56,
        // 0.52) differ, so the bands stand out as raised rings around the sleeve.
        PartDefinition bracer = root.addOrReplaceChild(
            partName,
            CubeListBuilder.create()
                .texOffs(0, 0).addBox(
                    bracerX,
                    bracerY,
                    -2.0F,
                    armWidth,
                    bracerHeight,
                    4.0F,
                    new CubeDeformation(0.34F),
                    TEXTURE_SCALE,
                    TEXTURE_SCALE
                )
                .texOffs(0, 24).addBox(
                    bracerX,
                    upperBandY,
                    -2.0F,
                    armWidth,
                    0.86F,
                    4.0F,
                    new CubeDeformation(0.56F),
                    TEXTURE_SCALE,
                    TEXTURE_SCALE
                )
                .texOffs(0, 38).addBox(
                    bracerX,
                    lowerBandY,
                    -2.0F,
                    armWidth,
                    1.02F,
                    4.0F,
                    new CubeDeformation(0.52F),
                    TEXTURE_SCALE,
                    TEXTURE_SCALE
                ),
            PartPose.ZERO
        );

        // The guard spans z -3.24 to -2.62, forward of the sleeve's front face, which sits at
        // -2.34 after inflation.
        bracer.addOrReplaceChild(
            "front_guard",
            CubeListBuilder.create()
                .texOffs(48, 0).addBox(
                    guardX,
                    guardY,
                    -3.24F,
                    guardWidth,
                    guardHeight,
                    0.62F,
                    new CubeDeformation(0.12F),
                    TEXTURE_SCALE,
                    TEXTURE_SCALE
                ),
            PartPose.ZERO
        );

        bracer.addOrReplaceChild(
            "outer_seam",
            CubeListBuilder.create()
                .texOffs(48, 28).addBox(
                    outerX,
                    bracerY + 0.92F,
                    -1.78F,
                    seamWidth,
                    3.72F,
                    3.56F,
                    new CubeDeformation(0.22F),
                    TEXTURE_SCALE,
                    TEXTURE_SCALE
                ),
            PartPose.ZERO
        );

        // Each strap box is centred on its own origin and placed by the pose at centerX, so the z
        // rotation turns the strap about its middle in front of the guard.
        bracer.addOrReplaceChild(
            "diagonal_upper",
            CubeListBuilder.create()
                .texOffs(76, 0).addBox(
                    -strapWidth * 0.5F,
                    -0.24F,
                    -0.16F,
                    strapWidth,
                    0.48F,
                    0.34F,
                    new CubeDeformation(0.04F),
                    TEXTURE_SCALE,
                    TEXTURE_SCALE
                ),
            PartPose.offsetAndRotation(centerX, bracerY + 1.74F, -3.48F, 0.0F, 0.0F, strapTilt)
        );

        bracer.addOrReplaceChild(
            "diagonal_lower",
            CubeListBuilder.create()
                .texOffs(76, 14).addBox(
                    -strapWidth * 0.5F,
                    -0.22F,
                    -0.16F,
                    strapWidth,
                    0.44F,
                    0.32F,
                    new CubeDeformation(0.03F),
                    TEXTURE_SCALE,
                    TEXTURE_SCALE
                ),
            PartPose.offsetAndRotation(centerX, bracerY + 3.34F, -3.5F, 0.0F, 0.0F, -strapTilt)
        );

        // Four rivets sit near the guard's corners, inset 0.28 from each side edge (guardWidth -
        // 0.64 equals 0.28 plus the 0.36 rivet width), spanning z -3.68 to -3.44 in front of the
        // guard face.
        bracer.addOrReplaceChild(
            "front_rivets",
            CubeListBuilder.create()
                .texOffs(96, 28).addBox(
                    guardX + 0.28F,
                    guardY + 0.38F,
                    -3.68F,
                    0.36F,
                    0.36F,
                    0.24F,
                    new CubeDeformation(0.02F),
                    TEXTURE_SCALE,
                    TEXTURE_SCALE
                )
                .texOffs(96, 28).addBox(
                    guardX + guardWidth - 0.64F,
                    guardY + 0.38F,
                    -3.68F,
                    0.36F,
                    0.36F,
                    0.24F,
                    new CubeDeformation(0.02F),
                    TEXTURE_SCALE,
                    TEXTURE_SCALE
                )
                .texOffs(96, 28).addBox(
                    guardX + 0.28F,
                    guardY + guardHeight - 0.72F,
                    -3.68F,
                    0.36F,
                    0.36F,
                    0.24F,
                    new CubeDeformation(0.02F),
                    TEXTURE_SCALE,
                    TEXTURE_SCALE
                )
                .texOffs(96, 28).addBox(
                    guardX + guardWidth - 0.64F,
                    guardY + guardHeight - 0.72F,
                    -3.68F,
                    0.36F,
                    0.36F,
                    0.24F,
                    new CubeDeformation(0.02F),
                    TEXTURE_SCALE,
                    TEXTURE_SCALE
                ),
            PartPose.ZERO
        );
    }

    /**
     * Leaves all parts at their layer poses; the entity and its angles have no effect on this
     * model.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Both bracers are drawn in the same PoseStack space, each with its own layer-defined
        // offset.
        this.leftBracer.render(poseStack, buffer, packedLight, packedOverlay, color);
        this.rightBracer.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    /**
     * Draws one side only: LEFT draws the left bracer and returns early, and any other arm value
     * draws the right bracer.
     */
    public void renderArm(HumanoidArm arm, PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (arm == HumanoidArm.LEFT) {
            this.leftBracer.render(poseStack, buffer, packedLight, packedOverlay, color);
            return;
        }

        this.rightBracer.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
