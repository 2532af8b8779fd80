/*
 * Adds flare stacks to a living entity. A fresh application starts at amplifier stacks − 1, an
 * existing one gains stacks on its amplifier, and either way the duration is replaced with the
 * given one.
 */
package net.solvolin.yetrealm.effect;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class FlareEffectHelper {
    private FlareEffectHelper() {
    }

    public static void applyStacks(LivingEntity target, int stacks, int durationTicks) {
        // A null target or a non-positive stack count or duration does nothing.
        if (target == null || stacks <= 0 || durationTicks <= 0) {
            return;
        }

        MobEffectInstance existingFlare = target.getEffect(ModEffects.FLARE);
        int amplifier;
        // Example: 3 stacks on a clean target give amplifier 2; 3 more give 5. The middle branch
        // saturates at Integer.MAX_VALUE instead of overflowing.
        if (existingFlare == null) {
            amplifier = Math.max(0, stacks - 1);
        } else if (existingFlare.getAmplifier() >= Integer.MAX_VALUE - stacks) {
            amplifier = Integer.MAX_VALUE;
        } else {
            amplifier = existingFlare.getAmplifier() + stacks;
        }

        target.addEffect(new MobEffectInstance(
                ModEffects.FLARE,
                durationTicks,
                amplifier,
                false,
                true,
                true
        ));
    }
}
