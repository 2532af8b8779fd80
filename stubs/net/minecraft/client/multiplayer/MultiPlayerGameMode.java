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

    /**
     * A right click with an item in the air on the client: nothing while the item cools down, then NeoForge's
     * RightClickItem (a cancelled event ends the click with its result), then the item's use.
     */
    public net.minecraft.world.InteractionResult useItem(Player player, net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.item.ItemStack stack = player.getItemInHand(hand);
        if (localPlayerMode == GameType.SPECTATOR || player.getCooldowns().isOnCooldown(stack.getItem())) return net.minecraft.world.InteractionResult.PASS;
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        net.minecraft.world.InteractionResultHolder<net.minecraft.world.item.ItemStack> used = stack.use(player.level(), player, hand);
        if (used.getObject() != stack) player.setItemInHand(hand, used.getObject());
        return used.getResult();
    }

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
