package net.solvolin.yetrealm.entity.custom;

import javax.annotation.Nullable;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * The three synced floats are written on the server each tick and read on the client, so the head
 * pose and body lean render the same on both sides.
 */
public class AncientDragon extends Monster implements GeoEntity {
    private static final EntityDataAccessor<Float> BREATH_HEAD_YAW = SynchedEntityData.defineId(AncientDragon.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BREATH_HEAD_PITCH = SynchedEntityData.defineId(AncientDragon.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LOOK_BODY_TURN = SynchedEntityData.defineId(AncientDragon.class, EntityDataSerializers.FLOAT);
    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);

    private int breathAttackTicks;
    private int breathAttackRecoverTicks;
    private int groundIdleTicks;
    private int groundIdleLookTicks;
    private int groundIdleLookCooldown;
    private int cruiseTicks;
    private int takeoffTicks;
    private int landingTicks;
    private int landingAttemptTicks;
    private int flightTargetCooldown;
    private Vec3 flightTarget = Vec3.ZERO;
    private Vec3 landingTouchdownTarget = Vec3.ZERO;
    private Vec3 groundIdleLookPoint = Vec3.ZERO;
    private Vec3 breathAimTarget = Vec3.ZERO;
    private Vec3 commandedBombardPos = Vec3.ZERO;
    private float flightTurnVisual;

    /**
     * The ids are the stored form of a phase. byId maps any unknown id to GROUNDED, so a bad or
     * outdated value parks the dragon on the ground instead of failing.
     */
    private enum FlightPhase {
        GROUNDED(0),
        TAKEOFF(1),
        FLYING(2),
        LANDING(3),
        LANDING_APPROACH(4),
        BREATH_ATTACK(5),
        BREATH_RECOVER(6);

        private final int id;

        FlightPhase(int id) {
            this.id = id;
        }

        private static FlightPhase byId(int id) {
            for (FlightPhase phase : values()) {
                if (phase.id == id) {
                    return phase;
                }
            }
            return GROUNDED;
        }
    }

    private record LandingSite(Vec3 target, double score) {
    }

    /**
     * A landing tick. Vec3.ZERO in landingTouchdownTarget means "no target yet", so a real
     * touchdown point within 0.01 of the world origin also reads as unset.
     */
    private void tickLanding() {
        // This goes first because a timed-out landing switches to takeoff, and nothing below may
        // run after that.
        if (tickLandingAttemptTimeout()) {
            return;
        }
        if (landingTicks > 0) {
            landingTicks--;
        }
        // Lifts the dragon a little when it is pressed against a wall, so it can clear the edge
        // instead of grinding along it.
        if (this.horizontalCollision) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, 0.05D, 0.0D));
        }

        // Keep steering toward one fixed touchdown point.
        if (landingTouchdownTarget.lengthSqr() <= 1.0E-4D) {
            landingTouchdownTarget = findLandingTouchdownTarget();
        }
        this.flightTarget = landingTouchdownTarget;
        this.moveControl.setWantedPosition(flightTarget.x, flightTarget.y, flightTarget.z, boostedFlightValue(1.1D));

        // On contact: damp velocity so it doesn't slide across the floor; in the air, sink gently
        if (onGround()) {
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.82D, 0.35D, 0.82D));
        } else if (this.getDeltaMovement().y > -0.16D) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, -0.01D, 0.0D));
        }

        // Landing ends only when all three hold: the landing timer has run out, the dragon is on
        // the ground, and it is not still rising faster than 0.08.
        if (landingTicks <= 0 && onGround() && this.getDeltaMovement().y <= 0.08D) {
            finishLanding();
        }
    }

    /**
     * Clears every timer and target back to zero or Vec3.ZERO. The next takeoff then picks fresh
     * targets instead of reusing old landing or breath aim points.
     */
    private void finishLanding() {
        setFlightPhase(FlightPhase.GROUNDED);
        groundIdleTicks = nextGroundIdleTicks();
        cruiseTicks = 0;
        takeoffTicks = 0;
        landingTicks = 0;
        landingAttemptTicks = 0;
        flightTargetCooldown = 0;
        flightTarget = Vec3.ZERO;
        landingTouchdownTarget = Vec3.ZERO;
        breathAimTarget = Vec3.ZERO;
        breathAttackTicks = 0;
        breathAttackRecoverTicks = 0;
        clearSwoopAttack();
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.65D, 0.18D, 0.65D));
    }

    private int nextGroundIdleTicks() {
        // 100 ticks, which is 5 seconds at 20 ticks per second.
        return 20 * 5;
    }

    /**
     * All three switches must cover every FlightPhase, or this will not compile. A new phase needs
     * a target, a speed and a cooldown. A cooldown of 0 means a new target on every call.
     */
    private void pickNextFlightTarget() {
        Vec3 nextTarget = switch (getFlightPhase()) {
            case GROUNDED -> position();
            case TAKEOFF -> findTakeoffTarget();
            case FLYING -> findAirWanderTarget();
            case LANDING -> landingTouchdownTarget.lengthSqr() > 1.0E-4D ? landingTouchdownTarget : findLandingTouchdownTarget();
            case LANDING_APPROACH -> getLandingApproachTarget();
            case BREATH_ATTACK, BREATH_RECOVER -> findBreathHoverTarget(getCurrentBreathAimPoint());
        };
        this.flightTarget = nextTarget;

        double speed = switch (getFlightPhase()) {
            case GROUNDED -> 0.0D;
            case TAKEOFF -> boostedFlightValue(1.72D);
            case FLYING -> boostedFlightValue(1.64D);
            case LANDING -> boostedFlightValue(1.2D);
            case LANDING_APPROACH -> boostedFlightValue(1.28D);
            case BREATH_ATTACK -> boostedFlightValue(1.58D);
            case BREATH_RECOVER -> boostedFlightValue(1.46D);
        };
        this.moveControl.setWantedPosition(nextTarget.x, nextTarget.y, nextTarget.z, speed);
        flightTargetCooldown = switch (getFlightPhase()) {
            case GROUNDED -> 0;
            case TAKEOFF -> 8 + random.nextInt(6);
            case FLYING -> 100 + random.nextInt(40);
            case LANDING -> 10 + random.nextInt(8);
            case LANDING_APPROACH -> 0;
            case BREATH_ATTACK, BREATH_RECOVER -> 4;
        };
    }

    /**
     * Order of priority: commanded bombard, then the combat target, then a point ahead of the
     * body.
     */
    private Vec3 findTakeoffTarget() {
        if (hasCommandedBombard()) {
            return findCommandedBombardHoverTarget(commandedBombardPos);
        }

        LivingEntity target = getCombatTarget();
        if (target != null) {
            return findCombatFlightTarget(target);
        }

        Vec3 forward = getBodyForward();
        // The forward vector is horizontal, so crossing it with world up gives the sideways axis.
        // It is only near zero if forward is degenerate, and then the X axis is used instead.
        Vec3 right = forward.cross(WORLD_UP);
        if (right.lengthSqr() < 1.0E-4D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.normalize();

        // The target is 12–18 blocks ahead with up to ±4 blocks of sideways jitter. X and Z draw
        // their distances separately, so the point is not exactly on the body line.
        double x = getX()
                + forward.x * (12.0D + random.nextDouble() * 6.0D)
                + right.x * ((random.nextDouble() - 0.5D) * 8.0D);
        double z = getZ()
                + forward.z * (12.0D + random.nextDouble() * 6.0D)
                + right.z * ((random.nextDouble() - 0.5D) * 8.0D);
        int sampleX = Mth.floor(x);
        int sampleZ = Mth.floor(z);
        int surfaceY = sampleMotionBlockingHeight(sampleX, sampleZ);
        // The target is at least 8 blocks above both the current height and the ground. For
        // example, Y 64 over ground at 70 gives a height of at least 78.
        double y = Math.max(getY() + 8.0D + random.nextDouble() * 4.0D, surfaceY + 8.0D);
        y = Mth.clamp(y, level().getMinBuildHeight() + 8, level().getMaxBuildHeight() - 10);
        return new Vec3(sampleX + 0.5D, y, sampleZ + 0.5D);
    }

    /**
     * Wander tries 12 samples 48–96 blocks ahead with up to ±40 blocks of sideways offset. 65% of
     * the samples fly 4.5–8.5 blocks above the surface, and the rest fly higher.
     */
    private Vec3 findAirWanderTarget() {
        if (hasCommandedBombard()) {
            return findCommandedBombardHoverTarget(commandedBombardPos);
        }

        LivingEntity target = getCombatTarget();
        if (target != null) {
            return findCombatFlightTarget(target);
        }

        if (hasGuardianNestCenter()) {
            return findGuardianPatrolTarget();
        }

        Vec3 forward = getBodyForward();
        Vec3 right = forward.cross(WORLD_UP);
        if (right.lengthSqr() < 1.0E-4D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.normalize();

        int minY = level().getMinBuildHeight() + 8;
        int maxY = level().getMaxBuildHeight() - 10;

        for (int i = 0; i < 12; i++) {
            double distance = 48.0D + random.nextDouble() * 48.0D;
            double lateral = (random.nextDouble() - 0.5D) * 80.0D;

            double x = getX() + forward.x * distance + right.x * lateral;
            double z = getZ() + forward.z * distance + right.z * lateral;
            int sampleX = Mth.floor(x);
            int sampleZ = Mth.floor(z);
            int surfaceY = sampleMotionBlockingHeight(sampleX, sampleZ);

            boolean lowAltitude = random.nextDouble() < 0.65D;
            double y = lowAltitude
                    ? surfaceY + 4.5D + random.nextDouble() * 4.0D
                    : Math.max(
                    getY() + (random.nextDouble() - 0.4D) * 8.0D,
                    surfaceY + 9.0D + random.nextDouble() * 5.0D
            );
            y = Mth.clamp(y, minY, maxY);

            // The clamp to the build limit can push a sample down to the terrain. Such a sample is
            // rejected unless it still clears the surface by more than 2.5 blocks.
            if (y > surfaceY + 2.5D) {
                return new Vec3(sampleX + 0.5D, y, sampleZ + 0.5D);
            }
        }

        // The fallback is 48 blocks straight ahead. It does not get the clearance check used for
        // the samples.
        double fallbackX = getX() + forward.x * 48.0D;
        double fallbackZ = getZ() + forward.z * 48.0D;
        int fallbackSampleX = Mth.floor(fallbackX);
        int fallbackSampleZ = Mth.floor(fallbackZ);
        int fallbackSurfaceY = sampleMotionBlockingHeight(fallbackSampleX, fallbackSampleZ);
        double fallbackY = Math.max(getY() + 2.0D, fallbackSurfaceY + 6.0D);
        return new Vec3(fallbackSampleX + 0.5D, Mth.clamp(fallbackY, minY, maxY), fallbackSampleZ + 0.5D);
    }

    /**
     * Order: the guardian nest, then the best of 14 sampled sites 8–18 blocks ahead, then the spot
     * directly below. As a last resort it takes the raw heightmap, which keeps the exact x and z
     * rather than the block centre.
     */
    private Vec3 findLandingTouchdownTarget() {
        if (hasGuardianNestCenter()) {
            Vec3 guardianTarget = findGuardianLandingTouchdownTarget();
            if (guardianTarget != null) {
                return guardianTarget;
            }
        }

        Vec3 forward = getBodyForward();
        AncientDragon.LandingSite bestSite = null;

        for (int i = 0; i < 14; i++) {
            double distance = 8.0D + random.nextDouble() * 10.0D;
            double x = getX() + forward.x * distance + (random.nextDouble() - 0.5D) * 8.0D;
            double z = getZ() + forward.z * distance + (random.nextDouble() - 0.5D) * 8.0D;
            int sampleX = Mth.floor(x);
            int sampleZ = Mth.floor(z);
            AncientDragon.LandingSite site = evaluateLandingSite(sampleX, sampleZ);
            // The best score wins. On equal scores the earlier sample is kept.
            if (site != null && (bestSite == null || site.score() > bestSite.score())) {
                bestSite = site;
            }
        }

        if (bestSite != null) {
            return bestSite.target();
        }

        AncientDragon.LandingSite currentSite = evaluateLandingSite(Mth.floor(getX()), Mth.floor(getZ()));
        if (currentSite != null) {
            return currentSite.target();
        }

        int surfaceY = level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(getX()), Mth.floor(getZ()));
        return new Vec3(getX(), surfaceY + 1.15D, getZ());
    }

    /**
     * This also fills in the cached touchdown point, so later calls in the landing phase reuse the
     * same point.
     */
    private Vec3 getLandingApproachTarget() {
        if (landingTouchdownTarget.lengthSqr() <= 1.0E-4D) {
            landingTouchdownTarget = findLandingTouchdownTarget();
        }

        // The approach point hovers 5 blocks above the touchdown point, within the same
        // build-height bounds as the flight targets.
        double approachY = Mth.clamp(landingTouchdownTarget.y + 5.0D, level().getMinBuildHeight() + 8, level().getMaxBuildHeight() - 10);
        return new Vec3(landingTouchdownTarget.x, approachY, landingTouchdownTarget.z);
    }

    private boolean hasReachedLandingApproachTarget() {
        Vec3 approachTarget = getLandingApproachTarget();
        double dx = getX() - approachTarget.x;
        double dz = getZ() - approachTarget.z;
        double horizontalDistanceSqr = dx * dx + dz * dz;
        // 14.44 is 3.8 squared, so "reached" means within 3.8 blocks horizontally and 1.65 blocks
        // vertically.
        return horizontalDistanceSqr <= 14.44D && Math.abs(getY() - approachTarget.y) <= 1.65D;
    }

    /**
     * Counts only ticks spent airborne. After 600 ticks (30 s) it aborts into takeoff and returns
     * true. The counter is reset only by finishLanding.
     */
    private boolean tickLandingAttemptTimeout() {
        if (this.onGround()) {
            return false;
        }
        landingAttemptTicks++;
        if (landingAttemptTicks < 20 * 30) {
            return false;
        }
        startTakeoff();
        return true;
    }

    private boolean hasReachedFlightTarget() {
        double threshold = switch (getFlightPhase()) {
            case GROUNDED -> 0.0D;
            case TAKEOFF -> 8.0D;
            case FLYING -> 10.0D;
            case LANDING -> 5.5D;
            case LANDING_APPROACH -> 4.0D;
            case BREATH_ATTACK, BREATH_RECOVER -> 6.0D;
        };
        // The comparison uses squared distances. A GROUNDED threshold of 0 matches only the exact
        // position.
        return this.position().distanceToSqr(this.flightTarget) <= threshold * threshold;
    }

    /**
     * The server owns the lean value. Clients only copy the synced value and never compute their
     * own.
     */
    private void tickFlightTurnVisual() {
        if (this.level().isClientSide) {
            this.flightTurnVisual = this.entityData.get(LOOK_BODY_TURN);
            return;
        }
        this.entityData.set(LOOK_BODY_TURN, this.flightTurnVisual);
    }

    private void tickTrackedLookPose() {
        // While breathing, the breath attack controls the head, so the look logic must not
        // overwrite it.
        if (this.isBreathAttacking()) {
            return;
        }
        if (this.isAerialPhase()) {
            tickAerialLookPose();
            return;
        }
        tickGroundLookPose();
    }

    private void tickGroundLookPose() {
        Vec3 lookPoint = resolveGroundLookTarget();
        float upright = 0.0F;
        this.setXRot(approachValue(this.getXRot(), upright, 2.2F));
        this.yBodyRot = this.getYRot();
        if (lookPoint == null) {
            setGroundHeadLookVisuals(0.0F, 0.0F, 0.2F, 0.18F);
            this.setTurnVisual(0.0F, 0.22F);
            return;
        }

        DragonRigPose rigPose = computeRigPose();
        Vec3 origin = rigPose.headCenter;
        Vec3 look = lookPoint.subtract(origin);
        if (look.lengthSqr() <= 1.0E-4D) {
            setGroundHeadLookVisuals(0.0F, 0.0F, 0.22F, 0.2F);
            this.setTurnVisual(0.0F, 0.24F);
            return;
        }

        float desiredYaw = computeYawDegrees(origin, lookPoint);
        float desiredPitch = Mth.clamp(computePitchDegrees(origin, lookPoint), -12.0F, 10.0F);
        // The body turns only when the yaw error is more than 14°, and follows at full strength
        // from 42°. For example, an error of 28° gives strength 0.5 and a body step of 1.425° per
        // tick.
        float yawErrorBeforeTurn = Mth.wrapDegrees(desiredYaw - this.getYRot());
        float bodyFollowStrength = Mth.clampedMap(Math.abs(yawErrorBeforeTurn), 14.0F, 42.0F, 0.0F, 1.0F);
        if (bodyFollowStrength > 0.0F) {
            float bodyStep = 0.65F + bodyFollowStrength * 1.55F;
            this.setYRot(approachDegrees(this.getYRot(), desiredYaw, bodyStep));
            this.yBodyRot = this.getYRot();
        }

        // The head covers whatever yaw error remains after the body turn, limited to ±24°.
        float desiredHeadYaw = Mth.clamp(Mth.wrapDegrees(desiredYaw - this.getYRot()), -24.0F, 24.0F);
        float desiredHeadPitch = Mth.clamp(desiredPitch, -10.0F, 10.0F);
        setGroundHeadLookVisuals(desiredHeadYaw, desiredHeadPitch, 0.30F, 0.24F);
        // The lean uses the error from before the body turned, so it shows the whole turn being
        // made.
        this.setTurnVisual(Mth.clamp(yawErrorBeforeTurn * 0.22F, -8.0F, 8.0F), 0.22F);
    }

    private void tickAerialLookPose() {
        Vec3 lookPoint = resolveAerialLookTarget();
        if (lookPoint == null) {
            relaxHeadLookVisuals(0.18F, 0.16F);
            this.setTurnVisual(0.0F, 0.20F);
            return;
        }

        DragonRigPose rigPose = computeRigPose();
        Vec3 origin = rigPose.headCenter;
        Vec3 look = lookPoint.subtract(origin);
        if (look.lengthSqr() <= 1.0E-4D) {
            relaxHeadLookVisuals(0.18F, 0.16F);
            this.setTurnVisual(0.0F, 0.20F);
            return;
        }

        float desiredYaw = computeYawDegrees(origin, lookPoint);
        float desiredPitch = computePitchDegrees(origin, lookPoint);
        float yawError = Mth.wrapDegrees(desiredYaw - this.getYRot());
        float desiredHeadYaw = Mth.clamp(yawError, -28.0F, 28.0F);
        // In the air the head pitch is relative to the body's own pitch, not to the horizon.
        float desiredHeadPitch = Mth.clamp(desiredPitch - this.getXRot(), -12.0F, 12.0F);
        setHeadLookVisuals(desiredHeadYaw, desiredHeadPitch, 0.16F, 0.14F);
        this.setTurnVisual(Mth.clamp(yawError * 0.34F + desiredHeadYaw * 0.10F, -14.0F, 14.0F), 0.12F);
    }

    @Nullable
    private Vec3 resolveGroundLookTarget() {
        LivingEntity combatTarget = getTarget();
        if (combatTarget != null && combatTarget.isAlive() && combatTarget.level() == this.level()) {
            return combatTarget.position().add(0.0D, combatTarget.getBbHeight() * 0.75D, 0.0D);
        }

        Player bestPlayer = null;
        // The nearest visible live player within 18 blocks wins. The box reaches only 8 blocks up
        // and down, and the squared-distance check removes the box corners beyond 18 blocks.
        double bestDistance = 18.0D * 18.0D;
        AABB searchArea = this.getBoundingBox().inflate(18.0D, 8.0D, 18.0D);
        for (Player player : this.level().getEntitiesOfClass(Player.class, searchArea)) {
            if (!player.isAlive() || player.isRemoved() || player.isSpectator() || !this.hasLineOfSight(player)) {
                continue;
            }
            double distance = this.distanceToSqr(player);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestPlayer = player;
            }
        }

        if (bestPlayer == null) {
            return resolveIdleGroundLookPoint();
        }
        return bestPlayer.position().add(0.0D, bestPlayer.getBbHeight() * 0.9D, 0.0D);
    }

    @Nullable
    private Vec3 resolveIdleGroundLookPoint() {
        // Hold the current idle point until its timer runs out, then wait out the cooldown, then
        // pick a new point. The cooldown counts down only while no point is held.
        if (groundIdleLookTicks > 0 && groundIdleLookPoint.lengthSqr() > 1.0E-4D) {
            groundIdleLookTicks--;
            return groundIdleLookPoint;
        }

        groundIdleLookPoint = Vec3.ZERO;
        if (groundIdleLookCooldown > 0) {
            groundIdleLookCooldown--;
            return null;
        }

        pickIdleGroundLookPoint();
        return groundIdleLookPoint.lengthSqr() <= 1.0E-4D ? null : groundIdleLookPoint;
    }

    private void pickIdleGroundLookPoint() {
        Vec3 forward = getBodyForward();
        // ±42° off the body heading. The point is 9–19 blocks out and within ±0.45 of head height,
        // held for 36–80 ticks.
        double yawOffset = Math.toRadians((random.nextFloat() - 0.5F) * 84.0F);
        Vec3 lookDirection = rotateHorizontal(forward, yawOffset);
        if (lookDirection.lengthSqr() <= 1.0E-4D) {
            groundIdleLookCooldown = nextGroundIdleLookCooldown();
            return;
        }

        DragonRigPose rigPose = computeRigPose();
        double distance = 9.0D + random.nextDouble() * 10.0D;
        double targetY = rigPose.headCenter.y + (random.nextDouble() - 0.5D) * 0.9D;
        groundIdleLookPoint = rigPose.headCenter.add(lookDirection.normalize().scale(distance)).add(0.0D, targetY - rigPose.headCenter.y, 0.0D);
        groundIdleLookTicks = 36 + random.nextInt(45);
        groundIdleLookCooldown = nextGroundIdleLookCooldown();
    }

    private int nextGroundIdleLookCooldown() {
        return 24 + random.nextInt(59);
    }

    @Nullable
    private Vec3 resolveAerialLookTarget() {
        if (flightTarget.lengthSqr() > 1.0E-4D) {
            Vec3 toTarget = flightTarget.subtract(this.position());
            double distance = toTarget.length();
            if (distance > 1.0E-4D) {
                double lookAhead = Math.min(distance, 18.0D);
                return this.position().add(toTarget.scale(lookAhead / distance));
            }
        }

        Vec3 velocity = this.getDeltaMovement();
        double speed = velocity.length();
        if (speed > 0.18D) {
            // With no flight target, it looks ahead along the velocity by 8 + 8·speed blocks,
            // capped at 18. For example, a speed of 0.5 looks 12 blocks ahead. Below a speed of
            // 0.18 there is no look point.
            return this.position().add(velocity.scale(Math.min(18.0D, 8.0D + speed * 8.0D) / speed));
        }
        return null;
    }

    private float computeYawDegrees(Vec3 origin, Vec3 target) {
        Vec3 look = target.subtract(origin);
        // This follows the game's yaw convention, where 0° faces +Z. 57.2957… is 180/π.
        return -(float) Math.atan2(look.x, look.z) * 57.295776F;
    }

    private float computePitchDegrees(Vec3 origin, Vec3 target) {
        Vec3 look = target.subtract(origin);
        double horizontal = Math.sqrt(look.x * look.x + look.z * look.z);
        // Negative pitch means looking up, as in the game's rotation convention.
        return (float) (-Math.atan2(look.y, horizontal) * 57.29577951308232D);
    }

    private float approachDegrees(float current, float target, float maxStep) {
        // Wrapping makes the step take the short way across ±180°.
        return current + Mth.clamp(Mth.wrapDegrees(target - current), -maxStep, maxStep);
    }

    private float approachValue(float current, float target, float maxStep) {
        return current + Mth.clamp(target - current, -maxStep, maxStep);
    }

    private void setHeadLookVisuals(float targetYaw, float targetPitch, float yawLerp, float pitchLerp) {
        float headYaw = Mth.lerp(yawLerp, this.entityData.get(BREATH_HEAD_YAW), targetYaw);
        float headPitch = Mth.lerp(pitchLerp, this.entityData.get(BREATH_HEAD_PITCH), targetPitch);
        // Tiny residual angles snap to exactly 0, so a relaxed head settles at rest instead of
        // decaying forever.
        if (Math.abs(headYaw) < 0.04F) {
            headYaw = 0.0F;
        }
        if (Math.abs(headPitch) < 0.04F) {
            headPitch = 0.0F;
        }
        this.entityData.set(BREATH_HEAD_YAW, headYaw);
        this.entityData.set(BREATH_HEAD_PITCH, headPitch);
        // The head yaw is an offset from the body yaw, not an absolute angle.
        this.yHeadRot = this.getYRot() + headYaw;
    }

    private void setGroundHeadLookVisuals(float targetYaw, float targetPitch, float yawLerp, float pitchLerp) {
        setHeadLookVisuals(targetYaw, targetPitch, yawLerp, pitchLerp);
        // On the ground the whole entity pitch follows the head pitch.
        this.setXRot(this.entityData.get(BREATH_HEAD_PITCH));
    }

    private void relaxHeadLookVisuals(float yawLerp, float pitchLerp) {
        setHeadLookVisuals(0.0F, 0.0F, yawLerp, pitchLerp);
    }

    private void setTurnVisual(float targetTurn, float smoothing) {
        this.flightTurnVisual = Mth.lerp(smoothing, this.flightTurnVisual, targetTurn);
        if (Math.abs(this.flightTurnVisual) < 0.05F) {
            this.flightTurnVisual = 0.0F;
        }
    }

    private Vec3 getBodyForward() {
        // Pitch is 0, so this is a horizontal unit vector. +Z is the fallback if it comes out
        // degenerate.
        Vec3 forward = Vec3.directionFromRotation(0.0F, getLogicalBodyYaw());
        if (forward.lengthSqr() < 1.0E-4D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        return forward.normalize();
    }

}
