/*
 * Makes a shield that accepts meteorite ingots for repair, as well as whatever the parent shield
 * accepts. Its tooltip shows a header, a flat armor bonus and a percentage bonus to total armor.
 * In this class the two public constants only feed the tooltip.
 */
package net.solvolin.yetrealm.item.custom;

import java.util.List;

import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;

public class MeteoriteShieldItem extends ShieldItem {
    public static final double ARMOR_BONUS = 4.0D;
    /**
     * Written as a fraction of total armor, so 0.1 means one tenth.
     */
    public static final double ARMOR_MULTIPLIER = 0.1D;

    public MeteoriteShieldItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean isValidRepairItem(ItemStack toRepair, ItemStack repair) {
        // Repair succeeds with a meteorite ingot or with any item the vanilla shield logic already
        // allows.
        return repair.is(ModItems.METEORITE_INGOT.get()) || super.isValidRepairItem(toRepair, repair);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        HeldAttributeTooltip.appendHeader(tooltipComponents, "item.yetrealm.meteorite_shield.tooltip");
        HeldAttributeTooltip.appendFlatBonus(tooltipComponents, ARMOR_BONUS, Component.translatable("attribute.name.armor"));
        HeldAttributeTooltip.appendPercentBonus(tooltipComponents, ARMOR_MULTIPLIER, Component.translatable("item.yetrealm.shield.tooltip.total_armor"));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
