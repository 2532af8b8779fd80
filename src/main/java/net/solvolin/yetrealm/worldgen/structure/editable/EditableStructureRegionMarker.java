/*
 * A colored region of an editable structure, held as bounds relative to an anchor and resolved to
 * world coordinates on demand. Both fields are required, and there is one constructor path plus
 * helpers that build it from offsets or from an absolute box.
 */
package net.solvolin.yetrealm.worldgen.structure.editable;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public record EditableStructureRegionMarker(DyeColor color, EditableStructureBounds bounds) {
    /**
     * Sorts by color name text rather than dye order, so "black" comes before "blue", which comes
     * before "brown".
     */
    public static final Comparator<EditableStructureRegionMarker> COLOR_ORDER =
            Comparator.comparing(marker -> marker.color().getName());

    /**
     * Rejecting null here lets resolve, colorName and COLOR_ORDER dereference the fields without
     * checks.
     */
    public EditableStructureRegionMarker {
        if (color == null) {
            throw new IllegalArgumentException("Region marker color cannot be null");
        }
        if (bounds == null) {
            throw new IllegalArgumentException("Region marker bounds cannot be null");
        }
    }

    public BoundingBox resolve(BlockPos anchor) {
        return bounds.resolve(anchor);
    }

    public String colorName() {
        return color.getName();
    }

    public EditableStructureRegionMarker withBounds(EditableStructureBounds updatedBounds) {
        return new EditableStructureRegionMarker(color, updatedBounds);
    }

    public static EditableStructureRegionMarker of(DyeColor color, BlockPos minOffset, BlockPos maxOffset) {
        return new EditableStructureRegionMarker(color, new EditableStructureBounds(minOffset, maxOffset));
    }

    /**
     * Converts an absolute world box into bounds relative to the given anchor, which is how
     * selected boxes are stored.
     */
    public static EditableStructureRegionMarker fromAbsolute(DyeColor color, BoundingBox absoluteBox, BlockPos anchor) {
        return new EditableStructureRegionMarker(color, EditableStructureBounds.fromAbsolute(absoluteBox, anchor));
    }
}
