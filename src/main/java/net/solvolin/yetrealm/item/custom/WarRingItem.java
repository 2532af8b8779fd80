/*
 * Ring accessory that grants a spawn-multiplier bonus through its parent class, with a war ring
 * mutex layered over the parent's equip check, modifier building and tooltip.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;

public class WarRingItem extends AttributeCurioAccessoryItem {
    /**
     * The bonus amount is a constructor argument, so rings of different strengths can share this
     * class; it goes to the parent as an ADD_VALUE modifier on the "yetrealm:spawn_multiplier"
     * attribute.
     */
    public WarRingItem(Properties properties, double spawnMultiplierBonus) {
        super(
            properties,
            0.0,
            0.0,
            0.0,
            "yetrealm:spawn_multiplier",
            spawnMultiplierBonus,
            AttributeModifier.Operation.ADD_VALUE,
            ChatFormatting.RED,
            false,
            new String[0]
        );
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext,
            ResourceLocation id,
            ItemStack stack
    ) {
        // Checked before the parent runs, so a ring that is not the first war ring found returns
        // an empty multimap, and the parent's own modifiers are skipped too.
        if (!UniqueCurioUtil.isMutualExclusiveEffectActive(slotContext, stack, UniqueCurioUtil.WAR_RING_MUTEX_TAG)) {
            return HashMultimap.create();
        }
        return super.getAttributeModifiers(slotContext, id, stack);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return super.canEquip(slotContext, stack)
            && UniqueCurioUtil.canEquipMutuallyExclusive(slotContext.entity(), stack, UniqueCurioUtil.WAR_RING_MUTEX_TAG);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        // Added after the parent's lines, so the mutex note ends the tooltip.
        UniqueCurioUtil.appendMutexTooltip(tooltipComponents, "tooltip.yetrealm.war_ring_mutex");
    }
}
