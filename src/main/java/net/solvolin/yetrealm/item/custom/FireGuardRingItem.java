/*
 * Adds a fire damage divisor bonus and shortens burning time for the wearer, but only while
 * UniqueCurioUtil reports the unique effect as active. getAttributeModifiers builds both modifiers
 * through addModifier, which derives a separate id for each from the slot's link id. Equipping is
 * gated by the same uniqueness helper. The unique tooltip line only appears for stacks carrying
 * UNIQUE_CURIO_TAG.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 火焰守护戒指：提供火焰抗性相关加成。
 */
public class FireGuardRingItem extends Item implements ICurioItem {
	/** 额外火焰伤害除数 (fire_damage_divisor)。 */
	private static final double FIRE_DAMAGE_DIVISOR_BONUS = 0.75D;
	/** 燃烧时间缩减 (burning_time -40%)。 */
	private static final double BURNING_TIME_MULTIPLIER_BONUS = -0.40D;

	public FireGuardRingItem(Properties properties) {
		super(properties);
	}

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext,
            ResourceLocation linkId,
            ItemStack stack
    ) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        // When the unique effect is inactive, an empty multimap is returned, so neither bonus
        // applies.
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }
        addModifier(modifiers, ModAttributes.FIRE_DAMAGE_DIVISOR, linkId, "fire_damage_divisor",
                FIRE_DAMAGE_DIVISOR_BONUS, AttributeModifier.Operation.ADD_VALUE);
        // ADD_MULTIPLIED_TOTAL multiplies the final value by (1 + amount), so a total burning time
        // of 10 ticks becomes 10 × 0.6 = 6.
        addModifier(modifiers, Attributes.BURNING_TIME, linkId, "burning_time",
                BURNING_TIME_MULTIPLIER_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        return modifiers;
    }

	@Override
	public boolean canEquip(SlotContext slotContext, ItemStack stack) {
		// Only the uniqueness rule gates equipping. Unlike the boots, there is no mutex group.
		return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents,
	                            TooltipFlag tooltipFlag) {
		if (stack.is(UniqueCurioUtil.UNIQUE_CURIO_TAG)) {
			UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
		}
		super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
	}

    /**
     * Builds the modifier id as the link id's path plus "_" plus the suffix, in the same
     * namespace. For example, a path of "ring_0" with suffix "burning_time" gives
     * "ring_0_burning_time". This keeps the two modifiers from the same slot apart.
     */
    private static void addModifier(
            Multimap<Holder<Attribute>, AttributeModifier> modifiers,
            Holder<Attribute> attribute,
            ResourceLocation linkId,
            String suffix,
            double amount,
            AttributeModifier.Operation operation
    ) {
        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath(
                linkId.getNamespace(),
                linkId.getPath() + "_" + suffix
        );
        modifiers.put(attribute, new AttributeModifier(modifierId, amount, operation));
    }
}
