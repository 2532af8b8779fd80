// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** A villager with a profession, a level and its current offers. */
public class Villager extends AgeableMob {
    private VillagerData villagerData = new VillagerData(VillagerProfession.NONE, 1);
    private final MerchantOffers offers = new MerchantOffers();

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() { return this.villagerData; }
    public void setVillagerData(VillagerData data) { this.villagerData = data; }
    public MerchantOffers getOffers() { return this.offers; }
}
