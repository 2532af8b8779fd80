/*
 * Implements a GeckoLib-animated boss monster that fights players at range, backed by
 * damage-reducing ice crystal blocks, summoned Stray minions and a radial frost burst. One combat
 * goal alternates between a charge phase, which stands still and fires a three-bolt volley, and a
 * retreat phase, which backs away with a random strafe. Synced data carries cast, shield,
 * readiness, activation and retreat state to clients for rendering, and the battle timers and
 * crystal positions are saved to NBT. The server tick starts the battle on the first valid player
 * target and then drives the crystal and minion timers, while incoming damage can set off the
 * frost burst and is cut by the combined reduction of the tracked crystals. Static helpers tag
 * summoned Strays and limit their targeting to players and to entities tied to players, and a
 * debug mode turns an instance into a short-lived invisible marker that only shows the effects.
 */
package net.solvolin.yetrealm.entity.custom;

import dev.shadowsoffire.apothic_attributes.api.ALObjects;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.block.custom.QueenIceCrystalBlock;
import net.solvolin.yetrealm.effect.FreezeHelper;
import net.solvolin.yetrealm.entity.YetrealmBossEffectImmunity;
import net.solvolin.yetrealm.particle.ModParticles;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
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
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The server side changes the timers, crystals and minions. Clients only read the five synced
 * values through the public getters. aiStep runs on both sides and keeps the body yaw locked on
 * the target or on the retreat point.
 */
public class IceQueen extends Monster implements GeoEntity {
    /**
     * Attack range in blocks. Its square, 900, is used for aggro validity, target search and the
     * line-of-sight range check in the charge phase.
     */
    private static final double MAX_ATTACK_RANGE = 30.0;
    private static final double MAX_ATTACK_RANGE_SQR = MAX_ATTACK_RANGE * MAX_ATTACK_RANGE;
    /**
     * Search radius for the retreat phase: the nearest valid player within 18 blocks becomes the
     * entity to back away from, ahead of the current target.
     */
    private static final double MAX_COMBAT_RANGE = 18.0;
    /**
     * Sideways offset while retreating, 3 blocks, or 1 block when the pressuring entity is closer
     * than RETREAT_COUNTER_DISTANCE. Each retreat aims 5 blocks farther away than the current
     * distance, capped at 28.
     */
    private static final double RETREAT_STRAFE = 3.0;
    private static final double RETREAT_CLOSE_STRAFE = 1.0;
    private static final double RETREAT_SPEED = 1.0;
    private static final double RETREAT_STEP_DISTANCE = 5.0;
    private static final double RETREAT_MAX_DISTANCE = 28.0;
    /**
     * Phase lengths in ticks: 50 ticks of retreat, then 30 ticks of charge before the next volley.
     * The cast animation covers the last 15 ticks of the charge.
     */
    private static final int RETREAT_TICKS = 50;
    private static final int CHARGE_TICKS = 30;
    private static final int CAST_ANIM_DURATION = 15;
    /**
     * Speed, damage and freeze ticks for each bolt. The damage and freeze values are handed to the
     * bolt through setImpact, and each volley fires three bolts.
     */
    private static final float BOLT_SPEED = 1.65F;
    private static final float BOLT_DAMAGE = 70.0F;
    private static final double ARMOR_PIERCE = 20.0;
    private static final int ICE_BOLT_FREEZE_TICKS = 40;
    /**
     * Players within 24 blocks are turned toward even when the queen has no valid combat target.
     */
    private static final double VISUAL_FACING_RANGE = 24.0;
    private static final double VISUAL_FACING_RANGE_SQR = VISUAL_FACING_RANGE * VISUAL_FACING_RANGE;

    /**
     * At most four crystals are tracked at once. Two are placed when the battle starts, and one is
     * added per timer expiry after that.
     */
    private static final int INITIAL_CRYSTAL_COUNT = 2;
    private static final int MAX_CRYSTALS = 4;
    /**
     * Crystal respawn interval: 560 to 840 ticks normally and 360 to 560 when enraged. The random
     * bound is passed with +1 because nextInt excludes it.
     */
    private static final int NORMAL_CRYSTAL_MIN_COOLDOWN = 560;
    private static final int NORMAL_CRYSTAL_RANDOM_COOLDOWN = 280;
    private static final int ENRAGED_CRYSTAL_MIN_COOLDOWN = 360;
    private static final int ENRAGED_CRYSTAL_RANDOM_COOLDOWN = 200;
    /**
     * Each level-4 crystal gives 0.32 × 0.7421875 = 0.2375 reduction, so four of them reach
     * exactly the 0.95 cap. Lower levels give about 0.059, 0.104 and 0.163.
     */
    private static final double MAX_CRYSTAL_DAMAGE_REDUCTION = 0.95;
    private static final double BASE_LEVEL_4_CRYSTAL_DAMAGE_REDUCTION = 0.32;
    private static final double CRYSTAL_DAMAGE_REDUCTION_SCALE = 0.7421875;
    /**
     * Crystals land 7 to 15 blocks from the queen and at least 5.5 blocks apart horizontally, with
     * up to 72 placement tries per crystal.
     */
    private static final double CRYSTAL_SPAWN_MIN_RADIUS = 7.0;
    private static final double CRYSTAL_SPAWN_RANDOM_RADIUS = 8.0;
    private static final double CRYSTAL_SPAWN_MIN_SEPARATION = 5.5;
    private static final int CRYSTAL_SPAWN_ATTEMPTS = 72;
    /**
     * Quarter-ring sectors visited in the order 0, 2, 1, 3, so the first two crystals go to
     * opposite sides and the next two fill the gaps between them.
     */
    private static final int[] CRYSTAL_RING_SLOT_ORDER = {0, 2, 1, 3};

    /**
     * Frost heart cooldown after it fires: 440 ticks, or 320 when enraged. The public radii set
     * the shell it hits: targets farther than 5 blocks and within 100 blocks of its center.
     */
    private static final int FROST_HEART_NORMAL_COOLDOWN = 440;
    private static final int FROST_HEART_ENRAGED_COOLDOWN = 320;
    public static final int FROST_HEART_ACTIVATION_VISUAL_TICKS = 64;
    public static final double FROST_HEART_MIN_RADIUS = 5.0;
    public static final double FROST_HEART_MAX_RADIUS = 100.0;
    private static final int FROST_HEART_FREEZE_TICKS = 100;
    private static final float FROST_HEART_DAMAGE = 40.0F;

    private static final double RETREAT_COUNTER_DISTANCE = 5.75;

    /**
     * Minion waves: three Strays at battle start, then 3 or 4 every 920 to 1220 ticks, never more
     * than 12 owned ones counted within the search box.
     */
    private static final int INITIAL_MINION_COUNT = 3;
    private static final int MINION_SUMMON_MIN_TICKS = 920;
    private static final int MINION_SUMMON_RANDOM_TICKS = 300;
    private static final int MINION_SUMMON_MIN_COUNT = 3;
    private static final int MINION_SUMMON_RANDOM_COUNT = 2;
    private static final int MAX_MINIONS = 12;
    /**
     * Chance that a summoned Stray gets a stone axe and melee stats instead of a bow.
     */
    private static final double AXE_MINION_CHANCE = 0.70;
    private static final double MINION_SEARCH_RADIUS = 96.0;
    private static final int MINION_ARROW_FREEZE_TICKS = 20;
    private static final double MELEE_MINION_MAX_HEALTH = 168.0;
    private static final double RANGED_MINION_MAX_HEALTH = 126.0;
    private static final double MINION_BASE_ARMOR = 46.4;
    /**
     * Keys in each Stray's persistent data. One marks it as a minion and the other stores the
     * summoning queen's UUID.
     */
    private static final String MINION_TAG = "Yetrealm_IceQueenMinion";
    private static final String MINION_OWNER_TAG = "Yetrealm_IceQueenOwner";

