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
         * The table, or an empty one under that id when the data packs have none (the stand-in ships no vanilla
         * tables), so global loot modifiers aimed at that id still apply.
         */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            LootTable table = lootTables.get(key.location());
            if (table != null) return table;
            LootTable empty = new LootTable(java.util.List.of());
            empty.setLootTableId(key.location());
            return empty;
        }

        public void putLootTable(ResourceKey<LootTable> key, LootTable table) {
            table.setLootTableId(key.location());
            lootTables.put(key.location(), table);
        }
    }
}
