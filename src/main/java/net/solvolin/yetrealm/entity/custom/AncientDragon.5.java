package net.solvolin.yetrealm.entity.custom;
import java.util.UUID;

import javax.annotation.Nullable;
import net.solvolin.yetrealm.util.SplitDamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;

public class AncientDragon extends Monster implements GeoEntity {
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

        /**
         * Unknown ids fall back to GROUNDED instead of failing.
         */
        private static FlightPhase byId(int id) {
            for (FlightPhase phase : values()) {
                if (phase.id == id) {
                    return phase;
                }
            }
            return GROUNDED;
        }
    }

    private enum SwoopPhase {
        NONE(0),
        CIRCLING(1),
        CHARGING(2),
        RECOVERING(3);

        private final int id;

        SwoopPhase(int id) {
            this.id = id;
        }

        /**
         * Unknown ids fall back to NONE.
         */
        private static SwoopPhase byId(int id) {
            for (SwoopPhase phase : values()) {
                if (phase.id == id) {
                    return phase;
                }
            }
            return NONE;
        }
    }

    private final AncientDragonPart[] subEntities;
    private int cruiseTicks;
    private int flightTargetCooldown;
    private Vec3 flightTarget = Vec3.ZERO;
    private Vec3 landingTouchdownTarget = Vec3.ZERO;
    private Vec3 commandedBombardPos = Vec3.ZERO;
    private Vec3 commandedBreathAnchorPos = Vec3.ZERO;
    private boolean queuedBreathAttack;
    private int commandedBombardTicks;
    private SwoopPhase swoopPhase = SwoopPhase.NONE;
    private int swoopPhaseTicks;
    private int swoopCircleDirection = 1;
    private Vec3 swoopAnchor = Vec3.ZERO;
    private Vec3 swoopPassTarget = Vec3.ZERO;
    private Vec3 swoopPassDirection = Vec3.ZERO;
    private BlockPos guardianNestCenter = BlockPos.ZERO;
    @Nullable
    private UUID guardianMarkedPlayerId;
    private int guardianAttackCooldown;
    private int guardianTargetSearchCooldown;
    private boolean nestGuardian;
    private boolean guardianAggroLocked;

    private float getLogicalBodyYaw() {
        float bodyYaw = this.yBodyRot;
        // A NaN or infinite body yaw falls back to the head-independent entity yaw.
        if (!Float.isFinite(bodyYaw)) {
            return this.getYRot();
        }
        return bodyYaw;
    }

    private boolean hasGuardianNestCenter() {
        // BlockPos.ZERO marks an unset nest, so a nest centred on the origin counts as no nest.
        return this.nestGuardian && !this.guardianNestCenter.equals(BlockPos.ZERO);
    }

    private boolean hasCombatTarget() {
        return this.getCombatTarget() != null;
    }

    @Nullable
    private LivingEntity getCombatTarget() {
        LivingEntity target = this.getTarget();
        return this.isCombatTargetActive(target) ? target : null;
    }

    /**
     * A locked guardian target skips the leash distance check and is kept at any range. Every
     * other target must stay within 512 blocks.
     */
    private boolean isCombatTargetActive(@Nullable LivingEntity target) {
        return this.isValidCombatTarget(target)
                && (this.isLockedGuardianTarget(target) || this.isWithinCombatTargetLeashRange(target));
    }

    /**
     * Only players who are neither spectators nor in creative mode pass. Every other living entity
     * is rejected.
     */
    private boolean isValidCombatTarget(@Nullable LivingEntity target) {
        if (target == null
                || !target.isAlive()
                || target.isRemoved()
                || target.level() != this.level()
                || target == this
                || target instanceof AncientDragon
                || target instanceof ArmorStand) {
            return false;
        }
        if (target instanceof Player player) {
            return !player.isSpectator() && !player.isCreative();
        }
        return false;
    }

    private boolean isLockedGuardianTarget(@Nullable LivingEntity target) {
        return this.nestGuardian
                && this.guardianAggroLocked
                && this.guardianMarkedPlayerId != null
                && target instanceof Player player
                && player.getUUID().equals(this.guardianMarkedPlayerId);
    }

    private boolean isWithinDefaultAggroRange(@Nullable LivingEntity target) {
        // 225 is 15 squared, so the range is 15 blocks.
        return target != null && this.distanceToSqr(target) <= 225.0;
    }

    private boolean isWithinCombatTargetLeashRange(@Nullable LivingEntity target) {
        // 262144 is 512 squared.
        return target != null && this.distanceToSqr(target) <= 262144.0;
    }

    private boolean hasCommandedBombard() {
        return this.commandedBombardTicks > 0;
    }

    private void clearCommandedBombard() {
        this.commandedBombardTicks = 0;
        this.commandedBombardPos = Vec3.ZERO;
        this.commandedBreathAnchorPos = Vec3.ZERO;
        this.queuedBreathAttack = false;
    }

    // The swoop attack is currently disabled.
    private boolean shouldUseSwoopAttack(@Nullable LivingEntity target) {
        return false;
    }

    private boolean isSwoopAttackActive() {
        return this.swoopPhase != SwoopPhase.NONE;
    }

    private boolean isSwoopCharging() {
        return this.swoopPhase == SwoopPhase.CHARGING;
    }

    private void clearSwoopAttack() {
        this.swoopPhase = SwoopPhase.NONE;
        this.swoopPhaseTicks = 0;
        this.swoopCircleDirection = 1;
        this.swoopAnchor = Vec3.ZERO;
        this.swoopPassTarget = Vec3.ZERO;
        this.swoopPassDirection = Vec3.ZERO;
    }

    private void tickSwoopAttackDecision() {
        LivingEntity target = this.getCombatTarget();
        if (!this.shouldUseSwoopAttack(target)) {
            this.clearSwoopAttack();
            return;
        }
        // A swoop cancels any queued breath and pending touchdown, and keeps cruising for at least
        // 140 ticks.
        this.queuedBreathAttack = false;
        this.cruiseTicks = Math.max(this.cruiseTicks, 140);
        this.landingTouchdownTarget = Vec3.ZERO;

        FlightPhase phase = this.getFlightPhase();
        if (phase == FlightPhase.GROUNDED || phase == FlightPhase.LANDING || phase == FlightPhase.LANDING_APPROACH) {
            this.startTakeoff();
            return;
        }
        if (phase == FlightPhase.TAKEOFF) {
            return;
        }
        if (phase != FlightPhase.FLYING) {
            this.clearSwoopAttack();
            return;
        }

        if (!this.isSwoopAttackActive()) {
            this.startSwoopCircling(target);
        }

        switch (this.swoopPhase) {
            case CIRCLING -> this.tickSwoopCircling(target);
            case CHARGING -> this.tickSwoopCharge(target);
            case RECOVERING -> this.tickSwoopRecover(target);
            default -> {
            }
        }
    }

    private void startSwoopCircling(LivingEntity target) {
        this.swoopPhase = SwoopPhase.CIRCLING;
        this.swoopPhaseTicks = 150 + this.random.nextInt(25);
        this.swoopCircleDirection = this.random.nextBoolean() ? 1 : -1;
        this.setSwoopMoveTarget(this.findSwoopCircleTarget(target), boostedFlightValue(1.58));
    }

    private void tickSwoopCircling(LivingEntity target) {
        if (this.swoopPhaseTicks > 0) {
            this.swoopPhaseTicks--;
        }
        Vec3 circleTarget = this.findSwoopCircleTarget(target);
        this.setSwoopMoveTarget(circleTarget, boostedFlightValue(1.62));
        if (this.swoopPhaseTicks <= 0) {
            this.startSwoopCharge(target);
        }
    }

    private void startSwoopCharge(LivingEntity target) {
        Vec3 targetCenter = this.getSwoopTargetCenter(target, 5.0);
        Vec3 horizontalDirection = targetCenter.subtract(this.position()).multiply(1.0, 0.0, 1.0);
        // A squared length of 1.0E-4 means under 0.01 blocks. Body forward and then +Z are the
        // fallbacks, so normalize never gets a zero vector.
        if (horizontalDirection.lengthSqr() <= 1.0E-4) {
            horizontalDirection = this.getBodyForward().multiply(1.0, 0.0, 1.0);
        }
        if (horizontalDirection.lengthSqr() <= 1.0E-4) {
            horizontalDirection = new Vec3(0.0, 0.0, 1.0);
        }
        horizontalDirection = horizontalDirection.normalize();

        double anchorY = this.resolveFlightY(targetCenter.x, targetCenter.z, target.getY() + target.getBbHeight() * 0.72 + 0.55, 2.5);
        this.swoopAnchor = new Vec3(targetCenter.x, anchorY, targetCenter.z);

        // The exit point lies 38 blocks past the anchor on the approach line. hasPassedSwoopAnchor
        // ends the charge after 23.56 of those blocks.
        Vec3 rawPassTarget = this.swoopAnchor.add(horizontalDirection.scale(38.0));
        double passY = this.resolveFlightY(rawPassTarget.x, rawPassTarget.z, this.swoopAnchor.y + 1.2, 3.2);
        this.swoopPassTarget = new Vec3(rawPassTarget.x, passY, rawPassTarget.z);
        this.swoopPassDirection = horizontalDirection;
        this.swoopPhase = SwoopPhase.CHARGING;
        this.swoopPhaseTicks = 64;
        this.setSwoopMoveTarget(this.swoopPassTarget, boostedFlightValue(2.28));
        this.level().playSound(
                null,
                this.getX(),
                this.getY() + this.getBbHeight() * 0.52,
                this.getZ(),
                SoundEvents.ENDER_DRAGON_FLAP,
                SoundSource.HOSTILE,
                1.95F,
                0.78F + this.random.nextFloat() * 0.12F
        );
    }

    private void tickSwoopCharge(LivingEntity target) {
        if (this.swoopPhaseTicks > 0) {
            this.swoopPhaseTicks--;
        }
        // A zero pass target or direction marks an unset charge, so the charge is rebuilt.
        if (this.swoopPassTarget.lengthSqr() <= 1.0E-4 || this.swoopPassDirection.lengthSqr() <= 1.0E-4) {
            this.startSwoopCharge(target);
            return;
        }
        this.setSwoopMoveTarget(this.swoopPassTarget, boostedFlightValue(2.32));

        boolean reachedExit = this.position().distanceToSqr(this.swoopPassTarget) <= 7.5 * 7.5;
        boolean passedPlayer = this.hasPassedSwoopAnchor();
        if (reachedExit || passedPlayer || this.swoopPhaseTicks <= 0) {
            this.startSwoopRecover(target);
        }
    }

    private void startSwoopRecover(LivingEntity target) {
        this.swoopPhase = SwoopPhase.RECOVERING;
        this.swoopPhaseTicks = 30;
        this.setSwoopMoveTarget(this.findSwoopRecoverTarget(target), boostedFlightValue(1.88));
    }

    private void tickSwoopRecover(LivingEntity target) {
        if (this.swoopPhaseTicks > 0) {
            this.swoopPhaseTicks--;
        }
        Vec3 recoverTarget = this.findSwoopRecoverTarget(target);
        this.setSwoopMoveTarget(recoverTarget, boostedFlightValue(1.86));
        // Recovery ends after 30 ticks or within 9 blocks of the recovery point, then circling
        // starts again.
        if (this.swoopPhaseTicks <= 0 || this.position().distanceToSqr(recoverTarget) <= 9.0 * 9.0) {
            this.startSwoopCircling(target);
        }
    }

    private boolean hasPassedSwoopAnchor() {
        // Zero vectors mark an unset anchor or direction.
        if (this.swoopAnchor.lengthSqr() <= 1.0E-4 || this.swoopPassDirection.lengthSqr() <= 1.0E-4) {
            return false;
        }
        Vec3 fromAnchor = this.position().subtract(this.swoopAnchor).multiply(1.0, 0.0, 1.0);
        // This is the horizontal distance travelled past the anchor, measured along the pass
        // direction.
        return fromAnchor.dot(this.swoopPassDirection.normalize()) >= 23.56;
    }

    private Vec3 findSwoopCircleTarget(LivingEntity target) {
        Vec3 targetCenter = this.getSwoopTargetCenter(target, 3.5);
        Vec3 fromTarget = this.position().subtract(targetCenter).multiply(1.0, 0.0, 1.0);
        if (fromTarget.lengthSqr() <= 1.0E-4) {
            fromTarget = this.getBodyForward().scale(-1.0).multiply(1.0, 0.0, 1.0);
        }
        if (fromTarget.lengthSqr() <= 1.0E-4) {
            fromTarget = new Vec3(1.0, 0.0, 0.0);
        }
        // The point leads the current bearing by 0.92 rad in the circling direction, so the dragon
        // keeps orbiting instead of closing in.
        double leadAngle = this.swoopCircleDirection * 0.92;
        Vec3 orbitDirection = this.rotateHorizontal(fromTarget.normalize(), leadAngle);
        double radiusPulse = Mth.sin((this.tickCount + this.getId()) * 0.075F) * 3.5;
        // The radius pulses between 27.5 and 34.5 blocks. The entity id offsets the phase so
        // dragons don't pulse in step.
        double radius = 31.0 + radiusPulse;
        Vec3 rawTarget = targetCenter.add(orbitDirection.scale(radius));
        double desiredY = target.getY() + target.getBbHeight() + 7.0 + Mth.sin((this.tickCount + this.getId() * 3) * 0.052F) * 2.4;
        return new Vec3(rawTarget.x, this.resolveFlightY(rawTarget.x, rawTarget.z, desiredY, 7.0), rawTarget.z);
    }

    private Vec3 findSwoopRecoverTarget(LivingEntity target) {
        Vec3 targetCenter = this.getSwoopTargetCenter(target, 2.0);
        Vec3 exitDirection = this.swoopPassDirection.lengthSqr() > 1.0E-4
                ? this.swoopPassDirection.normalize()
                : this.getBodyForward();
        Vec3 sideDirection = this.rotateHorizontal(exitDirection, this.swoopCircleDirection * 0.55);
        // The recovery point is 26 blocks ahead along the exit and 13 blocks off to the circling
        // side.
        Vec3 rawTarget = targetCenter.add(exitDirection.scale(26.0)).add(sideDirection.scale(13.0));
        double desiredY = target.getY() + target.getBbHeight() + 9.5;
        return new Vec3(rawTarget.x, this.resolveFlightY(rawTarget.x, rawTarget.z, desiredY, 8.0), rawTarget.z);
    }

    /**
     * predictionTicks scales the target's per-tick velocity. The height is raised to 0.58 of the
     * target's hitbox.
     */
    private Vec3 getSwoopTargetCenter(LivingEntity target, double predictionTicks) {
        return target.position()
                .add(target.getDeltaMovement().scale(predictionTicks))
                .add(0.0, target.getBbHeight() * 0.58, 0.0);
    }

    /**
     * Standard 2D rotation in the XZ plane. The Y component is dropped.
     */
    private Vec3 rotateHorizontal(Vec3 direction, double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(direction.x * cos - direction.z * sin, 0.0, direction.x * sin + direction.z * cos);
    }

    private double resolveFlightY(double x, double z, double desiredY, double minAboveSurface) {
        int sampleX = Mth.floor(x);
        int sampleZ = Mth.floor(z);
        int surfaceY = this.sampleMotionBlockingHeight(sampleX, sampleZ);
        // Example: surface at 64 with minAboveSurface 7 and desiredY 60 gives 71.
        double y = Math.max(desiredY, surfaceY + minAboveSurface);
        // The result is kept 8 blocks above the build floor and 10 below the build ceiling.
        return Mth.clamp(y, this.level().getMinBuildHeight() + 8, this.level().getMaxBuildHeight() - 10);
    }

    private void setSwoopMoveTarget(Vec3 target, double speed) {
        this.flightTarget = target;
        // Cooldown 8 keeps this target for 8 ticks. cruiseTicks of at least 140 keeps the dragon
        // airborne.
        this.flightTargetCooldown = 8;
        this.cruiseTicks = Math.max(this.cruiseTicks, 140);
        this.moveControl.setWantedPosition(target.x, target.y, target.z, speed);
    }

    private Vec3 findCommandedBombardHoverTarget(Vec3 aimPoint) {
        Vec3 horizontalOffset = this.position().subtract(aimPoint).multiply(1.0, 0.0, 1.0);
        if (horizontalOffset.lengthSqr() <= 1.0E-4) {
            horizontalOffset = this.getBodyForward().scale(-1.0);
        }
        horizontalOffset = horizontalOffset.normalize();

        int sampleX = Mth.floor(aimPoint.x);
        int sampleZ = Mth.floor(aimPoint.z);
        int surfaceY = this.sampleMotionBlockingHeight(sampleX, sampleZ);
        // The hover height is at least 9.5 above the aim point and 11.5 above the ground there.
        double y = Math.max(aimPoint.y + 9.5, surfaceY + 11.5);
        // The dragon never drops more than half a block below its current height to reach the
        // hover point.
        y = Math.max(y, this.getY() - 0.5);
        y = Mth.clamp(y, this.level().getMinBuildHeight() + 12, this.level().getMaxBuildHeight() - 10);

        // The hover point sits 2.8 blocks from the aim point, on the side the dragon is
        // approaching from.
        Vec3 horizontalAnchor = aimPoint.add(horizontalOffset.scale(2.8));
        return new Vec3(horizontalAnchor.x, y, horizontalAnchor.z);
    }

    private void tickCommandedBombard() {
        if (!this.hasCommandedBombard()) {
            return;
        }

        // The counter drops before the expiry check, so a bombard set to 1 tick ends this tick. It
        // also keeps counting down while a breath attack runs.
        this.commandedBombardTicks--;
        if (this.commandedBombardTicks <= 0) {
            this.clearCommandedBombard();
            return;
        }
        // A running breath attack is not interrupted by the hover chase.
        if (this.isBreathAttacking()) {
            return;
        }

        this.cruiseTicks = Math.max(this.cruiseTicks, 140);
        FlightPhase phase = this.getFlightPhase();
        if (phase == FlightPhase.GROUNDED || phase == FlightPhase.LANDING || phase == FlightPhase.LANDING_APPROACH) {
            this.startTakeoff();
            return;
        }
        if (phase == FlightPhase.TAKEOFF || phase == FlightPhase.FLYING) {
            Vec3 hoverTarget = this.findCommandedBombardHoverTarget(this.commandedBombardPos);
            double chaseSpeed = phase == FlightPhase.TAKEOFF ? boostedFlightValue(1.82) : boostedFlightValue(1.72);
            this.flightTarget = hoverTarget;
            this.moveControl.setWantedPosition(hoverTarget.x, hoverTarget.y, hoverTarget.z, chaseSpeed);
            // Cooldown 8 keeps this hover target from being replaced for 8 ticks.
            this.flightTargetCooldown = 8;
        }
    }

    private void tickGuardianTargeting() {
        if (this.guardianAttackCooldown > 0) {
            this.guardianAttackCooldown--;
        }
        if (this.guardianTargetSearchCooldown > 0) {
            this.guardianTargetSearchCooldown--;
        }

        // A commanded bombard suspends all targeting, but the attack and search cooldowns above
        // still count down.
        if (this.hasCommandedBombard()) {
            return;
        }

        LivingEntity currentTarget = this.getCombatTarget();
        // A target that stopped being valid or left the leash range is dropped here, so the search
        // below can choose a new one.
        if (currentTarget != this.getTarget()) {
            this.setTarget(null);
            currentTarget = null;
        }
        LivingEntity desiredTarget = this.findDesiredCombatTarget();
        if (desiredTarget != null) {
            if (currentTarget != desiredTarget) {
                this.setTarget(desiredTarget);
            }

            if (this.getFlightPhase() == FlightPhase.GROUNDED
                    || this.getFlightPhase() == FlightPhase.LANDING
                    || this.getFlightPhase() == FlightPhase.LANDING_APPROACH) {
                this.startTakeoff();
            }

            if (this.shouldUseSwoopAttack(desiredTarget)) {
                this.cruiseTicks = Math.max(this.cruiseTicks, 140);
                this.flightTargetCooldown = 0;
                return;
            }

            Vec3 combatTarget = this.findCombatFlightTarget(desiredTarget);
            this.flightTarget = combatTarget;
            // Phase is read again here because startTakeoff above may have changed it. GROUNDED
            // gives speed 0, so no move order is issued.
            double chaseSpeed = switch (this.getFlightPhase()) {
                case GROUNDED -> 0.0;
                case TAKEOFF -> boostedFlightValue(1.84);
                case FLYING, LANDING_APPROACH -> boostedFlightValue(1.72);
                case LANDING -> boostedFlightValue(1.58);
                case BREATH_ATTACK -> boostedFlightValue(1.54);
                case BREATH_RECOVER -> boostedFlightValue(1.48);
            };
            if (chaseSpeed > 0.0) {
                this.moveControl.setWantedPosition(combatTarget.x, combatTarget.y, combatTarget.z, chaseSpeed);
            }
            this.cruiseTicks = Math.max(this.cruiseTicks, 120);
            this.flightTargetCooldown = 0;
            return;
        }
        if (this.getTarget() != null) {
            this.setTarget(null);
            this.flightTargetCooldown = 0;
        }
    }

    @Nullable
    private LivingEntity findDesiredCombatTarget() {
        // Priority runs locked guardian target, then current target, then a fresh proximity
        // search.
        LivingEntity lockedTarget = this.findLockedGuardianTarget();
        if (lockedTarget != null) {
            return lockedTarget;
        }

        LivingEntity current = this.getCombatTarget();
        if (current != null) {
            return current;
        }

        if (this.guardianTargetSearchCooldown > 0) {
            return null;
        }
        // The search cooldown is reset before scanning, so a scan that finds nobody still waits 10
        // ticks before the next one.
        this.guardianTargetSearchCooldown = 10;

        LivingEntity bestTarget = null;
        double bestDistance = 225.0;
        AABB searchArea = this.getBoundingBox().inflate(15.0);
        for (LivingEntity candidate : this.level().getEntitiesOfClass(LivingEntity.class, searchArea, this::isValidCombatTarget)) {
            double distance = this.distanceToSqr(candidate);
            // The distance test trims the box corners so only a sphere of radius 15 counts.
            // Because bestDistance starts at 225, a candidate exactly 15 blocks away is never
            // picked.
            if (distance <= 225.0 && distance < bestDistance) {
                bestDistance = distance;
                bestTarget = candidate;
            }
        }
        return bestTarget;
    }

    @Nullable
    private LivingEntity findLockedGuardianTarget() {
        // The lookup needs the server player list, so a client-side level never reports a locked
        // target.
        if (!this.nestGuardian || !this.guardianAggroLocked || this.guardianMarkedPlayerId == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        // The player is found by UUID, so the lock holds even when this player is not the current
        // target. A player who is offline or fails the combat checks yields null.
        ServerPlayer lockedTarget = serverLevel.getServer().getPlayerList().getPlayer(this.guardianMarkedPlayerId);
        return this.isCombatTargetActive(lockedTarget) ? lockedTarget : null;
    }

    private void tickGuardianContactAttack() {
        if (this.isBreathAttacking()) {
            return;
        }
        LivingEntity target = this.getCombatTarget();
        if (target == null || this.guardianAttackCooldown > 0) {
            return;
        }
        if (!this.isWithinContactAttackReach(target)) {
            return;
        }

        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (this.isSwoopCharging()) {
            // A swoop charge adds 10%, e.g. 20 attack damage becomes 22.
            damage *= 1.10F;
        }
        if (SplitDamageHelper.hurtThirtyMagicSeventyPhysical(
                target,
                this.damageSources().indirectMagic(this, this),
                this.damageSources().mobAttack(this),
                damage
        )) {
            // During a charge the target is thrown along the pass line, otherwise straight away
            // from the dragon. Both are scaled to 1.35 horizontally.
            Vec3 push = this.isSwoopCharging() && this.swoopPassDirection.lengthSqr() > 1.0E-4
                    ? this.swoopPassDirection
                    : target.position().subtract(this.position());
            if (push.lengthSqr() > 1.0E-4) {
                push = push.normalize().scale(1.35);
            } else {
                push = new Vec3(0.0, 0.0, 1.0);
            }
            target.push(push.x, 0.32, push.z);
            // Sets fire to at least 60 ticks and never shortens a longer burn.
            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 60));
            this.applyBleeding(target, 60, 1);
        }
        // The cooldown is set whether or not the hit lands, so a missed or blocked hit still waits
        // 24 ticks in the air or 30 on the ground before the next try.
        this.guardianAttackCooldown = this.isAerialPhase() ? 24 : 30;
    }

    private boolean isWithinContactAttackReach(LivingEntity target) {
        // Reach is 13.5 blocks while charging, 9.5 in the air and 5.25 on the ground. On the
        // ground 5.25 squared is about 27.6.
        double reach = this.isSwoopCharging() ? 13.5 : (this.isAerialPhase() ? 9.5 : 5.25);
        if (this.distanceToSqr(target) <= reach * reach) {
            return true;
        }
        // Only aerial phases get the extra test of part hitboxes against the target's box.
        if (!this.isAerialPhase()) {
            return false;
        }

        AABB targetBox = target.getBoundingBox().inflate(this.isSwoopCharging() ? 1.6 : 0.8);
        for (AncientDragonPart part : this.subEntities) {
            if (part.getBoundingBox().intersects(targetBox)) {
                return true;
            }
        }
        return false;
    }

    private Vec3 findCombatFlightTarget(LivingEntity target) {
        double distance = this.distanceTo(target);
        // Beyond 18 blocks the target's velocity is projected 8 ticks ahead, otherwise 4.
        double predictionScale = distance > 18.0 ? 8.0 : 4.0;
        Vec3 predicted = target.position().add(target.getDeltaMovement().scale(predictionScale));

        Vec3 approachDirection = predicted.subtract(this.position()).multiply(1.0, 0.0, 1.0);
        if (approachDirection.lengthSqr() <= 1.0E-4) {
            approachDirection = this.getBodyForward().multiply(1.0, 0.0, 1.0);
        }
        if (approachDirection.lengthSqr() <= 1.0E-4) {
            approachDirection = new Vec3(0.0, 0.0, 1.0);
        }

        // The aim point overshoots the predicted position by 12 or 8 blocks along the approach, so
        // the dragon flies through the target.
        Vec3 passTarget = predicted.add(approachDirection.normalize().scale(distance > 18.0 ? 12.0 : 8.0));

        int sampleX = Mth.floor(passTarget.x);
        int sampleZ = Mth.floor(passTarget.z);
        int surfaceY = this.sampleMotionBlockingHeight(sampleX, sampleZ);
        double desiredY = target.getY() + 0.65;
        double y = Math.max(desiredY, surfaceY + 0.65);
        // Unlike other flight targets this one may sit 1 block above the build floor, keeping the
        // pass near the target's feet.
        y = Mth.clamp(y, this.level().getMinBuildHeight() + 1, this.level().getMaxBuildHeight() - 10);
        return new Vec3(passTarget.x, y, passTarget.z);
    }
}
