// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class IronGolem extends AbstractGolem {
    private int offerFlowerTick;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    /** Holds out a flower for 400 ticks, or lowers it. */
    public void offerFlower(boolean offer) {
        this.offerFlowerTick = offer ? 400 : 0;
    }

    public int getOfferFlowerTick() {
        return this.offerFlowerTick;
    }
}
