/*
 * Tests the Abyss trench in the ancient universe in two ways. The first loads the chunks around
 * the nearest abyss site so world generation decorates them. It then searches the collected blocks
 * for water below y 0, abyss stone, plants, crystals, ruin blocks and a treasure chest. The second
 * runs AbyssalOceanStructurePiece by hand on one overworld chunk and compares its blocks before
 * and after.
 */
package net.solvolin.yetrealm.worldgen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.solvolin.yetrealm.worldgen.structure.AbyssalOceanStructurePiece;
import org.junit.jupiter.api.Test;

/** The Abyss: the abyssal_ocean feature and the abyssal ocean structure piece carve the trench through AbyssalOceanFeature. */
class AbyssTest {
    @Test
    void theFeatureCarvesTheTrenchWithRuinsTreasureAndPlants() {
        // An ancient universe level built with 0L as its second argument; both tests build it the
        // same way and look up the site with the same call.
        ServerLevel level = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, 0L);
        // Searches from the origin with 2 as the last argument; the site supplies the centre and
        // cell used below.
        AncientTerrainDamage.AbyssSite site = AncientTerrainDamage.findNearestAbyssSite(level, 0, 0, 2);
        // The chunk that holds the site centre; ChunkPos ignores y, so 0 is used.
        ChunkPos center = new ChunkPos(new BlockPos(site.centerX(), 0, site.centerZ()));
        // The chunks around the site load, and the host's decoration step places the ocean biome's abyssal_ocean there.
        TestTerrain.load(level, center, 3);
        Map<BlockPos, BlockState> carved = new HashMap<>();
        // Collects the block states of every chunk within 3 of the centre into one position map.
        for (ChunkPos chunk : TestTerrain.spiral(center, 3)) carved.putAll(TestTerrain.blocks(level, chunk));
        // The trench: water far below the old floor, walled and floored with abyss stone.
        assertTrue(carved.entrySet().stream().anyMatch(e -> e.getKey().getY() < 0 && e.getValue().is(Blocks.WATER)));
        assertTrue(TestTerrain.count(carved, ModBlocks.ABYSS_STONE.get()) > 0);
        assertTrue(TestTerrain.count(carved, ModBlocks.ABYSS_TENDRIL.get()) > 0, "tendrils");
        assertTrue(TestTerrain.count(carved, ModBlocks.ABYSS_LANTERN_FROND.get()) + TestTerrain.count(carved, ModBlocks.TIDEBLESSING_ANEMONE.get()) > 0, "fronds or anemones");
        assertTrue(TestTerrain.count(carved, ModBlocks.ABYSS_CRYSTAL_CLUSTER.get()) > 0, "crystal clusters");
        assertTrue(carved.values().stream().anyMatch(s -> s.is(Blocks.DEEPSLATE_BRICKS) || s.is(Blocks.CRACKED_DEEPSLATE_BRICKS)
                || s.is(Blocks.POLISHED_BLACKSTONE_BRICKS) || s.is(Blocks.BONE_BLOCK)), "ruins");
        // A chest counts only if its block entity has a loot table whose path is
        // chests/abyss_treasure; getLootTable is null when none is set, hence the check.
        assertTrue(carved.keySet().stream().anyMatch(pos -> level.getBlockEntity(pos) instanceof ChestBlockEntity chest
                && chest.getLootTable() != null && chest.getLootTable().location().getPath().equals("chests/abyss_treasure")), "treasure chest");
    }

    @Test
    void theStructurePieceCarvesEachChunkOfItsBox() {
        ServerLevel level = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, 0L);
        AncientTerrainDamage.AbyssSite site = AncientTerrainDamage.findNearestAbyssSite(level, 0, 0, 2);
        // Built from the site's cell, centre and base radius, with the ancient level's minimum
        // build height as the last argument.
        AbyssalOceanStructurePiece piece = new AbyssalOceanStructurePiece(site.cellX(), site.cellZ(), site.centerX(), site.centerZ(),
                site.baseRadius(), level.getMinBuildHeight());
        // Carved into the overworld's stone, where no abyssal_ocean feature carved the chunk as it generated.
        ServerLevel overworld = level.getServer().overworld();
        // A chunk 40 blocks east of the site centre, in the overworld.
        ChunkPos chunk = new ChunkPos(new BlockPos(site.centerX() + 40, 0, site.centerZ()));
        // A snapshot taken before carving, compared with the result below.
        Map<BlockPos, BlockState> before = TestTerrain.blocks(overworld, chunk);
        // The box spans the whole chunk from the overworld's minimum to maximum build height, so
        // the piece may write anywhere in that column; the random source is seeded with 1.
        piece.postProcess(overworld, overworld.structureManager(), overworld.getChunkSource().getGenerator(), RandomSource.create(1L),
                new BoundingBox(chunk.getMinBlockX(), overworld.getMinBuildHeight(), chunk.getMinBlockZ(), chunk.getMaxBlockX(), overworld.getMaxBuildHeight(), chunk.getMaxBlockZ()),
                chunk, BlockPos.ZERO);
        Map<BlockPos, BlockState> carved = new HashMap<>(TestTerrain.blocks(overworld, chunk));
        // Block states are shared instances, so == finds the unchanged positions; what remains are
        // the blocks the piece changed.
        carved.entrySet().removeIf(e -> e.getValue() == before.get(e.getKey()));
        assertFalse(carved.isEmpty());
        assertTrue(carved.entrySet().stream().anyMatch(e -> e.getKey().getY() < 0 && e.getValue().is(Blocks.WATER)));
    }
}
