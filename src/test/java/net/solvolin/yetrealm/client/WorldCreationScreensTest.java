package net.solvolin.yetrealm.client;

import static net.solvolin.yetrealm.client.ModClientEventsTest.click;
import static net.solvolin.yetrealm.client.ModClientEventsTest.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.StandInStart;
import net.solvolin.yetrealm.ClientConfig;
import net.solvolin.yetrealm.client.gui.WorldDifficultyCurioSlotsScreen;
import net.solvolin.yetrealm.client.gui.WorldDifficultyCustomConfigScreen;
import net.solvolin.yetrealm.client.gui.WorldDifficultyHardcoreOptionsScreen;
import net.solvolin.yetrealm.world.WorldDifficultyHardcoreOption;
import net.solvolin.yetrealm.world.WorldDifficultySettings;
import net.solvolin.yetrealm.world.YetrealmCurioSlot;
import org.junit.jupiter.api.Test;

/** The custom world mode's sub-screens: hardcore options and curio slots, reached by clicks from the custom screen. */
class WorldCreationScreensTest {
    @Test
    void choicesInTheHardcoreAndCurioScreensReachTheCustomScreensDone() {
        StandInStart.boot(true);
        Minecraft minecraft = Minecraft.getInstance();
        WorldDifficultySettings before = ClientConfig.getLastWorldCreationCustomSettings();
        WorldDifficultyHardcoreOption bedSpawn = WorldDifficultyHardcoreOption.BED_SET_SPAWN_ONLY;
        YetrealmCurioSlot firstSlot = YetrealmCurioSlot.values()[0];
        CreateWorldScreen createWorld = new CreateWorldScreen(null);
        WorldDifficultyCustomConfigScreen custom = ModClientEventsTest.openCustomConfig(createWorld);

        // The sub-screen rows sit below the five rows shown: a click low on the scrollbar track brings them up.
        AbstractWidget firstRow = widget(custom, AbstractSliderButton.class, null);
        click(firstRow.getX() + firstRow.getWidth() + 8, firstRow.getY() + 130);
        int total = before.getCustomHardcoreOptionTotal();
        int enabled = before.getCustomHardcoreEnabledCount();
        clickButton(custom, Component.translatable("screen.yetrealm.world_mode.custom.hardcore_options_summary", enabled, total));
        WorldDifficultyHardcoreOptionsScreen hardcore = assertInstanceOf(WorldDifficultyHardcoreOptionsScreen.class, minecraft.screen);
        AbstractWidget toggle = hardcore.children().stream().filter(Button.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().startsWith(Component.translatable(bedSpawn.translationKey()).getString())).findFirst().orElseThrow();
        click(toggle.getX() + 2, toggle.getY() + 2);
        clickButton(hardcore, Component.translatable("gui.done"));
        assertEquals(custom, minecraft.screen);
        // Back on the custom screen, its row shows the new count.
        int enabledAfter = enabled + (before.isCustomHardcoreOptionEnabled(bedSpawn) ? -1 : 1);
        widget(custom, Button.class, Component.translatable("screen.yetrealm.world_mode.custom.hardcore_options_summary", enabledAfter, total).getString());

        int slotTotal = before.getCustomCurioSlotTotal();
        clickButton(custom, Component.translatable("screen.yetrealm.world_mode.custom.curio_slots", slotTotal));
        WorldDifficultyCurioSlotsScreen curio = assertInstanceOf(WorldDifficultyCurioSlotsScreen.class, minecraft.screen);
        clickButton(curio, Component.literal("+"));
        clickButton(curio, Component.translatable("gui.done"));
        assertEquals(custom, minecraft.screen);
        widget(custom, Button.class, Component.translatable("screen.yetrealm.world_mode.custom.curio_slots", slotTotal + 1).getString());

        clickButton(custom, Component.translatable("gui.done"));
        assertEquals(createWorld, minecraft.screen);
        WorldDifficultySettings chosen = ClientConfig.getLastWorldCreationCustomSettings();
        assertEquals(!before.isCustomHardcoreOptionEnabled(bedSpawn), chosen.isCustomHardcoreOptionEnabled(bedSpawn));
        assertEquals(before.getCustomCurioSlotCount(firstSlot) + 1, chosen.getCustomCurioSlotCount(firstSlot));
    }

    private static void clickButton(net.minecraft.client.gui.screens.Screen screen, Component message) {
        AbstractWidget button = widget(screen, Button.class, message.getString());
        click(button.getX() + 2, button.getY() + 2);
    }
}
