/*
 * Checks AncientTerrainDamage's static queries on Ancient Universe levels built with seeds 1 and
 * 2. Biome classification and surface height are compared against positions TestTerrain.find
 * locates. The abyss lookups are checked for agreement: the nearest site, the site located from
 * its own centre, and the column and detail samples at that centre. A second level is then built
 * with another seed, and its abyss site and mega-fissure columns must differ from the first
 * level's.
 */
package net.solvolin.yetrealm.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.Test;

/** The shared terrain queries other parts call, on Ancient Universe levels whose world seed the server start sets. */
class AncientTerrainQueriesTest {
    @Test
    void queriesAnswerFromTheLevelAndAbyssesAndFissuresFollowTheWorldSeed() {
        ServerLevel first = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, 1L);
        BlockPos ocean = TestTerrain.find(first, "ancient_ocean", 0, 0);
        BlockPos land = TestTerrain.find(first, "ancient_wasteland", 0, 0);
        BlockPos frozen = TestTerrain.find(first, "frozen_wastes", 0, 0);
        assertTrue(AncientTerrainDamage.isOceanBiome(AncientTerrainDamage.surfaceBiome(first, ocean.getX(), ocean.getZ())));
        assertFalse(AncientTerrainDamage.isOceanBiome(AncientTerrainDamage.surfaceBiome(first, land.getX(), land.getZ())));
        assertTrue(AncientTerrainDamage.isFrozenBiome(AncientTerrainDamage.surfaceBiome(first, frozen.getX(), frozen.getZ())));
        // sampleSurfaceY must give the same y that find returned for the wasteland column.
        assertEquals(land.getY(), AncientTerrainDamage.sampleSurfaceY(first, land.getX(), land.getZ()));

        AncientTerrainDamage.AbyssSite site = AncientTerrainDamage.findNearestAbyssSite(first, 0, 0, 2);
        assertNotNull(site);
        assertTrue(site.active());
        // Locating the site from its own centre must give back a record equal to the one the
        // search found.
        assertEquals(site, AncientTerrainDamage.locateAbyssSite(first, site.centerX(), site.centerZ()));
        AncientTerrainDamage.AbyssColumn column = AncientTerrainDamage.abyssColumn(site, site.centerX(), site.centerZ(), first.getMinBuildHeight());
        assertTrue(column.active());
        AncientTerrainDamage.AbyssDetailSample detail = AncientTerrainDamage.sampleAbyssDetail(site, site.centerX(), site.centerZ(), first.getMinBuildHeight(), column);
        // The detail sample at the centre column must put the terrain top below that column's
        // surface height.
        assertTrue(detail.terrainTopY() < TestTerrain.surface(first, site.centerX(), site.centerZ()), "the trench floor lies below the ocean floor");
        Set<Long> firstFissures = fissureColumns(first);
        assertFalse(firstFissures.isEmpty());

        // A second world with another seed: the server start reseeds the shared queries.
        ServerLevel second = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, 2L);
        AncientTerrainDamage.AbyssSite other = AncientTerrainDamage.findNearestAbyssSite(second, 0, 0, 2);
        assertNotNull(other);
        // Each centre is folded into one number, x * 31 + z; a centre at (10, 5), for example,
        // folds to 315. The two folds must differ.
        assertNotEquals(site.centerX() * 31L + site.centerZ(), other.centerX() * 31L + other.centerZ());
        assertNotEquals(firstFissures, fissureColumns(second));
    }

    private static Set<Long> fissureColumns(ServerLevel level) {
        Set<Long> hits = new HashSet<>();
        // The grid steps 48 blocks over x 0..2016 and z -3072..-1056, which gives 43 values each
        // way and 1849 samples. Each hit is keyed as x * 100000 + z, for example 48 and -3072 give
        // 4796928. The key stays unique because |z| stays below 100000.
        for (int x = 0; x < 2048; x += 48) {
            for (int z = -3072; z < -1024; z += 48) {
                if (AncientTerrainDamage.isMegaFissureRegion(level, x, z, 0)) hits.add(x * 100000L + z);
            }
        }
        return hits;
    }
}
