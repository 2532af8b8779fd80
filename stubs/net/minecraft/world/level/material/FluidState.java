// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean source;
    public FluidState(Fluid type, int amount, boolean source) { this.type = type; this.amount = amount; this.source = source; }
    public Fluid getType() { return type; }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
    public boolean isSource() { return source && !isEmpty(); }
    public int getAmount() { return amount; }
    public float getOwnHeight() { return amount / 9.0F; }
    public boolean is(Fluid f) { return type == f; }
    public boolean is(TagKey<Fluid> tag) { return !isEmpty() && type.is(tag); }
    public Holder<Fluid> holder() { return type.builtInRegistryHolder(); }
    /**
     * The amount is dropped: this gives the default water or lava block, while the real class sets
     * the block's LEVEL from it.
     */
    public BlockState createLegacyBlock() {
        if (Fluids.sameKind(type, Fluids.WATER)) return Blocks.WATER.defaultBlockState();
        if (Fluids.sameKind(type, Fluids.LAVA)) return Blocks.LAVA.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }
}
