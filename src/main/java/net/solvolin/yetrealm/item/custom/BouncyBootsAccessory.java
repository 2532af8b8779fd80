/*
 * Gives a boots accessory a fixed set of movement and fall modifiers through Curios. It adds 2 to
 * the custom JUMP_COUNT attribute, 60% of base jump strength and 4 blocks of safe fall distance,
 * and scales the fall damage multiplier and burning time down by 20% and 25%. Modifiers are
 * returned only while UniqueCurioUtil reports that both the uniqueness rule and the jump-boots
 * mutex rule hold. canEquip enforces the same two rules before the item can be equipped.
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

public class BouncyBootsAccessory extends Item implements ICurioItem {
    /**
     * Added as a flat value to the custom JUMP_COUNT attribute.
     */
    private static final double EXTRA_JUMPS = 2.0;
    /**
     * Applied with ADD_MULTIPLIED_BASE, so it adds 60% of the base value. A base of 0.42 gains
     * 0.252, for 0.672 before other modifiers.
     */
    private static final double JUMP_STRENGTH_BONUS = 0.60;
    private static final double SAFE_FALL_DISTANCE_BONUS = 4.0;
    /**
     * Applied with ADD_MULTIPLIED_TOTAL, so the running total is multiplied by 1 - 0.20 = 0.8. A
     * multiplier of 1.0 becomes 0.8.
     */
    private static final double FALL_DAMAGE_MULTIPLIER_BONUS = -0.20;
    /**
     * Applied with the same operation, so burning time is scaled by 0.75. A value of 1.0 becomes
     * 0.75.
     */
    private static final double BURNING_TIME_MULTIPLIER_BONUS = -0.25;

    public BouncyBootsAccessory(Properties properties) {
        super(properties);
    }

    /**
     * The mutex check here is unconditional and always uses JUMP_BOOTS_MUTEX_TAG. Either gate
     * failing returns an empty multimap.
     */
    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation linkId, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();

        // 检查唯一性效果是否激活
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }

        // 检查互斥性效果
        if (!UniqueCurioUtil.isMutualExclusiveEffectActive(slotContext, stack, UniqueCurioUtil.JUMP_BOOTS_MUTEX_TAG)) {
            return modifiers;
        }

        // Each id keeps the link id's namespace and path plus a suffix for its attribute, so the
        // five modifiers stay distinct within a slot and between slots.
        ResourceLocation jumpCountId = ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_jump_count");
        modifiers.put(ModAttributes.JUMP_COUNT, new AttributeModifier(jumpCountId, EXTRA_JUMPS, AttributeModifier.Operation.ADD_VALUE));

        ResourceLocation jumpStrengthId = ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_jump_strength");
        modifiers.put(Attributes.JUMP_STRENGTH, new AttributeModifier(jumpStrengthId, JUMP_STRENGTH_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));

        ResourceLocation safeFallId = ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_safe_fall_distance");
        modifiers.put(Attributes.SAFE_FALL_DISTANCE, new AttributeModifier(safeFallId, SAFE_FALL_DISTANCE_BONUS, AttributeModifier.Operation.ADD_VALUE));

        ResourceLocation fallDamageMultiplierId = ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_fall_damage_multiplier");
        modifiers.put(Attributes.FALL_DAMAGE_MULTIPLIER, new AttributeModifier(fallDamageMultiplierId, FALL_DAMAGE_MULTIPLIER_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

        ResourceLocation burningTimeId = ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_burning_time");
        modifiers.put(Attributes.BURNING_TIME, new AttributeModifier(burningTimeId, BURNING_TIME_MULTIPLIER_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

        return modifiers;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // 检查唯一性和互斥性
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack)
                && UniqueCurioUtil.canEquipMutuallyExclusive(slotContext.entity(), stack, UniqueCurioUtil.JUMP_BOOTS_MUTEX_TAG);
    }

    /**
     * Both notes are added unconditionally, without checking the stack's tags, and come before the
     * base item's lines.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // 添加唯一性说明
        UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);

        // 添加互斥性说明
        UniqueCurioUtil.appendMutexTooltip(tooltipComponents, "tooltip.yetrealm.custom_boots_mutex");

        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
