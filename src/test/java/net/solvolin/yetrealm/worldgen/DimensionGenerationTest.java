/*
 * Checks that both mod dimensions generate their terrain as chunks load. Ancient Universe levels
 * for seeds 0 and 1 must show water-covered oceans, raised volcano slopes with a caldera biome at
 * the centre, and snowy frozen wastes. The Astral Realm must be a flat generator with empty ground
 * except for asteroids and lens-array structures. A third test carries a player through an ancient
 * portal pair from the overworld, moves them to frozen wastes and uses an Ice Queen sigil there.
 * Every height or block read is preceded by getChunk on that chunk, since the blocks exist only
 * once it loads.
 */
package net.solvolin.yetrealm.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.flat.FlatLevelSource;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.entity.custom.IceQueen;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.world.portal.AncientPortalManager;
import net.solvolin.yetrealm.world.portal.AncientPortalRecord;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.solvolin.yetrealm.worldgen.feature.AstralMinorStructureFeature;
import org.junit.jupiter.api.Test;

/** The two dimensions generate from their data as chunks load: the Ancient Universe's noise terrain, the Astral Realm's flat. */
class DimensionGenerationTest {
    @Test
    void theAncientUniverseMakesItsSeasVolcanoesAndBiomesFromItsDataForEachSeed() {
        // Each seed's ocean position is kept so the two seeds can be compared after the loop.
        java.util.List<BlockPos> oceans = new java.util.ArrayList<>();
        for (long seed : new long[] {0L, 1L}) {
            ServerLevel level = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, seed);
            assertEquals(-64, level.getMinBuildHeight());
            assertEquals(448, level.getMaxBuildHeight());
            // An ocean lies under water: its floor below the water surface at y 61.
            BlockPos ocean = TestTerrain.find(level, "ancient_ocean", 0, 0);
            level.getChunk(ocean.getX() >> 4, ocean.getZ() >> 4);
            // A floor height under 60 puts the top solid block at y 58 or lower, leaving water
            // above it up to y 61.
            assertTrue(level.getHeight(Heightmap.Types.OCEAN_FLOOR, ocean.getX(), ocean.getZ()) < 60, ocean.toString());
            assertTrue(level.getBlockState(ocean.atY(61)).is(Blocks.WATER), ocean.toString());
            oceans.add(ocean);
            // A volcano's slope stands above land far from any volcano, and its centre is the caldera biome.
            VolcanoField.VolcanoSpec volcano = VolcanoField.findNearestVolcano(0, 0, VolcanoField.defaultConfig(), 8).spec();
            // The slope sample lies a third of the radius east of the centre; a radius of 90, for
            // example, puts it 30 blocks east.
            BlockPos slope = new BlockPos(volcano.centerX() + volcano.radius() / 3, 0, volcano.centerZ());
            BlockPos land = TestTerrain.find(level, "ancient_wasteland", 0, 0);
            // A lift of zero shows the wasteland column is outside every volcano. That makes it a
            // fair baseline for the 60-block rise checked below.
            assertEquals(0.0, VolcanoField.terrainLiftBlocks(land.getX(), land.getZ(), VolcanoField.defaultConfig()));
            level.getChunk(slope.getX() >> 4, slope.getZ() >> 4);
            level.getChunk(land.getX() >> 4, land.getZ() >> 4);
            // The slope's floor must stand more than 60 blocks above the wasteland floor.
            assertTrue(level.getHeight(Heightmap.Types.OCEAN_FLOOR, slope.getX(), slope.getZ())
                    > level.getHeight(Heightmap.Types.OCEAN_FLOOR, land.getX(), land.getZ()) + 60);
            assertTrue(TestTerrain.biomeIs(level, volcano.centerX(), volcano.centerZ(), "ashen_caldera"));
            // Frozen wastes lie somewhere, covered with snow and ice.
            BlockPos frozen = TestTerrain.find(level, "frozen_wastes", 0, 0);
            level.getChunk(frozen.getX() >> 4, frozen.getZ() >> 4);
            // At least one snow block must lie in the chunk that holds the frozen wastes position.
            assertTrue(TestTerrain.count(TestTerrain.blocks(level, new ChunkPos(frozen)), Blocks.SNOW_BLOCK) > 0, frozen.toString());
        }
        assertNotEquals(oceans.get(0), oceans.get(1), "each seed makes its own land");
    }

    @Test
    void theAstralRealmIsItsFlatDataWithAsteroids() {
        ServerLevel level = TestTerrain.level(ModDimensions.ASTRAL_KEY, 0L);
        assertInstanceOf(FlatLevelSource.class, level.getChunkSource().getGenerator());
        assertEquals(0, level.getMinBuildHeight());
        assertEquals(384, level.getMaxBuildHeight());
        assertTrue(TestTerrain.biomeIs(level, 0, 0, "astral_expanse"));
        // No layers: the ground is empty but for the asteroids its biome's features place.
        for (ChunkPos chunk : TestTerrain.spiral(new ChunkPos(0, 0), 6)) {
            level.getChunk(chunk.x, chunk.z);
            if (TestTerrain.placed(level, "large_astral_asteroid")) break;
        }
        assertTrue(TestTerrain.placed(level, "large_astral_asteroid"));
        // Air at y 0 shows the flat generator lays no ground layers.
        assertTrue(level.getBlockState(new BlockPos(0, 0, 0)).isAir());
        // The lens arrays of its minor structures.
        ChunkPos lens = new ChunkPos(AstralMinorStructureFeature.findNearestSpecialSite(level, BlockPos.ZERO, 24, true, false).center());
        level.getChunk(lens.x, lens.z);
        assertTrue(TestTerrain.placed(level, "astral_minor_structures"));
        assertTrue(TestTerrain.count(TestTerrain.blocks(level, lens), ModBlocks.STARGAZER_OBSERVATION_CORE.get()) > 0);
    }

    @Test
    void theIceQueenSigilSummonsInFrozenWastesReachedThroughThePortal() {
        ServerLevel ancient = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, 0L);
        ServerLevel overworld = ancient.getServer().overworld();
        ServerPlayer player = new ServerPlayer(ancient.getServer(), overworld, new GameProfile(UUID.randomUUID(), "traveller"));
        // The player starts two blocks south of the portal base at (40, 64, 40), which faces
        // south.
        player.moveTo(40.5, 64.0, 42.5);
        overworld.addFreshEntity(player);
        ancient.getServer().addPlayer(player);
        // Through an ancient portal, then across the Ancient Universe to frozen wastes.
        AncientPortalRecord portal = AncientPortalManager.createOrRebuildPortalPair(overworld, new BlockPos(40, 64, 40), Direction.SOUTH);
        // Teleporting through the pair's first overworld portal position must succeed and leave
        // the player in the Ancient Universe.
        assertTrue(AncientPortalManager.tryTeleportEntity(player, overworld, portal.portalPositions(Level.OVERWORLD).get(0)));
        assertEquals(ancient, player.level());
        // The search for frozen wastes starts from the player's arrival column.
        BlockPos frozen = TestTerrain.find(ancient, "frozen_wastes", player.getBlockX(), player.getBlockZ());
        // MOTION_BLOCKING_NO_LEAVES places the player on the top surface, ignoring leaves.
        player.teleportTo(ancient, frozen.getX() + 0.5, ancient.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, frozen.getX(), frozen.getZ()),
                frozen.getZ() + 0.5, 0.0F, 0.0F);
        ItemStack sigil = new ItemStack(ModItems.ICE_QUEEN_SIGIL.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, sigil);
        // Using the sigil must consume the action, summon exactly one Ice Queen, and empty the
        // one-item stack.
        assertTrue(sigil.use(ancient, player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals(1, StreamSupport.stream(ancient.getAllEntities().spliterator(), false).filter(IceQueen.class::isInstance).count());
        assertTrue(sigil.isEmpty());
    }
}
