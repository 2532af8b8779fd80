package net.solvolin.yetrealm.client.renderer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

/**
 * What LivingEntityRendererSittingPoseMixin hands to: whether a living entity's model is drawn seated.
 */
public final class SittingPoseRendering {
    private SittingPoseRendering() {
    }

    /**
     * Seated when the renderer already seats it (it rides a mount that seats riders) or when it sits in Pose.SITTING.
     */
    public static boolean rendersSeated(LivingEntity entity, boolean riding) {
        return riding || entity.getPose() == Pose.SITTING;
    }
}
