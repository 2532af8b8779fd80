/*
 * Adds one tooltip line to yetrealm block items, naming the tool type and tier needed to mine the
 * block. append checks the item, takes the block's default state and matches it against two
 * ordered tag tables, one for tool kinds (mineable tags) and one for tiers (needs_*_tool tags).
 * The first match in each table wins. The chosen entries supply translation keys that are nested
 * as aqua arguments inside a single translatable line.
 */
package net.solvolin.yetrealm.item.tooltip;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class MiningRequirementTooltip {
    private static final ChatFormatting REQUIREMENT_COLOR = ChatFormatting.AQUA;
    /**
     * Tier text used when a block needs a specific tool type but matches none of the tier tags.
     */
    private static final String ANY_LEVEL_KEY = "tooltip.yetrealm.mining_requirement.level.any";

    /**
     * Ordered from highest tier to lowest and searched first-match, so a block tagged with both
     * needs_diamond_tool and needs_iron_tool shows diamond; each key becomes
     * "tooltip.yetrealm.mining_requirement.level." plus the name.
     */
    private static final List<RequirementLevel> LEVELS = List.of(
            level("primordial_alloy", tag("yetrealm", "needs_primordial_alloy_tool")),
            level("ancient_metal", tag("yetrealm", "needs_ancient_alloy_tool")),
            level("meteorite", tag("yetrealm", "needs_meteorite_tool")),
            level("netherite", tag("yetrealm", "needs_netherite_tool")),
            level("diamond", tag("minecraft", "needs_diamond_tool")),
            level("iron", tag("minecraft", "needs_iron_tool")),
            level("stone", tag("minecraft", "needs_stone_tool"))
    );

    /**
     * Checked in this order, so a block in both mineable/pickaxe and mineable/axe is reported as
     * needing a pickaxe.
     */
    private static final List<RequiredTool> TOOLS = List.of(
            tool("pickaxe", tag("minecraft", "mineable/pickaxe")),
            tool("axe", tag("minecraft", "mineable/axe")),
            tool("shovel", tag("minecraft", "mineable/shovel")),
            tool("hoe", tag("minecraft", "mineable/hoe"))
    );

    private MiningRequirementTooltip() {
    }

    public static void append(ItemStack stack, List<Component> tooltipComponents) {
        if (!(stack.getItem() instanceof BlockItem blockItem)) {
            return;
        }

        if (!isYetrealmBlockItem(stack, blockItem)) {
            return;
        }

        BlockState state = blockItem.getBlock().defaultBlockState();
        RequiredTool tool = findTool(state);
        // A block in none of the mineable tags gets no line at all.
        if (tool == null) {
            return;
        }

        RequirementLevel level = findLevel(state);
        // Without a tier tag, the line still appears when the default state needs the correct tool
        // for drops, using the "any" tier key; a block that drops when mined by hand and has no
        // tier is skipped.
        if (level == null && !state.requiresCorrectToolForDrops()) {
            return;
        }

        String levelKey = level == null ? ANY_LEVEL_KEY : level.translationKey();
        // For example, a block tagged needs_iron_tool and mineable/shovel fills the template with
        // the keys ending in level.iron and tool.shovel.
        tooltipComponents.add(Component.translatable(
                "tooltip.yetrealm.mining_requirement",
                colored(levelKey),
                colored(tool.translationKey())
        ).withStyle(REQUIREMENT_COLOR));
    }

    private static boolean isYetrealmBlockItem(ItemStack stack, BlockItem blockItem) {
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(blockItem.getBlock());
        // Both the item's id and the block's id must be in the yetrealm namespace, so a yetrealm
        // item that places another namespace's block is excluded.
        return "yetrealm".equals(itemId.getNamespace()) && "yetrealm".equals(blockId.getNamespace());
    }

    private static RequirementLevel findLevel(BlockState state) {
        for (RequirementLevel level : LEVELS) {
            if (state.is(level.tag())) {
                return level;
            }
        }
        return null;
    }

    private static RequiredTool findTool(BlockState state) {
        for (RequiredTool tool : TOOLS) {
            if (state.is(tool.tag())) {
                return tool;
            }
        }
        return null;
    }

    /**
     * The arguments carry the same aqua style as the outer line.
     */
    private static Component colored(String translationKey) {
        return Component.translatable(translationKey).withStyle(REQUIREMENT_COLOR);
    }

    private static RequirementLevel level(String name, TagKey<Block> tag) {
        return new RequirementLevel("tooltip.yetrealm.mining_requirement.level." + name, tag);
    }

    private static RequiredTool tool(String name, TagKey<Block> tag) {
        return new RequiredTool("tooltip.yetrealm.mining_requirement.tool." + name, tag);
    }

    private static TagKey<Block> tag(String namespace, String path) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath(namespace, path));
    }

    private record RequirementLevel(String translationKey, TagKey<Block> tag) {
    }

    private record RequiredTool(String translationKey, TagKey<Block> tag) {
    }
}
