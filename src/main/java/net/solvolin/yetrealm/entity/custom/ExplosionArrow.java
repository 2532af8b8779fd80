/*
 * An arrow that, on any hit, plays an explosion sound and then, on the server, sends boom
 * particles and damages, ignites, debuffs and knocks back living entities near the impact point
 * other than its owner, before removing itself. onHit caches the impact damage through the parent
 * class, lets the parent handle the hit, then runs explode. explode consumes that cached value
 * once and applies the same amount to each target. The empty onHitEntity leaves the explosion as
 * the only damage path. Durations and knockback pass through the parent's scaling helpers, and
 * spectral or potion ammo hands its effects on to each target.
 */
package net.solvolin.yetrealm.entity.custom;

import java.util.List;

import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.particle.ModParticles;
import net.solvolin.yetrealm.sound.BowSoundEffects;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ExplosionArrow extends ChargedBowArrow {
    /**
     * Sideways reach of the blast. Entities are gathered from the arrow's box grown by this amount
     * horizontally and 3 blocks vertically, then dropped if their squared distance exceeds 6.5² =
     * 42.25.
     */
    private static final double EXPLOSION_RADIUS = 6.5D;
    private static final int FIRE_TICKS = 120;
    private static final int DRAGON_DEBUFF_DURATION = 200;
    private static final double FULL_KNOCKBACK = 2.0D;
    private static final double FULL_VERTICAL_BOOST = 0.5D;
    /**
     * These effect ids may or may not be registered; applyOptionalEffect looks each one up at hit
     * time and quietly skips any that is absent.
     */
    private static final ResourceLocation APOTHIC_GRIEVOUS_EFFECT_ID = ResourceLocation.fromNamespaceAndPath("apothic_attributes", "grievous");
    private static final ResourceLocation APOTHIC_SUNDERING_EFFECT_ID = ResourceLocation.fromNamespaceAndPath("apothic_attributes", "sundering");

    public ExplosionArrow(EntityType<? extends AbstractArrow> entityType, Level level) {
        super(entityType, level);
    }

    public ExplosionArrow(Level level, LivingEntity shooter, ItemStack pickupItemStack, ItemStack weaponStack, float shotPower) {
        super(ModEntities.EXPLOSION_ARROW.get(), shooter, level, pickupItemStack, weaponStack, shotPower);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(Items.ARROW);
    }

    @Override
    protected void onHit(HitResult result) {
        // The impact damage is cached from the hit result before the parent's hit handling runs,
        // and explode later consumes that cached value; discard comes last so the arrow is gone
        // once the blast is done.
        cacheImpactDamage(result);
        super.onHit(result);
        this.explode(result);
        this.discard();
    }

    @Override
    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return SoundEvents.GENERIC_EXPLODE.value();
    }

    // Damage is dealt by the explosion instead of the direct hit.
    @Override
    protected void onHitEntity(EntityHitResult result) {
    }

    private void explode(HitResult result) {
        Level level = this.level();
        // This runs on both sides, before the client-side return. The pitch is 0.7 times a random
        // factor between 0.8 and 1.2, so it falls between 0.56 and 0.84.
        BowSoundEffects.playExplosionImpact(
                level,
                this.getX(),
                this.getY(),
                this.getZ(),
                (1.0F + (level.random.nextFloat() - level.random.nextFloat()) * 0.2F) * 0.7F
        );

        if (level.isClientSide()) {
            return;
        }

        // Spawn explosion boom particles for players in range
        ServerLevel serverLevel = (ServerLevel) level;
        for (ServerPlayer player : serverLevel.players()) {
            // The 512-block range is compared as a squared distance (262144). Each player in range
            // gets three particles sent individually with the long-distance flag set, scattered up
            // to ±2.5 blocks horizontally and ±1.5 vertically around a point half a block above
            // the arrow.
            if (player.distanceToSqr(this.getX(), this.getY(), this.getZ()) < 512.0 * 512.0) {
                for (int i = 0; i < 3; i++) {
                    double xOff = (this.random.nextDouble() - 0.5) * 5.0;
                    double yOff = (this.random.nextDouble() - 0.5) * 3.0;
                    double zOff = (this.random.nextDouble() - 0.5) * 5.0;
                    serverLevel.sendParticles(
                            player,
                            ModParticles.EXPLOSION_BOOM.get(),
                            true,
                            this.getX() + xOff,
                            this.getY() + 0.5 + yOff,
                            this.getZ() + zOff,
                            1, 0.0, 0.0, 0.0, 0.0
                    );
                }
            }
        }

        // The box is only a prefilter for the sphere check below. Because it extends just 3 blocks
        // up and down, a target well above or below can lie inside the radius yet never be
        // collected.
        AABB area = this.getBoundingBox().inflate(EXPLOSION_RADIUS, 3.0D, EXPLOSION_RADIUS);
        List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, area);
        Entity owner = this.getOwner();
        // Read once for the whole blast, so every target in range takes the same amount. An entity
        // hit consumes the cached value for that entity, and a block hit uses the block variant.
        float totalDamage = result instanceof EntityHitResult entityHit
                ? this.consumeImpactDamage(entityHit.getEntity())
                : this.consumeImpactDamageForBlock();
        int fireTicks = this.scaleEffectDuration(FIRE_TICKS);
        double horizontalKnockback = this.scaleFromFull(FULL_KNOCKBACK);
        double verticalBoost = this.scaleFromFull(FULL_VERTICAL_BOOST);

        for (LivingEntity target : entities) {
            // The shooter is never damaged, burned or pushed by their own blast.
            if (owner != null && target == owner) {
                continue;
            }
            if (target.distanceToSqr(this) > EXPLOSION_RADIUS * EXPLOSION_RADIUS) {
                continue;
            }

            target.hurt(this.damageSources().arrow(this, owner != null ? owner : this), totalDamage);
            // Max keeps a longer burn that is already running instead of cutting it short.
            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), fireTicks));
            applyDragonDebuffs(target);
            applyArrowPayload(target);

            double dx = target.getX() - this.getX();
            double dz = target.getZ() - this.getZ();
            // When the target is almost directly above or below the blast (horizontal distance
            // under 0.1), the direction would have no length to normalize, so it is pushed along
            // +X instead.
            if (dx * dx + dz * dz < 0.01D) {
                dx = 1.0D;
            }

            target.hasImpulse = true;
            Vec3 currentMotion = target.getDeltaMovement();
            // Example: dx=3, dz=4 normalizes to (0.6, 0, 0.8), so a scaled knockback of 2 pushes
            // by (1.2, 0, 1.6). Horizontal motion keeps half its previous value, while vertical
            // motion is replaced by the boost rather than added to.
            Vec3 knockbackVec = new Vec3(dx, 0.0D, dz).normalize().scale(horizontalKnockback);
            target.setDeltaMovement(
                    currentMotion.x / 2.0D + knockbackVec.x,
                    verticalBoost,
                    currentMotion.z / 2.0D + knockbackVec.z
            );
        }
    }

    /**
     * Spectral ammo adds Glowing for the same scaled duration as the debuffs. Potion effects are
     * copied with their amplifier and visibility flags, with the entity that getEffectSource
     * returns as their source.
     */
    private void applyArrowPayload(LivingEntity target) {
        Entity effectSource = this.getEffectSource();
        ItemStack ammoStack = this.getPickupItemStackOrigin();

        if (ammoStack.is(Items.SPECTRAL_ARROW)) {
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, this.scaleEffectDuration(DRAGON_DEBUFF_DURATION), 0), effectSource);
        }

        // A missing potion component counts as empty, and the method returns early when there are
        // no effects to pass on.
        PotionContents potionContents = ammoStack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        if (!potionContents.hasEffects()) {
            return;
        }

        if (potionContents.potion().isPresent()) {
            for (MobEffectInstance effect : potionContents.potion().get().value().getEffects()) {
                // Base potion effects last one eighth of their duration, raised to at least one
                // tick before scaling. For example, 3600 ticks become 450, and a 5-tick effect
                // becomes 0 and is raised to 1.
                int scaledDuration = this.scaleEffectDuration(Math.max(effect.mapDuration(duration -> duration / 8), 1));
                target.addEffect(new MobEffectInstance(
                        effect.getEffect(),
                        scaledDuration,
                        effect.getAmplifier(),
                        effect.isAmbient(),
                        effect.isVisible(),
                        effect.showIcon()
                ), effectSource);
            }
        }

        // Custom effects keep their full duration before scaling, unlike the base potion effects
        // above.
        for (MobEffectInstance customEffect : potionContents.customEffects()) {
            target.addEffect(new MobEffectInstance(
                    customEffect.getEffect(),
                    this.scaleEffectDuration(customEffect.getDuration()),
                    customEffect.getAmplifier(),
                    customEffect.isAmbient(),
                    customEffect.isVisible(),
                    customEffect.showIcon()
            ), effectSource);
        }
    }

    /**
     * Both optional effects share the scaled 200-tick duration; sundering is applied at amplifier
     * 1 (level II) and grievous at amplifier 0.
     */
    private void applyDragonDebuffs(LivingEntity target) {
        int duration = this.scaleEffectDuration(DRAGON_DEBUFF_DURATION);
        applyOptionalEffect(target, APOTHIC_SUNDERING_EFFECT_ID, duration, 1);
        applyOptionalEffect(target, APOTHIC_GRIEVOUS_EFFECT_ID, duration, 0);
    }

    private void applyOptionalEffect(LivingEntity target, ResourceLocation effectId, int duration, int amplifier) {
        // getHolder gives an empty Optional for an unregistered id, which becomes null here, so
        // the effect is skipped rather than failing.
        Holder<MobEffect> effectHolder = BuiltInRegistries.MOB_EFFECT.getHolder(effectId).orElse(null);
        if (effectHolder == null) {
            return;
        }

        target.addEffect(new MobEffectInstance(effectHolder, duration, amplifier, false, true, true), this.getEffectSource());
    }
}
