/*
 * Holds the thresholds the ocean floor feature uses to skip a chunk, flag suspect columns, detect
 * residue, cap the floor height and pick the target for each Y. None of these checks reads the
 * world; each takes sea level as an argument. With sea level 62, suspect columns have a surface at
 * 64 or higher and fewer than 5 supportive neighbours. Residue exists above 74, and floors above
 * 56 get lowered so that at least five water blocks, 57 to 61, stay above them.
 */
package net.solvolin.yetrealm.worldgen.feature;

final class AncientOceanFloorRules {
    private static final int MIN_SUPPORTIVE_NEIGHBORS = 5;
    private static final int ELEVATED_SUSPECT_SURFACE_OFFSET = 2;
    private static final int ELEVATED_RESIDUE_SURFACE_OFFSET = 12;
    private static final int MIN_NORMALIZED_WATER_DEPTH = 5;

    private AncientOceanFloorRules() {
    }

    enum NormalizationState {
        AIR,
        WATER,
        OTHER,
        PROTECTED
    }

    enum NormalizationTarget {
        NONE,
        AIR,
        WATER
    }

    static boolean shouldSkipChunk(int candidateOceanColumns, int elevatedSuspectColumns) {
        // The candidate check keeps an empty chunk from being skipped, since 0 * 2 >= 0 would
        // otherwise hold.
        return candidateOceanColumns > 0 && elevatedSuspectColumns * 2 >= candidateOceanColumns;
    }

    static boolean isElevatedSuspectColumn(int surfaceTop, int seaLevel, int supportiveNeighbors) {
        return surfaceTop >= seaLevel + ELEVATED_SUSPECT_SURFACE_OFFSET && supportiveNeighbors < MIN_SUPPORTIVE_NEIGHBORS;
    }

    static boolean hasElevatedResidue(int surfaceTop, int seaLevel) {
        return surfaceTop > seaLevel + ELEVATED_RESIDUE_SURFACE_OFFSET;
    }

    static boolean shouldLowerOverraisedFloor(int floorTop, int seaLevel) {
        return floorTop > maxNormalizedFloorTop(seaLevel);
    }

    static int maxNormalizedFloorTop(int seaLevel) {
        return seaLevel - MIN_NORMALIZED_WATER_DEPTH - 1;
    }

    /**
     * Blocks at or below the floor are never touched; sea level itself and above become air, and
     * anything lower becomes water.
     */
    static NormalizationTarget normalizedTargetForY(int y, int floorTop, int seaLevel) {
        if (y <= floorTop) {
            return NormalizationTarget.NONE;
        }
        return y >= seaLevel ? NormalizationTarget.AIR : NormalizationTarget.WATER;
    }

    static boolean shouldRewriteForNormalization(
            NormalizationState state,
            int y,
            int floorTop,
            int seaLevel
    ) {
        NormalizationTarget target = normalizedTargetForY(y, floorTop, seaLevel);
        // Protected states are never rewritten; any other state is rewritten only when it differs
        // from its target.
        if (target == NormalizationTarget.NONE || state == NormalizationState.PROTECTED) {
            return false;
        }

        return switch (target) {
            case AIR -> state != NormalizationState.AIR;
            case WATER -> state != NormalizationState.WATER;
            case NONE -> false;
        };
    }
}
