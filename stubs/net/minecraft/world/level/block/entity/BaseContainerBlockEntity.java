// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.LockCode;
import net.minecraft.world.entity.player.Player;

/** Base of block entities holding items behind an optional lock. */
public abstract class BaseContainerBlockEntity extends BlockEntity {
    protected BaseContainerBlockEntity(BlockEntityType<?> type, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) { super(type, pos, state); }

    /** Spectators and holders of the key pass; anyone else is told the container is locked. */
    public static boolean canUnlock(Player player, LockCode code, Component displayName) {
        if (player.isSpectator() || code.unlocksWith(player.getMainHandItem())) return true;
        player.displayClientMessage(Component.translatable("container.isLocked", displayName), true);
        return false;
    }
}
