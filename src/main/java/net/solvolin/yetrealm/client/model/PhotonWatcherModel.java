/*
 * Defines and animates the part tree for an entity with a laser. createBodyLayer builds a
 * 256×256-textured mesh with a body, a head, a tail and three ribbon chains, and the constructor
 * looks up the baked parts by those same names. Every part hangs under "body", so moving body
 * carries the whole model and renderToBuffer only needs to draw that subtree. Each frame,
 * setupAnim first resets every pose. It then adds sine-driven idle motion from ageInTicks and
 * scales or shifts head parts from the entity's laser charge, active flag and intensity. While the
 * laser charges or fires, the head aims at the laser target instead of the look direction.
 */
package net.solvolin.yetrealm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.entity.custom.PhotonWatcher;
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
import net.minecraft.world.phys.Vec3;

/**
 * T is bound to PhotonWatcher so that setupAnim can read the laser accessors straight from the
 * entity.
 */
public class PhotonWatcherModel<T extends PhotonWatcher> extends EntityModel<T> {

    /**
     * Layer key for this model: namespace yetrealm, path photon_watcher, layer name main.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "photon_watcher"), "main");

    // Root
    private final ModelPart body;

    // Body parts
    private final ModelPart bodyCore;
    private final ModelPart bodyInner;
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    private final ModelPart dorsalFront;
    private final ModelPart dorsalMid;
    private final ModelPart dorsalRear;
    private final ModelPart ventralLeft;
    private final ModelPart ventralRight;

    // Head parts
    private final ModelPart headRoot;
    private final ModelPart headShell;
    private final ModelPart frameOuter;
    private final ModelPart frameMid;
    private final ModelPart frameInner;
    private final ModelPart emitter;
    private final ModelPart emitterCore;
    private final ModelPart nodeTop;
    private final ModelPart nodeBottom;
    private final ModelPart nodeLeft;
    private final ModelPart nodeRight;

    // Tail parts
    private final ModelPart tailRoot;
    private final ModelPart tailMid;
    private final ModelPart tailTip;
    private final ModelPart tailFinTop;
    private final ModelPart tailFinBottom;
    /**
     * Each ribbon bundles its base, mid and tip parts with the phase and lean that animateRibbon
     * reads, so all three chains share one animation routine.
     */
    private final Ribbon ribbonLeft;
    private final Ribbon ribbonRight;
    private final Ribbon ribbonCenter;

    /**
     * Expects the part baked from createBodyLayer. Every getChild name and nesting level below
     * must match that definition, or the lookup fails when the model is built.
     */
    public PhotonWatcherModel(ModelPart root) {
        // Translucent entity rendering blends texture alpha instead of cutting it out.
        super(RenderType::entityTranslucent);
        // Only body is kept from the root. Every other part descends from it, so the pose reset
        // and rendering both go through this one field.
        this.body = root.getChild("body");

        // body children
        this.bodyCore = this.body.getChild("body_core");
        this.bodyInner = this.body.getChild("body_inner");
        this.leftWing = this.body.getChild("left_wing");
        this.rightWing = this.body.getChild("right_wing");
        this.dorsalFront = this.body.getChild("dorsal_front");
        this.dorsalMid = this.body.getChild("dorsal_mid");
        this.dorsalRear = this.body.getChild("dorsal_rear");
        this.ventralLeft = this.body.getChild("ventral_left");
        this.ventralRight = this.body.getChild("ventral_right");

        // head children
        this.headRoot = this.body.getChild("head_root");
        this.headShell = this.headRoot.getChild("head_shell");
        this.frameOuter = this.headRoot.getChild("frame_outer");
        this.frameMid = this.headRoot.getChild("frame_mid");
        this.frameInner = this.headRoot.getChild("frame_inner");
        this.emitter = this.headRoot.getChild("emitter");
        // emitter_core nests under emitter rather than head_root, so it inherits the emitter's z
        // shift and scale.
        this.emitterCore = this.emitter.getChild("emitter_core");
        this.nodeTop = this.headRoot.getChild("node_top");
        this.nodeBottom = this.headRoot.getChild("node_bottom");
        this.nodeLeft = this.headRoot.getChild("node_left");
        this.nodeRight = this.headRoot.getChild("node_right");

        // tail children (nested: root → mid → tip)
        this.tailRoot = this.body.getChild("tail_root");
        this.tailMid = this.tailRoot.getChild("tail_mid");
        this.tailTip = this.tailMid.getChild("tail_tip");
        this.tailFinTop = this.tailRoot.getChild("tail_fin_top");
        this.tailFinBottom = this.tailRoot.getChild("tail_fin_bottom");
        // Phases 0, 1.4 and 2.7 offset each ribbon's waves so the ribbons don't swing in step.
        // Lean −1 and +1 flip the sideways terms between left and right, and lean 0 removes those
        // terms for the center ribbon.
        this.ribbonLeft = bindRibbon(this.tailTip, "ribbon_left", 0.0F, -1.0F);
        this.ribbonRight = bindRibbon(this.tailTip, "ribbon_right", 1.4F, 1.0F);
        this.ribbonCenter = bindRibbon(this.tailTip, "ribbon_center", 2.7F, 0.0F);
    }

