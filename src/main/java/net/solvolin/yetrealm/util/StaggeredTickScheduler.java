/*
 * Decides whether periodic per-player work runs on this tick. With an interval of N, each player
 * runs once every N ticks, at a phase derived from its UUID and a salt, so players are spread
 * across ticks.
 */
package net.solvolin.yetrealm.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class StaggeredTickScheduler {

    private StaggeredTickScheduler() {
    }

    public static boolean shouldRunForPlayer(ServerLevel level, ServerPlayer player, long interval, long salt) {
        if (interval <= 1L) {
            return true;
        }

        // Derive a per-player phase from the UUID so work is spread across ticks.
        long uuidMix = player.getUUID().getMostSignificantBits()
                ^ Long.rotateLeft(player.getUUID().getLeastSignificantBits(), 21);
        // floorMod keeps the phase in [0, interval) even when the mix is negative. Different salts
        // give the same player different phases. With interval 20 and phase 7, the work runs when
        // the game time mod 20 is 13.
        long phase = Math.floorMod(uuidMix ^ salt, interval);
        return Math.floorMod(level.getGameTime() + phase, interval) == 0L;
    }
}
