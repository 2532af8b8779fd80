/*
 * Runs a flying boss dragon whose decisions are all made on the server. On the server, aiStep
 * keeps chunks loaded, updates targeting, commanded bombard, breath and swoop decisions, then
 * hands control to the tick method for the current FlightPhase. After that it updates the look
 * pose, contact attacks and part hitboxes; on the client, aiStep only copies synced values, moves
 * the parts and spawns breath particles. The phase, head look, body lean and breath-stream summary
 * travel through SynchedEntityData, so both sides pose the model the same way. A bone rig built
 * from JSON animation clips, fixed bone rotations and procedural look rotations gives the world
 * points used for part hitboxes, eye height and the breath mouth. Breath flames are simulated on
 * the server at 1.8 blocks per tick: they damage players along their path and end in smoke or, by
 * chance, an explosion that can scorch terrain and call lightning.
 */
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
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.shadowsoffire.apothic_attributes.api.ALObjects;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.entity.PartEntity;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.entity.YetrealmBossEffectImmunity;
import net.solvolin.yetrealm.particle.ModParticles;
import net.solvolin.yetrealm.util.PlayerRosterUtil;
import net.solvolin.yetrealm.util.SplitDamageHelper;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;

/**
 * Boss dragon with a synced flight state machine. The server runs all decisions; the client only
 * updates visuals from the synced values.
 *
 * The three synced floats are written on the server each tick and read on the client, so the head
 * pose and body lean render the same on both sides.
 *
 * Large monster whose hitbox parts are placed each update from a bone rig driven by JSON animation
 * clips plus procedural look and flight rotations.
 */
public class AncientDragon extends Monster implements GeoEntity {
    /**
     * Origin, target, direction and duration are fixed for the particle's life. Only position
     * (starting at origin) and age (starting at 0) change.
     *
     * One travelling flame. It starts at its origin with age 0, and only position and age change
     * afterwards.
     *
     * direction is a unit vector, position starts at origin, and age counts server ticks since
     * launch.
     *
     * Small server-side particle model used to simulate dragon fire.
     */
    private static final class BreathFlameParticle {
        /**
         * Launch point near the mouth. On impact, the distance from here to target sets the
         * scatter radius of the explosion burst, and the representative stream measures the
         * furthest travel from this point.
         */
        private final Vec3 origin;
        /**
         * Impact point. A flame is snapped onto it once its next step lands within 1.8 blocks of
         * it (3.24 squared) or its age reaches duration.
         */
        private final Vec3 target;
        private final Vec3 direction;
        /**
         * Ticks needed to reach target, computed as ceil(distance / 1.8) with a minimum of 1; for
         * example a 30-block trip gives ceil(16.67) = 17 ticks.
         */
        private final int duration;
        private Vec3 position;
        private int age;

        /**
         * The direction is stored as given. Both launchBreathProjectile and the save loader pass a
         * normalized delta, so each tick moves the flame exactly BREATH_FLAME_TRAVEL_SPEED blocks.
         */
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
     * Sub-state of the swoop attack, kept apart from FlightPhase and only advanced while the
     * dragon is FLYING. Its id is saved under the SwoopPhase tag, so renumbering changes how old
     * saves load.
     */
    private enum SwoopPhase {
        NONE(0),
        CIRCLING(1),
        CHARGING(2),
        RECOVERING(3);

        /**
         * Stable id written to saves; byId matches on this value rather than on the ordinal, so
         * the declaration order can change safely.
         */
        private final int id;

        SwoopPhase(int id) {
            this.id = id;
        }

        /**
         * Any id with no matching phase falls back to NONE instead of throwing.
         *
         * Unknown ids fall back to NONE.
         */
        //根据id获得SwoopPhase
        private static SwoopPhase byId(int id) {
            // Linear scan over the four constants, which is cheap because this only runs when a
            // save is loaded.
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
     *
     * Holds a FlightPhase id. Changing an enum id changes the value sent to clients.
     */
    private static final EntityDataAccessor<Integer> FLIGHT_PHASE = SynchedEntityData.defineId(AncientDragon.class,
            EntityDataSerializers.INT);
    /**
     * Head yaw in degrees relative to body yaw. It is written only by setHeadLookVisuals and read
     * by the rig, the breath look vector and the renderer getters.
     */
    private static final EntityDataAccessor<Float> BREATH_HEAD_YAW = SynchedEntityData.defineId(AncientDragon.class,
            EntityDataSerializers.FLOAT);
    /**
     * Head pitch in degrees relative to body pitch. Like the yaw, it is smoothed on the server and
     * read on both sides.
     */
    private static final EntityDataAccessor<Float> BREATH_HEAD_PITCH = SynchedEntityData.defineId(AncientDragon.class,
            EntityDataSerializers.FLOAT);
    /**
     * The server copies flightTurnVisual into this value every tick in tickFlightTurnVisual, and
     * the client copies it back. That round trip is the only way the body lean reaches the client.
     */
    private static final EntityDataAccessor<Float> LOOK_BODY_TURN = SynchedEntityData.defineId(AncientDragon.class,
            EntityDataSerializers.FLOAT);
    /**
     * True while breathProjectileDuration is above zero; the client spawns stream particles only
     * while this is set.
     */
    private static final EntityDataAccessor<Boolean> BREATH_VISUAL_ACTIVE = SynchedEntityData.defineId(
            AncientDragon.class, EntityDataSerializers.BOOLEAN);
    /**
     * Target of the representative breath stream. It is sent as a float vector, so the client sees
     * it at float precision.
     */
    private static final EntityDataAccessor<Vector3f> BREATH_VISUAL_TARGET = SynchedEntityData.defineId(
            AncientDragon.class, EntityDataSerializers.VECTOR3);
    /**
     * Ticks of travel for the representative stream; the client puts the flame front at
     * min(distance, ticks × 1.8) from the mouth.
     */
    private static final EntityDataAccessor<Integer> BREATH_VISUAL_TICKS = SynchedEntityData.defineId(
            AncientDragon.class, EntityDataSerializers.INT);
    /**
     * Ticks the representative stream needs to cover its whole path; a value of 0 stops the client
     * drawing the stream.
     */
    private static final EntityDataAccessor<Integer> BREATH_VISUAL_DURATION = SynchedEntityData.defineId(
            AncientDragon.class, EntityDataSerializers.INT);

    /**
     * Crossed with forward vectors to build right and up axes. When a direction is vertical the
     * cross product vanishes, and callers then fall back to +X.
     */
    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);
    private static final double EPSILON = 1.0E-4D;
    /**
     * Used to inflate the search box for new targets in findDesiredCombatTarget; the 225.0 literal
     * used alongside it is this radius squared.
     */
    private static final double GUARDIAN_DEFAULT_AGGRO_RADIUS = 15.0D;
    /**
     * isWithinCombatTargetLeashRange compares against 262144.0, which is this radius squared (512
     * × 512).
     */
    private static final double COMBAT_TARGET_LEASH_RADIUS = 512.0D;
    /**
     * findGuardianPatrolTarget draws radii from 72 up to 72 + 312 = 384 blocks around the nest.
     */
    private static final double GUARDIAN_PATROL_RADIUS = 384.0D;
    /**
     * Exposed through static getters so callers outside this class can search for nest guardians
     * with the same radii.
     */
    private static final double GUARDIAN_NEST_EVENT_RADIUS = 36.0D;
    private static final double GUARDIAN_EVENT_SEARCH_RADIUS = 2048.0D;
    /**
     * Every boosted speed, impulse and acceleration goes through boostedFlightValue and is
     * multiplied by this value; for example a cruise speed of 1.64 becomes 2.05.
     */
    private static final double FLIGHT_SPEED_MULTIPLIER = 1.25D;
    /**
     * Aim points further than this from the mouth are pulled back onto a 30-block sphere. The
     * 900.0 range checks in the breath decisions are this value squared.
     */
    private static final double BREATH_ATTACK_RANGE = 30.0D;
    private static final double BREATH_ATTACK_RANGE_SQR = BREATH_ATTACK_RANGE * BREATH_ATTACK_RANGE;
    private static final double BREATH_CONE_END_RADIUS = 8.0D;

    /**
     * These base values are reapplied by syncConfiguredAttributes both at construction and on
     * every load, so changing them also changes dragons that already exist once they reload.
     */
    private static final double DRAGON_MAX_HEALTH = 4000.0D;
    private static final double DRAGON_ATTACK_DAMAGE = 100.0D;
    private static final double DRAGON_ARMOR = 100.0D;
    private static final double DRAGON_ARMOR_TOUGHNESS = 40.0D;
    private static final double DRAGON_ARMOR_PIERCE = 50.0D;
    private static final double DRAGON_NATURAL_HEALTH_REGENERATION = 10.0D;
    /**
     * Grounded guardians keep groundIdleTicks at least this high, so they never take off on their
     * own; nextGroundIdleTicks also returns 100 (20 × 5).
     */
    private static final int GROUND_IDLE_DURATION = 100;
    /**
     * pickIdleGroundLookPoint holds a look point for 36 + nextInt(45) ticks, which gives 36 to 80
     * ticks.
     */
    private static final int GROUND_IDLE_LOOK_MIN_TICKS = 36;
    private static final int GROUND_IDLE_LOOK_RANDOM_TICKS = 44;
    /**
     * The idle look cooldown is 24 + nextInt(59) ticks, which gives 24 to 82 ticks between
     * glances.
     */
    private static final int GROUND_IDLE_LOOK_MIN_COOLDOWN = 24;
    private static final int GROUND_IDLE_LOOK_RANDOM_COOLDOWN = 58;
    /**
     * Idle look points lie 9 to 19 blocks from the head centre.
     */
    private static final double GROUND_IDLE_LOOK_MIN_DISTANCE = 9.0D;
    private static final double GROUND_IDLE_LOOK_RANDOM_DISTANCE = 10.0D;
    /**
     * Cruise budget that startTakeoff grants, 90 seconds at 20 ticks per second. When it reaches 0
     * in FLYING the landing approach begins, and combat and commands keep topping it up.
     */
    private static final int CRUISE_DURATION = 1800;
    /**
     * Also drives the rig animation clock: elapsed seconds = (duration − remaining ticks) / 20.
     */
    private static final int TAKEOFF_DURATION = 48;
    private static final int LANDING_DURATION = 48;
    /**
     * Airborne ticks allowed during the landing approach and descent before
     * tickLandingAttemptTimeout starts a new takeoff. Ticks spent on the ground do not count.
     */
    private static final int LANDING_ABORT_DURATION = 600;
    /**
     * Minimum number of ticks between area scans for new combat targets; it does not limit
     * following the locked or current target.
     */
    private static final int COMBAT_TARGET_SEARCH_INTERVAL = 10;
    private static final int BLEEDING_DURATION_TICKS = 100;
    private static final int IMPACT_BLEEDING_DURATION_TICKS = 60;
    /**
     * Chance that a wander or patrol waypoint is placed only a few blocks above the surface
     * instead of higher up.
     */
    private static final double LOW_ALTITUDE_PATROL_CHANCE = 0.65D;
    /**
     * Set when a breath starts and counted down in tickBreathAttackDecision even while breathing,
     * so the next breath can come 400 ticks after the previous one started.
     */
    private static final int BREATH_ATTACK_COOLDOWN = 400;
    /**
     * The circling phase lasts 150 + nextInt(25) ticks, which gives 150 to 174 ticks.
     */
    private static final int SWOOP_CIRCLE_TICKS = 150;
    private static final int SWOOP_CIRCLE_TICK_VARIANCE = 24;
    private static final int SWOOP_CHARGE_TICKS = 64;
    private static final int SWOOP_RECOVER_TICKS = 30;
    /**
     * The orbit radius swings by ±3.5 blocks with a sine of tickCount, so the circling distance
     * ranges from 27.5 to 34.5 blocks.
     */
    private static final double SWOOP_ORBIT_RADIUS = 31.0D;
    /**
     * The exit point of a charge lies this far beyond the anchor along the horizontal approach
     * direction.
     */
    private static final double SWOOP_PASS_THROUGH_DISTANCE = 38.0D;
    /**
     * Contact reach during the CHARGING phase; otherwise the reach is 9.5 blocks airborne and 5.25
     * grounded.
     */
    private static final double SWOOP_REACH = 13.5D;
    /**
     * Wind-up length: tickBreathAttack keeps tracking the target before tick 20 and emits flames
     * from tick 20 on. The literals 20 and 52 in that method carry the same values as these
     * constants.
     */
    private static final int BREATH_ATTACK_START_TICKS = 20;
    private static final int BREATH_ATTACK_ACTIVE_TICKS = 52;
    /**
     * Length of the recover phase; it is also used to compute the playback time of the recover
     * animation.
     */
    private static final int BREATH_ATTACK_RECOVER_TICKS = 19;
    /**
     * Blocks per tick for each flame. The client uses the same speed to place its flame front, so
     * the visual front keeps pace with the server's simulation.
     */
    private static final double BREATH_FLAME_TRAVEL_SPEED = 1.8D;
    private static final int BREATH_FLAME_PARTICLES_PER_TICK = 5;
    /**
     * Damage per trail hit, applied again on every tick a flame's segment passes a player.
     */
    private static final float BREATH_FLAME_DAMAGE = 8.0F;
    /**
     * Hit radius around a flame's path, plus 0.55 × target width; a 0.6-wide player is hit within
     * 0.92 + 0.33 = 1.25 blocks.
     */
    private static final double BREATH_FLAME_TRAIL_RADIUS = 0.92D;
    /**
     * Radius of the disc around the mouth in which each flame starts.
     */
    private static final double BREATH_FLAME_SPAWN_SPREAD = 0.035D;
    /**
     * Flame targets are scattered within this radius of the aim point, with a sqrt-weighted radius
     * so they spread evenly over the disc.
     */
    private static final double BREATH_FLAME_TARGET_SPREAD = 2.25D;
    private static final int BREATH_VISUAL_NEAR_FLAME_PARTICLES = 7;
    private static final int BREATH_VISUAL_STREAM_FLAME_PARTICLES = 25;
    private static final int BREATH_VISUAL_STREAM_SMOKE_PARTICLES = 7;
    private static final double BREATH_PARTICLE_VISIBILITY_DISTANCE_SQR = 16384.0D * 16384.0D;
    /**
     * Each flame's impact rolls 10% for an explosion, and lightning rolls a further 10% only after
     * an explosion, so about 1% of flames call lightning.
     */
    private static final double BREATH_IMPACT_EXPLOSION_CHANCE = 0.10D;
    private static final double BREATH_IMPACT_LIGHTNING_CHANCE = 0.10D;
    /**
     * Explosion damage for players within 6.2 + 0.75 × width of the impact point.
     */
    private static final float BREATH_IMPACT_DAMAGE = 36.0F;
    private static final double BREATH_IMPACT_RADIUS = 6.2D;
    /**
     * Blocks are cleared within 2.8 blocks of the impact, with vertical distance weighted by 1.35;
     * lava, magma and fire are placed within 2.6 blocks horizontally.
     */
    private static final double BREATH_IMPACT_TERRAIN_RADIUS = 2.8D;
    private static final int BREATH_IMPACT_TERRAIN_VERTICAL_RADIUS = 2;
    private static final double BREATH_IMPACT_SCORCH_RADIUS = 2.6D;
    /**
     * Converts model pixels to blocks; 16 pixels make one block.
     */
    private static final double MODEL_UNIT_SCALE = 1.0D / 16.0D;
    /**
     * Up and forward offsets of the neck chain, given in model pixels and scaled to blocks; the
     * chain offset vectors below are built from them.
     */
    private static final double CHEST_TO_NECK_BASE_UP = 13.91900 * MODEL_UNIT_SCALE;
    private static final double CHEST_TO_NECK_BASE_FWD = 1.25100 * MODEL_UNIT_SCALE;
    private static final double NECK_BASE_TO_HEAD_UP = 34.58 * MODEL_UNIT_SCALE;
    private static final double NECK_BASE_TO_HEAD_FWD = 13.543 * MODEL_UNIT_SCALE;
    private static final double NECK_BASE_TO_NECK_MID_UP = 12.408 * MODEL_UNIT_SCALE;
    private static final double NECK_BASE_TO_NECK_MID_FWD = 0.172 * MODEL_UNIT_SCALE;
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

    /**
     * The root sits 52 pixels up and 5 forward of the entity position, which is 3.25 and 0.3125
     * blocks.
     */
    private static final Vec3 ROOT_OFFSET = localOffset(0.00000, 52.00000, 5.00000);

    /**
     * Cancels the root's 5-pixel forward shift, so the body pivot lies straight above the entity
     * position before animation is applied.
     */
    private static final Vec3 ROOT_TO_BODY_OFFSET = localOffset(0.00000, 0.00000, -5.00000);

    private static final Vec3 BODY_TO_TORSO_OFFSET = localOffset(0.00000, -9.44073, -0.36570);

    private static final Vec3 CHEST_TO_NECK_BASE_OFFSET = new Vec3(0.0D, CHEST_TO_NECK_BASE_UP, CHEST_TO_NECK_BASE_FWD);

    private static final Vec3 NECK_BASE_TO_NECK_MID_OFFSET = new Vec3(0.0D, NECK_BASE_TO_NECK_MID_UP, NECK_BASE_TO_NECK_MID_FWD);

    private static final Vec3 NECK_MID_TO_NECK_TIP_OFFSET = new Vec3(0.0D, NECK_MID_TO_NECK_TIP_UP, NECK_MID_TO_NECK_TIP_FWD);
    private static final Vec3 NECK_TIP_TO_HEAD_OFFSET = new Vec3(0.0D, NECK_TIP_TO_HEAD_UP, NECK_TIP_TO_HEAD_FWD);
    /**
     * Offset of the jaw pivot from the head frame; the jaw's own base rotation is applied after
     * this offset.
     */
    private static final Vec3 HEAD_TO_JAW_OFFSET = localOffset(0.00000, -3.22746, 1.96057);
    /**
     * Applied from the jaw origin along the head frame's axes, not the jaw frame's, so jaw
     * rotation moves the mouth only by moving the jaw pivot.
     */
    private static final Vec3 JAW_TO_MOUTH_OFFSET = localOffset(0.00000, 2.60000, 14.75000);
    /**
     * Each tail offset is relative to the frame of the previous segment, so rotations applied
     * higher up the tail carry through to every later segment.
     */
    private static final Vec3 BODY_TO_TAIL_ONE_OFFSET = localOffset(0.00000, -14.00000, -35.00000);
    private static final Vec3 TAIL_ONE_TO_TAIL_TWO_OFFSET = localOffset(0.00000, -5.00000, -15.00000);
    private static final Vec3 TAIL_TWO_TO_TAIL_THREE_OFFSET = localOffset(0.00000, -8.88624, -17.29725);
    private static final Vec3 TAIL_THREE_TO_TAIL_FOUR_OFFSET = localOffset(0.00000, -5.58868, -16.07620);
    private static final Vec3 TAIL_FOUR_TO_TAIL_FIVE_OFFSET = localOffset(0.00000, -4.67117, -17.55333);
    private static final Vec3 TAIL_FIVE_TO_TAIL_SIX_OFFSET = localOffset(0.00000, -4.78472, -17.22553);
    private static final Vec3 TAIL_SIX_TO_TAIL_SEVEN_OFFSET = localOffset(0.00000, -5.52999, -17.04096);
    /**
     * Wing offsets are mirrored on x between left and right; only the base and mid frames feed the
     * wing hitbox centres.
     */
    private static final Vec3 BODY_TO_LEFT_WING_BASE_OFFSET = localOffset(11.00000, 2.00000, 31.00000);
    private static final Vec3 BODY_TO_RIGHT_WING_BASE_OFFSET = localOffset(-11.00000, 2.00000, 31.00000);
    private static final Vec3 LEFT_WING_BASE_TO_MID_OFFSET = localOffset(51.95236, 38.64891, -4.73833);
    private static final Vec3 RIGHT_WING_BASE_TO_MID_OFFSET = localOffset(-51.95236, 38.64891, -4.73833);
    private static final Vec3 LEFT_WING_MID_TO_TIP_OFFSET = localOffset(21.04764, -4.64891, -10.26167);
    private static final Vec3 RIGHT_WING_MID_TO_TIP_OFFSET = localOffset(-21.04764, -4.64891, -10.26167);
    /**
     * Passed through toGeckoRotationDegrees before use, so the 12.5 becomes −12.5 on the head's x
     * rotation.
     */
    private static final Vec3 HEAD_BONE_BASE_ROTATION = new Vec3(12.5D, 0.0D, 0.0D);
    private static final Vec3 JAW_BONE_BASE_ROTATION = new Vec3(67.5D, 0.0D, 0.0D);
    private static final Vec3 AIR_CHEST_POSITION_OFFSET = localOffset(0.0D, 0.0D, -1.0D);
    private static final Vec3 AIR_NECK_TIP_POSITION_OFFSET = localOffset(0.0D, -0.9763D, -0.21644D);
    /**
     * The head hitbox and look origin sit 3 pixels up and 6.5 forward in the head frame, rather
     * than at the head pivot.
     */
    private static final Vec3 HEAD_HITBOX_CENTER_OFFSET = localOffset(0.0D, 3.0D, 6.5D);

    private static final float AIR_CHEST_PITCH = 75.0F;
    private static final float AIR_NECK_BASE_PITCH = 2.5F;
    private static final float AIR_NECK_MID_PITCH = -7.5F;
    private static final float AIR_NECK_TIP_PITCH = -30.0F;
    private static final float AIR_HEAD_PITCH = -55.0F;
    private static final float TAKEOFF_POSE_REACH = 0.39929163F;
    private static final float LANDING_POSE_RELEASE_START = 0.6007083F;
    /**
     * Factor for eye height: (head centre y − entity y) × 0.384, clamped to 0..3.84.
     */
    private static final float MAIN_BOUNDING_BOX_SCALE = 0.384F;
    /**
     * Square footprint width of the main hitbox; the part entities carry the detailed collision.
     */
    private static final float MAIN_BOUNDING_BOX_WIDTH = 8.448F;
    private static final float MAIN_BOUNDING_BOX_HEIGHT = 3.8400002F;
    /**
     * Box centre at half the height, so the main box spans from the entity's y up to y + 3.84.
     */
    private static final double MAIN_BOUNDING_BOX_CENTER_Y = 1.9200000762939453D;
    /**
     * Added to the ground render offset so the rendered feet sink about 0.17 blocks into the
     * surface.
     */
    private static final double VISUAL_FOOT_GROUND_DEPTH = 0.171875D;
    /**
     * Caps the grounded render offset at ±0.45 blocks, so uneven terrain never shifts the model
     * far from its logical position.
     */
    private static final double GROUND_RENDER_OFFSET_LIMIT = 0.45D;
    /**
     * Ground samples more than 3 blocks above or below the entity are ignored, so cliffs and
     * overhangs don't drag the average.
     */
    private static final double GROUND_CONTACT_SAMPLE_VERTICAL_RANGE = 3.0D;
    /**
     * These samples are the four corners of the footprint plus the entity origin (Vec3.ZERO).
     *
     * Four corner points at ±17.5 sideways, 40.5 ahead and 25.5 behind, plus the entity's own
     * position. They are read by sampleGroundContactSurfaceY.
     */
    private static final Vec3[] GROUND_CONTACT_SAMPLE_OFFSETS = new Vec3[]{
            localOffset(17.50, 0.0D, 40.50),
            localOffset(-17.50, 0.0D, 40.50),
            localOffset(17.50, 0.0D, -25.50),
            localOffset(-17.50, 0.0D, -25.50),
            Vec3.ZERO
    };
    private static final int FORCED_CHUNK_RADIUS = 1;
    /**
     * Number of ticks a bombard command stays active before clearCommandedBombard ends it.
     */
    private static final int COMMAND_BOMBARD_DURATION = 600;
    /**
     * Used both for the GeckoLib controller speed and for the rig's animation time, so the
     * hitboxes and mouth follow the rendered breath animation.
     */
    private static final float BREATH_ANIMATION_SPEED = 1.3F;
    private static final int BREATH_DEBUG_PARTICLE_INTERVAL = 2;
    /**
     * White debug marker used for the dragon's current entity position.
     */
    private static final DustParticleOptions BREATH_DEBUG_ENTITY_MARKER = new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 1.1F);
    /**
     * Body debug marker tint at the rig's body center.
     */
    private static final DustParticleOptions BREATH_DEBUG_BODY_MARKER = new DustParticleOptions(new Vector3f(0.18F, 0.95F, 0.35F), 1.15F);
    /**
     * Neck debug marker tint along the neck transform chain.
     */
    private static final DustParticleOptions BREATH_DEBUG_NECK_MARKER = new DustParticleOptions(new Vector3f(0.15F, 0.85F, 0.95F), 1.10F);
    /**
     * Head debug marker tint at the head transform point.
     */
    private static final DustParticleOptions BREATH_DEBUG_HEAD_MARKER = new DustParticleOptions(new Vector3f(0.28F, 0.45F, 1.0F), 1.15F);
    /**
     * Jaw debug marker tint at the jaw origin.
     */
    private static final DustParticleOptions BREATH_DEBUG_JAW_MARKER = new DustParticleOptions(new Vector3f(1.0F, 0.58F, 0.16F), 1.20F);
    /**
     * Mouth debug marker tint at the breath origin.
     */
    private static final DustParticleOptions BREATH_DEBUG_MOUTH_MARKER = new DustParticleOptions(new Vector3f(1.0F, 0.10F, 0.10F), 1.25F);
    /**
     * Projectile debug marker tint for the active breath ray visualization.
     */
    private static final DustParticleOptions BREATH_DEBUG_PROJECTILE_MARKER = new DustParticleOptions(new Vector3f(0.96F, 0.0F, 0.95F), 1.20F);
    /**
     * Aim marker tint at the breath target.
     */
    private static final DustParticleOptions BREATH_DEBUG_AIM_MARKER = new DustParticleOptions(new Vector3f(1.0F, 0.95F, 0.15F), 1.15F);
    private static final String FORCED_CHUNKS_TAG = "ForcedChunks";
    /**
     * Optional Apothic Attributes effect ids.
     */
    private static final ResourceLocation APOTHIC_GRIEVOUS_EFFECT_ID = ResourceLocation.fromNamespaceAndPath("apothic_attributes", "grievous");
    private static final ResourceLocation APOTHIC_SUNDERING_EFFECT_ID = ResourceLocation.fromNamespaceAndPath("apothic_attributes", "sundering");
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    /**
     * Holds on its last frame until the phase changes.
     */
    private static final RawAnimation TAKEOFF_ANIMATION = RawAnimation.begin().thenPlayAndHold("takeoff");
    private static final RawAnimation FLY_ANIMATION = RawAnimation.begin().thenLoop("fly");
    /**
     * Plays once; when landing ends, the phase switches back to GROUNDED and the idle loop takes
     * over.
     */
    private static final RawAnimation LANDING_ANIMATION = RawAnimation.begin().thenPlay("landing");
    private static final RawAnimation BREATH_ATTACK_ANIMATION = RawAnimation.begin().thenPlayAndHold("attack");
    private static final RawAnimation BREATH_RECOVER_ANIMATION = RawAnimation.begin().thenPlay("attack_recover");
    /**
     * Must stay a power of two, because the slot index is masked with length − 1.
     */
    private static final int TERRAIN_HEIGHT_CACHE_SIZE = 64;
    /**
     * Loaded once when the class initialises. A missing or unreadable resource simply leaves its
     * clips out, and the rig then samples AnimationClip.EMPTY with zero bone motion.
     */
    private static final Map<String, AnimationClip> DRAGON_ANIMATION_CLIPS = loadAnimationClips();

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Boss bar whose progress and name are updated in customServerAiStep; players are added and
     * removed as they start and stop tracking the dragon.
     */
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
    /**
     * The order fixes each part's entity id as the dragon's id + index + 1, matching the block of
     * ids reserved in the constructor and assigned in setId.
     */
    private final AncientDragonPart[] subEntities;

