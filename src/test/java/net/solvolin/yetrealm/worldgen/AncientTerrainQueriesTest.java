package net.solvolin.yetrealm.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.Test;

/** The shared terrain queries other parts call, on an Ancient Universe level whose world seed the server start sets. */
class AncientTerrainQueriesTest {
    private static final Holder<Biome> OCEAN = TestTerrain.biome("ancient_ocean");
    private static final Holder<Biome> WASTELAND = TestTerrain.biome("ancient_wasteland");
    private static final Holder<Biome> FROZEN = TestTerrain.biome("frozen_wastes");

    /** Ocean (floor at 30) west of x = 0, wasteland (surface 80) east of it, frozen wastes far north. */
    private static ServerLevel world(long seed) {
        return TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, seed,
                (x, z) -> z > 20000 ? FROZEN : x < 0 ? OCEAN : WASTELAND,
                (x, z) -> x < 0 && z <= 20000 ? 30 : 80);
    }

    @Test
    void queriesAnswerFromTheLevelAndAbyssesAndFissuresFollowTheWorldSeed() {
        ServerLevel first = world(1L);
        assertTrue(AncientTerrainDamage.isOceanBiome(AncientTerrainDamage.surfaceBiome(first, -900, 40)));
        assertFalse(AncientTerrainDamage.isOceanBiome(AncientTerrainDamage.surfaceBiome(first, 900, 40)));
        assertTrue(AncientTerrainDamage.isFrozenBiome(AncientTerrainDamage.surfaceBiome(first, 900, 25000)));
        assertEquals(80, AncientTerrainDamage.sampleSurfaceY(first, 900, 40));

        AncientTerrainDamage.AbyssSite site = AncientTerrainDamage.findNearestAbyssSite(first, -6000, 0, 1);
        assertNotNull(site);
        assertTrue(site.active());
        assertEquals(site, AncientTerrainDamage.locateAbyssSite(first, site.centerX(), site.centerZ()));
        AncientTerrainDamage.AbyssColumn column = AncientTerrainDamage.abyssColumn(site, site.centerX(), site.centerZ(), first.getMinBuildHeight());
        assertTrue(column.active());
        AncientTerrainDamage.AbyssDetailSample detail = AncientTerrainDamage.sampleAbyssDetail(site, site.centerX(), site.centerZ(), first.getMinBuildHeight(), column);
        assertTrue(detail.terrainTopY() < 30, "the trench floor lies below the ocean floor");
        Set<Long> firstFissures = fissureColumns(first);
        assertFalse(firstFissures.isEmpty());

        // A second world with another seed: the server start reseeds the shared queries.
        ServerLevel second = world(2L);
        AncientTerrainDamage.AbyssSite other = AncientTerrainDamage.findNearestAbyssSite(second, -6000, 0, 1);
        assertNotNull(other);
        assertNotEquals(site.centerX() * 31L + site.centerZ(), other.centerX() * 31L + other.centerZ());
        assertNotEquals(firstFissures, fissureColumns(second));
    }

    private static Set<Long> fissureColumns(ServerLevel level) {
        Set<Long> hits = new HashSet<>();
        for (int x = 0; x < 2048; x += 48) {
            for (int z = -1024; z < 1024; z += 48) {
                if (AncientTerrainDamage.isMegaFissureRegion(level, x, z, 0)) hits.add(x * 100000L + z);
            }
        }
        return hits;
    }
}
