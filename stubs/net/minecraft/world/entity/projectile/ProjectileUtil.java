// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The nearest entity (to start) whose box, grown by margin, the segment start..end crosses. */
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 start, Vec3 end, AABB area, Predicate<Entity> filter) {
        return getEntityHitResult(level, projectile, start, end, area, filter, 0.3F);
    }

    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 start, Vec3 end, AABB area, Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        for (Entity candidate : level.getEntities(projectile, area, filter)) {
            AABB box = candidate.getBoundingBox().inflate(margin);
            var clip = box.clip(start, end);
            if (clip.isPresent()) {
                double distance = start.distanceToSqr(clip.get());
                if (distance < best) {
                    best = distance;
                    hit = candidate;
                }
            }
        }
        // The result carries only the entity; vanilla also records the point where the segment
        // entered the entity's box.
        return hit == null ? null : new EntityHitResult(hit);
    }

    /** The hand holding an item that matches, main hand first; main hand when neither does. */
    public static InteractionHand getWeaponHoldingHand(LivingEntity entity, Predicate<Item> itemPredicate) {
        return itemPredicate.test(entity.getMainHandItem().getItem()) ? InteractionHand.MAIN_HAND
                : itemPredicate.test(entity.getOffhandItem().getItem()) ? InteractionHand.OFF_HAND
                : InteractionHand.MAIN_HAND;
    }

    /**
     * rotationSpeed is ignored: the rotation jumps straight to the motion direction, where vanilla
     * eases from the previous rotation by that fraction.
     */
    public static void rotateTowardsMovement(Entity projectile, float rotationSpeed) {
        Vec3 motion = projectile.getDeltaMovement();
        if (motion.lengthSqr() == 0.0D) {
            return;
        }
        projectile.setYRot((float) (Math.atan2(motion.x, motion.z) * (180.0D / Math.PI)));
        projectile.setXRot((float) (Math.atan2(motion.y, motion.horizontalDistance()) * (180.0D / Math.PI)));
    }
}
