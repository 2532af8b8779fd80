// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.LockCode;
import net.minecraft.world.entity.player.Player;

/** Base of block entities holding items behind an optional lock. */
public abstract class BaseContainerBlockEntity extends BlockEntity implements net.minecraft.world.Container {
    protected BaseContainerBlockEntity(BlockEntityType<?> type, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) { super(type, pos, state); }

    // --- Container, over the slots getItem/setItem give
    @Override public boolean isEmpty() { for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false; return true; }
    @Override public net.minecraft.world.item.ItemStack removeItem(int slot, int amount) {
        net.minecraft.world.item.ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) return net.minecraft.world.item.ItemStack.EMPTY;
        net.minecraft.world.item.ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) setItem(slot, net.minecraft.world.item.ItemStack.EMPTY); else setChanged();
        return taken;
    }
    @Override public net.minecraft.world.item.ItemStack removeItemNoUpdate(int slot) { net.minecraft.world.item.ItemStack stack = getItem(slot); setItem(slot, net.minecraft.world.item.ItemStack.EMPTY); return stack; }
    @Override public void clearContent() { for (int i = 0; i < getContainerSize(); i++) setItem(i, net.minecraft.world.item.ItemStack.EMPTY); }

    /** Spectators and holders of the key pass; anyone else is told the container is locked. */
    public static boolean canUnlock(Player player, LockCode code, Component displayName) {
        if (player.isSpectator() || code.unlocksWith(player.getMainHandItem())) return true;
        player.displayClientMessage(Component.translatable("container.isLocked", displayName), true);
        return false;
    }
}
