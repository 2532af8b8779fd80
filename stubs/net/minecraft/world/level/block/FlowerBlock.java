// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

/** A flower: a bush that gives its effect, for the given seconds, to suspicious stew made from it. */
public class FlowerBlock extends BushBlock {
    private final Holder<MobEffect> stewEffect;
    private final int stewEffectTicks;
    private final MapCodec<FlowerBlock> codec = MapCodec.unit(() -> this);

    public FlowerBlock(Holder<MobEffect> effect, float seconds, Properties properties) {
        super(properties);
        this.stewEffect = effect;
        this.stewEffectTicks = Math.round(seconds * 20.0F);
    }

    @Override public MapCodec<? extends FlowerBlock> codec() { return codec; }
}
