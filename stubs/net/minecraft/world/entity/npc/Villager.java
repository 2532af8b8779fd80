// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** A villager with a profession, a level and its current offers (built from VillagerTrades). */
public class Villager extends AgeableMob {
    private VillagerData villagerData = new VillagerData(VillagerProfession.NONE, 1);
    private MerchantOffers offers;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() { return this.villagerData; }
    /** A new profession drops the offers; they are built again when next asked for. */
    public void setVillagerData(VillagerData data) {
        if (data.getProfession() != this.villagerData.getProfession()) this.offers = null;
        this.villagerData = data;
    }
    /** The offers, built from the trades of the villager's profession and level when first asked for. */
    public MerchantOffers getOffers() {
        if (this.offers == null) { this.offers = new MerchantOffers(); updateTrades(); }
        return this.offers;
    }
    /** Adds up to two offers picked at random from the trades of the villager's profession at its level. */
    protected void updateTrades() {
        it.unimi.dsi.fastutil.ints.Int2ObjectMap<VillagerTrades.ItemListing[]> byLevel = VillagerTrades.TRADES.get(this.villagerData.getProfession());
        VillagerTrades.ItemListing[] listings = byLevel == null ? null : byLevel.get(this.villagerData.getLevel());
        if (listings == null) return;
        java.util.List<VillagerTrades.ItemListing> left = new java.util.ArrayList<>(java.util.List.of(listings));
        for (int added = 0; added < 2 && !left.isEmpty(); ) {
            net.minecraft.world.item.trading.MerchantOffer offer = left.remove(this.random.nextInt(left.size())).getOffer(this, this.random);
            if (offer != null) { this.offers.add(offer); added++; }
        }
    }
}
