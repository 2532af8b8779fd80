// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.network.protocol.game;

/**
 * The client side of the game connection.
 */
public interface ClientGamePacketListener {
}
