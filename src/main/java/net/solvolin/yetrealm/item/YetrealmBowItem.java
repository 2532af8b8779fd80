/*
 * Base class for bows that carry a fixed damage value. createAttributes turns that value into a
 * main-hand attack modifier with the vanilla tooltip hidden, and addBowAttributeTooltip writes a
 * replacement line showing the same value. The static helpers report the draw state of a stack in
 * use, both as progress from 0 to 1 and as vanilla bow power.
 */
package net.solvolin.yetrealm.item;

import java.math.BigDecimal;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public abstract class YetrealmBowItem extends BowItem {
    private final double bowDamage;

    protected YetrealmBowItem(Properties properties, double bowDamage) {
        super(properties);
        this.bowDamage = bowDamage;
    }

    /**
     * Subtracts 1 because the player's base attack damage is 1, so with the modifier the main-hand
     * total equals bowDamage; a bowDamage of 6 adds 5.
     */
    public static ItemAttributeModifiers createAttributes(double bowDamage) {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(BASE_ATTACK_DAMAGE_ID, bowDamage - 1.0, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        // The vanilla modifier line is hidden because addBowAttributeTooltip prints its own line
        // for this value.
        return builder.build().withTooltip(false);
    }

    public void addBowAttributeTooltip(Consumer<Component> tooltipComponents) {
        tooltipComponents.accept(Component.empty());
        tooltipComponents.accept(Component.translatable("item.modifiers.mainhand")
                .withStyle(ChatFormatting.GRAY));
        tooltipComponents.accept(Component.literal(" ")
                .append(Component.translatable(
                        "item.yetrealm.bow.tooltip.arrow_damage",
                        Component.literal(formatNumber(this.bowDamage)).withStyle(ChatFormatting.DARK_GREEN)
                ))
                .withStyle(ChatFormatting.DARK_GREEN));
    }

    public static float getDrawProgress(ItemStack stack, LivingEntity entity) {
        if (entity == null || entity.getUseItem() != stack) {
            return 0;
        }

        // Counts the ticks drawn so far: 10 ticks gives 0.5 progress, and anything from 20 ticks
        // on stays at 1.
        int chargeTicks = stack.getUseDuration(entity) - entity.getUseItemRemainingTicks();
        return Mth.clamp(chargeTicks / 20.0F, 0.0F, 1.0F);
    }

    protected static float getDrawPower(int chargeTicks) {
        return BowItem.getPowerForTime(chargeTicks);
    }

    /**
     * Strips trailing zeros for display, so 7.50 shows as "7.5"; toPlainString keeps 10.0 as "10"
     * instead of "1E+1".
     */
    private static String formatNumber(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
