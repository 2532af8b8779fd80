// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity getBlockEntity(BlockPos pos);
    BlockState getBlockState(BlockPos pos);
    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    default int getLightEmission(BlockPos pos) { return getBlockState(pos).getLightEmission(); }
    default int getMaxLightLevel() { return 15; }
    /**
     * Walks the ray in 1/20-block steps and stops at the first block that blocks motion (or a fluid
     * the context picks). No block shapes: a blocking block counts as a full cube.
     */
    default net.minecraft.world.phys.BlockHitResult clip(ClipContext context) {
        net.minecraft.world.phys.Vec3 from = context.getFrom(), to = context.getTo();
        net.minecraft.world.phys.Vec3 delta = to.subtract(from);
        double length = delta.length();
        int steps = Math.max(1, (int) Math.ceil(length * 20.0));
        BlockPos previous = BlockPos.containing(from);
        for (int i = 0; i <= steps; i++) {
            net.minecraft.world.phys.Vec3 point = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(point);
            BlockState state = getBlockState(pos);
            // With FALLDAMAGE_RESETTING no block stops the ray, only a picked fluid; Minecraft
            // hits blocks in the fall-damage-resetting tag.
            boolean hit = context.getBlock() != ClipContext.Block.FALLDAMAGE_RESETTING && state.blocksMotion()
                    || context.getFluid().canPick(getFluidState(pos));
            if (hit) {
                net.minecraft.core.Direction face = pos.getX() > previous.getX() ? net.minecraft.core.Direction.WEST
                        : pos.getX() < previous.getX() ? net.minecraft.core.Direction.EAST
                        : pos.getY() > previous.getY() ? net.minecraft.core.Direction.DOWN
                        : pos.getY() < previous.getY() ? net.minecraft.core.Direction.UP
                        : pos.getZ() > previous.getZ() ? net.minecraft.core.Direction.NORTH
                        : pos.getZ() < previous.getZ() ? net.minecraft.core.Direction.SOUTH
                        : net.minecraft.core.Direction.UP;
                // The point is the first sample inside the block, up to 1/20 block past the face.
                return new net.minecraft.world.phys.BlockHitResult(point, face, pos, i == 0);
            }
            previous = pos;
        }
        // The miss face points along the ray; Minecraft's points back toward the start.
        net.minecraft.world.phys.Vec3 back = delta.lengthSqr() == 0 ? net.minecraft.world.phys.Vec3.ZERO : delta.normalize();
        return net.minecraft.world.phys.BlockHitResult.miss(to, net.minecraft.core.Direction.getNearest(back.x, back.y, back.z), BlockPos.containing(to));
    }
    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        @SuppressWarnings("unchecked") T t = be != null && be.getType() == type ? (T) be : null;
        return Optional.ofNullable(t);
    }
}
