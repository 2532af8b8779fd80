/*
 * Lets a client turn the jump-feel optimizations on or off for its own player, with a single
 * boolean as the payload. handle acts only where context.player() is a ServerPlayer, and there
 * stores the setting through ModPlayerEvents.
 */
package net.solvolin.yetrealm.network.packet;

import net.solvolin.yetrealm.event.ModPlayerEvents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketSyncJumpFeelOptimizations(boolean enabled) implements CustomPacketPayload {
    public static final Type<PacketSyncJumpFeelOptimizations> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("yetrealm", "sync_jump_feel_optimizations")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSyncJumpFeelOptimizations> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.BOOL, PacketSyncJumpFeelOptimizations::enabled,
            PacketSyncJumpFeelOptimizations::new
        ).cast();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketSyncJumpFeelOptimizations payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player candidate = context.player();
            // For any other player type, such as a client-side player, the work does nothing, so
            // the packet changes state only when the server receives it.
            if (!(candidate instanceof ServerPlayer player)) {
                return;
            }

            ModPlayerEvents.setPlayerJumpFeelOptimizationsEnabled(player, payload.enabled());
        });
    }
}
