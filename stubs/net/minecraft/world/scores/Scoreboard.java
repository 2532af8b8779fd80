// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

/** Teams by name, and which team each entry belongs to (at most one). */
public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    @Nullable public PlayerTeam getPlayerTeam(String teamName) { return teamsByName.get(teamName); }

    /**
     * Unlike Minecraft's Scoreboard, adding or removing a team here calls no onTeamAdded or
     * onTeamRemoved hook. Any scoreboard that broadcasts or saves on those hooks learns nothing of
     * the change.
     */
    public PlayerTeam addPlayerTeam(String teamName) {
        if (teamsByName.containsKey(teamName)) throw new IllegalArgumentException("A team with the name '" + teamName + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, teamName);
        teamsByName.put(teamName, team);
        return team;
    }

    public void removePlayerTeam(PlayerTeam team) {
        teamsByName.remove(team.getName());
        for (String player : team.getPlayers()) teamsByPlayer.remove(player);
    }

    public boolean addPlayerToTeam(String playerName, PlayerTeam team) {
        if (getPlayersTeam(playerName) != null) removePlayerFromTeam(playerName);
        teamsByPlayer.put(playerName, team);
        return team.getPlayers().add(playerName);
    }

    public boolean removePlayerFromTeam(String playerName) {
        PlayerTeam team = getPlayersTeam(playerName);
        if (team == null) return false;
        removePlayerFromTeam(playerName, team);
        return true;
    }

    public void removePlayerFromTeam(String playerName, PlayerTeam team) {
        if (getPlayersTeam(playerName) != team) throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        teamsByPlayer.remove(playerName);
        team.getPlayers().remove(playerName);
    }

    @Nullable public PlayerTeam getPlayersTeam(String playerName) { return teamsByPlayer.get(playerName); }

    public Collection<PlayerTeam> getPlayerTeams() { return teamsByName.values(); }
}
