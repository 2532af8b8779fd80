/*
 * A Curios accessory that gives its wearer one point of luck while UniqueCurioUtil reports its
 * unique effect as active, and passes equip checks and part of its tooltip to the same helper.
 * Each call to getAttributeModifiers builds a fresh multimap, so Curios gets either an empty map
 * or a single luck modifier keyed by the link id it passed in.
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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class WardingAmulet extends Item implements ICurioItem {
    public WardingAmulet(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation linkId, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        // When the effect is inactive, an empty map is returned rather than null, so Curios
        // applies no modifiers for this slot.
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }

        // The modifier's id is the linkId Curios supplied, which ties it to this slot link;
        // ADD_VALUE adds a flat 1.0, so a base luck of 0 becomes 1.
        modifiers.put(Attributes.LUCK, new AttributeModifier(
                linkId,
                1.0D,
                AttributeModifier.Operation.ADD_VALUE
        ));
        return modifiers;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return super.isFoil(stack);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Whether the item may be equipped depends only on the wearer entity and the stack, as
        // judged by UniqueCurioUtil.canEquipUnique.
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Lines appear in call order: the description, then the source line, then the helper's
        // unique-item line, then anything the base Item adds.
        tooltipComponents.add(Component.translatable("item.yetrealm.warding_amulet.tooltip").withStyle(ChatFormatting.DARK_PURPLE));
        tooltipComponents.add(Component.translatable("item.yetrealm.warding_amulet.source_tooltip").withStyle(ChatFormatting.BLUE));
        UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
