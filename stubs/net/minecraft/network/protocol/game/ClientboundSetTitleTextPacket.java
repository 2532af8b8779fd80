// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Tells the client to show this title text. */
public record ClientboundSetTitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
    public Component getText() { return text; }
}
