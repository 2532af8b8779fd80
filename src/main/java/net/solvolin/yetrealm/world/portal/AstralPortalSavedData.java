/*
 * Keeps astral portal links in one saved data set stored with the overworld. Each link pairs an
 * astral center with an overworld beacon position. Three maps index the same records: by astral
 * center, by overworld beacon, and by each portal block position that AstralPortalShapeUtil
 * reports for the pair. put removes any record that shares the new record's center or beacon from
 * all three maps before indexing the new one. Only the center and beacon are saved, and load
 * rebuilds all three indexes from them.
 */
package net.solvolin.yetrealm.world.portal;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.util.AstralPortalShapeUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class AstralPortalSavedData extends SavedData {
    private static final String DATA_NAME = "yetrealm_astral_portals";

    /**
     * This is the primary map; save and records() read only from it. The other two maps are
     * indexes derived from the same records.
     */
    private final Map<String, AstralPortalRecord> recordsByAstralCenter = new LinkedHashMap<>();
    private final Map<String, AstralPortalRecord> recordsByOverworldBeacon = new LinkedHashMap<>();
    /**
     * Maps each portal block position to its record, so findByAstralPortalPos needs only a single
     * map lookup.
     */
    private final Map<String, AstralPortalRecord> recordsByAstralPortalBlock = new LinkedHashMap<>();

    public static AstralPortalSavedData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) {
            overworld = level;
        }
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(AstralPortalSavedData::new, AstralPortalSavedData::load),
                DATA_NAME
        );
    }

    public static AstralPortalSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        AstralPortalSavedData data = new AstralPortalSavedData();
        ListTag list = tag.getList("records", 10);
        for (Tag element : list) {
            if (!(element instanceof CompoundTag recordTag)) {
                continue;
            }

            BlockPos astralCenter = new BlockPos(
                    recordTag.getInt("as_x"),
                    recordTag.getInt("as_y"),
                    recordTag.getInt("as_z")
            );
            BlockPos overworldBeacon = new BlockPos(
                    recordTag.getInt("ow_x"),
                    recordTag.getInt("ow_y"),
                    recordTag.getInt("ow_z")
            );

            // index skips put's conflict removal and its setDirty call, so loading does not mark
            // the data as changed.
            data.index(new AstralPortalRecord(astralCenter, overworldBeacon));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (AstralPortalRecord record : recordsByAstralCenter.values()) {
            CompoundTag recordTag = new CompoundTag();
            recordTag.putInt("as_x", record.astralCenter().getX());
            recordTag.putInt("as_y", record.astralCenter().getY());
            recordTag.putInt("as_z", record.astralCenter().getZ());
            recordTag.putInt("ow_x", record.overworldBeaconPos().getX());
            recordTag.putInt("ow_y", record.overworldBeaconPos().getY());
            recordTag.putInt("ow_z", record.overworldBeaconPos().getZ());
            list.add(recordTag);
        }
        tag.put("records", list);
        return tag;
    }

    @Nullable
    public AstralPortalRecord getByOverworldBeacon(BlockPos overworldBeaconPos) {
        return recordsByOverworldBeacon.get(key(overworldBeaconPos));
    }

    @Nullable
    public AstralPortalRecord findByAstralPortalPos(BlockPos pos) {
        return recordsByAstralPortalBlock.get(key(pos));
    }

    /**
     * A center is available when no record holds it, or when the record holding it already links
     * to the same beacon. Re-linking the same pair therefore counts as available.
     */
    public boolean isAstralCenterAvailable(BlockPos astralCenter, BlockPos overworldBeaconPos) {
        AstralPortalRecord existing = recordsByAstralCenter.get(key(astralCenter));
        return existing == null || existing.overworldBeaconPos().equals(overworldBeaconPos);
    }

    public Collection<AstralPortalRecord> records() {
        return recordsByAstralCenter.values();
    }

    /**
     * Suppose beacon B is linked to center C1 and put receives (C2, B). The center map has no
     * entry for C2, and the beacon map returns the C1 record. Its center differs, so C1 is dropped
     * from the center map and its portal blocks are unindexed.
     */
    public AstralPortalRecord put(AstralPortalRecord record) {
        AstralPortalRecord previousByCenter = recordsByAstralCenter.put(key(record.astralCenter()), record);
        // When the center was already taken, the old record's beacon entry and block entries are
        // removed, so they no longer point at a record that has been replaced.
        if (previousByCenter != null) {
            recordsByOverworldBeacon.remove(key(previousByCenter.overworldBeaconPos()));
            unindexPortalBlocks(previousByCenter);
        }

        AstralPortalRecord previousByOverworld = recordsByOverworldBeacon.put(key(record.overworldBeaconPos()), record);
        // A record with the same center was already removed and unindexed above, so only a record
        // with a different center needs removing here.
        if (previousByOverworld != null && !previousByOverworld.astralCenter().equals(record.astralCenter())) {
            recordsByAstralCenter.remove(key(previousByOverworld.astralCenter()));
            unindexPortalBlocks(previousByOverworld);
        }

        // New blocks are indexed last, so unindexing a replaced record cannot remove positions it
        // shares with the new one.
        indexPortalBlocks(record);
        setDirty();
        return record;
    }

    private void index(AstralPortalRecord record) {
        recordsByAstralCenter.put(key(record.astralCenter()), record);
        recordsByOverworldBeacon.put(key(record.overworldBeaconPos()), record);
        indexPortalBlocks(record);
    }

    private void indexPortalBlocks(AstralPortalRecord record) {
        for (BlockPos portalPos : AstralPortalShapeUtil.getBeaconPortalPositionsAt(record.astralCenter(), record.overworldBeaconPos())) {
            recordsByAstralPortalBlock.put(key(portalPos), record);
        }
    }

    private void unindexPortalBlocks(AstralPortalRecord record) {
        for (BlockPos portalPos : AstralPortalShapeUtil.getBeaconPortalPositionsAt(record.astralCenter(), record.overworldBeaconPos())) {
            recordsByAstralPortalBlock.remove(key(portalPos));
        }
    }

    private static String key(BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    /**
     * A plain pair of positions, and two records are equal only when both positions match.
     */
    public record AstralPortalRecord(BlockPos astralCenter, BlockPos overworldBeaconPos) {
    }
}
