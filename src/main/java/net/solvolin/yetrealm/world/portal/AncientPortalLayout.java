/*
 * Computes the block positions that make up an ancient portal: the frame ring, the inner portal
 * rectangle, and the headroom, approach, floor and support blocks around it. Every method takes a
 * center at the bottom of the opening and a facing called right. right(...) turns that facing into
 * the horizontal direction the portal spans, and all offsets count along that direction. City
 * portals take their width and height from the caller, while generated portals use the fixed
 * GENERATED_* bounds. The class keeps no state and builds a new list on each call.
 */
package net.solvolin.yetrealm.world.portal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class AncientPortalLayout {
    public static final int DEFAULT_CITY_MIN_OFFSET = -4;
    public static final int DEFAULT_CITY_MAX_OFFSET = 4;
    public static final int DEFAULT_CITY_HEIGHT = 6;

    /**
     * Generated openings span offsets -3..2, six blocks wide, and are seven blocks tall. The frame
     * adds one block on each side, so the generated frame runs from -4 to 3.
     */
    public static final int GENERATED_MIN_OFFSET = -3;
    public static final int GENERATED_MAX_OFFSET = 2;
    public static final int GENERATED_HEIGHT = 7;

    private AncientPortalLayout() {
    }

    /**
     * The portal plane lies across the facing. A facing on the Z axis gives an X-axis portal, and
     * any other facing gives a Z-axis portal.
     */
    public static Direction.Axis axis(Direction right) {
        return right.getAxis() == Direction.Axis.Z ? Direction.Axis.X : Direction.Axis.Z;
    }

    /**
     * The span direction is EAST for a Z-axis facing and SOUTH otherwise. The sign of the argument
     * is ignored, so opposite facings give the same columns.
     */
    public static Direction right(Direction right) {
        return right.getAxis() == Direction.Axis.Z ? Direction.EAST : Direction.SOUTH;
    }

    public static List<BlockPos> cityFramePositions(BlockPos center, Direction right, int minOffset, int maxOffset, int height) {
        List<BlockPos> positions = new ArrayList<>();
        Direction side = right(right);
        // The top and bottom rows run one block past each end of the opening, at y -1 and y
        // height. The side columns cover only y 0..height-1, so each corner is listed once. With
        // the defaults -4..4 and height 6, the rows span -5..5 (11 × 2 = 22) and the columns add 6
        // × 2 = 12, for 34 positions.
        int start = minOffset - 1;
        int end = maxOffset + 1;
        for (int offset = start; offset <= end; offset++) {
            positions.add(center.relative(side, offset).below());
            positions.add(center.relative(side, offset).above(height));
        }
        for (int y = 0; y < height; y++) {
            positions.add(center.relative(side, start).above(y));
            positions.add(center.relative(side, end).above(y));
        }
        return positions;
    }

    public static List<BlockPos> cityPortalPositions(BlockPos center, Direction right, int minOffset, int maxOffset, int height) {
        return rectanglePositions(center, right, minOffset, maxOffset, height);
    }

    public static List<BlockPos> generatedFramePositions(BlockPos center, Direction right) {
        return cityFramePositions(center, right, GENERATED_MIN_OFFSET, GENERATED_MAX_OFFSET, GENERATED_HEIGHT);
    }

    public static List<BlockPos> generatedPortalPositions(BlockPos center, Direction right) {
        return rectanglePositions(center, right, GENERATED_MIN_OFFSET, GENERATED_MAX_OFFSET, GENERATED_HEIGHT);
    }

    /**
     * One row at y 8 over offsets -3..2. This is the layer just above the generated frame's top
     * row, which sits at y 7.
     */
    public static List<BlockPos> generatedHeadroomPositions(BlockPos center, Direction right) {
        List<BlockPos> positions = new ArrayList<>(4);
        Direction side = right(right);
        for (int offset = GENERATED_MIN_OFFSET; offset <= GENERATED_MAX_OFFSET; offset++) {
            positions.add(center.relative(side, offset).above(8));
        }
        return positions;
    }

    public static List<BlockPos> generatedApproachPositions(BlockPos center, Direction right) {
        return approachPositions(center, right, GENERATED_MIN_OFFSET, GENERATED_MAX_OFFSET);
    }

    public static List<BlockPos> cityApproachPositions(BlockPos center, Direction right, int minOffset, int maxOffset) {
        return approachPositions(center, right, minOffset, maxOffset);
    }

    public static List<BlockPos> generatedFloorPositions(BlockPos center, Direction right) {
        List<BlockPos> positions = new ArrayList<>(6);
        Direction side = right(right);
        // Offsets -4..3 at y -1 match the bottom row of the generated frame, one block past each
        // side of the -3..2 opening.
        for (int offset = -4; offset <= 3; offset++) {
            positions.add(center.relative(side, offset).below());
        }
        return positions;
    }

    /**
     * Each start is one block under a floor position, so the starts sit at y -2.
     */
    public static List<BlockPos> generatedSupportColumnStarts(BlockPos center, Direction right) {
        List<BlockPos> positions = new ArrayList<>(6);
        for (BlockPos floor : generatedFloorPositions(center, right)) {
            positions.add(floor.below());
        }
        return positions;
    }

    /**
     * Fills the opening column by column from bottom to top. The generated bounds give 6 × 7 = 42
     * positions. If minOffset exceeds maxOffset by more than one, the computed capacity is
     * negative and the ArrayList constructor throws.
     */
    private static List<BlockPos> rectanglePositions(BlockPos center, Direction right, int minOffset, int maxOffset, int height) {
        List<BlockPos> positions = new ArrayList<>((maxOffset - minOffset + 1) * height);
        Direction side = right(right);
        for (int offset = minOffset; offset <= maxOffset; offset++) {
            for (int y = 0; y < height; y++) {
                positions.add(center.relative(side, offset).above(y));
            }
        }
        return positions;
    }

    /**
     * For each column of the opening, takes the blocks at y 0..2 one step in front (toward right)
     * and one step behind. The generated bounds give 6 columns × 6 = 36 positions.
     */
    private static List<BlockPos> approachPositions(BlockPos center, Direction right, int minOffset, int maxOffset) {
        List<BlockPos> positions = new ArrayList<>((maxOffset - minOffset + 1) * 6);
        Direction side = right(right);
        for (int offset = minOffset; offset <= maxOffset; offset++) {
            BlockPos front = center.relative(side, offset).relative(right);
            BlockPos back = center.relative(side, offset).relative(right.getOpposite());
            for (int y = 0; y <= 2; y++) {
                positions.add(front.above(y));
                positions.add(back.above(y));
            }
        }
        return positions;
    }

    /**
     * The block directly in front of the opening at its base, one step in the facing direction.
     */
    public static BlockPos frontSpawnPosition(BlockPos center, Direction right) {
        return center.relative(right);
    }

    /**
     * Sits level with the headroom row at y 8.
     */
    public static BlockPos topAccentCenter(BlockPos center) {
        return center.above(8);
    }

    /**
     * Sits level with the support column starts at y -2.
     */
    public static BlockPos bottomAccentCenter(BlockPos center) {
        return center.below(2);
    }
}
