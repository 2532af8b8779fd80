package net.solvolin.yetrealm.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.block.custom.AncientTreeFruitBlock;
import net.solvolin.yetrealm.entity.custom.AncientDragon;
import net.solvolin.yetrealm.entity.custom.MeteorStalker;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.solvolin.yetrealm.worldgen.feature.AstralMinorStructureFeature;
import org.junit.jupiter.api.Test;

/**
 * The Ancient Universe and Astral Realm features, each placed as its placed feature from data (with the data's
 * placement modifiers) into a level of its dimension and biome, as the host's decoration step places it.
 */
class AncientFeaturesTest {
    private static final ResourceKey<Level> ANCIENT = ModDimensions.ANCIENT_UNIVERSE_KEY;
    private static final ChunkPos ORIGIN = new ChunkPos(0, 0);

    private static Map<BlockPos, BlockState> first(ServerLevel level, String id, int radius) {
        return TestTerrain.placeInFirstChunk(level, id, ORIGIN, radius);
    }

    private static long entities(ServerLevel level, Class<? extends Entity> type) {
        return StreamSupport.stream(level.getAllEntities().spliterator(), false).filter(type::isInstance).count();
    }

    private static boolean hasLootChest(ServerLevel level, Map<BlockPos, BlockState> changed, String table) {
        return changed.keySet().stream().anyMatch(pos -> level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity chest
                && chest.getLootTable() != null && chest.getLootTable().location().getPath().equals(table));
    }

    @Test
    void volcanicFieldPaintsSlopesLavaAndVents() {
        ServerLevel level = TestTerrain.level(ANCIENT, "volcanic_wastes", 90);
        Map<BlockPos, BlockState> changed = first(level, "volcanic_field", 160);
        assertTrue(changed.values().stream().anyMatch(s -> s.is(Blocks.MAGMA_BLOCK) || s.is(Blocks.BLACKSTONE) || s.is(Blocks.SMOOTH_BASALT)
                || s.is(Blocks.BASALT) || s.is(Blocks.LAVA)));
        // Outside a volcanic biome the same chunks are left alone.
        ServerLevel other = TestTerrain.level(ANCIENT, "ancient_highlands", 90);
        assertTrue(TestTerrain.spiral(ORIGIN, 8).stream().allMatch(chunk -> !TestTerrain.placementKeeps(other, TestTerrain.placed("volcanic_field"), chunk)
                || TestTerrain.place(other, "volcanic_field", chunk).isEmpty()));
    }

    @Test
    void meteorCratersAreCarvedAndGuardedByMeteorStalkers() {
        ServerLevel level = TestTerrain.level(ANCIENT, "ancient_wasteland", 80);
        // The crater's guardians spawn from the chunk holding its centre.
        ChunkPos crater = chunkOf(first(level, "ancient_crater", 40));
        for (ChunkPos chunk : TestTerrain.spiral(crater, 6)) {
            if (entities(level, MeteorStalker.class) > 0) break;
            if (TestTerrain.placementKeeps(level, TestTerrain.placed("ancient_crater"), chunk)) TestTerrain.place(level, "ancient_crater", chunk);
        }
        // War-zone minor craters and impact basins are rarer; the searches start near ones the seed-0 world holds.
        assertFalse(TestTerrain.placeInFirstChunk(level, "ancient_minor_crater", new ChunkPos(157, -130), 4).isEmpty());
        assertFalse(TestTerrain.placeInFirstChunk(level, "ancient_impact_basin", new ChunkPos(7, -412), 4).isEmpty());
        assertTrue(entities(level, MeteorStalker.class) > 0);
    }

    @Test
    void warScarsFissuresRiftsScorchAndBreathPits() {
        ServerLevel wasteland = TestTerrain.level(ANCIENT, "ancient_wasteland", 80);
        for (String id : new String[] {"ancient_scar", "ancient_mega_fissure", "dragon_scorch", "dragon_breath_pit"}) {
            assertFalse(first(wasteland, id, 120).isEmpty(), id);
        }
        ServerLevel gloom = TestTerrain.level(ANCIENT, "gloom_hollows", 80);
        assertFalse(first(gloom, "gloom_rift", 120).isEmpty());
    }

