/*
 * Sends a snapshot of hardcore food diminishing-return entries, each with a food id, a use count,
 * an expiry time and a per-use loss. encode and decode, reached through STREAM_CODEC, share one
 * wire order per entry: resource location, varint, long, float. handle passes the whole list to
 * HardcoreFoodDiminishingReturns.applyClientSnapshot on the game thread.
 */
package net.solvolin.yetrealm.network.packet;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.solvolin.yetrealm.food.HardcoreFoodDiminishingReturns;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketSyncFoodDiminishingReturns(List<HardcoreFoodDiminishingReturns.SyncEntry> entries)
    implements CustomPacketPayload {

    public static final Type<PacketSyncFoodDiminishingReturns> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("yetrealm", "sync_food_diminishing_returns")
    );
    public static final StreamCodec<ByteBuf, PacketSyncFoodDiminishingReturns> STREAM_CODEC =
        StreamCodec.of(
            (buffer, payload) -> encode(buffer, payload),
            buffer -> decode(buffer)
        );

    public PacketSyncFoodDiminishingReturns {
        // Copied into an immutable list; a null list or null entry throws a NullPointerException
        // here.
        entries = List.copyOf(entries);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketSyncFoodDiminishingReturns payload, IPayloadContext context) {
        context.enqueueWork(() -> HardcoreFoodDiminishingReturns.applyClientSnapshot(payload.entries()));
    }

    private static void encode(ByteBuf buffer, PacketSyncFoodDiminishingReturns payload) {
        FriendlyByteBuf friendly = new FriendlyByteBuf(buffer);
        // The count goes first so decode knows how many four-field entries follow; an empty list
        // writes only this varint, a single zero byte.
        friendly.writeVarInt(payload.entries().size());
        for (HardcoreFoodDiminishingReturns.SyncEntry entry : payload.entries()) {
            friendly.writeResourceLocation(entry.foodId());
            friendly.writeVarInt(entry.uses());
            friendly.writeLong(entry.expiresAt());
            friendly.writeFloat(entry.lossPerUse());
        }
    }

    private static PacketSyncFoodDiminishingReturns decode(ByteBuf buffer) {
        FriendlyByteBuf friendly = new FriendlyByteBuf(buffer);
        // The count is checked by readBoundedSize against MAX_FOOD_RETURN_ENTRIES before it sizes
        // the list.
        int size = PacketCodecLimits.readBoundedSize(friendly.readVarInt(), PacketCodecLimits.MAX_FOOD_RETURN_ENTRIES, "food diminishing return entries");
        java.util.List<HardcoreFoodDiminishingReturns.SyncEntry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Java evaluates constructor arguments left to right, so the four reads happen in the
            // order encode wrote them; reordering the arguments would misread the stream.
            entries.add(new HardcoreFoodDiminishingReturns.SyncEntry(
                friendly.readResourceLocation(),
                friendly.readVarInt(),
                friendly.readLong(),
                friendly.readFloat()
            ));
        }
        return new PacketSyncFoodDiminishingReturns(entries);
    }
}
