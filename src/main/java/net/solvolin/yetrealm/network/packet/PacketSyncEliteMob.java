/*
 * Tells the client that an entity is elite, carrying the entity's network id, its UUID, an elite
 * level and a variant id string. STREAM_CODEC writes the four fields in record order (varint,
 * UUID, varint, UTF-8 string) and rebuilds the record through its canonical constructor. handle
 * passes the values unchanged to EliteMobManager.updateClientEliteState on the game thread.
 */
package net.solvolin.yetrealm.network.packet;

import java.util.UUID;

import net.solvolin.yetrealm.elite.EliteMobManager;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketSyncEliteMob(
    int entityId,
    UUID entityUuid,
    int eliteLevel,
    String variantId
) implements CustomPacketPayload {
    public static final Type<PacketSyncEliteMob> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("yetrealm", "sync_elite_mob")
    );
    /**
     * The component codecs all work on a plain ByteBuf; cast() retypes the result to the
     * RegistryFriendlyByteBuf the field declares.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSyncEliteMob> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, PacketSyncEliteMob::entityId,
        UUIDUtil.STREAM_CODEC, PacketSyncEliteMob::entityUuid,
        ByteBufCodecs.VAR_INT, PacketSyncEliteMob::eliteLevel,
        ByteBufCodecs.STRING_UTF8, PacketSyncEliteMob::variantId,
        PacketSyncEliteMob::new
    ).cast();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketSyncEliteMob payload, IPayloadContext context) {
        context.enqueueWork(() -> EliteMobManager.updateClientEliteState(
            payload.entityId(),
            payload.entityUuid(),
            payload.eliteLevel(),
            payload.variantId()
        ));
    }
}
