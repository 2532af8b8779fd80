package net.solvolin.yetrealm.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.client.gui.SkillTreeScreen;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.skill.SkillNode;
import net.solvolin.yetrealm.skill.SkillTreeRegistry;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Jobs the client starts from its keys and mouse, carried out by the server's packet handlers. */
class KeyPathsTest {
    /** Holds (action 1) or lets go of (action 0) a key, as the window reports it. */
    private static void key(ClientServerPair pair, int key, int action) {
        pair.minecraft.keyboardHandler.keyPress(pair.minecraft.getWindow().getWindow(), key, 0, action, 0);
    }

    /** A click on a tree position in the skill tree's default view (zoom 0.6, scrolled 2 left). */
    private static void click(SkillTreeScreen screen, int treeX, int treeY, int button) {
        screen.mouseClicked(screen.width / 2 + 0.6 * (treeX - 2), screen.height / 2 + 0.6 * treeY, button);
    }

    private static void click(SkillTreeScreen screen, String node, int button) {
        SkillNode n = SkillTreeRegistry.NODES.get(node);
        click(screen, n.x, n.y, button);
    }

    @Test
    void skillTreeCtrlClicksBuyAncestorsAndRefundDescendantsAndCreativeCtrlClicksOnThePaperMaxOrReset() {
        ClientServerPair pair = ClientServerPair.join();
        pair.serverPlayer.giveExperiencePoints(5000);
        pair.serverPlayer.getInventory().add(new ItemStack(Items.WHEAT, 64));
        pair.serverPlayer.getInventory().add(new ItemStack(Items.DIAMOND, 64));
        pair.pressKey(InputConstants.KEY_T);
        SkillTreeScreen screen = assertInstanceOf(SkillTreeScreen.class, pair.minecraft.screen);

        // Ctrl + left on insight buys it with all its ancestors: 5 x 100 and 250 points, 24 wheat, 6 diamonds.
        key(pair, InputConstants.KEY_LCONTROL, 1);
        click(screen, "insight", 0);
        assertEquals(Map.of("vitality", 5, "appetite", 3, "swiftness", 3, "insight", 1), pair.serverPlayer.getData(ModAttachments.SKILL_LEVELS));
        assertEquals(4250, pair.serverPlayer.totalExperience);
        key(pair, InputConstants.KEY_LCONTROL, 0);

        // A plain right click takes one level off and refunds half its points.
        click(screen, "insight", 1);
        assertEquals(null, pair.clientPlayer.getData(ModAttachments.SKILL_LEVELS).get("insight"));
        assertEquals(4375, pair.serverPlayer.totalExperience);

        // Ctrl + right on vitality takes it and every descendant down to 0, refunding half of each level's price.
        key(pair, InputConstants.KEY_LCONTROL, 1);
        click(screen, "vitality", 1);
        assertTrue(pair.serverPlayer.getData(ModAttachments.SKILL_LEVELS).isEmpty());
        assertEquals(4625, pair.serverPlayer.totalExperience);
        assertEquals(61, pair.serverPlayer.getInventory().countItem(Items.DIAMOND));

        // In creative, Ctrl + left on the paper at the centre maxes the whole tree, Ctrl + right resets it.
        pair.serverPlayer.setGameMode(GameType.CREATIVE);
        click(screen, 0, 0, 0);
        assertEquals(15, pair.clientPlayer.getData(ModAttachments.SKILL_LEVELS).values().stream().mapToInt(Integer::intValue).sum());
        click(screen, 0, 0, 1);
        assertTrue(pair.clientPlayer.getData(ModAttachments.SKILL_LEVELS).isEmpty());
        key(pair, InputConstants.KEY_LCONTROL, 0);
    }

    @Test
    void wWalksTheClientPlayerAndTheJumpKeyJumpsItOffAtTheWalkingSpeedThenGetsOneExtraJumpFromTheServer() {
        ClientServerPair pair = ClientServerPair.join();
        // A jump count of 2, which the server's tick sends to the client: the ground jump and one in the air.
        pair.serverPlayer.getAttribute(ModAttributes.JUMP_COUNT).setBaseValue(2.0D);
        pair.server.tickServer(() -> true);
        pair.minecraft.tick();
        pair.minecraft.tick(); // the client's player stands on the ground its level was sent
        double z = pair.clientPlayer.getZ();
        // W walks it forward (south at yaw 0) by its movement speed 0.1.
        key(pair, InputConstants.KEY_W, 1);
        pair.minecraft.tick();
        assertEquals(z + 0.1D, pair.clientPlayer.getZ(), 1.0E-6D);
        assertTrue(pair.clientPlayer.onGround());
        // With the jump key it jumps, and the mod's jump assist raises the slower drift to the walking speed 0.1
        // with its 4% buffer (0.104); the tick's walk adds 0.1 to it and the air keeps 91%.
        key(pair, InputConstants.KEY_SPACE, 1);
        pair.minecraft.tick();
        key(pair, InputConstants.KEY_SPACE, 0);
        key(pair, InputConstants.KEY_W, 0);
        assertTrue(pair.clientPlayer.getY() > 63.4D);
        assertEquals((0.104D + 0.1D) * 0.91D, pair.clientPlayer.getDeltaMovement().z, 1.0E-6D);
        pair.minecraft.tick(); // in the air with the key up: the extra jump is armed
        for (int press = 0; press < 2; press++) {
            pair.serverPlayer.setDeltaMovement(0.0D, -0.5D, 0.0D);
            key(pair, InputConstants.KEY_SPACE, 1);
            pair.minecraft.tick();
            key(pair, InputConstants.KEY_SPACE, 0);
            pair.minecraft.tick();
            assertEquals(press == 0, pair.serverPlayer.getDeltaMovement().y > 0.0D, "press " + press);
        }
        assertEquals(1, pair.serverPlayer.getPersistentData().getInt("Yetrealm_PlayerExtraJumpsUsed"));
    }