    @Test
    void ancientOceansAndLowlandWater() {
        ServerLevel ocean = TestTerrain.level(ANCIENT, "ancient_ocean", 40);
        Map<BlockPos, BlockState> floor = TestTerrain.place(ocean, "ancient_ocean_floor", ORIGIN);
        floor.putAll(TestTerrain.place(ocean, "ancient_ocean_water", ORIGIN));
        floor.putAll(TestTerrain.place(ocean, "ancient_ocean_decor", ORIGIN));
        assertFalse(floor.isEmpty());
        assertTrue(floor.values().stream().anyMatch(s -> s.is(Blocks.SEAGRASS) || s.is(Blocks.KELP) || s.is(Blocks.KELP_PLANT) || s.is(Blocks.SEA_PICKLE)));
        // Dry wet-forest lowland just under sea level, with one hollow per chunk dug where the terrain says
        // lowland floods, as wide as the pond the feature fits there: the hollows fill into ponds.
        var groveBiome = TestTerrain.biome("primordial_grove");
        Map<Long, int[]> hollows = new java.util.concurrent.ConcurrentHashMap<>();
        ServerLevel grove = TestTerrain.level(ANCIENT, 0L, (x, z) -> groveBiome, (x, z) -> {
            int[] h = hollows.computeIfAbsent(ChunkPos.asLong(x >> 4, z >> 4), k -> hollow(x >> 4, z >> 4));
            double nx = (x - h[0]) / (double) h[2], nz = (z - h[1]) / (double) h[3];
            return h[2] > 0 && nx * nx + nz * nz <= 1.0 ? 59 : 61;
        }, Blocks.GRASS_BLOCK.defaultBlockState());
        assertTrue(first(grove, "ancient_lowland_water", 12).values().stream().anyMatch(s -> s.is(Blocks.WATER)));
    }

    /** A flooding lowland column of the chunk away from its edges, and the pond radii there; radius 0 when none. */
    private static int[] hollow(int chunkX, int chunkZ) {
        for (int dx = 5; dx <= 10; dx++) {
            for (int dz = 5; dz <= 10; dz++) {
                int x = chunkX * 16 + dx, z = chunkZ * 16 + dz;
                if (!AncientTerrainDamage.shouldFloodLowland(x, z, 58)) continue;
                int rx = Math.min(2 + (int) Math.floor(AncientTerrainDamage.hash01(x, z, 8429L) * 3.0), Math.min(4, Math.min(dx - 3, 12 - dx)));
                int rz = Math.min(2 + (int) Math.floor(AncientTerrainDamage.hash01(x, z, 8461L) * 3.0), Math.min(4, Math.min(dz - 3, 12 - dz)));
                return new int[] {x, z, rx, rz};
            }
        }
        return new int[] {0, 0, 0, 0};
    }

    @Test
    void surfaceReskinningFollowsTheBiome() {
        String[][] cases = {{"ancient_surface_weathering", "ancient_wasteland"}, {"frozen_surface_cover", "frozen_wastes"},
                {"gloom_dark", "gloom_hollows"}, {"petrified_surface", "petrified_forest"}, {"ancient_highland_cliffs", "ancient_highlands"}};
        for (String[] c : cases) {
            assertFalse(first(TestTerrain.level(ANCIENT, c[1], 80), c[0], 20).isEmpty(), c[0]);
        }
        assertTrue(TestTerrain.place(TestTerrain.level(ANCIENT, "ancient_wasteland", 80), "frozen_surface_cover", ORIGIN).isEmpty());
    }

    @Test
    void frozenAndPetrifiedLandmarks() {
        ServerLevel frozen = TestTerrain.level(ANCIENT, "frozen_wastes", 80);
        assertTrue(first(frozen, "frozen_spires", 20).values().stream().anyMatch(s -> s.is(Blocks.PACKED_ICE) || s.is(Blocks.BLUE_ICE)));
        assertFalse(first(frozen, "frozen_ridge", 120).isEmpty());
        assertFalse(first(frozen, "blizzard_curtain", 120).isEmpty());
        ServerLevel petrified = TestTerrain.level(ANCIENT, "petrified_forest", 80);
        assertFalse(first(petrified, "petrified_tree", 60).isEmpty());
        assertFalse(first(petrified, "petrified_obelisk", 120).isEmpty());
    }

