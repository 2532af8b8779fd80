/*
 * Defines a neutral land giant animated by GeckoLib. A landed melee hit sets a synced tick
 * counter, and the server counts it down in aiStep. The client's animation controller reads that
 * counter to play the tusk swing, and otherwise picks walk or idle from horizontal velocity. The
 * counter is the only state shared between server combat and client animation, so anything that
 * starts or ends the swing must go through setActionTicks.
 */
package net.solvolin.yetrealm.entity.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Forest megafauna of the ancient universe. It is neutral: it grazes and wanders until something
 * hurts it, then turns on the attacker with a tusk swing. The swing is the action animation the
 * model checks to skip head look and tail sway.
 */
public class Deinotherium extends PathfinderMob implements GeoEntity {
    public static final float BODY_HITBOX_WIDTH = 3.65F;
    public static final float BODY_HITBOX_HEIGHT = 4.35F;

    /**
     * Ticks the swing stays active after a hit. Once set to 20, the counter reads above zero for
     * 20 server ticks, one second, before it reaches 0.
     */
    private static final int TUSK_SWING_DURATION = 20;
    /**
     * Threshold on squared horizontal speed. 1.0E-5 is about 0.0032 blocks per tick, so any slower
     * drift counts as standing still.
     */
    private static final double EPSILON = 1.0E-5D;

    /**
     * Synced so the client model can see when the tusk swing runs. It counts down from
     * TUSK_SWING_DURATION to 0 on the server, and 0 means no action is playing.
     */
    private static final EntityDataAccessor<Integer> ACTION_TICKS = SynchedEntityData.defineId(Deinotherium.class, EntityDataSerializers.INT);

    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("animation.deinotherium.idle");
    private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("animation.deinotherium.walk");
    private static final RawAnimation TUSK_SWING_ANIMATION = RawAnimation.begin().thenPlay("animation.deinotherium.tusk_swing");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public Deinotherium(EntityType<? extends Deinotherium> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 20;
    }

    /**
     * Knockback resistance 0.9 leaves only a tenth of each push. Step height 1.5 lets it walk up
     * rises of one and a half blocks without jumping.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 180.0D)
                .add(Attributes.ATTACK_DAMAGE, 22.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5D)
                .add(Attributes.ARMOR, 8.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9D)
                .add(Attributes.MOVEMENT_SPEED, 0.2D)
                .add(Attributes.STEP_HEIGHT, 1.5D)
                .add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    /**
     * Registers the counter with default 0, so a fresh or reloaded animal shows no swing; the
     * value is never written to save data.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ACTION_TICKS, 0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Chases at 1.15 times base speed, and the true flag keeps it following the target after
        // losing sight of it.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.15D, true));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.7D));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        // Only retaliation: it never picks a target on its own.
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
    }

    /**
     * Only the server decrements the counter. The client gets each new value through entity data
     * sync, so the two sides never run separate countdowns.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        if (!this.level().isClientSide && this.getActionTicks() > 0) {
            this.setActionTicks(this.getActionTicks() - 1);
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hurt = super.doHurtTarget(target);
        if (hurt) {
            // Every landed hit is a tusk swing, and the swing also tosses the target upward.
            this.setActionTicks(TUSK_SWING_DURATION);
            // The 0.45 upward push is added to the target's current motion, and only living
            // targets get it.
            if (target instanceof LivingEntity living) {
                living.push(0.0D, 0.45D, 0.0D);
            }
        }
        return hurt;
    }

    public boolean isActionAnimationActive() {
        return this.getActionTicks() > 0;
    }

    private int getActionTicks() {
        return this.entityData.get(ACTION_TICKS);
    }

    /**
     * Clamps at 0, so the counter never drops below the idle value.
     */
    private void setActionTicks(int ticks) {
        this.entityData.set(ACTION_TICKS, Math.max(0, ticks));
    }

    /**
     * Ignores vertical motion, so falling or bobbing in water does not trigger the walk cycle.
     */
    private boolean isMovingForAnimation() {
        Vec3 movement = this.getDeltaMovement();
        return movement.x * movement.x + movement.z * movement.z > EPSILON;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.RAVAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.RAVAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RAVAGER_DEATH;
    }

    /**
     * Plays the ravager step at volume 0.3 and pitch 0.6.
     */
    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(SoundEvents.RAVAGER_STEP, 0.3F, 0.6F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends four ticks between animations. The swing is checked before movement, so it plays
        // even while the animal is chasing.
        controllers.add(new AnimationController<>(this, "body_controller", 4, state -> {
            if (isActionAnimationActive()) {
                // Resets only when switching in from walk or idle, so the swing starts at its
                // first frame. A second hit during a running swing extends the counter but does
                // not restart the clip.
                if (!state.isCurrentAnimation(TUSK_SWING_ANIMATION)) {
                    state.resetCurrentAnimation();
                }
                return state.setAndContinue(TUSK_SWING_ANIMATION);
            }

            if (isMovingForAnimation()) {
                return state.setAndContinue(WALK_ANIMATION);
            }

            return state.setAndContinue(IDLE_ANIMATION);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
