package net.solvolin.yetrealm.compat;

import java.util.Locale;

/**
 * Mode of one compat switch in yetrealm-compat.toml. AUTO keeps the Yetrealm default and steps
 * aside on known conflicts, ENABLED forces the injection on, DISABLED turns it off.
 */
public enum CompatMode {
    AUTO,
    ENABLED,
    DISABLED;

    /**
     * Parses a raw config value case-insensitively. EarlyCompatConfig hands quoted values over
     * as written, so "disabled" and "DISABLED" both match; anything unknown falls back to AUTO.
     */
    public static CompatMode byName(String name) {
        if (name == null) {
            return AUTO;
        }
        String normalized = name.trim().toUpperCase(Locale.ROOT);
        for (CompatMode mode : values()) {
            if (mode.name().equals(normalized)) {
                return mode;
            }
        }
        return AUTO;
    }
}