    /**
     * Ambient mouth flame timer for the server; the client keeps its own clientMouthFlameCooldown.
     */
    private int mouthFlameCooldown;
    private int breathAttackCooldown;
    /**
     * Counts up from 0 during BREATH_ATTACK; it drives both the wind-up and emit timing and the
     * attack animation clock.
     */
    private int breathAttackTicks;
    /**
     * Counts down from BREATH_ATTACK_RECOVER_TICKS during BREATH_RECOVER and also drives the
     * recover animation clock.
     */
    private int breathAttackRecoverTicks;
    private int groundIdleTicks;
    private int groundIdleLookTicks;
    private int groundIdleLookCooldown;
    /**
     * Remaining cruise time; when it reaches 0 in FLYING the landing approach begins.
     */
    private int cruiseTicks;
    private int takeoffTicks;
    private int landingTicks;
    /**
     * Airborne ticks spent trying to land; compared with LANDING_ABORT_DURATION.
     */
    private int landingAttemptTicks;
    /**
     * Ticks until cruise or takeoff picks a new waypoint; swoop, bombard and breath code set small
     * values to keep control of the target.
     */
    private int flightTargetCooldown;
    /**
     * Vec3.ZERO serves as "unset" here; checks treat any vector with lengthSqr ≤ 1.0E-4 as unset.
     */
    private Vec3 flightTarget = Vec3.ZERO;
    /**
     * Chosen once per landing and kept fixed, so the approach and descent steer to a single point;
     * it is reset to ZERO whenever a landing is abandoned.
     */
    private Vec3 landingTouchdownTarget = Vec3.ZERO;
    private Vec3 groundIdleLookPoint = Vec3.ZERO;
    /**
     * Once set during an attack, this stays fixed; updateBreathAttackMovement only resolves a
     * fresh aim while it is unset.
     */
    private Vec3 breathAimTarget = Vec3.ZERO;
    /**
     * Summary of the whole flame cloud, rebuilt by updateRepresentativeBreathProjectileState,
     * saved to NBT and mirrored into the synced breath visual values.
     */
    private Vec3 breathProjectileOrigin = Vec3.ZERO;
    private Vec3 breathProjectileTarget = Vec3.ZERO;
    private int breathProjectileTicks;
    private int breathProjectileDuration;
    /**
     * Live flames on the server; a non-empty list is what hasBreathProjectileInFlight reports as a
     * breath in flight.
     */
    private final List<BreathFlameParticle> activeBreathFlames = new ArrayList<>();
    private Vec3 commandedBombardPos = Vec3.ZERO;
    /**
     * Position where a commanded breath began; the dragon hovers there instead of chasing a new
     * hover point, and holds it for a while afterwards.
     */
    private Vec3 commandedBreathAnchorPos = Vec3.ZERO;
    /**
     * After a commanded breath, pauses waypoint picking in tickCruiseFlight for 30 ticks so the
     * dragon holds position.
     */
    private int bombardHoldTicks;
    private float flightTurnVisual;
    /**
     * Set when a breath is wanted but the dragon must first take off; it lets the attack start
     * later even if the target is out of range.
     */
    private boolean queuedBreathAttack;
    private boolean commandedBreathAttackActive;
    private boolean breathDebugEnabled;
    private int commandedBombardTicks;
    private SwoopPhase swoopPhase = SwoopPhase.NONE;
    private int swoopPhaseTicks;
    /**
     * Either 1 or −1; it sets which way the orbit leads and which side the recover target lies on.
     */
    private int swoopCircleDirection = 1;
    private Vec3 swoopAnchor = Vec3.ZERO;
    private Vec3 swoopPassTarget = Vec3.ZERO;
    private Vec3 swoopPassDirection = Vec3.ZERO;
    /**
     * Set on the client from the renderer's mouth position and preferred over the rig estimate for
     * particle spawns while it is at most two ticks old.
     */
    private Vec3 clientRenderedMouthOrigin = Vec3.ZERO;
    /**
     * Integer.MIN_VALUE means the mouth origin has never been rendered.
     *
     * Stays at Integer.MIN_VALUE until the client first reports a rendered mouth position.
     */
    private int clientRenderedMouthTick = Integer.MIN_VALUE;
    /**
     * Client-only timer for ambient mouth flames; it counts only while a fresh rendered mouth
     * position is available.
     */
    private int clientMouthFlameCooldown;
    /**
     * BlockPos.ZERO means no nest; hasGuardianNestCenter also requires nestGuardian to be true.
     */
    private BlockPos guardianNestCenter = BlockPos.ZERO;
    @Nullable
    private UUID guardianMarkedPlayerId;
    /**
     * Ticks between contact hits: 24 when airborne and 30 when grounded, set after every attempt
     * in reach.
     */
    private int guardianAttackCooldown;
    private int guardianTargetSearchCooldown;
    /**
     * Nest guardians rest on the ground until provoked, patrol and land around their nest, and are
     * kept persistent.
     */
    private boolean nestGuardian;
    private boolean guardianAggroLocked;
    /**
     * Recomputed from the rig each update; refreshDimensions only runs when it changes by more
     * than 0.01.
     */
    private float mainEyeHeight = 6.0F;
    /**
     * Holds only chunks this dragon forced itself. Chunks that were already forced by something
     * else are never added, so releasing them does not unforce someone else's chunks.
     */
    private final LongOpenHashSet managedForcedChunks = new LongOpenHashSet();
    /**
     * Long.MIN_VALUE forces tickForcedChunkLoading to rebuild the 3x3 area on its next run.
     */
    private long forcedChunkCenter = Long.MIN_VALUE;
    /**
     * Direct-mapped cache of heightmap samples for one tick. A slot is valid only when its epoch
     * equals terrainHeightCacheEpoch, so bumping the epoch once per tick invalidates all 64 slots
     * without clearing the arrays.
     */
    private final long[] terrainHeightCacheKeys = new long[TERRAIN_HEIGHT_CACHE_SIZE];
    private final int[] terrainHeightCacheValues = new int[TERRAIN_HEIGHT_CACHE_SIZE];
    private final int[] terrainHeightCacheEpochs = new int[TERRAIN_HEIGHT_CACHE_SIZE];
    private int terrainHeightCacheEpoch = 1;
    /**
     * Starts at Integer.MIN_VALUE so the first lookup always starts a new epoch.
     */
    private int terrainHeightCacheTick = Integer.MIN_VALUE;

    public AncientDragon(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 10000;
        // Replaces the default move control, so wanted positions drive three-dimensional flight
        // acceleration in aerial phases.
        this.moveControl = new AncientDragonMoveControl(this);
        this.bossEvent.setDarkenScreen(true);
        this.bossEvent.setPlayBossMusic(false);
        this.bossEvent.setCreateWorldFog(false);
        this.headPart = new AncientDragonPart(this, 2.1F, 2.0F);
        this.neckPart = new AncientDragonPart(this, 1.8F, 1.9F);
        this.bodyPart = new AncientDragonPart(this, 3.6F, 3.2F);
        this.tailPartOne = new AncientDragonPart(this, 1.8F, 1.7F);
        this.tailPartTwo = new AncientDragonPart(this, 1.5F, 1.5F);
        this.leftWingPart = new AncientDragonPart(this, 2.8F, 1.6F);
        this.rightWingPart = new AncientDragonPart(this, 2.8F, 1.6F);
        this.subEntities = new AncientDragonPart[]{this.headPart, this.neckPart, this.bodyPart, this.tailPartOne,
                this.tailPartTwo, this.leftWingPart, this.rightWingPart};
        // The model and parts reach far beyond the main box, so frustum culling is turned off for
        // the dragon.
        this.noCulling = true;
        // Seeds the idle and mouth flame timers before the first tick; readAdditionalSaveData may
        // overwrite them.
        this.groundIdleTicks = this.nextGroundIdleTicks();
        this.mouthFlameCooldown = this.nextGroundedMouthFlameCooldown();
        this.clientMouthFlameCooldown = this.nextAmbientMouthFlameCooldown();
        // Reserve a block of consecutive entity ids for the dragon and its parts
        this.setId(ENTITY_COUNTER.getAndAdd(this.subEntities.length + 1) + 1);
        // The eye height must be set before refreshDimensions, because getDefaultDimensions reads
        // mainEyeHeight.
        this.mainEyeHeight = (float) Mth.clamp((this.computeRigPose().headCenter.y - this.getY()) * MAIN_BOUNDING_BOX_SCALE,
                0.0D, MAIN_BOUNDING_BOX_HEIGHT);
        this.refreshDimensions();
        this.setBoundingBox(this.makeBoundingBox());
        // Passing false sets health to the full configured maximum for a newly built dragon.
        this.syncConfiguredAttributes(false);
        this.setPersistenceRequired();
    }

    /**
     * Top-level behaviour state, synced through FLIGHT_PHASE and saved under FlightPhase. Every
     * switch expression on it in this class lists all seven values, so adding a phase requires
     * updating each one.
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

        /**
         * Unknown ids, including 0 from a missing tag, fall back to GROUNDED. The ids are stored
         * in saves and in synced data, so renumbering them changes what old data loads as.
         *
         * Unknown ids fall back to GROUNDED, so a bad synced value never leaves the phase null.
         *
         * Unknown ids fall back to GROUNDED instead of failing.
         *
         * Unknown ids fall back to GROUNDED.
         *
         * Lookup matches the id, not the ordinal. An unknown id falls back to GROUNDED.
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

    /**
     * Registration defaults. syncConfiguredAttributes later reapplies the same bases per instance,
     * except movement speed and knockback resistance.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, DRAGON_MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, DRAGON_ATTACK_DAMAGE)
                .add(Attributes.ARMOR, DRAGON_ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS, DRAGON_ARMOR_TOUGHNESS)
                .add(ALObjects.Attributes.ARMOR_PIERCE, DRAGON_ARMOR_PIERCE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.80)
                .add(Attributes.FOLLOW_RANGE, 15.0);
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // The size is fixed for every pose; only the eye height follows the rig through
        // mainEyeHeight.
        return EntityDimensions.fixed(MAIN_BOUNDING_BOX_WIDTH, MAIN_BOUNDING_BOX_HEIGHT).withEyeHeight(this.mainEyeHeight);
    }

    @Override
    protected AABB makeBoundingBox() {
        // The box is centred horizontally on the entity position with a square footprint, lifted
        // so its bottom sits at the entity's y.
        return AABB.ofSize(this.position().add(0.0, MAIN_BOUNDING_BOX_CENTER_Y, 0.0), MAIN_BOUNDING_BOX_WIDTH, MAIN_BOUNDING_BOX_HEIGHT, MAIN_BOUNDING_BOX_WIDTH);
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level,
                                        DifficultyInstance difficulty,
                                        MobSpawnType reason,
                                        @Nullable SpawnGroupData spawnData) {
        SpawnGroupData finalizedData = super.finalizeSpawn(level, difficulty, reason, spawnData);
        // Only dragons spawned from an egg are snapped down; other spawn reasons keep their given
        // height.
        if (reason == MobSpawnType.SPAWN_EGG) {
            snapSpawnEggToGroundSurface();
        }
        return finalizedData;
    }

    /**
     * Renderer offset that keeps the feet on the averaged ground surface, active only when
     * GROUNDED or in LANDING while on the ground. Example: surface 64.0 and entity y 63.8 give 0.2
     * + 0.171875 = 0.371875, which is under the 0.45 cap.
     */
    public double getGroundedRenderYOffset() {
        FlightPhase phase = getFlightPhase();
        if (phase != FlightPhase.GROUNDED && !(phase == FlightPhase.LANDING && this.onGround())) {
            return 0.0D;
        }

        // 接地模式锁到全局统一地面高度，避免视觉下沉或离开本层表面。
        double surfaceY = sampleGroundContactSurfaceY(this.level());
        // With no usable sample, only the foot depth is applied.
        if (!Double.isFinite(surfaceY)) {
            return VISUAL_FOOT_GROUND_DEPTH;
        }
        double targetOffset = surfaceY - this.getY() + VISUAL_FOOT_GROUND_DEPTH;
        return Mth.clamp(targetOffset, -GROUND_RENDER_OFFSET_LIMIT, GROUND_RENDER_OFFSET_LIMIT);
    }

    /**
     * Moves the dragon only when the averaged surface is within 3 blocks of its y, then zeroes
     * vertical velocity and rebuilds the box at the new height.
     */
    private void snapSpawnEggToGroundSurface() {
        double surfaceY = sampleGroundContactSurfaceY(this.level());
        if (!Double.isFinite(surfaceY) || Math.abs(surfaceY - this.getY()) > 3.0D) {
            return;
        }

        this.moveTo(this.getX(), surfaceY, this.getZ(), this.getYRot(), this.getXRot());
        this.setDeltaMovement(this.getDeltaMovement().multiply(1.0D, 0.0D, 1.0D));
        this.setBoundingBox(makeBoundingBox());
    }

    /**
     * The key packs x into the high 32 bits and z into the low 32; the slot folds the two halves
     * together and masks to 0..63. Collisions overwrite each other. Example x=1, z=2: the low
     * halves give 2 ^ 1 = 3, so slot 3.
     */
    private int sampleMotionBlockingHeight(int x, int z) {
        if (this.terrainHeightCacheTick != this.tickCount) {
            this.terrainHeightCacheTick = this.tickCount;
            this.terrainHeightCacheEpoch++;
            // After 2^32 increments the epoch wraps round to 0, which would match slots that were
            // never written, so the epochs are cleared and the count restarts at 1.
            if (this.terrainHeightCacheEpoch == 0) {
                Arrays.fill(this.terrainHeightCacheEpochs, 0);
                this.terrainHeightCacheEpoch = 1;
            }
        }

        long key = ((long) x << 32) ^ ((long) z & 0xFFFFFFFFL);
        int slot = ((int) (key ^ (key >>> 32))) & (this.terrainHeightCacheKeys.length - 1);
        if (this.terrainHeightCacheEpochs[slot] == this.terrainHeightCacheEpoch
                && this.terrainHeightCacheKeys[slot] == key) {
            return this.terrainHeightCacheValues[slot];
        }

        // Ignores leaves, so the surface under tree canopies is the ground or trunk level rather
        // than the canopy top.
        int height = this.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        this.terrainHeightCacheKeys[slot] = key;
        this.terrainHeightCacheValues[slot] = height;
        this.terrainHeightCacheEpochs[slot] = this.terrainHeightCacheEpoch;
        return height;
    }

    /**
     * Averages heightmap samples at the footprint points, rotated by body yaw. Example: samples
     * 64, 64, 65, 64 and 70 with y at 64 drop the 70 as out of range and average to 64.25.
     */
    private double sampleGroundContactSurfaceY(Level level) {
        Vec3 forward = getBodyForward();
        // A horizontal axis perpendicular to forward; together with forward it rotates each
        // footprint offset into world x and z.
        Vec3 right = WORLD_UP.cross(forward);
        if (right.lengthSqr() < 0.0001) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.normalize();

        double currentY = this.getY();
        double totalSurfaceY = 0.0D;
        int sampleCount = 0;
        for (Vec3 offset : GROUND_CONTACT_SAMPLE_OFFSETS) {
            double sampleX = this.getX() + right.x * offset.x + forward.x * offset.z;
            double sampleZ = this.getZ() + right.z * offset.x + forward.z * offset.z;
            double surfaceY = sampleMotionBlockingHeight(Mth.floor(sampleX), Mth.floor(sampleZ));
            if (Math.abs(surfaceY - currentY) <= GROUND_CONTACT_SAMPLE_VERTICAL_RANGE) {
                totalSurfaceY += surfaceY;
                sampleCount++;
            }
        }

        // Returns NaN when every sample was out of range; callers test for this with
        // Double.isFinite.
        return sampleCount > 0 ? totalSurfaceY / sampleCount : Double.NaN;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults that clients see before the first server update: grounded, neutral head, no
        // lean and no breath stream.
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
        // The chunk list is written only when non-empty, so contains("ForcedChunks") on load
        // doubles as an emptiness check.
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

        // Projectile fields are written only while flames are in flight; the loader checks for
        // their presence before rebuilding a single flame.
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
        // The nest position is written only when set, since BlockPos.ZERO stands for no nest.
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
        // Cleared before loading so entries from before a reload don't mix with the saved list.
        this.managedForcedChunks.clear();
        if (compound.contains("ForcedChunks")) {
            for (long packedChunk : compound.getLongArray("ForcedChunks")) {
                this.managedForcedChunks.add(packedChunk);
            }
        }
        // Reset so the next tick rebuilds the 3x3 area and forces again any saved chunk the level
        // no longer holds as forced.
        this.forcedChunkCenter = Long.MIN_VALUE;
        // A missing tag reads as 0, which is GROUNDED.
        setFlightPhase(FlightPhase.byId(compound.getInt("FlightPhase")));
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
        // Normalised to ±1; a missing tag reads as 0 and becomes 1.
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
            // Clears the swoop phase read above as well, so a SwoopPhase saved without its anchor
            // data does not survive the load.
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

            // Only one representative flame is rebuilt. It gets the saved age clamped to its
            // duration and sits age × 1.8 blocks along the path, capped at the path length.
            // Example: a 20-block path with 5 ticks puts it 9 blocks out.
            this.activeBreathFlames.clear();
            Vec3 savedDelta = this.breathProjectileTarget.subtract(this.breathProjectileOrigin);
            double savedDistance = savedDelta.length();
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
                double traveledDistance = Math.min(savedDistance, resumedParticle.age * BREATH_FLAME_TRAVEL_SPEED);
                resumedParticle.position = resumedParticle.origin.add(savedDirection.scale(traveledDistance));
                this.activeBreathFlames.add(resumedParticle);
                // Rebuilds the summary from the single flame and pushes it to the synced breath
                // values.
                updateRepresentativeBreathProjectileState();
            } else {
                // A zero-length path or zero duration cannot be resumed, so all breath projectile
                // state is dropped.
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
        if (this.nestGuardian) {
            // Guardians must never despawn, so persistence is set again after every load.
            setPersistenceRequired();
        }
        // Rebases the attributes and keeps the health fraction that super.readAdditionalSaveData
        // just loaded.
        syncConfiguredAttributes(true);
    }

