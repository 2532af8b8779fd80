/*
 * Handles a client request, accepted only from a player in creative mode, that either raises every
 * registered skill node to its maximum level or wipes all skill levels. The handler builds a new
 * level map from the player's SKILL_LEVELS attachment and applies attribute bonuses per node
 * through PacketUnlockSkill.updateAttribute. It then stores the map, calls
 * SimpleBackpackItem.moveHiddenItemsToPlayer and sends the result back in a PacketSyncSkillData so
 * the client view matches the server.
 */
package net.solvolin.yetrealm.network.packet;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.item.custom.SimpleBackpackItem;
import net.solvolin.yetrealm.skill.SkillNode;
import net.solvolin.yetrealm.skill.SkillTreeRegistry;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketBulkSkillTreeAction(boolean upgradeAll) implements CustomPacketPayload {
    public static final Type<PacketBulkSkillTreeAction> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("yetrealm", "bulk_skill_tree_action"));
    public static final StreamCodec<ByteBuf, PacketBulkSkillTreeAction> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeBoolean(pkt.upgradeAll()),
            buf -> new PacketBulkSkillTreeAction(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PacketBulkSkillTreeAction pkt, IPayloadContext context) {
        // The work is queued onto the server main thread because it changes player data and
        // attributes.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp) || !sp.isCreative()) return;

            // Even a creative player is refused when the skill tree is switched off for them; they
            // get a message and nothing changes.
            if (!WorldDifficultyStorage.isSkillTreeEnabled(sp)) {
                sp.sendSystemMessage(Component.translatable("message.yetrealm.skill_tree_disabled"));
                return;
            }

            Map<String, Integer> current = sp.getData(ModAttachments.SKILL_LEVELS);
            // A copy is edited and then stored with setData. In the upgrade branch, entries whose
            // ids are not in the registry survive in the copy unchanged.
            Map<String, Integer> nextLevels = new HashMap<>(current);

            if (pkt.upgradeAll) {
                for (SkillNode node : SkillTreeRegistry.NODES.values()) {
                    nextLevels.put(node.id, node.maxLevel);
                    if (node.hasAttributeBonuses()) {
                        // The attribute is set to the max-level bonus alongside the map entry;
                        // nodes without bonuses only get a level.
                        PacketUnlockSkill.updateAttribute(sp, node, node.maxLevel);
                    }
                }
                sp.sendSystemMessage(Component.translatable("message.yetrealm.skill_tree.bulk_maxed").withStyle(ChatFormatting.GREEN));
            } else {
                for (SkillNode node : SkillTreeRegistry.NODES.values()) {
                    // The reset walks the registry rather than the stored map, so every node with
                    // bonuses gets level 0 whether or not the player had it.
                    if (node.hasAttributeBonuses()) {
                        PacketUnlockSkill.updateAttribute(sp, node, 0);
                    }
                }
                // After clear() the player holds no levels at all, including ids that are absent
                // from the registry.
                nextLevels.clear();
                sp.sendSystemMessage(Component.translatable("message.yetrealm.skill_tree.bulk_reset").withStyle(ChatFormatting.YELLOW));
            }

            sp.setData(ModAttachments.SKILL_LEVELS, nextLevels);
            // This runs after the new levels are stored, in both branches.
            SimpleBackpackItem.moveHiddenItemsToPlayer(sp);
            // The client receives the full new map, which is empty after a reset.
            PacketDistributor.sendToPlayer(sp, new PacketSyncSkillData(nextLevels));
        });
    }
}
