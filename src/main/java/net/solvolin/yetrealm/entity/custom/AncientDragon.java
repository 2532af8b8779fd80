package net.solvolin.yetrealm.entity.custom;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AncientDragon extends Monster implements GeoEntity {
    /**
     * Origin, target, direction and duration are fixed for the particle's life. Only position
     * (starting at origin) and age (starting at 0) change.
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

    /**
     * Each phase has its own fixed int id, separate from its ordinal. Ids must stay unique, or
     * byId returns the first match.
     */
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
         * Any id with no matching phase falls back to NONE instead of throwing.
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

    /**
     * Synced values are registered on this class through SynchedEntityData.defineId, and the
     * server writes them for the client to read.
     */
    private static final EntityDataAccessor<Integer> FLIGHT_PHASE = SynchedEntityData.defineId(AncientDragon.class,
            EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> BREATH_HEAD_YAW = SynchedEntityData.defineId(AncientDragon.class,
            EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BREATH_HEAD_PITCH = SynchedEntityData.defineId(AncientDragon.class,
            EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LOOK_BODY_TURN = SynchedEntityData.defineId(AncientDragon.class,
            EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> BREATH_VISUAL_ACTIVE = SynchedEntityData.defineId(
            AncientDragon.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Vector3f> BREATH_VISUAL_TARGET = SynchedEntityData.defineId(
            AncientDragon.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Integer> BREATH_VISUAL_TICKS = SynchedEntityData.defineId(
            AncientDragon.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> BREATH_VISUAL_DURATION = SynchedEntityData.defineId(
            AncientDragon.class, EntityDataSerializers.INT);

    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);
    private static final double EPSILON = 1.0E-4D;
    private static final double GUARDIAN_DEFAULT_AGGRO_RADIUS = 15.0D;
    private static final double COMBAT_TARGET_LEASH_RADIUS = 512.0D;
    private static final double GUARDIAN_PATROL_RADIUS = 384.0D;
    private static final double GUARDIAN_NEST_EVENT_RADIUS = 36.0D;
    private static final double GUARDIAN_EVENT_SEARCH_RADIUS = 2048.0D;
    private static final double FLIGHT_SPEED_MULTIPLIER = 1.25D;
    private static final double BREATH_ATTACK_RANGE = 30.0D;
    /**
     * 30² = 900, for comparison against squared distances.
     */
    private static final double BREATH_ATTACK_RANGE_SQR = BREATH_ATTACK_RANGE * BREATH_ATTACK_RANGE;
    private static final double BREATH_CONE_END_RADIUS = 8.0D;

    private static final double DRAGON_MAX_HEALTH = 4000.0D;
    private static final double DRAGON_ATTACK_DAMAGE = 100.0D;
    private static final double DRAGON_ARMOR = 100.0D;
    private static final double DRAGON_ARMOR_TOUGHNESS = 40.0D;
    private static final double DRAGON_ARMOR_PIERCE = 50.0D;
    private static final double DRAGON_NATURAL_HEALTH_REGENERATION = 10.0D;
    private static final int GROUND_IDLE_DURATION = 100;
    private static final int GROUND_IDLE_LOOK_MIN_TICKS = 36;
    private static final int GROUND_IDLE_LOOK_RANDOM_TICKS = 44;
    private static final int GROUND_IDLE_LOOK_MIN_COOLDOWN = 24;
    private static final int GROUND_IDLE_LOOK_RANDOM_COOLDOWN = 58;
    private static final double GROUND_IDLE_LOOK_MIN_DISTANCE = 9.0D;
    private static final double GROUND_IDLE_LOOK_RANDOM_DISTANCE = 10.0D;
    /**
     * At 20 ticks per second, 1800 ticks is 90 seconds.
     */
    private static final int CRUISE_DURATION = 1800;
    private static final int TAKEOFF_DURATION = 48;
    private static final int LANDING_DURATION = 48;
    /**
     * 600 ticks is 30 seconds, far longer than the 48-tick landing itself.
     */
    private static final int LANDING_ABORT_DURATION = 600;
    private static final int COMBAT_TARGET_SEARCH_INTERVAL = 10;
    private static final int BLEEDING_DURATION_TICKS = 100;
    private static final int IMPACT_BLEEDING_DURATION_TICKS = 60;
    private static final double LOW_ALTITUDE_PATROL_CHANCE = 0.65D;
    /**
     * 400 ticks is 20 seconds between breath attacks.
     */
    private static final int BREATH_ATTACK_COOLDOWN = 400;
    /**
     * The circling phase lasts at least 150 ticks and is lengthened by up to
     * SWOOP_CIRCLE_TICK_VARIANCE.
     */
    private static final int SWOOP_CIRCLE_TICKS = 150;
    private static final int SWOOP_CIRCLE_TICK_VARIANCE = 24;
    private static final int SWOOP_CHARGE_TICKS = 64;
    private static final int SWOOP_RECOVER_TICKS = 30;
    private static final double SWOOP_ORBIT_RADIUS = 31.0D;
    private static final double SWOOP_PASS_THROUGH_DISTANCE = 38.0D;
    private static final double SWOOP_REACH = 13.5D;
    /**
     * One full breath runs 20 + 52 + 19 = 91 ticks.
     */
    private static final int BREATH_ATTACK_START_TICKS = 20;
    private static final int BREATH_ATTACK_ACTIVE_TICKS = 52;
    private static final int BREATH_ATTACK_RECOVER_TICKS = 19;
    private static final double BREATH_FLAME_TRAVEL_SPEED = 1.8D;
    private static final int BREATH_FLAME_PARTICLES_PER_TICK = 5;
    private static final float BREATH_FLAME_DAMAGE = 8.0F;
    private static final double BREATH_FLAME_TRAIL_RADIUS = 0.92D;
    private static final double BREATH_FLAME_SPAWN_SPREAD = 0.035D;
    private static final double BREATH_FLAME_TARGET_SPREAD = 2.25D;
    private static final int BREATH_VISUAL_NEAR_FLAME_PARTICLES = 7;
    private static final int BREATH_VISUAL_STREAM_FLAME_PARTICLES = 25;
    private static final int BREATH_VISUAL_STREAM_SMOKE_PARTICLES = 7;
    /**
     * Kept squared so it can be compared against squared distances: 16384² = 268,435,456.
     */
    private static final double BREATH_PARTICLE_VISIBILITY_DISTANCE_SQR = 16384.0D * 16384.0D;
    private static final double BREATH_IMPACT_EXPLOSION_CHANCE = 0.10D;
    private static final double BREATH_IMPACT_LIGHTNING_CHANCE = 0.10D;
    private static final float BREATH_IMPACT_DAMAGE = 36.0F;
    private static final double BREATH_IMPACT_RADIUS = 6.2D;
    private static final double BREATH_IMPACT_TERRAIN_RADIUS = 2.8D;
    private static final int BREATH_IMPACT_TERRAIN_VERTICAL_RADIUS = 2;
    private static final double BREATH_IMPACT_SCORCH_RADIUS = 2.6D;
    /**
     * One model unit is 1/16 block. For example, 13.919 units is about 0.87 blocks.
     */
    private static final double MODEL_UNIT_SCALE = 1.0D / 16.0D;
    private static final double CHEST_TO_NECK_BASE_UP = 13.91900 * MODEL_UNIT_SCALE;
    private static final double CHEST_TO_NECK_BASE_FWD = 1.25100 * MODEL_UNIT_SCALE;
    private static final double NECK_BASE_TO_HEAD_UP = 34.58 * MODEL_UNIT_SCALE;
    private static final double NECK_BASE_TO_HEAD_FWD = 13.543 * MODEL_UNIT_SCALE;
    private static final double NECK_BASE_TO_NECK_MID_UP = 12.408 * MODEL_UNIT_SCALE;
    private static final double NECK_BASE_TO_NECK_MID_FWD = 0.172 * MODEL_UNIT_SCALE;
    /**
     * This works out to 3.25 blocks.
     */
    private static final double BODY_CENTER_HEIGHT = 2.00 * 1.625;
    private static final double CHEST_HEIGHT = 2.82975D;
    private static final double CHEST_FORWARD = 3.2070625D;
    private static final double NECK_MID_TO_NECK_TIP_UP = 15.35 * MODEL_UNIT_SCALE;
    private static final double NECK_MID_TO_NECK_TIP_FWD = 3.01 * MODEL_UNIT_SCALE;

    private static final double NECK_TIP_TO_HEAD_UP = 6.822 * MODEL_UNIT_SCALE;
    private static final double NECK_TIP_TO_HEAD_FWD = 10.361 * MODEL_UNIT_SCALE;

    // Chest position relative to the body center
    private static final Vec3 BODY_TO_CHEST_OFFSET = new Vec3(
            0.0D,
            -0.4202499999999998D,
            CHEST_FORWARD
    );

    private static final Vec3 ROOT_OFFSET = localOffset(0.00000, 52.00000, 5.00000);

    private static final Vec3 ROOT_TO_BODY_OFFSET = localOffset(0.00000, 0.00000, -5.00000);

    private static final Vec3 BODY_TO_TORSO_OFFSET = localOffset(0.00000, -9.44073, -0.36570);

    private static final Vec3 CHEST_TO_NECK_BASE_OFFSET = new Vec3(0.0D, CHEST_TO_NECK_BASE_UP, CHEST_TO_NECK_BASE_FWD);

    private static final Vec3 NECK_BASE_TO_NECK_MID_OFFSET = new Vec3(0.0D, NECK_BASE_TO_NECK_MID_UP, NECK_BASE_TO_NECK_MID_FWD);

    private static final Vec3 NECK_MID_TO_NECK_TIP_OFFSET = new Vec3(0.0D, NECK_MID_TO_NECK_TIP_UP, NECK_MID_TO_NECK_TIP_FWD);
    private static final Vec3 NECK_TIP_TO_HEAD_OFFSET = new Vec3(0.0D, NECK_TIP_TO_HEAD_UP, NECK_TIP_TO_HEAD_FWD);
    private static final Vec3 HEAD_TO_JAW_OFFSET = localOffset(0.00000, -3.22746, 1.96057);
    private static final Vec3 JAW_TO_MOUTH_OFFSET = localOffset(0.00000, 2.60000, 14.75000);
    private static final Vec3 BODY_TO_TAIL_ONE_OFFSET = localOffset(0.00000, -14.00000, -35.00000);
    private static final Vec3 TAIL_ONE_TO_TAIL_TWO_OFFSET = localOffset(0.00000, -5.00000, -15.00000);
    private static final Vec3 TAIL_TWO_TO_TAIL_THREE_OFFSET = localOffset(0.00000, -8.88624, -17.29725);
    private static final Vec3 TAIL_THREE_TO_TAIL_FOUR_OFFSET = localOffset(0.00000, -5.58868, -16.07620);
    private static final Vec3 TAIL_FOUR_TO_TAIL_FIVE_OFFSET = localOffset(0.00000, -4.67117, -17.55333);
    private static final Vec3 TAIL_FIVE_TO_TAIL_SIX_OFFSET = localOffset(0.00000, -4.78472, -17.22553);
    private static final Vec3 TAIL_SIX_TO_TAIL_SEVEN_OFFSET = localOffset(0.00000, -5.52999, -17.04096);
    /**
     * The left and right wing offsets mirror each other on x. Changing one side without the other
     * makes the parts asymmetric.
     */
    private static final Vec3 BODY_TO_LEFT_WING_BASE_OFFSET = localOffset(11.00000, 2.00000, 31.00000);
    private static final Vec3 BODY_TO_RIGHT_WING_BASE_OFFSET = localOffset(-11.00000, 2.00000, 31.00000);
    private static final Vec3 LEFT_WING_BASE_TO_MID_OFFSET = localOffset(51.95236, 38.64891, -4.73833);
    private static final Vec3 RIGHT_WING_BASE_TO_MID_OFFSET = localOffset(-51.95236, 38.64891, -4.73833);
    private static final Vec3 LEFT_WING_MID_TO_TIP_OFFSET = localOffset(21.04764, -4.64891, -10.26167);
    private static final Vec3 RIGHT_WING_MID_TO_TIP_OFFSET = localOffset(-21.04764, -4.64891, -10.26167);
    private static final Vec3 HEAD_BONE_BASE_ROTATION = new Vec3(12.5D, 0.0D, 0.0D);
    private static final Vec3 JAW_BONE_BASE_ROTATION = new Vec3(67.5D, 0.0D, 0.0D);
    private static final Vec3 AIR_CHEST_POSITION_OFFSET = localOffset(0.0D, 0.0D, -1.0D);
    private static final Vec3 AIR_NECK_TIP_POSITION_OFFSET = localOffset(0.0D, -0.9763D, -0.21644D);
    private static final Vec3 HEAD_HITBOX_CENTER_OFFSET = localOffset(0.0D, 3.0D, 6.5D);

    private static final float AIR_CHEST_PITCH = 75.0F;
    private static final float AIR_NECK_BASE_PITCH = 2.5F;
    private static final float AIR_NECK_MID_PITCH = -7.5F;
    private static final float AIR_NECK_TIP_PITCH = -30.0F;
    private static final float AIR_HEAD_PITCH = -55.0F;
    /**
     * This value and LANDING_POSE_RELEASE_START add up to about 1.0 (0.39929163 + 0.6007083).
     */
    private static final float TAKEOFF_POSE_REACH = 0.39929163F;
    private static final float LANDING_POSE_RELEASE_START = 0.6007083F;
    /**
     * The box sizes below are model extents times this scale. Width 22 × 0.384 = 8.448, and height
     * 10 × 0.384 = 3.84.
     */
    private static final float MAIN_BOUNDING_BOX_SCALE = 0.384F;
    private static final float MAIN_BOUNDING_BOX_WIDTH = 8.448F;
    private static final float MAIN_BOUNDING_BOX_HEIGHT = 3.8400002F;
    /**
     * Half of MAIN_BOUNDING_BOX_HEIGHT (3.84 / 2 = 1.92), as a float widened to double.
     */
    private static final double MAIN_BOUNDING_BOX_CENTER_Y = 1.9200000762939453D;
    /**
     * 0.171875 blocks is 2.75 model units at 1/16 block each.
     */
    private static final double VISUAL_FOOT_GROUND_DEPTH = 0.171875D;
    private static final double GROUND_RENDER_OFFSET_LIMIT = 0.45D;
    private static final double GROUND_CONTACT_SAMPLE_VERTICAL_RANGE = 3.0D;
    /**
     * These samples are the four corners of the footprint plus the entity origin (Vec3.ZERO).
     */
    private static final Vec3[] GROUND_CONTACT_SAMPLE_OFFSETS = new Vec3[]{
            localOffset(17.50, 0.0D, 40.50),
            localOffset(-17.50, 0.0D, 40.50),
            localOffset(17.50, 0.0D, -25.50),
            localOffset(-17.50, 0.0D, -25.50),
            Vec3.ZERO
    };
    private static final int FORCED_CHUNK_RADIUS = 1;
    private static final int COMMAND_BOMBARD_DURATION = 600;
    private static final float BREATH_ANIMATION_SPEED = 1.3F;
    private static final int BREATH_DEBUG_PARTICLE_INTERVAL = 2;
    private static final DustParticleOptions BREATH_DEBUG_ENTITY_MARKER = new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 1.1F);
    private static final DustParticleOptions BREATH_DEBUG_BODY_MARKER = new DustParticleOptions(new Vector3f(0.18F, 0.95F, 0.35F), 1.15F);
    private static final DustParticleOptions BREATH_DEBUG_NECK_MARKER = new DustParticleOptions(new Vector3f(0.15F, 0.85F, 0.95F), 1.10F);
    private static final DustParticleOptions BREATH_DEBUG_HEAD_MARKER = new DustParticleOptions(new Vector3f(0.28F, 0.45F, 1.0F), 1.15F);
    private static final DustParticleOptions BREATH_DEBUG_JAW_MARKER = new DustParticleOptions(new Vector3f(1.0F, 0.58F, 0.16F), 1.20F);
    private static final DustParticleOptions BREATH_DEBUG_MOUTH_MARKER = new DustParticleOptions(new Vector3f(1.0F, 0.10F, 0.10F), 1.25F);
    private static final DustParticleOptions BREATH_DEBUG_PROJECTILE_MARKER = new DustParticleOptions(new Vector3f(0.96F, 0.0F, 0.95F), 1.20F);
    private static final DustParticleOptions BREATH_DEBUG_AIM_MARKER = new DustParticleOptions(new Vector3f(1.0F, 0.95F, 0.15F), 1.15F);
    private static final String FORCED_CHUNKS_TAG = "ForcedChunks";
    private static final ResourceLocation APOTHIC_GRIEVOUS_EFFECT_ID = ResourceLocation.fromNamespaceAndPath("apothic_attributes", "grievous");
    private static final ResourceLocation APOTHIC_SUNDERING_EFFECT_ID = ResourceLocation.fromNamespaceAndPath("apothic_attributes", "sundering");
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation TAKEOFF_ANIMATION = RawAnimation.begin().thenPlayAndHold("takeoff");
    private static final RawAnimation FLY_ANIMATION = RawAnimation.begin().thenLoop("fly");
    private static final RawAnimation LANDING_ANIMATION = RawAnimation.begin().thenPlay("landing");
    private static final RawAnimation BREATH_ATTACK_ANIMATION = RawAnimation.begin().thenPlayAndHold("attack");
    private static final RawAnimation BREATH_RECOVER_ANIMATION = RawAnimation.begin().thenPlay("attack_recover");
    private static final int TERRAIN_HEIGHT_CACHE_SIZE = 64;
    /**
     * This runs during static initialization, so any static field loadAnimationClips reads must be
     * declared above this line.
     */
    private static final Map<String, AnimationClip> DRAGON_ANIMATION_CLIPS = loadAnimationClips();

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            this.getDisplayName(),
            BossEvent.BossBarColor.RED,
            BossEvent.BossBarOverlay.PROGRESS
    );
    private final AncientDragonPart headPart;
    private final AncientDragonPart neckPart;
    private final AncientDragonPart bodyPart;
    private final AncientDragonPart tailPartOne;
    private final AncientDragonPart tailPartTwo;
    private final AncientDragonPart leftWingPart;
    private final AncientDragonPart rightWingPart;
    private final AncientDragonPart[] subEntities;

    private int mouthFlameCooldown;
    private int breathAttackCooldown;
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
    private Vec3 breathProjectileOrigin = Vec3.ZERO;
    private Vec3 breathProjectileTarget = Vec3.ZERO;
    private int breathProjectileTicks;
    private int breathProjectileDuration;
    private final List<BreathFlameParticle> activeBreathFlames = new ArrayList<>();
    private Vec3 commandedBombardPos = Vec3.ZERO;
    private Vec3 commandedBreathAnchorPos = Vec3.ZERO;
    private int bombardHoldTicks;
    private float flightTurnVisual;
    private boolean queuedBreathAttack;
    private boolean commandedBreathAttackActive;
    private boolean breathDebugEnabled;
    private int commandedBombardTicks;
    private SwoopPhase swoopPhase = SwoopPhase.NONE;
    private int swoopPhaseTicks;
    private int swoopCircleDirection = 1;
    private Vec3 swoopAnchor = Vec3.ZERO;
    private Vec3 swoopPassTarget = Vec3.ZERO;
    private Vec3 swoopPassDirection = Vec3.ZERO;
    private Vec3 clientRenderedMouthOrigin = Vec3.ZERO;
    /**
     * Integer.MIN_VALUE means the mouth origin has never been rendered.
     */
    private int clientRenderedMouthTick = Integer.MIN_VALUE;
    private int clientMouthFlameCooldown;
    private BlockPos guardianNestCenter = BlockPos.ZERO;
    @Nullable
    private UUID guardianMarkedPlayerId;
    private int guardianAttackCooldown;
    private int guardianTargetSearchCooldown;
    private boolean nestGuardian;
    private boolean guardianAggroLocked;
    private float mainEyeHeight = 6.0F;
    private final LongOpenHashSet managedForcedChunks = new LongOpenHashSet();
    /**
     * Long.MIN_VALUE means there is no forced-chunk center yet.
     */
    private long forcedChunkCenter = Long.MIN_VALUE;
    /**
     * A fixed 64-slot cache, with keys, values and epochs held in parallel arrays indexed by the
     * same slot.
     */
    private final long[] terrainHeightCacheKeys = new long[TERRAIN_HEIGHT_CACHE_SIZE];
    private final int[] terrainHeightCacheValues = new int[TERRAIN_HEIGHT_CACHE_SIZE];
    /**
     * A slot counts as filled only when its epoch equals terrainHeightCacheEpoch. The epoch starts
     * at 1, so the zero-filled array marks every slot empty at first.
     */
    private final int[] terrainHeightCacheEpochs = new int[TERRAIN_HEIGHT_CACHE_SIZE];
    private int terrainHeightCacheEpoch = 1;
    /**
     * Integer.MIN_VALUE means no tick has been cached yet.
     */
    private int terrainHeightCacheTick = Integer.MIN_VALUE;

    public AncientDragon(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 10000;
        this.moveControl = new AncientDragonMoveControl(this);
        this.bossEvent.setDarkenScreen(true);
        this.bossEvent.setPlayBossMusic(false);
        this.bossEvent.setCreateWorldFog(false);
        // Each part gets its own width and height. The order in subEntities below fixes the order
        // parts are listed in.
        this.headPart = new AncientDragonPart(this, 2.1F, 2.0F);
        this.neckPart = new AncientDragonPart(this, 1.8F, 1.9F);
        this.bodyPart = new AncientDragonPart(this, 3.6F, 3.2F);
        this.tailPartOne = new AncientDragonPart(this, 1.8F, 1.7F);
        this.tailPartTwo = new AncientDragonPart(this, 1.5F, 1.5F);
        this.leftWingPart = new AncientDragonPart(this, 2.8F, 1.6F);
        this.rightWingPart = new AncientDragonPart(this, 2.8F, 1.6F);
        this.subEntities = new AncientDragonPart[]{this.headPart, this.neckPart, this.bodyPart, this.tailPartOne,
                this.tailPartTwo, this.leftWingPart, this.rightWingPart};
        // The dragon is rendered even when its own bounding box is outside the view frustum, since
        // the model extends far beyond it.
        this.noCulling = true;
        // The idle, server flame and client flame timers are seeded here so the first cycle does
        // not start at zero.
        this.groundIdleTicks = this.nextGroundIdleTicks();
        this.mouthFlameCooldown = this.nextGroundedMouthFlameCooldown();
        this.clientMouthFlameCooldown = this.nextAmbientMouthFlameCooldown();
        // Reserve a block of consecutive entity ids for the dragon and its parts
        this.setId(ENTITY_COUNTER.getAndAdd(this.subEntities.length + 1) + 1);
        // Eye height follows the rig's head center above Y, scaled by MAIN_BOUNDING_BOX_SCALE and
        // clamped to 0..MAIN_BOUNDING_BOX_HEIGHT. For example, a head center 10 blocks above Y
        // gives 3.84, exactly the cap.
        this.mainEyeHeight = (float) Mth.clamp((this.computeRigPose().headCenter.y - this.getY()) * MAIN_BOUNDING_BOX_SCALE,
                0.0D, MAIN_BOUNDING_BOX_HEIGHT);
        // Dimensions and the box are rebuilt only after mainEyeHeight is set, so both use the
        // final value.
        this.refreshDimensions();
        this.setBoundingBox(this.makeBoundingBox());
        this.syncConfiguredAttributes(false);
        // Marks the entity so it is not removed by normal despawning.
        this.setPersistenceRequired();
    }

}
