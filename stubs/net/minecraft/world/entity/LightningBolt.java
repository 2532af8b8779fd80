// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * A lightning strike: on its first server tick it damages (5) and sets fire to living entities
 * close to it unless it is visual only, then it disappears after a few ticks.
 */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }
    public boolean isVisualOnly() { return this.visualOnly; }
    public void setCause(ServerPlayer cause) { this.cause = cause; }
    public ServerPlayer getCause() { return this.cause; }

    @Override
    public void tick() {
        super.tick();
        if (this.life == 2 && !this.level().isClientSide && !this.visualOnly) {
            for (Entity entity : this.level().getEntities(this, this.getBoundingBox().inflate(3.0D, 6.0D, 3.0D), Entity::isAlive)) {
                if (entity instanceof LivingEntity living) {
                    living.hurt(this.damageSources().lightningBolt(), 5.0F);
                    living.igniteForSeconds(8.0F);
                }
            }
        }
        this.life--;
        if (this.life < 0) {
            this.discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
