/*
 * Defines a heavily armoured hostile sea monster on the AncientMarineMonster base. It fills the
 * base's movement and wander hooks with its own numbers. It builds its goal list from the base's
 * factory goals plus vanilla look and target goals. The class adds no logic of its own beyond
 * these values, priorities and sounds.
 */
package net.solvolin.yetrealm.entity.custom;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Shelled giant of the ancient ocean's middle waters. It drifts in open water instead of the
 * floor, hardly sinks while idle and carries a heavy shell: high armour, slow turns.
 */
public class AmmoniteBehemoth extends AncientMarineMonster {
    public static final float BODY_HITBOX_WIDTH = 2.65F;
    public static final float BODY_HITBOX_HEIGHT = 2.05F;

    public AmmoniteBehemoth(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 60;
    }

    /**
     * Monster attributes with large health and armour. Knockback resistance 0.8 cuts each
     * knockback to a fifth of its strength.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 160.0D)
                .add(Attributes.ATTACK_DAMAGE, 24.0D)
                .add(Attributes.ARMOR, 30.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 10.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8D)
                .add(Attributes.MOVEMENT_SPEED, 0.35D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    /**
     * Returns a third more than TrilobiteBrute's 0.018 for the same hook: 0.024 / 0.018 ≈ 1.33.
     */
    @Override
    protected float waterAcceleration() {
        return 0.024F;
    }

    /**
     * A twentieth of TrilobiteBrute's -0.02 for the same hook, so this value stays close to zero.
     */
    @Override
    protected double idleSinkSpeed() {
        return -0.001D;
    }

    /**
     * Twice TrilobiteBrute's horizontal range of 6, and six times its vertical range of 1.
     */
    @Override
    protected int wanderHorizontalRange() {
        return 12;
    }

    @Override
    protected int wanderVerticalRange() {
        return 6;
    }

    /**
     * Turns off the base class's floor requirement for wander destinations, while TrilobiteBrute
     * keeps the base default.
     */
    @Override
    protected boolean requiresWanderDestinationFloor() {
        return false;
    }

    /**
     * Lower numbers win when goals compete: returning to water outranks attacking, and attacking
     * outranks wandering at 0.8 speed. Targeting first answers whoever hurt it, then picks the
     * nearest player it can see.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, this.createReturnToWaterGoal(1.0D));
        this.goalSelector.addGoal(1, this.createMarineAttackGoal(1.1D));
        this.goalSelector.addGoal(2, this.createMarineWanderGoal(0.8D));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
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
