/*
 * Tests the astral beacon portal and the ancient portal on a started test server. The astral test
 * builds an iron pyramid under a beacon and activates it with a keystone. It then sends the player
 * to the astral realm and back through the link saved for that beacon. The ancient tests build a
 * portal pair or a reinforced deepslate frame, teleport through it, repair it and shatter it. The
 * last test uses the Ancient Teleporter to leave and return. buildPyramid and BEACON serve the
 * astral test only.
 */
package net.solvolin.yetrealm.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.solvolin.yetrealm.advancement.YetrealmAdvancements;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.core.TestWorld;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.custom.AncientTeleporterItem;
import net.solvolin.yetrealm.util.AstralBeaconActivation;
import net.solvolin.yetrealm.util.AstralPortalShapeUtil;
import net.solvolin.yetrealm.util.AstralPortalTravelUtil;
import net.solvolin.yetrealm.world.portal.AncientPortalManager;
import net.solvolin.yetrealm.world.portal.AncientPortalRecord;
import net.solvolin.yetrealm.world.portal.AstralPortalSavedData;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.Test;

/** The astral beacon portal and the ancient-city portal. */
class PortalTest {
    /**
     * The beacon position for the astral test; buildPyramid lays its layers below this point.
     */
    private static final BlockPos BEACON = new BlockPos(0, 70, 0);

    @Test
    void aKeystoneTurnsABeaconOnAFullPyramidIntoAnAstralPortal() {
        MinecraftServer server = TestWorld.server();
        ServerLevel overworld = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        ItemStack keystones = new ItemStack(ModItems.ASTRAL_KEYSTONE.get(), 2);
        // Four layers are squares 3, 5, 7 and 9 blocks on a side, at y 69 down to 66, for 164 iron
        // blocks in all.
        buildPyramid(overworld, 4);
        overworld.setBlock(BEACON, Blocks.BEACON.defaultBlockState(), Block.UPDATE_ALL);

        // Four layers are one short: nothing changes and the keystone is kept.
        assertFalse(AstralBeaconActivation.tryActivate(overworld, BEACON, player, keystones));
        assertTrue(overworld.getBlockState(BEACON).is(Blocks.BEACON));
        assertEquals(2, keystones.getCount());

        // Five layers rewrite the first four and add an 11 by 11 square at y 65, for 285 blocks in
        // all.
        buildPyramid(overworld, 5);
        assertTrue(AstralBeaconActivation.tryActivate(overworld, BEACON, player, keystones));
        assertTrue(overworld.getBlockState(BEACON).is(ModBlocks.ASTRAL_BEACON.get()));
        assertEquals(1, keystones.getCount());
        // The portal centre sits BEACON_PORTAL_HEIGHT blocks straight above the beacon.
        BlockPos centre = AstralPortalShapeUtil.getBeaconPortalCenter(BEACON);
        assertEquals(BEACON.above(AstralPortalShapeUtil.BEACON_PORTAL_HEIGHT), centre);
        assertTrue(overworld.getBlockState(centre).is(ModBlocks.ASTRAL_PORTAL.get()));
        // Activation also completes the beacon-activation advancement for the player who used the
        // keystone.
        assertTrue(player.getAdvancements().getOrStartProgress(
                server.getAdvancements().get(YetrealmAdvancements.ACTIVATE_ASTRAL_BEACON)).isDone());

        // Through the portal into the astral realm; the link to this beacon is kept.
        assertTrue(AstralPortalTravelUtil.tryUsePortal(player, overworld, centre));
        assertEquals(ModDimensions.ASTRAL_KEY, player.level().dimension());
        // The overworld's saved data keeps a record keyed by the beacon position; its astralCenter
        // is the return point used below.
        AstralPortalSavedData.AstralPortalRecord link = AstralPortalSavedData.get(overworld).getByOverworldBeacon(BEACON);
        assertNotNull(link);

        // And back to the beacon's side once the cooldown has passed.
        player.setPortalCooldown(0);
        // The player now stands in the astral level, so the cast holds, and the portal at the
        // record's astral centre is the one used.
        assertTrue(AstralPortalTravelUtil.tryUsePortal(player, (ServerLevel) player.level(), link.astralCenter()));
        assertSame(overworld, player.level());
        // The message reports the landing position if the player arrives 64 or more blocks
        // (Manhattan distance) from the beacon.
        assertTrue(player.blockPosition().distManhattan(BEACON) < 64, player.blockPosition().toString());
    }

