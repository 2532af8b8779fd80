/*
 * Carries the editable structure overlays of one dimension; each overlay has a structure id, an
 * anchor position, an outer box and a list of colored region boxes. STREAM_CODEC hands the work to
 * encode and decode, which must write and read fields in the same order, with writeBox and readBox
 * sharing one six-int box layout. handle defers the decoded payload to ClientboundPacketBridge on
 * the game thread.
 */
package net.solvolin.yetrealm.network.packet;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.solvolin.yetrealm.network.packet.clientbound.ClientboundPacketBridge;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketSyncEditableStructureOverlays(
    ResourceLocation dimensionId,
    List<StructureOverlay> overlays
) implements CustomPacketPayload {
    public static final Type<PacketSyncEditableStructureOverlays> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("yetrealm", "sync_editable_structure_overlays")
    );
    public static final StreamCodec<ByteBuf, PacketSyncEditableStructureOverlays> STREAM_CODEC = StreamCodec.of(
        (buffer, payload) -> encode(buffer, payload),
        buffer -> decode(buffer)
    );

    public PacketSyncEditableStructureOverlays {
        // List.copyOf makes the list immutable and throws on a null list or a null element, so
        // encode can iterate it without null checks.
        overlays = List.copyOf(overlays);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketSyncEditableStructureOverlays payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientboundPacketBridge.handleEditableStructureOverlays(payload));
    }

    /**
     * Wire layout is the dimension id and the overlay count, then per overlay its structure id,
     * anchor, outer box and region count, and per region a color id and a box; decode reads
     * exactly this order.
     */
    private static void encode(ByteBuf buffer, PacketSyncEditableStructureOverlays payload) {
        FriendlyByteBuf friendly = new FriendlyByteBuf(buffer);
        friendly.writeResourceLocation(payload.dimensionId());
        friendly.writeVarInt(payload.overlays().size());
        for (StructureOverlay overlay : payload.overlays()) {
            friendly.writeResourceLocation(overlay.structureId());
            friendly.writeBlockPos(overlay.anchor());
            writeBox(friendly, overlay.bounds());
            friendly.writeVarInt(overlay.regions().size());
            for (RegionOverlay region : overlay.regions()) {
                // Colors travel as dye ids (0 to 15 for the vanilla colors), so each region costs
                // one varint byte plus 24 bytes for six fixed-width ints.
                friendly.writeVarInt(region.color().getId());
                writeBox(friendly, region.bounds());
            }
        }
    }

    private static PacketSyncEditableStructureOverlays decode(ByteBuf buffer) {
        FriendlyByteBuf friendly = new FriendlyByteBuf(buffer);
        ResourceLocation dimensionId = friendly.readResourceLocation();
        // The count passes through readBoundedSize with MAX_STRUCTURE_OVERLAYS before it sizes the
        // list; region counts get the same check below with MAX_OVERLAY_REGIONS.
        int overlayCount = PacketCodecLimits.readBoundedSize(friendly.readVarInt(), PacketCodecLimits.MAX_STRUCTURE_OVERLAYS, "editable structure overlays");
        java.util.List<StructureOverlay> overlays = new ArrayList<>(overlayCount);
        for (int i = 0; i < overlayCount; i++) {
            ResourceLocation structureId = friendly.readResourceLocation();
            BlockPos anchor = friendly.readBlockPos();
            BoxData bounds = readBox(friendly);
            int regionCount = PacketCodecLimits.readBoundedSize(friendly.readVarInt(), PacketCodecLimits.MAX_OVERLAY_REGIONS, "editable structure overlay regions");
            java.util.List<RegionOverlay> regions = new ArrayList<>(regionCount);
            for (int regionIndex = 0; regionIndex < regionCount; regionIndex++) {
                // DyeColor.byId reverses the getId that encode wrote.
                DyeColor color = DyeColor.byId(friendly.readVarInt());
                regions.add(new RegionOverlay(color, readBox(friendly)));
            }
            overlays.add(new StructureOverlay(structureId, anchor, bounds, regions));
        }
        return new PacketSyncEditableStructureOverlays(dimensionId, overlays);
    }

    /**
     * Order is min X, Y, Z then max X, Y, Z, matching readBox; swapping either side would mix up
     * coordinates.
     */
    private static void writeBox(FriendlyByteBuf buffer, BoxData box) {
        buffer.writeInt(box.minX());
        buffer.writeInt(box.minY());
        buffer.writeInt(box.minZ());
        buffer.writeInt(box.maxX());
        buffer.writeInt(box.maxY());
        buffer.writeInt(box.maxZ());
    }

    private static BoxData readBox(FriendlyByteBuf buffer) {
        return new BoxData(
            buffer.readInt(),
            buffer.readInt(),
            buffer.readInt(),
            buffer.readInt(),
            buffer.readInt(),
            buffer.readInt()
        );
    }

    public record StructureOverlay(
        ResourceLocation structureId,
        BlockPos anchor,
        BoxData bounds,
        List<RegionOverlay> regions
    ) {
        public StructureOverlay {
            // Same immutable copy as the outer list, so decoded region lists cannot be changed
            // later.
            regions = List.copyOf(regions);
        }
    }

    public record RegionOverlay(DyeColor color, BoxData bounds) {
    }

    public record BoxData(
        int minX,
        int minY,
        int minZ,
        int maxX,
        int maxY,
        int maxZ
    ) {
    }
}
