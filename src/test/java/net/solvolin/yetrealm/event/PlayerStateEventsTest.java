/*
 * Runs player lifecycle paths (death and respawn, leaving and joining, teleports, jump handling,
 * base ticks and level ticks) and checks the mod's data attachments, attributes and effects
 * through them. Each test makes its own server with TestPlayers, and the astral tests fetch that
 * server's astral level by key. The soul echo test needs its steps in order: equip the boots, set
 * a respawn point, read the food, then begin the charge and tick the level for 50 ticks.
 */
package net.solvolin.yetrealm.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.effect.FreezeHelper;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.elite.TierThreeEliteUnlocks;
import net.solvolin.yetrealm.food.YetrealmHungerHelper;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.network.packet.PacketSyncSkills;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Player state across respawn and login, dimension travel and teleports, extra jumps, astral breathing and the soul echo recall. */
class PlayerStateEventsTest {
    @Test
    void respawnAndRejoinKeepLifeFruitHealthAndTheAmuletCooldown() {
        ServerPlayer original = TestPlayers.create();
        original.setData(ModAttachments.MAX_HEALTH_FRUITS, 3);
        original.setData(ModAttachments.RESURRECTION_AMULET_COOLDOWN_END, 5000L);
        original.kill();
        PlayerList players = original.server.getPlayerList();
        // respawn returns a new player object, so the attachments checked below must have been
        // copied onto it from the dead original.
        ServerPlayer respawned = players.respawn(original, false);
        assertEquals(3, respawned.getData(ModAttachments.MAX_HEALTH_FRUITS));
        assertEquals(5000L, respawned.getData(ModAttachments.RESURRECTION_AMULET_COOLDOWN_END));
        // Three fruits raise max health above the base 20, and the respawned player starts full at
        // that new maximum.
        assertTrue(respawned.getMaxHealth() > 20.0F);
        assertEquals(respawned.getMaxHealth(), respawned.getHealth());

        // Joining again gives the saved health bonus back and sends the skill tree.
        players.remove(respawned);
        // A new ServerPlayer with the same game profile plays the same player joining again.
        ServerPlayer rejoined = new ServerPlayer(respawned.server, respawned.serverLevel(), respawned.getGameProfile());
        // Sent payloads are recorded in delivered. Clearing it first means a match can only come
        // from this join.
        NetworkRegistry.delivered.clear();
        players.placeNewPlayer(rejoined);
        assertEquals(respawned.getMaxHealth(), rejoined.getMaxHealth());
        // The target is compared by identity, so the packet must go to the rejoined object itself.
        assertTrue(NetworkRegistry.delivered.stream().anyMatch(d -> d.payload() instanceof PacketSyncSkills && d.target() == rejoined));
    }

    @Test
    void travelToAnotherDimensionUnlocksTierThreeElitesAndFrozenPlayersCannotTeleport() {
        ServerPlayer player = TestPlayers.create();
        ServerLevel astral = player.server.getLevel(ModDimensions.ASTRAL_KEY);
        player.teleportTo(astral, 0.5D, 80.0D, 0.5D, 0.0F, 0.0F);
        assertTrue(TierThreeEliteUnlocks.get(astral).isDimensionTravelUnlocked());

        // Op rights are needed for the tp commands to run.
        player.server.getPlayerList().op(player.getGameProfile());
        FreezeHelper.forceApplyFreeze(player, 100, null);
        // While frozen, the tp leaves the player at (0.5, 80, 0.5). Once the effect is removed,
        // the same command moves it to (10, 80, 10).
        player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "tp 10 80 10");
        assertEquals(new Vec3(0.5D, 80.0D, 0.5D), player.position());
        player.removeEffect(ModEffects.FREEZE);
        player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "tp 10 80 10");
        assertEquals(new Vec3(10.0D, 80.0D, 10.0D), player.position());
    }

    @Test
    void jumpCountGivesThatManyMinusOneAirJumps() {
        ServerPlayer player = TestPlayers.create();
        // A count of 3 gives two air jumps: rounds 0 and 1 give upward motion, and round 2 does
        // not.
        player.getAttribute(ModAttributes.JUMP_COUNT).setBaseValue(3.0D);
        for (int jump = 0; jump < 3; jump++) {
            // Falling motion is set again each round, so a positive y can only come from that
            // round's jump.
            player.setDeltaMovement(0.0D, -0.5D, 0.0D);
            ModPlayerEvents.tryPerformExtraJump(player);
            assertEquals(jump < 2, player.getDeltaMovement().y > 0.0D, "air jump " + jump);
        }
    }

    @Test
    void astralRealmAirNeverRefills() {
        ServerPlayer overworldPlayer = TestPlayers.create();
        ServerLevel astral = overworldPlayer.server.getLevel(ModDimensions.ASTRAL_KEY);
        ServerPlayer player = TestPlayers.join(overworldPlayer.server, astral);
        // A single base tick with the head out of water takes air from the full 300 to 299 in the
        // astral level.
        player.baseTick();
        assertEquals(299, player.getAirSupply());
        // In the overworld, air out of water refills by 4 per tick: 200 becomes 204.
        overworldPlayer.setAirSupply(200);
        overworldPlayer.baseTick();
        assertEquals(204, overworldPlayer.getAirSupply());
    }

    @Test
    void soulEchoChargeRecallsToTheRespawnPointForTenFoodUnlessHurt() {
        ServerPlayer player = TestPlayers.create();
        ServerLevel level = player.serverLevel();
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("feet", 0, new ItemStack(ModItems.SOUL_ECHO_BOOTS.get()));
        // The point is forced and no message is sent. The recall should land at its block centre.
        player.setRespawnPosition(Level.OVERWORLD, new BlockPos(100, 70, 100), 0.0F, true, false);
        // The food is read once here, before both charges, so the final check also shows that the
        // interrupted charge cost nothing.
        int food = YetrealmHungerHelper.getActualFoodLevel(player);

        // Damage during the charge interrupts it; the charge takes 50 ticks.
        SoulEchoReturnEvents.beginCharge(player);
        player.hurt(player.damageSources().generic(), 1.0F);
        for (int tick = 0; tick < 50; tick++) level.tick(() -> true);
        assertEquals(new Vec3(0.5D, 63.0D, 0.5D), player.position()); // on the ground, not recalled

        SoulEchoReturnEvents.beginCharge(player);
        for (int tick = 0; tick < 50; tick++) level.tick(() -> true);
        // The recall lands at the respawn block's centre, x and z plus 0.5: (100.5, 70, 100.5).
        assertEquals(new Vec3(100.5D, 70.0D, 100.5D), player.position());
        // The completed recall costs exactly 10 of the food level.
        assertEquals(food - 10, YetrealmHungerHelper.getActualFoodLevel(player));
    }
}
