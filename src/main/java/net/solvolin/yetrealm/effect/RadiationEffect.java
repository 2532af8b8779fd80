/*
 * Server-side harmful effect that emits glow particles every 4 ticks and, every 20 ticks, rolls a
 * chance to deal magic damage to the bearer and to nearby players. applyEffectTick gates both on
 * the entity's tickCount, which works only because shouldApplyEffectTickThisTick lets it run on
 * every tick. The damage roll, the damage amount and the aura all scale with the effect level,
 * which is the amplifier plus one.
 */
package net.solvolin.yetrealm.effect;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class RadiationEffect extends MobEffect {
    private static final int DAMAGE_INTERVAL_TICKS = 20;
    private static final int PARTICLE_INTERVAL_TICKS = 4;
    private static final double NEARBY_PLAYER_DAMAGE_RADIUS = 10.0D;
    private static final float DAMAGE_PER_LEVEL = 3.0F;

    public RadiationEffect() {
        super(MobEffectCategory.HARMFUL, 0x76c94b);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (!entity.level().isClientSide && entity.level() instanceof ServerLevel serverLevel) {
            int effectLevel = amplifier + 1;
            if (entity.tickCount % PARTICLE_INTERVAL_TICKS == 0) {
                spawnRadiationAura(serverLevel, entity, effectLevel);
            }

            if (entity.tickCount % DAMAGE_INTERVAL_TICKS == 0) {
                // The chance grows by 2% per level and reaches certainty at level 50; amplifier 4
                // gives level 5, so a 10% roll each second for 15 damage.
                float damageChance = Math.min(1.0F, effectLevel / 50.0F);
                if (entity.getRandom().nextFloat() < damageChance) {
                    applyRadiationDamage(serverLevel, entity, effectLevel * DAMAGE_PER_LEVEL);
                }
            }
        }

        // Returning true keeps the effect on the entity; the game removes it when this returns
        // false.
        return true;
    }

    private static void applyRadiationDamage(ServerLevel level, LivingEntity entity, float damage) {
        entity.hurt(entity.damageSources().magic(), damage);

        // The inflated box is only a coarse query region; the squared-distance check below narrows
        // it to a 10-block sphere and skips the bearer, who was already hurt.
        AABB nearbyBounds = entity.getBoundingBox().inflate(NEARBY_PLAYER_DAMAGE_RADIUS);
        double nearbyDistanceSqr = NEARBY_PLAYER_DAMAGE_RADIUS * NEARBY_PLAYER_DAMAGE_RADIUS;
        for (Player player : level.getEntitiesOfClass(Player.class, nearbyBounds, RadiationEffect::canDamageNearbyPlayer)) {
            if (player != entity && player.distanceToSqr(entity) <= nearbyDistanceSqr) {
                player.hurt(player.damageSources().magic(), damage);
            }
        }
    }

    private static boolean canDamageNearbyPlayer(Player player) {
        return player.isAlive() && !player.isSpectator();
    }

    /**
     * This receives the effect level, not the raw amplifier: level 1 gives 1 ambient and 4 emitted
     * particles, and level 16 gives 5 and 16, the cap; the radius bonus stops growing at level 8
     * and the height bonus at level 7.
     */
    private static void spawnRadiationAura(ServerLevel level, LivingEntity entity, int amplifier) {
        double centerX = entity.getX();
        double centerY = entity.getY() + entity.getBbHeight() * 0.52D;
        double centerZ = entity.getZ();
        double radius = entity.getBbWidth() * 0.45D + 0.12D + Math.min(0.22D, amplifier * 0.03D);
        double halfHeight = entity.getBbHeight() * 0.34D + Math.min(0.2D, amplifier * 0.03D);
        int ambientCount = Mth.clamp(1 + amplifier / 4, 1, 6);
        int emissionCount = Mth.clamp(4 + (amplifier * 3) / 4, 4, 16);

        level.sendParticles(
                ParticleTypes.GLOW,
                centerX,
                centerY,
                centerZ,
                ambientCount,
                radius * 0.3D,
                halfHeight * 0.4D,
                radius * 0.3D,
                0.01D
        );

        for (int i = 0; i < emissionCount; i++) {
            double spreadX = entity.getRandom().nextDouble() * 2.0D - 1.0D;
            // Y is drawn from -0.25 to 0.95 while X and Z span -1 to 1, so emitted particles lean
            // upward.
            double spreadY = entity.getRandom().nextDouble() * 1.2D - 0.25D;
            double spreadZ = entity.getRandom().nextDouble() * 2.0D - 1.0D;
            double length = Math.sqrt(spreadX * spreadX + spreadY * spreadY + spreadZ * spreadZ);
            // A near-zero vector cannot be normalised, so it falls back to straight up.
            if (length < 0.0001D) {
                spreadX = 0.0D;
                spreadY = 1.0D;
                spreadZ = 0.0D;
                length = 1.0D;
            }

            double dx = spreadX / length;
            double dy = spreadY / length;
            double dz = spreadZ / length;
            double spawnRadius = entity.getBbWidth() * (0.1D + entity.getRandom().nextDouble() * 0.32D);
            double spawnY = centerY + (entity.getRandom().nextDouble() - 0.5D) * entity.getBbHeight() * 0.65D;
            double spawnX = centerX + dx * spawnRadius;
            double spawnZ = centerZ + dz * spawnRadius;
            // The speed bonus caps at level 30 (30 * 0.006 = 0.18); the vertical part is damped to
            // 75% and given a small upward lift.
            double speed = 0.05D + Math.min(0.18D, amplifier * 0.006D) + entity.getRandom().nextDouble() * 0.03D;
            double velocityX = dx * speed;
            double velocityY = dy * speed * 0.75D + 0.01D;
            double velocityZ = dz * speed;

            // A count of zero makes the game send one particle and use the offsets as its motion
            // scaled by the last value, so each particle flies outward along its direction.
            level.sendParticles(
                    ParticleTypes.GLOW,
                    spawnX,
                    spawnY,
                    spawnZ,
                    0,
                    velocityX,
                    velocityY,
                    velocityZ,
                    1.0D
            );

            // Every even index adds a slower twin at 65% velocity, so 4 emissions give 6
            // particles.
            if ((i & 1) == 0) {
                level.sendParticles(
                        ParticleTypes.GLOW,
                        spawnX,
                        spawnY,
                        spawnZ,
                        0,
                        velocityX * 0.65D,
                        velocityY * 0.65D,
                        velocityZ * 0.65D,
                        1.0D
                );
            }
        }
    }

    /**
     * Returning true lets applyEffectTick run each tick, so the modulo checks on tickCount decide
     * what happens.
     */
    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }
}
