/*
 * Builds and animates a translucent entity model for the Stargazer, a body tree of hood, scarf,
 * limbs, pauldrons, back ring, cloak and pendant, plus three flat ritual planes at ground level.
 * createBodyLayer defines the part tree and a 256x256 texture layout. The constructor then looks
 * the baked parts up by the same string names, so a renamed part must change in both places or
 * getChild fails. Each frame, setupAnim restores every part to its defined pose and then adds
 * sine-driven motion from the entity's astral pulse and the limb and head inputs. renderToBuffer
 * draws the whole tree from the root.
 */
package net.solvolin.yetrealm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.entity.custom.Stargazer;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * T is bounded to Stargazer so setupAnim can call getAstralPulse on the entity without a cast.
 */
public class StargazerModel<T extends Stargazer> extends EntityModel<T> {

    /**
     * Layer key that pairs this model with createBodyLayer when layer definitions are registered
     * and baked.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("yetrealm", "stargazer"), "main");

    /**
     * Passed as both texture-scale arguments of addBox, but only by the addScaledBox helpers; the
     * boxes in createBodyLayer use the default scale.
     */
    private static final float UV_SCALE = 0.25F;

    /**
     * Holds the "root" child, not the part passed to the constructor, so resetting and rendering
     * cover exactly the tree built under "root".
     */
    private final ModelPart root;

    private final ModelPart bodyRoot;
    private final ModelPart hoodRoot;
    private final ModelPart scarfRoot;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;
    private final ModelPart leftPauldron;
    private final ModelPart rightPauldron;
    private final ModelPart backRingRoot;
    private final ModelPart backRingLeft;
    private final ModelPart backRingRight;
    private final ModelPart backRingTop;
    private final ModelPart backCloak;
    private final ModelPart pendantRoot;
    /**
     * ritualRoot is a sibling of bodyRoot under root, so the body's bob, tilt and pulse scaling
     * never move the ritual planes.
     */
    private final ModelPart ritualRoot;
    private final ModelPart ritualOuter;
    private final ModelPart ritualMid;
    private final ModelPart ritualCenter;

    /**
     * entityTranslucent is the render type the renderer gets for this model, so the texture's
     * alpha channel is honoured.
     */
    public StargazerModel(ModelPart root) {
        super(RenderType::entityTranslucent);
        // Each lookup must match a name in createBodyLayer; the nested ones also need their
        // parent, for example back_ring_left is found only under back_ring_root.
        this.root = root.getChild("root");
        this.bodyRoot = this.root.getChild("body_root");
        this.hoodRoot = bodyRoot.getChild("hood_root");
        this.scarfRoot = bodyRoot.getChild("scarf_root");
        this.leftArm = bodyRoot.getChild("left_arm");
        this.rightArm = bodyRoot.getChild("right_arm");
        this.leftLeg = bodyRoot.getChild("left_leg");
        this.rightLeg = bodyRoot.getChild("right_leg");
        this.leftPauldron = bodyRoot.getChild("left_pauldron");
        this.rightPauldron = bodyRoot.getChild("right_pauldron");
        this.backRingRoot = bodyRoot.getChild("back_ring_root");
        this.backRingLeft = backRingRoot.getChild("back_ring_left");
        this.backRingRight = backRingRoot.getChild("back_ring_right");
        this.backRingTop = backRingRoot.getChild("back_ring_top");
        this.backCloak = bodyRoot.getChild("back_cloak");
        this.pendantRoot = bodyRoot.getChild("pendant_root");
        this.ritualRoot = this.root.getChild("ritual_root");
        this.ritualOuter = ritualRoot.getChild("ritual_outer");
        this.ritualMid = ritualRoot.getChild("ritual_mid");
        this.ritualCenter = ritualRoot.getChild("ritual_center");
    }

