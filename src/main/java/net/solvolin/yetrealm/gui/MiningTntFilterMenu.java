/*
 * Container menu for editing a per-player block filter stored in MiningTntFilterSavedData. It
 * holds only the 36 player inventory slots, and shift-clicking an item adds its block id to the
 * saved filter instead of moving it. Server-side edits write to the saved data, then send the
 * player's full updated list in a PacketSyncMiningTntFilter tagged with this containerId, which
 * the client applies through applyClientSync. Opening data travels through writeEntries and
 * readEntries, with the read count bounded.
 */
package net.solvolin.yetrealm.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.solvolin.yetrealm.network.packet.PacketCodecLimits;
import net.solvolin.yetrealm.network.packet.PacketSyncMiningTntFilter;
import net.solvolin.yetrealm.storage.MiningTntFilterSavedData;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class MiningTntFilterMenu extends AbstractContainerMenu {
    private static final int PLAYER_MAIN_SLOT_COUNT = 27;
    private static final int PLAYER_TOTAL_SLOT_COUNT = 36;
    private static final int PLAYER_INV_X = 8;
    private static final int PLAYER_INV_Y = 120;
    private static final int HOTBAR_Y = 178;

    /**
     * Kept as a sorted, validated mutable copy; on the client it is replaced wholesale by each
     * sync.
     */
    private final List<ResourceLocation> filterEntries;

    public MiningTntFilterMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client-side path that reads the entry list from the menu-open buffer.
        this(containerId, playerInventory, readEntries(extraData));
    }

    public MiningTntFilterMenu(int containerId, Inventory playerInventory, List<ResourceLocation> entries) {
        super(ModMenuTypes.MINING_TNT_FILTER_MENU.get(), containerId);
        this.filterEntries = new ArrayList<>(MiningTntFilterSavedData.sortedValidCopy(entries));

        // Menu slots 0-26 map to inventory indices 9-35 on an 18-pixel grid.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
            }
        }

        // Menu slots 27-35 map to hotbar indices 0-8.
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInventory, col, PLAYER_INV_X + col * 18, HOTBAR_Y));
        }
    }

    public List<ResourceLocation> filterEntries() {
        // A read-only view, so it reflects later syncs without being copied again.
        return Collections.unmodifiableList(this.filterEntries);
    }

    public void applyClientSync(List<ResourceLocation> entries) {
        this.filterEntries.clear();
        this.filterEntries.addAll(MiningTntFilterSavedData.sortedValidCopy(entries));
    }

    /**
     * Sends the saved list back to the player; this menu's own filterEntries is not changed here.
     */
    public void addFilterBlock(ServerPlayer player, ResourceLocation blockId) {
        MiningTntFilterSavedData data = MiningTntFilterSavedData.get(player.serverLevel());
        data.addBlock(player.getUUID(), blockId);
        this.syncTo(player, data.entries(player.getUUID()));
    }

    public void removeFilterBlock(ServerPlayer player, ResourceLocation blockId) {
        MiningTntFilterSavedData data = MiningTntFilterSavedData.get(player.serverLevel());
        data.removeBlock(player.getUUID(), blockId);
        this.syncTo(player, data.entries(player.getUUID()));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Rejects out-of-range indices before the slot lookup.
        if (index < 0 || index >= this.slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        // Filter edits happen only on the server; on the client the shift-click does nothing.
        if (player instanceof ServerPlayer serverPlayer) {
            MiningTntFilterSavedData.blockIdFromStack(stack)
                    .ifPresent(blockId -> this.addFilterBlock(serverPlayer, blockId));
        }
        // The slot is never changed, so report nothing moved to stop the quick-move loop.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    public static void writeEntries(FriendlyByteBuf buffer, List<ResourceLocation> entries) {
        // Writes the sorted valid copy, so the count written matches the entries that follow.
        List<ResourceLocation> validEntries = MiningTntFilterSavedData.sortedValidCopy(entries);
        buffer.writeVarInt(validEntries.size());
        for (ResourceLocation entry : validEntries) {
            buffer.writeResourceLocation(entry);
        }
    }

    public static List<ResourceLocation> readEntries(FriendlyByteBuf buffer) {
        // Rejects counts above MAX_FILTER_ENTRIES before the list is allocated.
        int size = PacketCodecLimits.readBoundedSize(buffer.readVarInt(), PacketSyncMiningTntFilter.MAX_FILTER_ENTRIES, "mining tnt filter menu entries");
        List<ResourceLocation> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            entries.add(buffer.readResourceLocation());
        }
        return entries;
    }

    private void syncTo(ServerPlayer player, List<ResourceLocation> entries) {
        PacketDistributor.sendToPlayer(player, new PacketSyncMiningTntFilter(this.containerId, entries));
    }
}
