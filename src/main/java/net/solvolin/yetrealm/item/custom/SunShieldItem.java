/*
 * Shield that can be repaired with nether star shards; its tooltip advertises a flat armor bonus
 * and a percentage armor bonus taken from its two public constants.
 */
package net.solvolin.yetrealm.item.custom;

import java.util.List;

import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;

public class SunShieldItem extends ShieldItem {
    /**
     * Shown in the tooltip as flat armor and, through appendPercentBonus, as a fraction of total
     * armor; nothing in this class applies them to the holder.
     */
    public static final double ARMOR_BONUS = 8.0;
    public static final double ARMOR_MULTIPLIER = 0.2;

    public SunShieldItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean isValidRepairItem(ItemStack toRepair, ItemStack repair) {
        // Nether star shards are accepted in addition to whatever ShieldItem already accepts.
        return repair.is(ModItems.NETHER_STAR_SHARD.get()) || super.isValidRepairItem(toRepair, repair);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Order: the unbreakable note, the gold block line, then the header and the two bonus
        // lines, and finally the parent's lines.
        ModItems.appendPrimordialAlloyUnbreakableTooltip(tooltipComponents);
        tooltipComponents.add(Component.translatable("item.yetrealm.sun_shield.block_tooltip").withStyle(ChatFormatting.GOLD));
        HeldAttributeTooltip.appendHeader(tooltipComponents, "item.yetrealm.sun_shield.tooltip");
        HeldAttributeTooltip.appendFlatBonus(tooltipComponents, ARMOR_BONUS, Component.translatable("attribute.name.armor"));
        HeldAttributeTooltip.appendPercentBonus(tooltipComponents, ARMOR_MULTIPLIER, Component.translatable("item.yetrealm.shield.tooltip.total_armor"));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
