// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * A spawn egg for one mob type, with its two colours.
 */
public class SpawnEggItem extends Item {
    private final EntityType<?> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    public int getColor(int tintIndex) {
        return tintIndex == 0 ? this.backgroundColor : this.highlightColor;
    }

    /** Used on a block: the egg's type spawns in the clicked block when it has no collision, else against the clicked face; one egg goes. */
    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        if (!(context.getLevel() instanceof net.minecraft.server.level.ServerLevel level)) {
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        net.minecraft.core.BlockPos pos = context.getClickedPos();
        net.minecraft.core.BlockPos at = level.getBlockState(pos).getCollisionShape(level, pos).isEmpty() ? pos : pos.relative(context.getClickedFace());
        ItemStack stack = context.getItemInHand();
        if (this.getType(stack).spawn(level, null, at, net.minecraft.world.entity.MobSpawnType.SPAWN_EGG, false, false) != null) {
            stack.shrink(1);
        }
        return net.minecraft.world.InteractionResult.CONSUME;
    }

    public EntityType<?> getType(ItemStack stack) {
        return this.getDefaultType();
    }

    protected EntityType<?> getDefaultType() {
        return this.defaultType;
    }
}
