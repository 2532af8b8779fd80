package net.solvolin.yetrealm.entity.custom;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;

public class AncientDragon extends Monster implements GeoEntity {
    /**
     * These synced values drive the client-side breath projectile visuals.
     */
    private static final EntityDataAccessor<Boolean> BREATH_VISUAL_ACTIVE = SynchedEntityData.defineId(
            AncientDragon.class,
            EntityDataSerializers.BOOLEAN
    );
    private static final EntityDataAccessor<Vector3f> BREATH_VISUAL_TARGET = SynchedEntityData.defineId(
            AncientDragon.class,
            EntityDataSerializers.VECTOR3
    );
    private static final EntityDataAccessor<Integer> BREATH_VISUAL_TICKS = SynchedEntityData.defineId(
            AncientDragon.class,
            EntityDataSerializers.INT
    );
    private static final EntityDataAccessor<Integer> BREATH_VISUAL_DURATION = SynchedEntityData.defineId(
            AncientDragon.class,
            EntityDataSerializers.INT
    );

    private int breathAttackCooldown;
    private int breathAttackTicks;
    private int breathAttackRecoverTicks;
    private int cruiseTicks;
    private int flightTargetCooldown;
    private Vec3 flightTarget = Vec3.ZERO;
    private Vec3 landingTouchdownTarget = Vec3.ZERO;
    private Vec3 breathAimTarget = Vec3.ZERO;
    private Vec3 breathProjectileTarget = Vec3.ZERO;
    private int breathProjectileTicks;
    private int breathProjectileDuration;
    private Vec3 commandedBombardPos = Vec3.ZERO;
    private Vec3 commandedBreathAnchorPos = Vec3.ZERO;
    private int bombardHoldTicks;
    private boolean queuedBreathAttack;
    private boolean commandedBreathAttackActive;
    private Vec3 clientRenderedMouthOrigin = Vec3.ZERO;
    private int clientRenderedMouthTick = Integer.MIN_VALUE;
    private int clientMouthFlameCooldown;
    private BlockPos guardianNestCenter = BlockPos.ZERO;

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
            // Unknown ids fall back to GROUNDED.
            return GROUNDED;
        }
    }

    /**
     * A higher score means a better landing site.
     */
    private record LandingSite(Vec3 target, double score) {
    }

    private Vec3 findGuardianPatrolTarget() {
        int minY = level().getMinBuildHeight() + 12;
        int maxY = level().getMaxBuildHeight() - 10;
        Vec3 anchor = Vec3.atCenterOf(guardianNestCenter);
        for (int i = 0; i < 12; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Radius spans 72 to 384 blocks from the nest, and about 65% of picks cruise 5 to 9
            // blocks above the local surface.
            double radius = 72.0 + random.nextDouble() * 312.0;
            double x = anchor.x + Math.cos(angle) * radius;
            double z = anchor.z + Math.sin(angle) * radius;
            int sampleX = Mth.floor(x);
            int sampleZ = Mth.floor(z);
            int surfaceY = sampleMotionBlockingHeight(sampleX, sampleZ);
            boolean lowAltitude = random.nextDouble() < 0.65;
            double y = lowAltitude
                    ? surfaceY + 5.0 + random.nextDouble() * 4.0
                    : Math.max(anchor.y + 12.0 + random.nextDouble() * 12.0, surfaceY + 8.0 + random.nextDouble() * 6.0);
            y = Mth.clamp(y, minY, maxY);
            // Clamping to maxY can push y down to or below the surface, so a sample is accepted
            // only if it still clears the ground by more than 3 blocks.
            if (y > surfaceY + 3.0) {
                return new Vec3(sampleX + 0.5, y, sampleZ + 0.5);
            }
        }
        return new Vec3(anchor.x, Mth.clamp(anchor.y + 18.0, minY, maxY), anchor.z);
    }

    @Nullable
    private Vec3 findGuardianLandingTouchdownTarget() {
        LandingSite bestSite = null;
        // There are 18 evenly spaced bearings with up to 0.28 rad of jitter, at 9 to 16 blocks
        // from the nest. Returns null when no sample passes.
        for (int i = 0; i < 18; i++) {
            double angle = ((Math.PI * 2.0) * i / 18.0) + random.nextDouble() * 0.28;
            double radius = 9.0 + random.nextDouble() * 7.0;
            int sampleX = Mth.floor(guardianNestCenter.getX() + Math.cos(angle) * radius);
            int sampleZ = Mth.floor(guardianNestCenter.getZ() + Math.sin(angle) * radius);
            LandingSite site = evaluateLandingSite(sampleX, sampleZ);
            if (site == null) {
                continue;
            }
            // Prefer sites close to a ring of radius 11.5 around the nest.
            double dx = sampleX - guardianNestCenter.getX();
            double dz = sampleZ - guardianNestCenter.getZ();
            // Ring penalty example: a sample 15 blocks out costs |15 - 11.5| * 0.35 = 1.225
            // points, so near-ring sites win over flatter ones only by small margins.
            double ringPenalty = Math.abs(Math.sqrt(dx * dx + dz * dz) - 11.5) * 0.35;
            LandingSite weightedSite = new LandingSite(site.target(), site.score() - ringPenalty);
            if (bestSite == null || weightedSite.score() > bestSite.score()) {
                bestSite = weightedSite;
            }
        }
        return bestSite != null ? bestSite.target() : null;
    }

    @Nullable
    private LandingSite evaluateLandingSite(int sampleX, int sampleZ) {
        int surfaceY = sampleMotionBlockingHeight(sampleX, sampleZ);
        if (surfaceY <= level().getMinBuildHeight() + 1) {
            return null;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        pos.set(sampleX, surfaceY - 1, sampleZ);
        if (!isValidLandingFloor(pos)) {
            return null;
        }
        pos.set(sampleX, surfaceY, sampleZ);
        // Only the centre column needs two open blocks of headroom; the neighbours need one.
        if (!isOpenLandingSpace(pos) || !isOpenLandingSpace(pos.above())) {
            return null;
        }

        // The whole 5x5 footprint must be flat within one block, solid and open above.
        double score = 8.0;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int px = sampleX + dx;
                int pz = sampleZ + dz;
                int neighborY = sampleMotionBlockingHeight(px, pz);
                if (neighborY <= level().getMinBuildHeight() + 1 || Math.abs(neighborY - surfaceY) > 1) {
                    return null;
                }
                pos.set(px, neighborY - 1, pz);
                if (!isValidLandingFloor(pos)) {
                    return null;
                }
                pos.set(px, neighborY, pz);
                if (!isOpenLandingSpace(pos)) {
                    return null;
                }
                score -= Math.abs(neighborY - surfaceY) * 0.85;
                if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) {
                    score += 0.18;
                }
            }
        }
        // A flat 5x5 site scores 8 + 9 * 0.18 = 9.62, and each neighbour one block off costs 0.85.
        // The target sits 1.15 above the floor top, at the column centre.
        return new LandingSite(new Vec3(sampleX + 0.5, surfaceY + 1.15, sampleZ + 0.5), score);
    }

    private boolean isValidLandingFloor(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (!state.getFluidState().isEmpty()) {
            return false;
        }
        // Chests and dragon eggs are never landing floors even if they have a sturdy top.
        if (state.is(Blocks.CHEST) || state.is(Blocks.DRAGON_EGG)) {
            return false;
        }
        // The floor must block motion and have a sturdy upward face, so partial blocks are
        // rejected.
        return state.blocksMotion() && state.isFaceSturdy(level(), pos, Direction.UP);
    }

    private boolean isOpenLandingSpace(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        // Open means no fluid and an empty collision shape, so plants and air pass but slabs do
        // not.
        return state.getFluidState().isEmpty() && state.getCollisionShape(level(), pos).isEmpty();
    }

    private void tickBreathAttackDecision() {
        // The cooldown counts down every tick, including during an attack, before any early
        // return.
        if (breathAttackCooldown > 0) {
            breathAttackCooldown--;
        }
        if (isBreathAttacking()) {
            return;
        }
        if (hasCommandedBombard()) {
            tickCommandedBombardBreathDecision();
            return;
        }

        LivingEntity target = getBreathAttackTarget();
        if (target == null) {
            // Losing the target drops any queued attack and its aim, so a later target starts
            // fresh.
            queuedBreathAttack = false;
            breathAimTarget = Vec3.ZERO;
            clearBreathAimVisuals();
            return;
        }

        // 900 is 30 squared, so the range is 30 blocks. Once queued, the attack proceeds even if
        // the target has left range.
        boolean inRange = distanceToSqr(target) <= 900.0;
        if (!inRange && !queuedBreathAttack) {
            return;
        }
        if (breathAttackCooldown > 0) {
            return;
        }

        FlightPhase phase = getFlightPhase();
        // The breath can only start in the air. A grounded dragon queues it and takes off with at
        // least 120 cruise ticks.
        if (phase == FlightPhase.GROUNDED || phase == FlightPhase.LANDING) {
            queuedBreathAttack = true;
            cruiseTicks = Math.max(cruiseTicks, 120);
            startTakeoff();
            return;
        }
        if (phase == FlightPhase.TAKEOFF) {
            queuedBreathAttack = true;
            return;
        }

        if (phase == FlightPhase.FLYING || phase == FlightPhase.LANDING_APPROACH) {
            if (inRange || queuedBreathAttack) {
                startBreathAttack(target);
            }
        }
    }

    private void tickCommandedBombardBreathDecision() {
        Vec3 aimPoint = commandedBombardPos;
        // Range is measured from the mouth to the bombard point, not from the body. Unlike the
        // target path, a queued attack still waits until it is in range.
        boolean inRange = getBreathMouthPosition().distanceToSqr(aimPoint) <= 900.0;
        if (!inRange && !queuedBreathAttack) {
            return;
        }
        if (breathAttackCooldown > 0) {
            return;
        }

        FlightPhase phase = getFlightPhase();
        if (phase == FlightPhase.GROUNDED || phase == FlightPhase.LANDING) {
            queuedBreathAttack = true;
            cruiseTicks = Math.max(cruiseTicks, 120);
            startTakeoff();
            return;
        }
        if (phase == FlightPhase.TAKEOFF) {
            queuedBreathAttack = true;
            return;
        }

        if ((phase == FlightPhase.FLYING || phase == FlightPhase.LANDING_APPROACH) && inRange) {
            startBreathAttack(aimPoint);
        }
    }

    @Nullable
    private LivingEntity getBreathAttackTarget() {
        return getCombatTarget();
    }

    private void startBreathAttack(LivingEntity target) {
        startBreathAttack(resolveBreathAimPoint(target));
    }

    private void startBreathAttack(Vec3 aimPoint) {
        boolean commandedBombard = hasCommandedBombard();
        clearSwoopAttack();
        setFlightPhase(FlightPhase.BREATH_ATTACK);
        breathAttackTicks = 0;
        breathAttackRecoverTicks = 19;
        // 400 ticks is 20 seconds at 20 ticks per second, counted from the start of the attack.
        breathAttackCooldown = 400;
        queuedBreathAttack = false;
        landingTouchdownTarget = Vec3.ZERO;
        flightTargetCooldown = 0;
        cruiseTicks = Math.max(cruiseTicks, 120);
        breathAimTarget = aimPoint;
        resetBreathProjectileState();
        commandedBreathAttackActive = commandedBombard;
        // A commanded attack remembers where it began so the dragon holds that spot while firing
        // and after it finishes.
        commandedBreathAnchorPos = commandedBombard ? position() : Vec3.ZERO;
        level().playSound(
                null,
                getX(),
                getY() + getBbHeight() * 0.55,
                getZ(),
                SoundEvents.BLAZE_SHOOT,
                SoundSource.HOSTILE,
                2.1F,
                0.76F + random.nextFloat() * 0.1F
        );
        updateBreathAttackMovement(null);
    }

    private void tickBreathAttack(ServerLevel serverLevel) {
        breathAttackTicks++;
        boolean projectileInFlight = hasBreathProjectileInFlight();
        // The target is looked up only during the first 20 ticks of wind-up. After that the aim
        // stays where it was when firing began.
        LivingEntity target = breathAttackTicks < 20 ? getBreathAttackTarget() : null;
        updateBreathAttackMovement(target);
        if (breathAttackTicks >= 20) {
            // If nothing could be launched and nothing is still flying, skip straight to recovery
            // instead of waiting out the 52 ticks.
            if (!launchBreathProjectile() && !projectileInFlight) {
                setFlightPhase(FlightPhase.BREATH_RECOVER);
                return;
            }
            tickBreathProjectile(serverLevel);
        }
        if (breathAttackTicks >= 52) {
            setFlightPhase(FlightPhase.BREATH_RECOVER);
        }
    }

    private void tickBreathRecover(ServerLevel serverLevel) {
        if (breathAttackRecoverTicks > 0) {
            breathAttackRecoverTicks--;
        }
        tickBreathProjectile(serverLevel);
        updateBreathAttackMovement(getBreathAttackTarget());
        // Recovery ends only when both the countdown has run out and no projectile is still in
        // flight.
        if (breathAttackRecoverTicks > 0 || hasBreathProjectileInFlight()) {
            return;
        }
        finishBreathAttack();
    }

    private void finishBreathAttack() {
        boolean commandedBombard = commandedBreathAttackActive || hasCommandedBombard();
        // A zero vector means "unset" here, so a point at the world origin also counts as unset.
        // The fallback order is anchor, then the current flight target, then 6 blocks above the
        // dragon.
        Vec3 holdTarget = commandedBreathAnchorPos.lengthSqr() > 1.0E-4
                ? commandedBreathAnchorPos
                : (flightTarget.lengthSqr() > 1.0E-4 ? flightTarget : position().add(0.0, 6.0, 0.0));
        setFlightPhase(FlightPhase.FLYING);
        breathAttackTicks = 0;
        breathAttackRecoverTicks = 0;
        breathAimTarget = Vec3.ZERO;
        resetBreathProjectileState();
        if (commandedBombard) {
            commandedBreathAttackActive = false;
            clearCommandedBombard();
            flightTarget = holdTarget;
            flightTargetCooldown = 30;
            bombardHoldTicks = 30;
            cruiseTicks = Math.max(cruiseTicks, 80);
            moveControl.setWantedPosition(holdTarget.x, holdTarget.y, holdTarget.z, boostedFlightValue(1.2));
            return;
        }
        commandedBreathAttackActive = false;
        commandedBreathAnchorPos = Vec3.ZERO;
        pickNextFlightTarget();
    }

    private void updateBreathAttackMovement(@Nullable LivingEntity target) {
        // Once breathAimTarget is set, it is kept, so the target passed in is only used while the
        // aim is unset. The aim stays locked for the rest of the attack.
        Vec3 aimPoint = breathAimTarget.lengthSqr() > 1.0E-4
                ? breathAimTarget
                : (target != null ? resolveBreathAimPoint(target) : getCurrentBreathAimPoint());
        breathAimTarget = aimPoint;
        boolean commandedBombard = commandedBreathAttackActive || hasCommandedBombard();
        Vec3 hoverTarget = commandedBombard
                ? (commandedBreathAttackActive && commandedBreathAnchorPos.lengthSqr() > 1.0E-4
                ? commandedBreathAnchorPos
                : findCommandedBombardHoverTarget(aimPoint))
                : findBreathHoverTarget(aimPoint);
        flightTarget = hoverTarget;
        // Commanded bombard moves far slower so the dragon stays nearly stationary over its
        // anchor.
        double speed = commandedBombard
                ? (getFlightPhase() == FlightPhase.BREATH_ATTACK ? boostedFlightValue(0.42) : boostedFlightValue(0.32))
                : (getFlightPhase() == FlightPhase.BREATH_ATTACK ? boostedFlightValue(1.58) : boostedFlightValue(1.46));
        moveControl.setWantedPosition(hoverTarget.x, hoverTarget.y, hoverTarget.z, speed);
        cruiseTicks = Math.max(cruiseTicks, 100);
        updateBreathAttackPose(aimPoint, commandedBombard);
    }

    private void updateBreathAttackPose(Vec3 aimPoint, boolean commandedBombard) {
        DragonRigPose rigPose = computeRigPose();
        Vec3 origin = rigPose.mouthOrigin;
        Vec3 look = aimPoint.subtract(origin);
        if (look.lengthSqr() <= 1.0E-4) {
            relaxHeadLookVisuals(0.24F, 0.22F);
            setTurnVisual(0.0F, 0.22F);
            return;
        }

        float desiredYaw = computeYawDegrees(origin, aimPoint);
        float desiredPitch = computePitchDegrees(origin, aimPoint);
        // Small oscillation so the breath sweeps slightly instead of holding a fixed line.
        float jitterTime = tickCount * (commandedBombard ? 0.68F : 0.84F) + getId() * 0.37F;
        desiredYaw += Mth.sin(jitterTime) * (commandedBombard ? 0.75F : 1.35F)
                + Mth.cos(jitterTime * 0.53F) * (commandedBombard ? 0.35F : 0.55F);
        desiredPitch += Mth.sin(jitterTime * 1.18F + 0.8F) * (commandedBombard ? 0.45F : 0.85F);

        // The yaw error is taken before turning so the turn visual reflects how far the body still
        // had to rotate this tick.
        float yawErrorBeforeTurn = Mth.wrapDegrees(desiredYaw - getYRot());
        setYRot(approachDegrees(getYRot(), desiredYaw, commandedBombard ? 5.4F : 6.2F));
        yBodyRot = getYRot();

        float targetBodyPitch = Mth.clamp(desiredPitch, commandedBombard ? -38.0F : -30.0F, commandedBombard ? 32.0F : 26.0F);
        setXRot(Mth.clamp(approachValue(getXRot(), targetBodyPitch, commandedBombard ? 2.8F : 3.2F), commandedBombard ? -38.0F : -30.0F, commandedBombard ? 32.0F : 26.0F));

        // Head yaw is measured against the body yaw after this tick's turn, so the head covers
        // only what the body has not yet turned.
        float desiredHeadYaw = Mth.clamp(Mth.wrapDegrees(desiredYaw - getYRot()), commandedBombard ? -22.0F : -34.0F, commandedBombard ? 22.0F : 34.0F);
        float desiredHeadPitch = Mth.clamp(desiredPitch - getXRot(), commandedBombard ? -12.0F : -18.0F, commandedBombard ? 14.0F : 20.0F);
        setHeadLookVisuals(desiredHeadYaw, desiredHeadPitch, commandedBombard ? 0.24F : 0.30F, commandedBombard ? 0.22F : 0.28F);

        float turnTarget = Mth.clamp(yawErrorBeforeTurn * (commandedBombard ? 0.60F : 0.74F) + desiredHeadYaw * 0.16F, commandedBombard ? -16.0F : -20.0F, commandedBombard ? 16.0F : 20.0F);
        setTurnVisual(turnTarget, commandedBombard ? 0.22F : 0.18F);
    }

    private Vec3 getCurrentBreathAimPoint() {
        if (breathAimTarget.lengthSqr() > 1.0E-4) {
            return breathAimTarget;
        }
        Vec3 forward = getViewVector(1.0F);
        if (forward.lengthSqr() <= 1.0E-4) {
            forward = getBodyForward();
        }
        // With no aim set, the fallback aim is 16 blocks ahead of a point at 60% of body height.
        return position().add(0.0, getBbHeight() * 0.60, 0.0).add(forward.normalize().scale(16.0));
    }

    private Vec3 resolveBreathAimPoint(LivingEntity target) {
        // Lead the target by its current motion, then cap the aim at 30 blocks from the mouth.
        Vec3 predicted = target.position()
                .add(target.getDeltaMovement().scale(4.0))
                .add(0.0, target.getBbHeight() * 0.55, 0.0);
        Vec3 mouth = getBreathMouthPosition();
        Vec3 delta = predicted.subtract(mouth);
        double distance = delta.length();
        // Lead is four ticks of the target's motion. For example, a predicted point 50 blocks away
        // is pulled in along the same line to 30 blocks.
        if (distance <= 30.0) {
            return predicted;
        }
        if (distance <= 1.0E-4) {
            return mouth.add(getBodyForward().scale(30.0));
        }
        return mouth.add(delta.scale(30.0 / distance));
    }

    private Vec3 findBreathHoverTarget(Vec3 aimPoint) {
        Vec3 horizontalOffset = position().subtract(aimPoint).multiply(1.0, 0.0, 1.0);
        if (horizontalOffset.lengthSqr() <= 1.0E-4) {
            horizontalOffset = getBodyForward().scale(-1.0);
        }
        horizontalOffset = horizontalOffset.normalize();

        double desiredDistance = 12.0;
        double currentDistance = Math.sqrt(position().distanceToSqr(aimPoint));
        // The dragon hovers on the side it is already on. It backs off to 15 blocks when closer
        // than 8, and closes to 10 when farther than 24.
        if (currentDistance < 8.0) {
            desiredDistance = 15.0;
        } else if (currentDistance > 24.0) {
            desiredDistance = 10.0;
        }

        Vec3 hover = aimPoint.add(horizontalOffset.scale(desiredDistance));
        int sampleX = Mth.floor(hover.x);
        int sampleZ = Mth.floor(hover.z);
        int surfaceY = sampleMotionBlockingHeight(sampleX, sampleZ);
        // The hover height is at least 7.5 above the aim and 9.5 above the ground. It is never
        // more than 1.5 below the current height, so the dragon does not dive while breathing.
        double y = Math.max(aimPoint.y + 7.5, surfaceY + 9.5);
        y = Math.max(y, getY() - 1.5);
        y = Mth.clamp(y, level().getMinBuildHeight() + 10, level().getMaxBuildHeight() - 10);
        return new Vec3(sampleX + 0.5, y, sampleZ + 0.5);
    }

    private Vec3 getBreathLookVector() {
        float headYaw = getHeadLookYawVisual() * (isBreathAttacking() ? 1.08F : 0.82F);
        float headPitch = getHeadLookPitchVisual() * (isBreathAttacking() ? 0.96F : 0.78F);
        Vec3 look = Vec3.directionFromRotation(getXRot() + headPitch, getYRot() + headYaw);
        if (look.lengthSqr() < 1.0E-4) {
            look = getViewVector(1.0F);
        }
        if (look.lengthSqr() < 1.0E-4) {
            look = Vec3.directionFromRotation(getXRot(), getYRot());
        }
        return look.normalize();
    }

    private Vec3 getBreathMouthPosition() {
        DragonRigPose rigPose = computeRigPose();
        return rigPose.mouthOrigin;
    }

    private boolean hasFreshClientRenderedMouthPosition() {
        // The client mouth position counts as fresh only if it was rendered within the last 2
        // ticks, and a zero origin means it was never set.
        return clientRenderedMouthOrigin.lengthSqr() > 1.0E-4 && clientRenderedMouthTick >= tickCount - 2;
    }

    private Vec3 getClientVisualMouthPosition() {
        return hasFreshClientRenderedMouthPosition() ? clientRenderedMouthOrigin : getBreathMouthPosition();
    }

    private boolean isBreathProjectileVisualActive() {
        return entityData.get(BREATH_VISUAL_ACTIVE);
    }

    private Vec3 getBreathProjectileVisualTarget() {
        Vector3f target = entityData.get(BREATH_VISUAL_TARGET);
        return new Vec3(target.x(), target.y(), target.z());
    }

    private int getBreathProjectileVisualTicks() {
        return entityData.get(BREATH_VISUAL_TICKS);
    }

    private int getBreathProjectileVisualDuration() {
        return entityData.get(BREATH_VISUAL_DURATION);
    }

    private void syncBreathProjectileVisualState() {
        // These values are written only on the server and reach clients through entity data.
        if (level().isClientSide) {
            return;
        }
        boolean active = breathProjectileDuration > 0;
        entityData.set(BREATH_VISUAL_ACTIVE, active);
        // When inactive, zeros are sent so clients never keep a stale target or tick count.
        entityData.set(BREATH_VISUAL_TARGET, active ? toVector3f(breathProjectileTarget) : new Vector3f());
        entityData.set(BREATH_VISUAL_TICKS, active ? breathProjectileTicks : 0);
        entityData.set(BREATH_VISUAL_DURATION, active ? breathProjectileDuration : 0);
    }

    private void tickClientBreathVisuals() {
        if (!isAlive()) {
            return;
        }

        tickClientAmbientMouthFlame();
        tickClientBreathProjectileVisuals();
    }

    private void tickClientAmbientMouthFlame() {
        if (isBreathAttacking()) {
            return;
        }
        if (clientMouthFlameCooldown > 0) {
            clientMouthFlameCooldown--;
        }
        // The ambient flame only counts down and fires while not breathing, and only once a fresh
        // rendered mouth position exists.
        if (clientMouthFlameCooldown > 0 || !hasFreshClientRenderedMouthPosition()) {
            return;
        }
        // Suppresses the ambient flame while the phase says grounded but the body is still
        // airborne.
        if (getFlightPhase() == FlightPhase.GROUNDED && !onGround()) {
            return;
        }
        spawnClientAmbientMouthFlame();
        clientMouthFlameCooldown = nextAmbientMouthFlameCooldown();
    }

}
