/*
 * An empty request from the client to open the player's backpack. The server opens the backpack
 * menu only when SimpleBackpackItem.canOpenBackpack allows it for that player.
 */
package net.solvolin.yetrealm.network.packet;

import io.netty.buffer.ByteBuf;

import net.solvolin.yetrealm.item.custom.SimpleBackpackItem;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketOpenBackpack() implements CustomPacketPayload {
    public static final Type<PacketOpenBackpack> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("yetrealm", "open_backpack"));
    /**
     * The unit codec writes no bytes and decodes to one shared instance, which works because the
     * record has no fields.
     */
    public static final StreamCodec<ByteBuf, PacketOpenBackpack> STREAM_CODEC = StreamCodec.unit(new PacketOpenBackpack());

    /**
     * 在服务端线程处理接收到的背包打开请求。
     * 执行权限检查和 GUI 实例化调用。
     */
    public static void handle(PacketOpenBackpack packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // A sender that is not a ServerPlayer, or one for whom canOpenBackpack is false, is
            // ignored with no reply.
            if (context.player() instanceof ServerPlayer serverPlayer && SimpleBackpackItem.canOpenBackpack(serverPlayer)) {
                SimpleBackpackItem.openBackpackMenu(serverPlayer);
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