    /**
     * Synced to clients. The shield strength is stored as a whole percent from 0 to 95, and the
     * frost heart readiness is stored as 0 or 1.
     */
    private static final EntityDataAccessor<Integer> CAST_ANIM_TICKS =
            SynchedEntityData.defineId(IceQueen.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> CRYSTAL_SHIELD_STRENGTH =
            SynchedEntityData.defineId(IceQueen.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> FROST_HEART_READY =
            SynchedEntityData.defineId(IceQueen.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> FROST_HEART_ACTIVATION_TICKS =
            SynchedEntityData.defineId(IceQueen.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> RETREATING =
            SynchedEntityData.defineId(IceQueen.class, EntityDataSerializers.BOOLEAN);

    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("animation.ice_queen.idle");
    private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("animation.ice_queen.walk");

    /**
     * Boss bar shown to players tracking the queen. Its progress and name are refreshed every
     * server tick.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            getDisplayName(),
            BossEvent.BossBarColor.BLUE,
            BossEvent.BossBarOverlay.PROGRESS
    );
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Positions of crystal blocks this queen placed. Entries whose block is no longer a queen
     * crystal are pruned before each count and every 20 ticks.
     */
    private final Set<BlockPos> crystalPositions = new HashSet<>();

    /**
     * Set once a valid player target appears. It is saved, and it gates the crystal, minion and
     * frost heart systems.
     */
    private boolean battleStarted;
    private int frostHeartCooldown;
    private int crystalSpawnCooldown;
    private int minionSummonCooldown;
    /**
     * Point the body faces while retreating. setRetreating(false) resets it to null, and
     * faceRetreatDirection then falls back to the movement direction.
     */
    @Nullable
    private Vec3 retreatFacingPoint;
    /**
     * Debug marker state. When debugVisual is set, the normal AI, saving, picking and boss bar are
     * bypassed, and the entity removes itself after debugVisualLifetimeTicks.
     */
    private boolean debugVisual;
    private boolean debugCrystalShieldVisual;
    private double debugCrystalShieldVisualStrength;
    private boolean debugFrostHeartReadyVisual;
    private int debugVisualLifetimeTicks;

    /**
     * Marked persistent so the boss never despawns; removeWhenFarAway and
     * requiresCustomPersistence below back this up.
     */
    public IceQueen(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 2_500;
        this.setPersistenceRequired();
    }

    /**
     * Base stats: 2500 health, 100 armor, 20 armor toughness and a 20 armor pierce attribute taken
     * from the Apothic Attributes library.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 2_500.0)
                .add(Attributes.ATTACK_DAMAGE, 50.0)
                .add(Attributes.ARMOR, 100.0)
                .add(Attributes.ARMOR_TOUGHNESS, 20.0)
                .add(ALObjects.Attributes.ARMOR_PIERCE, ARMOR_PIERCE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.85)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.FOLLOW_RANGE, 30.0);
    }

    /**
     * A Stray counts as a minion only through the boolean tag in its persistent data, so the tag
     * survives saving and reloading with the entity.
     */
    public static boolean isIceQueenMinion(@Nullable Entity entity) {
        return entity instanceof Stray stray && stray.getPersistentData().getBoolean(MINION_TAG);
    }

    /**
     * Has no effect on ordinary Strays. For minions it replaces every target goal with one
     * nearest-target goal filtered by isValidMinionTarget.
     */
    public static void restrictMinionTargeting(Stray stray) {
        if (!isIceQueenMinion(stray)) {
            return;
        }

        // Removing every target goal drops the vanilla ones, which could otherwise pick targets
        // the filter would reject.
        stray.targetSelector.removeAllGoals(goal -> true);
        stray.targetSelector.addGoal(0, new NearestAttackableTargetGoal<>(
                stray,
                LivingEntity.class,
                true,
                target -> isValidMinionTarget(stray, target)
        ));

        // Clears a target chosen before the restriction, for example during finalizeSpawn, if it
        // fails the minion rules.
        if (!isValidMinionTarget(stray, stray.getTarget())) {
            stray.setTarget(null);
        }
    }

    /**
     * Per-tick guard for minions. It drops an invalid target and, while the minion has no target,
     * searches for a new one.
     */
    public static void tickMinionTargeting(Stray stray) {
        if (!isIceQueenMinion(stray)) {
            return;
        }

        LivingEntity target = stray.getTarget();
        if (target != null && !isValidMinionTarget(stray, target)) {
            stray.setTarget(null);
        }

        // Searches only when (tickCount + entity id) is a multiple of 10, so each minion searches
        // once every 10 ticks and different minions search on different ticks.
        if (stray.getTarget() == null && Math.floorMod(stray.tickCount + stray.getId(), 10) == 0) {
            LivingEntity nearestTarget = findNearestMinionTarget(stray);
            if (nearestTarget != null) {
                stray.setTarget(nearestTarget);
            }
        }
    }

    /**
     * Returns the closest valid target inside the Stray's bounding box grown by its follow range
     * (at least 16 blocks), or null. With follow range 34, the box extends 34 blocks on every
     * side.
     */
    @Nullable
    public static LivingEntity findNearestMinionTarget(Stray stray) {
        if (!isIceQueenMinion(stray)) {
            return null;
        }

        double followRange = Math.max(16.0, stray.getAttributeValue(Attributes.FOLLOW_RANGE));
        AABB searchBox = stray.getBoundingBox().inflate(followRange);
        LivingEntity nearestTarget = null;
        double nearestDistanceSqr = Double.MAX_VALUE;

        for (LivingEntity candidate : stray.level().getEntitiesOfClass(
                LivingEntity.class,
                searchBox,
                candidate -> isValidMinionTarget(stray, candidate)
        )) {
            double distanceSqr = stray.distanceToSqr(candidate);
            if (distanceSqr < nearestDistanceSqr) {
                nearestDistanceSqr = distanceSqr;
                nearestTarget = candidate;
            }
        }

        return nearestTarget;
    }

    /**
     * A valid target is alive, not removed, not a spectator, not this boss type or another minion,
     * and either a qualifying player or tied to one. When the attacker is a Mob, its own canAttack
     * check must also pass.
     */
    public static boolean isValidMinionTarget(@Nullable Entity attacker, @Nullable LivingEntity target) {
        return target != null
                && target != attacker
                && target.isAlive()
                && !target.isRemoved()
                && !target.isSpectator()
                && !(target instanceof IceQueen)
                && !isIceQueenMinion(target)
                && isPlayerRosterTarget(target)
                && (!(attacker instanceof Mob mob) || mob.canAttack(target));
    }

    /**
     * Players are checked directly. Any other entity qualifies only when an ownership chain or an
     * alliance leads back to a qualifying player.
     */
    private static boolean isPlayerRosterTarget(LivingEntity target) {
        if (target instanceof Player player) {
            return isValidMinionPlayerTarget(player);
        }

        return getResponsibleMinionTargetPlayer(target, 0) != null;
    }

    /**
     * Creative, spectator and invulnerable-ability players are never minion targets.
     */
    private static boolean isValidMinionPlayerTarget(Player player) {
        return player.isAlive()
                && !player.isSpectator()
                && !player.isCreative()
                && !player.getAbilities().invulnerable;
    }

    // Follows owner links (pets, projectiles, traceable entities) up to a limited depth to find the player behind an entity.
    @Nullable
    private static Player getResponsibleMinionTargetPlayer(@Nullable Entity entity, int depth) {
        // The depth cap of 8 ends long or circular owner chains. Each owner hop adds 1, so a
        // projectile fired by a tamed pet resolves at depth 2.
        if (entity == null || depth > 8) {
            return null;
        }

        if (entity instanceof Player player) {
            return isValidMinionPlayerTarget(player) ? player : null;
        }

        // The OwnableEntity, Projectile and TraceableEntity branches each try their owner in turn.
        // A dead-end owner falls through to the next branch instead of returning null.
        if (entity instanceof OwnableEntity ownable) {
            Entity owner = ownable.getOwner();
            if (owner != null && owner != entity) {
                Player ownerPlayer = getResponsibleMinionTargetPlayer(owner, depth + 1);
                if (ownerPlayer != null) {
                    return ownerPlayer;
                }
            }
        }

        if (entity instanceof Projectile projectile) {
            Entity owner = projectile.getOwner();
            if (owner != null && owner != entity) {
                Player ownerPlayer = getResponsibleMinionTargetPlayer(owner, depth + 1);
                if (ownerPlayer != null) {
                    return ownerPlayer;
                }
            }
        }

        if (entity instanceof TraceableEntity traceable) {
            Entity owner = traceable.getOwner();
            if (owner != null && owner != entity) {
                Player ownerPlayer = getResponsibleMinionTargetPlayer(owner, depth + 1);
                if (ownerPlayer != null) {
                    return ownerPlayer;
                }
            }
        }

        // The last fallback treats any living entity allied to a valid player as belonging to the
        // nearest such player.
        if (entity instanceof LivingEntity living) {
            return findAlliedMinionTargetPlayer(living);
        }

        return null;
    }

    /**
     * Scans every player in the level with no distance limit. Among valid players allied to the
     * entity it keeps the one with the smallest squared distance, or returns null.
     */
    @Nullable
    private static Player findAlliedMinionTargetPlayer(LivingEntity entity) {
        Player nearestPlayer = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Player player : entity.level().players()) {
            if (!isValidMinionPlayerTarget(player) || !entity.isAlliedTo(player)) {
                continue;
            }

            double distance = entity.distanceToSqr(player);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestPlayer = player;
            }
        }
        return nearestPlayer;
    }

    /**
     * Applies a 20-tick freeze when a minion's projectile hits a valid target. It returns false on
     * the client, for the boss or a minion as the victim, for a non-projectile hit, for a
     * projectile not owned by a minion, or for a target the minion may not attack.
     */
    public static boolean tryApplyMinionArrowFreeze(DamageSource source, LivingEntity target) {
        if (target.level().isClientSide() || target instanceof IceQueen || isIceQueenMinion(target)) {
            return false;
        }

        if (!(source.getDirectEntity() instanceof Projectile projectile)) {
            return false;
        }

        Entity owner = projectile.getOwner();
        if (!isIceQueenMinion(owner)) {
            return false;
        }

        if (!isValidMinionTarget(owner, target)) {
            return false;
        }

        return FreezeHelper.tryApplyFreeze(target, MINION_ARROW_FREEZE_TICKS, owner != null ? owner : projectile);
    }

    /**
     * All five values start at 0 or false. They change only on the server, through the setters
     * below, and clients read them for rendering.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CAST_ANIM_TICKS, 0);
        builder.define(CRYSTAL_SHIELD_STRENGTH, 0);
        builder.define(FROST_HEART_READY, 0);
        builder.define(FROST_HEART_ACTIVATION_TICKS, 0);
        builder.define(RETREATING, false);
    }

    /**
     * The combat goal outranks stroll and idle looks. It holds the MOVE and LOOK flags, so those
     * lower goals run only when it is not active.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new IceQueenCombatGoal());
        this.goalSelector.addGoal(2, new RandomStrollGoal(this, 0.55));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        // Automatic aggro accepts only players that pass isValidAggroPlayer, which includes the
        // 30-block range limit.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(
                this,
                Player.class,
                true,
                target -> target instanceof Player player && isValidAggroPlayer(player)
        ));
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        return super.finalizeSpawn(level, difficulty, reason, spawnData);
    }

    /**
     * Missing keys read as 0 or false, so a queen loaded without saved data starts with the battle
     * not yet begun.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        this.battleStarted = compound.getBoolean("QueenBattleStarted");
        this.frostHeartCooldown = compound.getInt("QueenFrostHeartCooldown");
        this.crystalSpawnCooldown = compound.getInt("QueenCrystalSpawnCooldown");
        this.minionSummonCooldown = compound.getInt("QueenMinionSummonCooldown");

        this.crystalPositions.clear();
        int[] savedCrystals = compound.getIntArray("QueenCrystalPositions");
        // Crystal positions are stored as flat x, y, z triples. Leftover values that do not
        // complete a triple are ignored.
        for (int i = 0; i + 2 < savedCrystals.length; i += 3) {
            this.crystalPositions.add(new BlockPos(savedCrystals[i], savedCrystals[i + 1], savedCrystals[i + 2]));
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putBoolean("QueenBattleStarted", this.battleStarted);
        compound.putInt("QueenFrostHeartCooldown", this.frostHeartCooldown);
        compound.putInt("QueenCrystalSpawnCooldown", this.crystalSpawnCooldown);
        compound.putInt("QueenMinionSummonCooldown", this.minionSummonCooldown);

        // Writes three ints per tracked crystal. Set iteration order may vary, but each triple
        // stays together, which is all the reader needs.
        int[] savedCrystals = new int[this.crystalPositions.size() * 3];
        int index = 0;
        for (BlockPos pos : this.crystalPositions) {
            savedCrystals[index++] = pos.getX();
            savedCrystals[index++] = pos.getY();
            savedCrystals[index++] = pos.getZ();
        }
        compound.putIntArray("QueenCrystalPositions", savedCrystals);
    }

    /**
     * Runs on both sides. During debug mode it keeps the marker frozen and invisible, and on the
     * server it counts the lifetime down and removes the entity at 0.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        if (this.debugVisual) {
            this.noPhysics = true;
            this.setNoGravity(true);
            this.setNoAi(true);
            this.setInvisible(true);
            if (!this.level().isClientSide() && --this.debugVisualLifetimeTicks <= 0) {
                this.discard();
                return;
            }
        }

        // Countdowns run on the server only, and clients see the synced value drop by 1 per tick.
        // A 15-tick cast therefore shows for 15 ticks.
        if (!this.level().isClientSide() && this.getCastAnimTicks() > 0) {
            setCastAnimTicks(this.getCastAnimTicks() - 1);
        }
        if (!this.level().isClientSide() && this.getFrostHeartActivationTicks() > 0) {
            setFrostHeartActivationTicks(this.getFrostHeartActivationTicks() - 1);
        }

        // While retreating, the body faces the retreat point, and the return skips the usual turn
        // toward the target.
        if (this.isRetreating()) {
            faceRetreatDirection();
            return;
        }

        LivingEntity facingTarget = findBodyFacingTarget();
        if (facingTarget != null) {
            faceBodyToward(facingTarget);
        }
    }

    /**
     * Debug markers only refresh the two visual flags. Real queens run the cooldowns, the battle
     * start, the crystal and minion systems, and the boss bar.
     */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        if (this.debugVisual) {
            updateFrostHeartReadyState();
            updateCrystalShieldVisualState();
            return;
        }

        // The cooldown before the decrement is kept so the ready cue plays once, on the tick it
        // goes from 1 to 0.
        int previousFrostHeartCooldown = this.frostHeartCooldown;
        if (this.frostHeartCooldown > 0) {
            this.frostHeartCooldown--;
        }

        LivingEntity target = this.getTarget();
        // The battle starts on the first tick with a valid player target, which places two
        // crystals and summons three minions.
        if (!this.battleStarted && isValidCombatTarget(target)) {
            startBattle();
        }

        // Crystal and minion timers advance only while a valid player is targeted, so they pause
        // when the queen loses her target.
        if (this.battleStarted && isValidCombatTarget(target) && this.level() instanceof ServerLevel serverLevel) {
            tickCrystalSystem(serverLevel);
            tickMinionSystem(serverLevel);
        }

        if (this.tickCount % 20 == 0) {
            cleanupCrystalPositions();
        }

        if (this.battleStarted && previousFrostHeartCooldown > 0 && this.frostHeartCooldown == 0 && this.level() instanceof ServerLevel serverLevel) {
            playFrostHeartReadyCue(serverLevel);
        }

        updateFrostHeartReadyState();
        updateCrystalShieldVisualState();

        // Health divided by max health, clamped to 0–1. For example, 875 of 2500 shows 0.35, which
        // is also the enraged threshold.
        this.bossEvent.setProgress(Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0F, 1.0F));
        this.bossEvent.setName(this.getDisplayName());
    }

