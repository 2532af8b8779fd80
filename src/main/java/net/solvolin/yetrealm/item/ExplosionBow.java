package net.solvolin.yetrealm.item;

import net.solvolin.yetrealm.entity.custom.ExplosionArrow;
import net.solvolin.yetrealm.sound.BowSoundEffects;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * Bow that shoots ExplosionArrow: on any hit it blasts, burns and knocks back everything around.
 * The draw power goes into the arrow, which scales its damage and effect durations.
 */
public class ExplosionBow extends YetrealmBowItem {
    /**
     * Set as the arrow's base damage; the blast deals it to every target in range.
     */
    private static final double BOW_DAMAGE = 6.0D;

    public ExplosionBow(Properties properties) {
        super(properties, BOW_DAMAGE);
    }

    public static ItemAttributeModifiers createAttributes() {
        return createAttributes(BOW_DAMAGE);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) {
            return;
        }
        ItemStack ammo = player.getProjectile(stack);
        if (ammo.isEmpty()) {
            return;
        }
        float power = getDrawPower(this.getUseDuration(stack, entity) - timeLeft);
        // Like the vanilla bow, a draw under a tenth of full power fires nothing.
        if (power < 0.1F) {
            return;
        }

        if (level instanceof ServerLevel) {
            ExplosionArrow arrow = new ExplosionArrow(level, player, ammo.copyWithCount(1), stack, power);
            arrow.setBaseDamage(BOW_DAMAGE);
            arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, power * 3.0F, 1.0F);
            if (power >= 1.0F) {
                arrow.setCritArrow(true);
            }
            if (player.hasInfiniteMaterials()) {
                arrow.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
            }
            level.addFreshEntity(arrow);
            stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(player.getUsedItemHand()));
        }

        BowSoundEffects.playExplosionShoot(level, player.getX(), player.getY(), player.getZ(),
                1.0F / (level.getRandom().nextFloat() * 0.4F + 1.2F) + power * 0.5F);
        // An alloy archer bracer hands back a copy through the projectile event, so shrinking it
        // costs no real ammo.
        if (!player.hasInfiniteMaterials()) {
            ammo.shrink(1);
        }
    }
}
