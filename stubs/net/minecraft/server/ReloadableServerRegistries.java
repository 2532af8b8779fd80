// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.storage.loot.LootTable;

/** The data-pack registries a server reloads; the stand-in keeps the loot tables. */
public class ReloadableServerRegistries {
    /** The loot tables of data/<ns>/loot_table/, plus those put in by code. */
    public static class Holder extends SimpleJsonResourceReloadListener {
        private final Map<ResourceLocation, LootTable> lootTables = new HashMap<>();

        public Holder() {
            super(new Gson(), "loot_table");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
            for (Map.Entry<ResourceLocation, JsonElement> entry : objects.entrySet()) {
                try {
                    LootTable table = LootTable.fromJson(entry.getValue());
                    table.setLootTableId(entry.getKey());
                    lootTables.put(entry.getKey(), table);
                } catch (RuntimeException e) {
                    System.err.println("Couldn't parse loot table " + entry.getKey() + ": " + e);
                }
            }
        }

        /**
         * The table; else the stand-in's vanilla table of a minecraft block; else an empty one under that id (the
         * stand-in ships no other vanilla tables), so global loot modifiers aimed at that id still apply.
         */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            LootTable table = lootTables.get(key.location());
            if (table != null) return table;
            LootTable vanilla = new LootTable(vanillaBlockPools(key.location()));
            vanilla.setLootTableId(key.location());
            return vanilla;
        }

        public void putLootTable(ResourceKey<LootTable> key, LootTable table) {
            table.setLootTableId(key.location());
            lootTables.put(key.location(), table);
        }

        /** The vanilla table of minecraft:blocks/<block>: its drop (below, else its own item), if it survives an explosion. */
        private static java.util.List<net.minecraft.world.level.storage.loot.LootPool> vanillaBlockPools(ResourceLocation id) {
            if (!id.getNamespace().equals("minecraft") || !id.getPath().startsWith("blocks/")) return java.util.List.of();
            net.minecraft.world.level.block.Block block = net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(id.withPath(id.getPath().substring(7)));
            if (block == null) return java.util.List.of();
            net.minecraft.world.level.storage.loot.LootPool.Entry drop = vanillaOtherDrops().getOrDefault(block, net.minecraft.world.level.storage.loot.LootPool.Entry.of(block.asItem(), 1, 1, 1));
            if (drop.item() == net.minecraft.world.item.Items.AIR) return java.util.List.of();
            return java.util.List.of(new net.minecraft.world.level.storage.loot.LootPool(1, 1, java.util.List.of(drop),
                    java.util.List.of(net.minecraft.world.level.storage.loot.LootPool.SURVIVES_EXPLOSION)));
        }

        /** Vanilla blocks that drop another item than their own (ores: more with fortune); glass drops nothing. */
        private static Map<net.minecraft.world.level.block.Block, net.minecraft.world.level.storage.loot.LootPool.Entry> vanillaOtherDrops() {
            return Map.of(
                    net.minecraft.world.level.block.Blocks.STONE, net.minecraft.world.level.storage.loot.LootPool.Entry.of(net.minecraft.world.item.Items.COBBLESTONE, 1, 1, 1),
                    net.minecraft.world.level.block.Blocks.DEEPSLATE, net.minecraft.world.level.storage.loot.LootPool.Entry.of(net.minecraft.world.level.block.Blocks.COBBLED_DEEPSLATE.asItem(), 1, 1, 1),
                    net.minecraft.world.level.block.Blocks.GRASS_BLOCK, net.minecraft.world.level.storage.loot.LootPool.Entry.of(net.minecraft.world.item.Items.DIRT, 1, 1, 1),
                    net.minecraft.world.level.block.Blocks.GLASS, net.minecraft.world.level.storage.loot.LootPool.Entry.of(net.minecraft.world.item.Items.AIR, 1, 1, 1),
                    net.minecraft.world.level.block.Blocks.IRON_ORE, ore(net.minecraft.world.item.Items.RAW_IRON, 1, 1),
                    net.minecraft.world.level.block.Blocks.GOLD_ORE, ore(net.minecraft.world.item.Items.RAW_GOLD, 1, 1),
                    net.minecraft.world.level.block.Blocks.COPPER_ORE, ore(net.minecraft.world.item.Items.RAW_COPPER, 2, 5),
                    net.minecraft.world.level.block.Blocks.DIAMOND_ORE, ore(net.minecraft.world.item.Items.DIAMOND, 1, 1),
                    net.minecraft.world.level.block.Blocks.EMERALD_ORE, ore(net.minecraft.world.item.Items.EMERALD, 1, 1));
        }

        private static net.minecraft.world.level.storage.loot.LootPool.Entry ore(net.minecraft.world.item.Item drop, int min, int max) {
            return new net.minecraft.world.level.storage.loot.LootPool.Entry(drop, 1, min, max, "ore_drops", ResourceLocation.withDefaultNamespace("fortune"), 0.0F, 0);
        }
    }
}
