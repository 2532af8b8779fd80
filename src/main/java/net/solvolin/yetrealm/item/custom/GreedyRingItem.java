/*
 * Defines a ring curio whose base bonus is set up by the parent accessory class: the
 * experience-gained attribute with 0.80 added, the other constructor values, and gold styling.
 * When the unique-curio check passes for its slot, the ring also grants faster block breaking and
 * extra pickup range. These extra attributes are looked up from ids written as strings, so one
 * that is not registered is left out instead of causing an error.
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

public class GreedyRingItem extends AttributeCurioAccessoryItem {
    /**
     * Attribute ids are kept as strings and resolved against the attribute registry each time
     * modifiers are built, so ids belonging to other mods only take effect when those mods
     * register them.
     */
    private static final String EXPERIENCE_GAINED_ID = "apothic_attributes:experience_gained";
    private static final String BLOCK_BREAK_SPEED_ID = "minecraft:player.block_break_speed";
    private static final String PICKUP_RANGE_BONUS_ID = "yetrealm:pickup_range_bonus";

    public GreedyRingItem(Properties properties) {
        super(
                properties,
                0.0D,
                3.0D,
                0.0D,
                EXPERIENCE_GAINED_ID,
                0.80D,
                AttributeModifier.Operation.ADD_VALUE,
                ChatFormatting.GOLD
        );
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext,
            ResourceLocation id,
            ItemStack stack
    ) {
        // Starts from the parent's modifiers, so the base bonus is present whether or not the
        // unique effect is active; the two extras below are only added on top of it.
        Multimap<Holder<Attribute>, AttributeModifier> attributeModifiers = super.getAttributeModifiers(
                slotContext,
                id,
                stack
        );
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return attributeModifiers;
        }

        // 0.40 with ADD_MULTIPLIED_BASE adds 40% of the attribute's base value, while the pickup
        // range bonus below is a flat 8.
        addAttributeModifier(
                attributeModifiers,
                BLOCK_BREAK_SPEED_ID,
                id,
                "block_break_speed",
                0.40D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
        );
        addAttributeModifier(
                attributeModifiers,
                PICKUP_RANGE_BONUS_ID,
                id,
                "pickup_range_bonus",
                8.0D,
                AttributeModifier.Operation.ADD_VALUE
        );
        return attributeModifiers;
    }

    private static void addAttributeModifier(
            Multimap<Holder<Attribute>, AttributeModifier> attributeModifiers,
            String attributeId,
            ResourceLocation id,
            String suffix,
            double amount,
            AttributeModifier.Operation operation
    ) {
        Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(attributeId))
                .orElse(null);
        // An unregistered attribute is skipped silently, and any modifiers already in the map stay
        // as they are.
        if (attribute == null) {
            return;
        }

        // The slot-provided id is extended with a suffix, e.g. namespace ns and path ring give
        // ns:ring_block_break_speed, so the two extra modifiers never share an id.
        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath(
                id.getNamespace(),
                id.getPath() + "_" + suffix
        );
        attributeModifiers.put(
                attribute,
                new AttributeModifier(
                        modifierId,
                        amount,
                        operation
                )
        );
    }
}
