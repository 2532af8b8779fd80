// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network): only the members the mod calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Sends payloads over the stand-in connection. */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        NetworkRegistry.send(payload, false, null);
        for (CustomPacketPayload p : more) NetworkRegistry.send(p, false, null);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        NetworkRegistry.send(payload, true, player);
        for (CustomPacketPayload p : more) NetworkRegistry.send(p, true, player);
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... more) {
        // Only the level's first player gets it; NeoForge sends to all players tracking the
        // entity.
        if (entity.level() instanceof ServerLevel level && !level.players().isEmpty()) sendToPlayer(level.players().get(0), payload, more);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... more) {
        sendToPlayersTrackingEntity(entity, payload, more);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... more) {
        // One untargeted delivery, not one per player as in NeoForge.
        NetworkRegistry.send(payload, true, null);
        for (CustomPacketPayload p : more) NetworkRegistry.send(p, true, null);
    }
}
