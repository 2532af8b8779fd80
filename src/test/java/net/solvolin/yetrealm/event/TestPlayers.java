/*
 * Builds a new server and places a player at (0.5, 64, 0.5) in a chosen level, so each test works
 * on its own server.
 */
package net.solvolin.yetrealm.event;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInStart;

/** A started mod and a server player standing in a fresh stand-in overworld. */
final class TestPlayers {
    private TestPlayers() {}

    /**
     * Boots the mod, then makes a server whose save directory under build has a random UUID name,
     * so servers from separate calls don't share a directory.
     */
    static ServerPlayer create() {
        StandInStart.boot(false);
        MinecraftServer server = new MinecraftServer(RegistryAccess.create(), Path.of("build", "test-world-" + UUID.randomUUID()), 0L);
        return join(server, server.overworld());
    }

    /**
     * The position is set before placeNewPlayer so the player joins at that spot. Each player gets
     * a random UUID under the same name, so several can join one server.
     */
    static ServerPlayer join(MinecraftServer server, ServerLevel level) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "tester"));
        player.moveTo(0.5D, 64.0D, 0.5D);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }
}
