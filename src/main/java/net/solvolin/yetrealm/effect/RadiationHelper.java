/*
 * Reapplies radiation so that hits stack: the amplifier rises by one, capped at 255, and the added
 * ticks join the remaining duration.
 */
package net.solvolin.yetrealm.effect;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class RadiationHelper {
    private RadiationHelper() {
    }

    public static void applyStackingRadiation(LivingEntity target, int addedDurationTicks) {
        MobEffectInstance current = target.getEffect(ModEffects.RADIATION);
        int amplifier = 0;
        long duration = addedDurationTicks;

        if (current != null) {
            amplifier = Math.min(255, current.getAmplifier() + 1);
            // The sum is kept as a long and clamped, so long stacks cannot overflow int.
            duration += current.getDuration();
        }

        target.addEffect(new MobEffectInstance(
                ModEffects.RADIATION,
                (int)Math.min(Integer.MAX_VALUE, duration),
                amplifier,
                false,
                false,
                true
        ));
    }
}
