// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server's online players, looked up by UUID or name. */
public class PlayerList {
    private final MinecraftServer server;
    private int viewDistance = 10;

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return server.getPlayers(); }
    @Nullable public ServerPlayer getPlayer(UUID id) { return server.getPlayer(id); }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : server.getPlayers()) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public int getViewDistance() { return viewDistance; }
    public void setViewDistance(int chunks) { this.viewDistance = chunks; }

    private final java.util.Set<UUID> ops = new java.util.HashSet<>();
    public void op(com.mojang.authlib.GameProfile profile) { ops.add(profile.getId()); }
    public void deop(com.mojang.authlib.GameProfile profile) { ops.remove(profile.getId()); }
    public boolean isOp(com.mojang.authlib.GameProfile profile) { return ops.contains(profile.getId()); }
}