    @Test
    void primordialRainforestGrowsGiantTreesWithAncientTreeFruit() {
        ServerLevel level = TestTerrain.level(ANCIENT, "primordial_rainforest", 70, Blocks.GRASS_BLOCK.defaultBlockState());
        Map<BlockPos, BlockState> trees = first(level, "primordial_rainforest", 80);
        assertTrue(TestTerrain.count(trees, ModBlocks.WORLDROOT_LOG.get()) > 0);
        assertTrue(trees.values().stream().anyMatch(s -> s.is(ModBlocks.ANCIENT_TREE_FRUIT.get()) && s.getValue(AncientTreeFruitBlock.NATURAL)));
        assertFalse(first(level, "ancient_canopy_tree", 40).isEmpty());
        assertFalse(first(level, "primordial_decor", 20).isEmpty());
    }

    @Test
    void surfaceRuinsAreBuiltWithTheirChestsLootTables() {
        ServerLevel level = TestTerrain.level(ANCIENT, "ancient_wasteland", 80);
        // A ruin cluster of the seed-0 world stands near chunk (-17, 13).
        assertFalse(TestTerrain.placeInFirstChunk(level, "ancient_ruin", new ChunkPos(-17, 13), 2).isEmpty());
        // Small ruins are common; some hold a supply chest with its loot table.
        boolean chest = false;
        for (ChunkPos chunk : TestTerrain.spiral(ORIGIN, 16)) {
            if (!TestTerrain.placementKeeps(level, TestTerrain.placed("ancient_small_ruin"), chunk)) continue;
            if (chest = hasLootChest(level, TestTerrain.place(level, "ancient_small_ruin", chunk), "chests/ancient_ruin_relics")) break;
        }
        assertTrue(chest);
        assertFalse(first(level, "buried_bone_field", 150).isEmpty());
        assertFalse(first(TestTerrain.level(ANCIENT, "frozen_wastes", 80), "ancient_biome_enrichment", 150).isEmpty());
    }

    @Test
    void skyIslandsCloudsAndGiantNestsWithTheirDragonGuardian() {
        ServerLevel level = TestTerrain.level(ANCIENT, "ancient_wasteland", 64);
        assertFalse(TestTerrain.placeInFirstChunk(level, "sky_cloud", ORIGIN, 60, false).isEmpty());
        // A giant nest lies in each 4 x 4 group of island cells (1024 blocks a side); its chunks are built until the guardian spawns.
        for (ChunkPos chunk : TestTerrain.spiral(ORIGIN, 64)) {
            if (TestTerrain.placementKeeps(level, TestTerrain.placed("sky_island"), chunk)) TestTerrain.placeInAir(level, "sky_island", chunk);
            if (entities(level, AncientDragon.class) > 0) break;
        }
        assertEquals(1, entities(level, AncientDragon.class));
        AncientDragon guardian = (AncientDragon) StreamSupport.stream(level.getAllEntities().spliterator(), false).filter(AncientDragon.class::isInstance).findFirst().orElseThrow();
        assertTrue(guardian.isNestGuardian());
    }

    private static ChunkPos chunkOf(Map<BlockPos, BlockState> changed) {
        return new ChunkPos(changed.keySet().iterator().next());
    }

    @Test
    void astralAsteroidFieldsLensArraysAndBlackHoles() {
        ServerLevel level = TestTerrain.level(ModDimensions.ASTRAL_KEY, "astral_expanse", -64);
        assertFalse(TestTerrain.placeInFirstChunk(level, "large_astral_asteroid", ORIGIN, 40, false).isEmpty());
        AstralMinorStructureFeature.AstralSpecialSite lens = AstralMinorStructureFeature.findNearestSpecialSite(level, BlockPos.ZERO, 24, true, false);
        Map<BlockPos, BlockState> lensBlocks = TestTerrain.placeInAir(level, "astral_minor_structures", new ChunkPos(lens.center()));
        assertTrue(TestTerrain.count(lensBlocks, ModBlocks.STARGAZER_OBSERVATION_CORE.get()) > 0);
        AstralMinorStructureFeature.AstralSpecialSite hole = AstralMinorStructureFeature.findNearestSpecialSite(level, BlockPos.ZERO, 24, false, true);
        Map<BlockPos, BlockState> holeBlocks = new java.util.HashMap<>();
        for (ChunkPos chunk : TestTerrain.spiral(new ChunkPos(hole.center()), 2)) holeBlocks.putAll(TestTerrain.placeInAir(level, "astral_minor_structures", chunk));
        assertTrue(TestTerrain.count(holeBlocks, ModBlocks.ASTRAL_PORTAL.get()) > 0);
    }
}
