/*
 * Defines a ring worn in a Curios slot that, while its unique effect is active, grants flat armor
 * and a share of base attack damage. When their attributes are registered, it also grants critical
 * chance and projectile damage. getAttributeModifiers is the single entry point for these bonuses:
 * it checks the unique-effect rule first, then hands each bonus to addModifier, either directly or
 * through addAttributeById for attributes found by string id. Equipping goes through the same
 * unique-curio helper, and the tooltip gets the unique-curio lines only for stacks carrying the
 * unique tag.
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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class ReaperSealRingItem extends Item implements ICurioItem {
    private static final String CRIT_CHANCE_ID = "apothic_attributes:crit_chance";
    private static final String PROJECTILE_DAMAGE_ID = "apothic_attributes:projectile_damage";
    /**
     * The two 0.20 values are fractions of the attribute's base value because they use
     * ADD_MULTIPLIED_BASE, so a base of 5 attack damage gains 1. Armor and crit chance add their
     * values directly.
     */
    private static final double CRIT_CHANCE_BONUS = 0.50D;
    private static final double ATTACK_DAMAGE_BONUS = 0.20D;
    private static final double PROJECTILE_DAMAGE_BONUS = 0.20D;
    private static final double ARMOR_BONUS = 10.0D;

    public ReaperSealRingItem(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext,
            ResourceLocation linkId,
            ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        // An empty map means the ring grants nothing at all while the unique effect is inactive.
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }

        addModifier(modifiers, Attributes.ARMOR, linkId, "armor", ARMOR_BONUS, AttributeModifier.Operation.ADD_VALUE);
        addModifier(modifiers, Attributes.ATTACK_DAMAGE, linkId, "attack_damage", ATTACK_DAMAGE_BONUS,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        addAttributeById(modifiers, CRIT_CHANCE_ID, linkId, "crit_chance", CRIT_CHANCE_BONUS, AttributeModifier.Operation.ADD_VALUE);
        addAttributeById(modifiers, PROJECTILE_DAMAGE_ID, linkId, "projectile_damage", PROJECTILE_DAMAGE_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        return modifiers;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack);
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            List<Component> tooltipComponents,
            TooltipFlag tooltipFlag) {
        if (stack.is(UniqueCurioUtil.UNIQUE_CURIO_TAG)) {
            UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    // Attributes from optional mods are only added when they are registered.
    private static void addAttributeById(
            Multimap<Holder<Attribute>, AttributeModifier> modifiers,
            String attributeId,
            ResourceLocation linkId,
            String suffix,
            double amount,
            AttributeModifier.Operation operation) {
        // Looks the id up in the attribute registry. An absent entry becomes null, and that bonus
        // is skipped instead of failing.
        Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE
                .getHolder(ResourceLocation.parse(attributeId))
                .orElse(null);
        if (attribute != null) {
            addModifier(modifiers, attribute, linkId, suffix, amount, operation);
        }
    }

    private static void addModifier(
            Multimap<Holder<Attribute>, AttributeModifier> modifiers,
            Holder<Attribute> attribute,
            ResourceLocation linkId,
            String suffix,
            double amount,
            AttributeModifier.Operation operation) {
        // Derives a separate modifier id per attribute from the slot's link id, so the bonuses
        // never share one id. For example, a link path of ring_0 with the suffix armor gives
        // ring_0_armor in the same namespace.
        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_" + suffix);
        modifiers.put(attribute, new AttributeModifier(modifierId, amount, operation));
    }
}
