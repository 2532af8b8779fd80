/*
 * Makes a confused mob drop its target and flee horizontally away from it. Each call to
 * tickConfusedMob picks an away direction, stores it in the mob's persistent data, clears
 * targeting and movement input, and steers both navigation and move control toward a point in that
 * direction. It then forces the mob to face that way and may swing at a nearby target.
 * enforceConfusedFacing only reapplies the stored direction, so it does nothing until
 * tickConfusedMob has stored one.
 */
package net.solvolin.yetrealm.effect;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.phys.Vec3;

public final class ConfusionEffectHelper {

    /**
     * Both keys must be present for a remembered direction to be used.
     */
    private static final String CONFUSION_DIR_X_TAG = "Yetrealm_ConfusionDirX";
    private static final String CONFUSION_DIR_Z_TAG = "Yetrealm_ConfusionDirZ";
    /**
     * A squared length of 1.0E-4 means a horizontal length of 0.01. Shorter vectors are treated as
     * having no direction.
     */
    private static final double MIN_DIRECTION_SQR = 1.0E-4;

    private ConfusionEffectHelper() {
    }

    public static void tickConfusedMob(Mob mob) {
        // The target is read before setTarget(null) below clears it; the flee point and the swing
        // check both use this saved reference.
        LivingEntity target = mob.getTarget();
        Vec3 awayDirection = resolveAwayDirection(mob, target);
        rememberAwayDirection(mob, awayDirection);

        int confusionLevel = getConfusionLevel(mob);
        // For example, a mob 0.6 wide at amplifier 0 flees 4 + 1.5 + 0 = 5.5 blocks at speed 1.1.
        // At amplifier 2 it flees 8.5 blocks at speed 1.4. Speed reaches the 1.9 cap at amplifier
        // 6.
        double fleeDistance = 4.0D + (mob.getBbWidth() * 2.5D) + (confusionLevel * 1.5D);
        double moveSpeed = Mth.clamp(1.1D + (confusionLevel * 0.15D), 0.9D, 1.9D);
        double targetX = mob.getX() + awayDirection.x * fleeDistance;
        // Follows the target's height, limited to 1.5 blocks up or down.
        double targetY = mob.getY() + (target != null
                ? Mth.clamp(target.getY() - mob.getY(), -1.5D, 1.5D)
                : 0.0D);
        double targetZ = mob.getZ() + awayDirection.z * fleeDistance;

        mob.setTarget(null);
        mob.setAggressive(false);
        mob.setJumping(false);
        // Clears strafe and forward input so leftover movement does not work against the flee.
        mob.xxa = 0.0F;
        mob.zza = 0.0F;

        if (mob.isUsingItem()) {
            mob.stopUsingItem();
        }

        if (mob instanceof Creeper creeper) {
            // A swell direction of -1 makes a creeper shrink its fuse instead of building toward
            // an explosion.
            creeper.setSwellDir(-1);
        }

        // The path is recalculated only every fourth tick, while the move control's wanted
        // position below is refreshed every tick.
        if ((mob.tickCount & 3) == 0) {
            mob.getNavigation().moveTo(targetX, targetY, targetZ, moveSpeed);
        }

        mob.getMoveControl().setWantedPosition(targetX, targetY, targetZ, moveSpeed);
        forceFacing(mob, awayDirection);
        maybeSwingBackward(mob, target);
    }

    public static void enforceConfusedFacing(Mob mob) {
        Vec3 rememberedDirection = getRememberedAwayDirection(mob);
        if (rememberedDirection != null) {
            forceFacing(mob, rememberedDirection);
        }
    }

    /**
     * Swings the main hand every 12 ticks while the target is within range; the range is compared
     * with squared distance. For example, a mob 0.6 wide facing a target 0.6 wide gives 1.44 + 0.6
     * = 2.04, which is raised to the 4.0 minimum, meaning 2 blocks.
     */
    private static void maybeSwingBackward(Mob mob, LivingEntity target) {
        if (target == null || !target.isAlive()) {
            return;
        }

        double range = Math.max(4.0D, (mob.getBbWidth() * 2.0D) * (mob.getBbWidth() * 2.0D) + target.getBbWidth());
        if (mob.distanceToSqr(target) <= range && mob.tickCount % 12 == 0) {
            mob.swing(InteractionHand.MAIN_HAND);
        }
    }

