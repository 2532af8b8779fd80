package net.solvolin.yetrealm.entity.custom;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Boss dragon with a synced flight state machine. The server runs all decisions; the client only
 * updates visuals from the synced values.
 */
public class AncientDragon extends Monster implements GeoEntity {
    /**
     * Holds a FlightPhase id. Changing an enum id changes the value sent to clients.
     */
    private static final EntityDataAccessor<Integer> FLIGHT_PHASE = SynchedEntityData.defineId(AncientDragon.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> BREATH_HEAD_YAW = SynchedEntityData.defineId(AncientDragon.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BREATH_HEAD_PITCH = SynchedEntityData.defineId(AncientDragon.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LOOK_BODY_TURN = SynchedEntityData.defineId(AncientDragon.class, EntityDataSerializers.FLOAT);

    /**
     * The bar title is taken from the display name here. customServerAiStep and setCustomName
     * refresh it afterwards.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(this.getDisplayName(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
    private int breathAttackCooldown;
    private int breathAttackTicks;
    private int breathAttackRecoverTicks;
    private int groundIdleTicks;
    private int cruiseTicks;
    private int takeoffTicks;
    private int landingTicks;
    private int landingAttemptTicks;
    private int flightTargetCooldown;
    private Vec3 flightTarget = Vec3.ZERO;
    private Vec3 landingTouchdownTarget = Vec3.ZERO;
    private Vec3 breathAimTarget = Vec3.ZERO;
    private Vec3 commandedBombardPos = Vec3.ZERO;
    private Vec3 commandedBreathAnchorPos = Vec3.ZERO;
    private int bombardHoldTicks;
    private float flightTurnVisual;
    private boolean queuedBreathAttack;
    private boolean commandedBreathAttackActive;
    private boolean breathDebugEnabled;
    private int commandedBombardTicks;
    private Vec3 clientRenderedMouthOrigin = Vec3.ZERO;
    /**
     * Stays at Integer.MIN_VALUE until the client first reports a rendered mouth position.
     */
    private int clientRenderedMouthTick = Integer.MIN_VALUE;

    private BlockPos guardianNestCenter = BlockPos.ZERO;
    @Nullable
    private UUID guardianMarkedPlayerId;
    private int guardianAttackCooldown;
    private int guardianTargetSearchCooldown;
    private boolean nestGuardian;
    private boolean guardianAggroLocked;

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
         * Unknown ids fall back to GROUNDED, so a bad synced value never leaves the phase null.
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

    @Override
    public void aiStep() {
        // Applies gravity and collision flags for the current phase before vanilla movement runs
        // in super.aiStep.
        this.updateFlightFlags();

        super.aiStep();

        this.updateFlightFlags();

        // The client returns here because everything below casts level() to ServerLevel.
        if (this.level().isClientSide) {
            this.tickFlightTurnVisual();
            this.updateSubEntities();
            this.tickClientBreathVisuals();
            return;
        }

        this.tickForcedChunkLoading((ServerLevel) this.level());
        this.tickGuardianTargeting();
        this.tickCommandedBombard();
        this.tickBreathAttackDecision();
        this.tickSwoopAttackDecision();

        // The phase handlers can change the phase, so flags are refreshed again at the end of the
        // tick.
        switch (this.getFlightPhase()) {
            case GROUNDED -> this.tickGroundIdle();
            case TAKEOFF -> this.tickTakeoff();
            case FLYING -> this.tickCruiseFlight();
            case LANDING -> this.tickLanding();
            case LANDING_APPROACH -> this.tickLandingApproach();
            case BREATH_ATTACK -> this.tickBreathAttack((ServerLevel) this.level());
            case BREATH_RECOVER -> this.tickBreathRecover((ServerLevel) this.level());
        }

        if (!this.isBreathAttacking()) {
            this.tickTrackedLookPose();
        }
        this.tickGuardianContactAttack();
        this.tickFlightTurnVisual();
        this.updateSubEntities();
        this.tickBreathDebug((ServerLevel) this.level());
        this.updateFlightFlags();
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Clamped so the boss bar progress always stays within 0..1.
        this.bossEvent.setProgress(Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0F, 1.0F));
        this.bossEvent.setName(this.getDisplayName());
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        this.bossEvent.setName(this.getDisplayName());
    }

    @Override
    public void travel(Vec3 travelVector) {
        // Airborne movement skips vanilla travel. The dragon moves by its own velocity and then
        // damps it every tick. For example, at 0.93 the speed halves in about 10 ticks, since
        // 0.93^10 ≈ 0.48.
        if (this.isAerialPhase() && this.isEffectiveAi()) {
            this.move(MoverType.SELF, this.getDeltaMovement());

            double damping = switch (this.getFlightPhase()) {
                // Never reached, because isAerialPhase excludes GROUNDED. It is listed only to
                // keep the switch exhaustive.
                case GROUNDED -> 0.98;
                case TAKEOFF -> 0.94;
                case FLYING -> 0.93;
                case LANDING -> 0.90;
                case LANDING_APPROACH -> 0.92;
                case BREATH_ATTACK -> 0.91;
                case BREATH_RECOVER -> 0.92;
            };

            this.setDeltaMovement(this.getDeltaMovement().scale(damping));
            return;
        }

        super.travel(travelVector);
    }

    /**
     * Left empty, together with the fallDistance reset in updateFlightFlags, so the dragon never
     * takes fall damage.
     */
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    public boolean isFlyingWandering() {
        return this.isAerialPhase();
    }

    public boolean isCruiseFlying() {
        FlightPhase phase = this.getFlightPhase();
        return phase == FlightPhase.FLYING || phase == FlightPhase.LANDING_APPROACH;
    }

    public boolean isAerialPoseActive() {
        return this.isAerialPhase();
    }

    public float getFlightTurnVisual() {
        // The client reads the synced turn value, because the local field is only advanced on the
        // server.
        return this.level().isClientSide ? this.entityData.get(LOOK_BODY_TURN) : this.flightTurnVisual;
    }

    public float getFlightPitchVisual() {
        return this.isAerialPhase() ? this.getXRot() : 0.0F;
    }

    public float getHeadLookYawVisual() {
        return this.entityData.get(BREATH_HEAD_YAW);
    }

    public float getHeadLookPitchVisual() {
        return this.entityData.get(BREATH_HEAD_PITCH);
    }

    public boolean isBreathAttacking() {
        FlightPhase phase = this.getFlightPhase();
        return phase == FlightPhase.BREATH_ATTACK || phase == FlightPhase.BREATH_RECOVER;
    }

    public float getBreathHeadYawVisual() {
        return this.getHeadLookYawVisual();
    }

    public float getBreathHeadPitchVisual() {
        return this.getHeadLookPitchVisual();
    }

    public boolean isNestGuardian() {
        return this.nestGuardian;
    }

    public static double guardianNestEventRadius() {
        return 36.0D;
    }

    public static double guardianEventSearchRadius() {
        return 2048.0D;
    }

    /**
     * Flight speeds and impulses are scaled by 25%. For example, 1.28 becomes 1.6 and 0.36 becomes
     * 0.45.
     */
    private static double boostedFlightValue(double baseValue) {
        return baseValue * 1.25D;
    }

    public boolean isNestAnchorNear(BlockPos pos, double radius) {
        if (!this.hasGuardianNestCenter()) {
            return false;
        }

        // Compares block centres on the horizontal plane only. Height is checked separately,
        // within 16 blocks. For example, a position 3 east and 4 south of the nest gives dx²+dz² =
        // 25, which is inside radius 5.
        double dx = (double) pos.getX() + 0.5D - ((double) this.guardianNestCenter.getX() + 0.5D);
        double dz = (double) pos.getZ() + 0.5D - ((double) this.guardianNestCenter.getZ() + 0.5D);
        return dx * dx + dz * dz <= radius * radius && Math.abs(pos.getY() - this.guardianNestCenter.getY()) <= 16;
    }

    /**
     * Resets all combat, flight and bombard state, then puts the dragon on the ground. It idles
     * there for 100 ticks and is never despawned.
     */
    public void configureNestGuardian(BlockPos nestCenter) {
        this.nestGuardian = true;
        this.guardianNestCenter = nestCenter.immutable();
        this.guardianAggroLocked = false;
        this.guardianMarkedPlayerId = null;
        this.guardianAttackCooldown = 0;
        this.guardianTargetSearchCooldown = 0;
        this.commandedBombardTicks = 0;
        this.commandedBombardPos = Vec3.ZERO;
        this.commandedBreathAttackActive = false;
        this.commandedBreathAnchorPos = Vec3.ZERO;
        this.bombardHoldTicks = 0;
        this.clearSwoopAttack();
        this.queuedBreathAttack = false;
        this.breathAttackCooldown = 0;
        this.breathAttackTicks = 0;
        this.breathAttackRecoverTicks = 0;
        this.breathAimTarget = Vec3.ZERO;
        this.landingTouchdownTarget = Vec3.ZERO;
        this.flightTarget = Vec3.ZERO;
        this.flightTargetCooldown = 0;
        this.cruiseTicks = 0;
        this.takeoffTicks = 0;
        this.landingTicks = 0;
        this.landingAttemptTicks = 0;
        this.groundIdleTicks = 100;
        this.setTarget(null);
        this.setFlightPhase(FlightPhase.GROUNDED);
        this.setDeltaMovement(Vec3.ZERO);
        this.updateFlightFlags();
        this.setPersistenceRequired();
    }

    public void alertNestGuardian(@Nullable Player player, boolean lockOn) {
        if (!this.nestGuardian) {
            return;
        }

        // Worked out before guardianAggroLocked is set. The message therefore goes only on a new
        // lock, or when the lock moves to a different player.
        boolean notifyPlayer = lockOn
                && player instanceof ServerPlayer
                && (!this.guardianAggroLocked || this.guardianMarkedPlayerId == null || !this.guardianMarkedPlayerId.equals(player.getUUID()));

        if (lockOn) {
            this.guardianAggroLocked = true;
        }

        // A null player can still lock aggro, but it sets no target.
        if (player != null) {
            this.guardianMarkedPlayerId = player.getUUID();
            this.setTarget(player);

            if (notifyPlayer) {
                player.sendSystemMessage(Component.translatable("message.yetrealm.ancient_dragon.guardian_locked"));
            }
        }

        this.landingTouchdownTarget = Vec3.ZERO;
        this.flightTargetCooldown = 0;
        // Guarantees at least 1800 ticks of flight once alerted.
        this.cruiseTicks = Math.max(this.cruiseTicks, 1800);

        FlightPhase phase = this.getFlightPhase();
        // Phases near or on the ground start a fresh takeoff. Aerial phases keep their current
        // flight.
        if (phase == FlightPhase.GROUNDED || phase == FlightPhase.LANDING || phase == FlightPhase.LANDING_APPROACH) {
            this.startTakeoff();
        }
    }

    public boolean commandBombardPosition(Vec3 targetPos) {
        // NaN or infinite coordinates are rejected before any state is changed.
        if (!Double.isFinite(targetPos.x) || !Double.isFinite(targetPos.y) || !Double.isFinite(targetPos.z)) {
            return false;
        }

        // Keeps the target height one block inside the build limits.
        double clampedY = Mth.clamp(targetPos.y,
                (double) this.level().getMinBuildHeight() + 1.0D,
                (double) this.level().getMaxBuildHeight() - 1.0D);
        this.commandedBombardPos = new Vec3(targetPos.x, clampedY, targetPos.z);
        this.commandedBombardTicks = 600;
        this.commandedBreathAttackActive = false;
        this.commandedBreathAnchorPos = Vec3.ZERO;
        this.bombardHoldTicks = 0;
        this.setTarget(null);
        this.breathAttackCooldown = 0;
        // The breath attack is queued with no cooldown, aimed at the commanded position.
        this.queuedBreathAttack = true;
        this.clearSwoopAttack();
        this.breathAimTarget = this.commandedBombardPos;
        this.landingTouchdownTarget = Vec3.ZERO;
        this.flightTargetCooldown = 0;
        this.cruiseTicks = Math.max(this.cruiseTicks, 160);

        FlightPhase phase = this.getFlightPhase();
        // From the ground or a landing, the dragon takes off first. startTakeoff then chooses its
        // flight target.
        if (phase == FlightPhase.GROUNDED || phase == FlightPhase.LANDING || phase == FlightPhase.LANDING_APPROACH) {
            this.startTakeoff();
            return true;
        }

        Vec3 hoverTarget = this.findBreathHoverTarget(this.commandedBombardPos);
        this.flightTarget = hoverTarget;
        double chaseSpeed = switch (phase) {
            case TAKEOFF -> boostedFlightValue(1.82D);
            case FLYING -> boostedFlightValue(1.72D);
            case BREATH_ATTACK -> boostedFlightValue(1.54D);
            case BREATH_RECOVER -> boostedFlightValue(1.48D);
            // Never reached, because these phases returned above. They are listed only to keep the
            // switch exhaustive.
            case GROUNDED, LANDING, LANDING_APPROACH -> 0.0D;
        };

        if (chaseSpeed > 0.0D) {
            this.moveControl.setWantedPosition(hoverTarget.x, hoverTarget.y, hoverTarget.z, chaseSpeed);
        }
        return true;
    }

    public void setBreathDebugEnabled(boolean enabled) {
        this.breathDebugEnabled = enabled;
    }

    public void updateClientRenderedMouthPosition(Vec3 mouthPosition) {
        this.clientRenderedMouthOrigin = mouthPosition;
        this.clientRenderedMouthTick = this.tickCount;
    }

    public boolean isBreathDebugEnabled() {
        return this.breathDebugEnabled;
    }

    public void spawnBreathDebugSnapshot(ServerLevel serverLevel) {
        this.spawnBreathDebugVisualization(serverLevel, this.computeRigPose());
    }

    public String buildBreathDebugReport() {
        DragonRigPose rigPose = this.computeRigPose();
        return String.format(
                "phase=%s pos=(%.2f, %.2f, %.2f) yRot=%.2f yBodyRot=%.2f xRot=%.2f bodyTurn=%.2f headYaw=%.2f headPitch=%.2f body=(%.2f, %.2f, %.2f) neck=(%.2f, %.2f, %.2f) head=(%.2f, %.2f, %.2f) jaw=(%.2f, %.2f, %.2f) mouth=(%.2f, %.2f, %.2f) aim=(%.2f, %.2f, %.2f)",
                this.getFlightPhase(),
                this.getX(),
                this.getY(),
                this.getZ(),
                this.getYRot(),
                this.yBodyRot,
                this.getXRot(),
                this.getFlightTurnVisual(),
                this.getHeadLookYawVisual(),
                this.getHeadLookPitchVisual(),
                rigPose.bodyCenter.x,
                rigPose.bodyCenter.y,
                rigPose.bodyCenter.z,
                rigPose.neckCenter.x,
                rigPose.neckCenter.y,
                rigPose.neckCenter.z,
                rigPose.headCenter.x,
                rigPose.headCenter.y,
                rigPose.headCenter.z,
                rigPose.jawOrigin.x,
                rigPose.jawOrigin.y,
                rigPose.jawOrigin.z,
                rigPose.mouthOrigin.x,
                rigPose.mouthOrigin.y,
                rigPose.mouthOrigin.z,
                this.breathAimTarget.x,
                this.breathAimTarget.y,
                this.breathAimTarget.z
        );
    }

    public boolean isCommandedBombarding() {
        return this.hasCommandedBombard() || this.commandedBreathAttackActive;
    }

    @Nullable
    public static AncientDragon findNearestNestGuardian(ServerLevel level, BlockPos pos, double searchRadius, double nestRadius) {
        AncientDragon bestDragon = null;
        double bestDistance = Double.MAX_VALUE;
        // Searches 192 blocks up and down, whatever the horizontal radius.
        AABB searchBox = new AABB(pos).inflate(searchRadius, 192.0D, searchRadius);

        for (AncientDragon dragon : level.getEntitiesOfClass(AncientDragon.class, searchBox,
                candidate -> candidate.isNestAnchorNear(pos, nestRadius))) {
            double dx = (double) pos.getX() + 0.5D - ((double) dragon.guardianNestCenter.getX() + 0.5D);
            double dz = (double) pos.getZ() + 0.5D - ((double) dragon.guardianNestCenter.getZ() + 0.5D);
            double distance = dx * dx + dz * dz;
            // The comparison is strict, so on equal distances the first dragon found is kept.
            // Returns null when no dragon guards a nest near pos.
            if (distance < bestDistance) {
                bestDistance = distance;
                bestDragon = dragon;
            }
        }

        return bestDragon;
    }

    private FlightPhase getFlightPhase() {
        return FlightPhase.byId(this.entityData.get(FLIGHT_PHASE));
    }

    private void setFlightPhase(FlightPhase phase) {
        this.entityData.set(FLIGHT_PHASE, phase.id);
    }

    private boolean isAerialPhase() {
        return this.getFlightPhase() != FlightPhase.GROUNDED;
    }

    private boolean shouldPhaseThroughBlocks() {
        return switch (this.getFlightPhase()) {
            // LANDING is the only aerial phase that collides with blocks, so the descent can
            // settle on solid ground.
            case GROUNDED, LANDING -> false;
            case TAKEOFF, FLYING, LANDING_APPROACH, BREATH_ATTACK, BREATH_RECOVER -> true;
        };
    }

    private void updateFlightFlags() {
        this.setNoGravity(this.isAerialPhase());
        this.noPhysics = this.shouldPhaseThroughBlocks();
        this.fallDistance = 0.0F;
    }

    private void tickGroundIdle() {
        this.cruiseTicks = 0;
        this.takeoffTicks = 0;
        this.landingTicks = 0;
        this.landingAttemptTicks = 0;
        this.flightTargetCooldown = 0;
        this.flightTarget = Vec3.ZERO;
        this.landingTouchdownTarget = Vec3.ZERO;
        this.breathAttackTicks = 0;
        this.breathAttackRecoverTicks = 0;
        this.breathAimTarget = Vec3.ZERO;
        this.resetBreathProjectileState();
        this.clearSwoopAttack();

        // Eases pitch back to level by 18% per tick. It snaps to 0 once within 0.75 degrees.
        if (Math.abs(this.getXRot()) <= 0.75F) {
            this.setXRot(0.0F);
        } else {
            this.setXRot(this.getXRot() * 0.82F);
        }

        if (this.groundIdleTicks > 0) {
            this.groundIdleTicks--;
        }

        if (this.hasCombatTarget() || this.hasCommandedBombard()) {
            // Takeoff waits for ground contact even while a target is present.
            if (this.onGround()) {
                this.startTakeoff();
            }
            return;
        }

        // A guardian with nothing to do stays grounded. The idle timer is held at 100 or above so
        // the takeoff below never fires.
        if (this.nestGuardian && !this.hasCombatTarget() && !this.hasCommandedBombard()) {
            this.groundIdleTicks = Math.max(this.groundIdleTicks, 100);
            return;
        }

        if (this.groundIdleTicks <= 0 && this.onGround()) {
            this.startTakeoff();
        }
    }

    private void startTakeoff() {
        this.setFlightPhase(FlightPhase.TAKEOFF);
        // 48 ticks of climb, then FLYING. The flight budget is 1800 ticks.
        this.takeoffTicks = 48;
        this.cruiseTicks = 1800;
        this.landingTicks = 0;
        this.landingAttemptTicks = 0;
        this.flightTargetCooldown = 0;
        this.landingTouchdownTarget = Vec3.ZERO;

        Vec3 forward = this.getBodyForward();
        // Initial launch impulse: 0.2 along the body heading and 0.45 upward.
        this.setDeltaMovement(this.getDeltaMovement()
                .add(forward.scale(boostedFlightValue(0.16D)))
                .add(0.0D, boostedFlightValue(0.36D), 0.0D));
        this.pickNextFlightTarget();
    }

    private void tickTakeoff() {
        if (this.takeoffTicks > 0) {
            this.takeoffTicks--;
        }

        if (this.flightTargetCooldown > 0) {
            this.flightTargetCooldown--;
        }

        if (this.horizontalCollision) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, boostedFlightValue(0.08D), 0.0D));
        }

