// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.MapCodec;

/** A registered kind of placement modifier: its codec. */
public interface PlacementModifierType<P extends PlacementModifier> {
    MapCodec<P> codec();
}
