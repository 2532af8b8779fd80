/*
 * Defines a large sea monster by filling in the hooks of its marine base class with fixed numbers
 * and wiring up its goals, attributes, sounds and on-hit effects. The constructor passes six
 * body-part entries to the base class, and createAttributes supplies the stat block the entity
 * type is registered with. The numeric overrides return constants for the base class to read, and
 * registerGoals uses base-class factory methods for the water-related goals. A melee hit that
 * lands adds bleeding and, when it is registered, an effect from an external namespace.
 */
package net.solvolin.yetrealm.entity.custom;

import net.solvolin.yetrealm.effect.ModEffects;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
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

public class Mosasaur extends AncientMarineMonster {
    public static final float BODY_HITBOX_WIDTH = 2.75F;
    public static final float BODY_HITBOX_HEIGHT = 2.05F;
    private static final ResourceLocation APOTHIC_SUNDERING_EFFECT_ID = ResourceLocation.fromNamespaceAndPath("apothic_attributes", "sundering");

    public Mosasaur(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 250;
        // Six body-part entries, ordered by their third argument from 7.4 down to -6.4; what each
        // argument means is defined by the base class's bodyPart.
        this.configureBodyParts(
                bodyPart(1.25F, 1.05F, 7.4D, -0.1D),
                bodyPart(1.75F, 1.45F, 5.15D, -0.02D),
                bodyPart(2.35F, 1.85F, 2.55D, 0.0D),
                bodyPart(1.65F, 1.35F, -2.35D, -0.05D),
                bodyPart(1.05F, 1.05F, -4.55D, -0.08D),
                bodyPart(0.7F, 0.85F, -6.4D, -0.05D)
        );
    }

    /**
     * Starts from the monster defaults and overrides them; knockback resistance 0.92 leaves only
     * 8% of normal knockback, and follow range 80 sets how far away targets can be tracked.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 600.0D)
                .add(Attributes.ATTACK_DAMAGE, 60.0D)
                .add(Attributes.ARMOR, 30.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 16.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.92D)
                .add(Attributes.MOVEMENT_SPEED, 0.60D)
                .add(Attributes.FOLLOW_RANGE, 80.0D);
    }

    @Override
    protected float waterAcceleration() {
        return 0.046F;
    }

    @Override
    protected double waterSlowdown() {
        return 0.94D;
    }

    @Override
    protected int wanderHorizontalRange() {
        return 18;
    }

    @Override
    protected int wanderVerticalRange() {
        return 8;
    }

    @Override
    protected int wanderInterval() {
        return 16;
    }

    @Override
    protected double pursueSpeed() {
        return 1.18D;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority, so returning to water is weighed before attacking, and
        // attacking before wandering or looking around.
        this.goalSelector.addGoal(0, this.createReturnToWaterGoal(1.15D));
        this.goalSelector.addGoal(1, this.createMarineAttackGoal(1.30D));
        this.goalSelector.addGoal(2, this.createMarineWanderGoal(1.04D));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        // Retaliation against whoever hurt it comes before picking the nearest player, and the
        // true flag makes player targeting require line of sight.
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Effects are only added when the base attack reports damage and the target is a living
        // entity; 400 ticks is 20 seconds, and bleeding lasts 100 ticks (5 seconds) at amplifier
        // 0, the first level.
        boolean hurt = super.doHurtTarget(target);
        if (hurt && target instanceof LivingEntity living) {
            applyOptionalEffect(living, APOTHIC_SUNDERING_EFFECT_ID, 400, 0);
            living.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 100, 0, false, true, true));
        }
        return hurt;
    }

    // Applies the effect only when it is registered (e.g. by an optional mod)
    private static void applyOptionalEffect(LivingEntity entity, ResourceLocation effectId, int duration, int amplifier) {
        // An empty Optional means nothing is registered under this id, so the method returns
        // without adding anything.
        Holder<MobEffect> effectHolder = BuiltInRegistries.MOB_EFFECT.getHolder(effectId).orElse(null);
        if (effectHolder == null) return;
        entity.addEffect(new MobEffectInstance(effectHolder, duration, amplifier, false, true, true));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Reuses the elder guardian's sounds for ambient, hurt and death.
        return SoundEvents.ELDER_GUARDIAN_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.ELDER_GUARDIAN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ELDER_GUARDIAN_DEATH;
    }
}
