/*
 * A hostile GeckoLib-animated monster that fights in melee and periodically fires a straight beam
 * of flame at its target. FireBreathGoal starts a breath through startFireBreath, which sets a
 * synced tick counter and a private cooldown. On the server, aiStep counts the cooldown down and
 * calls tickFireBreath while the counter is positive; that method aims, clips the beam against
 * blocks, sends particles and, on every tenth tick, damages living entities near the beam. Because
 * the counter is synced entity data, clients read it to play the breath animation. The cooldown
 * and the counter are both written to and read back from NBT.
 */
package net.solvolin.yetrealm.entity.custom;

import dev.shadowsoffire.apothic_attributes.api.ALObjects;

import java.util.EnumSet;
import java.util.List;

import net.solvolin.yetrealm.entity.AncientSpawnRules;
import net.solvolin.yetrealm.util.SplitDamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Needs createAttributes registered for its entity type; the constructor only sets the experience
 * reward.
 */
public class AshBeast extends Monster implements GeoEntity {
    public static final float BODY_HITBOX_WIDTH = 2.6F;
    public static final float BODY_HITBOX_HEIGHT = 2.8F;

    /**
     * Beam length in blocks; it also caps the distance checked by isValidBreathTarget.
     */
    private static final double BREATH_RANGE = 30.0D;
    private static final double BREATH_RADIUS = 1.05D;
    private static final int FIRE_BREATH_DURATION = 100;
    /**
     * Set when a breath starts and decremented every server tick, including during the breath.
     * That leaves 260 - 100 = 160 ticks of rest after a breath ends.
     */
    private static final int FIRE_BREATH_COOLDOWN = 260;
    /**
     * Damage lands when the remaining ticks divide by 10. Starting from 100, that is 100, 90, …,
     * 10, which gives ten pulses of FIRE_BREATH_DAMAGE per breath.
     */
    private static final int FIRE_BREATH_DAMAGE_INTERVAL = 10;
    private static final float FIRE_BREATH_DAMAGE = 5.0F;
    private static final float FIRE_SECONDS = 4.0F;

    /**
     * 300 ticks, used for both the grievous and poison effects.
     */
    private static final int DEBUFF_DURATION = 20 * 15;
    private static final int POISON_AMPLIFIER = 3;

    /**
     * Squared in sendForcedBreathParticles to 250000 so it can be compared with squared player
     * distances.
     */
    private static final double FORCED_BREATH_PARTICLE_RANGE = 500.0D;
    private static final double EPSILON = 1.0E-5D;

    private static final double ORIGINAL_MOVEMENT_SPEED = 0.20D;
    private static final double HOGLIN_MOVEMENT_SPEED = 0.30D;

    private static final float WALK_ANIMATION_SPEED = 1.5F;

    /**
     * Remaining breath ticks; zero means not breathing. It is synced so the client animation
     * controller can see it.
     */
    private static final EntityDataAccessor<Integer> FIRE_BREATH_TICKS = SynchedEntityData.defineId(AshBeast.class, EntityDataSerializers.INT);

    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("animation.ash_beast.idle");
    private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("animation.ash_beast.walk");
    private static final RawAnimation FIRE_BREATH_ANIMATION = RawAnimation.begin().thenPlayAndHold("animation.ash_beast.fire_breath");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Kept only on the server and never synced; clients do not need it.
     */
    private int fireBreathCooldown;

