/*
 * Immutable description of one skill-tree node: display name, grid position, parent ids, attribute
 * bonuses, icon, max level and an optional cost. fromJson builds it from one JSON object and drops
 * bonuses whose attribute id is absent or not registered. The constructor copies the first
 * remaining bonus into the single-attribute fields used for display. getModifierId combines the
 * node id with a bonus index to name attribute modifiers. A single-bonus node keeps the unsuffixed
 * name.
 */
package net.solvolin.yetrealm.skill;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.skill.cost.ItemSkillCost;
import net.solvolin.yetrealm.skill.cost.SkillCost;
import net.solvolin.yetrealm.skill.cost.XpSkillCost;
import net.solvolin.yetrealm.skill.requirement.SkillRequirement;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

//
// 代表技能树上的一个独立技能点
//
public class SkillNode {
    /**
     * One per-level attribute change. The attribute is null when its id did not resolve, and
     * fromJson never keeps such a bonus.
     */
    public record AttributeBonus(@Nullable Holder<Attribute> attribute,
                                 double amountPerLevel,
                                 AttributeModifier.Operation operation,
                                 boolean displayAsPercent) {
    }

    /**
     * Key in SkillTreeRegistry.NODES and RAW_SKILL_DATA, and part of every modifier id built by
     * getModifierId.
     */
    public final String id; // 唯一标识符！！ json中对应
    public final Component name;

    // 网格坐标
    public final int x;
    public final int y;

    /**
     * Ids of other nodes exactly as written in the JSON; nothing here checks that they exist.
     */
    public final List<String> parentIds;
    public final List<AttributeBonus> bonuses;

    // 保留首个属性信息作为“主展示属性”。
    @Nullable
    public final Holder<Attribute> attribute;
    public final double amountPerLevel;
    public final AttributeModifier.Operation operation;
    public final boolean displayAsPercent;

    /**
     * Set only when the JSON has "icon_texture". In that case iconStack stays ItemStack.EMPTY.
     */
    @Nullable
    public final ResourceLocation iconTexture;

    public final ItemStack iconStack;
    /**
     * fromJson defaults this to 1 when "maxLevel" is missing and applies no bounds.
     */
    public final int maxLevel; // 最大允许加点等级

    // 需解析附带实例化对象，提供 GUI 和扣费调用
    @Nullable
    public final SkillCost cost;

    @Nullable
    public final SkillRequirement requirement;

    public SkillNode(String id, Component name, int x, int y, List<String> parentIds, List<AttributeBonus> bonuses,
                     @Nullable ResourceLocation iconTexture, ItemStack iconStack, int maxLevel, @Nullable SkillCost cost, @Nullable SkillRequirement requirement) {
        this.id = id;
        this.name = name;
        this.x = x;
        this.y = y;
        // List.copyOf gives an unmodifiable copy and throws on null elements. A null list becomes
        // empty, so neither list is ever null.
        this.parentIds = parentIds != null ? List.copyOf(parentIds) : Collections.emptyList();
        this.bonuses = bonuses != null ? List.copyOf(bonuses) : Collections.emptyList();

        // With no bonuses, the display fields fall back to no attribute, 0.0, ADD_VALUE and false.
        AttributeBonus primaryBonus = this.bonuses.isEmpty() ? null : this.bonuses.get(0);
        this.attribute = primaryBonus != null ? primaryBonus.attribute() : null;
        this.amountPerLevel = primaryBonus != null ? primaryBonus.amountPerLevel() : 0.0D;
        this.operation = primaryBonus != null ? primaryBonus.operation() : AttributeModifier.Operation.ADD_VALUE;
        this.displayAsPercent = primaryBonus != null && primaryBonus.displayAsPercent();

        this.iconTexture = iconTexture;
        // A null stack is normalised to ItemStack.EMPTY, so readers of iconStack never see null.
        this.iconStack = iconStack == null ? ItemStack.EMPTY : iconStack;
        this.maxLevel = maxLevel;
        this.cost = cost;
        this.requirement = requirement;
    }

    public ResourceLocation getModifierId() {
        return getModifierId(0);
    }

    public ResourceLocation getModifierId(int bonusIndex) {
        // Example: node "speed" with one bonus gives yetrealm:skill_modifier_speed for index 0.
        // With two bonuses, index 0 gives skill_modifier_speed_0 and index 1 gives
        // skill_modifier_speed_1.
        String suffix = this.bonuses.size() <= 1 && bonusIndex == 0 ? "" : "_" + bonusIndex;
        return ResourceLocation.fromNamespaceAndPath("yetrealm", "skill_modifier_" + this.id + suffix);
    }

    public boolean hasAttributeBonuses() {
        return !this.bonuses.isEmpty();
    }

