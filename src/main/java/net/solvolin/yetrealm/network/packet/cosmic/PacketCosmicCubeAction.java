/*
 * Serverbound request that asks the sender's open cosmic cube menu to perform one Action. It
 * carries an item id, a variant id, a slot index and free text, and each action reads only the
 * fields it needs. handle runs the work on the main thread. It checks the sender, the menu's
 * container id, stillValid and tryAcceptClientRequest at the current game time, then calls exactly
 * one CosmicCubeMenu method. The codec writes the action as its enum ordinal and reads it back
 * through byOrdinal, so both sides must share the same enum order.
 */
package net.solvolin.yetrealm.network.packet.cosmic;

import io.netty.buffer.ByteBuf;

import net.solvolin.yetrealm.gui.CosmicCubeMenu;
import net.solvolin.yetrealm.network.packet.PacketCodecLimits;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketCosmicCubeAction(int menuId, Action action, String itemId, String variantId, int slotIndex,
                                     String text) implements CustomPacketPayload {
    public static final Type<PacketCosmicCubeAction> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "cosmic_cube_action")
    );
    /**
     * The codec works on a raw ByteBuf, so write and read wrap it in FriendlyByteBuf to get the
     * var-int and bounded-string helpers.
     */
    public static final StreamCodec<ByteBuf, PacketCosmicCubeAction> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> write(buffer, packet),
            PacketCosmicCubeAction::read
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketCosmicCubeAction payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The packet is ignored unless the sender is a ServerPlayer whose open menu is a
            // CosmicCubeMenu with the container id the client sent. This stops a late packet from
            // acting on a different menu.
            if (!(context.player() instanceof ServerPlayer player)
                    || !(player.containerMenu instanceof CosmicCubeMenu menu)
                    || menu.containerId != payload.menuId()) {
                return;
            }
            // A menu that is no longer valid for the player is closed instead of being acted on.
            if (!menu.stillValid(player)) {
                player.closeContainer();
                return;
            }
            // When tryAcceptClientRequest refuses at the current game time, the action is dropped
            // and no reply is sent.
            if (!menu.tryAcceptClientRequest(player.serverLevel().getGameTime())) {
                return;
            }
            switch (payload.action()) {
                case DEPOSIT_SLOT -> menu.depositInventorySlot(player, payload.slotIndex());
                case DEPOSIT_ALL -> menu.depositAll(player, false);
                case DEPOSIT_MATCHING -> menu.depositAll(player, true);
                case WITHDRAW_DEFAULT -> {
                    // Item ids arrive as text. tryParse returns null for a malformed string, and
                    // each item-based action then does nothing instead of throwing.
                    ResourceLocation itemId = ResourceLocation.tryParse(payload.itemId());
                    if (itemId != null) {
                        menu.withdrawDefault(player, itemId);
                    }
                }
                case WITHDRAW_VARIANT -> {
                    ResourceLocation itemId = ResourceLocation.tryParse(payload.itemId());
                    if (itemId != null) {
                        menu.withdrawVariant(player, itemId, payload.variantId());
                    }
                }
                case PICKUP_DEFAULT -> {
                    ResourceLocation itemId = ResourceLocation.tryParse(payload.itemId());
                    if (itemId != null) {
                        menu.pickupDefaultToCursor(player, itemId, payload.slotIndex());
                    }
                }
                case PICKUP_VARIANT -> {
                    ResourceLocation itemId = ResourceLocation.tryParse(payload.itemId());
                    if (itemId != null) {
                        menu.pickupVariantToCursor(player, itemId, payload.variantId(), payload.slotIndex());
                    }
                }
                // These three actions pass the text field to the menu unparsed.
                case CREATE_SHARED -> menu.createSharedSpace(player, payload.text());
                case INVITE_ONLINE -> menu.inviteOnlinePlayer(player, payload.text());
                case REMOVE_ONLINE -> menu.removeOnlinePlayer(player, payload.text());
                case TOGGLE_AUTO_ABSORB -> menu.toggleAutoAbsorb(player);
                case CYCLE_ITEM_RULE -> {
                    ResourceLocation itemId = ResourceLocation.tryParse(payload.itemId());
                    if (itemId != null) {
                        menu.cycleItemRule(player, itemId);
                    }
                }
                case DEPOSIT_CARRIED -> menu.depositCarried(player);
                // INVALID, which byOrdinal returns for out-of-range ordinals, ends up here and is
                // ignored.
                default -> {
                }
            }
        });
    }

    private static void write(ByteBuf rawBuffer, PacketCosmicCubeAction packet) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(rawBuffer);
        // The stream carries no field tags, so this order must match read exactly: menu id,
        // action, item id, variant id, slot, text.
        buffer.writeVarInt(packet.menuId);
        buffer.writeVarInt(packet.action.ordinal());
        // writeUtf refuses strings longer than the given limit, and readUtf applies the same
        // MEDIUM_TEXT limit when decoding.
        buffer.writeUtf(packet.itemId, PacketCodecLimits.MEDIUM_TEXT);
        buffer.writeUtf(packet.variantId, PacketCodecLimits.MEDIUM_TEXT);
        buffer.writeVarInt(packet.slotIndex);
        buffer.writeUtf(packet.text, PacketCodecLimits.MEDIUM_TEXT);
    }

    private static PacketCosmicCubeAction read(ByteBuf rawBuffer) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(rawBuffer);
        int menuId = buffer.readVarInt();
        // An unknown ordinal such as 99 or -1 becomes INVALID instead of failing the decode.
        Action action = Action.byOrdinal(buffer.readVarInt());
        return new PacketCosmicCubeAction(
                menuId,
                action,
                buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                buffer.readVarInt(),
                buffer.readUtf(PacketCodecLimits.MEDIUM_TEXT)
        );
    }

    /**
     * The ordinals are the wire format. Inserting or reordering constants shifts the meaning of
     * every later number, so client and server must agree on this list.
     */
    public enum Action {
        DEPOSIT_SLOT,
        DEPOSIT_ALL,
        DEPOSIT_MATCHING,
        WITHDRAW_DEFAULT,
        WITHDRAW_VARIANT,
        PICKUP_DEFAULT,
        PICKUP_VARIANT,
        CREATE_SHARED,
        INVITE_ONLINE,
        REMOVE_ONLINE,
        TOGGLE_AUTO_ABSORB,
        CYCLE_ITEM_RULE,
        DEPOSIT_CARRIED,
        INVALID;

        /**
         * Bounds-checked lookup. With 14 constants, ordinals 0 to 13 map directly, and any other
         * value returns INVALID.
         */
        public static Action byOrdinal(int ordinal) {
            Action[] values = values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : INVALID;
        }
    }
}
