/*
 * Runs a hovering boss monster with no gravity or collision that circles its target and fights
 * with melee and five timed skills. Each tick, the combat goal starts at most one skill, chosen by
 * priority, distance and cooldown. Starting a skill only sets counters and locks positions.
 * tickServerBossLogic then advances every phase counter in a fixed order, spawning particles and
 * applying damage and effects as phases pulse or expire. Private fields hold the phase state and
 * are copied into synched entity data, so clients can read the current cast, beam end and well
 * center through the public getters. A debug mode reuses the same phase code to preview one skill
 * without targeting or damage, then discards the entity.
 */
package net.solvolin.yetrealm.entity.custom;

import dev.shadowsoffire.apothic_attributes.api.ALObjects;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.effect.FlareEffectHelper;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.entity.AncientSpawnRules;
import net.solvolin.yetrealm.entity.YetrealmBossEffectImmunity;
import net.solvolin.yetrealm.util.SplitDamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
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
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Stargazer extends Monster {

    public static final float BODY_HITBOX_WIDTH = 2.4f;
    public static final float BODY_HITBOX_HEIGHT = 3.0f;

    /**
     * Threshold on squared length, below which a vector is treated as zero before it would be
     * normalized or used as a direction; 1.0E-4 squared corresponds to about 0.01 blocks.
     */
    private static final double EPSILON = 1.0E-4;

    // Baseline identity.
    private static final double BASE_MOVEMENT_SPEED = 0.135;
    /**
     * orbitTarget swings this by ±1.2 and then scales by 0.88, so the horizontal orbit distance
     * moves between about 7.30 and 9.42 blocks from the target.
     */
    private static final double ORBIT_RADIUS = 9.5;
    /**
     * Added on top of 0.85 of the target's height, so for a 1.8-tall player the orbit sits about
     * 4.53 blocks above the player's feet, ±0.45 of bob.
     */
    private static final double HOVER_HEIGHT = 3.0;
    private static final double CHASE_SPEED = 0.43;
    private static final double IDLE_SPEED = 0.275;
    /**
     * Per-tick push in StargazerMoveControl is speedModifier * this * speedFactor. The orbit's
     * modifier of 0.48 at base speed gives 0.0072 per tick, and with the 0.93 drag in travel the
     * movement settles near 0.0072 / 0.07 ≈ 0.1 blocks per tick.
     */
    private static final double MOVE_ACCELERATION = 0.015;
    private static final double FOLLOW_RANGE = 128.0;

    // Defense and Apothic Armor Pierce/Shred attributes.
    private static final double DODGE_CHANCE = 0.50;
    private static final double ARMOR_TOUGHNESS = 50.0;
    private static final double ARMOR_PIERCE = 80.0;
    private static final double ARMOR_SHRED = 0.30;
    /**
     * Rolled against nextFloat once for each positive hit that gets past the immunity and bulwark
     * checks in hurt, so about one such hit in 12.5 is dodged.
     */
    private static final float TELEPORT_DODGE_CHANCE = 0.08f;
    private static final int TELEPORT_DODGE_ATTEMPTS = 16;
    /**
     * Each attempt lands 7 to 16 blocks away horizontally (minimum plus up to 9 random) and within
     * ±4 blocks vertically (half of the 8-block range).
     */
    private static final double TELEPORT_DODGE_MIN_DISTANCE = 7.0;
    private static final double TELEPORT_DODGE_RANDOM_DISTANCE = 9.0;
    private static final double TELEPORT_DODGE_VERTICAL_RANGE = 8.0;

    /**
     * Cast ids stored in CAST_SKILL for clients; 0 means no cast is shown. SKILL_NORMAL_ATTACK is
     * set only by the normal_attack debug preview.
     */
    private static final int SKILL_NONE = 0;
    private static final int SKILL_METEOR = 1;
    private static final int SKILL_CONTROL = 2;
    private static final int SKILL_BULWARK = 3;
    private static final int SKILL_LASER = 4;
    private static final int SKILL_GRAVITY_WELL = 5;
    private static final int SKILL_NORMAL_ATTACK = 6;

    /**
     * Set by tryMelee after each swing and counted down only while a live target exists, so swings
     * are at least 15 target-ticks apart.
     */
    private static final int MELEE_COOLDOWN_TICKS = 15;
    private static final float MELEE_EXTRA_ASTRAL_DAMAGE = 0.0f;
    /**
     * Starting values for the skill cooldowns, also used by readAdditionalSaveData when a key is
     * absent. Because tickCooldowns pauses without a live target, the first meteor becomes
     * available 35 ticks after a target is held, not 35 ticks after spawning.
     */
    private static final int INITIAL_METEOR_COOLDOWN_TICKS = 35;
    private static final int INITIAL_CONTROL_COOLDOWN_TICKS = 150;
    private static final int INITIAL_BULWARK_COOLDOWN_TICKS = 170;
    private static final int INITIAL_LASER_COOLDOWN_TICKS = 110;
    private static final int INITIAL_GRAVITY_WELL_COOLDOWN_TICKS = 190;

    // Skill stack:
    // 1. Astral Meteor: 2s telegraph, then two offset follow-up meteors.
    // 2. Illusion Control Pulse: area control and mobility stripping.
    // 3. Stellar Bulwark Armor: 2s anti-burst warning, then converts attack damage into hit healing.
    // 4. Astral Laser: 2.5s locked charge, 5s tracking beam, light pursuit and persistent suppression.
    private static final int METEOR_TELEGRAPH_TICKS = 40;
    /**
     * With the delay handling in tickMeteorStrike, the main impact at tick T is followed by
     * follow-ups at T+14 and T+29.
     */
    private static final int METEOR_FOLLOWUPS = 2;
    private static final int METEOR_FOLLOWUP_DELAY_TICKS = 14;
    /**
     * nextCooldown adds nextInt(36), so the next meteor waits 90 to 125 ticks.
     */
    private static final int METEOR_COOLDOWN_BASE_TICKS = 90;
    private static final int METEOR_COOLDOWN_RANDOM_TICKS = 36;
    /**
     * Follow-up impacts use 0.82 of this radius, about 3.57 blocks.
     */
    private static final double METEOR_RADIUS = 4.35;
    private static final float METEOR_DAMAGE = 80.0f;
    private static final float METEOR_FOLLOWUP_DAMAGE = 60.0f;

    private static final int CONTROL_CONFUSION_DURATION = 80;
    private static final int VANILLA_DARKNESS_DURATION = 20;
    /**
     * The next control pulse waits 220 to 289 ticks after each cast.
     */
    private static final int CONTROL_COOLDOWN_BASE_TICKS = 220;
    private static final int CONTROL_COOLDOWN_RANDOM_TICKS = 70;
    private static final double CONTROL_RANGE = 29.0;
    private static final float CONTROL_DAMAGE = 50.0f;

    private static final int BULWARK_WARNING_TICKS = 40;
    private static final int BULWARK_DURATION_TICKS = 100;
    /**
     * The next bulwark waits 760 to 1159 ticks, counted from the start of its warning.
     */
    private static final int BULWARK_COOLDOWN_BASE_TICKS = 760;
    private static final int BULWARK_COOLDOWN_RANDOM_TICKS = 400;

    private static final double LASER_RANGE = 128.0;
    private static final double LASER_RADIUS = 1.26;
    /**
     * The laser charges for 50 ticks and then fires for 100. Damage lands whenever the remaining
     * active ticks are a multiple of 8 (96, 88, … 8, 0), which gives 13 pulses per beam.
     */
    private static final int LASER_CHARGE_TICKS = 50;
    private static final int LASER_ACTIVE_TICKS = 100;
    private static final int LASER_DAMAGE_INTERVAL = 8;
    private static final int LASER_COOLDOWN_BASE_TICKS = 210;
    private static final int LASER_COOLDOWN_RANDOM_TICKS = 60;
    private static final float LASER_DAMAGE = 80.0f;
    /**
     * About 0.0201 radians; updateTrackedLaser turns the beam direction by at most this much per
     * tick.
     */
    private static final float LASER_TRACKING_TURN_RADIANS = (float) Math.toRadians(1.15D);

    /**
     * Public because the visual-progress getter divides by this duration; the radii also describe
     * where the pull and core bonus apply.
     */
    public static final int GRAVITY_WELL_DURATION_TICKS = 100;
    private static final int GRAVITY_WELL_COOLDOWN_BASE_TICKS = 260;
    private static final int GRAVITY_WELL_COOLDOWN_RANDOM_TICKS = 80;
    public static final double GRAVITY_WELL_RADIUS = 12.0;
    public static final double GRAVITY_WELL_CORE_RADIUS = 2.35;
    /**
     * Pulses fire when the remaining well ticks, after their decrement, are 80, 60, 40 and 20, so
     * four pulses precede the collapse.
     */
    private static final int GRAVITY_WELL_DAMAGE_INTERVAL_TICKS = 20;
    private static final float GRAVITY_WELL_TICK_DAMAGE = 28.0f;
    private static final float GRAVITY_WELL_CORE_BONUS_DAMAGE = 12.0f;
    /**
     * The collapse adds up to 20 more damage near the center, giving 120 to 140 in total.
     */
    private static final float GRAVITY_WELL_COLLAPSE_DAMAGE = 120.0f;
    private static final float GRAVITY_WELL_COLLAPSE_BONUS_DAMAGE = 20.0f;

    /**
     * The remaining durations are effect lengths in ticks, where 20 ticks make one second.
     */
    private static final int SHORT_CONFUSION_DURATION = 40;
    private static final int MELEE_SLOWNESS_DURATION = 200;
    private static final int MELEE_POISON_DURATION = 240;
    private static final int MELEE_BLINDNESS_DURATION = 240;
    private static final int MELEE_FLARE_DURATION = 240;
    private static final int CONTROL_DEBUFF_DURATION = 280;
    private static final int CONTROL_DIG_SLOWDOWN_DURATION = 240;
    private static final int METEOR_FLARE_DURATION = 320;
    private static final int METEOR_POISON_DURATION = 280;
    private static final int METEOR_BLINDNESS_DURATION = 200;
    private static final int METEOR_RADIATION_DURATION = 240;
    private static final int LASER_DEBUFF_DURATION = 280;
    private static final int LASER_POISON_DURATION = 240;
    private static final int GRAVITY_WELL_DEBUFF_DURATION = 240;
    private static final int GRAVITY_WELL_COLLAPSE_DEBUFF_DURATION = 280;

    /**
     * Synched values are written by the server-side tick and cast code and read by the public
     * getters. CAST_TICKS is a shared countdown that each running phase raises to its own
     * remaining time.
     */
    private static final EntityDataAccessor<Integer> CAST_SKILL =
            SynchedEntityData.defineId(Stargazer.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> CAST_TICKS =
            SynchedEntityData.defineId(Stargazer.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> BULWARK_ACTIVE =
            SynchedEntityData.defineId(Stargazer.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> LASER_CHARGING =
            SynchedEntityData.defineId(Stargazer.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> LASER_ACTIVE =
            SynchedEntityData.defineId(Stargazer.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds the laser's far beam end, or the focus point when the end is still the zero vector, as
     * floats for clients.
     */
    private static final EntityDataAccessor<Vector3f> LASER_TARGET =
            SynchedEntityData.defineId(Stargazer.class, EntityDataSerializers.VECTOR3);
    /**
     * Copied from gravityWellCenter every tick while a well runs, and when a well starts.
     */
    private static final EntityDataAccessor<Vector3f> GRAVITY_WELL_CENTER =
            SynchedEntityData.defineId(Stargazer.class, EntityDataSerializers.VECTOR3);

    /**
     * Skill cooldowns: a skill may be chosen only when its value is 0 or less. They only count
     * down in tickCooldowns.
     */
    private int meleeCooldown;
    private int meteorCooldown = INITIAL_METEOR_COOLDOWN_TICKS;
    private int controlCooldown = INITIAL_CONTROL_COOLDOWN_TICKS;
    private int bulwarkCooldown = INITIAL_BULWARK_COOLDOWN_TICKS;
    private int laserCooldown = INITIAL_LASER_COOLDOWN_TICKS;
    private int gravityWellCooldown = INITIAL_GRAVITY_WELL_COOLDOWN_TICKS;
    /**
     * While positive, it pauses the cooldowns, damps movement, makes the combat goal stand still
     * and counts as hard casting.
     */
    private int staggerTicks;
    /**
     * Meteor state: the telegraph counts down to the main impact, then follow-ups fire from
     * meteorCenter or the target at delay intervals.
     */
    private int meteorTelegraphTicks;
    private int meteorFollowupDelay;
    private int meteorFollowupsRemaining;
    private Vec3 meteorCenter = Vec3.ZERO;
    /**
     * Bulwark runs in two stages. The warmup counts down first with no protection, and reaching
     * zero starts bulwarkTicks, the period in which hits heal instead of hurting.
     */
    private int bulwarkWarmupTicks;
    private int bulwarkTicks;
    /**
     * The charge and active counters are exclusive phases. lockedLaserFocus is where the beam
     * points, and lockedBeamEnd is the same direction extended to the full range, which is the end
     * used for the damage segment.
     */
    private int laserChargeTicks;
    private int laserActiveTicks;
    private Vec3 lockedLaserFocus = Vec3.ZERO;
    private Vec3 lockedBeamEnd = Vec3.ZERO;
    private int gravityWellTicks;
    private Vec3 gravityWellCenter = Vec3.ZERO;

    // Debug-only containment state: shows a skill without behaving like a boss.
    private boolean debugVisual;
    /**
     * Counted down in aiStep only while in debug mode; the entity is discarded when it reaches 0.
     */
    private int debugVisualLifetimeTicks;

    /**
     * Players are added when they start tracking this entity, unless it is a debug preview, and
     * removed when tracking stops.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(getDisplayName(), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Installs the hovering move control and turns off collision and gravity, which aiStep
     * reasserts every tick. Persistence is also required, so the boss is not despawned.
     */
    public Stargazer(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.moveControl = new StargazerMoveControl(this);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.xpReward = 10000;
        this.setPersistenceRequired();
        this.bossEvent.setDarkenScreen(true);
        this.bossEvent.setPlayBossMusic(false);
        this.bossEvent.setCreateWorldFog(false);
    }

    /**
     * Registers the boss's base stats. The three attributes from the imported attribute library
     * are dodge chance, armor pierce and armor shred.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 10000.0)
                .add(Attributes.ATTACK_DAMAGE, 120.0)
                .add(Attributes.ARMOR, 150.0)
                .add(Attributes.ARMOR_TOUGHNESS, ARMOR_TOUGHNESS)
                .add(ALObjects.Attributes.DODGE_CHANCE, DODGE_CHANCE)
                .add(ALObjects.Attributes.ARMOR_PIERCE, ARMOR_PIERCE)
                .add(ALObjects.Attributes.ARMOR_SHRED, ARMOR_SHRED)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.94)
                .add(Attributes.MOVEMENT_SPEED, BASE_MOVEMENT_SPEED)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE);
    }

    /**
     * Registers the synched slots with their idle defaults (no cast, all flags false, zero
     * vectors) before any tick writes to them.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CAST_SKILL, SKILL_NONE);
        builder.define(CAST_TICKS, 0);
        builder.define(BULWARK_ACTIVE, false);
        builder.define(LASER_CHARGING, false);
        builder.define(LASER_ACTIVE, false);
        builder.define(LASER_TARGET, new Vector3f());
        builder.define(GRAVITY_WELL_CENTER, new Vector3f());
    }

    /**
     * The combat goal outranks the idle hover. For targeting, retaliation against whoever hurt it
     * comes before the nearest visible player.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new StargazerBossCombatGoal());
        this.goalSelector.addGoal(2, new IdleHoverGoal());
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * On server-side level accessors, spawn eligibility is delegated to the shared ancient-spawn
     * rules; other accessors fall back to the default monster check.
     */
    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        if (level instanceof ServerLevelAccessor serverLevel) {
            return AncientSpawnRules.canSpawnStargazer(getType(), serverLevel, spawnType, blockPosition(), getRandom());
        }
        return super.checkSpawnRules(level, spawnType);
    }

    /**
     * Runs the vanilla living update first, then the boss logic. Debug previews stop there; live
     * bosses also get idle drift and a climb when blocked sideways.
     */
    @Override
    public void aiStep() {
        super.aiStep();

        // Reasserted every tick so nothing that clears these flags can make the boss fall or
        // collide.
        this.noPhysics = true;
        this.setNoGravity(true);

        // In debug mode the entity keeps its AI off and stays still. It still runs the phase ticks
        // so the previewed skill plays out, and it removes itself when its lifetime runs out.
        if (this.debugVisual) {
            this.setNoAi(true);
            this.setTarget(null);
            this.setDeltaMovement(Vec3.ZERO);

            if (!this.level().isClientSide && this.level() instanceof ServerLevel serverLevel) {
                tickServerBossLogic(serverLevel);
                this.debugVisualLifetimeTicks--;
                if (this.debugVisualLifetimeTicks <= 0) {
                    this.discard();
                }
            }
            return;
        }

        // The boss logic runs only on the server; clients only see its results through the synched
        // data and particles.
        if (!this.level().isClientSide && this.level() instanceof ServerLevel serverLevel) {
            tickServerBossLogic(serverLevel);
        }

        // With no target, no pending move and no hard cast, the velocity decays (all axes by 0.92,
        // vertical further by 0.76) and a sine bob of at most 0.005 per tick keeps it gently
        // floating.
        if (this.getTarget() == null && !this.moveControl.hasWanted() && !isHardCasting()) {
            Vec3 drift = this.getDeltaMovement().scale(0.92);
            double bob = Math.sin((this.tickCount + this.getId()) * 0.11) * 0.005;
            this.setDeltaMovement(drift.x, drift.y * 0.76 + bob, drift.z);
        }

        // Adds 0.08 of upward speed when blocked sideways, so the boss rises over what it bumped
        // into.
        if (this.horizontalCollision) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.08, 0.0));
        }
    }

    /**
     * Updates the boss bar on the server AI step: 2500 health of 10000 shows 0.25. The name is
     * refreshed in case the display name changed.
     */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        if (this.debugVisual) {
            return;
        }

        this.bossEvent.setProgress(Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0f, 1.0f));
        this.bossEvent.setName(this.getDisplayName());
    }

    /**
     * The order matters: the visual countdown runs first, so phases that write CAST_TICKS
     * afterwards keep the larger value. The gravity well runs last, so its cast id wins over a
     * laser, meteor or bulwark in the same tick.
     */
    private void tickServerBossLogic(ServerLevel serverLevel) {
        tickVisualCast();
        tickCooldowns();
        tickStagger(serverLevel);
        tickBulwark(serverLevel);
        tickMeteorStrike(serverLevel);
        tickLaser(serverLevel);
        tickGravityWell(serverLevel);
    }

    /**
     * Counts the displayed cast time down by one per tick. Once it reaches 0, the cast id is
     * cleared only if no laser, bulwark, meteor telegraph or gravity well phase is still running.
     */
    private void tickVisualCast() {
        int ticks = this.entityData.get(CAST_TICKS);
        if (ticks > 0) {
            this.entityData.set(CAST_TICKS, ticks - 1);
        } else if (this.entityData.get(CAST_SKILL) != SKILL_NONE && !isLaserCharging() && !isAstralLaserActive() && !isStellarBulwarkActive() && bulwarkWarmupTicks <= 0 && meteorTelegraphTicks <= 0 && gravityWellTicks <= 0) {
            this.entityData.set(CAST_SKILL, SKILL_NONE);
        }
    }

    /**
     * Without a live target, or while staggered, all cooldowns freeze instead of counting down.
     */
    private void tickCooldowns() {
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive() || staggerTicks > 0) {
            return;
        }
        if (meleeCooldown > 0) meleeCooldown--;
        if (meteorCooldown > 0) meteorCooldown--;
        if (controlCooldown > 0) controlCooldown--;
        if (bulwarkCooldown > 0) bulwarkCooldown--;
        if (laserCooldown > 0) laserCooldown--;
        if (gravityWellCooldown > 0) gravityWellCooldown--;
    }

    /**
     * While staggered, speed shrinks by 0.72 each tick and sparks appear every fourth tick, when
     * the low two bits of the counter are zero.
     */
    private void tickStagger(ServerLevel serverLevel) {
        if (staggerTicks <= 0) {
            return;
        }

        staggerTicks--;
        this.setDeltaMovement(this.getDeltaMovement().scale(0.72));

        if ((staggerTicks & 3) == 0) {
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY() + this.getBbHeight() * 0.55, this.getZ(), 10, 0.65, 0.55, 0.65, 0.05);
            serverLevel.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + this.getBbHeight() * 0.55, this.getZ(), 3, 0.36, 0.24, 0.36, 0.02);
        }
    }

    /**
     * The warmup path returns early, so the tick that triggers activateBulwark does not also
     * consume an active tick. The active phase then keeps BULWARK_ACTIVE true for 100 decrements
     * and clears it on the following tick.
     */
    private void tickBulwark(ServerLevel serverLevel) {
        if (bulwarkWarmupTicks > 0) {
            bulwarkWarmupTicks--;
            // During the warning the flag stays false, so hurt still applies damage normally until
            // activation.
            this.entityData.set(BULWARK_ACTIVE, false);
            this.setVisualCast(SKILL_BULWARK, bulwarkWarmupTicks);
            this.setDeltaMovement(this.getDeltaMovement().scale(0.86));
            spawnBulwarkWarningParticles(serverLevel);

            if (bulwarkWarmupTicks <= 0) {
                activateBulwark(serverLevel);
            }
            return;
        }

        if (bulwarkTicks <= 0) {
            if (this.entityData.get(BULWARK_ACTIVE)) {
                this.entityData.set(BULWARK_ACTIVE, false);
                this.entityData.set(CAST_SKILL, SKILL_NONE);
            }
            return;
        }

        bulwarkTicks--;
        this.entityData.set(BULWARK_ACTIVE, true);
        this.entityData.set(CAST_SKILL, SKILL_BULWARK);

        // The mask with 2 is true on two of every four ticks (tick values ending in binary 00 or
        // 01), so the aura is drawn in pairs of ticks.
        if ((this.tickCount & 2) == 0) {
            // The ring widens slowly over the active period, from 2.28 at the start to 2.68 when
            // bulwarkTicks reaches 0.
            double radius = 2.28 + (BULWARK_DURATION_TICKS - bulwarkTicks) * 0.004;
            spawnOrbitParticles(serverLevel, this.position().add(0.0, this.getBbHeight() * 0.58, 0.0), radius, 14, ParticleTypes.END_ROD);
            serverLevel.sendParticles(ParticleTypes.GLOW, this.getX(), this.getY() + this.getBbHeight() * 0.58, this.getZ(), 5, 0.74, 0.58, 0.74, 0.018);
        }
    }

    /**
     * The warning ring grows as the warmup runs down: progress = 1 - ticks/40, so the radius goes
     * from 1.15 to 2.5, and at 20 ticks left it is 1.825.
     */
    private void spawnBulwarkWarningParticles(ServerLevel serverLevel) {
        double progress = 1.0 - bulwarkWarmupTicks / (double) BULWARK_WARNING_TICKS;
        double radius = 1.15 + progress * 1.35;
        Vec3 center = this.position().add(0.0, this.getBbHeight() * 0.58, 0.0);

        spawnOrbitParticles(serverLevel, center, radius, 12, ParticleTypes.GLOW);
        // Every fourth warmup tick, a ground shockwave slightly wider than the ring marks the
        // coming activation.
        if ((bulwarkWarmupTicks & 3) == 0) {
            spawnAstralShockwave(serverLevel, center.add(0.0, -this.getBbHeight() * 0.5 + 0.14, 0.0), radius + 0.45, 36);
            serverLevel.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 12, 0.44, 0.34, 0.44, 0.035);
        }
    }

    /**
     * Counts down the telegraph, then strikes the locked center, then drives the follow-ups. In
     * the strike tick, the follow-up delay is set to 14 and immediately counts down once below, so
     * the first follow-up comes 14 ticks after the main hit.
     */
    private void tickMeteorStrike(ServerLevel serverLevel) {
        if (meteorTelegraphTicks > 0) {
            meteorTelegraphTicks--;
            this.entityData.set(CAST_SKILL, SKILL_METEOR);
            // Uses max so that a longer cast time already shown by another phase is not cut short.
            this.entityData.set(CAST_TICKS, Math.max(this.entityData.get(CAST_TICKS), meteorTelegraphTicks));
            spawnMeteorTelegraph(serverLevel, meteorCenter, meteorTelegraphTicks);

            if (meteorTelegraphTicks == 0) {
                impactMeteor(serverLevel, meteorCenter, METEOR_RADIUS, METEOR_DAMAGE);
                meteorFollowupDelay = METEOR_FOLLOWUP_DELAY_TICKS;
            }
        }

        // Follow-ups wait for the warned meteor to land.
        if (meteorFollowupsRemaining <= 0 || meteorTelegraphTicks > 0) {
            return;
        }

        // Each follow-up sets the delay back to 14. That reset tick fires rather than counting
        // down, so later follow-ups are spaced 15 ticks apart.
        if (meteorFollowupDelay > 0) {
            meteorFollowupDelay--;
            return;
        }

        Vec3 nextCenter = getFollowupMeteorCenter();
        impactMeteor(serverLevel, nextCenter, METEOR_RADIUS * 0.82, METEOR_FOLLOWUP_DAMAGE);
        meteorFollowupsRemaining--;
        meteorFollowupDelay = METEOR_FOLLOWUP_DELAY_TICKS;
    }

    /**
     * Runs the two laser phases. While charging, the aim is re-locked every tick onto the live
     * target; when charging ends, the beam turns on. While active, the beam is steered toward the
     * target with a turn limit and deals damage every 8 ticks.
     */
    private void tickLaser(ServerLevel serverLevel) {
        if (laserChargeTicks > 0) {
            laserChargeTicks--;
            this.entityData.set(LASER_CHARGING, true);
            this.entityData.set(LASER_ACTIVE, false);
            this.entityData.set(CAST_SKILL, SKILL_LASER);
            this.entityData.set(CAST_TICKS, Math.max(this.entityData.get(CAST_TICKS), laserChargeTicks));

            LivingEntity target = this.getTarget();
            if (target != null && target.isAlive()) {
                lockedLaserFocus = getTargetFocus(target);
                // The beam end is the focus direction pushed out to the full 128 blocks, so the
                // damage segment runs past the target instead of stopping at it.
                lockedBeamEnd = getServerLaserOrigin().add(lockedLaserFocus.subtract(getServerLaserOrigin()).normalize().scale(LASER_RANGE));
                syncLaserTargetVisual();
                this.getLookControl().setLookAt(lockedLaserFocus.x, lockedLaserFocus.y, lockedLaserFocus.z, 70.0f, 70.0f);
            }

            spawnLaserChargeParticles(serverLevel);

            if (laserChargeTicks == 0) {
                laserActiveTicks = LASER_ACTIVE_TICKS;
                this.entityData.set(LASER_CHARGING, false);
                this.entityData.set(LASER_ACTIVE, true);
                serverLevel.playSound(null, this.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 2.6f, 0.82f);
            }
            return;
        }

        // When neither counter is running, stale flags are cleared once; this also covers counters
        // that were loaded or reset as zero.
        if (laserActiveTicks <= 0) {
            if (this.entityData.get(LASER_CHARGING) || this.entityData.get(LASER_ACTIVE)) {
                this.entityData.set(LASER_CHARGING, false);
                this.entityData.set(LASER_ACTIVE, false);
                this.entityData.set(CAST_SKILL, SKILL_NONE);
            }
            return;
        }

        laserActiveTicks--;
        this.entityData.set(LASER_ACTIVE, true);
        this.entityData.set(CAST_SKILL, SKILL_LASER);
        this.entityData.set(CAST_TICKS, Math.max(this.entityData.get(CAST_TICKS), laserActiveTicks));
        updateTrackedLaser(serverLevel);
        spawnLaserActiveParticles(serverLevel);

        // Checked after the decrement, so the last pulse fires on the tick the counter hits 0,
        // before the flags are cleared below.
        if (laserActiveTicks % LASER_DAMAGE_INTERVAL == 0) {
            damageLaserEntities(serverLevel);
        }

        if (laserActiveTicks <= 0) {
            this.entityData.set(LASER_ACTIVE, false);
            this.entityData.set(CAST_SKILL, SKILL_NONE);
        }
    }

    /**
     * Each tick the well counts down, repaints itself, and pulls every valid living entity within
     * 12 blocks toward the center. It deals pulse damage every 20 ticks and collapses on the tick
     * the counter reaches 0.
     */
    private void tickGravityWell(ServerLevel serverLevel) {
        if (gravityWellTicks <= 0) {
            return;
        }

        gravityWellTicks--;
        this.entityData.set(CAST_SKILL, SKILL_GRAVITY_WELL);
        this.entityData.set(CAST_TICKS, Math.max(this.entityData.get(CAST_TICKS), gravityWellTicks));
        syncGravityWellCenterVisual();

        Vec3 center = gravityWellCenter;
        int particleCount = 22;
        // The inner vortex is drawn on even ticks and the outer warning ring every fourth tick.
        if ((this.tickCount & 1) == 0) {
            spawnOrbitParticles(serverLevel, center, 1.65 + Mth.sin(this.tickCount * 0.12f) * 0.35, particleCount, ParticleTypes.REVERSE_PORTAL);
            serverLevel.sendParticles(ParticleTypes.GLOW, center.x, center.y + 0.25, center.z, 3, 0.45, 0.28, 0.45, 0.01);
        }
        if ((this.tickCount & 3) == 0) {
            spawnGravityWellWarningParticles(serverLevel, center, gravityWellTicks);
        }

        if (debugVisual) {
            // Debug Gravity Well is visual only: no pull, no damage, no block/entity side effects.
            // It still rides the same duration/collapse path, so the preview shows the full lifetime.
            if (gravityWellTicks == 0) {
                collapseGravityWell(serverLevel, center);
            }
            return;
        }

        // The box is flattened to 0.65 of the radius vertically (7.8 blocks); the spherical
        // distance check below then trims its corners.
        double radiusSqr = GRAVITY_WELL_RADIUS * GRAVITY_WELL_RADIUS;
        AABB bounds = new AABB(center, center).inflate(GRAVITY_WELL_RADIUS, GRAVITY_WELL_RADIUS * 0.65, GRAVITY_WELL_RADIUS);
        List<LivingEntity> targets = serverLevel.getEntitiesOfClass(LivingEntity.class, bounds, living ->
                living.isAlive() && living != this && !living.isSpectator() && !isAlliedTo(living) && !(living instanceof Stargazer)
        );

        for (LivingEntity living : targets) {
            double distanceSqr = living.distanceToSqr(center);
            // Entities exactly at the center are skipped, since they have no pull direction.
            if (distanceSqr > radiusSqr || distanceSqr <= EPSILON) {
                continue;
            }

            Vec3 pull = center.subtract(living.position());
            double distance = Math.sqrt(distanceSqr);
            // Pull strength rises toward the center but is clamped. At 6 blocks, strength 0.5
            // gives a factor of 0.0425, which on a 6-block offset pushes 0.255 per tick. At 1
            // block the clamp to 0.82 gives about 0.057 per tick. Upward push is capped at 0.04.
            double strength = Mth.clamp((GRAVITY_WELL_RADIUS - distance) / GRAVITY_WELL_RADIUS, 0.12, 0.82);
            Vec3 velocity = pull.scale(0.020 + strength * 0.045);
            living.push(velocity.x, Math.min(0.04, velocity.y + 0.018), velocity.z);
            // Marks the velocity change so the server sends it to the affected entity's client.
            living.hurtMarked = true;

            // The remaining-ticks test makes damage land every 20 ticks. Entities in the core
            // (2.35 blocks or closer) take 40 instead of 28, and those within 2.7 blocks are also
            // confused.
            boolean pulseDamageTick = gravityWellTicks > 0 && (gravityWellTicks % GRAVITY_WELL_DAMAGE_INTERVAL_TICKS == 0);
            boolean inCore = distance <= GRAVITY_WELL_CORE_RADIUS;
            if (pulseDamageTick) {
                float damage = GRAVITY_WELL_TICK_DAMAGE + (inCore ? GRAVITY_WELL_CORE_BONUS_DAMAGE : 0.0f);
                SplitDamageHelper.hurtHalfMagicHalfPhysicalFresh(
                        living,
                        serverLevel.damageSources().indirectMagic(this, this),
                        serverLevel.damageSources().mobAttack(this),
                        damage
                );
                living.addEffect(new MobEffectInstance(MobEffects.POISON, GRAVITY_WELL_DEBUFF_DURATION, 1, false, true, true));
                living.addEffect(new MobEffectInstance(ModEffects.RADIATION, GRAVITY_WELL_DEBUFF_DURATION, 2, false, true, true));
                if (distance <= 2.7) {
                    living.addEffect(new MobEffectInstance(ModEffects.CONFUSION, SHORT_CONFUSION_DURATION, 0, false, true, true));
                }
            }
        }

        if (gravityWellTicks == 0) {
            collapseGravityWell(serverLevel, center);
        }
    }

    /**
     * While this side runs the AI, it ignores the travel vector and moves by its own velocity,
     * then applies drag: 0.93 normally, 0.78 while hard casting. For example, 0.3 blocks per tick
     * falls to 0.279, or to 0.234 while casting.
     */
    @Override
    public void travel(Vec3 travelVector) {
        if (this.isEffectiveAi()) {
            this.move(MoverType.SELF, this.getDeltaMovement());
            double drag = isHardCasting() ? 0.78 : 0.93;
            this.setDeltaMovement(this.getDeltaMovement().scale(drag));
            return;
        }
        super.travel(travelVector);
    }

    /**
     * The extra slowness, poison, blindness and one flare stack are applied only when the vanilla
     * attack actually hurt a living target.
     */
    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hurt = super.doHurtTarget(target);
        if (hurt && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MELEE_SLOWNESS_DURATION, 0, false, true, true));
            living.addEffect(new MobEffectInstance(MobEffects.POISON, MELEE_POISON_DURATION, 0, false, true, true));
            living.addEffect(new MobEffectInstance(ModEffects.BLINDNESS, MELEE_BLINDNESS_DURATION, 0, false, true, true));
            FlareEffectHelper.applyStacks(living, 1, MELEE_FLARE_DURATION);
        }
        return hurt;
    }

    /**
     * Incoming damage is checked in order: shared boss immunity, then bulwark conversion, then a
     * teleport dodge roll, and only then normal damage. Damage amounts of zero or less skip the
     * bulwark and dodge checks.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (YetrealmBossEffectImmunity.shouldRejectIncomingDamage(this, source)) {
            return false;
        }
        if (amount > 0.0f && isStellarBulwarkActive()) {
            convertBulwarkDamageToHealing(amount);
            return false;
        }
        // Each incoming hit has a small chance to be evaded by teleporting away.
        if (amount > 0.0f && tryTeleportDodge(source)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    /**
     * Heals by the raw incoming amount, before any armor or resistance would reduce it. A
     * 300-damage hit during the bulwark therefore restores 300 health, capped at max health by
     * heal.
     */
    private void convertBulwarkDamageToHealing(float amount) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        Vec3 center = this.position().add(0.0, this.getBbHeight() * 0.58, 0.0);
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 2.1f, 0.72f);
        serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z, 28, 0.82, 0.58, 0.82, 0.12);
        serverLevel.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 16, 0.64, 0.44, 0.64, 0.055);
        this.heal(amount);
    }

    /**
     * A successful roll first retargets the attacker if it can be attacked. It then tries up to 16
     * spots in a cone facing away from the threat and teleports to the first spot inside the world
     * border. If every spot is outside the border, the hit is taken normally.
     */
    private boolean tryTeleportDodge(DamageSource source) {
        if (!(this.level() instanceof ServerLevel serverLevel) || this.random.nextFloat() >= TELEPORT_DODGE_CHANCE) {
            return false;
        }

        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity livingAttacker && canAttack(livingAttacker)) {
            this.setTarget(livingAttacker);
        }

        Vec3 origin = this.position();
        Vec3 away = getTeleportDodgeAwayVector(source, origin);
        double baseAngle = Math.atan2(away.z, away.x);

        for (int attempt = 0; attempt < TELEPORT_DODGE_ATTEMPTS; attempt++) {
            // The spread is ±0.675π (about ±121.5°) around the away direction, so spots mostly
            // land on the far side from the threat.
            double angle = baseAngle + (this.random.nextDouble() - 0.5D) * Math.PI * 1.35D;
            double distance = TELEPORT_DODGE_MIN_DISTANCE + this.random.nextDouble() * TELEPORT_DODGE_RANDOM_DISTANCE;
            double x = origin.x + Math.cos(angle) * distance;
            // The height is clamped so the whole hitbox stays at least one block inside the
            // world's build limits.
            double y = Mth.clamp(origin.y + (this.random.nextDouble() - 0.5D) * TELEPORT_DODGE_VERTICAL_RANGE,
                    serverLevel.getMinBuildHeight() + 1.0D,
                    serverLevel.getMaxBuildHeight() - this.getBbHeight() - 1.0D);
            double z = origin.z + Math.sin(angle) * distance;
            BlockPos targetPos = BlockPos.containing(x, y, z);

            // Only the world border is checked; the spot's blocks are not tested, since the boss
            // has no collision.
            if (!serverLevel.getWorldBorder().isWithinBounds(targetPos)) {
                continue;
            }

            spawnTeleportDodgeEffects(serverLevel, origin);
            this.teleportTo(x, y, z);
            this.setDeltaMovement(Vec3.ZERO);
            this.hurtMarked = true;
            spawnTeleportDodgeEffects(serverLevel, this.position());
            return true;
        }

        return false;
    }

    /**
     * Prefers the direct entity, such as a projectile, and falls back to the causing entity. The
     * direction is flattened to horizontal. If no threat is known or it is on the same vertical
     * line, a random horizontal direction is used.
     */
    private Vec3 getTeleportDodgeAwayVector(DamageSource source, Vec3 origin) {
        Entity threat = source.getDirectEntity();
        if (threat == null || threat == this) {
            threat = source.getEntity();
        }

        if (threat != null && threat != this) {
            Vec3 away = origin.subtract(threat.position()).multiply(1.0D, 0.0D, 1.0D);
            if (away.lengthSqr() > EPSILON) {
                return away.normalize();
            }
        }

        double angle = this.random.nextDouble() * Math.PI * 2.0D;
        return new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
    }

    private void spawnTeleportDodgeEffects(ServerLevel serverLevel, Vec3 center) {
        serverLevel.playSound(null, center.x, center.y, center.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.25f, 0.82f + this.random.nextFloat() * 0.12f);
        serverLevel.sendParticles(ParticleTypes.PORTAL, center.x, center.y + this.getBbHeight() * 0.5, center.z, 42, this.getBbWidth() * 0.45, this.getBbHeight() * 0.35, this.getBbWidth() * 0.45, 0.08);
        serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y + this.getBbHeight() * 0.5, center.z, 18, this.getBbWidth() * 0.35, this.getBbHeight() * 0.25, this.getBbWidth() * 0.35, 0.04);
    }

    /**
     * Debug previews never show a boss bar to new viewers.
     */
    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        if (!debugVisual) {
            this.bossEvent.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // Removal is unconditional; removing a player who was never added is harmless for a boss
        // event.
        this.bossEvent.removePlayer(player);
    }

    /**
     * Debug previews are left out of saves, so a preview cannot survive a reload with its debug
     * state lost.
     */
    @Override
    public boolean shouldBeSaved() {
        return !debugVisual && super.shouldBeSaved();
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean requiresCustomPersistence() {
        return true;
    }

    /**
     * Debug previews cannot be targeted by picking, such as crosshair selection.
     */
    @Override
    public boolean isPickable() {
        return !debugVisual && super.isPickable();
    }

    /**
     * Keeps the boss bar title in step with a renamed entity.
     */
    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        this.bossEvent.setName(this.getDisplayName());
    }

    /**
     * Saves every phase counter and locked position, so a skill that is mid-cast resumes after a
     * reload. The synched flags are rebuilt from these on load.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("StargazerMeleeCooldown", meleeCooldown);
        tag.putInt("StargazerMeteorCooldown", meteorCooldown);
        tag.putInt("StargazerControlCooldown", controlCooldown);
        tag.putInt("StargazerBulwarkCooldown", bulwarkCooldown);
        tag.putInt("StargazerLaserCooldown", laserCooldown);
        tag.putInt("StargazerGravityWellCooldown", gravityWellCooldown);
        tag.putInt("StargazerStaggerTicks", staggerTicks);
        tag.putInt("StargazerMeteorTelegraphTicks", meteorTelegraphTicks);
        tag.putInt("StargazerMeteorFollowups", meteorFollowupsRemaining);
        tag.putInt("StargazerMeteorFollowupDelay", meteorFollowupDelay);
        tag.putDouble("StargazerMeteorX", meteorCenter.x);
        tag.putDouble("StargazerMeteorY", meteorCenter.y);
        tag.putDouble("StargazerMeteorZ", meteorCenter.z);
        tag.putInt("StargazerBulwarkWarmupTicks", bulwarkWarmupTicks);
        tag.putInt("StargazerBulwarkTicks", bulwarkTicks);
        tag.putInt("StargazerLaserChargeTicks", laserChargeTicks);
        tag.putInt("StargazerLaserActiveTicks", laserActiveTicks);
        tag.putDouble("StargazerLaserFocusX", lockedLaserFocus.x);
        tag.putDouble("StargazerLaserFocusY", lockedLaserFocus.y);
        tag.putDouble("StargazerLaserFocusZ", lockedLaserFocus.z);
        tag.putDouble("StargazerLaserEndX", lockedBeamEnd.x);
        tag.putDouble("StargazerLaserEndY", lockedBeamEnd.y);
        tag.putDouble("StargazerLaserEndZ", lockedBeamEnd.z);
        tag.putInt("StargazerGravityWellTicks", gravityWellTicks);
        tag.putDouble("StargazerGravityWellX", gravityWellCenter.x);
        tag.putDouble("StargazerGravityWellY", gravityWellCenter.y);
        tag.putDouble("StargazerGravityWellZ", gravityWellCenter.z);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        meleeCooldown = tag.getInt("StargazerMeleeCooldown");
        // Missing cooldown keys restore the starting cooldowns; the other counters default to 0
        // through getInt, so a missing phase is simply idle.
        meteorCooldown = tag.contains("StargazerMeteorCooldown") ? tag.getInt("StargazerMeteorCooldown") : INITIAL_METEOR_COOLDOWN_TICKS;
        controlCooldown = tag.contains("StargazerControlCooldown") ? tag.getInt("StargazerControlCooldown") : INITIAL_CONTROL_COOLDOWN_TICKS;
        bulwarkCooldown = tag.contains("StargazerBulwarkCooldown") ? tag.getInt("StargazerBulwarkCooldown") : INITIAL_BULWARK_COOLDOWN_TICKS;
        laserCooldown = tag.contains("StargazerLaserCooldown") ? tag.getInt("StargazerLaserCooldown") : INITIAL_LASER_COOLDOWN_TICKS;
        gravityWellCooldown = tag.contains("StargazerGravityWellCooldown") ? tag.getInt("StargazerGravityWellCooldown") : INITIAL_GRAVITY_WELL_COOLDOWN_TICKS;
        staggerTicks = tag.getInt("StargazerStaggerTicks");
        meteorTelegraphTicks = tag.getInt("StargazerMeteorTelegraphTicks");
        meteorFollowupsRemaining = tag.getInt("StargazerMeteorFollowups");
        meteorFollowupDelay = tag.getInt("StargazerMeteorFollowupDelay");
        meteorCenter = new Vec3(tag.getDouble("StargazerMeteorX"), tag.getDouble("StargazerMeteorY"), tag.getDouble("StargazerMeteorZ"));
        bulwarkWarmupTicks = tag.getInt("StargazerBulwarkWarmupTicks");
        bulwarkTicks = tag.getInt("StargazerBulwarkTicks");
        laserChargeTicks = tag.getInt("StargazerLaserChargeTicks");
        laserActiveTicks = tag.getInt("StargazerLaserActiveTicks");
        lockedLaserFocus = new Vec3(tag.getDouble("StargazerLaserFocusX"), tag.getDouble("StargazerLaserFocusY"), tag.getDouble("StargazerLaserFocusZ"));
        lockedBeamEnd = new Vec3(tag.getDouble("StargazerLaserEndX"), tag.getDouble("StargazerLaserEndY"), tag.getDouble("StargazerLaserEndZ"));
        gravityWellTicks = tag.getInt("StargazerGravityWellTicks");
        gravityWellCenter = new Vec3(tag.getDouble("StargazerGravityWellX"), tag.getDouble("StargazerGravityWellY"), tag.getDouble("StargazerGravityWellZ"));
        // Rebuilds the synched flags and cast display from the loaded counters. The meteor and
        // gravity well display is restored by their own ticks on the next server tick.
        this.entityData.set(BULWARK_ACTIVE, bulwarkTicks > 0);
        if (bulwarkWarmupTicks > 0) {
            setVisualCast(SKILL_BULWARK, bulwarkWarmupTicks);
        } else if (bulwarkTicks > 0) {
            setVisualCast(SKILL_BULWARK, bulwarkTicks);
        }
        this.entityData.set(LASER_CHARGING, laserChargeTicks > 0);
        this.entityData.set(LASER_ACTIVE, laserActiveTicks > 0);
        syncLaserTargetVisual();
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // The Stargazer hovers and takes no fall damage.
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.AMETHYST_BLOCK_CHIME;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.AMETHYST_BLOCK_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.AMETHYST_BLOCK_BREAK;
    }

    /**
     * A 0 to 1 sine over about 35 ticks (2π / 0.18), with partialTick giving smooth frames between
     * ticks.
     */
    public float getAstralPulse(float partialTick) {
        return 0.5f + 0.5f * Mth.sin((this.tickCount + partialTick) * 0.18f);
    }

    public int getCurrentCastSkill() {
        return this.entityData.get(CAST_SKILL);
    }

    public int getCurrentCastTicks() {
        return this.entityData.get(CAST_TICKS);
    }

    public boolean isDebugVisual() {
        return debugVisual;
    }

    /**
     * Turns this entity into a preview and starts one named skill. The lifetime is raised to the
     * skill's minimum, so 20 requested for "laser" becomes 170. An unknown name, or a non-server
     * level, still switches on debug mode but returns 0. Otherwise it returns the applied
     * lifetime.
     */
    public int showDebugSkillVisual(String skillName, int lifetimeTicks) {
        int effectiveLifetime = Math.max(Math.max(1, lifetimeTicks), debugSkillMinimumLifetime(skillName));
        configureDebugVisual(effectiveLifetime);

        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return 0;
        }

        switch (skillName) {
            case "normal_attack" -> {
                this.setVisualCast(SKILL_NORMAL_ATTACK, 24);
                spawnNormalAttackDebugVisual(serverLevel);
            }
            case "meteor" -> {
                // The preview meteor lands 5.5 blocks ahead of the view direction, just above the
                // entity's feet height, instead of at a predicted target.
                meteorCenter = getDebugTargetPoint(5.5).add(0.0, 0.05, 0.0);
                meteorTelegraphTicks = METEOR_TELEGRAPH_TICKS;
                meteorFollowupsRemaining = METEOR_FOLLOWUPS;
                meteorFollowupDelay = 0;
                this.setVisualCast(SKILL_METEOR, METEOR_TELEGRAPH_TICKS);
                serverLevel.playSound(null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 2.0f, 0.72f);
            }
            case "control" -> {
                this.setVisualCast(SKILL_CONTROL, 50);
                Vec3 center = this.position().add(0.0, this.getBbHeight() * 0.56, 0.0);
                spawnAstralShockwave(serverLevel, center, CONTROL_RANGE * 0.45, 84);
                serverLevel.playSound(null, this.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.HOSTILE, 2.0f, 0.82f);
            }
            // startBulwark also sets bulwarkCooldown, which debug mode never uses.
            case "bulwark" -> {
                // Debug preview includes the anti-burst warning phase.
                startBulwark(serverLevel);
            }
            case "laser" -> {
                Vec3 origin = getServerLaserOrigin();
                Vec3 focus = getDebugTargetPoint(18.0).add(0.0, this.getBbHeight() * 0.35, 0.0);
                Vec3 direction = focus.subtract(origin);
                // If the focus is on top of the origin, the view vector is used instead. The
                // preview beam is only 24 blocks long, and damageLaserEntities skips debug
                // previews anyway.
                if (direction.lengthSqr() <= EPSILON) {
                    direction = this.getViewVector(1.0f);
                } else {
                    direction = direction.normalize();
                }
                laserChargeTicks = LASER_CHARGE_TICKS;
                laserActiveTicks = 0;
                lockedLaserFocus = focus;
                lockedBeamEnd = origin.add(direction.scale(24.0));
                syncLaserTargetVisual();
                this.setVisualCast(SKILL_LASER, laserChargeTicks);
                this.entityData.set(LASER_CHARGING, true);
                serverLevel.playSound(null, this.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 2.2f, 0.55f);
            }
            case "gravity_well" -> {
                gravityWellCenter = getDebugTargetPoint(5.0).add(0.0, 0.55, 0.0);
                gravityWellTicks = GRAVITY_WELL_DURATION_TICKS;
                syncGravityWellCenterVisual();
                this.setVisualCast(SKILL_GRAVITY_WELL, gravityWellTicks);
                warnGravityWellStart(serverLevel, gravityWellCenter);
            }
            default -> {
                return 0;
            }
        }

        return debugVisualLifetimeTicks;
    }

    public boolean isStellarBulwarkActive() {
        return this.entityData.get(BULWARK_ACTIVE);
    }

    public boolean isLaserCharging() {
        return this.entityData.get(LASER_CHARGING);
    }

    public boolean isAstralLaserActive() {
        return this.entityData.get(LASER_ACTIVE);
    }

    public Vec3 getLaserTargetPoint() {
        Vector3f target = this.entityData.get(LASER_TARGET);
        return new Vec3(target.x(), target.y(), target.z());
    }

    public boolean isGravityWellVisualActive() {
        return this.entityData.get(CAST_SKILL) == SKILL_GRAVITY_WELL && this.entityData.get(CAST_TICKS) > 0;
    }

    public int getGravityWellVisualTicks() {
        return isGravityWellVisualActive() ? this.entityData.get(CAST_TICKS) : 0;
    }

    public float getGravityWellVisualProgress(float partialTick) {
        if (!isGravityWellVisualActive()) {
            return 0.0f;
        }
        float remaining = Mth.clamp(this.entityData.get(CAST_TICKS) - partialTick, 0.0f, GRAVITY_WELL_DURATION_TICKS);
        return Mth.clamp(1.0f - remaining / GRAVITY_WELL_DURATION_TICKS, 0.0f, 1.0f);
    }

    public Vec3 getGravityWellVisualCenter() {
        Vector3f center = this.entityData.get(GRAVITY_WELL_CENTER);
        return new Vec3(center.x(), center.y(), center.z());
    }

    public Vec3 getLaserMuzzlePosition(float partialTick) {
        Vec3 base = this.getPosition(partialTick).add(0.0, this.getBbHeight() * 0.58, 0.0);
        Vec3 target = getLaserTargetPoint();
        Vec3 direction = target.subtract(base);
        if (direction.lengthSqr() <= EPSILON) {
            direction = this.getViewVector(partialTick);
        } else {
            direction = direction.normalize();
        }
        return base.add(direction.scale(1.05));
    }

    /** 0 for a name that is no skill. */
    public static int debugSkillMinimumLifetime(String skillName) {
        // Covers the full preview of each skill plus a margin. A meteor needs 40 + 2 × 14 + 30 =
        // 98 ticks, a bulwark 160, a laser 170 and a gravity well 130.
        return switch (skillName) {
            case "meteor" -> METEOR_TELEGRAPH_TICKS + METEOR_FOLLOWUPS * METEOR_FOLLOWUP_DELAY_TICKS + 30;
            case "bulwark" -> BULWARK_WARNING_TICKS + BULWARK_DURATION_TICKS + 20;
            case "laser" -> LASER_CHARGE_TICKS + LASER_ACTIVE_TICKS + 20;
            case "gravity_well" -> GRAVITY_WELL_DURATION_TICKS + 30;
            case "normal_attack" -> 40;
            case "control" -> 40;
            default -> 0;
        };
    }

    /**
     * Sets the entity up as a harmless, frozen preview and zeroes every cooldown and phase
     * counter, so no live skill keeps running into the preview. The lifetime is at least 1 tick.
     */
    private void configureDebugVisual(int lifetimeTicks) {
        this.debugVisual = true;
        this.debugVisualLifetimeTicks = Math.max(1, lifetimeTicks);
        this.setTarget(null);
        this.setNoAi(true);
        this.setSilent(true);
        this.setInvulnerable(true);
        this.setNoGravity(true);
        this.noPhysics = true;
        this.blocksBuilding = false;

        meleeCooldown = 0;
        meteorCooldown = 0;
        controlCooldown = 0;
        bulwarkCooldown = 0;
        laserCooldown = 0;
        gravityWellCooldown = 0;
        staggerTicks = 0;
        meteorTelegraphTicks = 0;
        meteorFollowupsRemaining = 0;
        meteorFollowupDelay = 0;
        bulwarkWarmupTicks = 0;
        bulwarkTicks = 0;
        laserChargeTicks = 0;
        laserActiveTicks = 0;
        gravityWellTicks = 0;

        this.entityData.set(CAST_SKILL, SKILL_NONE);
        this.entityData.set(CAST_TICKS, 0);
        this.entityData.set(BULWARK_ACTIVE, false);
        this.entityData.set(LASER_CHARGING, false);
        this.entityData.set(LASER_ACTIVE, false);
    }

    /**
     * Returns a point straight ahead on the horizontal plane. If the view is vertical, it falls
     * back to the body yaw direction, and then to +z.
     */
    private Vec3 getDebugTargetPoint(double distance) {
        Vec3 direction = this.getViewVector(1.0f).multiply(1.0, 0.0, 1.0);
        if (direction.lengthSqr() <= EPSILON) {
            direction = Vec3.directionFromRotation(0.0f, this.getYRot()).multiply(1.0, 0.0, 1.0);
        }
        if (direction.lengthSqr() <= EPSILON) {
            direction = new Vec3(0.0, 0.0, 1.0);
        }
        return this.position().add(direction.normalize().scale(distance));
    }

    /**
     * Draws a sweep arc of 11 points. The sideways offset is i × 0.34 (±1.7 blocks) and the reach
     * is 1.9 + (5 − |i|) × 0.16, so the arc bulges to 2.7 blocks in the middle and drops to 1.9 at
     * the ends.
     */
    private void spawnNormalAttackDebugVisual(ServerLevel serverLevel) {
        Vec3 origin = this.position().add(0.0, this.getBbHeight() * 0.58, 0.0);
        Vec3 forward = getDebugTargetPoint(1.0).subtract(this.position()).normalize();
        // A horizontal perpendicular to forward: (x, z) rotated by 90 degrees.
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.8f, 0.62f);

        for (int i = -5; i <= 5; i++) {
            double side = i * 0.34;
            double reach = 1.9 + (5 - Math.abs(i)) * 0.16;
            Vec3 point = origin.add(forward.scale(reach)).add(right.scale(side));
            // With a count of 0, the offset arguments act as a velocity direction scaled by the
            // speed argument, so each sweep particle drifts forward instead of scattering.
            serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, point.x, point.y, point.z, 0, forward.x * 0.08, 0.0, forward.z * 0.08, 1.0);
            serverLevel.sendParticles(ParticleTypes.END_ROD, point.x, point.y + 0.05, point.z, 2, 0.08, 0.04, 0.08, 0.012);
            serverLevel.sendParticles(ParticleTypes.GLOW, point.x, point.y + 0.02, point.z, 1, 0.08, 0.04, 0.08, 0.010);
        }

        spawnAstralShockwave(serverLevel, origin.add(forward.scale(2.1)).add(0.0, -0.2, 0.0), 2.8, 48);
    }

    /**
     * Hard casting blocks new skills and melee, and raises travel drag. The meteor telegraph and
     * gravity well are not part of it, and tryUseSkill checks the telegraph separately.
     */
    private boolean isHardCasting() {
        return staggerTicks > 0 || bulwarkWarmupTicks > 0 || bulwarkTicks > 0 || laserChargeTicks > 0 || laserActiveTicks > 0;
    }

    private void setVisualCast(int skill, int ticks) {
        this.entityData.set(CAST_SKILL, skill);
        this.entityData.set(CAST_TICKS, Math.max(0, ticks));
    }

    /**
     * Returns base plus a random value in [0, randomTicks); for 90 and 36 that is 90 to 125.
     */
    private int nextCooldown(int baseTicks, int randomTicks) {
        return baseTicks + (randomTicks > 0 ? this.random.nextInt(randomTicks) : 0);
    }

    /**
     * Locks the strike point at the target's predicted position about 0.72 seconds ahead. Moving
     * 0.2 blocks per tick along x puts the center 2.88 blocks ahead, raised to 0.45 of the
     * target's height.
     */
    private void startMeteorStrike(ServerLevel serverLevel, LivingEntity target) {
        meteorCenter = getPredictedTargetPoint(target, 0.72);
        meteorTelegraphTicks = METEOR_TELEGRAPH_TICKS;
        meteorFollowupsRemaining = METEOR_FOLLOWUPS;
        meteorFollowupDelay = 0;
        meteorCooldown = nextCooldown(METEOR_COOLDOWN_BASE_TICKS, METEOR_COOLDOWN_RANDOM_TICKS);
        setVisualCast(SKILL_METEOR, METEOR_TELEGRAPH_TICKS);
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 2.0f, 0.72f);
    }

    /**
     * Fires instantly, with no telegraph. Every valid living entity within 29 blocks, measured as
     * a sphere, that the boss can see takes 50 damage split 30% magic and 70% physical, plus five
     * debuffs.
     */
    private void castControlPulse(ServerLevel serverLevel, LivingEntity target) {
        controlCooldown = nextCooldown(CONTROL_COOLDOWN_BASE_TICKS, CONTROL_COOLDOWN_RANDOM_TICKS);
        setVisualCast(SKILL_CONTROL, 34);

        Vec3 center = this.position().add(0.0, this.getBbHeight() * 0.56, 0.0);
        spawnAstralShockwave(serverLevel, center, CONTROL_RANGE * 0.45, 84);
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.HOSTILE, 2.0f, 0.82f);

        // The box grows from the boss's own hitbox, 29 blocks horizontally and 15.95 vertically;
        // the squared distance test then trims it to a sphere.
        AABB bounds = this.getBoundingBox().inflate(CONTROL_RANGE, CONTROL_RANGE * 0.55, CONTROL_RANGE);
        for (LivingEntity living : serverLevel.getEntitiesOfClass(LivingEntity.class, bounds, this::canAffectWithBossSkill)) {
            if (living.distanceToSqr(this) > CONTROL_RANGE * CONTROL_RANGE || !this.hasLineOfSight(living)) {
                continue;
            }
            SplitDamageHelper.hurtThirtyMagicSeventyPhysicalFresh(
                    living,
                    serverLevel.damageSources().indirectMagic(this, this),
                    serverLevel.damageSources().mobAttack(this),
                    CONTROL_DAMAGE
            );
            living.addEffect(new MobEffectInstance(ModEffects.CONFUSION, CONTROL_CONFUSION_DURATION, 0, false, true, true));
            living.addEffect(new MobEffectInstance(ModEffects.BLINDNESS, CONTROL_DEBUFF_DURATION, 0, false, true, true));
            living.addEffect(new MobEffectInstance(MobEffects.DARKNESS, VANILLA_DARKNESS_DURATION, 0, false, true, true));
            living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, CONTROL_DEBUFF_DURATION, 0, false, true, true));
            living.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, CONTROL_DIG_SLOWDOWN_DURATION, 0, false, true, true));
        }
    }

    /**
     * Starts the 40-tick unprotected warning and puts the cooldown on hold from this moment;
     * tickBulwark calls activateBulwark when the warning ends.
     */
    private void startBulwark(ServerLevel serverLevel) {
        bulwarkWarmupTicks = BULWARK_WARNING_TICKS;
        bulwarkTicks = 0;
        bulwarkCooldown = nextCooldown(BULWARK_COOLDOWN_BASE_TICKS, BULWARK_COOLDOWN_RANDOM_TICKS);
        this.entityData.set(BULWARK_ACTIVE, false);
        setVisualCast(SKILL_BULWARK, BULWARK_WARNING_TICKS);
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 2.0f, 0.56f);

        Vec3 center = this.position().add(0.0, this.getBbHeight() * 0.58, 0.0);
        spawnAstralShockwave(serverLevel, center.add(0.0, -this.getBbHeight() * 0.5 + 0.14, 0.0), 3.1, 64);
        serverLevel.sendParticles(ParticleTypes.GLOW, center.x, center.y, center.z, 34, 0.75, 0.46, 0.75, 0.04);
    }

    /**
     * Besides the heal-on-hit flag, it also grants Resistance at amplifier 4 (level V) for the
     * same 100 ticks.
     */
    private void activateBulwark(ServerLevel serverLevel) {
        bulwarkTicks = BULWARK_DURATION_TICKS;
        this.entityData.set(BULWARK_ACTIVE, true);
        setVisualCast(SKILL_BULWARK, bulwarkTicks);
        this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, bulwarkTicks, 4, false, true, true));
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 2.4f, 0.52f);
        Vec3 center = this.position().add(0.0, this.getBbHeight() * 0.58, 0.0);
        spawnAstralShockwave(serverLevel, center.add(0.0, -this.getBbHeight() * 0.5 + 0.14, 0.0), 4.0, 84);
        serverLevel.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 44, 0.82, 0.58, 0.82, 0.075);
    }

    /**
     * Arms a 50-tick charge aimed at the target's upper body, 0.58 of its height, and shows the
     * cast. tickLaser keeps re-aiming during the charge.
     */
    private void startLaserCharge(ServerLevel serverLevel, LivingEntity target) {
        laserChargeTicks = LASER_CHARGE_TICKS;
        laserActiveTicks = 0;
        lockedLaserFocus = getTargetFocus(target);
        lockedBeamEnd = getServerLaserOrigin().add(lockedLaserFocus.subtract(getServerLaserOrigin()).normalize().scale(LASER_RANGE));
        syncLaserTargetVisual();
        laserCooldown = nextCooldown(LASER_COOLDOWN_BASE_TICKS, LASER_COOLDOWN_RANDOM_TICKS);
        setVisualCast(SKILL_LASER, LASER_CHARGE_TICKS);
        this.entityData.set(LASER_CHARGING, true);
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 2.2f, 0.55f);
    }

    /**
     * Centers the well on the target's predicted position about 0.42 seconds ahead, raised a
     * further 0.55 blocks.
     */
    private void startGravityWell(ServerLevel serverLevel, LivingEntity target) {
        gravityWellCenter = getPredictedTargetPoint(target, 0.42).add(0.0, 0.55, 0.0);
        gravityWellTicks = GRAVITY_WELL_DURATION_TICKS;
        gravityWellCooldown = nextCooldown(GRAVITY_WELL_COOLDOWN_BASE_TICKS, GRAVITY_WELL_COOLDOWN_RANDOM_TICKS);
        syncGravityWellCenterVisual();
        setVisualCast(SKILL_GRAVITY_WELL, gravityWellTicks);
        warnGravityWellStart(serverLevel, gravityWellCenter);
    }

    private void syncGravityWellCenterVisual() {
        this.entityData.set(GRAVITY_WELL_CENTER, new Vector3f((float) gravityWellCenter.x, (float) gravityWellCenter.y, (float) gravityWellCenter.z));
    }

    private void warnGravityWellStart(ServerLevel serverLevel, Vec3 center) {
        // Sound and particle warning when the well opens.
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 2.0f, 1.15f);
        serverLevel.playSound(null, center.x, center.y, center.z, SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.HOSTILE, 1.65f, 0.62f);
        serverLevel.playSound(null, center.x, center.y, center.z, SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.HOSTILE, 1.45f, 0.72f);
        serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y, center.z, 128, 1.15, 0.55, 1.15, 0.20);
        serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y + 0.18, center.z, 48, 1.2925000000000002, 0.14, 1.2925000000000002, 0.08);
        spawnGravityWellWarningParticles(serverLevel, center, GRAVITY_WELL_DURATION_TICKS);
    }

    /**
     * Draws 28 sparks in a rotating ring at 0.96 ± 0.025 of the pull radius, about 11.2 to 11.8
     * blocks, with an end rod on every fourth point. The ring marks the edge of the pull; its
     * phase advances as the well runs down.
     */
    private void spawnGravityWellWarningParticles(ServerLevel serverLevel, Vec3 center, int ticksLeft) {
        double progress = 1.0 - Mth.clamp(ticksLeft / (double) GRAVITY_WELL_DURATION_TICKS, 0.0, 1.0);
        double spin = this.tickCount * 0.065 + progress * Math.PI;
        int count = 28;
        for (int i = 0; i < count; i++) {
            double angle = spin + (i / (double) count) * Math.PI * 2.0;
            double radius = GRAVITY_WELL_RADIUS * (0.96 + Math.sin(progress * Math.PI + i * 0.7) * 0.025);
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            double vx = Math.cos(angle) * 0.035;
            double vz = Math.sin(angle) * 0.035;
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, center.y + 0.10, z, 0, vx, 0.012, vz, 1.0);
            if ((i & 3) == 0) {
                serverLevel.sendParticles(ParticleTypes.END_ROD, x, center.y + 0.26, z, 0, vx * 0.45, 0.030, vz * 0.45, 1.0);
            }
        }
    }

    /**
     * Shared filter for skill victims: alive, not this entity, not a spectator, not an ally and
     * not another Stargazer.
     */
    private boolean canAffectWithBossSkill(LivingEntity living) {
        return living.isAlive() && living != this && !living.isSpectator() && !isAlliedTo(living) && !(living instanceof Stargazer);
    }

    /**
     * Leads by the target's current per-tick velocity × leadScale × 20, treating leadScale as
     * seconds at 20 ticks per second. Only x and z are led; y is raised to 0.45 of the target's
     * height.
     */
    private Vec3 getPredictedTargetPoint(LivingEntity target, double leadScale) {
        Vec3 velocity = target.getDeltaMovement();
        return target.position().add(velocity.x * leadScale * 20.0, target.getBbHeight() * 0.45, velocity.z * leadScale * 20.0);
    }

    /**
     * Each follow-up lands 2.4 to 7.4 blocks in a random direction from the live target's
     * 0.35-second lead point, or from the main strike point once the target is gone.
     */
    private Vec3 getFollowupMeteorCenter() {
        LivingEntity target = this.getTarget();
        Vec3 base = target != null && target.isAlive() ? getPredictedTargetPoint(target, 0.35) : meteorCenter;
        double angle = this.random.nextDouble() * Math.PI * 2.0;
        double distance = 2.4 + this.random.nextDouble() * 5.0;
        return base.add(Math.cos(angle) * distance, 0.0, Math.sin(angle) * distance);
    }

    /**
     * The ring grows from 0.45 to 1.08 of the meteor radius as the telegraph runs down, and the
     * point count rises from 18 to 36. With 20 ticks left, the ring is about 3.33 blocks wide with
     * 27 points, and lava falls from 8 blocks up toward 4.
     */
    private void spawnMeteorTelegraph(ServerLevel serverLevel, Vec3 center, int ticksLeft) {
        double progress = 1.0 - ticksLeft / (double) METEOR_TELEGRAPH_TICKS;
        double ringRadius = Mth.lerp(progress, METEOR_RADIUS * 0.45, METEOR_RADIUS * 1.08);
        int count = 18 + (int) (progress * 18.0);
        for (int i = 0; i < count; i++) {
            double angle = (i / (double) count) * Math.PI * 2.0 + this.tickCount * 0.055;
            double x = center.x + Math.cos(angle) * ringRadius;
            double z = center.z + Math.sin(angle) * ringRadius;
            serverLevel.sendParticles(ParticleTypes.FLAME, x, center.y + 0.08, z, 0, 0.0, 0.028, 0.0, 1.0);
            if ((i & 3) == 0) {
                serverLevel.sendParticles(ParticleTypes.END_ROD, x, center.y + 0.18, z, 0, 0.0, 0.018, 0.0, 1.0);
            }
        }

        if ((ticksLeft & 3) == 0) {
            serverLevel.sendParticles(ParticleTypes.LAVA, center.x, center.y + 8.0 - progress * 4.0, center.z, 5, 0.34, 0.16, 0.34, 0.03);
        }
    }

    /**
     * The visuals always play. In live mode every valid entity inside the sphere takes falloff
     * magic damage. invulnerableTime is cleared first so a hit landing soon after another still
     * counts.
     */
    private void impactMeteor(ServerLevel serverLevel, Vec3 center, double radius, float damage) {
        serverLevel.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.5f, 0.72f);
        serverLevel.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y + 0.25, center.z, 4, 0.35, 0.25, 0.35, 0.04);
        serverLevel.sendParticles(ParticleTypes.LAVA, center.x, center.y + 0.55, center.z, 34, radius * 0.28, 0.55, radius * 0.28, 0.08);
        serverLevel.sendParticles(ParticleTypes.FLAME, center.x, center.y + 0.40, center.z, 70, radius * 0.55, 0.35, radius * 0.55, 0.12);
        spawnAstralShockwave(serverLevel, center.add(0.0, 0.25, 0.0), radius, 64);

        if (debugVisual) {
            // Debug meteor is visual only; real combat still uses the impact damage path.
            return;
        }

        AABB bounds = new AABB(center, center).inflate(radius, radius * 0.75, radius);
        for (LivingEntity living : serverLevel.getEntitiesOfClass(LivingEntity.class, bounds, this::canAffectWithBossSkill)) {
            double distanceSqr = living.distanceToSqr(center);
            if (distanceSqr > radius * radius) {
                continue;
            }
            // Falloff is 1.16 − d/r clamped to [0.35, 1]. For the 80-damage meteor that means full
            // damage within 0.16 of the radius, 52.8 at half the radius, and 28 at the edge.
            float falloffDamage = damage * (float) Mth.clamp(1.16 - Math.sqrt(distanceSqr) / radius, 0.35, 1.0);
            living.invulnerableTime = 0;
            if (living.hurt(serverLevel.damageSources().indirectMagic(this, this), falloffDamage)) {
                Vec3 push = living.position().subtract(center);
                if (push.lengthSqr() > EPSILON) {
                    push = push.normalize().scale(0.58);
                    living.push(push.x, 0.24, push.z);
                    living.hurtMarked = true;
                }
            }
            // The flare stacks and other debuffs are applied even when the hurt call returned
            // false; only the knockback depends on the hit landing.
            FlareEffectHelper.applyStacks(living, 3, METEOR_FLARE_DURATION);
            living.addEffect(new MobEffectInstance(MobEffects.POISON, METEOR_POISON_DURATION, 0, false, true, true));
            living.addEffect(new MobEffectInstance(ModEffects.BLINDNESS, METEOR_BLINDNESS_DURATION, 0, false, true, true));
            living.addEffect(new MobEffectInstance(ModEffects.RADIATION, METEOR_RADIATION_DURATION, 2, false, true, true));
        }
    }

    /**
     * The beam starts at 0.58 of the boss's height, the same height used for target focus.
     */
    private Vec3 getServerLaserOrigin() {
        return this.position().add(0.0, this.getBbHeight() * 0.58, 0.0);
    }

    private static Vec3 getTargetFocus(LivingEntity target) {
        return target.position().add(0.0, target.getBbHeight() * 0.58, 0.0);
    }

    /**
     * Steers the beam from its current direction toward the live target's focus, or toward the old
     * focus if the target is gone, by at most about 1.15 degrees per tick. Then it rebuilds the
     * focus and far end along that direction and turns the body to face it.
     */
    private void updateTrackedLaser(ServerLevel serverLevel) {
        Vec3 origin = getServerLaserOrigin();
        LivingEntity target = this.getTarget();
        Vec3 desiredFocus = target != null && target.isAlive() ? getTargetFocus(target) : lockedLaserFocus;

        // Falls back to the focus, then to the view vector, so a zero beam end, as after a fresh
        // load, still gives a usable direction.
        Vec3 currentDirection = lockedBeamEnd.subtract(origin);
        if (currentDirection.lengthSqr() <= EPSILON) {
            currentDirection = lockedLaserFocus.subtract(origin);
        }
        if (currentDirection.lengthSqr() <= EPSILON) {
            currentDirection = this.getViewVector(1.0f);
        }
        Vec3 desiredDirection = desiredFocus.subtract(origin);
        if (desiredDirection.lengthSqr() <= EPSILON) {
            desiredDirection = currentDirection;
        }

        currentDirection = currentDirection.normalize();
        desiredDirection = desiredDirection.normalize();
        double dot = Mth.clamp(currentDirection.dot(desiredDirection), -1.0, 1.0);
        double angle = Math.acos(dot);
        // Limit how far the beam can turn per tick.
        Vec3 steeredDirection;
        if (angle <= LASER_TRACKING_TURN_RADIANS) {
            steeredDirection = desiredDirection;
        } else {
            // Linear interpolation of the two unit vectors at fraction limit/angle, then
            // renormalized. For a 10° gap this turns about 1.15°. For wider gaps it turns less,
            // about 0.74° at 90°, so it never exceeds the limit.
            steeredDirection = currentDirection.lerp(desiredDirection, LASER_TRACKING_TURN_RADIANS / angle);
            if (steeredDirection.lengthSqr() <= EPSILON) {
                steeredDirection = desiredDirection;
            } else {
                steeredDirection = steeredDirection.normalize();
            }
        }

        // The focus stays at the target's distance, capped at 128, so the look control aims at the
        // target's depth while the damage segment runs the full range.
        lockedLaserFocus = origin.add(steeredDirection.scale(Math.min(LASER_RANGE, origin.distanceTo(desiredFocus))));
        lockedBeamEnd = origin.add(steeredDirection.scale(LASER_RANGE));
        syncLaserTargetVisual();

        this.getLookControl().setLookAt(lockedLaserFocus.x, lockedLaserFocus.y, lockedLaserFocus.z, 80.0f, 80.0f);
        Vec3 toFocus = lockedLaserFocus.subtract(this.position());
        if (toFocus.horizontalDistanceSqr() > EPSILON) {
            // Minecraft yaw from a direction: a target along +z gives 0° and one along +x gives
            // −90°. Body, head and rotation are set together so the model turns at once.
            float targetYaw = -(float) Math.atan2(toFocus.x, toFocus.z) * Mth.RAD_TO_DEG;
            this.setYRot(targetYaw);
            this.yBodyRot = targetYaw;
            this.yHeadRot = targetYaw;
        }
    }

    private void syncLaserTargetVisual() {
        Vec3 target = lockedBeamEnd.lengthSqr() > EPSILON ? lockedBeamEnd : lockedLaserFocus;
        this.entityData.set(LASER_TARGET, new Vector3f((float) target.x, (float) target.y, (float) target.z));
    }

    /**
     * Draws a charge ring 1.15 blocks in front of the origin toward the locked focus. The ring
     * widens from 0.32 to 0.92 blocks over the 50-tick charge.
     */
    private void spawnLaserChargeParticles(ServerLevel serverLevel) {
        Vec3 origin = getServerLaserOrigin();
        Vec3 target = lockedLaserFocus;
        if (target.lengthSqr() <= EPSILON) {
            target = origin.add(this.getViewVector(1.0f).scale(8.0));
        }
        Vec3 direction = target.subtract(origin);
        if (direction.lengthSqr() <= EPSILON) {
            direction = this.getViewVector(1.0f);
        } else {
            direction = direction.normalize();
        }

        Vec3 muzzle = origin.add(direction.scale(1.15));
        double charge = LASER_CHARGE_TICKS - laserChargeTicks;
        double radius = 0.32 + charge * 0.012;
        spawnOrbitParticles(serverLevel, muzzle, radius, 16, ParticleTypes.END_ROD);
        serverLevel.sendParticles(ParticleTypes.GLOW, muzzle.x, muzzle.y, muzzle.z, 6, 0.10, 0.10, 0.10, 0.02);
    }

    private void spawnLaserActiveParticles(ServerLevel serverLevel) {
        Vec3 origin = getServerLaserOrigin();
        Vec3 end = lockedBeamEnd;
        Vec3 line = end.subtract(origin);
        if (line.lengthSqr() <= EPSILON) {
            return;
        }

        Vec3 direction = line.normalize();
        Vec3 muzzle = origin.add(direction.scale(1.15));
        serverLevel.sendParticles(ParticleTypes.END_ROD, muzzle.x, muzzle.y, muzzle.z, 3, 0.10, 0.10, 0.10, 0.01);

        if ((this.tickCount & 3) == 0) {
            Vec3 sample = origin.add(direction.scale(6.0 + this.random.nextDouble() * 18.0));
            serverLevel.sendParticles(ParticleTypes.GLOW, sample.x, sample.y, sample.z, 2, 0.16, 0.16, 0.16, 0.0);
        }
    }

    /**
     * Damages every valid entity whose hitbox center lies within the beam's reach of the segment
     * from origin to the far end. No block check is made along the segment.
     */
    private void damageLaserEntities(ServerLevel serverLevel) {
        if (debugVisual) {
            // Debug laser is a view-aligned beam; it never scans for or damages live entities.
            return;
        }

        Vec3 start = getServerLaserOrigin();
        Vec3 end = lockedBeamEnd;
        Vec3 line = end.subtract(start);
        if (line.lengthSqr() <= EPSILON) {
            return;
        }

        List<LivingEntity> hits = serverLevel.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(start, end).inflate(LASER_RADIUS, LASER_RADIUS, LASER_RADIUS),
                this::canAffectWithBossSkill
        );

        Vec3 push = line.normalize().scale(0.22);
        for (LivingEntity hit : hits) {
            // The reach grows with the victim's size: for a 0.6-wide, 1.8-tall player it is 1.26 +
            // max(0.312, 0.288) = 1.572 blocks.
            double radius = LASER_RADIUS + Math.max(hit.getBbWidth() * 0.52, hit.getBbHeight() * 0.16);
            if (distanceToSegmentSqr(hit.getBoundingBox().getCenter(), start, end) > radius * radius) {
                continue;
            }
            // The knockback along the beam applies only when the split damage landed, but the five
            // debuffs and the flare stack are applied either way.
            if (SplitDamageHelper.hurtThirtyMagicSeventyPhysicalFresh(
                    hit,
                    serverLevel.damageSources().indirectMagic(this, this),
                    serverLevel.damageSources().mobAttack(this),
                    LASER_DAMAGE
            )) {
                hit.push(push.x, 0.04, push.z);
                hit.hurtMarked = true;
            }
            hit.addEffect(new MobEffectInstance(ModEffects.RADIATION, LASER_DEBUFF_DURATION, 6, false, true, true));
            hit.addEffect(new MobEffectInstance(ModEffects.BLINDNESS, LASER_DEBUFF_DURATION, 0, false, true, true));
            hit.addEffect(new MobEffectInstance(MobEffects.DARKNESS, VANILLA_DARKNESS_DURATION, 0, false, true, true));
            hit.addEffect(new MobEffectInstance(MobEffects.POISON, LASER_POISON_DURATION, 0, false, true, true));
            FlareEffectHelper.applyStacks(hit, 1, LASER_DEBUFF_DURATION);
        }
    }

    /**
     * Plays the burst at the center, then in live mode deals 120 split damage plus 3 per block
     * inside the 8.64-block collapse radius, capped at 20 extra. A victim at the center takes 140,
     * one 5 blocks out about 130.9, and one at the edge 120.
     */
    private void collapseGravityWell(ServerLevel serverLevel, Vec3 center) {
        serverLevel.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.0f, 0.48f);
        spawnAstralShockwave(serverLevel, center, GRAVITY_WELL_RADIUS * 0.85, 110);
        serverLevel.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 2, 0.22, 0.18, 0.22, 0.01);

        if (debugVisual) {
            // Debug collapse keeps the animation timing without applying collapse damage.
            return;
        }

        double collapseRadius = GRAVITY_WELL_RADIUS * 0.72;
        AABB bounds = new AABB(center, center).inflate(collapseRadius);
        for (LivingEntity living : serverLevel.getEntitiesOfClass(LivingEntity.class, bounds, this::canAffectWithBossSkill)) {
            double distance = Math.sqrt(living.distanceToSqr(center));
            if (distance > collapseRadius) {
                continue;
            }
            float damage = GRAVITY_WELL_COLLAPSE_DAMAGE + (float) Mth.clamp((collapseRadius - distance) * 3.0, 0.0, GRAVITY_WELL_COLLAPSE_BONUS_DAMAGE);
            SplitDamageHelper.hurtHalfMagicHalfPhysicalFresh(
                    living,
                    serverLevel.damageSources().indirectMagic(this, this),
                    serverLevel.damageSources().mobAttack(this),
                    damage
            );
            living.addEffect(new MobEffectInstance(ModEffects.CONFUSION, GRAVITY_WELL_DEBUFF_DURATION / 4, 0, false, true, true));
            living.addEffect(new MobEffectInstance(ModEffects.RADIATION, GRAVITY_WELL_COLLAPSE_DEBUFF_DURATION, 4, false, true, true));
            living.addEffect(new MobEffectInstance(MobEffects.POISON, GRAVITY_WELL_COLLAPSE_DEBUFF_DURATION, 1, false, true, true));
        }
    }

    /**
     * Places count particles evenly on a flat ring and sends each one outward with a count of 0,
     * so the offset acts as its velocity. A glow particle goes at every second point.
     */
    private void spawnAstralShockwave(ServerLevel serverLevel, Vec3 center, double radius, int count) {
        for (int i = 0; i < count; i++) {
            double angle = (i / (double) count) * Math.PI * 2.0;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            double vx = Math.cos(angle) * 0.05;
            double vz = Math.sin(angle) * 0.05;
            serverLevel.sendParticles(ParticleTypes.END_ROD, x, center.y + 0.08, z, 0, vx, 0.012, vz, 1.0);
            if ((i & 1) == 0) {
                serverLevel.sendParticles(ParticleTypes.GLOW, x, center.y + 0.12, z, 0, vx * 0.55, 0.006, vz * 0.55, 1.0);
            }
        }
    }

    /**
     * Draws count particles on a ring that spins 0.115 radians per tick, with each point bobbing
     * vertically by up to ±0.35 on its own phase.
     */
    private void spawnOrbitParticles(ServerLevel serverLevel, Vec3 center, double radius, int count, ParticleOptions particle) {
        double spin = this.tickCount * 0.115;
        for (int i = 0; i < count; i++) {
            double angle = spin + (i / (double) count) * Math.PI * 2.0;
            double wave = Math.sin(spin * 0.7 + i * 0.9) * 0.35;
            double x = center.x + Math.cos(angle) * radius;
            double y = center.y + wave;
            double z = center.z + Math.sin(angle) * radius;
            serverLevel.sendParticles(particle, x, y, z, 0, 0.0, 0.006, 0.0, 1.0);
        }
    }

    /**
     * Squared distance from a point to the closest point of the segment, with the projection
     * clamped to the ends. For example, from 0 to (10,0,0): the point (4,3,0) gives 9, and
     * (−2,1,0) clamps to the start and gives 5. A segment of near-zero length falls back to
     * distance from the start.
     */
    private static double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.subtract(start);
        double lengthSqr = segment.lengthSqr();
        if (lengthSqr <= EPSILON) {
            return point.distanceToSqr(start);
        }
        double t = Mth.clamp(point.subtract(start).dot(segment) / lengthSqr, 0.0, 1.0);
        Vec3 closest = start.add(segment.scale(t));
        return point.distanceToSqr(closest);
    }

    /**
     * Runs while a live target exists. It holds both movement and look, so the idle hover cannot
     * interfere, and each tick it faces, orbits, tries one skill and tries melee.
     */
    private class StargazerBossCombatGoal extends Goal {
        private StargazerBossCombatGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = Stargazer.this.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            return this.canUse();
        }

        @Override
        public void tick() {
            LivingEntity target = Stargazer.this.getTarget();
            if (target == null || !target.isAlive()) {
                return;
            }

            // While staggered, charging or firing the laser, the boss slows by 0.84 per tick
            // instead of orbiting, and stays aimed at the locked laser focus so the look control
            // does not pull the beam off.
            if (Stargazer.this.staggerTicks > 0 || Stargazer.this.isLaserCharging() || Stargazer.this.isAstralLaserActive()) {
                Stargazer.this.setDeltaMovement(Stargazer.this.getDeltaMovement().scale(0.84));
                if (Stargazer.this.isLaserCharging() || Stargazer.this.isAstralLaserActive()) {
                    Vec3 focus = Stargazer.this.lockedLaserFocus.lengthSqr() > EPSILON ? Stargazer.this.lockedLaserFocus : getTargetFocus(target);
                    Stargazer.this.getLookControl().setLookAt(focus.x, focus.y, focus.z, 70.0f, 70.0f);
                }
                return;
            }

            Stargazer.this.getLookControl().setLookAt(target, 45.0f, 45.0f);
            orbitTarget(target);

            if (Stargazer.this.level() instanceof ServerLevel serverLevel) {
                tryUseSkill(serverLevel, target);
            }
            tryMelee(target);
        }

        /**
         * Faces the target, then sets a move target on a slowly breathing circle around it, one
         * turn per about 121 ticks (2π / 0.052). Adding getId to time puts separate bosses at
         * different points on the circle.
         */
        private void orbitTarget(LivingEntity target) {
            Vec3 toTarget = target.position().subtract(Stargazer.this.position());
            if (toTarget.horizontalDistanceSqr() > EPSILON) {
                float targetYaw = -(float) Math.atan2(toTarget.x, toTarget.z) * Mth.RAD_TO_DEG;
                Stargazer.this.setYRot(targetYaw);
                Stargazer.this.yBodyRot = targetYaw;
                Stargazer.this.yHeadRot = targetYaw;
            }

            float time = Stargazer.this.tickCount + Stargazer.this.getId() * 0.37f;
            double radius = (ORBIT_RADIUS + Mth.sin(time * 0.07f) * 1.2f) * 0.88;
            Vec3 orbit = new Vec3(Mth.cos(time * 0.052f), 0.0, Mth.sin(time * 0.052f)).scale(radius);
            Vec3 hoverPoint = target.position().add(orbit).add(0.0, target.getBbHeight() * 0.85 + HOVER_HEIGHT + Mth.sin(time * 0.09f) * 0.45f, 0.0);
            Stargazer.this.moveControl.setWantedPosition(hoverPoint.x, hoverPoint.y, hoverPoint.z, 0.48);
        }

        /**
         * Only one skill starts per tick, checked in this priority order: gravity well within 62
         * blocks, laser within 128 with line of sight, meteor within 72, control within 29, then
         * bulwark at any range. Nothing starts while hard casting or during a meteor telegraph.
         */
        private void tryUseSkill(ServerLevel serverLevel, LivingEntity target) {
            if (Stargazer.this.isHardCasting() || Stargazer.this.meteorTelegraphTicks > 0) {
                return;
            }

            double distanceSqr = Stargazer.this.distanceToSqr(target);
            if (Stargazer.this.gravityWellCooldown <= 0 && distanceSqr <= 62.0 * 62.0) {
                Stargazer.this.startGravityWell(serverLevel, target);
                return;
            }
            if (Stargazer.this.laserCooldown <= 0 && distanceSqr <= LASER_RANGE * LASER_RANGE && Stargazer.this.hasLineOfSight(target)) {
                Stargazer.this.startLaserCharge(serverLevel, target);
                return;
            }
            if (Stargazer.this.meteorCooldown <= 0 && distanceSqr <= 72.0 * 72.0) {
                Stargazer.this.startMeteorStrike(serverLevel, target);
                return;
            }
            if (Stargazer.this.controlCooldown <= 0 && distanceSqr <= CONTROL_RANGE * CONTROL_RANGE) {
                Stargazer.this.castControlPulse(serverLevel, target);
                return;
            }
            if (Stargazer.this.bulwarkCooldown <= 0) {
                Stargazer.this.startBulwark(serverLevel);
            }
        }

        /**
         * Reach is measured between entity positions as 3.35 plus the target's width, 3.95 for a
         * 0.6-wide player. The cooldown is set before the swing, so a missed hit still waits 15
         * ticks.
         */
        private void tryMelee(LivingEntity target) {
            if (Stargazer.this.meleeCooldown > 0 || Stargazer.this.isHardCasting()) {
                return;
            }

            double distanceSqr = Stargazer.this.distanceToSqr(target);
            double meleeReach = 3.35 + target.getBbWidth();
            if (distanceSqr <= meleeReach * meleeReach) {
                Stargazer.this.meleeCooldown = MELEE_COOLDOWN_TICKS;
                Stargazer.this.doHurtTarget(target);
            }
        }
    }

    /**
     * A one-shot goal for wandering: with no target and no pending move, there is a 1 in 12 chance
     * each check to pick a nearby point. The goal then ends at once and leaves the movement to the
     * move control.
     */
    private class IdleHoverGoal extends Goal {
        private IdleHoverGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return Stargazer.this.getTarget() == null
                    && !Stargazer.this.moveControl.hasWanted()
                    && Stargazer.this.random.nextInt(12) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            return false;
        }

        @Override
        public void start() {
            // x and z land within ±5 blocks; y lands between −2.1 and +3.9 blocks, so wandering
            // drifts slightly upward on average.
            Stargazer.this.moveControl.setWantedPosition(
                    Stargazer.this.getX() + (Stargazer.this.random.nextDouble() - 0.5) * 10.0,
                    Stargazer.this.getY() + (Stargazer.this.random.nextDouble() - 0.35) * 6.0,
                    Stargazer.this.getZ() + (Stargazer.this.random.nextDouble() - 0.5) * 10.0,
                    IDLE_SPEED
            );
        }
    }

    /**
     * A flying move control that adds acceleration toward the wanted point instead of setting a
     * speed. Drag is applied separately in travel, and movement stops once the boss is within 0.25
     * blocks of the point.
     */
    private static class StargazerMoveControl extends MoveControl {
        private final Mob mob;

        private StargazerMoveControl(Mob mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public void tick() {
            if (this.operation != Operation.MOVE_TO) {
                return;
            }

            Vec3 offset = new Vec3(this.wantedX - mob.getX(), this.wantedY - mob.getY(), this.wantedZ - mob.getZ());
            double distance = offset.length();
            if (distance < 0.25) {
                this.operation = Operation.WAIT;
                mob.setDeltaMovement(mob.getDeltaMovement().scale(0.7));
                return;
            }

            // The speed factor scales with the movement-speed attribute relative to its base of
            // 0.135, but never drops below 0.65, so slowness cannot stop the boss from moving.
            double speedFactor = Math.max(0.65, mob.getAttributeValue(Attributes.MOVEMENT_SPEED) / BASE_MOVEMENT_SPEED);
            mob.setDeltaMovement(mob.getDeltaMovement().add(offset.scale(this.speedModifier * MOVE_ACCELERATION * speedFactor / distance)));
            Vec3 velocity = mob.getDeltaMovement();
            // With a target, the combat goal controls facing; only when idle does the boss turn
            // toward its own velocity.
            if (mob.getTarget() == null && velocity.horizontalDistanceSqr() > EPSILON) {
                mob.setYRot(-(float) Math.atan2(velocity.x, velocity.z) * Mth.RAD_TO_DEG);
                mob.yBodyRot = mob.getYRot();
                mob.yHeadRot = mob.getYRot();
            }
        }
    }
}
