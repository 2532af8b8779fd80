package net.solvolin.yetrealm.worldgen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.Test;

/** The data joins the features to the host: a chunk of a data biome is decorated with the features the biome lists. */
class BiomeDataJoinTest {
    @Test
    void loadingAChunkOfADataBiomePlacesItsFeatures() {
        TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, "frozen_wastes", 80); // a started server has read the data
        Holder<Biome> frozen = BuiltInRegistries.registry(Registries.BIOME).getHolder(ResourceLocation.fromNamespaceAndPath("yetrealm", "frozen_wastes")).orElseThrow();
        ServerLevel level = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, 0L, (x, z) -> frozen, (x, z) -> 80);
        ChunkPos chunk = new ChunkPos(3, 3);
        level.getChunk(chunk.x, chunk.z);
        Map<BlockPos, BlockState> blocks = TestTerrain.snapshot(level, chunk);
        // frozen_surface_cover (local modifications) re-skins the stone surface with snow and ice.
        assertTrue(blocks.values().stream().anyMatch(s -> s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.SNOW) || s.is(Blocks.PACKED_ICE) || s.is(Blocks.ICE)));
    }
}
