/*
 * Tooltip element that draws nothing and only reserves one 10-pixel row at zero width, so it acts
 * as a blank line inside a tooltip.
 */
package net.solvolin.yetrealm.client.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;

public final class ClientShieldAttributeSpacerTooltip implements ClientTooltipComponent {
    private static final int SPACER_HEIGHT = 10;

    public ClientShieldAttributeSpacerTooltip(ShieldAttributeSpacerTooltip tooltip) {
    }

    @Override
    public int getHeight() {
        return SPACER_HEIGHT;
    }

    @Override
    public int getWidth(Font font) {
        return 0;
    }
}
