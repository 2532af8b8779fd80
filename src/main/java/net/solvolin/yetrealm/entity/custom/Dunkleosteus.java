/*
 * Defines a large armored ocean monster on top of AncientMarineMonster. It sets combat stats,
 * three extra body parts scaled by MODEL_SCALE, swim and wander tuning, goal priorities, and
 * slowing effects on a successful hit. The overridden hooks and the create*Goal factories come
 * from AncientMarineMonster; this class only supplies their numbers and priorities. An attribute
 * from the apothic_attributes namespace is added only when that attribute is registered.
 */
package net.solvolin.yetrealm.entity.custom;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Dunkleosteus extends AncientMarineMonster {
    /**
     * All body-part values are multiplied by this.
     */
    public static final float MODEL_SCALE = 1.65F;
    /**
     * Equals 1.55 × MODEL_SCALE, the scaled first value of the first body part. The height equals
     * 1.2 × 1.65.
     */
    public static final float BODY_HITBOX_WIDTH = 2.5575F;
    public static final float BODY_HITBOX_HEIGHT = 1.98F;

    public Dunkleosteus(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.xpReward = 125;

        // Each value is scaled by 1.65, e.g. 1.85 becomes 3.0525. Float literals select the float
        // overload and double literals the double one.
        this.configureBodyParts(
                bodyPart(scaled(1.55F), scaled(1.15F), scaled(1.85D), scaled(0.00D)),
                bodyPart(scaled(0.95F), scaled(0.85F), scaled(-1.45D), scaled(-0.05D)),
                bodyPart(scaled(0.60F), scaled(0.65F), scaled(-2.55D), scaled(-0.05D))
        );
    }

    /**
     * Starts from the monster defaults and overrides them. A knockback resistance of 0.9 cancels
     * 90% of knockback.
     */
    public static AttributeSupplier.Builder createAttributes() {
        AttributeSupplier.Builder builder = Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 300.0D)
                .add(Attributes.ATTACK_DAMAGE, 45.0D)
                .add(Attributes.ARMOR, 20.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 12.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9D)
                .add(Attributes.MOVEMENT_SPEED, 0.4D)
                .add(Attributes.FOLLOW_RANGE, 40.0D);

        // Added after the vanilla attributes, and skipped if that attribute isn't registered.
        addOptionalApothicAttribute(builder, "prot_pierce", 20.0D);
        return builder;
    }

    @Override
    protected float waterAcceleration() {
        return 0.036F;
    }

    @Override
    protected int wanderHorizontalRange() {
        return 14;
    }

    @Override
    protected int wanderVerticalRange() {
        return 6;
    }

    @Override
    protected int wanderInterval() {
        return 18;
    }

    @Override
    protected boolean requiresWanderDestinationFloor() {
        return false;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: getting back to water outranks attacking, which outranks wandering
        // and looking around.
        this.goalSelector.addGoal(0, this.createReturnToWaterGoal(1.05D));
        this.goalSelector.addGoal(1, this.createMarineAttackGoal(1.16D));
        this.goalSelector.addGoal(2, this.createMarineWanderGoal(0.92D));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));

        // Retaliation takes precedence over seeking the nearest player.
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        // true requires line of sight to the player.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<Player>(this, Player.class, true));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hurt = super.doHurtTarget(target);

        // Effects apply only when the hit landed on a living target: Mining Fatigue II for 120
        // ticks (6 s) and Slowness II for 100 ticks (5 s).
        if (hurt && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 120, 1));
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
        }

        return hurt;
    }

    @Override
    protected SoundEvent getAmbientSound() {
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

    private static void addOptionalApothicAttribute(AttributeSupplier.Builder builder, String path, double defaultValue) {
        try {
            ResourceKey<Attribute> key = ResourceKey.create(
                    Registries.ATTRIBUTE,
                    ResourceLocation.fromNamespaceAndPath("apothic_attributes", path)
            );
            // getHolderOrThrow throws when the key is absent, and the catch leaves the attribute
            // out of the builder.
            builder.add(BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(key), defaultValue);
        } catch (Exception ignored) {
            // attribute not registered, skip it
        }

    }

    /**
     * The two overloads keep float and double arguments in their own types.
     */
    private static float scaled(float value) {
        return value * MODEL_SCALE;
    }

    private static double scaled(double value) {
        return value * MODEL_SCALE;
    }
}
