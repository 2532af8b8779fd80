/*
 * Client-bound counterpart of the speed suppression packet: it carries a VarInt clamped to 0 to
 * 1000 and, when handled, stores it in the SPEED_SUPPRESSION_TENTHS attachment of the context
 * player on the game thread.
 */
package net.solvolin.yetrealm.network.packet;

import net.solvolin.yetrealm.attachment.ModAttachments;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 将速度抑制状态同步到客户端，让客户端速度限制与服务端保持一致。
 */
public record PacketSyncSpeedSuppressionState(int tenthsPercent) implements CustomPacketPayload {

    /** 数据包唯一 Type。 */
    public static final Type<PacketSyncSpeedSuppressionState> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "sync_speed_suppression_state")
    );

    /** 网络编解码器。 */
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSyncSpeedSuppressionState> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, PacketSyncSpeedSuppressionState::tenthsPercent,
                    PacketSyncSpeedSuppressionState::new
            ).cast();

    /**
     * 限制传输值范围，避免客户端被异常数据包写入非法状态。
     */
    public PacketSyncSpeedSuppressionState {
        // The bounds match PacketSyncSpeedSuppression, so a value that already passed that
        // packet's clamp is unchanged here.
        tenthsPercent = Mth.clamp(tenthsPercent, 0, 1000);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * 在客户端将服务端同步过来的速度抑制值写入 attachment。
     */
    public static void handle(PacketSyncSpeedSuppressionState payload, IPayloadContext context) {
        // enqueueWork defers the write to the game thread, and there is no player type check as in
        // the server-bound packet, so the value goes to whatever player the context reports.
        context.enqueueWork(() -> context.player()
                .setData(ModAttachments.SPEED_SUPPRESSION_TENTHS, payload.tenthsPercent()));
    }
}
