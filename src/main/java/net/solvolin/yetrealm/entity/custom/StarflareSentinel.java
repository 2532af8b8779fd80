/*
 * A flying, fire-immune hostile mob that has no block collision and no gravity, and hovers by
 * adding velocity toward a wanted point. On each hit that lands, it puts flare stacks on the
 * target and sets it burning. On the server, two goals feed SentinelMoveControl: the assault goal
 * circles above the current target and strikes or dashes at it, and the patrol goal picks random
 * nearby points while idle. travel then applies the resulting velocity directly, damped by 5% per
 * tick. The constructor, finalizeSpawn and save loading all equip a fixed sword and shield that
 * never drop; on the client, aiStep only spawns particles.
 */
package net.solvolin.yetrealm.entity.custom;

import dev.shadowsoffire.apothic_attributes.api.ALObjects;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.effect.FlareEffectHelper;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class StarflareSentinel extends Monster {
    /**
     * Also used as the reference for SentinelMoveControl's speed factor: an attribute value equal
     * to this gives 1.0, and 0.17 would give 0.5, which is then raised to the 0.7 floor.
     */
    private static final double BASE_MOVEMENT_SPEED = 0.34D;
    private static final int FLARE_STACKS_PER_HIT = 1;
    /**
     * 20 ticks per second, so the flare lasts 200 ticks, or 10 seconds.
     */
    private static final int FLARE_DURATION_TICKS = 20 * 10;

    public StarflareSentinel(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        // Replaces the default move control so that wanted positions become velocity changes;
        // aiStep sets noPhysics and no-gravity again on every tick.
        this.moveControl = new SentinelMoveControl(this);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.xpReward = 42;
        // Equips the gear at construction too, so an entity that never goes through finalizeSpawn
        // still holds its sword and shield.
        applyDefaultLoadout();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1500.0D)
                .add(Attributes.ATTACK_DAMAGE, 90.0D)
                .add(Attributes.ARMOR, 100.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 50.0D)
                .add(ALObjects.Attributes.ARMOR_PIERCE, 30.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.70D)
                .add(Attributes.MOVEMENT_SPEED, BASE_MOVEMENT_SPEED)
                .add(Attributes.FOLLOW_RANGE, 160.0D);
    }

    @Override
    protected void registerGoals() {
        // A lower number means higher priority; both goals claim the MOVE flag, so a running
        // assault keeps patrol from running.
        this.goalSelector.addGoal(1, new StarflareAssaultGoal());
        this.goalSelector.addGoal(2, new StarflarePatrolGoal());
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        // Retaliation against whatever hurt it comes first, then the nearest player; the true
        // argument requires line of sight.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        // The parent spawn setup runs first, and the fixed loadout is then applied over whatever
        // it left in the hands.
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, spawnData);
        applyDefaultLoadout();
        return data;
    }

    private void applyDefaultLoadout() {
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.SUN_SWORD.get()));
        this.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.SUN_SHIELD.get()));
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        this.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Re-equips only when both hands are empty; if either saved hand holds an item, both hands
        // keep their saved contents.
        if (this.getMainHandItem().isEmpty() && this.getOffhandItem().isEmpty()) {
            applyDefaultLoadout();
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Sets these again after super.aiStep on every tick, so the entity keeps hovering even if
        // something changes the flags.
        this.noPhysics = true;
        this.setNoGravity(true);

        // The client branch only spawns particles and returns, so the idle drift and climb logic
        // below runs only on the server.
        if (this.level().isClientSide) {
            // On about 36% of client ticks, one end-rod particle rises slightly, with a horizontal
            // drift of up to ±0.0075.
            if (this.random.nextFloat() < 0.36F) {
                this.level().addParticle(
                        ParticleTypes.END_ROD,
                        this.getRandomX(0.65D),
                        this.getRandomY(),
                        this.getRandomZ(0.65D),
                        (this.random.nextDouble() - 0.5D) * 0.015D,
                        0.01D,
                        (this.random.nextDouble() - 0.5D) * 0.015D
                );
            }
            if (this.random.nextFloat() < 0.22F) {
                this.level().addParticle(
                        ParticleTypes.SMALL_FLAME,
                        this.getRandomX(0.45D),
                        this.getY() + this.random.nextDouble() * this.getBbHeight(),
                        this.getRandomZ(0.45D),
                        0.0D,
                        0.01D,
                        0.0D
                );
            }
            return;
        }

        // Idle hover: horizontal speed decays by 0.92 per tick and vertical by 0.92 × 0.80 =
        // 0.736, plus a sine bob of amplitude 0.006. The period is about 2π / 0.14 ≈ 45 ticks, and
        // the entity id shifts the phase so that sentinels do not bob in step.
        if (this.getTarget() == null && !this.moveControl.hasWanted()) {
            Vec3 drift = this.getDeltaMovement().scale(0.92D);
            double bob = Math.sin((this.tickCount + this.getId()) * 0.14D) * 0.006D;
            this.setDeltaMovement(drift.x, drift.y * 0.80D + bob, drift.z);
        }

        // Adds 0.08 upward velocity on each tick that a horizontal collision is flagged.
        if (this.horizontalCollision) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, 0.08D, 0.0D));
        }
    }

    @Override
    public void travel(Vec3 travelVector) {
        // Under server-side AI, travelVector and ground friction are ignored: the entity moves by
        // its current velocity, which then keeps 95%, so 1.0 becomes 0.95 after one tick.
        if (this.isEffectiveAi()) {
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().scale(0.95D));
        } else {
            super.travel(travelVector);
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Extra effects apply only when the parent attack reports a hit. Burning is raised to at
        // least 100 ticks (5 seconds), and a longer burn already in place is never shortened.
        boolean hurt = super.doHurtTarget(target);
        if (hurt && target instanceof LivingEntity living) {
            FlareEffectHelper.applyStacks(living, FLARE_STACKS_PER_HIT, FLARE_DURATION_TICKS);
            if (!living.fireImmune()) {
                living.setRemainingFireTicks(Math.max(living.getRemainingFireTicks(), 100));
            }
        }
        return hurt;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // Does not take fall damage.
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.BLAZE_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.BLAZE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BLAZE_DEATH;
    }

    /**
     * Turns a MOVE_TO request into a steady acceleration toward the wanted point on every tick;
     * other operations are ignored, so the vanilla strafe and jump modes do nothing here.
     */
    private static class SentinelMoveControl extends MoveControl {
        private final Mob mob;

        private SentinelMoveControl(Mob mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public void tick() {
            if (this.operation != Operation.MOVE_TO) {
                return;
            }

            Vec3 offset = new Vec3(this.wantedX - this.mob.getX(), this.wantedY - this.mob.getY(), this.wantedZ - this.mob.getZ());
            double distance = offset.length();
            // Within 0.25 blocks it switches to WAIT, which makes hasWanted false. This lets the
            // idle drift in aiStep and the patrol goal take over again, and velocity is cut to
            // 72%.
            if (distance < 0.25D) {
                this.operation = Operation.WAIT;
                this.mob.setDeltaMovement(this.mob.getDeltaMovement().scale(0.72D));
                return;
            }

            // The acceleration is speedModifier × 0.03 × speedFactor along the unit offset (the
            // offset divided by distance). At base speed that is 1.05 × 0.03 = 0.0315 per tick for
            // the assault and 0.78 × 0.03 = 0.0234 for patrol.
            double speedFactor = Math.max(0.7D, this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED) / BASE_MOVEMENT_SPEED);
            this.mob.setDeltaMovement(this.mob.getDeltaMovement().add(offset.scale((this.speedModifier * 0.03D * speedFactor) / distance)));
            Vec3 velocity = this.mob.getDeltaMovement();
            // Turns only when horizontal speed exceeds 0.01 (squared 1.0E-4), so a nearly still
            // mob does not jitter. atan2 is converted to degrees (57.2958 = 180/π) and negated to
            // match Minecraft's yaw, and body and head are aligned to it.
            if (velocity.horizontalDistanceSqr() > 1.0E-4D) {
                this.mob.setYRot(-(float) Math.atan2(velocity.x, velocity.z) * 57.295776F);
                this.mob.yBodyRot = this.mob.getYRot();
                this.mob.yHeadRot = this.mob.getYRot();
            }
        }
    }

    private class StarflareAssaultGoal extends Goal {
        /**
         * Counts down by one per tick while this goal runs and is set to 18 after each attack
         * attempt; the goal object is reused, so the value carries over between activations.
         */
        private int attackCooldown;

        private StarflareAssaultGoal() {
            // Claiming MOVE and LOOK keeps other goals that need those controls from running at
            // the same time.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = StarflareSentinel.this.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public void tick() {
            LivingEntity target = StarflareSentinel.this.getTarget();
            if (target == null) {
                return;
            }

            StarflareSentinel.this.getLookControl().setLookAt(target, 30.0F, 30.0F);

            // Horizontal direction from the target toward the sentinel. If the sentinel is almost
            // straight above or below, it falls back to +X rather than normalizing a zero vector.
            Vec3 toSentinel = StarflareSentinel.this.position().subtract(target.position());
            Vec3 horizontal = new Vec3(toSentinel.x, 0.0D, toSentinel.z);
            if (horizontal.lengthSqr() < 1.0E-4D) {
                horizontal = new Vec3(1.0D, 0.0D, 0.0D);
            } else {
                horizontal = horizontal.normalize();
            }

            // The radius is drawn again each tick between 4.2 and 5.8. The angle advances 0.12 rad
            // per tick (a full circle in about 52 ticks), offset by id × 11 to spread sentinels
            // apart. For a target 1.8 blocks tall, the height is 1.8 × 0.80 + 1.15 = 2.59 above
            // its feet.
            double orbitRadius = 4.2D + StarflareSentinel.this.random.nextDouble() * 1.6D;
            float orbitAngle = (StarflareSentinel.this.tickCount + (StarflareSentinel.this.getId() * 11)) * 0.12F;
            Vec3 orbitOffset = new Vec3(Math.cos(orbitAngle), 0.0D, Math.sin(orbitAngle)).scale(orbitRadius);
            Vec3 hoverPoint = target.position().add(orbitOffset).add(0.0D, target.getBbHeight() * 0.80D + 1.15D, 0.0D);

            double distanceSqr = StarflareSentinel.this.distanceToSqr(target);
            // Beyond 12 blocks (144 = 12²), it aims instead at a fixed point 4.8 blocks from the
            // target on the sentinel's own side, so it closes in along a straight line before
            // orbiting.
            if (distanceSqr > 144.0D) {
                hoverPoint = target.position().add(horizontal.scale(4.8D)).add(0.0D, target.getBbHeight() * 0.75D + 1.0D, 0.0D);
            }

            StarflareSentinel.this.moveControl.setWantedPosition(hoverPoint.x, hoverPoint.y, hoverPoint.z, 1.05D);

            if (this.attackCooldown > 0) {
                this.attackCooldown--;
            }

            // Reach grows with target width: for a player 0.6 wide it is 3.3, compared squared
            // (10.89) against distanceSqr. The cooldown resets to 18 whether or not the hit lands.
            double attackReach = 2.7D + target.getBbWidth();
            if (this.attackCooldown <= 0 && distanceSqr <= attackReach * attackReach && StarflareSentinel.this.getSensing().hasLineOfSight(target)) {
                this.attackCooldown = 18;
                StarflareSentinel.this.doHurtTarget(target);
            }

            // Every 34 ticks, phased by the entity id, a target within 16 blocks and in sight
            // triggers an impulse of 0.38 toward its body at 40% height, with the vertical part
            // scaled to 55%.
            if (((StarflareSentinel.this.tickCount + StarflareSentinel.this.getId()) % 34) == 0
                    && distanceSqr <= 16.0D * 16.0D
                    && StarflareSentinel.this.getSensing().hasLineOfSight(target)) {
                Vec3 dash = target.position().add(0.0D, target.getBbHeight() * 0.40D, 0.0D)
                        .subtract(StarflareSentinel.this.position())
                        .normalize()
                        .scale(0.38D);
                StarflareSentinel.this.setDeltaMovement(StarflareSentinel.this.getDeltaMovement().add(dash.x, dash.y * 0.55D, dash.z));
            }
        }
    }

    private class StarflarePatrolGoal extends Goal {
        private StarflarePatrolGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Runs only with no target and no pending move, and then on about one check in ten, so
            // it waits between points.
            return StarflareSentinel.this.getTarget() == null
                    && !StarflareSentinel.this.moveControl.hasWanted()
                    && StarflareSentinel.this.random.nextInt(10) == 0;
        }

        /**
         * Ends right after start; start only sets the destination, and SentinelMoveControl flies
         * there until it arrives.
         */
        @Override
        public boolean canContinueToUse() {
            return false;
        }

        @Override
        public void start() {
            // Picks a point within ±6 blocks horizontally. The vertical term (r − 0.35) × 7 ranges
            // from −2.45 to +4.55, which biases wandering upward.
            StarflareSentinel.this.moveControl.setWantedPosition(
                    StarflareSentinel.this.getX() + (StarflareSentinel.this.random.nextDouble() - 0.5D) * 12.0D,
                    StarflareSentinel.this.getY() + (StarflareSentinel.this.random.nextDouble() - 0.35D) * 7.0D,
                    StarflareSentinel.this.getZ() + (StarflareSentinel.this.random.nextDouble() - 0.5D) * 12.0D,
                    0.78D
            );
        }
    }
}
