// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): plain working behaviour, only the members the mod calls.
package net.neoforged.neoforge.fluids;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** A kind of fluid (water, lava) and whether living things drown in it. */
public class FluidType {
    private final String name;
    private final boolean canDrown;

    public FluidType(String name, boolean canDrown) {
        this.name = name;
        this.canDrown = canDrown;
    }

    public boolean canDrownIn(LivingEntity entity) {
        return this.canDrown;
    }

    public boolean isAir() {
        return false;
    }

    public boolean canSwim(Entity entity) {
        return this.canDrown;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
