// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's copy of a level: a Level with isClientSide set. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, registryAccess, true);
    }

    private final net.minecraft.world.scores.Scoreboard scoreboard = new net.minecraft.world.scores.Scoreboard();

    /** The client's own scoreboard (teams it was told about or made). */
    public net.minecraft.world.scores.Scoreboard getScoreboard() { return scoreboard; }

    /** Every entity the client would draw this frame. */
    public Iterable<net.minecraft.world.entity.Entity> entitiesForRendering() { return getAllEntities(); }
}
