// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.level.GameType;

/**
 * The client's game mode and its actions. A slot click is applied to the client's menu and, over
 * the in-process connection, to the server's menu it was opened from, which then syncs back.
 */
public class MultiPlayerGameMode {
    private GameType localPlayerMode = GameType.SURVIVAL;

    public GameType getPlayerMode() { return localPlayerMode; }
    public void setLocalMode(GameType mode) { this.localPlayerMode = mode; }
    public boolean canHurtPlayer() { return localPlayerMode.isSurvival(); }
    public boolean hasExperience() { return localPlayerMode.isSurvival(); }
    public boolean hasInfiniteItems() { return localPlayerMode == GameType.CREATIVE; }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != containerId) return;
        AbstractContainerMenu serverMenu = menu.serverMenu();
        Player serverPlayer = menu.serverPlayer();
        if (serverMenu != null && serverPlayer != null) {
            serverMenu.clicked(slotId, button, clickType, serverPlayer);
            serverMenu.broadcastChanges();
        } else {
            menu.clicked(slotId, button, clickType, player);
        }
    }
}
