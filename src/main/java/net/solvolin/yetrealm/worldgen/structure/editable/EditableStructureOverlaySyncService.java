/*
 * Pushes the current editing-session overlays to clients. Each player's snapshot is built from
 * that player's own level and holds only sessions in that dimension. Each session carries its
 * resolved bounds and the region markers of its catalog definition, resolved against the session
 * anchor. Both lists are sorted before sending, so packet contents do not depend on iteration
 * order.
 */
package net.solvolin.yetrealm.worldgen.structure.editable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.solvolin.yetrealm.network.packet.PacketSyncEditableStructureOverlays;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.network.PacketDistributor;

public final class EditableStructureOverlaySyncService {
    private EditableStructureOverlaySyncService() {
    }

    /**
     * Each online player gets a snapshot of the level they are in, so one call can send different
     * packets to players in different dimensions.
     */
    public static void syncAll(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            syncPlayer(player);
        }
    }

    public static void syncPlayer(ServerPlayer player) {
        // The empty array means no extra payloads are sent with the snapshot.
        PacketDistributor.sendToPlayer(player, buildSnapshot(player.serverLevel()), new CustomPacketPayload[0]);
    }

    private static PacketSyncEditableStructureOverlays buildSnapshot(ServerLevel level) {
        EditableStructureSavedData savedData = EditableStructureSavedData.get(level);
        List<PacketSyncEditableStructureOverlays.StructureOverlay> overlays = new ArrayList<>();
        for (EditableStructureSavedData.ActiveSession session : savedData.sessions()) {
            // Sessions from other dimensions are skipped, and the packet is tagged with this
            // level's dimension id.
            if (!session.dimension().equals(level.dimension())) {
                continue;
            }

            List<PacketSyncEditableStructureOverlays.RegionOverlay> regionOverlays = new ArrayList<>();
            // A session whose structure is missing from the catalog still gets an overlay for its
            // bounds, with an empty region list.
            EditableStructureCatalog.get(session.structureId()).ifPresent(definition -> {
                for (EditableStructureRegionMarker marker : definition.regionMarkers()) {
                    regionOverlays.add(new PacketSyncEditableStructureOverlays.RegionOverlay(
                            marker.color(),
                            boxData(marker.resolve(session.anchor()))
                    ));
                }
            });
            // Regions are ordered by color name text, so "black" comes before "red".
            regionOverlays.sort(Comparator.comparing(region -> region.color().getName()));

            overlays.add(new PacketSyncEditableStructureOverlays.StructureOverlay(
                    session.structureId(),
                    session.anchor(),
                    boxData(session.resolveBounds()),
                    regionOverlays
            ));
        }
        // Overlays are ordered by structure id text, then by anchor x, y and z. This tells two
        // sessions of the same structure apart by their position.
        overlays.sort(Comparator.comparing((PacketSyncEditableStructureOverlays.StructureOverlay overlay) -> overlay.structureId().toString())
                .thenComparingInt(overlay -> overlay.anchor().getX())
                .thenComparingInt(overlay -> overlay.anchor().getY())
                .thenComparingInt(overlay -> overlay.anchor().getZ()));
        return new PacketSyncEditableStructureOverlays(level.dimension().location(), overlays);
    }

    private static PacketSyncEditableStructureOverlays.BoxData boxData(BoundingBox box) {
        return new PacketSyncEditableStructureOverlays.BoxData(
                box.minX(), box.minY(), box.minZ(),
                box.maxX(), box.maxY(), box.maxZ()
        );
    }
}
