package net.solvolin.yetrealm.network;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.loading.StandInStart;

/**
 * The mod started with the client flag and the client joined to a new singleplayer world of its own (Minecraft's
 * join of the integrated server): the server player and the client's player share the profile, and payloads sent
 * to the server are handled for that server player.
 */
public final class ClientServerPair {
    public final MinecraftServer server;
    public final ServerLevel serverLevel;
    public final ServerPlayer serverPlayer;
    public final ClientLevel clientLevel;
    public final LocalPlayer clientPlayer;
    public final Minecraft minecraft;

    private ClientServerPair() {
        StandInStart.boot(true);
        minecraft = Minecraft.getInstance();
        minecraft.doWorldLoad("pair-" + UUID.randomUUID(), GameType.SURVIVAL, 0L);
        server = minecraft.getSingleplayerServer();
        clientLevel = minecraft.level;
        clientPlayer = minecraft.player;
        serverPlayer = server.getPlayerList().getPlayer(clientPlayer.getUUID());
        serverLevel = serverPlayer.serverLevel();
    }

    public static ClientServerPair join() {
        return new ClientServerPair();
    }

    /** A key press and release as the window reports them. */
    public void pressKey(int key) {
        minecraft.keyboardHandler.keyPress(minecraft.getWindow().getWindow(), key, 0, 1, 0);
        minecraft.keyboardHandler.keyPress(minecraft.getWindow().getWindow(), key, 0, 0, 0);
    }
}
