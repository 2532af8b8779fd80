/*
 * Curios boots that give a 10% base movement-speed boost, gated the same way as the other custom
 * boots. Only the first copy of the item, and the first boot of the custom boots group in the
 * Curios inventory, contribute modifiers. canEquip refuses a second copy or a different boot from
 * that group.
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

public class SpeedBootsAccessory extends Item implements ICurioItem {
    public SpeedBootsAccessory(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext,
            ResourceLocation id,
            ItemStack stack
    ) {
        // An empty multimap is the no-effect result for either failed gate.
        Multimap<Holder<Attribute>, AttributeModifier> attributes = HashMultimap.create();

        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return attributes;
        }

        if (!UniqueCurioUtil.isMutualExclusiveEffectActive(slotContext, stack, UniqueCurioUtil.CUSTOM_BOOTS_MUTEX_TAG)) {
            return attributes;
        }

        // Uses the slot id Curios supplies, so the modifier is tied to this slot; adding 10% of
        // base turns 0.1 into 0.11.
        attributes.put(Attributes.MOVEMENT_SPEED, new AttributeModifier(id, 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        return attributes;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack)
            && UniqueCurioUtil.canEquipMutuallyExclusive(slotContext.entity(), stack, UniqueCurioUtil.CUSTOM_BOOTS_MUTEX_TAG);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Only the shared unique and mutex notes are added; the item has no description lines of
        // its own.
        UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        UniqueCurioUtil.appendMutexTooltip(tooltipComponents, "tooltip.yetrealm.custom_boots_mutex");
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
