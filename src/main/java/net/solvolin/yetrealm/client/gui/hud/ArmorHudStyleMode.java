/*
 * Lists the three styles the armor bar can take and turns each into a translatable label for
 * display. Only VANILLA reports true from isVanilla, so CUSTOM_A and CUSTOM_B both count as
 * custom.
 */
package net.solvolin.yetrealm.client.gui.hud;

import net.minecraft.network.chat.Component;

public enum ArmorHudStyleMode {
    VANILLA("screen.yetrealm.hud_settings.mode.vanilla"),
    CUSTOM_A("screen.yetrealm.hud_settings.mode.custom_a"),
    CUSTOM_B("screen.yetrealm.hud_settings.mode.custom_b");

    private final String labelKey;

    ArmorHudStyleMode(String labelKey) {
        this.labelKey = labelKey;
    }

    public Component getLabel() {
        return Component.translatable(this.labelKey);
    }

    public boolean isVanilla() {
        return this == VANILLA;
    }
}
