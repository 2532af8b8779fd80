/*
 * Hands a server page-sync packet to the client's open cosmic cube menu, then lets an open cube
 * screen react to it.
 */
package net.solvolin.yetrealm.client.gui;

import net.solvolin.yetrealm.gui.CosmicCubeMenu;
import net.solvolin.yetrealm.network.packet.cosmic.PacketSyncCosmicCubePage;
import net.minecraft.client.Minecraft;

/**
 * Applies {@link PacketSyncCosmicCubePage} on the client.
 */
public final class CosmicCubeClientSync {

    private CosmicCubeClientSync() {}

    public static void handle(PacketSyncCosmicCubePage payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        if (!(mc.player.containerMenu instanceof CosmicCubeMenu menu)) {
            return;
        }
        // A packet meant for a different menu instance carries another container id and is
        // ignored.
        if (menu.containerId != payload.menuId()) {
            return;
        }
        menu.applyClientSync(payload);
        // The screen is notified only after the menu holds the synced state.
        if (mc.screen instanceof CosmicCubeScreen screen) {
            screen.afterServerSync();
        }
    }
}
