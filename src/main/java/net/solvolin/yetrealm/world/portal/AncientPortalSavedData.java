/*
 * Keeps all ancient portal records in one server-wide saved data set, keyed by the overworld
 * anchor as an "x,y,z" string. get attaches the data to the overworld's storage, so calls from
 * either dimension share one instance. load rebuilds records from the "records" list, and save
 * writes them back under the same tag names. put marks the data dirty so the change is written on
 * the next save. The find methods scan records in insertion order, and that order decides which
 * record is returned on a tie or overlap.
 */
package net.solvolin.yetrealm.world.portal;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class AncientPortalSavedData extends SavedData {
    private static final String DATA_NAME = "yetrealm_ancient_portals";

    /**
     * The map is insertion-ordered, so saving and the linear searches visit records in a stable
     * order. A record with an existing overworld anchor replaces the earlier one.
     */
    private final Map<String, AncientPortalRecord> recordsByOverworldAnchor = new LinkedHashMap<>();

    public static AncientPortalSavedData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
        // If the overworld is not loaded, the data is read from the storage of the level passed
        // in.
        if (overworld == null) {
            overworld = level;
        }
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(AncientPortalSavedData::new, AncientPortalSavedData::load),
                DATA_NAME
        );
    }

    public static AncientPortalSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        AncientPortalSavedData data = new AncientPortalSavedData();
        // Type 10 is the NBT compound tag id, so only compound entries are requested. The
        // instanceof check below skips anything else.
        ListTag list = tag.getList("records", 10);
        for (Tag entry : list) {
            if (!(entry instanceof CompoundTag recordTag)) {
                continue;
            }

            BlockPos overworldAnchor = new BlockPos(
                    recordTag.getInt("ow_x"),
                    recordTag.getInt("ow_y"),
                    recordTag.getInt("ow_z")
            );
            BlockPos ancientAnchor = new BlockPos(
                    recordTag.getInt("an_x"),
                    recordTag.getInt("an_y"),
                    recordTag.getInt("an_z")
            );
            // An unrecognized name gives a null direction, which the record constructor replaces
            // with SOUTH.
            Direction facing = Direction.byName(recordTag.getString("facing"));
            // If a size key is absent, the default city size (-4..4, height 6) is used, so entries
            // written without those keys still load.
            AncientPortalRecord record = new AncientPortalRecord(
                    overworldAnchor,
                    ancientAnchor,
                    facing,
                    recordTag.getBoolean("ancient_platform"),
                    recordTag.contains("ow_portal_min_offset") ? recordTag.getInt("ow_portal_min_offset") : AncientPortalLayout.DEFAULT_CITY_MIN_OFFSET,
                    recordTag.contains("ow_portal_max_offset") ? recordTag.getInt("ow_portal_max_offset") : AncientPortalLayout.DEFAULT_CITY_MAX_OFFSET,
                    recordTag.contains("ow_portal_height") ? recordTag.getInt("ow_portal_height") : AncientPortalLayout.DEFAULT_CITY_HEIGHT
            );
            // A later entry with the same overworld anchor overwrites an earlier one.
            data.recordsByOverworldAnchor.put(key(overworldAnchor), record);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Every field is written, including the overworld size, so load reads back the same record
        // without falling back to defaults.
        for (AncientPortalRecord record : recordsByOverworldAnchor.values()) {
            CompoundTag recordTag = new CompoundTag();
            recordTag.putInt("ow_x", record.overworldAnchor().getX());
            recordTag.putInt("ow_y", record.overworldAnchor().getY());
            recordTag.putInt("ow_z", record.overworldAnchor().getZ());
            recordTag.putInt("an_x", record.ancientAnchor().getX());
            recordTag.putInt("an_y", record.ancientAnchor().getY());
            recordTag.putInt("an_z", record.ancientAnchor().getZ());
            recordTag.putString("facing", record.facing().getName());
            recordTag.putBoolean("ancient_platform", record.ancientPlatform());
            recordTag.putInt("ow_portal_min_offset", record.overworldPortalMinOffset());
            recordTag.putInt("ow_portal_max_offset", record.overworldPortalMaxOffset());
            recordTag.putInt("ow_portal_height", record.overworldPortalHeight());
            list.add(recordTag);
        }
        tag.put("records", list);
        return tag;
    }

    @Nullable
    public AncientPortalRecord getByOverworldAnchor(BlockPos overworldAnchor) {
        return recordsByOverworldAnchor.get(key(overworldAnchor));
    }

    /**
     * Returns the closest record whose overworld anchor lies within radius blocks and no more than
     * 6 blocks above or below base, or null if none qualifies.
     */
    @Nullable
    public AncientPortalRecord findNearestOverworldRecord(BlockPos base, int radius) {
        AncientPortalRecord best = null;
        // The extra 0.001 lets an anchor exactly at the radius count. For radius 16, a distance of
        // 16 gives 256, which passes the 256.001 limit. Because the test is <=, a later record at
        // an equal distance wins.
        double bestDist = (double) radius * radius + 0.001;
        for (AncientPortalRecord record : recordsByOverworldAnchor.values()) {
            if (Math.abs(record.overworldAnchor().getY() - base.getY()) > 6) {
                continue;
            }
            double dist = record.overworldAnchor().distSqr(base);
            if (dist <= bestDist) {
                bestDist = dist;
                best = record;
            }
        }
        return best;
    }

    /**
     * Rebuilds each record's frame list for this dimension and returns the first record that
     * contains pos. For dimensions other than the two portal ones it returns null instead of
     * letting framePositions throw.
     */
    @Nullable
    public AncientPortalRecord findByFramePos(ResourceKey<Level> dimension, BlockPos pos) {
        if (!AncientPortalRecord.isPortalDimension(dimension)) {
            return null;
        }
        for (AncientPortalRecord record : recordsByOverworldAnchor.values()) {
            if (record.framePositions(dimension).contains(pos)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Works the same way as findByFramePos, but checks the inner portal positions.
     */
    @Nullable
    public AncientPortalRecord findByPortalPos(ResourceKey<Level> dimension, BlockPos pos) {
        if (!AncientPortalRecord.isPortalDimension(dimension)) {
            return null;
        }
        for (AncientPortalRecord record : recordsByOverworldAnchor.values()) {
            if (record.portalPositions(dimension).contains(pos)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Returns the live map view, so records added later by put appear in it.
     */
    public Collection<AncientPortalRecord> records() {
        return recordsByOverworldAnchor.values();
    }

    /**
     * Replaces any record at the same overworld anchor. setDirty makes the storage write the
     * change.
     */
    public AncientPortalRecord put(AncientPortalRecord record) {
        recordsByOverworldAnchor.put(key(record.overworldAnchor()), record);
        setDirty();
        return record;
    }

    /**
     * Equal coordinates give the same string, so lookups work with any BlockPos instance.
     */
    private static String key(BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }
}
