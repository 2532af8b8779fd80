// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A creeper: it targets the nearest player; with its target within 3 blocks it starts to swell and keeps swelling
 * while the target stays within 7 blocks in sight. While its swell direction is positive it swells, and at 30 it
 * explodes (power 3, 6 powered).
 */
public class Creeper extends Monster {
    private static final EntityDataAccessor<Integer> DATA_SWELL_DIR = SynchedEntityData.defineId(Creeper.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_IS_POWERED = SynchedEntityData.defineId(Creeper.class, EntityDataSerializers.BOOLEAN);
    private int swell;
    private final int maxSwell = 30;
    private final int explosionRadius = 3;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25D);
    }

    @Override
    protected void registerGoals() {
        // The game's creeper also has goals to float, flee cats, walk up to its target in melee
        // and wander, plus a hurt-by target. Here it only swells, so it never closes in.
        this.goalSelector.addGoal(2, new Goal() {
            @Override public boolean canUse() {
                LivingEntity target = getTarget();
                return getSwellDir() > 0 || target != null && distanceToSqr(target) < 9.0D;
            }
            @Override public boolean requiresUpdateEveryTick() { return true; }
            @Override public void tick() {
                LivingEntity target = getTarget();
                setSwellDir(target != null && distanceToSqr(target) <= 49.0D && getSensing().hasLineOfSight(target) ? 1 : -1);
            }
        });
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SWELL_DIR, -1);
        builder.define(DATA_IS_POWERED, false);
    }

    public int getSwellDir() { return this.entityData.get(DATA_SWELL_DIR); }
    public void setSwellDir(int dir) { this.entityData.set(DATA_SWELL_DIR, dir); }
    public boolean isPowered() { return this.entityData.get(DATA_IS_POWERED); }
    public void setPowered(boolean powered) { this.entityData.set(DATA_IS_POWERED, powered); }
    public int getSwell() { return this.swell; }

    @Override
    public void tick() {
        if (this.isAlive()) {
            // Unlike the game, there is no fuse sound and no ignited state forcing the swell up,
            // so flint and steel cannot light it.
            this.swell = Math.max(0, this.swell + this.getSwellDir());
            if (this.swell >= this.maxSwell) {
                this.swell = this.maxSwell;
                this.explodeCreeper();
            }
        }
        super.tick();
    }

    private void explodeCreeper() {
        if (!this.level().isClientSide) {
            // The game also leaves a lingering cloud of the creeper's effects. None is spawned
            // here.
            float power = this.isPowered() ? 2.0F : 1.0F;
            this.dead = true;
            this.level().explode(this, this.getX(), this.getY(), this.getZ(), this.explosionRadius * power, Level.ExplosionInteraction.MOB);
            this.discard();
        }
    }
}
