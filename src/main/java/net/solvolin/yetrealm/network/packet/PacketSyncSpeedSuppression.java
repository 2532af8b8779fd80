/*
 * Server-bound packet carrying one integer from the client. The value is decoded as a VarInt and
 * clamped to 0 to 1000 when the record is built. On the server thread it is passed to
 * ModPlayerEvents.setPlayerSpeedSuppressionTenths for the sending player.
 */
package net.solvolin.yetrealm.network.packet;

import net.solvolin.yetrealm.event.ModPlayerEvents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 客户端将速度抑制值发送到服务端。
 */
public record PacketSyncSpeedSuppression(int tenthsPercent) implements CustomPacketPayload {

    public static final Type<PacketSyncSpeedSuppression> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "sync_speed_suppression")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSyncSpeedSuppression> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, PacketSyncSpeedSuppression::tenthsPercent,
                    PacketSyncSpeedSuppression::new
            ).cast();

    /**
     * Runs on every construction, including decoding through STREAM_CODEC, so a received 1500
     * becomes 1000 and -5 becomes 0 before the handler sees it.
     */
    public PacketSyncSpeedSuppression {
        tenthsPercent = Mth.clamp(tenthsPercent, 0, 1000);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketSyncSpeedSuppression payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a ServerPlayer is acted on; where the context player is anything else, the
            // queued work does nothing.
            if (context.player() instanceof ServerPlayer player) {
                ModPlayerEvents.setPlayerSpeedSuppressionTenths(player, payload.tenthsPercent());
            }
        });
    }
}
