// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

/**
 * Tells the client to open the written book held in the hand.
 */
public record ClientboundOpenBookPacket(InteractionHand hand) implements Packet<ClientGamePacketListener> {
    public InteractionHand getHand() {
        return this.hand;
    }
}
