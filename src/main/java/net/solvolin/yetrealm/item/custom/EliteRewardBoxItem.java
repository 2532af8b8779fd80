/*
 * Defines a reward box that is opened through a server-side call instead of the normal use action.
 * openFromPacket checks the held stack and the cooldown, then asks EliteRewardBoxManager for
 * rewards once per box. It consumes the boxes unless the player is in instant-build mode, and
 * gives each reward to the player or drops it at their feet. Last, it applies a short cooldown,
 * records a use stat, swings the hand and plays a sound.
 */
package net.solvolin.yetrealm.item.custom;

import java.util.ArrayList;
import java.util.List;

import net.solvolin.yetrealm.lootbox.EliteRewardBoxManager;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class EliteRewardBoxItem extends Item {
    /**
     * Four ticks must pass between openings, which limits how quickly repeated requests can open
     * boxes.
     */
    private static final int OPEN_COOLDOWN_TICKS = 4;

    private final ResourceLocation rewardDefinitionId;

    public EliteRewardBoxItem(Properties properties, ResourceLocation rewardDefinitionId) {
        super(properties);
        this.rewardDefinitionId = rewardDefinitionId;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        // This only reports success so the hand action plays; nothing is opened or consumed here.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(usedHand), level.isClientSide());
    }

    /**
     * With openStack true the whole held stack opens at once; with false, one box opens. The hand
     * is read again here, so a request for a hand that no longer holds a box does nothing.
     */
    public static void openFromPacket(ServerPlayer player, InteractionHand hand, boolean openStack) {
        ItemStack heldStack = player.getItemInHand(hand);
        if (heldStack.isEmpty() || !(heldStack.getItem() instanceof EliteRewardBoxItem rewardBoxItem)) {
            return;
        }

        if (player.getCooldowns().isOnCooldown(rewardBoxItem)) {
            return;
        }

        // Opening a stack of 16 generates rewards 16 times and shrinks the stack by 16.
        int boxesToOpen = openStack ? heldStack.getCount() : 1;
        if (boxesToOpen <= 0) {
            return;
        }

        // All rewards are generated before the stack shrinks and before any reward is handed out.
        List<ItemStack> rewards = new ArrayList<>();
        for (int i = 0; i < boxesToOpen; i++) {
            rewards.addAll(EliteRewardBoxManager.generateRewards(player, rewardBoxItem.rewardDefinitionId));
        }

        if (!player.getAbilities().instabuild) {
            heldStack.shrink(boxesToOpen);
        }

        for (ItemStack reward : rewards) {
            giveOrDropReward(player, reward);
        }

        player.getCooldowns().addCooldown(rewardBoxItem, OPEN_COOLDOWN_TICKS);
        player.awardStat(Stats.ITEM_USED.get(rewardBoxItem), boxesToOpen);
        // Passing true also sends the swing to the opener's own client.
        player.swing(hand, true);
        // A null player sends the sound to every nearby player, including the opener. Bulk opening
        // plays at the lower pitch of 0.9 instead of 1.05.
        player.level().playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.CHEST_OPEN,
                SoundSource.PLAYERS,
                0.8F,
                openStack ? 0.9F : 1.05F
        );
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("tooltip.yetrealm.elite_box.open").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.yetrealm.elite_box.bulk").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * A copy is inserted, so the generated stack itself is left unchanged. addItem shrinks the
     * copy by the amount that fit. Any remainder is dropped with no pickup delay and with this
     * player set as its target.
     */
    private static void giveOrDropReward(ServerPlayer player, ItemStack reward) {
        ItemStack toGive = reward.copy();
        player.addItem(toGive);
        if (!toGive.isEmpty()) {
            ItemEntity dropped = player.drop(toGive, false);
            if (dropped != null) {
                dropped.setNoPickUpDelay();
                dropped.setTarget(player.getUUID());
            }
        }
    }
}
