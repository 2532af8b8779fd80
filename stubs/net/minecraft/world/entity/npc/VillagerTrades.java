// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

public final class VillagerTrades {
    /** Each profession's trades by level (1 novice .. 5 master); the stand-in has no vanilla trades, only those added on load. */
    public static final java.util.Map<VillagerProfession, it.unimi.dsi.fastutil.ints.Int2ObjectMap<ItemListing[]>> TRADES = new java.util.HashMap<>();

    private VillagerTrades() {
    }

    /** Makes one offer for a trader. */
    public interface ItemListing {
        MerchantOffer getOffer(Entity trader, RandomSource random);
    }
}
