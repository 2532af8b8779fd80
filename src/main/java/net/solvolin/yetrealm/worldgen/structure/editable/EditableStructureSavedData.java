/*
 * Keeps per-player structure editing sessions and per-structure bounds overrides in one saved-data
 * record that lives on the overworld. get loads or creates the record, then pushes each stored
 * bounds override into EditableStructureCatalog so catalog definitions reflect saved edits;
 * putBoundsOverride does the same for a single new override. Sessions are keyed by player UUID and
 * overrides by structure id, both in insertion-ordered maps, and save/load turn them into two NBT
 * lists. Methods that change a map mark the record dirty so the game writes it back on its next
 * save.
 */
package net.solvolin.yetrealm.worldgen.structure.editable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;

public class EditableStructureSavedData extends SavedData {
    /**
     * Key under which the record is stored in the overworld's data storage; a different name would
     * look up a different record, so data saved under this one would no longer be found.
     */
    private static final String DATA_NAME = "yetrealm_editable_structures";

    /**
     * One session per player: storing a second session for the same UUID replaces the first.
     * Insertion order decides the order of save output and of sessions().
     */
    private final Map<UUID, ActiveSession> activeSessions = new LinkedHashMap<>();
    /**
     * Saved bounds per structure id, reapplied to the catalog whenever get is called.
     */
    private final Map<ResourceLocation, EditableStructureBounds> boundsOverrides = new LinkedHashMap<>();

