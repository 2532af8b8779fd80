// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Picks the nearest attackable entity of a class within follow range (in sight if mustSee). */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final Predicate<LivingEntity> selector;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, mustSee, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.selector = selector;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        // Minecraft searches only on one in a random interval of calls, 10 by default; this stub
        // searches on every call.
        this.findTarget();
        return this.target != null;
    }

    protected void findTarget() {
        double range = this.getFollowDistance();
        List<T> candidates = this.mob.level().getEntitiesOfClass(this.targetType,
                this.mob.getBoundingBox().inflate(range, 4.0D, range),
                entity -> this.canAttack(entity)
                        && (this.selector == null || this.selector.test(entity))
                        && (!this.mustSee || this.mob.hasLineOfSight(entity)));
        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (T candidate : candidates) {
            double distance = candidate.distanceToSqr(this.mob);
            if (distance < best) {
                best = distance;
                nearest = candidate;
            }
        }
        this.target = nearest;
    }

    @Override
    public void start() {
        this.mob.setTarget(this.target);
        super.start();
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }
}
