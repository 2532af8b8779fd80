package net.solvolin.yetrealm.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.solvolin.yetrealm.entity.custom.MeteorStalker;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.Test;

/**
 * The Ancient Universe's features, placed by the host's decoration step as chunks of the seed-0 world load: the
 * chunks around a spot of each biome, and the chunks where the rarer features appear.
 */
class AncientFeaturesTest {
    /**
     * Chunks of the seed-0 world where the rarer features appear (README names them), by feature: the Abyss with its
     * ocean water, highland cliffs, an impact basin, a mega fissure, a minor crater, a ruin cluster, a war scar, a
     * blizzard curtain, a frozen ridge, a buried bone field, a dragon scorch, a gloom rift, a petrified obelisk, a
     * petrified grove's trees, a rainforest giant tree and a cave dungeon; and in the seed-5 world the lowland pond.
     */
    private static final List<Map.Entry<String, ChunkPos>> RARE_FEATURE_CHUNKS = List.of(Map.entry("ancient_ocean_water", new ChunkPos(-238, 3)),
            Map.entry("ancient_highland_cliffs", new ChunkPos(-14, -21)), Map.entry("ancient_impact_basin", new ChunkPos(-156, 480)),
            Map.entry("ancient_mega_fissure", new ChunkPos(62, 69)), Map.entry("ancient_minor_crater", new ChunkPos(157, -130)),
            Map.entry("ancient_ruin", new ChunkPos(-17, 13)), Map.entry("ancient_scar", new ChunkPos(2, -25)),
            Map.entry("blizzard_curtain", new ChunkPos(-15, 262)), Map.entry("frozen_ridge", new ChunkPos(-1, 249)),
            Map.entry("buried_bone_field", new ChunkPos(4, -23)), Map.entry("dragon_scorch", new ChunkPos(2, -30)),
            Map.entry("gloom_rift", new ChunkPos(-30, -5)), Map.entry("petrified_obelisk", new ChunkPos(54, 15)),
            Map.entry("petrified_tree", new ChunkPos(54, 17)), Map.entry("primordial_rainforest", new ChunkPos(-1, 17)),
            Map.entry("ancient_cave_ecology", new ChunkPos(16, -9)));

    @Test
    void everyFeatureOfTheBiomesPlacesItsBlocksInChunksLoadedAroundItsBiome() {
        ServerLevel level = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, 0L);
        level.recordGeneratedBlocks();
        Set<String> features = new TreeSet<>();
        for (Holder<Biome> biome : level.getChunkSource().getGenerator().getBiomeSource().possibleBiomes()) {
            biome.value().getGenerationSettings().features().forEach(step -> step.forEach(f -> features.add(f.unwrapKey().orElseThrow().location().getPath())));
            TestTerrain.load(level, new ChunkPos(TestTerrain.find(level, biome.unwrapKey().orElseThrow().location().getPath(), 0, 0)), 1);
        }
        RARE_FEATURE_CHUNKS.forEach(entry -> level.getChunk(entry.getValue().x, entry.getValue().z));
        assertEquals(34, features.size());
        // A lowland pond takes a wet-forest hollow at y 58 ringed at 59..60, found on the coastal shelf of the seed-5 world.
        ServerLevel pondWorld = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, 5L);
        pondWorld.getChunk(-29, 139);
        features.removeIf(feature -> TestTerrain.placed(level, feature) || TestTerrain.placed(pondWorld, feature));
        assertEquals(Set.of(), features, "features that placed nothing");
        // Each rarer feature's own blocks stand in the chunk named for it.
        for (Map.Entry<String, ChunkPos> entry : RARE_FEATURE_CHUNKS) {
            ChunkPos chunk = entry.getValue();
            assertTrue(BlockPos.betweenClosedStream(new BlockPos(chunk.getMinBlockX(), level.getMinBuildHeight(), chunk.getMinBlockZ()),
                    new BlockPos(chunk.getMaxBlockX(), level.getMaxBuildHeight() - 1, chunk.getMaxBlockZ()))
                    .anyMatch(pos -> ("yetrealm:" + entry.getKey()).equals(level.generatedBy(pos))), entry.getKey() + " placed no block in chunk " + chunk);
        }
        // The meteor craters' guardians spawn with them.
        assertTrue(StreamSupport.stream(level.getAllEntities().spliterator(), false).anyMatch(MeteorStalker.class::isInstance));
    }

    @Test
    void anImpactBasinLeavesAncientDebrisInItsCentre() {
        ServerLevel level = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, 0L);
        level.recordGeneratedBlocks();
        // The seed-0 world's impact basin is centred on the column (-2533, 7893).
        level.getChunk(-2533 >> 4, 7893 >> 4);
        assertTrue(BlockPos.betweenClosedStream(new BlockPos(-2533, level.getMinBuildHeight(), 7893), new BlockPos(-2533, level.getMaxBuildHeight() - 1, 7893))
                .anyMatch(pos -> level.getBlockState(pos).is(Blocks.ANCIENT_DEBRIS) && "yetrealm:ancient_impact_basin".equals(level.generatedBy(pos))));
    }

    /** The seed-0 bone field of cell (-4, 0) lies across that cell's border, centred at (-1624, 2) in chunk (-102, 0). */
    @Test
    void aBoneFieldCentredPastItsCellBorderIsPlaced() {
        ServerLevel level = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, 0L);
        level.recordGeneratedBlocks();
        ChunkPos chunk = new ChunkPos(-102, 0);
        level.getChunk(chunk.x, chunk.z);
        assertTrue(TestTerrain.blocks(level, chunk).keySet().stream().anyMatch(pos -> "yetrealm:buried_bone_field".equals(level.generatedBy(pos))));
    }

    /** Each vine a canopy tree hangs below its crown holds by a face it may hang by, as vines in the game do. */
    @Test
    void aCanopyTreesVinesHangByFaces() {
        ServerLevel level = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, 0L);
        level.recordGeneratedBlocks();
        ChunkPos forest = new ChunkPos(TestTerrain.find(level, "primordial_rainforest", 0, 0));
        TestTerrain.load(level, forest, 2);
        List<BlockPos> vines = TestTerrain.spiral(forest, 1).stream().flatMap(chunk -> TestTerrain.blocks(level, chunk).keySet().stream())
                .filter(pos -> level.getBlockState(pos).is(Blocks.VINE) && "yetrealm:ancient_canopy_tree".equals(level.generatedBy(pos))).toList();
        assertFalse(vines.isEmpty());
        for (BlockPos pos : vines) {
            BlockState vine = level.getBlockState(pos);
            BlockState above = level.getBlockState(pos.above());
            List<Direction> faces = Direction.stream().filter(face -> face != Direction.DOWN && vine.getValue(VineBlock.getPropertyForFace(face))).toList();
            assertFalse(faces.isEmpty(), pos.toString());
            for (Direction face : faces) {
                assertTrue(VineBlock.isAcceptableNeighbour(level, pos.relative(face), face)
                        || face != Direction.UP && above.is(Blocks.VINE) && above.getValue(VineBlock.getPropertyForFace(face)), pos + " " + face);
            }
        }
    }
}
