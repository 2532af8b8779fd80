/*
 * Curios accessory that, while its effect is active, grants one extra jump, a 30% boost to base
 * jump strength and two more blocks of safe fall distance. Both the effect and equipping are gated
 * by UniqueCurioUtil's unique check and its mutual-exclusion check on the jump-boots tag. A stack
 * that fails either check yields no modifiers and cannot be equipped, and the tooltip states both
 * restrictions.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.solvolin.yetrealm.attribute.ModAttributes;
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

public class RabbitFootBootsAccessory extends Item implements ICurioItem {
    /**
     * Feeds the mod's JUMP_COUNT attribute as a flat addition.
     */
    private static final double EXTRA_JUMPS = 1.0;
    /**
     * This is used with ADD_MULTIPLIED_BASE, so 0.3 adds 30% of the base value: a base of 0.5
     * becomes 0.5 + 0.15 = 0.65.
     */
    private static final double JUMP_STRENGTH_BONUS = 0.3;
    private static final double SAFE_FALL_DISTANCE_BONUS = 2.0;

    public RabbitFootBootsAccessory(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation linkId, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        // If either check fails, an empty map is returned, so the stack contributes no bonuses at
        // all rather than a partial set.
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }
        if (!UniqueCurioUtil.isMutualExclusiveEffectActive(slotContext, stack, UniqueCurioUtil.JUMP_BOOTS_MUTEX_TAG)) {
            return modifiers;
        }

        // Each modifier id appends its own suffix to linkId's path, so a path p yields
        // p_jump_count, p_jump_strength and p_safe_fall_distance. This keeps the three modifiers
        // from one slot distinct.
        ResourceLocation jumpCountId = ResourceLocation.fromNamespaceAndPath(
                linkId.getNamespace(),
                linkId.getPath() + "_jump_count");
        modifiers.put(
                ModAttributes.JUMP_COUNT,
                new AttributeModifier(jumpCountId, EXTRA_JUMPS, AttributeModifier.Operation.ADD_VALUE));

        ResourceLocation jumpStrengthId = ResourceLocation.fromNamespaceAndPath(
                linkId.getNamespace(),
                linkId.getPath() + "_jump_strength");
        modifiers.put(
                Attributes.JUMP_STRENGTH,
                new AttributeModifier(jumpStrengthId, JUMP_STRENGTH_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));

        ResourceLocation safeFallId = ResourceLocation.fromNamespaceAndPath(
                linkId.getNamespace(),
                linkId.getPath() + "_safe_fall_distance");
        // This is a flat addition, so falls up to two blocks longer than before deal no damage.
        modifiers.put(
                Attributes.SAFE_FALL_DISTANCE,
                new AttributeModifier(safeFallId, SAFE_FALL_DISTANCE_BONUS, AttributeModifier.Operation.ADD_VALUE));
        return modifiers;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Both checks must pass, and the unique check short-circuits the mutex check when it
        // fails.
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack)
                && UniqueCurioUtil.canEquipMutuallyExclusive(slotContext.entity(), stack, UniqueCurioUtil.JUMP_BOOTS_MUTEX_TAG);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        // The mutex line uses its own translation key for the boots group.
        UniqueCurioUtil.appendMutexTooltip(tooltipComponents, "tooltip.yetrealm.custom_boots_mutex");
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
