/*
 * Harmful freeze effect: while active it drops movement speed to zero, raises the IS_FROZEN
 * attribute by 1, and holds the entity's frozen ticks at 139 on every tick.
 */
package net.solvolin.yetrealm.effect;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class FreezeEffect extends MobEffect {

    public FreezeEffect() {
        super(MobEffectCategory.HARMFUL, 0x99CCFF);
        // ADD_MULTIPLIED_TOTAL with −1.0 multiplies the final speed by (1 − 1) = 0, cancelling
        // movement whatever the other speed modifiers are.
        this.addAttributeModifier(
                Attributes.MOVEMENT_SPEED,
                ResourceLocation.fromNamespaceAndPath("yetrealm", "freeze_movement"),
                -1.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );

        // FreezeHelper.hasFreezeCrystalVisual treats a value above zero here as frozen.
        this.addAttributeModifier(
                ModAttributes.IS_FROZEN,
                ResourceLocation.fromNamespaceAndPath("yetrealm", "freeze_flag"),
                1.0D,
                AttributeModifier.Operation.ADD_VALUE
        );
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Set again on every tick so the frozen counter cannot decay while the effect lasts;
        // FreezeHelper applies the same 139 floor.
        entity.setTicksFrozen(139);
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }
}
