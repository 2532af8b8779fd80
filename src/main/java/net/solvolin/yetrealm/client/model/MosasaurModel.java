/*
 * Defines a marine reptile model: createBodyLayer lays out a part tree rooted at body on a 128x128
 * texture, the constructor looks up each part by name in the baked root, setupAnim adds motion to
 * the rest pose each frame, and renderToBuffer draws the tree from body. The tail is a chain of
 * three nested segments, so each segment's yaw stacks on the yaw of the segment before it. A sine
 * and a cosine of the same clock drive the tail, while a separate sine paddles the four flippers.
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Long marine reptile: a snout with a lower jaw, a torso with four paddle flippers, and a
 * three-segment tail ending in a fluke. The tail swings side to side as it swims.
 */
public class MosasaurModel<T extends Entity> extends EntityModel<T> {
    /**
     * Key for this layer (namespace yetrealm, path mosasaur, layer main); registration and baking
     * have to use the same one.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("yetrealm", "mosasaur"),
        "main"
    );

    /**
     * Cached handles to the parts that setupAnim rotates; all descend from body.
     */
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart tailBase;
    private final ModelPart tailMid;
    private final ModelPart tailTip;
    private final ModelPart leftFrontFlipper;
    private final ModelPart rightFrontFlipper;
    private final ModelPart leftBackFlipper;
    private final ModelPart rightBackFlipper;

    /**
     * Each nested part is fetched from its parent, in the same order as the chain built in
     * createBodyLayer; a renamed part in one place has to be renamed in the other.
     */
    public MosasaurModel(ModelPart root) {
        this.body = root.getChild("body");
        this.head = this.body.getChild("head");
        this.jaw = this.head.getChild("lower_jaw");
        this.tailBase = this.body.getChild("tail_base");
        this.tailMid = this.tailBase.getChild("tail_mid");
        this.tailTip = this.tailMid.getChild("tail_tip");
        this.leftFrontFlipper = this.body.getChild("left_front_flipper");
        this.rightFrontFlipper = this.body.getChild("right_front_flipper");
        this.leftBackFlipper = this.body.getChild("left_back_flipper");
        this.rightBackFlipper = this.body.getChild("right_back_flipper");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // With the pivot at y 19, the body box spans z -10 to 10, and the other parts attach to
        // its faces.
        PartDefinition body = partdefinition.addOrReplaceChild("body", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-5.0F, -4.5F, -10.0F, 10.0F, 9.0F, 20.0F, CubeDeformation.NONE),
            PartPose.offset(0.0F, 19.0F, 0.0F));

