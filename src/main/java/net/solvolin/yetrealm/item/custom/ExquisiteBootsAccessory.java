/*
 * Gives the wearer movement speed and luck while worn as a curio, but only when both uniqueness
 * checks in UniqueCurioUtil pass, including the one keyed by CUSTOM_BOOTS_MUTEX_TAG. canEquip
 * applies the same two checks when the item is being equipped, and the tooltip adds a line for
 * each rule ahead of the default text.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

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

public class ExquisiteBootsAccessory extends Item implements ICurioItem {
	public ExquisiteBootsAccessory(Properties properties) {
		super(properties);
	}

	@Override
	public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext,
	                                                                            ResourceLocation linkId, ItemStack stack) {
		Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
		// The two checks are joined so that failing either one returns the empty multimap, which
		// removes both bonuses together rather than one at a time.
		if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)
				|| !UniqueCurioUtil.isMutualExclusiveEffectActive(slotContext, stack,
						UniqueCurioUtil.CUSTOM_BOOTS_MUTEX_TAG)) {
			return modifiers;
		}

		// ADD_MULTIPLIED_BASE scales the base value, so a base speed of 0.1 gains 0.1 × 0.22 =
		// 0.022, whatever other modifiers add.
		modifiers.put(Attributes.MOVEMENT_SPEED,
				new AttributeModifier(linkId, 0.22D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));

		// Each modifier needs its own id, so luck takes the slot's link id with "_luck" appended
		// while speed uses the link id unchanged.
		ResourceLocation luckId = ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_luck");
		modifiers.put(Attributes.LUCK, new AttributeModifier(luckId, 1.0D, AttributeModifier.Operation.ADD_VALUE));
		return modifiers;
	}

	@Override
	public boolean canEquip(SlotContext slotContext, ItemStack stack) {
		return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack)
				&& UniqueCurioUtil.canEquipMutuallyExclusive(slotContext.entity(), stack, UniqueCurioUtil.CUSTOM_BOOTS_MUTEX_TAG);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents,
	                            TooltipFlag tooltipFlag) {
		UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
		UniqueCurioUtil.appendMutexTooltip(tooltipComponents, "tooltip.yetrealm.custom_boots_mutex");
		super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
	}
}