        // Adds 0.04375 lift per tick until vertical speed reaches 0.15.
        if (this.getDeltaMovement().y < boostedFlightValue(0.12D)) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, boostedFlightValue(0.035D), 0.0D));
        }

        if (this.flightTargetCooldown <= 0 || this.hasReachedFlightTarget()) {
            this.pickNextFlightTarget();
        }

        // A flight target is chosen again on the switch to FLYING, even if one was just picked
        // above.
        if (this.takeoffTicks <= 0) {
            this.setFlightPhase(FlightPhase.FLYING);
            this.pickNextFlightTarget();
        }
    }

    private void tickCruiseFlight() {
        if (this.bombardHoldTicks > 0) {
            this.bombardHoldTicks--;
        }

        if (this.cruiseTicks > 0) {
            this.cruiseTicks--;
        }

        if (this.flightTargetCooldown > 0) {
            this.flightTargetCooldown--;
        }

        if (this.horizontalCollision) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, 0.08D, 0.0D));
        }

        if (!this.moveControl.hasWanted()) {
            // Extra damping on top of travel: horizontal ×0.95 and vertical ×0.836 per tick.
            Vec3 drift = this.getDeltaMovement().scale(0.95D);
            this.setDeltaMovement(drift.x, drift.y * 0.88D, drift.z);
        }

        // While a target or a bombard command exists, the flight budget never falls below 80. The
        // dragon does not land during combat.
        if (this.hasCombatTarget() || this.hasCommandedBombard()) {
            this.cruiseTicks = Math.max(this.cruiseTicks, 80);
        }

        // The landing check runs before the hold and swoop check, so an expired budget lands even
        // during a hold.
        if (this.cruiseTicks <= 0) {
            this.startLandingApproach();
            return;
        }

        // A bombard hold or an active swoop keeps the current flight target instead of picking a
        // new one.
        if (this.bombardHoldTicks > 0 || this.isSwoopAttackActive()) {
            return;
        }

        if (this.flightTargetCooldown <= 0 || this.hasReachedFlightTarget()) {
            this.pickNextFlightTarget();
        }
    }

    private void startLandingApproach() {
        this.setFlightPhase(FlightPhase.LANDING_APPROACH);
        this.takeoffTicks = 0;
        this.landingTicks = 0;
        this.flightTargetCooldown = 0;
        this.landingTouchdownTarget = this.findLandingTouchdownTarget();
        this.landingAttemptTicks = 0;
        this.flightTarget = this.getLandingApproachTarget();
        this.moveControl.setWantedPosition(this.flightTarget.x, this.flightTarget.y, this.flightTarget.z,
                boostedFlightValue(1.28D));
    }

    private void tickLandingApproach() {
        // When the landing attempt times out, the rest of the approach is skipped for this tick.
        if (this.tickLandingAttemptTimeout()) {
            return;
        }

        if (this.horizontalCollision) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, 0.07D, 0.0D));
        }

        // Vec3.ZERO marks an unset touchdown target. startTakeoff and alertNestGuardian clear it
        // this way, so it is chosen again here.
        if (this.landingTouchdownTarget.lengthSqr() <= 1.0E-4D) {
            this.landingTouchdownTarget = this.findLandingTouchdownTarget();
        }

        this.flightTarget = this.getLandingApproachTarget();
        this.moveControl.setWantedPosition(this.flightTarget.x, this.flightTarget.y, this.flightTarget.z,
                boostedFlightValue(1.28D));

        // Descent begins only once the approach point is reached. Until then the approach target
        // is recomputed every tick.
        if (this.hasReachedLandingApproachTarget()) {
            this.beginLandingDescent();
        }
    }

    private void beginLandingDescent() {
        this.setFlightPhase(FlightPhase.LANDING);
        // The descent lasts 48 ticks and heads straight for the touchdown point at speed 1.15.
        this.landingTicks = 48;
        this.flightTargetCooldown = 0;
        this.flightTarget = this.landingTouchdownTarget;
        this.moveControl.setWantedPosition(this.flightTarget.x, this.flightTarget.y, this.flightTarget.z,
                boostedFlightValue(0.92D));
    }
}