    public AshBeast(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 200;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 300.0D)
                .add(Attributes.ATTACK_DAMAGE, 50.0D)
                .add(Attributes.ARMOR, 50.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.85D)
                .add(Attributes.MOVEMENT_SPEED, HOGLIN_MOVEMENT_SPEED)
                .add(Attributes.STEP_HEIGHT, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 30.0D);
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        // Server-side spawn checks go to AncientSpawnRules; any other accessor falls back to the
        // vanilla monster rules.
        if (level instanceof ServerLevelAccessor serverLevel) {
            return AncientSpawnRules.canSpawnAshBeast(getType(), serverLevel, spawnType, blockPosition(), getRandom());
        }
        return super.checkSpawnRules(level, spawnType);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Must be defined here before any get or set of the accessor.
        builder.define(FIRE_BREATH_TICKS, 0);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("FireBreathCooldown", this.fireBreathCooldown);
        compound.putInt("FireBreathTicks", this.getFireBreathTicks());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // CompoundTag.getInt yields 0 for a missing key, so older saves load with no cooldown and
        // no breath in progress.
        this.fireBreathCooldown = compound.getInt("FireBreathCooldown");
        this.setFireBreathTicks(compound.getInt("FireBreathTicks"));
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Priority 1 sits above melee and stroll. Its MOVE and LOOK flags block those goals while
        // a breath runs.
        this.goalSelector.addGoal(1, new FireBreathGoal());
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, false));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.68D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Breath state changes only on the server. The client sees the synced counter.
        if (this.level().isClientSide) {
            return;
        }

        if (this.fireBreathCooldown > 0) {
            this.fireBreathCooldown--;
        }

        // The ServerLevel pattern gives tickFireBreath the type it needs for clip, entity queries
        // and sendParticles.
        if (this.level() instanceof ServerLevel serverLevel && this.isFireBreathing()) {
            this.tickFireBreath(serverLevel);
        }
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    public boolean isFireBreathing() {
        return this.getFireBreathTicks() > 0;
    }

    public boolean isActionAnimationActive() {
        return this.isFireBreathing();
    }

    private int getFireBreathTicks() {
        return this.entityData.get(FIRE_BREATH_TICKS);
    }

    private void setFireBreathTicks(int ticks) {
        // Clamps to zero, so negative values from NBT or the final decrement never leave the
        // counter below zero.
        this.entityData.set(FIRE_BREATH_TICKS, Math.max(0, ticks));
    }

    /**
     * Called only from FireBreathGoal.start. Setting the cooldown here, rather than at the end of
     * the breath, is what makes the rest gap 160 ticks.
     */
    private void startFireBreath(LivingEntity target) {
        this.setTarget(target);
        this.fireBreathCooldown = FIRE_BREATH_COOLDOWN;
        this.setFireBreathTicks(FIRE_BREATH_DURATION);
        this.getNavigation().stop();
        this.getLookControl().setLookAt(target, 40.0F, 24.0F);
        this.playSound(SoundEvents.BLAZE_SHOOT, 1.4F, 0.55F + this.random.nextFloat() * 0.12F);
    }

    private void tickFireBreath(ServerLevel serverLevel) {
        int remaining = this.getFireBreathTicks();
        // Guards direct calls; aiStep already checks isFireBreathing.
        if (remaining <= 0) {
            return;
        }

        LivingEntity target = this.getTarget();
        // If the target is lost or out of range, the breath keeps going. It simply fires along the
        // current view direction.
        if (isValidBreathTarget(target)) {
            this.getNavigation().stop();
            this.getLookControl().setLookAt(target, 42.0F, 24.0F);
        }

        Vec3 start = this.getBreathOrigin();
        Vec3 direction = this.getViewVector(1.0F).normalize();
        // Falls back to +Z if the view vector degenerates, so the later cross products and scaling
        // have a usable axis.
        if (direction.lengthSqr() <= EPSILON) {
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        }

        Vec3 end = getBreathEnd(serverLevel, start, direction);
        // The end point is at most BREATH_RANGE away, so this is the clipped length. Particles
        // stop at the first block hit.
        double effectiveRange = Math.min(BREATH_RANGE, start.distanceTo(end));

        spawnBreathParticles(serverLevel, start, direction, effectiveRange);

        // Tested before the decrement, so the first tick (remaining 100) already deals damage and
        // the last tick (remaining 1) does not.
        if (remaining % FIRE_BREATH_DAMAGE_INTERVAL == 0) {
            damageAlongBreath(serverLevel, start, end, direction);
        }

        // Reaching zero ends isFireBreathing, which in turn ends FireBreathGoal.canContinueToUse.
        this.setFireBreathTicks(remaining - 1);
    }

    private Vec3 getBreathOrigin() {
        Vec3 direction = this.getViewVector(1.0F);
        if (direction.lengthSqr() <= EPSILON) {
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        }
        // Pushes the origin 1.55 blocks forward and 0.35 down from the eyes, so the beam leaves
        // near the mouth rather than inside the large hitbox.
        return this.getEyePosition().add(direction.normalize().scale(1.55D)).add(0.0D, -0.35D, 0.0D);
    }

    private Vec3 getBreathEnd(ServerLevel serverLevel, Vec3 start, Vec3 direction) {
        Vec3 maxEnd = start.add(direction.scale(BREATH_RANGE));
        // Only block colliders stop the beam; fluids are ignored and entities are not traced here.
        HitResult result = serverLevel.clip(new ClipContext(start, maxEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return result.getType() == HitResult.Type.MISS ? maxEnd : result.getLocation();
    }

    private void spawnBreathParticles(ServerLevel serverLevel, Vec3 start, Vec3 direction, double effectiveRange) {
        // Builds a frame around the beam for the random jitter. Crossing with world up fails for a
        // vertical beam, hence the +X fallback.
        Vec3 right = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.lengthSqr() <= EPSILON) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.normalize();
        // This vector is perpendicular to both right and direction, completing the frame.
        Vec3 up = right.cross(direction).normalize();

        int segments = 18;
        for (int i = 0; i < segments; i++) {
            // There are 18 samples starting 0.6 blocks out. For a full 30-block beam the step is
            // 1.667, so the last sample is at 28.93. For a beam shorter than 0.6, the loop breaks
            // at once and only the lava puff is sent.
            double distance = 0.6D + i * (effectiveRange / (double) segments);
            if (distance > effectiveRange) {
                break;
            }

            // The cone widens with distance: 0.05 at the mouth and 0.55 at 20 blocks.
            double spread = 0.05D + distance * 0.025D;
            Vec3 sample = start.add(direction.scale(distance))
                    .add(right.scale((this.random.nextDouble() - 0.5D) * spread))
                    .add(up.scale((this.random.nextDouble() - 0.5D) * spread));

            sendForcedBreathParticles(serverLevel, ParticleTypes.FLAME, sample.x, sample.y, sample.z, 2, 0.045D, 0.045D, 0.045D, 0.012D);

            // Smoke appears on samples 0, 4, 8, 12 and 16, so at most five puffs per tick.
            if ((i & 3) == 0) {
                sendForcedBreathParticles(serverLevel, ParticleTypes.SMOKE, sample.x, sample.y, sample.z, 1, 0.08D, 0.08D, 0.08D, 0.015D);
            }
        }

        sendForcedBreathParticles(serverLevel, ParticleTypes.LAVA, start.x, start.y, start.z, 1, 0.08D, 0.05D, 0.08D, 0.0D);
    }

    // Sends the particles with the force flag to every player in range, so they show beyond normal view distance.
    private static void sendForcedBreathParticles(ServerLevel serverLevel, ParticleOptions particle, double x, double y, double z, int count, double xDist, double yDist, double zDist, double maxSpeed) {
        double rangeSqr = FORCED_BREATH_PARTICLE_RANGE * FORCED_BREATH_PARTICLE_RANGE;
        for (ServerPlayer player : serverLevel.players()) {
            if (player.distanceToSqr(x, y, z) <= rangeSqr) {
                serverLevel.sendParticles(player, particle, true, x, y, z, count, xDist, yDist, zDist, maxSpeed);
            }
        }
    }

    private void damageAlongBreath(ServerLevel serverLevel, Vec3 start, Vec3 end, Vec3 direction) {
        // A cheap broad query over the beam's bounding box, padded by 1.75. The precise distance
        // test follows per entity.
        AABB area = new AABB(start, end).inflate(BREATH_RADIUS + 0.7D);
        List<LivingEntity> hits = serverLevel.getEntitiesOfClass(LivingEntity.class, area, living -> living.isAlive()
                && living != this
                && !(living instanceof AshBeast)
                && !this.isAlliedTo(living)
                && !(living instanceof Player player && (player.isCreative() || player.isSpectator())));

        for (LivingEntity hit : hits) {
            // Larger entities get a wider hit tube. For a 0.6 × 1.8 player, max(0.27, 0.288) gives
            // a radius of 1.338.
            double radius = BREATH_RADIUS + Math.max(hit.getBbWidth() * 0.45D, hit.getBbHeight() * 0.16D);
            Vec3 hitCenter = hit.getBoundingBox().getCenter();
            if (distanceToSegmentSqr(hitCenter, start, end) > radius * radius) {
                continue;
            }

            // A second clip from the origin to the entity's centre stops hits through walls that
            // the beam segment itself passed beside.
            if (!hasClearBreathPath(serverLevel, start, hitCenter)) {
                continue;
            }

            // Effects and knockback apply only when the helper returns true.
            if (SplitDamageHelper.hurtThirtyMagicSeventyPhysical(
                    hit,
                    serverLevel.damageSources().indirectMagic(this, this),
                    serverLevel.damageSources().mobAttack(this),
                    FIRE_BREATH_DAMAGE)) {
                hit.igniteForSeconds(FIRE_SECONDS);
                // The fixed effects are a 300-tick grievous effect at level 0 and Poison at
                // amplifier 3. Each is removed and re-added so every pulse resets it to exactly
                // these values.
                applyFixedBreathEffect(hit, new MobEffectInstance(ALObjects.MobEffects.GRIEVOUS, DEBUFF_DURATION, 0, false, true, true));
                applyFixedBreathEffect(hit, new MobEffectInstance(MobEffects.POISON, DEBUFF_DURATION, POISON_AMPLIFIER, false, true, true));

                // Knockback is horizontal along the beam, at 0.18 with a 0.03 lift. A beam
                // pointing straight up or down pushes nobody.
                Vec3 push = new Vec3(direction.x, 0.0D, direction.z);
                if (push.lengthSqr() > EPSILON) {
                    push = push.normalize().scale(0.18D);
                    hit.push(push.x, 0.03D, push.z);
                }
            }
        }
    }

    private void applyFixedBreathEffect(LivingEntity target, MobEffectInstance effect) {
        // Without removal, addEffect could keep an existing stronger or longer instance, and the
        // duration would not reset.
        target.removeEffect(effect.getEffect());
        target.addEffect(effect, this);
    }

    private boolean hasClearBreathPath(ServerLevel serverLevel, Vec3 start, Vec3 end) {
        HitResult result = serverLevel.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return result.getType() == HitResult.Type.MISS;
    }

    private static double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.subtract(start);
        double lengthSqr = segment.lengthSqr();
        if (lengthSqr <= EPSILON) {
            return point.distanceToSqr(start);
        }

        // Projects the point onto the segment and clamps to its ends. For start (0,0,0), end
        // (10,0,0) and point (12,1,0), t = 12/10 clamps to 1, so the squared distance is 4 + 1 =
        // 5.
        double t = Mth.clamp(point.subtract(start).dot(segment) / lengthSqr, 0.0D, 1.0D);
        return point.distanceToSqr(start.add(segment.scale(t)));
    }

    private boolean isValidBreathTarget(LivingEntity target) {
        if (target == null || !target.isAlive()) {
            return false;
        }
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        // The range is squared to 900 to match distanceToSqr; the target also needs line of sight.
        return this.distanceToSqr(target) <= BREATH_RANGE * BREATH_RANGE && this.hasLineOfSight(target);
    }

    private boolean isMovingForAnimation() {
        Vec3 movement = this.getDeltaMovement();
        // Uses only horizontal speed, so falling or jumping in place does not trigger the walk
        // animation.
        return movement.x * movement.x + movement.z * movement.z > EPSILON;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.RAVAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.RAVAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RAVAGER_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(SoundEvents.RAVAGER_STEP, 0.22F, 0.68F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A 2-tick transition. Breathing takes precedence over walking, and walking over idle.
        controllers.add(new AnimationController<>(this, "body_controller", 2, state -> {
            if (isFireBreathing()) {
                // The breath animation plays and holds its last frame. Resetting it when it is not
                // current makes each new breath start from the beginning.
                if (!state.isCurrentAnimation(FIRE_BREATH_ANIMATION)) {
                    state.resetCurrentAnimation();
                }
                state.setControllerSpeed(1.0F);
                return state.setAndContinue(FIRE_BREATH_ANIMATION);
            }

            if (isMovingForAnimation()) {
                state.setControllerSpeed(WALK_ANIMATION_SPEED);
                return state.setAndContinue(WALK_ANIMATION);
            }

            state.setControllerSpeed(1.0F);
            return state.setAndContinue(IDLE_ANIMATION);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    private class FireBreathGoal extends Goal {
        /**
         * Claims MOVE and LOOK so no lower-priority movement or looking goal can run alongside it.
         */
        private FireBreathGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // The goal is blocked while a breath is still running, and until the 260-tick cooldown
            // has elapsed.
            return fireBreathCooldown <= 0 && !isFireBreathing() && isValidBreathTarget(getTarget());
        }

        @Override
        public boolean canContinueToUse() {
            // The goal ends only when the synced counter reaches zero, not when the target is
            // lost.
            return isFireBreathing();
        }

        @Override
        public void start() {
            LivingEntity target = getTarget();
            // canUse already required a valid target. This check covers a target cleared between
            // canUse and start.
            if (target != null) {
                startFireBreath(target);
            }
        }

        @Override
        public void tick() {
            // Repeated every tick because other code, such as target changes, could restart
            // navigation during the breath.
            getNavigation().stop();
            LivingEntity target = getTarget();
            if (target != null && target.isAlive()) {
                getLookControl().setLookAt(target, 42.0F, 24.0F);
            }
        }
    }
}
