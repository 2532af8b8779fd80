// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): plain event object, only the members the mod calls.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Posted around one player's tick, on both sides. */
public abstract class PlayerTickEvent extends PlayerEvent {
    protected PlayerTickEvent(Player player) { super(player); }

    /** Before the tick. */
    public static class Pre extends PlayerTickEvent {
        public Pre(Player player) { super(player); }
    }

    /** After the tick. */
    public static class Post extends PlayerTickEvent {
        public Post(Player player) { super(player); }
    }
}
