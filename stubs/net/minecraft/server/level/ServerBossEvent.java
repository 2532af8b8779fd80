// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;

/** A server boss bar with the set of players who see it. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(Mth.createInsecureUUID(), name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) { this.players.add(player); }
    public void removePlayer(ServerPlayer player) { this.players.remove(player); }
    public void removeAllPlayers() { this.players.clear(); }
    public Collection<ServerPlayer> getPlayers() { return Collections.unmodifiableSet(this.players); }
    public boolean isVisible() { return this.visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
}
