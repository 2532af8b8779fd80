// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common): plain working behaviour, only the members the host calls.
package net.neoforged.neoforge.common;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;

/** Builds the villager trades on each data load: per profession, VillagerTradesEvent fills the lists of levels 1 to 5. */
public final class VillagerTradingManager {
    private VillagerTradingManager() {}

    public static void loadTrades() {
        for (VillagerProfession profession : VillagerProfession.ALL) {
            Int2ObjectMap<List<VillagerTrades.ItemListing>> lists = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) lists.put(level, new ArrayList<>());
            NeoForge.EVENT_BUS.post(new VillagerTradesEvent(lists, profession));
            Int2ObjectMap<VillagerTrades.ItemListing[]> trades = new Int2ObjectOpenHashMap<>();
            lists.forEach((level, listings) -> trades.put((int) level, listings.toArray(new VillagerTrades.ItemListing[0])));
            VillagerTrades.TRADES.put(profession, trades);
        }
    }
}