    @Test
    void holdingVWithSoulEchoBootsStopsTheClientAndRecallsThePlayerUnlessLetGoEarly() {
        ClientServerPair pair = ClientServerPair.join();
        pair.serverPlayer.moveTo(0.5D, 64.0D, 0.5D);
        pair.serverPlayer.setRespawnPosition(Level.OVERWORLD, new BlockPos(100, 70, 100), 0.0F, true, false);
        for (var player : new net.minecraft.world.entity.player.Player[] {pair.serverPlayer, pair.clientPlayer}) {
            CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("feet", 0, new ItemStack(ModItems.SOUL_ECHO_BOOTS.get()));
        }

        // Let go after 20 of the 50 charge ticks: the charge is cancelled.
        key(pair, InputConstants.KEY_V, 1);
        pair.minecraft.tick();
        for (int tick = 0; tick < 20; tick++) pair.server.tickServer(() -> true);
        key(pair, InputConstants.KEY_V, 0);
        pair.minecraft.tick();
        for (int tick = 0; tick < 40; tick++) pair.server.tickServer(() -> true);
        assertTrue(pair.serverPlayer.getY() < 65.0D);

        // Held while sprinting with W: the client stands still and stops sprinting, and after 50 ticks the server
        // recalls the player.
        key(pair, InputConstants.KEY_W, 1);
        key(pair, InputConstants.KEY_LCONTROL, 1);
        pair.minecraft.tick();
        assertTrue(pair.clientPlayer.isSprinting());
        key(pair, InputConstants.KEY_V, 1);
        pair.minecraft.tick();
        assertEquals(0.0F, pair.clientPlayer.zza);
        assertFalse(pair.clientPlayer.isSprinting());
        for (int tick = 0; tick < 50; tick++) pair.server.tickServer(() -> true);
        assertEquals(new Vec3(100.5D, 70.0D, 100.5D), pair.serverPlayer.position());
        key(pair, InputConstants.KEY_V, 0);
        key(pair, InputConstants.KEY_LCONTROL, 0);
        key(pair, InputConstants.KEY_W, 0);
    }

    @Test
    void theSprintKeyWithWSprintsUntilWIsLetGoAndASprintJumpStartsTheAssistAtTheSprintSpeed() {
        ClientServerPair pair = ClientServerPair.join();
        pair.server.tickServer(() -> true);
        pair.minecraft.tick();
        pair.minecraft.tick(); // standing on its ground
        key(pair, InputConstants.KEY_W, 1);
        key(pair, InputConstants.KEY_LCONTROL, 1);
        pair.minecraft.tick();
        assertTrue(pair.clientPlayer.isSprinting());
        key(pair, InputConstants.KEY_LCONTROL, 0); // the sprint lasts while W is held
        key(pair, InputConstants.KEY_SPACE, 1);
        pair.minecraft.tick();
        key(pair, InputConstants.KEY_SPACE, 0);
        // Sprinting, its movement speed is 0.13, and the assist takes it off at 0.13 x 1.3 plus the sprint impulse 0.2,
        // with its 4% buffer; the tick's walk adds 0.13 and the air keeps 91%. The assist keeps that speed, under the
        // sprint cap 0.13 x 2.5 + 0.2 (walking, it would hold it to 0.13 x 1.8).
        double takeoff = ((0.13D * 1.3D + 0.2D) * 1.04D + 0.13D) * 0.91D;
        assertEquals(takeoff, pair.clientPlayer.getDeltaMovement().z, 1.0E-6D);
        assertEquals(takeoff, pair.clientPlayer.getPersistentData().getDouble("Yetrealm_HighSpeedJumpAssistSpeed"), 1.0E-6D);
        assertTrue(pair.clientPlayer.isSprinting());
        key(pair, InputConstants.KEY_W, 0);
        pair.minecraft.tick();
        assertFalse(pair.clientPlayer.isSprinting());
        assertEquals(0.1D, pair.clientPlayer.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9D);
    }

    @Test
    void theUseKeyWhileGlidingFiresTheCurioRocketOncePerPress() {
        ClientServerPair pair = ClientServerPair.join();
        for (var player : new net.minecraft.world.entity.player.Player[] {pair.serverPlayer, pair.clientPlayer}) {
            CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("curio", 0, new ItemStack(Items.FIREWORK_ROCKET, 3));
            player.setFallFlying(true);
        }
        long window = pair.minecraft.getWindow().getWindow();
        pair.minecraft.mouseHandler.onPress(window, 1, 1, 0);
        pair.minecraft.tick();
        pair.minecraft.tick(); // still held: no second rocket
        pair.minecraft.mouseHandler.onPress(window, 1, 0, 0);

        assertEquals(2, CuriosApi.getCuriosInventory(pair.serverPlayer).orElseThrow().getStacksHandler("curio").orElseThrow().getStacks().getStackInSlot(0).getCount());
        assertEquals(1, pair.serverLevel.getEntitiesOfClass(FireworkRocketEntity.class, pair.serverPlayer.getBoundingBox().inflate(4.0D)).size());
        // The rocket pushes the glider along its look (south at yaw 0).
        pair.server.tickServer(() -> true);
        assertTrue(pair.serverPlayer.getDeltaMovement().z > 0.8D);
    }
}