    // 主要支撑 SkillManager 解析文件时调用
    public static SkillNode fromJson(String id, JsonObject json) {
        // Without "name", the translation key is derived from the id. For example, id "speed"
        // gives "skill.yetrealm.speed".
        String nameStr = json.has("name") ? json.get("name").getAsString() : "skill.yetrealm." + id;
        Component name = Component.translatable(nameStr);

        int x = json.has("x") ? json.get("x").getAsInt() : 0;
        int y = json.has("y") ? json.get("y").getAsInt() : 0;

        List<String> parents = new ArrayList<>();
        if (json.has("parents")) {
            JsonArray parentsArray = json.getAsJsonArray("parents");
            for (int i = 0; i < parentsArray.size(); i++) {
                parents.add(parentsArray.get(i).getAsString());
            }
        }

        List<AttributeBonus> bonuses = new ArrayList<>();
        // A "bonuses" array takes precedence. Only when it is absent is a single bonus read from
        // the node object itself via its "attribute" key.
        if (json.has("bonuses")) {
            JsonArray bonusesArray = json.getAsJsonArray("bonuses");
            for (int i = 0; i < bonusesArray.size(); i++) {
                AttributeBonus bonus = parseAttributeBonus(bonusesArray.get(i).getAsJsonObject());
                if (bonus.attribute() != null) {
                    bonuses.add(bonus);
                }
            }
        } else if (json.has("attribute")) {
            AttributeBonus bonus = parseAttributeBonus(json);
            if (bonus.attribute() != null) {
                bonuses.add(bonus);
            }
        }

        ResourceLocation iconTexture = null;
        ItemStack iconStack = ItemStack.EMPTY;

        // "icon_texture" wins over "icon_item", and "icon_glint" is read only together with
        // "icon_item".
        if (json.has("icon_texture")) {
            iconTexture = ResourceLocation.parse(json.get("icon_texture").getAsString());
        } else if (json.has("icon_item")) {
            ResourceLocation itemLoc = ResourceLocation.parse(json.get("icon_item").getAsString());
            Item item = BuiltInRegistries.ITEM.get(itemLoc);
            iconStack = new ItemStack(item);

            // 支持发光
            if (json.has("icon_glint") && json.get("icon_glint").getAsBoolean()) {
                // The glint override component makes the icon render with the enchanted shine
                // whether or not the item has enchantments.
                iconStack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
            }
        }

        int maxLevel = json.has("maxLevel") ? json.get("maxLevel").getAsInt() : 1;

        // 开始根据 Type 实例化不同的 SkillCost 对象
        SkillCost cost = null;
        if (json.has("cost")) {
            JsonObject costJson = json.getAsJsonObject("cost");
            // A missing "type" or a missing "amount" for xp makes the get call return null and
            // throws. The caller's per-file catch logs it. "type" is compared case-insensitively,
            // and any other type leaves cost null.
            String type = costJson.get("type").getAsString();

            if ("xp".equalsIgnoreCase(type)) {
                cost = new XpSkillCost(costJson.get("amount").getAsInt());
            } else if ("item".equalsIgnoreCase(type)) {
                ResourceLocation itemLoc = ResourceLocation.parse(costJson.get("item").getAsString());
                Item item = BuiltInRegistries.ITEM.get(itemLoc);
                // An item cost without "count" charges one item per level.
                int count = costJson.has("count") ? costJson.get("count").getAsInt() : 1;
                cost = new ItemSkillCost(item, count);
            }
        }

        SkillRequirement requirement = null;

        return new SkillNode(id, name, x, y, parents, bonuses, iconTexture, iconStack, maxLevel, cost, requirement);
    }

    private static AttributeBonus parseAttributeBonus(JsonObject json) {
        Holder<Attribute> attribute = null;
        if (json.has("attribute")) {
            ResourceLocation attrLoc = ResourceLocation.parse(json.get("attribute").getAsString());
            // An unknown attribute id turns the empty Optional into null, and fromJson then
            // filters that bonus out.
            attribute = BuiltInRegistries.ATTRIBUTE.getHolder(attrLoc).orElse(null);
        }

        double amountPerLevel = json.has("amountPerLevel") ? json.get("amountPerLevel").getAsDouble() : 0.0;
        // The name is upper-cased with Locale.ROOT before valueOf, so "add_multiplied_base"
        // becomes ADD_MULTIPLIED_BASE. An unknown name throws IllegalArgumentException, which the
        // loader's per-file catch logs.
        AttributeModifier.Operation operation = json.has("operation") ?
                AttributeModifier.Operation.valueOf(json.get("operation").getAsString().toUpperCase(Locale.ROOT)) :
                AttributeModifier.Operation.ADD_VALUE;
        boolean displayAsPercent = json.has("displayAsPercent") && json.get("displayAsPercent").getAsBoolean();

        return new AttributeBonus(attribute, amountPerLevel, operation, displayAsPercent);
    }
}
