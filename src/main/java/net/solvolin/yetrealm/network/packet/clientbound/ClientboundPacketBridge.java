/*
 * Routes decoded clientbound payloads to client-side state and screens.
 * PacketSyncCosmicCubePage.handle calls into it from work queued with enqueueWork. Each method
 * either passes the payload's fields to a client helper or acts directly on the local Minecraft
 * instance. The mining TNT filter and amulet methods do nothing when there is no local player, and
 * the filter sync also needs the matching menu to be open.
 */
package net.solvolin.yetrealm.network.packet.clientbound;

import net.solvolin.yetrealm.client.EditableStructureOverlayClient;
import net.solvolin.yetrealm.client.gui.CosmicCubeClientSync;
import net.solvolin.yetrealm.gui.MiningTntFilterMenu;
import net.solvolin.yetrealm.gui.MiningTntFilterScreen;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.network.packet.PacketSyncEditableStructureOverlays;
import net.solvolin.yetrealm.network.packet.PacketSyncMiningTntFilter;
import net.solvolin.yetrealm.network.packet.cosmic.PacketSyncCosmicCubePage;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public final class ClientboundPacketBridge {
    private ClientboundPacketBridge() {
    }

    public static void handleCosmicCubePage(PacketSyncCosmicCubePage payload) {
        CosmicCubeClientSync.handle(payload);
    }

    public static void handleEditableStructureOverlays(PacketSyncEditableStructureOverlays payload) {
        EditableStructureOverlayClient.applySnapshot(payload.dimensionId(), payload.overlays());
    }

    public static void handleMiningTntFilter(PacketSyncMiningTntFilter payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // Drops the sync when there is no local player or the open container is not a mining TNT
        // filter menu, for example after the player has closed it.
        if (minecraft.player == null || !(minecraft.player.containerMenu instanceof MiningTntFilterMenu menu)) {
            return;
        }
        // The container id must match, so entries meant for an earlier menu instance are never
        // written into a menu opened later.
        if (menu.containerId != payload.menuId()) {
            return;
        }
        // The menu is updated before the screen is notified, so the screen reads the new entries
        // when afterServerSync runs.
        menu.applyClientSync(payload.entries());
        if (minecraft.screen instanceof MiningTntFilterScreen screen) {
            screen.afterServerSync();
        }
    }

    public static void showResurrectionAmuletAnimation() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            // Plays the item-activation overlay with a new one-item stack of the amulet. Nothing
            // happens without a local player.
            minecraft.gameRenderer.displayItemActivation(new ItemStack(ModItems.RESURRECTION_AMULET.get()));
        }
    }
}
