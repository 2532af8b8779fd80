/*
 * Stateless marker tooltip data shared through one instance; the private constructor prevents any
 * other instances.
 */
package net.solvolin.yetrealm.client.tooltip;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

public final class ShieldAttributeSpacerTooltip implements TooltipComponent {
    public static final ShieldAttributeSpacerTooltip INSTANCE = new ShieldAttributeSpacerTooltip();

    private ShieldAttributeSpacerTooltip() {
    }
}