    private static void forceFacing(Mob mob, Vec3 awayDirection) {
        double lookX = mob.getX() + awayDirection.x * 6.0D;
        double lookY = mob.getEyeY();
        double lookZ = mob.getZ() + awayDirection.z * 6.0D;
        // Converts the direction to Minecraft yaw. For example, direction (0, 0, 1) gives atan2 =
        // 90°, so yaw 0, which faces +Z.
        float yaw = (float) (Mth.atan2(awayDirection.z, awayDirection.x) * (180.0D / Math.PI)) - 90.0F;

        mob.getLookControl().setLookAt(lookX, lookY, lookZ, 30.0F, 30.0F);

        mob.setYRot(yaw);
        mob.setYHeadRot(yaw);
        mob.setYBodyRot(yaw);
        // Also sets the previous-tick rotations so that interpolation does not show the mob
        // turning from its old heading.
        mob.yRotO = yaw;
        mob.yHeadRotO = yaw;
        mob.yBodyRotO = yaw;
    }

    /**
     * Fallback order: away from a live target, then against current velocity, then opposite the
     * look vector. A purely vertical look gives no horizontal direction. The last resort is a
     * pseudo-direction built from the entity id and tick count.
     */
    private static Vec3 resolveAwayDirection(Mob mob, LivingEntity target) {
        if (target != null && target.isAlive()) {
            Vec3 oppositeTargetDirection = normalizeHorizontal(mob.position().subtract(target.position()));
            if (oppositeTargetDirection != null) {
                return oppositeTargetDirection;
            }
        }

        Vec3 oppositeVelocity = normalizeHorizontal(mob.getDeltaMovement().scale(-1.0D));
        if (oppositeVelocity != null) {
            return oppositeVelocity;
        }

        Vec3 oppositeLook = normalizeHorizontal(mob.getLookAngle().scale(-1.0D));
        if (oppositeLook != null) {
            return oppositeLook;
        }

        // For example, id 5 at tickCount 10 gives (185 + 110) % 360 = 295 degrees.
        float fallbackYaw = ((mob.getId() * 37) + (mob.tickCount * 11)) % 360;
        Vec3 fallbackDirection = Vec3.directionFromRotation(0.0F, fallbackYaw);
        return new Vec3(fallbackDirection.x, 0.0D, fallbackDirection.z).normalize();
    }

    private static Vec3 getRememberedAwayDirection(Mob mob) {
        if (!mob.getPersistentData().contains(CONFUSION_DIR_X_TAG)
                || !mob.getPersistentData().contains(CONFUSION_DIR_Z_TAG)) {
            return null;
        }

        // Re-normalises the stored components, which also yields null if the stored direction is
        // too short.
        return normalizeHorizontal(new Vec3(
                mob.getPersistentData().getDouble(CONFUSION_DIR_X_TAG),
                0.0D,
                mob.getPersistentData().getDouble(CONFUSION_DIR_Z_TAG)));
    }

    private static void rememberAwayDirection(Mob mob, Vec3 awayDirection) {
        mob.getPersistentData().putDouble(CONFUSION_DIR_X_TAG, awayDirection.x);
        mob.getPersistentData().putDouble(CONFUSION_DIR_Z_TAG, awayDirection.z);
    }

    private static Vec3 normalizeHorizontal(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.x, 0.0D, vector.z);
        double lengthSqr = horizontal.lengthSqr();
        if (lengthSqr <= MIN_DIRECTION_SQR) {
            return null;
        }

        return horizontal.scale(1.0D / Math.sqrt(lengthSqr));
    }

    private static int getConfusionLevel(Mob mob) {
        MobEffectInstance confusion = mob.getEffect(ModEffects.CONFUSION);
        return confusion != null ? confusion.getAmplifier() : 0;
    }
}
