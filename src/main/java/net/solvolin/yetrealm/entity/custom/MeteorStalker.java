/*
 * Defines a hovering monster that flies with gravity and physics switched off, steers by pushing
 * its own velocity toward a wanted point, and on death splits into smaller, stronger copies until
 * the third stage. The split stage lives in synced entity data, so setSplitStage drives both size
 * (getVisualScale, refreshDimensions) and base attributes (applyStageStats), and both are
 * reapplied after spawning or loading. An optional guard area, a center block and radius usually
 * taken from a nearby crater, fences the stalker in. Each server tick aiStep resolves that area,
 * counts down the return cooldown and runs maintainMeteorGuardArea, which drops targets and steers
 * the stalker back when it strays. The attack goal, the wander goal and the return logic share one
 * move control and the meteorGuardReturning flag, which decides whether a pending move may be
 * replaced.
 */
package net.solvolin.yetrealm.entity.custom;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.effect.RadiationHelper;
import net.solvolin.yetrealm.entity.AncientSpawnRules;
import net.solvolin.yetrealm.entity.MeteorStalkerRadiationZones;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.worldgen.AncientCraterLocator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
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
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class MeteorStalker extends Monster {
    /**
     * Applied on each successful hit through RadiationHelper; 20 * 60 * 60 = 72000 ticks, one hour
     * at 20 ticks per second.
     */
    public static final int RADIATION_DURATION_TICKS = 20 * 60 * 60;
    /**
     * 6000 ticks, five minutes, of Mining Fatigue per hit.
     */
    private static final int MINING_FATIGUE_DURATION_TICKS = 20 * 60 * 5;
    /**
     * Synced so clients can resize the hitbox in onSyncedDataUpdated; setSplitStage keeps it
     * within 0..MAX_SPLIT_STAGE.
     */
    private static final EntityDataAccessor<Integer> SPLIT_STAGE = SynchedEntityData.defineId(MeteorStalker.class, EntityDataSerializers.INT);
    private static final String SPLIT_STAGE_TAG = "CosmicBacteriaStage";
    private static final String METEOR_GUARDIAN_TAG = "AncientMeteorGuardian";
    private static final String METEOR_GUARD_CENTER_X_TAG = "AncientMeteorGuardCenterX";
    private static final String METEOR_GUARD_CENTER_Y_TAG = "AncientMeteorGuardCenterY";
    private static final String METEOR_GUARD_CENTER_Z_TAG = "AncientMeteorGuardCenterZ";
    private static final String METEOR_GUARD_RADIUS_TAG = "AncientMeteorGuardRadius";
    private static final int MAX_SPLIT_STAGE = 2;
    private static final double BASE_MAX_HEALTH = 100.0;
    private static final double BASE_ATTACK_DAMAGE = 30.0;
    private static final double STAGE_ONE_ATTACK_DAMAGE = 20.0;
    private static final double STAGE_TWO_ATTACK_DAMAGE = 48.0;
    private static final double BASE_ARMOR = 30.0;
    private static final double BASE_MOVEMENT_SPEED = 0.52;
    /**
     * Serves both as the minimum guard radius and as the padding added to a crater's ejecta
     * radius.
     */
    private static final double METEOR_GUARD_RADIUS_PADDING = 6.0;
    /**
     * Buffers are added to the guard radius or the ceiling: 4 beyond the radius starts an idle
     * return, 14 beyond it or 6 above the ceiling forces a return on every tick, and a target more
     * than 8 outside or 2 above the ceiling is dropped.
     */
    private static final double METEOR_GUARD_RETURN_BUFFER = 4.0;
    private static final double METEOR_GUARD_HARD_RETURN_BUFFER = 14.0;
    private static final double METEOR_GUARD_CHASE_BUFFER = 8.0;
    /**
     * The ceiling is the center's Y plus 24; with a center at Y 64 it sits at 88, and a hard
     * breach starts above 94.
     */
    private static final double METEOR_GUARD_MAX_HEIGHT_ABOVE_CENTER = 24.0;
    private static final double METEOR_GUARD_HARD_HEIGHT_BUFFER = 6.0;
    private static final double METEOR_GUARD_CHASE_HEIGHT_BUFFER = 2.0;
    /**
     * Hover targets sit between 1.25 and 8.25 blocks above the ground, capped at the ceiling.
     */
    private static final double METEOR_GUARD_HOVER_HEIGHT = 7.0;
    private static final int METEOR_GUARD_CHECK_INTERVAL_TICKS = 40;
    private static final int METEOR_GUARD_TARGET_CHECK_INTERVAL_TICKS = 20;
    private static final int METEOR_GUARD_AREA_RESOLVE_INTERVAL_TICKS = 100;
    private static final int METEOR_GUARD_RETURN_TARGET_COOLDOWN_TICKS = 60;
    private static final int COSMIC_BACTERIA_WANDER_CHANCE_INTERVAL = 40;
    /**
     * Marks a stalker to be fenced to a crater; its center and radius may only be filled in later
     * by ensureMeteorGuardArea.
     */
    private boolean meteorStructureGuardian;
    @Nullable
    private BlockPos meteorGuardCenter;
    private double meteorGuardRadius;
    /**
     * Ticks left before moveBackInsideMeteorGuardArea may choose a new return point; set to 60 on
     * each pick and counted down in aiStep.
     */
    private int meteorGuardReturnTargetCooldown;
    /**
     * True while the move control heads for a return point; cleared on arrival or when the attack
     * or wander goal takes over, which lets a forced return replace their target during the
     * cooldown.
     */
    private boolean meteorGuardReturning;

    public MeteorStalker(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        // The custom move control turns setWantedPosition calls into velocity, and travel then
        // applies that velocity directly.
        this.moveControl = new CosmicBacteriaMoveControl(this);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.xpReward = 38;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, BASE_ATTACK_DAMAGE)
                .add(Attributes.ARMOR, BASE_ARMOR)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.65)
                .add(Attributes.MOVEMENT_SPEED, BASE_MOVEMENT_SPEED)
                .add(Attributes.FOLLOW_RANGE, 72.0);
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, spawnData);
        this.applyStageStats();
        // Stage attributes change max health, so health is refilled afterwards; split children
        // depend on this because they call finalizeSpawn after their stage is set.
        this.setHealth(this.getMaxHealth());
        return data;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SPLIT_STAGE, 0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new CosmicBacteriaAttackGoal());
        this.goalSelector.addGoal(2, new CosmicBacteriaWanderGoal());
        // Retaliation outranks seeking the nearest player, and that search needs line of sight.
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        if (level instanceof ServerLevelAccessor serverLevel) {
            // Natural spawns defer to AncientSpawnRules whenever the accessor is a server-level
            // one; otherwise the Monster default applies.
            return AncientSpawnRules.canSpawnMeteorStalker(this.getType(), serverLevel, spawnType, this.blockPosition(), this.getRandom());
        }
        return super.checkSpawnRules(level, spawnType);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Reasserted every tick, not only in the constructor, so a change made elsewhere lasts at
        // most one tick.
        this.setNoGravity(true);
        this.noPhysics = true;
        // Clients only emit particles, on about 45% of ticks, and return; all guard-area logic
        // runs on the server.
        if (this.level().isClientSide) {
            if (this.random.nextFloat() < 0.45F) {
                this.level().addParticle(ParticleTypes.END_ROD, this.getRandomX(0.45), this.getRandomY(), this.getRandomZ(0.45), (this.random.nextDouble() - 0.5) * 0.02, 0.01, (this.random.nextDouble() - 0.5) * 0.02);
            }
            return;
        }
        // Order matters: the area is resolved before it is enforced, and the cooldown is
        // decremented before maintainMeteorGuardArea reads it.
        this.ensureMeteorGuardArea();
        if (this.meteorGuardReturnTargetCooldown > 0) {
            this.meteorGuardReturnTargetCooldown--;
        }
        this.maintainMeteorGuardArea();
        // With no target and no pending move, velocity loses 8% per tick horizontally and 20% more
        // vertically, plus a sine bob of at most 0.005; adding the entity id shifts the phase so
        // stalkers do not bob in step.
        if (this.getTarget() == null && !this.moveControl.hasWanted()) {
            Vec3 drift = this.getDeltaMovement().scale(0.92);
            double bob = Math.sin((this.tickCount + this.getId()) * 0.12) * 0.005;
            this.setDeltaMovement(drift.x, drift.y * 0.8 + bob, drift.z);
        }
        if (this.horizontalCollision) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.08, 0.0));
        }
    }

    @Override
    public void travel(Vec3 travelVector) {
        // On the server the stalker moves only by its own velocity, which then loses 4% per tick;
        // a constant push of 0.042 per tick from the move control therefore settles at roughly 24
        // times that, about 1 block per tick.
        if (this.isEffectiveAi()) {
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().scale(0.96));
        } else {
            super.travel(travelVector);
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hurt = super.doHurtTarget(target);
        // Effects are added only when the hit landed and the target is a living entity; Mining
        // Fatigue uses amplifier 1, which is level II.
        if (hurt && target instanceof LivingEntity living) {
            RadiationHelper.applyStackingRadiation(living, RADIATION_DURATION_TICKS);
            living.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, MINING_FATIGUE_DURATION_TICKS, 1, false, true, true));
        }
        return hurt;
    }

    @Override
    public void die(DamageSource damageSource) {
        // The radiation zone, sized by the current visual scale, and the children are both spawned
        // before super.die runs.
        if (!this.level().isClientSide && this.level() instanceof ServerLevel serverLevel) {
            MeteorStalkerRadiationZones.spawn(serverLevel, this.position(), this.getVisualScale());
            this.spawnSplitChildren(serverLevel);
        }
        super.die(damageSource);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effectInstance) {
        // Radiation is refused outright; every other effect follows the normal rules.
        if (effectInstance.getEffect().value() == ModEffects.RADIATION.value()) {
            return false;
        }
        return super.canBeAffected(effectInstance);
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // The hitbox shrinks with the stage to 1.0, 0.72 or 0.46 of the base size.
        return super.getDefaultDimensions(pose).scale(this.getVisualScale());
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Stage changes reach clients through synced data, so the hitbox is recomputed here as
        // well as in applyStageStats.
        if (SPLIT_STAGE.equals(key)) {
            this.refreshDimensions();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt(SPLIT_STAGE_TAG, this.getSplitStage());
        tag.putBoolean(METEOR_GUARDIAN_TAG, this.meteorStructureGuardian);
        // The area is written only once it is resolved; a guardian without one is saved with just
        // the flag and resolves again after loading.
        if (this.hasMeteorGuardArea()) {
            tag.putInt(METEOR_GUARD_CENTER_X_TAG, this.meteorGuardCenter.getX());
            tag.putInt(METEOR_GUARD_CENTER_Y_TAG, this.meteorGuardCenter.getY());
            tag.putInt(METEOR_GUARD_CENTER_Z_TAG, this.meteorGuardCenter.getZ());
            tag.putDouble(METEOR_GUARD_RADIUS_TAG, this.meteorGuardRadius);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.setSplitStage(tag.getInt(SPLIT_STAGE_TAG));
        this.meteorStructureGuardian = tag.getBoolean(METEOR_GUARDIAN_TAG);
        // Tag type 3 is int and 6 is double; all four values must be present, otherwise the area
        // is cleared rather than half restored.
        if (tag.contains(METEOR_GUARD_CENTER_X_TAG, 3) && tag.contains(METEOR_GUARD_CENTER_Y_TAG, 3) &&
                tag.contains(METEOR_GUARD_CENTER_Z_TAG, 3) && tag.contains(METEOR_GUARD_RADIUS_TAG, 6)) {
            this.meteorGuardCenter = new BlockPos(
                    tag.getInt(METEOR_GUARD_CENTER_X_TAG),
                    tag.getInt(METEOR_GUARD_CENTER_Y_TAG),
                    tag.getInt(METEOR_GUARD_CENTER_Z_TAG)
            );
            // The radius is raised to at least 6, matching setMeteorGuardArea.
            this.meteorGuardRadius = Math.max(METEOR_GUARD_RADIUS_PADDING, tag.getDouble(METEOR_GUARD_RADIUS_TAG));
        } else {
            this.meteorGuardCenter = null;
            this.meteorGuardRadius = 0.0;
        }
        // Resolves a missing area for guardians, then reapplies stage attributes so the base
        // values match the loaded stage.
        this.ensureMeteorGuardArea();
        this.applyStageStats();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SLIME_SQUISH;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.SLIME_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SLIME_DEATH;
    }

    public int getSplitStage() {
        return this.entityData.get(SPLIT_STAGE);
    }

    public void setSplitStage(int splitStage) {
        // Clamps into 0..2, so 5 becomes 2 and -1 becomes 0.
        this.entityData.set(SPLIT_STAGE, Math.max(0, Math.min(MAX_SPLIT_STAGE, splitStage)));
    }

    public float getVisualScale() {
        return switch (this.getSplitStage()) {
            case 1 -> 0.72F;
            case 2 -> 0.46F;
            default -> 1.0F;
        };
    }

    public boolean isMeteorStructureGuardian() {
        return this.meteorStructureGuardian;
    }

    /**
     * Clearing the flag also drops the area, so a non-guardian never keeps fencing itself in.
     */
    public void setMeteorStructureGuardian(boolean meteorStructureGuardian) {
        this.meteorStructureGuardian = meteorStructureGuardian;
        if (!meteorStructureGuardian) {
            this.meteorGuardCenter = null;
            this.meteorGuardRadius = 0.0;
        }
    }

    /**
     * Also marks the stalker as a guardian, and a radius of 3 is raised to 6; the center is stored
     * through immutable(), so later changes to a mutable position passed in cannot move the area.
     */
    public void setMeteorGuardArea(BlockPos center, double radius) {
        this.meteorStructureGuardian = true;
        this.meteorGuardCenter = center.immutable();
        this.meteorGuardRadius = Math.max(METEOR_GUARD_RADIUS_PADDING, radius);
    }

    /**
     * Stage 1 gives 58 health, 20 damage, 21.6 armor and 0.546 speed; stage 2 gives 32 health, 48
     * damage, 13.5 armor and 0.5824 speed. Only base values change, so current health is untouched
     * until finalizeSpawn refills it.
     */
    private void applyStageStats() {
        int stage = this.getSplitStage();
        double healthFactor = switch (stage) {
            case 1 -> 0.58;
            case 2 -> 0.32;
            default -> 1.0;
        };
        double attackDamage = switch (stage) {
            case 1 -> STAGE_ONE_ATTACK_DAMAGE;
            case 2 -> STAGE_TWO_ATTACK_DAMAGE;
            default -> BASE_ATTACK_DAMAGE;
        };
        double armorFactor = switch (stage) {
            case 1 -> 0.72;
            case 2 -> 0.45;
            default -> 1.0;
        };
        double speedFactor = switch (stage) {
            case 1 -> 1.05;
            case 2 -> 1.12;
            default -> 1.0;
        };
        this.setBaseAttribute(Attributes.MAX_HEALTH, BASE_MAX_HEALTH * healthFactor);
        this.setBaseAttribute(Attributes.ATTACK_DAMAGE, attackDamage);
        this.setBaseAttribute(Attributes.ARMOR, Math.max(1.0, BASE_ARMOR * armorFactor));
        this.setBaseAttribute(Attributes.MOVEMENT_SPEED, BASE_MOVEMENT_SPEED * speedFactor);
        this.refreshDimensions();
    }

    /**
     * A missing attribute is skipped instead of failing.
     */
    private void setBaseAttribute(Holder<Attribute> attribute, double value) {
        AttributeInstance instance = this.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    /**
     * Stages 0 and 1 split into 2 or 3 children one stage higher, so one full-size stalker can end
     * as up to 9 of the smallest; stage 2 leaves none.
     */
    private void spawnSplitChildren(ServerLevel level) {
        if (this.getSplitStage() >= MAX_SPLIT_STAGE) {
            return;
        }

        int childCount = 2 + this.random.nextInt(2);
        LivingEntity inheritedTarget = this.getTarget();
        for (int i = 0; i < childCount; i++) {
            MeteorStalker child = ModEntities.METEOR_STALKER.get().create(level);
            // A failed create only costs that child, and the loop carries on.
            if (child == null) {
                continue;
            }

            // Scatters children up to 0.9 blocks sideways and 0.25 to 0.85 blocks above the
            // parent.
            child.moveTo(
                    this.getX() + (this.random.nextDouble() - 0.5) * 1.8,
                    this.getY() + 0.25 + this.random.nextDouble() * 0.6,
                    this.getZ() + (this.random.nextDouble() - 0.5) * 1.8,
                    this.getYRot(),
                    this.getXRot()
            );
            child.setSplitStage(this.getSplitStage() + 1);
            // Stage and area are set before finalizeSpawn, so the stats and health it applies
            // belong to the new stage.
            child.copyMeteorGuardAreaFrom(this);
            child.finalizeSpawn(level, level.getCurrentDifficultyAt(child.blockPosition()), MobSpawnType.EVENT, null);
            // Initial burst of up to 0.14 sideways on each axis and 0.12 to 0.22 upward.
            child.setDeltaMovement((this.random.nextDouble() - 0.5) * 0.28, 0.12 + this.random.nextDouble() * 0.10, (this.random.nextDouble() - 0.5) * 0.28);
            // Children take over the parent's living target instead of searching anew.
            if (inheritedTarget != null && inheritedTarget.isAlive()) {
                child.setTarget(inheritedTarget);
            }
            level.addFreshEntity(child);
        }
    }

    /**
     * A parent flagged as guardian but with no resolved area yields a non-guardian child, which
     * then never looks for a crater itself.
     */
    private void copyMeteorGuardAreaFrom(MeteorStalker parent) {
        if (parent.hasMeteorGuardArea()) {
            this.setMeteorGuardArea(parent.meteorGuardCenter, parent.meteorGuardRadius);
        } else {
            this.setMeteorStructureGuardian(false);
        }
    }

    /**
     * Both a center and a positive radius are needed; every guard check treats a missing area as
     * no restriction.
     */
    private boolean hasMeteorGuardArea() {
        return this.meteorGuardCenter != null && this.meteorGuardRadius > 0.0;
    }

    private void ensureMeteorGuardArea() {
        // Runs only for guardians still lacking an area, on the first ticks and then once per 100
        // staggered ticks, which limits the crater lookup to those ticks.
        if (!this.meteorStructureGuardian || this.hasMeteorGuardArea() || !this.shouldRunMeteorGuardAreaResolve()) {
            return;
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            AncientCraterLocator.CraterSpec crater = AncientCraterLocator.findNearestInfluencingCrater(serverLevel, this.getBlockX(), this.getBlockZ());
            if (crater != null) {
                // The center keeps the stalker's current Y rather than a crater height, so the
                // 24-block ceiling is measured from where it stood; the radius is the ejecta
                // radius plus 6.
                this.setMeteorGuardArea(
                        new BlockPos(crater.centerX(), this.getBlockY(), crater.centerZ()),
                        crater.ejectaRadius() + METEOR_GUARD_RADIUS_PADDING
                );
            }
        }
    }

    /**
     * Works in three tiers. A hard breach is checked on every tick and wins; otherwise, on 40-tick
     * staggered checks, a target outside the chase zone is dropped, and an idle stalker beyond the
     * soft buffer or above the ceiling heads back.
     */
    private void maintainMeteorGuardArea() {
        if (!this.hasMeteorGuardArea()) {
            return;
        }

        LivingEntity target = this.getTarget();
        boolean hardOutsideGuardArea = this.isOutsideMeteorGuardArea(METEOR_GUARD_HARD_RETURN_BUFFER, METEOR_GUARD_HARD_HEIGHT_BUFFER);
        if (!hardOutsideGuardArea && !this.shouldRunMeteorGuardCheck()) {
            return;
        }
        if (hardOutsideGuardArea) {
            if (target != null) {
                this.setTarget(null);
            }
            // A forced refresh is asked for only when a target was just dropped, so during its
            // cooldown any pending move is kept through repeated hard-breach ticks.
            this.moveBackInsideMeteorGuardArea(1.20, target != null);
            this.dampenMeteorGuardEscapeVelocity();
            return;
        }
        if (target != null) {
            if (!this.canChaseTargetInsideMeteorGuardArea(target)) {
                this.setTarget(null);
                this.moveBackInsideMeteorGuardArea(1.15, true);
                this.dampenMeteorGuardEscapeVelocity();
            }
            // A target still inside the chase zone means no return, even if the stalker itself has
            // drifted past the soft buffer.
            return;
        }

        if (this.isOutsideMeteorGuardArea(METEOR_GUARD_RETURN_BUFFER, 0.0)) {
            this.moveBackInsideMeteorGuardArea(1.0);
            this.dampenMeteorGuardEscapeVelocity();
        }
    }

    /**
     * Outside means beyond the radius plus extraRadius horizontally or above the ceiling plus
     * extraHeight; being below the center never counts as outside.
     */
    private boolean isOutsideMeteorGuardArea(double extraRadius, double extraHeight) {
        return this.hasMeteorGuardArea()
                && (!this.isWithinMeteorGuardArea(this.getX(), this.getZ(), extraRadius)
                || this.isAboveMeteorGuardCeiling(this.getY(), extraHeight));
    }

    private boolean isWithinMeteorGuardArea(double x, double z, double extraRadius) {
        if (!this.hasMeteorGuardArea()) {
            return true;
        }

        double allowedRadius = this.meteorGuardRadius + extraRadius;
        // Compared squared: radius 20 with extra 4 allows up to 576, so a point 24 blocks from the
        // center is still inside.
        return this.horizontalDistanceToGuardCenterSqr(x, z) <= allowedRadius * allowedRadius;
    }

    private double horizontalDistanceToGuardCenterSqr(double x, double z) {
        if (this.meteorGuardCenter == null) {
            return 0.0;
        }
        // Distances are measured from the middle of the center block, hence the 0.5.
        double dx = x - (this.meteorGuardCenter.getX() + 0.5);
        double dz = z - (this.meteorGuardCenter.getZ() + 0.5);
        return dx * dx + dz * dz;
    }

    private void moveBackInsideMeteorGuardArea(double speed) {
        this.moveBackInsideMeteorGuardArea(speed, false);
    }

    private void moveBackInsideMeteorGuardArea(double speed, boolean forceRefreshTarget) {
        // A new return point is skipped while the cooldown runs and a move is pending, unless the
        // call is forced and the pending move is not already a return; a forced call thus replaces
        // a chase or wander target but never another return.
        if (this.meteorGuardReturnTargetCooldown > 0 && this.moveControl.hasWanted() && (this.meteorGuardReturning || !forceRefreshTarget)) {
            return;
        }

        // Returns aim near the center rather than at the edge of the disc.
        Vec3 guardTarget = this.selectMeteorGuardHoverTarget(true);
        if (guardTarget != null) {
            this.moveControl.setWantedPosition(guardTarget.x, guardTarget.y, guardTarget.z, speed);
            this.meteorGuardReturnTargetCooldown = METEOR_GUARD_RETURN_TARGET_COOLDOWN_TICKS;
            this.meteorGuardReturning = true;
        }
    }

    private boolean shouldRunMeteorGuardAreaResolve() {
        // A tickCount of at most 1 lets a newly created stalker resolve at once instead of waiting
        // for its staggered slot.
        return this.tickCount <= 1 || this.isStaggeredTick(METEOR_GUARD_AREA_RESOLVE_INTERVAL_TICKS);
    }

    private boolean shouldRunMeteorGuardCheck() {
        return this.isStaggeredTick(METEOR_GUARD_CHECK_INTERVAL_TICKS);
    }

    private boolean shouldRunMeteorGuardTargetCheck() {
        return this.isStaggeredTick(METEOR_GUARD_TARGET_CHECK_INTERVAL_TICKS);
    }

    // Offsets by entity id so periodic checks of different stalkers fall on different ticks.
    private boolean isStaggeredTick(int interval) {
        // With interval 40, id 50 and tickCount 30, (30 + 50) mod 40 is 0, so that tick runs;
        // floorMod keeps the result non-negative, and intervals of 1 or less run every tick.
        return interval <= 1 || Math.floorMod(this.tickCount + this.getId(), interval) == 0;
    }

    private boolean canChaseTargetInsideMeteorGuardArea(LivingEntity target) {
        if (!this.hasMeteorGuardArea()) {
            return true;
        }

        // Chase zone: the target may be up to 8 blocks beyond the radius and up to 2 above the
        // ceiling.
        return this.isWithinMeteorGuardArea(target.getX(), target.getZ(), METEOR_GUARD_CHASE_BUFFER)
                && !this.isAboveMeteorGuardCeiling(target.getY(), METEOR_GUARD_CHASE_HEIGHT_BUFFER);
    }

    private boolean isAboveMeteorGuardCeiling(double y, double extraHeight) {
        return this.hasMeteorGuardArea()
                && y > this.meteorGuardCenter.getY() + METEOR_GUARD_MAX_HEIGHT_ABOVE_CENTER + extraHeight;
    }

    private double clampToMeteorGuardCeiling(double y) {
        if (!this.hasMeteorGuardArea()) {
            return y;
        }

        return Math.min(y, this.meteorGuardCenter.getY() + METEOR_GUARD_MAX_HEIGHT_ABOVE_CENTER);
    }

    /**
     * Acts only above the ceiling: horizontal speed drops by 14% and vertical speed is forced to
     * at least 0.08 downward, so a return cannot keep climbing.
     */
    private void dampenMeteorGuardEscapeVelocity() {
        if (!this.isAboveMeteorGuardCeiling(this.getY(), 0.0)) {
            return;
        }

        Vec3 velocity = this.getDeltaMovement();
        this.setDeltaMovement(velocity.x * 0.86, Math.min(velocity.y, -0.08), velocity.z * 0.86);
    }

    @Nullable
    private Vec3 selectMeteorGuardHoverTarget(boolean nearCenter) {
        if (!this.hasMeteorGuardArea()) {
            return null;
        }

        // Radius 20 gives maxRadius 18; near the center the distance stays below min(6, 6.3) = 6,
        // otherwise it is the square root of a uniform draw times 18, which spreads points evenly
        // over the disc, kept at least 2 out. Radius 6 gives maxRadius 4 and near-center distances
        // below 1.4.
        double maxRadius = Math.max(3.0, this.meteorGuardRadius - 2.0);
        double distance = nearCenter
                ? this.random.nextDouble() * Math.min(6.0, maxRadius * 0.35)
                : Math.sqrt(this.random.nextDouble()) * maxRadius;
        if (!nearCenter && maxRadius > 5.0) {
            distance = Math.max(2.0, distance);
        }

        double angle = this.random.nextDouble() * Math.PI * 2.0;
        double targetX = this.meteorGuardCenter.getX() + 0.5 + Math.cos(angle) * distance;
        double targetZ = this.meteorGuardCenter.getZ() + 0.5 + Math.sin(angle) * distance;
        // Ground height is read at the chosen column, and this heightmap ignores leaves.
        int groundY = this.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, net.minecraft.util.Mth.floor(targetX), net.minecraft.util.Mth.floor(targetZ));
        double minHoverY = groundY + 1.25;
        // If the ceiling lies below the ground-based minimum, maxHoverY falls back to that
        // minimum, so the clamp range never inverts and the point may sit above the ceiling.
        double maxHoverY = Math.max(minHoverY, this.clampToMeteorGuardCeiling(minHoverY + METEOR_GUARD_HOVER_HEIGHT));
        // Stays within 2 blocks of the current height when the range allows it.
        double desiredY = this.getY() + (this.random.nextDouble() - 0.5) * 4.0;
        return new Vec3(targetX, Mth.clamp(desiredY, minHoverY, maxHoverY), targetZ);
    }

    /**
     * Guardians wander anywhere in their disc; others pick a point within 5 blocks sideways and 3
     * vertically of where they are.
     */
    private Vec3 selectIdleHoverTarget() {
        Vec3 guardTarget = this.selectMeteorGuardHoverTarget(false);
        if (guardTarget != null) {
            return guardTarget;
        }
        return new Vec3(
                this.getX() + (this.random.nextDouble() - 0.5) * 10.0,
                this.getY() + (this.random.nextDouble() - 0.5) * 6.0,
                this.getZ() + (this.random.nextDouble() - 0.5) * 10.0
        );
    }

    /**
     * Replaces walking with thrust: in MOVE_TO it adds a push toward the wanted point each tick
     * and turns the body to face its velocity.
     */
    class CosmicBacteriaMoveControl extends MoveControl {
        CosmicBacteriaMoveControl(MeteorStalker bacteria) {
            super(bacteria);
        }

        @Override
        public void tick() {
            if (this.operation != Operation.MOVE_TO) {
                return;
            }

            Vec3 offset = new Vec3(this.wantedX - MeteorStalker.this.getX(), this.wantedY - MeteorStalker.this.getY(), this.wantedZ - MeteorStalker.this.getZ());
            double distance = offset.length();
            // Within 0.25 blocks the move ends, velocity is cut by 30% and any return is marked
            // finished, so wandering and idle drift can resume.
            if (distance < 0.25) {
                this.operation = Operation.WAIT;
                MeteorStalker.this.setDeltaMovement(MeteorStalker.this.getDeltaMovement().scale(0.7));
                MeteorStalker.this.meteorGuardReturning = false;
                return;
            }

            // The push per tick is speedModifier × 0.03 × speed ratio along the unit offset: the
            // attack speed of 1.4 gives 0.042 at stage 0 and about 0.047 at stage 2, and a ratio
            // below 0.65, as from slowness, is floored there.
            double movementSpeedFactor = Math.max(0.65, MeteorStalker.this.getAttributeValue(Attributes.MOVEMENT_SPEED) / BASE_MOVEMENT_SPEED);
            MeteorStalker.this.setDeltaMovement(MeteorStalker.this.getDeltaMovement().add(offset.scale(this.speedModifier * 0.03 * movementSpeedFactor / distance)));
            Vec3 velocity = MeteorStalker.this.getDeltaMovement();
            // Yaw follows horizontal velocity only above 0.01 blocks per tick; 57.295776 converts
            // radians to degrees.
            if (velocity.horizontalDistanceSqr() > 0.0001) {
                MeteorStalker.this.setYRot(-(float) Math.atan2(velocity.x, velocity.z) * 57.295776F);
                MeteorStalker.this.yBodyRot = MeteorStalker.this.getYRot();
                MeteorStalker.this.yHeadRot = MeteorStalker.this.getYRot();
            }
        }
    }

    /**
     * Chases and strikes the current target while holding both the move and look flags, so
     * wandering cannot run alongside it.
     */
    class CosmicBacteriaAttackGoal extends Goal {
        private int attackCooldown;

        CosmicBacteriaAttackGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * With no canContinueToUse override, the goal keeps running as long as this holds.
         */
        @Override
        public boolean canUse() {
            LivingEntity target = MeteorStalker.this.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public void tick() {
            LivingEntity target = MeteorStalker.this.getTarget();
            if (target == null) {
                return;
            }

            // Every 20 staggered ticks the chase zone is checked here too, twice as often as in
            // maintainMeteorGuardArea, and an out-of-zone target is dropped with a forced return.
            if (MeteorStalker.this.shouldRunMeteorGuardTargetCheck() && !MeteorStalker.this.canChaseTargetInsideMeteorGuardArea(target)) {
                MeteorStalker.this.setTarget(null);
                MeteorStalker.this.moveBackInsideMeteorGuardArea(1.15, true);
                return;
            }

            MeteorStalker.this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            // Clearing the flag marks the pending move as a chase, so a later forced return may
            // replace it.
            MeteorStalker.this.meteorGuardReturning = false;
            // Aims at 65% of the target's height, never above the ceiling, and is re-issued every
            // tick so the push tracks a moving target.
            MeteorStalker.this.moveControl.setWantedPosition(
                    target.getX(),
                    MeteorStalker.this.clampToMeteorGuardCeiling(target.getY() + target.getBbHeight() * 0.65),
                    target.getZ(),
                    1.4
            );
            if (this.attackCooldown > 0) {
                this.attackCooldown--;
            }

            // Reach is 2.4 plus the target's width, compared squared: a 0.6-wide player gives 3.0,
            // so hits land within a squared distance of 9.0, at most one per 18 ticks, and the
            // first hit needs no wait.
            double attackReach = 2.4 + target.getBbWidth();
            if (this.attackCooldown <= 0 && MeteorStalker.this.distanceToSqr(target) <= attackReach * attackReach) {
                this.attackCooldown = 18;
                MeteorStalker.this.doHurtTarget(target);
            }
        }
    }

    /**
     * One-shot goal: with no target and no pending move it fires on about 1 in 40 checks, hands a
     * hover point to the move control at speed 0.95 and ends at once, leaving the move control to
     * finish the trip.
     */
    class CosmicBacteriaWanderGoal extends Goal {
        CosmicBacteriaWanderGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return MeteorStalker.this.getTarget() == null
                    && !MeteorStalker.this.moveControl.hasWanted()
                    && MeteorStalker.this.random.nextInt(COSMIC_BACTERIA_WANDER_CHANCE_INTERVAL) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            return false;
        }

        @Override
        public void start() {
            Vec3 wanderTarget = MeteorStalker.this.selectIdleHoverTarget();
            // Marks the move as not a return, so a later forced return can replace it.
            MeteorStalker.this.meteorGuardReturning = false;
            MeteorStalker.this.moveControl.setWantedPosition(wanderTarget.x, wanderTarget.y, wanderTarget.z, 0.95);
        }
    }
}
