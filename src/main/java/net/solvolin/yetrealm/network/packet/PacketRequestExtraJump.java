/*
 * An empty client request for an extra jump. The server hands the sender to
 * ModPlayerEvents.tryPerformExtraJump, which decides whether the jump happens.
 */
package net.solvolin.yetrealm.network.packet;

import io.netty.buffer.ByteBuf;

import net.solvolin.yetrealm.event.ModPlayerEvents;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketRequestExtraJump() implements CustomPacketPayload {
    public static final Type<PacketRequestExtraJump> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("yetrealm", "request_extra_jump"));
    /**
     * There is no payload, so the codec writes nothing and reuses one instance.
     */
    public static final StreamCodec<ByteBuf, PacketRequestExtraJump> STREAM_CODEC = StreamCodec.unit(new PacketRequestExtraJump());

    /**
     * 在服务端线程处理接收到的额外跳跃请求。
     * 调用相关逻辑进行额外跳跃尝试。
     */
    public static void handle(PacketRequestExtraJump packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Any sender that is not a ServerPlayer is ignored.
            if (context.player() instanceof ServerPlayer sp) ModPlayerEvents.tryPerformExtraJump(sp);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
