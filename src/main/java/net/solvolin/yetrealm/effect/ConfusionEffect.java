/*
 * A harmful marker effect with only a colour; ConfusionEffectHelper reads its amplifier.
 */
package net.solvolin.yetrealm.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ConfusionEffect extends MobEffect {

    public ConfusionEffect() {
        super(MobEffectCategory.HARMFUL, 0xC28A34);
    }
}
