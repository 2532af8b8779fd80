package net.solvolin.yetrealm.network;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.StandInStart;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The mod started with the client flag, a stand-in server with one player, and the client joined
 * to it in-process: the client's player has the same profile, and payloads sent to the server are
 * handled for that server player.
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
        server = new MinecraftServer(RegistryAccess.create(), Path.of("build", "test-world-net"), 0L);
        serverLevel = server.overworld();
        GameProfile profile = new GameProfile(UUID.randomUUID(), "tester");
        clientLevel = new ClientLevel(Level.OVERWORLD, server.registryAccess());
        clientPlayer = new LocalPlayer(clientLevel, profile);
        minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        minecraft.level = clientLevel;
        minecraft.player = clientPlayer;
        minecraft.gameMode = new MultiPlayerGameMode();
        minecraft.setSingleplayerServer(server);
        serverPlayer = new ServerPlayer(server, serverLevel, profile);
        server.addPlayer(serverPlayer);
        NetworkRegistry.serverPlayer = () -> serverPlayer;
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
