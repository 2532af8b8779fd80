/*
 * Builds and animates a segmented fish model on a 256 by 256 texture. createBodyLayer defines a
 * part tree rooted at body, and the constructor looks up the animated parts by the names given
 * there. setupAnim resets those parts each frame and then bends them from time, movement and look
 * angles, and renderToBuffer draws the whole tree through its root. The head carries the jaw,
 * teeth, eyes, spikes, barbels and a two-segment lure, while the body carries the fins and a
 * three-segment tail ending in a fin, so each child follows its parent's rotation.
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

public class AnglerfishModel<T extends Entity> extends EntityModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("yetrealm", "anglerfish"),
        "main"
    );

    /**
     * Fields hold only the parts setupAnim rotates; the teeth, eyes, cheek spikes, barbels and
     * tail fin have no field and move only through their parents.
     */
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart lureBase;
    private final ModelPart lureTip;
    private final ModelPart tailBase;
    private final ModelPart tailMid;
    private final ModelPart tailTip;
    private final ModelPart leftPectoralFin;
    private final ModelPart rightPectoralFin;
    private final ModelPart leftPelvicFin;
    private final ModelPart rightPelvicFin;
    private final ModelPart dorsalFin;

    /**
     * Walks the same hierarchy createBodyLayer builds, so each name and parent here must match a
     * part defined there; for example lure_tip is read from lure_base, not from head.
     */
    public AnglerfishModel(ModelPart root) {
        this.body = root.getChild("body");
        this.head = this.body.getChild("head");
        this.jaw = this.head.getChild("lower_jaw");
        this.lureBase = this.head.getChild("lure_base");
        this.lureTip = this.lureBase.getChild("lure_tip");
        this.tailBase = this.body.getChild("tail_base");
        this.tailMid = this.tailBase.getChild("tail_mid");
        this.tailTip = this.tailMid.getChild("tail_tip");
        this.leftPectoralFin = this.body.getChild("left_pectoral_fin");
        this.rightPectoralFin = this.body.getChild("right_pectoral_fin");
        this.leftPelvicFin = this.body.getChild("left_pelvic_fin");
        this.rightPelvicFin = this.body.getChild("right_pelvic_fin");
        this.dorsalFin = this.body.getChild("dorsal_fin");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // Root part with its pivot 19 units down; its three boxes form the trunk, and every other
        // part is nested beneath it so rendering body alone draws the fish.
        PartDefinition body = partdefinition.addOrReplaceChild("body", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-6.5F, -4.8F, -4.0F, 13.0F, 9.0F, 18.0F, new CubeDeformation(0.0F))
            .texOffs(0, 32).addBox(-5.5F, -2.0F, -2.0F, 11.0F, 6.0F, 14.0F, new CubeDeformation(0.0F))
            .texOffs(0, 60).addBox(-4.5F, -3.4F, 12.0F, 9.0F, 6.0F, 9.0F, new CubeDeformation(0.0F)),
            PartPose.offset(0.0F, 19.0F, 0.0F));

        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
            .texOffs(72, 0).addBox(-8.5F, -5.4F, -13.0F, 17.0F, 10.0F, 13.0F, new CubeDeformation(0.0F))
            .texOffs(72, 30).addBox(-7.5F, -2.2F, -20.0F, 15.0F, 7.0F, 8.0F, new CubeDeformation(0.0F))
            .texOffs(184, 64).addBox(-8.0F, -6.2F, -9.0F, 16.0F, 2.0F, 8.0F, new CubeDeformation(0.0F)),
            PartPose.offset(0.0F, -0.9F, -4.3F));

        // Starts rotated 0.16 rad open about x; setupAnim adds to this value each frame rather
        // than replacing it.
        PartDefinition lowerJaw = head.addOrReplaceChild("lower_jaw", CubeListBuilder.create()
            .texOffs(72, 52).addBox(-7.5F, 0.0F, -16.0F, 15.0F, 4.0F, 15.0F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(0.0F, 1.35F, -2.8F, 0.16F, 0.0F, 0.0F));

        head.addOrReplaceChild("upper_teeth", CubeListBuilder.create()
            .texOffs(184, 0).addBox(-6.8F, 0.0F, -17.0F, 1.2F, 3.0F, 1.4F, new CubeDeformation(0.0F))
            .texOffs(184, 0).addBox(-3.9F, 0.0F, -17.4F, 1.2F, 3.4F, 1.4F, new CubeDeformation(0.0F))
            .texOffs(184, 0).addBox(-1.0F, 0.0F, -17.6F, 2.0F, 4.0F, 1.6F, new CubeDeformation(0.0F))
            .texOffs(184, 0).addBox(2.7F, 0.0F, -17.4F, 1.2F, 3.4F, 1.4F, new CubeDeformation(0.0F))
            .texOffs(184, 0).addBox(5.6F, 0.0F, -17.0F, 1.2F, 3.0F, 1.4F, new CubeDeformation(0.0F))
            .texOffs(192, 0).addBox(-7.3F, 0.0F, -12.6F, 1.0F, 2.5F, 1.2F, new CubeDeformation(0.0F))
            .texOffs(192, 0).addBox(6.3F, 0.0F, -12.6F, 1.0F, 2.5F, 1.2F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(0.0F, 1.95F, -2.2F, 0.04F, 0.0F, 0.0F));

        // Hung on the jaw with a zero pose so the lower teeth open and close with it, while
        // upper_teeth stay fixed to the head.
        lowerJaw.addOrReplaceChild("lower_teeth", CubeListBuilder.create()
            .texOffs(184, 8).addBox(-6.0F, -2.8F, -14.7F, 1.1F, 2.8F, 1.3F, new CubeDeformation(0.0F))
            .texOffs(184, 8).addBox(-3.2F, -3.2F, -15.1F, 1.1F, 3.2F, 1.3F, new CubeDeformation(0.0F))
            .texOffs(184, 8).addBox(-0.6F, -3.5F, -15.3F, 1.2F, 3.5F, 1.4F, new CubeDeformation(0.0F))
            .texOffs(184, 8).addBox(2.1F, -3.2F, -15.1F, 1.1F, 3.2F, 1.3F, new CubeDeformation(0.0F))
            .texOffs(184, 8).addBox(4.9F, -2.8F, -14.7F, 1.1F, 2.8F, 1.3F, new CubeDeformation(0.0F)),
            PartPose.ZERO);

        head.addOrReplaceChild("left_eye", CubeListBuilder.create()
            .texOffs(232, 0).addBox(0.0F, -2.0F, -2.0F, 1.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
            PartPose.offset(8.35F, -1.4F, -10.6F));

        // mirror() flips the texture mapping for this right-side box and mirror(false) turns it
        // off again so later boxes are unaffected; the same pairing is used on every right-side
        // part below.
        head.addOrReplaceChild("right_eye", CubeListBuilder.create()
            .texOffs(232, 14).mirror().addBox(-1.0F, -2.0F, -2.0F, 1.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)).mirror(false),
            PartPose.offset(-8.35F, -1.4F, -10.6F));

        // A box with zero height is a flat plane; the fins, spikes, barbels and tail fin below use
        // the same approach with one zero dimension.
        head.addOrReplaceChild("left_cheek_spike", CubeListBuilder.create()
            .texOffs(184, 24).addBox(0.0F, -1.0F, -6.0F, 8.0F, 0.0F, 7.0F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(7.7F, 1.0F, -6.0F, 0.12F, 0.24F, -0.3F));

        head.addOrReplaceChild("right_cheek_spike", CubeListBuilder.create()
            .texOffs(184, 32).mirror().addBox(-8.0F, -1.0F, -6.0F, 8.0F, 0.0F, 7.0F, new CubeDeformation(0.0F)).mirror(false),
            PartPose.offsetAndRotation(-7.7F, 1.0F, -6.0F, 0.12F, -0.24F, 0.3F));

        head.addOrReplaceChild("left_barbel", CubeListBuilder.create()
            .texOffs(184, 42).addBox(0.0F, 0.0F, -8.0F, 0.0F, 6.0F, 8.0F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(2.6F, 3.5F, -14.8F, 0.35F, 0.16F, -0.12F));

        head.addOrReplaceChild("right_barbel", CubeListBuilder.create()
            .texOffs(184, 42).mirror().addBox(0.0F, 0.0F, -8.0F, 0.0F, 6.0F, 8.0F, new CubeDeformation(0.0F)).mirror(false),
            PartPose.offsetAndRotation(-2.6F, 3.5F, -14.8F, 0.35F, -0.16F, 0.12F));

        PartDefinition lureBase = head.addOrReplaceChild("lure_base", CubeListBuilder.create()
            .texOffs(150, 0).addBox(-0.5F, -8.0F, -0.5F, 1.0F, 8.0F, 1.0F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(1.4F, -5.8F, -8.6F, -0.72F, 0.08F, 0.16F));

        // The -8 y offset puts the tip at the far end of the 8-unit stalk box, so rotating
        // lure_base swings the tip around the stalk's root.
        lureBase.addOrReplaceChild("lure_tip", CubeListBuilder.create()
            .texOffs(150, 14).addBox(-2.0F, -2.0F, -2.0F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
            .texOffs(168, 14).addBox(-1.25F, -1.25F, -3.2F, 2.5F, 2.5F, 1.5F, new CubeDeformation(0.0F)),
            PartPose.offset(0.0F, -8.0F, 0.0F));

        body.addOrReplaceChild("dorsal_fin", CubeListBuilder.create()
            .texOffs(128, 90).addBox(0.0F, -10.0F, -3.0F, 0.0F, 10.0F, 18.0F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(0.0F, -4.6F, 2.4F, -0.04F, 0.0F, 0.0F));

        body.addOrReplaceChild("left_pectoral_fin", CubeListBuilder.create()
            .texOffs(128, 112).addBox(0.0F, 0.0F, -5.0F, 11.0F, 0.0F, 10.0F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(6.1F, 1.3F, -1.4F, 0.25F, 0.18F, -0.9F));

        body.addOrReplaceChild("right_pectoral_fin", CubeListBuilder.create()
            .texOffs(128, 126).mirror().addBox(-11.0F, 0.0F, -5.0F, 11.0F, 0.0F, 10.0F, new CubeDeformation(0.0F)).mirror(false),
            PartPose.offsetAndRotation(-6.1F, 1.3F, -1.4F, 0.25F, -0.18F, 0.9F));

        body.addOrReplaceChild("left_pelvic_fin", CubeListBuilder.create()
            .texOffs(128, 140).addBox(0.0F, 0.0F, -3.5F, 7.0F, 0.0F, 7.0F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(2.6F, 3.8F, 6.2F, 0.38F, 0.12F, -0.46F));

        body.addOrReplaceChild("right_pelvic_fin", CubeListBuilder.create()
            .texOffs(128, 152).mirror().addBox(-7.0F, 0.0F, -3.5F, 7.0F, 0.0F, 7.0F, new CubeDeformation(0.0F)).mirror(false),
            PartPose.offsetAndRotation(-2.6F, 3.8F, 6.2F, 0.38F, -0.12F, 0.46F));

        // Tail segments chain from the trunk's back end at z 20, each offset 0.5 short of the
        // previous box's 9 or 8 unit length, so the segments overlap slightly and leave no gap
        // when bent.
        PartDefinition tailBase = body.addOrReplaceChild("tail_base", CubeListBuilder.create()
            .texOffs(0, 84).addBox(-4.0F, -2.7F, 0.0F, 8.0F, 5.0F, 9.0F, new CubeDeformation(0.0F)),
            PartPose.offset(0.0F, -0.4F, 20.0F));

        PartDefinition tailMid = tailBase.addOrReplaceChild("tail_mid", CubeListBuilder.create()
            .texOffs(0, 104).addBox(-2.6F, -2.0F, 0.0F, 5.2F, 4.0F, 8.0F, new CubeDeformation(0.0F)),
            PartPose.offset(0.0F, -0.1F, 8.5F));

        PartDefinition tailTip = tailMid.addOrReplaceChild("tail_tip", CubeListBuilder.create()
            .texOffs(0, 122).addBox(-1.5F, -1.4F, 0.0F, 3.0F, 3.0F, 6.0F, new CubeDeformation(0.0F)),
            PartPose.offset(0.0F, 0.0F, 7.5F));

        tailTip.addOrReplaceChild("tail_fin", CubeListBuilder.create()
            .texOffs(128, 164).addBox(0.0F, -9.0F, -1.0F, 0.0F, 18.0F, 12.0F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, 0.04F, 0.0F, 0.0F));

        // The UV offsets above reach u 232 and v 164, which stay within this 256 by 256 sheet.
        return LayerDefinition.create(meshdefinition, 256, 256);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // getAllParts covers body and all its descendants; restoring each to its layer pose first
        // is what lets the += lines below act as offsets instead of piling up across frames.
        this.body.getAllParts().forEach(ModelPart::resetPose);

        // Stride speed scales the swim amplitude from 0.24 at rest to 0.44 at limbSwingAmount 1 or
        // more; at 0.5 it is 0.24 + 0.5 × 0.20 = 0.34.
        float swimStrength = 0.24F + Mth.clamp(limbSwingAmount, 0.0F, 1.0F) * 0.20F;
        // swim and swimOffset share one frequency, a period of about 39 ticks, but the cosine runs
        // a quarter cycle apart, so the middle tail segment peaks between the other two and the
        // tail bends as a travelling wave.
        float swim = Mth.sin(ageInTicks * 0.16F) * swimStrength;
        float swimOffset = Mth.cos(ageInTicks * 0.16F) * swimStrength;
        float finWave = Mth.sin(ageInTicks * 0.24F) * 0.16F;
        float lureWave = Mth.sin(ageInTicks * 0.10F) * 0.24F;

        // The trunk sways by only 0.08 of swim, while the tail segments below turn the other way
        // by growing factors 0.75, 1.05 and 1.45, so the bend increases toward the tip.
        this.body.yRot += swim * 0.08F;
        this.body.xRot += Mth.cos(ageInTicks * 0.09F) * 0.025F;

        // Look angles arrive in degrees and are converted to radians before a small share is
        // applied: netHeadYaw 30 gives 0.524 × 0.10 ≈ 0.052 rad.
        this.head.yRot += swim * 0.22F + netHeadYaw * ((float) Math.PI / 180F) * 0.10F;
        this.head.xRot += headPitch * ((float) Math.PI / 180F) * 0.08F;
        // Adds 0.11 to 0.25 rad on top of the 0.16 base, so the jaw swings between about 0.27 and
        // 0.41 rad open.
        this.jaw.xRot += 0.18F + Mth.sin(ageInTicks * 0.13F) * 0.07F;

        // Both lure segments follow lureWave, with the tip at a larger factor (±0.149 against
        // ±0.108 rad); the tip also inherits the base's rotation, so its swing exceeds the base's.
        this.lureBase.yRot += lureWave * 0.45F;
        this.lureBase.xRot += -0.08F + Mth.cos(ageInTicks * 0.08F) * 0.07F;
        this.lureBase.zRot += Mth.sin(ageInTicks * 0.07F) * 0.05F;
        this.lureTip.yRot += lureWave * 0.62F;
        this.lureTip.xRot += Mth.sin(ageInTicks * 0.18F) * 0.10F;

        this.tailBase.yRot += -swim * 0.75F;
        this.tailMid.yRot += -swimOffset * 1.05F;
        this.tailTip.yRot += -swim * 1.45F;
        this.dorsalFin.yRot += -swim * 0.12F;

        // The right fins sit at opposite z rotations to the left ones, so subtracting finWave on
        // that side gives a symmetric beat; pectoral fins flap by ±0.16 rad and pelvic fins by
        // 0.45 of that, ±0.072 rad.
        this.leftPectoralFin.zRot += finWave;
        this.rightPectoralFin.zRot -= finWave;
        // Pectoral fins also pitch by 0.08 ± 0.06 rad, with the sine term of opposite sign on each
        // side, so one fin dips while the other lifts.
        this.leftPectoralFin.xRot += 0.08F + Mth.sin(ageInTicks * 0.17F) * 0.06F;
        this.rightPectoralFin.xRot += 0.08F - Mth.sin(ageInTicks * 0.17F) * 0.06F;
        this.leftPelvicFin.zRot += finWave * 0.45F;
        this.rightPelvicFin.zRot -= finWave * 0.45F;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Only the root is drawn; ModelPart.render recurses into children, so every part defined
        // in createBodyLayer is emitted in one call.
        this.body.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
