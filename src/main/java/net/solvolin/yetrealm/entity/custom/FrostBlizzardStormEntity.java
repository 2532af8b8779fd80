/*
 * A physics-free entity that only carries a storm's radius, height and lifetime. These values are
 * synced to clients through entity data and saved to NBT, and the entity removes itself once its
 * tick count reaches the lifetime. The position constructor takes the radius from the caller and
 * uses the defaults for height and lifetime. The private setters, called only there and when
 * loading, clamp radius and height to at least 0.25 and lifetime to at least 1, and the getters
 * clamp again on read. The entity ignores fire damage and cannot burn.
 */
package net.solvolin.yetrealm.entity.custom;

import net.solvolin.yetrealm.entity.ModEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FrostBlizzardStormEntity extends Entity {
    public static final float DEFAULT_RADIUS = 8.0F;
    public static final float DEFAULT_HEIGHT = 12.0F;
    /**
     * 20 ticks, about one second at the normal tick rate.
     */
    public static final int DEFAULT_LIFETIME_TICKS = 20;

    private static final EntityDataAccessor<Float> ID_RADIUS =
            SynchedEntityData.defineId(FrostBlizzardStormEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ID_HEIGHT =
            SynchedEntityData.defineId(FrostBlizzardStormEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> ID_LIFETIME_TICKS =
            SynchedEntityData.defineId(FrostBlizzardStormEntity.class, EntityDataSerializers.INT);

    private static final String RADIUS_TAG = "Radius";
    private static final String HEIGHT_TAG = "Height";
    private static final String LIFETIME_TAG = "LifetimeTicks";

    public FrostBlizzardStormEntity(EntityType<? extends FrostBlizzardStormEntity> entityType, Level level) {
        super(entityType, level);
        // Blocks can be placed in its space, and it neither collides with terrain nor falls.
        this.blocksBuilding = false;
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public FrostBlizzardStormEntity(Level level, double x, double y, double z, float radius) {
        this(ModEntities.FROST_BLIZZARD_STORM.get(), level);
        this.setPos(x, y, z);
        this.setRadius(radius);
        this.setStormHeight(DEFAULT_HEIGHT);
        this.setLifetimeTicks(DEFAULT_LIFETIME_TICKS);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults hold for an entity made through the first constructor until the setters
        // or loaded data replace them.
        builder.define(ID_RADIUS, DEFAULT_RADIUS);
        builder.define(ID_HEIGHT, DEFAULT_HEIGHT);
        builder.define(ID_LIFETIME_TICKS, DEFAULT_LIFETIME_TICKS);
    }

    @Override
    public void tick() {
        super.tick();
        // Fire state and the no-physics flags are reset every tick, so nothing else can leave the
        // storm burning or under normal physics.
        this.clearFire();
        this.setRemainingFireTicks(0);
        this.noPhysics = true;
        this.setNoGravity(true);
        // This runs on both sides, so each side drops its own copy once tickCount reaches the
        // lifetime.
        if (this.tickCount >= this.getLifetimeTicks()) {
            this.discard();
        }
    }

    public float getRadius() {
        // Clamped again on read, so even an unclamped synced value never yields a radius below
        // 0.25.
        return Math.max(0.25F, this.entityData.get(ID_RADIUS));
    }

    public float getStormHeight() {
        return Math.max(0.25F, this.entityData.get(ID_HEIGHT));
    }

    public int getLifetimeTicks() {
        return Math.max(1, this.entityData.get(ID_LIFETIME_TICKS));
    }

    private void setRadius(float radius) {
        this.entityData.set(ID_RADIUS, Math.max(0.25F, radius));
    }

    private void setStormHeight(float height) {
        this.entityData.set(ID_HEIGHT, Math.max(0.25F, height));
    }

    private void setLifetimeTicks(int lifetimeTicks) {
        this.entityData.set(ID_LIFETIME_TICKS, Math.max(1, lifetimeTicks));
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return source.is(DamageTypeTags.IS_FIRE) || super.isInvulnerableTo(source);
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Each key is optional. A missing one leaves the default from defineSynchedData in place,
        // and loaded values go through the clamping setters.
        if (tag.contains(RADIUS_TAG)) {
            this.setRadius(tag.getFloat(RADIUS_TAG));
        }
        if (tag.contains(HEIGHT_TAG)) {
            this.setStormHeight(tag.getFloat(HEIGHT_TAG));
        }
        if (tag.contains(LIFETIME_TAG)) {
            this.setLifetimeTicks(tag.getInt(LIFETIME_TAG));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Writes the clamped getter values, so a reload reads back the same numbers.
        tag.putFloat(RADIUS_TAG, this.getRadius());
        tag.putFloat(HEIGHT_TAG, this.getStormHeight());
        tag.putInt(LIFETIME_TAG, this.getLifetimeTicks());
    }
}
