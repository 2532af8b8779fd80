/*
 * Stores one linked pair of ancient portals: an overworld anchor and an ancient-universe anchor
 * that share a single facing. Frame and portal positions are resolved per dimension. The overworld
 * side uses the stored offsets and height, while the ancient side uses AncientPortalLayout's fixed
 * generated size. Only the overworld and ancient universe keys are accepted; any other dimension
 * makes these methods throw IllegalArgumentException.
 */
package net.solvolin.yetrealm.world.portal;

import java.util.List;

import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record AncientPortalRecord(
        BlockPos overworldAnchor,
        BlockPos ancientAnchor,
        Direction facing,
        boolean ancientPlatform,
        int overworldPortalMinOffset,
        int overworldPortalMaxOffset,
        int overworldPortalHeight
) {
    public AncientPortalRecord {
        // A null or vertical facing becomes SOUTH, so the layout always receives a horizontal
        // direction.
        facing = facing != null && facing.getAxis().isHorizontal() ? facing : Direction.SOUTH;
        // Reversed bounds are swapped, so min 4 and max -4 become -4 and 4. This keeps the
        // layout's capacity math non-negative.
        if (overworldPortalMinOffset > overworldPortalMaxOffset) {
            int oldMin = overworldPortalMinOffset;
            overworldPortalMinOffset = overworldPortalMaxOffset;
            overworldPortalMaxOffset = oldMin;
        }
        // A height of 0 or less becomes 1, so the opening always has at least one row.
        overworldPortalHeight = Math.max(1, overworldPortalHeight);
    }

    public Direction.Axis axis() {
        return AncientPortalLayout.axis(facing);
    }

    /**
     * Callers use this as a guard to skip dimensions for which anchorFor, framePositions and
     * portalPositions would throw.
     */
    public static boolean isPortalDimension(ResourceKey<Level> dimension) {
        return dimension == Level.OVERWORLD || dimension == ModDimensions.ANCIENT_UNIVERSE_KEY;
    }

    public BlockPos anchorFor(Level level) {
        return anchorFor(level.dimension());
    }

    public BlockPos anchorFor(ResourceKey<Level> dimension) {
        if (dimension == Level.OVERWORLD) {
            return overworldAnchor;
        }
        if (dimension == ModDimensions.ANCIENT_UNIVERSE_KEY) {
            return ancientAnchor;
        }
        throw new IllegalArgumentException("Unsupported portal dimension: " + dimension.location());
    }

    /**
     * The overworld frame follows the stored size. The ancient frame is always the generated
     * 6-by-7 opening, whatever size the overworld side has.
     */
    public List<BlockPos> framePositions(ResourceKey<Level> dimension) {
        if (dimension == Level.OVERWORLD) {
            return AncientPortalLayout.cityFramePositions(
                    overworldAnchor,
                    facing,
                    overworldPortalMinOffset,
                    overworldPortalMaxOffset,
                    overworldPortalHeight
            );
        }
        if (dimension == ModDimensions.ANCIENT_UNIVERSE_KEY) {
            return AncientPortalLayout.generatedFramePositions(ancientAnchor, facing);
        }
        throw new IllegalArgumentException("Unsupported portal dimension: " + dimension.location());
    }

    public List<BlockPos> portalPositions(ResourceKey<Level> dimension) {
        if (dimension == Level.OVERWORLD) {
            return AncientPortalLayout.cityPortalPositions(
                    overworldAnchor,
                    facing,
                    overworldPortalMinOffset,
                    overworldPortalMaxOffset,
                    overworldPortalHeight
            );
        }
        if (dimension == ModDimensions.ANCIENT_UNIVERSE_KEY) {
            return AncientPortalLayout.generatedPortalPositions(ancientAnchor, facing);
        }
        throw new IllegalArgumentException("Unsupported portal dimension: " + dimension.location());
    }
}
