/*
 * Runs a flying hostile mob that hovers at range around its target, charges a laser, then fires a
 * slowly steering beam that damages and afflicts everything near it before a cooldown. On the
 * server, aiStep moves the attack through three states (charging, active, cooling down). It writes
 * the state flags, tick counts and beam point into synched entity data, and the client reads them
 * only to draw particles. PhotonLaserGoal picks a hover point and starts each charge,
 * WatcherMoveControl turns that point into acceleration, and travel applies and damps the
 * velocity. The server-only fields lockedFocusPoint and lockedBeamEnd treat any vector within
 * EPSILON of the world origin as unset.
 */
package net.solvolin.yetrealm.entity.custom;

import dev.shadowsoffire.apothic_attributes.api.ALObjects;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.effect.RadiationHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class PhotonWatcher extends Monster {
    /**
     * Compared against squared lengths throughout, so a vector counts as zero or unset when its
     * length is below 0.01.
     */
    private static final double EPSILON = 1.0E-4D;
    private static final double LASER_RANGE = 80.0D;
    private static final double LASER_RADIUS = 1.12D;
    private static final int LASER_CHARGE_DURATION = 28;
    private static final int LASER_DURATION = 100;
    private static final int LASER_COOLDOWN = 85;
    private static final int LASER_DAMAGE_INTERVAL = 10;
    private static final float LASER_DAMAGE = 50.0F;
    private static final int LASER_TRACKING_TARGET_REFRESH = 20 * 3600;
    private static final int LASER_BLINDNESS_DURATION = 200;
    private static final int LASER_CONFUSION_DURATION = 100;
    /**
     * The most the beam direction may rotate per server tick while tracking. At 0.65 degrees, the
     * beam sweeps at most about 65 degrees over its 100-tick life.
     */
    private static final float LASER_TRACKING_TURN_RADIANS = (float) Math.toRadians(0.65D);
    private static final int LASER_CHARGE_PULSE_INTERVAL = 8;
    private static final double FOLLOW_RANGE = 80.0D;

    private static final double DODGE_CHANCE = 0.6D;
    /**
     * Synched so the client knows which particle set to draw; written only on the server through
     * the setters below.
     */
    private static final EntityDataAccessor<Boolean> LASER_CHARGING = SynchedEntityData.defineId(PhotonWatcher.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> LASER_ACTIVE = SynchedEntityData.defineId(PhotonWatcher.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> LASER_CHARGE_TICKS = SynchedEntityData.defineId(PhotonWatcher.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LASER_ACTIVE_TICKS = SynchedEntityData.defineId(PhotonWatcher.class, EntityDataSerializers.INT);
    /**
     * Holds the focus point while charging, the beam end while firing, and zero when idle; see
     * syncLaserTargetVisual.
     */
    private static final EntityDataAccessor<Vector3f> LASER_TARGET = SynchedEntityData.defineId(PhotonWatcher.class, EntityDataSerializers.VECTOR3);

    /**
     * Server-side countdown in ticks before another charge may start; it only counts down while
     * neither charging nor firing.
     */
    private int laserCooldown;
    /**
     * Entity id the active beam steers toward, or -1 for none.
     */
    private int trackedLaserTargetId = -1;
    private Vec3 lockedFocusPoint = Vec3.ZERO;
    private Vec3 lockedBeamEnd = Vec3.ZERO;

    /**
     * Installs the custom move control and turns off block physics and gravity; aiStep sets both
     * flags again every tick so nothing else can leave them changed.
     */
    public PhotonWatcher(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.moveControl = new WatcherMoveControl(this);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.xpReward = 42;
    }


    /**
     * DODGE_CHANCE comes from the Apothic Attributes library; the rest are vanilla attributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 500.0D)
                .add(Attributes.ATTACK_DAMAGE, 50.0D)
                .add(Attributes.ARMOR, 80.0D)
                .add(ALObjects.Attributes.DODGE_CHANCE, DODGE_CHANCE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.55D)
                .add(Attributes.MOVEMENT_SPEED, 0.26D)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor must be defined here before readAdditionalSaveData or any setter writes
        // it.
        super.defineSynchedData(builder);
        builder.define(LASER_CHARGING, false);
        builder.define(LASER_ACTIVE, false);
        builder.define(LASER_CHARGE_TICKS, 0);
        builder.define(LASER_ACTIVE_TICKS, 0);
        builder.define(LASER_TARGET, new Vector3f());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        // Saves the synched attack state and both locked points, so a mob caught mid-charge or
        // mid-beam resumes the same attack after loading.
        super.addAdditionalSaveData(compound);
        compound.putInt("LaserCooldown", this.laserCooldown);
        compound.putInt("TrackedLaserTargetId", this.trackedLaserTargetId);
        compound.putBoolean("LaserCharging", this.isLaserCharging());
        compound.putBoolean("LaserActive", this.isLaserActive());
        compound.putInt("LaserChargeTicks", this.getLaserChargeTicksRemaining());
        compound.putInt("LaserActiveTicks", this.getLaserActiveTicksRemaining());
        compound.putDouble("LockedFocusX", this.lockedFocusPoint.x);
        compound.putDouble("LockedFocusY", this.lockedFocusPoint.y);
        compound.putDouble("LockedFocusZ", this.lockedFocusPoint.z);
        compound.putDouble("LockedBeamX", this.lockedBeamEnd.x);
        compound.putDouble("LockedBeamY", this.lockedBeamEnd.y);
        compound.putDouble("LockedBeamZ", this.lockedBeamEnd.z);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        this.laserCooldown = compound.getInt("LaserCooldown");
        // Runtime entity ids do not survive a reload, so the tracked target always starts as -1
        // (no tracked target) and the restored beam keeps its saved direction.
        this.trackedLaserTargetId = -1;
        this.lockedFocusPoint = new Vec3(compound.getDouble("LockedFocusX"), compound.getDouble("LockedFocusY"), compound.getDouble("LockedFocusZ"));
        this.lockedBeamEnd = new Vec3(compound.getDouble("LockedBeamX"), compound.getDouble("LockedBeamY"), compound.getDouble("LockedBeamZ"));
        // The flags must be restored before syncLaserTargetVisual, because that method reads them
        // to pick which locked point to publish.
        this.entityData.set(LASER_CHARGING, compound.getBoolean("LaserCharging"));
        this.entityData.set(LASER_ACTIVE, compound.getBoolean("LaserActive"));
        this.entityData.set(LASER_CHARGE_TICKS, compound.getInt("LaserChargeTicks"));
        this.entityData.set(LASER_ACTIVE_TICKS, compound.getInt("LaserActiveTicks"));
        this.syncLaserTargetVisual();
    }

    @Override
    protected void registerGoals() {
        // Priority 1 holds MOVE and LOOK whenever there is a target or an attack in progress, so
        // the wander goal at priority 2 only runs when idle.
        this.goalSelector.addGoal(1, new PhotonLaserGoal());
        this.goalSelector.addGoal(2, new PhotonWanderGoal());
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        this.noPhysics = true;
        this.setNoGravity(true);

        // The client only draws particles; all state changes happen on the server below.
        if (this.level().isClientSide) {
            this.tickClientVisuals();
            return;
        }

        // Only one branch runs per tick, so the cooldown does not count down while charging or
        // firing.
        if (this.isLaserCharging()) {
            this.tickChargingLaser();
        } else if (this.isLaserActive() && this.level() instanceof ServerLevel serverLevel) {
            this.tickActiveLaser(serverLevel);
        } else if (this.laserCooldown > 0) {
            this.laserCooldown--;
        }

        // Idle drift: with no target and no pending move, horizontal speed decays by 8% per tick
        // and vertical by about 28%, plus a sine bob of amplitude 0.005. The entity id offsets the
        // phase so separate watchers bob out of step.
        if (!this.isLaserCharging() && !this.isLaserActive() && this.getTarget() == null && !this.moveControl.hasWanted()) {
            Vec3 drift = this.getDeltaMovement().scale(0.92D);
            double bob = Math.sin((this.tickCount + this.getId()) * 0.13D) * 0.005D;
            this.setDeltaMovement(drift.x, drift.y * 0.78D + bob, drift.z);
        }

        // Lifts the mob by 0.08 per tick while it is pressed against something horizontally.
        if (this.horizontalCollision) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, 0.08D, 0.0D));
        }
    }

    @Override
    public void travel(Vec3 travelVector) {
        // When this entity's AI is not running locally, vanilla movement handles it; otherwise
        // velocity is applied directly with 6% damping per tick and no gravity or friction.
        if (!this.isEffectiveAi()) {
            super.travel(travelVector);
            return;
        }

        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.94D));
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    protected SoundEvent getAmbientSound() {
        return SoundEvents.SHULKER_AMBIENT;
    }

    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.SHULKER_HURT;
    }

    protected SoundEvent getDeathSound() {
        return SoundEvents.SHULKER_DEATH;
    }

    public boolean isLaserCharging() {
        return this.entityData.get(LASER_CHARGING);
    }

    public boolean isLaserActive() {
        return this.entityData.get(LASER_ACTIVE);
    }

    public int getLaserChargeTicksRemaining() {
        return this.entityData.get(LASER_CHARGE_TICKS);
    }

    public int getLaserActiveTicksRemaining() {
        return this.entityData.get(LASER_ACTIVE_TICKS);
    }

    public Vec3 getLaserTargetPoint() {
        Vector3f target = this.entityData.get(LASER_TARGET);
        return new Vec3(target.x(), target.y(), target.z());
    }

    /**
     * Rises from 0 to 1 over the charge, e.g. with 7 of 28 ticks left it is 1 - 7/28 = 0.75. It is
     * 1 while firing and 0 when idle.
     */
    public float getLaserChargeProgress() {
        if (!this.isLaserCharging()) {
            return this.isLaserActive() ? 1.0F : 0.0F;
        }
        return 1.0F - (float)this.getLaserChargeTicksRemaining() / LASER_CHARGE_DURATION;
    }

    /**
     * While firing, it pulses between 1.15 and 1.5 at 0.24 radians per elapsed tick. While
     * charging it is the progress squared, e.g. 0.75 gives 0.5625.
     */
    public float getLaserIntensity() {
        if (this.isLaserActive()) {
            float phase = (LASER_DURATION - this.getLaserActiveTicksRemaining()) * 0.24F;
            return 1.15F + (0.5F + 0.5F * Mth.sin(phase)) * 0.35F;
        }
        float charge = this.getLaserChargeProgress();
        return charge * charge;
    }

    /**
     * Client-side muzzle: 0.92 blocks from a point at 52% of the body height, toward the synched
     * target point, interpolated by partialTick for rendering. If the target point lies on that
     * base point, it uses the view direction instead.
     */
    public Vec3 getLaserMuzzlePosition(float partialTick) {
        Vec3 base = this.getPosition(partialTick).add(0.0D, this.getBbHeight() * 0.52D, 0.0D);
        Vec3 target = this.getLaserTargetPoint();
        Vec3 delta = target.subtract(base);
        Vec3 direction = delta.lengthSqr() > EPSILON ? delta.normalize() : this.getViewVector(partialTick);
        return base.add(direction.scale(0.92D));
    }

    /**
     * Clamped at zero so counters never go negative.
     */
    private void setLaserChargeTicksRemaining(int ticks) {
        this.entityData.set(LASER_CHARGE_TICKS, Math.max(0, ticks));
    }

    private void setLaserActiveTicksRemaining(int ticks) {
        this.entityData.set(LASER_ACTIVE_TICKS, Math.max(0, ticks));
    }

    private void syncLaserTargetVisual() {
        // The published point is whichever locked point the current state uses, or zero when idle.
        Vec3 syncedTarget = this.isLaserCharging() ? this.lockedFocusPoint : this.isLaserActive() ? this.lockedBeamEnd : Vec3.ZERO;
        this.entityData.set(LASER_TARGET, toVector3f(syncedTarget));
    }

    /**
     * The muzzle is taken before the new points are set, so it points along the previous beam end
     * or the view vector. The beam end is stored right away so charging can check that it exists.
     */
    private void startLaserCharge(LivingEntity target) {
        Vec3 muzzle = this.getServerLaserOrigin();
        this.trackedLaserTargetId = target.getId();
        this.lockedFocusPoint = this.resolveLockedFocusPoint(target, muzzle);
        this.lockedBeamEnd = this.computeBeamEnd(muzzle, this.lockedFocusPoint);
        this.entityData.set(LASER_CHARGING, true);
        this.entityData.set(LASER_ACTIVE, false);
        this.setLaserChargeTicksRemaining(LASER_CHARGE_DURATION);
        this.setLaserActiveTicksRemaining(0);
        this.syncLaserTargetVisual();
    }

    private void tickChargingLaser() {
        // An unset beam end aborts the charge without starting a cooldown, so the goal may start a
        // new charge on its next tick.
        if (this.lockedBeamEnd.lengthSqr() <= EPSILON) {
            this.finishLaserAttack(false);
            return;
        }

        // The charge counter starts at 28 and firing begins on the tick it reaches 0, so a charge
        // lasts 28 server ticks.
        int remaining = this.getLaserChargeTicksRemaining() - 1;
        this.setLaserChargeTicksRemaining(remaining);
        if (remaining <= 0) {
            this.beginLaserFire();
        }
    }

    private void beginLaserFire() {
        this.entityData.set(LASER_CHARGING, false);
        this.entityData.set(LASER_ACTIVE, true);
        this.setLaserChargeTicksRemaining(0);
        this.setLaserActiveTicksRemaining(LASER_DURATION);
        this.syncLaserTargetVisual();
    }

    private void tickActiveLaser(ServerLevel serverLevel) {
        // Unlike an aborted charge, any end of the firing phase starts the cooldown.
        if (this.lockedBeamEnd.lengthSqr() <= EPSILON) {
            this.finishLaserAttack(true);
            return;
        }

        int remaining = this.getLaserActiveTicksRemaining();
        if (remaining <= 0) {
            this.finishLaserAttack(true);
            return;
        }

        // The beam is steered before trail and damage, so both use this tick's direction.
        this.updateTrackedBeam(serverLevel);
        this.spawnServerLaserTrail(serverLevel);
        // The counter runs 100, 99, ..., 1, so damage lands at 100, 90, ..., 10: ten hits per
        // beam.
        if (remaining % LASER_DAMAGE_INTERVAL == 0) {
            this.damageAlongLaser(serverLevel);
        }

        // After the tick with 1 remaining the counter reaches 0, and the attack ends now rather
        // than one tick later.
        this.setLaserActiveTicksRemaining(remaining - 1);
        if (remaining - 1 <= 0) {
            this.finishLaserAttack(true);
        }
    }

    /**
     * Resets every piece of attack state, including the published target point, so the client
     * stops drawing beam particles.
     */
    private void finishLaserAttack(boolean startCooldown) {
        this.entityData.set(LASER_CHARGING, false);
        this.entityData.set(LASER_ACTIVE, false);
        this.setLaserChargeTicksRemaining(0);
        this.setLaserActiveTicksRemaining(0);
        this.trackedLaserTargetId = -1;
        this.lockedFocusPoint = Vec3.ZERO;
        this.lockedBeamEnd = Vec3.ZERO;
        this.syncLaserTargetVisual();
        if (startCooldown) {
            this.laserCooldown = LASER_COOLDOWN;
        }
    }

    private void damageAlongLaser(ServerLevel serverLevel) {
        // The segment runs from the current origin to the stored end, so it moves with the mob
        // between steering updates.
        Vec3 start = this.getServerLaserOrigin();
        Vec3 end = this.lockedBeamEnd;
        Vec3 line = end.subtract(start);
        double lineLengthSqr = line.lengthSqr();
        if (lineLengthSqr <= EPSILON) {
            return;
        }

        // The box around the segment, grown by LASER_RADIUS, only narrows the candidates; the
        // exact segment-distance test follows. Other watchers and allies are excluded.
        List<LivingEntity> hits = serverLevel.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(start, end).inflate(LASER_RADIUS, LASER_RADIUS, LASER_RADIUS),
                living -> living.isAlive() && living != this && !this.isAlliedTo(living) && !(living instanceof PhotonWatcher));

        // Knockback goes along the horizontal part of the beam, 0.18 per component, with a small
        // fixed lift.
        Vec3 push = line.normalize().scale(0.18D);
        for (LivingEntity hit : hits) {
            // Hit radius grows with the target's size. For a 0.6 by 1.8 target: max(0.288, 0.324)
            // = 0.324, so the radius is 1.444 blocks from the beam line to the box center.
            double radius = LASER_RADIUS + Math.max(hit.getBbWidth() * 0.48D, hit.getBbHeight() * 0.18D);
            if (distanceToSegmentSqr(hit.getBoundingBox().getCenter(), start, end) > radius * radius) {
                continue;
            }

            // Knockback is applied only when the damage went through. The effects below are
            // applied to every entity in range, whether or not the damage landed.
            if (hit.hurt(serverLevel.damageSources().indirectMagic(this, this), LASER_DAMAGE)) {
                hit.push(push.x, 0.03D, push.z);
            }

            // 每次命中施加叠加辐射（持续 1 小时）；失明与混乱的时长取当前剩余与默认值中较长者
            RadiationHelper.applyStackingRadiation(hit, LASER_TRACKING_TARGET_REFRESH);
            MobEffectInstance currentBlindness = hit.getEffect(ModEffects.BLINDNESS);
            int blindnessDuration = currentBlindness != null ? Math.max(currentBlindness.getDuration(), LASER_BLINDNESS_DURATION) : LASER_BLINDNESS_DURATION;
            hit.addEffect(new MobEffectInstance(ModEffects.BLINDNESS, blindnessDuration, 0, false, true, true));
            MobEffectInstance currentConfusion = hit.getEffect(ModEffects.CONFUSION);
            int confusionDuration = currentConfusion != null ? Math.max(currentConfusion.getDuration(), LASER_CONFUSION_DURATION) : LASER_CONFUSION_DURATION;
            hit.addEffect(new MobEffectInstance(ModEffects.CONFUSION, confusionDuration, 0, false, true, true));
        }
    }

    private void updateTrackedBeam(ServerLevel serverLevel) {
        // Without a live tracked target the beam keeps its last direction.
        LivingEntity trackedTarget = this.getTrackedLaserTarget(serverLevel);
        if (trackedTarget == null) {
            return;
        }

        Vec3 origin = this.getServerLaserOrigin();
        Vec3 desiredFocus = trackedTarget.position().add(0.0D, trackedTarget.getBbHeight() * 0.55D, 0.0D);
        // Falls back from the current beam end, to the focus point, to the view vector, so there
        // is always a nonzero direction to steer from.
        Vec3 currentDirection = this.lockedBeamEnd.subtract(origin);
        if (currentDirection.lengthSqr() <= EPSILON) {
            currentDirection = this.lockedFocusPoint.subtract(origin);
        }
        if (currentDirection.lengthSqr() <= EPSILON) {
            currentDirection = this.getViewVector(1.0F);
        }

        Vec3 desiredDirection = desiredFocus.subtract(origin);
        if (desiredDirection.lengthSqr() <= EPSILON) {
            return;
        }

        currentDirection = currentDirection.normalize();
        desiredDirection = desiredDirection.normalize();

        // Clamped because rounding in the dot product of two unit vectors can land just outside
        // [-1, 1], and acos would then return NaN.
        double dot = Mth.clamp(currentDirection.dot(desiredDirection), -1.0D, 1.0D);
        double angle = Math.acos(dot);
        Vec3 steeredDirection;
        if (angle <= LASER_TRACKING_TURN_RADIANS) {
            steeredDirection = desiredDirection;
        } else {
            // Blends current and desired directions linearly by the turn limit over the angle,
            // which turns roughly 0.65 degrees. E.g. with a 6.5-degree gap, ratio 0.1 gives
            // 0.9·current + 0.1·desired, normalized.
            double ratio = LASER_TRACKING_TURN_RADIANS / angle;
            steeredDirection = currentDirection.scale(1.0D - ratio).add(desiredDirection.scale(ratio)).normalize();
        }

        // The beam end is always placed exactly LASER_RANGE blocks from the origin along the
        // steered direction.
        this.lockedBeamEnd = origin.add(steeredDirection.scale(LASER_RANGE));
        this.syncLaserTargetVisual();
    }

    private void spawnServerLaserTrail(ServerLevel serverLevel) {
        Vec3 start = this.getServerLaserOrigin();
        Vec3 end = this.lockedBeamEnd;
        Vec3 delta = end.subtract(start);
        // 19 samples from 0 to 18 split an 80-block beam into gaps of about 4.4 blocks. Even
        // samples use END_ROD and odd ones ELECTRIC_SPARK.
        int steps = 18;

        for (int i = 0; i <= steps; i++) {
            double t = (double)i / (double)steps;
            Vec3 sample = start.add(delta.scale(t));
            if ((i & 1) == 0) {
                serverLevel.sendParticles(ParticleTypes.END_ROD, sample.x, sample.y, sample.z, 1, 0.015D, 0.015D, 0.015D, 0.0D);
            } else {
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, sample.x, sample.y, sample.z, 1, 0.02D, 0.02D, 0.02D, 0.02D);
            }
        }

        // An extra burst at the origin marks the muzzle.
        serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, start.x, start.y, start.z, 3, 0.08D, 0.08D, 0.08D, 0.04D);
        serverLevel.sendParticles(ParticleTypes.END_ROD, start.x, start.y, start.z, 2, 0.04D, 0.04D, 0.04D, 0.0D);
    }

    private void tickClientVisuals() {
        // About a 24% chance per client tick of one ambient spark near the body.
        if (this.random.nextFloat() < 0.24F) {
            this.level().addParticle(
                    ParticleTypes.ELECTRIC_SPARK,
                    this.getRandomX(0.7D),
                    this.getRandomY(),
                    this.getRandomZ(0.7D),
                    (this.random.nextDouble() - 0.5D) * 0.02D,
                    (this.random.nextDouble() - 0.5D) * 0.02D,
                    (this.random.nextDouble() - 0.5D) * 0.02D);
        }

        if (this.isLaserCharging()) {
            this.spawnClientChargeParticles();
        } else if (this.isLaserActive()) {
            this.spawnClientLaserParticles();
        }
    }

    private void spawnClientChargeParticles() {
        Vec3 muzzle = this.getLaserMuzzlePosition(1.0F);
        float progress = this.getLaserChargeProgress();

        for (int i = 0; i < 3; i++) {
            // Hue moves 0.028 per tick, a full color cycle in about 36 ticks. Each of the three
            // particles is offset by 0.14 so they show different colors at once.
            float hue = ((float)this.tickCount * 0.028F + i * 0.14F) % 1.0F;
            Vector3f color = prismaticColor(hue);
            // Dust size grows from 1.0 at the start of the charge to 1.75 when it is full.
            DustParticleOptions dust = new DustParticleOptions(color, 1.0F + progress * 0.75F);
            this.level().addParticle(
                    dust,
                    muzzle.x + (this.random.nextDouble() - 0.5D) * 0.42D,
                    muzzle.y + (this.random.nextDouble() - 0.5D) * 0.42D,
                    muzzle.z + (this.random.nextDouble() - 0.5D) * 0.42D,
                    (this.random.nextDouble() - 0.5D) * 0.02D,
                    0.02D + this.random.nextDouble() * 0.02D,
                    (this.random.nextDouble() - 0.5D) * 0.02D);
        }

        // The chance of a bright core particle rises from 55% to 80% as the charge fills.
        if (this.random.nextFloat() < 0.55F + progress * 0.25F) {
            this.level().addParticle(
                    ParticleTypes.END_ROD,
                    muzzle.x + (this.random.nextDouble() - 0.5D) * 0.18D,
                    muzzle.y + (this.random.nextDouble() - 0.5D) * 0.18D,
                    muzzle.z + (this.random.nextDouble() - 0.5D) * 0.18D,
                    0.0D,
                    0.01D,
                    0.0D);
        }
    }

    /**
     * Uses the synched target point, so the client draws the beam the server steers.
     */
    private void spawnClientLaserParticles() {
        Vec3 muzzle = this.getLaserMuzzlePosition(1.0F);
        Vec3 target = this.getLaserTargetPoint();
        Vec3 delta = target.subtract(muzzle);
        if (delta.lengthSqr() <= EPSILON) {
            return;
        }

        Vec3 direction = delta.normalize();
        double distance = delta.length();
        for (int i = 0; i < 4; i++) {
            // Dust is only scattered over the first 14 blocks of the beam, or the whole beam when
            // it is shorter, drifting outward along it.
            double along = this.random.nextDouble() * Math.min(distance, 14.0D);
            Vec3 sample = muzzle.add(direction.scale(along));
            float hue = ((float)this.tickCount * 0.034F + i * 0.18F) % 1.0F;
            Vector3f color = prismaticColor(hue);
            DustParticleOptions dust = new DustParticleOptions(color, 0.95F + this.random.nextFloat() * 0.45F);
            this.level().addParticle(
                    dust,
                    sample.x + (this.random.nextDouble() - 0.5D) * 0.2D,
                    sample.y + (this.random.nextDouble() - 0.5D) * 0.2D,
                    sample.z + (this.random.nextDouble() - 0.5D) * 0.2D,
                    direction.x * 0.06D,
                    direction.y * 0.06D,
                    direction.z * 0.06D);
        }
    }

    /**
     * Leads the target by six ticks of its current velocity and aims at 55% of its height. If that
     * point sits on the muzzle, it aims 18 blocks along the view direction instead.
     */
    private Vec3 resolveLockedFocusPoint(LivingEntity target, Vec3 muzzle) {
        Vec3 predicted = target.position()
                .add(target.getDeltaMovement().scale(6.0D))
                .add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
        Vec3 delta = predicted.subtract(muzzle);
        if (delta.lengthSqr() <= EPSILON) {
            return muzzle.add(this.getViewVector(1.0F).scale(18.0D));
        }
        return predicted;
    }

    /**
     * Extends the line through the focus point out to the full 80-block range, so the beam does
     * not stop at the target.
     */
    private Vec3 computeBeamEnd(Vec3 origin, Vec3 focusPoint) {
        Vec3 delta = focusPoint.subtract(origin);
        if (delta.lengthSqr() <= EPSILON) {
            delta = this.getViewVector(1.0F);
        }
        return origin.add(delta.normalize().scale(LASER_RANGE));
    }

    private Vec3 getServerLaserOrigin() {
        Vec3 base = this.position().add(0.0D, this.getBbHeight() * 0.52D, 0.0D);
        // Uses the same 52% height and 0.92 offset as getLaserMuzzlePosition, but reads the
        // unsynched locked beam end at the current position, with no interpolation.
        Vec3 target = this.lockedBeamEnd.lengthSqr() > EPSILON ? this.lockedBeamEnd : base.add(this.getViewVector(1.0F));
        Vec3 delta = target.subtract(base);
        Vec3 direction = delta.lengthSqr() > EPSILON ? delta.normalize() : this.getViewVector(1.0F);
        return base.add(direction.scale(0.92D));
    }

    @Nullable
    private Vec3 getCurrentFocusPoint(@Nullable LivingEntity target) {
        // Priority order: the locked focus while charging, the beam end while firing, then the
        // live target body.
        if (this.isLaserCharging() && this.lockedFocusPoint.lengthSqr() > EPSILON) {
            return this.lockedFocusPoint;
        }
        if (this.isLaserActive() && this.lockedBeamEnd.lengthSqr() > EPSILON) {
            return this.lockedBeamEnd;
        }
        if (target == null) {
            return null;
        }
        return target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
    }

    @Nullable
    private LivingEntity getTrackedLaserTarget(ServerLevel serverLevel) {
        if (this.trackedLaserTargetId < 0) {
            return null;
        }
        // Resolves the id again on every call, so a target that has died or been removed stops
        // steering.
        Entity entity = serverLevel.getEntity(this.trackedLaserTargetId);
        return entity instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    private static double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.subtract(start);
        double lengthSqr = segment.lengthSqr();
        if (lengthSqr <= EPSILON) {
            return point.distanceToSqr(start);
        }
        // Projects the point onto the segment and clamps the fraction t to [0, 1], so points past
        // either end measure to that endpoint.
        double t = Mth.clamp(point.subtract(start).dot(segment) / lengthSqr, 0.0D, 1.0D);
        return point.distanceToSqr(start.add(segment.scale(t)));
    }

    private static Vector3f toVector3f(Vec3 vec) {
        return new Vector3f((float)vec.x, (float)vec.y, (float)vec.z);
    }

    private static Vector3f prismaticColor(float hue) {
        // Unpacks the packed 0xRRGGBB integer into 0–1 channel floats for dust particles;
        // saturation 0.58 keeps the colors pastel.
        int rgb = Mth.hsvToRgb(hue, 0.58F, 1.0F);
        float red = ((rgb >> 16) & 0xFF) / 255.0F;
        float green = ((rgb >> 8) & 0xFF) / 255.0F;
        float blue = (rgb & 0xFF) / 255.0F;
        return new Vector3f(red, green, blue);
    }

    private static class WatcherMoveControl extends MoveControl {
        private final Mob mob;

        private WatcherMoveControl(Mob mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public void tick() {
            // Does nothing unless a move was requested; strafing and jumping operations are not
            // handled.
            if (this.operation != MoveControl.Operation.MOVE_TO) {
                return;
            }

            Vec3 offset = new Vec3(this.wantedX - this.mob.getX(), this.wantedY - this.mob.getY(), this.wantedZ - this.mob.getZ());
            double distance = offset.length();
            // Within a quarter block the move counts as reached: the request is cleared and speed
            // is cut by 30%.
            if (distance < 0.25D) {
                this.operation = MoveControl.Operation.WAIT;
                this.mob.setDeltaMovement(this.mob.getDeltaMovement().scale(0.7D));
                return;
            }

            // Adds acceleration of speedModifier × 0.026 per tick toward the wanted point.
            // Combined with travel's 0.94 damping, and if nothing else changes velocity, speed
            // settles near 0.94a/0.06, e.g. about 0.24 blocks per tick at speed 0.6.
            this.mob.setDeltaMovement(this.mob.getDeltaMovement().add(offset.scale(this.speedModifier * 0.026D / distance)));
            Vec3 velocity = this.mob.getDeltaMovement();
            if (velocity.horizontalDistanceSqr() > EPSILON) {
                // Faces the direction of horizontal travel, converting radians to Minecraft
                // degrees (negated atan2(x, z)). It skips near-zero velocity, where the angle is
                // undefined.
                this.mob.setYRot(-(float)Math.atan2(velocity.x, velocity.z) * 57.295776F);
                this.mob.yBodyRot = this.mob.getYRot();
                this.mob.yHeadRot = this.mob.getYRot();
            }
        }
    }

    private class PhotonLaserGoal extends Goal {
        private PhotonLaserGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = PhotonWatcher.this.getTarget();
            // Keeps running during a charge or beam even after the target is lost, so the attack
            // always finishes.
            return PhotonWatcher.this.isLaserCharging() || PhotonWatcher.this.isLaserActive() || (target != null && target.isAlive());
        }

        @Override
        public boolean canContinueToUse() {
            return this.canUse();
        }

        @Override
        public void tick() {
            LivingEntity target = PhotonWatcher.this.getTarget();
            Vec3 focusPoint = PhotonWatcher.this.getCurrentFocusPoint(target);
            if (focusPoint == null) {
                return;
            }

            PhotonWatcher.this.getLookControl().setLookAt(focusPoint.x, focusPoint.y, focusPoint.z, 70.0F, 70.0F);

            // Orbits the live target's body when there is one; otherwise it orbits the current
            // focus point.
            Vec3 anchor = target != null && target.isAlive()
                    ? target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D)
                    : focusPoint;

            Vec3 offset = PhotonWatcher.this.position().subtract(anchor).multiply(1.0D, 0.0D, 1.0D);
            // Standing right above the anchor gives no horizontal direction, so it backs away
            // opposite its view instead.
            if (offset.lengthSqr() <= EPSILON) {
                offset = PhotonWatcher.this.getViewVector(1.0F).multiply(-1.0D, 0.0D, -1.0D);
            }

            offset = offset.normalize();
            // Sideways sway perpendicular to the offset, up to ±2.4 blocks, with a period of about
            // 70 ticks (2π / 0.09).
            Vec3 tangent = new Vec3(-offset.z, 0.0D, offset.x).scale(Math.sin((PhotonWatcher.this.tickCount + PhotonWatcher.this.getId()) * 0.09D) * 2.4D);

            // Keeps more distance and moves more slowly the further the attack has progressed:
            // 12.5 blocks at speed 0.60 when idle, 14.5 at 0.38 while charging, 16 at 0.28 while
            // firing.
            double distance = PhotonWatcher.this.isLaserActive() ? 16.0D : PhotonWatcher.this.isLaserCharging() ? 14.5D : 12.5D;
            Vec3 hoverPoint = anchor
                    .add(offset.scale(distance))
                    .add(tangent)
                    .add(0.0D, PhotonWatcher.this.isLaserActive() ? 2.0D : 2.6D, 0.0D);

            double moveSpeed = PhotonWatcher.this.isLaserActive() ? 0.28D : PhotonWatcher.this.isLaserCharging() ? 0.38D : 0.60D;
            PhotonWatcher.this.moveControl.setWantedPosition(hoverPoint.x, hoverPoint.y, hoverPoint.z, moveSpeed);

            // A new charge needs an idle state, a cooldown of zero, the target within LASER_RANGE
            // (squared distance at most 6400) and line of sight.
            if (!PhotonWatcher.this.isLaserCharging() && !PhotonWatcher.this.isLaserActive() && target != null && target.isAlive()
                    && PhotonWatcher.this.laserCooldown <= 0
                    && PhotonWatcher.this.distanceToSqr(target) <= LASER_RANGE * LASER_RANGE
                    && PhotonWatcher.this.getSensing().hasLineOfSight(target)) {
                PhotonWatcher.this.startLaserCharge(target);
            }
        }
    }

    private class PhotonWanderGoal extends Goal {
        private PhotonWanderGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Each check has a 1-in-10 chance, so idle wandering starts about every ten checks. It
            // never runs while a move is pending.
            return PhotonWatcher.this.getTarget() == null && !PhotonWatcher.this.isLaserCharging() && !PhotonWatcher.this.isLaserActive()
                    && !PhotonWatcher.this.moveControl.hasWanted() && PhotonWatcher.this.random.nextInt(10) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            // One-shot: it only sets a destination, and the move control and idle drift do the
            // rest.
            return false;
        }

        @Override
        public void start() {
            // Picks a point within ±5.5 blocks horizontally. The vertical offset ranges from
            // -2.275 to +4.225, so it favors rising.
            PhotonWatcher.this.moveControl.setWantedPosition(
                    PhotonWatcher.this.getX() + (PhotonWatcher.this.random.nextDouble() - 0.5D) * 11.0D,
                    PhotonWatcher.this.getY() + (PhotonWatcher.this.random.nextDouble() - 0.35D) * 6.5D,
                    PhotonWatcher.this.getZ() + (PhotonWatcher.this.random.nextDouble() - 0.5D) * 11.0D,
                    0.46D);
        }
    }
}
