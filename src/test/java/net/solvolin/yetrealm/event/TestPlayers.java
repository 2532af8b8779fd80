package net.solvolin.yetrealm.event;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A server player in a fresh stand-in overworld. */
final class TestPlayers {
    private TestPlayers() {}

    static ServerPlayer create() {
        MinecraftServer server = new MinecraftServer(RegistryAccess.create(), Path.of("build", "test-world"), 0L);
        ServerLevel level = server.overworld();
        return new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "tester"));
    }
}
