/*
 * Syncs the filter list of a mining TNT menu, identified by menuId, as a list of resource
 * locations. The constructor normalizes every list through
 * MiningTntFilterSavedData.sortedValidCopy, so the sender's payload and the one read rebuilds hold
 * the same processed list. write and read share the layout of menu id, count, then entries; handle
 * defers to ClientboundPacketBridge on the game thread.
 */
package net.solvolin.yetrealm.network.packet;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.solvolin.yetrealm.network.packet.clientbound.ClientboundPacketBridge;
import net.solvolin.yetrealm.storage.MiningTntFilterSavedData;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketSyncMiningTntFilter(int menuId, List<ResourceLocation> entries) implements CustomPacketPayload {
    /**
     * Upper bound applied when reading the entry count.
     */
    public static final int MAX_FILTER_ENTRIES = 512;
    public static final Type<PacketSyncMiningTntFilter> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("yetrealm", "sync_mining_tnt_filter")
    );
    public static final StreamCodec<ByteBuf, PacketSyncMiningTntFilter> STREAM_CODEC = StreamCodec.of(
        (buffer, packet) -> PacketSyncMiningTntFilter.write(buffer, packet),
        buffer -> PacketSyncMiningTntFilter.read(buffer)
    );

    public PacketSyncMiningTntFilter {
        // Runs on both sides: read builds the record through this constructor too, so received
        // entries pass through sortedValidCopy again before the handler sees them.
        entries = List.copyOf(MiningTntFilterSavedData.sortedValidCopy(entries));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketSyncMiningTntFilter payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientboundPacketBridge.handleMiningTntFilter(payload));
    }

    private static void write(ByteBuf rawBuffer, PacketSyncMiningTntFilter packet) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(rawBuffer);
        buffer.writeVarInt(packet.menuId());
        buffer.writeVarInt(packet.entries().size());
        for (ResourceLocation entry : packet.entries()) {
            buffer.writeResourceLocation(entry);
        }
    }

    private static PacketSyncMiningTntFilter read(ByteBuf rawBuffer) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(rawBuffer);
        int menuId = buffer.readVarInt();
        // readBoundedSize checks the count against MAX_FILTER_ENTRIES before it sizes the list.
        int size = PacketCodecLimits.readBoundedSize(buffer.readVarInt(), MAX_FILTER_ENTRIES, "mining tnt filter entries");
        List<ResourceLocation> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            entries.add(buffer.readResourceLocation());
        }
        return new PacketSyncMiningTntFilter(menuId, entries);
    }
}
