// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Placing a block: the target is the clicked block if it can be replaced, else the block in front
 * of the clicked face.
 */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked = true;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        this(player.level(), player, hand, stack, hitResult);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    protected BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        super(level, player, hand, stack, hitResult);
        this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        // Uses the no-argument canBeReplaced(), so the stack being placed is ignored; Minecraft
        // passes this context, so for example a slab can merge into a slab.
        this.replaceClicked = level.getBlockState(hitResult.getBlockPos()).canBeReplaced();
    }

    @Override
    public BlockPos getClickedPos() {
        return this.replaceClicked ? super.getClickedPos() : this.relativePos;
    }

    public boolean canPlace() {
        return this.replaceClicked || this.getLevel().getBlockState(this.getClickedPos()).canBeReplaced();
    }

    public boolean replacingClickedOnBlock() {
        return this.replaceClicked;
    }

    /**
     * The direction the placer looks along most; DOWN without a player.
     */
    public Direction getNearestLookingDirection() {
        Player player = this.getPlayer();
        if (player == null) {
            return Direction.DOWN;
        }
        net.minecraft.world.phys.Vec3 look = player.getLookAngle();
        return Direction.getNearest(look.x, look.y, look.z);
    }

    /**
     * The rest follow enum order, not nearness to the look as in Minecraft, which also puts the
     * clicked face's opposite first when the clicked block stays.
     */
    public Direction[] getNearestLookingDirections() {
        Direction first = this.getNearestLookingDirection();
        Direction[] directions = new Direction[6];
        directions[0] = first;
        int index = 1;
        for (Direction direction : Direction.values()) {
            if (direction != first) {
                directions[index++] = direction;
            }
        }
        return directions;
    }
}
