/*
 * Defines a small hostile bottom crawler on the AncientMarineMonster base, animated by GeckoLib.
 * It fills the base's movement and wander hooks with its own numbers and builds its goals from the
 * base's factory goals. Every landed melee hit also slows the target. A single animation
 * controller picks walk or idle from horizontal velocity only.
 */
package net.solvolin.yetrealm.entity.custom;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Small armoured crawler of the ancient sea floor. It keeps close to the bottom: it wanders only to
 * spots with a floor under them, sinks faster than the swimmers when idle and moves slowly. Its
 * bite slows the target.
 */
public class TrilobiteBrute extends AncientMarineMonster implements GeoEntity {
    public static final float BODY_HITBOX_WIDTH = 0.74F;
    public static final float BODY_HITBOX_HEIGHT = 0.34F;

    /**
     * Squared horizontal speed threshold, about 0.0032 blocks per tick, below which the idle loop
     * plays.
     */
    private static final double EPSILON = 1.0E-5D;

    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("animation.trilobite_brute.idle");
    private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("animation.trilobite_brute.walk");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public TrilobiteBrute(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 10;
    }

    /**
     * Armour 14 and toughness 4 are high for 40 health. Speed 0.22 is below AmmoniteBehemoth's
     * 0.35.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.ARMOR, 14.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5D)
                .add(Attributes.MOVEMENT_SPEED, 0.22D)
                .add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    /**
     * Three quarters of AmmoniteBehemoth's 0.024 for the same hook.
     */
    @Override
    protected float waterAcceleration() {
        return 0.018F;
    }

    /**
     * Twenty times AmmoniteBehemoth's -0.001 for the same hook.
     */
    @Override
    protected double idleSinkSpeed() {
        return -0.02D;
    }

    /**
     * Horizontal range 6 and vertical range 1 are a half and a sixth of AmmoniteBehemoth's 12 and
     * 6.
     */
    @Override
    protected int wanderHorizontalRange() {
        return 6;
    }

    @Override
    protected int wanderVerticalRange() {
        return 1;
    }

    /**
     * Overrides the base interval with 40, while AmmoniteBehemoth keeps the base default.
     */
    @Override
    protected int wanderInterval() {
        return 40;
    }

    /**
     * Same priority layout as AmmoniteBehemoth, but it wanders at 0.6 speed and has no
     * LookAtPlayerGoal, so it only looks around at random.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, this.createReturnToWaterGoal(1.0D));
        this.goalSelector.addGoal(1, this.createMarineAttackGoal(1.1D));
        this.goalSelector.addGoal(2, this.createMarineWanderGoal(0.6D));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hurt = super.doHurtTarget(target);
        // Only a landed bite applies Slowness I for 3 seconds.
        if (hurt && target instanceof LivingEntity living) {
            // Amplifier 0 gives level I. The trailing flags mark the effect as non-ambient, with
            // particles and a HUD icon shown.
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 0, false, true, true));
        }
        return hurt;
    }

    private boolean isMovingForAnimation() {
        Vec3 movement = this.getDeltaMovement();
        return movement.x * movement.x + movement.z * movement.z > EPSILON;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SILVERFISH_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.SILVERFISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends three ticks between the two loops. There is no attack clip, so bites happen
        // during walk or idle.
        controllers.add(new AnimationController<>(this, "body_controller", 3, state ->
                state.setAndContinue(isMovingForAnimation() ? WALK_ANIMATION : IDLE_ANIMATION)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
