package net.solvolin.yetrealm.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.GuiGraphics;
import net.solvolin.yetrealm.ClientConfig;
import net.solvolin.yetrealm.client.gui.hud.ArmorHudStyleMode;
import net.solvolin.yetrealm.client.gui.hud.HudStyleMode;
import net.solvolin.yetrealm.network.ClientServerPair;
import org.junit.jupiter.api.Test;

/** The custom hunger and armor bars and the experience value badge, drawn with the HUD. */
class HudBarsTest {
    @Test
    void hungerArmorAndExperienceValueAreDrawnWithTheHud() {
        ClientServerPair pair = ClientServerPair.join();
        ClientConfig.setHungerHudStyleMode(HudStyleMode.CUSTOM_B);
        ClientConfig.setArmorHudStyleMode(ArmorHudStyleMode.CUSTOM_B);
        ClientConfig.setExperienceValueHudEnabled(true);
        pair.clientPlayer.giveExperiencePoints(37);
        GuiGraphics graphics = new GuiGraphics(pair.minecraft);

        pair.minecraft.gui.render(graphics, 0.0F);

        for (String texture : new String[] {"player_hunger_bar_b", "player_armor_bar_b", "experience_value_badge"}) {
            assertTrue(graphics.calls("blit").stream().anyMatch(c -> c.arg(0).toString().contains(texture)), texture);
        }
        assertTrue(graphics.drawnTexts().contains("37"), graphics.drawnTexts().toString());
    }
}
