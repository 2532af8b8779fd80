/*
 * Reports to the server whether the player has started or stopped charging the soul echo return. A
 * true flag calls SoulEchoReturnEvents.beginCharge and false calls cancelCharge. This packet stops
 * a charge only when the client sends false.
 */
package net.solvolin.yetrealm.network.packet;

import io.netty.buffer.ByteBuf;

import net.solvolin.yetrealm.event.SoulEchoReturnEvents;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketSoulEchoReturn(boolean charging) implements CustomPacketPayload {
    public static final Type<PacketSoulEchoReturn> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("yetrealm", "soul_echo_return"));

    public static final StreamCodec<ByteBuf, PacketSoulEchoReturn> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeBoolean(pkt.charging()),
                    buf -> new PacketSoulEchoReturn(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketSoulEchoReturn pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }

            // Each packet sets a state rather than toggling one, so repeated true packets each
            // call beginCharge again.
            if (pkt.charging()) {
                SoulEchoReturnEvents.beginCharge(player);
            } else {
                SoulEchoReturnEvents.cancelCharge(player);
            }
        });
    }
}
