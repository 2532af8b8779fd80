// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item.trading;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/** One trade: the costs, the result, how often it can be used and the xp it gives. */
public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public ItemStack getBaseCostA() { return this.baseCostA.itemStack(); }
    public ItemStack getCostB() { return this.costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY); }
    public ItemCost getItemCostA() { return this.baseCostA; }
    public Optional<ItemCost> getItemCostB() { return this.costB; }
    public ItemStack getResult() { return this.result; }
    public ItemStack assemble() { return this.result.copy(); }
    public int getUses() { return this.uses; }
    public int getMaxUses() { return this.maxUses; }
    public boolean isOutOfStock() { return this.uses >= this.maxUses; }
    public void increaseUses() { this.uses++; }
    public int getXp() { return this.xp; }
    public float getPriceMultiplier() { return this.priceMultiplier; }
}
