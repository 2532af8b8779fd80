/*
 * Poses the ogre with the standard humanoid setup, then uses zombie-style raised arms when it has
 * a target or is swinging. While a tentacle cast is in progress, it tilts the body and head and
 * overwrites the arm rotations using the warmup, extension and strike-burst values. All entity
 * values are read with 0 as the argument.
 */
package net.solvolin.yetrealm.client.model;

import net.solvolin.yetrealm.entity.custom.AncientOgre;
import net.minecraft.client.model.AnimationUtils;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class AncientOgreModel extends HumanoidModel<AncientOgre> {
    public AncientOgreModel(ModelPart root) {
        super(root);
    }

    @Override
    public void setupAnim(AncientOgre entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        boolean aggressive = entity.getTarget() != null || entity.getAttackAnim(0.0F) > 0.0F;
        AnimationUtils.animateZombieArms(this.leftArm, this.rightArm, aggressive, this.attackTime, ageInTicks);

        float castProgress = entity.getTentacleAnimationProgress(0.0F);
        // With no cast in progress, the zombie-arm pose set above is left as is.
        if (castProgress <= 0.0F) {
            return;
        }

        float tentacleOpen = entity.getTentacleExtension(0.0F);
        float warmup = entity.getTentacleWarmup(0.0F);
        float burst = entity.getTentacleStrikeBurst(0.0F);

        // Scaled by extension, so the arm pulse and head wobble fade as the tentacles close.
        float pulse = Mth.sin(ageInTicks * 0.52F) * 0.09F * tentacleOpen;
        float shoulderSway = Mth.sin(ageInTicks * 0.25F) * 0.05F * warmup;

        this.body.xRot -= 0.20F * warmup - 0.08F * burst;
        this.body.yRot += shoulderSway;
        this.head.xRot += 0.12F * warmup - 0.16F * burst;
        this.head.yRot += Mth.sin(ageInTicks * 0.33F) * 0.05F * tentacleOpen;

        // Lerp gives -0.82 at warmup 0 and -1.52 at warmup 1, and a full burst adds 0.34. Example:
        // warmup 1 with burst 0.5 gives -1.35 rad.
        float armLift = Mth.lerp(warmup, -0.82F, -1.52F) + burst * 0.34F;
        // Assigned rather than added, so these values replace the zombie-arm rotations. The pulse
        // enters with opposite signs, so the arms bob out of step.
        this.rightArm.xRot = armLift + pulse;
        this.leftArm.xRot = armLift - pulse;
        // Yaw and roll mirror between the arms: identical magnitudes with opposite signs.
        this.rightArm.yRot = -(0.24F + 0.58F * warmup + 0.18F * burst);
        this.leftArm.yRot = 0.24F + 0.58F * warmup + 0.18F * burst;
        this.rightArm.zRot = 0.12F + 0.24F * warmup - burst * 0.10F;
        this.leftArm.zRot = -0.12F - 0.24F * warmup + burst * 0.10F;
    }
}
