/*
 * Compares the placement chains of three registered placed features, ancient_crater, sky_island
 * and volcanic_field, with the static per-chunk predicates of the crater, sky island and volcano
 * field. The comparison runs over the chunks of a spiral around the origin. placementKeeps runs a
 * placed feature's modifiers in order, starting from one position at the chunk's minimum corner,
 * and reports whether any position survives. A second test checks that the macro-candidate
 * modifier's codec rejects an unknown target and writes a known one in lower case.
 */
package net.solvolin.yetrealm.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.neoforged.fml.loading.StandInStart;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.solvolin.yetrealm.worldgen.feature.AncientCraterFeature;
import net.solvolin.yetrealm.worldgen.feature.SkyIslandFeature;
import org.junit.jupiter.api.Test;

/** The two placement modifiers keep a chunk exactly when the feature's own per-chunk check (or the volcano field) says so. */
class PlacementModifiersTest {
    @Test
    void macroCandidatesAndVolcanoCandidatesDecidePerChunk() {
        ServerLevel level = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, 0L);
        int kept = 0;
        for (ChunkPos chunk : TestTerrain.spiral(new ChunkPos(0, 0), 24)) {
            // The crater result is kept in a variable because it is both compared and counted.
            boolean crater = AncientCraterFeature.mayPlaceInChunk(level, chunk.getMinBlockX(), chunk.getMinBlockZ());
            assertEquals(crater, placementKeeps(level, "ancient_crater", chunk));
            assertEquals(SkyIslandFeature.mayPlaceInChunk(level, chunk.getMinBlockX(), chunk.getMinBlockZ()),
                    placementKeeps(level, "sky_island", chunk));
            assertEquals(VolcanoField.chunkMayContainVolcano(chunk.getMinBlockX(), chunk.getMinBlockZ(), VolcanoField.defaultConfig()),
                    placementKeeps(level, "volcanic_field", chunk));
            // Counting crater chunks guards against every chunk being rejected. In that case each
            // equality would pass with both sides false.
            if (crater) kept++;
        }
        assertTrue(kept > 0);
    }

    /** Whether the data's placed feature's placement keeps the chunk, as the host asks before placing. */
    private static boolean placementKeeps(ServerLevel level, String id, ChunkPos chunk) {
        // The placed feature is looked up by its yetrealm id in the built-in registry.
        PlacedFeature feature = BuiltInRegistries.registry(Registries.PLACED_FEATURE).get(ResourceLocation.fromNamespaceAndPath("yetrealm", id));
        PlacementContext context = new PlacementContext(level, level.getChunkSource().getGenerator(), Optional.of(feature));
        // The chain starts from a single position: the chunk's minimum x and z corner at the
        // lowest build height.
        Stream<BlockPos> positions = Stream.of(new BlockPos(chunk.getMinBlockX(), level.getMinBuildHeight(), chunk.getMinBlockZ()));
        // Each modifier maps every incoming position to zero or more outgoing positions, and
        // flatMap chains them lazily. Each call gets a RandomSource seeded with 0, so any random
        // step gives the same answer on every run.
        for (PlacementModifier modifier : feature.placement()) positions = positions.flatMap(pos -> modifier.getPositions(context, RandomSource.create(0L), pos));
        // findAny pulls positions only until one survives. An empty result means some modifier
        // rejected the chunk.
        return positions.findAny().isPresent();
    }

    @Test
    void anUnknownMacroTargetIsRefusedWhenDataIsRead() {
        StandInStart.boot(false);
        String json = "{\"type\": \"yetrealm:ancient_macro_candidate\", \"target\": \"no_such_target\"}";
        // The unknown target must fail parsing. getOrThrow turns the error result into an
        // exception.
        assertThrows(RuntimeException.class,
                () -> PlacementModifier.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow());
        String upper = "{\"type\": \"yetrealm:ancient_macro_candidate\", \"target\": \"ABYSS\"}";
        // The upper-case "ABYSS" parses without error. Re-encoding it yields "abyss", so the
        // target is read without regard to case and written in lower case.
        PlacementModifier modifier = PlacementModifier.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(upper)).getOrThrow();
        assertEquals("{\"type\":\"yetrealm:ancient_macro_candidate\",\"target\":\"abyss\"}",
                PlacementModifier.CODEC.encodeStart(JsonOps.INSTANCE, modifier).getOrThrow().toString());
    }
}
