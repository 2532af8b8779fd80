/*
 * Clientbound snapshot of one page of a cosmic cube view. It holds the active space and automation
 * flags, the list of spaces, the filter, sort and category state with page and item totals, the
 * item entries for the page, and a separate list of variants with its own sort mode and page
 * counts. from builds the packet on the server by copying CosmicCubeSavedData snapshots and a
 * QueryResult into the plain nested records. In doing so it turns enum sort values into their
 * names. write and read serialize the fields in one fixed order, with each list prefixed by its
 * size and capped on read by PacketCodecLimits. On the client, handle queues the payload to
 * ClientboundPacketBridge.
 */
package net.solvolin.yetrealm.network.packet.cosmic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.solvolin.yetrealm.network.packet.PacketCodecLimits;
import net.solvolin.yetrealm.network.packet.clientbound.ClientboundPacketBridge;
import net.solvolin.yetrealm.storage.cosmic.CosmicCubeSavedData;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketSyncCosmicCubePage(int menuId, String activeSpaceId, boolean canToggleAutoAbsorb,
                                       String currentCubeAutomationMode,
                                       boolean currentCubeAutoAbsorb, boolean currentCubeAutoRestock,
                                       List<SpaceInfo> spaces,
                                       String filter,
                                       String sortMode, String sortDirection, int page, int totalPages,
                                       int totalItems, String mainCategory, String subCategory,
                                       List<CategoryInfo> mainCategories, List<CategoryInfo> subCategories,
                                       String pinnedItemId, String variantSortMode, int variantPage,
                                       int variantTotalPages,
                                       int variantTotalItems, List<EntryInfo> entries,
                                       List<VariantInfo> variants)
        implements CustomPacketPayload {
    public static final Type<PacketSyncCosmicCubePage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "cosmic_cube_page")
    );
    /**
     * This codec takes RegistryFriendlyByteBuf instead of a raw ByteBuf because
     * ItemStack.OPTIONAL_STREAM_CODEC needs registry access to encode the sample stacks.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSyncCosmicCubePage> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> write(buffer, packet),
            PacketSyncCosmicCubePage::read
    );

    /**
     * Filter and pinned item id come from the caller as given. Sort, page, category, entry and
     * variant fields all come from query, so the sort and page sent are the ones the query used.
     */
    public static PacketSyncCosmicCubePage from(int menuId, String activeSpaceId, boolean canToggleAutoAbsorb,
                                                String currentCubeAutomationMode,
                                                boolean currentCubeAutoAbsorb, boolean currentCubeAutoRestock,
                                                List<CosmicCubeSavedData.SpaceSnapshot> spaces, String filter,
                                                String sortMode, String sortDirection, String pinnedItemId,
                                                CosmicCubeSavedData.QueryResult query) {
        // Each snapshot list is mapped into a new list in the same order. For example, three
        // SpaceSnapshots become three SpaceInfo records, with the first snapshot first.
        return new PacketSyncCosmicCubePage(
                menuId,
                activeSpaceId,
                canToggleAutoAbsorb,
                currentCubeAutomationMode,
                currentCubeAutoAbsorb,
                currentCubeAutoRestock,
                spaces.stream().map(SpaceInfo::from).toList(),
                filter,
                query.sortMode().name(),
                query.sortDirection().name(),
                query.page(),
                query.totalPages(),
                query.totalItems(),
                query.mainCategory(),
                query.subCategory(),
                query.mainCategories().stream().map(CategoryInfo::from).toList(),
                query.subCategories().stream().map(CategoryInfo::from).toList(),
                pinnedItemId,
                query.variantSortMode().name(),
                query.variantPage(),
                query.variantTotalPages(),
                query.variantTotalItems(),
                query.entries().stream().map(EntryInfo::from).toList(),
                query.variants().stream().map(VariantInfo::from).toList()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketSyncCosmicCubePage payload, IPayloadContext context) {
        // enqueueWork moves the bridge call onto the main client thread instead of the thread that
        // received the packet.
        context.enqueueWork(() -> ClientboundPacketBridge.handleCosmicCubePage(payload));
    }

    private static void write(RegistryFriendlyByteBuf buffer, PacketSyncCosmicCubePage packet) {
        // The write order must mirror read field for field, so a new field has to be added at the
        // same position in both methods.
        buffer.writeVarInt(packet.menuId);
        buffer.writeUtf(packet.activeSpaceId, PacketCodecLimits.MEDIUM_TEXT);
        buffer.writeBoolean(packet.canToggleAutoAbsorb);
        buffer.writeUtf(packet.currentCubeAutomationMode, PacketCodecLimits.SHORT_TEXT);
        buffer.writeBoolean(packet.currentCubeAutoAbsorb);
        buffer.writeBoolean(packet.currentCubeAutoRestock);
        // writeList sends the full size and every element. Only the reading side checks counts
        // against the caps in PacketCodecLimits.
        writeList(buffer, packet.spaces, SpaceInfo::write);
        buffer.writeUtf(packet.filter, PacketCodecLimits.MEDIUM_TEXT);
        buffer.writeUtf(packet.sortMode, PacketCodecLimits.SHORT_TEXT);
        buffer.writeUtf(packet.sortDirection, PacketCodecLimits.SHORT_TEXT);
        buffer.writeVarInt(packet.page);
        buffer.writeVarInt(packet.totalPages);
        buffer.writeVarInt(packet.totalItems);
        buffer.writeUtf(packet.mainCategory, PacketCodecLimits.MEDIUM_TEXT);
        buffer.writeUtf(packet.subCategory, PacketCodecLimits.MEDIUM_TEXT);
        writeList(buffer, packet.mainCategories, CategoryInfo::write);
        writeList(buffer, packet.subCategories, CategoryInfo::write);
        buffer.writeUtf(packet.pinnedItemId, PacketCodecLimits.MEDIUM_TEXT);
        buffer.writeUtf(packet.variantSortMode, PacketCodecLimits.SHORT_TEXT);
        buffer.writeVarInt(packet.variantPage);
        buffer.writeVarInt(packet.variantTotalPages);
        buffer.writeVarInt(packet.variantTotalItems);
        writeList(buffer, packet.entries, EntryInfo::write);
        writeList(buffer, packet.variants, VariantInfo::write);
    }

    /**
     * Reads in exactly the order write used. Lists pass their own cap and a label to readList:
     * spaces, categories (one cap shared by the main and sub lists), entries and variants.
     */
    private static PacketSyncCosmicCubePage read(RegistryFriendlyByteBuf buffer) {
        return new PacketSyncCosmicCubePage(
                buffer.readVarInt(),
                buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                buffer.readBoolean(),
                buffer.readUtf(PacketCodecLimits.SHORT_TEXT),
                buffer.readBoolean(),
                buffer.readBoolean(),
                readList(buffer, SpaceInfo::read, PacketCodecLimits.MAX_COSMIC_SPACES, "cosmic spaces"),
                buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                buffer.readUtf(PacketCodecLimits.SHORT_TEXT),
                buffer.readUtf(PacketCodecLimits.SHORT_TEXT),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                readList(buffer, CategoryInfo::read, PacketCodecLimits.MAX_COSMIC_CATEGORIES, "cosmic main categories"),
                readList(buffer, CategoryInfo::read, PacketCodecLimits.MAX_COSMIC_CATEGORIES, "cosmic sub categories"),
                buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                buffer.readUtf(PacketCodecLimits.SHORT_TEXT),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                readList(buffer, EntryInfo::read, PacketCodecLimits.MAX_COSMIC_ENTRIES, "cosmic entries"),
                readList(buffer, VariantInfo::read, PacketCodecLimits.MAX_COSMIC_VARIANTS, "cosmic variants")
        );
    }

    /**
     * Writes the element count as a var-int, then each element in list order. An empty list is
     * encoded as just the count 0, which takes a single byte.
     */
    private static <T> void writeList(RegistryFriendlyByteBuf buffer, List<T> values, Writer<T> writer) {
        buffer.writeVarInt(values.size());
        for (T value : values) {
            writer.write(buffer, value);
        }
    }

    private static <T> List<T> readList(RegistryFriendlyByteBuf buffer, Reader<T> reader, int maxSize, String label) {
        // The count read from the stream goes through readBoundedSize before anything is
        // allocated, so the ArrayList capacity is the returned size, never a raw wire number.
        int size = PacketCodecLimits.readBoundedSize(buffer.readVarInt(), maxSize, label);
        List<T> values = new ArrayList<>(size);
        // Elements are decoded one after another from the shared buffer, so each reader must
        // consume exactly the bytes its matching writer produced.
        for (int i = 0; i < size; i++) {
            values.add(reader.read(buffer));
        }
        return values;
    }

    /**
     * Copied field for field from CategorySnapshot. The count is a var-int, so a typical small
     * count costs one or two bytes.
     */
    public record CategoryInfo(String id, String label, boolean translatable, int count) {
        private static CategoryInfo from(CosmicCubeSavedData.CategorySnapshot snapshot) {
            return new CategoryInfo(snapshot.id(), snapshot.label(), snapshot.translatable(), snapshot.count());
        }

        private static void write(RegistryFriendlyByteBuf buffer, CategoryInfo info) {
            buffer.writeUtf(info.id, PacketCodecLimits.MEDIUM_TEXT);
            buffer.writeUtf(info.label, PacketCodecLimits.MEDIUM_TEXT);
            buffer.writeBoolean(info.translatable);
            buffer.writeVarInt(info.count);
        }

        private static CategoryInfo read(RegistryFriendlyByteBuf buffer) {
            return new CategoryInfo(
                    buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                    buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                    buffer.readBoolean(),
                    buffer.readVarInt()
            );
        }
    }

    /**
     * totalCount is a long and travels as a var-long, so counts above Integer.MAX_VALUE, such as
     * 3,000,000,000, arrive intact. variantCount is only an int.
     */
    public record EntryInfo(ResourceLocation itemId, ItemStack sample, long totalCount, int variantCount, String modId,
                            String displayName,
                            String creativeCategory, String subCategory, String ruleMode) {
        private static EntryInfo from(CosmicCubeSavedData.EntrySnapshot snapshot) {
            return new EntryInfo(
                    snapshot.itemId(),
                    snapshot.sample(),
                    snapshot.totalCount(),
                    snapshot.variantCount(),
                    snapshot.modId(),
                    snapshot.displayName(),
                    snapshot.creativeCategory(),
                    snapshot.subCategory(),
                    snapshot.ruleMode()
            );
        }

        private static void write(RegistryFriendlyByteBuf buffer, EntryInfo info) {
            // The item id uses the vanilla ResourceLocation codec, and the sample uses the
            // optional stack codec, which also carries empty stacks. Both must be decoded in this
            // same order.
            ResourceLocation.STREAM_CODEC.encode(buffer, info.itemId);
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, info.sample);
            buffer.writeVarLong(info.totalCount);
            buffer.writeVarInt(info.variantCount);
            buffer.writeUtf(info.modId, PacketCodecLimits.SHORT_TEXT);
            buffer.writeUtf(info.displayName, PacketCodecLimits.MEDIUM_TEXT);
            buffer.writeUtf(info.creativeCategory, PacketCodecLimits.MEDIUM_TEXT);
            buffer.writeUtf(info.subCategory, PacketCodecLimits.MEDIUM_TEXT);
            buffer.writeUtf(info.ruleMode, PacketCodecLimits.SHORT_TEXT);
        }

        /**
         * Decoding follows the write order: id, sample stack, var-long total, var-int variant
         * count, then the five strings with their matching limits.
         */
        private static EntryInfo read(RegistryFriendlyByteBuf buffer) {
            return new EntryInfo(
                    ResourceLocation.STREAM_CODEC.decode(buffer),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer),
                    buffer.readVarLong(),
                    buffer.readVarInt(),
                    buffer.readUtf(PacketCodecLimits.SHORT_TEXT),
                    buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                    buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                    buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                    buffer.readUtf(PacketCodecLimits.SHORT_TEXT)
            );
        }
    }

    /**
     * Variant row copied from VariantSnapshot. count and lastUpdated both travel as var-longs, and
     * lastUpdated is passed through without any unit conversion.
     */
    public record VariantInfo(String variantId, ItemStack sample, long count, long lastUpdated) {
        private static VariantInfo from(CosmicCubeSavedData.VariantSnapshot snapshot) {
            return new VariantInfo(snapshot.variantId(), snapshot.sample(), snapshot.count(), snapshot.lastUpdated());
        }

        private static void write(RegistryFriendlyByteBuf buffer, VariantInfo info) {
            buffer.writeUtf(info.variantId, PacketCodecLimits.MEDIUM_TEXT);
            // The sample is written between the variant id and the two longs, and read must
            // consume it at the same point.
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, info.sample);
            buffer.writeVarLong(info.count);
            buffer.writeVarLong(info.lastUpdated);
        }

        private static VariantInfo read(RegistryFriendlyByteBuf buffer) {
            return new VariantInfo(
                    buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer),
                    buffer.readVarLong(),
                    buffer.readVarLong()
            );
        }
    }

    /**
     * A small functional interface that lets writeList and readList take method references such as
     * SpaceInfo::write over RegistryFriendlyByteBuf.
     */
    private interface Writer<T> {
        void write(RegistryFriendlyByteBuf buffer, T value);
    }

    private interface Reader<T> {
        T read(RegistryFriendlyByteBuf buffer);
    }

    /**
     * Space entry copied from SpaceSnapshot. ownerId is written as a fixed 16-byte UUID, so it
     * must be non-null when the packet is encoded.
     */
    public record SpaceInfo(String spaceId, String name, UUID ownerId, String ownerName, boolean shared,
                            int memberCount, String viewerRole, int auditCount, String latestAuditAction) {
        private static SpaceInfo from(CosmicCubeSavedData.SpaceSnapshot snapshot) {
            return new SpaceInfo(
                    snapshot.id(),
                    snapshot.name(),
                    snapshot.ownerId(),
                    snapshot.ownerName(),
                    snapshot.shared(),
                    snapshot.memberCount(),
                    snapshot.viewerRole(),
                    snapshot.auditCount(),
                    snapshot.latestAuditAction()
            );
        }

        /**
         * These writes fix the wire layout of one space entry, and read below must consume the
         * fields in the same order with the same string limits.
         */
        private static void write(RegistryFriendlyByteBuf buffer, SpaceInfo info) {
            buffer.writeUtf(info.spaceId, PacketCodecLimits.MEDIUM_TEXT);
            buffer.writeUtf(info.name, PacketCodecLimits.MEDIUM_TEXT);
            buffer.writeUUID(info.ownerId);
            buffer.writeUtf(info.ownerName, PacketCodecLimits.MEDIUM_TEXT);
            buffer.writeBoolean(info.shared);
            buffer.writeVarInt(info.memberCount);
            // viewerRole and latestAuditAction use SHORT_TEXT, and name and ownerName use
            // MEDIUM_TEXT. read below uses the same limits.
            buffer.writeUtf(info.viewerRole, PacketCodecLimits.SHORT_TEXT);
            buffer.writeVarInt(info.auditCount);
            buffer.writeUtf(info.latestAuditAction, PacketCodecLimits.SHORT_TEXT);
        }

        private static SpaceInfo read(RegistryFriendlyByteBuf buffer) {
            return new SpaceInfo(
                    buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                    buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                    buffer.readUUID(),
                    buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                    buffer.readBoolean(),
                    buffer.readVarInt(),
                    buffer.readUtf(PacketCodecLimits.SHORT_TEXT),
                    buffer.readVarInt(),
                    buffer.readUtf(PacketCodecLimits.SHORT_TEXT)
            );
        }
    }
}