    @Override
    protected void registerGoals() {
        // The only goal is FloatGoal; every other movement decision comes from aiStep and the
        // custom move control.
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Transitions blend over 6 ticks; both breath phases play at 1.3× speed to match the rig
        // time in getCurrentRigAnimationTime.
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
                    state.setControllerSpeed(BREATH_ANIMATION_SPEED);
                    return state.setAndContinue(BREATH_ATTACK_ANIMATION);
                }
                case BREATH_RECOVER -> {
                    state.setControllerSpeed(BREATH_ANIMATION_SPEED);
                    return state.setAndContinue(BREATH_RECOVER_ANIMATION);
                }
            }
            // Reached only if the switch above does not return; idle is the safe default.
            return state.setAndContinue(IDLE_ANIMATION);
        }));
    }

    @Override
    public void aiStep() {
        // Set before super.aiStep so gravity and noPhysics match the current phase while vanilla
        // movement runs.
        this.updateFlightFlags();

        super.aiStep();

        // Set again after super.aiStep, before the client branch returns, so both sides see flags
        // that match the current phase.
        this.updateFlightFlags();

        // The client only mirrors synced visuals, positions the parts and spawns particles; it
        // makes no decisions.
        if (this.level().isClientSide) {
            this.tickFlightTurnVisual();
            this.updateSubEntities();
            this.tickClientBreathVisuals();
            return;
        }

        // Decisions run before the phase switch, so a phase change they make (for example
        // startTakeoff) is already ticked by its new phase method this tick.
        this.tickForcedChunkLoading((ServerLevel) this.level());
        this.tickGuardianTargeting();
        this.tickCommandedBombard();
        this.tickBreathAttackDecision();
        this.tickSwoopAttackDecision();

        switch (this.getFlightPhase()) {
            case GROUNDED -> this.tickGroundIdle();
            case TAKEOFF -> this.tickTakeoff();
            case FLYING -> this.tickCruiseFlight();
            case LANDING -> this.tickLanding();
            case LANDING_APPROACH -> this.tickLandingApproach();
            case BREATH_ATTACK -> this.tickBreathAttack((ServerLevel) this.level());
            case BREATH_RECOVER -> this.tickBreathRecover((ServerLevel) this.level());
        }

        // Breath phases aim the body and head themselves in updateBreathAttackPose, so the general
        // look pose must not override them.
        if (!this.isBreathAttacking()) {
            this.tickTrackedLookPose();
        }
        this.tickGuardianContactAttack();
        this.tickFlightTurnVisual();
        this.updateSubEntities();
        this.tickBreathDebug((ServerLevel) this.level());
        // The phase may have changed inside the switch, so the gravity and collision flags are
        // refreshed once more.
        this.updateFlightFlags();
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Health over max health, clamped so the bar never goes below empty or past full.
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

    /**
     * In aerial phases vanilla physics are bypassed: the dragon moves by its velocity, then
     * per-phase damping is applied; FLYING keeps 93% of the velocity each tick.
     */
    @Override
    public void travel(Vec3 travelVector) {
        if (this.isAerialPhase() && this.isEffectiveAi()) {
            this.move(MoverType.SELF, this.getDeltaMovement());

            double damping = switch (this.getFlightPhase()) {
                // GROUNDED never reaches here because isAerialPhase excludes it; the entry keeps
                // the switch exhaustive.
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
     * Left empty, so falls never deal damage to the dragon.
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

    /**
     * The client reads the synced lean directly; the server returns its own working value, which
     * is pushed to clients each tick.
     */
    public float getFlightTurnVisual() {
        return this.level().isClientSide ? this.entityData.get(LOOK_BODY_TURN) : this.flightTurnVisual;
    }

    /**
     * Body pitch only tilts the rig in the air; grounded poses always get 0.
     */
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

    /**
     * Breath-specific names for the same synced head look values.
     */
    public float getBreathHeadYawVisual() {
        return this.getHeadLookYawVisual();
    }

    public float getBreathHeadPitchVisual() {
        return this.getHeadLookPitchVisual();
    }

    public boolean isNestGuardian() {
        return this.nestGuardian;
    }

    /**
     * Static access so nest-related events outside this class can use the same radii.
     */
    public static double guardianNestEventRadius() {
        return GUARDIAN_NEST_EVENT_RADIUS;
    }

    public static double guardianEventSearchRadius() {
        return GUARDIAN_EVENT_SEARCH_RADIUS;
    }

    /**
     * Scales a flight speed, impulse or acceleration by the global 1.25 multiplier.
     */
    private static double boostedFlightValue(double baseValue) {
        return baseValue * FLIGHT_SPEED_MULTIPLIER;
    }

    /**
     * Horizontal circle test between block centres, plus a vertical tolerance of 16 blocks.
     * Example: nest (0,64,0), pos (30,70,20), radius 36 gives 900 + 400 = 1300 > 1296, so it
     * returns false.
     */
    public boolean isNestAnchorNear(BlockPos pos, double radius) {
        if (!this.hasGuardianNestCenter()) {
            return false;
        }

        // The +0.5 terms cancel out; the distance is measured between the two block columns.
        double dx = (double) pos.getX() + 0.5D - ((double) this.guardianNestCenter.getX() + 0.5D);
        double dz = (double) pos.getZ() + 0.5D - ((double) this.guardianNestCenter.getZ() + 0.5D);
        return dx * dx + dz * dz <= radius * radius && Math.abs(pos.getY() - this.guardianNestCenter.getY()) <= 16;
    }

    /**
     * Turns the dragon into a resting guardian: it drops any target, command, swoop and breath,
     * lands in GROUNDED with zero velocity and waits with idle ticks topped up.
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
        this.groundIdleTicks = GROUND_IDLE_DURATION;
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

        // The lock-on message is sent only when the lock is new or moves to a different player, so
        // repeated hits from the same player don't spam it.
        boolean notifyPlayer = lockOn
                && player instanceof ServerPlayer
                && (!this.guardianAggroLocked || this.guardianMarkedPlayerId == null || !this.guardianMarkedPlayerId.equals(player.getUUID()));

        if (lockOn) {
            this.guardianAggroLocked = true;
        }

        if (player != null) {
            this.guardianMarkedPlayerId = player.getUUID();
            this.setTarget(player);

            if (notifyPlayer) {
                player.sendSystemMessage(Component.translatable("message.yetrealm.ancient_dragon.guardian_locked"));
            }
        }

        // Drops any landing plan and forces a fresh waypoint pick on the next cruise tick.
        this.landingTouchdownTarget = Vec3.ZERO;
        this.flightTargetCooldown = 0;
        // Guarantees a full cruise budget, so an alerted guardian doesn't land right away.
        this.cruiseTicks = Math.max(this.cruiseTicks, CRUISE_DURATION);

        FlightPhase phase = this.getFlightPhase();
        // Phases that are on or heading to the ground take off; aerial phases just keep flying
        // with the new target.
        if (phase == FlightPhase.GROUNDED || phase == FlightPhase.LANDING || phase == FlightPhase.LANDING_APPROACH) {
            this.startTakeoff();
        }
    }

    public boolean commandBombardPosition(Vec3 targetPos) {
        // Non-finite coordinates are rejected before any state changes, so a bad command leaves
        // the dragon untouched.
        if (!Double.isFinite(targetPos.x) || !Double.isFinite(targetPos.y) || !Double.isFinite(targetPos.z)) {
            return false;
        }

        // Kept one block inside the build limits so later surface and hover math stays in range.
        double clampedY = Mth.clamp(targetPos.y,
                (double) this.level().getMinBuildHeight() + 1.0D,
                (double) this.level().getMaxBuildHeight() - 1.0D);
        this.commandedBombardPos = new Vec3(targetPos.x, clampedY, targetPos.z);
        this.commandedBombardTicks = COMMAND_BOMBARD_DURATION;
        this.commandedBreathAttackActive = false;
        this.commandedBreathAnchorPos = Vec3.ZERO;
        this.bombardHoldTicks = 0;
        this.setTarget(null);
        this.breathAttackCooldown = 0;
        // Queues a breath with its cooldown cleared, so tickCommandedBombardBreathDecision can
        // fire as soon as the mouth is within 30 blocks.
        this.queuedBreathAttack = true;
        this.clearSwoopAttack();
        this.breathAimTarget = this.commandedBombardPos;
        this.landingTouchdownTarget = Vec3.ZERO;
        this.flightTargetCooldown = 0;
        this.cruiseTicks = Math.max(this.cruiseTicks, 160);

        FlightPhase phase = this.getFlightPhase();
        // From the ground the dragon takes off first; findTakeoffTarget then steers toward the
        // bombard hover point.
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
            // Unreachable after the early return above; it keeps the switch exhaustive.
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

    /**
     * Called with the mouth position the client renderer computed, and stamped with tickCount so
     * freshness can be checked within two ticks.
     */
    public void updateClientRenderedMouthPosition(Vec3 mouthPosition) {
        this.clientRenderedMouthOrigin = mouthPosition;
        this.clientRenderedMouthTick = this.tickCount;
    }

    public boolean isBreathDebugEnabled() {
        return this.breathDebugEnabled;
    }

    /**
     * Spawns one debug frame on demand, independent of breathDebugEnabled and the every-other-tick
     * schedule.
     */
    public void spawnBreathDebugSnapshot(ServerLevel serverLevel) {
        this.spawnBreathDebugVisualization(serverLevel, this.computeRigPose());
    }

    /**
     * Builds a one-line snapshot of phase, rotations, rig points and aim for debugging; each call
     * recomputes the rig.
     */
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
        // Stays true during a commanded breath even after the command timer itself has run out.
        return this.hasCommandedBombard() || this.commandedBreathAttackActive;
    }

    /**
     * Searches searchRadius horizontally and 192 blocks vertically, keeps dragons whose nest is
     * near pos, and returns the one with the smallest horizontal nest distance; on a tie the first
     * one found wins.
     */
    @Nullable
    public static AncientDragon findNearestNestGuardian(ServerLevel level, BlockPos pos, double searchRadius, double nestRadius) {
        AncientDragon bestDragon = null;
        double bestDistance = Double.MAX_VALUE;
        AABB searchBox = new AABB(pos).inflate(searchRadius, 192.0D, searchRadius);

        for (AncientDragon dragon : level.getEntitiesOfClass(AncientDragon.class, searchBox,
                candidate -> candidate.isNestAnchorNear(pos, nestRadius))) {
            double dx = (double) pos.getX() + 0.5D - ((double) dragon.guardianNestCenter.getX() + 0.5D);
            double dz = (double) pos.getZ() + 0.5D - ((double) dragon.guardianNestCenter.getZ() + 0.5D);
            double distance = dx * dx + dz * dz;
            if (distance < bestDistance) {
                bestDistance = distance;
                bestDragon = dragon;
            }
        }

        return bestDragon;
    }

    private FlightPhase getFlightPhase() {
        // The phase is always read from synced data, so the server and client consult the same
        // value.
        return FlightPhase.byId(this.entityData.get(FLIGHT_PHASE));
    }

    private void setFlightPhase(FlightPhase phase) {
        this.entityData.set(FLIGHT_PHASE, phase.id);
    }

    private boolean isAerialPhase() {
        return this.getFlightPhase() != FlightPhase.GROUNDED;
    }

    /**
     * GROUNDED and LANDING collide with blocks so the dragon can touch down; every other phase
     * passes through terrain.
     */
    private boolean shouldPhaseThroughBlocks() {
        return switch (this.getFlightPhase()) {
            case GROUNDED, LANDING -> false;
            case TAKEOFF, FLYING, LANDING_APPROACH, BREATH_ATTACK, BREATH_RECOVER -> true;
        };
    }

    private void updateFlightFlags() {
        this.setNoGravity(this.isAerialPhase());
        this.noPhysics = this.shouldPhaseThroughBlocks();
        // Reset every time the flags are updated, so distance fallen never builds up.
        this.fallDistance = 0.0F;
    }

    private void tickGroundIdle() {
        // Clears all flight, landing, breath and swoop state each grounded tick, so nothing stale
        // carries into the next takeoff.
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

        // Pitch eases back to level by multiplying by 0.82 each tick until it is within 0.75°,
        // then snaps to 0; for example 10° → 8.2° → 6.72°.
        if (Math.abs(this.getXRot()) <= 0.75F) {
            this.setXRot(0.0F);
        } else {
            this.setXRot(this.getXRot() * 0.82F);
        }

        if (this.groundIdleTicks > 0) {
            this.groundIdleTicks--;
        }

        // A target or command makes the dragon take off, but only once it is actually on the
        // ground.
        if (this.hasCombatTarget() || this.hasCommandedBombard()) {
            if (this.onGround()) {
                this.startTakeoff();
            }
            return;
        }

        // Guardians without a reason to fly rest indefinitely by refilling the idle timer.
        if (this.nestGuardian && !this.hasCombatTarget() && !this.hasCommandedBombard()) {
            this.groundIdleTicks = Math.max(this.groundIdleTicks, GROUND_IDLE_DURATION);
            return;
        }

        if (this.groundIdleTicks <= 0 && this.onGround()) {
            this.startTakeoff();
        }
    }

    private void startTakeoff() {
        this.setFlightPhase(FlightPhase.TAKEOFF);
        this.takeoffTicks = TAKEOFF_DURATION;
        this.cruiseTicks = CRUISE_DURATION;
        this.landingTicks = 0;
        this.landingAttemptTicks = 0;
        this.flightTargetCooldown = 0;
        this.landingTouchdownTarget = Vec3.ZERO;

        // Initial impulse: forward 0.16 × 1.25 = 0.2 and up 0.36 × 1.25 = 0.45 blocks per tick,
        // added to the current velocity.
        Vec3 forward = this.getBodyForward();
        this.setDeltaMovement(this.getDeltaMovement()
                .add(forward.scale(boostedFlightValue(0.16D)))
                .add(0.0D, boostedFlightValue(0.36D), 0.0D));
        // The phase is already TAKEOFF here, so the waypoint comes from findTakeoffTarget with its
        // short re-pick cooldown.
        this.pickNextFlightTarget();
    }

    private void tickTakeoff() {
        if (this.takeoffTicks > 0) {
            this.takeoffTicks--;
        }

        if (this.flightTargetCooldown > 0) {
            this.flightTargetCooldown--;
        }

        // A wall hit adds 0.1 blocks per tick of lift to climb over it.
        if (this.horizontalCollision) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, boostedFlightValue(0.08D), 0.0D));
        }

        // While rising slower than 0.15 blocks per tick, each tick adds 0.04375 of lift.
        if (this.getDeltaMovement().y < boostedFlightValue(0.12D)) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, boostedFlightValue(0.035D), 0.0D));
        }

        if (this.flightTargetCooldown <= 0 || this.hasReachedFlightTarget()) {
            this.pickNextFlightTarget();
        }

        // When the takeoff timer runs out, the dragon switches to FLYING and immediately picks a
        // cruise waypoint.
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

        // With no wanted position, velocity bleeds 5% per tick horizontally and about 16%
        // vertically (0.95 × 0.88).
        if (!this.moveControl.hasWanted()) {
            Vec3 drift = this.getDeltaMovement().scale(0.95D);
            this.setDeltaMovement(drift.x, drift.y * 0.88D, drift.z);
        }

        // An active target or command keeps at least 80 ticks of cruise, so the dragon never
        // starts landing mid-fight.
        if (this.hasCombatTarget() || this.hasCommandedBombard()) {
            this.cruiseTicks = Math.max(this.cruiseTicks, 80);
        }

        if (this.cruiseTicks <= 0) {
            this.startLandingApproach();
            return;
        }

        // A bombard hold or swoop sets its own targets, so wander re-picking is skipped.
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
        // Approach speed is 1.28 × 1.25 = 1.6, aimed at a point 5 blocks above the touchdown spot.
        this.moveControl.setWantedPosition(this.flightTarget.x, this.flightTarget.y, this.flightTarget.z,
                boostedFlightValue(1.28D));
    }

    private void tickLandingApproach() {
        // Returns after restarting takeoff when too long has passed without touching ground.
        if (this.tickLandingAttemptTimeout()) {
            return;
        }

        if (this.horizontalCollision) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, 0.07D, 0.0D));
        }

        // The touchdown point can be cleared (for example by an alert), so it is chosen again if
        // missing.
        if (this.landingTouchdownTarget.lengthSqr() <= 1.0E-4D) {
            this.landingTouchdownTarget = this.findLandingTouchdownTarget();
        }

        this.flightTarget = this.getLandingApproachTarget();
        this.moveControl.setWantedPosition(this.flightTarget.x, this.flightTarget.y, this.flightTarget.z,
                boostedFlightValue(1.28D));

        // Within 3.8 blocks horizontally and 1.65 vertically of the approach point, the dragon
        // begins the actual descent.
        if (this.hasReachedLandingApproachTarget()) {
            this.beginLandingDescent();
        }
    }

    private void beginLandingDescent() {
        this.setFlightPhase(FlightPhase.LANDING);
        this.landingTicks = LANDING_DURATION;
        this.flightTargetCooldown = 0;
        // The approach point is the same spot 5 blocks higher, so the descent is a near-vertical
        // drop.
        this.flightTarget = this.landingTouchdownTarget;
        this.moveControl.setWantedPosition(this.flightTarget.x, this.flightTarget.y, this.flightTarget.z,
                boostedFlightValue(0.92D));
    }

    /**
     * A candidate touchdown point with its score; a higher score is better.
     */
    private record LandingSite(Vec3 target, double score) {
    }

    private void tickLanding() {
        if (tickLandingAttemptTimeout()) {
            return;
        }
        // Counts the minimum descent time; landing can't finish before it reaches 0.
        if (landingTicks > 0) {
            landingTicks--;
        }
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
            // Keeps 82% of horizontal and 35% of vertical velocity each tick once on the ground.
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.82D, 0.35D, 0.82D));
        } else if (this.getDeltaMovement().y > -0.16D) {
            // While sinking slower than 0.16 blocks per tick, each tick adds 0.01 blocks per tick
            // downward.
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, -0.01D, 0.0D));
        }

        // Landing finishes only when the timer is done, the dragon is on the ground and it is not
        // rising faster than 0.08.
        if (landingTicks <= 0 && onGround() && this.getDeltaMovement().y <= 0.08D) {
            finishLanding();
        }
    }

    private void finishLanding() {
        // Resets everything flight-related and damps the remaining velocity so the dragon doesn't
        // slide after touchdown.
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
        // Five seconds at 20 ticks per second, the same as GROUND_IDLE_DURATION.
        return 20 * 5;
    }

    /**
     * Picks the waypoint, speed and re-pick cooldown for the current phase. Example: FLYING gives
     * speed 2.05 and a re-pick after 100 to 139 ticks.
     */
    private void pickNextFlightTarget() {
        Vec3 nextTarget = switch (getFlightPhase()) {
            case GROUNDED -> position();
            case TAKEOFF -> findTakeoffTarget();
            case FLYING -> findAirWanderTarget();
            case LANDING -> landingTouchdownTarget.lengthSqr() > 1.0E-4D ? landingTouchdownTarget : findLandingTouchdownTarget();
            // Breath phases hover around the current aim point, and LANDING reuses the fixed
            // touchdown point when one is set.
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
            // Breath phases re-pick every 4 ticks so the hover point tracks the aim closely.
            case BREATH_ATTACK, BREATH_RECOVER -> 4;
        };
    }

    /**
     * Priority order: bombard hover, then combat pass, then a point 12–18 blocks ahead and ±4
     * sideways. That point is at least 8 blocks above the current height and the surface, clamped
     * inside the build limits.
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
        Vec3 right = forward.cross(WORLD_UP);
        if (right.lengthSqr() < 1.0E-4D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.normalize();

        double x = getX()
                + forward.x * (12.0D + random.nextDouble() * 6.0D)
                + right.x * ((random.nextDouble() - 0.5D) * 8.0D);
        double z = getZ()
                + forward.z * (12.0D + random.nextDouble() * 6.0D)
                + right.z * ((random.nextDouble() - 0.5D) * 8.0D);
        int sampleX = Mth.floor(x);
        int sampleZ = Mth.floor(z);
        int surfaceY = sampleMotionBlockingHeight(sampleX, sampleZ);
        double y = Math.max(getY() + 8.0D + random.nextDouble() * 4.0D, surfaceY + 8.0D);
        y = Mth.clamp(y, level().getMinBuildHeight() + 8, level().getMaxBuildHeight() - 10);
        return new Vec3(sampleX + 0.5D, y, sampleZ + 0.5D);
    }

    /**
     * Priority order: bombard, combat, nest patrol, then up to 12 random points 48–96 blocks ahead
     * and ±40 sideways. A point is accepted when it is more than 2.5 blocks above the surface.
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

            boolean lowAltitude = random.nextDouble() < LOW_ALTITUDE_PATROL_CHANCE;
            // Low points sit 4.5 to 8.5 blocks above the surface; high points keep near the
            // current height but at least 9 to 14 above the surface.
            double y = lowAltitude
                    ? surfaceY + 4.5D + random.nextDouble() * 4.0D
                    : Math.max(
                    getY() + (random.nextDouble() - 0.4D) * 8.0D,
                    surfaceY + 9.0D + random.nextDouble() * 5.0D
            );
            y = Mth.clamp(y, minY, maxY);

            // Clamping to maxY can leave a point below the 2.5-block margin over tall terrain, in
            // which case another sample is tried.
            if (y > surfaceY + 2.5D) {
                return new Vec3(sampleX + 0.5D, y, sampleZ + 0.5D);
            }
        }

        // After 12 failed tries, the dragon heads 48 blocks straight ahead, at least 2 above its
        // height and 6 above the surface.
        double fallbackX = getX() + forward.x * 48.0D;
        double fallbackZ = getZ() + forward.z * 48.0D;
        int fallbackSampleX = Mth.floor(fallbackX);
        int fallbackSampleZ = Mth.floor(fallbackZ);
        int fallbackSurfaceY = sampleMotionBlockingHeight(fallbackSampleX, fallbackSampleZ);
        double fallbackY = Math.max(getY() + 2.0D, fallbackSurfaceY + 6.0D);
        return new Vec3(fallbackSampleX + 0.5D, Mth.clamp(fallbackY, minY, maxY), fallbackSampleZ + 0.5D);
    }

    /**
     * Guardians try the ring around their nest first. Otherwise 14 random spots 8–18 blocks ahead
     * are scored, then the current column is tried, and finally a raw heightmap point with no
     * floor checks is used.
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
            // Keeps the highest-scoring site; failed sites return null and are skipped.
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
        // Last resort: 1.15 above the heightmap at the current column, without any floor or space
        // checks.
        return new Vec3(getX(), surfaceY + 1.15D, getZ());
    }

    /**
     * A point 5 blocks above the touchdown spot, clamped inside the build limits; the touchdown
     * spot is chosen first if missing.
     */
    private Vec3 getLandingApproachTarget() {
        if (landingTouchdownTarget.lengthSqr() <= 1.0E-4D) {
            landingTouchdownTarget = findLandingTouchdownTarget();
        }

        double approachY = Mth.clamp(landingTouchdownTarget.y + 5.0D, level().getMinBuildHeight() + 8, level().getMaxBuildHeight() - 10);
        return new Vec3(landingTouchdownTarget.x, approachY, landingTouchdownTarget.z);
    }

    private boolean hasReachedLandingApproachTarget() {
        Vec3 approachTarget = getLandingApproachTarget();
        double dx = getX() - approachTarget.x;
        double dz = getZ() - approachTarget.z;
        double horizontalDistanceSqr = dx * dx + dz * dz;
        // 14.44 is 3.8 squared, so the horizontal tolerance is 3.8 blocks.
        return horizontalDistanceSqr <= 14.44D && Math.abs(getY() - approachTarget.y) <= 1.65D;
    }

    /**
     * Counts airborne landing ticks only. After 600 it calls startTakeoff, and the true return
     * tells the caller to stop ticking the landing this turn.
     */
    private boolean tickLandingAttemptTimeout() {
        if (this.onGround()) {
            return false;
        }
        landingAttemptTicks++;
        if (landingAttemptTicks < LANDING_ABORT_DURATION) {
            return false;
        }
        startTakeoff();
        return true;
    }

    private boolean hasReachedFlightTarget() {
        // Arrival radius per phase: takeoff counts at 8 blocks, cruise at 10, and landing phases
        // need to be closer.
        double threshold = switch (getFlightPhase()) {
            case GROUNDED -> 0.0D;
            case TAKEOFF -> 8.0D;
            case FLYING -> 10.0D;
            case LANDING -> 5.5D;
            case LANDING_APPROACH -> 4.0D;
            case BREATH_ATTACK, BREATH_RECOVER -> 6.0D;
        };
        return this.position().distanceToSqr(this.flightTarget) <= threshold * threshold;
    }

    /**
     * The server publishes its lean to synced data; the client overwrites its local field from it,
     * so both read the same value.
     */
    private void tickFlightTurnVisual() {
        if (this.level().isClientSide) {
            this.flightTurnVisual = this.entityData.get(LOOK_BODY_TURN);
            return;
        }
        this.entityData.set(LOOK_BODY_TURN, this.flightTurnVisual);
    }

    private void tickTrackedLookPose() {
        if (this.isBreathAttacking()) {
            return;
        }
        if (this.isAerialPhase()) {
            tickAerialLookPose();
            return;
        }
        tickGroundLookPose();
    }

    /**
     * Grounded look: the head turns toward the look point and the body yaw follows once the error
     * passes 14°. A 28° error maps to strength 0.5 and a body step of 0.65 + 0.5 × 1.55 = 1.425°
     * per tick.
     */
    private void tickGroundLookPose() {
        Vec3 lookPoint = resolveGroundLookTarget();
        float upright = 0.0F;
        // Body pitch eases toward 0 here, but setGroundHeadLookVisuals then sets xRot to the
        // smoothed head pitch, so on the ground the body pitch ends up following the head.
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
        float yawErrorBeforeTurn = Mth.wrapDegrees(desiredYaw - this.getYRot());
        // The 14°–42° yaw error maps linearly to 0–1, so small errors turn only the head and
        // larger ones turn the body too.
        float bodyFollowStrength = Mth.clampedMap(Math.abs(yawErrorBeforeTurn), 14.0F, 42.0F, 0.0F, 1.0F);
        if (bodyFollowStrength > 0.0F) {
            float bodyStep = 0.65F + bodyFollowStrength * 1.55F;
            this.setYRot(approachDegrees(this.getYRot(), desiredYaw, bodyStep));
            this.yBodyRot = this.getYRot();
        }

        // Computed after the body turn, so the head covers only the remaining error, limited to
        // ±24°.
        float desiredHeadYaw = Mth.clamp(Mth.wrapDegrees(desiredYaw - this.getYRot()), -24.0F, 24.0F);
        float desiredHeadPitch = Mth.clamp(desiredPitch, -10.0F, 10.0F);
        setGroundHeadLookVisuals(desiredHeadYaw, desiredHeadPitch, 0.30F, 0.24F);
        // The lean is 0.22 × the pre-turn error, capped at ±8°; for example a 28° error leans the
        // body 6.16°.
        this.setTurnVisual(Mth.clamp(yawErrorBeforeTurn * 0.22F, -8.0F, 8.0F), 0.22F);
    }

    /**
     * Aerial look: head yaw within ±28° of the body, head pitch within ±12° of the current body
     * pitch, and a lean of 0.34 × yaw error + 0.1 × head yaw, capped at ±14°.
     */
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
        float desiredHeadPitch = Mth.clamp(desiredPitch - this.getXRot(), -12.0F, 12.0F);
        setHeadLookVisuals(desiredHeadYaw, desiredHeadPitch, 0.16F, 0.14F);
        this.setTurnVisual(Mth.clamp(yawError * 0.34F + desiredHeadYaw * 0.10F, -14.0F, 14.0F), 0.12F);
    }

    /**
     * Priority order: a live combat target at 75% of its height, then the nearest visible player
     * within 18 blocks at 90% height, then an idle glance point.
     */
    @Nullable
    private Vec3 resolveGroundLookTarget() {
        LivingEntity combatTarget = getTarget();
        if (combatTarget != null && combatTarget.isAlive() && combatTarget.level() == this.level()) {
            return combatTarget.position().add(0.0D, combatTarget.getBbHeight() * 0.75D, 0.0D);
        }

        Player bestPlayer = null;
        double bestDistance = 18.0D * 18.0D;
        // The search box reaches 18 blocks sideways and 8 vertically, and the squared-distance
        // check then narrows it to an 18-block sphere.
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

    /**
     * Returns the held glance point while its timer lasts; afterwards the point is cleared and a
     * cooldown runs before the next one is picked.
     */
    @Nullable
    private Vec3 resolveIdleGroundLookPoint() {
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

    /**
     * Chooses a point 9–19 blocks from the head, within ±42° of the body's facing and within ±0.45
     * blocks of head height.
     */
    private void pickIdleGroundLookPoint() {
        Vec3 forward = getBodyForward();
        double yawOffset = Math.toRadians((random.nextFloat() - 0.5F) * 84.0F);
        Vec3 lookDirection = rotateHorizontal(forward, yawOffset);
        if (lookDirection.lengthSqr() <= 1.0E-4D) {
            groundIdleLookCooldown = nextGroundIdleLookCooldown();
            return;
        }

        DragonRigPose rigPose = computeRigPose();
        double distance = GROUND_IDLE_LOOK_MIN_DISTANCE + random.nextDouble() * GROUND_IDLE_LOOK_RANDOM_DISTANCE;
        double targetY = rigPose.headCenter.y + (random.nextDouble() - 0.5D) * 0.9D;
        // The horizontal direction puts the point at head height, and the final add shifts it to
        // targetY.
        groundIdleLookPoint = rigPose.headCenter.add(lookDirection.normalize().scale(distance)).add(0.0D, targetY - rigPose.headCenter.y, 0.0D);
        // The literal 45 gives the same 36–80 tick range as GROUND_IDLE_LOOK_MIN_TICKS plus
        // GROUND_IDLE_LOOK_RANDOM_TICKS.
        groundIdleLookTicks = GROUND_IDLE_LOOK_MIN_TICKS + random.nextInt(45);
        groundIdleLookCooldown = nextGroundIdleLookCooldown();
    }

    private int nextGroundIdleLookCooldown() {
        // The literal 59 gives the same 24–82 tick range as the two cooldown constants.
        return GROUND_IDLE_LOOK_MIN_COOLDOWN + random.nextInt(59);
    }

    /**
     * Looks up to 18 blocks toward the waypoint. Without a waypoint it looks along velocity, 8 + 8
     * × speed blocks ahead up to 18, when speed exceeds 0.18; for example speed 0.5 looks 12
     * blocks ahead.
     */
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
            return this.position().add(velocity.scale(Math.min(18.0D, 8.0D + speed * 8.0D) / speed));
        }
        return null;
    }

    private float computeYawDegrees(Vec3 origin, Vec3 target) {
        Vec3 look = target.subtract(origin);
        // Minecraft yaw convention: 0 faces +Z and 90 faces −X; for example look (−1,0,0) gives
        // atan2(−1,0) = −90°, negated to 90.
        return -(float) Math.atan2(look.x, look.z) * 57.295776F;
    }

    private float computePitchDegrees(Vec3 origin, Vec3 target) {
        Vec3 look = target.subtract(origin);
        double horizontal = Math.sqrt(look.x * look.x + look.z * look.z);
        // Positive pitch looks down, so a target below gives a positive angle.
        return (float) (-Math.atan2(look.y, horizontal) * 57.29577951308232D);
    }

    /**
     * Steps toward the target by at most maxStep along the shorter way round; from 170° to −170°
     * the error is +20°, not −340°.
     */
    private float approachDegrees(float current, float target, float maxStep) {
        return current + Mth.clamp(Mth.wrapDegrees(target - current), -maxStep, maxStep);
    }

    /**
     * Same stepping as approachDegrees but without wrapping, for values such as pitch that don't
     * wrap.
     */
    private float approachValue(float current, float target, float maxStep) {
        return current + Mth.clamp(target - current, -maxStep, maxStep);
    }

    /**
     * Moves the synced head yaw and pitch a fraction of the way toward their targets and snaps
     * values under 0.04 to zero. Example: current 10, target 0 and lerp 0.16 give 8.4.
     */
    private void setHeadLookVisuals(float targetYaw, float targetPitch, float yawLerp, float pitchLerp) {
        float headYaw = Mth.lerp(yawLerp, this.entityData.get(BREATH_HEAD_YAW), targetYaw);
        float headPitch = Mth.lerp(pitchLerp, this.entityData.get(BREATH_HEAD_PITCH), targetPitch);
        if (Math.abs(headYaw) < 0.04F) {
            headYaw = 0.0F;
        }
        if (Math.abs(headPitch) < 0.04F) {
            headPitch = 0.0F;
        }
        this.entityData.set(BREATH_HEAD_YAW, headYaw);
        this.entityData.set(BREATH_HEAD_PITCH, headPitch);
        // Keeps the vanilla head rotation consistent with the synced offset, for code that reads
        // yHeadRot.
        this.yHeadRot = this.getYRot() + headYaw;
    }

    private void setGroundHeadLookVisuals(float targetYaw, float targetPitch, float yawLerp, float pitchLerp) {
        setHeadLookVisuals(targetYaw, targetPitch, yawLerp, pitchLerp);
        // On the ground the body pitch mirrors the smoothed head pitch.
        this.setXRot(this.entityData.get(BREATH_HEAD_PITCH));
    }

    private void relaxHeadLookVisuals(float yawLerp, float pitchLerp) {
        setHeadLookVisuals(0.0F, 0.0F, yawLerp, pitchLerp);
    }

    /**
     * Exponential smoothing toward targetTurn; values under 0.05 snap to 0 so the lean settles
     * fully.
     */
    private void setTurnVisual(float targetTurn, float smoothing) {
        this.flightTurnVisual = Mth.lerp(smoothing, this.flightTurnVisual, targetTurn);
        if (Math.abs(this.flightTurnVisual) < 0.05F) {
            this.flightTurnVisual = 0.0F;
        }
    }

    /**
     * Horizontal unit vector for body yaw, with +Z as a guard against a degenerate result.
     */
    private Vec3 getBodyForward() {
        Vec3 forward = Vec3.directionFromRotation(0.0F, getLogicalBodyYaw());
        if (forward.lengthSqr() < 1.0E-4D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        return forward.normalize();
    }

    /**
     * A non-finite body yaw falls back to the entity yaw, so the rig and sampling never get NaN
     * axes.
     */
    private float getLogicalBodyYaw() {
        float bodyYaw = this.yBodyRot;
        if (!Float.isFinite(bodyYaw)) {
            return this.getYRot();
        }
        return bodyYaw;
    }

    private boolean hasGuardianNestCenter() {
        return this.nestGuardian && !this.guardianNestCenter.equals(BlockPos.ZERO);
    }

    private boolean hasCombatTarget() {
        return this.getCombatTarget() != null;
    }

    /**
     * Returns the current target only while it passes isCombatTargetActive; otherwise null.
     */
    @Nullable
    private LivingEntity getCombatTarget() {
        LivingEntity target = this.getTarget();
        return this.isCombatTargetActive(target) ? target : null;
    }

    /**
     * A target must be valid and either be the guardian's locked player or lie within the
     * 512-block leash.
     */
    private boolean isCombatTargetActive(@Nullable LivingEntity target) {
        return this.isValidCombatTarget(target)
                && (this.isLockedGuardianTarget(target) || this.isWithinCombatTargetLeashRange(target));
    }

    /**
     * Only survival or adventure players qualify; every non-player living entity, including other
     * dragons and armor stands, is rejected.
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

    /**
     * True only for a guardian with an active lock whose marked UUID matches this player.
     */
    private boolean isLockedGuardianTarget(@Nullable LivingEntity target) {
        return this.nestGuardian
                && this.guardianAggroLocked
                && this.guardianMarkedPlayerId != null
                && target instanceof Player player
                && player.getUUID().equals(this.guardianMarkedPlayerId);
    }

    private boolean isWithinDefaultAggroRange(@Nullable LivingEntity target) {
        return target != null && this.distanceToSqr(target) <= 225.0;
    }

    private boolean isWithinCombatTargetLeashRange(@Nullable LivingEntity target) {
        return target != null && this.distanceToSqr(target) <= 262144.0;
    }

    private boolean hasCommandedBombard() {
        return this.commandedBombardTicks > 0;
    }

    /**
     * Ends a command and drops its queued breath, but leaves any breath already in progress
     * running.
     */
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

    /**
     * Any phase other than NONE means the swoop owns the flight target.
     */
    private boolean isSwoopAttackActive() {
        return this.swoopPhase != SwoopPhase.NONE;
    }

    private boolean isSwoopCharging() {
        return this.swoopPhase == SwoopPhase.CHARGING;
    }

    /**
     * Resets the swoop to NONE with direction 1 and zeroed anchor, pass target and pass direction.
     */
    private void clearSwoopAttack() {
        this.swoopPhase = SwoopPhase.NONE;
        this.swoopPhaseTicks = 0;
        this.swoopCircleDirection = 1;
        this.swoopAnchor = Vec3.ZERO;
        this.swoopPassTarget = Vec3.ZERO;
        this.swoopPassDirection = Vec3.ZERO;
    }

    /**
     * When a swoop applies, the queued breath is dropped and cruising is extended. Grounded phases
     * take off, TAKEOFF waits, and any phase other than FLYING cancels the swoop.
     */
    private void tickSwoopAttackDecision() {
        LivingEntity target = this.getCombatTarget();
        if (!this.shouldUseSwoopAttack(target)) {
            this.clearSwoopAttack();
            return;
        }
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

        // Each swoop phase runs its own tick method, and that method decides the next phase.
        switch (this.swoopPhase) {
            case CIRCLING -> this.tickSwoopCircling(target);
            case CHARGING -> this.tickSwoopCharge(target);
            case RECOVERING -> this.tickSwoopRecover(target);
            default -> {
            }
        }
    }

    /**
     * Circles for 150 to 174 ticks in a random direction at speed 1.58 × 1.25 = 1.975.
     */
    private void startSwoopCircling(LivingEntity target) {
        this.swoopPhase = SwoopPhase.CIRCLING;
        this.swoopPhaseTicks = SWOOP_CIRCLE_TICKS + this.random.nextInt(25);
        this.swoopCircleDirection = this.random.nextBoolean() ? 1 : -1;
        this.setSwoopMoveTarget(this.findSwoopCircleTarget(target), boostedFlightValue(1.58));
    }

    /**
     * Recomputes the orbit point each tick, so the circle follows the moving target; when the
     * timer ends the charge begins.
     */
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

    /**
     * Aims at the target's predicted centre 5 ticks ahead, builds an anchor near its upper body
     * and an exit point 38 blocks beyond, then charges at 2.28 × 1.25 = 2.85.
     */
    private void startSwoopCharge(LivingEntity target) {
        Vec3 targetCenter = this.getSwoopTargetCenter(target, 5.0);
        Vec3 horizontalDirection = targetCenter.subtract(this.position()).multiply(1.0, 0.0, 1.0);
        if (horizontalDirection.lengthSqr() <= 1.0E-4) {
            horizontalDirection = this.getBodyForward().multiply(1.0, 0.0, 1.0);
        }
        if (horizontalDirection.lengthSqr() <= 1.0E-4) {
            horizontalDirection = new Vec3(0.0, 0.0, 1.0);
        }
        horizontalDirection = horizontalDirection.normalize();

        // The anchor is kept at least 2.5 blocks above the local surface.
        double anchorY = this.resolveFlightY(targetCenter.x, targetCenter.z, target.getY() + target.getBbHeight() * 0.72 + 0.55, 2.5);
        this.swoopAnchor = new Vec3(targetCenter.x, anchorY, targetCenter.z);

        Vec3 rawPassTarget = this.swoopAnchor.add(horizontalDirection.scale(SWOOP_PASS_THROUGH_DISTANCE));
        double passY = this.resolveFlightY(rawPassTarget.x, rawPassTarget.z, this.swoopAnchor.y + 1.2, 3.2);
        this.swoopPassTarget = new Vec3(rawPassTarget.x, passY, rawPassTarget.z);
        this.swoopPassDirection = horizontalDirection;
        this.swoopPhase = SwoopPhase.CHARGING;
        this.swoopPhaseTicks = SWOOP_CHARGE_TICKS;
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

    /**
     * Restarts the charge if its data is missing. It ends within 7.5 blocks of the exit, once the
     * dragon is 23.56 blocks past the anchor, or after 64 ticks.
     */
    private void tickSwoopCharge(LivingEntity target) {
        if (this.swoopPhaseTicks > 0) {
            this.swoopPhaseTicks--;
        }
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

    /**
     * Recovers for up to 30 ticks toward a point ahead of and to the side of the target, at 1.88 ×
     * 1.25 = 2.35.
     */
    private void startSwoopRecover(LivingEntity target) {
        this.swoopPhase = SwoopPhase.RECOVERING;
        this.swoopPhaseTicks = SWOOP_RECOVER_TICKS;
        this.setSwoopMoveTarget(this.findSwoopRecoverTarget(target), boostedFlightValue(1.88));
    }

    private void tickSwoopRecover(LivingEntity target) {
        if (this.swoopPhaseTicks > 0) {
            this.swoopPhaseTicks--;
        }
        Vec3 recoverTarget = this.findSwoopRecoverTarget(target);
        this.setSwoopMoveTarget(recoverTarget, boostedFlightValue(1.86));
        // Goes back to circling when the timer ends or within 9 blocks of the recover point.
        if (this.swoopPhaseTicks <= 0 || this.position().distanceToSqr(recoverTarget) <= 9.0 * 9.0) {
            this.startSwoopCircling(target);
        }
    }

    /**
     * Projects the horizontal offset from the anchor onto the pass direction and reports true once
     * it reaches 23.56 blocks.
     */
    private boolean hasPassedSwoopAnchor() {
        if (this.swoopAnchor.lengthSqr() <= 1.0E-4 || this.swoopPassDirection.lengthSqr() <= 1.0E-4) {
            return false;
        }
        Vec3 fromAnchor = this.position().subtract(this.swoopAnchor).multiply(1.0, 0.0, 1.0);
        return fromAnchor.dot(this.swoopPassDirection.normalize()) >= 23.56;
    }

    /**
     * Rotates the direction from the target by 0.92 rad toward the circling side, then places the
     * point at a pulsing radius and about 7 blocks above the target's head. That height is at
     * least 7 above the surface.
     */
    private Vec3 findSwoopCircleTarget(LivingEntity target) {
        Vec3 targetCenter = this.getSwoopTargetCenter(target, 3.5);
        Vec3 fromTarget = this.position().subtract(targetCenter).multiply(1.0, 0.0, 1.0);
        if (fromTarget.lengthSqr() <= 1.0E-4) {
            fromTarget = this.getBodyForward().scale(-1.0).multiply(1.0, 0.0, 1.0);
        }
        if (fromTarget.lengthSqr() <= 1.0E-4) {
            fromTarget = new Vec3(1.0, 0.0, 0.0);
        }
        double leadAngle = this.swoopCircleDirection * 0.92;
        Vec3 orbitDirection = this.rotateHorizontal(fromTarget.normalize(), leadAngle);
        // Adding the entity id offsets the phase, so two dragons don't pulse in step.
        double radiusPulse = Mth.sin((this.tickCount + this.getId()) * 0.075F) * 3.5;
        double radius = SWOOP_ORBIT_RADIUS + radiusPulse;
        Vec3 rawTarget = targetCenter.add(orbitDirection.scale(radius));
        double desiredY = target.getY() + target.getBbHeight() + 7.0 + Mth.sin((this.tickCount + this.getId() * 3) * 0.052F) * 2.4;
        return new Vec3(rawTarget.x, this.resolveFlightY(rawTarget.x, rawTarget.z, desiredY, 7.0), rawTarget.z);
    }

    /**
     * Places the point 26 blocks along the exit direction plus 13 blocks toward the circling side,
     * 9.5 above the target's head and at least 8 above the surface.
     */
    private Vec3 findSwoopRecoverTarget(LivingEntity target) {
        Vec3 targetCenter = this.getSwoopTargetCenter(target, 2.0);
        Vec3 exitDirection = this.swoopPassDirection.lengthSqr() > 1.0E-4
                ? this.swoopPassDirection.normalize()
                : this.getBodyForward();
        Vec3 sideDirection = this.rotateHorizontal(exitDirection, this.swoopCircleDirection * 0.55);
        Vec3 rawTarget = targetCenter.add(exitDirection.scale(26.0)).add(sideDirection.scale(13.0));
        double desiredY = target.getY() + target.getBbHeight() + 9.5;
        return new Vec3(rawTarget.x, this.resolveFlightY(rawTarget.x, rawTarget.z, desiredY, 8.0), rawTarget.z);
    }

    /**
     * Predicts the target's position by its current velocity and lifts it to 58% of its height.
     */
    private Vec3 getSwoopTargetCenter(LivingEntity target, double predictionTicks) {
        return target.position()
                .add(target.getDeltaMovement().scale(predictionTicks))
                .add(0.0, target.getBbHeight() * 0.58, 0.0);
    }

    /**
     * Rotates in the XZ plane and drops y; for example (1,0,0) rotated by π/2 gives (0,0,1).
     */
    private Vec3 rotateHorizontal(Vec3 direction, double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(direction.x * cos - direction.z * sin, 0.0, direction.x * sin + direction.z * cos);
    }

    /**
     * Keeps the height at least minAboveSurface over the column's surface, then clamps it inside
     * the build limits. Example: surface 70, desired 72 and minimum 7 give 77.
     */
    private double resolveFlightY(double x, double z, double desiredY, double minAboveSurface) {
        int sampleX = Mth.floor(x);
        int sampleZ = Mth.floor(z);
        int surfaceY = this.sampleMotionBlockingHeight(sampleX, sampleZ);
        double y = Math.max(desiredY, surfaceY + minAboveSurface);
        return Mth.clamp(y, this.level().getMinBuildHeight() + 8, this.level().getMaxBuildHeight() - 10);
    }

    private void setSwoopMoveTarget(Vec3 target, double speed) {
        this.flightTarget = target;
        // A cooldown of 8 stops cruise re-picking from overwriting the swoop target before the
        // next swoop tick.
        this.flightTargetCooldown = 8;
        this.cruiseTicks = Math.max(this.cruiseTicks, 140);
        this.moveControl.setWantedPosition(target.x, target.y, target.z, speed);
    }

    /**
     * Hovers 2.8 blocks from the aim on the dragon's side, at the highest of aim + 9.5, surface +
     * 11.5 and current y − 0.5. Example: aim 64, surface 64, dragon at 90 gives 89.5.
     */
    private Vec3 findCommandedBombardHoverTarget(Vec3 aimPoint) {
        Vec3 horizontalOffset = this.position().subtract(aimPoint).multiply(1.0, 0.0, 1.0);
        if (horizontalOffset.lengthSqr() <= 1.0E-4) {
            horizontalOffset = this.getBodyForward().scale(-1.0);
        }
        horizontalOffset = horizontalOffset.normalize();

        int sampleX = Mth.floor(aimPoint.x);
        int sampleZ = Mth.floor(aimPoint.z);
        int surfaceY = this.sampleMotionBlockingHeight(sampleX, sampleZ);
        double y = Math.max(aimPoint.y + 9.5, surfaceY + 11.5);
        // Never drops more than half a block below its current height while bombarding.
        y = Math.max(y, this.getY() - 0.5);
        y = Mth.clamp(y, this.level().getMinBuildHeight() + 12, this.level().getMaxBuildHeight() - 10);

        Vec3 horizontalAnchor = aimPoint.add(horizontalOffset.scale(2.8));
        return new Vec3(horizontalAnchor.x, y, horizontalAnchor.z);
    }

    /**
     * Counts down the command, clears it when it expires, and leaves any running breath alone.
     * Grounded phases take off; TAKEOFF and FLYING re-aim at the hover point every tick.
     */
    private void tickCommandedBombard() {
        if (!this.hasCommandedBombard()) {
            return;
        }

        this.commandedBombardTicks--;
        if (this.commandedBombardTicks <= 0) {
            this.clearCommandedBombard();
            return;
        }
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
            this.flightTargetCooldown = 8;
        }
    }

    /**
     * Counts down both cooldowns, then finds the wanted target and chases it. A commanded bombard
     * suspends targeting entirely.
     */
    private void tickGuardianTargeting() {
        if (this.guardianAttackCooldown > 0) {
            this.guardianAttackCooldown--;
        }
        if (this.guardianTargetSearchCooldown > 0) {
            this.guardianTargetSearchCooldown--;
        }

        if (this.hasCommandedBombard()) {
            return;
        }

        LivingEntity currentTarget = this.getCombatTarget();
        // getCombatTarget returns null when the target is invalid or outside the leash, so a
        // mismatch means the current target has to be dropped.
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

            // The chase point is a pass that overshoots the target's predicted position, and it is
            // refreshed every tick while a target exists.
            Vec3 combatTarget = this.findCombatFlightTarget(desiredTarget);
            this.flightTarget = combatTarget;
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
        // With no wanted target, the old target is cleared and the next cruise tick picks a fresh
        // waypoint.
        if (this.getTarget() != null) {
            this.setTarget(null);
            this.flightTargetCooldown = 0;
        }
    }

    /**
     * Priority order: the locked guardian player, then the current valid target. Otherwise, at
     * most once every 10 ticks, the nearest valid player within 15 blocks is chosen.
     */
    @Nullable
    private LivingEntity findDesiredCombatTarget() {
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
        this.guardianTargetSearchCooldown = COMBAT_TARGET_SEARCH_INTERVAL;

        LivingEntity bestTarget = null;
        double bestDistance = 225.0;
        AABB searchArea = this.getBoundingBox().inflate(GUARDIAN_DEFAULT_AGGRO_RADIUS);
        for (LivingEntity candidate : this.level().getEntitiesOfClass(LivingEntity.class, searchArea, this::isValidCombatTarget)) {
            double distance = this.distanceToSqr(candidate);
            if (distance <= 225.0 && distance < bestDistance) {
                bestDistance = distance;
                bestTarget = candidate;
            }
        }
        return bestTarget;
    }

    /**
     * Looks up the marked player across the whole server; isCombatTargetActive then requires them
     * to be alive in this level.
     */
    @Nullable
    private LivingEntity findLockedGuardianTarget() {
        if (!this.nestGuardian || !this.guardianAggroLocked || this.guardianMarkedPlayerId == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        ServerPlayer lockedTarget = serverLevel.getServer().getPlayerList().getPlayer(this.guardianMarkedPlayerId);
        return this.isCombatTargetActive(lockedTarget) ? lockedTarget : null;
    }

    /**
     * Hits one combat target in reach with the attack attribute value, ×1.1 while charging, using
     * a magic and a melee source. When the helper reports a hit, it pushes, ignites and applies
     * bleeding.
     */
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
            damage *= 1.10F;
        }
        if (SplitDamageHelper.hurtThirtyMagicSeventyPhysical(
                target,
                this.damageSources().indirectMagic(this, this),
                this.damageSources().mobAttack(this),
                damage
        )) {
            Vec3 push = this.isSwoopCharging() && this.swoopPassDirection.lengthSqr() > 1.0E-4
                    ? this.swoopPassDirection
                    : target.position().subtract(this.position());
            if (push.lengthSqr() > 1.0E-4) {
                push = push.normalize().scale(1.35);
            } else {
                push = new Vec3(0.0, 0.0, 1.0);
            }
            // Horizontal push of 1.35 blocks per tick plus 0.32 upward, along the charge direction
            // or away from the dragon.
            target.push(push.x, 0.32, push.z);
            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 60));
            this.applyBleeding(target, 60, 1);
        }
        // The cooldown starts after every attempt in reach, whether or not the hit landed.
        this.guardianAttackCooldown = this.isAerialPhase() ? 24 : 30;
    }

    /**
     * Distance check first. Airborne dragons also hit when any part box overlaps the target's box,
     * grown by 0.8 (1.6 while charging).
     */
    private boolean isWithinContactAttackReach(LivingEntity target) {
        double reach = this.isSwoopCharging() ? SWOOP_REACH : (this.isAerialPhase() ? 9.5 : 5.25);
        if (this.distanceToSqr(target) <= reach * reach) {
            return true;
        }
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

    /**
     * Predicts the target 8 ticks ahead when it is over 18 blocks away, or 4 ticks otherwise, then
     * sets the waypoint 12 or 8 blocks past it. For example a still target 30 blocks away gives a
     * point 12 blocks beyond it.
     */
    private Vec3 findCombatFlightTarget(LivingEntity target) {
        double distance = this.distanceTo(target);
        double predictionScale = distance > 18.0 ? 8.0 : 4.0;
        Vec3 predicted = target.position().add(target.getDeltaMovement().scale(predictionScale));

        Vec3 approachDirection = predicted.subtract(this.position()).multiply(1.0, 0.0, 1.0);
        if (approachDirection.lengthSqr() <= 1.0E-4) {
            approachDirection = this.getBodyForward().multiply(1.0, 0.0, 1.0);
        }
        if (approachDirection.lengthSqr() <= 1.0E-4) {
            approachDirection = new Vec3(0.0, 0.0, 1.0);
        }

        Vec3 passTarget = predicted.add(approachDirection.normalize().scale(distance > 18.0 ? 12.0 : 8.0));

        int sampleX = Mth.floor(passTarget.x);
        int sampleZ = Mth.floor(passTarget.z);
        int surfaceY = this.sampleMotionBlockingHeight(sampleX, sampleZ);
        // Aims just above the target's feet but no lower than 0.65 over the surface, so the pass
        // sweeps through the target.
        double desiredY = target.getY() + 0.65;
        double y = Math.max(desiredY, surfaceY + 0.65);
        y = Mth.clamp(y, this.level().getMinBuildHeight() + 1, this.level().getMaxBuildHeight() - 10);
        return new Vec3(passTarget.x, y, passTarget.z);
    }

    /**
     * Up to 12 random points 72–384 blocks from the nest, accepted when more than 3 blocks above
     * the surface; otherwise it hovers 18 above the nest.
     */
    private Vec3 findGuardianPatrolTarget() {
        int minY = level().getMinBuildHeight() + 12;
        int maxY = level().getMaxBuildHeight() - 10;
        Vec3 anchor = Vec3.atCenterOf(guardianNestCenter);
        for (int i = 0; i < 12; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double radius = 72.0 + random.nextDouble() * 312.0;
            double x = anchor.x + Math.cos(angle) * radius;
            double z = anchor.z + Math.sin(angle) * radius;
            int sampleX = Mth.floor(x);
            int sampleZ = Mth.floor(z);
            int surfaceY = sampleMotionBlockingHeight(sampleX, sampleZ);
            boolean lowAltitude = random.nextDouble() < LOW_ALTITUDE_PATROL_CHANCE;
            double y = lowAltitude
                    ? surfaceY + 5.0 + random.nextDouble() * 4.0
                    : Math.max(anchor.y + 12.0 + random.nextDouble() * 12.0, surfaceY + 8.0 + random.nextDouble() * 6.0);
            y = Mth.clamp(y, minY, maxY);
            if (y > surfaceY + 3.0) {
                return new Vec3(sampleX + 0.5, y, sampleZ + 0.5);
            }
        }
        return new Vec3(anchor.x, Mth.clamp(anchor.y + 18.0, minY, maxY), anchor.z);
    }

    @Nullable
    private Vec3 findGuardianLandingTouchdownTarget() {
        LandingSite bestSite = null;
        for (int i = 0; i < 18; i++) {
            // The 18 angles are evenly spaced with up to 0.28 rad of jitter, so the whole ring
            // around the nest is sampled.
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
            // The penalty is 0.35 per block away from the 11.5 ring; a site 15 blocks out loses
            // 1.225.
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
                // Each block of step costs 0.85, and each cell in the inner 3x3 adds 0.18, so a
                // flat site scores 8 + 9 × 0.18 = 9.62.
                score -= Math.abs(neighborY - surfaceY) * 0.85;
                if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) {
                    score += 0.18;
                }
            }
        }
        return new LandingSite(new Vec3(sampleX + 0.5, surfaceY + 1.15, sampleZ + 0.5), score);
    }

    private boolean isValidLandingFloor(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (!state.getFluidState().isEmpty()) {
            return false;
        }
        // Chests and dragon eggs are never landed on.
        if (state.is(Blocks.CHEST) || state.is(Blocks.DRAGON_EGG)) {
            return false;
        }
        return state.blocksMotion() && state.isFaceSturdy(level(), pos, Direction.UP);
    }

    private boolean isOpenLandingSpace(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        // Space is open only when it holds no fluid and has an empty collision shape, so grass and
        // air pass while slabs don't.
        return state.getFluidState().isEmpty() && state.getCollisionShape(level(), pos).isEmpty();
    }

    /**
     * The cooldown counts down even while breathing. Without a target the aim is cleared and the
     * head relaxes. A target within 30 blocks or a queued breath either starts the breath or, from
     * the ground, queues it behind a takeoff.
     */
    private void tickBreathAttackDecision() {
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
            queuedBreathAttack = false;
            breathAimTarget = Vec3.ZERO;
            clearBreathAimVisuals();
            return;
        }

        // 900.0 is BREATH_ATTACK_RANGE squared, measured from the entity position to the target.
        boolean inRange = distanceToSqr(target) <= 900.0;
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

        if (phase == FlightPhase.FLYING || phase == FlightPhase.LANDING_APPROACH) {
            if (inRange || queuedBreathAttack) {
                startBreathAttack(target);
            }
        }
    }

    /**
     * Measures range from the mouth to the commanded point. Unlike the normal decision, a queued
     * breath still waits until the mouth is within 30 blocks before firing.
     */
    private void tickCommandedBombardBreathDecision() {
        Vec3 aimPoint = commandedBombardPos;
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

    /**
     * Resolves the aim once, when the breath starts; it stays fixed until the breath ends.
     */
    private void startBreathAttack(LivingEntity target) {
        startBreathAttack(resolveBreathAimPoint(target));
    }

    /**
     * Switches to BREATH_ATTACK, starts the 400-tick cooldown, fixes the aim and clears old
     * flames. A commanded breath also records the current position as its anchor.
     */
    private void startBreathAttack(Vec3 aimPoint) {
        boolean commandedBombard = hasCommandedBombard();
        clearSwoopAttack();
        setFlightPhase(FlightPhase.BREATH_ATTACK);
        breathAttackTicks = 0;
        breathAttackRecoverTicks = BREATH_ATTACK_RECOVER_TICKS;
        breathAttackCooldown = BREATH_ATTACK_COOLDOWN;
        queuedBreathAttack = false;
        landingTouchdownTarget = Vec3.ZERO;
        flightTargetCooldown = 0;
        cruiseTicks = Math.max(cruiseTicks, 120);
        breathAimTarget = aimPoint;
        resetBreathProjectileState();
        commandedBreathAttackActive = commandedBombard;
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
        // Applies the first hover and pose update right away so the attack doesn't wait a tick to
        // face the aim.
        updateBreathAttackMovement(null);
    }

    /**
     * Ticks 1–19 are the wind-up; from tick 20 every tick launches new flames and advances all of
     * them. An empty launch with nothing in flight ends early, and tick 52 moves to recovery.
     */
    private void tickBreathAttack(ServerLevel serverLevel) {
        breathAttackTicks++;
        boolean projectileInFlight = hasBreathProjectileInFlight();
        // The target only matters while breathAimTarget is unset, because
        // updateBreathAttackMovement prefers the fixed aim.
        LivingEntity target = breathAttackTicks < 20 ? getBreathAttackTarget() : null;
        updateBreathAttackMovement(target);
        if (breathAttackTicks >= 20) {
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

    /**
     * Flames keep flying through recovery; the breath only ends once both the timer and the flight
     * are done.
     */
    private void tickBreathRecover(ServerLevel serverLevel) {
        if (breathAttackRecoverTicks > 0) {
            breathAttackRecoverTicks--;
        }
        tickBreathProjectile(serverLevel);
        updateBreathAttackMovement(getBreathAttackTarget());
        if (breathAttackRecoverTicks > 0 || hasBreathProjectileInFlight()) {
            return;
        }
        finishBreathAttack();
    }

    /**
     * Returns to FLYING. After a commanded breath the dragon clears the command and holds at the
     * anchor for 30 ticks at speed 1.5; otherwise it picks a fresh waypoint.
     */
    private void finishBreathAttack() {
        boolean commandedBombard = commandedBreathAttackActive || hasCommandedBombard();
        // The hold point is the commanded anchor, else the current waypoint, else 6 blocks above
        // the dragon.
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

    /**
     * Keeps the aim and hover point updated and steers toward it. A commanded breath moves slowly
     * (0.525 while attacking, 0.4 while recovering); a normal breath moves at 1.975 or 1.825.
     */
    private void updateBreathAttackMovement(@Nullable LivingEntity target) {
        Vec3 aimPoint = breathAimTarget.lengthSqr() > 1.0E-4
                ? breathAimTarget
                : (target != null ? resolveBreathAimPoint(target) : getCurrentBreathAimPoint());
        breathAimTarget = aimPoint;
        boolean commandedBombard = commandedBreathAttackActive || hasCommandedBombard();
        // A commanded breath stays at its start anchor; without one it uses the bombard hover
        // point. Normal breaths orbit at findBreathHoverTarget.
        Vec3 hoverTarget = commandedBombard
                ? (commandedBreathAttackActive && commandedBreathAnchorPos.lengthSqr() > 1.0E-4
                ? commandedBreathAnchorPos
                : findCommandedBombardHoverTarget(aimPoint))
                : findBreathHoverTarget(aimPoint);
        flightTarget = hoverTarget;
        double speed = commandedBombard
                ? (getFlightPhase() == FlightPhase.BREATH_ATTACK ? boostedFlightValue(0.42) : boostedFlightValue(0.32))
                : (getFlightPhase() == FlightPhase.BREATH_ATTACK ? boostedFlightValue(1.58) : boostedFlightValue(1.46));
        moveControl.setWantedPosition(hoverTarget.x, hoverTarget.y, hoverTarget.z, speed);
        cruiseTicks = Math.max(cruiseTicks, 100);
        updateBreathAttackPose(aimPoint, commandedBombard);
    }

    /**
     * Turns the body toward the aim by at most 6.2° per tick (5.4 when commanded), tilts the body
     * pitch within limits, and gives the head the remaining offset within tighter limits.
     */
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
        // The sweep adds up to about ±1.9° of yaw normally (1.35 + 0.55), and less when commanded.
        desiredYaw += Mth.sin(jitterTime) * (commandedBombard ? 0.75F : 1.35F)
                + Mth.cos(jitterTime * 0.53F) * (commandedBombard ? 0.35F : 0.55F);
        desiredPitch += Mth.sin(jitterTime * 1.18F + 0.8F) * (commandedBombard ? 0.45F : 0.85F);

        float yawErrorBeforeTurn = Mth.wrapDegrees(desiredYaw - getYRot());
        setYRot(approachDegrees(getYRot(), desiredYaw, commandedBombard ? 5.4F : 6.2F));
        yBodyRot = getYRot();

        float targetBodyPitch = Mth.clamp(desiredPitch, commandedBombard ? -38.0F : -30.0F, commandedBombard ? 32.0F : 26.0F);
        setXRot(Mth.clamp(approachValue(getXRot(), targetBodyPitch, commandedBombard ? 2.8F : 3.2F), commandedBombard ? -38.0F : -30.0F, commandedBombard ? 32.0F : 26.0F));

        float desiredHeadYaw = Mth.clamp(Mth.wrapDegrees(desiredYaw - getYRot()), commandedBombard ? -22.0F : -34.0F, commandedBombard ? 22.0F : 34.0F);
        float desiredHeadPitch = Mth.clamp(desiredPitch - getXRot(), commandedBombard ? -12.0F : -18.0F, commandedBombard ? 14.0F : 20.0F);
        setHeadLookVisuals(desiredHeadYaw, desiredHeadPitch, commandedBombard ? 0.24F : 0.30F, commandedBombard ? 0.22F : 0.28F);

        float turnTarget = Mth.clamp(yawErrorBeforeTurn * (commandedBombard ? 0.60F : 0.74F) + desiredHeadYaw * 0.16F, commandedBombard ? -16.0F : -20.0F, commandedBombard ? 16.0F : 20.0F);
        setTurnVisual(turnTarget, commandedBombard ? 0.22F : 0.18F);
    }

    /**
     * Uses the fixed aim when set; otherwise a point 16 blocks ahead of 60% body height along the
     * view direction.
     */
    private Vec3 getCurrentBreathAimPoint() {
        if (breathAimTarget.lengthSqr() > 1.0E-4) {
            return breathAimTarget;
        }
        Vec3 forward = getViewVector(1.0F);
        if (forward.lengthSqr() <= 1.0E-4) {
            forward = getBodyForward();
        }
        return position().add(0.0, getBbHeight() * 0.60, 0.0).add(forward.normalize().scale(16.0));
    }

    private Vec3 resolveBreathAimPoint(LivingEntity target) {
        // Lead the target by its current motion, then cap the aim at 30 blocks from the mouth.
        Vec3 predicted = target.position()
                .add(target.getDeltaMovement().scale(4.0))
                .add(0.0, target.getBbHeight() * 0.55, 0.0);
        // The cap is measured from the rig's mouth. For example a prediction 50 blocks away
        // becomes the point 30 blocks along the same line.
        Vec3 mouth = getBreathMouthPosition();
        Vec3 delta = predicted.subtract(mouth);
        double distance = delta.length();
        if (distance <= BREATH_ATTACK_RANGE) {
            return predicted;
        }
        if (distance <= 1.0E-4) {
            return mouth.add(getBodyForward().scale(BREATH_ATTACK_RANGE));
        }
        return mouth.add(delta.scale(BREATH_ATTACK_RANGE / distance));
    }

    /**
     * Hovers back from the aim on the dragon's side: 15 blocks if closer than 8, 10 if beyond 24,
     * otherwise 12. The height is the highest of aim + 7.5, surface + 9.5 and current y − 1.5.
     */
    private Vec3 findBreathHoverTarget(Vec3 aimPoint) {
        Vec3 horizontalOffset = position().subtract(aimPoint).multiply(1.0, 0.0, 1.0);
        if (horizontalOffset.lengthSqr() <= 1.0E-4) {
            horizontalOffset = getBodyForward().scale(-1.0);
        }
        horizontalOffset = horizontalOffset.normalize();

        double desiredDistance = 12.0;
        double currentDistance = Math.sqrt(position().distanceToSqr(aimPoint));
        if (currentDistance < 8.0) {
            desiredDistance = 15.0;
        } else if (currentDistance > 24.0) {
            desiredDistance = 10.0;
        }

        Vec3 hover = aimPoint.add(horizontalOffset.scale(desiredDistance));
        int sampleX = Mth.floor(hover.x);
        int sampleZ = Mth.floor(hover.z);
        int surfaceY = sampleMotionBlockingHeight(sampleX, sampleZ);
        double y = Math.max(aimPoint.y + 7.5, surfaceY + 9.5);
        y = Math.max(y, getY() - 1.5);
        y = Mth.clamp(y, level().getMinBuildHeight() + 10, level().getMaxBuildHeight() - 10);
        return new Vec3(sampleX + 0.5, y, sampleZ + 0.5);
    }

    /**
     * Scales the synced head offsets up during a breath (1.08 yaw, 0.96 pitch) and down otherwise
     * (0.82, 0.78), then adds them to the body rotation.
     */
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
        // Computes the full rig for every call, so callers that need the mouth more than once a
        // tick pay for each call.
        DragonRigPose rigPose = computeRigPose();
        return rigPose.mouthOrigin;
    }

    private boolean hasFreshClientRenderedMouthPosition() {
        // Fresh means a rendered position was reported within the last two ticks and is not at the
        // origin.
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

    /**
     * Only the server writes the synced breath values; clients keep what they receive.
     */
    private void syncBreathProjectileVisualState() {
        if (level().isClientSide) {
            return;
        }
        boolean active = breathProjectileDuration > 0;
        entityData.set(BREATH_VISUAL_ACTIVE, active);
        entityData.set(BREATH_VISUAL_TARGET, active ? toVector3f(breathProjectileTarget) : new Vector3f());
        entityData.set(BREATH_VISUAL_TICKS, active ? breathProjectileTicks : 0);
        entityData.set(BREATH_VISUAL_DURATION, active ? breathProjectileDuration : 0);
    }

    /**
     * Dead dragons spawn no mouth or stream particles.
     */
    private void tickClientBreathVisuals() {
        if (!isAlive()) {
            return;
        }

        tickClientAmbientMouthFlame();
        tickClientBreathProjectileVisuals();
    }

    /**
     * Needs a fresh rendered mouth, and skips GROUNDED ticks while the dragon is off the ground.
     */
    private void tickClientAmbientMouthFlame() {
        if (isBreathAttacking()) {
            return;
        }
        if (clientMouthFlameCooldown > 0) {
            clientMouthFlameCooldown--;
        }
        if (clientMouthFlameCooldown > 0 || !hasFreshClientRenderedMouthPosition()) {
            return;
        }
        if (getFlightPhase() == FlightPhase.GROUNDED && !onGround()) {
            return;
        }
        spawnClientAmbientMouthFlame();
        clientMouthFlameCooldown = nextAmbientMouthFlameCooldown();
    }

    /**
     * Builds a right and up basis around the look vector and spawns 6 flames plus 3 smoke
     * airborne, or 4 plus 2 grounded. All particles start within a few hundredths of a block of
     * the mouth.
     */
    private void spawnClientAmbientMouthFlame() {
        boolean aerial = isAerialPhase();
        Vec3 look = getBreathLookVector();
        Vec3 right = look.cross(WORLD_UP);
        if (right.lengthSqr() < 1.0E-4) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.normalize();
        Vec3 up = right.cross(look).normalize();

        Vec3 mouth = getClientVisualMouthPosition();
        int flameCount = aerial ? 6 : 4;

        for (int i = 0; i < flameCount; i++) {
            Vec3 velocity = look.scale((aerial ? 0.085 : 0.060) + random.nextDouble() * (aerial ? 0.035 : 0.025))
                    .add(right.scale((random.nextDouble() - 0.5) * (aerial ? 0.018 : 0.012)))
                    .add(up.scale((random.nextDouble() - 0.5) * 0.018 + (aerial ? 0.006 : 0.003)));
            Vec3 sample = mouth.add(look.scale(-random.nextDouble() * 0.06))
                    .add(right.scale((random.nextDouble() - 0.5) * 0.06))
                    .add(up.scale((random.nextDouble() - 0.5) * 0.04 - 0.012));

            spawnClientMouthParticle(ParticleTypes.FLAME, sample, velocity);
        }

        int smokeCount = aerial ? 3 : 2;
        for (int i = 0; i < smokeCount; i++) {
            Vec3 velocity = look.scale(0.020 + random.nextDouble() * 0.015)
                    .add(up.scale(0.012 + random.nextDouble() * 0.015));
            Vec3 sample = mouth.add(look.scale(-random.nextDouble() * 0.05))
                    .add(right.scale((random.nextDouble() - 0.5) * 0.06))
                    .add(up.scale((random.nextDouble() - 0.5) * 0.04 - 0.010));

            spawnClientMouthParticle(ParticleTypes.SMOKE, sample, velocity);
        }
    }

    /**
     * Rebuilds the stream from the synced summary, drawn from the client's mouth to the synced
     * target. The front sits at min(distance, ticks × 1.8); for example a 20-block path at tick 5
     * puts the front at 9.
     */
    private void tickClientBreathProjectileVisuals() {
        if (!isBreathProjectileVisualActive() || !hasFreshClientRenderedMouthPosition()) {
            return;
        }

        Vec3 origin = getClientVisualMouthPosition();
        Vec3 target = getBreathProjectileVisualTarget();
        Vec3 delta = target.subtract(origin);
        double targetDistance = delta.length();
        if (targetDistance <= 1.0E-4) {
            return;
        }

        int duration = getBreathProjectileVisualDuration();
        if (duration <= 0) {
            return;
        }

        // Tick 0 means no flame has moved yet, so nothing is drawn.
        int travelTick = Mth.clamp(getBreathProjectileVisualTicks(), 0, duration);
        if (travelTick <= 0) {
            return;
        }

        Vec3 direction = delta.scale(1.0 / targetDistance);
        double flameFrontDistance = Math.min(targetDistance, travelTick * BREATH_FLAME_TRAVEL_SPEED);

        Vec3 right = direction.cross(WORLD_UP);
        if (right.lengthSqr() < 1.0E-4) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.normalize();
        Vec3 up = right.cross(direction).normalize();

        // Tight flame core close to the mouth.
        for (int i = 0; i < BREATH_VISUAL_NEAR_FLAME_PARTICLES; i++) {
            // Samples only the first 18% of the way to the front, with spread growing from 0.008
            // to 0.34.
            double progress = random.nextDouble() * 0.18;
            double coneRatio = progress / 0.18;
            double spread = Mth.lerp(coneRatio, 0.008, 0.34);
            Vec3 sample = origin.add(direction.scale(flameFrontDistance * progress))
                    .add(randomConeOffset(right, up, spread, 0.68));
            Vec3 velocity = direction.scale(0.18 + random.nextDouble() * 0.10)
                    .add(right.scale((random.nextDouble() - 0.5) * 0.06))
                    .add(up.scale((random.nextDouble() - 0.5) * 0.06));
            spawnClientMouthParticle(ParticleTypes.FLAME, sample, velocity);
        }

        // Main body flames just behind the flame front.
        for (int i = 0; i < BREATH_VISUAL_STREAM_FLAME_PARTICLES; i++) {
            double progress = random.nextDouble();
            // The body of the stream covers the 4.6 blocks behind the front, so with the front at
            // 9 it spans 4.4 to 9.
            double minDistance = Math.max(0.0, flameFrontDistance - 4.6);
            double alongDistance = Mth.lerp(progress, minDistance, flameFrontDistance);
            double alongRatio = targetDistance <= 1.0E-4 ? 0.0 : alongDistance / targetDistance;
            // The spread grows slightly slower than linear near the mouth; a ratio of 0.5 becomes
            // about 0.441 of the full spread.
            double coneRatio = Math.pow(alongRatio, 1.18);
            double spread = Mth.lerp(coneRatio, 0.020, 3.15);
            Vec3 sample = origin.add(direction.scale(alongDistance))
                    .add(randomConeOffset(right, up, spread, 0.72));
            Vec3 velocity = direction.scale(0.12 + random.nextDouble() * 0.10)
                    .add(right.scale((random.nextDouble() - 0.5) * 0.07))
                    .add(up.scale((random.nextDouble() - 0.5) * 0.07));
            spawnClientMouthParticle(ParticleTypes.FLAME, sample, velocity);
        }

        // Smoke trailing behind the flame front.
        for (int i = 0; i < BREATH_VISUAL_STREAM_SMOKE_PARTICLES; i++) {
            double alongDistance = Mth.lerp(random.nextDouble(), Math.max(0.0, flameFrontDistance - 3.4), flameFrontDistance);
            double alongRatio = targetDistance <= 1.0E-4 ? 0.0 : alongDistance / targetDistance;
            double coneRatio = Math.pow(alongRatio, 1.18);
            double spread = Mth.lerp(coneRatio, 0.10, 2.35);
            Vec3 sample = origin.add(direction.scale(alongDistance))
                    .add(randomConeOffset(right, up, spread, 0.82));
            Vec3 velocity = direction.scale(0.050 + random.nextDouble() * 0.050)
                    .add(up.scale(0.030 + random.nextDouble() * 0.050));
            spawnClientMouthParticle(ParticleTypes.SMOKE, sample, velocity);
        }
    }

    private void spawnClientMouthParticle(ParticleOptions particleType, Vec3 sample, Vec3 velocity) {
        // The true flag asks the level to draw the particle even when the player's particle
        // settings would normally hide it.
        level().addAlwaysVisibleParticle(particleType, true, sample.x, sample.y, sample.z,
                velocity.x, velocity.y, velocity.z);
    }

    // =========================
    // 吐息：飞行粒子系统
    // =========================

    private boolean hasBreathProjectileInFlight() {
        // Live flames, not the synced summary, decide whether a breath is in flight.
        return !activeBreathFlames.isEmpty();
    }

    /**
     * Clears the live flames and the summary, then syncs clients so the stream disappears.
     */
    private void resetBreathProjectileState() {
        activeBreathFlames.clear();
        breathProjectileOrigin = Vec3.ZERO;
        breathProjectileTarget = Vec3.ZERO;
        breathProjectileTicks = 0;
        breathProjectileDuration = 0;
        syncBreathProjectileVisualState();
    }

    /**
     * Emits 2 or 3 flames from the rig mouth toward points scattered around the aim, each with
     * duration ceil(distance / 1.8). It returns false only for a degenerate aim or when no flame
     * spawned and none is in flight.
     */
    private boolean launchBreathProjectile() {
        Vec3 mouth = getBreathMouthPosition();
        Vec3 target = getCurrentBreathAimPoint();
        Vec3 delta = target.subtract(mouth);
        double distance = delta.length();

        if (distance <= 1.0E-4) {
            if (activeBreathFlames.isEmpty()) {
                resetBreathProjectileState();
            }
            return false;
        }

        breathAimTarget = target;

        Vec3 direction = delta.scale(1.0 / distance);
        Vec3 right = direction.cross(WORLD_UP);
        if (right.lengthSqr() < 1.0E-4) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.normalize();
        Vec3 up = right.cross(direction).normalize();

        boolean spawnedAny = false;
        int particlesThisTick = getBreathFlameParticlesThisTick();

        for (int i = 0; i < particlesThisTick; i++) {
            Vec3 particleOrigin = mouth.add(direction.scale(-random.nextDouble() * 0.04))
                    .add(randomConeOffset(right, up, BREATH_FLAME_SPAWN_SPREAD, 0.64));

            // Taking the square root of a uniform value gives an even spread over the disc rather
            // than clustering at the centre.
            double targetRadius = Math.sqrt(random.nextDouble()) * BREATH_FLAME_TARGET_SPREAD;
            Vec3 particleTarget = target.add(randomConeOffset(right, up, targetRadius, 0.72));
            Vec3 particleDelta = particleTarget.subtract(particleOrigin);
            double particleDistance = particleDelta.length();

            if (particleDistance <= 1.0E-4) {
                continue;
            }

            Vec3 particleDirection = particleDelta.scale(1.0 / particleDistance);
            int duration = Math.max(1, Mth.ceil(particleDistance / BREATH_FLAME_TRAVEL_SPEED));
            activeBreathFlames.add(new BreathFlameParticle(particleOrigin, particleTarget, particleDirection, duration));
            spawnedAny = true;
        }

        if (!spawnedAny && activeBreathFlames.isEmpty()) {
            resetBreathProjectileState();
            return false;
        }

        updateRepresentativeBreathProjectileState();
        return true;
    }

    private int getBreathFlameParticlesThisTick() {
        // Even ticks give 3 flames and odd ticks give 2, averaging 2.5 per tick.
        int halvedCount = Math.max(1, 2);
        return ((tickCount & 1) == 0) ? halvedCount + 1 : halvedCount;
    }

    /**
     * Walks the list backwards so removing by index doesn't skip entries. Each flame moves 1.8
     * blocks, damages along its step, and on arrival snaps to its target, resolves its impact and
     * is removed.
     */
    private void tickBreathProjectile(ServerLevel serverLevel) {
        if (!hasBreathProjectileInFlight()) {
            resetBreathProjectileState();
            return;
        }

        for (int i = activeBreathFlames.size() - 1; i >= 0; i--) {
            BreathFlameParticle particle = activeBreathFlames.get(i);
            Vec3 previousPosition = particle.position;
            Vec3 nextPosition = previousPosition.add(particle.direction.scale(BREATH_FLAME_TRAVEL_SPEED));
            particle.age++;

            boolean reachedImpactTarget = particle.age >= particle.duration
                    || nextPosition.distanceToSqr(particle.target) <= 3.24;
            if (reachedImpactTarget) {
                nextPosition = particle.target;
            }

            particle.position = nextPosition;
            applyBreathTrailDamage(serverLevel, previousPosition, nextPosition, particle.direction);

            if (reachedImpactTarget) {
                handleBreathParticleImpact(serverLevel, particle);
                activeBreathFlames.remove(i);
            }
        }

        // Refreshes the synced summary after every step, including when the last flame has just
        // been removed.
        updateRepresentativeBreathProjectileState();
    }

    /**
     * Pre-filters players with a box around the step, then damages only those whose centre lies
     * within 0.92 + 0.55 × width of the nearest point on the segment.
     */
    private void applyBreathTrailDamage(ServerLevel serverLevel, Vec3 segmentStart, Vec3 segmentEnd, Vec3 direction) {
        Vec3 segment = segmentEnd.subtract(segmentStart);
        double segmentLengthSqr = segment.lengthSqr();
        if (segmentLengthSqr <= 1.0E-4) {
            return;
        }

        AABB area = new AABB(segmentStart, segmentEnd)
                .inflate(1.4700000000000002, 1.4, 1.4700000000000002);
        List<Player> targets = serverLevel.getEntitiesOfClass(Player.class, area,
                entity -> entity.isAlive() && !entity.isSpectator() && !entity.isCreative());

        for (Player target : targets) {
            Vec3 sample = target.getBoundingBox().getCenter();
            double progress = segmentLengthSqr <= 1.0E-4 ? 0.0
                    : Mth.clamp(sample.subtract(segmentStart).dot(segment) / segmentLengthSqr, 0.0, 1.0);
            Vec3 closestPoint = segmentStart.add(segment.scale(progress));
            double radius = BREATH_FLAME_TRAIL_RADIUS + target.getBbWidth() * 0.55D;
            if (sample.distanceToSqr(closestPoint) > radius * radius) {
                continue;
            }

            // 取消无敌帧：允许与其它伤害在同一执行链立即叠加（不会被 invulnerableTime 吞掉）。
            target.invulnerableTime = 0;
            target.hurtTime = 0;

            if (SplitDamageHelper.hurtThirtyMagicSeventyPhysicalFresh(
                    target, damageSources().indirectMagic(this, this),
                    damageSources().mobAttack(this), BREATH_FLAME_DAMAGE)) {
                // Trail hits push 0.22 sideways and 0.05 up, set at least 90 fire ticks, and apply
                // 50 ticks each of slowness and weakness.
                applyBreathHitEffects(target, direction, 0.22, 0.05, 90, 50, 0, 50, 0);
            }
        }
    }

    /**
     * Broadcasts two flame particles at random points along one step and, on arrival or 35% of the
     * time, one smoke puff at the new position.
     */
    private void spawnBreathProjectileTrail(ServerLevel serverLevel,
                                            BreathFlameParticle particle,
                                            Vec3 previousPosition,
                                            Vec3 currentPosition,
                                            boolean reachedTarget) {
        Vec3 travel = currentPosition.subtract(previousPosition);
        Vec3 direction = travel.lengthSqr() <= 1.0E-4 ? particle.direction : travel.normalize();
        Vec3 right = direction.cross(WORLD_UP);
        if (right.lengthSqr() < 1.0E-4) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.normalize();
        Vec3 up = right.cross(direction).normalize();

        for (int i = 0; i < 2; i++) {
            Vec3 sample = previousPosition.lerp(currentPosition, random.nextDouble())
                    .add(right.scale((random.nextDouble() - 0.5) * 0.18))
                    .add(up.scale((random.nextDouble() - 0.5) * 0.18));
            Vec3 velocity = direction.scale(0.08 + random.nextDouble() * 0.05)
                    .add(right.scale((random.nextDouble() - 0.5) * 0.025))
                    .add(up.scale((random.nextDouble() - 0.5) * 0.025 + 0.010));
            broadcastMouthParticle(serverLevel, ParticleTypes.FLAME, sample, velocity);
        }

        if (reachedTarget || random.nextFloat() < 0.35F) {
            Vec3 smokeSample = currentPosition.add(right.scale((random.nextDouble() - 0.5) * 0.22))
                    .add(up.scale((random.nextDouble() - 0.5) * 0.22));
            Vec3 smokeVelocity = direction.scale(0.03 + random.nextDouble() * 0.025)
                    .add(up.scale(0.02 + random.nextDouble() * 0.02));
            broadcastMouthParticle(serverLevel, ParticleTypes.SMOKE, smokeSample, smokeVelocity);
        }
    }

    private void handleBreathParticleImpact(ServerLevel serverLevel, BreathFlameParticle particle) {
        // 每个火星独立判定：10% 小爆炸，其余 90% 只有烟雾。
        if (random.nextDouble() >= BREATH_IMPACT_EXPLOSION_CHANCE) {
            // A plain impact leaves two small smoke particles at the target.
            broadcastParticleBurst(serverLevel, ParticleTypes.SMOKE, particle.target, 2, 0.16, 0.16, 0.16, 0.01);
            return;
        }

        // A longer trip gives a wider burst; see spawnBreathImpactBurst.
        double travelDistance = particle.target.distanceTo(particle.origin);
        spawnBreathImpactBurst(serverLevel, particle.target, particle.direction, travelDistance);

        // 只有命中爆炸时才额外 10% 生成闪电。
        if (random.nextDouble() < BREATH_IMPACT_LIGHTNING_CHANCE) {
            // Passes visualOnly false, so this bolt is a real lightning strike.
            spawnBreathImpactLightning(serverLevel, particle.target, 1, 2.2, false);
        }
    }

    /**
     * Scatter is 2 + min(2.2, distance × 0.02); for example a 30-block trip gives 2.6. Players
     * within 6.2 + 0.75 × width take 36 damage, knockback, fire, slowness, weakness and bleeding;
     * terrain scorching rolls 40%.
     */
    private void spawnBreathImpactBurst(ServerLevel serverLevel, Vec3 impactPoint, Vec3 direction, double distance) {
        double scatterRadius = 2.0 + Math.min(2.2, distance * 0.02);
        broadcastParticleBurst(serverLevel, ModParticles.EXPLOSION_BOOM.get(), impactPoint, 16,
                scatterRadius * 0.85, 0.90, scatterRadius * 0.85, 0.06);
        broadcastParticleBurst(serverLevel, ParticleTypes.SMOKE, impactPoint, 32,
                scatterRadius * 1.45, 1.10, scatterRadius * 1.45, 0.08);
        broadcastParticleBurst(serverLevel, ParticleTypes.FLAME, impactPoint, 24,
                scatterRadius * 1.80, 0.95, scatterRadius * 1.80, 0.04);
        serverLevel.playSound(null, impactPoint.x, impactPoint.y, impactPoint.z,
                SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.15F, 0.88F + random.nextFloat() * 0.14F);

        // 命中爆炸时有概率焚毁地形/铺下岩浆与火焰。
        if (random.nextFloat() < 0.40F) {
            scorchBreathImpactTerrain(serverLevel, impactPoint);
        }

        // The box is a cheap pre-filter; the spherical radius check below decides who is hit.
        AABB blastArea = new AABB(impactPoint, impactPoint).inflate(7.4, 3.8, 7.4);
        List<Player> impactedTargets = serverLevel.getEntitiesOfClass(Player.class, blastArea,
                entity -> entity.isAlive() && !entity.isSpectator() && !entity.isCreative());
        for (Player target : impactedTargets) {
            Vec3 targetCenter = target.getBoundingBox().getCenter();
            double allowedRadius = BREATH_IMPACT_RADIUS + target.getBbWidth() * 0.75;
            if (targetCenter.distanceToSqr(impactPoint) > allowedRadius * allowedRadius) {
                continue;
            }

            Vec3 blastDir = targetCenter.subtract(impactPoint);
            if (blastDir.lengthSqr() <= 1.0E-4) {
                // A player exactly at the impact is pushed along the flame direction, or the body
                // forward if that is zero too.
                blastDir = direction.lengthSqr() <= 1.0E-4 ? getBodyForward() : direction;
            } else {
                blastDir = blastDir.normalize();
            }

            if (SplitDamageHelper.hurtThirtyMagicSeventyPhysical(target,
                    damageSources().indirectMagic(this, this), damageSources().explosion(this, this), BREATH_IMPACT_DAMAGE)) {
                applyBreathHitEffects(target, blastDir, 0.78, 0.24, 150, 90, 0, 90, 0);
                applyBleeding(target, 100, 0);
            }
        }
    }

    private void spawnBreathImpactLightning(ServerLevel serverLevel, Vec3 impactPoint, int strikes, double scatterRadius) {
        // The short overload makes bolts visual only by default.
        spawnBreathImpactLightning(serverLevel, impactPoint, strikes, scatterRadius, true);
    }

    /**
     * Each strike lands at a random point in a disc of scatterRadius around the impact; if a bolt
     * can't be created, the remaining strikes are skipped.
     */
    private void spawnBreathImpactLightning(ServerLevel serverLevel, Vec3 impactPoint, int strikes, double scatterRadius, boolean visualOnly) {
        for (int i = 0; i < strikes; i++) {
            LightningBolt lightningBolt = EntityType.LIGHTNING_BOLT.create(serverLevel);
            if (lightningBolt == null) {
                return;
            }

            double angle = random.nextDouble() * ((float) Math.PI * 2.0F);
            double radius = random.nextDouble() * scatterRadius;
            lightningBolt.moveTo(impactPoint.x + Math.cos(angle) * radius, impactPoint.y,
                    impactPoint.z + Math.sin(angle) * radius);
            // visualOnly=true 时闪电不会造成任何伤害，只用于演出。
            lightningBolt.setVisualOnly(visualOnly);
            serverLevel.addFreshEntity(lightningBolt);
        }
    }

    /**
     * 命中专属：焚毁击中点周围的地面与地形。
     * - 核心区域：岩浆块 + 零星岩浆
     * - 外圈区域：零星岩浆块
     * - 地表火焰：随机点燃
     */
    private void scorchBreathImpactTerrain(ServerLevel serverLevel, Vec3 impactPoint) {
        final double radius = BREATH_IMPACT_TERRAIN_RADIUS;
        final int centerX = Mth.floor(impactPoint.x);
        final int centerY = Mth.floor(impactPoint.y);
        final int centerZ = Mth.floor(impactPoint.z);
        // The block scan covers a box of half-width ceil(2.8) = 3 around the impact.
        final int r = Mth.ceil(radius);
        // 地表岩浆/火焰的水平半径
        final double fireRadius = BREATH_IMPACT_SCORCH_RADIUS;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // 1) 焚毁：球形范围内直接置为空气，不掉落物品
        for (int x = centerX - r; x <= centerX + r; x++) {
            // Scans two blocks above and below the impact's block, top down.
            for (int y = centerY + 2; y >= centerY - 2; y--) {
                for (int z = centerZ - r; z <= centerZ + r; z++) {
                    double dx = (x + 0.5) - impactPoint.x;
                    double dy = (y + 0.5) - impactPoint.y;
                    double dz = (z + 0.5) - impactPoint.z;
                    // Y 轴略微收敛一点
                    double distanceSq = dx * dx + dz * dz + (dy * dy) * 1.35;
                    // Example: a block centre 1 across and 2 up gives 1 + 4 × 1.35 = 6.4 ≤ 7.84
                    // (2.8²), so it is cleared.
                    if (distanceSq > radius * radius) {
                        continue;
                    }

                    pos.set(x, y, z);
                    BlockState state = serverLevel.getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }

                    // 跳过不可破坏的方块（如基岩/屏障）
                    float destroySpeed = state.getDestroySpeed(serverLevel, pos);
                    if (destroySpeed < 0.0F) {
                        continue;
                    }

                    // 置空：不破坏（避免掉落），直接改为空气
                    serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }

        // 2) 岩浆/火：在地表（最高方块表面）放置，避免浮空
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // Cells that pass this 2.6-block filter are also within 2.8, so inner holds for
                // each of them.
                double distSq = x * x + z * z;
                if (distSq > fireRadius * fireRadius) {
                    continue;
                }

                int wx = centerX + x;
                int wz = centerZ + z;
                BlockPos floorPos = findBreathScorchFloor(serverLevel, wx, centerY, wz);
                if (floorPos == null) {
                    continue;
                }

                // The core is the inner 1.65 blocks: there a floor becomes lava 34% of the time
                // and otherwise magma, like the rest of the area.
                boolean core = distSq <= 1.65 * 1.65;
                boolean inner = distSq <= radius * radius;

                // 岩浆：核心有概率放岩浆，其余内圈放岩浆块，外圈随机放岩浆块；只替换可破坏的地表
                BlockState floorState = serverLevel.getBlockState(floorPos);
                if (floorState.getDestroySpeed(serverLevel, floorPos) >= 0.0F) {
                    if (core && random.nextFloat() < 0.34F) {
                        serverLevel.setBlock(floorPos, Blocks.LAVA.defaultBlockState(), 3);
                    } else if (inner || random.nextFloat() < 0.55F) {
                        serverLevel.setBlock(floorPos, Blocks.MAGMA_BLOCK.defaultBlockState(), 3);
                    }
                }

                // 火：在地表点燃（放在地表上方一格），概率随距离衰减
                BlockPos firePos = floorPos.above();
                BlockState fireSpace = serverLevel.getBlockState(firePos);
                if ((fireSpace.isAir() || fireSpace.canBeReplaced())
                        && random.nextFloat() < (core ? 0.75F : inner ? 0.45F : 0.22F)) {
                    BlockState fireState = BaseFireBlock.getState(serverLevel, firePos);
                    if (fireState.canSurvive(serverLevel, firePos)) {
                        serverLevel.setBlock(firePos, fireState, 3);
                    }
                }
            }
        }
    }

    /**
     * Scans from startY + 4 down to startY − 7, inside the build limits, skipping air and fluids,
     * and returns the first block that blocks motion.
     */
    @Nullable
    private BlockPos findBreathScorchFloor(ServerLevel serverLevel, int x, int startY, int z) {
        int maxY = Math.min(serverLevel.getMaxBuildHeight() - 2, startY + 2 + 2);
        int minY = Math.max(serverLevel.getMinBuildHeight() + 1, startY - 2 - 5);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int y = maxY; y >= minY; y--) {
            pos.set(x, y, z);
            BlockState state = serverLevel.getBlockState(pos);
            if (state.isAir() || !state.getFluidState().isEmpty()) {
                continue;
            }

            if (state.blocksMotion()) {
                return pos.immutable();
            }
        }

        return null;
    }

	/**
	 * Applies the breath hit response: horizontal knockback, fire, slowness, weakness and the
	 * optional Apothic Attributes debuffs.
	 */
	private void applyBreathHitEffects(LivingEntity target, Vec3 direction, double horizontalPush, double verticalPush, int fireTicks, int slowDuration, int slowAmplifier, int weaknessDuration, int weaknessAmplifier) {
		// Only the horizontal part of direction pushes; a vertical or zero direction falls back to
		// pushing along +Z.
		Vec3 push = new Vec3(direction.x, 0.0D, direction.z);
		if (push.lengthSqr() <= 1.0E-4D) {
			push = new Vec3(0.0D, 0.0D, 1.0D);
		}

		push = push.normalize().scale(horizontalPush);
		target.push(push.x, verticalPush, push.z);
		// Marks the velocity change so it is sent to the target's client.
		target.hasImpulse = true;
		target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), fireTicks));
		target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slowDuration, slowAmplifier, false, true, true));
		target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, weaknessDuration, weaknessAmplifier, false, true, true));

		// Sundering lasts 180 ticks at amplifier 1 and grievous lasts 220 at amplifier 0, and each
		// is applied only if registered.
		applyOptionalEffect(target, APOTHIC_SUNDERING_EFFECT_ID, 60 * 3, 1);
		applyOptionalEffect(target, APOTHIC_GRIEVOUS_EFFECT_ID, 60 * 3 + 40, 0);
	}

	/**
	 * Applies the project's Bleeding effect.
	 */
	private void applyBleeding(LivingEntity target, int durationTicks, int amplifier) {
		// Shown in the target's HUD with particles, as the three flags say: not ambient, particles
		// visible, icon shown.
		target.addEffect(new MobEffectInstance(ModEffects.BLEEDING, durationTicks, amplifier, false, true, true));
	}

	/**
	 * Applies one Apothic Attributes effect only when that effect is registered at runtime.
	 */
	private void applyOptionalEffect(LivingEntity entity, ResourceLocation effectId, int duration, int amplifier) {
		// A missing registry entry simply skips the effect instead of throwing.
		Holder<MobEffect> effectHolder = BuiltInRegistries.MOB_EFFECT.getHolder(effectId).orElse(null);
		if (effectHolder == null) {
			return;
		}

		entity.addEffect(new MobEffectInstance(effectHolder, duration, amplifier, false, true, true));
	}

	/**
	 * Sends the burst to each player in the level within 16384 blocks, with force enabled so
	 * distant players still see it.
	 */
	private void broadcastParticleBurst(ServerLevel serverLevel, ParticleOptions particleType, Vec3 center, int count, double offsetX, double offsetY, double offsetZ, double speed) {
		for (ServerPlayer player : serverLevel.players()) {
			if (player.distanceToSqr(center.x, center.y, center.z) > 16384.0D * 16384.0D) {
				continue;
			}

			serverLevel.sendParticles(player, particleType, true, center.x, center.y, center.z, count, offsetX, offsetY, offsetZ, speed);
		}
	}

	private void clearBreathAimVisuals() {
		// Relaxes the head and lean faster than normal idle smoothing when the breath target is
		// lost.
		relaxHeadLookVisuals(0.38F, 0.32F);
		setTurnVisual(0.0F, 0.28F);
	}

	/**
	 * Every other tick, emits debug particles that show the dragon's rig transforms and
	 * breath anchor chain.
	 */
	private void tickBreathDebug(ServerLevel serverLevel) {
		if (!this.breathDebugEnabled || !this.isAlive()) {
			return;
		}

		// Debug frames go out every second tick to limit particle traffic.
		if (this.tickCount % 2 != 0) {
			return;
		}

		DragonRigPose rigPose = computeRigPose();
		spawnBreathDebugVisualization(serverLevel, rigPose);
	}

	/**
	 * Spawns one coordinated set of debug markers for the rig transforms, the mouth origin,
	 * the aim target and the breath projectile.
	 */
	private void spawnBreathDebugVisualization(ServerLevel serverLevel, DragonRigPose rigPose) {
		// Marker counts grow toward the mouth so the breath origin stands out.
		broadcastDebugMarker(serverLevel, BREATH_DEBUG_ENTITY_MARKER, this.position(), 3);
		broadcastDebugMarker(serverLevel, BREATH_DEBUG_BODY_MARKER, rigPose.bodyCenter, 3);
		broadcastDebugMarker(serverLevel, BREATH_DEBUG_NECK_MARKER, rigPose.neckCenter, 3);
		broadcastDebugMarker(serverLevel, BREATH_DEBUG_HEAD_MARKER, rigPose.headCenter, 3);
		broadcastDebugMarker(serverLevel, BREATH_DEBUG_JAW_MARKER, rigPose.jawOrigin, 4);
		broadcastDebugMarker(serverLevel, BREATH_DEBUG_MOUTH_MARKER, rigPose.mouthOrigin, 5);

		broadcastDebugLine(serverLevel, rigPose.bodyCenter, rigPose.neckCenter, BREATH_DEBUG_NECK_MARKER, 6);
		broadcastDebugLine(serverLevel, rigPose.neckCenter, rigPose.headCenter, BREATH_DEBUG_HEAD_MARKER, 6);
		broadcastDebugLine(serverLevel, rigPose.jawOrigin, rigPose.mouthOrigin, BREATH_DEBUG_MOUTH_MARKER, 5);

		if (this.breathAimTarget.lengthSqr() > 1.0E-4D) {
			broadcastDebugMarker(serverLevel, BREATH_DEBUG_AIM_MARKER, this.breathAimTarget, 4);
		}

		if (hasBreathProjectileInFlight()) {
			broadcastDebugMarker(serverLevel, BREATH_DEBUG_PROJECTILE_MARKER, this.breathProjectileOrigin, 5);
			broadcastDebugLine(serverLevel, this.breathProjectileOrigin, this.breathProjectileTarget, BREATH_DEBUG_PROJECTILE_MARKER, 8);
		}
	}

	private void broadcastDebugMarker(ServerLevel serverLevel, ParticleOptions particleType, Vec3 point, int count) {
		broadcastParticleBurst(serverLevel, particleType, point, count, 0.03D, 0.03D, 0.03D, 0.0D);
	}

	/**
	 * Samples steps + 1 evenly spaced points with at least 2 steps; for example 6 segments draw 7
	 * points. A zero-length line draws a single marker.
	 */
	private void broadcastDebugLine(ServerLevel serverLevel, Vec3 start, Vec3 end, ParticleOptions particleType, int segments) {
		Vec3 delta = end.subtract(start);
		if (delta.lengthSqr() <= 1.0E-4D) {
			broadcastDebugMarker(serverLevel, particleType, start, 1);
			return;
		}

		int steps = Math.max(2, segments);
		for (int i = 0; i <= steps; i++) {
			double progress = i / (double) steps;
			Vec3 sample = start.lerp(end, progress);
			broadcastDebugMarker(serverLevel, particleType, sample, 1);
		}
	}

	/**
	 * Emits idle mouth smoke and flame while the dragon is alive and not already channeling
	 * its breath attack. In aerial phases the puff is larger and more frequent than on the ground.
	 */
	private void tickAmbientMouthFlame(ServerLevel serverLevel) {
		// A breath in progress already fills the mouth with particles.
		if (isBreathAttacking()) {
			return;
		}

		if (this.mouthFlameCooldown > 0) {
			this.mouthFlameCooldown--;
		}

		if (this.mouthFlameCooldown > 0 || !this.isAlive()) {
			return;
		}

		// A GROUNDED dragon that has briefly left the ground skips the puff.
		if (getFlightPhase() == FlightPhase.GROUNDED && !this.onGround()) {
			return;
		}

		spawnAmbientMouthFlame(serverLevel);
		this.mouthFlameCooldown = nextAmbientMouthFlameCooldown();
	}

	/**
	 * Same layout as the client version but sent by the server, using the rig's mouth position
	 * instead of the rendered one.
	 */
	private void spawnAmbientMouthFlame(ServerLevel serverLevel) {
		boolean aerial = isAerialPhase();
		Vec3 look = getBreathLookVector();
		Vec3 right = look.cross(WORLD_UP);
		if (right.lengthSqr() < 1.0E-4D) {
			right = new Vec3(1.0D, 0.0D, 0.0D);
		}

		right = right.normalize();
		Vec3 up = right.cross(look).normalize();
		Vec3 mouth = getBreathMouthPosition();

		int flameCount = aerial ? 6 : 4;
		for (int i = 0; i < flameCount; i++) {
			Vec3 velocity = look
				.scale((aerial ? 0.085D : 0.060D) + this.random.nextDouble() * (aerial ? 0.035D : 0.025D))
				.add(right.scale((this.random.nextDouble() - 0.5D) * (aerial ? 0.018D : 0.012D)))
				.add(up.scale((this.random.nextDouble() - 0.5D) * 0.018D + (aerial ? 0.006D : 0.003D)));
			Vec3 sample = mouth
				.add(look.scale(-this.random.nextDouble() * 0.06D))
				.add(right.scale((this.random.nextDouble() - 0.5D) * 0.060D))
				.add(up.scale((this.random.nextDouble() - 0.5D) * 0.040D - 0.012D));
			broadcastMouthParticle(serverLevel, ParticleTypes.FLAME, sample, velocity);
		}

		int smokeCount = aerial ? 3 : 2;
		for (int i = 0; i < smokeCount; i++) {
			Vec3 velocity = look
				.scale(0.020D + this.random.nextDouble() * 0.015D)
				.add(up.scale(0.012D + this.random.nextDouble() * 0.015D));
			Vec3 sample = mouth
				.add(look.scale(-this.random.nextDouble() * 0.05D))
				.add(right.scale((this.random.nextDouble() - 0.5D) * 0.060D))
				.add(up.scale((this.random.nextDouble() - 0.5D) * 0.040D - 0.010D));
			broadcastMouthParticle(serverLevel, ParticleTypes.SMOKE, sample, velocity);
		}
	}

	private void broadcastMouthParticle(ServerLevel serverLevel, ParticleOptions particleType, Vec3 sample, Vec3 velocity) {
		// Skips players beyond 16384 blocks; every other player in the level receives the
		// particle.
		for (ServerPlayer player : serverLevel.players()) {
			if (player.distanceToSqr(sample.x, sample.y, sample.z) > 16384.0D * 16384.0D) {
				continue;
			}

			// A count of 0 makes the offsets act as the particle's velocity
			serverLevel.sendParticles(
				player,
				particleType,
				true,
				sample.x,
				sample.y,
				sample.z,
				0,
				velocity.x,
				velocity.y,
				velocity.z,
				1.0D
			);
		}
	}

	/**
	 * 68 + nextInt(54) gives 68 to 121 ticks on the ground.
	 */
	private int nextGroundedMouthFlameCooldown() {
		return 68 + this.random.nextInt(54);
	}

	/**
	 * 44 + nextInt(38) gives 44 to 81 ticks in the air.
	 */
	private int nextAerialMouthFlameCooldown() {
		return 44 + this.random.nextInt(38);
	}

	/**
	 * Chooses by the current phase, so puffs come more often once airborne.
	 */
	private int nextAmbientMouthFlameCooldown() {
		return isAerialPhase() ? nextAerialMouthFlameCooldown() : nextGroundedMouthFlameCooldown();
	}

	/**
	 * Summarises all flames as one stream from the current mouth to the aim, or to the newest
	 * flame's target when no aim is set. Duration is ceil(distance / 1.8) and ticks is
	 * ceil(furthest travel / 1.8). Example: aim 27 away and furthest flame 9 out give 15 and 5.
	 */
	private void updateRepresentativeBreathProjectileState() {
		if (this.activeBreathFlames.isEmpty()) {
			this.breathProjectileOrigin = Vec3.ZERO;
			this.breathProjectileTarget = Vec3.ZERO;
			this.breathProjectileTicks = 0;
			this.breathProjectileDuration = 0;
			syncBreathProjectileVisualState();
			return;
		}

		Vec3 visualOrigin = getBreathMouthPosition();
		Vec3 visualTarget = this.breathAimTarget.lengthSqr() > 1.0E-4D
			? this.breathAimTarget
			: this.activeBreathFlames.get(this.activeBreathFlames.size() - 1).target;
		double visualDistance = visualTarget.distanceTo(visualOrigin);
		double furthestDistance = 0.0D;
		for (BreathFlameParticle particle : this.activeBreathFlames) {
			furthestDistance = Math.max(furthestDistance, particle.position.distanceTo(particle.origin));
		}

		// When the aim coincides with the mouth, the newest flame's own origin and target stand in
		// so duration stays meaningful.
		if (visualDistance <= 1.0E-4D) {
			BreathFlameParticle fallback = this.activeBreathFlames.get(this.activeBreathFlames.size() - 1);
			visualOrigin = fallback.origin;
			visualTarget = fallback.target;
			visualDistance = visualTarget.distanceTo(visualOrigin);
			furthestDistance = Math.max(furthestDistance, fallback.position.distanceTo(fallback.origin));
		}

		int visualDuration = Math.max(1, Mth.ceil(visualDistance / BREATH_FLAME_TRAVEL_SPEED));
		// Clamped so the client's front never passes the stream's end.
		int visualTicks = Mth.clamp(Mth.ceil(furthestDistance / BREATH_FLAME_TRAVEL_SPEED), 0, visualDuration);

		this.breathProjectileOrigin = visualOrigin;
		this.breathProjectileTarget = visualTarget;
		this.breathProjectileTicks = visualTicks;
		this.breathProjectileDuration = visualDuration;
		syncBreathProjectileVisualState();
	}

	/**
	 * Picks a point uniformly in a disc on the right and up plane, squashing the up axis by
	 * verticalScale; the angle constant is 2π as a float.
	 */
	private Vec3 randomConeOffset(Vec3 right, Vec3 up, double radius, double verticalScale) {
		double angle = this.random.nextDouble() * 6.2831854820251465D;
		double sampledRadius = Math.sqrt(this.random.nextDouble()) * radius;
		return right.scale(Math.cos(angle) * sampledRadius).add(up.scale(Math.sin(angle) * sampledRadius * verticalScale));
	}

	private static org.joml.Vector3f toVector3f(Vec3 vec) {
		// Narrows to floats for the synced vector serializer.
		return new org.joml.Vector3f((float) vec.x, (float) vec.y, (float) vec.z);
	}

	/**
	 * Order matters: the immunity check runs first, a guardian is alerted even by hits it then
	 * ignores, and any hit of 10 or less is dropped. For example 10.0 deals nothing while 10.5
	 * reaches super.hurt.
	 */
	public boolean hurt(AncientDragonPart part, DamageSource source, float amount) {
		if (YetrealmBossEffectImmunity.shouldRejectIncomingDamage(this, source)) {
			return false;
		}

		// Resolves the player behind the damage source so that indirect hits, such as projectiles,
		// can provoke a guardian too.
		Player responsiblePlayer = PlayerRosterUtil.getResponsiblePlayer(source);
		if (this.nestGuardian && responsiblePlayer != null) {
			alertNestGuardian(responsiblePlayer, true);
		}

		if (amount <= 10.0F) {
			return false;
		}

		return super.hurt(source, amount);
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// Direct hits on the main entity are handled as if they struck the body part.
		return hurt(bodyPart, source, amount);
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		// Never despawns because of player distance.
		return false;
	}

	@Override
	public boolean requiresCustomPersistence() {
		return true;
	}

	@Override
	public void remove(Entity.RemovalReason reason) {
		// Forced chunks are released before removal so they don't stay loaded after the dragon is
		// gone.
		if (!this.level().isClientSide && this.level() instanceof ServerLevel serverLevel) {
			releaseForcedChunks(serverLevel);
		}

		super.remove(reason);
	}

	@Override
	public void setId(int id) {
		super.setId(id);
		// subEntities is null until the constructor assigns it, so an earlier call only sets the
		// dragon's own id.
		if (this.subEntities == null) {
			return;
		}

		for (int i = 0; i < this.subEntities.length; i++) {
			this.subEntities[i].setId(id + i + 1);
		}
	}

	@Override
	public void recreateFromPacket(ClientboundAddEntityPacket packet) {
		super.recreateFromPacket(packet);
		// Places the parts right after the client builds the dragon from its spawn packet, so
		// hitboxes are correct on the first frame.
		updateSubEntities();
	}

	/**
	 * Reapplies the dragon's attribute bases and, if asked, preserves the old health ratio
	 * when max health changes.
	 */
	private void syncConfiguredAttributes(boolean preserveHealthRatio) {
		// The minimum of 1 avoids dividing by zero when computing the old health fraction.
		double previousMaxHealth = Math.max(1.0D, this.getMaxHealth());
		float previousHealth = this.getHealth();

		syncBaseAttribute(Attributes.MAX_HEALTH, DRAGON_MAX_HEALTH);
		syncBaseAttribute(Attributes.ATTACK_DAMAGE, DRAGON_ATTACK_DAMAGE);
		syncBaseAttribute(Attributes.ARMOR, DRAGON_ARMOR);
		syncBaseAttribute(Attributes.ARMOR_TOUGHNESS, DRAGON_ARMOR_TOUGHNESS);
		syncBaseAttribute(ALObjects.Attributes.ARMOR_PIERCE, DRAGON_ARMOR_PIERCE);
		syncBaseAttribute(Attributes.FOLLOW_RANGE, 15.0D);
		syncBaseAttribute(
				ModAttributes.NATURAL_HEALTH_REGENERATION,
				DRAGON_NATURAL_HEALTH_REGENERATION
		);

		float targetHealth;
		if (!preserveHealthRatio) {
			targetHealth = this.getMaxHealth();
		} else {
			// Keeps the fraction: 1000 of 2000 becomes 2000 of 4000. Health within 0.5 of the old
			// maximum becomes full, and anything else is clamped to at least 1.
			double scaledHealth = (previousHealth / previousMaxHealth) * this.getMaxHealth();
			targetHealth = previousHealth >= previousMaxHealth - 0.5D
				? this.getMaxHealth()
				: (float) Mth.clamp(scaledHealth, 1.0D, this.getMaxHealth());
		}

		this.setHealth(Mth.clamp(targetHealth, 1.0F, this.getMaxHealth()));
	}

	/**
	 * Updates one attribute only when its desired value changed, avoiding unnecessary writes.
	 */
	private void syncBaseAttribute(Holder<Attribute> attribute, double baseValue) {
		AttributeInstance attributeInstance = this.getAttribute(attribute);
		// Writes only on change; a missing attribute is skipped silently.
		if (attributeInstance != null && attributeInstance.getBaseValue() != baseValue) {
			attributeInstance.setBaseValue(baseValue);
		}
	}

	/**
	 * Maintains a 3x3 forced chunk neighborhood around the dragon's current chunk and
	 * releases managed chunks that fall outside it.
	 */
	private void tickForcedChunkLoading(ServerLevel serverLevel) {
		ChunkPos currentCenter = this.chunkPosition();
		long currentCenterLong = currentCenter.toLong();
		// The 3x3 area is rebuilt only when the centre chunk changes or the managed set is empty.
		if (currentCenterLong == this.forcedChunkCenter && !this.managedForcedChunks.isEmpty()) {
			return;
		}

		LongOpenHashSet desiredChunks = new LongOpenHashSet();
		for (int offsetX = -1; offsetX <= 1; offsetX++) {
			for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
				int chunkX = currentCenter.x + offsetX;
				int chunkZ = currentCenter.z + offsetZ;
				long packedChunk = ChunkPos.asLong(chunkX, chunkZ);
				desiredChunks.add(packedChunk);

				// A new chunk is forced and recorded only if nothing else forced it; a managed
				// chunk that lost its forced flag is forced again.
				if (!this.managedForcedChunks.contains(packedChunk)) {
					if (!serverLevel.getForcedChunks().contains(packedChunk)) {
						serverLevel.setChunkForced(chunkX, chunkZ, true);
						this.managedForcedChunks.add(packedChunk);
					}
				} else if (!serverLevel.getForcedChunks().contains(packedChunk)) {
					serverLevel.setChunkForced(chunkX, chunkZ, true);
				}
			}
		}

		// Iterates over an array copy, so removing from the set during the loop is fine.
		for (long packedChunk : this.managedForcedChunks.toLongArray()) {
			if (!desiredChunks.contains(packedChunk)) {
				if (serverLevel.getForcedChunks().contains(packedChunk)) {
					serverLevel.setChunkForced(ChunkPos.getX(packedChunk), ChunkPos.getZ(packedChunk), false);
				}
				this.managedForcedChunks.remove(packedChunk);
			}
		}

		this.forcedChunkCenter = currentCenterLong;
	}

	/**
	 * Removes only chunks that this dragon itself registered as forced.
	 */
	private void releaseForcedChunks(ServerLevel serverLevel) {
		// Unforces only chunks this dragon recorded and that are still forced.
		for (long packedChunk : this.managedForcedChunks.toLongArray()) {
			if (serverLevel.getForcedChunks().contains(packedChunk)) {
				serverLevel.setChunkForced(ChunkPos.getX(packedChunk), ChunkPos.getZ(packedChunk), false);
			}
		}

		this.managedForcedChunks.clear();
		this.forcedChunkCenter = Long.MIN_VALUE;
	}

	public boolean isMultipartEntity() {
		// Declares the dragon multipart so the platform routes part-level interaction through
		// getParts.
		return true;
	}

	public PartEntity<?>[] getParts() {
		// Returns the live array, so callers see the parts in the same order as their ids.
		return subEntities;
	}

	/**
	 * Expands the culling volume to cover every part hitbox so the dragon is not culled
	 * while any of its parts is still in view.
	 */
	@Override
	public AABB getBoundingBoxForCulling() {
		// Merges every part box into the culling box, then adds a 1.5-block margin sideways and 1
		// block vertically.
		AABB box = super.getBoundingBoxForCulling();
		for (AncientDragonPart subEntity : subEntities) {
			AABB partBox = subEntity.getBoundingBox();
			box = new AABB(
					Math.min(box.minX, partBox.minX),
					Math.min(box.minY, partBox.minY),
					Math.min(box.minZ, partBox.minZ),
					Math.max(box.maxX, partBox.maxX),
					Math.max(box.maxY, partBox.maxY),
					Math.max(box.maxZ, partBox.maxZ)
			);
		}

		return box.inflate(1.5D, 1.0D, 1.5D);
	}

    /**
     * Records each part's position, computes the rig, moves every part and the main box, then sets
     * each part's old position to the recorded one so rendering interpolates across the move.
     */
    private void updateSubEntities() {
        Vec3[] previousPositions = new Vec3[this.subEntities.length];
        for (int i = 0; i < this.subEntities.length; i++) {
            previousPositions[i] = new Vec3(this.subEntities[i].getX(), this.subEntities[i].getY(), this.subEntities[i].getZ());
        }

        DragonRigPose rigPose = this.computeRigPose();

        this.tickPart(this.bodyPart, rigPose.bodyCenter);
        this.tickPart(this.neckPart, rigPose.neckCenter);
        this.tickPart(this.headPart, rigPose.headCenter);
        this.tickPart(this.tailPartOne, rigPose.tailBaseCenter);
        this.tickPart(this.tailPartTwo, rigPose.tailTipCenter);
        this.tickPart(this.leftWingPart, rigPose.leftWingCenter);
        this.tickPart(this.rightWingPart, rigPose.rightWingCenter);
        this.updateMainBoundingBoxAndEyeHeight(rigPose);

        // Keep the previous positions so that the parts interpolate smoothly between ticks
        for (int i = 0; i < this.subEntities.length; i++) {
            AncientDragonPart part = this.subEntities[i];
            Vec3 previousPosition = previousPositions[i];
            part.xo = previousPosition.x;
            part.yo = previousPosition.y;
            part.zo = previousPosition.z;
            part.xOld = previousPosition.x;
            part.yOld = previousPosition.y;
            part.zOld = previousPosition.z;
        }
    }

    /**
     * Part positions are feet positions, so the rig centre is lowered by half the part height.
     */
    private void tickPart(AncientDragonPart part, Vec3 center) {
        double halfHeight = part.getBbHeight() * 0.5;
        part.setPos(center.x, center.y - halfHeight, center.z);
    }

    /**
     * Example: a head centre 8 blocks above the feet gives an eye height of 3.072. Small changes
     * only rebuild the box, while larger ones refresh the full dimensions.
     */
    private void updateMainBoundingBoxAndEyeHeight(DragonRigPose rigPose) {
        float targetEyeHeight = (float)Mth.clamp((rigPose.headCenter.y - this.getY()) * 0.384f, 0.0, 3.84f);
        if (Math.abs(targetEyeHeight - this.mainEyeHeight) > 0.01f) {
            this.mainEyeHeight = targetEyeHeight;
            this.refreshDimensions();
        } else {
            this.setBoundingBox(this.makeBoundingBox());
        }
    }

    /**
     * Builds a frame chain from the entity yaw through root, body, chest, neck, head, jaw, tail
     * and wings, applying animation, fixed and procedural rotations. Hitbox centres come from
     * blends between frames. Body pitch enters only through the procedural rotations.
     */
    private DragonRigPose computeRigPose() {
        AnimationClip animationClip = this.getCurrentRigAnimationClip();
        float animationTime = this.getCurrentRigAnimationTime(animationClip);
        Map<String, Vec3> customRotations = this.getRigCustomRotations();

        Vec3 bodyForward = this.getBodyForward();
        // For a forward of (0,0,1) this gives right (1,0,0) and up (0,1,0), an orthonormal entity
        // frame.
        Vec3 bodyRight = WORLD_UP.cross(bodyForward);
        if (bodyRight.lengthSqr() < 1.0E-4) {
            bodyRight = new Vec3(1.0, 0.0, 0.0);
        }

        bodyRight = bodyRight.normalize();
        Vec3 bodyUp = bodyForward.cross(bodyRight).normalize();

        BoneFrame entityFrame = new BoneFrame(this.position(), bodyRight, bodyUp, bodyForward);
        BoneFrame rootFrame = this.createAnimatedChild(entityFrame, ROOT_OFFSET, animationClip, animationTime, "root", customRotations);
        BoneFrame bodyFrame = this.createAnimatedChild(rootFrame, ROOT_TO_BODY_OFFSET, animationClip, animationTime, "body", customRotations);
        BoneFrame torsoFrame = this.createAnimatedChild(bodyFrame, BODY_TO_TORSO_OFFSET, animationClip, animationTime, "torso", customRotations);
        BoneFrame chestFrame = this.createAnimatedChild(bodyFrame, BODY_TO_CHEST_OFFSET, animationClip, animationTime, "chest", customRotations);
        BoneFrame neckBaseFrame = this.createAnimatedChild(chestFrame, CHEST_TO_NECK_BASE_OFFSET, animationClip, animationTime, "neck_base", customRotations);
        BoneFrame neckMidFrame = this.createAnimatedChild(neckBaseFrame, NECK_BASE_TO_NECK_MID_OFFSET, animationClip, animationTime, "neck_mid", customRotations);
        BoneFrame neckTipFrame = this.createAnimatedChild(neckMidFrame, NECK_MID_TO_NECK_TIP_OFFSET, animationClip, animationTime, "neck_tip", customRotations);
        BoneFrame headFrame = this.createAnimatedChild(neckTipFrame, NECK_TIP_TO_HEAD_OFFSET, animationClip, animationTime, "head", customRotations);
        BoneFrame jawFrame = this.createAnimatedChild(headFrame, HEAD_TO_JAW_OFFSET, animationClip, animationTime, "jaw", customRotations);
        BoneFrame tailOneFrame = this.createAnimatedChild(bodyFrame, BODY_TO_TAIL_ONE_OFFSET, animationClip, animationTime, "tail_1", customRotations);
        BoneFrame tailTwoFrame = this.createAnimatedChild(tailOneFrame, TAIL_ONE_TO_TAIL_TWO_OFFSET, animationClip, animationTime, "tail_2", customRotations);
        BoneFrame tailThreeFrame = this.createAnimatedChild(tailTwoFrame, TAIL_TWO_TO_TAIL_THREE_OFFSET, animationClip, animationTime, "tail_3", customRotations);
        BoneFrame tailFourFrame = this.createAnimatedChild(tailThreeFrame, TAIL_THREE_TO_TAIL_FOUR_OFFSET, animationClip, animationTime, "tail_4", customRotations);
        BoneFrame tailFiveFrame = this.createAnimatedChild(tailFourFrame, TAIL_FOUR_TO_TAIL_FIVE_OFFSET, animationClip, animationTime, "tail_5", customRotations);
        BoneFrame tailSixFrame = this.createAnimatedChild(tailFiveFrame, TAIL_FIVE_TO_TAIL_SIX_OFFSET, animationClip, animationTime, "tail_6", customRotations);
        BoneFrame tailSevenFrame = this.createAnimatedChild(tailSixFrame, TAIL_SIX_TO_TAIL_SEVEN_OFFSET, animationClip, animationTime, "tail_7", customRotations);
        BoneFrame leftWingBaseFrame = this.createAnimatedChild(bodyFrame, BODY_TO_LEFT_WING_BASE_OFFSET, animationClip, animationTime, "wing_left_base", customRotations);
        BoneFrame leftWingMidFrame = this.createAnimatedChild(leftWingBaseFrame, LEFT_WING_BASE_TO_MID_OFFSET, animationClip, animationTime, "wing_left_mid", customRotations);
        this.createAnimatedChild(leftWingMidFrame, LEFT_WING_MID_TO_TIP_OFFSET, animationClip, animationTime, "wing_left_tip", customRotations);
        BoneFrame rightWingBaseFrame = this.createAnimatedChild(bodyFrame, BODY_TO_RIGHT_WING_BASE_OFFSET, animationClip, animationTime, "wing_right_base", customRotations);
        BoneFrame rightWingMidFrame = this.createAnimatedChild(rightWingBaseFrame, RIGHT_WING_BASE_TO_MID_OFFSET, animationClip, animationTime, "wing_right_mid", customRotations);
        this.createAnimatedChild(rightWingMidFrame, RIGHT_WING_MID_TO_TIP_OFFSET, animationClip, animationTime, "wing_right_tip", customRotations);

        // The body centre is halfway between the body and torso pivots, and the wings use a point
        // 58% from base toward mid.
        Vec3 bodyCenter = bodyFrame.origin.lerp(torsoFrame.origin, 0.5);
        Vec3 neckCenter = neckBaseFrame.origin.lerp(neckTipFrame.origin, 0.55);
        Vec3 headCenter = headFrame.toWorld(HEAD_HITBOX_CENTER_OFFSET);
        Vec3 jawOrigin = jawFrame.origin;
        Vec3 mouthOrigin = jawFrame.origin
            .add(headFrame.right.scale(JAW_TO_MOUTH_OFFSET.x))
            .add(headFrame.up.scale(JAW_TO_MOUTH_OFFSET.y))
            .add(headFrame.forward.scale(JAW_TO_MOUTH_OFFSET.z));
        Vec3 tailBaseCenter = tailOneFrame.origin.lerp(tailThreeFrame.origin, 0.45);
        Vec3 tailTipCenter = tailFourFrame.origin.lerp(tailSevenFrame.origin, 0.5);
        Vec3 leftWingCenter = leftWingBaseFrame.origin.lerp(leftWingMidFrame.origin, 0.58);
        Vec3 rightWingCenter = rightWingBaseFrame.origin.lerp(rightWingMidFrame.origin, 0.58);

        return new DragonRigPose(
            bodyCenter,
            neckCenter,
            headCenter,
            jawOrigin,
            mouthOrigin,
            tailBaseCenter,
            tailTipCenter,
            leftWingCenter,
            rightWingCenter,
            headFrame.forward
        );
    }

    /**
     * The child's offset is the base offset plus the animated position. Its rotation is the sum of
     * animated, fixed and procedural rotations, applied in the child's own axes.
     */
    private BoneFrame createAnimatedChild(BoneFrame parent, Vec3 baseOffset, AnimationClip animationClip, float animationTime,
        String boneName, Map<String, Vec3> customRotations) {
        BoneTransform sampledTransform = animationClip.sample(boneName, animationTime);
        Vec3 rotation = sampledTransform.rotation
            .add(this.getStaticBoneRotation(boneName))
            .add(customRotations.getOrDefault(boneName, Vec3.ZERO));
        return parent.child(baseOffset.add(sampledTransform.position), (float)rotation.x, (float)rotation.y, (float)rotation.z);
    }

    /**
     * Only the head and jaw have fixed rest rotations; every other bone rests at zero.
     */
    private Vec3 getStaticBoneRotation(String boneName) {
        if ("head".equals(boneName)) {
            return toGeckoRotationDegrees(HEAD_BONE_BASE_ROTATION);
        }

        if ("jaw".equals(boneName)) {
            return toGeckoRotationDegrees(JAW_BONE_BASE_ROTATION);
        }

        return Vec3.ZERO;
    }

    private AnimationClip getCurrentRigAnimationClip() {
        // An unloaded clip name yields AnimationClip.EMPTY, which samples zero motion for every
        // bone.
        return DRAGON_ANIMATION_CLIPS.getOrDefault(this.getCurrentRigAnimationName(), AnimationClip.EMPTY);
    }

    /**
     * The names must match the keys inside the animation JSON files.
     */
    private String getCurrentRigAnimationName() {
        return switch (this.getFlightPhase()) {
            case GROUNDED -> "idle";
            case TAKEOFF -> "takeoff";
            case FLYING, LANDING_APPROACH -> "fly";
            case LANDING -> "landing";
            case BREATH_ATTACK -> "attack";
            case BREATH_RECOVER -> "attack_recover";
        };
    }

    /**
     * Looping phases run on tickCount, while one-shot phases run on their own timers scaled by the
     * breath speed. Example: a 2-second loop at tick 50 reads 2.5 s, which wraps to 0.5 s; breath
     * tick 10 reads 0.5 × 1.3 = 0.65 s.
     */
    private float getCurrentRigAnimationTime(AnimationClip animationClip) {
        float rawTime = switch (this.getFlightPhase()) {
            case GROUNDED, FLYING, LANDING_APPROACH -> this.tickCount / 20.0f;
            case TAKEOFF -> (TAKEOFF_DURATION - this.takeoffTicks) / 20.0f;
            case LANDING -> (LANDING_DURATION - this.landingTicks) / 20.0f;
            case BREATH_ATTACK -> Math.min((this.breathAttackTicks / 20.0f) * BREATH_ANIMATION_SPEED, animationClip.length);
            case BREATH_RECOVER -> Math.min(((BREATH_ATTACK_RECOVER_TICKS - this.breathAttackRecoverTicks) / 20.0f) * BREATH_ANIMATION_SPEED, animationClip.length);
        };

        if (animationClip.loop && animationClip.length > 0.0f) {
            return Mth.positiveModulo(rawTime, animationClip.length);
        }

        // A clip without a length is sampled at the raw time, never negative.
        if (animationClip.length <= 0.0f) {
            return Math.max(0.0f, rawTime);
        }

        return Mth.clamp(rawTime, 0.0f, animationClip.length);
    }

    /**
     * Spreads the head look across head and neck bones with shrinking weights and tilts the chest,
     * body and torso with the lean and bank. Each tail bone then takes a growing share of the
     * motion.
     */
    private Map<String, Vec3> getRigCustomRotations() {
        Map<String, Vec3> customRotations = new HashMap<>();
        boolean breath = this.isBreathAttacking();
        boolean aerial = this.isAerialPhase();
        float headYaw = Mth.clamp(this.getHeadLookYawVisual(), breath ? -34.0f : (aerial ? -36.0f : -24.0f), breath ? 34.0f : (aerial ? 36.0f : 24.0f));
        float headPitch = Mth.clamp(this.getHeadLookPitchVisual(), breath ? -18.0f : (aerial ? -18.0f : -10.0f), breath ? 20.0f : (aerial ? 18.0f : 10.0f));
        // The lean is negated and limited to ±20° in the air and ±8° on the ground.
        float turnYaw = -Mth.clamp(this.getFlightTurnVisual(), aerial ? -20.0f : -8.0f, aerial ? 20.0f : 8.0f);
        float pitchTilt = aerial ? Mth.clamp(this.getFlightPitchVisual(), -20.0f, 24.0f) : 0.0f;
        float bank = aerial ? turnYaw * 0.78f : 0.0f;
        float headCounterRoll = bank * 0.26f;

        if (breath) {
            addBoneRotation(customRotations, "head", headPitch * 0.66f, headYaw * 0.96f + turnYaw * 0.12f, headCounterRoll * 0.18f);
            addBoneRotation(customRotations, "neck_tip", headPitch * 0.30f, headYaw * 0.46f + turnYaw * 0.12f, 0.0);
            addBoneRotation(customRotations, "neck_mid", headPitch * 0.16f, headYaw * 0.26f + turnYaw * 0.08f, 0.0);
            addBoneRotation(customRotations, "neck_base", headPitch * 0.08f, headYaw * 0.14f + turnYaw * 0.05f, 0.0);
            addBoneRotation(customRotations, "chest", headPitch * 0.14f, turnYaw * 0.24f + headYaw * 0.07f, -bank * 0.08f);
            addBoneRotation(customRotations, "body", headPitch * 0.07f, turnYaw * 0.12f, -bank * 0.12f);
            addBoneRotation(customRotations, "torso", headPitch * 0.03f, turnYaw * 0.06f, -bank * 0.08f);
        } else if (aerial) {
            addBoneRotation(customRotations, "head", headPitch * 0.44f - pitchTilt * 0.06f, headYaw * 0.88f + turnYaw * 0.20f, headCounterRoll);
            addBoneRotation(customRotations, "neck_tip", headPitch * 0.22f, headYaw * 0.42f + turnYaw * 0.12f, -bank * 0.03f);
            addBoneRotation(customRotations, "neck_mid", headPitch * 0.11f, headYaw * 0.22f + turnYaw * 0.08f, -bank * 0.04f);
            addBoneRotation(customRotations, "neck_base", headPitch * 0.05f, headYaw * 0.10f + turnYaw * 0.05f, -bank * 0.05f);
            addBoneRotation(customRotations, "chest", pitchTilt * 0.16f + headPitch * 0.05f, turnYaw * 0.28f + headYaw * 0.06f, -bank * 0.18f);
            addBoneRotation(customRotations, "body", pitchTilt * 0.22f, turnYaw * 0.18f, -bank * 0.24f);
            addBoneRotation(customRotations, "torso", pitchTilt * 0.16f, turnYaw * 0.10f, -bank * 0.18f);
        } else {
            addBoneRotation(customRotations, "head", headPitch * 0.55f, headYaw * 0.55f, 0.0);
            addBoneRotation(customRotations, "neck_tip", headPitch * 0.18f, headYaw * 0.25f, 0.0);
            addBoneRotation(customRotations, "neck_mid", headPitch * 0.08f, headYaw * 0.12f, 0.0);
            addBoneRotation(customRotations, "neck_base", headPitch * 0.04f, headYaw * 0.06f, 0.0);
            addBoneRotation(customRotations, "chest", headPitch * 0.03f, turnYaw * 0.12f + headYaw * 0.03f, 0.0);
            addBoneRotation(customRotations, "body", 0.0, turnYaw * 0.06f, 0.0);
            addBoneRotation(customRotations, "torso", 0.0, turnYaw * 0.03f, 0.0);
        }

        // Segments further down the tail follow the body's motion more strongly
        String[] tailBones = {"tail_1", "tail_2", "tail_3", "tail_4", "tail_5", "tail_6", "tail_7"};
        // The segment weight runs from 1/7 to 1. For example tail_7 in the air with turnYaw 10
        // gets a yaw of 10 × 0.36 = 3.6°.
        for (int i = 0; i < tailBones.length; i++) {
            float segmentWeight = (float)(i + 1) / tailBones.length;
            float pitchFollow = aerial ? pitchTilt * (0.02f + segmentWeight * 0.06f) : headPitch * (0.004f + segmentWeight * 0.01f);
            float yawFollow = aerial ? turnYaw * (0.14f + segmentWeight * 0.22f) : turnYaw * (0.08f + segmentWeight * 0.10f);
            float rollFollow = aerial ? -bank * (0.06f + segmentWeight * 0.10f) : 0.0f;
            addBoneRotation(customRotations, tailBones[i], pitchFollow, yawFollow, rollFollow);
        }

        return customRotations;
    }

    /**
     * Adds to any rotation already stored for the bone rather than replacing it.
     */
    private static void addBoneRotation(Map<String, Vec3> rotations, String boneName, double pitch, double yaw, double roll) {
        Vec3 existingRotation = rotations.getOrDefault(boneName, Vec3.ZERO);
        rotations.put(boneName, existingRotation.add(pitch, yaw, roll));
    }

    /**
     * Files are read in this order, so a clip name repeated in a later file replaces the earlier
     * one.
     */
    private static Map<String, AnimationClip> loadAnimationClips() {
        Map<String, AnimationClip> clips = new HashMap<>();
        loadAnimationClipsFromResource("assets/yetrealm/animations/takeoff.json", clips);
        loadAnimationClipsFromResource("assets/yetrealm/animations/attack.json", clips);
        loadAnimationClipsFromResource("assets/yetrealm/animations/idle.json", clips);
        return clips;
    }

    /**
     * Any exception ends loading of that file silently; clips already added from it remain.
     */
    private static void loadAnimationClipsFromResource(String resourcePath, Map<String, AnimationClip> clips) {
        try (InputStream stream = AncientDragon.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (stream == null) {
                return;
            }

            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject animationsObject = root.getAsJsonObject("animations");
            if (animationsObject == null) {
                return;
            }

            for (Map.Entry<String, JsonElement> entry : animationsObject.entrySet()) {
                clips.put(entry.getKey(), AnimationClip.fromJson(entry.getValue().getAsJsonObject()));
            }
        } catch (Exception ignored) {
        }
    }

    // Converts model pixel units (1/16 of a block) to block units
    private static Vec3 localOffset(double right, double up, double forward) {
        // Example: 16 pixels right gives 1 block.
        return new Vec3(right * 0.0625, up * 0.0625, forward * 0.0625);
    }

    // Bedrock model rotations have X and Y mirrored relative to GeckoLib
    private static Vec3 toGeckoRotationDegrees(Vec3 bedrockRotationDegrees) {
        return new Vec3(-bedrockRotationDegrees.x, -bedrockRotationDegrees.y, bedrockRotationDegrees.z);
    }

    /**
     * Position in blocks and rotation in degrees for one bone at one time.
     */
    private static final class BoneTransform {
        private static final BoneTransform ZERO = new BoneTransform(Vec3.ZERO, Vec3.ZERO);

        private final Vec3 position;
        private final Vec3 rotation;

        private BoneTransform(Vec3 position, Vec3 rotation) {
            this.position = position;
            this.rotation = rotation;
        }
    }

    /**
     * Rodrigues' rotation of vector about axis; angles under 1.0E-4 rad return the vector
     * unchanged.
     */
    private static Vec3 rotateAroundAxis(Vec3 vector, Vec3 axis, double radians) {
        if (Math.abs(radians) <= 1.0E-4) {
            return vector;
        }

        Vec3 normalizedAxis = axis.normalize();
        double cosine = Math.cos(radians);
        double sine = Math.sin(radians);
        return vector.scale(cosine)
                .add(normalizedAxis.cross(vector).scale(sine))
                .add(normalizedAxis.scale(normalizedAxis.dot(vector) * (1.0 - cosine)));
    }

    /**
     * An origin plus right, up and forward axes, each normalized on construction.
     */
    private static final class BoneFrame {
        private final Vec3 origin;
        private final Vec3 right;
        private final Vec3 up;
        private final Vec3 forward;

        private BoneFrame(Vec3 origin, Vec3 right, Vec3 up, Vec3 forward) {
            this.origin = origin;
            this.right = right.normalize();
            this.up = up.normalize();
            this.forward = forward.normalize();
        }

        /**
         * Rotates about right, then about the new up, then about the new forward. Example: 90°
         * about x turns up (0,1,0) into forward (0,0,1).
         */
        private BoneFrame rotate(float xRotDegrees, float yRotDegrees, float zRotDegrees) {
            Vec3 newRight = this.right;
            Vec3 newUp = this.up;
            Vec3 newForward = this.forward;

            if (Math.abs(xRotDegrees) > 1.0E-4F) {
                double radians = xRotDegrees * Mth.DEG_TO_RAD;
                newUp = rotateAroundAxis(newUp, newRight, radians);
                newForward = rotateAroundAxis(newForward, newRight, radians);
            }

            if (Math.abs(yRotDegrees) > 1.0E-4F) {
                double radians = yRotDegrees * Mth.DEG_TO_RAD;
                newRight = rotateAroundAxis(newRight, newUp, radians);
                newForward = rotateAroundAxis(newForward, newUp, radians);
            }

            if (Math.abs(zRotDegrees) > 1.0E-4F) {
                double radians = zRotDegrees * Mth.DEG_TO_RAD;
                newRight = rotateAroundAxis(newRight, newForward, radians);
                newUp = rotateAroundAxis(newUp, newForward, radians);
            }

            return new BoneFrame(this.origin, newRight, newUp, newForward);
        }

        /**
         * Places the child origin by offset in the parent's axes, then rotates the inherited axes.
         */
        private BoneFrame child(Vec3 localOffset, float xRotDegrees, float yRotDegrees, float zRotDegrees) {
            return new BoneFrame(this.toWorld(localOffset), this.right, this.up, this.forward)
                    .rotate(xRotDegrees, yRotDegrees, zRotDegrees);
        }

        /**
         * Maps a local offset along right, up and forward into world space.
         */
        private Vec3 toWorld(Vec3 localOffset) {
            return this.origin.add(this.right.scale(localOffset.x))
                    .add(this.up.scale(localOffset.y))
                    .add(this.forward.scale(localOffset.z));
        }
    }

    /**
     * Length is in seconds; loop comes from the JSON flag and decides whether sample time wraps or
     * clamps.
     */
    private static final class AnimationClip {
        private static final AnimationClip EMPTY = new AnimationClip(0.0F, false, new HashMap<>());

        private final float length;
        private final boolean loop;
        private final Map<String, BoneTrack> boneTracks;

        private AnimationClip(float length, boolean loop, Map<String, BoneTrack> boneTracks) {
            this.length = length;
            this.loop = loop;
            this.boneTracks = boneTracks;
        }

        /**
         * A missing length reads as 0 and a missing or non-true loop flag as false; bones without
         * a track sample as zero.
         */
        private static AnimationClip fromJson(JsonObject animationObject) {
            float length = animationObject.has("animation_length")
                    ? animationObject.get("animation_length").getAsFloat()
                    : 0.0F;
            boolean loop = animationObject.has("loop") && animationObject.get("loop").getAsBoolean();

            Map<String, BoneTrack> boneTracks = new HashMap<>();
            JsonObject bonesObject = animationObject.getAsJsonObject("bones");
            if (bonesObject != null) {
                for (Map.Entry<String, JsonElement> entry : bonesObject.entrySet()) {
                    boneTracks.put(entry.getKey(), BoneTrack.fromJson(entry.getValue().getAsJsonObject()));
                }
            }

            return new AnimationClip(length, loop, boneTracks);
        }

        /**
         * Unknown bones return BoneTransform.ZERO.
         */
        private BoneTransform sample(String boneName, float timeSeconds) {
            BoneTrack boneTrack = this.boneTracks.get(boneName);
            return boneTrack == null ? BoneTransform.ZERO : boneTrack.sample(timeSeconds, this.length, this.loop);
        }
    }

    /**
     * Pairs a rotation and a position track for one bone; either may be EMPTY.
     */
    private static final class BoneTrack {
        private final KeyframeTrack rotationTrack;
        private final KeyframeTrack positionTrack;

        private BoneTrack(KeyframeTrack rotationTrack, KeyframeTrack positionTrack) {
            this.rotationTrack = rotationTrack;
            this.positionTrack = positionTrack;
        }

        /**
         * The flag tells the parser whether to convert units (position) or axes (rotation).
         */
        private static BoneTrack fromJson(JsonObject boneObject) {
            return new BoneTrack(
                    KeyframeTrack.fromJson(boneObject.get("rotation"), false),
                    KeyframeTrack.fromJson(boneObject.get("position"), true)
            );
        }

        private BoneTransform sample(float timeSeconds, float clipLength, boolean loop) {
            return new BoneTransform(
                    this.positionTrack.sample(timeSeconds, clipLength, loop),
                    this.rotationTrack.sample(timeSeconds, clipLength, loop)
            );
        }
    }

    /**
     * Keyframe times sorted ascending with matching values; EMPTY samples as zero.
     */
    private static final class KeyframeTrack {
        private static final KeyframeTrack EMPTY = new KeyframeTrack(new float[0], new Vec3[0]);

        private final float[] times;
        private final Vec3[] values;

        private KeyframeTrack(float[] times, Vec3[] values) {
            this.times = times;
            this.values = values;
        }

        /**
         * A "vector" entry gives a constant track; otherwise each key that parses as a number
         * becomes a keyframe time. The keyframes are sorted before building the arrays.
         */
        private static KeyframeTrack fromJson(@Nullable JsonElement trackElement, boolean position) {
            if (trackElement == null || trackElement.isJsonNull()) {
                return EMPTY;
            }

            JsonObject trackObject = trackElement.getAsJsonObject();
            if (trackObject.has("vector")) {
                return constant(parseTrackVector(trackObject.get("vector"), position));
            }

            List<TrackKeyframe> keyframes = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : trackObject.entrySet()) {
                try {
                    float time = Float.parseFloat(entry.getKey());
                    keyframes.add(new TrackKeyframe(time, parseTrackVector(entry.getValue(), position)));
                } catch (NumberFormatException ignored) {
                    // 动画文件中混有非关键帧字段时忽略即可，避免因为个别扩展字段导致解析失败。
                }
            }

            if (keyframes.isEmpty()) {
                return EMPTY;
            }

            // JSON key order isn't guaranteed to be chronological, so keyframes are sorted before
            // the binary layout is built.
            keyframes.sort((left, right) -> Float.compare(left.time, right.time));

            float[] times = new float[keyframes.size()];
            Vec3[] values = new Vec3[keyframes.size()];
            for (int i = 0; i < keyframes.size(); i++) {
                TrackKeyframe keyframe = keyframes.get(i);
                times[i] = keyframe.time;
                values[i] = keyframe.value;
            }

            return new KeyframeTrack(times, values);
        }

        private static KeyframeTrack constant(Vec3 value) {
            return new KeyframeTrack(new float[]{0.0F}, new Vec3[]{value});
        }

        /**
         * Wraps or clamps the time, returns the end values outside the key range, and lerps
         * between neighbours inside it. Example: keys at 0 and 1 with values 0 and 10 give 2.5 at
         * 0.25.
         */
        private Vec3 sample(float timeSeconds, float clipLength, boolean loop) {
            if (this.times.length == 0) {
                return Vec3.ZERO;
            }

            float sampleTime = timeSeconds;
            if (loop && clipLength > 0.0F) {
                sampleTime = Mth.positiveModulo(sampleTime, clipLength);
            } else if (clipLength > 0.0F) {
                sampleTime = Mth.clamp(sampleTime, 0.0F, clipLength);
            }

            if (this.times.length == 1 || sampleTime <= this.times[0]) {
                return this.values[0];
            }

            int lastIndex = this.times.length - 1;
            if (sampleTime >= this.times[lastIndex]) {
                return this.values[lastIndex];
            }

            for (int i = 1; i < this.times.length; i++) {
                if (sampleTime <= this.times[i]) {
                    float previousTime = this.times[i - 1];
                    float nextTime = this.times[i];
                    // Duplicate times give progress 0 instead of dividing by zero.
                    double progress = nextTime <= previousTime ? 0.0D : (sampleTime - previousTime) / (nextTime - previousTime);
                    return this.values[i - 1].lerp(this.values[i], progress);
                }
            }

            return this.values[lastIndex];
        }

        /**
         * Reads a three-number array, unwrapping a nested "vector" object first. Positions are
         * turned from pixels into blocks with z negated, so [0,16,16] gives (0,1,−1); rotations
         * have x and y negated.
         */
        private static Vec3 parseTrackVector(JsonElement vectorElement, boolean position) {
            JsonElement resolvedElement = vectorElement;
            if (resolvedElement.isJsonObject()) {
                JsonObject vectorObject = resolvedElement.getAsJsonObject();
                if (vectorObject.has("vector")) {
                    resolvedElement = vectorObject.get("vector");
                }
            }

            JsonArray vector = resolvedElement.getAsJsonArray();
            double x = vector.get(0).getAsDouble();
            double y = vector.get(1).getAsDouble();
            double z = vector.get(2).getAsDouble();
            return position ? localOffset(x, y, -z) : toGeckoRotationDegrees(new Vec3(x, y, z));
        }
    }

    /**
     * One parsed keyframe, used only while a track is being built.
     */
    private static final class TrackKeyframe {
        private final float time;
        private final Vec3 value;

        private TrackKeyframe(float time, Vec3 value) {
            this.time = time;
            this.value = value;
        }
    }

    /**
     * World-space points from one rig evaluation; it is rebuilt every time computeRigPose runs.
     */
    private static final class DragonRigPose {
        private final Vec3 bodyCenter;
        private final Vec3 neckCenter;
        private final Vec3 headCenter;
        private final Vec3 jawOrigin;
        private final Vec3 mouthOrigin;
        private final Vec3 tailBaseCenter;
        private final Vec3 tailTipCenter;
        private final Vec3 leftWingCenter;
        private final Vec3 rightWingCenter;
        private final Vec3 headForward;

        private DragonRigPose(
                Vec3 bodyCenter,
                Vec3 neckCenter,
                Vec3 headCenter,
                Vec3 jawOrigin,
                Vec3 mouthOrigin,
                Vec3 tailBaseCenter,
                Vec3 tailTipCenter,
                Vec3 leftWingCenter,
                Vec3 rightWingCenter,
                Vec3 headForward
        ) {
            this.bodyCenter = bodyCenter;
            this.neckCenter = neckCenter;
            this.headCenter = headCenter;
            this.jawOrigin = jawOrigin;
            this.mouthOrigin = mouthOrigin;
            this.tailBaseCenter = tailBaseCenter;
            this.tailTipCenter = tailTipCenter;
            this.leftWingCenter = leftWingCenter;
            this.rightWingCenter = rightWingCenter;
            this.headForward = headForward;
        }
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Flies toward the wanted position only in aerial phases. Within 1.2 blocks it stops and damps
     * velocity to 80%; otherwise it accelerates by speed × phase acceleration. For example FLYING
     * at 2.05 × 0.0375 ≈ 0.077 per tick.
     */
    private static class AncientDragonMoveControl extends MoveControl {
        private final AncientDragon dragon;

        private AncientDragonMoveControl(AncientDragon dragon) {
            super(dragon);
            this.dragon = dragon;
        }

        @Override
        public void tick() {
            if (this.operation != MoveControl.Operation.MOVE_TO || !dragon.isAerialPhase()) {
                return;
            }

            Vec3 delta = new Vec3(this.wantedX - this.dragon.getX(), this.wantedY - this.dragon.getY(), this.wantedZ - this.dragon.getZ());
            double distance = delta.length();
            if (distance < 1.2D) {
                this.operation = MoveControl.Operation.WAIT;
                this.dragon.setDeltaMovement(this.dragon.getDeltaMovement().scale( 0.8D));
                return;
            }

            double acceleration = switch (this.dragon.getFlightPhase()) {
                case GROUNDED -> 0.0D;
                case TAKEOFF -> boostedFlightValue(0.034D);
                case FLYING -> boostedFlightValue(0.030D);
                case LANDING -> boostedFlightValue(0.020D);
                case LANDING_APPROACH -> boostedFlightValue(0.024D);
                case BREATH_ATTACK -> boostedFlightValue(0.028D);
                case BREATH_RECOVER -> boostedFlightValue(0.024D);
            };

            // Dividing by distance turns delta into a unit direction, so the pull has the same
            // strength at any range.
            this.dragon.setDeltaMovement(this.dragon.getDeltaMovement().add(delta.scale((this.speedModifier * acceleration) / distance)));

            // Breath phases keep the rotation set by updateBreathAttackPose, so velocity must not
            // steer them.
            if (this.dragon.getFlightPhase() == FlightPhase.BREATH_ATTACK || this.dragon.getFlightPhase() == FlightPhase.BREATH_RECOVER) {
                return;
            }

            Vec3 velocity = this.dragon.getDeltaMovement();
            if (velocity.horizontalDistanceSqr() > 1.0E-4D) {
                // Yaw moves a fraction of the error toward the velocity heading each tick, 16%
                // while FLYING.
                float targetYaw = -(float) Math.atan2(velocity.x, velocity.z) * Mth.RAD_TO_DEG;
                float deltaYaw = Mth.wrapDegrees(targetYaw - this.dragon.getYRot());
                float yawSmoothing = switch (this.dragon.getFlightPhase()) {
                    case GROUNDED -> 0.14F;
                    case TAKEOFF -> 0.22F;
                    case FLYING -> 0.16F;
                    case LANDING -> 0.16F;
                    case LANDING_APPROACH -> 0.14F;
                    case BREATH_ATTACK -> 0.12F;
                    case BREATH_RECOVER -> 0.11F;
                };
                this.dragon.setYRot(this.dragon.getYRot() + deltaYaw * yawSmoothing);
                this.dragon.yBodyRot = this.dragon.getYRot();
                this.dragon.yHeadRot = this.dragon.getYRot();

                double horizontalSpeed = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
                float targetPitch = (float) (-Math.atan2(velocity.y, horizontalSpeed) * (180.0D / Math.PI));
                float pitchSmoothing = switch (this.dragon.getFlightPhase()) {
                    case GROUNDED -> 0.12F;
                    case TAKEOFF -> 0.24F;
                    case FLYING -> 0.14F;
                    case LANDING -> 0.16F;
                    case LANDING_APPROACH -> 0.13F;
                    case BREATH_ATTACK -> 0.10F;
                    case BREATH_RECOVER -> 0.10F;
                };
                // The pitch error is clamped to ±4° before smoothing, so FLYING changes pitch by
                // at most 0.56° per tick.
                float deltaPitch = Mth.clamp(targetPitch - this.dragon.getXRot(), -4.0F, 4.0F);
                float minPitch = switch (this.dragon.getFlightPhase()) {
                    case GROUNDED -> -10.0F;
                    case TAKEOFF -> -22.0F;
                    case FLYING -> -15.0F;
                    case LANDING -> -12.0F;
                    case LANDING_APPROACH -> -15.0F;
                    case BREATH_ATTACK -> -18.0F;
                    case BREATH_RECOVER -> -16.0F;
                };
                float maxPitch = switch (this.dragon.getFlightPhase()) {
                    case GROUNDED -> 10.0F;
                    case TAKEOFF -> 12.0F;
                    case FLYING -> 15.0F;
                    case LANDING -> 18.0F;
                    case LANDING_APPROACH -> 15.0F;
                    case BREATH_ATTACK -> 16.0F;
                    case BREATH_RECOVER -> 16.0F;
                };
                // The final pitch stays inside the phase's limits; FLYING allows −15° to 15°.
                this.dragon.setXRot(Mth.clamp(this.dragon.getXRot() + deltaPitch * pitchSmoothing, minPitch, maxPitch));
            }
        }
    }}
