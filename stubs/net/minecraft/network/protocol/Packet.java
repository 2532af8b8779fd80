// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.network.protocol;

/**
 * A packet sent over a connection to a listener of type T. The stand-in delivers nothing; a
 * connection records what it was asked to send.
 */
public interface Packet<T> {
}
