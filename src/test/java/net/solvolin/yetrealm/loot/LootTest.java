/*
 * Exercises loot on the test server: chest rolls through rollChest, the abyss map modifier parsed
 * from JSON, elite reward box generation, and a walk over the shipped loot JSON. Each test takes
 * the shared server from TestWorld, so any config flag a test changes must be set back before it
 * ends. namedItems collects item ids from parsed JSON, and itemIds turns rolled stacks into
 * registry keys for comparison.
 */
package net.solvolin.yetrealm.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.solvolin.yetrealm.compat.CompatConfig;
import net.solvolin.yetrealm.core.TestWorld;
import net.solvolin.yetrealm.lootbox.EliteRewardBoxManager;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.Test;

/** Loot: the global loot modifiers shipped in data/, their compat gates, the abyss map, the elite reward boxes and the vanilla items the loot data names. */
class LootTest {
    /**
     * The vanilla warden loot table, which the ancient soul modifier targets.
     */
    private static final ResourceLocation WARDEN = ResourceLocation.withDefaultNamespace("entities/warden");
    private static final ResourceLocation ANCIENT_SOUL = ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_soul");
    private static final ResourceLocation PACKED_ICE = ResourceLocation.withDefaultNamespace("packed_ice");

    @Test
    void theWardenDropsAnAncientSoulUnlessItsGateIsOff() {
        MinecraftServer server = TestWorld.server();
        // Ties the test to the data pack: adding or removing a global loot modifier JSON changes
        // this count of six.
        assertEquals(6, server.getLootModifierManager().getAllLootMods().size());

        // A warden roll yields exactly one stack, the soul, while the zombie table stays empty, so
        // the modifier matches only the warden table.
        assertEquals(List.of(ANCIENT_SOUL), itemIds(rollChest(server, WARDEN)));
        assertTrue(rollChest(server, ResourceLocation.withDefaultNamespace("entities/zombie")).isEmpty());

        CompatConfig.LOOT_ADD_ANCIENT_SOUL_TO_WARDEN.set(false);
        try {
            assertTrue(rollChest(server, WARDEN).isEmpty());
        } finally {
            // Restored in finally so a failed assertion cannot leave the gate off for later tests
            // on the same server.
            CompatConfig.LOOT_ADD_ANCIENT_SOUL_TO_WARDEN.set(true);
        }
    }

