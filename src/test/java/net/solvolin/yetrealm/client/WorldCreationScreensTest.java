/*
 * Two tests drive the world-creation screens with simulated clicks and check where each choice
 * ends up. The first opens the custom-mode config screen from a CreateWorldScreen and scrolls it.
 * It then toggles one hardcore option and adds one curio slot in their sub-screens, and checks
 * both the custom screen's updated button labels and the settings ClientConfig holds after Done.
 * The second picks CURSED on the mode slider, presses Create, and checks the running singleplayer
 * server, the saved world mode and the joined player. Buttons are found by their exact rendered
 * label, so each expected label must be built with the same translation key and arguments the
 * screen uses.
 */
package net.solvolin.yetrealm.client;

import static net.solvolin.yetrealm.client.ModClientEventsTest.click;
import static net.solvolin.yetrealm.client.ModClientEventsTest.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInStart;
import net.solvolin.yetrealm.ClientConfig;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.client.gui.WorldDifficultyCurioSlotsScreen;
import net.solvolin.yetrealm.client.gui.WorldDifficultyCustomConfigScreen;
import net.solvolin.yetrealm.client.gui.WorldDifficultyHardcoreOptionsScreen;
import net.solvolin.yetrealm.world.WorldDifficultyHardcoreOption;
import net.solvolin.yetrealm.world.WorldDifficultyMode;
import net.solvolin.yetrealm.world.WorldDifficultySettings;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import net.solvolin.yetrealm.world.YetrealmCurioSlot;
import org.junit.jupiter.api.Test;

/**
 * The create-world screen's Create with a chosen world mode, and the custom mode's sub-screens (hardcore options and
 * curio slots) reached by clicks from the custom screen.
 */
class WorldCreationScreensTest {
    @Test
    void choicesInTheHardcoreAndCurioScreensReachTheCustomScreensDone() {
        StandInStart.boot(true);
        Minecraft minecraft = Minecraft.getInstance();
        // The settings are read before any click, so every expected count and toggled state below
        // is computed relative to whatever ClientConfig already held rather than from fixed
        // numbers.
        WorldDifficultySettings before = ClientConfig.getLastWorldCreationCustomSettings();
        WorldDifficultyHardcoreOption bedSpawn = WorldDifficultyHardcoreOption.BED_SET_SPAWN_ONLY;
        // The final assertion ties the single "+" click on the curio screen to this slot,
        // values()[0].
        YetrealmCurioSlot firstSlot = YetrealmCurioSlot.values()[0];
        CreateWorldScreen createWorld = new CreateWorldScreen(null);
        WorldDifficultyCustomConfigScreen custom = ModClientEventsTest.openCustomConfig(createWorld);
        // One frame drawn with the custom screen open must record exactly one "gradient" call; the
        // same check is repeated once the hardcore screen is open.
        assertEquals(1, ModClientEventsTest.drawOneFrame().calls("gradient").size());

        // The sub-screen rows sit below the five rows shown: a click low on the scrollbar track brings them up.
        AbstractWidget firstRow = widget(custom, AbstractSliderButton.class, null);
        // The x coordinate is 8 pixels past the first slider's right edge, and the y coordinate is
        // 130 pixels below its top. The click on the hardcore summary button that follows depends
        // on this scroll having brought that button into view.
        click(firstRow.getX() + firstRow.getWidth() + 8, firstRow.getY() + 130);
        int total = before.getCustomHardcoreOptionTotal();
        int enabled = before.getCustomHardcoreEnabledCount();
        // The summary label takes the enabled and total counts as arguments, so it only matches
        // when both come from the same settings the screen shows.
        clickButton(custom, Component.translatable("screen.yetrealm.world_mode.custom.hardcore_options_summary", enabled, total));
        WorldDifficultyHardcoreOptionsScreen hardcore = assertInstanceOf(WorldDifficultyHardcoreOptionsScreen.class, minecraft.screen);
        assertEquals(1, ModClientEventsTest.drawOneFrame().calls("gradient").size());
        // The toggle is matched by prefix because its label begins with the option's translated
        // name followed by more text, so an exact-label lookup would not find it.
        AbstractWidget toggle = hardcore.children().stream().filter(Button.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().startsWith(Component.translatable(bedSpawn.translationKey()).getString())).findFirst().orElseThrow();
        click(toggle.getX() + 2, toggle.getY() + 2);
        clickButton(hardcore, Component.translatable("gui.done"));
        assertEquals(custom, minecraft.screen);
        // Back on the custom screen, its row shows the new count.
        int enabledAfter = enabled + (before.isCustomHardcoreOptionEnabled(bedSpawn) ? -1 : 1);
        // The returned widget is unused; the lookup serves as the check that a button with the
        // updated label is present.
        widget(custom, Button.class, Component.translatable("screen.yetrealm.world_mode.custom.hardcore_options_summary", enabledAfter, total).getString());

        int slotTotal = before.getCustomCurioSlotTotal();
        clickButton(custom, Component.translatable("screen.yetrealm.world_mode.custom.curio_slots", slotTotal));
        WorldDifficultyCurioSlotsScreen curio = assertInstanceOf(WorldDifficultyCurioSlotsScreen.class, minecraft.screen);
        clickButton(curio, Component.literal("+"));
        clickButton(curio, Component.translatable("gui.done"));
        assertEquals(custom, minecraft.screen);
        // The curio button's label carries the total, so one "+" click turns slotTotal into
        // slotTotal + 1.
        widget(custom, Button.class, Component.translatable("screen.yetrealm.world_mode.custom.curio_slots", slotTotal + 1).getString());

        // Done on the custom screen returns to createWorld, and the edited values must then be
        // what ClientConfig reports as the last custom settings.
        clickButton(custom, Component.translatable("gui.done"));
        assertEquals(createWorld, minecraft.screen);
        WorldDifficultySettings chosen = ClientConfig.getLastWorldCreationCustomSettings();
        assertEquals(!before.isCustomHardcoreOptionEnabled(bedSpawn), chosen.isCustomHardcoreOptionEnabled(bedSpawn));
        assertEquals(before.getCustomCurioSlotCount(firstSlot) + 1, chosen.getCustomCurioSlotCount(firstSlot));
    }

