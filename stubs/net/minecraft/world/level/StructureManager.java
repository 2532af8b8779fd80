// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level;

/** Structure starts of a level as generation sees them; the stand-in knows the level it serves. */
public class StructureManager {
    private final LevelAccessor level;

    public StructureManager(LevelAccessor level) { this.level = level; }

    public LevelAccessor level() { return level; }
    public net.minecraft.core.RegistryAccess registryAccess() { return level.registryAccess(); }
    private final java.util.List<net.minecraft.world.level.levelgen.structure.StructureStart> starts = new java.util.ArrayList<>();
    /** Records a placed structure so later lookups find it. */
    public void addStructureStart(net.minecraft.world.level.levelgen.structure.StructureStart start) { starts.add(start); }
    /** The first recorded start whose structure is in the tag and has a piece containing the position, else INVALID_START. */
    public net.minecraft.world.level.levelgen.structure.StructureStart getStructureWithPieceAt(net.minecraft.core.BlockPos pos,
            net.minecraft.tags.TagKey<net.minecraft.world.level.levelgen.structure.Structure> tag) {
        net.minecraft.core.Registry<net.minecraft.world.level.levelgen.structure.Structure> registry =
                registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.STRUCTURE);
        for (net.minecraft.world.level.levelgen.structure.StructureStart start : starts) {
            if (start.isValid() && registry.wrapAsHolder(start.getStructure()).is(tag) && start.hasPieceAt(pos)) return start;
        }
        return net.minecraft.world.level.levelgen.structure.StructureStart.INVALID_START;
    }
    private final java.util.Map<String, net.minecraft.world.level.levelgen.structure.StructureStart> startsByChunk = new java.util.HashMap<>();
    /** The start a structure set has at a chunk: worked out once, then kept (and recorded when valid). */
    public net.minecraft.world.level.levelgen.structure.StructureStart startFor(net.minecraft.resources.ResourceLocation structureSet,
            ChunkPos chunk, java.util.function.Supplier<net.minecraft.world.level.levelgen.structure.StructureStart> compute) {
        String key = structureSet + "@" + chunk.x + "," + chunk.z;
        net.minecraft.world.level.levelgen.structure.StructureStart start = startsByChunk.get(key);
        if (start == null) {
            start = compute.get();
            startsByChunk.put(key, start);
            if (start.isValid()) addStructureStart(start);
        }
        return start;
    }
}
