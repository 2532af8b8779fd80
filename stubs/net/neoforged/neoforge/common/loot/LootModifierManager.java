// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): plain working behaviour, only the members the mod calls.
package net.neoforged.neoforge.common.loot;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/**
 * Loads data/<ns>/loot_modifiers/: the list neoforge:global_loot_modifiers names the modifiers to
 * apply, in order; each named file is decoded by the serializer its "type" names.
 */
public class LootModifierManager extends SimpleJsonResourceReloadListener {
    private static final ResourceLocation LIST = ResourceLocation.fromNamespaceAndPath("neoforge", "global_loot_modifiers");
    private final Map<ResourceLocation, IGlobalLootModifier> modifiers = new LinkedHashMap<>();

    public LootModifierManager() {
        super(new Gson(), "loot_modifiers");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
        modifiers.clear();
        // Only one global_loot_modifiers list is read here, the one the JSON map keeps for this
        // id; NeoForge joins the entries of every pack's list unless a list sets replace.
        JsonElement list = objects.get(LIST);
        if (list == null) {
            return;
        }
        for (JsonElement entry : list.getAsJsonObject().getAsJsonArray("entries")) {
            ResourceLocation id = ResourceLocation.parse(entry.getAsString());
            JsonElement json = objects.get(id);
            if (json == null) {
                System.err.println("Missing global loot modifier " + id);
                continue;
            }
            IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, json)
                    .resultOrPartial(error -> System.err.println("Couldn't parse loot modifier " + id + ": " + error))
                    .ifPresent(modifier -> modifiers.put(id, modifier));
        }
    }

    public List<IGlobalLootModifier> getAllLootMods() {
        return new ArrayList<>(modifiers.values());
    }

    /** Runs every loaded modifier over one roll's drops, in list order. */
    public ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (IGlobalLootModifier modifier : modifiers.values()) {
            generatedLoot = modifier.apply(generatedLoot, context);
        }
        return generatedLoot;
    }
}
