/*
 * Arrow that discards itself on any hit and releases a 12-block blizzard. The impact sound plays
 * on both sides, while the server sends particles to nearby players and freezes, slows and damages
 * each living entity in range except the owner. Damage comes from the parent class's consume
 * methods, and effect durations from its scaleEffectDuration.
 */
package net.solvolin.yetrealm.entity.custom;

import java.util.List;

import net.solvolin.yetrealm.effect.FreezeHelper;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.particle.ModParticles;
import net.solvolin.yetrealm.sound.BowSoundEffects;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class BlizzardArrow extends ChargedBowArrow {
    private static final double SKILL_RADIUS = 12.0D;
    private static final int FREEZE_DURATION = 160;
    private static final int SLOW_DURATION = 300;

    public BlizzardArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.setBaseDamage(8.0D);
    }

    public BlizzardArrow(Level level, LivingEntity shooter, ItemStack pickupItemStack, ItemStack weaponStack, float shotPower) {
        super(ModEntities.BLIZZARD_ARROW.get(), shooter, level, pickupItemStack, weaponStack, shotPower);
        this.setBaseDamage(8.0D);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(Items.ARROW);
    }

    @Override
    protected void onHit(HitResult result) {
        // Runs before super.onHit and the blizzard, which later reads the damage through the
        // consume methods.
        cacheImpactDamage(result);
        super.onHit(result);
        this.spawnBlizzard(result);
        // Discarding ends the arrow at its first hit, so it never stays stuck in a block or
        // entity.
        this.discard();
    }

    @Override
    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return SoundEvents.GLASS_BREAK;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
    }

    private void spawnBlizzard(HitResult result) {
        Level level = this.level();
        BowSoundEffects.playBlizzardImpact(level, this.getX(), this.getY(), this.getZ());
        // The sound plays on both sides; everything after this is server-only.
        if (level.isClientSide) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) level;
        int particleCount = 7 + this.random.nextInt(4);
        // Particles go to each player within 512 blocks separately, with force set so they show at
        // long range; each player gets freshly randomized positions.
        for (ServerPlayer player : serverLevel.players()) {
            if (player.distanceToSqr(this.getX(), this.getY(), this.getZ()) >= 512.0D * 512.0D) {
                continue;
            }

            for (int i = 0; i < particleCount; i++) {
                // Bursts spread over 18x18 blocks horizontally and from about 0.1 below to 5.9
                // above the arrow's y.
                double offsetX = (this.random.nextDouble() - 0.5D) * 18.0D;
                double offsetY = (this.random.nextDouble() - 0.1D) * 6.0D;
                double offsetZ = (this.random.nextDouble() - 0.5D) * 18.0D;
                serverLevel.sendParticles(player, ModParticles.BLIZZARD_HIT.get(), true,
                    this.getX() + offsetX,
                    this.getY() + 0.5D + offsetY,
                    this.getZ() + offsetZ,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D);
            }

            for (int i = 0; i < 40; i++) {
                // Snow falls from a 14x14 area, 2 to 8 blocks above the impact.
                double snowX = this.getX() + (this.random.nextDouble() - 0.5D) * 14.0D;
                double snowY = this.getY() + 2.0D + this.random.nextDouble() * 6.0D;
                double snowZ = this.getZ() + (this.random.nextDouble() - 0.5D) * 14.0D;
                serverLevel.sendParticles(player, ModParticles.SNOWFLAKE_GLITTER.get(), true,
                    snowX,
                    snowY,
                    snowZ,
                    1,
                    0.1D,
                    0.0D,
                    0.1D,
                    0.0D);
            }
        }

        // The box reaches 12 blocks out horizontally but only 2 vertically; the distance check
        // below trims its corners to a 12-block radius.
        AABB area = this.getBoundingBox().inflate(SKILL_RADIUS, 2.0D, SKILL_RADIUS);
        List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, area);
        Entity owner = this.getOwner();
        // Entity hits consume the damage for the struck entity; any other result, such as a block,
        // uses the block variant.
        float totalDamage = switch (result) {
            case EntityHitResult entityHit -> this.consumeImpactDamage(entityHit.getEntity());
            default -> this.consumeImpactDamageForBlock();
        };

        int freezeDuration = this.scaleEffectDuration(FREEZE_DURATION);
        int slowDuration = this.scaleEffectDuration(SLOW_DURATION);

        for (LivingEntity target : entities) {
            if (owner != null && target == owner) {
                continue;
            }
            if (target.distanceToSqr(this) > SKILL_RADIUS * SKILL_RADIUS) {
                continue;
            }

            FreezeHelper.tryApplyFreeze(target, freezeDuration, this.getEffectSource());
            // Amplifier 1 is Slowness II.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slowDuration, 1));
            // Every target in range takes the same full damage, credited to the owner when there
            // is one, else to the arrow.
            target.hurt(this.damageSources().arrow(this, owner != null ? owner : this), totalDamage);
        }
    }
}
