package net.solvolin.yetrealm.core;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInStart;

/** The started mod plus a fresh stand-in server (its data packs loaded) in its own world folder. */
public final class TestWorld {
    private TestWorld() {}

    public static MinecraftServer server() {
        try {
            return server(Files.createTempDirectory("yetrealm-world"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static MinecraftServer server(Path worldFolder) {
        StandInStart.boot(false);
        return new MinecraftServer(RegistryAccess.create(), worldFolder, 0L);
    }

    /** A new player that has joined the server (through its player list): at the overworld's spawn, on the ground at (0, 63, 0). */
    public static ServerPlayer player(MinecraftServer server) {
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "tester"));
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }
}
