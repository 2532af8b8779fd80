/*
 * Deals one damage amount as two hits: a magic part set by a ratio (0.3 or 0.5) and a physical
 * remainder. The "Fresh" variants zero the target's invulnerability frames first, so an earlier
 * hit cannot block the first part. Each method returns whether either part landed.
 */
package net.solvolin.yetrealm.util;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class SplitDamageHelper {

    public static final float MAGIC_DAMAGE_RATIO = 0.3F;
    public static final float PHYSICAL_DAMAGE_RATIO = 0.7F;
    public static final float HALF_MAGIC_DAMAGE_RATIO = 0.5F;
    public static final float HALF_PHYSICAL_DAMAGE_RATIO = 0.5F;

    private SplitDamageHelper() {
    }

    public static boolean hurtThirtyMagicSeventyPhysical(
            LivingEntity target,
            DamageSource magicSource,
            DamageSource physicalSource,
            float totalDamage
    ) {
        if (!(totalDamage > 0.0F) || !target.isAlive()) {
            return false;
        }

        return hurtSplit(target, magicSource, physicalSource, totalDamage, MAGIC_DAMAGE_RATIO);
    }

    public static boolean hurtHalfMagicHalfPhysical(
            LivingEntity target,
            DamageSource magicSource,
            DamageSource physicalSource,
            float totalDamage
    ) {
        return hurtSplit(target, magicSource, physicalSource, totalDamage, HALF_MAGIC_DAMAGE_RATIO);
    }

    private static boolean hurtSplit(
            LivingEntity target,
            DamageSource magicSource,
            DamageSource physicalSource,
            float totalDamage,
            float magicDamageRatio
    ) {
        // Written as a negated greater-than so that NaN is rejected along with zero and negative
        // amounts.
        if (!(totalDamage > 0.0F) || !target.isAlive()) {
            return false;
        }

        float magicDamage = totalDamage * magicDamageRatio;
        // The physical part is the remainder. For 10 total at 0.3, that is 3 magic and 7 physical,
        // which sum back to the total up to float rounding.
        float physicalDamage = totalDamage - magicDamage;
        boolean hurt = false;

        if (magicDamage > 0.0F) {
            hurt = target.hurt(magicSource, magicDamage);
        }
        // The physical part is skipped if the magic hit killed the target.
        if (physicalDamage > 0.0F && target.isAlive()) {
            // Clear the invulnerability frames from the first hit so the second part lands.
            if (hurt) {
                // Frames are reset only when the first hit landed. Otherwise they are left as they
                // were.
                target.invulnerableTime = 0;
            }
            // The call comes before the OR, so the physical hit always runs. The result is true if
            // either part landed.
            hurt = target.hurt(physicalSource, physicalDamage) || hurt;
        }
        return hurt;
    }

    public static boolean hurtThirtyMagicSeventyPhysicalFresh(
            LivingEntity target,
            DamageSource magicSource,
            DamageSource physicalSource,
            float totalDamage
    ) {
        // The reset happens before any guard, so even a rejected zero-damage call clears the
        // target's frames.
        target.invulnerableTime = 0;
        return hurtThirtyMagicSeventyPhysical(target, magicSource, physicalSource, totalDamage);
    }

    public static boolean hurtHalfMagicHalfPhysicalFresh(
            LivingEntity target,
            DamageSource magicSource,
            DamageSource physicalSource,
            float totalDamage
    ) {
        target.invulnerableTime = 0;
        return hurtHalfMagicHalfPhysical(target, magicSource, physicalSource, totalDamage);
    }
}
