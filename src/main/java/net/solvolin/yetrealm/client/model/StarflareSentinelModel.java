/*
 * Defines, animates and draws a winged humanoid entity model with a flame crest, hanging cloth and
 * cape panels, segmented wings and rings around the lower legs. createBodyLayer builds the named
 * part tree and its texture boxes, and the constructor looks up those same child names in the
 * baked root, so a part renamed in one place must be renamed in the other. Every frame, setupAnim
 * overwrites positions and rotations from ageInTicks, walk swing, head angles and the entity's
 * target and held items. renderToBuffer then draws the six root parts, and translateToHand lets
 * held items follow the arm transforms.
 */
package net.solvolin.yetrealm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.entity.custom.StarflareSentinel;
import net.minecraft.client.model.ArmedModel;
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
import net.minecraft.world.entity.HumanoidArm;

/**
 * The type bound lets setupAnim read the target and both hand stacks from the entity. ArmedModel
 * is the hook through which held items are placed via translateToHand.
 */
public class StarflareSentinelModel<T extends StarflareSentinel> extends EntityModel<T> implements ArmedModel {
    /**
     * Key for this model's layer, with namespace "yetrealm", path "starflare_sentinel" and layer
     * name "main"; the root part passed to the constructor is expected to be baked from the
     * definition that createBodyLayer returns.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "starflare_sentinel"), "main");

    /**
     * Parent of the whole flame crest, so the head's hover offset and look rotation carry the
     * flames with it.
     */
    private final ModelPart head;
    /**
     * Empty pivot with no cubes of its own; rotating it sways all six flame pieces together before
     * each piece adds its own flicker.
     */
    private final ModelPart flameRoot;
    private final ModelPart flameCenter;
    private final ModelPart flameLeft;
    private final ModelPart flameRight;
    private final ModelPart flameBack;
    private final ModelPart flameOuterLeft;
    private final ModelPart flameOuterRight;
    /**
     * Hosts the front cloth, both drapes, the cape and both wings, so the body's hover offset and
     * xRot move all of them.
     */
    private final ModelPart body;
    private final ModelPart frontClothUpper;
    private final ModelPart frontClothLower;
    private final ModelPart leftDrape;
    private final ModelPart rightDrape;
    /**
     * Carries the lower cape and both side panels, so its flutter tilt adds to theirs.
     */
    private final ModelPart capeRoot;
    private final ModelPart capeCenterLower;
    private final ModelPart capeLeft;
    private final ModelPart capeRight;
    /**
     * Arms and legs are children of the root, not the body, so setupAnim has to shift them by the
     * same hover amount to keep them attached visually.
     */
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    /**
     * The halo rings are children of the legs, so they follow each leg's swing while also spinning
     * about their own y axis.
     */
    private final ModelPart rightHaloUpper;
    private final ModelPart rightHaloLower;
    private final ModelPart leftHaloUpper;
    private final ModelPart leftHaloLower;
    /**
     * Each wing forms a chain: wing to upper, and wing to mid to outer to tip. A child's rotation
     * applies on top of its parent's, so small per-segment angles add up toward the tip.
     */
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    private final ModelPart leftWingUpper;
    private final ModelPart rightWingUpper;
    private final ModelPart leftWingMid;
    private final ModelPart rightWingMid;
    private final ModelPart leftWingOuter;
    private final ModelPart rightWingOuter;
    private final ModelPart leftWingTip;
    private final ModelPart rightWingTip;

    /**
     * Resolves every animated part by the exact names used in createBodyLayer; a name missing from
     * the tree fails here rather than during rendering.
     */
    public StarflareSentinelModel(ModelPart root) {
        // Cutout drops transparent texels, and no-cull keeps back faces, so the one-pixel-thick
        // cape, cloth and wing membranes stay visible from behind.
        super(RenderType::entityCutoutNoCull);
        this.head = root.getChild("head");
        this.flameRoot = this.head.getChild("flame_root");
        this.flameCenter = this.flameRoot.getChild("center");
        this.flameLeft = this.flameRoot.getChild("left");
        this.flameRight = this.flameRoot.getChild("right");
        this.flameBack = this.flameRoot.getChild("back");
        this.flameOuterLeft = this.flameRoot.getChild("outer_left");
        this.flameOuterRight = this.flameRoot.getChild("outer_right");
        this.body = root.getChild("body");
        this.frontClothUpper = this.body.getChild("front_cloth_upper");
        this.frontClothLower = this.frontClothUpper.getChild("lower");
        this.leftDrape = this.body.getChild("left_drape");
        this.rightDrape = this.body.getChild("right_drape");
        this.capeRoot = this.body.getChild("cape_root");
        this.capeCenterLower = this.capeRoot.getChild("center_lower");
        this.capeLeft = this.capeRoot.getChild("left_panel");
        this.capeRight = this.capeRoot.getChild("right_panel");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
        // Both legs use the child names halo_upper and halo_lower, which works because getChild
        // looks names up only among one parent's children.
        this.rightHaloUpper = this.rightLeg.getChild("halo_upper");
        this.rightHaloLower = this.rightLeg.getChild("halo_lower");
        this.leftHaloUpper = this.leftLeg.getChild("halo_upper");
        this.leftHaloLower = this.leftLeg.getChild("halo_lower");
        // Wings are looked up on the body, not the root, matching where createBodyLayer attaches
        // them.
        this.leftWing = this.body.getChild("left_wing");
        this.rightWing = this.body.getChild("right_wing");
        this.leftWingUpper = this.leftWing.getChild("upper");
        this.rightWingUpper = this.rightWing.getChild("upper");
        this.leftWingMid = this.leftWing.getChild("mid");
        this.rightWingMid = this.rightWing.getChild("mid");
        // The outer segment hangs from mid rather than from the wing root, and each tip hangs from
        // its outer segment, which gives the three-level chain.
        this.leftWingOuter = this.leftWingMid.getChild("outer");
        this.rightWingOuter = this.rightWingMid.getChild("outer");
        this.leftWingTip = this.leftWingOuter.getChild("tip");
        this.rightWingTip = this.rightWingOuter.getChild("tip");
    }

