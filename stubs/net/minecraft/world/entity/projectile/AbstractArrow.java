// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * An arrow: each tick it flies along its motion, hits the first block or entity on the way, then
 * slows (0.99 in air, 0.6 in water) and falls by its gravity. Stuck in a block it waits to be
 * picked up and vanishes after 1200 ticks.
 */
public abstract class AbstractArrow extends Projectile {
    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY;

        public static Pickup byOrdinal(int ordinal) {
            return ordinal < 0 || ordinal >= values().length ? DISALLOWED : values()[ordinal];
        }
    }

    protected boolean inGround;
    protected int inGroundTime;
    public Pickup pickup = Pickup.DISALLOWED;
    public int shakeTime;
    private int life;
    private double baseDamage = 2.0D;
    private boolean critArrow;
    private byte pierceLevel;
    private SoundEvent soundEvent = this.getDefaultHitGroundSoundEvent();
    private ItemStack pickupItemStack = this.getDefaultPickupItem();
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
        this.setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1D, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        this.setOwner(owner);
        if (owner instanceof Player) {
            this.pickup = Pickup.ALLOWED;
        }
    }

    /**
     * Crit flag and pierce level live only in plain fields here; vanilla registers them as synched
     * data so that clients see them.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (this.shakeTime > 0) {
            this.shakeTime--;
        }
        // A stuck arrow never rechecks its block in this stub; vanilla makes it drop and fly again
        // once that block changes or is removed.
        if (this.inGround && !this.isNoPhysics()) {
            this.inGroundTime++;
            if (!this.level().isClientSide) {
                this.tickDespawn();
            }
            return;
        }
        this.inGroundTime = 0;

        Vec3 start = this.position();
        Vec3 motion = this.getDeltaMovement();
        Vec3 end = start.add(motion);
        HitResult hit = this.isNoPhysics() ? null
                : this.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit != null && hit.getType() != HitResult.Type.MISS) {
            end = hit.getLocation();
        }
        if (!this.isRemoved()) {
            EntityHitResult entityHit = this.findHitEntity(start, end);
            if (entityHit != null) {
                hit = entityHit;
            }
            if (hit != null && hit.getType() != HitResult.Type.MISS && !this.isNoPhysics()) {
                this.onHit(hit);
                this.hasImpulse = true;
            }
        }
        if (this.isRemoved() || this.inGround) {
            return;
        }

        this.setPos(start.add(this.getDeltaMovement()));
        this.updateRotation();
        float drag = this.isInWater() ? this.getWaterInertia() : 0.99F;
        Vec3 slowed = this.getDeltaMovement().scale(drag);
        if (!this.isNoGravity() && !this.isNoPhysics()) {
            slowed = slowed.add(0.0D, -this.getDefaultGravity(), 0.0D);
        }
        this.setDeltaMovement(slowed);
    }

    protected double getDefaultGravity() {
        return 0.05D;
    }

    protected float getWaterInertia() {
        return 0.6F;
    }

    protected void tickDespawn() {
        this.life++;
        if (this.life >= 1200) {
            this.discard();
        }
    }

    protected EntityHitResult findHitEntity(Vec3 start, Vec3 end) {
        return ProjectileUtil.getEntityHitResult(this.level(), this, start, end,
                this.getBoundingBox().expandTowards(this.getDeltaMovement()).inflate(1.0D), this::canHitEntity);
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        return super.canHitEntity(target) && target.isAlive() && target != this;
    }

    /** Damage is the speed times the base damage, rounded up; the arrow is used up on a hit. */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        float speed = (float) this.getDeltaMovement().length();
        int damage = Mth.ceil(Mth.clamp(speed * this.baseDamage, 0.0D, Integer.MAX_VALUE));
        if (this.critArrow) {
            damage += this.random.nextInt(damage / 2 + 2);
        }
        Entity owner = this.getOwner();
        DamageSource source = this.damageSources().arrow(this, owner != null ? owner : this);
        if (target.hurt(source, damage)) {
            if (target instanceof LivingEntity living) {
                this.doPostHurtEffects(living);
            }
            this.playSound(this.soundEvent, 1.0F, 1.2F / (this.random.nextFloat() * 0.2F + 0.9F));
            // With pierce above zero the arrow flies on, but nothing here records the entities
            // already struck, so it can hit the same target again on later ticks; vanilla
            // remembers them and can hit several entities in one tick.
            if (this.pierceLevel <= 0) {
                this.discard();
            }
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(-0.1D));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        Vec3 offset = result.getLocation().subtract(this.getX(), this.getY(), this.getZ());
        this.setDeltaMovement(offset);
        Vec3 back = offset.normalize().scale(0.05D);
        this.setPosRaw(this.getX() + offset.x - back.x, this.getY() + offset.y - back.y, this.getZ() + offset.z - back.z);
        this.setPos(this.getX(), this.getY(), this.getZ());
        this.playSound(this.soundEvent, 1.0F, 1.2F / (this.random.nextFloat() * 0.2F + 0.9F));
        this.inGround = true;
        this.shakeTime = 7;
        this.critArrow = false;
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    @Override
    public void playerTouch(Player player) {
        if (!this.level().isClientSide && (this.inGround || this.isNoPhysics()) && this.shakeTime <= 0) {
            if (this.tryPickup(player)) {
                player.take(this, 1);
                this.discard();
            }
        }
    }

    protected boolean tryPickup(Player player) {
        return switch (this.pickup) {
            case ALLOWED -> player.getInventory().add(this.getPickupItem());
            case CREATIVE_ONLY -> player.hasInfiniteMaterials();
            default -> false;
        };
    }

    protected abstract ItemStack getDefaultPickupItem();

    protected ItemStack getPickupItem() {
        return this.pickupItemStack.copy();
    }

    public ItemStack getPickupItemStackOrigin() {
        return this.pickupItemStack;
    }

    public void setPickupItemStack(ItemStack stack) {
        this.pickupItemStack = stack.isEmpty() ? this.getDefaultPickupItem() : stack;
    }

    public ItemStack getWeaponItem() {
        return this.firedFromWeapon;
    }

    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return SoundEvents.ARROW_HIT;
    }

    protected final SoundEvent getHitGroundSoundEvent() {
        return this.soundEvent;
    }

    public void setSoundEvent(SoundEvent soundEvent) {
        this.soundEvent = soundEvent;
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public double getBaseDamage() {
        return this.baseDamage;
    }

    public void setCritArrow(boolean critArrow) {
        this.critArrow = critArrow;
    }

    public boolean isCritArrow() {
        return this.critArrow;
    }

    public void setPierceLevel(byte pierceLevel) {
        this.pierceLevel = pierceLevel;
    }

    public byte getPierceLevel() {
        return this.pierceLevel;
    }

    public void setNoPhysics(boolean noPhysics) {
        this.noPhysics = noPhysics;
    }

    public boolean isNoPhysics() {
        return this.noPhysics;
    }

    public boolean isInGround() {
        return this.inGround;
    }

    /**
     * Unlike vanilla, the pickup item, the weapon and the hit sound are not saved, so after a
     * reload they revert to the default item, no weapon and the default sound.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putShort("life", (short) this.life);
        tag.putBoolean("inGround", this.inGround);
        tag.putByte("pickup", (byte) this.pickup.ordinal());
        tag.putDouble("damage", this.baseDamage);
        tag.putBoolean("crit", this.critArrow);
        tag.putByte("PierceLevel", this.pierceLevel);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.life = tag.getShort("life");
        this.inGround = tag.getBoolean("inGround");
        this.pickup = Pickup.byOrdinal(tag.getByte("pickup"));
        if (tag.contains("damage")) {
            this.baseDamage = tag.getDouble("damage");
        }
        this.critArrow = tag.getBoolean("crit");
        this.pierceLevel = tag.getByte("PierceLevel");
    }
}