    /**
     * Part coordinates use Minecraft's model space, where negative Y is up. Root is pivoted 24
     * units down, at the entity's feet, and every other part is placed relative to its parent's
     * pivot.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // root carries no cubes of its own; it only moves the whole tree to the feet.
        PartDefinition root = partdefinition.addOrReplaceChild("root", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

        // body_root's pivot is 12 above the feet, and its 12-tall torso box spans -12 to 0, so the
        // pivot sits at the torso's lower edge and the body tilts and scales about that point.
        PartDefinition body_root = root.addOrReplaceChild("body_root", CubeListBuilder.create().texOffs(177, 60).addBox(-4.0F, -12.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(203, 60).addBox(-4.5F, -4.0F, -2.5F, 9.0F, 4.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -12.0F, 0.0F));

        // The hood pivot at -12 is the torso's top edge, so the yaw and pitch set in setupAnim
        // turn the hood about the neck.
        PartDefinition hood_root = body_root.addOrReplaceChild("hood_root", CubeListBuilder.create().texOffs(24, 60).addBox(-3.0F, -1.5F, -4.1F, 6.0F, 1.5F, 8.1F, new CubeDeformation(0.0F))
                .texOffs(54, 60).addBox(-2.55F, -6.75F, -3.3F, 5.1F, 6.65F, 8.3F, new CubeDeformation(0.0F))
                .texOffs(105, 60).addBox(-2.25F, -8.0F, -4.1F, 4.5F, 1.5F, 8.1F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -12.0F, 0.0F));

        // The four hood side pieces are mirror pairs: opposite X offsets and opposite Z rotations,
        // 0.1745 rad (about 10 degrees) for the outer pair and 0.0873 rad for the inner pair.
        hood_root.addOrReplaceChild("hood_6_r1", CubeListBuilder.create().texOffs(154, 60).addBox(-0.625F, -2.0F, -4.4F, 1.25F, 3.7F, 8.9F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.625F, -2.0F, 0.5F, 0.0F, 0.0F, -0.1745F));

        hood_root.addOrReplaceChild("hood_5_r1", CubeListBuilder.create().texOffs(132, 60).addBox(-0.625F, -3.0F, -4.25F, 1.25F, 7.0F, 8.5F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.625F, -4.0F, 0.25F, 0.0F, 0.0F, -0.0873F));

        hood_root.addOrReplaceChild("hood_3_r1", CubeListBuilder.create().texOffs(83, 60).addBox(-0.625F, -3.0F, -4.25F, 1.25F, 7.0F, 8.5F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.625F, -4.0F, 0.25F, 0.0F, 0.0F, 0.0873F));

        hood_root.addOrReplaceChild("hood_0_r1", CubeListBuilder.create().texOffs(1, 60).addBox(-0.625F, -2.0F, -4.4F, 1.25F, 3.7F, 8.9F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.625F, -2.0F, 0.5F, 0.0F, 0.0F, 0.1745F));

        PartDefinition scarf_root = body_root.addOrReplaceChild("scarf_root", CubeListBuilder.create().texOffs(1, 78).addBox(-2.5F, -2.0F, -2.85F, 5.0F, 4.0F, 5.35F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -11.0F, 0.0F));

        scarf_root.addOrReplaceChild("scarf_2_r1", CubeListBuilder.create().texOffs(24, 78).addBox(-0.5F, -2.0F, -2.75F, 5.0F, 4.0F, 5.25F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.4363F));

        scarf_root.addOrReplaceChild("scarf_0_r1", CubeListBuilder.create().texOffs(233, 60).addBox(-4.5F, -2.0F, -2.75F, 5.0F, 4.0F, 5.25F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.4363F));

        // The arm pivot is only about 0.1 above the torso's lower edge, while its cubes are placed
        // 11 units higher, so the arm's zRot in setupAnim swings the whole arm about this low
        // point.
        PartDefinition left_arm = body_root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(5.5118F, -0.1082F, 0.0F));

        left_arm.addOrReplaceChild("left_arm_1_r1", CubeListBuilder.create().texOffs(223, 100).addBox(-2.0011F, -7.013F, -1.7003F, 3.0F, 11.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.5118F, -5.8918F, -1.0F, -0.0435F, 0.0038F, 0.2181F));

        // The main arm cube is tilted -0.1309 rad (7.5 degrees) outward; right_arm repeats it with
        // X and the rotation negated.
        left_arm.addOrReplaceChild("left_arm_0_r1", CubeListBuilder.create().texOffs(205, 100).addBox(-1.7026F, -0.9608F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.6F, -11.0F, 0.0F, 0.0F, 0.0F, -0.1309F));

        PartDefinition right_arm = body_root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-5.5118F, -0.1082F, 0.0F));

        right_arm.addOrReplaceChild("right_arm_1_r1", CubeListBuilder.create().texOffs(249, 100).addBox(-0.9989F, -7.013F, -1.7003F, 3.0F, 11.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.5118F, -5.8918F, -1.0F, -0.0435F, -0.0038F, -0.2181F));

        right_arm.addOrReplaceChild("right_arm_0_r1", CubeListBuilder.create().texOffs(231, 100).addBox(-2.2974F, -0.9608F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.6F, -11.0F, 0.0F, 0.0F, 0.0F, 0.1309F));

        // The legs hang from just above body_root's pivot and reach 12 units down, which is about
        // the root's 24-unit floor line, so they follow the body's bob.
        PartDefinition left_leg = body_root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(2.0868F, -0.4924F, 0.0F));

        left_leg.addOrReplaceChild("left_leg_0_r1", CubeListBuilder.create().texOffs(1, 118).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.0873F));

        PartDefinition right_leg = body_root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-2.0868F, -0.4924F, 0.0F));

        right_leg.addOrReplaceChild("right_leg_0_r1", CubeListBuilder.create().texOffs(19, 118).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0873F));

        PartDefinition left_pauldron = body_root.addOrReplaceChild("left_pauldron", CubeListBuilder.create(), PartPose.offset(-6.8126F, -11.8452F, -0.125F));

        left_pauldron.addOrReplaceChild("left_pauldron_3_r1", CubeListBuilder.create().texOffs(120, 78).addBox(-0.85F, -0.85F, -0.7F, 1.7F, 1.7F, 1.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.1874F, -0.2048F, -3.525F, 0.0F, 0.0F, 0.0698F));

        left_pauldron.addOrReplaceChild("left_pauldron_2_r1", CubeListBuilder.create().texOffs(96, 78).addBox(-2.2F, -2.5F, -3.375F, 4.7F, 3.1F, 6.25F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -2.0F, 0.0F, 0.0F, 0.0F, 1.5272F));

        left_pauldron.addOrReplaceChild("left_pauldron_1_r1", CubeListBuilder.create().texOffs(72, 78).addBox(-2.6F, -2.0F, -3.275F, 5.1F, 2.5F, 6.05F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.6981F));

        left_pauldron.addOrReplaceChild("left_pauldron_0_r1", CubeListBuilder.create().texOffs(47, 78).addBox(-2.5F, -2.1F, -3.475F, 5.0F, 3.1F, 6.45F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0873F));

        PartDefinition right_pauldron = body_root.addOrReplaceChild("right_pauldron", CubeListBuilder.create(), PartPose.offset(6.8126F, -11.8452F, -0.125F));

        right_pauldron.addOrReplaceChild("right_pauldron_3_r1", CubeListBuilder.create().texOffs(202, 78).addBox(-0.85F, -0.85F, -0.7F, 1.7F, 1.7F, 1.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.1874F, -0.2048F, -3.525F, 0.0F, 0.0F, -0.0698F));

        right_pauldron.addOrReplaceChild("right_pauldron_2_r1", CubeListBuilder.create().texOffs(178, 78).addBox(-2.5F, -2.0F, -3.275F, 5.1F, 2.5F, 6.05F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, 0.0F, 0.0F, -0.6981F));

        right_pauldron.addOrReplaceChild("right_pauldron_1_r1", CubeListBuilder.create().texOffs(153, 78).addBox(-2.5F, -2.1F, -3.475F, 5.0F, 3.1F, 6.45F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.0873F));

        right_pauldron.addOrReplaceChild("right_pauldron_0_r1", CubeListBuilder.create().texOffs(129, 78).addBox(-2.5F, -2.5F, -3.375F, 4.7F, 3.1F, 6.25F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -2.0F, 0.0F, 0.0F, 0.0F, -1.5272F));

        // back_ring_root sits at the torso's top edge and 6 units behind it; the left and right
        // halves have zero offsets, so their segment poses are given directly in back_ring_root's
        // frame.
        PartDefinition back_ring_root = body_root.addOrReplaceChild("back_ring_root", CubeListBuilder.create(), PartPose.offset(0.0F, -12.0F, 6.0F));

        PartDefinition back_ring_left = back_ring_root.addOrReplaceChild("back_ring_left", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        // Each ring segment is a short bar rotated about Z around a point on the arc.
        // back_ring_right mirrors this list with X and the Z angle negated, apart from small
        // differences in its top segment.
        back_ring_left.addOrReplaceChild("back_ring_left_5_r1", CubeListBuilder.create().texOffs(99, 100).addBox(-2.0F, -1.0F, -1.0F, 4.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.3583F, -14.3837F, 0.0F, 0.0F, 0.0F, -0.2094F));

        back_ring_left.addOrReplaceChild("back_ring_left_4_r1", CubeListBuilder.create().texOffs(83, 100).addBox(-2.5F, -1.0F, -1.0F, 5.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-6.095F, -12.4013F, 0.0F, 0.0F, 0.0F, -0.6632F));

        back_ring_left.addOrReplaceChild("back_ring_left_3_r1", CubeListBuilder.create().texOffs(67, 100).addBox(-2.5F, -1.0F, -1.0F, 5.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-9.1791F, -8.3086F, 0.0F, 0.0F, 0.0F, -1.1868F));

        back_ring_left.addOrReplaceChild("back_ring_left_2_r1", CubeListBuilder.create().texOffs(51, 100).addBox(-2.5F, -1.0F, -1.0F, 5.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-9.8036F, -3.2222F, 0.0F, 0.0F, 0.0F, 1.4312F));

        back_ring_left.addOrReplaceChild("back_ring_left_1_r1", CubeListBuilder.create().texOffs(37, 100).addBox(-2.0F, -1.0F, -1.0F, 4.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-8.7412F, 0.0478F, 0.0F, 0.0F, 0.0F, 1.0821F));

        back_ring_left.addOrReplaceChild("back_ring_left_0_r1", CubeListBuilder.create().texOffs(23, 100).addBox(-2.0F, -1.0F, -1.0F, 4.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.9636F, 3.1838F, 0.0F, 0.0F, 0.0F, 0.6981F));

        PartDefinition back_ring_right = back_ring_root.addOrReplaceChild("back_ring_right", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        back_ring_right.addOrReplaceChild("back_ring_right_5_r1", CubeListBuilder.create().texOffs(189, 100).addBox(-2.5F, -1.0F, -1.0F, 5.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0583F, -14.2837F, 0.0F, 0.0F, 0.0F, 0.2094F));

        back_ring_right.addOrReplaceChild("back_ring_right_4_r1", CubeListBuilder.create().texOffs(173, 100).addBox(-2.5F, -1.0F, -1.0F, 5.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(6.095F, -12.4013F, 0.0F, 0.0F, 0.0F, 0.6632F));

        back_ring_right.addOrReplaceChild("back_ring_right_3_r1", CubeListBuilder.create().texOffs(157, 100).addBox(-2.5F, -1.0F, -1.0F, 5.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(9.1791F, -8.3086F, 0.0F, 0.0F, 0.0F, 1.1868F));

        back_ring_right.addOrReplaceChild("back_ring_right_2_r1", CubeListBuilder.create().texOffs(141, 100).addBox(-2.5F, -1.0F, -1.0F, 5.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(9.8036F, -3.2222F, 0.0F, 0.0F, 0.0F, -1.4312F));

        back_ring_right.addOrReplaceChild("back_ring_right_1_r1", CubeListBuilder.create().texOffs(127, 100).addBox(-2.0F, -1.0F, -1.0F, 4.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(8.7412F, 0.0478F, 0.0F, 0.0F, 0.0F, -1.0821F));

        back_ring_right.addOrReplaceChild("back_ring_right_0_r1", CubeListBuilder.create().texOffs(113, 100).addBox(-2.0F, -1.0F, -1.0F, 4.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(5.9636F, 3.1838F, 0.0F, 0.0F, 0.0F, -0.6981F));

        // back_ring_top is its own part so setupAnim can raise and lower this bar without moving
        // the rest of the ring.
        back_ring_root.addOrReplaceChild("back_ring_top", CubeListBuilder.create().texOffs(1, 100).addBox(-4.0F, 3.55F, -1.0F, 8.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // The cloak is a zero-thickness 18x20 plane tilted back 0.1658 rad (about 9.5 degrees) and
        // pivoted at its top edge, behind the torso.
        PartDefinition back_cloak = body_root.addOrReplaceChild("back_cloak", CubeListBuilder.create(), PartPose.offset(0.0F, -3.0F, 3.5F));

        back_cloak.addOrReplaceChild("back_cloak_0_r1", CubeListBuilder.create().texOffs(211, 78).addBox(-9.0F, -9.0F, 0.0F, 18.0F, 20.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.1658F, 0.0F, 0.0F));

        // The three pendant planes are flat (zero depth); the side two mirror each other in X
        // offset and in Y and Z rotation.
        PartDefinition pendant_root = body_root.addOrReplaceChild("pendant_root", CubeListBuilder.create(), PartPose.offset(0.0F, 0.4627F, -2.8434F));

        pendant_root.addOrReplaceChild("pendant_2_r1", CubeListBuilder.create().texOffs(57, 118).addBox(-2.0F, -1.0F, 0.7434F, 4.0F, 9.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.25F, -1.0F, 0.0F, -0.124F, -0.1313F, -0.3355F));

        pendant_root.addOrReplaceChild("pendant_1_r1", CubeListBuilder.create().texOffs(47, 118).addBox(-2.0F, -1.0F, 0.7434F, 4.0F, 9.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.25F, -1.0F, 0.0F, -0.124F, 0.1313F, 0.3355F));

        pendant_root.addOrReplaceChild("pendant_0_r1", CubeListBuilder.create().texOffs(37, 118).addBox(-2.0F, -1.0F, 0.7434F, 4.0F, 9.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.1309F, 0.0F, 0.0F));

        // The ritual planes are flat squares of 34, 26 and 18 units, centred on the root's pivot
        // at the feet, each a separate part so it can spin at its own rate.
        PartDefinition ritual_root = root.addOrReplaceChild("ritual_root", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        ritual_root.addOrReplaceChild("ritual_outer", CubeListBuilder.create().texOffs(1, 1).addBox(-17.0F, 0.0F, -17.0F, 34.0F, 0.0F, 34.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // The box's 0.02 lift and the pose's -0.02 offset cancel, so this plane is at the same
        // height as ritual_outer; only its pivot moves. The 0.04 pair for ritual_center cancels
        // the same way.
        ritual_root.addOrReplaceChild("ritual_mid", CubeListBuilder.create().texOffs(140, 1).addBox(-13.0F, 0.02F, -13.0F, 26.0F, 0.0F, 26.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -0.02F, 0.0F));

        ritual_root.addOrReplaceChild("ritual_center", CubeListBuilder.create().texOffs(1, 38).addBox(-9.0F, 0.04F, -9.0F, 18.0F, 0.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -0.04F, 0.0F));

        // Every texOffs above must fit inside this 256x256 texture size.
        return LayerDefinition.create(meshdefinition, 256, 256);
    }

    /**
     * Flips the sign of y, so callers give upward distances as positive numbers: bodyPose(0, 5, 0)
     * becomes an offset of (0, -5, 0).
     */
    private static PartPose bodyPose(float x, float y, float z) {
        return PartPose.offset(x, -y, z);
    }

