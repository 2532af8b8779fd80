/*
 * A Curios accessory that grants flat bonuses to five Apothic Attributes attributes, but only
 * while UniqueCurioUtil reports its unique effect as active: armor shred and pierce, protection
 * shred and pierce, and crit chance. Each bonus is added only if its attribute is registered, so
 * without Apothic Attributes loaded the claw gives nothing. Equipping goes through the shared
 * uniqueness check. The unique tooltip line appears only for stacks that carry the unique-curio
 * tag.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class AbyssRendingClawItem extends Item implements ICurioItem {
    /**
     * These are applied with ADD_VALUE, so they are flat additions to the attribute, not
     * percentages of its base.
     */
    private static final double ARMOR_SHRED_BONUS = 0.40D;
    private static final double ARMOR_PIERCE_BONUS = 20.0D;
    private static final double PROT_SHRED_BONUS = 0.40D;
    private static final double PROT_PIERCE_BONUS = 20.0D;
    private static final double CRIT_CHANCE_BONUS = 0.15D;

    public AbyssRendingClawItem(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation linkId, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        // Returns an empty multimap, so the claw contributes no modifiers while the unique effect
        // is inactive.
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }

        addApothicModifier(modifiers, linkId, "armor_shred", ARMOR_SHRED_BONUS);
        addApothicModifier(modifiers, linkId, "armor_pierce", ARMOR_PIERCE_BONUS);
        addApothicModifier(modifiers, linkId, "prot_shred", PROT_SHRED_BONUS);
        addApothicModifier(modifiers, linkId, "prot_pierce", PROT_PIERCE_BONUS);
        addApothicModifier(modifiers, linkId, "crit_chance", CRIT_CHANCE_BONUS);
        return modifiers;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        if (stack.is(UniqueCurioUtil.UNIQUE_CURIO_TAG)) {
            UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    private static void addApothicModifier(Multimap<Holder<Attribute>, AttributeModifier> modifiers, ResourceLocation linkId, String attributePath, double amount) {
        // A missing attribute yields null and that bonus is skipped; a zero amount is skipped too.
        Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("apothic_attributes", attributePath)).orElse(null);
        if (attribute == null || amount == 0.0D) {
            return;
        }

        // Joins the slot link path and the attribute path under the yetrealm namespace. For
        // example, a link path of claw gives yetrealm:claw_armor_shred, which keeps ids distinct
        // per attribute and per link.
        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath("yetrealm", linkId.getPath() + "_" + attributePath);
        modifiers.put(attribute, new AttributeModifier(modifierId, amount, AttributeModifier.Operation.ADD_VALUE));
    }

}
