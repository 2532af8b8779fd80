/*
 * Server-side handler for skill tree level changes, where the client names a skill, a direction,
 * and single-step or bulk mode. handle works on a copy of the player's SKILL_LEVELS map and routes
 * to the single-level logic or to bulkUpgrade or bulkDowngrade. Only when something changed does
 * it write the copy back, call SimpleBackpackItem.moveHiddenItemsToPlayer and send a
 * PacketSyncSkillData with the new map. Every level change also calls updateAttribute, which
 * rebuilds that node's attribute modifiers for the new level. Parents must be at max level before
 * a child rises, and a node with any child above level 0 cannot fall.
 */
package net.solvolin.yetrealm.network.packet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.solvolin.yetrealm.Yetrealm;
import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.item.custom.SimpleBackpackItem;
import net.solvolin.yetrealm.skill.SkillNode;
import net.solvolin.yetrealm.skill.SkillTreeRegistry;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * isBulk takes priority over single-step handling, and isUpgrade picks the direction in both
 * modes.
 */
public record PacketUnlockSkill(String skillId, boolean isUpgrade, boolean isBulk) implements CustomPacketPayload {

    public static final Type<PacketUnlockSkill> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "unlock_skill")
    );

    /**
     * Fields are encoded in declaration order: the UTF-8 id, then the two flags.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketUnlockSkill> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, PacketUnlockSkill::skillId,
            ByteBufCodecs.BOOL, PacketUnlockSkill::isUpgrade,
            ByteBufCodecs.BOOL, PacketUnlockSkill::isBulk,
            PacketUnlockSkill::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketUnlockSkill payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {

                // This check comes before the node lookup, so a disabled tree answers every
                // request with a message, even one for an unknown id.
                if (!WorldDifficultyStorage.isSkillTreeEnabled(player)) {
                    player.sendSystemMessage(Component.translatable("message.yetrealm.skill_tree_disabled"));
                    return;
                }

                String id = payload.skillId();
                boolean isUpgrade = payload.isUpgrade();
                boolean isBulk = payload.isBulk();

                SkillNode node = SkillTreeRegistry.NODES.get(id);
                // Unregistered ids are dropped silently, with no message and no sync.
                if (node == null) return;

                Map<String, Integer> rawData = player.getData(ModAttachments.SKILL_LEVELS);
                // Changes go into this copy, and the attachment is only replaced at the end when
                // dataChanged is true, so a rejected request leaves the stored levels untouched.
                Map<String, Integer> skills = new HashMap<>(rawData);

                int currentLevel = skills.getOrDefault(id, 0);

                boolean dataChanged = false;
                // Creative mode skips both the cost and requirement checks and neither pays nor
                // refunds.
                boolean isCreative = player.isCreative();

                if (isBulk) {
                    if (isUpgrade) {
                        // Levels raised before a blocked step stay raised, so the "complete"
                        // message means at least one level rose, not that the target reached its
                        // max.
                        dataChanged = bulkUpgrade(player, node, skills, isCreative);
                        if (dataChanged) {
                            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5F, 1.0F);
                            player.sendSystemMessage(Component.translatable("message.yetrealm.skill.bulk_upgrade_complete").withStyle(ChatFormatting.GREEN));
                        } else {
                            player.sendSystemMessage(Component.translatable("message.yetrealm.skill.bulk_upgrade_blocked").withStyle(ChatFormatting.RED));
                        }
                    } else {
                        dataChanged = bulkDowngrade(player, node, skills, isCreative);
                        if (dataChanged) {
                            player.level().playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.5F, 0.5F);
                            player.sendSystemMessage(Component.translatable("message.yetrealm.skill.bulk_downgrade_complete").withStyle(ChatFormatting.YELLOW));
                        } else {
                            player.sendSystemMessage(Component.translatable("message.yetrealm.skill.bulk_downgrade_blocked").withStyle(ChatFormatting.RED));
                        }
                    }
                } 
                else if (isUpgrade) {
                    // At max level the request is ignored without any message.
                    if (currentLevel < node.maxLevel) {
                        int targetLevel = currentLevel + 1;

                        boolean allParentsMet = true;
                        for (String pid : node.parentIds) {
                            SkillNode parent = SkillTreeRegistry.NODES.get(pid);
                            if (parent != null) {
                                int parentLv = skills.getOrDefault(pid, 0);
                                // A parent counts as met only at its own maxLevel; parent ids
                                // missing from the registry are ignored.
                                if (parentLv < parent.maxLevel) {
                                    allParentsMet = false;
                                    break;
                                }
                            }
                        }
                        // Cost is priced for the level being reached, e.g. going from 2 to 3
                        // checks and pays the level-3 cost.
                        boolean canAfford = isCreative || (node.cost == null || node.cost.canAfford(player, targetLevel));
                        boolean reqMet = isCreative || (node.requirement == null || node.requirement.isMet(player));

                        if (allParentsMet && canAfford && reqMet) {
                            if (!isCreative && node.cost != null) {
                                node.cost.pay(player, targetLevel);
                            }

                            skills.put(id, targetLevel);

                            try {
                                // A failing attribute update is logged but does not undo the level
                                // change, which is still saved below.
                                updateAttribute(player, node, targetLevel);
                            } catch (Exception e) {
                                Yetrealm.LOGGER.error("Attribute Update Error", e);
                            }

                            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5F, 1.0F);
                            player.sendSystemMessage(Component.translatable("message.yetrealm.skill.upgrade_success", node.name).withStyle(ChatFormatting.GREEN));
                            dataChanged = true;
                        } else if (!allParentsMet) {
                            player.sendSystemMessage(Component.translatable("message.yetrealm.skill.parents_not_maxed").withStyle(ChatFormatting.RED));
                        } else if (!reqMet) {
                            player.sendSystemMessage(Component.translatable("message.yetrealm.skill.requirement_not_met").withStyle(ChatFormatting.RED));
                        } else if (!canAfford) {
                            player.sendSystemMessage(Component.translatable("message.yetrealm.skill.not_enough_resources").withStyle(ChatFormatting.RED));
                        }
                    }
                } 
                else {
                    if (currentLevel > 0) {
                        boolean isLockedByChild = false;
                        // Any registered node that lists this skill as a parent and has a level
                        // above 0 blocks the downgrade, whatever level is being removed.
                        for (SkillNode child : SkillTreeRegistry.NODES.values()) {
                            if (child.parentIds.contains(id)) {
                                if (skills.getOrDefault(child.id, 0) > 0) {
                                    isLockedByChild = true;
                                    break;
                                }
                            }
                        }

                        if (!isLockedByChild) {
                            if (!isCreative && node.cost != null) {
                                // The refund uses the level being given up, mirroring pay:
                                // dropping from 3 to 2 refunds the level-3 cost.
                                node.cost.refund(player, currentLevel);
                            }

                            int newLevel = currentLevel - 1;
                            // A skill that reaches level 0 is removed from the map rather than
                            // stored as 0.
                            if (newLevel <= 0) {
                                skills.remove(id);
                            } else {
                                skills.put(id, newLevel);
                            }

                            try {
                                updateAttribute(player, node, newLevel);
                            } catch (Exception e) {
                                Yetrealm.LOGGER.error("Attribute Update Error", e);
                            }

                            player.level().playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.5F, 0.5F);
                            player.sendSystemMessage(Component.translatable("message.yetrealm.skill.downgrade_success").withStyle(ChatFormatting.YELLOW));
                            dataChanged = true;
                        } else {
                            player.sendSystemMessage(Component.translatable("message.yetrealm.skill.downgrade_child_active").withStyle(ChatFormatting.RED));
                        }
                    }
                }

                if (dataChanged) {
                    player.setData(ModAttachments.SKILL_LEVELS, skills);
                    // Called only after the changed map has been stored on the player.
                    SimpleBackpackItem.moveHiddenItemsToPlayer(player);
                    // A failed sync is only logged; the server-side data has already been saved.
                    try {
                        PacketDistributor.sendToPlayer(player, new PacketSyncSkillData(skills));
                    } catch (Exception e) {
                        Yetrealm.LOGGER.error("Packet Sync Error", e);
                    }
                }
            }
        });
    }

    /**
     * Raises the target and every ancestor as far as cost and requirements allow, mutating skills
     * in place and returning whether any level rose. A breadth-first walk over parentIds first
     * collects the target and its registered ancestors, and the set stops a shared ancestor from
     * being queued twice.
     */
    private static boolean bulkUpgrade(ServerPlayer player, SkillNode targetNode, Map<String, Integer> skills, boolean isCreative) {
        boolean anyChanged = false;
        Set<SkillNode> requiredNodes = new HashSet<>();
        Queue<SkillNode> queue = new LinkedList<>();
        queue.add(targetNode);
        requiredNodes.add(targetNode);
        while (!queue.isEmpty()) {
            SkillNode current = queue.poll();
            for (String pid : current.parentIds) {
                SkillNode parent = SkillTreeRegistry.NODES.get(pid);
                if (parent != null && !requiredNodes.contains(parent)) {
                    requiredNodes.add(parent);
                    queue.add(parent);
                }
            }
        }
        // Passes repeat until one changes nothing, because HashSet order is arbitrary. For a chain
        // A to B to C visited as C, B, A, pass one maxes only A, pass two B, pass three C, and
        // pass four ends the loop. Levels only rise and are capped by maxLevel, so the loop
        // terminates.
        boolean loopChanged;
        do {
            loopChanged = false;
            for (SkillNode node : requiredNodes) {
                int currentLevel = skills.getOrDefault(node.id, 0);
                if (currentLevel < node.maxLevel) {
                    boolean parentsMaxed = true;
                    for (String pid : node.parentIds) {
                        SkillNode p = SkillTreeRegistry.NODES.get(pid);
                        if (p != null && skills.getOrDefault(pid, 0) < p.maxLevel) {
                            parentsMaxed = false;
                            break;
                        }
                    }
                    if (parentsMaxed) {
                        // Climbs one level at a time, rechecking cost and requirement for each
                        // level; the first failing level stops this node, and levels already paid
                        // for are kept.
                        while (currentLevel < node.maxLevel) {
                            boolean canAfford = isCreative || (node.cost == null || node.cost.canAfford(player, currentLevel + 1));
                            boolean reqMet = isCreative || (node.requirement == null || node.requirement.isMet(player));
                            if (canAfford && reqMet) {
                                if (!isCreative && node.cost != null) node.cost.pay(player, currentLevel + 1);
                                currentLevel++;
                                skills.put(node.id, currentLevel);
                                // Called after each level, but updateAttribute replaces rather
                                // than adds modifiers, so only the final level's bonus remains.
                                try { updateAttribute(player, node, currentLevel); } catch (Exception e) { Yetrealm.LOGGER.error("Attribute Update Error", e); }
                                loopChanged = true;
                                anyChanged = true;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        } while (loopChanged);
        return anyChanged;
    }

    /**
     * Drops the target and every descendant to level 0, refunding each level, and reports whether
     * anything changed. Descendants are found breadth-first by scanning the whole registry for
     * nodes that list the current node as a parent.
     */
    private static boolean bulkDowngrade(ServerPlayer player, SkillNode targetNode, Map<String, Integer> skills, boolean isCreative) {
        boolean anyChanged = false;
        Set<SkillNode> descendants = new HashSet<>();
        Queue<SkillNode> queue = new LinkedList<>();
        queue.add(targetNode);
        descendants.add(targetNode);
        while (!queue.isEmpty()) {
            SkillNode current = queue.poll();
            for (SkillNode child : SkillTreeRegistry.NODES.values()) {
                if (child.parentIds.contains(current.id) && !descendants.contains(child)) {
                    descendants.add(child);
                    queue.add(child);
                }
            }
        }
        // A node is cleared only once none of its children has a level above 0, so passes repeat
        // until nothing changes, emptying leaves before their parents. Every child of a collected
        // node is itself collected, so each child that can block is also cleared along the way.
        boolean loopChanged;
        do {
            loopChanged = false;
            for (SkillNode node : descendants) {
                int currentLevel = skills.getOrDefault(node.id, 0);
                if (currentLevel > 0) {
                    boolean lockedByChild = false;
                    for (SkillNode child : SkillTreeRegistry.NODES.values()) {
                        if (child.parentIds.contains(node.id)) {
                            if (skills.getOrDefault(child.id, 0) > 0) {
                                lockedByChild = true;
                                break;
                            }
                        }
                    }
                    if (!lockedByChild) {
                        while (currentLevel > 0) {
                            // Refunds go from the top down: a node at level 3 gets the level-3,
                            // level-2 and level-1 refunds in that order.
                            if (!isCreative && node.cost != null) node.cost.refund(player, currentLevel);
                            currentLevel--;
                            if (currentLevel <= 0) {
                                skills.remove(node.id);
                            } else {
                                skills.put(node.id, currentLevel);
                            }
                            try { updateAttribute(player, node, currentLevel); } catch (Exception e) { Yetrealm.LOGGER.error("Attribute Update Error", e); }
                            loopChanged = true;
                            anyChanged = true;
                        }
                    }
                }
            }
        } while (loopChanged);
        return anyChanged;
    }

    /**
     * Rebuilds one node's modifiers for a given level. For each bonus, the modifier under
     * node.getModifierId(i) is removed and, if level and amountPerLevel are non-zero, re-added
     * with level times amountPerLevel; for example, 0.5 per level at level 3 gives 1.5. One id per
     * bonus index means repeated calls with the same level give the same result, so it can run on
     * every step.
     */
    public static void updateAttribute(ServerPlayer player, SkillNode node, int level) {
        if (!node.hasAttributeBonuses()) return;

        for (int i = 0; i < node.bonuses.size(); i++) {
            SkillNode.AttributeBonus bonus = node.bonuses.get(i);
            // Bonuses without an attribute, or attributes the player does not have, are skipped
            // without error.
            if (bonus.attribute() == null) continue;

            AttributeInstance attr = player.getAttribute(bonus.attribute());
            if (attr == null) continue;

            var modifierId = node.getModifierId(i);

            if (attr.hasModifier(modifierId)) {
                attr.removeModifier(modifierId);
            }

            // At level 0 or with a zero amount the modifier stays removed, which is how a skill
            // lowered to zero loses its bonus.
            if (level > 0 && bonus.amountPerLevel() != 0) {
                double totalAmount = level * bonus.amountPerLevel();
                attr.addPermanentModifier(new AttributeModifier(
                        modifierId,
                        totalAmount,
                        bonus.operation()
                ));
            }
        }
    }
}
