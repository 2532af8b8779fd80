/*
 * A harmful effect that deals magic damage on the server once every 20 ticks of remaining
 * duration, scaled to the victim's maximum health and the amplifier.
 */
package net.solvolin.yetrealm.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class BleedingEffect extends MobEffect {

    public BleedingEffect() {
        super(MobEffectCategory.HARMFUL, 0x9C1825);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (!entity.level().isClientSide) {
            // Deals 2% of maximum health per level. For example, 20 maximum health at amplifier 1
            // gives 20 × 0.02 × 2 = 0.8 damage.
            float damage = (float) (entity.getMaxHealth() * 0.02 * (amplifier + 1));
            if (damage > 0) {
                entity.hurt(entity.damageSources().magic(), damage);
            }
        }
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // The effect fires when the remaining duration is a multiple of 20, which is once a second
        // at 20 ticks per second.
        return duration % 20 == 0;
    }
}
