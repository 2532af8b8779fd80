/*
 * Defines a passive grazing animal animated by GeckoLib. The vanilla EatBlockGoal drives grazing
 * on the server, and each server AI step copies its countdown into eatAnimationTick. Clients have
 * no goal, so they set the same field from the entity event and count it down themselves. The
 * animation controller checks that field first, then horizontal speed, to choose graze, run, walk
 * or idle.
 */
package net.solvolin.yetrealm.entity.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.EatBlockGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Giant deer of the ancient universe forests, spawned in herds. It flees when hurt and grazes
 * grass like a sheep; while it grazes the model leaves the neck and head to the animation.
 */
public class Megaloceros extends PathfinderMob implements GeoEntity {
    public static final float BODY_HITBOX_WIDTH = 1.45F;
    public static final float BODY_HITBOX_HEIGHT = 2.15F;

    /**
     * Entity event the grazing goal broadcasts when it starts; clients start their own grazing
     * countdown from it.
     */
    private static final byte EAT_GRASS_EVENT = 10;
    /**
     * Grazing length on the client, counted from the moment the event arrives: 40 ticks, two
     * seconds.
     */
    private static final int EAT_GRASS_DURATION = 40;
    private static final double EPSILON = 1.0E-5D;
    /**
     * Squared horizontal speed above which a walk becomes a run, about 0.134 blocks per tick. With
     * EPSILON below it, speeds from about 0.0032 to 0.134 walk.
     */
    private static final double RUN_SPEED_SQR = 0.018D;

    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("animation.megaloceros.idle");
    private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("animation.megaloceros.walk");
    private static final RawAnimation RUN_ANIMATION = RawAnimation.begin().thenLoop("animation.megaloceros.run");
    private static final RawAnimation GRAZE_ANIMATION = RawAnimation.begin().thenLoop("animation.megaloceros.graze");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Set in registerGoals and read only in customServerAiStep, which runs on the server.
     */
    private EatBlockGoal eatBlockGoal;
    /**
     * Ticks of grazing left, and any value above 0 plays the graze animation. The server copies it
     * from the goal, while the client counts it down itself.
     */
    private int eatAnimationTick;

    public Megaloceros(EntityType<? extends Megaloceros> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.STEP_HEIGHT, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    @Override
    protected void registerGoals() {
        // Kept in a field so the same instance added below can be asked for its countdown.
        this.eatBlockGoal = new EatBlockGoal(this);
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Panic at priority 1 outranks grazing at 4, so a hurt deer stops eating and flees at 1.9
        // times base speed.
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.9D));
        this.goalSelector.addGoal(4, this.eatBlockGoal);
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    /**
     * The copy runs every server AI step, so the server's field always follows the goal.
     */
    @Override
    protected void customServerAiStep() {
        // On the server the goal owns the countdown.
        this.eatAnimationTick = this.eatBlockGoal.getEatAnimationTick();
        super.customServerAiStep();
    }

    @Override
    public void aiStep() {
        // Only the client counts down here, and the goal's next copy would overwrite a server-side
        // count anyway. Math.max holds the value at 0 once grazing ends.
        if (this.level().isClientSide) {
            this.eatAnimationTick = Math.max(0, this.eatAnimationTick - 1);
        }
        super.aiStep();
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Handles event 10 here without passing it to super; every other id goes on to super.
        if (id == EAT_GRASS_EVENT) {
            this.eatAnimationTick = EAT_GRASS_DURATION;
        } else {
            super.handleEntityEvent(id);
        }
    }

    public boolean isEatingGrass() {
        return this.eatAnimationTick > 0;
    }

    private boolean isMovingForAnimation() {
        Vec3 movement = this.getDeltaMovement();
        return movement.x * movement.x + movement.z * movement.z > EPSILON;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.GOAT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.GOAT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.GOAT_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(SoundEvents.GOAT_STEP, 0.2F, 0.8F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Grazing is checked first, so the head-down pose plays even if the animal is still
        // sliding.
        controllers.add(new AnimationController<>(this, "body_controller", 4, state -> {
            if (isEatingGrass()) {
                return state.setAndContinue(GRAZE_ANIMATION);
            }

            if (isMovingForAnimation()) {
                // A fleeing deer moves well above its strolling speed and runs.
                Vec3 movement = this.getDeltaMovement();
                // A horizontal step of 0.15 per tick gives 0.0225, above 0.018, so the deer runs;
                // a step of 0.1 gives 0.01, so it walks.
                boolean running = movement.x * movement.x + movement.z * movement.z > RUN_SPEED_SQR;
                return state.setAndContinue(running ? RUN_ANIMATION : WALK_ANIMATION);
            }

            return state.setAndContinue(IDLE_ANIMATION);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
