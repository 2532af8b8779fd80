/*
 * Defines a flying hostile mob that passes through blocks and steers by building up velocity
 * rather than walking. Its goals choose a destination each tick and hand it to the custom move
 * control, which adds acceleration toward that point. travel then applies the velocity with drag,
 * and aiStep damps it and adds a bob when nothing is wanted. The charge goal takes over while a
 * live target is within range and strikes on a cooldown; otherwise the wander goal picks short
 * random dashes. Successful hits apply radiation, bleeding and a pull toward the worm.
 */
package net.solvolin.yetrealm.entity.custom;

import java.util.EnumSet;

import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.effect.RadiationHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class AstralWorm extends Monster {
    /**
     * The move control divides the speed attribute back by BASE_MOVEMENT_SPEED, so at the default
     * the speed factor is 0.408 / 0.34 = 1.2.
     */
    private static final double SPEED_MULTIPLIER = 1.2D;
    private static final double BASE_MOVEMENT_SPEED = 0.34D;
    private static final double BASE_ACCELERATION = 0.03D;
    /**
     * Used both as the follow range attribute and as the charge goal's cutoff, beyond which the
     * target is dropped.
     */
    private static final double TRACKING_RANGE = 80.0D;
    private static final double WANDER_MIN_DISTANCE = 10.0D;
    private static final double WANDER_MAX_DISTANCE = 18.0D;
    private static final double WANDER_VERTICAL_RANGE = 4.0D;
    private static final double WANDER_REACHED_DISTANCE = 3.0D;
    private static final int WANDER_MIN_DURATION = 12;
    private static final int WANDER_MAX_DURATION = 28;
    private static final double WANDER_SPEED = 1.14D;
    private static final int RADIATION_DURATION_TICKS = 72_000;
    private static final int BLEEDING_DURATION_TICKS = 100;

    public AstralWorm(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.moveControl = new AstralMoveControl(this, BASE_ACCELERATION);
        // noPhysics lets the worm move through blocks; aiStep re-applies both flags every tick.
        this.noPhysics = true;
        this.setNoGravity(true);
        this.xpReward = 42;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 700.0D)
            .add(Attributes.ATTACK_DAMAGE, 100.0D)
            .add(Attributes.ARMOR, 50.0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.85D)
            .add(Attributes.MOVEMENT_SPEED, BASE_MOVEMENT_SPEED * SPEED_MULTIPLIER)
            .add(Attributes.FOLLOW_RANGE, TRACKING_RANGE);
    }

    @Override
    protected void registerGoals() {
        // Charge has the lower priority number so it preempts wandering; both claim MOVE, and
        // wander also ends itself once a target exists.
        this.goalSelector.addGoal(1, new AstralChargeGoal());
        this.goalSelector.addGoal(2, new AstralWanderGoal());
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Reasserted each tick after super.aiStep, so the flags hold whatever the superclass tick
        // did to them.
        this.noPhysics = true;
        this.setNoGravity(true);

        // The client only spawns glow particles, on about 28% of ticks, with tiny random drift;
        // movement is left to the server.
        if (this.level().isClientSide) {
            if (this.random.nextFloat() < 0.28F) {
                this.level().addParticle(
                    ParticleTypes.GLOW,
                    this.getRandomX(1.1D),
                    this.getRandomY(),
                    this.getRandomZ(1.1D),
                    (this.random.nextDouble() - 0.5D) * 0.015D,
                    (this.random.nextDouble() - 0.5D) * 0.010D,
                    (this.random.nextDouble() - 0.5D) * 0.015D
                );
            }
            return;
        }

        // Idle drift: with no target and no wanted position, horizontal speed decays by 0.94 per
        // tick and vertical speed by 0.94 * 0.82. A small sine bob is added, phased by entity id
        // so separate worms don't bob in unison.
        if (this.getTarget() == null && !this.moveControl.hasWanted()) {
            Vec3 drift = this.getDeltaMovement().scale(0.94D);
            double bob = Math.sin((this.tickCount + this.getId()) * 0.1D) * 0.004D;
            this.setDeltaMovement(drift.x, drift.y * 0.82D + bob, drift.z);
        }

        // Adds 0.08 upward per tick while pressing against a wall.
        if (this.horizontalCollision) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, 0.08D, 0.0D));
        }
    }

    @Override
    public void travel(Vec3 travelVector) {
        // On the side running its AI, the worm moves by its own velocity and ignores travelVector,
        // then loses 4% per tick; this drag caps the speed built up by the move control.
        if (this.isEffectiveAi()) {
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().scale(0.96D));
            return;
        }
        super.travel(travelVector);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hurt = super.doHurtTarget(target);
        // Effects and pull apply only when the base attack landed on a living target.
        if (hurt && target instanceof LivingEntity livingTarget) {
            RadiationHelper.applyStackingRadiation(livingTarget, RADIATION_DURATION_TICKS);
            livingTarget.addEffect(new MobEffectInstance(ModEffects.BLEEDING, BLEEDING_DURATION_TICKS, 0, false, true, true));
            // Points from target to worm with a fixed 0.12 up. Example: a worm 4 blocks west gives
            // (-4, 0.12, 0), normalized to about (-1, 0.03, 0), so the push is about 0.45 toward
            // the worm plus 0.12 upward.
            Vec3 pull = new Vec3(this.getX() - livingTarget.getX(), 0.12D, this.getZ() - livingTarget.getZ());
            if (pull.lengthSqr() > 0.0001D) {
                livingTarget.push(pull.normalize().x * 0.45D, 0.12D, pull.normalize().z * 0.45D);
            }
        }
        return hurt;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.PHANTOM_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.PHANTOM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PHANTOM_DEATH;
    }

    /**
     * While MOVE_TO is active, each tick adds a fixed-size acceleration toward the wanted point
     * and turns the body to face the velocity.
     */
    private static class AstralMoveControl extends MoveControl {
        private final Mob mob;
        private final double acceleration;

        private AstralMoveControl(Mob mob, double acceleration) {
            super(mob);
            this.mob = mob;
            this.acceleration = acceleration;
        }

        @Override
        public void tick() {
            if (this.operation != Operation.MOVE_TO) {
                return;
            }

            Vec3 offset = new Vec3(this.wantedX - this.mob.getX(), this.wantedY - this.mob.getY(), this.wantedZ - this.mob.getZ());
            double distance = offset.length();
            // Within 0.25 blocks the move ends: WAIT makes hasWanted false, so aiStep's idle drift
            // can take over, and velocity is cut to 70%.
            if (distance < 0.25D) {
                this.operation = Operation.WAIT;
                this.mob.setDeltaMovement(this.mob.getDeltaMovement().scale(0.7D));
                return;
            }

            // The 0.65 floor keeps the worm accelerating even if its speed attribute is lowered,
            // e.g. by slowness.
            double speedFactor = Math.max(0.65D, this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED) / BASE_MOVEMENT_SPEED);
            // offset / distance is a unit vector, so the added speed is speedModifier *
            // acceleration * speedFactor; charging from afar that is 1.26 * 0.03 * 1.2 ≈ 0.045 per
            // tick.
            this.mob.setDeltaMovement(
                this.mob.getDeltaMovement().add(offset.scale(this.speedModifier * this.acceleration * speedFactor / distance))
            );

            Vec3 velocity = this.mob.getDeltaMovement();
            if (velocity.horizontalDistanceSqr() > 0.0001D) {
                // Skipped when nearly still, since atan2 of tiny values gives a jittery yaw; body
                // and head copy the result.
                this.mob.setYRot(-((float) Math.atan2(velocity.x, velocity.z)) * (180.0F / (float) Math.PI));
                this.mob.yBodyRot = this.mob.getYRot();
                this.mob.yHeadRot = this.mob.getYRot();
            }
        }
    }

    /**
     * Chases the current target and strikes directly from tick with a 16-tick cooldown.
     */
    private class AstralChargeGoal extends Goal {
        private int attackCooldown;

        private AstralChargeGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = AstralWorm.this.getTarget();
            if (target == null || !target.isAlive()) {
                return false;
            }

            // Clearing a target beyond 80 blocks here also happens through canContinueToUse, and
            // it lets the wander goal start.
            if (AstralWorm.this.distanceToSqr(target) > TRACKING_RANGE * TRACKING_RANGE) {
                AstralWorm.this.setTarget(null);
                return false;
            }

            return true;
        }

        @Override
        public boolean canContinueToUse() {
            return this.canUse();
        }

        @Override
        public void tick() {
            LivingEntity target = AstralWorm.this.getTarget();
            if (target == null) {
                return;
            }

            AstralWorm.this.getLookControl().setLookAt(target, 35.0F, 35.0F);

            // 144 is 12 squared: beyond 12 blocks the approach speed rises from 1.08 to 1.26.
            double approach = 1.08D + (AstralWorm.this.distanceToSqr(target) > 144.0D ? 0.18D : 0.0D);
            // Aims at 45% of the target's height; re-set every tick so the move control follows a
            // moving target.
            AstralWorm.this.moveControl.setWantedPosition(target.getX(), target.getY() + target.getBbHeight() * 0.45D, target.getZ(), approach);

            // The cooldown only counts down while this goal is running.
            if (this.attackCooldown > 0) {
                this.attackCooldown--;
            }

            // Reach grows with the target's width: a player 0.6 wide is hit within 4.0 blocks,
            // compared as squared distance 16.
            double attackReach = 3.4D + target.getBbWidth();
            if (this.attackCooldown <= 0 && AstralWorm.this.distanceToSqr(target) <= attackReach * attackReach) {
                this.attackCooldown = 16;
                AstralWorm.this.doHurtTarget(target);
            }
        }
    }

    /**
     * Runs only with no target: picks a point 10 to 18 blocks ahead, within a cone around the
     * current heading, and re-picks on timeout, arrival or a wall.
     */
    private class AstralWanderGoal extends Goal {
        private Vec3 dashDirection = Vec3.ZERO;
        /**
         * Vec3.ZERO means no point picked yet; tick's arrival test ignores it.
         */
        private Vec3 wanderTarget = Vec3.ZERO;
        private int dashTicks;

        private AstralWanderGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return AstralWorm.this.getTarget() == null;
        }

        @Override
        public boolean canContinueToUse() {
            return AstralWorm.this.getTarget() == null;
        }

        @Override
        public void start() {
            this.pickDashDirection(false);
        }

        @Override
        public void stop() {
            this.dashDirection = Vec3.ZERO;
            this.wanderTarget = Vec3.ZERO;
            this.dashTicks = 0;
        }

        @Override
        public void tick() {
            boolean reachedTarget = this.wanderTarget.lengthSqr() > 0.0001D
                && AstralWorm.this.position().distanceToSqr(this.wanderTarget) <= WANDER_REACHED_DISTANCE * WANDER_REACHED_DISTANCE;

            if (AstralWorm.this.horizontalCollision) {
                this.pickDashDirection(true);
            } else if (this.dashTicks-- <= 0 || reachedTarget) {
                this.pickDashDirection(false);
            }

            // A ±1.6-block sine wave on the target height makes the path undulate; resubmitting
            // every tick also keeps the move control in MOVE_TO.
            double wave = Math.sin((AstralWorm.this.tickCount + AstralWorm.this.getId()) * 0.11D) * 1.6D;
            AstralWorm.this.moveControl.setWantedPosition(this.wanderTarget.x, this.wanderTarget.y + wave, this.wanderTarget.z, WANDER_SPEED);
        }

        private void pickDashDirection(boolean bounceAway) {
            Vec3 heading = this.resolveHeading();
            // Angle runs from +x toward +z, matching the cos/sin that rebuild the direction below.
            double angle = Math.atan2(heading.z, heading.x);
            if (bounceAway) {
                // A wall bounce turns 85 to 140 degrees left or right; a normal re-pick deviates
                // at most 55 degrees either way.
                angle += (AstralWorm.this.random.nextBoolean() ? 1.0D : -1.0D) * Math.toRadians(85.0D + AstralWorm.this.random.nextDouble() * 55.0D);
            } else {
                angle += Math.toRadians((AstralWorm.this.random.nextDouble() - 0.5D) * 110.0D);
            }

            this.dashDirection = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            // Distance is 10 to 18 blocks, height change within ±2, and duration 12 to 28 ticks
            // inclusive (nextInt(17)).
            double distance = WANDER_MIN_DISTANCE + AstralWorm.this.random.nextDouble() * (WANDER_MAX_DISTANCE - WANDER_MIN_DISTANCE);
            double verticalOffset = (AstralWorm.this.random.nextDouble() - 0.5D) * WANDER_VERTICAL_RANGE;
            this.wanderTarget = AstralWorm.this.position().add(this.dashDirection.scale(distance)).add(0.0D, verticalOffset, 0.0D);
            this.dashTicks = WANDER_MIN_DURATION + AstralWorm.this.random.nextInt(WANDER_MAX_DURATION - WANDER_MIN_DURATION + 1);
        }

        /**
         * Prefers current horizontal motion, then the last dash direction, then the facing from
         * yaw; adding 90 degrees maps yaw 0 to (0, 0, 1), the +z direction it faces.
         */
        private Vec3 resolveHeading() {
            Vec3 velocity = AstralWorm.this.getDeltaMovement();
            Vec3 horizontal = new Vec3(velocity.x, 0.0D, velocity.z);
            if (horizontal.lengthSqr() > 0.0001D) {
                return horizontal.normalize();
            }

            if (this.dashDirection.lengthSqr() > 0.0001D) {
                return this.dashDirection;
            }

            double yaw = Math.toRadians(AstralWorm.this.getYRot() + 90.0D);
            Vec3 facing = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
            if (facing.lengthSqr() > 0.0001D) {
                return facing.normalize();
            }

            double randomAngle = AstralWorm.this.random.nextDouble() * Math.PI * 2.0D;
            return new Vec3(Math.cos(randomAngle), 0.0D, Math.sin(randomAngle));
        }
    }
}
