/*
 * A hostile mob that adds a ranged tentacle strike on top of ordinary melee attacks, and each
 * successful melee hit inflicts Hunger. The tentacle goal runs on the server: it stops movement,
 * sets a synced animation counter to 30 and, after a 16-tick warmup, calls performTentacleStrike,
 * which damages, debuffs and pulls the target, draws a particle trail and starts a 70-tick
 * cooldown. aiStep counts the synced counter down on the server. On clients, aiStep turns that
 * counter into progress, extension, burst and glow curves that drive the cast particles. The
 * public curve getters take a partial tick so they can interpolate between ticks.
 */
package net.solvolin.yetrealm.entity.custom;

import java.util.EnumSet;

import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.entity.AncientSpawnRules;
import net.solvolin.yetrealm.particle.ModParticles;
import net.solvolin.yetrealm.util.SplitDamageHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

public class AncientOgre extends Monster {
    /**
     * Ticks left in the tentacle animation. It is 0 when idle, is set to
     * TENTACLE_ANIMATION_DURATION when a cast starts, and is counted down only on the server.
     * Because it is synced, clients can derive the animation curves from it.
     */
    private static final EntityDataAccessor<Integer> TENTACLE_ANIMATION_TICKS =
            SynchedEntityData.defineId(AncientOgre.class, EntityDataSerializers.INT);

    /**
     * Ticks from the start of a cast to the strike. Divided by the 30-tick duration, this gives
     * the strike point 16/30 ≈ 0.533 that the extension, warmup and burst curves are shaped
     * around.
     */
    private static final int TENTACLE_STRIKE_WARMUP = 16;
    private static final int TENTACLE_ANIMATION_DURATION = 30;
    /**
     * 1200 ticks is 60 seconds at 20 ticks per second, and amplifier 2 means Hunger III.
     */
    private static final int HUNGER_DURATION_TICKS = 20 * 60;
    private static final int HUNGER_AMPLIFIER = 2;

    /**
     * Ticks until the tentacle goal may start again. It is set only by performTentacleStrike,
     * which returns early off the server, and it is not synced.
     */
    private int tentacleCooldown;

