/*
 * A primed TNT that shows the mining TNT block, uses a 56-tick fuse and hands its blast to
 * MiningTntExplosion.explode in place of the inherited explosion. It tracks two ids: the owner who
 * set it off, and a filter owner that takes the owner's id when none is given or saved. On the
 * server, the owner entity is cached and looked up by UUID while the cache is empty, both after
 * loading and lazily in getOwner. Both ids persist in save data and carry over in restoreFrom.
 */
package net.solvolin.yetrealm.entity.custom;

import java.util.UUID;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.explosion.MiningTntExplosion;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;

public class MiningTntEntity extends PrimedTnt {
    /**
     * About 2.8 seconds at 20 ticks per second.
     */
    private static final int DEFAULT_FUSE_TIME = 56;
    /**
     * Save keys for the two UUIDs; an absent key loads as null.
     */
    private static final String OWNER_TAG = "YetrealmMiningTntOwner";
    private static final String FILTER_OWNER_TAG = "YetrealmMiningTntFilterOwner";

    @Nullable
    private LivingEntity owner;

    @Nullable
    private UUID ownerId;

    @Nullable
    private UUID filterOwnerId;

    public MiningTntEntity(EntityType<? extends MiningTntEntity> entityType, Level level) {
        super(entityType, level);
        // Set here so every construction path, including loading, shows the mining TNT block.
        this.setBlockState(ModBlocks.MINING_TNT.get().defaultBlockState());
    }

    public MiningTntEntity(Level level, double x, double y, double z, @Nullable LivingEntity owner) {
        this(level, x, y, z, owner, owner == null ? null : owner.getUUID());
    }

    public MiningTntEntity(Level level, double x, double y, double z, @Nullable LivingEntity owner, @Nullable UUID filterOwnerId) {
        this(ModEntities.MINING_TNT.get(), level);
        this.setPos(x, y, z);
        // Gives a small random sideways nudge of 0.02 and an upward pop of 0.2. The
        // previous-position fields are set to the spawn point so movement starts there.
        double angle = level.random.nextDouble() * (Math.PI * 2.0D);
        this.setDeltaMovement(-Math.sin(angle) * 0.02D, 0.2D, -Math.cos(angle) * 0.02D);
        this.setFuse(DEFAULT_FUSE_TIME);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.owner = owner;
        this.ownerId = owner == null ? null : owner.getUUID();
        // A null filter id falls back to the owner's id, which may itself be null.
        this.filterOwnerId = filterOwnerId == null ? this.ownerId : filterOwnerId;
    }

    @Nullable
    @Override
    public LivingEntity getOwner() {
        // While the cache is empty, each call tries a fresh lookup, so an owner that was not
        // loaded earlier is found once it is.
        if (this.owner == null) {
            this.owner = resolveOwner(this.ownerId);
        }
        return this.owner;
    }

    @Nullable
    public UUID getFilterOwnerId() {
        return this.filterOwnerId;
    }

    @Override
    public void restoreFrom(Entity entity) {
        super.restoreFrom(entity);
        // Carries the owner and filter ids over when this entity takes its state from another
        // mining TNT, as happens when an entity moves between dimensions.
        if (entity instanceof MiningTntEntity miningTnt) {
            this.owner = miningTnt.owner;
            this.ownerId = miningTnt.ownerId;
            this.filterOwnerId = miningTnt.filterOwnerId;
        }
    }

    @Override
    protected void explode() {
        MiningTntExplosion.explode(this);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys load as null, and a missing filter id again falls back to the owner id.
        this.ownerId = tag.hasUUID(OWNER_TAG) ? tag.getUUID(OWNER_TAG) : null;
        this.filterOwnerId = tag.hasUUID(FILTER_OWNER_TAG) ? tag.getUUID(FILTER_OWNER_TAG) : null;
        if (this.filterOwnerId == null) {
            this.filterOwnerId = this.ownerId;
        }
        // This may resolve to null if the owner is not loaded yet or if it runs on the client;
        // getOwner retries later.
        this.owner = resolveOwner(this.ownerId);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (this.ownerId != null) {
            tag.putUUID(OWNER_TAG, this.ownerId);
        }
        if (this.filterOwnerId != null) {
            tag.putUUID(FILTER_OWNER_TAG, this.filterOwnerId);
        }
    }

    @Nullable
    private LivingEntity resolveOwner(@Nullable UUID ownerId) {
        // There is nothing to look up on the client or without an id, and a UUID that belongs to a
        // non-living entity also yields null.
        if (ownerId == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        Entity entity = serverLevel.getEntity(ownerId);
        return entity instanceof LivingEntity livingEntity ? livingEntity : null;
    }
}
