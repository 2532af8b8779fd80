/*
 * Asks the server to open an elite reward box held in one hand, either a single box or the whole
 * stack. The handler turns the hand flag into an InteractionHand and leaves all item checks to
 * EliteRewardBoxItem.openFromPacket.
 */
package net.solvolin.yetrealm.network.packet;

import io.netty.buffer.ByteBuf;

import net.solvolin.yetrealm.item.custom.EliteRewardBoxItem;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketOpenEliteRewardBox(boolean mainHand, boolean openStack) implements CustomPacketPayload {
    public static final Type<PacketOpenEliteRewardBox> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "open_elite_reward_box")
    );

    /**
     * The encoder writes mainHand and then openStack. Java evaluates constructor arguments left to
     * right, so the first readBoolean fills mainHand and the order matches.
     */
    public static final StreamCodec<ByteBuf, PacketOpenEliteRewardBox> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeBoolean(pkt.mainHand());
                buf.writeBoolean(pkt.openStack());
            },
            buf -> new PacketOpenEliteRewardBox(buf.readBoolean(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketOpenEliteRewardBox pkt, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            // A false flag means the off hand; no other hand can be chosen.
            InteractionHand hand = pkt.mainHand() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            EliteRewardBoxItem.openFromPacket(sp, hand, pkt.openStack());
        });
    }
}
