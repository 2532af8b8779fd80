/*
 * Lists the three styles shared by the health and hunger bars, each holding a translation key for
 * its name and one for its description. getLabel and getDescription wrap those keys as
 * translatable components, and isVanilla is true only for VANILLA.
 */
package net.solvolin.yetrealm.client.gui.hud;

import net.minecraft.network.chat.Component;

public enum HudStyleMode {
    VANILLA("screen.yetrealm.hud_settings.mode.vanilla", "screen.yetrealm.hud_settings.mode_desc.vanilla"),
    CUSTOM_A("screen.yetrealm.hud_settings.mode.custom_a", "screen.yetrealm.hud_settings.mode_desc.custom_a"),
    CUSTOM_B("screen.yetrealm.hud_settings.mode.custom_b", "screen.yetrealm.hud_settings.mode_desc.custom_b");

    private final String labelKey;
    private final String descriptionKey;

    HudStyleMode(String labelKey, String descriptionKey) {
        this.labelKey = labelKey;
        this.descriptionKey = descriptionKey;
    }

    public Component getLabel() {
        return Component.translatable(this.labelKey);
    }

    public Component getDescription() {
        return Component.translatable(this.descriptionKey);
    }

    public boolean isVanilla() {
        return this == VANILLA;
    }
}