    public static EditableStructureSavedData get(ServerLevel level) {
        // Stored on the overworld so every dimension shares the same data
        ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
        // If the server has no overworld level, the record is kept in the storage of the level
        // passed in instead.
        if (overworld == null) {
            overworld = level;
        }
        EditableStructureSavedData data = overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(EditableStructureSavedData::new, EditableStructureSavedData::load),
                DATA_NAME
        );
        // Runs on every get, including when the record was already loaded, so the catalog receives
        // the saved overrides each time the data is fetched.
        data.applyCatalogOverrides();
        return data;
    }

    public static EditableStructureSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        EditableStructureSavedData data = new EditableStructureSavedData();
        // getList gives an empty list when the key is missing or holds another type, so a tag
        // without this list loads with no overrides.
        ListTag boundsList = tag.getList("bounds_overrides", Tag.TAG_COMPOUND);
        for (Tag entry : boundsList) {
            // Entries that are not compound tags are skipped.
            if (entry instanceof CompoundTag boundTag) {
                ResourceLocation structureId = ResourceLocation.parse(boundTag.getString("structure_id"));
                data.boundsOverrides.put(structureId, readBounds(boundTag.getCompound("bounds")));
            }
        }

        ListTag sessionList = tag.getList("active_sessions", Tag.TAG_COMPOUND);
        for (Tag entry : sessionList) {
            if (entry instanceof CompoundTag sessionTag) {
                ActiveSession session = ActiveSession.load(sessionTag);
                // If the saved list holds two sessions for one player, the later one wins.
                data.activeSessions.put(session.playerId(), session);
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Each override becomes a compound with the id as a string and its bounds as min/max
        // position tags, the layout load reads back.
        ListTag boundsList = new ListTag();
        for (Map.Entry<ResourceLocation, EditableStructureBounds> entry : boundsOverrides.entrySet()) {
            CompoundTag boundTag = new CompoundTag();
            boundTag.putString("structure_id", entry.getKey().toString());
            boundTag.put("bounds", writeBounds(entry.getValue()));
            boundsList.add(boundTag);
        }
        tag.put("bounds_overrides", boundsList);

        ListTag sessionList = new ListTag();
        for (ActiveSession session : activeSessions.values()) {
            sessionList.add(session.save());
        }
        tag.put("active_sessions", sessionList);
        return tag;
    }

    @Nullable
    public ActiveSession getSession(UUID playerId) {
        return activeSessions.get(playerId);
    }

    /**
     * Replaces any session for the same player and marks dirty even if nothing changed.
     */
    public void putSession(ActiveSession session) {
        activeSessions.put(session.playerId(), session);
        this.setDirty();
    }

    public void removeSession(UUID playerId) {
        // Marks dirty only when a session was actually removed.
        if (activeSessions.remove(playerId) != null) {
            this.setDirty();
        }
    }

    public List<ActiveSession> sessions() {
        // Returns an unmodifiable snapshot; later changes to the map do not show in it.
        return List.copyOf(activeSessions.values());
    }

    public void putBoundsOverride(ResourceLocation structureId, EditableStructureBounds bounds) {
        // The override is stored even when the catalog has no entry for this id; the catalog is
        // then updated only if a definition exists.
        boundsOverrides.put(structureId, bounds);
        EditableStructureCatalog.get(structureId)
                .ifPresent(definition -> EditableStructureCatalog.overrideDefinition(definition.withBounds(bounds)));
        this.setDirty();
    }

    public void applyCatalogOverrides() {
        // Ids with no catalog definition stay stored and saved but are skipped here.
        for (Map.Entry<ResourceLocation, EditableStructureBounds> entry : boundsOverrides.entrySet()) {
            EditableStructureCatalog.get(entry.getKey())
                    .ifPresent(definition -> EditableStructureCatalog.overrideDefinition(definition.withBounds(entry.getValue())));
        }
    }

    private static EditableStructureBounds readBounds(CompoundTag tag) {
        // A missing min or max tag reads as an empty compound whose coordinates come back as 0.
        return new EditableStructureBounds(readPos(tag.getCompound("min")), readPos(tag.getCompound("max")));
    }

    private static CompoundTag writeBounds(EditableStructureBounds bounds) {
        CompoundTag tag = new CompoundTag();
        tag.put("min", writePos(bounds.minOffset()));
        tag.put("max", writePos(bounds.maxOffset()));
        return tag;
    }

    private static BlockPos readPos(CompoundTag tag) {
        return new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
    }

    private static CompoundTag writePos(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("x", pos.getX());
        tag.putInt("y", pos.getY());
        tag.putInt("z", pos.getZ());
        return tag;
    }

    public record ActiveSession(
            UUID playerId,
            ResourceLocation structureId,
            ResourceKey<Level> dimension,
            BlockPos anchor,
            EditableStructureBounds bounds,
            BoundingBox editEnvelope,
            String sourceType
    ) {
        /**
         * Derives the session's box from its stored bounds and anchor through
         * EditableStructureBounds.resolve, so changing either changes the result.
         */
        public BoundingBox resolveBounds() {
            return bounds.resolve(anchor);
        }

        /**
         * Player, structure, dimension and anchor are carried over unchanged; only bounds,
         * envelope and source type take the new values, in a new record.
         */
        public ActiveSession withState(EditableStructureBounds updatedBounds, BoundingBox updatedEnvelope, String updatedSourceType) {
            return new ActiveSession(
                    playerId,
                    structureId,
                    dimension,
                    anchor,
                    updatedBounds,
                    updatedEnvelope,
                    updatedSourceType
            );
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("player_id", playerId);
            tag.putString("structure_id", structureId.toString());
            // The dimension is stored by its location and rebuilt under Registries.DIMENSION on
            // load.
            tag.putString("dimension", dimension.location().toString());
            tag.put("anchor", writePos(anchor));
            tag.put("bounds", writeBounds(bounds));
            tag.put("edit_envelope", writeBoundingBox(editEnvelope));
            tag.putString("source_type", sourceType);
            return tag;
        }

        public static ActiveSession load(CompoundTag tag) {
            // Arguments must stay in record component order; each key read here matches one
            // written by save.
            return new ActiveSession(
                    tag.getUUID("player_id"),
                    ResourceLocation.parse(tag.getString("structure_id")),
                    ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("dimension"))),
                    readPos(tag.getCompound("anchor")),
                    readBounds(tag.getCompound("bounds")),
                    readBoundingBox(tag.getCompound("edit_envelope")),
                    tag.getString("source_type")
            );
        }

        /**
         * Writes the six box coordinates as separate ints, read back under the same keys by
         * readBoundingBox.
         */
        private static CompoundTag writeBoundingBox(BoundingBox box) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("min_x", box.minX());
            tag.putInt("min_y", box.minY());
            tag.putInt("min_z", box.minZ());
            tag.putInt("max_x", box.maxX());
            tag.putInt("max_y", box.maxY());
            tag.putInt("max_z", box.maxZ());
            return tag;
        }

        private static BoundingBox readBoundingBox(CompoundTag tag) {
            // Values are passed as min x, y, z then max x, y, z, the order the BoundingBox
            // constructor takes.
            return new BoundingBox(
                    tag.getInt("min_x"),
                    tag.getInt("min_y"),
                    tag.getInt("min_z"),
                    tag.getInt("max_x"),
                    tag.getInt("max_y"),
                    tag.getInt("max_z")
            );
        }
    }
}