    /* ------------------------------------------------------------
     * Model definition
     * Texture atlas: 256 × 256
     * ------------------------------------------------------------ */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // body — offset [0, 18, 0], no rotation
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, 18.0F, 0.0F));

        // ── BODY CLUSTER ──
        // body_core — tex(0,64), origin[-5,-4,-8.5], size[10,8,14], no inflate
        body.addOrReplaceChild("body_core",
                CubeListBuilder.create()
                        .texOffs(0, 64)
                        .addBox(-5.0F, -4.0F, -8.5F, 10.0F, 8.0F, 14.0F, new CubeDeformation(0.0F)),
                PartPose.ZERO);

        // body_inner — tex(52,64), origin[-3.5,-3,-6.6], size[7,6,10], no inflate
        body.addOrReplaceChild("body_inner",
                CubeListBuilder.create()
                        .texOffs(52, 64)
                        .addBox(-3.5F, -3.0F, -6.6F, 7.0F, 6.0F, 10.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, -0.4F));

        // left_wing — tex(92,60), origin[0,-0.5,-5], size[9,1,10], no inflate
        // pivot [4.8, 0, -0.4], rotation: pitch=0.16, yaw=0.28, roll=-0.38
        body.addOrReplaceChild("left_wing",
                CubeListBuilder.create()
                        .texOffs(92, 60)
                        .addBox(0.0F, -0.5F, -5.0F, 9.0F, 1.0F, 10.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(4.8F, 0.0F, -0.4F, 0.16F, 0.28F, -0.38F));

        // right_wing (mirror) — tex(92,60), origin[-9,-0.5,-5], size[9,1,10], no inflate
        // pivot [-4.8, 0, -0.4], rotation: pitch=-0.16, yaw=-0.28, roll=0.38
        body.addOrReplaceChild("right_wing",
                CubeListBuilder.create()
                        .texOffs(92, 60).mirror()
                        .addBox(-9.0F, -0.5F, -5.0F, 9.0F, 1.0F, 10.0F, new CubeDeformation(0.0F)).mirror(false),
                PartPose.offsetAndRotation(-4.8F, 0.0F, -0.4F, -0.16F, -0.28F, 0.38F));

        // dorsal_front — tex(0,96), origin[-1,-6,-1], size[2,6,5], no inflate
        // pivot [0.6, -2.7, -4.6], rotation: pitch=-0.28, yaw=0.16, roll=0
        body.addOrReplaceChild("dorsal_front",
                CubeListBuilder.create()
                        .texOffs(0, 96)
                        .addBox(-1.0F, -6.0F, -1.0F, 2.0F, 6.0F, 5.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.6F, -2.7F, -4.6F, -0.28F, 0.16F, 0.0F));

        // dorsal_mid — tex(16,96), origin[-1.3,-7,-1], size[2,7,6], no inflate
        // pivot [-0.4, -2.8, 0.2], rotation: pitch=-0.14, yaw=-0.06, roll=0
        body.addOrReplaceChild("dorsal_mid",
                CubeListBuilder.create()
                        .texOffs(16, 96)
                        .addBox(-1.3F, -7.0F, -1.0F, 2.0F, 7.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-0.4F, -2.8F, 0.2F, -0.14F, -0.06F, 0.0F));

        // dorsal_rear — tex(34,96), origin[-1,-5,-1], size[2,5,5], no inflate
        // pivot [0.4, -2, 4.6], rotation: pitch=0.22, yaw=-0.12, roll=0
        body.addOrReplaceChild("dorsal_rear",
                CubeListBuilder.create()
                        .texOffs(34, 96)
                        .addBox(-1.0F, -5.0F, -1.0F, 2.0F, 5.0F, 5.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.4F, -2.0F, 4.6F, 0.22F, -0.12F, 0.0F));

        // ventral_left — tex(52,96), origin[0,-0.5,-3.5], size[6,1,8], no inflate
        // pivot [1.8, 3.4, 1.5], rotation: pitch=0.52, yaw=0.34, roll=0.28
        body.addOrReplaceChild("ventral_left",
                CubeListBuilder.create()
                        .texOffs(52, 96)
                        .addBox(0.0F, -0.5F, -3.5F, 6.0F, 1.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(1.8F, 3.4F, 1.5F, 0.52F, 0.34F, 0.28F));

        // ventral_right — tex(52,96) mirror, origin[-6,-0.5,-3.5], size[6,1,8], no inflate
        // pivot [-1.8, 3.4, 1.5], rotation: pitch=0.52, yaw=-0.34, roll=-0.28
        body.addOrReplaceChild("ventral_right",
                CubeListBuilder.create()
                        .texOffs(52, 96).mirror()
                        .addBox(-6.0F, -0.5F, -3.5F, 6.0F, 1.0F, 8.0F, new CubeDeformation(0.0F)).mirror(false),
                PartPose.offsetAndRotation(-1.8F, 3.4F, 1.5F, 0.52F, -0.34F, -0.28F));

        // ── HEAD ASSEMBLY ──
        // head_root — pure pivot, no cubes. pivot [0, -0.4, -8.7]
        PartDefinition headRoot = body.addOrReplaceChild("head_root",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, -0.4F, -8.7F));

        // head_shell — tex(0,0), origin[-5.5,-5.5,-2], size[11,11,4], no inflate (pivot = parent pivot)
        headRoot.addOrReplaceChild("head_shell",
                CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-5.5F, -5.5F, -2.0F, 11.0F, 11.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.ZERO);

        // frame_outer — tex(48,0), origin[-7,-7,-1.5], size[14,14,3], no inflate
        // pivot [0, 0, 1]
        headRoot.addOrReplaceChild("frame_outer",
                CubeListBuilder.create()
                        .texOffs(48, 0)
                        .addBox(-7.0F, -7.0F, -1.5F, 14.0F, 14.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 1.0F));

        // frame_mid — tex(0,40), origin[-5,-5,-1.2], size[10,10,2], no inflate
        // pivot [0, 0, -0.2]
        headRoot.addOrReplaceChild("frame_mid",
                CubeListBuilder.create()
                        .texOffs(0, 40)
                        .addBox(-5.0F, -5.0F, -1.2F, 10.0F, 10.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, -0.2F));

        // frame_inner — tex(32,40), origin[-3,-3,-1], size[6,6,2], no inflate
        // pivot [0, 0, -1.1]
        headRoot.addOrReplaceChild("frame_inner",
                CubeListBuilder.create()
                        .texOffs(32, 40)
                        .addBox(-3.0F, -3.0F, -1.0F, 6.0F, 6.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, -1.1F));

        // emitter — tex(56,40), origin[-1.8,-1.8,-3.8], size[4,4,4], no inflate
        // pivot [0, 0, 0] — parent is head_root
        PartDefinition emitter = headRoot.addOrReplaceChild("emitter",
                CubeListBuilder.create()
                        .texOffs(56, 40)
                        .addBox(-1.8F, -1.8F, -3.8F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.ZERO);

        // emitter_core — tex(74,40), origin[-1.2,-1.2,-4.4], size[3,3,2], no inflate
        emitter.addOrReplaceChild("emitter_core",
                CubeListBuilder.create()
                        .texOffs(74, 40)
                        .addBox(-1.2F, -1.2F, -4.4F, 3.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.ZERO);

        // node_top — tex(86,40), origin[-1,-1,-1.2], size[2,2,2], no inflate
        // pivot [0, -3.8, -0.2]
        headRoot.addOrReplaceChild("node_top",
                CubeListBuilder.create()
                        .texOffs(86, 40)
                        .addBox(-1.0F, -1.0F, -1.2F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -3.8F, -0.2F));

        // node_bottom — tex(86,40), origin[-1,-1,-1.2], size[2,2,2], no inflate
        // pivot [0, 3.8, -0.2]
        headRoot.addOrReplaceChild("node_bottom",
                CubeListBuilder.create()
                        .texOffs(86, 40)
                        .addBox(-1.0F, -1.0F, -1.2F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 3.8F, -0.2F));

        // node_left — tex(94,40), origin[-1,-1,-1.2], size[2,2,2], no inflate
        // pivot [-3.8, 0, -0.2]
        headRoot.addOrReplaceChild("node_left",
                CubeListBuilder.create()
                        .texOffs(94, 40)
                        .addBox(-1.0F, -1.0F, -1.2F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offset(-3.8F, 0.0F, -0.2F));

        // node_right — tex(94,40), origin[-1,-1,-1.2], size[2,2,2], no inflate
        // pivot [3.8, 0, -0.2]
        headRoot.addOrReplaceChild("node_right",
                CubeListBuilder.create()
                        .texOffs(94, 40)
                        .addBox(-1.0F, -1.0F, -1.2F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offset(3.8F, 0.0F, -0.2F));

        // ── TAIL ASSEMBLY ──
        // tail_root — tex(80,0), origin[-3,-3,0], size[6,6,8], no inflate
        // pivot [0, 0, 5.6], no rotation
        PartDefinition tailRoot = body.addOrReplaceChild("tail_root",
                CubeListBuilder.create()
                        .texOffs(80, 0)
                        .addBox(-3.0F, -3.0F, 0.0F, 6.0F, 6.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 5.6F));

        // tail_mid — tex(80,20), origin[-2.2,-2.2,0], size[4,4,8], no inflate
        // pivot [0, 0, 7.2] relative to tail_root, pitch=0.14
        PartDefinition tailMid = tailRoot.addOrReplaceChild("tail_mid",
                CubeListBuilder.create()
                        .texOffs(80, 20)
                        .addBox(-2.2F, -2.2F, 0.0F, 4.0F, 4.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 7.2F, 0.14F, 0.0F, 0.0F));

        // tail_tip — tex(80,34), origin[-1.5,-1.5,0], size[3,3,7], no inflate
        // pivot [0, 0, 7.0] relative to tail_mid, pitch=0.18
        PartDefinition tailTip = tailMid.addOrReplaceChild("tail_tip",
                CubeListBuilder.create()
                        .texOffs(80, 34)
                        .addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 7.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 7.0F, 0.18F, 0.0F, 0.0F));

        // tail_fin_top — tex(80,46), origin[-1,-5,1], size[2,5,11], no inflate
        // pivot [0, -1.6, 0], rotation: pitch=-0.18, yaw=0, roll=0
        tailRoot.addOrReplaceChild("tail_fin_top",
                CubeListBuilder.create()
                        .texOffs(80, 46)
                        .addBox(-1.0F, -5.0F, 1.0F, 2.0F, 5.0F, 11.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -1.6F, 0.0F, -0.18F, 0.0F, 0.0F));

        // tail_fin_bottom — tex(106,46), origin[-1,0,1], size[2,5,11], no inflate
        // pivot [0, 1.6, 0], rotation: pitch=0.18, yaw=0, roll=0
        tailRoot.addOrReplaceChild("tail_fin_bottom",
                CubeListBuilder.create()
                        .texOffs(106, 46)
                        .addBox(-1.0F, 0.0F, 1.0F, 2.0F, 5.0F, 11.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 1.6F, 0.0F, 0.18F, 0.0F, 0.0F));

        // Ribbons attach near the far end of the 7-deep tail_tip box (z 6.2 to 6.6), with mirrored
        // offsets and angles for left and right. These names must match the bindRibbon calls in
        // the constructor.
        addRibbon(tailTip, "ribbon_left", 2.3F, -0.8F, 6.2F, 0.16F, 0.46F, -0.18F);
        addRibbon(tailTip, "ribbon_right", -2.3F, -0.4F, 6.2F, -0.14F, -0.46F, 0.18F);
        addRibbon(tailTip, "ribbon_center", 0.2F, 0.6F, 6.6F, 0.08F, 0.0F, 0.02F);

        // The 256×256 texture size must cover every texOffs used above, down to the ribbon strips
        // at row 112.
        return LayerDefinition.create(mesh, 256, 256);
    }

    /**
     * Builds one ribbon as three 1×1×8 segments, base → mid → tip, each extending along +z from
     * its pivot. Each child pivots at z 7.8, so consecutive segments overlap by 0.2. The small
     * rest pitch and roll of mid and tip add onto the base angle, giving a built-in curl. The
     * child names mid and tip are what bindRibbon looks up.
     */
    private static void addRibbon(PartDefinition parent, String name, float x, float y, float z,
                                  float xRot, float yRot, float zRot) {
        PartDefinition base = parent.addOrReplaceChild(name,
                CubeListBuilder.create()
                        .texOffs(0, 112)
                        .addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot));

        PartDefinition mid = base.addOrReplaceChild("mid",
                CubeListBuilder.create()
                        .texOffs(10, 112)
                        .addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 7.8F, 0.12F, 0.0F, 0.04F));

        mid.addOrReplaceChild("tip",
                CubeListBuilder.create()
                        .texOffs(20, 112)
                        .addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 7.8F, 0.16F, 0.0F, 0.05F));
    }

    /* ------------------------------------------------------------
     * Animation
     * ------------------------------------------------------------ */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Restores body and every descendant to its baked pose. Without this, the += adjustments
        // below would accumulate frame after frame. Scale fields are set with = below, so they
        // cannot build up either.
        this.body.getAllParts().forEach(ModelPart::resetPose);

        // Procedural motion only.
        float bob = Mth.sin(ageInTicks * 0.15F) * 0.55F;
        float sway = Mth.sin(ageInTicks * 0.10F) * 0.18F;
        float drift = Mth.cos(ageInTicks * 0.13F) * 0.12F;
        float finWave = Mth.sin(ageInTicks * 0.24F) * 0.20F;
        float charge = entity.getLaserChargeProgress();
        // active is a 0/1 factor, so laser-on terms below are multiplied in rather than branched
        // on. charge and intensity scale their terms linearly.
        float active = entity.isLaserActive() ? 1.0F : 0.0F;
        float intensity = entity.getLaserIntensity();
        // Head angles default to the look direction passed in, in degrees.
        float desiredHeadYaw = netHeadYaw;
        float desiredHeadPitch = headPitch;

        // While charging or firing, aim the head at the laser target instead of the look direction
        if (entity.isLaserCharging() || entity.isLaserActive()) {
            Vec3 muzzle = entity.getLaserMuzzlePosition(1.0F);
            Vec3 delta = entity.getLaserTargetPoint().subtract(muzzle);
            double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
            // When the target is almost straight above or below the muzzle, or at it, atan2 would
            // be unstable, so the look angles are kept.
            if (delta.lengthSqr() > 1.0E-4 && horizontal > 1.0E-4) {
                // Yaw follows the world convention where 0 faces +z. For a target along +x,
                // atan2(1, 0) is 90°, so worldYaw is −90. Pitch comes out negative when the target
                // is above.
                float worldYaw = (float) -(Math.atan2(delta.x, delta.z) * 180.0 / Math.PI);
                float worldPitch = (float) -(Math.atan2(delta.y, horizontal) * 180.0 / Math.PI);
                // Yaw becomes relative to the body by subtracting yRot and wrapping into ±180,
                // e.g. −90 − 170 = −260 → 100. Pitch stays a world angle.
                desiredHeadYaw = Mth.wrapDegrees(worldYaw - entity.getYRot());
                desiredHeadPitch = worldPitch;
            }
        }

        // Offsets are in model pixels (1/16 block), and positive y points down. Because every part
        // sits under body, these lines move the whole model.
        this.body.y += bob;
        this.body.x += sway * 0.55F;
        this.body.z += drift * 0.85F;
        this.body.yRot += sway * 0.18F;
        this.body.xRot += drift * 0.06F;

        this.bodyCore.yRot += sway * 0.25F;
        this.bodyCore.xRot += drift * 0.12F;
        this.bodyInner.yRot -= sway * 0.18F;
        this.bodyInner.zRot += drift * 0.16F;
        // The inner body swells slightly with laser intensity: at intensity 1 the scales are 1.03,
        // 1.06 and 1.04, and at 0 they are all 0.98.
        this.bodyInner.xScale = 0.98F + intensity * 0.05F;
        this.bodyInner.yScale = 0.98F + intensity * 0.08F;
        this.bodyInner.zScale = 0.98F + intensity * 0.06F;

        // The rest roll is −0.38, so after subtracting another 0.38 the left wing rolls to −0.76 ±
        // 0.11 (finWave's ±0.20 × 0.55). The right wing mirrors this with opposite signs. The
        // ventral fins settle at ±(0.52 ± 0.07) the same way.
        this.leftWing.zRot -= 0.38F + finWave * 0.55F;
        this.leftWing.yRot += sway * 0.34F;
        this.rightWing.zRot += 0.38F + finWave * 0.55F;
        this.rightWing.yRot -= sway * 0.34F;
        this.ventralLeft.zRot += 0.24F + finWave * 0.35F;
        this.ventralRight.zRot -= 0.24F + finWave * 0.35F;

        // Each dorsal fin nods at its own rate and phase. The front fin also gets a constant −0.12
        // pitch bias and the rear fin +0.08.
        this.dorsalFront.xRot -= 0.12F + Mth.sin(ageInTicks * 0.21F + 0.3F) * 0.12F;
        this.dorsalMid.xRot += Mth.cos(ageInTicks * 0.19F + 0.8F) * 0.10F;
        this.dorsalRear.xRot += 0.08F + Mth.sin(ageInTicks * 0.23F + 1.4F) * 0.10F;

        // Converts degrees to radians and applies only part of the angle. The gain is 0.72, rising
        // to 0.84 at charge 1, so a 50° yaw gives 36° idle and 42° fully charged. Pitch uses a
        // gain of 0.60 to 0.70.
        this.headRoot.yRot += desiredHeadYaw * ((float) Math.PI / 180.0F) * (0.72F + charge * 0.12F);
        this.headRoot.xRot += desiredHeadPitch * ((float) Math.PI / 180.0F) * (0.60F + charge * 0.10F);
        // head_root already inherits the body bob; this adds another 5% on top.
        this.headRoot.y += bob * 0.05F;

        // The shell grows by up to 4% with charge and 3% more while active, e.g. 1.07 on x and y
        // at charge 1 with the laser on.
        this.headShell.xScale = 1.0F + charge * 0.04F + active * 0.03F;
        this.headShell.yScale = 1.0F + charge * 0.04F + active * 0.03F;
        this.headShell.zScale = 1.0F + charge * 0.03F;

        // resetPose restores the rest z of 1.0, and then 1.0 is added again. The frame therefore
        // sits at z 2.0 idle and 3.45 at charge 1 while active. frame_mid and frame_inner likewise
        // settle at −0.4 and −2.2 before their charge terms.
        this.frameOuter.z += 1.0F + charge * 1.1F + active * 0.35F;
        this.frameOuter.xScale = 1.0F + charge * 0.11F + active * 0.06F;
        this.frameOuter.yScale = 1.0F + charge * 0.11F + active * 0.06F;

        this.frameMid.z += -0.2F + charge * 0.75F + active * 0.22F;
        this.frameMid.xScale = 1.0F + charge * 0.08F + active * 0.04F;
        this.frameMid.yScale = 1.0F + charge * 0.08F + active * 0.04F;

        this.frameInner.z += -1.1F + charge * 0.35F;
        this.frameInner.xScale = 1.0F + charge * 0.05F;
        this.frameInner.yScale = 1.0F + charge * 0.05F;

        // emitterPulse runs from 0 to 1, cycling about every 9.7 ticks while active and about
        // every 15.7 ticks otherwise.
        float emitterPulse = 0.5F + 0.5F * Mth.sin(ageInTicks * (active > 0.0F ? 0.65F : 0.40F));
        // The emitter slides along z by up to 1.15, reached at charge 1 with the laser on.
        this.emitter.z += charge * 0.85F + active * 0.30F;
        this.emitter.xScale = 1.0F + intensity * 0.20F + emitterPulse * 0.04F;
        this.emitter.yScale = 1.0F + intensity * 0.20F + emitterPulse * 0.04F;
        this.emitter.zScale = 1.0F + intensity * 0.30F;
        // These scales multiply with the parent emitter's. At intensity 1, the core's x scale of
        // 1.26 times the emitter's 1.20–1.24 gives roughly 1.51–1.56 overall.
        this.emitterCore.xScale = 0.94F + intensity * 0.32F;
        this.emitterCore.yScale = 0.94F + intensity * 0.32F;
        this.emitterCore.zScale = 0.94F + intensity * 0.45F;

        // nodePulse spans 0.12–0.24 from the pulse, plus up to 0.18 from charge, for at most 0.42.
        // Each node moves that far away from the head centre along its own axis, which keeps the
        // four symmetric.
        float nodePulse = 0.12F + emitterPulse * 0.12F + charge * 0.18F;
        this.nodeTop.y -= nodePulse;
        this.nodeBottom.y += nodePulse;
        this.nodeLeft.x -= nodePulse;
        this.nodeRight.x += nodePulse;
        this.nodeTop.zRot += sway * 0.10F;
        this.nodeBottom.zRot -= sway * 0.10F;
        this.nodeLeft.yRot -= sway * 0.18F;
        this.nodeRight.yRot += sway * 0.18F;

        // tailWave stays between 0.02 and 0.30, so the tail root always pitches the same way.
        // tailWave2 swings ±0.18 and reaches ±0.225 at the tip. Rotations compound down root → mid
        // → tip because each part is a child of the previous one.
        float tailWave = 0.16F + Mth.sin(ageInTicks * 0.18F + 0.4F) * 0.14F;
        float tailWave2 = Mth.sin(ageInTicks * 0.22F + 1.2F) * 0.18F;
        this.tailRoot.xRot += tailWave;
        this.tailRoot.yRot += sway * 0.14F;
        this.tailMid.xRot += tailWave2;
        this.tailMid.yRot += sway * 0.16F;
        this.tailTip.xRot += tailWave2 * 1.25F;
        this.tailTip.yRot -= sway * 0.18F;

        // The top and bottom fins move apart as tailWave grows, starting from their ±0.18 rest
        // pitches.
        this.tailFinTop.xRot -= 0.10F + tailWave * 0.32F;
        this.tailFinBottom.xRot += 0.10F + tailWave * 0.32F;
        animateRibbon(this.ribbonLeft, ageInTicks, charge, active);
        animateRibbon(this.ribbonRight, ageInTicks, charge, active);
        // The center ribbon sees 60% of charge and 85% of active, so it flares less than the side
        // pair.
        animateRibbon(this.ribbonCenter, ageInTicks, charge * 0.6F, active * 0.85F);
    }

    /**
     * waveA (±0.24) and waveB (±0.20) drive every segment, shifted by the ribbon's phase. flare
     * adds a steady bend that reaches 0.26 at charge 1 with the laser on. Pitch gains grow from
     * base to tip (0.65, 0.82, 1.05), and since each segment is a child of the last, the tip bends
     * most. Every roll term and the yaw flare term is multiplied by lean, so they vanish for the
     * center ribbon.
     */
    private static void animateRibbon(Ribbon ribbon, float ageInTicks, float charge, float active) {
        float waveA = Mth.sin(ageInTicks * 0.18F + ribbon.phase) * 0.24F;
        float waveB = Mth.cos(ageInTicks * 0.21F + ribbon.phase * 1.3F) * 0.20F;
        float flare = charge * 0.16F + active * 0.10F;
        ribbon.base.xRot += waveA * 0.65F + flare * 0.20F;
        ribbon.base.yRot += waveB * 0.45F + ribbon.lean * flare * 0.18F;
        ribbon.base.zRot += ribbon.lean * (waveA * 0.26F + flare * 0.10F);

        ribbon.mid.xRot += waveB * 0.82F + flare * 0.22F;
        ribbon.mid.yRot += waveA * 0.48F;
        ribbon.mid.zRot += ribbon.lean * (waveB * 0.24F + flare * 0.08F);

        ribbon.tip.xRot += waveA * 1.05F + flare * 0.26F;
        ribbon.tip.yRot += waveB * 0.54F;
        ribbon.tip.zRot += ribbon.lean * (waveA * 0.28F + flare * 0.12F);
    }

    /**
     * Relies on the names addRibbon gives: the named part under tail_tip, then mid, then tip.
     */
    private static Ribbon bindRibbon(ModelPart tailTip, String name, float phase, float lean) {
        ModelPart base = tailTip.getChild(name);
        ModelPart mid = base.getChild("mid");
        ModelPart tip = mid.getChild("tip");
        return new Ribbon(base, mid, tip, phase, lean);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        this.body.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    /**
     * Immutable holder for one ribbon's three chained parts, its wave phase offset and its
     * sideways sign.
     */
    private record Ribbon(ModelPart base, ModelPart mid, ModelPart tip, float phase, float lean) {
    }
}
