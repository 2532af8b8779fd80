package net.solvolin.yetrealm.entity.custom;

import dev.shadowsoffire.apothic_attributes.api.ALObjects;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;

// This file is one section of the AncientDragon class. It covers the dragon's synced data,
// save and load logic, ground contact sampling, and the animation controller setup.
// Members used here but declared in other sections:
//   private static final RawAnimation TAKEOFF_ANIMATION
//   private static final RawAnimation LANDING_ANIMATION
//   private static final RawAnimation BREATH_ATTACK_ANIMATION
//   private static final RawAnimation BREATH_RECOVER_ANIMATION
//   private FlightPhase getFlightPhase()
//   private void setFlightPhase(FlightPhase phase)
//   private int nextGroundIdleTicks()
//   private Vec3 getBodyForward()
//   private boolean hasGuardianNestCenter()
//   private void clearSwoopAttack()
//   private boolean hasBreathProjectileInFlight()
//   private void resetBreathProjectileState()
//   private int nextAmbientMouthFlameCooldown()
//   private void updateRepresentativeBreathProjectileState()
//   private void syncConfiguredAttributes(boolean preserveHealthRatio)
//   private static Vec3 localOffset(double right, double up, double forward)
//   private enum SwoopPhase
public class AncientDragon extends Monster implements GeoEntity {