    /**
     * Mirrors a pose across the XZ plane: y is negated, and so are the X and Z rotations, since
     * reflecting Y reverses their direction. The Y rotation keeps its sign. The check compares the
     * reference with PartPose.ZERO, so only that constant takes the shortcut.
     */
    private static PartPose flipBodyPose(PartPose pose) {
        if (pose == PartPose.ZERO) return PartPose.ZERO;
        return PartPose.offsetAndRotation(
                pose.x,
                -pose.y,
                pose.z,
                -pose.xRot,
                pose.yRot,
                -pose.zRot
        );
    }

    /**
     * Adds a box that is mirrored vertically, using the flipped variant below.
     */
    private static void addScaledBox(
            PartDefinition parent,
            String name,
            int texU, int texV,
            float x, float y, float z,
            float dx, float dy, float dz,
            PartPose pose
    ) {
        addScaledBox(parent, name, texU, texV, x, y, z, dx, dy, dz, pose, true);
    }

    /**
     * Adds the box with its coordinates and pose unchanged.
     */
    private static void addScaledBoxRaw(
            PartDefinition parent,
            String name,
            int texU, int texV,
            float x, float y, float z,
            float dx, float dy, float dz,
            PartPose pose
    ) {
        addScaledBox(parent, name, texU, texV, x, y, z, dx, dy, dz, pose, false);
    }

