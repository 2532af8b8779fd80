// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block;

/** Marks a block whose WATERLOGGED state holds a water source. */
public interface SimpleWaterloggedBlock {
}
