/*
 * Loads reward box definitions from JSON data files in the "elite_reward_boxes" directory on each
 * data reload, and rolls item rewards for a server player from them. apply rebuilds the shared
 * static map of definitions, while generateRewards looks a definition up by id, samples each
 * pool's roll count, picks a weighted entry per roll and asks that entry to build its stack. Entry
 * kinds are a sealed set of records chosen by a "type" field. Registry-backed ids such as
 * enchantments and effects are resolved when stacks are built, not when files load. Definitions
 * exist only after the listener, registered through the reload event, has run.
 */
package net.solvolin.yetrealm.lootbox;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.solvolin.yetrealm.Yetrealm;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Lets onAddReloadListeners be picked up as a static event handler without manual registration.
 */
@EventBusSubscriber(modid = "yetrealm")
public final class EliteRewardBoxManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    /**
     * The single listener instance; the constructor is private, so this is the object that gets
     * added on reload.
     */
    public static final EliteRewardBoxManager INSTANCE = new EliteRewardBoxManager();
    /**
     * Shared between apply, which fills it, and generateRewards, which reads it. Keys are the
     * resource locations the reload listener derives from each file's namespace and path.
     */
    private static final Map<ResourceLocation, RewardBoxDefinition> DEFINITIONS = new HashMap<>();

    private EliteRewardBoxManager() {
            // Files are read from this directory inside each namespace of the loaded data.
            super(GSON, "elite_reward_boxes");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
            // Cleared first so that definitions removed from the data disappear. A file that later
            // fails to parse stays absent rather than keeping its previous contents.
            DEFINITIONS.clear();
            for (Map.Entry<ResourceLocation, JsonElement> entry : objects.entrySet()) {
                    // Each file is parsed in its own try block, so one malformed file (a missing
                    // "pools" array or a non-object entry) is logged and skipped while the others
                    // still load.
                    try {
                            DEFINITIONS.put(entry.getKey(), parseDefinition(entry.getValue().getAsJsonObject()));
                    } catch (Exception exception) {
                            Yetrealm.LOGGER.error("Failed to load elite reward box definition {}", entry.getKey(), exception);
                    }
            }
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
            // Adding the instance here is what makes apply run on every data reload.
            event.addListener(INSTANCE);
    }

    /**
     * Returns an empty immutable list for an unknown id. Otherwise it returns a new mutable list
     * that may be shorter than the total roll count, because empty results are dropped.
     */
    public static List<ItemStack> generateRewards(ServerPlayer player, ResourceLocation definitionId) {
            RewardBoxDefinition definition = DEFINITIONS.get(definitionId);
            if (definition == null) {
                    Yetrealm.LOGGER.warn("Missing elite reward box definition {}", definitionId);
                    return List.of();
            }

            RandomSource random = player.getRandom();
            List<ItemStack> rewards = new ArrayList<>();
            for (RewardPool pool : definition.pools()) {
                    // Example: "rolls": {"min": 1, "max": 3} gives 1 to 3 independent picks from
                    // this pool.
                    int rolls = pool.rolls().sample(random);
                    for (int i = 0; i < rolls; i++) {
                            // Picks are made with replacement, so the same entry can be chosen on
                            // several rolls.
                            RewardEntry entry = chooseEntry(pool.entries(), random);
                            // Null means the pool has no entry with positive weight; that roll
                            // yields nothing.
                            if (entry == null) {
                                    continue;
                            }

                            ItemStack reward = entry.createStack(player);
                            // Drops "empty" entries, zero-count items and books whose enchantment
                            // id is not in the registry.
                            if (!reward.isEmpty()) {
                                    rewards.add(reward);
                            }
                    }
            }

            return rewards;
    }

    // Weighted random pick; negative weights count as zero.
    @Nullable
    private static RewardEntry chooseEntry(List<RewardEntry> entries, RandomSource random) {
            // Example: weights 3, 0, 2 give a total of 5. A choice of 0 to 2 returns the first
            // entry and 3 to 4 returns the third; the zero-weight entry is never chosen.
            int totalWeight = 0;
            for (RewardEntry entry : entries) {
                    totalWeight += Math.max(0, entry.weight());
            }

            if (totalWeight <= 0) {
                    return null;
            }

            int choice = random.nextInt(totalWeight);
            int cursor = 0;
            for (RewardEntry entry : entries) {
                    cursor += Math.max(0, entry.weight());
                    if (choice < cursor) {
                            return entry;
                    }
            }

            // The cursor ends at totalWeight, which always exceeds choice, so this return is
            // reached only when the loop finds no entry.
            return null;
    }

    private static RewardBoxDefinition parseDefinition(JsonObject json) {
            List<RewardPool> pools = new ArrayList<>();
            // "pools" is required. Without it the loop throws, and apply logs and skips the whole
            // file.
            for (JsonElement poolElement : json.getAsJsonArray("pools")) {
                    pools.add(parsePool(poolElement.getAsJsonObject()));
            }
            return new RewardBoxDefinition(pools);
    }

    private static RewardPool parsePool(JsonObject json) {
            // A missing "rolls" field means exactly one roll.
            CountRange rolls = parseRange(json.get("rolls"), 1, 1);
            List<RewardEntry> entries = new ArrayList<>();
            JsonArray entryArray = json.getAsJsonArray("entries");
            for (JsonElement entryElement : entryArray) {
                    // Unknown types and unknown or air item ids produce null, which is dropped
                    // without discarding the rest of the pool.
                    RewardEntry entry = parseEntry(entryElement.getAsJsonObject());
                    if (entry != null) {
                            entries.add(entry);
                    }
            }
            return new RewardPool(rolls, entries);
    }

    @Nullable
    private static RewardEntry parseEntry(JsonObject json) {
            // "type" is required. "weight" defaults to 1.
            String type = json.get("type").getAsString();
            int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
            return switch (type) {
                    case "empty" -> new EmptyRewardEntry(weight);
                    case "item" -> parseItemEntry(json, weight);
                    case "equipment" -> parseEquipmentEntry(json, weight);
                    case "enchanted_book" -> parseBookEntry(json, weight);
                    case "potion" -> parsePotionEntry(json, weight);
                    default -> {
                            Yetrealm.LOGGER.warn("Unknown elite reward box entry type {}", type);
                            yield null;
                    }
            };
    }

    @Nullable
    private static RewardEntry parseItemEntry(JsonObject json, int weight) {
            // The item registry returns air for ids it does not know, so this check rejects
            // misspelled ids as well as explicit air.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(json.get("item").getAsString()));
            if (item == Items.AIR) {
                    return null;
            }

            CountRange count = parseRange(json.get("count"), 1, 1);
            // These effects are only applied when the item is suspicious stew (see
            // ItemRewardEntry).
            List<EffectSpec> stewEffects = parseEffects(json, "stew_effects");
            String customName = json.has("name") ? json.get("name").getAsString() : null;
            return new ItemRewardEntry(weight, item, count, stewEffects, customName);
    }

    @Nullable
    private static RewardEntry parseEquipmentEntry(JsonObject json, int weight) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(json.get("item").getAsString()));
            if (item == Items.AIR) {
                    return null;
            }

            // Both fixed and random enchantments are optional and can be combined.
            List<EnchantmentSpec> enchantments = parseEnchantments(json);
            RandomEnchantSpec randomEnchants = parseRandomEnchantSpec(json);
            String customName = json.has("name") ? json.get("name").getAsString() : null;
            return new EquipmentRewardEntry(weight, item, enchantments, randomEnchants, customName);
    }

    @Nullable
    private static RewardEntry parseBookEntry(JsonObject json, int weight) {
            // The enchantment id is not checked here. Enchantments come from the registry reached
            // through the player at reward time, so a book entry loads even if the id is unknown.
            ResourceLocation enchantmentId = ResourceLocation.parse(json.get("enchantment").getAsString());
            // "level" is required and is passed through unchanged.
            int level = json.get("level").getAsInt();
            String customName = json.has("name") ? json.get("name").getAsString() : null;
            return new BookRewardEntry(weight, enchantmentId, level, customName);
    }

    @Nullable
    private static RewardEntry parsePotionEntry(JsonObject json, int weight) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(json.get("item").getAsString()));
            if (item == Items.AIR) {
                    return null;
            }

            List<EffectSpec> effects = parseEffects(json, "effects");
            String customName = json.has("name") ? json.get("name").getAsString() : null;
            return new PotionRewardEntry(weight, item, effects, customName);
    }

    private static List<EffectSpec> parseEffects(JsonObject json, String fieldName) {
            // A missing field yields an empty list rather than an error.
            if (!json.has(fieldName)) {
                    return List.of();
            }

            List<EffectSpec> effects = new ArrayList<>();
            for (JsonElement effectElement : json.getAsJsonArray(fieldName)) {
                    JsonObject effectJson = effectElement.getAsJsonObject();
                    // "id" and "duration" are required and "amplifier" defaults to 0. Unknown
                    // effect ids are kept here and skipped when the stack is built.
                    effects.add(new EffectSpec(
                            ResourceLocation.parse(effectJson.get("id").getAsString()),
                            effectJson.get("duration").getAsInt(),
                            effectJson.has("amplifier") ? effectJson.get("amplifier").getAsInt() : 0
                    ));
            }

            return effects;
    }

    private static List<EnchantmentSpec> parseEnchantments(JsonObject json) {
            if (!json.has("enchantments")) {
                    return List.of();
            }

            List<EnchantmentSpec> enchantments = new ArrayList<>();
            JsonArray enchantmentArray = json.getAsJsonArray("enchantments");
            for (JsonElement enchantmentElement : enchantmentArray) {
                    JsonObject enchantmentJson = enchantmentElement.getAsJsonObject();
                    // Both "id" and "level" are required for each fixed enchantment.
                    enchantments.add(new EnchantmentSpec(
                            ResourceLocation.parse(enchantmentJson.get("id").getAsString()),
                            enchantmentJson.get("level").getAsInt()
                    ));
            }
            return enchantments;
    }

    @Nullable
    private static RandomEnchantSpec parseRandomEnchantSpec(JsonObject json) {
            // Null means no random enchanting; the equipment entry checks for this.
            if (!json.has("random_enchants")) {
                    return null;
            }

            JsonObject randomEnchantJson = json.getAsJsonObject("random_enchants");
            // "levels" is the enchanting level fed to EnchantmentHelper, sampled once per created
            // stack.
            CountRange levels = parseRange(randomEnchantJson.get("levels"), 1, 1);
            // Defaults to true when the field is absent; only an explicit false turns the tag
            // restriction off.
            boolean useRandomLootTag = !randomEnchantJson.has("use_random_loot_tag")
                    || randomEnchantJson.get("use_random_loot_tag").getAsBoolean();
            return new RandomEnchantSpec(levels, useRandomLootTag);
    }

    // Accepts either a plain number or an object with "min" and optional "max".
    private static CountRange parseRange(JsonElement element, int defaultMin, int defaultMax) {
            // A missing field arrives as null from JsonObject.get, so both absence and JSON null
            // take the defaults.
            if (element == null || element.isJsonNull()) {
                    return new CountRange(defaultMin, defaultMax);
            }

            // Example: "rolls": 2 becomes CountRange(2, 2).
            if (element.isJsonPrimitive()) {
                    int value = element.getAsInt();
                    return new CountRange(value, value);
            }

            // Example: {"min": 1, "max": 4} becomes (1, 4), {"min": 2} becomes (2, 2), and {"max":
            // 4} uses the default minimum with max 4.
            JsonObject json = element.getAsJsonObject();
            int min = json.has("min") ? json.get("min").getAsInt() : defaultMin;
            int max = json.has("max") ? json.get("max").getAsInt() : min;
            return new CountRange(min, max);
    }

    private record RewardBoxDefinition(List<RewardPool> pools) {
    }

    private record RewardPool(CountRange rolls, List<RewardEntry> entries) {
    }

    private record CountRange(int min, int max) {
            private int sample(RandomSource random) {
                    // Returning min when max is not above it also covers inverted ranges: {"min":
                    // 5, "max": 2} always gives 5 instead of passing a non-positive bound to
                    // nextInt.
                    if (max <= min) {
                            return min;
                    }
                    // Example: min 1, max 3 calls nextInt(3), which gives 0 to 2, so the result is
                    // 1 to 3 inclusive.
                    return min + random.nextInt((max - min) + 1);
            }
    }

    private record EnchantmentSpec(ResourceLocation id, int level) {
    }

    private record RandomEnchantSpec(CountRange levels, boolean useRandomLootTag) {
    }

    private record EffectSpec(ResourceLocation id, int duration, int amplifier) {
    }

    /**
     * Sealing the interface limits entry kinds to the five records parsed by parseEntry.
     */
    private sealed interface RewardEntry permits EmptyRewardEntry, ItemRewardEntry, EquipmentRewardEntry, BookRewardEntry, PotionRewardEntry {
            int weight();

            ItemStack createStack(ServerPlayer player);
    }

    private record EmptyRewardEntry(int weight) implements RewardEntry {
            @Override
            public ItemStack createStack(ServerPlayer player) {
                    // An empty stack gives pools a weighted "nothing" outcome; generateRewards
                    // filters it out.
                    return ItemStack.EMPTY;
            }
    }

    private record ItemRewardEntry(int weight, Item item, CountRange count, List<EffectSpec> stewEffects, @Nullable String customName) implements RewardEntry {
            @Override
            public ItemStack createStack(ServerPlayer player) {
                    // The count is sampled again on every creation. A count of zero or below
                    // produces an empty stack, which generateRewards drops.
                    ItemStack stack = new ItemStack(item, count.sample(player.getRandom()));
                    // Stew effects are ignored for any other item.
                    if (item == Items.SUSPICIOUS_STEW && !stewEffects.isEmpty()) {
                            stack.set(DataComponents.SUSPICIOUS_STEW_EFFECTS, createStewEffects(stewEffects));
                    }
                    applyCustomName(stack, customName);
                    return stack;
            }
    }

    private record EquipmentRewardEntry(int weight, Item item, List<EnchantmentSpec> enchantments, @Nullable RandomEnchantSpec randomEnchants, @Nullable String customName) implements RewardEntry {
            @Override
            public ItemStack createStack(ServerPlayer player) {
                    ItemStack stack = new ItemStack(item);

                    // The reassignment is needed because EnchantmentHelper.enchantItem returns the
                    // stack to use, which may not be the one passed in.
                    if (randomEnchants != null) {
                            stack = applyRandomEnchantments(player, stack, randomEnchants);
                    }

                    // Fixed enchantments are applied after the random ones, so they are added to
                    // the rolled set and override the level of any enchantment that appears in
                    // both.
                    if (!enchantments.isEmpty()) {
                            applyFixedEnchantments(player, stack, enchantments);
                    }

                    applyCustomName(stack, customName);
                    return stack;
            }
    }

    private record BookRewardEntry(int weight, ResourceLocation enchantmentId, int level, @Nullable String customName) implements RewardEntry {
            @Override
            public ItemStack createStack(ServerPlayer player) {
                    // Looked up per creation through the player's registry access. An unknown id
                    // yields an empty stack that generateRewards drops.
                    HolderGetter<Enchantment> enchantmentLookup = player.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
                    Holder<Enchantment> holder = enchantmentLookup.get(ResourceKey.create(Registries.ENCHANTMENT, enchantmentId)).orElse(null);
                    if (holder == null) {
                            return ItemStack.EMPTY;
                    }

                    ItemStack stack = EnchantedBookItem.createForEnchantment(new EnchantmentInstance(holder, level));
                    applyCustomName(stack, customName);
                    return stack;
            }
    }

    private record PotionRewardEntry(int weight, Item item, List<EffectSpec> effects, @Nullable String customName) implements RewardEntry {
            @Override
            public ItemStack createStack(ServerPlayer player) {
                    ItemStack stack = new ItemStack(item);
                    // Starting from empty contents means the stack carries only the listed custom
                    // effects. The component is set even when no effect id resolves.
                    PotionContents contents = PotionContents.EMPTY;

                    for (EffectSpec effect : effects) {
                            Holder<MobEffect> holder = BuiltInRegistries.MOB_EFFECT.getHolder(effect.id()).orElse(null);
                            if (holder == null) {
                                    continue;
                            }
                            // The flags make the effect non-ambient, with visible particles and a
                            // shown icon.
                            contents = contents.withEffectAdded(new MobEffectInstance(holder, effect.duration(), effect.amplifier(), false, true, true));
                    }

                    stack.set(DataComponents.POTION_CONTENTS, contents);
                    applyCustomName(stack, customName);
                    return stack;
            }
    }

    private static void applyCustomName(ItemStack stack, @Nullable String customName) {
            // Null and blank names leave the default item name. The text is used literally, not as
            // a translation key.
            if (customName != null && !customName.isBlank()) {
                    stack.set(DataComponents.CUSTOM_NAME, Component.literal(customName));
            }
    }

    private static SuspiciousStewEffects createStewEffects(List<EffectSpec> stewEffects) {
            SuspiciousStewEffects effects = SuspiciousStewEffects.EMPTY;
            for (EffectSpec effect : stewEffects) {
                    Holder<MobEffect> holder = BuiltInRegistries.MOB_EFFECT.getHolder(effect.id()).orElse(null);
                    if (holder == null) {
                            continue;
                    }
                    // Stew entries carry only an effect and a duration, so any configured
                    // amplifier has no effect on stew.
                    effects = effects.withEffectAdded(new SuspiciousStewEffects.Entry(holder, effect.duration()));
            }
            return effects;
    }

    private static ItemStack applyRandomEnchantments(ServerPlayer player, ItemStack stack, RandomEnchantSpec randomEnchants) {
            int level = randomEnchants.levels().sample(player.getRandom());
            // Returns the stack unchanged when the sampled level is zero or below, or when the
            // item has no enchantability.
            if (level <= 0 || stack.getEnchantmentValue() <= 0) {
                    return stack;
            }

            // Empty leaves the choice of candidate enchantments to EnchantmentHelper itself.
            // Setting it restricts the candidates to the ON_RANDOM_LOOT tag.
            Optional<? extends HolderSet<Enchantment>> options = Optional.empty();
            if (randomEnchants.useRandomLootTag()) {
                    HolderGetter<Enchantment> enchantmentLookup = player.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
                    options = Optional.of(enchantmentLookup.getOrThrow(EnchantmentTags.ON_RANDOM_LOOT));
            }

            return EnchantmentHelper.enchantItem(player.getRandom(), stack, level, player.registryAccess(), options);
    }

    private static void applyFixedEnchantments(ServerPlayer player, ItemStack stack, List<EnchantmentSpec> enchantments) {
            HolderGetter<Enchantment> enchantmentLookup = player.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            // Starts from the stack's current enchantments so that ones added by the random step
            // are kept.
            ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));

            for (EnchantmentSpec enchantment : enchantments) {
                    Holder<Enchantment> holder = enchantmentLookup.get(ResourceKey.create(Registries.ENCHANTMENT, enchantment.id())).orElse(null);
                    if (holder == null) {
                            continue;
                    }
                    mutable.set(holder, enchantment.level());
            }

            // The edited set only takes effect once it is written back as an immutable component.
            stack.set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
    }
}
