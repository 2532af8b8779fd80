/*
 * Builds and draws a claw worn over a forearm, baked once for 4-wide and once for 3-wide arms.
 * Both factory methods go through createBodyLayer, which calls addClaw once per side; addClaw lays
 * the brace, bands, plates and side strips into one part and hangs the talons (via addTalon),
 * cracks and spikes off it as children. The constructor pulls the two side parts out of the baked
 * root, and rendering draws both or one of them with whatever transform is already on the
 * PoseStack.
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

public class AbyssRendingClawCurioModel<T extends Entity> extends EntityModel<T> {
    public static final ModelLayerLocation CLASSIC_LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "abyss_rending_claw_curio_classic"), "main"
    );

    public static final ModelLayerLocation SLIM_LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "abyss_rending_claw_curio_slim"), "main"
    );

    /**
     * Every box passes TEXTURE_SCALE as its U and V scale, which baking multiplies into this 128
     * by 64 size, so UVs are computed against a 256 by 128 space.
     */
    private static final int TEXTURE_WIDTH = 128;
    private static final int TEXTURE_HEIGHT = 64;
    private static final float TEXTURE_SCALE = 2.0F;

    /**
     * Each holds one side's whole claw together with its talon, crack and spike children, so one
     * render call draws that side completely.
     */
    private final ModelPart leftClaw;
    private final ModelPart rightClaw;

    /**
     * Names must match the partName values passed to addClaw; getChild throws for a missing name.
     */
    public AbyssRendingClawCurioModel(ModelPart root) {
        this.leftClaw = root.getChild("left_claw");
        this.rightClaw = root.getChild("right_claw");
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

        addClaw(root, "left_claw", true, slimArms);
        addClaw(root, "right_claw", false, slimArms);
        return LayerDefinition.create(meshDefinition, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    /**
     * Works in arm space, where the arm spans armMinX to armMinX + armWidth: classic left -1 to 3,
     * classic right -3 to 1, slim left -1 to 2, slim right -2 to 1. Every offset below derives
     * from these two values, so the claw follows that span on each side.
     */
    private static void addClaw(PartDefinition root, String partName, boolean leftSide, boolean slimArms) {
        float armWidth = slimArms ? 3.0F : 4.0F;
        float armMinX = leftSide ? -1.0F : 1.0F - armWidth;
        // Classic left gives 1, classic right -1, slim 0.5 and -0.5; the plate, talons and cracks
        // are centred on it.
        float armCenterX = armMinX + armWidth * 0.5F;
        // The plate is 0.1 wider than the arm and centred: for classic left, plateX = 1 - 2.05 =
        // -1.05.
        float plateWidth = slimArms ? 3.1F : 4.1F;
        float plateX = armCenterX - plateWidth * 0.5F;
        // The brace reaches 0.22 past both arm edges before its 0.34 growth; classic left spans
        // -1.22 to 3.22.
        float braceX = armMinX - 0.22F;
        float braceWidth = armWidth + 0.44F;
        // The formulas swap by side so each outer strip sits past the opposite x edge: classic
        // left outer starts at 3.16, while classic right outer starts at -3.6 and ends at -3.12.
        float outerBraceX = leftSide ? armMinX + armWidth + 0.16F : armMinX - 0.6F;
        float innerBraceX = leftSide ? armMinX - 0.6F : armMinX + armWidth + 0.16F;
        // In radians, with the sign flipped per side so the two spikes lean in mirrored
        // directions.
        float outerSpikeRoll = leftSide ? -0.45F : 0.45F;

        // Seven boxes at PartPose.ZERO, so they sit directly in arm space: the brace; a top band
        // and a bottom band, each a little wider and more inflated than the brace so they stand
        // proud of it; a front plate and a lower plate set further toward negative z; and the two
        // side strips, which share one texture region.
        PartDefinition claw = root.addOrReplaceChild(partName, CubeListBuilder.create()
                .texOffs(0, 0).addBox(
                        braceX,
                        4.9F,
                        -2.08F,
                        braceWidth,
                        6.7F,
                        4.16F,
                        new CubeDeformation(0.34F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(0, 24).addBox(
                        braceX - 0.04F,
                        4.82F,
                        -2.12F,
                        braceWidth + 0.08F,
                        1.08F,
                        4.24F,
                        new CubeDeformation(0.5F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(0, 38).addBox(
                        braceX - 0.08F,
                        9.78F,
                        -2.2F,
                        braceWidth + 0.16F,
                        2.66F,
                        4.4F,
                        new CubeDeformation(0.42F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(40, 0).addBox(
                        plateX,
                        6.42F,
                        -3.32F,
                        plateWidth,
                        4.48F,
                        0.74F,
                        new CubeDeformation(0.14F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(40, 24).addBox(
                        plateX + 0.1F,
                        9.78F,
                        -4.08F,
                        plateWidth - 0.2F,
                        2.34F,
                        0.82F,
                        new CubeDeformation(0.08F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(104, 38).addBox(
                        outerBraceX,
                        5.9F,
                        -1.9F,
                        0.48F,
                        5.84F,
                        3.8F,
                        new CubeDeformation(0.1F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(104, 38).addBox(
                        innerBraceX,
                        7.1F,
                        -1.64F,
                        0.38F,
                        4.48F,
                        3.28F,
                        new CubeDeformation(0.08F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                ),
                PartPose.ZERO
        );

        // Side talons sit 1.32 from centre on classic arms and 1.04 on slim ones. sideBias is ±1
        // for them, with the signs swapped between the two claws, and 0 for the middle talon,
        // which gets no set-back or drift; talonLength 0.58 shortens the side talons.
        addTalon(claw, "inner_talon", armCenterX - (slimArms ? 1.04F : 1.32F), leftSide ? -1.0F : 1.0F, 0.58F);
        addTalon(claw, "middle_talon", armCenterX, 0.0F, 0.0F);
        addTalon(claw, "outer_talon", armCenterX + (slimArms ? 1.04F : 1.32F), leftSide ? 1.0F : -1.0F, 0.58F);

        // Each crack's box is centred on its pivot, so the roll turns it about its middle; at z of
        // about -4.3 it lies just in front of the lower plate's face, which is at -4.16 after
        // growth.
        claw.addOrReplaceChild("center_crack", CubeListBuilder.create()
                .texOffs(104, 24).addBox(
                        -0.16F,
                        -1.52F,
                        -0.10F,
                        0.32F,
                        3.04F,
                        0.22F,
                        new CubeDeformation(0.02F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                ),
                PartPose.offsetAndRotation(armCenterX - 0.16F, 8.54F, -4.3F, 0.0F, 0.0F, 0.42F)
        );

        // Shorter than the centre crack, shifted 0.78 toward +x, set lower and rolled -0.62 so the
        // two cracks diverge.
        claw.addOrReplaceChild("lower_crack", CubeListBuilder.create()
                .texOffs(104, 24).addBox(
                        -0.14F,
                        -1.08F,
                        -0.10F,
                        0.28F,
                        2.16F,
                        0.22F,
                        new CubeDeformation(0.02F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                ),
                PartPose.offsetAndRotation(armCenterX + 0.78F, 9.5F, -4.32F, 0.0F, 0.0F, -0.62F)
        );

        // Hangs off the outer strip with a side-specific x nudge; the box is centred on its pivot,
        // so the 0.44 pitch and the side roll tilt it about its middle.
        claw.addOrReplaceChild("upper_spike", CubeListBuilder.create()
                .texOffs(104, 38).addBox(
                        -0.25F,
                        -1.04F,
                        -0.24F,
                        0.5F,
                        2.08F,
                        0.48F,
                        new CubeDeformation(0.04F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                ),
                PartPose.offsetAndRotation(outerBraceX + (leftSide ? 0.28F : 0.18F), 6.3F, 0.88F, 0.44F, 0.0F, outerSpikeRoll)
        );

        // Smaller and lower than upper_spike, with 0.3 pitch and three quarters of the roll, which
        // is ±0.3375 radians.
        claw.addOrReplaceChild("lower_spike", CubeListBuilder.create()
                .texOffs(104, 38).addBox(
                        -0.22F,
                        -0.82F,
                        -0.22F,
                        0.44F,
                        1.64F,
                        0.44F,
                        new CubeDeformation(0.04F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                ),
                PartPose.offsetAndRotation(outerBraceX + (leftSide ? 0.26F : 0.2F), 8.64F, 1.02F, 0.3F, 0.0F, outerSpikeRoll * 0.75F)
        );
    }

    /**
     * Adds a socket block and a four-segment talon, both as children of claw named from name.
     * centerX is the talon's middle in arm space; a larger talonLength makes the lower segments
     * shorter.
     */
    private static void addTalon(PartDefinition claw, String name, float centerX, float sideBias, float talonLength) {
        float talonWidth = 0.52F;
        // For sideBias ±1 the talon is set back 0.12 toward +z, and the lower segments drift by
        // tipSweep times 1, 1.55 and 2.10, which leaves the tip 0.168 off the first segment's
        // line; a bias of 0 gives neither.
        float rootDepth = Math.abs(sideBias) * 0.12F;
        float tipSweep = sideBias * 0.08F;

        // 0.96 wide and centred on centerX, covering y 10.14 to 11.32, so it overlaps the first
        // segment, which starts at 11.1; it reuses the lower plate's texture region.
        claw.addOrReplaceChild(name + "_socket", CubeListBuilder.create()
                .texOffs(40, 24).addBox(
                        centerX - 0.48F,
                        10.14F,
                        -4.66F + rootDepth,
                        0.96F,
                        1.18F,
                        0.92F,
                        new CubeDeformation(0.06F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                ),
                PartPose.ZERO
        );

        // Each segment's x inset (0.05, 0.12, 0.20) is half its width cut (0.10, 0.24, 0.40),
        // which keeps it centred apart from drift. Middle talon: 11.1 to 13.92, 13.72 to 16.26,
        // 16.04 to 17.88, tip 17.62 to 18.54. Side talon (0.58): the second segment ends near
        // 16.19, the third spans 15.97 to 17.61, and the tip runs 17.38 to 18.19.
        claw.addOrReplaceChild(name, CubeListBuilder.create()
                .texOffs(72, 0).addBox(
                        centerX - talonWidth * 0.5F,
                        11.1F,
                        -4.74F + rootDepth,
                        talonWidth,
                        2.82F,
                        0.72F,
                        new CubeDeformation(0.04F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(72, 18).addBox(
                        centerX - talonWidth * 0.5F + 0.05F + tipSweep,
                        13.72F,
                        -4.70F + rootDepth,
                        talonWidth - 0.10F,
                        2.54F - talonLength * 0.12F,
                        0.62F,
                        new CubeDeformation(0.03F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(72, 34).addBox(
                        centerX - talonWidth * 0.5F + 0.12F + tipSweep * 1.55F,
                        16.04F - talonLength * 0.12F,
                        -4.66F + rootDepth,
                        talonWidth - 0.24F,
                        1.84F - talonLength * 0.34F,
                        0.52F,
                        new CubeDeformation(0.02F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                )
                .texOffs(104, 0).addBox(
                        centerX - talonWidth * 0.5F + 0.20F + tipSweep * 2.10F,
                        17.62F - talonLength * 0.42F,
                        -4.60F + rootDepth,
                        talonWidth - 0.40F,
                        0.92F - talonLength * 0.18F,
                        0.42F,
                        new CubeDeformation(0.01F),
                        TEXTURE_SCALE,
                        TEXTURE_SCALE
                ),
                PartPose.ZERO
        );
    }

    /**
     * Left empty; every part keeps its built pose, so fitting the claw to an arm depends wholly on
     * the caller's PoseStack.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    /**
     * Draws both claws with the same transform, light, overlay and colour.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        this.leftClaw.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
        this.rightClaw.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }

    /**
     * Any value other than LEFT draws the right claw.
     */
    public void renderArm(HumanoidArm arm, PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        if (arm == HumanoidArm.LEFT) {
            this.leftClaw.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
            return;
        }

        this.rightClaw.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}