    /**
     * Builds the part tree and texture boxes; texOffs picks each box's UV corner, mirror() flips
     * UVs for the opposite-side copy, and mirror(false) resets the flag so later boxes are not
     * flipped. The poses given here are rest poses, and setupAnim rewrites most of them every
     * frame.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The head pivot sits at the origin, and its boxes extend to y -8 and above, so the head
        // stands on its pivot; the 9-wide box at -4.5 wraps the 8-wide cube as a shell half a unit
        // larger on each side.
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, CubeDeformation.NONE)
                        .texOffs(32, 0).addBox(-4.5F, -8.4F, -4.5F, 9.0F, 9.0F, 9.0F, CubeDeformation.NONE)
                        .texOffs(74, 0).addBox(-3.0F, -7.4F, -4.72F, 6.0F, 5.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(88, 0).addBox(-0.5F, -3.9F, -4.74F, 1.0F, 2.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(100, 0).addBox(-4.0F, -8.9F, -2.0F, 8.0F, 2.0F, 4.0F, CubeDeformation.NONE)
                        .texOffs(124, 0).addBox(-1.0F, -10.2F, -0.8F, 2.0F, 3.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(132, 0).addBox(-4.9F, -7.6F, -1.2F, 1.0F, 5.0F, 2.0F, CubeDeformation.NONE)
                        .texOffs(132, 0).mirror().addBox(3.9F, -7.6F, -1.2F, 1.0F, 5.0F, 2.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(148, 0).addBox(-3.7F, -5.5F, -4.7F, 1.0F, 3.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(148, 0).mirror().addBox(2.7F, -5.5F, -4.7F, 1.0F, 3.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(142, 0).addBox(-5.2F, -10.0F, -0.4F, 1.0F, 4.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(142, 0).mirror().addBox(4.2F, -10.0F, -0.4F, 1.0F, 4.0F, 1.0F, CubeDeformation.NONE).mirror(false),
                PartPose.ZERO);

        // The offset of -8.6 puts the flame pivot just above the head's top face at y -8.
        PartDefinition flameRoot = head.addOrReplaceChild("flame_root", CubeListBuilder.create(), PartPose.offset(0.0F, -8.6F, 0.0F));
        // The zero pose is replaced by xRot -0.04 plus flicker in setupAnim, so only the box
        // position here lasts.
        flameRoot.addOrReplaceChild("center", CubeListBuilder.create().texOffs(0, 36).addBox(-1.0F, -5.2F, -0.4F, 2.0F, 6.0F, 1.0F), PartPose.ZERO);
        // The rest zRot of -0.18 matches the base value setupAnim uses, so the first frame and
        // later frames line up.
        flameRoot.addOrReplaceChild("left", CubeListBuilder.create().texOffs(8, 36).addBox(-2.8F, -4.0F, -0.3F, 2.0F, 5.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.18F));
        // The right flame mirrors the left: the box moves to positive x and the z rotation changes
        // sign.
        flameRoot.addOrReplaceChild("right", CubeListBuilder.create().texOffs(8, 36).mirror().addBox(0.8F, -4.0F, -0.3F, 2.0F, 5.0F, 1.0F).mirror(false), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.18F));
        flameRoot.addOrReplaceChild("back", CubeListBuilder.create().texOffs(16, 36).addBox(-1.0F, -4.4F, 0.2F, 2.0F, 5.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.18F, 0.0F, 0.0F));
        // setupAnim rewrites only yRot and zRot on both outer flames, so the -0.12 xRot given here
        // and on outer_right stays as defined.
        flameRoot.addOrReplaceChild("outer_left", CubeListBuilder.create().texOffs(24, 36).addBox(-4.0F, -2.8F, -0.2F, 1.0F, 4.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.12F, 0.0F, -0.36F));
        flameRoot.addOrReplaceChild("outer_right", CubeListBuilder.create().texOffs(24, 36).mirror().addBox(3.0F, -2.8F, -0.2F, 1.0F, 4.0F, 1.0F).mirror(false), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.12F, 0.0F, 0.36F));

        // The body pivot is at the origin; its boxes span y -1 to 13, and the shoulder block at y
        // -1 sits slightly above the torso.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(0, 56).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, CubeDeformation.NONE)
                        .texOffs(28, 56).addBox(-4.5F, 0.0F, -2.5F, 9.0F, 12.0F, 5.0F, CubeDeformation.NONE)
                        .texOffs(58, 56).addBox(-5.0F, -1.0F, -2.8F, 10.0F, 4.0F, 5.0F, CubeDeformation.NONE)
                        .texOffs(0, 84).addBox(-4.0F, 1.5F, -3.1F, 8.0F, 7.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(18, 84).addBox(-2.0F, 3.0F, -3.4F, 4.0F, 4.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(30, 84).addBox(-3.0F, 7.3F, -3.15F, 6.0F, 5.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(44, 84).addBox(-3.5F, 10.0F, -2.3F, 7.0F, 3.0F, 4.0F, CubeDeformation.NONE)
                        .texOffs(60, 84).addBox(-3.0F, 2.2F, 2.2F, 6.0F, 4.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(72, 84).addBox(-1.5F, 10.2F, -3.45F, 3.0F, 3.0F, 1.0F, CubeDeformation.NONE),
                PartPose.ZERO);

        // The pivot at y 11.1, z -1.8 hinges the front cloth at the waist front, so xRot swings it
        // out from the body.
        PartDefinition frontClothUpper = body.addOrReplaceChild("front_cloth_upper",
                CubeListBuilder.create()
                        .texOffs(0, 100).addBox(-3.0F, 0.0F, -0.5F, 6.0F, 6.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(16, 100).addBox(-1.5F, -0.6F, -0.7F, 3.0F, 3.0F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 11.1F, -1.8F, 0.06F, 0.0F, 0.0F));
        // The lower cloth pivots 5.4 down the 6-tall upper panel, which slightly overlaps the two
        // so no gap opens when both tilt.
        frontClothUpper.addOrReplaceChild("lower",
                CubeListBuilder.create().texOffs(28, 100).addBox(-4.0F, 0.0F, -0.4F, 8.0F, 8.0F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 5.4F, 0.2F, 0.1F, 0.0F, 0.0F));

        // The drapes hang from the hips at x ±4.2; the right one negates x, yRot and zRot, which
        // makes it a mirror image.
        body.addOrReplaceChild("left_drape",
                CubeListBuilder.create()
                        .texOffs(44, 100).addBox(0.0F, 0.0F, -0.4F, 4.0F, 12.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(56, 100).addBox(0.0F, -0.7F, -0.6F, 3.0F, 3.0F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(4.2F, 10.6F, 0.6F, 0.05F, 0.28F, -0.12F));
        body.addOrReplaceChild("right_drape",
                CubeListBuilder.create()
                        .texOffs(44, 100).mirror().addBox(-4.0F, 0.0F, -0.4F, 4.0F, 12.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(56, 100).mirror().addBox(-3.0F, -0.7F, -0.6F, 3.0F, 3.0F, 1.0F, CubeDeformation.NONE).mirror(false),
                PartPose.offsetAndRotation(-4.2F, 10.6F, 0.6F, 0.05F, -0.28F, 0.12F));

        // The pivot at z 2.7 places the cape just behind the torso's back face at z 2.0 and its
        // outer shell at 2.5.
        PartDefinition capeRoot = body.addOrReplaceChild("cape_root",
                CubeListBuilder.create()
                        .texOffs(68, 100).addBox(-4.0F, 0.0F, -0.1F, 8.0F, 3.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(78, 100).addBox(-5.0F, 1.5F, 0.0F, 10.0F, 10.0F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 1.4F, 2.7F, 0.16F, 0.0F, 0.0F));
        // At y 10 this panel starts inside the 10-tall upper cape box that ends at 11.5, so the
        // seam stays covered while both pieces tilt.
        capeRoot.addOrReplaceChild("center_lower",
                CubeListBuilder.create().texOffs(100, 100).addBox(-6.0F, 0.0F, 0.0F, 12.0F, 8.0F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 10.0F, 0.1F, 0.1F, 0.0F, 0.0F));
        // The side panels are 15 tall and attach at x ±4.8, just outside the 10-wide main cape at
        // ±5 less a small overlap.
        capeRoot.addOrReplaceChild("left_panel",
                CubeListBuilder.create().texOffs(126, 100).addBox(0.0F, 0.0F, 0.0F, 5.0F, 15.0F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(4.8F, 1.3F, 0.1F, 0.02F, 0.24F, -0.12F));
        capeRoot.addOrReplaceChild("right_panel",
                CubeListBuilder.create().texOffs(126, 100).mirror().addBox(-5.0F, 0.0F, 0.0F, 5.0F, 15.0F, 1.0F, CubeDeformation.NONE).mirror(false),
                PartPose.offsetAndRotation(-4.8F, 1.3F, 0.1F, 0.02F, -0.24F, 0.12F));

        // The shoulder-back pivot at (4.8, 0.4, 3.2) anchors the wing; setupAnim rebuilds its
        // rotation from these same three numbers each frame, so changing them here alone has no
        // lasting effect.
        PartDefinition leftWing = body.addOrReplaceChild("left_wing",
                CubeListBuilder.create()
                        .texOffs(0, 192).addBox(0.1F, -2.4F, -1.5F, 6.0F, 2.0F, 3.0F, CubeDeformation.NONE)
                        .texOffs(16, 192).addBox(-0.3F, -6.3F, -1.0F, 3.0F, 8.0F, 2.0F, CubeDeformation.NONE)
                        .texOffs(28, 192).addBox(1.2F, -4.8F, 0.1F, 11.0F, 10.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(52, 192).addBox(2.5F, -1.3F, 0.2F, 10.0F, 8.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(74, 192).addBox(3.6F, 1.3F, 0.3F, 9.0F, 6.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(160, 128).addBox(1.0F, -3.0F, -1.0F, 2.0F, 2.0F, 2.0F, CubeDeformation.NONE)
                        .texOffs(170, 208).addBox(0.8F, -4.4F, -1.3F, 5.0F, 6.0F, 2.0F, CubeDeformation.NONE)
                        .texOffs(184, 208).addBox(2.1F, -5.2F, -0.4F, 2.0F, 3.0F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(4.8F, 0.4F, 3.2F, -0.02785F, 0.42965F, -0.19041F));
        // This segment has no children, so it keeps no local variable.
        leftWing.addOrReplaceChild("upper",
                CubeListBuilder.create()
                        .texOffs(0, 208).addBox(0.0F, -1.2F, -1.0F, 5.0F, 2.0F, 2.0F, CubeDeformation.NONE)
                        .texOffs(14, 208).addBox(0.8F, -3.0F, -1.0F, 4.0F, 6.0F, 2.0F, CubeDeformation.NONE)
                        .texOffs(26, 208).addBox(0.4F, -2.1F, 0.0F, 8.0F, 7.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(44, 208).addBox(1.5F, 0.2F, 0.1F, 7.0F, 6.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(60, 208).addBox(2.0F, -3.8F, -0.2F, 2.0F, 2.0F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.8F, -4.4F, -0.1F, -0.12F, -0.31F, -0.42F));
        // The pivot at x 5.9 sits near the end of the base box spanning x 0.1 to 6.1, so mid
        // continues from the wing root.
        PartDefinition leftWingMid = leftWing.addOrReplaceChild("mid",
                CubeListBuilder.create()
                        .texOffs(90, 192).addBox(0.0F, -0.8F, -1.0F, 8.0F, 2.0F, 2.0F, CubeDeformation.NONE)
                        .texOffs(104, 192).addBox(0.8F, -2.0F, 0.0F, 12.0F, 9.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(128, 192).addBox(1.8F, 0.5F, 0.1F, 11.0F, 8.0F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(5.9F, -0.9F, 0.5F, -0.03F, -0.21F, -0.1F));
        // The pivot at x 7.2 falls near the end of mid's 8-long spar.
        PartDefinition leftWingOuter = leftWingMid.addOrReplaceChild("outer",
                CubeListBuilder.create()
                        .texOffs(150, 192).addBox(0.0F, -0.5F, -0.9F, 6.0F, 2.0F, 2.0F, CubeDeformation.NONE)
                        .texOffs(164, 192).addBox(0.5F, -1.8F, 0.0F, 12.0F, 8.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(188, 192).addBox(1.4F, 0.1F, 0.1F, 10.0F, 7.0F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(7.2F, -0.2F, 0.5F, 0.03F, -0.14F, 0.1F));
        // The pivot at x 5.4 falls near the end of outer's 6-long spar.
        leftWingOuter.addOrReplaceChild("tip",
                CubeListBuilder.create()
                        .texOffs(68, 208).addBox(0.0F, -0.3F, -0.7F, 5.0F, 1.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(80, 208).addBox(0.4F, -1.4F, 0.0F, 8.0F, 6.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(98, 208).addBox(1.0F, 0.2F, 0.1F, 6.0F, 5.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(112, 208).addBox(4.2F, -0.3F, -0.5F, 4.0F, 1.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(122, 208).addBox(4.6F, -1.1F, 0.0F, 6.0F, 4.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(136, 208).addBox(5.2F, -0.2F, 0.1F, 4.0F, 3.0F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(5.4F, -0.1F, 0.4F, 0.07065F, 0.28787F, 0.21261F));

        // The right wing reflects the left: each box's x range is negated, for example left 1.2 to
        // 12.2 becomes right -12.2 to -1.2, the pivot x changes sign, yRot and zRot change sign,
        // and xRot stays the same.
        PartDefinition rightWing = body.addOrReplaceChild("right_wing",
                CubeListBuilder.create()
                        .texOffs(0, 192).mirror().addBox(-6.1F, -2.4F, -1.5F, 6.0F, 2.0F, 3.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(16, 192).mirror().addBox(-2.7F, -6.3F, -1.0F, 3.0F, 8.0F, 2.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(28, 192).mirror().addBox(-12.2F, -4.8F, 0.1F, 11.0F, 10.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(52, 192).mirror().addBox(-12.5F, -1.3F, 0.2F, 10.0F, 8.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(74, 192).mirror().addBox(-12.6F, 1.3F, 0.3F, 9.0F, 6.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(160, 128).mirror().addBox(-3.0F, -3.0F, -1.0F, 2.0F, 2.0F, 2.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(170, 208).mirror().addBox(-5.8F, -4.4F, -1.3F, 5.0F, 6.0F, 2.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(184, 208).mirror().addBox(-4.1F, -5.2F, -0.4F, 2.0F, 3.0F, 1.0F, CubeDeformation.NONE).mirror(false),
                PartPose.offsetAndRotation(-4.8F, 0.4F, 3.2F, -0.02785F, -0.42965F, 0.19041F));
        // Reflection of the left upper segment; for example, x 0.4 to 8.4 becomes -8.4 to -0.4.
        rightWing.addOrReplaceChild("upper",
                CubeListBuilder.create()
                        .texOffs(0, 208).mirror().addBox(-5.0F, -1.2F, -1.0F, 5.0F, 2.0F, 2.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(14, 208).mirror().addBox(-4.8F, -3.0F, -1.0F, 4.0F, 6.0F, 2.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(26, 208).mirror().addBox(-8.4F, -2.1F, 0.0F, 8.0F, 7.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(44, 208).mirror().addBox(-8.5F, 0.2F, 0.1F, 7.0F, 6.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(60, 208).mirror().addBox(-4.0F, -3.8F, -0.2F, 2.0F, 2.0F, 1.0F, CubeDeformation.NONE).mirror(false),
                PartPose.offsetAndRotation(-0.8F, -4.4F, -0.1F, -0.12F, 0.31F, 0.42F));
        // Reflection of the left mid segment; its 8-long spar runs from -8 to 0.
        PartDefinition rightWingMid = rightWing.addOrReplaceChild("mid",
                CubeListBuilder.create()
                        .texOffs(90, 192).mirror().addBox(-8.0F, -0.8F, -1.0F, 8.0F, 2.0F, 2.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(104, 192).mirror().addBox(-12.8F, -2.0F, 0.0F, 12.0F, 9.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(128, 192).mirror().addBox(-12.8F, 0.5F, 0.1F, 11.0F, 8.0F, 1.0F, CubeDeformation.NONE).mirror(false),
                PartPose.offsetAndRotation(-5.9F, -0.9F, 0.5F, -0.03F, 0.21F, 0.1F));
        // Reflection of the left outer segment, with pivot x -7.2 and negated yRot and zRot.
        PartDefinition rightWingOuter = rightWingMid.addOrReplaceChild("outer",
                CubeListBuilder.create()
                        .texOffs(150, 192).mirror().addBox(-6.0F, -0.5F, -0.9F, 6.0F, 2.0F, 2.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(164, 192).mirror().addBox(-12.5F, -1.8F, 0.0F, 12.0F, 8.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(188, 192).mirror().addBox(-11.4F, 0.1F, 0.1F, 10.0F, 7.0F, 1.0F, CubeDeformation.NONE).mirror(false),
                PartPose.offsetAndRotation(-7.2F, -0.2F, 0.5F, 0.03F, 0.14F, -0.1F));
        // Reflection of the left tip; for example, the box at 4.6 to 10.6 becomes -10.6 to -4.6.
        rightWingOuter.addOrReplaceChild("tip",
                CubeListBuilder.create()
                        .texOffs(68, 208).mirror().addBox(-5.0F, -0.3F, -0.7F, 5.0F, 1.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(80, 208).mirror().addBox(-8.4F, -1.4F, 0.0F, 8.0F, 6.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(98, 208).mirror().addBox(-7.0F, 0.2F, 0.1F, 6.0F, 5.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(112, 208).mirror().addBox(-8.2F, -0.3F, -0.5F, 4.0F, 1.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(122, 208).mirror().addBox(-10.6F, -1.1F, 0.0F, 6.0F, 4.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(136, 208).mirror().addBox(-9.2F, -0.2F, 0.1F, 4.0F, 3.0F, 1.0F, CubeDeformation.NONE).mirror(false),
                PartPose.offsetAndRotation(-5.4F, -0.1F, 0.4F, 0.07065F, -0.28787F, -0.21261F));

        // The pivot (-5.7, 2, 0) must equal the values setupAnim passes to setPos, since setPos
        // overwrites it every frame. The main box spans x -3 to 1, so most of the arm lies outside
        // the pivot.
        PartDefinition rightArm = root.addOrReplaceChild("right_arm",
                CubeListBuilder.create()
                        .texOffs(0, 128).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, CubeDeformation.NONE)
                        .texOffs(20, 128).addBox(-3.4F, -2.2F, -2.4F, 5.0F, 12.0F, 5.0F, CubeDeformation.NONE)
                        .texOffs(44, 128).addBox(-2.6F, 1.2F, -2.95F, 3.0F, 4.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(54, 128).addBox(-2.7F, 5.4F, -3.1F, 4.0F, 5.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(68, 128).addBox(-2.0F, 8.4F, -3.2F, 3.0F, 3.0F, 1.0F, CubeDeformation.NONE),
                PartPose.offset(-5.7F, 2.0F, 0.0F));
        // The pauldron is not kept as a field; it is drawn and moved only as part of the arm.
        rightArm.addOrReplaceChild("pauldron",
                CubeListBuilder.create()
                        .texOffs(84, 128).addBox(-4.0F, -2.2F, -3.5F, 7.0F, 5.0F, 7.0F, CubeDeformation.NONE)
                        .texOffs(116, 128).addBox(-4.5F, -2.8F, -4.0F, 8.0F, 2.0F, 8.0F, CubeDeformation.NONE)
                        .texOffs(148, 128).addBox(2.1F, -1.2F, -0.5F, 3.0F, 4.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(160, 128).addBox(1.8F, -0.8F, -1.0F, 2.0F, 2.0F, 2.0F, CubeDeformation.NONE),
                PartPose.offset(-0.9F, -1.7F, 0.0F));

        // The left arm's main box spans x -1 to 3, the reflection of the right arm's -3 to 1.
        PartDefinition leftArm = root.addOrReplaceChild("left_arm",
                CubeListBuilder.create()
                        .texOffs(0, 128).mirror().addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(20, 128).mirror().addBox(-1.6F, -2.2F, -2.4F, 5.0F, 12.0F, 5.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(44, 128).mirror().addBox(-0.4F, 1.2F, -2.95F, 3.0F, 4.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(54, 128).mirror().addBox(-1.3F, 5.4F, -3.1F, 4.0F, 5.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(68, 128).mirror().addBox(-1.0F, 8.4F, -3.2F, 3.0F, 3.0F, 1.0F, CubeDeformation.NONE).mirror(false),
                PartPose.offset(5.7F, 2.0F, 0.0F));
        // Reflection of the right pauldron, with pivot x +0.9 instead of -0.9.
        leftArm.addOrReplaceChild("pauldron",
                CubeListBuilder.create()
                        .texOffs(84, 128).mirror().addBox(-3.0F, -2.2F, -3.5F, 7.0F, 5.0F, 7.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(116, 128).mirror().addBox(-3.5F, -2.8F, -4.0F, 8.0F, 2.0F, 8.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(148, 128).mirror().addBox(-5.1F, -1.2F, -0.5F, 3.0F, 4.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(160, 128).mirror().addBox(-3.8F, -0.8F, -1.0F, 2.0F, 2.0F, 2.0F, CubeDeformation.NONE).mirror(false),
                PartPose.offset(0.9F, -1.7F, 0.0F));

        // The hip pivots at y 12, x ±2 match setupAnim's setPos base values; 12-tall boxes reach y
        // 24.
        PartDefinition rightLeg = root.addOrReplaceChild("right_leg",
                CubeListBuilder.create()
                        .texOffs(0, 160).addBox(-2.2F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, CubeDeformation.NONE)
                        .texOffs(20, 160).addBox(-2.5F, -0.1F, -2.4F, 5.0F, 12.0F, 5.0F, CubeDeformation.NONE)
                        .texOffs(44, 160).addBox(-2.2F, 1.0F, -3.0F, 3.0F, 4.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(54, 160).addBox(-2.1F, 5.5F, -3.1F, 4.0F, 3.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(66, 160).addBox(-2.1F, 7.0F, -3.0F, 4.0F, 6.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(80, 160).addBox(-2.4F, 9.2F, -3.2F, 5.0F, 3.0F, 6.0F, CubeDeformation.NONE),
                PartPose.offset(-2.0F, 12.0F, 0.0F));
        // Two crossing bars, 6 long along x and z, form each ring. Rest xRot 0.12 and zRot 0.42
        // equal setupAnim's base values, and yRot is then driven by the spin.
        rightLeg.addOrReplaceChild("halo_upper",
                CubeListBuilder.create()
                        .texOffs(106, 160).addBox(-3.0F, 0.0F, -0.5F, 6.0F, 1.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(122, 160).addBox(-0.5F, 0.0F, -3.0F, 1.0F, 1.0F, 6.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 8.2F, 0.0F, 0.12F, 0.0F, 0.42F));
        // The lower ring sits 1.5 below the upper one at 9.7 and tilts the other way, with zRot
        // -0.34.
        rightLeg.addOrReplaceChild("halo_lower",
                CubeListBuilder.create()
                        .texOffs(106, 160).addBox(-3.0F, 0.0F, -0.5F, 6.0F, 1.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(122, 160).addBox(-0.5F, 0.0F, -3.0F, 1.0F, 1.0F, 6.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 9.7F, 0.0F, -0.08F, 0.0F, -0.34F));

        PartDefinition leftLeg = root.addOrReplaceChild("left_leg",
                CubeListBuilder.create()
                        .texOffs(0, 160).mirror().addBox(-1.8F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(20, 160).mirror().addBox(-2.5F, -0.1F, -2.4F, 5.0F, 12.0F, 5.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(44, 160).mirror().addBox(-0.8F, 1.0F, -3.0F, 3.0F, 4.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(54, 160).mirror().addBox(-1.9F, 5.5F, -3.1F, 4.0F, 3.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(66, 160).mirror().addBox(-1.9F, 7.0F, -3.0F, 4.0F, 6.0F, 1.0F, CubeDeformation.NONE).mirror(false)
                        .texOffs(80, 160).mirror().addBox(-2.6F, 9.2F, -3.2F, 5.0F, 3.0F, 6.0F, CubeDeformation.NONE).mirror(false),
                PartPose.offset(2.0F, 12.0F, 0.0F));
        // The left rings copy the right ones with z tilts negated; their boxes are not mirrored
        // because each ring is symmetric about its pivot.
        leftLeg.addOrReplaceChild("halo_upper",
                CubeListBuilder.create()
                        .texOffs(106, 160).addBox(-3.0F, 0.0F, -0.5F, 6.0F, 1.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(122, 160).addBox(-0.5F, 0.0F, -3.0F, 1.0F, 1.0F, 6.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 8.2F, 0.0F, 0.12F, 0.0F, -0.42F));
        leftLeg.addOrReplaceChild("halo_lower",
                CubeListBuilder.create()
                        .texOffs(106, 160).addBox(-3.0F, 0.0F, -0.5F, 6.0F, 1.0F, 1.0F, CubeDeformation.NONE)
                        .texOffs(122, 160).addBox(-0.5F, 0.0F, -3.0F, 1.0F, 1.0F, 6.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 9.7F, 0.0F, -0.08F, 0.0F, 0.34F));

        // The texture is 256 by 256. A box's UV area is 2 times (width plus depth) wide and depth
        // plus height tall, so the box at (188, 192) sized 10×7×1 uses 22 by 8 pixels and ends at
        // (210, 200), inside the sheet.
        return LayerDefinition.create(mesh, 256, 256);
    }

    /**
     * Every value comes from sines and cosines of ageInTicks and limbSwing at fixed rates, so the
     * idle motion repeats. Every part touched here is assigned absolutely before any relative
     * adjustment, so nothing builds up from frame to frame.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // netHeadYaw and headPitch arrive in degrees; this factor turns them into radians.
        float degree = Mth.PI / 180.0F;
        // hover swings between -0.34 and 0.34 with a period of 2π/0.16, about 39 ticks. The head
        // moves by 0.55 of that (±0.19) and the body and limbs by 0.65 (±0.22).
        float hover = Mth.sin(ageInTicks * 0.16F) * 0.34F;
        float clothSway = Mth.cos(ageInTicks * 0.10F) * 0.08F;
        float clothFlutter = Mth.sin(ageInTicks * 0.18F) * 0.08F;
        float wingFlap = Mth.sin(ageInTicks * 0.20F) * 0.12F;
        float wingDrift = Mth.cos(ageInTicks * 0.19F + 0.65F) * 0.08F;
        float wingRipple = Mth.sin(ageInTicks * 0.15F + 1.1F) * 0.05F;
        // The three beat terms stay unscaled in the range -1 to 1, and each use scales them.
        // Primary and secondary share rate 0.26 but have different phases, and tertiary runs at
        // 0.31, so the tips drift against the inner segments.
        float wingBeatPrimary = Mth.sin(ageInTicks * 0.26F + 0.40F);
        float wingBeatSecondary = Mth.cos(ageInTicks * 0.26F + 0.05F);
        float wingBeatTertiary = Mth.sin(ageInTicks * 0.31F - 0.20F);
        float flameFlicker = Mth.sin(ageInTicks * 0.34F) * 0.12F;
        // The cap limits walk motion: arm swing is at most 0.75 × 0.65 ≈ 0.49 rad and leg swing
        // 0.55 × 0.65 ≈ 0.36 rad, however fast the entity moves.
        float walkStrength = Math.min(0.65F, limbSwingAmount);
        // This grows linearly at 0.18 rad per tick, one full ring turn about every 35 ticks.
        float haloSpin = ageInTicks * 0.18F;
        // Any current target counts, whether or not the entity is swinging.
        boolean attacking = entity.getTarget() != null;
        // Any non-empty stack counts in either hand, whatever the item is.
        boolean holdingWeapon = !entity.getMainHandItem().isEmpty();
        boolean holdingShield = !entity.getOffhandItem().isEmpty();

        // setPos runs every frame because hover changes; the limb x, y and z bases repeat the
        // pivots from createBodyLayer, so both places must change together.
        this.head.setPos(0.0F, hover * 0.55F, 0.0F);
        this.body.setPos(0.0F, hover * 0.65F, 0.0F);
        this.rightArm.setPos(-5.7F, 2.0F + hover * 0.65F, 0.0F);
        this.leftArm.setPos(5.7F, 2.0F + hover * 0.65F, 0.0F);
        this.rightLeg.setPos(-2.0F, 12.0F + hover * 0.65F, 0.0F);
        this.leftLeg.setPos(2.0F, 12.0F + hover * 0.65F, 0.0F);

        // The head follows 72% of the look yaw and 60% of the pitch; a 45° yaw gives 45 × 0.01745
        // × 0.72 ≈ 0.57 rad.
        this.head.yRot = netHeadYaw * degree * 0.72F;
        this.head.xRot = headPitch * degree * 0.60F + clothSway * 0.30F;
        // zRot is reset explicitly so no roll from another source remains.
        this.head.zRot = 0.0F;

        this.body.xRot = clothSway * 0.28F;
        this.body.yRot = 0.0F;
        this.body.zRot = 0.0F;

        // The crest pitches with the same slow sway as the head and body, plus a small yaw wobble
        // at its own rate.
        this.flameRoot.xRot = clothSway * 0.30F;
        this.flameRoot.yRot = Mth.sin(ageInTicks * 0.17F) * 0.03F;
        this.flameCenter.xRot = -0.04F + flameFlicker * 0.25F;
        this.flameCenter.yRot = Mth.sin(ageInTicks * 0.21F) * 0.06F;
        // The left and right flames flick in opposite directions around ±0.18. The outer pair uses
        // 0.75 instead of 0.55, so with flicker at ±0.12 the outer zRot moves ±0.09 around ±0.36.
        this.flameLeft.zRot = -0.18F - flameFlicker * 0.55F;
        this.flameLeft.yRot = -0.04F + flameFlicker * 0.08F;
        this.flameRight.zRot = 0.18F + flameFlicker * 0.55F;
        this.flameRight.yRot = 0.04F - flameFlicker * 0.08F;
        this.flameBack.xRot = 0.18F + flameFlicker * 0.20F;
        this.flameOuterLeft.zRot = -0.36F - flameFlicker * 0.75F;
        this.flameOuterLeft.yRot = -0.06F + flameFlicker * 0.10F;
        this.flameOuterRight.zRot = 0.36F + flameFlicker * 0.75F;
        this.flameOuterRight.yRot = 0.06F - flameFlicker * 0.10F;

        // The lower cloth is a child, so its xRot adds to the upper one's. At full walk and peak
        // flutter the upper reaches 0.06 + 0.052 + 0.036 = 0.148 and the lower 0.10 + 0.078 +
        // 0.064 = 0.242, about 0.39 rad at the hem.
        this.frontClothUpper.xRot = 0.06F + walkStrength * 0.08F + clothFlutter * 0.45F;
        this.frontClothLower.xRot = 0.10F + walkStrength * 0.12F + clothFlutter * 0.80F;

        // The base values equal the rest pose of the drapes, and the right drape negates the yRot
        // and zRot terms, so the two move as mirror images.
        this.leftDrape.xRot = 0.05F + walkStrength * 0.05F;
        this.leftDrape.yRot = 0.28F + clothFlutter * 0.30F;
        this.leftDrape.zRot = -0.12F - clothFlutter * 0.18F;
        this.rightDrape.xRot = 0.05F + walkStrength * 0.05F;
        this.rightDrape.yRot = -0.28F - clothFlutter * 0.30F;
        this.rightDrape.zRot = 0.12F + clothFlutter * 0.18F;

        // The cape root and its lower panel both add walk and flutter, so the hem leans further
        // back while walking; the side panels only flutter.
        this.capeRoot.xRot = 0.16F + walkStrength * 0.06F + clothFlutter * 0.55F;
        this.capeCenterLower.xRot = 0.10F + walkStrength * 0.05F + clothFlutter * 0.45F;
        this.capeLeft.yRot = 0.24F + clothFlutter * 0.18F;
        this.capeLeft.zRot = -0.12F - clothFlutter * 0.15F;
        this.capeRight.yRot = -0.24F - clothFlutter * 0.18F;
        this.capeRight.zRot = 0.12F + clothFlutter * 0.15F;

        // The right arm is offset by π, so the arms swing in opposite phase, and each leg swings
        // with the opposite arm. At limbSwing 0 and walkStrength 0.65 the right arm gets -0.4875 -
        // 0.32 ≈ -0.81 and the left 0.4875 - 0.32 ≈ 0.17.
        this.rightArm.xRot = Mth.cos(limbSwing * 0.55F + Mth.PI) * 0.75F * walkStrength - 0.32F;
        this.leftArm.xRot = Mth.cos(limbSwing * 0.55F) * 0.75F * walkStrength - 0.32F;
        // yRot is zeroed here before the held-item and attack branches add to it; without the
        // reset, their += steps would pile up across frames.
        this.rightArm.yRot = 0.0F;
        this.leftArm.yRot = 0.0F;
        this.rightArm.zRot = 0.12F + clothSway * 0.35F;
        this.leftArm.zRot = -0.12F - clothSway * 0.35F;

        this.rightLeg.xRot = Mth.cos(limbSwing * 0.55F) * 0.55F * walkStrength - 0.06F;
        this.leftLeg.xRot = Mth.cos(limbSwing * 0.55F + Mth.PI) * 0.55F * walkStrength - 0.06F;
        this.rightLeg.yRot = 0.04F;
        this.leftLeg.yRot = -0.04F;
        this.rightLeg.zRot = 0.02F;
        this.leftLeg.zRot = -0.02F;

        // Weapon and attack offsets stack on the right arm: holding a weapon while attacking adds
        // -0.68 to xRot and 0.24 to yRot.
        if (holdingWeapon) {
            this.rightArm.xRot -= 0.20F;
            this.rightArm.yRot += 0.08F;
        }
        if (holdingShield) {
            // This scales rather than adds: the walk swing shrinks to 55% and the arm is raised by
            // 0.58. Standing still gives -0.32 × 0.55 - 0.58 ≈ -0.76.
            this.leftArm.xRot = this.leftArm.xRot * 0.55F - 0.58F;
            this.leftArm.yRot -= 0.24F;
            this.leftArm.zRot -= 0.08F;
        }
        if (attacking) {
            this.rightArm.xRot -= 0.48F;
            this.rightArm.yRot += 0.16F;
            // The shield pose takes priority over the attack pose on the left arm; without a
            // shield, yRot is set to -0.12 outright, replacing the 0 assigned above.
            if (!holdingShield) {
                this.leftArm.xRot -= 0.24F;
                this.leftArm.yRot = -0.12F;
            }
        }

        // The rest constants repeat the wing pose from createBodyLayer. The right wing keeps the
        // same xRot and negates every yRot and zRot term, so both wings beat symmetrically. zRot
        // is dominated by the primary beat at ±0.085.
        this.leftWing.xRot = -0.02785F + clothSway * 0.08F + wingRipple * 0.04F - wingBeatSecondary * 0.025F;
        this.leftWing.yRot = 0.42965F - wingFlap * 0.03F + wingDrift * 0.05F - wingBeatPrimary * 0.035F;
        this.leftWing.zRot = -0.19041F - wingFlap * 0.12F - wingRipple * 0.04F - wingBeatPrimary * 0.085F;

        this.rightWing.xRot = -0.02785F + clothSway * 0.08F + wingRipple * 0.04F - wingBeatSecondary * 0.025F;
        this.rightWing.yRot = -0.42965F + wingFlap * 0.03F - wingDrift * 0.05F + wingBeatPrimary * 0.035F;
        this.rightWing.zRot = 0.19041F + wingFlap * 0.12F + wingRipple * 0.04F + wingBeatPrimary * 0.085F;

        // The upper segment flaps hardest in zRot, ±0.09 from the primary beat, on top of its
        // parent wing's roll.
        this.leftWingUpper.xRot = -0.12F + wingDrift * 0.12F + clothSway * 0.04F - wingBeatSecondary * 0.03F;
        this.leftWingUpper.yRot = -0.31F - wingFlap * 0.05F + wingRipple * 0.08F - wingBeatPrimary * 0.020F;
        this.leftWingUpper.zRot = -0.42F - wingFlap * 0.10F - wingDrift * 0.04F - wingBeatPrimary * 0.090F;

        this.rightWingUpper.xRot = -0.12F + wingDrift * 0.12F + clothSway * 0.04F - wingBeatSecondary * 0.03F;
        this.rightWingUpper.yRot = 0.31F + wingFlap * 0.05F - wingRipple * 0.08F + wingBeatPrimary * 0.020F;
        this.rightWingUpper.zRot = 0.42F + wingFlap * 0.10F + wingDrift * 0.04F + wingBeatPrimary * 0.090F;

        // The mid and outer segments take smaller shares of each term, so the added motion fades
        // along the chain, while the parent rotations still carry through.
        this.leftWingMid.xRot = -0.03F + wingRipple * 0.02F - wingBeatSecondary * 0.015F;
        this.leftWingMid.yRot = -0.21F + wingDrift * 0.09F + wingFlap * 0.02F + wingBeatPrimary * 0.015F;
        this.leftWingMid.zRot = -0.10F - wingFlap * 0.05F - wingBeatPrimary * 0.055F;
        this.rightWingMid.xRot = -0.03F + wingRipple * 0.02F - wingBeatSecondary * 0.015F;
        this.rightWingMid.yRot = 0.21F - wingDrift * 0.09F - wingFlap * 0.02F - wingBeatPrimary * 0.015F;
        this.rightWingMid.zRot = 0.10F + wingFlap * 0.05F + wingBeatPrimary * 0.055F;

        this.leftWingOuter.xRot = 0.03F + wingRipple * 0.02F - wingBeatSecondary * 0.010F;
        this.leftWingOuter.yRot = -0.14F + wingDrift * 0.07F + wingFlap * 0.02F + wingBeatPrimary * 0.012F;
        this.leftWingOuter.zRot = 0.10F - wingFlap * 0.03F - wingBeatPrimary * 0.045F;
        this.rightWingOuter.xRot = 0.03F + wingRipple * 0.02F - wingBeatSecondary * 0.010F;
        this.rightWingOuter.yRot = 0.14F - wingDrift * 0.07F - wingFlap * 0.02F - wingBeatPrimary * 0.012F;
        this.rightWingOuter.zRot = -0.10F + wingFlap * 0.03F + wingBeatPrimary * 0.045F;

        // Only the tips use the tertiary beat, which gives them a slightly different rhythm from
        // the segments inward of them.
        this.leftWingTip.xRot = 0.07065F + wingRipple * 0.03F - wingBeatSecondary * 0.015F;
        this.leftWingTip.yRot = 0.28787F + wingDrift * 0.04F - wingFlap * 0.02F + wingBeatTertiary * 0.03F;
        this.leftWingTip.zRot = 0.21261F + wingFlap * 0.02F - wingDrift * 0.02F + wingBeatPrimary * 0.05F + wingBeatTertiary * 0.02F;
        this.rightWingTip.xRot = 0.07065F + wingRipple * 0.03F - wingBeatSecondary * 0.015F;
        this.rightWingTip.yRot = -0.28787F - wingDrift * 0.04F + wingFlap * 0.02F - wingBeatTertiary * 0.03F;
        this.rightWingTip.zRot = -0.21261F - wingFlap * 0.02F + wingDrift * 0.02F - wingBeatPrimary * 0.05F - wingBeatTertiary * 0.02F;

        // These relative offsets are safe to apply each frame because every wing rotation they
        // touch was assigned absolutely just above; they spread the wings a little wider while a
        // target is set.
        if (attacking) {
            this.leftWing.yRot -= 0.02F;
            this.rightWing.yRot += 0.02F;
            this.leftWing.zRot -= 0.03F;
            this.rightWing.zRot += 0.03F;
            this.leftWingUpper.zRot -= 0.03F;
            this.rightWingUpper.zRot += 0.03F;
            this.leftWingMid.zRot -= 0.02F;
            this.rightWingMid.zRot += 0.02F;
            this.leftWingTip.yRot += 0.04F;
            this.rightWingTip.yRot -= 0.04F;
        }

        // The two rings on each leg spin in opposite directions, the lower one 1.15 times as fast,
        // and the left leg reverses the right's directions. Small sine and cosine terms wobble the
        // tilts.
        this.rightHaloUpper.xRot = 0.12F;
        this.rightHaloUpper.yRot = haloSpin;
        this.rightHaloUpper.zRot = 0.42F + Mth.sin(ageInTicks * 0.09F) * 0.04F;
        this.rightHaloLower.xRot = -0.08F;
        this.rightHaloLower.yRot = -haloSpin * 1.15F;
        this.rightHaloLower.zRot = -0.34F + Mth.cos(ageInTicks * 0.11F) * 0.04F;
        this.leftHaloUpper.xRot = 0.12F;
        this.leftHaloUpper.yRot = -haloSpin;
        this.leftHaloUpper.zRot = -0.42F - Mth.sin(ageInTicks * 0.09F) * 0.04F;
        this.leftHaloLower.xRot = -0.08F;
        this.leftHaloLower.yRot = haloSpin * 1.15F;
        this.leftHaloLower.zRot = 0.34F - Mth.cos(ageInTicks * 0.11F) * 0.04F;
    }

    /**
     * Only the six root parts are drawn directly; their children, such as flames, cape, wings,
     * pauldrons and rings, are drawn through their parents with the same light, overlay and color.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        this.head.render(poseStack, buffer, packedLight, packedOverlay, color);
        this.body.render(poseStack, buffer, packedLight, packedOverlay, color);
        this.rightArm.render(poseStack, buffer, packedLight, packedOverlay, color);
        this.leftArm.render(poseStack, buffer, packedLight, packedOverlay, color);
        this.rightLeg.render(poseStack, buffer, packedLight, packedOverlay, color);
        this.leftLeg.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    /**
     * Applies the chosen arm's pivot and rotation to the pose stack so a held item follows the
     * animated arm; any arm other than RIGHT uses the left arm.
     */
    @Override
    public void translateToHand(HumanoidArm arm, PoseStack poseStack) {
        if (arm == HumanoidArm.RIGHT) {
            this.rightArm.translateAndRotate(poseStack);
        } else {
            this.leftArm.translateAndRotate(poseStack);
        }
    }
}
