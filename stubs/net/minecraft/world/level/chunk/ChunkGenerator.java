// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Makes a level's terrain and decorates it. The terrain is the generator type's (minecraft:noise, minecraft:flat);
 * this base fills each column with the default block up to the generator's base height and with water up to sea
 * level. Decoration then goes step by step: the structures placed in a step, then the features the chunk's biomes list
 * for it, as data names them.
 */
public abstract class ChunkGenerator {
    /** A generator as data names it, by its "type": minecraft:noise or minecraft:flat. */
    public static final com.mojang.serialization.Codec<ChunkGenerator> CODEC = net.minecraft.resources.ResourceLocation.CODEC.dispatch("type",
            generator -> { throw new UnsupportedOperationException("The stand-in does not write generators"); },
            type -> switch (type.toString()) {
                case "minecraft:noise" -> net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator.CODEC;
                case "minecraft:flat" -> net.minecraft.world.level.levelgen.flat.FlatLevelSource.CODEC;
                default -> throw new IllegalArgumentException("Unknown chunk generator type " + type);
            });
    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    public BiomeSource getBiomeSource() { return biomeSource; }

    /** The surface height of a column: the first y above the terrain. */
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);

    /** The natural spawn list of the biome for the category. */
    public net.minecraft.util.random.WeightedRandomList<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData> getMobsAt(
            net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome, net.minecraft.world.level.StructureManager structureManager,
            net.minecraft.world.entity.MobCategory category, net.minecraft.core.BlockPos pos) {
        return biome.value().getMobSettings().getMobs(category);
    }

    public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return getBaseHeight(x, z, type, level, randomState);
    }

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return getBaseHeight(x, z, type, level, randomState) - 1;
    }

    public int getSeaLevel() { return 63; }

    public int getMinY() { return -64; }

    public int getGenDepth() { return 384; }

    protected BlockState defaultBlock() { return Blocks.STONE.defaultBlockState(); }

    protected BlockState defaultFluid() { return Blocks.WATER.defaultBlockState(); }

    /** Fills the chunk's columns: the default block below the base height, the fluid from there up to sea level. */
    public void fillFromNoise(RandomState randomState, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockState solid = defaultBlock();
        BlockState fluid = defaultFluid();
        for (int x = pos.getMinBlockX(); x <= pos.getMaxBlockX(); x++) {
            for (int z = pos.getMinBlockZ(); z <= pos.getMaxBlockZ(); z++) {
                int top = Math.min(getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, chunk, randomState), chunk.getMaxBuildHeight());
                for (int y = chunk.getMinBuildHeight(); y < top; y++) chunk.setBlockState(cursor.set(x, y, z), solid, false);
                for (int y = Math.max(top, chunk.getMinBuildHeight()); y < getSeaLevel(); y++) chunk.setBlockState(cursor.set(x, y, z), fluid, false);
            }
        }
    }

    /**
     * Decorates the chunk one generation step after the other, as the game does: each step first places the pieces
     * of the structures whose "step" it is (in the order of their structure sets' ids), then the features the
     * chunk's biomes list for that step (in the order the biomes list them, each feature once, from the chunk's
     * lowest corner). So a structure is built over the features of the earlier steps, and the later steps' features
     * go over it. As in the game, the level is told what is being placed (setCurrentlyGenerating: the structure's or
     * the placed feature's id), and then that nothing is.
     */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        List<PlacedStart> starts = structureStartsAround(level, chunk, structureManager);
        ChunkPos pos = chunk.getPos();
        RandomState randomState = level.getLevel().getChunkSource().randomState();
        Set<Holder<Biome>> biomes = new LinkedHashSet<>();
        for (int qx = 0; qx < 4; qx++) {
            for (int qz = 0; qz < 4; qz++) {
                int x = pos.getMinBlockX() + qx * 4;
                int z = pos.getMinBlockZ() + qz * 4;
                int y = getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, randomState) - 1;
                biomes.add(biomeSource.getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z), randomState.sampler()));
            }
        }
        int steps = GenerationStep.Decoration.values().length;
        for (Holder<Biome> biome : biomes) if (biome.isBound()) steps = Math.max(steps, biome.value().getGenerationSettings().features().size());
        BlockPos origin = new BlockPos(pos.getMinBlockX(), level.getMinBuildHeight(), pos.getMinBlockZ());
        try {
            for (int step = 0; step < steps; step++) {
                placeStructures(level, chunk, structureManager, starts, step);
                List<Holder<PlacedFeature>> placed = new ArrayList<>();
                for (Holder<Biome> biome : biomes) {
                    if (!biome.isBound()) continue;
                    List<HolderSet<PlacedFeature>> features = biome.value().getGenerationSettings().features();
                    if (step >= features.size()) continue;
                    for (Holder<PlacedFeature> feature : features.get(step)) if (!placed.contains(feature)) placed.add(feature);
                }
                for (int index = 0; index < placed.size(); index++) {
                    Holder<PlacedFeature> feature = placed.get(index);
                    RandomSource random = RandomSource.create(level.getSeed() ^ pos.toLong() * 31L + step * 10000L + index);
                    level.setCurrentlyGenerating(() -> feature.unwrapKey().map(key -> key.location().toString()).orElseGet(feature::toString));
                    if (feature.value().place(level, this, random, origin)) {
                        feature.unwrapKey().ifPresent(key -> level.getLevel().getChunkSource().placedFeatures.merge(key.location(), 1, Integer::sum));
                    }
                }
            }
        } finally {
            level.setCurrentlyGenerating(null);
        }
    }

    /** Places, inside this chunk, the pieces of the structures that start around it, step by step and with no features. */
    public void placeStructures(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        List<PlacedStart> starts = structureStartsAround(level, chunk, structureManager);
        try {
            for (int step = 0; step < GenerationStep.Decoration.values().length; step++) placeStructures(level, chunk, structureManager, starts, step);
        } finally {
            level.setCurrentlyGenerating(null);
        }
    }

    /** A valid structure start and the id of the structure set it came from. */
    private record PlacedStart(net.minecraft.resources.ResourceLocation set, net.minecraft.world.level.levelgen.structure.StructureStart start) {
    }

    /** Places, inside this chunk, the pieces of those starts whose structure is placed in the given decoration step. */
    private void placeStructures(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager, List<PlacedStart> starts, int step) {
        ChunkPos pos = chunk.getPos();
        net.minecraft.world.level.levelgen.structure.BoundingBox chunkBox = new net.minecraft.world.level.levelgen.structure.BoundingBox(
                pos.getMinBlockX(), level.getMinBuildHeight(), pos.getMinBlockZ(), pos.getMaxBlockX(), level.getMaxBuildHeight() - 1, pos.getMaxBlockZ());
        for (PlacedStart placed : starts) {
            net.minecraft.world.level.levelgen.structure.StructureStart start = placed.start();
            net.minecraft.world.level.levelgen.structure.Structure structure = start.getStructure();
            if (structure.step().ordinal() != step) continue;
            level.setCurrentlyGenerating(() -> level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.STRUCTURE)
                    .getResourceKey(structure).map(key -> key.location().toString()).orElseGet(structure::toString));
            BlockPos pivot = start.getPieces().get(0).getBoundingBox().getCenter();
            RandomSource random = RandomSource.create(level.getSeed() ^ pos.toLong() * 31L ^ placed.set().hashCode());
            for (net.minecraft.world.level.levelgen.structure.StructurePiece piece : start.getPieces()) {
                if (piece.getBoundingBox().intersects(chunkBox)) piece.postProcess(level, structureManager, this, random, chunkBox, pos, pivot);
            }
        }
    }

    /**
     * The valid starts, in the order of their structure sets' ids, that the data's structure sets have within eight
     * chunks of this one. A set counts where this generator's biomes include one its structures may start in. Each
     * start is worked out once per level (the StructureManager keeps it): the set draws a structure, which finds its
     * place and pieces.
     */
    private List<PlacedStart> structureStartsAround(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        // the structure sets the data loader read (RegistryDataLoader)
        net.minecraft.core.Registry<net.minecraft.world.level.levelgen.structure.StructureSet> sets =
                net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.STRUCTURE_SET);
        List<PlacedStart> starts = new ArrayList<>();
        if (sets.keySet().isEmpty() || biomeSource.possibleBiomes().isEmpty()) return starts;
        ChunkPos pos = chunk.getPos();
        List<net.minecraft.resources.ResourceLocation> ids = new ArrayList<>(sets.keySet());
        ids.sort(java.util.Comparator.comparing(Object::toString));
        for (net.minecraft.resources.ResourceLocation id : ids) {
            net.minecraft.world.level.levelgen.structure.StructureSet set = sets.get(id);
            boolean fits = set.structures().stream().anyMatch(entry -> entry.structure().isBound()
                    && biomeSource.possibleBiomes().stream().anyMatch(biome -> entry.structure().value().settings().allowsBiome(biome)));
            if (!fits) continue;
            for (int cx = pos.x - 8; cx <= pos.x + 8; cx++) {
                for (int cz = pos.z - 8; cz <= pos.z + 8; cz++) {
                    if (!set.placement().isStructureChunk(level.getSeed(), cx, cz)) continue;
                    ChunkPos startChunk = new ChunkPos(cx, cz);
                    net.minecraft.world.level.levelgen.structure.StructureStart start =
                            structureManager.startFor(id, startChunk, () -> createStart(level, set, startChunk));
                    if (start.isValid()) starts.add(new PlacedStart(id, start));
                }
            }
        }
        return starts;
    }

    private net.minecraft.world.level.levelgen.structure.StructureStart createStart(WorldGenLevel level,
            net.minecraft.world.level.levelgen.structure.StructureSet set, ChunkPos startChunk) {
        RandomSource random = RandomSource.create(level.getSeed() ^ startChunk.toLong() * 0x5DEECE66DL);
        Holder<net.minecraft.world.level.levelgen.structure.Structure> structure = set.pick(random);
        if (!structure.isBound()) return net.minecraft.world.level.levelgen.structure.StructureStart.INVALID_START;
        net.minecraft.server.level.ServerLevel server = level.getLevel();
        net.minecraft.world.level.levelgen.structure.Structure.GenerationContext context = new net.minecraft.world.level.levelgen.structure.Structure.GenerationContext(
                level.registryAccess(), this, biomeSource, server.getChunkSource().randomState(), server.getServer().getStructureManager(),
                random, level.getSeed(), startChunk, server);
        return structure.value().generate(context)
                .map(builder -> new net.minecraft.world.level.levelgen.structure.StructureStart(structure.value(), startChunk, builder.pieces()))
                .orElse(net.minecraft.world.level.levelgen.structure.StructureStart.INVALID_START);
    }
}
