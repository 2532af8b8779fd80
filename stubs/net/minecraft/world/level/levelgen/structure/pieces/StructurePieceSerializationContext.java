// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;

/** What saving and loading a structure piece may look up. */
public record StructurePieceSerializationContext(RegistryAccess registryAccess) {
}
