// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The server's online players, looked up by UUID or name; players join, leave and respawn through it, their data saved per player. */
public class PlayerList {
    private final MinecraftServer server;
    /** In chunks; small by default, as the stand-in generates every chunk around each player (ServerChunkCache.move). */
    private int viewDistance = 2;

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return server.getPlayers(); }
    @Nullable public ServerPlayer getPlayer(UUID id) { return server.getPlayer(id); }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : server.getPlayers()) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /**
     * A player joins: its saved data is read (load), it enters its level, is sent the data packs' contents
     * (OnDatapackSyncEvent for this player) and is logged in (PlayerLoggedInEvent).
     */
    public void placeNewPlayer(ServerPlayer player) {
        load(player);
        server.addPlayer(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: it is logged out (PlayerLoggedOutEvent), saved, and taken out of its level and the list. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        server.removePlayer(player);
    }

    /** Every player leaves (the server stops). */
    public void removeAll() { for (ServerPlayer p : new ArrayList<>(getPlayers())) remove(p); }

    /** The players are sent the reloaded data packs' contents (OnDatapackSyncEvent with no player). */
    public void reloadResources() { NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, null)); }

    /** Reads the player's file in the world's playerdata folder when there is one, then lets mods read theirs (LoadFromFile). */
    @Nullable
    public CompoundTag load(ServerPlayer player) {
        File folder = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).toFile();
        File file = new File(folder, player.getStringUUID() + ".dat");
        CompoundTag tag = null;
        if (file.isFile()) {
            try {
                tag = NbtIo.readCompressed(file.toPath(), NbtAccounter.unlimitedHeap());
                player.load(tag);
            } catch (IOException e) {
                System.err.println("Failed to load player data for " + player.getGameProfile().getName() + ": " + e);
            }
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.LoadFromFile(player, folder, player.getStringUUID()));
        return tag;
    }

    /** Writes the player's file to the world's playerdata folder, then lets mods write theirs (SaveToFile). */
    protected void save(ServerPlayer player) {
        File folder = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).toFile();
        try {
            folder.mkdirs();
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), new File(folder, player.getStringUUID() + ".dat").toPath());
        } catch (IOException e) {
            System.err.println("Failed to save player data for " + player.getGameProfile().getName() + ": " + e);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.SaveToFile(player, folder, player.getStringUUID()));
    }

    /**
     * A dead player (or, with keepAllPlayerData, one coming back from the End) is replaced by a new ServerPlayer at
     * its respawn point: the new one takes over the old one's lasting state (restoreFrom, which posts PlayerEvent.Clone),
     * joins the respawn level, and PlayerRespawnEvent follows.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData) {
        DimensionTransition transition = player.findRespawnPositionAndUseSpawnBlock(keepAllPlayerData, DimensionTransition.DO_NOTHING);
        player.remove(Entity.RemovalReason.KILLED);
        server.removePlayer(player);
        ServerPlayer respawned = new ServerPlayer(server, transition.newLevel(), player.getGameProfile());
        respawned.restoreFrom(player, keepAllPlayerData);
        respawned.setId(player.getId());
        respawned.moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        server.addPlayer(respawned);
        transition.newLevel().addFreshEntity(respawned);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned, keepAllPlayerData));
        return respawned;
    }

    public int getViewDistance() { return viewDistance; }
    public void setViewDistance(int chunks) { this.viewDistance = chunks; }

    private final java.util.Set<UUID> ops = new java.util.HashSet<>();
    public void op(com.mojang.authlib.GameProfile profile) { ops.add(profile.getId()); }
    public void deop(com.mojang.authlib.GameProfile profile) { ops.remove(profile.getId()); }
    public boolean isOp(com.mojang.authlib.GameProfile profile) { return ops.contains(profile.getId()); }
}
