/*
 * Charges a fixed number of experience points per level, ignoring the level argument in every
 * method. canAfford rebuilds the player's total points from the current level and progress bar
 * using the per-level formula in getXpNeededForLevel. pay deducts by passing a negative amount to
 * giveExperiencePoints, and refund gives back half, rounded down.
 */
package net.solvolin.yetrealm.skill.cost;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class XpSkillCost implements SkillCost {
    private final int amountPerLevel; // 每级消耗的经验值

    public XpSkillCost(int amountPerLevel) {
        this.amountPerLevel = amountPerLevel;
    }

    @Override
    public boolean canAfford(ServerPlayer player, int level) {
        // 玩家必须拥有足够的总经验值
        return getPlayerTotalXp(player) >= this.amountPerLevel;
    }

    @Override
    public void pay(ServerPlayer player, int level) {
        // 将负数传递给 giveExperiencePoints 即可扣除经验
        player.giveExperiencePoints(-this.amountPerLevel);
    }

    @Override
    public void refund(ServerPlayer player, int level) {
        // Example: a cost of 5 refunds 2, and a cost of 1 refunds nothing.
        int refundAmount = this.amountPerLevel / 2;
        if (refundAmount > 0) {
            player.giveExperiencePoints(refundAmount);
        }
    }

    @Override
    public List<Component> getTooltip(int level) {
        return List.of(Component.translatable("tooltip.yetrealm.skill.cost.xp", this.amountPerLevel)
                .withStyle(ChatFormatting.GREEN));
    }

    // 计算玩家当前拥有的总经验值
    private int getPlayerTotalXp(ServerPlayer player) {
        int currentLevel = player.experienceLevel;
        int total = 0;

        //计算从 0 级到当前等级的基础累计经验
        for (int i = 0; i < currentLevel; i++) {
            total += getXpNeededForLevel(i);
        }
        // 加上当前等级当前所占的百分比进度
        total += (int) (player.experienceProgress * getXpNeededForLevel(currentLevel));

        return total;
    }

    // Minecraft 原版获取单级升级所需经验值的公式
    private int getXpNeededForLevel(int level) {
        if (level >= 30) {
            // Example: level 30 needs 112 points to reach 31, and level 31 needs 121. Below 15,
            // level 14 needs 35.
            return 112 + (level - 30) * 9;
        } else if (level >= 15) {
            return 37 + (level - 15) * 5;
        } else {
            return 7 + level * 2;
        }
    }
}
