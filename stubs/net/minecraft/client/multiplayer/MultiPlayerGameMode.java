// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.level.GameType;

/**
 * The client's game mode and its actions. A slot click is applied to the client's menu and, over
 * the in-process connection, to the server's menu it was opened from, which then syncs back; a right click
 * runs on the client, then for the server player.
 */
public class MultiPlayerGameMode {
    private GameType localPlayerMode = GameType.SURVIVAL;

    public GameType getPlayerMode() { return localPlayerMode; }
    public void setLocalMode(GameType mode) { this.localPlayerMode = mode; }
    public boolean canHurtPlayer() { return localPlayerMode.isSurvival(); }
    public boolean hasExperience() { return localPlayerMode.isSurvival(); }
    public boolean hasInfiniteItems() { return localPlayerMode == GameType.CREATIVE; }

    /**
     * A right click with an item in the air: nothing for a spectator; else the client half (nothing more while the
     * item cools down, then NeoForge's RightClickItem, whose cancel ends it with its result, then the item's use),
     * then the use goes over the in-process connection to the server player's game mode, as the game's use packet
     * does, when that player holds something in the hand.
     */
    public net.minecraft.world.InteractionResult useItem(Player player, net.minecraft.world.InteractionHand hand) {
        if (localPlayerMode == GameType.SPECTATOR) return net.minecraft.world.InteractionResult.PASS;
        net.minecraft.world.InteractionResult result = useItemHere(player, hand);
        ServerPlayer server = serverPlayerOf(player);
        if (server != null && !server.getItemInHand(hand).isEmpty()) server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand);
        return result;
    }

    private net.minecraft.world.InteractionResult useItemHere(Player player, net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.item.ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return net.minecraft.world.InteractionResult.PASS;
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        net.minecraft.world.InteractionResultHolder<net.minecraft.world.item.ItemStack> used = stack.use(player.level(), player, hand);
        if (used.getObject() != stack) player.setItemInHand(hand, used.getObject());
        return used.getResult();
    }

    /**
     * A right click on a block: the client half (as the server's: NeoForge's RightClickBlock, whose cancel ends it with its
     * result, a spectator doing no more, then the block with the held item, the block itself, the item's useOn), then the
     * click goes over the in-process connection to the server player's game mode, as the game's use-on packet does.
     */
    public net.minecraft.world.InteractionResult useItemOn(Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraft.world.InteractionResult result = useItemOnHere(player, hand, hit);
        ServerPlayer server = serverPlayerOf(player);
        if (server != null) server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit);
        return result;
    }

    private net.minecraft.world.InteractionResult useItemOnHere(Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        if (localPlayerMode == GameType.SPECTATOR) return net.minecraft.world.InteractionResult.SUCCESS;
        return ServerPlayerGameMode.useItemOnBlock(player, player.level(), player.getItemInHand(hand), hand, hit);
    }

    /** The server player of this client's player on the in-process connection, if a server is joined. */
    private static ServerPlayer serverPlayerOf(Player player) {
        return net.neoforged.neoforge.network.registration.NetworkRegistry.serverPlayer.get() instanceof ServerPlayer server && server.getUUID().equals(player.getUUID()) ? server : null;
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
