/*
 * Builds and animates a translucent, blob-shaped entity model: a central mass ringed by lobes, two
 * membranes, a nucleus holding a heart, four pods, an enclosing shell with four bubbles, and eight
 * jointed tendrils. createBodyLayer defines every part on a 128x128 texture, and the constructor
 * looks the same parts up again by their string names, so a name changed in one place but not the
 * other makes getChild throw. Each frame setupAnim resets all poses and then adds sine and cosine
 * motion driven by ageInTicks. renderToBuffer then draws the root-level parts one by one; nested
 * parts follow their parents.
 */
package net.solvolin.yetrealm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.entity.custom.MeteorStalker;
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

public class MeteorStalkerModel<T extends MeteorStalker> extends EntityModel<T> {
    /**
     * Key for this model's single "main" layer under the "yetrealm" namespace, pairing the layer
     * definition with the baked root handed to the constructor.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("yetrealm", "meteor_stalker"), "main");

    /**
     * Kept only so setupAnim can reach every descendant part, including the nested heart and
     * tendril segments, to reset their poses.
     */
    private final ModelPart root;
    private final ModelPart mass;
    private final ModelPart upperLobe;
    private final ModelPart lowerLobe;
    private final ModelPart frontLobe;
    private final ModelPart rearLobe;
    private final ModelPart leftLobe;
    private final ModelPart rightLobe;
    private final ModelPart membraneFront;
    private final ModelPart membraneBack;
    private final ModelPart nucleus;
    /**
     * Child of the nucleus, so it inherits the nucleus offset, rotation and scale and is drawn
     * when the nucleus is drawn.
     */
    private final ModelPart heart;
    private final ModelPart podA;
    private final ModelPart podB;
    private final ModelPart podC;
    private final ModelPart podD;
    private final ModelPart shell;
    private final ModelPart shellBubbleA;
    private final ModelPart shellBubbleB;
    private final ModelPart shellBubbleC;
    private final ModelPart shellBubbleD;
    /**
     * Eight root-level tendril chains, each carrying its own phase and lean for setupAnim.
     */
    private final Tendril[] tendrils;

    public MeteorStalkerModel(ModelPart root) {
        // Translucent render type, so texture alpha on the outer shell can let the inner lobes,
        // nucleus and pods show through.
        super(RenderType::entityTranslucent);
        this.root = root;
        this.mass = root.getChild("mass");
        this.upperLobe = root.getChild("upper_lobe");
        this.lowerLobe = root.getChild("lower_lobe");
        this.frontLobe = root.getChild("front_lobe");
        this.rearLobe = root.getChild("rear_lobe");
        this.leftLobe = root.getChild("left_lobe");
        this.rightLobe = root.getChild("right_lobe");
        this.membraneFront = root.getChild("membrane_front");
        this.membraneBack = root.getChild("membrane_back");
        this.nucleus = root.getChild("nucleus");
        this.heart = this.nucleus.getChild("heart");
        this.podA = root.getChild("pod_a");
        this.podB = root.getChild("pod_b");
        this.podC = root.getChild("pod_c");
        this.podD = root.getChild("pod_d");
        this.shell = root.getChild("shell");
        this.shellBubbleA = root.getChild("shell_bubble_a");
        this.shellBubbleB = root.getChild("shell_bubble_b");
        this.shellBubbleC = root.getChild("shell_bubble_c");
        this.shellBubbleD = root.getChild("shell_bubble_d");
        // Phases run from 0 to 5.7 radians, spread across roughly one full sine cycle, so the
        // tendrils wave out of step; lean alternates +1 and -1 so neighbouring tendrils twist in
        // opposite directions.
        this.tendrils = new Tendril[] {
                bindTendril(root, "tendril_a", 0.0F, 1.0F),
                bindTendril(root, "tendril_b", 0.9F, -1.0F),
                bindTendril(root, "tendril_c", 1.8F, 1.0F),
                bindTendril(root, "tendril_d", 2.6F, -1.0F),
                bindTendril(root, "tendril_e", 3.5F, 1.0F),
                bindTendril(root, "tendril_f", 4.2F, -1.0F),
                bindTendril(root, "tendril_g", 5.0F, 1.0F),
                bindTendril(root, "tendril_h", 5.7F, -1.0F)
        };
    }