    private static final EntityDataAccessor<Integer> FLIGHT_PHASE =
            SynchedEntityData.defineId(AncientDragon.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> BREATH_HEAD_YAW =
            SynchedEntityData.defineId(AncientDragon.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BREATH_HEAD_PITCH =
            SynchedEntityData.defineId(AncientDragon.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LOOK_BODY_TURN =
            SynchedEntityData.defineId(AncientDragon.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> BREATH_VISUAL_ACTIVE =
            SynchedEntityData.defineId(AncientDragon.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Vector3f> BREATH_VISUAL_TARGET =
            SynchedEntityData.defineId(AncientDragon.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Integer> BREATH_VISUAL_TICKS =
            SynchedEntityData.defineId(AncientDragon.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> BREATH_VISUAL_DURATION =
            SynchedEntityData.defineId(AncientDragon.class, EntityDataSerializers.INT);
    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);
    /**
     * Four corner points at ±17.5 sideways, 40.5 ahead and 25.5 behind, plus the entity's own
     * position. They are read by sampleGroundContactSurfaceY.
     */
    private static final Vec3[] GROUND_CONTACT_SAMPLE_OFFSETS = {
            localOffset(17.5, 0.0, 40.5),
            localOffset(-17.5, 0.0, 40.5),
            localOffset(17.5, 0.0, -25.5),
            localOffset(-17.5, 0.0, -25.5),
            Vec3.ZERO
    };

    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation FLY_ANIMATION = RawAnimation.begin().thenLoop("fly");

    private int mouthFlameCooldown;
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
    private Vec3 breathProjectileOrigin = Vec3.ZERO;
    private Vec3 breathProjectileTarget = Vec3.ZERO;

    private int breathProjectileTicks;
    private int breathProjectileDuration;
    private final List<BreathFlameParticle> activeBreathFlames = new ArrayList<>();
    private boolean queuedBreathAttack;

    private SwoopPhase swoopPhase = SwoopPhase.NONE;
    private int swoopPhaseTicks;

    /**
     * Kept at either 1 or -1.
     */
    private int swoopCircleDirection = 1;

    private Vec3 swoopAnchor = Vec3.ZERO;

    private Vec3 swoopPassTarget = Vec3.ZERO;

    private Vec3 swoopPassDirection = Vec3.ZERO;

    private BlockPos guardianNestCenter = BlockPos.ZERO;

    @Nullable
    private UUID guardianMarkedPlayerId;

    private boolean nestGuardian;

    private boolean guardianAggroLocked;

    private float mainEyeHeight = 6.0f;

    /**
     * Per-tick cache of heightmap reads. The three arrays are parallel, and their length must stay
     * a power of two for the slot mask. forcedChunkCenter uses Long.MIN_VALUE to mean no center.
     */
    private final LongOpenHashSet managedForcedChunks = new LongOpenHashSet();
    private long forcedChunkCenter = Long.MIN_VALUE;
    private final long[] terrainHeightCacheKeys = new long[64];
    private final int[] terrainHeightCacheValues = new int[64];
    private final int[] terrainHeightCacheEpochs = new int[64];
    private int terrainHeightCacheEpoch = 1;
    private int terrainHeightCacheTick = Integer.MIN_VALUE;

    /**
     * One travelling flame. It starts at its origin with age 0, and only position and age change
     * afterwards.
     */
    private static final class BreathFlameParticle {
        private final Vec3 origin;

        private final Vec3 target;

        private final Vec3 direction;

        private final int duration;

        private Vec3 position;

        private int age;

        private BreathFlameParticle(Vec3 origin, Vec3 target, Vec3 direction, int duration) {
            this.origin = origin;
            this.target = target;
            this.direction = direction;
            this.duration = duration;
            this.position = origin;
            this.age = 0;
        }
    }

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
         * Unknown ids, including 0 from a missing tag, fall back to GROUNDED. The ids are stored
         * in saves and in synced data, so renumbering them changes what old data loads as.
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

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 4000.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 100.0)
                .add(Attributes.ARMOR, 100.0)
                .add(Attributes.ARMOR_TOUGHNESS, 40.0)
                .add(ALObjects.Attributes.ARMOR_PIERCE, 50.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.80)
                .add(Attributes.FOLLOW_RANGE, 15.0);
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // The eye height comes from mainEyeHeight, so changing that field affects the dimensions
        // returned from then on.
        return EntityDimensions.fixed(8.448f, 3.8400002f).withEyeHeight(this.mainEyeHeight);
    }

    @Override
    protected AABB makeBoundingBox() {
        // AABB.ofSize takes a center point, so lifting by half the height (1.92 = 3.84 / 2) puts
        // the box's bottom at the entity's Y. Width and height must match getDefaultDimensions.
        return AABB.ofSize(this.position().add(0.0, 1.9200001f, 0.0), 8.448f, 3.8400002f, 8.448f);
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level,
                                        DifficultyInstance difficulty,
                                        MobSpawnType reason,
                                        @Nullable SpawnGroupData spawnData) {
        SpawnGroupData finalizedData = super.finalizeSpawn(level, difficulty, reason, spawnData);
        if (reason == MobSpawnType.SPAWN_EGG) {
            snapSpawnEggToGroundSurface();
        }
        return finalizedData;
    }

    public double getGroundedRenderYOffset() {
        FlightPhase phase = getFlightPhase();
        // The render offset applies only while grounded, or while landing once actually on the
        // ground. Every other phase renders at the true Y.
        if (phase != FlightPhase.GROUNDED && !(phase == FlightPhase.LANDING && this.onGround())) {
            return 0.0D;
        }

        // 接地模式锁到全局统一地面高度，避免视觉下沉或离开本层表面。
        double surfaceY = sampleGroundContactSurfaceY(this.level());
        // With no usable sample, only the constant lift is applied.
        if (!Double.isFinite(surfaceY)) {
            return 0.171875D;
        }
        // For example, surface 64.0 and Y 63.8 give 0.2 + 0.171875 = 0.371875, which is inside the
        // ±0.45 clamp. The clamp limits how far the model can visibly shift.
        double targetOffset = surfaceY - this.getY() + 0.171875D;
        return Mth.clamp(targetOffset, -0.45D, 0.45D);
    }

    private void snapSpawnEggToGroundSurface() {
        double surfaceY = sampleGroundContactSurfaceY(this.level());
        // Only small corrections are made: the dragon is not moved if no sample qualified or the
        // surface is more than 3 blocks away.
        if (!Double.isFinite(surfaceY) || Math.abs(surfaceY - this.getY()) > 3.0D) {
            return;
        }

        this.moveTo(this.getX(), surfaceY, this.getZ(), this.getYRot(), this.getXRot());
        // Vertical velocity is zeroed so the dragon does not fall or rise off the surface it was
        // just placed on. The box is then rebuilt at the new position.
        this.setDeltaMovement(this.getDeltaMovement().multiply(1.0D, 0.0D, 1.0D));
        this.setBoundingBox(makeBoundingBox());
    }

    private int sampleMotionBlockingHeight(int x, int z) {
        // Raising the epoch once per tick invalidates every slot without clearing the arrays, so
        // heights are reused only within a single tick. If the epoch wraps to 0, the epochs are
        // zeroed and restart at 1. A fresh or zeroed slot (epoch 0) therefore never matches a live
        // epoch.
        if (this.terrainHeightCacheTick != this.tickCount) {
            this.terrainHeightCacheTick = this.tickCount;
            this.terrainHeightCacheEpoch++;
            if (this.terrainHeightCacheEpoch == 0) {
                Arrays.fill(this.terrainHeightCacheEpochs, 0);
                this.terrainHeightCacheEpoch = 1;
            }
        }

        // x goes in the high 32 bits and z in the low 32. z is masked first so that a negative z
        // cannot sign-extend into x's half.
        long key = ((long) x << 32) ^ ((long) z & 0xFFFFFFFFL);
        // The cache is direct-mapped: the two halves of the key are folded together and masked to
        // one of 64 slots, and a new key overwrites whatever the slot held. For example, x=3, z=-1
        // gives key 0x00000003FFFFFFFF, which folds to 0xFFFFFFFC and lands in slot 60. The mask
        // only works while the arrays stay a power of two in length.
        int slot = ((int) (key ^ (key >>> 32))) & (this.terrainHeightCacheKeys.length - 1);
        // A hit needs both the current epoch and the exact key. A slot left over from an earlier
        // tick, or holding a colliding coordinate, falls through to a real heightmap read.
        if (this.terrainHeightCacheEpochs[slot] == this.terrainHeightCacheEpoch
                && this.terrainHeightCacheKeys[slot] == key) {
            return this.terrainHeightCacheValues[slot];
        }

        int height = this.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        this.terrainHeightCacheKeys[slot] = key;
        this.terrainHeightCacheValues[slot] = height;
        this.terrainHeightCacheEpochs[slot] = this.terrainHeightCacheEpoch;
        return height;
    }

    /**
     * Averages the ground height under the four body corners and the center. Samples more than 3
     * blocks above or below the current Y are dropped, and NaN is returned when every sample is
     * dropped.
     */
    private double sampleGroundContactSurfaceY(Level level) {
        Vec3 forward = getBodyForward();
        // up × forward equals (forward.z, 0, -forward.x), which is always horizontal. When forward
        // is vertical or zero this length is near 0, so +X is used instead to avoid normalizing a
        // zero vector.
        Vec3 right = WORLD_UP.cross(forward);
        if (right.lengthSqr() < 0.0001) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.normalize();

        double currentY = this.getY();
        double totalSurfaceY = 0.0D;
        int sampleCount = 0;
        for (Vec3 offset : GROUND_CONTACT_SAMPLE_OFFSETS) {
            // offset.x is used as distance along right and offset.z as distance along forward,
            // while offset.y is ignored. Only the x and z parts of forward are applied, so a
            // pitched body pulls the front and back samples closer in.
            double sampleX = this.getX() + right.x * offset.x + forward.x * offset.z;
            double sampleZ = this.getZ() + right.z * offset.x + forward.z * offset.z;
            double surfaceY = sampleMotionBlockingHeight(Mth.floor(sampleX), Mth.floor(sampleZ));
            if (Math.abs(surfaceY - currentY) <= 3.0D) {
                totalSurfaceY += surfaceY;
                sampleCount++;
            }
        }

        return sampleCount > 0 ? totalSurfaceY / sampleCount : Double.NaN;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The client starts out in GROUNDED until the server sends the real phase.
        builder.define(FLIGHT_PHASE, FlightPhase.GROUNDED.id);
        builder.define(BREATH_HEAD_YAW, 0.0f);
        builder.define(BREATH_HEAD_PITCH, 0.0f);
        builder.define(LOOK_BODY_TURN, 0.0f);
        builder.define(BREATH_VISUAL_ACTIVE, false);
        builder.define(BREATH_VISUAL_TARGET, new Vector3f());
        builder.define(BREATH_VISUAL_TICKS, 0);
        builder.define(BREATH_VISUAL_DURATION, 0);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // The tag is omitted when no chunks are tracked. The reader treats a missing tag as an
        // empty set.
        if (!this.managedForcedChunks.isEmpty()) {
            compound.putLongArray("ForcedChunks", this.managedForcedChunks.toLongArray());
        }
        compound.putInt("FlightPhase", getFlightPhase().id);
        compound.putInt("GroundIdleTicks", this.groundIdleTicks);
        compound.putInt("CruiseTicks", this.cruiseTicks);
        compound.putInt("TakeoffTicks", this.takeoffTicks);
        compound.putInt("LandingTicks", this.landingTicks);
        compound.putInt("LandingAttemptTicks", this.landingAttemptTicks);
        compound.putInt("FlightTargetCooldown", this.flightTargetCooldown);
        compound.putInt("MouthFlameCooldown", this.mouthFlameCooldown);
        compound.putInt("BreathAttackCooldown", this.breathAttackCooldown);
        compound.putInt("BreathAttackTicks", this.breathAttackTicks);
        compound.putInt("BreathAttackRecoverTicks", this.breathAttackRecoverTicks);
        compound.putBoolean("QueuedBreathAttack", this.queuedBreathAttack);
        compound.putInt("SwoopPhase", this.swoopPhase.id);
        compound.putInt("SwoopPhaseTicks", this.swoopPhaseTicks);
        compound.putInt("SwoopCircleDirection", this.swoopCircleDirection);
        compound.putDouble("FlightTargetX", this.flightTarget.x);
        compound.putDouble("FlightTargetY", this.flightTarget.y);
        compound.putDouble("FlightTargetZ", this.flightTarget.z);
        compound.putDouble("LandingTouchdownX", this.landingTouchdownTarget.x);
        compound.putDouble("LandingTouchdownY", this.landingTouchdownTarget.y);
        compound.putDouble("LandingTouchdownZ", this.landingTouchdownTarget.z);
        compound.putDouble("SwoopAnchorX", this.swoopAnchor.x);
        compound.putDouble("SwoopAnchorY", this.swoopAnchor.y);
        compound.putDouble("SwoopAnchorZ", this.swoopAnchor.z);
        compound.putDouble("SwoopPassTargetX", this.swoopPassTarget.x);
        compound.putDouble("SwoopPassTargetY", this.swoopPassTarget.y);
        compound.putDouble("SwoopPassTargetZ", this.swoopPassTarget.z);
        compound.putDouble("SwoopPassDirectionX", this.swoopPassDirection.x);
        compound.putDouble("SwoopPassDirectionY", this.swoopPassDirection.y);
        compound.putDouble("SwoopPassDirectionZ", this.swoopPassDirection.z);
        compound.putDouble("BreathAimTargetX", this.breathAimTarget.x);
        compound.putDouble("BreathAimTargetY", this.breathAimTarget.y);
        compound.putDouble("BreathAimTargetZ", this.breathAimTarget.z);

        if (hasBreathProjectileInFlight()) {
            compound.putDouble("BreathProjectileOriginX", this.breathProjectileOrigin.x);
            compound.putDouble("BreathProjectileOriginY", this.breathProjectileOrigin.y);
            compound.putDouble("BreathProjectileOriginZ", this.breathProjectileOrigin.z);
            compound.putDouble("BreathProjectileTargetX", this.breathProjectileTarget.x);
            compound.putDouble("BreathProjectileTargetY", this.breathProjectileTarget.y);
            compound.putDouble("BreathProjectileTargetZ", this.breathProjectileTarget.z);
            compound.putInt("BreathProjectileTicks", this.breathProjectileTicks);
            compound.putInt("BreathProjectileDuration", this.breathProjectileDuration);
        }
        compound.putBoolean("NestGuardian", this.nestGuardian);
        compound.putBoolean("GuardianAggroLocked", this.guardianAggroLocked);
        if (hasGuardianNestCenter()) {
            compound.putInt("GuardianNestX", this.guardianNestCenter.getX());
            compound.putInt("GuardianNestY", this.guardianNestCenter.getY());
            compound.putInt("GuardianNestZ", this.guardianNestCenter.getZ());
        }
        if (this.guardianMarkedPlayerId != null) {
            compound.putUUID("GuardianMarkedPlayer", this.guardianMarkedPlayerId);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // The set is cleared first so that loading replaces the tracked chunks instead of adding
        // to them. The center is then reset to its "none" sentinel.
        this.managedForcedChunks.clear();
        if (compound.contains("ForcedChunks")) {
            for (long packedChunk : compound.getLongArray("ForcedChunks")) {
                this.managedForcedChunks.add(packedChunk);
            }
        }
        this.forcedChunkCenter = Long.MIN_VALUE;
        setFlightPhase(FlightPhase.byId(compound.getInt("FlightPhase")));
        // Missing keys produce freshly rolled values rather than 0, so that old saves do not
        // trigger an immediate takeoff or flame.
        this.groundIdleTicks = compound.contains("GroundIdleTicks")
                ? compound.getInt("GroundIdleTicks")
                : nextGroundIdleTicks();
        this.cruiseTicks = compound.getInt("CruiseTicks");
        this.takeoffTicks = compound.getInt("TakeoffTicks");
        this.landingTicks = compound.getInt("LandingTicks");
        this.landingAttemptTicks = compound.getInt("LandingAttemptTicks");
        this.flightTargetCooldown = compound.getInt("FlightTargetCooldown");
        this.mouthFlameCooldown = compound.contains("MouthFlameCooldown")
                ? compound.getInt("MouthFlameCooldown")
                : nextAmbientMouthFlameCooldown();
        this.breathAttackCooldown = compound.getInt("BreathAttackCooldown");
        this.breathAttackTicks = compound.getInt("BreathAttackTicks");
        this.breathAttackRecoverTicks = compound.getInt("BreathAttackRecoverTicks");
        this.queuedBreathAttack = compound.getBoolean("QueuedBreathAttack");
        this.swoopPhase = compound.contains("SwoopPhase")
                ? SwoopPhase.byId(compound.getInt("SwoopPhase"))
                : SwoopPhase.NONE;
        this.swoopPhaseTicks = compound.getInt("SwoopPhaseTicks");
        // Any negative value becomes -1 and everything else, including a missing tag, becomes 1.
        // This keeps the direction at ±1.
        this.swoopCircleDirection = compound.getInt("SwoopCircleDirection") < 0 ? -1 : 1;
        if (compound.contains("FlightTargetX")) {
            this.flightTarget = new Vec3(
                    compound.getDouble("FlightTargetX"),
                    compound.getDouble("FlightTargetY"),
                    compound.getDouble("FlightTargetZ")
            );
        } else {
            this.flightTarget = Vec3.ZERO;
        }
        if (compound.contains("LandingTouchdownX")) {
            this.landingTouchdownTarget = new Vec3(
                    compound.getDouble("LandingTouchdownX"),
                    compound.getDouble("LandingTouchdownY"),
                    compound.getDouble("LandingTouchdownZ")
            );
        } else {
            this.landingTouchdownTarget = Vec3.ZERO;
        }
        // The swoop anchor, pass target and pass direction are saved together, so the anchor key
        // stands for the whole group. When it is absent, the swoop is cleared as a unit.
        if (compound.contains("SwoopAnchorX")) {
            this.swoopAnchor = new Vec3(
                    compound.getDouble("SwoopAnchorX"),
                    compound.getDouble("SwoopAnchorY"),
                    compound.getDouble("SwoopAnchorZ")
            );
            this.swoopPassTarget = new Vec3(
                    compound.getDouble("SwoopPassTargetX"),
                    compound.getDouble("SwoopPassTargetY"),
                    compound.getDouble("SwoopPassTargetZ")
            );
            this.swoopPassDirection = new Vec3(
                    compound.getDouble("SwoopPassDirectionX"),
                    compound.getDouble("SwoopPassDirectionY"),
                    compound.getDouble("SwoopPassDirectionZ")
            );
        } else {
            clearSwoopAttack();
        }
        if (compound.contains("BreathAimTargetX")) {
            this.breathAimTarget = new Vec3(
                    compound.getDouble("BreathAimTargetX"),
                    compound.getDouble("BreathAimTargetY"),
                    compound.getDouble("BreathAimTargetZ")
            );
        } else {
            this.breathAimTarget = Vec3.ZERO;
        }
        // Projectile fields are written only while a projectile is in flight, so both the origin
        // and duration keys are required before any of them are trusted.
        if (compound.contains("BreathProjectileOriginX") && compound.contains("BreathProjectileDuration")) {
            this.breathProjectileOrigin = new Vec3(
                    compound.getDouble("BreathProjectileOriginX"),
                    compound.getDouble("BreathProjectileOriginY"),
                    compound.getDouble("BreathProjectileOriginZ")
            );
            this.breathProjectileTarget = new Vec3(
                    compound.getDouble("BreathProjectileTargetX"),
                    compound.getDouble("BreathProjectileTargetY"),
                    compound.getDouble("BreathProjectileTargetZ")
            );
            this.breathProjectileTicks = compound.getInt("BreathProjectileTicks");
            this.breathProjectileDuration = compound.getInt("BreathProjectileDuration");

            // Only one flame is rebuilt from the saved representative state. Its age is clamped
            // into [0, duration], and its distance is capped at the full origin-to-target length.
            // For example, duration 20, ticks 5 and distance 30 give age 5 and 9 blocks traveled.
            this.activeBreathFlames.clear();
            Vec3 savedDelta = this.breathProjectileTarget.subtract(this.breathProjectileOrigin);
            double savedDistance = savedDelta.length();
            // A zero-length path or non-positive duration cannot give a direction, so the
            // projectile state is reset instead.
            if (savedDistance > 0.0001 && this.breathProjectileDuration > 0) {
                Vec3 savedDirection = savedDelta.scale(1.0 / savedDistance);
                BreathFlameParticle resumedParticle = new BreathFlameParticle(
                        this.breathProjectileOrigin,
                        this.breathProjectileTarget,
                        savedDirection,
                        Math.max(1, this.breathProjectileDuration)
                );
                resumedParticle.age = Mth.clamp(this.breathProjectileTicks, 0, resumedParticle.duration);
                // Flames travel 1.8 blocks per tick along the saved direction.
                double traveledDistance = Math.min(savedDistance, resumedParticle.age * 1.8);
                resumedParticle.position = resumedParticle.origin.add(savedDirection.scale(traveledDistance));
                this.activeBreathFlames.add(resumedParticle);
                updateRepresentativeBreathProjectileState();
            } else {
                resetBreathProjectileState();
            }
        } else {
            resetBreathProjectileState();
        }
        this.nestGuardian = compound.getBoolean("NestGuardian");
        this.guardianAggroLocked = compound.getBoolean("GuardianAggroLocked");
        this.guardianMarkedPlayerId = compound.hasUUID("GuardianMarkedPlayer") ? compound.getUUID("GuardianMarkedPlayer") : null;
        if (compound.contains("GuardianNestX")) {
            this.guardianNestCenter = new BlockPos(
                    compound.getInt("GuardianNestX"),
                    compound.getInt("GuardianNestY"),
                    compound.getInt("GuardianNestZ")
            );
        } else {
            this.guardianNestCenter = BlockPos.ZERO;
        }
        // Nest guardians are kept from despawning after a reload.
        if (this.nestGuardian) {
            setPersistenceRequired();
        }
        // Runs last, after all fields are restored, and passes true for preserveHealthRatio.
        syncConfiguredAttributes(true);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Phases blend over 6 ticks. Both breath phases play at 1.3× speed, and every other phase
        // plays at normal speed.
        controllers.add(new AnimationController<>(this, "body_controller", 6, state -> {
            switch (getFlightPhase()) {
                case GROUNDED -> {
                    state.setControllerSpeed(1.0f);
                    return state.setAndContinue(IDLE_ANIMATION);
                }
                case TAKEOFF -> {
                    state.setControllerSpeed(1.0f);
                    return state.setAndContinue(TAKEOFF_ANIMATION);
                }
                case FLYING, LANDING_APPROACH -> {
                    state.setControllerSpeed(1.0f);
                    return state.setAndContinue(FLY_ANIMATION);
                }
                case LANDING -> {
                    state.setControllerSpeed(1.0f);
                    return state.setAndContinue(LANDING_ANIMATION);
                }
                case BREATH_ATTACK -> {
                    state.setControllerSpeed(1.30f);
                    return state.setAndContinue(BREATH_ATTACK_ANIMATION);
                }
                case BREATH_RECOVER -> {
                    state.setControllerSpeed(1.30f);
                    return state.setAndContinue(BREATH_RECOVER_ANIMATION);
                }
            }
            // Fallback after the switch statement, which the compiler does not treat as covering
            // every path.
            return state.setAndContinue(IDLE_ANIMATION);
        }));
    }

}
