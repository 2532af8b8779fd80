/*
 * Defines a floating hooded figure model that can hold items: createBodyLayer builds head, body
 * (with a robe beneath it) and two arms as direct children of the root on a 64x64 texture, and the
 * constructor fetches them by name. setupAnim assigns each angle it animates outright rather than
 * adding to the pose, so those angles need no reset between frames. A swing curve from attackTime
 * drives the right arm, and translateToHand lets a held-item layer place the scythe on whichever
 * arm is asked for.
 */
package net.solvolin.yetrealm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.entity.custom.Reaper;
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Hooded, legless figure: a robe that tapers into a trailing hem, two arms, and a hood. It
 * floats, so the robe hem sways instead of legs walking. The right arm holds the scythe.
 */
public class ReaperModel<T extends Reaper> extends EntityModel<T> implements ArmedModel {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("yetrealm", "reaper"), "main");

    /**
     * The root is kept because head, body and arms are its siblings-level children, and
     * renderToBuffer draws them all through it.
     */
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart robe;
    private final ModelPart rightArm;
    private final ModelPart leftArm;

    /**
     * root must be baked from createBodyLayer's mesh; the robe is looked up under body because it
     * is nested there.
     */
    public ReaperModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.body = root.getChild("body");
        this.robe = this.body.getChild("robe");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // The hood is a slightly larger shell around the skull.
        partdefinition.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, CubeDeformation.NONE)
                .texOffs(32, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.6F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // The torso box is 12 tall (y 0 to 12) and slightly inflated.
        PartDefinition body = partdefinition.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(16, 16).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.25F)),
                PartPose.ZERO);
        // The robe hangs from the waist and widens towards the hem.
        body.addOrReplaceChild("robe", CubeListBuilder.create()
                .texOffs(0, 38).addBox(-4.5F, 0.0F, -2.5F, 9.0F, 8.0F, 5.0F, new CubeDeformation(0.1F))
                .texOffs(28, 38).addBox(-3.5F, 8.0F, -2.0F, 7.0F, 4.0F, 4.0F, CubeDeformation.NONE),
                PartPose.offset(0.0F, 12.0F, 0.0F));

        // The arm pivots at (±5, 2) sit beside the torso; the right arm's box spans x -3 to 1 and
        // the mirrored left arm's box spans x -1 to 3.
        partdefinition.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(40, 16).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.2F)),
                PartPose.offset(-5.0F, 2.0F, 0.0F));
        partdefinition.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(40, 16).mirror().addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.2F)),
                PartPose.offset(5.0F, 2.0F, 0.0F));

        // The texture offsets reach down to row 38 for the robe, inside this 64x64 texture.
        return LayerDefinition.create(meshdefinition, 64, 64);
    }

    /**
     * The body's rotation and the head's roll are never set here, so they keep their rest values.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        // Head yaw and pitch arrive in degrees and are converted to radians.
        this.head.xRot = headPitch * Mth.DEG_TO_RAD;

        // The robe hem sways slowly while floating and leans back with movement.
        this.robe.xRot = 0.12F + Mth.sin(ageInTicks * 0.08F) * 0.06F + limbSwingAmount * 0.35F;

        // The scythe arm is held forward; a swing brings it down across the body.
        float swing = Mth.sin(this.attackTime * Mth.PI);
        // attackTime runs from 0 to 1 across a swing, so sin(attackTime × π) peaks at 1 halfway
        // through. At that point the right arm pitches about -0.9 - 1.4 = -2.3 rad and yaws -0.1 +
        // 0.5 = 0.4 rad, then returns to its forward hold.
        this.rightArm.xRot = -0.9F + Mth.sin(ageInTicks * 0.06F) * 0.05F - swing * 1.4F;
        this.rightArm.yRot = -0.1F + swing * 0.5F;
        this.rightArm.zRot = 0.0F;
        // The left arm uses a cosine of the same 0.06 clock as the right arm, so the two arms
        // drift out of step with each other.
        this.leftArm.xRot = -0.35F + Mth.cos(ageInTicks * 0.06F) * 0.05F;
        this.leftArm.yRot = 0.1F;
        this.leftArm.zRot = -0.05F;
    }

    /**
     * Applies the chosen arm's pivot and rotation to poseStack, so an item drawn afterwards
     * follows that arm's current pose.
     */
    @Override
    public void translateToHand(HumanoidArm arm, PoseStack poseStack) {
        (arm == HumanoidArm.LEFT ? this.leftArm : this.rightArm).translateAndRotate(poseStack);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Drawing from the root covers every part, because none of them is nested under another
        // drawn part except the robe under body.
        this.root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