    /**
     * Coordinates are in model pixels; most body parts pivot near y 18, and each CubeDeformation
     * inflates a box outward without changing its texture mapping.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The box spans -5 to 5 around its pivot, so the core covers y 13 to 23 before its 0.6
        // inflation.
        root.addOrReplaceChild("mass", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-5.0F, -5.0F, -5.0F, 10.0F, 10.0F, 10.0F, new CubeDeformation(0.6F)),
                PartPose.offset(0.0F, 18.0F, 0.0F));

        root.addOrReplaceChild("upper_lobe", CubeListBuilder.create()
                .texOffs(40, 0)
                .addBox(-4.0F, -3.0F, -4.0F, 8.0F, 6.0F, 8.0F, new CubeDeformation(0.9F)),
                PartPose.offset(0.5F, 13.9F, -0.6F));

        root.addOrReplaceChild("lower_lobe", CubeListBuilder.create()
                .texOffs(72, 0)
                .addBox(-4.0F, -2.0F, -4.0F, 8.0F, 5.0F, 8.0F, new CubeDeformation(0.75F)),
                PartPose.offset(-0.7F, 22.3F, 1.0F));

        root.addOrReplaceChild("front_lobe", CubeListBuilder.create()
                .texOffs(0, 24)
                .addBox(-3.5F, -3.5F, -3.0F, 7.0F, 7.0F, 4.0F, new CubeDeformation(0.55F)),
                PartPose.offset(0.8F, 18.2F, -5.9F));

        root.addOrReplaceChild("rear_lobe", CubeListBuilder.create()
                .texOffs(24, 24)
                .addBox(-4.0F, -3.0F, -1.0F, 8.0F, 6.0F, 5.0F, new CubeDeformation(0.6F)),
                PartPose.offset(-0.2F, 18.5F, 5.0F));

        root.addOrReplaceChild("left_lobe", CubeListBuilder.create()
                .texOffs(52, 24)
                .addBox(0.0F, -3.0F, -3.5F, 4.0F, 6.0F, 7.0F, new CubeDeformation(0.45F)),
                PartPose.offset(5.0F, 18.0F, -0.2F));

        // mirror() flips the UVs so the right lobe reuses the left lobe's texture region at (52,
        // 24); its box runs from -4 to 0 so it grows outward along negative x from its pivot,
        // matching the left lobe, which grows along positive x.
        root.addOrReplaceChild("right_lobe", CubeListBuilder.create()
                .texOffs(52, 24)
                .mirror()
                .addBox(-4.0F, -3.0F, -3.5F, 4.0F, 6.0F, 7.0F, new CubeDeformation(0.45F))
                .mirror(false),
                PartPose.offset(-5.0F, 18.2F, 0.3F));

        root.addOrReplaceChild("membrane_front", CubeListBuilder.create()
                .texOffs(64, 40)
                .addBox(-4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.4F, 18.0F, -2.2F));

        root.addOrReplaceChild("membrane_back", CubeListBuilder.create()
                .texOffs(84, 40)
                .addBox(-3.0F, -3.0F, 0.0F, 6.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(-0.7F, 18.3F, 1.7F));

        // The nucleus definition is kept so the heart can be attached under it, which makes the
        // heart's offset relative to the nucleus pivot rather than to the root.
        PartDefinition nucleus = root.addOrReplaceChild("nucleus", CubeListBuilder.create()
                .texOffs(64, 56)
                .addBox(-2.5F, -2.5F, -2.5F, 5.0F, 5.0F, 5.0F, new CubeDeformation(0.2F)),
                PartPose.offset(1.0F, 18.0F, 0.4F));
        nucleus.addOrReplaceChild("heart", CubeListBuilder.create()
                .texOffs(88, 56)
                .addBox(-1.5F, -2.0F, -1.5F, 3.0F, 4.0F, 3.0F, new CubeDeformation(0.15F)),
                PartPose.offset(0.2F, 0.0F, -0.7F));

        // All four pods share the same 2x2x2 box and texture region and sit near z -6, on the
        // front face in front of the front lobe.
        root.addOrReplaceChild("pod_a", CubeListBuilder.create()
                .texOffs(104, 56)
                .addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offset(-1.9F, 19.1F, -5.9F));
        root.addOrReplaceChild("pod_b", CubeListBuilder.create()
                .texOffs(104, 56)
                .addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offset(0.8F, 16.3F, -6.0F));
        root.addOrReplaceChild("pod_c", CubeListBuilder.create()
                .texOffs(104, 56)
                .addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offset(2.5F, 18.6F, -5.7F));
        root.addOrReplaceChild("pod_d", CubeListBuilder.create()
                .texOffs(104, 56)
                .addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offset(-0.5F, 20.8F, -5.8F));

        // A 12-unit box with 0.9 inflation, centred on the same pivot as the mass (10 units plus
        // 0.6), so it encloses the core.
        root.addOrReplaceChild("shell", CubeListBuilder.create()
                .texOffs(0, 40)
                .addBox(-6.0F, -6.0F, -6.0F, 12.0F, 12.0F, 12.0F, new CubeDeformation(0.9F)),
                PartPose.offset(0.0F, 18.0F, 0.0F));
        root.addOrReplaceChild("shell_bubble_a", CubeListBuilder.create()
                .texOffs(50, 40)
                .addBox(-1.5F, -1.5F, -1.5F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.35F)),
                PartPose.offset(4.6F, 13.9F, -1.1F));
        root.addOrReplaceChild("shell_bubble_b", CubeListBuilder.create()
                .texOffs(50, 40)
                .addBox(-1.5F, -1.5F, -1.5F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.35F)),
                PartPose.offset(-4.9F, 20.6F, 2.7F));
        root.addOrReplaceChild("shell_bubble_c", CubeListBuilder.create()
                .texOffs(50, 40)
                .addBox(-1.5F, -1.5F, -1.5F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.35F)),
                PartPose.offset(1.4F, 23.0F, 3.8F));
        root.addOrReplaceChild("shell_bubble_d", CubeListBuilder.create()
                .texOffs(50, 40)
                .addBox(-1.5F, -1.5F, -1.5F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.35F)),
                PartPose.offset(-1.8F, 12.9F, 3.4F));

        // Arguments after the name are the pivot x, y, z followed by x, y, z rotations in radians;
        // these rotations become the rest pose that resetPose restores.
        addTendril(root, "tendril_a", 4.7F, 14.2F, -2.7F, -0.35F, 0.55F, -0.82F);
        addTendril(root, "tendril_b", -4.4F, 13.7F, -1.8F, -0.45F, -0.52F, 0.88F);
        addTendril(root, "tendril_c", 5.3F, 18.5F, 0.7F, 0.10F, 0.22F, -1.18F);
        addTendril(root, "tendril_d", -5.3F, 17.7F, 1.1F, -0.05F, -0.18F, 1.16F);
        addTendril(root, "tendril_e", 3.0F, 21.3F, 4.5F, 0.92F, 0.92F, -0.55F);
        addTendril(root, "tendril_f", -2.9F, 21.0F, 4.8F, 0.88F, -0.96F, 0.48F);
        addTendril(root, "tendril_g", 1.4F, 13.2F, 3.7F, -1.02F, 0.18F, 0.20F);
        addTendril(root, "tendril_h", 0.2F, 19.1F, 5.4F, 0.54F, 0.02F, 0.02F);

        // The texture size must match the texture atlas region the texOffs values above were laid
        // out for.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Builds a four-level chain base, mid, tip, crown; because each segment is a child of the
     * previous one, rotating the base carries the whole chain.
     */
    private static void addTendril(PartDefinition root, String name, float x, float y, float z, float xRot, float yRot, float zRot) {
        PartDefinition base = root.addOrReplaceChild(name, CubeListBuilder.create()
                .texOffs(0, 72)
                .addBox(-0.5F, 0.0F, -0.5F, 1.0F, 5.0F, 1.0F, new CubeDeformation(0.18F)),
                PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot));

