/*
 * Keeps one persisted boolean, set by unlockByDimensionTravel, that is shared across the whole
 * world. get always keeps it in the overworld's data storage, falling back to the given level only
 * if the overworld is absent, so every dimension sees the same instance; load and save move the
 * flag through a single tag.
 */
package net.solvolin.yetrealm.elite;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class TierThreeEliteUnlocks extends SavedData {
    private static final String DATA_NAME = "yetrealm_tier_three_elite_unlocks";
    private static final String DIMENSION_TRAVEL_UNLOCKED_TAG = "DimensionTravelUnlocked";

    private boolean dimensionTravelUnlocked;

    public static TierThreeEliteUnlocks get(ServerLevel level) {
        ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) {
            overworld = level;
        }

        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(TierThreeEliteUnlocks::new, TierThreeEliteUnlocks::load),
                DATA_NAME
        );
    }

    public static TierThreeEliteUnlocks load(CompoundTag tag, HolderLookup.Provider registries) {
        TierThreeEliteUnlocks data = new TierThreeEliteUnlocks();
        // A missing tag reads as false, so new data starts locked.
        data.dimensionTravelUnlocked = tag.getBoolean(DIMENSION_TRAVEL_UNLOCKED_TAG);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean(DIMENSION_TRAVEL_UNLOCKED_TAG, this.dimensionTravelUnlocked);
        return tag;
    }

    public boolean isDimensionTravelUnlocked() {
        return this.dimensionTravelUnlocked;
    }

    public boolean unlockByDimensionTravel() {
        // Returns true only for the call that flips the flag, so callers can react exactly once.
        if (this.dimensionTravelUnlocked) {
            return false;
        }

        this.dimensionTravelUnlocked = true;
        // Without setDirty, the storage would not write the change to disk.
        this.setDirty();
        return true;
    }
}
