/*
 * An aquatic monster built on AncientMarineMonster. Its constructor sets the experience reward and
 * passes three bodyPart entries to configureBodyParts. Its overrides return constants for the base
 * class's water movement and wandering, and registerGoals assembles the base class's factory goals
 * with per-mob speed multipliers. Successful melee hits add Nausea, Mining Fatigue and the mod's
 * Blindness. The ambient, hurt and death sounds reuse guardian sounds.
 */
package net.solvolin.yetrealm.entity.custom;

import net.solvolin.yetrealm.effect.ModEffects;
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
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Anglerfish extends AncientMarineMonster {
    public static final float BODY_HITBOX_WIDTH = 1.3F;
    public static final float BODY_HITBOX_HEIGHT = 1.2F;

    public Anglerfish(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 250;
        // These three entries go to the base class, which decides how their values are used.
        this.configureBodyParts(
                bodyPart(1.7F, 1.2F, 1.25, 0.0),
                bodyPart(1.25F, 0.85F, 2.15, -0.05),
                bodyPart(0.85F, 0.7F, -1.35, -0.08)
        );
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 480.0)
                .add(Attributes.ATTACK_DAMAGE, 50.0)
                .add(Attributes.ARMOR, 80.0)
                .add(Attributes.ARMOR_TOUGHNESS, 20.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.72)
                .add(Attributes.MOVEMENT_SPEED, 0.80)
                .add(Attributes.FOLLOW_RANGE, 80.0);
    }

    /**
     * These overrides only return constants. How acceleration, slowdown, wander ranges, wander
     * interval and speeds take effect is decided in AncientMarineMonster.
     */
    @Override
    protected float waterAcceleration() {
        return 0.032F;
    }

    @Override
    protected double waterSlowdown() {
        return 0.94;
    }

    @Override
    protected int wanderHorizontalRange() {
        return 8;
    }

    @Override
    protected int wanderVerticalRange() {
        return 3;
    }

    @Override
    protected int wanderInterval() {
        return 24;
    }

    @Override
    protected double wanderSpeed() {
        return 0.58;
    }

    @Override
    protected double pursueSpeed() {
        return 1.18;
    }

    @Override
    protected void registerGoals() {
        // Returning to water at priority 0 outranks attacking at 1 and wandering at 2. The value
        // passed to each factory is that goal's speed multiplier.
        this.goalSelector.addGoal(0, this.createReturnToWaterGoal(1.12));
        this.goalSelector.addGoal(1, this.createMarineAttackGoal(1.24));
        this.goalSelector.addGoal(2, this.createMarineWanderGoal(0.84));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hurt = super.doHurtTarget(target);
        if (hurt && target instanceof LivingEntity livingEntity) {
            // Applied only on a successful hit against a living target: Nausea for 100 ticks (5
            // s), Mining Fatigue II for 600 ticks (30 s), and the mod's Blindness at amplifier 1
            // for 400 ticks (20 s). Each effect is non-ambient, with visible particles and a shown
            // icon.
            livingEntity.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0, false, true, true));
            livingEntity.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 600, 1, false, true, true));
            livingEntity.addEffect(new MobEffectInstance(ModEffects.BLINDNESS, 400, 1, false, true, true));
        }
        return hurt;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.GUARDIAN_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.GUARDIAN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.GUARDIAN_DEATH;
    }
}