        // Offset 4.6 is slightly less than the base's 5-unit length, so the joints overlap and
        // leave no gap when bent; the built-in 0.35 and 0.18 rotations give each tendril a resting
        // curl.
        PartDefinition mid = base.addOrReplaceChild("mid", CubeListBuilder.create()
                .texOffs(0, 72)
                .addBox(-0.5F, 0.0F, -0.5F, 1.0F, 5.0F, 1.0F, new CubeDeformation(0.12F)),
                PartPose.offsetAndRotation(0.0F, 4.6F, 0.0F, 0.35F, 0.0F, 0.18F));

        PartDefinition tip = mid.addOrReplaceChild("tip", CubeListBuilder.create()
                .texOffs(8, 72)
                .addBox(-1.0F, 0.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.20F)),
                PartPose.offset(0.0F, 4.4F, 0.0F));
        // A flat 3x1x3 plate just below the tip, later scaled in x and z only so it widens without
        // thickening.
        tip.addOrReplaceChild("crown", CubeListBuilder.create()
                .texOffs(20, 72)
                .addBox(-1.5F, 0.0F, -1.5F, 3.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 1.8F, 0.0F));
    }

    /**
     * Every animated value below is added with += onto the current offset or rotation, so
     * resetPose must run first; without it the changes would pile up frame after frame and the
     * parts would drift and spin away.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);

        // bob moves parts up to 0.45 pixels, with a period of about 2π / 0.18 ≈ 35 ticks; sway and
        // drift are smaller and slower so the motion never repeats exactly.
        float bob = Mth.sin(ageInTicks * 0.18F) * 0.45F;
        float sway = Mth.sin(ageInTicks * 0.11F) * 0.18F;
        float drift = Mth.cos(ageInTicks * 0.09F) * 0.12F;
        // pulse and membranePulse are remapped to the range 0 to 1; at ageInTicks 0, pulse is 0.5
        // and membranePulse is 0.5 + 0.5·cos(0.7) ≈ 0.88.
        float pulse = 0.5F + 0.5F * Mth.sin(ageInTicks * 0.28F);
        float membranePulse = 0.5F + 0.5F * Mth.cos(ageInTicks * 0.21F + 0.7F);

        // Moves the pivots of all root-level parts and tendril bases first; the per-part rotations
        // below then act around those shifted pivots.
        shiftBody(bob, sway, drift);

        upperLobe.xRot += bob * 0.12F;
        upperLobe.yRot += sway * 0.45F;
        lowerLobe.xRot -= bob * 0.10F;
        lowerLobe.yRot -= sway * 0.32F;
        frontLobe.yRot += sway * 0.52F;
        frontLobe.xRot += drift * 0.35F;
        rearLobe.yRot -= sway * 0.38F;
        rearLobe.xRot -= drift * 0.25F;
        // The fixed 0.12 adds a constant splay, and the opposite signs on the two side lobes make
        // sway open and close them as a mirrored pair.
        leftLobe.zRot -= 0.12F + sway * 0.42F;
        rightLobe.zRot += 0.12F + sway * 0.42F;

        membraneFront.yRot += sway * 0.24F;
        membraneFront.zRot += drift * 0.32F;
        // Scales use plain assignment rather than +=, so here x ranges from 1.0 to 1.05 and y from
        // 0.98 to 1.05 as membranePulse goes from 0 to 1.
        membraneFront.xScale = 1.0F + membranePulse * 0.05F;
        membraneFront.yScale = 0.98F + membranePulse * 0.07F;
        membraneBack.yRot -= sway * 0.22F;
        membraneBack.zRot -= drift * 0.25F;
        membraneBack.xScale = 0.98F + pulse * 0.05F;
        membraneBack.yScale = 0.98F + pulse * 0.06F;

        // The y scale runs from 0.94 to 1.08, wider than x and z, so the nucleus stretches
        // vertically; the heart's own scale multiplies on top of this because it is a child.
        nucleus.xRot += drift * 0.60F;
        nucleus.yRot -= sway * 0.85F;
        nucleus.xScale = 1.0F + pulse * 0.08F;
        nucleus.yScale = 0.94F + pulse * 0.14F;
        nucleus.zScale = 1.0F + pulse * 0.08F;
        // The heart uses faster frequencies (0.44 and 0.36) than the body so it flutters inside
        // the slower nucleus.
        heart.xRot += Mth.sin(ageInTicks * 0.44F + 0.9F) * 0.28F;
        heart.yRot += Mth.cos(ageInTicks * 0.36F + 0.4F) * 0.20F;
        heart.yScale = 0.98F + pulse * 0.20F;
        heart.xScale = 0.96F + pulse * 0.10F;
        heart.zScale = 0.96F + pulse * 0.10F;

        // Distinct phases and amplitudes keep the four pods from moving in step.
        animatePod(podA, ageInTicks, 0.3F, 0.10F);
        animatePod(podB, ageInTicks, 1.4F, 0.13F);
        animatePod(podC, ageInTicks, 2.2F, 0.11F);
        animatePod(podD, ageInTicks, 3.1F, 0.09F);

        // The shell's counter-rotation against sway, at a small 0.18 factor, keeps the outer layer
        // lagging behind the inner parts.
        shell.yRot -= sway * 0.18F;
        shell.xRot += drift * 0.18F;
        shell.xScale = 0.99F + pulse * 0.05F;
        shell.yScale = 1.01F + pulse * 0.06F;
        shell.zScale = 0.99F + pulse * 0.05F;
        animateShellBubble(shellBubbleA, ageInTicks, 0.0F, bob);
        animateShellBubble(shellBubbleB, ageInTicks, 1.8F, bob);
        animateShellBubble(shellBubbleC, ageInTicks, 3.3F, bob);
        animateShellBubble(shellBubbleD, ageInTicks, 4.7F, bob);

        // For the tendril with phase 0 at ageInTicks 0, wave is 0 and waveSecondary is 1, so its
        // base gains 0.18 yRot and its mid gains 0.08 xRot and 0.20 yRot.
        for (Tendril tendril : tendrils) {
            float wave = Mth.sin(ageInTicks * 0.24F + tendril.phase);
            float waveSecondary = Mth.cos(ageInTicks * 0.19F + tendril.phase * 1.31F);
            // blossom runs from 1.0 to 1.10 and drives only the crown's width.
            float blossom = 1.0F + (0.5F + 0.5F * Mth.sin(ageInTicks * 0.36F + tendril.phase)) * 0.10F;

            tendril.base.xRot += wave * 0.30F + drift * 0.20F;
            tendril.base.yRot += waveSecondary * 0.18F;
            // lean is ±1, so alternate tendrils roll opposite ways; the mid segment uses -lean so
            // each chain bends back on itself in an S-curve.
            tendril.base.zRot += wave * 0.12F * tendril.lean;

            tendril.mid.xRot += wave * 0.44F + waveSecondary * 0.08F;
            tendril.mid.yRot += waveSecondary * 0.20F;
            tendril.mid.zRot += wave * 0.15F * -tendril.lean;

            tendril.tip.xRot += Mth.sin(ageInTicks * 0.31F + tendril.phase + 0.8F) * 0.24F;
            tendril.tip.zRot += waveSecondary * 0.12F;

            tendril.crown.xScale = blossom;
            tendril.crown.zScale = blossom;
        }
    }

    // Offsets all root-level parts together so the whole body floats as one.
    private void shiftBody(float bob, float sway, float drift) {
        // The heart is left out because it follows the nucleus, and the tendrils are handled in
        // the next loop, which uses slightly larger sway and drift factors (0.45 and 0.48 instead
        // of 0.35 and 0.40) so the tendril roots trail the body.
        ModelPart[] anchoredParts = {
                mass, upperLobe, lowerLobe, frontLobe, rearLobe, leftLobe, rightLobe,
                membraneFront, membraneBack, nucleus, podA, podB, podC, podD,
                shell, shellBubbleA, shellBubbleB, shellBubbleC, shellBubbleD
        };

        for (ModelPart part : anchoredParts) {
            part.y += bob;
            part.x += sway * 0.35F;
            part.z += drift * 0.40F;
        }

        for (Tendril tendril : tendrils) {
            tendril.base.y += bob;
            tendril.base.x += sway * 0.45F;
            tendril.base.z += drift * 0.48F;
        }

        // The mass rotation is applied here rather than in setupAnim, so it still follows the pose
        // reset.
        mass.yRot += sway * 0.55F;
        mass.xRot += drift * 0.35F;
    }

    /**
     * phase offsets one pod from another; the scales stay between 0.96 and 1.06 in x and z and
     * between 0.96 and 1.08 in y.
     */
    private static void animatePod(ModelPart part, float ageInTicks, float phase, float swayAmount) {
        part.xRot += Mth.sin(ageInTicks * 0.24F + phase) * swayAmount;
        part.yRot += Mth.cos(ageInTicks * 0.20F + phase) * swayAmount;
        part.xScale = 0.96F + (0.5F + 0.5F * Mth.sin(ageInTicks * 0.35F + phase)) * 0.10F;
        part.yScale = 0.96F + (0.5F + 0.5F * Mth.cos(ageInTicks * 0.32F + phase)) * 0.12F;
        part.zScale = 0.96F + (0.5F + 0.5F * Mth.sin(ageInTicks * 0.28F + phase + 0.5F)) * 0.10F;
    }

    private static void animateShellBubble(ModelPart part, float ageInTicks, float phase, float bob) {
        float pulse = 0.5F + 0.5F * Mth.sin(ageInTicks * 0.22F + phase);
        part.xRot += Mth.sin(ageInTicks * 0.18F + phase) * 0.16F;
        part.yRot += Mth.cos(ageInTicks * 0.15F + phase) * 0.16F;
        // This bob is added on top of the full bob already applied in shiftBody, so bubbles rise
        // 1.18 times as far as the body; with bob at 0.45 they move by 0.531.
        part.y += bob * 0.18F;
        part.xScale = 0.95F + pulse * 0.10F;
        part.yScale = 0.95F + pulse * 0.12F;
        part.zScale = 0.95F + pulse * 0.10F;
    }

    /**
     * Walks the same child names that addTendril created, so both must change together.
     */
    private static Tendril bindTendril(ModelPart root, String name, float phase, float lean) {
        ModelPart base = root.getChild(name);
        ModelPart mid = base.getChild("mid");
        ModelPart tip = mid.getChild("tip");
        ModelPart crown = tip.getChild("crown");
        return new Tendril(base, mid, tip, crown, phase, lean);
    }

    /**
     * Each root-level part is drawn explicitly, so a new root child must be added here too or it
     * will be invisible; the heart is drawn through the nucleus and the tendril segments through
     * their bases. The shell and bubbles come last, after the parts they enclose.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        mass.render(poseStack, buffer, packedLight, packedOverlay, color);
        upperLobe.render(poseStack, buffer, packedLight, packedOverlay, color);
        lowerLobe.render(poseStack, buffer, packedLight, packedOverlay, color);
        frontLobe.render(poseStack, buffer, packedLight, packedOverlay, color);
        rearLobe.render(poseStack, buffer, packedLight, packedOverlay, color);
        leftLobe.render(poseStack, buffer, packedLight, packedOverlay, color);
        rightLobe.render(poseStack, buffer, packedLight, packedOverlay, color);
        membraneFront.render(poseStack, buffer, packedLight, packedOverlay, color);
        membraneBack.render(poseStack, buffer, packedLight, packedOverlay, color);
        nucleus.render(poseStack, buffer, packedLight, packedOverlay, color);
        podA.render(poseStack, buffer, packedLight, packedOverlay, color);
        podB.render(poseStack, buffer, packedLight, packedOverlay, color);
        podC.render(poseStack, buffer, packedLight, packedOverlay, color);
        podD.render(poseStack, buffer, packedLight, packedOverlay, color);
        for (Tendril tendril : tendrils) {
            tendril.base.render(poseStack, buffer, packedLight, packedOverlay, color);
        }
        shell.render(poseStack, buffer, packedLight, packedOverlay, color);
        shellBubbleA.render(poseStack, buffer, packedLight, packedOverlay, color);
        shellBubbleB.render(poseStack, buffer, packedLight, packedOverlay, color);
        shellBubbleC.render(poseStack, buffer, packedLight, packedOverlay, color);
        shellBubbleD.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    /**
     * Holds one tendril's four linked segments plus its fixed phase (radians) and lean (±1), set
     * once in the constructor.
     */
    private record Tendril(ModelPart base, ModelPart mid, ModelPart tip, ModelPart crown, float phase, float lean) {
    }
}
