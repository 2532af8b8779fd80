/*
 * Sends skill tree node definitions as a map from node key to a JSON string and rebuilds the
 * client's SkillTreeRegistry.NODES from them. Encoding goes through the instance write and the
 * buffer constructor, which must agree on count, key and value order and on the MEDIUM_TEXT and
 * SKILL_JSON length limits. handle parses each JSON on the game thread, logs and skips any entry
 * that fails, then replaces the registry contents.
 */
package net.solvolin.yetrealm.network.packet;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import net.solvolin.yetrealm.Yetrealm;
import net.solvolin.yetrealm.skill.SkillNode;
import net.solvolin.yetrealm.skill.SkillTreeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketSyncSkills(Map<String, String> skillsData) implements CustomPacketPayload {
    public static final Type<PacketSyncSkills> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("yetrealm", "sync_skills"));
    public static final StreamCodec<FriendlyByteBuf, PacketSyncSkills> STREAM_CODEC = StreamCodec.ofMember(
        (packet, buf) -> packet.write(buf),
        buf -> new PacketSyncSkills(buf));

    public PacketSyncSkills(FriendlyByteBuf buf) {
        this(readMap(buf));
    }

    private static java.util.Map<String, String> readMap(FriendlyByteBuf buf) {
        // The count is checked by readBoundedSize against MAX_SKILL_NODES, and each key and JSON
        // value is read with the same maximum length that write used.
        int size = PacketCodecLimits.readBoundedSize(buf.readVarInt(), PacketCodecLimits.MAX_SKILL_NODES, "skill nodes");
        java.util.Map<String, String> map = new java.util.HashMap<>();
        for (int i = 0; i < size; i++) {
            map.put(
                buf.readUtf(PacketCodecLimits.MEDIUM_TEXT),
                buf.readUtf(PacketCodecLimits.SKILL_JSON));
        }
        return map;
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(skillsData.size());
        for (Map.Entry<String, String> entry : skillsData.entrySet()) {
            buf.writeUtf(entry.getKey(), PacketCodecLimits.MEDIUM_TEXT);
            buf.writeUtf(entry.getValue(), PacketCodecLimits.SKILL_JSON);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            Map<String, SkillNode> parsedNodes = new HashMap<>();
            for (Map.Entry<String, String> entry : skillsData.entrySet()) {
                try {
                    JsonObject json = JsonParser.parseString(entry.getValue()).getAsJsonObject();
                    SkillNode node = SkillNode.fromJson(entry.getKey(), json);
                    // The registry key is node.id from the parsed node, not the map key, so two
                    // entries whose nodes share an id leave only one of them.
                    parsedNodes.put(node.id, node);
                } catch (Exception e) {
                    Yetrealm.LOGGER.error("客户端解析技能节点失败: " + entry.getKey(), e);
                }
            }
            // Keep the current nodes when every received entry failed to parse.
            if (!parsedNodes.isEmpty() || skillsData.isEmpty()) {
                // Clear then putAll replaces the registry wholesale; an empty packet therefore
                // empties it, and a partly failed parse keeps only the nodes that parsed.
                SkillTreeRegistry.NODES.clear();
                SkillTreeRegistry.NODES.putAll(parsedNodes);
            }
        });
    }
}
