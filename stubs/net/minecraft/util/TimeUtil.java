// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.util;

import net.minecraft.util.valueproviders.UniformInt;

public final class TimeUtil {
    private TimeUtil() {
    }

    /** Ticks (20 per second) between the two second counts. */
    public static UniformInt rangeOfSeconds(int minSeconds, int maxSeconds) {
        return UniformInt.of(minSeconds * 20, maxSeconds * 20);
    }
}