    /**
     * Order: first the immunity check, then the frost heart trigger on the raw amount, then the
     * crystal reduction, and last the vanilla damage path with the reduced amount.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (YetrealmBossEffectImmunity.shouldRejectIncomingDamage(this, source)) {
            return false;
        }

        // The frost heart fires before the base hurt call, so it can trigger even when that call
        // then rejects the hit.
        if (amount > 0.0F && !this.level().isClientSide()) {
            tryTriggerFrostHeart(source);
        }

        // Example: 1000 damage with two level-4 crystals (0.475 reduction) reaches super.hurt as
        // 525.
        float reducedAmount = applyCrystalDamageReduction(amount);
        boolean hurt = super.hurt(source, reducedAmount);
        // After a hit that landed, a qualifying player attacker, direct or through an owned
        // projectile, becomes the target at once.
        if (hurt && !this.level().isClientSide()) {
            LivingEntity attacker = getLivingDamageSource(source);
            if (attacker instanceof Player player && isValidAggroPlayer(player)) {
                this.setTarget(player);
            }
        }
        return hurt;
    }

    /**
     * Owned crystals are removed on the server before the vanilla death logic runs.
     */
    @Override
    public void die(DamageSource damageSource) {
        if (!this.level().isClientSide()) {
            clearOwnedCrystals();
        }
        super.die(damageSource);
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
     * Debug markers get no boss bar. Removal below always runs, so a player added earlier is still
     * taken off.
     */
    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        if (!this.debugVisual) {
            this.bossEvent.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    /**
     * Debug markers are never saved and cannot be hit or selected.
     */
    @Override
    public boolean shouldBeSaved() {
        return !this.debugVisual && super.shouldBeSaved();
    }

    @Override
    public boolean isPickable() {
        return !this.debugVisual && super.isPickable();
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        this.bossEvent.setName(this.getDisplayName());
    }

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    @Nullable
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return null;
    }

    @Override
    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    /**
     * The first frost heart becomes ready 220 ticks after the battle starts, and the crystal and
     * minion timers get their first random intervals.
     */
    private void startBattle() {
        this.battleStarted = true;
        this.frostHeartCooldown = 220;
        this.crystalSpawnCooldown = nextCrystalSpawnCooldown();
        this.minionSummonCooldown = nextMinionSummonCooldown();

        if (this.level() instanceof ServerLevel serverLevel) {
            spawnCrystalBatch(serverLevel, INITIAL_CRYSTAL_COUNT);
            spawnStrayMinions(serverLevel, INITIAL_MINION_COUNT);
        }
    }

    /**
     * Each expiry adds at most one crystal, and only while fewer than four remain after pruning.
     * The timer is then rerolled.
     */
    private void tickCrystalSystem(ServerLevel serverLevel) {
        if (this.crystalSpawnCooldown > 0) {
            this.crystalSpawnCooldown--;
            return;
        }

        cleanupCrystalPositions();
        if (this.crystalPositions.size() < MAX_CRYSTALS) {
            spawnCrystalBatch(serverLevel, 1);
        }
        this.crystalSpawnCooldown = nextCrystalSpawnCooldown();
    }

    /**
     * Counts living owned minions near the queen and tops them up without passing 12. For example,
     * with 10 alive and 4 wanted, only 2 spawn.
     */
    private void tickMinionSystem(ServerLevel serverLevel) {
        if (this.minionSummonCooldown > 0) {
            this.minionSummonCooldown--;
            return;
        }

        int currentMinions = countOwnedMinions(serverLevel);
        if (currentMinions < MAX_MINIONS) {
            // nextInt(2) yields 0 or 1, so each wave asks for 3 or 4 Strays.
            int desiredCount = MINION_SUMMON_MIN_COUNT + this.random.nextInt(MINION_SUMMON_RANDOM_COUNT);
            spawnStrayMinions(serverLevel, Math.min(desiredCount, MAX_MINIONS - currentMinions));
        }

        this.minionSummonCooldown = nextMinionSummonCooldown();
    }

    private int nextCrystalSpawnCooldown() {
        if (isEnraged()) {
            return ENRAGED_CRYSTAL_MIN_COOLDOWN + this.random.nextInt(ENRAGED_CRYSTAL_RANDOM_COOLDOWN + 1);
        }
        return NORMAL_CRYSTAL_MIN_COOLDOWN + this.random.nextInt(NORMAL_CRYSTAL_RANDOM_COOLDOWN + 1);
    }

    private int nextMinionSummonCooldown() {
        return MINION_SUMMON_MIN_TICKS + this.random.nextInt(MINION_SUMMON_RANDOM_TICKS + 1);
    }

    /**
     * Enraged at 35% health or less, which is 875 of the base 2500. The crystal cooldown and the
     * frost heart cooldown both use this check.
     */
    private boolean isEnraged() {
        return this.getHealth() <= this.getMaxHealth() * 0.35F;
    }

    /**
     * Server only. It restarts the cast animation, plays two sounds with slightly random pitch,
     * and fires three bolts spread 10 degrees apart.
     */
    private void performTriBoltVolley(LivingEntity target) {
        if (this.level().isClientSide()) {
            return;
        }

        this.startCastAnimation();
        this.swing(InteractionHand.MAIN_HAND);
        this.level().playSound(
                null,
                this.getX(),
                this.getY(),
                this.getZ(),
                SoundEvents.EVOKER_CAST_SPELL,
                SoundSource.HOSTILE,
                0.9F,
                0.75F + this.random.nextFloat() * 0.12F
        );
        this.level().playSound(
                null,
                this.getX(),
                this.getY(),
                this.getZ(),
                SoundEvents.PLAYER_HURT_FREEZE,
                SoundSource.HOSTILE,
                0.85F,
                0.95F + this.random.nextFloat() * 0.12F
        );

        for (float yawOffset : new float[]{-10.0F, 0.0F, 10.0F}) {
            fireIceBolt(target, yawOffset);
        }
    }

    /**
     * Bolts start at 82% of eye height and 0.65 blocks ahead along the look vector, so they appear
     * in front of the model.
     */
    private void fireIceBolt(LivingEntity target, float yawOffsetDegrees) {
        Vec3 spawnPos = this.position()
                .add(0.0, this.getEyeHeight() * 0.82, 0.0)
                .add(this.getLookAngle().scale(0.65));
        // Aims at the target's eyes plus four ticks of its current motion, leading a moving
        // target.
        Vec3 leadTarget = target.getEyePosition()
                .add(target.getDeltaMovement().scale(4.0))
                .subtract(spawnPos);

        // A near-zero aim vector cannot be normalized, so the current look direction is used
        // instead.
        if (leadTarget.lengthSqr() < 1.0E-4) {
            leadTarget = this.getLookAngle();
        }

        // Rotating around the vertical axis spreads the volley sideways. shoot then sets the
        // bolt's velocity to speed 1.65 with no random inaccuracy.
        Vec3 direction = leadTarget.normalize().yRot((float) Math.toRadians(yawOffsetDegrees));
        IceQueenIceBolt bolt = new IceQueenIceBolt(this.level(), this);
        bolt.setImpact(BOLT_DAMAGE, ICE_BOLT_FREEZE_TICKS);
        bolt.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, this.getYRot(), this.getXRot());
        bolt.shoot(direction.x, direction.y, direction.z, BOLT_SPEED, 0.0F);
        this.level().addFreshEntity(bolt);
    }

