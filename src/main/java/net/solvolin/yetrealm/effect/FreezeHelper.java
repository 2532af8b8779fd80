/*
 * Server-side freeze utilities: they apply the FREEZE effect and then an immunity window, read and
 * count down that window, play throttled hit sounds, and answer checks for rendering state. The
 * window is stored as the base value of the FREEZE_IMMUNITY_TICKS attribute, is set to three times
 * the freeze length, and drops by one on each tickFreezeImmunity call. tryApplyFreeze refuses
 * immune targets, while forceApplyFreeze ignores immunity but still resets it.
 */
package net.solvolin.yetrealm.effect;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.block.Blocks;

public final class FreezeHelper {
    /**
     * Persistent-data key that holds the game time of the last frozen-hit sound.
     */
    private static final String LAST_FROZEN_HIT_SOUND_TAG = "Yetrealm_LastIceBreakSound";

    private FreezeHelper() {
    }

    public static boolean tryApplyFreeze(LivingEntity target, int durationTicks, @Nullable Entity source) {
        return applyFreeze(target, durationTicks, source, true);
    }

    public static boolean forceApplyFreeze(LivingEntity target, int durationTicks, @Nullable Entity source) {
        return applyFreeze(target, durationTicks, source, false);
    }

    private static boolean applyFreeze(LivingEntity target, int durationTicks, @Nullable Entity source, boolean respectImmunity) {
        if (target.level().isClientSide() || !target.isAlive() || durationTicks <= 0) {
            return false;
        }
        if (respectImmunity && isFreezeImmune(target)) {
            return false;
        }

        // Raises frozen ticks to at least 139 and never lowers a larger value.
        target.setTicksFrozen(Math.max(target.getTicksFrozen(), 139));

        boolean applied = target.addEffect(new MobEffectInstance(
                ModEffects.FREEZE,
                durationTicks,
                0,
                false,
                true,
                true
        ), source);

        // addEffect can return false while the effect is already present; that still counts as
        // frozen, so the steps below run.
        if (!applied && !target.hasEffect(ModEffects.FREEZE)) {
            return false;
        }

        extinguishFire(target);
        // Example: a 60-tick freeze grants 180 ticks of immunity from now, which leaves 120 after
        // the freeze ends if it is decremented once per tick.
        setFreezeImmunityTicks(target, durationTicks * 3);

        if (target.isUsingItem()) {
            target.stopUsingItem();
        }

        // Horizontal momentum is removed but vertical is kept, so falling continues; hurtMarked
        // makes the server send the new velocity to clients.
        target.setDeltaMovement(0.0D, target.getDeltaMovement().y, 0.0D);
        target.hurtMarked = true;
        return true;
    }

    public static int getFreezeImmunityTicks(LivingEntity entity) {
        AttributeInstance instance = entity.getAttribute(ModAttributes.FREEZE_IMMUNITY_TICKS);
        if (instance == null) {
            return 0;
        }
        // Subtracting 1e-6 before rounding up keeps float noise such as 3.0000001 at 3, while 2.5
        // still counts as 3. Negative values read as 0, and an entity without the attribute reads
        // 0.
        return Math.max(0, (int) Math.ceil(instance.getValue() - 1.0E-6D));
    }

    public static boolean isFreezeImmune(@Nullable LivingEntity entity) {
        return entity != null && getFreezeImmunityTicks(entity) > 0;
    }

    public static boolean isFunctionallyFrozen(@Nullable LivingEntity entity) {
        return entity != null && entity.hasEffect(ModEffects.FREEZE);
    }

    public static void extinguishFire(LivingEntity entity) {
        entity.clearFire();
        entity.setRemainingFireTicks(0);
    }

    public static void playFrozenHitSound(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            return;
        }

        long gameTime = entity.level().getGameTime();
        // A hit within 10 ticks of the last sound stays silent, so at most one sound plays per 11
        // ticks.
        if (entity.getPersistentData().contains(LAST_FROZEN_HIT_SOUND_TAG)) {
            long lastSoundTime = entity.getPersistentData().getLong(LAST_FROZEN_HIT_SOUND_TAG);
            if (gameTime - lastSoundTime <= 10L) {
                return;
            }
        }

        SoundEvent sound = Blocks.ICE.defaultBlockState().getSoundType().getBreakSound();
        float pitch = 0.95F + entity.getRandom().nextFloat() * 0.25F;
        entity.level().playSound(
                null,
                entity.getX(),
                entity.getY(),
                entity.getZ(),
                sound,
                entity.getSoundSource(),
                1.5F,
                pitch
        );

        entity.getPersistentData().putLong(LAST_FROZEN_HIT_SOUND_TAG, gameTime);
    }

    public static void clearHurtFeedback(LivingEntity entity) {
        entity.hurtTime = 0;
        entity.hurtDuration = 0;
    }

    public static boolean hasFreezeTint(@Nullable LivingEntity entity) {
        // The tint lasts through the immunity window after the effect ends, not only while the
        // effect is active.
        return entity != null && (entity.hasEffect(ModEffects.FREEZE) || isFreezeImmune(entity));
    }

    public static boolean hasFreezeCrystalVisual(@Nullable LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        AttributeInstance instance = entity.getAttribute(ModAttributes.IS_FROZEN);
        return instance != null && instance.getValue() > 0.0D;
    }

    public static void setFreezeImmunityTicks(LivingEntity entity, int ticks) {
        AttributeInstance instance = entity.getAttribute(ModAttributes.FREEZE_IMMUNITY_TICKS);
        if (instance == null) {
            return;
        }

        // Negative inputs are clamped to 0.
        instance.setBaseValue(Math.max(0, ticks));
    }

    public static void tickFreezeImmunity(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            return;
        }

        int ticks = getFreezeImmunityTicks(entity);
        // Stops at 0. The value is read with modifiers but written back as the base value.
        if (ticks > 0) {
            setFreezeImmunityTicks(entity, ticks - 1);
        }
    }
}
