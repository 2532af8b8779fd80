// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * One pool of a loot table: rolls (uniform between minRolls and maxRolls) picks of one weighted entry each.
 * An entry names an item (or nothing, for "minecraft:empty"), a count range and an optional fortune bonus
 * (the apply_bonus formulas ore_drops, uniform_bonus_count and binomial_with_bonus_count). The pool rolls only when its
 * conditions (survives_explosion, match_tool) hold.
 */
public class LootPool {
    private final int minRolls;
    private final int maxRolls;
    private final List<Entry> entries;
    private final List<BiPredicate<LootParams, RandomSource>> conditions;

    public LootPool(int minRolls, int maxRolls, List<Entry> entries) {
        this(minRolls, maxRolls, entries, List.of());
    }

    /** A pool that rolls only when all its conditions hold. */
    public LootPool(int minRolls, int maxRolls, List<Entry> entries, List<BiPredicate<LootParams, RandomSource>> conditions) {
        this.minRolls = minRolls;
        this.maxRolls = maxRolls;
        this.entries = List.copyOf(entries);
        this.conditions = List.copyOf(conditions);
    }

    /** survives_explosion: a block broken by an explosion of radius r keeps its drop with chance 1/r. */
    public static final BiPredicate<LootParams, RandomSource> SURVIVES_EXPLOSION = (params, random) -> {
        Float radius = params.getParamOrNull(LootContextParams.EXPLOSION_RADIUS);
        return radius == null || random.nextFloat() <= 1.0F / radius;
    };

    /** An item entry; item null means an empty entry. bonus is null, "ore_drops", "uniform_bonus_count" or "binomial_with_bonus_count". */
    public record Entry(Item item, int weight, int minCount, int maxCount, String bonus, ResourceLocation bonusEnchantment, float bonusParameter, int bonusExtra) {
        public static Entry of(Item item, int weight, int minCount, int maxCount) {
            return new Entry(item, weight, minCount, maxCount, null, null, 0.0F, 0);
        }
    }

    public List<Entry> getEntries() { return entries; }

    public void addRandomItems(LootParams params, RandomSource random, Consumer<ItemStack> output) {
        for (BiPredicate<LootParams, RandomSource> condition : conditions) if (!condition.test(params, random)) return;
        // The roll count ignores bonus_rolls and the roll's luck. In Minecraft it is rolls plus
        // floor(bonus_rolls × luck).
        int rolls = maxRolls <= minRolls ? minRolls : minRolls + random.nextInt(maxRolls - minRolls + 1);
        int total = 0;
        // Weights ignore an entry's quality. In Minecraft, floor(quality × luck) is added to the
        // weight, which is then floored at zero.
        for (Entry e : entries) total += Math.max(0, e.weight());
        if (total <= 0) return;
        for (int i = 0; i < rolls; i++) {
            int pick = random.nextInt(total);
            for (Entry e : entries) {
                pick -= Math.max(0, e.weight());
                if (pick < 0) {
                    if (e.item() != null) {
                        int count = e.maxCount() <= e.minCount() ? e.minCount() : e.minCount() + random.nextInt(e.maxCount() - e.minCount() + 1);
                        count = applyBonus(e, count, params, random);
                        // The stack keeps its whole count even past the item's max stack size.
                        // Neither this stub nor its LootTable splits it, while Minecraft's
                        // LootTable.getRandomItems splits it into stacks of at most that size.
                        if (count > 0) output.accept(new ItemStack(e.item(), count));
                    }
                    break;
                }
            }
        }
    }

    private static int applyBonus(Entry e, int count, LootParams params, RandomSource random) {
        if (e.bonus() == null) return count;
        ItemStack tool = params.getParamOrNull(LootContextParams.TOOL);
        int level = 0;
        if (tool != null && !tool.isEmpty()) {
            for (var entry : tool.getOrDefault(net.minecraft.core.component.DataComponents.ENCHANTMENTS,
                    net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY).entrySet()) {
                if (entry.getKey().is(e.bonusEnchantment())) level = entry.getIntValue();
            }
        }
        // With no enchantment level, every formula is skipped here. In Minecraft,
        // binomial_with_bonus_count still makes level + extra tries at level 0, so extra 3 can add
        // up to 3 items without the enchantment.
        if (level <= 0) return count;
        switch (e.bonus()) {
            case "ore_drops" -> {
                int extra = random.nextInt(level + 2) - 1;
                return count * (Math.max(0, extra) + 1);
            }
            case "uniform_bonus_count" -> {
                return count + random.nextInt((int) e.bonusParameter() * level + 1);
            }
            case "binomial_with_bonus_count" -> {
                for (int i = 0; i < level + e.bonusExtra(); i++) if (random.nextFloat() < e.bonusParameter()) count++;
                return count;
            }
            default -> {
                return count;
            }
        }
    }

