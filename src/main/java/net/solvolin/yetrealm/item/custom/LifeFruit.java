/*
 * Implements an always-edible food that permanently raises a player's max health by 2 per fruit,
 * up to 5 fruits. The count lives in a player data attachment: sanitizeFruitCount clamps it
 * whenever it is read, and updateMaxHealth rebuilds a single max-health modifier from it. use
 * decides whether eating may start, and finishUsingItem does the increment on the server when
 * eating ends. At the cap, both methods instead restore a missing modifier or refuse with a
 * message.
 */
package net.solvolin.yetrealm.item.custom;

import java.util.List;

import net.solvolin.yetrealm.attachment.ModAttachments;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class LifeFruit extends Item {
    /**
     * One fixed modifier id, so the whole bonus is always a single modifier that can be found,
     * replaced or detected as missing.
     */
    public static final ResourceLocation HEALTH_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "life_fruit_health_boost"
    );
    /**
     * The cap applies to the stored count and to the modifier size, and it appears in the refusal
     * message.
     */
    public static final int MAX_ALLOWED = 5;
    public static final double HEALTH_PER_FRUIT = 2.0;

    public LifeFruit() {
        // Always edible, so the fruit can be eaten even when the hunger bar is full.
        super(new Properties()
                .food(new FoodProperties.Builder()
                        .nutrition(20)
                        .saturationModifier(1.0f)
                        .alwaysEdible()
                        .build()));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        int currentCount = sanitizeFruitCount(player);

        // Below the cap, normal eating begins; the fruit is only counted in finishUsingItem.
        if (currentCount < MAX_ALLOWED) {
            return super.use(level, player, usedHand);
        }

        // At the cap no eating starts. This check runs on both sides and picks the result: success
        // when the bonus is being restored, failure otherwise. Messages and attribute changes
        // happen only on the server.
        boolean missingModifier = isHealthModifierMissing(player);
        if (!level.isClientSide) {
            if (missingModifier) {
                updateMaxHealth(player, currentCount);
                player.displayClientMessage(
                        Component.translatable("message.yetrealm.life_fruit.restored")
                                .withStyle(ChatFormatting.YELLOW),
                        true
                );
            } else {
                player.displayClientMessage(
                        Component.translatable("message.yetrealm.life_fruit.max", MAX_ALLOWED)
                                .withStyle(ChatFormatting.RED),
                        true
                );
            }
        }

        return missingModifier
                ? InteractionResultHolder.sidedSuccess(stack, level.isClientSide())
                : InteractionResultHolder.fail(stack);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide && entity instanceof Player player) {
            int currentCount = sanitizeFruitCount(player);
            // If the count is at the cap when eating ends, the same restore-or-refuse handling as
            // in use runs. The stack is then returned unchanged and the base food handling is
            // skipped.
            if (currentCount >= MAX_ALLOWED) {
                if (isHealthModifierMissing(player)) {
                    updateMaxHealth(player, currentCount);
                    player.displayClientMessage(
                            Component.translatable("message.yetrealm.life_fruit.restored")
                                    .withStyle(ChatFormatting.YELLOW),
                            true
                    );
                } else {
                    player.displayClientMessage(
                            Component.translatable("message.yetrealm.life_fruit.max", MAX_ALLOWED)
                                    .withStyle(ChatFormatting.RED),
                            true
                    );
                }
                return stack;
            }

            int newCount = currentCount + 1;
            // The new count is stored before the modifier is rebuilt from it.
            player.setData(ModAttachments.MAX_HEALTH_FRUITS, newCount);

            updateMaxHealth(player, newCount);
            // Healing after the max-health increase lets the extra 2 points fill the newly added
            // capacity.
            player.heal((float)HEALTH_PER_FRUIT);

            player.displayClientMessage(
                    Component.translatable("message.yetrealm.life_fruit.success", newCount, MAX_ALLOWED)
                            .withStyle(ChatFormatting.GREEN),
                    true
            );
        }

        // Reached on both sides and for non-player entities, and applies the base food handling.
        return super.finishUsingItem(stack, level, entity);
    }

    private static int sanitizeFruitCount(Player player) {
        int currentCount = player.getData(ModAttachments.MAX_HEALTH_FRUITS);
        // Counts above the cap are clamped and written back, e.g. a stored 7 becomes 5; lower
        // counts are returned as they are.
        if (currentCount > MAX_ALLOWED) {
            currentCount = MAX_ALLOWED;
            player.setData(ModAttachments.MAX_HEALTH_FRUITS, currentCount);
        }
        return currentCount;
    }

    private static boolean isHealthModifierMissing(Player player) {
        AttributeInstance healthAttribute = player.getAttribute(Attributes.MAX_HEALTH);
        // False when the player has no max-health attribute, so no restore is attempted in that
        // case.
        return healthAttribute != null && healthAttribute.getModifier(HEALTH_MODIFIER_ID) == null;
    }

    public static void updateMaxHealth(Player player, int fruitCount) {
        AttributeInstance healthAttribute = player.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttribute == null) {
            return;
        }

        // Removing first means repeated calls never stack: the modifier always matches the current
        // count.
        healthAttribute.removeModifier(HEALTH_MODIFIER_ID);
        int validCount = Math.min(fruitCount, MAX_ALLOWED);
        if (validCount > 0) {
            // Example: 3 fruits give 3 * 2 = +6 max health as a flat addition; a count of 0 or
            // less leaves no modifier at all.
            double amount = validCount * HEALTH_PER_FRUIT;
            // Added as a permanent modifier, so it is saved with the player.
            healthAttribute.addPermanentModifier(new AttributeModifier(
                    HEALTH_MODIFIER_ID,
                    amount,
                    AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            List<Component> tooltipComponents,
            TooltipFlag tooltipFlag
    ) {
        // The fruit's description line goes before any lines the base item adds.
        tooltipComponents.add(Component.translatable("tooltip.yetrealm.life_fruit"));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
