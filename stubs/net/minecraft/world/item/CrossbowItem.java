// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.ChargedProjectiles;

public class CrossbowItem extends ProjectileWeaponItem {
    private static final int DEFAULT_CHARGE_DURATION = 25;

    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }

    public static boolean isCharged(ItemStack stack) {
        ChargedProjectiles projectiles = stack.getOrDefault(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
        return !projectiles.isEmpty();
    }

    public static int getChargeDuration(ItemStack stack, LivingEntity shooter) {
        // Always 25 ticks in this stub; vanilla lets enchantments such as Quick Charge shorten it.
        return DEFAULT_CHARGE_DURATION;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return getChargeDuration(stack, entity) + 3;
    }

    /**
     * Fires every loaded projectile at the target (or along the shooter's view) and empties the
     * crossbow: rockets become firework rockets, anything else an arrow.
     */
    public void performShooting(net.minecraft.world.level.Level level, LivingEntity shooter, net.minecraft.world.InteractionHand hand,
                                ItemStack weapon, float velocity, float inaccuracy, @javax.annotation.Nullable LivingEntity target) {
        if (level.isClientSide) {
            return;
        }
        ChargedProjectiles charged = weapon.getOrDefault(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
        weapon.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
        // All projectiles share one aim and the crossbow takes no durability here, whereas vanilla
        // spreads multishot shots and wears the weapon.
        for (ItemStack ammo : charged.getItems()) {
            net.minecraft.world.entity.projectile.Projectile projectile;
            double y = shooter.getEyeY() - 0.15D;
            if (ammo.is(Items.FIREWORK_ROCKET)) {
                projectile = new net.minecraft.world.entity.projectile.FireworkRocketEntity(level, shooter.getX(), y, shooter.getZ(), ammo);
            } else {
                ArrowItem arrowItem = ammo.getItem() instanceof ArrowItem a ? a : (ArrowItem) Items.ARROW;
                projectile = arrowItem.createArrow(level, ammo, shooter, weapon);
                projectile.setPos(shooter.getX(), y, shooter.getZ());
            }
            projectile.setOwner(shooter);
            net.minecraft.world.phys.Vec3 aim = target != null
                    ? new net.minecraft.world.phys.Vec3(target.getX() - shooter.getX(), target.getY(0.3333333333333333D) - y, target.getZ() - shooter.getZ())
                    : shooter.getViewVector(1.0F);
            projectile.shoot(aim.x, aim.y, aim.z, velocity, inaccuracy);
            level.addFreshEntity(projectile);
        }
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.CROSSBOW;
    }
}
