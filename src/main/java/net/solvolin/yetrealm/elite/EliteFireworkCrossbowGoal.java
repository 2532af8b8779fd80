/*
 * AI goal that lets a skeleton fight with a crossbow by cycling through four states: uncharged,
 * charging, charged and ready to attack. Each tick it tracks line of sight and walks toward the
 * target until it is in range and has seen it for five ticks. It then stands to draw, loads the
 * crossbow with projectiles built by EliteMobManager, waits a random delay, and fires once the
 * target is visible. crossbowState, seeTime, attackDelay and updatePathDelay persist between
 * ticks, and stop resets all of them.
 */
package net.solvolin.yetrealm.elite;

import java.util.EnumSet;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.TimeUtil;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;

final class EliteFireworkCrossbowGoal extends Goal {
    private static final UniformInt PATHFINDING_DELAY_RANGE = TimeUtil.rangeOfSeconds(1, 2);

    private static final int STATE_UNCHARGED = 0;
    private static final int STATE_CHARGING = 1;
    private static final int STATE_CHARGED = 2;
    private static final int STATE_READY_TO_ATTACK = 3;

    private static final float DEFAULT_FIREWORK_SHOOTING_POWER = 1.6F;
    /**
     * A negative inaccuracy tells getShootingInaccuracy to derive the spread from world
     * difficulty.
     */
    private static final float USE_DIFFICULTY_INACCURACY = -1.0F;

    private final Skeleton skeleton;
    private final double speedModifier;
    private final float attackRadiusSqr;
    private final float shootingPower;
    private final float shootingInaccuracy;
    private final boolean targetAwareShooting;

    private int crossbowState = STATE_UNCHARGED;
    private int seeTime;
    private int attackDelay;
    private int updatePathDelay;

    EliteFireworkCrossbowGoal(Skeleton skeleton, double speedModifier, float attackRadius) {
        // The default shape is power 1.6, difficulty-based spread and no target passed to the
        // shot.
        this(skeleton, speedModifier, attackRadius, DEFAULT_FIREWORK_SHOOTING_POWER, USE_DIFFICULTY_INACCURACY, false);
    }

    EliteFireworkCrossbowGoal(Skeleton skeleton, double speedModifier, float attackRadius,
                              float shootingPower, float shootingInaccuracy, boolean targetAwareShooting) {
        this.skeleton = skeleton;
        this.speedModifier = speedModifier;
        this.attackRadiusSqr = attackRadius * attackRadius;
        this.shootingPower = shootingPower;
        this.shootingInaccuracy = shootingInaccuracy;
        this.targetAwareShooting = targetAwareShooting;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return this.isValidTarget() && this.isHoldingCrossbow();
    }

    @Override
    public boolean canContinueToUse() {
        return this.isValidTarget() && (this.canUse() || !this.skeleton.getNavigation().isDone()) && this.isHoldingCrossbow();
    }

    @Override
    public void stop() {
        super.stop();
        this.skeleton.setAggressive(false);
        this.skeleton.getNavigation().stop();
        this.seeTime = 0;
        this.attackDelay = 0;
        this.updatePathDelay = 0;
        // Resetting to uncharged makes the next start draw again from scratch; stopping item use
        // below cancels any half-finished draw.
        this.crossbowState = STATE_UNCHARGED;
        if (this.skeleton.isUsingItem()) {
            this.skeleton.stopUsingItem();
        }
    }

    /**
     * Ticking every game tick keeps seeTime and attackDelay counted in real ticks.
     */
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = this.skeleton.getTarget();
        if (target == null) {
            return;
        }

        boolean canSeeTarget = this.skeleton.getSensing().hasLineOfSight(target);
        // seeTime counts the ticks of the current streak, positive while the target is visible and
        // negative while it is hidden; it restarts from zero whenever visibility flips.
        boolean couldSeeTarget = this.seeTime > 0;
        if (canSeeTarget != couldSeeTarget) {
            this.seeTime = 0;
        }

        this.seeTime += canSeeTarget ? 1 : -1;
        double distanceSqr = this.skeleton.distanceToSqr(target);
        // The skeleton moves when it is beyond the attack radius or has not yet seen the target
        // for five straight ticks, but never while attackDelay is nonzero.
        boolean shouldMove = (distanceSqr > this.attackRadiusSqr || this.seeTime < 5) && this.attackDelay == 0;
        if (shouldMove) {
            this.updatePathDelay--;
            if (this.updatePathDelay <= 0) {
                // It runs at full speed only while uncharged and at half speed once drawing or
                // loaded; the path is recomputed every 20 to 40 ticks.
                this.skeleton.getNavigation().moveTo(target, this.canRun() ? this.speedModifier : this.speedModifier * 0.5D);
                this.updatePathDelay = PATHFINDING_DELAY_RANGE.sample(this.skeleton.getRandom());
            }
        } else {
            this.updatePathDelay = 0;
            this.skeleton.getNavigation().stop();
        }