    static LootPool fromJson(JsonObject json) {
        int[] rolls = range(json.get("rolls"), 1);
        List<Entry> entries = new ArrayList<>();
        if (json.has("entries")) {
            for (JsonElement element : json.getAsJsonArray("entries")) {
                JsonObject entry = element.getAsJsonObject();
                String type = entry.has("type") ? entry.get("type").getAsString() : "minecraft:item";
                int weight = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
                Item item = null;
                if (type.endsWith("item")) {
                    item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()));
                    if (item == Items.AIR) item = null;
                } else if (!type.endsWith("empty")) {
                    continue; // tags, nested tables and alternatives are not read by the stand-in
                }
                int min = 1;
                int max = 1;
                String bonus = null;
                ResourceLocation enchantment = null;
                float parameter = 0.0F;
                int extra = 0;
                // Only set_count and apply_bonus are read. Other item functions and entry-level
                // conditions are dropped, whereas Minecraft applies them.
                if (entry.has("functions")) {
                    for (JsonElement f : entry.getAsJsonArray("functions")) {
                        JsonObject function = f.getAsJsonObject();
                        String name = function.get("function").getAsString();
                        if (name.endsWith("set_count")) {
                            int[] count = range(function.get("count"), 1);
                            min = count[0];
                            max = count[1];
                        } else if (name.endsWith("apply_bonus")) {
                            enchantment = ResourceLocation.parse(function.get("enchantment").getAsString());
                            bonus = ResourceLocation.parse(function.get("formula").getAsString()).getPath();
                            JsonObject p = function.has("parameters") ? function.getAsJsonObject("parameters") : new JsonObject();
                            if (p.has("bonusMultiplier")) parameter = p.get("bonusMultiplier").getAsFloat();
                            if (p.has("probability")) parameter = p.get("probability").getAsFloat();
                            if (p.has("extra")) extra = p.get("extra").getAsInt();
                        }
                    }
                }
                entries.add(new Entry(item, weight, min, max, bonus, enchantment, parameter, extra));
            }
        }
        List<BiPredicate<LootParams, RandomSource>> conditions = new ArrayList<>();
        if (json.has("conditions")) {
            for (JsonElement c : json.getAsJsonArray("conditions")) conditions.add(condition(c.getAsJsonObject()));
        }
        return new LootPool(rolls[0], rolls[1], entries, conditions);
    }

    /** The conditions the stand-in reads: survives_explosion, and match_tool by its predicate's "items" (an id, a #tag or a list of ids). */
    private static BiPredicate<LootParams, RandomSource> condition(JsonObject json) {
        String type = json.get("condition").getAsString();
        if (type.endsWith("survives_explosion")) return SURVIVES_EXPLOSION;
        if (!type.endsWith("match_tool")) throw new IllegalArgumentException("Unknown loot condition " + type);
        JsonElement items = json.getAsJsonObject("predicate").get("items");
        List<String> ids = new ArrayList<>();
        if (items.isJsonArray()) for (JsonElement id : items.getAsJsonArray()) ids.add(id.getAsString());
        else ids.add(items.getAsString());
        return (params, random) -> {
            ItemStack tool = params.getParamOrNull(LootContextParams.TOOL);
            if (tool == null) return false;
            for (String id : ids) {
                if (id.startsWith("#") ? tool.is(net.minecraft.tags.ItemTags.create(ResourceLocation.parse(id.substring(1))))
                        : tool.is(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)))) return true;
            }
            return false;
        };
    }

    /** A number provider: a plain number, {"type":"constant","value"} or {"type":"uniform","min","max"}. */
    private static int[] range(JsonElement json, int fallback) {
        if (json == null) return new int[] {fallback, fallback};
        if (json.isJsonPrimitive()) {
            int v = (int) json.getAsFloat();
            return new int[] {v, v};
        }
        JsonObject o = json.getAsJsonObject();
        if (o.has("value")) {
            int v = (int) o.get("value").getAsFloat();
            return new int[] {v, v};
        }
        return new int[] {(int) o.get("min").getAsFloat(), (int) o.get("max").getAsFloat()};
    }
}