    @Test
    void createWithCursedChosenStartsACursedWorldAndJoinsIt() {
        StandInStart.boot(true);
        Minecraft minecraft = Minecraft.getInstance();
        CreateWorldScreen createWorld = new CreateWorldScreen(null);
        minecraft.setScreen(createWorld);
        // Rendering one frame lays out the screen, so the slider has its position and size before
        // it is looked up and clicked.
        minecraft.gameRenderer.render(0.0F);
        // The mode slider's stops are spread evenly over its width less 8 pixels; CURSED is the fourth of six.
        AbstractWidget modeSlider = widget(createWorld, AbstractSliderButton.class, null);
        // The six stops sit at x + 4 + (width - 8) * i / 5 for i = 0..5, and CURSED is i = 3. For
        // a width of 200, the click lands at x + 4 + 192 * 3 / 5 = x + 119.2.
        click(modeSlider.getX() + 4 + (modeSlider.getWidth() - 8) * 3 / 5.0, modeSlider.getY() + 5);
        clickButton(createWorld, Component.translatable("selectWorld.create"));

        MinecraftServer server = minecraft.getSingleplayerServer();
        assertTrue(server.isRunning());
        assertEquals(WorldDifficultyMode.CURSED, WorldDifficultyStorage.getServerWorldMode(server));
        // The mode is checked both in the running server and in the level folder the create screen
        // targeted, so it must also have been written to disk.
        assertEquals(WorldDifficultyMode.CURSED, WorldDifficultyStorage.readWorldMode(minecraft.getLevelSource().getLevelPath(createWorld.getUiState().getTargetFolder())));
        ServerPlayer serverPlayer = server.getPlayerList().getPlayer(minecraft.player.getUUID());
        assertTrue(server.overworld().players().contains(serverPlayer));
        // CURSED players use hunger twice as fast from the moment they join.
        assertEquals(2.0, serverPlayer.getAttributeValue(ModAttributes.HUNGER_CONSUMPTION_MULTIPLIER), 1.0E-6);
        assertTrue(minecraft.level.players().contains(minecraft.player));
        // A null screen means no menu is left open once the player is in the world.
        assertNull(minecraft.screen);
    }

    /**
     * Finds the button whose label string equals the message and clicks 2 pixels inside its
     * top-left corner.
     */
    private static void clickButton(net.minecraft.client.gui.screens.Screen screen, Component message) {
        AbstractWidget button = widget(screen, Button.class, message.getString());
        click(button.getX() + 2, button.getY() + 2);
    }
}
