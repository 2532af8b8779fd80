/*
 * Exercises the skill tree, HUD settings screen and custom health HUD on a joined client/server
 * pair. The skill tree cases click nodes at computed screen positions and read the levels the
 * server stored and synced back. The HUD settings case moves the speed suppression slider and
 * confirms that Done carries the value to the server and back. The health HUD case renders the
 * in-game GUI and looks for the custom texture among the recorded blit calls.
 */
package net.solvolin.yetrealm.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.solvolin.yetrealm.ClientConfig;
import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.client.ModClientEventsTest;
import net.solvolin.yetrealm.client.gui.SkillTreeScreen;
import net.solvolin.yetrealm.client.gui.YetrealmHudSettingsScreen;
import net.solvolin.yetrealm.client.gui.hud.HudStyleMode;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.network.ClientServerPair;
import net.solvolin.yetrealm.network.packet.PacketSyncSkills;
import net.solvolin.yetrealm.skill.SkillNode;
import net.solvolin.yetrealm.skill.SkillTreeRegistry;
import org.junit.jupiter.api.Test;

/** The skill tree (key T), the HUD settings screen (key H) and the custom health HUD. */
class SkillTreeAndHudScreensTest {
    @Test
    void skillTreeShowsSyncedNodesZoomsByTheWheelAndAClickBuysALevelOnTheServer() {
        ClientServerPair pair = ClientServerPair.join();
        // The server sends one node definition to the client: tree position (60, 0), three levels
        // at 10 experience points each.
        PacketDistributor.sendToPlayer(pair.serverPlayer, new PacketSyncSkills(Map.of("test_node",
                "{\"x\":60,\"y\":0,\"attribute\":\"minecraft:generic.max_health\",\"amountPerLevel\":2.0,"
                        + "\"icon_item\":\"minecraft:golden_apple\",\"maxLevel\":3,\"cost\":{\"type\":\"xp\",\"amount\":10}}")));
        // The client registry holds the node once the sync packet is handled.
        assertTrue(SkillTreeRegistry.NODES.containsKey("test_node"));
        // 500 points covers the one level bought here with plenty to spare.
        pair.serverPlayer.giveExperiencePoints(500);

        pair.pressKey(InputConstants.KEY_T);
        SkillTreeScreen screen = assertInstanceOf(SkillTreeScreen.class, pair.minecraft.screen);
        // Default view: zoom 0.6 around the centre, scrolled 2 left; a wheel notch up zooms to 0.7. The node sits at tree x 60.
        long window = pair.minecraft.getWindow().getWindow();
        // Worked position: the node is 60 - 2 = 58 tree units right of the centre, and at zoom 0.7
        // that is width / 2 + 40.6; since y is 0 it sits at height / 2. The GUI scale turns these
        // GUI coordinates into the window pixels the mouse handler expects.
        double scale = pair.minecraft.getWindow().getGuiScale(), x = screen.width / 2 + 0.7 * (60 - 2), y = screen.height / 2;
        // The cursor is placed over the node before the wheel turns, since the scroll is handed to
        // the screen at the current mouse position.
        pair.minecraft.mouseHandler.onMove(x * scale, y * scale);
        pair.minecraft.mouseHandler.onScroll(window, 0.0, 1.0);
        ModClientEventsTest.click(x, y);

        // The server-side attachment shows that the click bought the level on the server.
        assertEquals(1, pair.serverPlayer.getData(ModAttachments.SKILL_LEVELS).get("test_node"));
        // The node costs 10 experience points per level.
        assertEquals(490, pair.serverPlayer.totalExperience);
        // The client copy matching shows that the new level was synced back.
        assertEquals(1, pair.clientPlayer.getData(ModAttachments.SKILL_LEVELS).get("test_node"));
    }