    public int getCastAnimTicks() {
        return this.entityData.get(CAST_ANIM_TICKS);
    }

    public boolean isCastAnimationActive() {
        return getCastAnimTicks() > 0;
    }

    public boolean hasCrystalShield() {
        return this.entityData.get(CRYSTAL_SHIELD_STRENGTH) > 0;
    }

    /**
     * Turns the stored percent back into a fraction: a stored 24 reads as 0.24.
     */
    public float getCrystalShieldVisualStrength() {
        return this.entityData.get(CRYSTAL_SHIELD_STRENGTH) / 100.0F;
    }

    public boolean isFrostHeartReady() {
        return this.entityData.get(FROST_HEART_READY) > 0;
    }

    public int getFrostHeartActivationTicks() {
        return this.entityData.get(FROST_HEART_ACTIVATION_TICKS);
    }

    public boolean isDebugVisual() {
        return this.debugVisual;
    }

    /**
     * Turns this entity into a shield-only marker. The requested strength is clamped to 0–0.95 and
     * stored as a percent.
     */
    public void showDebugCrystalShieldVisual(double strength, int lifetimeTicks) {
        configureDebugVisual(lifetimeTicks);
        this.debugCrystalShieldVisual = true;
        this.debugCrystalShieldVisualStrength = Mth.clamp(strength, 0.0, MAX_CRYSTAL_DAMAGE_REDUCTION);
        setCrystalShieldVisualStrength(this.debugCrystalShieldVisualStrength);
    }

    public void showDebugFrostHeartReadyVisual(int lifetimeTicks) {
        configureDebugVisual(lifetimeTicks);
        this.debugFrostHeartReadyVisual = true;
        this.entityData.set(FROST_HEART_READY, 1);
        if (this.level() instanceof ServerLevel serverLevel) {
            playFrostHeartReadyCue(serverLevel);
        }
    }

    /**
     * The lifetime is raised to at least 64 ticks so the full activation visual can play before
     * the marker is removed.
     */
    public void showDebugFrostHeartActivationVisual(int lifetimeTicks) {
        configureDebugVisual(Math.max(lifetimeTicks, FROST_HEART_ACTIVATION_VISUAL_TICKS));
        setFrostHeartActivationTicks(FROST_HEART_ACTIVATION_VISUAL_TICKS);
        if (this.level() instanceof ServerLevel serverLevel) {
            playFrostHeartActivationCue(serverLevel);
        }
    }

    /**
     * Resets the battle state and makes the entity a no-AI, invisible, silent, invulnerable,
     * gravity-free marker that ignores physics. The lifetime is at least 1 tick.
     */
    private void configureDebugVisual(int lifetimeTicks) {
        this.debugVisual = true;
        this.debugVisualLifetimeTicks = Math.max(1, lifetimeTicks);
        this.debugCrystalShieldVisual = false;
        this.debugCrystalShieldVisualStrength = 0.0;
        this.debugFrostHeartReadyVisual = false;
        this.battleStarted = false;
        this.frostHeartCooldown = FROST_HEART_NORMAL_COOLDOWN;
        this.crystalSpawnCooldown = 0;
        this.minionSummonCooldown = 0;
        this.setTarget(null);
        this.setNoAi(true);
        this.setInvisible(true);
        this.setSilent(true);
        this.setInvulnerable(true);
        this.setNoGravity(true);
        this.noPhysics = true;
        this.blocksBuilding = false;
        setCrystalShieldVisualStrength(0.0);
        this.entityData.set(FROST_HEART_READY, 0);
    }

