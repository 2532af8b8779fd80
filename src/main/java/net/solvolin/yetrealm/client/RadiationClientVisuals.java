/*
 * Each tick, marks every living entity the client renders that has the radiation effect: it forces
 * the entity's glow tag on and moves its scoreboard name into one of two local teams whose color
 * tints the glow. Below radiation level 3 that team is dark green; from level 3 up it is green.
 * The entity's first team and glow tag are saved. Once the effect is gone, or clear is called, the
 * entity leaves the managed team, rejoins its saved team if that still exists, and gets its glow
 * tag back. With no level, the saved state is dropped.
 */
package net.solvolin.yetrealm.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.solvolin.yetrealm.effect.ModEffects;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * 客户端辐射可视效果：给辐射实体染上辐射团队颜色并强制 Glow 外框。
 */
public final class RadiationClientVisuals {

    /**
     * Saved for names that had no team, or were already in a managed team; the restore step
     * rejoins nothing for it.
     */
    private static final String NO_TEAM = "";
    private static final String DARK_GREEN_TEAM = "ne_rad_dg";
    private static final String GREEN_TEAM = "ne_rad_g";
    /**
     * Teams this class creates; a name found in one of these is never saved as its original team.
     */
    private static final Set<String> MANAGED_TEAMS = Set.of(DARK_GREEN_TEAM, GREEN_TEAM);
    /**
     * Scoreboard name to the team it held before radiation, saved once per name until restored.
     */
    private static final Map<String, String> ORIGINAL_TEAMS = new HashMap<>();
    /**
     * Entity id to its glow tag before radiation, saved once per id until restored.
     */
    private static final Map<Integer, Boolean> ORIGINAL_GLOWING = new HashMap<>();

    private RadiationClientVisuals() {
    }

