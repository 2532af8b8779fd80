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
                    lootTables.put(entry.getKey(), LootTable.fromJson(entry.getValue()));
                } catch (RuntimeException e) {
                    System.err.println("Couldn't parse loot table " + entry.getKey() + ": " + e);
                }
            }
        }

        /** The table, or LootTable.EMPTY when none has that id. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key.location(), LootTable.EMPTY);
        }

        public void putLootTable(ResourceKey<LootTable> key, LootTable table) {
            lootTables.put(key.location(), table);
        }
    }
}