    public AncientOgre(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 60;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 200.0)
                .add(Attributes.ATTACK_DAMAGE, 40.0)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.55)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.FOLLOW_RANGE, 36.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts at 0 so that a new entity shows no cast animation.
        builder.define(TENTACLE_ANIMATION_TICKS, 0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Priority 1 ranks above melee at 2. The tentacle goal holds the MOVE and LOOK flags, so
        // melee pursuit is suspended while a cast warms up.
        this.goalSelector.addGoal(1, new AncientOgreTentacleGoal());
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        this.goalSelector.addGoal(3, new RandomStrollGoal(this, 0.82));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        // On a server-side accessor, spawning is decided entirely by AncientSpawnRules. Any other
        // accessor falls back to the default monster rules.
        if (level instanceof ServerLevelAccessor serverLevel) {
            return AncientSpawnRules.canSpawnAncientOgre(this.getType(), serverLevel, spawnType, this.blockPosition(), this.getRandom());
        }
        return super.checkSpawnRules(level, spawnType);
    }

    @Override
    public void aiStep() {
        super.aiStep();

        // Runs on both sides, but the cooldown is only ever set on the server.
        if (this.tentacleCooldown > 0) {
            this.tentacleCooldown--;
        }

        if (this.level().isClientSide) {
            // Passing partial tick 0 gives the value at this whole tick. On the first tick of a
            // cast the counter is 30, so progress is 0 and no particles spawn yet.
            float progress = this.getTentacleAnimationProgress(0.0F);
            if (progress > 0.0F) {
                this.spawnTentacleCastParticles(this.getTentacleExtension(0.0F));
            }
        } else {
            // The server owns the countdown. Each decrement is synced, so clients see the counter
            // fall from 30 to 0.
            int animationTicks = this.getTentacleAnimationTicks();
            if (animationTicks > 0) {
                this.setTentacleAnimationTicks(animationTicks - 1);
            }
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.ZOMBIE_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.ZOMBIE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ZOMBIE_DEATH;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hurt = super.doHurtTarget(target);
        // Hunger is applied only when the base attack reports a hit and the target is a
        // LivingEntity.
        if (hurt && target instanceof LivingEntity livingEntity) {
            applyHungerOnHit(livingEntity);
        }
        return hurt;
    }

    /**
     * Turns the remaining ticks into animation progress from 0 to 1 as (30 - remaining) / 30.
     * Subtracting the partial tick moves progress smoothly between ticks. For example, 14 ticks
     * left at partial 0 gives 16/30 ≈ 0.533, the strike point. An idle counter returns 0, which
     * every other curve treats as "not casting".
     */
    public float getTentacleAnimationProgress(float partialTick) {
        int ticks = this.getTentacleAnimationTicks();
        if (ticks <= 0) {
            return 0.0F;
        }
        float remaining = Math.max(0.0F, (float) ticks - partialTick);
        return Mth.clamp((TENTACLE_ANIMATION_DURATION - remaining) / (float) TENTACLE_ANIMATION_DURATION, 0.0F, 1.0F);
    }

    public float getTentacleExtension(float partialTick) {
        float progress = this.getTentacleAnimationProgress(partialTick);
        if (progress <= 0.0F) {
            return 0.0F;
        }

        // Before the strike point, the curve is a smoothstep from 0 to 1. After it, the curve
        // falls linearly only to 0.66 by the end. A final sine over a quarter wave eases the
        // result. For example, progress 0.267 gives smoothstep 0.5 and sin(π/4) ≈ 0.707, while
        // progress 1 gives sin(0.66·π/2) ≈ 0.861. The tentacle therefore stays mostly extended
        // until the counter reaches 0, and extension then drops to 0.
        float warmupRatio = (float) TENTACLE_STRIKE_WARMUP / TENTACLE_ANIMATION_DURATION;
        float shapedProgress;
        if (progress <= warmupRatio) {
            float warmup = progress / warmupRatio;
            shapedProgress = warmup * warmup * (3.0F - 2.0F * warmup);
        } else {
            float retract = (progress - warmupRatio) / (1.0F - warmupRatio);
            shapedProgress = 1.0F - retract * 0.34F;
        }
        return Mth.clamp(Mth.sin(Mth.clamp(shapedProgress, 0.0F, 1.0F) * ((float)Math.PI / 2.0F)), 0.0F, 1.0F);
    }

    public float getTentacleWarmup(float partialTick) {
        float progress = this.getTentacleAnimationProgress(partialTick);
        if (progress <= 0.0F) {
            return 0.0F;
        }

        float warmupRatio = (float) TENTACLE_STRIKE_WARMUP / TENTACLE_ANIMATION_DURATION;
        // The same warmup smoothstep as in the extension curve, but it is clamped so that it holds
        // at 1 after the strike point instead of retracting.
        float warmup = Mth.clamp(progress / warmupRatio, 0.0F, 1.0F);
        return warmup * warmup * (3.0F - 2.0F * warmup);
    }

    public float getTentacleStrikeBurst(float partialTick) {
        float progress = this.getTentacleAnimationProgress(partialTick);
        if (progress <= 0.0F) {
            return 0.0F;
        }

        float strikePoint = (float) TENTACLE_STRIKE_WARMUP / TENTACLE_ANIMATION_DURATION;
        // A triangular peak centred on the strike point, with a half-width of 0.14 progress (about
        // 4.2 ticks), smoothed by smoothstep. For example, progress 0.07 past the strike point
        // gives a raw value of 0.5, which smooths to 0.5. Values further than 0.14 away clamp to
        // 0.
        float burst = 1.0F - Math.abs(progress - strikePoint) / 0.14F;
        burst = Mth.clamp(burst, 0.0F, 1.0F);
        return burst * burst * (3.0F - 2.0F * burst);
    }

    public float getTentacleGlow(float partialTick) {
        float extension = this.getTentacleExtension(partialTick);
        // The pulse oscillates between 0.52 and 1.0 on tickCount. Extension is scaled by the
        // pulse, then 30% of the burst is added, and the sum is capped at 1.
        float pulse = 0.76F + 0.24F * Mth.sin((this.tickCount + partialTick) * 0.65F);
        return Mth.clamp(extension * pulse + this.getTentacleStrikeBurst(partialTick) * 0.30F, 0.0F, 1.0F);
    }

    private void spawnTentacleCastParticles(float extension) {
        float burst = this.getTentacleStrikeBurst(0.0F);
        float glow = this.getTentacleGlow(0.0F);
        // Falls back to +Z if the look vector is near zero.
        Vec3 forward = this.getLookAngle();
        if (forward.lengthSqr() < 0.0001) {
            forward = new Vec3(0.0, 0.0, 1.0);
        } else {
            forward = forward.normalize();
        }
        // The look direction rotated 90° in the horizontal plane. It falls back to +X when looking
        // straight up or down, where the rotated vector would be near zero.
        Vec3 side = new Vec3(-forward.z, 0.0, forward.x);
        if (side.lengthSqr() < 0.0001) {
            side = new Vec3(1.0, 0.0, 0.0);
        } else {
            side = side.normalize();
        }
        Vec3 chest = this.position()
                .add(0.0, this.getBbHeight() * 0.62, 0.0)
                .add(forward.scale(0.34));
        // The orbit radius grows from 0.34 at rest to 0.76 at full extension.
        double orbitRadius = 0.34 + extension * 0.42;
        // A rift particle spawns every fourth tick, or every tick while the burst exceeds 0.45.
        // Its jitter widens from 0.04 to 0.12 as the burst grows.
        if ((this.tickCount & 3) == 0 || burst > 0.45F) {
            double jitter = 0.04 + burst * 0.08;
            this.level().addParticle(
                    ModParticles.ANCIENT_OGRE_RIFT.get(),
                    chest.x + (this.random.nextDouble() - 0.5) * jitter,
                    chest.y + (this.random.nextDouble() - 0.5) * jitter,
                    chest.z + (this.random.nextDouble() - 0.5) * jitter,
                    (this.random.nextDouble() - 0.5) * 0.01,
                    0.006 + burst * 0.014,
                    (this.random.nextDouble() - 0.5) * 0.01
            );
        }

        // The spawn chance rises from 26% to 54% with glow. The spore lands along the side axis
        // within half the orbit radius of the chest, and within 0.19 of it vertically.
        if (this.random.nextFloat() < 0.26F + glow * 0.28F) {
            Vec3 point = chest.add(side.scale((this.random.nextDouble() - 0.5) * orbitRadius))
                    .add(0.0, (this.random.nextDouble() - 0.5) * 0.38, 0.0);
            this.level().addParticle(
                    ModParticles.ANCIENT_SPORE.get(),
                    point.x,
                    point.y,
                    point.z,
                    (this.random.nextDouble() - 0.5) * 0.02,
                    0.004 + this.random.nextDouble() * 0.01,
                    (this.random.nextDouble() - 0.5) * 0.02
            );
        }

        // Ink chance rises from 18% to 60% with the burst.
        if (this.random.nextFloat() < 0.18F + burst * 0.42F) {
            this.level().addParticle(
                    ParticleTypes.SQUID_INK,
                    chest.x,
                    chest.y,
                    chest.z,
                    (this.random.nextDouble() - 0.5) * 0.04,
                    this.random.nextDouble() * 0.03,
                    (this.random.nextDouble() - 0.5) * 0.04
            );
        }
    }

    /**
     * Only takes effect on a ServerLevel. Damage of 30 goes through SplitDamageHelper with both an
     * indirect-magic source and a melee source. The target then gets Hunger, the mod's Blindness
     * for 400 ticks, Slowness III for 90 ticks and Weakness for 80 ticks.
     */
    private void performTentacleStrike(LivingEntity target) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        SplitDamageHelper.hurtThirtyMagicSeventyPhysical(
                target,
                this.damageSources().indirectMagic(this, this),
                this.damageSources().mobAttack(this),
                30.0F
        );
        applyHungerOnHit(target);
        target.addEffect(new MobEffectInstance(ModEffects.BLINDNESS, 20 * 20, 0));
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 90, 2));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 0));

        Vec3 pull = this.position().subtract(target.position());
        // Skipped when the two positions coincide, so a zero vector is never normalized.
        // Horizontal motion keeps 35% of its value plus a 0.9 pull toward the ogre, and vertical
        // motion is raised to at least 0.12. hasImpulse and hurtMarked make the server push the
        // new velocity to the client.
        if (pull.lengthSqr() > 0.0001) {
            pull = pull.normalize().scale(0.9);
            Vec3 motion = target.getDeltaMovement();
            target.setDeltaMovement(motion.x * 0.35 + pull.x, Math.max(motion.y, 0.12), motion.z * 0.35 + pull.z);
            target.hasImpulse = true;
            target.hurtMarked = true;
        }

        // The trail runs from the ogre's chest, 0.52 along its look vector, to 45% of the target's
        // height.
        Vec3 start = this.position()
                .add(0.0, this.getBbHeight() * 0.62, 0.0)
                .add(this.getLookAngle().scale(0.52));
        Vec3 end = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
        Vec3 delta = end.subtract(start);
        Vec3 direction = delta.lengthSqr() > 0.0001 ? delta.normalize() : this.getLookAngle();
        Vec3 side = new Vec3(-direction.z, 0.0, direction.x);
        if (side.lengthSqr() < 0.0001) {
            side = new Vec3(1.0, 0.0, 0.0);
        } else {
            side = side.normalize();
        }

        // Draws 27 sample points from t = 0 to t = 1. arc = sin(πt) is 0 at both ends and 1
        // mid-way. It scales a sideways weave of ±0.16, which has 2.5 waves and drifts with
        // tickCount, and it also lifts the midpoint by 0.18. Even indices draw rift particles (14
        // points) and every third index draws ink (9 points).
        for (int i = 0; i <= 26; i++) {
            double t = i / 26.0;
            double arc = Math.sin(t * Math.PI);
            double weave = Math.sin(t * Math.PI * 5.0 + this.tickCount * 0.18) * 0.16 * arc;
            Vec3 point = start.add(delta.scale(t))
                    .add(side.scale(weave))
                    .add(0.0, arc * 0.18, 0.0);
            if ((i & 1) == 0) {
                serverLevel.sendParticles(
                        ModParticles.ANCIENT_OGRE_RIFT.get(),
                        point.x,
                        point.y,
                        point.z,
                        1,
                        0.012,
                        0.012,
                        0.012,
                        0.0
                );
            }
            if (i % 3 == 0) {
                serverLevel.sendParticles(
                        ParticleTypes.SQUID_INK,
                        point.x,
                        point.y,
                        point.z,
                        1,
                        0.018,
                        0.018,
                        0.018,
                        0.0
                );
            }
        }
        // A spread of 7 rift particles marks the impact point.
        serverLevel.sendParticles(
                ModParticles.ANCIENT_OGRE_RIFT.get(),
                end.x,
                end.y,
                end.z,
                7,
                0.32,
                0.24,
                0.32,
                0.018
        );

        this.playSound(SoundEvents.GLOW_SQUID_SQUIRT, 1.0F, 0.75F + this.random.nextFloat() * 0.2F);
        // The cooldown starts only after the strike. Adding the 16-tick warmup, strikes are at
        // least 86 ticks apart.
        this.tentacleCooldown = 70;
    }

    private void applyHungerOnHit(LivingEntity target) {
        // Arguments are: not ambient, particles visible, icon shown.
        target.addEffect(new MobEffectInstance(MobEffects.HUNGER, HUNGER_DURATION_TICKS, HUNGER_AMPLIFIER, false, true, true));
    }

    private int getTentacleAnimationTicks() {
        return this.entityData.get(TENTACLE_ANIMATION_TICKS);
    }

    private void setTentacleAnimationTicks(int ticks) {
        // Negative values are clamped to 0, so the synced counter never goes below idle.
        this.entityData.set(TENTACLE_ANIMATION_TICKS, Math.max(0, ticks));
    }

    /**
     * Flags MOVE and LOOK keep other goals that use those controls from running during the warmup.
     */
    private class AncientOgreTentacleGoal extends Goal {
        private int warmupTicks;

        private AncientOgreTentacleGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = AncientOgre.this.getTarget();
            if (target == null || !target.isAlive() || AncientOgre.this.tentacleCooldown > 0) {
                return false;
            }
            double distanceSq = AncientOgre.this.distanceToSqr(target);
            // Compares squared distances to avoid a square root: 20.25 is 4.5² and 324 is 18², so
            // the target must be 4.5 to 18 blocks away and visible.
            return distanceSq >= 20.25 && distanceSq <= 324.0 && AncientOgre.this.hasLineOfSight(target);
        }

        @Override
        public void start() {
            this.warmupTicks = TENTACLE_STRIKE_WARMUP;
            AncientOgre.this.getNavigation().stop();
            AncientOgre.this.setTentacleAnimationTicks(TENTACLE_ANIMATION_DURATION);
            // The pitch varies randomly between 0.58 and 0.70.
            AncientOgre.this.playSound(SoundEvents.EVOKER_CAST_SPELL, 0.85F, 0.58F + AncientOgre.this.random.nextFloat() * 0.12F);
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = AncientOgre.this.getTarget();
            // After the strike, warmupTicks is 0, so the goal ends on the next check.
            return this.warmupTicks > 0 && target != null && target.isAlive();
        }

        @Override
        public void stop() {
            // If the goal is interrupted before striking, the animation is cleared so clients stop
            // showing the cast. After a strike, the counter is left to finish its countdown.
            if (this.warmupTicks > 0) {
                AncientOgre.this.setTentacleAnimationTicks(0);
            }
            this.warmupTicks = 0;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Makes tick run every game tick, so the warmup counts real ticks rather than the goal
            // selector's reduced rate.
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = AncientOgre.this.getTarget();
            // Returns without counting down. canContinueToUse then ends the goal because the
            // target is null.
            if (target == null) {
                return;
            }

            AncientOgre.this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            AncientOgre.this.getNavigation().stop();
            // The strike fires 16 ticks after start. By then aiStep has lowered the animation
            // counter from 30 to about 14, so progress sits near 0.533, where the burst curve
            // peaks.
            this.warmupTicks--;

            if (this.warmupTicks <= 0) {
                AncientOgre.this.performTentacleStrike(target);
            }
        }
    }
}
