/*
 * Finds the Y of the highest solid, fluid-free block in a column for the ocean floor feature. The
 * scan starts one block below the lower of the ocean-floor heightmap and sea level. A shallow
 * probe of up to eight blocks runs first, and only if it misses does the scan carry on down to one
 * above the minimum build height. Both passes return Integer.MIN_VALUE when nothing matches, and
 * the caller's mutable position is left at the last block read.
 */
package net.solvolin.yetrealm.worldgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

final class AncientOceanFeatureUtil {
    private static final int QUICK_FLOOR_PROBE_DEPTH = 8;

    private AncientOceanFeatureUtil() {
    }

    static int findOceanFloorTopY(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int minY, int seaLevel) {
        int startY = Math.min(level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 1, seaLevel - 1);
        if (startY <= minY) {
            return Integer.MIN_VALUE;
        }

        // Example: startY 55 probes 55 down to 48, and the fallback then starts at 47, so no block
        // is read twice.
        int quickProbeBottom = Math.max(minY + 1, startY - QUICK_FLOOR_PROBE_DEPTH + 1);
        int quickMatch = findSolidFloor(level, pos, x, z, startY, quickProbeBottom);
        if (quickMatch != Integer.MIN_VALUE) {
            return quickMatch;
        }

        return findSolidFloor(level, pos, x, z, quickProbeBottom - 1, minY + 1);
    }

    private static int findSolidFloor(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int fromY, int toY) {
        for (int y = fromY; y >= toY; y--) {
            pos.set(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (state.blocksMotion() && state.getFluidState().isEmpty()) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }
}
