package net.solvolin.yetrealm.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.StreamSupport;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.solvolin.yetrealm.entity.custom.MeteorStalker;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.Test;

/**
 * The Ancient Universe's features, placed by the host's decoration step as chunks of the seed-0 world load: the
 * chunks around a spot of each biome, and the chunks where the rarer features appear.
 */
class AncientFeaturesTest {
    /**
     * Chunks of the seed-0 world where the rarer features appear (README names them): the Abyss with its ocean water,
     * highland cliffs, an impact basin, a mega fissure, a minor crater, a ruin cluster, a war scar, a blizzard curtain,
     * a frozen ridge, a buried bone field, a dragon scorch, a gloom rift, a petrified obelisk and tree, a rainforest
     * giant tree and a cave dungeon; and in the seed-5 world the lowland pond.
     */
    private static final List<ChunkPos> RARE_FEATURE_CHUNKS = List.of(new ChunkPos(-238, 3), new ChunkPos(-14, -21),
            new ChunkPos(-156, 480), new ChunkPos(62, 69), new ChunkPos(157, -130), new ChunkPos(-17, 13), new ChunkPos(2, -25),
            new ChunkPos(-15, 262), new ChunkPos(-1, 249), new ChunkPos(4, -23), new ChunkPos(2, -30), new ChunkPos(-30, -5),
            new ChunkPos(54, 15), new ChunkPos(-1, 17), new ChunkPos(16, -9));

    @Test
    void everyFeatureOfTheBiomesPlacesItsBlocksInChunksLoadedAroundItsBiome() {
        ServerLevel level = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, 0L);
        Set<String> features = new TreeSet<>();
        for (Holder<Biome> biome : level.getChunkSource().getGenerator().getBiomeSource().possibleBiomes()) {
            biome.value().getGenerationSettings().features().forEach(step -> step.forEach(f -> features.add(f.unwrapKey().orElseThrow().location().getPath())));
            TestTerrain.load(level, new ChunkPos(TestTerrain.find(level, biome.unwrapKey().orElseThrow().location().getPath(), 0, 0)), 1);
        }
        RARE_FEATURE_CHUNKS.forEach(chunk -> level.getChunk(chunk.x, chunk.z));
        assertEquals(34, features.size());
        // A lowland pond takes a wet-forest hollow at y 58 ringed at 59..60, found on the coastal shelf of the seed-5 world.
        ServerLevel pondWorld = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, 5L);
        pondWorld.getChunk(-29, 139);
        features.removeIf(feature -> TestTerrain.placed(level, feature) || TestTerrain.placed(pondWorld, feature));
        assertEquals(Set.of(), features, "features that placed nothing");
        // The meteor craters' guardians spawn with them.
        assertTrue(StreamSupport.stream(level.getAllEntities().spliterator(), false).anyMatch(MeteorStalker.class::isInstance));
    }
}
