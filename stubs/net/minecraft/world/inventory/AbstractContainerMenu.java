// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * An open container screen's logic: slots, the stack carried on the cursor, clicks and shift-clicks.
 * The server's menu and the client's copy are joined in-process: broadcastChanges copies the
 * server's slots and carried stack to the client copy (see {@link #linkClientCopy}).
 */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    @Nullable private AbstractContainerMenu clientCopy;
    @Nullable private AbstractContainerMenu serverMenu;
    @Nullable private Player serverPlayer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = this.slots.size();
        this.slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }
    public boolean isValidSlotIndex(int index) { return index == -1 || index == -999 || index < slots.size(); }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { this.carried = stack; }

    /** Stand-in join: this server menu's state is copied to clientCopy, whose clicks come back here. */
    public void linkClientCopy(AbstractContainerMenu clientCopy, Player serverPlayer) {
        this.clientCopy = clientCopy;
        clientCopy.serverMenu = this;
        clientCopy.serverPlayer = serverPlayer;
        broadcastChanges();
    }

    /**
     * Stand-in connection: told when a server player opens a menu, so the client can build its copy
     * (set by the client stand-in; does nothing on a dedicated server).
     */
    @FunctionalInterface
    public interface OpenListener {
        void opened(Player serverPlayer, AbstractContainerMenu serverMenu, net.minecraft.network.chat.Component title, net.minecraft.network.RegistryFriendlyByteBuf extraData);
    }

    public static OpenListener openListener = (player, menu, title, data) -> {};

    @Nullable public AbstractContainerMenu serverMenu() { return serverMenu; }
    @Nullable public Player serverPlayer() { return serverPlayer; }

    public void broadcastChanges() {
        if (clientCopy == null) return;
        for (int i = 0; i < slots.size() && i < clientCopy.slots.size(); i++) {
            ItemStack server = slots.get(i).getItem();
            ItemStack client = clientCopy.slots.get(i).getItem();
            if (!ItemStack.matches(server, client)) clientCopy.slots.get(i).set(server.copy());
        }
        clientCopy.setCarried(carried.copy());
    }

    public void broadcastFullState() { broadcastChanges(); }
    public void sendAllDataToRemote() { broadcastChanges(); }

    /** Closing the menu drops the carried stack back into the player's inventory. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    /** Left/right click picks up, puts down or swaps with the cursor; QUICK_MOVE is shift-click. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.QUICK_MOVE) {
            if (slotId < 0) return;
            Slot slot = slots.get(slotId);
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            return;
        }
        if (clickType != ClickType.PICKUP) return;
        if (slotId == -999) {
            if (!carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) carried = ItemStack.EMPTY;
            }
            return;
        }
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int count = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                carried = slot.safeTake(count, Integer.MAX_VALUE, player);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = inSlot;
                    slot.set(carried);
                    carried = old;
                }
            }
        }
        slot.setChanged();
    }

    /** Merges the stack into slots [start, end): first onto equal stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverseDirection ? endIndex - 1 : startIndex; !stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex); i += reverseDirection ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int max = slot.getMaxStackSize(target);
                    int total = target.getCount() + stack.getCount();
                    if (total <= max) {
                        stack.setCount(0);
                        target.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (target.getCount() < max) {
                        stack.shrink(max - target.getCount());
                        target.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverseDirection ? endIndex - 1 : startIndex; reverseDirection ? i >= startIndex : i < endIndex; i += reverseDirection ? -1 : 1) {
                Slot slot = slots.get(i);
                if (!slot.getItem().isEmpty() || !slot.mayPlace(stack)) continue;
                int max = slot.getMaxStackSize(stack);
                slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                slot.setChanged();
                moved = true;
                if (stack.isEmpty()) break;
            }
        }
        return moved;
    }
}
