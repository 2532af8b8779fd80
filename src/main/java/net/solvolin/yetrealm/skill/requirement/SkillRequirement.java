/*
 * Defines a skill requirement: a server-side check against a player plus tooltip lines describing
 * it.
 */
package net.solvolin.yetrealm.skill.requirement;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public interface SkillRequirement {
    boolean isMet(ServerPlayer player);
    
    List<Component> getTooltip();
}
