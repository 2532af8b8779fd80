/*
 * A harmful effect whose only behaviour is an attribute modifier that lowers the mod's hit-rate
 * attribute by a flat amount while the effect is active.
 */
package net.solvolin.yetrealm.effect;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class BlindnessEffect extends MobEffect {

    public BlindnessEffect() {
        super(MobEffectCategory.HARMFUL, 0x262330);
        // ADD_VALUE subtracts 0.25 from the attribute's value. The id
        // `yetrealm:blindness_hit_rate` identifies this modifier on the attribute.
        addAttributeModifier(ModAttributes.HIT_RATE,
                ResourceLocation.fromNamespaceAndPath("yetrealm", "blindness_hit_rate"),
                -0.25,
                AttributeModifier.Operation.ADD_VALUE);
    }
}
