package net.solvolin.yetrealm.skill.cost;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

//
// 定义解锁技能所需的资源
//
public interface SkillCost {
    // 检查玩家是否有足够的资源来解锁指定等级的技能
    boolean canAfford(ServerPlayer player, int level);

    // 扣除资源
    void pay(ServerPlayer player, int level);

    // 退还资源
    void refund(ServerPlayer player, int level);

    // 获取悬浮提示信息
    List<Component> getTooltip(int level);
}
