// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
    default boolean ensureCanWrite(BlockPos pos) { return true; }
    default void setCurrentlyGenerating(java.util.function.Supplier<String> s) {}
}
