// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common): plain working behaviour, only the members the mod calls.
package net.neoforged.neoforge.common;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

/** A fixed trade: price (and optional second price) for a result, with use limit, xp and price multiplier. */
public class BasicItemListing implements VillagerTrades.ItemListing {
    protected final ItemStack price;
    protected final ItemStack price2;
    protected final ItemStack forSale;
    protected final int maxTrades;
    protected final int xp;
    protected final float priceMult;

    public BasicItemListing(ItemStack price, ItemStack price2, ItemStack forSale, int maxTrades, int xp, float priceMult) {
        this.price = price;
        this.price2 = price2;
        this.forSale = forSale;
        this.maxTrades = maxTrades;
        this.xp = xp;
        this.priceMult = priceMult;
    }

    public BasicItemListing(ItemStack price, ItemStack forSale, int maxTrades, int xp, float priceMult) {
        this(price, ItemStack.EMPTY, forSale, maxTrades, xp, priceMult);
    }

    @Override
    public MerchantOffer getOffer(Entity trader, RandomSource rand) {
        ItemCost first = new ItemCost(price.getItem(), price.getCount());
        java.util.Optional<ItemCost> second = price2.isEmpty()
                ? java.util.Optional.empty()
                : java.util.Optional.of(new ItemCost(price2.getItem(), price2.getCount()));
        return new MerchantOffer(first, second, forSale.copy(), maxTrades, xp, priceMult);
    }
}
