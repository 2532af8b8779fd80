// Stand-in for Minecraft 1.21.1 (net.minecraft.util): only the members the mod calls.
package net.minecraft.util;

import com.mojang.serialization.MapCodec;

/** The map codec a dispatched value is written with. */
public record KeyDispatchDataCodec<A>(MapCodec<A> codec) {
    public static <A> KeyDispatchDataCodec<A> of(MapCodec<A> codec) { return new KeyDispatchDataCodec<>(codec); }
}