    public static void tick(Minecraft minecraft) {
        ClientLevel level = minecraft.level;
        // With no level, the saved state is discarded without any restoring.
        if (level == null) {
            ORIGINAL_TEAMS.clear();
            ORIGINAL_GLOWING.clear();
            return;
        }

        Scoreboard scoreboard = level.getScoreboard();
        // Names and ids seen with radiation this tick; anything saved but missing from these sets
        // is restored at the end.
        Set<String> activeEntries = new HashSet<>();
        Set<Integer> activeGlowingEntities = new HashSet<>();

        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity living)) {
                continue;
            }

            MobEffectInstance radiation = living.getEffect(ModEffects.RADIATION);
            if (radiation == null) {
                continue;
            }

            String scoreboardName = living.getScoreboardName();
            activeEntries.add(scoreboardName);
            activeGlowingEntities.add(living.getId());
            // computeIfAbsent keeps the value from before the first forced glow, so later ticks
            // never save the forced true.
            ORIGINAL_GLOWING.computeIfAbsent(living.getId(), key -> living.hasGlowingTag());

            // The tag is written only when the entity is not already glowing.
            if (!living.isCurrentlyGlowing()) {
                living.setGlowingTag(true);
            }

            // The amplifier starts at zero, so the level is amplifier + 1: amplifier 2 gives level
            // 3 and the green team, while 0 or 1 give dark green.
            PlayerTeam desiredTeam = getRadiationTeam(scoreboard, radiation.getAmplifier() + 1);
            if (desiredTeam == null) {
                continue;
            }

            PlayerTeam currentTeam = scoreboard.getPlayersTeam(scoreboardName);
            if (currentTeam == desiredTeam) {
                continue;
            }

            // Saved once per name, so moving between the two managed teams as the level changes
            // keeps the first non-managed team.
            ORIGINAL_TEAMS.computeIfAbsent(scoreboardName, key -> {
                if (currentTeam == null || isManagedTeam(currentTeam)) {
                    return NO_TEAM;
                }
                return currentTeam.getName();
            });

            // Leaves its current team before joining the desired one.
            if (currentTeam != null) {
                scoreboard.removePlayerFromTeam(scoreboardName, currentTeam);
            }
            scoreboard.addPlayerToTeam(scoreboardName, desiredTeam);
        }

        restoreInactiveEntries(level, scoreboard, activeEntries, activeGlowingEntities);
    }

    /**
     * Restores every entry by passing empty active sets, then empties both maps, including entries
     * the restore could not reach.
     */
    public static void clear(Minecraft minecraft) {
        ClientLevel level = minecraft.level;
        if (level != null) {
            restoreInactiveEntries(level, level.getScoreboard(), Set.of(), Set.of());
        }

        ORIGINAL_TEAMS.clear();
        ORIGINAL_GLOWING.clear();
    }

    private static void restoreInactiveEntries(ClientLevel level,
                                               Scoreboard scoreboard,
                                               Set<String> activeEntries,
                                               Set<Integer> activeGlowingEntities) {
        // No saved teams still needs the glow pass, because team and glow records are kept apart.
        if (ORIGINAL_TEAMS.isEmpty()) {
            restoreInactiveGlow(level, activeGlowingEntities);
            return;
        }

        // Iterates over a copy because entries are removed from ORIGINAL_TEAMS inside the loop.
        for (String scoreboardName : Set.copyOf(ORIGINAL_TEAMS.keySet())) {
            if (activeEntries.contains(scoreboardName)) {
                continue;
            }

            PlayerTeam currentTeam = scoreboard.getPlayersTeam(scoreboardName);
            // Only a managed team is left; if the name was moved into some other team meanwhile,
            // that team is kept.
            if (isManagedTeam(currentTeam)) {
                scoreboard.removePlayerFromTeam(scoreboardName, currentTeam);
            }

            String originalTeamName = ORIGINAL_TEAMS.remove(scoreboardName);
            if (originalTeamName == null || originalTeamName.isEmpty()) {
                continue;
            }

            // If the saved team no longer exists, the name stays without a team.
            PlayerTeam originalTeam = scoreboard.getPlayerTeam(originalTeamName);
            if (originalTeam != null) {
                scoreboard.addPlayerToTeam(scoreboardName, originalTeam);
            }
        }

        restoreInactiveGlow(level, activeGlowingEntities);
    }

    private static void restoreInactiveGlow(ClientLevel level, Set<Integer> activeGlowingEntities) {
        if (ORIGINAL_GLOWING.isEmpty()) {
            return;
        }

        // Copy for the same reason: entries are removed during the loop.
        for (Integer entityId : Set.copyOf(ORIGINAL_GLOWING.keySet())) {
            if (activeGlowingEntities.contains(entityId)) {
                continue;
            }

            Boolean originalGlowing = ORIGINAL_GLOWING.remove(entityId);
            if (originalGlowing == null) {
                continue;
            }

            // If the entity is no longer in the level, its saved value is dropped without being
            // applied.
            Entity entity = level.getEntity(entityId);
            if (entity instanceof LivingEntity living) {
                // Only the entity's own tag is restored; the vanilla Glowing effect glows without it.
                living.setGlowingTag(originalGlowing);
            }
        }
    }

    private static PlayerTeam getRadiationTeam(Scoreboard scoreboard, int radiationLevel) {
        if (radiationLevel >= 3) {
            return ensureTeam(scoreboard, GREEN_TEAM, ChatFormatting.GREEN);
        }
        return ensureTeam(scoreboard, DARK_GREEN_TEAM, ChatFormatting.DARK_GREEN);
    }

    /**
     * Creates the team when it is missing and resets its color whenever it differs, so the color
     * is corrected on every tick that uses the team.
     */
    private static PlayerTeam ensureTeam(Scoreboard scoreboard, String teamName, ChatFormatting color) {
        PlayerTeam team = scoreboard.getPlayerTeam(teamName);
        if (team == null) {
            team = scoreboard.addPlayerTeam(teamName);
        }

        if (team != null && team.getColor() != color) {
            team.setColor(color);
        }

        return team;
    }

    private static boolean isManagedTeam(PlayerTeam team) {
        return team != null && MANAGED_TEAMS.contains(team.getName());
    }
}
