/*
 * Makes a Curios ring built on AttributeCurioAccessoryItem, passing it fixed values. Among them
 * are the MINING_SPEED_ID attribute string, 0.80 with ADD_VALUE, and the mining-ring mutex tag
 * with its tooltip key. getAttributeModifiers keeps the parent's modifiers and adds a block break
 * speed multiplier. The multiplier is added only when both the uniqueness and mutex checks pass.
 * Attributes are resolved from string ids, and any id missing from the registry is skipped rather
 * than failing.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.Multimap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

public class OreSmeltingRingItem extends AttributeCurioAccessoryItem {
    private static final String MINING_SPEED_ID = "apothic_attributes:mining_speed";
    private static final String BLOCK_BREAK_SPEED_ID = "minecraft:player.block_break_speed";

    public OreSmeltingRingItem(Properties properties) {
        super(
                properties,
                5.0D,
                0.0D,
                0.0D,
                MINING_SPEED_ID,
                0.80D,
                AttributeModifier.Operation.ADD_VALUE,
                ChatFormatting.GOLD,
                false,
                UniqueCurioUtil.MINING_RING_MUTEX_TAG,
                "tooltip.yetrealm.mining_ring_mutex",
                "item.yetrealm.ore_smelting_ring.tooltip"
        );
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        // The parent's modifiers are always returned. The two checks below only gate the extra
        // block break speed modifier.
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = super.getAttributeModifiers(slotContext, id, stack);
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }
        if (!UniqueCurioUtil.isMutualExclusiveEffectActive(slotContext, stack, UniqueCurioUtil.MINING_RING_MUTEX_TAG)) {
            return modifiers;
        }

        // ADD_MULTIPLIED_BASE adds 0.30 times the attribute's base value. For example, a base of
        // 1.0 contributes an extra 0.3.
        addAttributeModifier(modifiers, BLOCK_BREAK_SPEED_ID, id, "block_break_speed", 0.30D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        return modifiers;
    }

    private static void addAttributeModifier(
            Multimap<Holder<Attribute>, AttributeModifier> modifiers,
            String attributeId,
            ResourceLocation id,
            String modifierSuffix,
            double amount,
            AttributeModifier.Operation operation
    ) {
        // The string is parsed into a ResourceLocation and looked up as an Optional. An
        // unregistered attribute becomes null, and the method returns without adding anything.
        Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE
                .getHolder(ResourceLocation.parse(attributeId))
                .orElse(null);
        if (attribute == null) {
            return;
        }

        // The modifier keeps the slot id's namespace and appends the suffix to its path. For
        // example, ns:path becomes ns:path_block_break_speed.
        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath(
                id.getNamespace(),
                id.getPath() + "_" + modifierSuffix
        );
        modifiers.put(attribute, new AttributeModifier(modifierId, amount, operation));
    }
}
