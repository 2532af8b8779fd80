/*
 * Container menu for a backpack stored in an ItemStackHandler, with rows * 9 backpack slots first
 * (indices 0 to rows * 9 - 1), then the 27 main inventory slots, then the 9 hotbar slots.
 * Shift-click and the three bulk actions move stacks between these index ranges with
 * moveItemStackTo, and each route into the backpack refuses stacks for which
 * SimpleBackpackItem.isSimpleBackpack is true. The client constructor builds an empty 54-slot
 * handler and reads only the row count from the buffer, so contents arrive through normal
 * container sync. The server passes its own handler, or null to use the player's attached storage.
 */
package net.solvolin.yetrealm.gui;

import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.item.custom.SimpleBackpackItem;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class SimpleBackpackMenu extends AbstractContainerMenu {
    private static final int PLAYER_MAIN_INVENTORY_SLOT_COUNT = 27;
    /**
     * 27 main slots plus 9 hotbar slots, the size of the player range that follows the backpack
     * slots.
     */
    private static final int PLAYER_TOTAL_INVENTORY_SLOT_COUNT = 36;
    private final ItemStackHandler internalHandler;
    private final int rows;
    public enum BackpackAction {
        DEPOSIT_ALL,
        WITHDRAW_ALL,
        DEPOSIT_MATCHING,
        INVALID;

        /**
         * Turns a received number into an action: -1 or 7 give INVALID, which moves nothing in
         * handleBackpackAction.
         */
        public static BackpackAction byOrdinal(int ordinal) {
            BackpackAction[] values = values();
            if (ordinal >= 0 && ordinal < values.length) {
                return values[ordinal];
            }
            return INVALID;
        }
    }
    // 1. 客户端构造函数 (用于发包接收)
    // 附加数据中只读取 rows 数量
    public SimpleBackpackMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // 54 slots hold at most six rows of nine.
        this(containerId, playerInventory, new ItemStackHandler(54), extraData.readInt());
    }
    // 2. 双端通用构造函数 (供服务端调用)
    public SimpleBackpackMenu(int containerId, Inventory playerInventory, ItemStackHandler handler, int rows) {
        super(ModMenuTypes.SIMPLE_BACKPACK_MENU.get(), containerId);
        
        // handler 为空时，使用玩家身上附加的背包存储
        this.internalHandler = handler != null ? handler : playerInventory.player.getData(ModAttachments.BACKPACK_STORAGE);
        this.rows = rows;

        // 3. 添加背包槽位 (rows * 9 个)
        // 每行 9 列
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) {
                // Slot index and position follow row and column: row 1, column 2 is handler slot
                // 11, drawn at (44, 36).
                addSlot(new SlotItemHandler(this.internalHandler, col + row * 9, 8 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        // This blocks placing a backpack into a backpack slot by hand, the same
                        // check used by shift-click and the bulk moves.
                        return !SimpleBackpackMenu.this.shouldSkipDeposit(stack) && super.mayPlace(stack);
                    }
                });
            }
        }

        // 4. 添加玩家背包槽位
        // 玩家背包在容器下方，Y 坐标根据 rows 动态计算
        
        int playerSlotYOffset = (this.rows - 4) * 18; // 基准是 4 行高

        // 玩家主背包 (3行)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9 to 35 are the main rows, since 0 to 8 are the hotbar.
                // With 3 rows the offset is -18, so the rows sit at y 85, 103 and 121 and the
                // hotbar at 143.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + playerSlotYOffset));
            }
        }

        // 玩家快捷栏 (1行)
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 161 + playerSlotYOffset));
        }
    }

    public int getRows() {
        return this.rows;
    }

    /**
     * Returns the total item count moved. Only a non-zero result marks the player inventory
     * changed and broadcasts the slot changes.
     */
    public int handleBackpackAction(net.minecraft.world.entity.player.Player player, BackpackAction action) {
        int moved = switch (action) {
            case DEPOSIT_ALL -> movePlayerInventoryToBackpack(false);
            case WITHDRAW_ALL -> moveBackpackToPlayerInventory();
            case DEPOSIT_MATCHING -> movePlayerInventoryToBackpack(true);
            case INVALID -> 0;
        };

        if (moved > 0) {
            player.getInventory().setChanged();
            this.broadcastChanges();
        }
        return moved;
    }

    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(net.minecraft.world.entity.player.Player playerIn, int index) {
        net.minecraft.world.item.ItemStack originalStack = net.minecraft.world.item.ItemStack.EMPTY;
        // Bad indices return EMPTY, which tells the caller nothing moved.
        if (index < 0 || index >= this.slots.size()) return originalStack;
        net.minecraft.world.inventory.Slot slot = this.slots.get(index);
        int backpackSlots = this.rows * 9;

        if (slot != null && slot.hasItem()) {
            net.minecraft.world.item.ItemStack slotStack = slot.getItem();
            originalStack = slotStack.copy();
            
            // 从背包移出
            if (index < backpackSlots) {
                // Reverse order fills the player range from its last slot, so hotbar slots are
                // tried before the main rows.
                if (!this.moveItemStackTo(slotStack, backpackSlots, backpackSlots + PLAYER_TOTAL_INVENTORY_SLOT_COUNT, true)) {
                    return net.minecraft.world.item.ItemStack.EMPTY;
                }
            } 
            // 从玩家移入背包
            else {
                // Returning EMPTY stops a backpack from being shift-clicked into the backpack.
                if (this.shouldSkipDeposit(slotStack)) {
                    return net.minecraft.world.item.ItemStack.EMPTY;
                }
                if (!this.moveItemStackTo(slotStack, 0, backpackSlots, false)) {
                    return net.minecraft.world.item.ItemStack.EMPTY;
                }
            }
            
            if (slotStack.isEmpty()) {
                slot.set(net.minecraft.world.item.ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }
        // Returning a copy of the original stack tells vanilla the move worked, so it calls again
        // for the same slot until this returns EMPTY.
        return originalStack;
    }

    private int moveBackpackToPlayerInventory() {
        // Withdrawal takes from every backpack slot into the whole 36-slot player range.
        return moveSlots(0, getBackpackSlotCount(), getBackpackSlotCount(), getBackpackSlotCount() + PLAYER_TOTAL_INVENTORY_SLOT_COUNT, true, false);
    }

    private int movePlayerInventoryToBackpack(boolean matchingOnly) {
        // Deposit takes only from the 27 main slots, so hotbar items stay put.
        return moveSlots(getBackpackSlotCount(), getBackpackSlotCount() + PLAYER_MAIN_INVENTORY_SLOT_COUNT, 0, getBackpackSlotCount(), false, matchingOnly);
    }

    /**
     * Sums the items moved out of each non-empty source slot. Both callers pass targetStart 0 only
     * when the backpack is the target, which is what switches on the backpack check.
     */
    private int moveSlots(int sourceStart, int sourceEnd, int targetStart, int targetEnd, boolean reverseTarget, boolean matchingOnly) {
        int moved = 0;
        for (int index = sourceStart; index < sourceEnd; index++) {
            Slot slot = this.slots.get(index);
            if (!slot.hasItem()) {
                continue;
            }
            ItemStack stack = slot.getItem();
            if (targetStart == 0 && shouldSkipDeposit(stack)) {
                continue;
            }
            if (matchingOnly && !hasMatchingBackpackStack(stack)) {
                continue;
            }

            int previousCount = stack.getCount();
            if (this.moveItemStackTo(stack, targetStart, targetEnd, reverseTarget)) {
                // moveItemStackTo returns true after a partial move too, so the count difference
                // gives the real amount: a 64 stack with room for 10 leaves 54, and 10 is added.
                int movedFromSlot = previousCount - stack.getCount();
                if (movedFromSlot > 0) {
                    moved += movedFromSlot;
                    if (stack.isEmpty()) {
                        slot.set(ItemStack.EMPTY);
                    } else {
                        slot.setChanged();
                    }
                }
            }
        }
        return moved;
    }

    /**
     * The stack must match item and components, not count: a renamed stone stack does not match
     * plain stone.
     */
    private boolean hasMatchingBackpackStack(ItemStack stack) {
        int backpackSlots = getBackpackSlotCount();
        for (int slotIndex = 0; slotIndex < backpackSlots; slotIndex++) {
            ItemStack backpackStack = this.slots.get(slotIndex).getItem();
            if (!backpackStack.isEmpty() && ItemStack.isSameItemSameComponents(backpackStack, stack)) {
                return true;
            }
        }
        return false;
    }

    private boolean shouldSkipDeposit(ItemStack stack) {
        return SimpleBackpackItem.isSimpleBackpack(stack);
    }

    private int getBackpackSlotCount() {
        return this.rows * 9;
    }

    @Override
    public boolean stillValid(net.minecraft.world.entity.player.Player player) {
        // 检查玩家是否有可用的普通背包
        return net.solvolin.yetrealm.item.custom.SimpleBackpackItem.hasUsableBackpack(player);
    }
}
