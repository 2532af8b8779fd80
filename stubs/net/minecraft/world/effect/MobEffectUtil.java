// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public final class MobEffectUtil {
    private MobEffectUtil() {}
    public static boolean hasDigSpeed(LivingEntity e) { return e.hasEffect(MobEffects.DIG_SPEED) || e.hasEffect(MobEffects.CONDUIT_POWER); }
    public static int getDigSpeedAmplification(LivingEntity e) {
        int a = e.hasEffect(MobEffects.DIG_SPEED) ? e.getEffect(MobEffects.DIG_SPEED).getAmplifier() : 0;
        int b = e.hasEffect(MobEffects.CONDUIT_POWER) ? e.getEffect(MobEffects.CONDUIT_POWER).getAmplifier() : 0;
        return Math.max(a, b);
    }
    public static boolean hasWaterBreathing(LivingEntity e) { return e.hasEffect(MobEffects.WATER_BREATHING) || e.hasEffect(MobEffects.CONDUIT_POWER); }
    public static net.minecraft.network.chat.Component formatDuration(MobEffectInstance i, float rate, float tickRate) {
        if (i.isInfiniteDuration()) return net.minecraft.network.chat.Component.translatable("effect.duration.infinite");
        int secs = (int) Math.floor(i.getDuration() * rate / tickRate);
        // Writes minutes unpadded and no hours field, unlike the game, which writes 01:05 and adds
        // hours past sixty minutes.
        return net.minecraft.network.chat.Component.literal(String.format("%d:%02d", secs / 60, secs % 60));
    }
}