    private void setCastAnimTicks(int ticks) {
        this.entityData.set(CAST_ANIM_TICKS, Math.max(0, ticks));
    }

    private void startCastAnimation() {
        setCastAnimTicks(CAST_ANIM_DURATION);
    }

    private void setFrostHeartActivationTicks(int ticks) {
        this.entityData.set(FROST_HEART_ACTIVATION_TICKS, Math.max(0, ticks));
    }

    private boolean isRetreating() {
        return this.entityData.get(RETREATING);
    }

    /**
     * Leaving the retreat also clears the facing point, so the next retreat starts without an old
     * direction.
     */
    private void setRetreating(boolean retreating) {
        if (this.entityData.get(RETREATING) != retreating) {
            this.entityData.set(RETREATING, retreating);
        }
        if (!retreating) {
            this.retreatFacingPoint = null;
        }
    }

    /**
     * Debug markers mirror their debug flag. Otherwise the flag reads 1 only once the battle has
     * started and the cooldown has reached 0.
     */
    private void updateFrostHeartReadyState() {
        if (this.debugVisual) {
            int ready = this.debugFrostHeartReadyVisual ? 1 : 0;
            if (this.entityData.get(FROST_HEART_READY) != ready) {
                this.entityData.set(FROST_HEART_READY, ready);
            }
            return;
        }

        int ready = this.battleStarted && this.frostHeartCooldown <= 0 ? 1 : 0;
        if (this.entityData.get(FROST_HEART_READY) != ready) {
            this.entityData.set(FROST_HEART_READY, ready);
        }
    }

    /**
     * The 30-block search uses a box extended only 8 blocks vertically, then a squared-distance
     * check against 900.
     */
    @Nullable
    private Player findNearestAggroPlayer() {
        AABB searchBox = this.getBoundingBox().inflate(MAX_ATTACK_RANGE, 8.0, MAX_ATTACK_RANGE);
        return findNearestAggroPlayer(searchBox, MAX_ATTACK_RANGE_SQR);
    }

    @Nullable
    private Player findNearestPressuringPlayer() {
        AABB searchBox = this.getBoundingBox().inflate(MAX_COMBAT_RANGE, 8.0, MAX_COMBAT_RANGE);
        return findNearestAggroPlayer(searchBox, MAX_COMBAT_RANGE * MAX_COMBAT_RANGE);
    }

    /**
     * Shared by both searches. It returns the closest valid player inside the box and within the
     * given squared distance, or null.
     */
    @Nullable
    private Player findNearestAggroPlayer(AABB searchBox, double maxDistanceSqr) {
        Player nearestPlayer = null;
        double nearestDistanceSqr = Double.MAX_VALUE;

        for (Player player : this.level().getEntitiesOfClass(Player.class, searchBox, this::isValidAggroPlayer)) {
            double distanceSqr = this.distanceToSqr(player);
            if (distanceSqr <= maxDistanceSqr && distanceSqr < nearestDistanceSqr) {
                nearestDistanceSqr = distanceSqr;
                nearestPlayer = player;
            }
        }

        return nearestPlayer;
    }

    /**
     * Valid aggro players are alive, not spectators, not creative and within 30 blocks. Unlike the
     * minion check, invulnerable abilities do not matter here.
     */
    private boolean isValidAggroPlayer(Player player) {
        return player.isAlive()
                && !player.isSpectator()
                && !player.isCreative()
                && this.distanceToSqr(player) <= MAX_ATTACK_RANGE_SQR;
    }

    /**
     * Only players can be combat targets. A non-player target set by HurtByTargetGoal fails this
     * check, and the combat goal then clears it.
     */
    private boolean isValidCombatTarget(@Nullable LivingEntity target) {
        if (target instanceof Player player) {
            return isValidAggroPlayer(player);
        }
        return false;
    }

