/*
 * Immutable tooltip data holding food hunger, saturation, the hunger cap, the return multiplier
 * and the remaining ticks.
 */
package net.solvolin.yetrealm.client.tooltip;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

public record FoodNutritionTooltip(
        int nutrition,
        float saturation,
        int maxHunger,
        float foodMultiplier,
        long returnRemainingTicks
) implements TooltipComponent {
}
