// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Vines: one boolean property per face they hang by (up and the four sides; `Blocks.VINE` carries them). */
public final class VineBlock {
    public static final BooleanProperty UP = BlockStateProperties.UP;

    private VineBlock() {}

    public static BooleanProperty getPropertyForFace(Direction face) {
        return MultifaceBlock.getFaceProperty(face);
    }

    /** A vine can hang by its attachedFace on the neighbour there when the neighbour's collision shape fills the side facing it. */
    public static boolean isAcceptableNeighbour(BlockGetter level, BlockPos neighborPos, Direction attachedFace) {
        Direction side = attachedFace.getOpposite();
        Direction.Axis axis = side.getAxis();
        boolean positive = side.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        return level.getBlockState(neighborPos).getCollisionShape(level, neighborPos).toAabbs().stream().anyMatch(box ->
                (positive ? axis.choose(box.maxX, box.maxY, box.maxZ) >= 1.0 : axis.choose(box.minX, box.minY, box.minZ) <= 0.0)
                        && (axis == Direction.Axis.X || box.minX <= 0.0 && box.maxX >= 1.0)
                        && (axis == Direction.Axis.Y || box.minY <= 0.0 && box.maxY >= 1.0)
                        && (axis == Direction.Axis.Z || box.minZ <= 0.0 && box.maxZ >= 1.0));
    }
}
