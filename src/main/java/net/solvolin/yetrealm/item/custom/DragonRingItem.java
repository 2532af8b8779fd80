/*
 * Builds a ring curio that, while its unique effect is active, adds flat bonuses to armor, armor
 * toughness and natural health regeneration, plus an overheal bonus when that attribute is
 * registered. getAttributeModifiers fills a fresh map through addModifier, and addAttributeById
 * looks up the overheal attribute by its string id and adds it only if found. Equipping and the
 * extra tooltip lines both defer to UniqueCurioUtil.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.solvolin.yetrealm.attribute.ModAttributes;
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

import org.jetbrains.annotations.NotNull;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class DragonRingItem extends Item implements ICurioItem {
    /**
     * The id is parsed and looked up in the attribute registry each time modifiers are built.
     */
    private static final String OVERHEAL_ID = "apothic_attributes:overheal";
    private static final double ARMOR_BONUS = 15.0D;
    private static final double ARMOR_TOUGHNESS_BONUS = 15.0D;
    private static final double NATURAL_REGENERATION_BONUS = 1.0D;
    private static final double OVERHEAL_BONUS = 0.1D;

    public DragonRingItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public @NotNull Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(@NotNull SlotContext slotContext, @NotNull ResourceLocation linkId, @NotNull ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        // An inactive unique effect yields an empty map, so none of the four bonuses apply.
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }

        addModifier(modifiers, Attributes.ARMOR, linkId, "armor", ARMOR_BONUS, AttributeModifier.Operation.ADD_VALUE);
        addModifier(modifiers, Attributes.ARMOR_TOUGHNESS, linkId, "armor_toughness", ARMOR_TOUGHNESS_BONUS, AttributeModifier.Operation.ADD_VALUE);
        addModifier(modifiers, ModAttributes.NATURAL_HEALTH_REGENERATION, linkId, "natural_health_regeneration", NATURAL_REGENERATION_BONUS, AttributeModifier.Operation.ADD_VALUE);
        // The overheal bonus is skipped without any error when its attribute is not registered,
        // while the other three still apply.
        addAttributeById(modifiers, OVERHEAL_ID, linkId, "overheal", OVERHEAL_BONUS, AttributeModifier.Operation.ADD_VALUE);

        return modifiers;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, @NotNull TooltipContext context, @NotNull List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        // The ring adds no tooltip line of its own, only the unique lines for tagged stacks.
        if (stack.is(UniqueCurioUtil.UNIQUE_CURIO_TAG)) {
            UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public boolean isFoil(ItemStack pStack) {
        return super.isFoil(pStack);
    }

    private static void addAttributeById(Multimap<Holder<Attribute>, AttributeModifier> modifiers, String attributeId, ResourceLocation linkId, String suffix, double amount, AttributeModifier.Operation operation) {
        // An absent registry entry gives an empty Optional, which becomes null here and makes the
        // method add nothing.
        Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(attributeId)).orElse(null);
        if (attribute != null) {
            addModifier(modifiers, attribute, linkId, suffix, amount, operation);
        }
    }

    private static void addModifier(Multimap<Holder<Attribute>, AttributeModifier> modifiers, Holder<Attribute> attribute, ResourceLocation linkId, String suffix, double amount, AttributeModifier.Operation operation) {
        // The id joins the link id's path with the suffix, e.g. namespace "a", path "b" and suffix
        // "armor" give "a:b_armor", keeping the four modifiers from one slot distinct.
        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_" + suffix);
        modifiers.put(attribute, new AttributeModifier(modifierId, amount, operation));
    }
}
