/*
 * Charges a fixed count of one item per level; the level argument does not change the amount.
 * canAfford sums matching stacks in the player's main inventory list. pay shrinks those stacks in
 * slot order until the count is taken. pay does not recheck the total, so without a prior
 * canAfford it takes only what it finds. refund returns half the count, rounded down, to the
 * inventory, or drops it at the player when it does not fit.
 */
package net.solvolin.yetrealm.skill.cost;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// 按数量消耗物品
public class ItemSkillCost implements SkillCost {
    private final Item item;
    // 每一级技能点需要的物品数量
    private final int countPerLevel;

    public ItemSkillCost(Item item, int countPerLevel) {
        this.item = item;
        this.countPerLevel = countPerLevel;
    }

    @Override
    public boolean canAfford(ServerPlayer player, int level) {
        int required = getRequiredCount();
        // Only the main items list is counted, not armor or offhand slots. Items are compared by
        // identity, so stack components are ignored.
        return player.getInventory().items.stream().filter(s -> s.getItem() == this.item).mapToInt(ItemStack::getCount).sum() >= required;
    }

    @Override
    public void pay(ServerPlayer player, int level) {
        int remaining = getRequiredCount();
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            ItemStack stack = player.getInventory().items.get(i);
            if (stack.getItem() == this.item) {
                // Example: if 10 are needed and the stacks hold 4 then 8, the loop takes 4, then
                // 6, leaving 2 in the second stack.
                int take = Math.min(stack.getCount(), remaining);
                stack.shrink(take);
                remaining -= take;
                if (remaining <= 0) break;
            }
        }
    }

    @Override
    public void refund(ServerPlayer player, int level) {
        int paid = getRequiredCount();
        // 洗点时返还一半的物品（向下取整），如果 paid 为 1，则返还 0
        int refundCount = paid / 2;
        if (refundCount > 0) {
            ItemStack stack = new ItemStack(this.item, refundCount);
            // Whatever add could not place is dropped at the player rather than lost.
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
    }

    @Override
    public List<Component> getTooltip(int level) {
        int required = getRequiredCount();
        return List.of(Component.translatable("tooltip.yetrealm.skill.cost.item", required, this.item.getDescription())
                .withStyle(ChatFormatting.GOLD));
    }

    // 每级需要扣除的物品数量
    private int getRequiredCount() {
        // 恒定消耗
        return this.countPerLevel;
    }
}
