// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;

/** A living entity with goals, a target, controls and navigation; the AI runs its goals each server tick. */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    protected int xpReward;
    public int ambientSoundTime;
    private LivingEntity target;
    private boolean persistenceRequired, noAi, aggressive, canPickUpLoot, leftHanded;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() { return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0); }

    protected void registerGoals() {}
    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    public LookControl getLookControl() { return lookControl; }
    public MoveControl getMoveControl() { return moveControl; }
    public JumpControl getJumpControl() { return jumpControl; }
    public PathNavigation getNavigation() { return navigation; }
    public Sensing getSensing() { return sensing; }
    /** Turns body and head straight toward the entity, at most the given degrees per call. */
    public void lookAt(Entity entity, float maxYRotIncrease, float maxXRotIncrease) {
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        double dy = entity.getEyeY() - getEyeY();
        float yaw = (float) (net.minecraft.util.Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float pitch = (float) (-(net.minecraft.util.Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0 / Math.PI)));
        setXRot(getXRot() + net.minecraft.util.Mth.clamp(net.minecraft.util.Mth.wrapDegrees(pitch - getXRot()), -maxXRotIncrease, maxXRotIncrease));
        setYRot(getYRot() + net.minecraft.util.Mth.clamp(net.minecraft.util.Mth.wrapDegrees(yaw - getYRot()), -maxYRotIncrease, maxYRotIncrease));
        yHeadRot = getYRot();
    }
    /** Called when the mob has eaten (grazing). */
    public void ate() {}

    public LivingEntity getTarget() { return target; }
    /** NeoForge: LivingChangeTargetEvent may replace the new target or cancel the change. */
    public void setTarget(LivingEntity t) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent(
                this, t, net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent.LivingTargetType.MOB_TARGET));
        if (!event.isCanceled()) target = event.getNewAboutToBeSetTarget();
    }
    public boolean isAggressive() { return aggressive; }
    public void setAggressive(boolean b) { aggressive = b; }
    @Override public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean b) { noAi = b; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean requiresCustomPersistence() { return isPassenger(); }
    public boolean removeWhenFarAway(double distSqr) { return true; }
    public boolean canPickUpLoot() { return canPickUpLoot; }
    public void setCanPickUpLoot(boolean b) { canPickUpLoot = b; }
    public boolean isLeftHanded() { return leftHanded; }
    public void setLeftHanded(boolean b) { leftHanded = b; }
    @Override public HumanoidArm getMainArm() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    protected float getEquipmentDropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085F); }
    public float getPathfindingMalus(PathType t) { return pathfindingMalus.getOrDefault(t, t.getMalus()); }
    public void setPathfindingMalus(PathType t, float v) { pathfindingMalus.put(t, v); }
    public int getMaxSpawnClusterSize() { return 4; }
    public boolean isMaxGroupSizeReached(int size) { return false; }
    public int getMaxHeadXRot() { return 40; }
    public int getMaxHeadYRot() { return 75; }
    public int getHeadRotSpeed() { return 10; }
    public void setZza(float v) { zza = v; }
    public void setYya(float v) { yya = v; }
    public void setXxa(float v) { xxa = v; }
    @Override public void setSpeed(float s) { super.setSpeed(s); setZza(s); }
    public boolean isWithinRestriction() { return isWithinRestriction(blockPosition()); }
    public boolean isWithinRestriction(BlockPos p) { return restrictRadius == -1.0F || restrictCenter.distSqr(p) < restrictRadius * restrictRadius; }
    public void restrictTo(BlockPos p, int r) { restrictCenter = p; restrictRadius = r; }
    public BlockPos getRestrictCenter() { return restrictCenter; }
    public float getRestrictRadius() { return restrictRadius; }
    public boolean hasRestriction() { return restrictRadius != -1.0F; }
    public void clearRestriction() { restrictRadius = -1.0F; }
    /** NeoForge: the category this mob counts under when spawning. */
    public MobCategory getClassification(boolean forSpawnCount) { return getType().getCategory(); }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data) {
        if (getAttributes().hasAttribute(Attributes.FOLLOW_RANGE)) {
            var inst = getAttribute(Attributes.FOLLOW_RANGE);
            if (inst != null) inst.addOrUpdateTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    net.minecraft.resources.ResourceLocation.withDefaultNamespace("random_spawn_bonus"), random.triangle(0.0, 0.11485), net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        setLeftHanded(random.nextFloat() < 0.05F);
        return data;
    }
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType reason) { return true; }
    /**
     * Always true in this stub, while the game refuses a spot where the mob's box touches liquid
     * or overlaps other entities' collision.
     */
    public boolean checkSpawnObstruction(LevelReader level) { return true; }
    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType reason, BlockPos pos, net.minecraft.util.RandomSource random) {
        // Accepts any non-air block below, while the game asks that block's isValidSpawn, which
        // rejects blocks such as glass.
        return reason == MobSpawnType.SPAWNER || !level.getBlockState(pos.below()).isAir();
    }
    public float getWalkTargetValue(BlockPos pos, LevelReader level) { return 0.0F; }
    public float getWalkTargetValue(BlockPos pos) { return getWalkTargetValue(pos, level()); }

    // sounds
    protected SoundEvent getAmbientSound() { return null; }
    /**
     * Hurt and death sounds are null in this stub, so nothing plays, while the game falls back to
     * the generic hurt and death sounds.
     */
    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    protected SoundEvent getDeathSound() { return null; }
    public int getAmbientSoundInterval() { return 80; }
    public void playAmbientSound() { SoundEvent s = getAmbientSound(); if (s != null) playSound(s, getSoundVolume(), getVoicePitch()); }

    // combat
    public boolean doHurtTarget(Entity target) {
        // Damage is the bare attribute value, while the game also applies weapon enchantment
        // damage bonuses and post-attack enchantment effects.
        float damage = getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE) ? (float) getAttributeValue(Attributes.ATTACK_DAMAGE) : 0.0F;
        DamageSource source = damageSources().mobAttack(this);
        boolean hit = target.hurt(source, damage);
        if (hit) {
            float kb = getAttributes().hasAttribute(Attributes.ATTACK_KNOCKBACK) ? (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK) : 0.0F;
            if (kb > 0.0F && target instanceof LivingEntity le) {
                le.knockback(kb * 0.5F, Math.sin(getYRot() * (Math.PI / 180.0)), -Math.cos(getYRot() * (Math.PI / 180.0)));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            setLastHurtMob(target);
        }
        return hit;
    }
    /**
     * Empty in this stub, so equipment never drops, while the game drops worn and held items using
     * the drop chances.
     */
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {}
    @Override protected void dropAllDeathLoot(DamageSource source) { super.dropAllDeathLoot(source); if (level() instanceof ServerLevel sl) dropCustomDeathLoot(sl, source, lastHurtByPlayerTime > 0); }
    /**
     * Gives only the base reward, while the game adds a few points for each equipped item.
     */
    public int getExperienceReward() { return xpReward; }

    // ticking
    @Override protected void serverAiStep() {
        if (noAi) return;
        sensing.tick();
        // Both selectors do a full tick on every call, while the game does that only on alternate
        // ticks and just updates running goals in between.
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }
    protected void customServerAiStep() {}
    @Override public void baseTick() {
        super.baseTick();
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) { ambientSoundTime = -getAmbientSoundInterval(); playAmbientSound(); }
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only these four flags persist in this stub, while the game also saves equipment, drop
        // chances, leash and other mob fields.
        tag.putBoolean("CanPickUpLoot", canPickUpLoot);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("LeftHanded", leftHanded);
        if (noAi) tag.putBoolean("NoAI", true);
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        canPickUpLoot = tag.getBoolean("CanPickUpLoot");
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        leftHanded = tag.getBoolean("LeftHanded");
        noAi = tag.getBoolean("NoAI");
    }
}
