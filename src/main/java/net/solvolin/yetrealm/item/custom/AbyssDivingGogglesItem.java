/*
 * A Curios accessory with no stats of its own. Equipping is limited by the shared uniqueness check
 * in UniqueCurioUtil. Its tooltip shows an aqua description, then the shared unique-curio line,
 * then whatever the base Item adds.
 */
package net.solvolin.yetrealm.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class AbyssDivingGogglesItem extends Item implements ICurioItem {
    public AbyssDivingGogglesItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Refuses the equip whenever the shared UniqueCurioUtil check fails for the wearing
        // entity, the same gate the rending claw uses.
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("item.yetrealm.abyss_diving_goggles.tooltip")
                .withStyle(ChatFormatting.AQUA));
        UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
