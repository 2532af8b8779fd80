// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): plain working behaviour, only the members the mod calls.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.neoforged.neoforge.fluids.FluidType;

public final class NeoForgeMod {
    public static final Holder<FluidType> WATER_TYPE = Holder.direct(new FluidType("water", true));
    public static final Holder<FluidType> LAVA_TYPE = Holder.direct(new FluidType("lava", false));

    private NeoForgeMod() {
    }
}
