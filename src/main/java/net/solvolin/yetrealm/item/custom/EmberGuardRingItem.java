/*
 * Defines a ring curio that, while UniqueCurioUtil.isUniqueEffectActive returns true, gives flat
 * armor, natural health regeneration and fire damage, and cuts burning time to zero. These
 * attribute bonuses come from getAttributeModifiers. While the effect is active, curioTick also
 * puts out any fire on the wearer, which covers fire that was already burning before the attribute
 * took hold. Equip checks and the extra tooltip line are passed on to UniqueCurioUtil.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class EmberGuardRingItem extends Item implements ICurioItem {
    private static final String FIRE_DAMAGE_ID = "apothic_attributes:fire_damage";
    private static final double ARMOR_BONUS = 5.0D;
    private static final double FIRE_DAMAGE_BONUS = 3.0D;
    private static final double NATURAL_REGENERATION_BONUS = 0.2D;
    /**
     * With ADD_MULTIPLIED_TOTAL, -1.0 scales the final value by 1 + (-1) = 0, so every burn
     * duration becomes zero.
     */
    private static final double BURNING_TIME_MULTIPLIER_BONUS = -1.0D;

    public EmberGuardRingItem(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        // While the effect is inactive the method returns an empty map, not null, so no bonuses
        // apply.
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }

        addModifier(modifiers, Attributes.ARMOR, id, "armor", ARMOR_BONUS, AttributeModifier.Operation.ADD_VALUE);
        addModifier(modifiers, Attributes.BURNING_TIME, id, "burning_time", BURNING_TIME_MULTIPLIER_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addModifier(modifiers, ModAttributes.NATURAL_HEALTH_REGENERATION, id, "natural_health_regeneration", NATURAL_REGENERATION_BONUS, AttributeModifier.Operation.ADD_VALUE);
        // This bonus is skipped without error when nothing is registered under FIRE_DAMAGE_ID.
        addAttributeById(modifiers, FIRE_DAMAGE_ID, id, "fire_damage", FIRE_DAMAGE_BONUS, AttributeModifier.Operation.ADD_VALUE);
        return modifiers;
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // There is no client-side check here, so this runs on whichever side calls curioTick.
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return;
        }

        LivingEntity wearer = slotContext.entity();
        // Both calls bring the wearer's fire timer back to zero, so any fire lasts at most until
        // the next curio tick.
        wearer.clearFire();
        wearer.setRemainingFireTicks(0);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("item.yetrealm.ember_guard_ring.tooltip").withStyle(ChatFormatting.GOLD));
        // The extra unique-curio line appears only on stacks that carry the tag.
        if (stack.is(UniqueCurioUtil.UNIQUE_CURIO_TAG)) {
            UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    /**
     * Parses the string id and uses the attribute only if it is registered; otherwise it adds
     * nothing.
     */
    private static void addAttributeById(
            Multimap<Holder<Attribute>, AttributeModifier> modifiers,
            String attributeId,
            ResourceLocation id,
            String suffix,
            double amount,
            AttributeModifier.Operation operation
    ) {
        Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(attributeId)).orElse(null);
        if (attribute != null) {
            addModifier(modifiers, attribute, id, suffix, amount, operation);
        }
    }

    private static void addModifier(
            Multimap<Holder<Attribute>, AttributeModifier> modifiers,
            Holder<Attribute> attribute,
            ResourceLocation id,
            String suffix,
            double amount,
            AttributeModifier.Operation operation
    ) {
        // Modifier ids are the passed id's path plus a suffix, such as path_armor, so each of the
        // four bonuses gets its own id.
        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_" + suffix);
        modifiers.put(attribute, new AttributeModifier(modifierId, amount, operation));
    }
}
