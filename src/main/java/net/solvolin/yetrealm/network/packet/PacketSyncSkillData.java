/*
 * Replaces the player's SKILL_LEVELS attachment with the skill-to-level map sent in the packet.
 * The codec writes the map as UTF-8 keys with varint values and rebuilds it into a new HashMap;
 * the factory ignores the announced size.
 */
package net.solvolin.yetrealm.network.packet;

import java.util.HashMap;
import java.util.Map;

import net.solvolin.yetrealm.attachment.ModAttachments;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketSyncSkillData(Map<String, Integer> skills) implements CustomPacketPayload {
    public static final Type<PacketSyncSkillData> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("yetrealm", "sync_skill_data"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSyncSkillData> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.map(i -> new HashMap<>(), ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT), PacketSyncSkillData::skills,
        PacketSyncSkillData::new
    ).cast();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketSyncSkillData payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The whole map is set at once, so skills missing from the packet are gone from the
            // attachment afterwards rather than kept.
            context.player().setData(ModAttachments.SKILL_LEVELS, payload.skills());
        });
    }
}
