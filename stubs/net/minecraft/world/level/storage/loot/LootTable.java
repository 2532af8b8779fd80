// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * A loot table: pools rolled in order. Read from the vanilla JSON form (pools of item entries with weights,
 * set_count and apply_bonus functions; see LootPool), or built in code from pools.
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    private final List<LootPool> pools;

    public LootTable(List<LootPool> pools) {
        this.pools = List.copyOf(pools);
    }

    public static LootTable fromJson(JsonElement json) {
        List<LootPool> pools = new ArrayList<>();
        JsonObject object = json.getAsJsonObject();
        if (object.has("pools")) {
            for (JsonElement pool : object.getAsJsonArray("pools")) pools.add(LootPool.fromJson(pool.getAsJsonObject()));
        }
        return new LootTable(pools);
    }

    public List<LootPool> getPools() { return pools; }

    /** Rolls every pool with the random source of the given seed (0: the level's random). */
    public void getRandomItems(LootParams params, long seed, Consumer<ItemStack> output) {
        RandomSource random = seed == 0L ? params.getLevel().getRandom() : RandomSource.create(seed);
        for (LootPool pool : pools) pool.addRandomItems(params, random, output);
    }

    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        getRandomItems(params, 0L, output);
    }

    /** NeoForge: this list form also runs the server's global loot modifiers for this table's id. */
    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
        getRandomItems(params, seed, items::add);
        net.minecraft.server.MinecraftServer server = params.getLevel().getServer();
        if (server != null && lootTableId != null) {
            LootContext context = new LootContext.Builder(params).withQueriedLootTableId(lootTableId).create();
            items = server.getLootModifierManager().modifyLoot(items, context);
        }
        return items;
    }

    private net.minecraft.resources.ResourceLocation lootTableId;
    /** NeoForge: the id this table was loaded under (set once). */
    public void setLootTableId(net.minecraft.resources.ResourceLocation id) { if (lootTableId == null) lootTableId = id; }
    public net.minecraft.resources.ResourceLocation getLootTableId() { return lootTableId; }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(params, 0L);
    }
}
