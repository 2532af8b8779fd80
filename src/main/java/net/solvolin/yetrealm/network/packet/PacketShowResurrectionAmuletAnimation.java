/*
 * A fieldless packet that tells the client to play the resurrection amulet animation. Handling
 * goes through ClientboundPacketBridge, queued onto the main thread, so this class itself refers
 * to no client-only types.
 */
package net.solvolin.yetrealm.network.packet;

import io.netty.buffer.ByteBuf;

import net.solvolin.yetrealm.network.packet.clientbound.ClientboundPacketBridge;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketShowResurrectionAmuletAnimation() implements CustomPacketPayload {
    public static final Type<PacketShowResurrectionAmuletAnimation> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "show_resurrection_amulet_animation")
    );
    public static final StreamCodec<ByteBuf, PacketShowResurrectionAmuletAnimation> STREAM_CODEC =
            StreamCodec.unit(new PacketShowResurrectionAmuletAnimation());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PacketShowResurrectionAmuletAnimation packet, IPayloadContext context) {
        // Unlike the serverbound packets, this handler checks no player; the bridge method is run
        // with no arguments.
        context.enqueueWork(ClientboundPacketBridge::showResurrectionAmuletAnimation);
    }
}
