/*
 * Builds tooltip lines for attribute bonuses: a gray header, then blue lines that fill one shared
 * translation with a signed value and the attribute's name. Flat and percent bonuses differ only
 * in how the number becomes text before the common line is added.
 */
package net.solvolin.yetrealm.item.custom;

import java.math.BigDecimal;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

final class HeldAttributeTooltip {
    private HeldAttributeTooltip() {
    }

    static void appendHeader(List<Component> tooltipComponents, String headerKey) {
        tooltipComponents.add(Component.translatable(headerKey)
                .withStyle(ChatFormatting.GRAY));
    }

    static void appendFlatBonus(
            List<Component> tooltipComponents,
            double amount,
            Component attributeName
    ) {
        appendBonus(
                tooltipComponents,
                formatSigned(amount),
                attributeName
        );
    }

    static void appendPercentBonus(
            List<Component> tooltipComponents,
            double amount,
            Component attributeName
    ) {
        // The fraction is scaled to a percent first, so 0.5 becomes +50%.
        appendBonus(
                tooltipComponents,
                formatSigned(amount * 100.0D) + "%",
                attributeName
        );
    }

    private static void appendBonus(
            List<Component> tooltipComponents,
            String value,
            Component attributeName
    ) {
        // The attribute name is copied before restyling, so the caller's component keeps its own
        // style.
        tooltipComponents.add(Component.translatable(
                        "item.yetrealm.shield.tooltip.attribute_bonus",
                        Component.literal(value)
                                .withStyle(ChatFormatting.BLUE),
                        attributeName.copy()
                                .withStyle(ChatFormatting.BLUE)
                )
                .withStyle(ChatFormatting.BLUE));
    }

    private static String formatSigned(double value) {
        // Zero and negative values get no plus; negatives keep their own minus sign.
        return value > 0.0D
                ? "+" + formatNumber(value)
                : formatNumber(value);
    }

    private static String formatNumber(double value) {
        // Trailing zeros are dropped and plain notation is forced: 3.0 prints as 3, and 250.0
        // prints as 250 instead of 2.5E+2.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
