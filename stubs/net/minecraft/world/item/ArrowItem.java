// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item;

public class ArrowItem extends Item {
    public ArrowItem(Item.Properties properties) {
        super(properties);
    }

    public net.minecraft.world.entity.projectile.AbstractArrow createArrow(net.minecraft.world.level.Level level, ItemStack ammo,
                                                                          net.minecraft.world.entity.LivingEntity shooter, ItemStack weapon) {
        return new net.minecraft.world.entity.projectile.Arrow(level, shooter, ammo.copyWithCount(1), weapon);
    }
}