    @Test
    void eachShippedNodeIsClickedApartAndChestNodeLevelsAddBackpackRows() {
        ClientServerPair pair = ClientServerPair.join();
        // A large experience stock and full stacks of wheat, diamonds and iron keep every purchase
        // in the loop from running short.
        pair.serverPlayer.giveExperiencePoints(20000);
        for (var item : new net.minecraft.world.item.Item[] {Items.WHEAT, Items.DIAMOND, Items.IRON_INGOT}) {
            pair.serverPlayer.getInventory().add(new ItemStack(item, 64));
        }
        // A backpack in the inventory gives the B key something to open at the end.
        pair.serverPlayer.getInventory().add(new ItemStack(ModItems.SIMPLE_BACKPACK.get()));
        pair.pressKey(InputConstants.KEY_T);
        SkillTreeScreen screen = assertInstanceOf(SkillTreeScreen.class, pair.minecraft.screen);

        // Parents first; each click on a node's tree position buys a level of that node alone.
        Map<String, Integer> levels = pair.serverPlayer.getData(ModAttachments.SKILL_LEVELS);
        for (String id : List.of("vitality", "appetite", "swiftness", "insight", "chest_node")) {
            SkillNode node = SkillTreeRegistry.NODES.get(id);
            for (int level = 1; level <= node.maxLevel; level++) {
                // No scroll happens here, so the default zoom 0.6 applies; a node at (60, 0), for
                // example, sits at width / 2 + 34.8, height / 2.
                screen.mouseClicked(screen.width / 2 + 0.6 * (node.x - 2), screen.height / 2 + 0.6 * node.y, 0);
                // The map is read again after each click, so the assertion sees the level the
                // server just stored.
                levels = pair.serverPlayer.getData(ModAttachments.SKILL_LEVELS);
                assertEquals(level, levels.get(id), id);
            }
        }
        // The five nodes' maximum levels add up to 15, so a total of 15 means every node was
        // bought to its cap and none twice.
        assertEquals(15, levels.values().stream().mapToInt(Integer::intValue).sum());

        // The tree is closed first so that no screen is open when B is pressed.
        screen.onClose();
        pair.pressKey(InputConstants.KEY_B);
        // With chest_node at its highest level, the backpack opens with six rows.
        assertEquals(6, assertInstanceOf(SimpleBackpackScreen.class, pair.minecraft.screen).getMenu().getRows());
    }

    @Test
    void hudSettingsDoneSendsTheSpeedSuppressionToTheServer() {
        ClientServerPair pair = ClientServerPair.join();
        pair.pressKey(InputConstants.KEY_H);
        YetrealmHudSettingsScreen screen = assertInstanceOf(YetrealmHudSettingsScreen.class, pair.minecraft.screen);
        // As with the cube screen, one frame drawn over the settings screen records exactly one
        // gradient call.
        assertEquals(1, ModClientEventsTest.drawOneFrame().calls("gradient").size());

        // The speed suppression slider is the first row; Enter arms it, one arrow step moves it off 0.
        AbstractSliderButton slider = screen.renderables.stream().filter(AbstractSliderButton.class::isInstance)
                .map(AbstractSliderButton.class::cast).findFirst().orElseThrow();
        slider.keyPressed(InputConstants.KEY_RETURN, 0, 0);
        slider.keyPressed(InputConstants.KEY_RIGHT, 0, 0);
        // Done is found by the vanilla "gui.done" translation key of its message.
        screen.renderables.stream()
                .filter(r -> r instanceof AbstractButton b && b.getMessage().getContents() instanceof TranslatableContents t && t.getKey().equals("gui.done"))
                .map(AbstractButton.class::cast).findFirst().orElseThrow().onPress();

        // Pressing Done closes the screen.
        assertEquals(null, pair.minecraft.screen);
        int sent = pair.serverPlayer.getData(ModAttachments.SPEED_SUPPRESSION_TENTHS);
        // The value is kept in tenths, and a single arrow step already makes it positive.
        assertTrue(sent > 0);
        // The client holding the same value shows that the server's copy was synced back.
        assertEquals(sent, pair.clientPlayer.getData(ModAttachments.SPEED_SUPPRESSION_TENTHS));
    }

    @Test
    void customHealthHudReplacesTheVanillaLayer() {
        ClientServerPair pair = ClientServerPair.join();
        // Style A of the health HUD replaces the vanilla hearts layer.
        ClientConfig.setHealthHudStyleMode(HudStyleMode.CUSTOM_A);
        GuiGraphics graphics = new GuiGraphics(pair.minecraft);

        pair.minecraft.gui.render(graphics, 0.0F);

        // Any blit at all shows that the custom layer drew something.
        assertFalse(graphics.calls("blit").isEmpty(), "the custom health bar was not drawn");
        assertTrue(graphics.calls("blit").stream().anyMatch(c -> c.arg(0).toString().contains("player_health")));
    }
}
