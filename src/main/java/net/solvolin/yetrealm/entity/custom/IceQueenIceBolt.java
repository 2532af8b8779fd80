/*
 * A gravity-free projectile that cannot be picked up and leaves a snow trail on each server tick.
 * When it hits a living entity, it deals its impact damage through a magic and an arrow source,
 * tries to freeze the target, and bursts into ice particles and sounds. The amount comes from
 * impactDamage, and the base arrow damage is set to zero. setImpact and save data can change the
 * damage and freeze length, and both are clamped to zero or more. The bolt removes itself on any
 * entity or block hit, and the server also discards it once it has existed for more than 80 ticks.
 */
package net.solvolin.yetrealm.entity.custom;

import net.solvolin.yetrealm.effect.FreezeHelper;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.particle.ModParticles;
import net.solvolin.yetrealm.util.SplitDamageHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class IceQueenIceBolt extends AbstractArrow {
    /**
     * These defaults apply until setImpact or loaded save data override them; the freeze duration
     * is in ticks.
     */
    private static final float DEFAULT_IMPACT_DAMAGE = 70.0F;
    private static final int DEFAULT_FREEZE_DURATION = 100;
    private static final int MAX_LIFETIME = 80;

    private static final int TRAIL_SNOWFLAKE_COUNT = 3;
    private static final double TRAIL_SPREAD = 0.1D;
    private static final double TRAIL_SPEED = 0.015D;

    private static final int IMPACT_SNOWFLAKE_COUNT = 34;
    private static final int IMPACT_GLITTER_COUNT = 14;

    private float impactDamage = DEFAULT_IMPACT_DAMAGE;
    private int freezeDurationTicks = DEFAULT_FREEZE_DURATION;

    public IceQueenIceBolt(EntityType<? extends AbstractArrow> entityType, Level level) {
        super(entityType, level);
        // Pickup is disallowed and getDefaultPickupItem returns an empty stack, so the bolt cannot
        // be collected.
        this.pickup = Pickup.DISALLOWED;
        this.setBaseDamage(0.0D);
        this.setNoGravity(true);
    }

    public IceQueenIceBolt(Level level, LivingEntity shooter) {
        // Passes an empty pickup stack and no weapon stack; the settings that follow repeat those
        // of the other constructor.
        super(ModEntities.ICE_QUEEN_ICE_BOLT.get(), shooter, level, ItemStack.EMPTY, null);
        this.pickup = Pickup.DISALLOWED;
        this.setBaseDamage(0.0D);
        this.setNoGravity(true);
    }

    @Override
    public void tick() {
        // Movement and collision run through super.tick on both sides first; the lifetime and
        // trail handling are server only.
        super.tick();

        if (this.level().isClientSide()) {
            return;
        }

        // The check uses >, so the bolt lasts through tick 80 and is discarded on the first tick
        // where tickCount is 81 or more.
        if (this.tickCount > MAX_LIFETIME) {
            this.discard();
            return;
        }

        this.spawnTrailEffects();
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return ItemStack.EMPTY;
    }

    public void setImpact(float impactDamage, int freezeDurationTicks) {
        // Negative inputs are clamped to zero, so a negative damage or duration acts as none.
        this.impactDamage = Math.max(0.0F, impactDamage);
        this.freezeDurationTicks = Math.max(0, freezeDurationTicks);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putFloat("ImpactDamage", this.impactDamage);
        compound.putInt("FreezeDurationTicks", this.freezeDurationTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        if (compound.contains("ImpactDamage")) {
            this.impactDamage = Math.max(0.0F, compound.getFloat("ImpactDamage"));
        } else if (compound.contains("MagicDamage")) {
            this.impactDamage = Math.max(0.0F, compound.getFloat("MagicDamage"));
        }
        if (compound.contains("FreezeDurationTicks")) {
            this.freezeDurationTicks = Math.max(0, compound.getInt("FreezeDurationTicks"));
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Only living targets on the server take damage, freezing and effects. Any other entity,
        // or any client-side hit, just removes the bolt.
        if (!this.level().isClientSide() && result.getEntity() instanceof LivingEntity target) {
            Entity owner = this.getOwner();
            this.hurtWithSplitImpactDamage(target, owner);
            // With no owner, the bolt itself is passed as the freeze source, matching the arrow
            // damage source.
            FreezeHelper.tryApplyFreeze(target, this.freezeDurationTicks, owner != null ? owner : this);
            this.spawnImpactEffects();
        }
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (!this.level().isClientSide()) {
            // Block hits only produce the particles and sounds.
            this.spawnImpactEffects();
        }
        this.discard();
    }

    @Override
    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return SoundEvents.GLASS_BREAK;
    }

    private void hurtWithSplitImpactDamage(LivingEntity target, Entity owner) {
        // With a living owner, the magic part is attributed to that owner through indirect magic;
        // otherwise a plain magic source is used. The arrow source names the bolt and falls back
        // to it as the causing entity when there is no owner.
        SplitDamageHelper.hurtThirtyMagicSeventyPhysicalFresh(
                target,
                owner instanceof LivingEntity livingOwner
                        ? this.damageSources().indirectMagic(this, livingOwner)
                        : this.damageSources().magic(),
                this.damageSources().arrow(this, owner != null ? owner : this),
                this.impactDamage
        );
    }

    private void spawnImpactEffects() {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Passing null as the player sends the sounds to all nearby players.
        serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.PLAYER_HURT_FREEZE, SoundSource.HOSTILE, 0.9F, 0.85F);
        serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 0.8F, 1.35F);
        serverLevel.sendParticles(ParticleTypes.SNOWFLAKE, this.getX(), this.getY(), this.getZ(),
                IMPACT_SNOWFLAKE_COUNT, 0.34D, 0.34D, 0.34D, 0.05D);
        serverLevel.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY(), this.getZ(),
                8, 0.18D, 0.14D, 0.18D, 0.02D);

        // With a count of 0, sendParticles treats the three offsets as one particle's velocity and
        // the last argument as its multiplier. Each glitter therefore flies outward at a random
        // angle with horizontal speed 0.32 to 0.58 and rises at 0.08 to 0.32.
        for (int i = 0; i < IMPACT_GLITTER_COUNT; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            double speed = 0.32D + this.random.nextDouble() * 0.26D;
            double ySpeed = 0.08D + this.random.nextDouble() * 0.24D;
            serverLevel.sendParticles(ModParticles.SNOWFLAKE_GLITTER.get(),
                    this.getX(),
                    this.getY(),
                    this.getZ(),
                    0,
                    Math.cos(angle) * speed,
                    ySpeed,
                    Math.sin(angle) * speed,
                    1.0D);
        }
    }

    private void spawnTrailEffects() {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        serverLevel.sendParticles(ParticleTypes.SNOWFLAKE,
                this.getX(),
                this.getY(),
                this.getZ(),
                TRAIL_SNOWFLAKE_COUNT,
                TRAIL_SPREAD,
                TRAIL_SPREAD,
                TRAIL_SPREAD,
                TRAIL_SPEED);
        Vec3 motion = this.getDeltaMovement();
        // Glitter drifts backward from the flight direction at 0.48, plus a 0.12 lift, so motion
        // (2, 0, 0) gives (-0.48, 0.12, 0). Below a speed of 0.01 (squared, 1.0E-4), the glitter
        // only rises.
        Vec3 glitterVelocity = motion.lengthSqr() > 1.0E-4D
                ? motion.normalize().scale(-0.48D).add(0.0D, 0.12D, 0.0D)
                : new Vec3(0.0D, 0.12D, 0.0D);
        serverLevel.sendParticles(ModParticles.SNOWFLAKE_GLITTER.get(),
                this.getX(),
                this.getY(),
                this.getZ(),
                0,
                glitterVelocity.x,
                glitterVelocity.y,
                glitterVelocity.z,
                1.0D);
    }
}
