/*
 * Draws a food tooltip block with a hunger line and a saturation line, each followed by a small
 * bar, plus a third coloured diminishing-return line when that applies. Every value comes from the
 * FoodNutritionTooltip record it wraps. getHeight and renderImage both use
 * hasDiminishingReturnLine to decide between two and three rows. getWidth makes room for the
 * widest of up to three lines, while renderImage places both bars after the wider of the first two
 * lines only.
 */
package net.solvolin.yetrealm.client.tooltip;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class ClientFoodNutritionTooltip implements ClientTooltipComponent {
    private static final int BAR_WIDTH = 42;
    private static final int BAR_HEIGHT = 4;
    private static final int BAR_INSET = 1;
    private static final int LINE_HEIGHT = 10;

    private static final int BAR_BORDER_COLOR = 0xFF120D09;

    private final FoodNutritionTooltip tooltip;

    public ClientFoodNutritionTooltip(FoodNutritionTooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public int getHeight() {
        // Rows are 10 pixels each, plus 2 pixels of padding: 22 for two rows, 32 for three.
        return LINE_HEIGHT * (hasDiminishingReturnLine() ? 3 : 2) + 2;
    }

    @Override
    public int getWidth(Font font) {
        int textWidth = Math.max(font.width(getHungerLine()), font.width(getSaturationLine()));
        if (hasDiminishingReturnLine()) {
            textWidth = Math.max(textWidth, font.width(getDiminishingReturnLine()));
        }

        // Text, a 6-pixel gap, then the 42-pixel bar.
        return textWidth + 6 + BAR_WIDTH;
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics guiGraphics) {
        String hungerLine = getHungerLine();
        String saturationLine = getSaturationLine();
        int textWidth = Math.max(font.width(hungerLine), font.width(saturationLine));
        int barX = x + textWidth + 6;

        guiGraphics.drawString(font, hungerLine, x, y, 0xFFF0DFC9, false);
        guiGraphics.drawString(font, saturationLine, x, y + LINE_HEIGHT, 0xFFEAE1B0, false);
        if (hasDiminishingReturnLine()) {
            guiGraphics.drawString(font, getDiminishingReturnLine(), x, y + LINE_HEIGHT * 2, getDiminishingReturnTextColor(), false);
        }

        // Both bars are scaled against maxHunger, including saturation, and sit 3 pixels down
        // inside their text row.
        drawBar(guiGraphics, barX, y + 3, getFillWidth(tooltip.nutrition()), 0xFF3D2B1D, 0xFFC98A45);
        drawBar(guiGraphics, barX, y + LINE_HEIGHT + 3, getFillWidth(tooltip.saturation()), 0xFF2E241A, 0xFFE6D67C);
    }

    /**
     * Draws the full rectangle in the border colour, then the inset background, then the fill from
     * the left edge, so each layer paints over the one before it.
     */
    private void drawBar(GuiGraphics guiGraphics, int x, int y, int fillWidth, int backgroundColor, int fillColor) {
        guiGraphics.fill(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, BAR_BORDER_COLOR);
        guiGraphics.fill(x + BAR_INSET, y + BAR_INSET, x + BAR_WIDTH - BAR_INSET, y + BAR_HEIGHT - BAR_INSET, backgroundColor);
        if (fillWidth > 0) {
            guiGraphics.fill(
                    x + BAR_INSET,
                    y + BAR_INSET,
                    x + BAR_INSET + Math.min(getBarFillWidth(), fillWidth),
                    y + BAR_HEIGHT - BAR_INSET,
                    fillColor
            );
        }
    }

    private int getFillWidth(float value) {
        // Also returns 0 when maxHunger is not positive, which avoids dividing by zero below.
        if (value <= 0.0F || tooltip.maxHunger() <= 0) {
            return 0;
        }

        // Rounds up so any positive value shows at least one pixel. For example, nutrition 5 of 20
        // gives ceil(40 * 0.25) = 10, and saturation 12.6 gives ceil(25.2) = 26. Values above
        // maxHunger are capped at 40.
        return Mth.clamp(Mth.ceil(getBarFillWidth() * (value / tooltip.maxHunger())), 0, getBarFillWidth());
    }

    private static int getBarFillWidth() {
        return BAR_WIDTH - BAR_INSET * 2;
    }

    private String getHungerLine() {
        return Component.translatable(
                "tooltip.yetrealm.food.hunger",
                Integer.toString(Math.max(0, tooltip.nutrition()))
        ).getString();
    }

    private String getSaturationLine() {
        return Component.translatable(
                "tooltip.yetrealm.food.saturation",
                formatSaturation(tooltip.saturation())
        ).getString();
    }

    private String getDiminishingReturnLine() {
        // A multiplier of 0.45 shows as 45; negative results clamp to 0.
        int percent = Math.max(0, Math.round(tooltip.foodMultiplier() * 100.0F));
        return Component.translatable(
                "tooltip.yetrealm.food.diminishing_return",
                Integer.toString(percent),
                formatDuration(tooltip.returnRemainingTicks())
        ).getString();
    }

    private boolean hasDiminishingReturnLine() {
        // The 0.999 threshold keeps a multiplier that is only nearly 1 from showing the line, and
        // expired timers never show it.
        return tooltip.foodMultiplier() < 0.999F && tooltip.returnRemainingTicks() > 0L;
    }

    private int getDiminishingReturnTextColor() {
        // Picks the most severe colour at or below 0.25, a middle one up to 0.60, and a mild one
        // above that.
        if (tooltip.foodMultiplier() <= 0.25F) {
            return 0xFFFF4A42;
        }
        if (tooltip.foodMultiplier() <= 0.60F) {
            return 0xFFFF9B35;
        }
        return 0xFFFFCF66;
    }

    private static String formatSaturation(float value) {
        // Rounds to one decimal and prints whole numbers without a decimal: 6.0 prints as "6",
        // 7.25 prints as "7.3". Negative input becomes 0.
        float rounded = Math.round(Math.max(0.0F, value) * 10.0F) / 10.0F;
        if (Math.abs(rounded - Math.round(rounded)) < 0.01F) {
            return Integer.toString(Math.round(rounded));
        }
        return String.format(Locale.ROOT, "%.1f", rounded);
    }

    private static String formatDuration(long ticks) {
        // Converts at 20 ticks per second, rounding up, with a floor of one second: 1250 ticks
        // gives 63 s, shown as "1:03", and 0 ticks shows as "0:01".
        long totalSeconds = Math.max(1L, (ticks + 19L) / 20L);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
    }
}
