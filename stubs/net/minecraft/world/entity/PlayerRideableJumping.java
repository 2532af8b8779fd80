// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity;

/** A mount the player can make jump (horses, camels). */
public interface PlayerRideableJumping {
    default boolean canJump() { return true; }
}