        // The pivot at z -10 is the body's front face; the skull box covers z -9 to 0 and the
        // narrower snout continues from z -15 to -9.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
            .texOffs(0, 30).addBox(-3.5F, -3.5F, -9.0F, 7.0F, 5.0F, 9.0F, CubeDeformation.NONE)
            .texOffs(32, 30).addBox(-2.5F, -2.5F, -15.0F, 5.0F, 3.0F, 6.0F, CubeDeformation.NONE),
            PartPose.offset(0.0F, -1.0F, -10.0F));
        // The pivot at y 1.5 is the skull box's underside (-3.5 + 5), and the 14-deep jaw runs
        // forward under the snout.
        head.addOrReplaceChild("lower_jaw", CubeListBuilder.create()
            .texOffs(0, 45).addBox(-3.0F, 0.0F, -14.0F, 6.0F, 2.0F, 14.0F, CubeDeformation.NONE),
            PartPose.offset(0.0F, 1.5F, 0.0F));

        // The pivot at z 10 is the body's rear face.
        PartDefinition tailBase = body.addOrReplaceChild("tail_base", CubeListBuilder.create()
            .texOffs(60, 0).addBox(-4.0F, -3.5F, 0.0F, 8.0F, 7.0F, 12.0F, CubeDeformation.NONE),
            PartPose.offset(0.0F, 0.0F, 10.0F));
        // Each tail pivot sits at the end of the previous segment: 12 for the 12-long base, then
        // 11 for the 11-long middle.
        PartDefinition tailMid = tailBase.addOrReplaceChild("tail_mid", CubeListBuilder.create()
            .texOffs(60, 20).addBox(-3.0F, -2.5F, 0.0F, 6.0F, 5.0F, 11.0F, CubeDeformation.NONE),
            PartPose.offset(0.0F, 0.0F, 12.0F));
        // The second box is the fluke, a thin vertical fin 12 tall at z 6 to 11, covering the last
        // part of the tip.
        tailMid.addOrReplaceChild("tail_tip", CubeListBuilder.create()
            .texOffs(60, 37).addBox(-2.0F, -1.5F, 0.0F, 4.0F, 3.0F, 9.0F, CubeDeformation.NONE)
            .texOffs(90, 37).addBox(-0.5F, -6.0F, 6.0F, 1.0F, 12.0F, 5.0F, CubeDeformation.NONE),
            PartPose.offset(0.0F, 0.0F, 11.0F));

        // The front flippers attach at z -6 and the back ones at z 6, both on the body's side
        // faces at x ±5.
        body.addOrReplaceChild("left_front_flipper", CubeListBuilder.create()
            .texOffs(0, 62).addBox(0.0F, -0.5F, -2.0F, 8.0F, 1.0F, 5.0F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(5.0F, 3.0F, -6.0F, 0.0F, -0.35F, 0.35F));
        // This is the mirror of the left front flipper: the box grows towards -x, the texture is
        // flipped and both rest angles change sign.
        body.addOrReplaceChild("right_front_flipper", CubeListBuilder.create()
            .texOffs(0, 62).mirror().addBox(-8.0F, -0.5F, -2.0F, 8.0F, 1.0F, 5.0F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(-5.0F, 3.0F, -6.0F, 0.0F, 0.35F, -0.35F));
        body.addOrReplaceChild("left_back_flipper", CubeListBuilder.create()
            .texOffs(28, 62).addBox(0.0F, -0.5F, -1.5F, 6.0F, 1.0F, 4.0F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(5.0F, 3.0F, 6.0F, 0.0F, -0.45F, 0.3F));
        body.addOrReplaceChild("right_back_flipper", CubeListBuilder.create()
            .texOffs(28, 62).mirror().addBox(-6.0F, -0.5F, -1.5F, 6.0F, 1.0F, 4.0F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(-5.0F, 3.0F, 6.0F, 0.0F, 0.45F, -0.3F));

        // The texture offsets reach (90, 37) and (28, 62), so a 128x128 texture holds them all.
        return LayerDefinition.create(meshdefinition, 128, 128);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Rotations are added to the rest pose, so every part starts each frame from it.
        this.body.getAllParts().forEach(ModelPart::resetPose);

        // swimStrength runs from 0.18 when still to 0.40 at full movement.
        float swimStrength = 0.18F + Mth.clamp(limbSwingAmount, 0.0F, 1.0F) * 0.22F;
        // One swim cycle lasts about 52 ticks (2π / 0.12).
        float swim = Mth.sin(ageInTicks * 0.12F) * swimStrength;
        // A quarter cycle later for the middle segment makes the bend travel down the tail.
        float swimOffset = Mth.cos(ageInTicks * 0.12F) * swimStrength;
        // The paddle repeats about every 42 ticks with an amplitude of 0.2 rad.
        float paddle = Mth.sin(ageInTicks * 0.15F) * 0.2F;

        this.body.yRot += swim * 0.06F;
        // The head counters the swim at 0.15 of its swing and takes 15% of netHeadYaw, converted
        // from degrees.
        this.head.yRot += -swim * 0.15F + netHeadYaw * Mth.DEG_TO_RAD * 0.15F;
        this.head.xRot += headPitch * Mth.DEG_TO_RAD * 0.1F;
        // The jaw opens 0.04 to 0.16 rad past its rest pose on a slow cycle of about 70 ticks.
        this.jaw.xRot += 0.1F + Mth.sin(ageInTicks * 0.09F) * 0.06F;

        // Yaws stack down the chain. At about tick 13 (0.12 × 13.1 ≈ π/2), with full strength,
        // swim is 0.4 and swimOffset 0: the base turns 0.2 rad, the middle adds nothing and the
        // tip adds 0.44, so the tip sits 0.64 rad off the body.
        this.tailBase.yRot += swim * 0.5F;
        this.tailMid.yRot += swimOffset * 0.8F;
        this.tailTip.yRot += swim * 1.1F;

        // Mirrored flippers carry opposite rest rolls, so opposite signs move them in step.
        this.leftFrontFlipper.zRot += paddle;
        this.rightFrontFlipper.zRot -= paddle;
        // The back flippers move at 0.6 of the front amplitude (0.12 rad) and with reversed signs,
        // so the back pair beats against the front pair.
        this.leftBackFlipper.zRot -= paddle * 0.6F;
        this.rightBackFlipper.zRot += paddle * 0.6F;
    }

    /**
     * Rendering body draws the whole tree, since every part is nested under it.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Every part descends from body.
        this.body.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
