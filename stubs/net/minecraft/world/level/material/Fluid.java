// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;

public class Fluid {
    private final FluidState defaultState;
    private final FluidState sourceState;
    public Fluid() { this.defaultState = new FluidState(this, 0, false); this.sourceState = new FluidState(this, 8, true); }
    public FluidState defaultFluidState() { return this == Fluids.EMPTY ? defaultState : sourceState; }
    public FluidState getFlowing(int amount, boolean falling) { return new FluidState(this, amount, false); }
    public FluidState getSource(boolean falling) { return sourceState; }
    /** Ticks between spreading steps: water 5, lava 30, none otherwise. */
    public int getTickDelay(net.minecraft.world.level.LevelReader level) {
        if (Fluids.sameKind(this, Fluids.WATER)) return 5;
        // Lava is always 30 here, where real lava gives 10 in an ultrawarm dimension.
        if (Fluids.sameKind(this, Fluids.LAVA)) return 30;
        return 0;
    }
    public boolean isSame(Fluid other) { return other == this || (Fluids.sameKind(this, other)); }
    public boolean is(TagKey<Fluid> tag) { return builtInRegistryHolder().is(tag); }
    public Holder<Fluid> builtInRegistryHolder() { return BuiltInRegistries.registry(Registries.FLUID).wrapAsHolder(this); }
}
