/*
 * Resolves a structure's anchor height from a named resolver key and drives fallback placement.
 * The command path samples a live ServerLevel, while the generation path asks the chunk generator
 * for predicted terrain. Both take the median of the nine sample heights, with a floor of 64.
 * placeFallbackStructure looks up the definition, resolves its bounds at the anchor, loads every
 * chunk those bounds touch, and then calls generateFallbackChunk once per chunk with a full-height
 * chunk box.
 */
package net.solvolin.yetrealm.worldgen.structure.editable;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class EditableStructureLegacySupport {
  private EditableStructureLegacySupport() {
  }

  /**
   * Only the stone-house key is recognized; any other key throws.
   */
  public static int resolveAnchorYForCommand(String resolverKey, ServerLevel level, int x, int z) {
    return switch (resolverKey) {
      case "ancient_stone_house_ruins_surface_median" -> sampleStoneHouseRuinsBaseY(level, x, z);
      default -> throw new IllegalArgumentException("Unknown anchor Y resolver: " + resolverKey);
    };
  }

  public static int resolveAnchorYForGeneration(
      String resolverKey,
      Structure.GenerationContext context,
      int x,
      int z) {
    return switch (resolverKey) {
      case "ancient_stone_house_ruins_surface_median" -> sampleStoneHouseRuinsBaseY(context, x, z);
      default -> throw new IllegalArgumentException("Unknown anchor Y resolver: " + resolverKey);
    };
  }

  public static void placeFallbackStructure(ServerLevel level, ResourceLocation structureId, BlockPos anchor) {
    EditableStructureDefinition definition = EditableStructureCatalog.require(structureId);
    BoundingBox box = definition.resolveBounds(anchor);
    placeFallbackAcrossChunks(level, structureId, anchor, box);
  }

  public static void generateFallbackChunk(
      WorldGenLevel level,
      RandomSource random,
      BoundingBox chunkBox,
      ChunkPos chunkPos,
      ResourceLocation structureId,
      BlockPos anchor) {
    throw new IllegalArgumentException("Unknown legacy fallback structure: " + structureId);
  }

  private static void placeFallbackAcrossChunks(ServerLevel level, ResourceLocation structureId, BlockPos anchor, BoundingBox box) {
    // Shifting right by 4 turns block coordinates into chunk coordinates and rounds negatives
    // down, e.g. -12 >> 4 is -1 and 12 >> 4 is 0.
    int minChunkX = box.minX() >> 4;
    int maxChunkX = box.maxX() >> 4;
    int minChunkZ = box.minZ() >> 4;
    int maxChunkZ = box.maxZ() >> 4;
    // The first pass loads every chunk under the box, so all of them exist before the second pass
    // handles any chunk.
    for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
      for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
        level.getChunk(chunkX, chunkZ);
      }
    }
    for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
      for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
        ChunkPos chunkPos = new ChunkPos(chunkX, chunkZ);
        // Covers the chunk's full build height; getMaxBuildHeight is exclusive, hence the -1.
        BoundingBox chunkBox = new BoundingBox(
            chunkPos.getMinBlockX(),
            level.getMinBuildHeight(),
            chunkPos.getMinBlockZ(),
            chunkPos.getMaxBlockX(),
            level.getMaxBuildHeight() - 1,
            chunkPos.getMaxBlockZ());
        generateFallbackChunk(level, level.getRandom(), chunkBox, chunkPos, structureId, anchor);
      }
    }
  }

  private static int sampleStoneHouseRuinsBaseY(ServerLevel level, int centerX, int centerZ) {
    int[] heights = new int[HOUSE_RUINS_BASE_SAMPLES.length];
    for (int index = 0; index < HOUSE_RUINS_BASE_SAMPLES.length; index++) {
      int[] offset = HOUSE_RUINS_BASE_SAMPLES[index];
      // The -1 turns the heightmap's first free Y into the top solid block.
      heights[index] = level.getHeight(
          Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
          centerX + offset[0],
          centerZ + offset[1]) - 1;
    }
    Arrays.sort(heights);
    // With nine samples, index 4 is the median, which limits the effect of a single hill or pit;
    // e.g. a median of 58 is raised to 64.
    return Math.max(64, heights[heights.length / 2]);
  }

  private static int sampleStoneHouseRuinsBaseY(Structure.GenerationContext context, int centerX, int centerZ) {
    int[] heights = new int[HOUSE_RUINS_BASE_SAMPLES.length];
    for (int index = 0; index < HOUSE_RUINS_BASE_SAMPLES.length; index++) {
      int[] offset = HOUSE_RUINS_BASE_SAMPLES[index];
      // Uses the generator's predicted terrain because blocks do not exist yet during structure
      // generation; the result is adjusted the same way as the live version.
      heights[index] = context.chunkGenerator().getFirstOccupiedHeight(
          centerX + offset[0],
          centerZ + offset[1],
          Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
          context.heightAccessor(),
          context.randomState()) - 1;
    }
    Arrays.sort(heights);
    return Math.max(64, heights[heights.length / 2]);
  }

  // (x, z) offsets around the anchor whose surface heights give the median base level.
  private static final int[][] HOUSE_RUINS_BASE_SAMPLES = {
      {0, 0}, {-18, -8}, {18, 10}, {8, -20}, {-36, -28}, {36, -28}, {-36, 28}, {36, 28}, {0, 24}
  };
}