    @Test
    void anAncientPortalPairTeleportsIsProtectedAndShattersWithItsFrame() {
        MinecraftServer server = TestWorld.server();
        ServerLevel overworld = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        // Builds or rebuilds a pair anchored at (40, 64, 40) facing south; the returned record
        // lists the portal and frame blocks for each dimension.
        AncientPortalRecord record = AncientPortalManager.createOrRebuildPortalPair(overworld, new BlockPos(40, 64, 40), Direction.SOUTH);
        // The first overworld portal block and the first overworld frame block are the positions
        // probed below.
        BlockPos portal = record.portalPositions(Level.OVERWORLD).get(0);
        BlockPos frame = record.framePositions(Level.OVERWORLD).get(0);
        assertTrue(overworld.getBlockState(portal).is(ModBlocks.ANCIENT_PORTAL.get()));
        assertTrue(AncientPortalManager.isProtectedPortalPosition(overworld, portal));

        // A broken portal block is put back.
        overworld.setBlock(portal, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // Repair restores the portal block that was just replaced with air.
        AncientPortalManager.repairActivePortals(overworld);
        assertTrue(overworld.getBlockState(portal).is(ModBlocks.ANCIENT_PORTAL.get()));

        assertTrue(AncientPortalManager.tryTeleportEntity(player, overworld, portal));
        assertEquals(ModDimensions.ANCIENT_UNIVERSE_KEY, player.level().dimension());

        // Breaking by a frame position reports success and removes the portal, checked at the same
        // probed position.
        assertTrue(AncientPortalManager.shatterPortalByFrame(overworld, frame));
        assertFalse(overworld.getBlockState(portal).is(ModBlocks.ANCIENT_PORTAL.get()));
    }

    @Test
    void aReinforcedDeepslateFrameOpensOnlyAsAnAncientCitySite() {
        MinecraftServer server = TestWorld.server();
        ServerLevel overworld = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        // An 11 x 8 outline: 34 reinforced deepslate blocks with a 9 x 6 opening.
        for (int x = -5; x <= 5; x++) {
            for (int y = 60; y <= 67; y++) {
                // Only cells on the edge of the x -5..5, y 60..67 range get deepslate, all at z
                // 80, which leaves the opening x -4..4, y 61..66 empty.
                if (x == -5 || x == 5 || y == 60 || y == 67) {
                    overworld.setBlock(new BlockPos(x, y, 80), Blocks.REINFORCED_DEEPSLATE.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        // The bottom middle cell of the opening.
        BlockPos inside = new BlockPos(0, 61, 80);
        // Outside an ancient city (no structure start of the site tag here) nothing opens.
        assertFalse(AncientPortalManager.activatePortal(player, overworld, inside));

        // Detection finds the site even here, where activatePortal failed; its anchor is the
        // probed cell and its height matches the six-block opening.
        AncientPortalManager.PortalSite site = AncientPortalManager.detectAncientCityPortalSite(overworld, inside, Direction.SOUTH);
        assertEquals(new BlockPos(0, 61, 80), site.anchor());
        assertEquals(6, site.portalHeight());
        // The Ancient Soul in the main hand opens it and is used up.
        assertFalse(AncientPortalManager.activatePortalAtDetectedSiteForTests(player, overworld, site));
        // The call just before failed with an empty hand; the soul now goes into the main hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ANCIENT_SOUL.get()));
        assertTrue(AncientPortalManager.activatePortalAtDetectedSiteForTests(player, overworld, site));
        assertTrue(player.getMainHandItem().isEmpty());
        assertTrue(overworld.getBlockState(inside).is(ModBlocks.ANCIENT_PORTAL.get()));
        assertTrue(player.getAdvancements().getOrStartProgress(
                server.getAdvancements().get(YetrealmAdvancements.ACTIVATE_ANCIENT_PORTAL)).isDone());
        // A second activation of the same, complete pair is refused.
        assertFalse(AncientPortalManager.activatePortalAtDetectedSiteForTests(player, overworld, site));
    }

    @Test
    void theAncientTeleporterBringsThePlayerBackBesideWhereItLeft() {
        MinecraftServer server = TestWorld.server();
        ServerLevel overworld = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        // A patch of open ground above the sea (the stand-in's overworld lies flat at sea level), away from the
        // world spawn at the origin.
        BlockPos start = new BlockPos(200, overworld.getSeaLevel() + 1, -150);
        // A 5 by 5 grass floor one block below start, spanning x 198..202 and z -152..-148.
        for (BlockPos ground : BlockPos.betweenClosed(start.offset(-2, -1, -2), start.offset(2, -1, 2))) {
            overworld.setBlock(ground, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        }
        // Moves the player to the middle of the start block, so its block position is start when
        // the teleporter is used.
        player.teleportTo(start.getX() + 0.5D, start.getY(), start.getZ() + 0.5D);
        ItemStack teleporter = new ItemStack(ModItems.ANCIENT_TELEPORTER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, teleporter);
        // Uses the teleporter through the game mode, as a right click would; the player ends up in
        // the ancient universe.
        player.gameMode.useItem(player, overworld, teleporter, InteractionHand.MAIN_HAND);
        assertEquals(ModDimensions.ANCIENT_UNIVERSE_KEY, player.level().dimension());
        // Peaceful: the monsters that spawn naturally there would often kill the player during the cooldown.
        player.serverLevel().setDifficulty(Difficulty.PEACEFUL);

        // The loop runs COOLDOWN_TICKS + 1 server ticks (tick 0 through COOLDOWN_TICKS), so the
        // cooldown has passed before the second use; the supplier reports time left on every tick.
        for (int tick = 0; tick <= AncientTeleporterItem.COOLDOWN_TICKS; tick++) server.tickServer(() -> true);
        player.gameMode.useItem(player, player.level(), teleporter, InteractionHand.MAIN_HAND);
        assertSame(overworld, player.level());
        BlockPos feet = player.blockPosition();
        // A limit of 4 covers every grass cell at the start height, since the farthest corner is 2
        // + 2 blocks away.
        assertTrue(feet.distManhattan(start) <= 4, "landed at " + feet);
        // The landing spot must have a block that stops movement below the feet and air at the
        // feet.
        assertTrue(overworld.getBlockState(feet.below()).blocksMotion() && overworld.getBlockState(feet).isAir(), "landed at " + feet);
    }

    /**
     * Lays layers 1 through layers below BEACON; layer k is a (2k+1) by (2k+1) square of iron at
     * BEACON's y minus k, centred under the beacon.
     */
    private static void buildPyramid(ServerLevel level, int layers) {
        for (int layer = 1; layer <= layers; layer++) {
            for (int x = -layer; x <= layer; x++) {
                for (int z = -layer; z <= layer; z++) {
                    level.setBlock(BEACON.offset(x, -layer, z), Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }
}
