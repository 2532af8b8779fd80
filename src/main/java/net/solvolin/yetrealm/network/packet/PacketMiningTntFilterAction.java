/*
 * Carries a client request to add or remove one block id in the filter of an open mining TNT
 * filter menu. The codec sends the menu id and the action as var-ints and the block id as a
 * resource location; decoding maps unknown action numbers to INVALID. The server acts only when
 * the player's current menu is that filter menu with the same container id, then calls the menu's
 * add or remove method.
 */
package net.solvolin.yetrealm.network.packet;

import io.netty.buffer.ByteBuf;

import net.solvolin.yetrealm.gui.MiningTntFilterMenu;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketMiningTntFilterAction(
        int menuId,
        Action action,
        ResourceLocation blockId
) implements CustomPacketPayload {
    public static final Type<PacketMiningTntFilterAction> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("yetrealm", "mining_tnt_filter_action"));
    public static final StreamCodec<ByteBuf, PacketMiningTntFilterAction> STREAM_CODEC =
            StreamCodec.of(PacketMiningTntFilterAction::write, PacketMiningTntFilterAction::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketMiningTntFilterAction packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Every check here drops the packet silently, so a stale menu id or an INVALID action
            // does nothing.
            if (!(context.player() instanceof ServerPlayer player)
                    || !(player.containerMenu instanceof MiningTntFilterMenu menu)
                    || menu.containerId != packet.menuId()
                    || packet.action() == Action.INVALID) {
                return;
            }

            switch (packet.action()) {
                case ADD -> menu.addFilterBlock(player, packet.blockId());
                case REMOVE -> menu.removeFilterBlock(player, packet.blockId());
                default -> {
                    // Only add and remove are handled.
                }
            }
        });
    }

    private static void write(ByteBuf raw, PacketMiningTntFilterAction packet) {
        FriendlyByteBuf buf = new FriendlyByteBuf(raw);
        buf.writeVarInt(packet.menuId());
        // The action travels by ordinal, so both sides must share the enum's order. Inserting a
        // constant would shift the numbers already in use.
        buf.writeVarInt(packet.action().ordinal());
        buf.writeResourceLocation(packet.blockId());
    }

    private static PacketMiningTntFilterAction read(ByteBuf raw) {
        FriendlyByteBuf buf = new FriendlyByteBuf(raw);
        // Fields are read in the same order that write puts them.
        return new PacketMiningTntFilterAction(
                buf.readVarInt(),
                Action.byOrdinal(buf.readVarInt()),
                buf.readResourceLocation()
        );
    }

    /**
     * INVALID stands for any number byOrdinal cannot map; an incoming 2 also decodes to it.
     */
    public enum Action {
        ADD,
        REMOVE,
        INVALID;

        public static Action byOrdinal(int ordinal) {
            Action[] values = values();
            // The range check lets a mismatched number decode without throwing. With three
            // constants, 0 gives ADD, 1 gives REMOVE, and -1 or 7 give INVALID.
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : INVALID;
        }
    }
}
