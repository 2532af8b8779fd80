// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network): only the members the mod calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Where a payload arrived: the receiving side's player, and the main thread to run work on. */
public interface IPayloadContext {
    Player player();

    /** True on the client side of the connection. */
    boolean isClientbound();

    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }

    default void reply(CustomPacketPayload payload) { NetworkRegistry.send(payload, !isClientbound(), player()); }

    default void disconnect(net.minecraft.network.chat.Component reason) { NetworkRegistry.disconnected.add(reason); }
}
