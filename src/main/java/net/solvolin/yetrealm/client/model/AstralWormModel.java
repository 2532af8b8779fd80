/*
 * Builds a hand-made mesh for the astral worm and moves it each frame with sine waves over age,
 * ignoring limb swing. The part tree runs worm, head, six nested segments, tail and fin, with
 * jaws, maw and horns on the head. Each segment is a child of the one before, so their rotations
 * add up along the body. createBodyLayer defines the parts and the constructor looks them up by
 * the same names. setupAnim overwrites every pose value each frame, and renderToBuffer draws the
 * whole tree from its root.
 */
package net.solvolin.yetrealm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.entity.custom.AstralWorm;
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
import net.minecraft.util.Mth;

public class AstralWormModel<T extends AstralWorm> extends EntityModel<T> {
        public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "astral_worm"),
            "main"
    );

    /**
     * Converts the look angles, which arrive in degrees, to radians.
     */
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private final ModelPart worm;
    private final ModelPart head;
    private final ModelPart upperJaw;
    private final ModelPart lowerJaw;
    private final ModelPart maw;
    private final ModelPart hornLeft;
    private final ModelPart hornRight;
    private final ModelPart segment1;
    private final ModelPart segment2;
    private final ModelPart segment3;
    private final ModelPart segment4;
    private final ModelPart segment5;
    private final ModelPart segment6;
    private final ModelPart tail;
    private final ModelPart tailFin;

    /**
     * Each name must match a part added in createBodyLayer at the same depth. segment1 hangs off
     * the head rather than the worm root, and each later segment hangs off the one before it.
     */
    public AstralWormModel(ModelPart root) {
        this.worm = root.getChild("worm");
        this.head = worm.getChild("head");
        this.upperJaw = head.getChild("upper_jaw");
        this.lowerJaw = head.getChild("lower_jaw");
        this.maw = head.getChild("maw");
        this.hornLeft = head.getChild("horn_left");
        this.hornRight = head.getChild("horn_right");
        this.segment1 = head.getChild("segment1");
        this.segment2 = segment1.getChild("segment2");
        this.segment3 = segment2.getChild("segment3");
        this.segment4 = segment3.getChild("segment4");
        this.segment5 = segment4.getChild("segment5");
        this.segment6 = segment5.getChild("segment6");
        this.tail = segment6.getChild("tail");
        this.tailFin = tail.getChild("tail_fin");
    }

    /**
     * Units are model pixels on a 128 by 128 texture. The worm root carries no cubes, and
     * setupAnim resets its position every frame, so changing that offset here alone has no visible
     * effect once animated.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition worm = root.addOrReplaceChild(
                "worm",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, 18.0F, -24.0F)
        );

        // The head has four boxes: the main skull inflated by 0.22, the snout, a muzzle tip
        // reaching to z -15.6, and a low crest on top.
        PartDefinition head = worm.addOrReplaceChild(
                "head",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-5.0F, -4.5F, -6.0F, 10.0F, 9.0F, 13.0F, new CubeDeformation(0.22F))
                        .texOffs(0, 22).addBox(-4.0F, -3.4F, -12.5F, 8.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
                        .texOffs(32, 22).addBox(-3.0F, -1.8F, -15.6F, 6.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
                        .texOffs(66, 0).addBox(-1.5F, -4.9F, -3.0F, 3.0F, 2.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F)
        );

        head.addOrReplaceChild(
                "upper_jaw",
                CubeListBuilder.create()
                        .texOffs(40, 30).addBox(-4.0F, -1.6F, -8.0F, 8.0F, 2.0F, 8.0F, new CubeDeformation(0.05F))
                        .texOffs(62, 30).addBox(-2.0F, -2.5F, -5.2F, 4.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -1.1F, -8.0F)
        );

        head.addOrReplaceChild(
                "lower_jaw",
                CubeListBuilder.create()
                        .texOffs(40, 42).addBox(-3.5F, -0.3F, -7.8F, 7.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
                        .texOffs(62, 42).addBox(-2.0F, 1.1F, -5.0F, 4.0F, 1.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 2.2F, -8.0F)
        );
        head.addOrReplaceChild(
                "maw",
                CubeListBuilder.create()
                        .texOffs(96, 96).addBox(-2.5F, -2.5F, -0.5F, 5.0F, 5.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, -15.4F)
        );
        // These angles equal the bases setupAnim oscillates around, so the rest pose and animated
        // pose line up. horn_right flips the x offset and negates the y and z rotations.
        head.addOrReplaceChild(
                "horn_left",
                CubeListBuilder.create()
                        .texOffs(96, 80).addBox(0.0F, -0.5F, -4.0F, 8.0F, 1.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(4.7F, -3.1F, -5.4F, 0.14F, 0.30F, -0.56F)
        );
        head.addOrReplaceChild(
                "horn_right",
                CubeListBuilder.create().mirror()
                        .texOffs(96, 80).addBox(-8.0F, -0.5F, -4.0F, 8.0F, 1.0F, 8.0F, new CubeDeformation(0.0F)).mirror(false),
                PartPose.offsetAndRotation(-4.7F, -3.1F, -5.4F, 0.14F, -0.30F, 0.56F)
        );

        // Each segment sits zOffset behind its parent's pivot, and widths shrink from 9 to 4
        // toward the tail. Every call adds a body, ridge, belly plate, crest and two blades.
        PartDefinition segment1 = addArmoredSegment(head, "segment1", 9.0F, 7.0F, 10.0F, 0.10F, 8.0F, 0, 40, 26, 40, 5.0F, 96, 0, 3.5F);
        PartDefinition segment2 = addArmoredSegment(segment1, "segment2", 8.0F, 6.5F, 10.0F, 0.18F, 8.4F, 0, 58, 26, 58, 4.8F, 96, 12, 3.2F);
        PartDefinition segment3 = addArmoredSegment(segment2, "segment3", 7.0F, 6.0F, 9.0F, 0.24F, 7.8F, 34, 58, 58, 58, 4.3F, 96, 24, 2.9F);
        PartDefinition segment4 = addArmoredSegment(segment3, "segment4", 6.0F, 5.5F, 9.0F, 0.28F, 7.2F, 34, 74, 58, 74, 3.8F, 96, 36, 2.7F);
        PartDefinition segment5 = addArmoredSegment(segment4, "segment5", 5.0F, 4.8F, 8.0F, 0.34F, 6.5F, 66, 58, 86, 58, 3.1F, 96, 48, 2.3F);
        PartDefinition segment6 = addArmoredSegment(segment5, "segment6", 4.0F, 4.0F, 8.0F, 0.36F, 5.8F, 66, 74, 86, 74, 2.5F, 96, 60, 2.0F);

        // The tail box starts at its pivot and extends 14 back, and the fin attaches 11.2 along
        // it.
        PartDefinition tail = segment6.addOrReplaceChild(
                "tail",
                CubeListBuilder.create()
                        .texOffs(0, 82).addBox(-2.0F, -1.8F, 0.0F, 4.0F, 3.6F, 14.0F, new CubeDeformation(0.10F))
                        .texOffs(36, 82).addBox(-1.0F, -3.0F, 4.0F, 2.0F, 2.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.26F, 5.4F)
        );

        tail.addOrReplaceChild(
                "tail_fin",
                CubeListBuilder.create()
                        .texOffs(96, 108).addBox(-0.5F, -6.0F, 0.0F, 1.0F, 12.0F, 8.0F, new CubeDeformation(0.0F))
                        .texOffs(72, 108).addBox(-2.0F, -0.5F, 4.0F, 4.0F, 1.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 11.2F)
        );

        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Boxes are centred on the segment pivot in x and y, and the ridge and belly plate are inset
     * and clamped to minimum sizes. Example for segment1 (9 by 7 by 10): the ridge spans x -3.85
     * to 3.85 at y -4.5 and is 8.4 long. The belly plate is 7.2 wide at y 3.0, 7.8 long, and
     * textured 10 rows below the ridge.
     */
    private static PartDefinition addArmoredSegment(
            PartDefinition parent,
            String name,
            float width,
            float height,
            float length,
            float yOffset,
            float zOffset,
            int bodyU,
            int bodyV,
            int ridgeU,
            int ridgeV,
            float bladeLength,
            int bladeU,
            int bladeV,
            float crestHeight
    ) {
        float halfWidth = width * 0.5F;
        float halfHeight = height * 0.5F;
        float halfLength = length * 0.5F;

        PartDefinition segment = parent.addOrReplaceChild(
                name,
                CubeListBuilder.create()
                        .texOffs(bodyU, bodyV).addBox(-halfWidth, -halfHeight, -halfLength, width, height, length, new CubeDeformation(0.18F))
                .texOffs(ridgeU, ridgeV).addBox(-halfWidth + 0.65F, -halfHeight - 1.0F, -halfLength + 0.8F, Math.max(1.0F, width - 1.3F), 1.0F, Math.max(2.0F, length - 1.6F), new CubeDeformation(0.0F))
                        .texOffs(ridgeU, ridgeV + 10).addBox(-halfWidth + 0.9F, halfHeight - 0.5F, -halfLength + 1.1F, Math.max(1.0F, width - 1.8F), 1.0F, Math.max(1.0F, length - 2.2F), new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, yOffset, zOffset)
        );

        // All crests share texOffs(116, 0). Each rises crestHeight above a pivot that sits 0.15
        // above the body top.
        segment.addOrReplaceChild(
                name + "_crest",
                CubeListBuilder.create()
                        .texOffs(116, 0).addBox(-1.0F, -crestHeight, -2.0F, 2.0F, crestHeight, 4.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -halfHeight - 0.15F, 0.0F)
        );

        // Depth is 62 percent of blade length but never below 2.4. segment1 gets 3.1, while
        // segment6's 2.5 length would give 1.55 and is raised to 2.4.
        float bladeDepth = Math.max(2.4F, bladeLength * 0.62F);
        segment.addOrReplaceChild(
                name + "_blade_left",
                CubeListBuilder.create()
                        .texOffs(bladeU, bladeV).addBox(0.0F, -0.5F, -bladeDepth * 0.5F, bladeLength, 1.0F, bladeDepth, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(halfWidth - 0.10F, halfHeight * 0.12F, 0.0F, 0.08F, 0.14F, -0.52F)
        );
        // The right blade extends toward negative x from the opposite flank, with the same texture
        // mirrored and all three rotations of opposite sign.
        segment.addOrReplaceChild(
                name + "_blade_right",
                CubeListBuilder.create().mirror()
                        .texOffs(bladeU, bladeV).addBox(-bladeLength, -0.5F, -bladeDepth * 0.5F, bladeLength, 1.0F, bladeDepth, new CubeDeformation(0.0F)).mirror(false),
                PartPose.offsetAndRotation(-halfWidth + 0.10F, halfHeight * 0.12F, 0.0F, -0.08F, -0.14F, 0.52F)
        );
        return segment;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Swim-like harmonic motion that approximates long, armored worm locomotion.
        float swim = ageInTicks * 0.22F;
        // The swim phase advances 0.22 rad per tick, and the whole body bobs 0.65 pixels on a
        // cycle of about 63 ticks.
        float bob = Mth.sin(ageInTicks * 0.10F) * 0.65F;

        float lookYaw = netHeadYaw * DEG_TO_RAD;
        float lookPitch = headPitch * DEG_TO_RAD;
        // jawPulse stays between 0.22 and 0.34 rad, because sine plus one spans 0 to 2 and is
        // scaled by 0.06. The lower jaw opens by this amount, and the upper jaw tilts back between
        // about 0.098 and 0.125 rad.
        float jawPulse = 0.22F + ((Mth.sin(ageInTicks * 0.17F) + 1.0F) * 0.06F);

        // Position and rotations are reassigned on every call, so no frame's pose carries into the
        // next.
        this.worm.setPos(0.0F, 18.0F + bob, -24.0F);
        this.worm.yRot = 0.0F;
        this.worm.xRot = Mth.cos(ageInTicks * 0.07F) * 0.03F;
        this.worm.zRot = Mth.sin(ageInTicks * 0.08F) * 0.05F;

        // Only 14 and 22 percent of the look pitch and yaw reach the head, and they are added to
        // the swim sway.
        this.head.xRot = (lookPitch * 0.14F) + Mth.cos(swim * 0.70F) * 0.04F;
        this.head.yRot = (lookYaw * 0.22F) + Mth.sin(swim) * 0.18F;
        this.head.zRot = Mth.cos(swim * 0.55F) * 0.02F;

        this.upperJaw.xRot = -0.05F - jawPulse * 0.22F;
        this.upperJaw.yRot = 0.0F;
        this.lowerJaw.xRot = jawPulse;
        this.lowerJaw.yRot = 0.0F;
        this.maw.xRot = 0.0F;
        this.maw.yRot = 0.0F;
        // The spin angle grows without bound as age increases; only its value modulo a full turn
        // is visible.
        this.maw.zRot = ageInTicks * 0.035F;

        this.hornLeft.xRot = 0.14F + Mth.sin(ageInTicks * 0.14F) * 0.03F;
        this.hornLeft.yRot = 0.30F + Mth.cos(ageInTicks * 0.11F) * 0.03F;
        this.hornLeft.zRot = -0.56F + Mth.sin(ageInTicks * 0.12F) * 0.04F;
        // The right horn's y and z rotations are exact negatives of the left horn's. Its x wobbles
        // in the opposite direction around the same 0.14 base.
        this.hornRight.xRot = 0.14F - Mth.sin(ageInTicks * 0.14F) * 0.03F;
        this.hornRight.yRot = -0.30F - Mth.cos(ageInTicks * 0.11F) * 0.03F;
        this.hornRight.zRot = 0.56F - Mth.sin(ageInTicks * 0.12F) * 0.04F;

        // The phase lags 0.5 rad per segment so the wave travels tailward, and the amplitudes grow
        // toward the tail. Because the segments are nested, segment6's net yaw is the sum of all
        // six.
        animateSegment(this.segment1, swim - 0.45F, 0.18F, 0.04F, 0.018F);
        animateSegment(this.segment2, swim - 0.95F, 0.24F, 0.05F, 0.022F);
        animateSegment(this.segment3, swim - 1.45F, 0.30F, 0.06F, 0.028F);
        animateSegment(this.segment4, swim - 1.95F, 0.36F, 0.07F, 0.032F);
        animateSegment(this.segment5, swim - 2.45F, 0.42F, 0.08F, 0.038F);
        animateSegment(this.segment6, swim - 2.95F, 0.48F, 0.10F, 0.044F);

        // The tail continues the wave with a further 0.4 rad lag and the largest yaw swing, 0.58
        // rad.
        this.tail.xRot = Mth.cos(swim - 3.35F) * 0.12F;
        this.tail.yRot = Mth.sin(swim - 3.35F) * 0.58F;
        this.tail.zRot = Mth.cos(swim - 3.35F) * 0.06F;

        // The fin flutter runs on age directly, independent of the swim phase.
        this.tailFin.xRot = 0.08F + Mth.cos(ageInTicks * 0.25F) * 0.08F;
        this.tailFin.yRot = 0.0F;
        this.tailFin.zRot = Mth.sin(ageInTicks * 0.21F) * 0.16F;
    }

    /**
     * Pitch follows cosine and yaw follows sine, a quarter cycle apart, so each segment traces a
     * loop. Roll uses 0.9 of the phase, so it slowly drifts against the other two.
     */
    private static void animateSegment(ModelPart segment, float phase, float yawAmplitude, float pitchAmplitude, float rollAmplitude) {
        segment.xRot = Mth.cos(phase) * pitchAmplitude;
        segment.yRot = Mth.sin(phase) * yawAmplitude;
        segment.zRot = Mth.cos(phase * 0.90F) * rollAmplitude;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Rendering the root draws every part, since all of them hang beneath worm.
        this.worm.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
