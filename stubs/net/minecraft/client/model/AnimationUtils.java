// Stand-in for Minecraft 1.21.1 (net.minecraft.client.model): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Shared limb poses. */
public final class AnimationUtils {
    private AnimationUtils() {}

    /** Zombie arms: held forward (raised further when aggressive), swaying, swinging on attack. */
    public static void animateZombieArms(ModelPart leftArm, ModelPart rightArm, boolean isAggressive, float attackTime, float ageInTicks) {
        float swing = Mth.sin(attackTime * Mth.PI);
        float lift = Mth.sin((1.0F - (1.0F - attackTime) * (1.0F - attackTime)) * Mth.PI);
        rightArm.zRot = 0.0F;
        leftArm.zRot = 0.0F;
        rightArm.yRot = -(0.1F - swing * 0.6F);
        leftArm.yRot = 0.1F - swing * 0.6F;
        float raised = -Mth.PI / (isAggressive ? 1.5F : 2.25F);
        rightArm.xRot = raised + swing * 1.2F - lift * 0.4F;
        leftArm.xRot = raised + swing * 1.2F - lift * 0.4F;
        bobArms(rightArm, leftArm, ageInTicks);
    }

    public static void bobArms(ModelPart rightArm, ModelPart leftArm, float ageInTicks) {
        rightArm.zRot += Mth.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
        leftArm.zRot -= Mth.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
        rightArm.xRot += Mth.sin(ageInTicks * 0.067F) * 0.05F;
        leftArm.xRot -= Mth.sin(ageInTicks * 0.067F) * 0.05F;
    }
}
