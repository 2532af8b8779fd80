/*
 * Maps the style modes read from client config to fixed theme records for the health and hunger
 * bars, and passes the armor mode through unchanged. Each getter reads the config on every call,
 * so a changed setting takes effect the next time it is queried. The theme getters switch on the
 * current mode and return the A or B constant, or null for VANILLA, so callers must null-check the
 * result before reading any theme field.
 */
package net.solvolin.yetrealm.client.gui.hud;

import net.solvolin.yetrealm.ClientConfig;
import net.minecraft.resources.ResourceLocation;

public final class HudThemes {
    /**
     * The A and B health themes differ only in their two textures; every layout number matches,
     * for example an 81 by 10 bar, a 110-pixel-high bar texture and a maximum text scale of 0.95.
     */
    private static final HealthHudTheme HEALTH_THEME_A = new HealthHudTheme(
            resource("textures/gui/hud/player_health_bar_a.png"),
            resource("textures/gui/hud/player_health_icons_a.png"),
            81,
            10,
            110,
            10,
            2,
            7,
            6,
            16,
            6,
            13,
            0,
            3,
            0.95F
    );

    private static final HealthHudTheme HEALTH_THEME_B = new HealthHudTheme(
            resource("textures/gui/hud/player_health_bar_b.png"),
            resource("textures/gui/hud/player_health_icons_b.png"),
            81,
            10,
            110,
            10,
            2,
            7,
            6,
            16,
            6,
            13,
            0,
            3,
            0.95F
    );

    /**
     * Same layout as the health themes except for a 50-pixel-high bar texture and an icon texture
     * 7 pixels wide instead of 16; A and B again differ only in their textures.
     */
    private static final HungerHudTheme HUNGER_THEME_A = new HungerHudTheme(
            resource("textures/gui/hud/player_hunger_bar_a.png"),
            resource("textures/gui/hud/player_hunger_icon_a.png"),
            81,
            10,
            50,
            10,
            2,
            7,
            6,
            7,
            6,
            13,
            0,
            3,
            0.95F
    );

    private static final HungerHudTheme HUNGER_THEME_B = new HungerHudTheme(
            resource("textures/gui/hud/player_hunger_bar_b.png"),
            resource("textures/gui/hud/player_hunger_icon_b.png"),
            81,
            10,
            50,
            10,
            2,
            7,
            6,
            7,
            6,
            13,
            0,
            3,
            0.95F
    );

    private HudThemes() {
    }

    public static HudStyleMode getHealthMode() {
        return ClientConfig.getHealthHudStyleMode();
    }

    public static HudStyleMode getHungerMode() {
        return ClientConfig.getHungerHudStyleMode();
    }

    public static ArmorHudStyleMode getArmorMode() {
        return ClientConfig.getArmorHudStyleMode();
    }

    /**
     * Every enum case is listed, so the switch is exhaustive, and VANILLA deliberately yields no
     * theme.
     */
    public static HealthHudTheme getHealthTheme() {
        return switch (getHealthMode()) {
            case CUSTOM_A -> HEALTH_THEME_A;
            case CUSTOM_B -> HEALTH_THEME_B;
            case VANILLA -> null;
        };
    }

    public static HungerHudTheme getHungerTheme() {
        return switch (getHungerMode()) {
            case CUSTOM_A -> HUNGER_THEME_A;
            case CUSTOM_B -> HUNGER_THEME_B;
            case VANILLA -> null;
        };
    }

    /**
     * All textures resolve in the yetrealm namespace, so path is relative to that namespace's
     * assets.
     */
    private static ResourceLocation resource(String path) {
        return ResourceLocation.fromNamespaceAndPath("yetrealm", path);
    }

    /**
     * Immutable bundle of texture locations and pixel sizes for one health bar style; the
     * component order matches the positional arguments in the constants above, so reordering
     * components silently changes every theme.
     */
    public record HealthHudTheme(
            ResourceLocation barTexture,
            ResourceLocation iconTexture,
            int barWidth,
            int barHeight,
            int textureHeight,
            int hudReservedHeight,
            int barYOffset,
            int iconWidth,
            int iconHeight,
            int iconTextureWidth,
            int iconTextureHeight,
            int iconSectionWidth,
            int leadingStaticWidth,
            int textRightPadding,
            float maxTextScale
    ) {
    }

    /**
     * Same shape as HealthHudTheme, kept as a separate type for the hunger bar; the same ordering
     * caution applies.
     */
    public record HungerHudTheme(
            ResourceLocation barTexture,
            ResourceLocation iconTexture,
            int barWidth,
            int barHeight,
            int textureHeight,
            int hudReservedHeight,
            int barYOffset,
            int iconWidth,
            int iconHeight,
            int iconTextureWidth,
            int iconTextureHeight,
            int iconSectionWidth,
            int leadingStaticWidth,
            int textRightPadding,
            float maxTextScale
    ) {
    }
}