    @Test
    void theAbyssMapIsOnlyAddedInTheAncientUniverseAndIsRecognised() {
        MinecraftServer server = TestWorld.server();
        // With chance 1.0 and no conditions, only the modifier's own dimension check can keep the
        // map out.
        IGlobalLootModifier always = IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"type\":\"yetrealm:add_abyss_treasure_map\",\"conditions\":[],\"chance\":1.0}")).getOrThrow();
        LootContext overworldChest = new LootContext.Builder(server.overworld())
                .withParameter(LootContextParams.ORIGIN, Vec3.ZERO).create();
        // Applied to an empty list in an overworld context, the modifier adds nothing.
        assertTrue(always.apply(new ObjectArrayList<>(), overworldChest).isEmpty());

        ServerLevel ancient = server.getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
        ItemStack map = AbyssTreasureMapModifier.createAbyssMap(ancient, new AncientTerrainDamage.AbyssSite(0, 0, 320, -64, 40, 1.0, true), 3);
        assertTrue(AbyssTreasureMapModifier.isAbyssMap(map));
        assertTrue(map.has(DataComponents.CUSTOM_NAME));
        // A plain filled map is not recognised, so isAbyssMap checks more than the item type.
        assertFalse(AbyssTreasureMapModifier.isAbyssMap(new ItemStack(net.minecraft.world.item.Items.FILLED_MAP)));
    }

    @Test
    void eliteRewardBoxesRollTheirWeightedPools() {
        MinecraftServer server = TestWorld.server();
        ServerPlayer player = TestWorld.player(server);
        // Only the id path is compared, so the namespace of a reward is not checked.
        java.util.Set<String> boxTwoItems = java.util.Set.of("diamond", "golden_apple", "iron_sword", "enchanted_book", "suspicious_stew");
        boolean anyReward = false;
        // Twenty rolls, because a single box may give nothing, but at least one must give
        // something.
        for (int box = 0; box < 20; box++) {
            List<ItemStack> rewards = EliteRewardBoxManager.generateRewards(player, ResourceLocation.fromNamespaceAndPath("yetrealm", "elite_box_2"));
            assertTrue(rewards.size() <= 4, rewards.toString());
            for (ResourceLocation id : itemIds(rewards)) assertTrue(boxTwoItems.contains(id.getPath()), id.toString());
            anyReward |= !rewards.isEmpty();
        }
        assertTrue(anyReward);
        // An unknown box id yields an empty list rather than throwing.
        assertTrue(EliteRewardBoxManager.generateRewards(player, ResourceLocation.fromNamespaceAndPath("yetrealm", "missing")).isEmpty());
    }

    @Test
    void aRewardBoxEntryWithAMistypedItemIdIsDroppedFromItsPool() {
        // The test data pack's mistyped_box has a heavy entry naming minecraft:diamnod beside a light emerald one.
        ServerPlayer player = TestWorld.player(TestWorld.server());
        List<ItemStack> rewards = EliteRewardBoxManager.generateRewards(player, ResourceLocation.fromNamespaceAndPath("yetrealm", "mistyped_box"));
        // The mistyped heavy entry is dropped, so all three stacks come from the emerald entry.
        assertEquals(java.util.Collections.nCopies(3, ResourceLocation.withDefaultNamespace("emerald")), itemIds(rewards));
    }

    @Test
    void everyItemTheLootDataNamesResolvesSoTheIceCastleChestRollsPackedIce() throws IOException {
        MinecraftServer server = TestWorld.server();
        for (String dir : List.of("loot_table", "elite_reward_boxes")) {
            // The path is relative to the working directory, so the test must run from the project
            // root.
            try (Stream<Path> files = Files.walk(Path.of("src/main/resources/data/yetrealm", dir))) {
                for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                    for (String id : namedItems(JsonParser.parseString(Files.readString(file)), new ArrayList<>())) {
                        // ResourceLocation.parse throws on a malformed id. The message names the
                        // file and the id that failed.
                        assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(id)), file + " names " + id);
                    }
                }
            }
        }
        ResourceLocation castle = ResourceLocation.fromNamespaceAndPath("yetrealm", "chests/ice_snow_castle_treasure");
        boolean packedIce = false;
        // Stops at the first roll with packed ice, or gives up after 50 rolls.
        for (int chest = 0; chest < 50 && !packedIce; chest++) packedIce = itemIds(rollChest(server, castle)).contains(PACKED_ICE);
        assertTrue(packedIce);
    }

    /** The item ids in a loot table's item entries and match_tool conditions, or a reward box's entries. */
    private static List<String> namedItems(JsonElement json, List<String> ids) {
        // An array recurses into each element and then returns at the next check, since an array
        // is not an object.
        if (json.isJsonArray()) json.getAsJsonArray().forEach(e -> namedItems(e, ids));
        if (!json.isJsonObject()) return ids;
        JsonObject o = json.getAsJsonObject();
        // A type ending in "item" such as "minecraft:item" marks an item entry whose name is an
        // item id.
        if (o.has("type") && o.get("type").isJsonPrimitive() && o.get("type").getAsString().endsWith("item") && o.has("name")) ids.add(o.get("name").getAsString());
        for (String key : List.of("item", "items")) {
            // String values starting with '#' are tags, not item ids, so they are skipped.
            if (o.has(key) && o.get(key).isJsonPrimitive() && !o.get(key).getAsString().startsWith("#")) ids.add(o.get(key).getAsString());
        }
        // Recursing into every value reaches nested pools, entries and conditions. An id may be
        // added more than once, which only repeats its assertion.
        o.entrySet().forEach(e -> namedItems(e.getValue(), ids));
        return ids;
    }

    /** Rolls a table the way the game does (the stand-in has no vanilla tables, so only modifiers add loot). */
    private static List<ItemStack> rollChest(MinecraftServer server, ResourceLocation table) {
        // The chest parameter set needs only ORIGIN, placed at the overworld's zero point.
        LootParams params = new LootParams.Builder(server.overworld()).withParameter(LootContextParams.ORIGIN, Vec3.ZERO)
                .create(LootContextParamSets.CHEST);
        return server.reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, table)).getRandomItems(params);
    }

    private static List<ResourceLocation> itemIds(List<ItemStack> stacks) {
        // One id per stack, whatever its count, so three stacks give three ids.
        return stacks.stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem())).toList();
    }
}
