/*
 * Harmful mob effect that, on the server, charges up with ambient particles and every 20 ticks
 * rolls a chance to erupt in a chain of five fiery bursts that damage nearby non-player creatures
 * and the bearer itself. All scheduling lives in the entity's persistent NBT under four keys: the
 * next roll tick, the bursts still pending, the countdown to the next burst, and the last tick the
 * effect ran. applyEffectTick runs every tick and takes one of three paths in order: continue a
 * pending chain, emit charging particles while waiting, or roll for a new chain. triggerBurst and
 * emitChargingParticles share getBurstCenter, which places effects at rotated offsets around the
 * body.
 */
package net.solvolin.yetrealm.effect;

import java.util.List;

import net.solvolin.yetrealm.particle.ModParticles;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class FlareEffect extends MobEffect {
    /**
     * Persistent-data keys; clearState removes all four together.
     */
    private static final String NEXT_CHECK_TAG = "Yetrealm_FlareNextCheck";
    private static final String PENDING_BURSTS_TAG = "Yetrealm_FlarePendingBursts";
    private static final String BURST_DELAY_TAG = "Yetrealm_FlareBurstDelay";
    private static final String LAST_ACTIVE_TICK_TAG = "Yetrealm_FlareLastActiveTick";

    private static final int CHECK_INTERVAL_TICKS = 20;
    private static final int AMBIENT_BASE_INTERVAL_TICKS = 5;
    private static final int BURSTS_PER_TRIGGER = 5;
    private static final int BURST_INTERVAL_TICKS = 2;
    private static final int MAX_VISUAL_LEVEL = 5;

    private static final double BURST_RADIUS = 4.8D;
    private static final double BURST_Y_RADIUS = 4.8D;
    private static final double AMBIENT_POP_SCALE = 0.34D;
    private static final double MAJOR_BURST_SCALE = 1.55D;
    private static final double MINOR_BURST_SCALE = 0.76D;
    private static final float BASE_TRIGGER_CHANCE = 0.25F;
    private static final float TRIGGER_CHANCE_PER_LEVEL = 0.02F;
    private static final float DAMAGE_PER_LEVEL = 25.0F;

    /**
     * Local offsets indexed by burst step modulo 5 and rotated around the bearer by
     * getBurstCenter; step 0 sits at the body centre itself.
     */
    private static final Vec3[] BURST_OFFSETS = {
            new Vec3(0.0D, 0.0D, 0.0D),
            new Vec3(0.38D, 0.05D, 0.18D),
            new Vec3(-0.34D, 0.10D, 0.30D),
            new Vec3(0.20D, -0.02D, -0.40D),
            new Vec3(-0.24D, 0.07D, -0.22D)
    };

    public FlareEffect() {
        super(MobEffectCategory.HARMFUL, 0xFFB347);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Must run every tick because both the burst countdown and the ambient particle timing
        // count single ticks.
        return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        Level level = entity.level();
        // Particles, damage and NBT scheduling happen only on the server; a dead bearer does
        // nothing but keeps the effect.
        if (level.isClientSide() || !(level instanceof ServerLevel serverLevel) || !entity.isAlive()) {
            return true;
        }

        CompoundTag data = entity.getPersistentData();
        long gameTime = serverLevel.getGameTime();
        // getLong yields 0 for a missing key, so 0 means no earlier run. If more than 22 ticks
        // passed since the last run, for example because the effect expired and was applied again
        // later, the old schedule is stale and is wiped so a fresh one starts below.
        long lastActiveTick = data.getLong(LAST_ACTIVE_TICK_TAG);
        if (lastActiveTick != 0L && gameTime - lastActiveTick > CHECK_INTERVAL_TICKS + 2L) {
            clearState(data);
        }
        data.putLong(LAST_ACTIVE_TICK_TAG, gameTime);

        // A running chain takes over the tick entirely: there is no roll and there are no charging
        // particles until it ends.
        int pendingBursts = data.getInt(PENDING_BURSTS_TAG);
        if (pendingBursts > 0) {
            int burstDelay = data.getInt(BURST_DELAY_TAG);
            // Trace after a trigger at tick T (pending 4, delay 2): T+1 sets delay 1, T+2 sets
            // delay 0, T+3 fires step 5-4=1 and resets delay to 2; steps 2, 3 and 4 follow at T+6,
            // T+9 and T+12, so bursts land three ticks apart.
            if (burstDelay <= 0) {
                int burstStep = BURSTS_PER_TRIGGER - pendingBursts;
                triggerBurst(serverLevel, entity, amplifier, burstStep);
                pendingBursts--;
                if (pendingBursts > 0) {
                    data.putInt(PENDING_BURSTS_TAG, pendingBursts);
                    data.putInt(BURST_DELAY_TAG, BURST_INTERVAL_TICKS);
                } else {
                    // Removing the keys makes getInt read 0 on the next tick, which sends control
                    // back to the roll path.
                    data.remove(PENDING_BURSTS_TAG);
                    data.remove(BURST_DELAY_TAG);
                }
            } else {
                data.putInt(BURST_DELAY_TAG, burstDelay - 1);
            }

            return true;
        }

        long nextCheckTick = data.getLong(NEXT_CHECK_TAG);
        // First tick without a schedule: the first roll comes 20 ticks later, not immediately.
        if (nextCheckTick == 0L) {
            data.putLong(NEXT_CHECK_TAG, gameTime + CHECK_INTERVAL_TICKS);
            emitChargingParticles(serverLevel, entity, amplifier, gameTime);
            return true;
        }

        if (gameTime < nextCheckTick) {
            emitChargingParticles(serverLevel, entity, amplifier, gameTime);
            return true;
        }

        // Advances in steps of 20 until strictly past now, so a late tick (now = next + 45) lands
        // on next + 60 and rolls once instead of once per missed interval.
        while (gameTime >= nextCheckTick) {
            nextCheckTick += CHECK_INTERVAL_TICKS;
        }
        data.putLong(NEXT_CHECK_TAG, nextCheckTick);

        // Step 0 fires right away here; the four remaining steps are queued for the pending
        // branch.
        if (entity.getRandom().nextFloat() < getTriggerChance(amplifier)) {
            triggerBurst(serverLevel, entity, amplifier, 0);
            data.putInt(PENDING_BURSTS_TAG, BURSTS_PER_TRIGGER - 1);
            data.putInt(BURST_DELAY_TAG, BURST_INTERVAL_TICKS);
        } else {
            emitChargingParticles(serverLevel, entity, amplifier, gameTime);
        }

        return true;
    }

    private static void emitChargingParticles(ServerLevel serverLevel, LivingEntity owner, int amplifier, long gameTime) {
        // interval is 5 for levels 1–2 and 4 for levels 3–5, because visualLevel is capped at 5.
        int visualLevel = getVisualLevel(amplifier);
        int interval = Math.max(3, AMBIENT_BASE_INTERVAL_TICKS - visualLevel / 3);
        // Adding the entity id staggers the phase so bearers affected on the same tick do not emit
        // in unison.
        long particleTick = gameTime + owner.getId();
        if (particleTick % interval != 0L) {
            return;
        }

        Vec3 bodyCenter = new Vec3(owner.getX(), owner.getY() + owner.getBbHeight() * 0.52D, owner.getZ());
        // Moves the primary centre to the next of the five offsets once per interval; floorMod
        // keeps the index non-negative.
        int burstStep = Math.floorMod((int) (gameTime / interval) + owner.getId(), BURST_OFFSETS.length);
        Vec3 primaryCenter = getBurstCenter(owner, burstStep);

        // Spread grows with body width, by at most 0.24: width 0.6 gives 0.18 + 0.06 = 0.24.
        double bodySpread = 0.18D + Math.min(0.24D, owner.getBbWidth() * 0.10D);
        serverLevel.sendParticles(
                ModParticles.SOLAR_FLARE_CINDER.get(),
                bodyCenter.x,
                bodyCenter.y,
                bodyCenter.z,
                2 + visualLevel,
                bodySpread,
                0.18D,
                bodySpread,
                0.014D + visualLevel * 0.003D
        );

        // Every second interval adds an end-rod spark at the rotating centre and flames at the
        // body.
        if (particleTick % (interval * 2L) == 0L) {
            serverLevel.sendParticles(
                    ParticleTypes.END_ROD,
                    primaryCenter.x,
                    primaryCenter.y,
                    primaryCenter.z,
                    1,
                    0.10D,
                    0.08D,
                    0.10D,
                    0.0D
            );
            serverLevel.sendParticles(
                    ParticleTypes.FLAME,
                    bodyCenter.x,
                    bodyCenter.y,
                    bodyCenter.z,
                    1 + visualLevel / 3,
                    0.12D,
                    0.06D,
                    0.12D,
                    0.006D
            );
        }

        // Every third interval adds a small burst pop two offsets ahead of the primary centre,
        // scaled 0.36 at level 1 and 0.44 at level 5.
        if (particleTick % (interval * 3L) == 0L) {
            Vec3 secondaryCenter = getBurstCenter(owner, burstStep + 2);
            sendSolarFlareBurst(serverLevel, secondaryCenter, AMBIENT_POP_SCALE + visualLevel * 0.02D);
            serverLevel.sendParticles(
                    ModParticles.SOLAR_FLARE_CINDER.get(),
                    secondaryCenter.x,
                    secondaryCenter.y,
                    secondaryCenter.z,
                    1 + visualLevel / 2,
                    0.14D,
                    0.10D,
                    0.14D,
                    0.008D
            );
        }
    }

    private static void triggerBurst(ServerLevel serverLevel, LivingEntity owner, int amplifier, int burstStep) {
        // Damage uses the uncapped level and visuals the capped one: amplifier 2 gives 25 × 3 = 75
        // damage.
        int level = getFlareLevel(amplifier);
        int visualLevel = getVisualLevel(amplifier);
        float damage = DAMAGE_PER_LEVEL * level;
        // Only the first burst of a chain is major: it gets more and wider particles, a larger
        // burst scale and the blaze sound.
        boolean majorBurst = burstStep == 0;

        Vec3 burstCenter = getBurstCenter(owner, burstStep);
        double centerX = burstCenter.x;
        double centerY = burstCenter.y;
        double centerZ = burstCenter.z;

        // Scale per step: step 0 gives 1.55, odd steps 1 and 3 give 0.84, even steps 2 and 4 give
        // 0.76.
        sendSolarFlareBurst(
                serverLevel,
                burstCenter,
                majorBurst ? MAJOR_BURST_SCALE : MINOR_BURST_SCALE + (burstStep % 2) * 0.08D
        );

        serverLevel.sendParticles(
                ModParticles.SOLAR_FLARE_CINDER.get(),
                centerX,
                centerY,
                centerZ,
                majorBurst ? 24 + visualLevel * 2 : 8 + visualLevel,
                majorBurst ? 0.62D : 0.38D,
                majorBurst ? 0.30D : 0.18D,
                majorBurst ? 0.62D : 0.38D,
                majorBurst ? 0.13D : 0.07D
        );
        serverLevel.sendParticles(
                ParticleTypes.FLAME,
                centerX,
                centerY,
                centerZ,
                majorBurst ? 7 : 2,
                majorBurst ? 0.36D : 0.18D,
                majorBurst ? 0.14D : 0.08D,
                majorBurst ? 0.36D : 0.18D,
                majorBurst ? 0.016D : 0.006D
        );
        serverLevel.sendParticles(
                ParticleTypes.END_ROD,
                centerX,
                centerY,
                centerZ,
                majorBurst ? 9 : 3,
                majorBurst ? 0.38D : 0.22D,
                majorBurst ? 0.22D : 0.12D,
                majorBurst ? 0.38D : 0.22D,
                majorBurst ? 0.014D : 0.006D
        );

        if (burstStep == 0) {
            serverLevel.playSound(
                    null,
                    centerX,
                    centerY,
                    centerZ,
                    SoundEvents.BLAZE_SHOOT,
                    owner.getSoundSource(),
                    0.55F,
                    1.06F + owner.getRandom().nextFloat() * 0.14F
            );
        }

        // This box around the bearer only gathers candidates; the real filter is the distance to
        // the burst centre below.
        AABB area = owner.getBoundingBox().inflate(BURST_RADIUS, BURST_Y_RADIUS, BURST_RADIUS);
        List<LivingEntity> targets = serverLevel.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive);

        for (LivingEntity target : targets) {
            double distanceSq = target.distanceToSqr(centerX, centerY, centerZ);
            // 23.04 is BURST_RADIUS squared (4.8 × 4.8), so only targets within 4.8 blocks of the
            // burst centre are hit.
            if (distanceSq > 23.04D) {
                continue;
            }
            // Other players are spared, but the bearer is still hit even when it is a player.
            if (target instanceof Player && target != owner) {
                continue;
            }

            float burstDamage = damage;
            // Damage to anyone but the bearer falls linearly to 65% at the edge: at 2.4 blocks the
            // factor is 0.5, giving 1 − 0.175 = 82.5% of full damage. The bearer always takes full
            // damage.
            if (target != owner) {
                double distanceFactor = Math.sqrt(distanceSq) / BURST_RADIUS;
                burstDamage *= (float) (1.0D - 0.35D * distanceFactor);
            }

            // Explosion damage credits the bearer as both the direct and the causing entity.
            target.hurt(target.damageSources().explosion(owner, owner), burstDamage);
        }
    }

    private static Vec3 getBurstCenter(LivingEntity owner, int burstStep) {
        Vec3 localOffset = BURST_OFFSETS[Math.floorMod(burstStep, BURST_OFFSETS.length)];
        // Yaw turns the pattern with the bearer's facing, and the id term adds a per-entity twist
        // of (id % 6) × 9 degrees.
        double angle = Math.toRadians(owner.getYRot() + (owner.getId() % 6) * 9.0D);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);

        // Rotates the offset in the horizontal plane; y is added unrotated on top of 48% of the
        // body height.
        double rotatedX = localOffset.x * cos - localOffset.z * sin;
        double rotatedZ = localOffset.x * sin + localOffset.z * cos;
        double centerY = owner.getY() + owner.getBbHeight() * 0.48D + localOffset.y;

        return new Vec3(owner.getX() + rotatedX, centerY, owner.getZ() + rotatedZ);
    }

    private static void sendSolarFlareBurst(ServerLevel serverLevel, Vec3 center, double scale) {
        // With count 0 the client spawns exactly one particle and uses the offsets times speed
        // (1.0) as its velocity, so scale reaches the particle as its x velocity.
        serverLevel.sendParticles(
                ModParticles.SOLAR_FLARE_BURST.get(),
                center.x,
                center.y,
                center.z,
                0,
                scale,
                0.0D,
                0.0D,
                1.0D
        );
    }

    private static int getFlareLevel(int amplifier) {
        // Saturates instead of overflowing when amplifier + 1 would wrap to a negative level.
        return amplifier == Integer.MAX_VALUE ? Integer.MAX_VALUE : amplifier + 1;
    }

    private static int getVisualLevel(int amplifier) {
        return Math.min(MAX_VISUAL_LEVEL, getFlareLevel(amplifier));
    }

    private static float getTriggerChance(int amplifier) {
        // Gives 0.25 at amplifier 0 and 0.45 at amplifier 10, and is capped at 1.0 from amplifier
        // 38 on (0.25 + 0.76 = 1.01).
        return Math.min(1.0F, BASE_TRIGGER_CHANCE + TRIGGER_CHANCE_PER_LEVEL * amplifier);
    }

    private static void clearState(CompoundTag data) {
        // LAST_ACTIVE_TICK is removed as well, so the next run treats the entity as fresh.
        data.remove(NEXT_CHECK_TAG);
        data.remove(PENDING_BURSTS_TAG);
        data.remove(BURST_DELAY_TAG);
        data.remove(LAST_ACTIVE_TICK_TAG);
    }
}
