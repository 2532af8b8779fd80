/*
 * Turns a two-click gesture into a colored region marker on the structure a player is editing.
 * Shift-using vanilla dyed wool inside the session's bounds stores a first corner per player. A
 * second click with the same color, structure and dimension closes the box. That box replaces any
 * marker of that color in the definition. The definition is then written to disk, put into the
 * catalog and sent to all players as overlays.
 */
package net.solvolin.yetrealm.worldgen.structure.editable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class EditableStructureMarkerSelectionService {
    /**
     * Holds the first corners waiting for a matching second click, one per player UUID. An entry
     * lasts until the box is saved, the dimension check fails or clear is called, and any new
     * first click overwrites it.
     */
    private static final Map<UUID, PendingSelection> PENDING_SELECTIONS = new ConcurrentHashMap<>();

    private EditableStructureMarkerSelectionService() {
    }

    public static SelectionResult handlePotentialMarkerGesture(ServerPlayer player, ItemStack stack, BlockPos clickedPos) throws IOException {
        if (!player.isShiftKeyDown() || !stack.is(ItemTags.WOOL)) {
            return SelectionResult.pass();
        }

        ServerLevel level = player.serverLevel();
        EditableStructureSavedData.ActiveSession session = EditableStructureSavedData.get(level).getSession(player.getUUID());
        if (session == null) {
            return SelectionResult.pass();
        }
        // A session opened in another dimension makes a pending corner meaningless, so the corner
        // is dropped before the failure is reported.
        if (!session.dimension().equals(level.dimension())) {
            clear(player.getUUID());
            return SelectionResult.failure(Component.translatable("message.yetrealm.editable_structure.marker.wrong_dimension"));
        }

        // Wool that is in the wool tag but is not a vanilla dyed wool item yields no color and
        // falls through as a pass.
        Optional<DyeColor> optionalColor = resolveWoolColor(stack);
        if (optionalColor.isEmpty()) {
            return SelectionResult.pass();
        }

        BoundingBox bounds = session.resolveBounds();
        // A click outside the bounds fails without touching the pending entry, so a first corner
        // that is already set stays usable.
        if (!bounds.isInside(clickedPos)) {
            return SelectionResult.failure(Component.translatable("message.yetrealm.editable_structure.marker.outside_bounds"));
        }

        DyeColor color = optionalColor.get();
        PendingSelection pending = PENDING_SELECTIONS.get(player.getUUID());
        // A mismatch on dimension, structure or color starts over, and the clicked position
        // becomes the new first corner. For example, one red click followed by a blue click starts
        // a blue selection and forgets the red corner.
        if (pending == null || !pending.dimension().equals(level.dimension()) || !pending.structureId().equals(session.structureId()) || pending.color() != color) {
            PENDING_SELECTIONS.put(player.getUUID(), new PendingSelection(session.structureId(), level.dimension(), color, clickedPos.immutable()));
            return SelectionResult.started(color, clickedPos);
        }

        // Corners may be clicked in any order, and the per-axis min and max normalise them. For
        // example, (5,10,2) and then (1,12,8) give min (1,10,2) and max (5,12,8), with both ends
        // inclusive.
        BoundingBox markerBox = new BoundingBox(
                Math.min(pending.firstCorner().getX(), clickedPos.getX()),
                Math.min(pending.firstCorner().getY(), clickedPos.getY()),
                Math.min(pending.firstCorner().getZ(), clickedPos.getZ()),
                Math.max(pending.firstCorner().getX(), clickedPos.getX()),
                Math.max(pending.firstCorner().getY(), clickedPos.getY()),
                Math.max(pending.firstCorner().getZ(), clickedPos.getZ())
        );

        EditableStructureDefinition definition = EditableStructureCatalog.require(session.structureId());
        List<EditableStructureRegionMarker> updatedMarkers = new ArrayList<>(definition.regionMarkers());
        // Removing every marker of this color before the add leaves at most one marker per color.
        updatedMarkers.removeIf(marker -> marker.color() == color);
        updatedMarkers.add(EditableStructureRegionMarker.fromAbsolute(color, markerBox, session.anchor()));
        // Sorting by color name and then by the min offset's text gives the stored list an order
        // that does not depend on click order.
        updatedMarkers.sort(EditableStructureRegionMarker.COLOR_ORDER
                .thenComparing(marker -> marker.bounds().minOffset().toShortString()));

        EditableStructureDefinition updatedDefinition = definition.withRegionMarkers(updatedMarkers);
        // The file is written before the catalog is updated and the pending corner is cleared. If
        // the write throws, the IOException leaves both unchanged and the same second click can be
        // retried.
        EditableStructurePersistenceService.persistDefinition(updatedDefinition);
        EditableStructureCatalog.overrideDefinition(updatedDefinition);
        clear(player.getUUID());
        EditableStructureOverlaySyncService.syncAll(player.server);
        return SelectionResult.saved(color, markerBox);
    }

    public static void clear(UUID playerId) {
        PENDING_SELECTIONS.remove(playerId);
    }

    /**
     * The color is read from the item path, so only items in the vanilla namespace whose path ends
     * in the wool suffix are accepted.
     */
    private static Optional<DyeColor> resolveWoolColor(ItemStack stack) {
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemId == null || !"minecraft".equals(itemId.getNamespace())) {
            return Optional.empty();
        }

        String path = itemId.getPath();
        if (!path.endsWith("_wool")) {
            return Optional.empty();
        }

        // Stripping the suffix leaves the dye name, so "light_blue_wool" gives "light_blue".
        // Because byName is given a null fallback, an unknown name becomes an empty Optional.
        String colorName = path.substring(0, path.length() - "_wool".length());
        return Optional.ofNullable(DyeColor.byName(colorName, null));
    }

    private record PendingSelection(ResourceLocation structureId, ResourceKey<Level> dimension, DyeColor color, BlockPos firstCorner) {
    }

    /**
     * consumed marks the click as handled as a marker gesture, and success separates started or
     * saved from failure. A pass carries an empty message.
     */
    public record SelectionResult(boolean consumed, boolean success, Component message) {
        public static SelectionResult pass() {
            return new SelectionResult(false, false, Component.empty());
        }

        public static SelectionResult failure(Component message) {
            return new SelectionResult(true, false, message);
        }

        public static SelectionResult started(DyeColor color, BlockPos pos) {
            return new SelectionResult(true, true, Component.translatable(
                    "message.yetrealm.editable_structure.marker.started",
                    colorName(color),
                    pos.getX(), pos.getY(), pos.getZ()));
        }

        public static SelectionResult saved(DyeColor color, BoundingBox box) {
            return new SelectionResult(true, true, Component.translatable(
                    "message.yetrealm.editable_structure.marker.saved",
                    colorName(color),
                    box.minX(), box.minY(), box.minZ(),
                    box.maxX(), box.maxY(), box.maxZ()));
        }

        private static Component colorName(DyeColor color) {
            return Component.translatable("color.minecraft." + color.getName());
        }
    }
}
