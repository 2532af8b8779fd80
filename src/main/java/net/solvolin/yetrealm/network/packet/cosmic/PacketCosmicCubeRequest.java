/*
 * Serverbound request that describes the cosmic cube view the client wants: space, filter text,
 * sort mode and direction, main and sub category, page, pinned item, variant sort, variant page
 * and page size. handle applies the same gate as the action packet, checking the sender, container
 * id, stillValid and tryAcceptClientRequest. It then passes every field unchanged to
 * CosmicCubeMenu.updateView. The codec writes and reads the twelve fields in one fixed order. Sort
 * fields use the SHORT_TEXT limit and the other strings use MEDIUM_TEXT.
 */
package net.solvolin.yetrealm.network.packet.cosmic;

import io.netty.buffer.ByteBuf;

import net.solvolin.yetrealm.gui.CosmicCubeMenu;
import net.solvolin.yetrealm.network.packet.PacketCodecLimits;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketCosmicCubeRequest(int menuId, String spaceId, String filter, String sortMode,
                                      String sortDirection, String mainCategory, String subCategory, int page,
                                      String pinnedItemId, String variantSortMode, int variantPage,
                                      int pageSize) implements CustomPacketPayload {
    public static final Type<PacketCosmicCubeRequest> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "cosmic_cube_request")
    );
    public static final StreamCodec<ByteBuf, PacketCosmicCubeRequest> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> write(buffer, packet),
            PacketCosmicCubeRequest::read
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketCosmicCubeRequest payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Drops the packet when the sender is not a ServerPlayer, the open menu is not a
            // CosmicCubeMenu, or the container id differs from the one the client sent.
            if (!(context.player() instanceof ServerPlayer player)
                    || !(player.containerMenu instanceof CosmicCubeMenu menu)
                    || menu.containerId != payload.menuId()) {
                return;
            }
            // An invalid menu is closed, not updated.
            if (!menu.stillValid(player)) {
                player.closeContainer();
                return;
            }
            // A request refused at this game time produces no view update and no reply.
            if (!menu.tryAcceptClientRequest(player.serverLevel().getGameTime())) {
                return;
            }
            // Nothing here checks the range of page, variantPage, pageSize or the sort strings.
            // They reach updateView exactly as decoded.
            menu.updateView(
                    player,
                    payload.spaceId(),
                    payload.filter(),
                    payload.sortMode(),
                    payload.sortDirection(),
                    payload.mainCategory(),
                    payload.subCategory(),
                    payload.page(),
                    payload.pinnedItemId(),
                    payload.variantSortMode(),
                    payload.variantPage(),
                    payload.pageSize()
            );
        });
    }

    private static void write(ByteBuf rawBuffer, PacketCosmicCubeRequest packet) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(rawBuffer);
        buffer.writeVarInt(packet.menuId);
        buffer.writeUtf(packet.spaceId, PacketCodecLimits.MEDIUM_TEXT);
        buffer.writeUtf(packet.filter, PacketCodecLimits.MEDIUM_TEXT);
        // The three sort-related strings use SHORT_TEXT. The matching reads use the same limits,
        // so a string accepted by write is also accepted by read.
        buffer.writeUtf(packet.sortMode, PacketCodecLimits.SHORT_TEXT);
        buffer.writeUtf(packet.sortDirection, PacketCodecLimits.SHORT_TEXT);
        buffer.writeUtf(packet.mainCategory, PacketCodecLimits.MEDIUM_TEXT);
        buffer.writeUtf(packet.subCategory, PacketCodecLimits.MEDIUM_TEXT);
        // Var-ints encode small non-negative values compactly, for example page 0 in one byte. A
        // negative page still encodes but takes five bytes.
        buffer.writeVarInt(packet.page);
        buffer.writeUtf(packet.pinnedItemId, PacketCodecLimits.MEDIUM_TEXT);
        buffer.writeUtf(packet.variantSortMode, PacketCodecLimits.SHORT_TEXT);
        buffer.writeVarInt(packet.variantPage);
        buffer.writeVarInt(packet.pageSize);
    }

    private static PacketCosmicCubeRequest read(ByteBuf rawBuffer) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(rawBuffer);
        // Java evaluates constructor arguments left to right, so these reads consume the stream in
        // the record's component order, which matches write.
        return new PacketCosmicCubeRequest(
                buffer.readVarInt(),
                buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                buffer.readUtf(PacketCodecLimits.SHORT_TEXT),
                buffer.readUtf(PacketCodecLimits.SHORT_TEXT),
                buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                buffer.readVarInt(),
                buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                buffer.readUtf(PacketCodecLimits.SHORT_TEXT),
                buffer.readVarInt(),
                buffer.readVarInt()
        );
    }
}
