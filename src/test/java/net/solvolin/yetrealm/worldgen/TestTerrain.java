package net.solvolin.yetrealm.worldgen;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.fml.loading.StandInStart;

/**
 * A started server's level of a dimension, whose chunks generate from the data as they load, and searches of its
 * surface through the level's generator.
 */
final class TestTerrain {
    private TestTerrain() {}

    static ServerLevel level(ResourceKey<Level> dimension, long seed) {
        StandInStart.boot(false);
        MinecraftServer server;
        try {
            server = new MinecraftServer(RegistryAccess.create(), Files.createTempDirectory("yetrealm-worldgen"), seed);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return server.getLevel(dimension);
    }

    /** The first free y above a column's terrain as the level's generator makes it. */
    static int surface(ServerLevel level, int x, int z) {
        return level.getChunkSource().getGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, level.getChunkSource().randomState());
    }

    /** The biome of a column's top block. */
    static boolean biomeIs(ServerLevel level, int x, int z, String biome) {
        return level.getBiome(new BlockPos(x, surface(level, x, z) - 1, z)).is(ResourceLocation.fromNamespaceAndPath("yetrealm", biome));
    }

    /**
     * The nearest column, spiralling out on a 32-block grid, where the biome lies 40 blocks all around at the surface
     * (screened at sea level first, as the climate there is the same).
     */
    static BlockPos find(ServerLevel level, String biome, int fromX, int fromZ) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("yetrealm", biome);
        for (int d = 0; d <= 12000; d += 32) {
            for (int x = fromX - d; x <= fromX + d; x += 32) {
                for (int z = fromZ - d; z <= fromZ + d; z += 32) {
                    if (Math.max(Math.abs(x - fromX), Math.abs(z - fromZ)) != d || !level.getBiome(new BlockPos(x, level.getSeaLevel(), z)).is(id)) continue;
                    if (biomeIs(level, x, z, biome) && biomeIs(level, x + 40, z, biome) && biomeIs(level, x - 40, z, biome)
                            && biomeIs(level, x, z + 40, biome) && biomeIs(level, x, z - 40, biome)) {
                        return new BlockPos(x, surface(level, x, z), z);
                    }
                }
            }
        }
        throw new AssertionError("No " + biome + " within 12000 blocks");
    }

    /** Loads (generates) the chunks within a radius of a chunk. */
    static void load(ServerLevel level, ChunkPos center, int radius) {
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) level.getChunk(center.x + dx, center.z + dz);
    }

    /** Whether the host's decoration step has placed the data's placed feature yetrealm:ID somewhere. */
    static boolean placed(ServerLevel level, String id) {
        return level.getChunkSource().placedFeatures.containsKey(ResourceLocation.fromNamespaceAndPath("yetrealm", id));
    }

    /** The blocks of a chunk's columns, over the level's whole height. */
    static Map<BlockPos, BlockState> blocks(ServerLevel level, ChunkPos chunk) {
        Map<BlockPos, BlockState> out = new java.util.HashMap<>();
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++)
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++)
                for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir()) out.put(pos, state);
                }
        return out;
    }

    static List<ChunkPos> spiral(ChunkPos from, int radius) {
        List<ChunkPos> out = new ArrayList<>();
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

    static long count(Map<BlockPos, BlockState> blocks, Block block) {
        return blocks.values().stream().filter(s -> s.is(block)).count();
    }
}
