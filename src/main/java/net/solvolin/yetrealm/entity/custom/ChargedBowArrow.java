/*
 * Base for arrows whose damage and effects scale with how far the bow was drawn. That draw is
 * stored as a clamped shot power, which is saved with the entity and restored on load. Subclasses
 * compute impact damage once at hit time with cacheImpactDamage and read it once through a consume
 * method. If nothing is cached, the consume methods calculate fresh damage, and they clear the
 * cache afterwards.
 */
package net.solvolin.yetrealm.entity.custom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

abstract class ChargedBowArrow extends AbstractArrow {
    private static final String SHOT_POWER_TAG = "ShotPower";
    /**
     * Sentinel for an empty cache. Computed damage is never below zero, so -1 can't be mistaken
     * for a real value.
     */
    private static final float NO_CACHED_DAMAGE = -1.0F;

    /**
     * Full power by default, which arrows made by the level-only constructor keep unless a saved
     * value is read.
     */
    private float shotPower = 1.0F;
    private float cachedImpactDamage = NO_CACHED_DAMAGE;

    protected ChargedBowArrow(EntityType<? extends AbstractArrow> entityType, Level level) {
        super(entityType, level);
    }

    protected ChargedBowArrow(
            EntityType<? extends AbstractArrow> entityType,
            LivingEntity shooter,
            Level level,
            ItemStack pickupItemStack,
            ItemStack weaponStack,
            float shotPower
    ) {
        super(entityType, shooter, level, pickupItemStack, weaponStack);
        this.shotPower = BowShotScaling.clampShotPower(shotPower);
    }

    protected final float getShotPower() {
        return this.shotPower;
    }

    protected final int scaleEffectDuration(int fullDuration) {
        return BowShotScaling.scaleDuration(fullDuration, this.shotPower);
    }

    protected final float scaleFromFull(float fullValue) {
        return BowShotScaling.scaleValue(fullValue, this.shotPower);
    }

    protected final double scaleFromFull(double fullValue) {
        return BowShotScaling.scaleValue(fullValue, this.shotPower);
    }

    protected final void cacheImpactDamage(HitResult result) {
        // Block hits use the owner, or the arrow itself when it has no owner, as the enchantment
        // target. A miss leaves the cache empty.
        this.cachedImpactDamage = switch (result.getType()) {
            case ENTITY -> this.calculateImpactDamage(((EntityHitResult) result).getEntity());
            case BLOCK -> this.calculateImpactDamage(this.getBlockImpactEnchantTarget());
            case MISS -> NO_CACHED_DAMAGE;
        };
    }

    /**
     * Reading clears the cache, so a second call recomputes against the given target instead of
     * reusing the earlier hit.
     */
    protected final float consumeImpactDamage(Entity target) {
        float damage = this.cachedImpactDamage != NO_CACHED_DAMAGE
                ? this.cachedImpactDamage
                : this.calculateImpactDamage(target);
        this.cachedImpactDamage = NO_CACHED_DAMAGE;
        return damage;
    }

    protected final float consumeImpactDamageForBlock() {
        float damage = this.cachedImpactDamage != NO_CACHED_DAMAGE
                ? this.cachedImpactDamage
                : this.calculateImpactDamage(this.getBlockImpactEnchantTarget());
        this.cachedImpactDamage = NO_CACHED_DAMAGE;
        return damage;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat(SHOT_POWER_TAG, this.shotPower);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);

        // Tags without the key keep the current power; loaded values pass through the same clamp
        // as new shots.
        if (tag.contains(SHOT_POWER_TAG)) {
            this.shotPower = BowShotScaling.clampShotPower(tag.getFloat(SHOT_POWER_TAG));
        }

        // The cache is never saved, so it is cleared on load and no value is carried across a
        // reload.
        this.cachedImpactDamage = NO_CACHED_DAMAGE;
    }

    private float calculateImpactDamage(Entity enchantTarget) {
        float damage = (float) this.getBaseDamage();
        ItemStack weaponStack = this.getWeaponItem();
        Entity owner = this.getOwner();
        // The damage source credits the owner when present, otherwise the arrow itself.
        DamageSource damageSource = this.damageSources().arrow(this, owner != null ? owner : this);

        // Weapon enchantments adjust damage only on the server and only with a non-empty weapon
        // stack.
        if (weaponStack != null && !weaponStack.isEmpty() && this.level() instanceof ServerLevel serverLevel) {
            damage = EnchantmentHelper.modifyDamage(serverLevel, weaponStack, enchantTarget, damageSource, damage);
        }

        // For example, base damage 2.0 at shot power 0.5 with no enchantment change gives 1.0.
        // Negative results become 0.
        return Math.max(0.0F, damage * this.getShotPower());
    }

    private Entity getBlockImpactEnchantTarget() {
        Entity owner = this.getOwner();
        return owner != null ? owner : this;
    }
}
