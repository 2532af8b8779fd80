package net.solvolin.yetrealm.worldgen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Stream;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.neoforged.fml.loading.StandInStart;

/**
 * A started server with one level of a dimension whose generator gives plain terrain: a biome and a surface height
 * per column. Biomes are the ids the mod's tags name, without features, so loading a chunk only fills its terrain
 * and each test places the one feature it is about.
 */
final class TestTerrain {
    private TestTerrain() {}

    static Holder<Biome> biome(String path) {
        return Holder.Reference.createStandAlone(ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("yetrealm", path)),
                new Biome(0.5F, 0.5F, true));
    }

    static ServerLevel level(ResourceKey<Level> dimension, long seed, BiFunction<Integer, Integer, Holder<Biome>> biomeAt,
                             BiFunction<Integer, Integer, Integer> heightAt) {
        return level(dimension, seed, biomeAt, heightAt, null);
    }

    /** As above, with the top block of each land column replaced by a surface block (grass, say) when one is given. */
    static ServerLevel level(ResourceKey<Level> dimension, long seed, BiFunction<Integer, Integer, Holder<Biome>> biomeAt,
                             BiFunction<Integer, Integer, Integer> heightAt, BlockState surface) {
        StandInStart.boot(false);
        Path folder;
        try {
            folder = Files.createTempDirectory("yetrealm-worldgen");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        MinecraftServer server = new MinecraftServer(RegistryAccess.create(), folder, seed);
        ServerLevel level = server.getLevel(dimension);
        BiomeSource source = new BiomeSource() {
            @Override protected MapCodec<? extends BiomeSource> codec() { return null; }
            @Override protected Stream<Holder<Biome>> collectPossibleBiomes() { return Stream.empty(); }
            @Override public Holder<Biome> getNoiseBiome(int qx, int qy, int qz, Climate.Sampler sampler) {
                return biomeAt.apply(QuartPos.toBlock(qx), QuartPos.toBlock(qz));
            }
        };
        level.getChunkSource().setGenerator(new ChunkGenerator(source) {
            @Override
            public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
                return heightAt.apply(x, z);
            }

            /** Solid up to the surface; water up to sea level only in ocean columns (land hollows stay dry, as inland ones do). */
            @Override
            public void fillFromNoise(RandomState randomState, net.minecraft.world.level.chunk.ChunkAccess chunk) {
                BlockState stone = net.minecraft.world.level.block.Blocks.STONE.defaultBlockState();
                BlockState water = net.minecraft.world.level.block.Blocks.WATER.defaultBlockState();
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getMaxBlockX(); x++) {
                    for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getMaxBlockZ(); z++) {
                        int top = heightAt.apply(x, z);
                        for (int y = chunk.getMinBuildHeight(); y < top; y++) chunk.setBlockState(pos.set(x, y, z), stone, false);
                        if (surface != null && top - 1 >= chunk.getMinBuildHeight()) chunk.setBlockState(pos.set(x, top - 1, z), surface, false);
                        if (AncientTerrainDamage.isOceanBiome(biomeAt.apply(x, z))) {
                            for (int y = Math.max(top, chunk.getMinBuildHeight()); y < getSeaLevel(); y++) chunk.setBlockState(pos.set(x, y, z), water, false);
                        }
                    }
                }
            }
        });
        return level;
    }

    static ServerLevel level(ResourceKey<Level> dimension, String biome, int height) {
        return level(dimension, biome, height, null);
    }

    static ServerLevel level(ResourceKey<Level> dimension, String biome, int height, BlockState surface) {
        Holder<Biome> holder = biome(biome);
        return level(dimension, 0L, (x, z) -> holder, (x, z) -> height, surface);
    }

    /** The blocks of a chunk's columns, over the level's whole height. */
    static Map<BlockPos, BlockState> snapshot(ServerLevel level, ChunkPos chunk) {
        Map<BlockPos, BlockState> out = new HashMap<>();
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++)
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++)
                for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    out.put(pos, level.getBlockState(pos));
                }
        return out;
    }

    /** The blocks of the chunk's columns that differ from a snapshot of them. */
    static Map<BlockPos, BlockState> changes(ServerLevel level, ChunkPos chunk, Map<BlockPos, BlockState> before) {
        Map<BlockPos, BlockState> out = new HashMap<>();
        snapshot(level, chunk).forEach((pos, state) -> { if (before.get(pos) != state) out.put(pos, state); });
        return out;
    }

    static PlacedFeature placed(String id) {
        PlacedFeature feature = BuiltInRegistries.registry(Registries.PLACED_FEATURE).get(ResourceLocation.fromNamespaceAndPath("yetrealm", id));
        if (feature == null) throw new IllegalStateException("No placed feature yetrealm:" + id);
        return feature;
    }

    /** Whether the placed feature's placement keeps the chunk (as the host asks before placing). */
    static boolean placementKeeps(ServerLevel level, PlacedFeature feature, ChunkPos chunk) {
        PlacementContext context = new PlacementContext(level, level.getChunkSource().getGenerator(), Optional.of(feature));
        Stream<BlockPos> positions = Stream.of(origin(level, chunk));
        for (PlacementModifier modifier : feature.placement()) {
            positions = positions.flatMap(pos -> modifier.getPositions(context, RandomSource.create(0L), pos));
        }
        return positions.findAny().isPresent();
    }

    static BlockPos origin(ServerLevel level, ChunkPos chunk) {
        return new BlockPos(chunk.getMinBlockX(), level.getMinBuildHeight(), chunk.getMinBlockZ());
    }

    /**
     * Loads the chunk (its terrain) and places the data's placed feature there as the host's decoration step does;
     * returns the blocks it changed.
     */
    static Map<BlockPos, BlockState> place(ServerLevel level, String id, ChunkPos chunk) {
        level.getChunk(chunk.x, chunk.z);
        Map<BlockPos, BlockState> before = snapshot(level, chunk);
        placed(id).place(level, level.getChunkSource().getGenerator(), RandomSource.create(chunk.toLong()), origin(level, chunk));
        return changes(level, chunk, before);
    }

    /** Places the data's placed feature at a chunk without loading its terrain (for features in the open sky). */
    static Map<BlockPos, BlockState> placeInAir(ServerLevel level, String id, ChunkPos chunk) {
        Map<BlockPos, BlockState> before = snapshot(level, chunk);
        placed(id).place(level, level.getChunkSource().getGenerator(), RandomSource.create(chunk.toLong()), origin(level, chunk));
        return changes(level, chunk, before);
    }

    /** The first chunk, spiralling out from a chunk, whose placement keeps it and where the feature writes blocks. */
    static Map<BlockPos, BlockState> placeInFirstChunk(ServerLevel level, String id, ChunkPos from, int radius) {
        return placeInFirstChunk(level, id, from, radius, true);
    }

    /** As above; without terrain for features in the open sky. */
    static Map<BlockPos, BlockState> placeInFirstChunk(ServerLevel level, String id, ChunkPos from, int radius, boolean terrain) {
        PlacedFeature feature = placed(id);
        for (ChunkPos chunk : spiral(from, radius)) {
            if (!placementKeeps(level, feature, chunk)) continue;
            Map<BlockPos, BlockState> changed = terrain ? place(level, id, chunk) : placeInAir(level, id, chunk);
            if (!changed.isEmpty()) return changed;
        }
        throw new AssertionError("yetrealm:" + id + " wrote nothing within " + radius + " chunks of " + from);
    }

    /** Places the feature in every chunk around a chunk that its placement keeps (a whole structure, say); all it wrote. */
    static Map<BlockPos, BlockState> placeAround(ServerLevel level, String id, ChunkPos center, int radius, boolean terrain) {
        PlacedFeature feature = placed(id);
        Map<BlockPos, BlockState> all = new HashMap<>();
        for (ChunkPos chunk : spiral(center, radius)) {
            if (placementKeeps(level, feature, chunk)) all.putAll(terrain ? place(level, id, chunk) : placeInAir(level, id, chunk));
        }
        return all;
    }

    static List<ChunkPos> spiral(ChunkPos from, int radius) {
        List<ChunkPos> out = new java.util.ArrayList<>();
        out.add(from);
        for (int r = 1; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                out.add(new ChunkPos(from.x + dx, from.z - r));
                out.add(new ChunkPos(from.x + dx, from.z + r));
            }
            for (int dz = -r + 1; dz <= r - 1; dz++) {
                out.add(new ChunkPos(from.x - r, from.z + dz));
                out.add(new ChunkPos(from.x + r, from.z + dz));
            }
        }
        return out;
    }

    static long count(Map<BlockPos, BlockState> blocks, net.minecraft.world.level.block.Block block) {
        return blocks.values().stream().filter(s -> s.is(block)).count();
    }
}
