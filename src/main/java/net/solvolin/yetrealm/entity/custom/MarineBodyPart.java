package net.solvolin.yetrealm.entity.custom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * One extra hitbox of an AncientMarineMonster. It is never saved or synced on its own; the owner
 * places it every tick, and any damage it takes goes to the owner through hurtBodyPart.
 */
public class MarineBodyPart extends PartEntity<AncientMarineMonster> {
    private final AncientMarineMonster owner;
    private final EntityDimensions size;

    public MarineBodyPart(AncientMarineMonster owner, float width, float height) {
        super(owner);
        this.owner = owner;
        this.size = EntityDimensions.scalable(width, height);
        this.refreshDimensions();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public ItemStack getPickResult() {
        return this.owner.getPickResult();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // A removed owner or an invulnerable hit leaves the owner untouched.
        if (this.isInvulnerableTo(source) || this.owner.isRemoved()) {
            return false;
        }
        return this.owner.hurtBodyPart(this, source, amount);
    }

    @Override
    public boolean is(Entity entity) {
        return this == entity || this.owner == entity;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return this.size;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
