/*
 * Stores a structure's extent as minimum and maximum corner offsets from an anchor. resolve adds
 * those offsets to an anchor to build a world box, fromAbsolute performs the inverse for a given
 * anchor, and expand grows both corners outward by a margin.
 */
package net.solvolin.yetrealm.worldgen.structure.editable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public record EditableStructureBounds(BlockPos minOffset, BlockPos maxOffset) {
    /**
     * With min (-10,-2,-8), max (10,20,8) and anchor (100,70,200), the box spans x 90..110, y
     * 68..90 and z 192..208.
     */
    public BoundingBox resolve(BlockPos anchor) {
        return new BoundingBox(
                anchor.getX() + minOffset.getX(),
                anchor.getY() + minOffset.getY(),
                anchor.getZ() + minOffset.getZ(),
                anchor.getX() + maxOffset.getX(),
                anchor.getY() + maxOffset.getY(),
                anchor.getZ() + maxOffset.getZ()
        );
    }

    /**
     * The margin is subtracted from the minimum corner and added to the maximum, so each axis
     * grows by twice its margin.
     */
    public EditableStructureBounds expand(BlockPos margin) {
        return new EditableStructureBounds(
                new BlockPos(minOffset.getX() - margin.getX(), minOffset.getY() - margin.getY(), minOffset.getZ() - margin.getZ()),
                new BlockPos(maxOffset.getX() + margin.getX(), maxOffset.getY() + margin.getY(), maxOffset.getZ() + margin.getZ())
        );
    }

    public int horizontalRadiusX() {
        // Takes the larger absolute offset, so min -10 and max 12 give 12, enough to cover a
        // structure that is off-center on X.
        return Math.max(Math.abs(minOffset.getX()), Math.abs(maxOffset.getX()));
    }

    public int horizontalRadiusZ() {
        return Math.max(Math.abs(minOffset.getZ()), Math.abs(maxOffset.getZ()));
    }

    /**
     * For the same anchor, resolve on the result returns the original box.
     */
    public static EditableStructureBounds fromAbsolute(BoundingBox absoluteBox, BlockPos anchor) {
        return new EditableStructureBounds(
                new BlockPos(absoluteBox.minX() - anchor.getX(), absoluteBox.minY() - anchor.getY(), absoluteBox.minZ() - anchor.getZ()),
                new BlockPos(absoluteBox.maxX() - anchor.getX(), absoluteBox.maxY() - anchor.getY(), absoluteBox.maxZ() - anchor.getZ())
        );
    }
}
