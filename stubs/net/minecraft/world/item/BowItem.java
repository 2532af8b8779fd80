// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A bow: drawn while used, fired on release. Draw power follows the vanilla curve.
 */
public class BowItem extends ProjectileWeaponItem {
    public static final int MAX_DRAW_DURATION = 20;

    public BowItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * (t^2 + 2t) / 3 with t = ticks / 20, capped at 1: 10 ticks give 0.4167, 20 or more give 1.
     */
    public static float getPowerForTime(int charge) {
        float time = charge / 20.0F;
        time = (time * time + time * 2.0F) / 3.0F;
        return Math.min(time, 1.0F);
    }

    public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) {
        return 72000;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    /**
     * Drawing starts only with ammunition at hand, or in creative.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        boolean hasAmmo = !player.getProjectile(stack).isEmpty();
        if (!player.hasInfiniteMaterials() && !hasAmmo) {
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }
}
