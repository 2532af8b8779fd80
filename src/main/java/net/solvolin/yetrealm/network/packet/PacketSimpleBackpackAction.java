/*
 * Sends a backpack menu action from the client to the server as a menu id and an action ordinal.
 * The server applies it through SimpleBackpackMenu.handleBackpackAction only under two conditions.
 * The player's open menu must be a SimpleBackpackMenu with that same container id, and the action
 * must not be INVALID.
 */
package net.solvolin.yetrealm.network.packet;

import io.netty.buffer.ByteBuf;

import net.solvolin.yetrealm.gui.SimpleBackpackMenu;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketSimpleBackpackAction(int menuId, SimpleBackpackMenu.BackpackAction action) implements CustomPacketPayload {
    public static final Type<PacketSimpleBackpackAction> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("yetrealm", "simple_backpack_action"));
    public static final StreamCodec<ByteBuf, PacketSimpleBackpackAction> STREAM_CODEC =
            StreamCodec.of(PacketSimpleBackpackAction::write, PacketSimpleBackpackAction::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketSimpleBackpackAction packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The containerId check drops actions aimed at a menu the player has since closed or
            // replaced, so they never reach a different open menu.
            if (!(context.player() instanceof ServerPlayer player)
                    || !(player.containerMenu instanceof SimpleBackpackMenu menu)
                    || menu.containerId != packet.menuId()
                    || packet.action() == SimpleBackpackMenu.BackpackAction.INVALID) {
                return;
            }

            menu.handleBackpackAction(player, packet.action());
        });
    }

    private static void write(ByteBuf raw, PacketSimpleBackpackAction packet) {
        FriendlyByteBuf buf = new FriendlyByteBuf(raw);
        buf.writeVarInt(packet.menuId());
        // The action travels by ordinal, so the BackpackAction order must match on both sides.
        buf.writeVarInt(packet.action().ordinal());
    }

    /**
     * The menu id is read first and then the action, matching write. Any mapping of an unknown
     * ordinal is left to BackpackAction.byOrdinal.
     */
    private static PacketSimpleBackpackAction read(ByteBuf raw) {
        FriendlyByteBuf buf = new FriendlyByteBuf(raw);
        return new PacketSimpleBackpackAction(
                buf.readVarInt(),
                SimpleBackpackMenu.BackpackAction.byOrdinal(buf.readVarInt())
        );
    }
}