    /**
     * Every target assignment goes through this override, so a player who fails the aggro check is
     * replaced with null instead of being stored.
     */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        if (target instanceof Player player && !isValidAggroPlayer(player)) {
            super.setTarget(null);
            return;
        }
        super.setTarget(target);
    }

    /**
     * Unit vector on the horizontal plane pointing from the entity toward the queen. When the two
     * stand on the same spot, it falls back to +X so callers never get a zero vector.
     */
    private Vec3 horizontalAwayFrom(LivingEntity target) {
        double dx = this.getX() - target.getX();
        double dz = this.getZ() - target.getZ();
        double distanceSqr = dx * dx + dz * dz;
        if (distanceSqr < 1.0E-4) {
            return new Vec3(1.0, 0.0, 0.0);
        }

        double invDistance = 1.0 / Math.sqrt(distanceSqr);
        return new Vec3(dx * invDistance, 0.0, dz * invDistance);
    }

    /**
     * Prefers the current valid target and otherwise the nearest valid player within 24 blocks.
     * Returns null when there is none.
     */
    @Nullable
    private LivingEntity findBodyFacingTarget() {
        LivingEntity target = this.getTarget();
        if (isValidCombatTarget(target)) {
            return target;
        }

        AABB searchBox = this.getBoundingBox().inflate(VISUAL_FACING_RANGE, 8.0, VISUAL_FACING_RANGE);
        Player nearestPlayer = null;
        double nearestDistanceSqr = Double.MAX_VALUE;
        for (Player player : this.level().getEntitiesOfClass(Player.class, searchBox, this::isValidAggroPlayer)) {
            double distanceSqr = this.distanceToSqr(player);
            if (distanceSqr <= VISUAL_FACING_RANGE_SQR && distanceSqr < nearestDistanceSqr) {
                nearestDistanceSqr = distanceSqr;
                nearestPlayer = player;
            }
        }

        return nearestPlayer;
    }

    private void faceBodyToward(LivingEntity target) {
        faceBodyToward(target.position());
    }

    /**
     * Snaps the yaw, head yaw and body yaw to face the point, including the previous-tick values,
     * so the render does not swing toward the new angle over several frames.
     */
    private void faceBodyToward(Vec3 target) {
        double dx = target.x - this.getX();
        double dz = target.z - this.getZ();
        if (dx * dx + dz * dz < 1.0E-4) {
            return;
        }

        // Minecraft yaw convention: a point due +X gives atan2(1, 0) = 90°, so the yaw is −90.
        float yaw = -(float) Math.atan2(dx, dz) * Mth.RAD_TO_DEG;
        this.setYRot(yaw);
        this.setYHeadRot(yaw);
        this.setYBodyRot(yaw);
        this.yRotO = yaw;
        this.yHeadRotO = yaw;
        this.yBodyRotO = yaw;
    }

    /**
     * Aims the head slightly below eye level at the destination and turns the body there right
     * away.
     */
    private void setRetreatFacingPoint(Vec3 target) {
        this.retreatFacingPoint = target;
        this.getLookControl().setLookAt(target.x, target.y + this.getEyeHeight() * 0.8, target.z, 45.0F, 30.0F);
        faceBodyToward(target);
    }

    private void faceRetreatDirection() {
        Vec3 facingPoint = this.retreatFacingPoint;
        if (facingPoint == null) {
            Vec3 movement = this.getDeltaMovement();
            if (movement.x * movement.x + movement.z * movement.z > 1.0E-5) {
                facingPoint = this.position().add(movement.x, 0.0, movement.z);
            }
        }

        if (facingPoint != null) {
            faceBodyToward(facingPoint);
        }
    }

    /**
     * Fires only after the battle has started, with the cooldown at 0, and when the damage traces
     * back to a living entity directly or through a projectile owner.
     */
    private void tryTriggerFrostHeart(DamageSource source) {
        if (!this.battleStarted || this.frostHeartCooldown > 0 || getLivingDamageSource(source) == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // The cooldown is reset and the ready flag cleared before any damage is dealt, so hits
        // caused by the burst cannot set it off again.
        this.frostHeartCooldown = isEnraged() ? FROST_HEART_ENRAGED_COOLDOWN : FROST_HEART_NORMAL_COOLDOWN;
        updateFrostHeartReadyState();

        setFrostHeartActivationTicks(FROST_HEART_ACTIVATION_VISUAL_TICKS);

        double centerX = this.getX();
        // The burst is centered at 55% of the queen's height. Targets are measured from their
        // vertical middle.
        double centerY = this.getY() + this.getBbHeight() * 0.55;
        double centerZ = this.getZ();
        playFrostHeartActivationCue(serverLevel);

        AABB area = this.getBoundingBox().inflate(FROST_HEART_MAX_RADIUS);
        double minRadiusSqr = FROST_HEART_MIN_RADIUS * FROST_HEART_MIN_RADIUS;
        double maxRadiusSqr = FROST_HEART_MAX_RADIUS * FROST_HEART_MAX_RADIUS;

        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, area, this::isFrostHeartTarget)) {
            double dx = target.getX() - centerX;
            double dy = target.getY() + target.getBbHeight() * 0.5 - centerY;
            double dz = target.getZ() - centerZ;
            double distanceSqr = dx * dx + dy * dy + dz * dz;
            // Hits only a shell: targets within 5 blocks of the center, or more than 100 blocks
            // away, are skipped. The 100-block inflated box covers the whole outer sphere.
            if (distanceSqr <= minRadiusSqr || distanceSqr > maxRadiusSqr) {
                continue;
            }

            // Each hit target gets a forced 100-tick freeze and 40 indirect magic damage credited
            // to the queen.
            FreezeHelper.forceApplyFreeze(target, FROST_HEART_FREEZE_TICKS, this);
            target.hurt(serverLevel.damageSources().indirectMagic(this, this), FROST_HEART_DAMAGE);
        }
    }

    /**
     * Every living entity except this queen, other queens, minions and spectators is affected,
     * including non-player mobs.
     */
    private boolean isFrostHeartTarget(LivingEntity target) {
        return target != this
                && target.isAlive()
                && !target.isSpectator()
                && !(target instanceof IceQueen)
                && !isIceQueenMinion(target);
    }

    private void playFrostHeartReadyCue(ServerLevel serverLevel) {
        Vec3 center = this.position().add(0.0, this.getBbHeight() * 0.62, 0.0);
        serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 1.05F, 1.85F);
        serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.CONDUIT_ACTIVATE, SoundSource.HOSTILE, 0.55F, 1.55F);
        serverLevel.sendParticles(ParticleTypes.SNOWFLAKE, center.x, center.y, center.z, 34, 0.75, 0.85, 0.75, 0.025);
        serverLevel.sendParticles(ModParticles.SNOWFLAKE_GLITTER.get(), center.x, center.y, center.z, 18, 0.48, 0.62, 0.48, 0.012);
    }

    private void playFrostHeartActivationCue(ServerLevel serverLevel) {
        Vec3 center = this.position().add(0.0, this.getBbHeight() * 0.55, 0.0);
        serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.HOSTILE, 1.45F, 0.58F);
        serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.15F, 1.08F);
        serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 0.7F, 1.65F);
        serverLevel.sendParticles(ParticleTypes.SNOWFLAKE, center.x, center.y, center.z, 220, 3.5, 1.25, 3.5, 0.14);
        serverLevel.sendParticles(ModParticles.SNOWFLAKE_GLITTER.get(), center.x, center.y, center.z, 96, 2.8, 0.9, 2.8, 0.08);
        serverLevel.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z, 44, 2.0, 0.38, 2.0, 0.04);
    }

    /**
     * Tries the attributed entity first, then the owner of a direct projectile. Returns null for
     * environmental damage.
     */
    @Nullable
    private static LivingEntity getLivingDamageSource(DamageSource source) {
        if (source.getEntity() instanceof LivingEntity living) {
            return living;
        }
        if (source.getDirectEntity() instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) {
            return owner;
        }
        return null;
    }

    /**
     * The client and non-positive amounts pass through unchanged. Each real hit also refreshes the
     * synced shield strength.
     */
    private float applyCrystalDamageReduction(float amount) {
        if (amount <= 0.0F || this.level().isClientSide()) {
            return amount;
        }

        double reduction = getCrystalDamageReduction();
        setCrystalShieldVisualStrength(reduction);
        if (reduction <= 0.0) {
            return amount;
        }
        return Math.max(0.0F, (float) (amount * (1.0 - reduction)));
    }

    /**
     * Sums the reduction of each tracked position that still holds a crystal and clamps the total
     * to 0–0.95.
     */
    private double getCrystalDamageReduction() {
        cleanupCrystalPositions();
        double reduction = 0.0;
        for (BlockPos pos : crystalPositions) {
            BlockState state = this.level().getBlockState(pos);
            if (state.is(ModBlocks.QUEEN_ICE_CRYSTAL.get())) {
                reduction += crystalReductionForLevel(state.getValue(QueenIceCrystalBlock.LEVEL));
            }
        }
        return Mth.clamp(reduction, 0.0, MAX_CRYSTAL_DAMAGE_REDUCTION);
    }

    /**
     * Levels above 3, or any value outside 1–3, use the level-4 base before scaling. Example:
     * level 2 gives 0.14 × 0.7421875 ≈ 0.104.
     */
    private static double crystalReductionForLevel(int level) {
        double baseReduction = switch (level) {
            case 1 -> 0.08;
            case 2 -> 0.14;
            case 3 -> 0.22;
            default -> BASE_LEVEL_4_CRYSTAL_DAMAGE_REDUCTION;
        };
        return baseReduction * CRYSTAL_DAMAGE_REDUCTION_SCALE;
    }

    private void cleanupCrystalPositions() {
        if (crystalPositions.isEmpty()) {
            return;
        }

        // Drops positions whose block has been broken or replaced, so they stop counting toward
        // the cap and the reduction.
        crystalPositions.removeIf(pos -> !this.level().getBlockState(pos).is(ModBlocks.QUEEN_ICE_CRYSTAL.get()));
    }

    /**
     * Removes only blocks that are still queen crystals. Then it forgets all positions and zeroes
     * the shield visual.
     */
    private void clearOwnedCrystals() {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        for (BlockPos pos : crystalPositions) {
            if (serverLevel.getBlockState(pos).is(ModBlocks.QUEEN_ICE_CRYSTAL.get())) {
                serverLevel.removeBlock(pos, false);
            }
        }
        crystalPositions.clear();
        setCrystalShieldVisualStrength(0.0);
    }

    /**
     * A failed position search uses up one of the count iterations. The loop also stops once four
     * crystals are tracked.
     */
    private void spawnCrystalBatch(ServerLevel serverLevel, int count) {
        boolean spawned = false;
        for (int i = 0; i < count && crystalPositions.size() < MAX_CRYSTALS; i++) {
            BlockPos pos = findCrystalSpawnPos(serverLevel);
            if (pos == null) {
                continue;
            }

            BlockState crystal = ModBlocks.QUEEN_ICE_CRYSTAL.get()
                    .defaultBlockState()
                    .setValue(QueenIceCrystalBlock.LEVEL, 1);
            // Flag 3 updates neighbors and sends the change to clients. New crystals always start
            // at level 1.
            serverLevel.setBlock(pos, crystal, 3);
            crystalPositions.add(pos.immutable());
            spawned = true;

            serverLevel.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.9F, 0.75F);
            serverLevel.sendParticles(
                    ParticleTypes.SNOWFLAKE,
                    pos.getX() + 0.5,
                    pos.getY() + 0.8,
                    pos.getZ() + 0.5,
                    20,
                    0.35,
                    0.45,
                    0.35,
                    0.02
            );
        }

        if (spawned) {
            updateCrystalShieldVisualState();
        }
    }

    /**
     * Returns the first acceptable spot or null after 72 tries. The queen's ground position is the
     * center of the ring.
     */
    @Nullable
    private BlockPos findCrystalSpawnPos(ServerLevel serverLevel) {
        Vec3 center = this.position();
        double sectorSize = Mth.HALF_PI;
        double baseAngle = crystalRingBaseAngle();

        // Cycles through the four ring sectors so crystals spread around the queen.
        for (int attempt = 0; attempt < CRYSTAL_SPAWN_ATTEMPTS; attempt++) {
            // The sector depends on how many crystals already exist plus the attempt number. With
            // none placed, attempt 0 uses sector 0 and attempt 1 uses sector 2.
            int sector = CRYSTAL_RING_SLOT_ORDER[Math.floorMod(crystalPositions.size() + attempt, CRYSTAL_RING_SLOT_ORDER.length)];
            // The jitter is ±0.36 of a quarter turn, about ±32 degrees, around the middle of the
            // chosen sector.
            double angle = baseAngle + sector * sectorSize + (this.random.nextDouble() - 0.5) * sectorSize * 0.72;
            double radius = CRYSTAL_SPAWN_MIN_RADIUS + this.random.nextDouble() * CRYSTAL_SPAWN_RANDOM_RADIUS;
            int x = Mth.floor(center.x + Math.cos(angle) * radius);
            int z = Mth.floor(center.z + Math.sin(angle) * radius);
            int baseY = this.blockPosition().getY();

            // Scans from 3 blocks above the queen down to 5 below and takes the highest spot that
            // passes.
            for (int dy = 3; dy >= -5; dy--) {
                BlockPos pos = new BlockPos(x, baseY + dy, z);
                if (canPlaceCrystalAt(serverLevel, pos)) {
                    return pos;
                }
            }
        }

        return null;
    }

    /**
     * A spot must be empty and not already tracked. It also needs a sturdy top face below, room
     * away from the queen and other crystals, and no living entity in the block.
     */
    private boolean canPlaceCrystalAt(ServerLevel serverLevel, BlockPos pos) {
        if (!serverLevel.isEmptyBlock(pos) || crystalPositions.contains(pos)) {
            return false;
        }

        BlockPos below = pos.below();
        BlockState belowState = serverLevel.getBlockState(below);
        if (!belowState.isFaceSturdy(serverLevel, below, Direction.UP)) {
            return false;
        }

        // The minimum horizontal distance works out to 6 blocks, measured from the block center to
        // the queen (36 squared).
        double minQueenDistance = Math.max(4.0, 6.0);
        if (horizontalDistanceToQueenSqr(pos) < minQueenDistance * minQueenDistance) {
            return false;
        }

        if (!isFarEnoughFromOwnedCrystals(pos)) {
            return false;
        }

        // The block's box is grown by 0.15 so that entities just touching the block also prevent
        // placement.
        AABB clearBox = new AABB(pos);
        return serverLevel.getEntitiesOfClass(LivingEntity.class, clearBox.inflate(0.15), LivingEntity::isAlive).isEmpty();
    }

    // Stable per-entity ring rotation derived from the UUID.
    private double crystalRingBaseAngle() {
        // XOR of the two UUID halves, reduced to 0–4095, scales to a full turn. For example, 1024
        // gives a quarter turn, about 1.571 radians.
        long seed = this.getUUID().getMostSignificantBits() ^ this.getUUID().getLeastSignificantBits();
        return (Math.floorMod(seed, 4096L) / 4096.0) * (float) (Math.PI * 2.0);
    }

    private double horizontalDistanceToQueenSqr(BlockPos pos) {
        double dx = pos.getX() + 0.5 - this.getX();
        double dz = pos.getZ() + 0.5 - this.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * Compares integer block x and z only. A spot 4 blocks east and 3 north of a crystal (25 <
     * 30.25) is rejected.
     */
    private boolean isFarEnoughFromOwnedCrystals(BlockPos pos) {
        double minDistanceSqr = CRYSTAL_SPAWN_MIN_SEPARATION * CRYSTAL_SPAWN_MIN_SEPARATION;
        for (BlockPos existing : crystalPositions) {
            double dx = existing.getX() - pos.getX();
            double dz = existing.getZ() - pos.getZ();
            if (dx * dx + dz * dz < minDistanceSqr) {
                return false;
            }
        }
        return true;
    }

    /**
     * A debug shield marker keeps its fixed strength. Otherwise the server recomputes the strength
     * from the crystals actually present.
     */
    private void updateCrystalShieldVisualState() {
        if (this.debugVisual && this.debugCrystalShieldVisual) {
            setCrystalShieldVisualStrength(this.debugCrystalShieldVisualStrength);
            return;
        }
        if (!this.level().isClientSide()) {
            setCrystalShieldVisualStrength(getCrystalDamageReduction());
        }
    }

    /**
     * Rounds to a whole percent and clamps it to 0–95. For example, 0.2375 is stored as 24.
     */
    private void setCrystalShieldVisualStrength(double reduction) {
        int strength = Mth.clamp((int) Math.round(reduction * 100.0), 0, (int) Math.round(MAX_CRYSTAL_DAMAGE_REDUCTION * 100.0));
        if (this.entityData.get(CRYSTAL_SHIELD_STRENGTH) != strength) {
            this.entityData.set(CRYSTAL_SHIELD_STRENGTH, strength);
        }
    }

    /**
     * Counts only living Strays tagged with this queen's UUID inside a box 96 blocks out
     * horizontally and 32 vertically.
     */
    private int countOwnedMinions(ServerLevel serverLevel) {
        AABB searchBox = this.getBoundingBox().inflate(MINION_SEARCH_RADIUS, 32.0, MINION_SEARCH_RADIUS);
        UUID ownerId = this.getUUID();
        return serverLevel.getEntitiesOfClass(Stray.class, searchBox, stray -> isOwnedMinion(stray, ownerId)).size();
    }

    private static boolean isOwnedMinion(Stray stray, UUID ownerId) {
        CompoundTag data = stray.getPersistentData();
        return data.getBoolean(MINION_TAG)
                && data.hasUUID(MINION_OWNER_TAG)
                && data.getUUID(MINION_OWNER_TAG).equals(ownerId)
                && stray.isAlive();
    }

    /**
     * Each Stray is tagged before finalizeSpawn and configured afterwards, so the gear and stats
     * set here replace whatever finalizeSpawn chose. The sounds play even if no Stray could be
     * placed.
     */
    private void spawnStrayMinions(ServerLevel serverLevel, int count) {
        LivingEntity target = this.getTarget();
        for (int i = 0; i < count; i++) {
            BlockPos pos = findMinionSpawnPos(serverLevel);
            if (pos == null) {
                continue;
            }

            Stray stray = EntityType.STRAY.create(serverLevel);
            if (stray == null) {
                continue;
            }

            stray.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, this.random.nextFloat() * 360.0F, 0.0F);
            markMinion(stray);
            stray.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(pos), MobSpawnType.MOB_SUMMONED, null);
            configureMinion(stray, this.random.nextDouble() < AXE_MINION_CHANCE, target);
            serverLevel.addFreshEntity(stray);
            serverLevel.sendParticles(
                    ParticleTypes.SNOWFLAKE,
                    stray.getX(),
                    stray.getY() + stray.getBbHeight() * 0.6,
                    stray.getZ(),
                    18,
                    0.35,
                    0.65,
                    0.35,
                    0.04
            );
        }

        serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 0.85F, 0.62F);
        serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.HOSTILE, 0.75F, 0.78F);
    }

    /**
     * Up to 32 random tries at 3 to 8 blocks from the queen. Each try scans from 2 blocks above
     * down to 3 below and takes the highest standable spot.
     */
    @Nullable
    private BlockPos findMinionSpawnPos(ServerLevel serverLevel) {
        for (int attempt = 0; attempt < 32; attempt++) {
            double angle = this.random.nextDouble() * (float) (Math.PI * 2.0);
            double radius = 3.0 + this.random.nextDouble() * 5.0;
            int x = Mth.floor(this.getX() + Math.cos(angle) * radius);
            int z = Mth.floor(this.getZ() + Math.sin(angle) * radius);
            int baseY = this.blockPosition().getY();

            for (int dy = 2; dy >= -3; dy--) {
                BlockPos pos = new BlockPos(x, baseY + dy, z);
                if (canPlaceMinionAt(serverLevel, pos)) {
                    return pos;
                }
            }
        }

        return null;
    }

    /**
     * A spot needs two empty blocks for the Stray's height and a sturdy top face underneath.
     */
    private static boolean canPlaceMinionAt(ServerLevel serverLevel, BlockPos pos) {
        BlockPos below = pos.below();
        return serverLevel.isEmptyBlock(pos)
                && serverLevel.isEmptyBlock(pos.above())
                && serverLevel.getBlockState(below).isFaceSturdy(serverLevel, below, Direction.UP);
    }

    /**
     * Axe minions get 168 health and 22 attack; bow minions get 126 and 17. Both get the same
     * armor, speed and follow range.
     */
    private void configureMinion(Stray stray, boolean axeMinion, @Nullable LivingEntity target) {
        markMinion(stray);
        setAttributeBase(stray, Attributes.MAX_HEALTH, axeMinion ? MELEE_MINION_MAX_HEALTH : RANGED_MINION_MAX_HEALTH);
        setAttributeBase(stray, Attributes.ATTACK_DAMAGE, axeMinion ? 22.0 : 17.0);
        setAttributeBase(stray, Attributes.ARMOR, MINION_BASE_ARMOR);
        setAttributeBase(stray, Attributes.ARMOR_TOUGHNESS, 6.0);
        setAttributeBase(stray, Attributes.KNOCKBACK_RESISTANCE, 0.55);
        setAttributeBase(stray, Attributes.MOVEMENT_SPEED, 0.25);
        setAttributeBase(stray, Attributes.FOLLOW_RANGE, 34.0);
        // Health is refilled after the max-health change, so the Stray starts at full health under
        // the new max.
        stray.setHealth(stray.getMaxHealth());
        stray.setPersistenceRequired();
        stray.setCanPickUpLoot(false);
        stray.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        stray.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        stray.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
        stray.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
        stray.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(axeMinion ? Items.STONE_AXE : Items.BOW));

        // A drop chance of zero for every slot means no gear drops on death.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            stray.setDropChance(slot, 0.0F);
        }

        // Makes the Stray pick its melee or ranged goal to match the new main-hand item, then
        // limits its targeting and passes on the queen's target if that target is valid.
        stray.reassessWeaponGoal();
        restrictMinionTargeting(stray);
        if (isValidMinionTarget(stray, target)) {
            stray.setTarget(target);
        }
    }

    private void markMinion(Stray stray) {
        CompoundTag data = stray.getPersistentData();
        data.putBoolean(MINION_TAG, true);
        data.putUUID(MINION_OWNER_TAG, this.getUUID());
    }

    /**
     * Skips attributes the entity does not have instead of failing.
     */
    private static void setAttributeBase(LivingEntity entity, Holder<Attribute> attribute, double value) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends for 2 ticks between a looping walk at 0.85 speed and a looping idle at normal
        // speed, based on horizontal motion.
        controllers.add(new AnimationController<>(this, "body_controller", 2, state -> {
            if (isMovingForAnimation()) {
                state.setControllerSpeed(0.85F);
                return state.setAndContinue(WALK_ANIMATION);
            }

            state.setControllerSpeed(1.0F);
            return state.setAndContinue(IDLE_ANIMATION);
        }));
    }

    /**
     * Moving means a squared horizontal speed above 1e-5, the same threshold the retreat facing
     * uses.
     */
    private boolean isMovingForAnimation() {
        Vec3 movement = this.getDeltaMovement();
        return movement.x * movement.x + movement.z * movement.z > 1.0E-5;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    private enum CombatPhase {
        CHARGE,
        RETREAT
    }

    private class IceQueenCombatGoal extends Goal {
        private CombatPhase phase = CombatPhase.CHARGE;
        /**
         * Counts down the current phase. The first volley comes 12 ticks after the target is in
         * sight and in range, and stop() restores this value.
         */
        private int phaseTicks = 12;
        /**
         * Ticks until the next random strafe direction during the retreat phase.
         */
        private int strafeSwitchTicks;
        private double strafeSign = 1.0;

        private IceQueenCombatGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * Active while a valid player is targeted. Otherwise it grabs the nearest valid player
         * within 30 blocks as the new target.
         */
        @Override
        public boolean canUse() {
            if (isValidCombatTarget(IceQueen.this.getTarget())) {
                return true;
            }

            Player target = findNearestAggroPlayer();
            if (target != null) {
                IceQueen.this.setTarget(target);
                return true;
            }
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        /**
         * Clears navigation and the retreat flag, and resets to a fresh charge, so the next
         * engagement begins the same way.
         */
        @Override
        public void stop() {
            IceQueen.this.getNavigation().stop();
            IceQueen.this.setRetreating(false);
            this.phase = CombatPhase.CHARGE;
            this.phaseTicks = 12;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // Each tick, the nearest valid player within 30 blocks becomes the target, so the
            // queen switches to whoever is closest.
            Player preferredTarget = findNearestAggroPlayer();
            if (preferredTarget != null && preferredTarget != IceQueen.this.getTarget()) {
                IceQueen.this.setTarget(preferredTarget);
            }

            LivingEntity target = IceQueen.this.getTarget();
            if (!isValidCombatTarget(target)) {
                IceQueen.this.setTarget(null);
                IceQueen.this.getNavigation().stop();
                IceQueen.this.setRetreating(false);
                return;
            }

            double distanceSqr = IceQueen.this.distanceToSqr(target);
            // 1080 squared blocks is about 32.9 blocks, slightly beyond the 30-block attack range,
            // so a target that has drifted out is dropped.
            if (distanceSqr > 1080.0) {
                IceQueen.this.setTarget(null);
                IceQueen.this.getNavigation().stop();
                IceQueen.this.setRetreating(false);
                return;
            }

            if (this.phase == CombatPhase.RETREAT) {
                tickRetreat(target);
                return;
            }

            tickCharge(target, distanceSqr);
        }

        /**
         * Backs away from the nearest player within 18 blocks, or from the target if there is
         * none. After 50 ticks it switches to a 30-tick charge.
         */
        private void tickRetreat(LivingEntity target) {
            IceQueen.this.setRetreating(true);
            LivingEntity pressure = findNearestPressuringPlayer();
            if (pressure == null) {
                pressure = target;
            }

            retreatFrom(pressure, getStrafeSign());

            this.phaseTicks--;
            if (this.phaseTicks <= 0) {
                this.phase = CombatPhase.CHARGE;
                this.phaseTicks = CHARGE_TICKS;
                IceQueen.this.getNavigation().stop();
                IceQueen.this.setRetreating(false);
            }
        }

        /**
         * Walks toward the target until it is in sight and within 30 blocks. Once it is, it stands
         * still and counts the charge down to a volley.
         */
        private void tickCharge(LivingEntity target, double distanceSqr) {
            IceQueen.this.setRetreating(false);
            IceQueen.this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            if (!IceQueen.this.hasLineOfSight(target) || distanceSqr > MAX_ATTACK_RANGE_SQR) {
                IceQueen.this.getNavigation().moveTo(target, 0.82);
                // While the queen is chasing, the countdown is capped at 10, so she fires soon
                // after regaining a clear line.
                this.phaseTicks = Math.min(this.phaseTicks, 10);
                return;
            }

            IceQueen.this.getNavigation().stop();
            // With a 30-tick charge, the count reaches 15 halfway through, so the cast animation
            // starts exactly 15 ticks before the volley.
            if (this.phaseTicks == CAST_ANIM_DURATION) {
                IceQueen.this.startCastAnimation();
            }
            this.phaseTicks--;
            if (this.phaseTicks > 0) {
                return;
            }

            // After firing, she switches to retreat for 50 ticks. The strafe timer is zeroed so
            // the first retreat tick picks a new direction.
            IceQueen.this.performTriBoltVolley(target);
            this.phase = CombatPhase.RETREAT;
            this.phaseTicks = RETREAT_TICKS;
            this.strafeSwitchTicks = 0;
        }

        /**
         * The post-decrement lets the timer run down one tick per call. On expiry, a new side is
         * chosen for the next 20 to 44 ticks.
         */
        private double getStrafeSign() {
            if (this.strafeSwitchTicks-- <= 0) {
                this.strafeSwitchTicks = 20 + IceQueen.this.random.nextInt(25);
                this.strafeSign = IceQueen.this.random.nextBoolean() ? 1.0 : -1.0;
            }
            return this.strafeSign;
        }
    }

    /**
     * The destination is measured from the pressuring entity: push out along the away vector, then
     * shift sideways. If the path with the sideways shift fails, she tries straight back.
     */
    private void retreatFrom(LivingEntity pressure, double strafeSign) {
        double distance = this.distanceTo(pressure);
        Vec3 away = horizontalAwayFrom(pressure);
        double targetDistance = retreatTargetDistance(distance);
        // Closer than 5.75 blocks, the sideways shift drops to 1 block so the retreat stays mostly
        // straight away.
        double lateralDistance = distance < RETREAT_COUNTER_DISTANCE ? RETREAT_CLOSE_STRAFE : RETREAT_STRAFE;
        Vec3 lateral = new Vec3(-away.z, 0.0, away.x).scale(strafeSign * lateralDistance);
        // Example: pressure 10 blocks away, so the target distance is 15. The anchor is 15 blocks
        // out along away plus 3 blocks along the perpendicular (−away.z, away.x), at the queen's
        // own height.
        Vec3 anchor = pressure.position()
                .add(away.scale(targetDistance))
                .add(lateral);
        Vec3 navigationTarget = new Vec3(anchor.x, this.getY(), anchor.z);
        boolean moving = this.getNavigation().moveTo(navigationTarget.x, navigationTarget.y, navigationTarget.z, RETREAT_SPEED);
        if (!moving && lateralDistance > 0.0) {
            navigationTarget = new Vec3(
                    pressure.getX() + away.x * targetDistance,
                    this.getY(),
                    pressure.getZ() + away.z * targetDistance
            );
            moving = this.getNavigation().moveTo(navigationTarget.x, navigationTarget.y, navigationTarget.z, RETREAT_SPEED);
        }

        if (!moving) {
            this.getNavigation().stop();
        }
        // The facing point is set even when no path was found, so the body still turns toward the
        // planned destination.
        setRetreatFacingPoint(navigationTarget);
    }

    /**
     * Below 5.75 blocks, the target is 5.75. At 28 blocks or more, the current distance is kept.
     * Otherwise the target is current + 5, capped at 28: 10 gives 15, and 25 gives 28.
     */
    private double retreatTargetDistance(double currentDistance) {
        if (currentDistance < RETREAT_COUNTER_DISTANCE) {
            return RETREAT_COUNTER_DISTANCE;
        }
        if (currentDistance >= RETREAT_MAX_DISTANCE) {
            return currentDistance;
        }
        return Mth.clamp(currentDistance + RETREAT_STEP_DISTANCE, RETREAT_COUNTER_DISTANCE, RETREAT_MAX_DISTANCE);
    }
}