        this.skeleton.getLookControl().setLookAt(target, 30.0F, 30.0F);
        InteractionHand hand = ProjectileUtil.getWeaponHoldingHand(this.skeleton, item -> item instanceof CrossbowItem);
        ItemStack crossbowStack = this.skeleton.getItemInHand(hand);
        // getWeaponHoldingHand falls back to the off hand, so this check is what exits when
        // neither hand holds a crossbow.
        if (!(crossbowStack.getItem() instanceof CrossbowItem crossbowItem)) {
            return;
        }

        EliteMobManager.refillFireworkCrossbowAmmo(this.skeleton);
        // Keeps the state in step with the stack: a crossbow found loaded while uncharged skips
        // straight to charged with at most 4 ticks of delay, and one found empty while charged or
        // ready drops back to uncharged.
        if (this.hasChargedCrossbow(crossbowStack)) {
            if (this.crossbowState == STATE_UNCHARGED) {
                this.crossbowState = STATE_CHARGED;
                this.attackDelay = Math.min(this.attackDelay, 4);
            }
        } else if (this.crossbowState == STATE_CHARGED || this.crossbowState == STATE_READY_TO_ATTACK) {
            this.crossbowState = STATE_UNCHARGED;
        }

        switch (this.crossbowState) {
            case STATE_UNCHARGED:
                if (!shouldMove) {
                    this.skeleton.startUsingItem(hand);
                    this.skeleton.setAggressive(true);
                    this.crossbowState = STATE_CHARGING;
                }
                break;
            case STATE_CHARGING:
                // Item use ended without this goal stopping it, so the stack decides whether the
                // draw succeeded.
                if (!this.skeleton.isUsingItem()) {
                    this.crossbowState = this.hasChargedCrossbow(crossbowStack) ? STATE_CHARGED : STATE_UNCHARGED;
                    if (this.crossbowState == STATE_CHARGED && this.attackDelay <= 0) {
                        this.attackDelay = 4;
                    }
                    return;
                }

                // When the draw reaches the crossbow's charge duration, the goal stops use itself
                // and writes the charged projectiles directly, then waits 10 to 19 ticks.
                if (this.skeleton.getTicksUsingItem() >= CrossbowItem.getChargeDuration(crossbowStack, this.skeleton)) {
                    this.skeleton.stopUsingItem();
                    crossbowStack.set(DataComponents.CHARGED_PROJECTILES, EliteMobManager.createEliteChargedProjectiles(this.skeleton));
                    this.crossbowState = STATE_CHARGED;
                    this.attackDelay = 10 + this.skeleton.getRandom().nextInt(10);
                }
                break;
            case STATE_CHARGED:
                this.attackDelay--;
                if (this.attackDelay <= 0) {
                    this.attackDelay = 0;
                    this.crossbowState = STATE_READY_TO_ATTACK;
                }
                break;
            case STATE_READY_TO_ATTACK:
                if (!this.hasChargedCrossbow(crossbowStack)) {
                    this.crossbowState = STATE_UNCHARGED;
                    return;
                }

                if (canSeeTarget) {
                    // Snaps the full rotation onto the target just before firing instead of
                    // waiting on the 30-degree look control.
                    this.skeleton.lookAt(target, 360.0F, 360.0F);
                    crossbowItem.performShooting(
                            this.skeleton.level(),
                            this.skeleton,
                            hand,
                            crossbowStack,
                            this.shootingPower,
                            this.getShootingInaccuracy(),
                            this.targetAwareShooting ? target : null
                    );
                    this.skeleton.swing(hand);
                    this.crossbowState = STATE_UNCHARGED;
                    // attackDelay counts down only in the charged state, so this 20 to 31 value
                    // keeps shouldMove false and the skeleton starts the next draw in place.
                    this.attackDelay = 20 + this.skeleton.getRandom().nextInt(12);
                }
                break;
            default:
                break;
        }
    }

    private boolean isValidTarget() {
        return this.skeleton.getTarget() != null && this.skeleton.getTarget().isAlive();
    }

    private boolean isHoldingCrossbow() {
        return this.skeleton.isHolding(itemStack -> itemStack.getItem() instanceof CrossbowItem);
    }

    private boolean canRun() {
        return this.crossbowState == STATE_UNCHARGED;
    }

    private boolean hasChargedCrossbow(ItemStack crossbowStack) {
        return CrossbowItem.isCharged(crossbowStack);
    }

    private float getShootingInaccuracy() {
        if (this.shootingInaccuracy >= 0.0F) {
            return this.shootingInaccuracy;
        }

        // Difficulty ids 0 to 3 give spreads of 14, 10, 6 and 2, so harder worlds aim tighter.
        return 14 - this.skeleton.level().getDifficulty().getId() * 4;
    }
}
