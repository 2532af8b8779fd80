/*
 * Gives an accessory 8% more base attack damage and, when attributes under the apothic_attributes
 * namespace are registered, a flat 0.08 on crit damage and crit chance. It applies no uniqueness
 * or mutex checks and does not override canEquip or the tooltip, so the modifiers hold in every
 * slot context.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class CritGauntletAccessory extends Item implements ICurioItem {
    /**
     * All three modifiers share this value but use it differently. With ADD_MULTIPLIED_BASE on
     * attack damage it adds 8% of the base, so a base of 1.0 gains 0.08. On the crit attributes it
     * is a flat +0.08.
     */
    private static final double BONUS_AMOUNT = 0.08;

    public CritGauntletAccessory(Properties properties) {
        super(properties);
    }

    /**
     * Builds a new multimap on every call. Only the link id shapes the result; the slot context
     * and the stack are not read.
     */
    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation linkId, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();

        // 添加8%攻击力加成
        ResourceLocation attackDamageId = ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_attack_damage");
        modifiers.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(attackDamageId, BONUS_AMOUNT, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));

        // 添加暴击伤害属性 (8%)
        Holder<Attribute> critDamageAttr = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse("apothic_attributes:crit_damage")).orElse(null);
        // The lookup gives null when nothing is registered under that id. The crit modifiers are
        // then left out, and the attack damage modifier still applies.
        if (critDamageAttr != null) {
            ResourceLocation critDamageId = ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_crit_damage");
            modifiers.put(critDamageAttr, new AttributeModifier(critDamageId, BONUS_AMOUNT, AttributeModifier.Operation.ADD_VALUE));
        }

        // 添加暴击几率属性 (8%)
        Holder<Attribute> critChanceAttr = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse("apothic_attributes:crit_chance")).orElse(null);
        // Looked up separately, so either crit attribute can be present without the other.
        if (critChanceAttr != null) {
            ResourceLocation critChanceId = ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_crit_chance");
            modifiers.put(critChanceAttr, new AttributeModifier(critChanceId, BONUS_AMOUNT, AttributeModifier.Operation.ADD_VALUE));
        }

        return modifiers;
    }
}