    // When flipBodyVertical is set, the box and its pose are mirrored along the Y axis.
    private static void addScaledBox(
            PartDefinition parent,
            String name,
            int texU, int texV,
            float x, float y, float z,
            float dx, float dy, float dz,
            PartPose pose,
            boolean flipBodyVertical
    ) {
        // Mirroring the span y to y+dy gives -y-dy to -y: with y=2 and dy=3, the box runs from -5
        // to -2.
        float boxY = flipBodyVertical ? -y - dy : y;
        // The pose is flipped together with the box, so a part placed below its parent ends up the
        // same distance above it.
        PartPose actualPose = flipBodyVertical ? flipBodyPose(pose) : pose;
        // Adding a child that already has this name replaces it, so a repeated name keeps only the
        // last box.
        parent.addOrReplaceChild(
                name,
                CubeListBuilder.create().texOffs(texU, texV).addBox(x, boxY, z, dx, dy, dz, CubeDeformation.NONE, UV_SCALE, UV_SCALE),
                actualPose
        );
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // All later changes use += or -= on top of the defined pose. Without this reset they would
        // pile up from frame to frame, and the ritual spin, which adds the full age each time,
        // would speed up.
        root.getAllParts().forEach(ModelPart::resetPose);

        // netHeadYaw and headPitch come in degrees; this factor converts them to the radians that
        // ModelPart rotations use.
        float radians = Mth.PI / 180.0F;
        // With the usual ageInTicks of tickCount plus the partial tick, this passes the partial
        // tick, so the pulse can blend between ticks.
        float pulse = entity.getAstralPulse(ageInTicks - entity.tickCount);
        // Sine period 2π/0.12, about 52 ticks, raising and lowering the body by up to 0.85 units;
        // the other timers use different rates so the motions drift out of step.
        float bob = Mth.sin(ageInTicks * 0.12F) * 0.85F;
        float sway = Mth.sin(ageInTicks * 0.06F) * 0.05F;
        float hoverSwing = Mth.sin(ageInTicks * 0.10F) * 0.04F;
        // Capping limbSwingAmount at 0.7 keeps fast movement from spreading the limbs further. At
        // 0.7, armOpen stays between 0.035 and 0.077 rad and legOpen between about 0.018 and 0.039
        // rad.
        float move = Mth.clamp(limbSwingAmount, 0.0F, 0.7F);
        float limbBreath = Mth.sin(ageInTicks * 0.08F) * 0.012F;
        float armOpen = move * (0.08F + Mth.sin(ageInTicks * 0.16F) * 0.03F);
        float legOpen = move * (0.04F + Mth.sin(ageInTicks * 0.14F + 0.9F) * 0.015F);

        // The bob is applied to body_root only, so the parts below it rise and fall with it while
        // the ritual planes stay on the ground.
        bodyRoot.y += bob;
        bodyRoot.xRot += hoverSwing;
        bodyRoot.yRot += sway;
        // With a pulse of 1 the body grows by 2% on each axis; scaling is about body_root's pivot
        // at the torso's lower edge.
        bodyRoot.xScale = 1.0F + pulse * 0.02F;
        bodyRoot.yScale = 1.0F + pulse * 0.02F;
        bodyRoot.zScale = 1.0F + pulse * 0.02F;

        // The hood follows only part of the head turn: a 40 degree yaw gives 0.698 × 0.45 ≈ 0.31
        // rad.
        hoodRoot.yRot += netHeadYaw * radians * 0.45F;
        hoodRoot.xRot += headPitch * radians * 0.22F + Mth.sin(ageInTicks * 0.09F) * 0.015F;

        scarfRoot.zRot += Mth.sin(ageInTicks * 0.08F) * 0.03F;
        backCloak.xRot += Mth.sin(ageInTicks * 0.13F + 0.8F) * 0.05F + move * 0.04F;
        backCloak.zRot += Mth.sin(ageInTicks * 0.07F) * 0.02F;
        pendantRoot.xRot += Mth.sin(ageInTicks * 0.18F) * 0.04F;

        leftArm.xRot += limbBreath;
        rightArm.xRot += limbBreath;
        // Left parts get +angle and right parts -angle, so both sides move outward together; the
        // pauldrons below use the same pattern.
        leftArm.zRot += armOpen;
        rightArm.zRot -= armOpen;

        leftLeg.xRot += limbBreath * 0.4F;
        rightLeg.xRot += limbBreath * 0.4F;
        leftLeg.zRot += legOpen;
        rightLeg.zRot -= legOpen;
        leftPauldron.zRot += Mth.sin(ageInTicks * 0.08F + 0.3F) * 0.03F;
        rightPauldron.zRot -= Mth.sin(ageInTicks * 0.08F + 0.3F) * 0.03F;
        // Moves only the top bar, up to 0.35 units over a period of about 126 ticks.
        backRingTop.y += Mth.sin(ageInTicks * 0.05F) * 0.35F;

        ritualRoot.xRot = 0.0F;
        ritualRoot.zRot = 0.0F;
        // Because the pose is reset first, each angle works out to ageInTicks times its rate.
        // Outer turns once in about 419 ticks, mid turns the other way once in about 628, and
        // center once in about 314.
        ritualOuter.yRot += ageInTicks * 0.015F;
        ritualMid.yRot -= ageInTicks * 0.010F;
        ritualCenter.yRot += ageInTicks * 0.020F;
        ritualRoot.yScale = 1.0F + pulse * 0.01F;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Rendering from root draws both the body and the ritual planes in one call, using the
        // buffer of the translucent render type and the given color.
        root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
