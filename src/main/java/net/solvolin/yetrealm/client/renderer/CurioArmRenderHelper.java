package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.HumanoidArm;

import top.theillusivec4.curios.api.SlotContext;

/**
 * Shared placement for curios worn on one arm (bracers, gauntlet, claw). Paired slot types such as
 * "bracelet" and "hands" have two slots; the two slots are drawn on opposite arms.
 */
public final class CurioArmRenderHelper {
    private CurioArmRenderHelper() {
    }

    /**
     * Slot 0 (and every even slot) is the right arm, slot 1 (and every odd slot) the left arm, so
     * two items in a paired slot type never overlap on the same arm.
     */
    public static HumanoidArm armForSymmetricSlot(SlotContext slotContext) {
        return (slotContext.index() & 1) == 0 ? HumanoidArm.RIGHT : HumanoidArm.LEFT;
    }

    /**
     * Applies the parent model's arm pivot and rotation, so the curio follows the swinging arm.
     * The curio models build their arm boxes in the arm's own space, with the pose at zero.
     */
    public static void translateArm(HumanoidModel<?> humanoidModel, PoseStack poseStack, HumanoidArm arm) {
        (arm == HumanoidArm.LEFT ? humanoidModel.leftArm : humanoidModel.rightArm).translateAndRotate(poseStack);
    }
}
