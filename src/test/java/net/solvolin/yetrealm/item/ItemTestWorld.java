/*
 * Builds the world every item test starts from. It calls StandInStart.boot, makes a
 * MinecraftServer over the given directory, takes its overworld, and places a player named tester
 * at (0.5, 64, 0.5), added to both the level and the server.
 */
package net.solvolin.yetrealm.item;

import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInStart;

/**
 * A started mod, a fresh stand-in server with its overworld, and a player standing in it.
 */
final class ItemTestWorld {
    final MinecraftServer server;
    final ServerLevel level;
    final ServerPlayer player;

    ItemTestWorld(Path directory) {
        StandInStart.boot(false);
        this.server = new MinecraftServer(RegistryAccess.create(), directory, 42L);
        this.level = this.server.overworld();
        this.player = new ServerPlayer(this.server, this.level, new GameProfile(UUID.randomUUID(), "tester"));
        // The position is set before the player is added, so it enters the level at that spot.
        this.player.setPos(0.5D, 64.0D, 0.5D);
        this.level.addFreshEntity(this.player);
        this.server.addPlayer(this.player);
    }

    /**
     * Reads the player's current block position each call, so after the player moves or lands it
     * gives the new spot, as FlippersTest relies on.
     */
    BlockPos feet() {
        return this.player.blockPosition();
    }
}
