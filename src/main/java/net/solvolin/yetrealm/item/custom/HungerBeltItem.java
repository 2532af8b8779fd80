/*
 * Defines a belt curio that, only while the unique-curio check passes for its slot, raises max
 * hunger by 25 and eating speed by 1. It also adds 0.15 to healing received when an attribute is
 * registered under that key. Equipping goes through the same unique-curio helper, and the tooltip
 * adds the unique notice for stacks carrying the unique tag. Each modifier id is the slot id plus
 * its own suffix, so the three bonuses never share an id.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class HungerBeltItem extends Item implements ICurioItem {
    /**
     * Referenced by key rather than by a direct holder, so the belt still works when nothing is
     * registered under this key; see addOptionalModifier.
     */
    private static final ResourceKey<Attribute> HEALING_RECEIVED_KEY = ResourceKey.create(
            Registries.ATTRIBUTE,
            ResourceLocation.fromNamespaceAndPath("apothic_attributes", "healing_received")
    );
    private static final double MAX_HUNGER_BONUS = 25.0D;
    private static final double EATING_SPEED_BONUS = 1.0D;
    private static final double HEALING_RECEIVED_BONUS = 0.15D;

    public HungerBeltItem(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext,
            ResourceLocation id,
            ItemStack stack
    ) {
        // A new multimap is built on every call, so nothing carries over between slots or calls;
        // when the unique effect is inactive, the empty map means the belt grants nothing.
        Multimap<Holder<Attribute>, AttributeModifier> attributeModifiers = HashMultimap.create();
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return attributeModifiers;
        }

        addModifier(
                attributeModifiers,
                ModAttributes.MAX_HUNGER,
                id,
                "max_hunger",
                MAX_HUNGER_BONUS,
                AttributeModifier.Operation.ADD_VALUE
        );
        addModifier(
                attributeModifiers,
                ModAttributes.EATING_SPEED,
                id,
                "eating_speed",
                EATING_SPEED_BONUS,
                AttributeModifier.Operation.ADD_VALUE
        );
        addOptionalModifier(
                attributeModifiers,
                HEALING_RECEIVED_KEY,
                id,
                "healing_received",
                HEALING_RECEIVED_BONUS,
                AttributeModifier.Operation.ADD_VALUE
        );
        return attributeModifiers;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // The equip decision is left entirely to the shared unique-curio helper, given the wearer
        // and the stack.
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack);
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            List<Component> tooltipComponents,
            TooltipFlag tooltipFlag
    ) {
        // The unique notice goes before any lines the base item adds.
        if (stack.is(UniqueCurioUtil.UNIQUE_CURIO_TAG)) {
            UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    private static void addModifier(
            Multimap<Holder<Attribute>, AttributeModifier> modifiers,
            Holder<Attribute> attribute,
            ResourceLocation id,
            String suffix,
            double amount,
            AttributeModifier.Operation operation
    ) {
        // Example: a slot id ns:belt with suffix eating_speed gives ns:belt_eating_speed.
        modifiers.put(
                attribute,
                new AttributeModifier(
                        ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_" + suffix),
                        amount,
                        operation
                )
        );
    }

    private static void addOptionalModifier(
            Multimap<Holder<Attribute>, AttributeModifier> modifiers,
            ResourceKey<Attribute> attributeKey,
            ResourceLocation id,
            String suffix,
            double amount,
            AttributeModifier.Operation operation
    ) {
        // Looks the key up in the attribute registry and adds the modifier only if it is present;
        // otherwise the map is left unchanged.
        BuiltInRegistries.ATTRIBUTE.getHolder(attributeKey)
                .ifPresent(attribute -> addModifier(modifiers, attribute, id, suffix, amount, operation));
    }
}
