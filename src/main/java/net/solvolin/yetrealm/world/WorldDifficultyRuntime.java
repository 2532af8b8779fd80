/*
 * Holds two process-wide concurrent maps: world creations awaiting completion, keyed by a string
 * and tagged with a screen token, and the settings cached for each running server instance.
 */
package net.solvolin.yetrealm.world;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

public final class WorldDifficultyRuntime {
	public static final Map<String, PendingCreation> PENDING_WORLD_CREATIONS = new ConcurrentHashMap<>();
	public static final Map<MinecraftServer, WorldDifficultySettings> SERVER_WORLD_SETTINGS = new ConcurrentHashMap<>();

	private WorldDifficultyRuntime() {
	}

	public record PendingCreation(UUID screenToken, WorldDifficultySettings settings) {
	}
}
