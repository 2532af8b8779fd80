package net.solvolin.yetrealm.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.solvolin.yetrealm.ClientConfig;
import net.solvolin.yetrealm.client.gui.hud.ArmorHudStyleMode;
import net.solvolin.yetrealm.client.gui.hud.HudStyleMode;
import net.solvolin.yetrealm.network.ClientServerPair;
import org.junit.jupiter.api.Test;

/** The custom hunger and armor bars (with the armour the server put on) and the experience value badge, drawn with the HUD. */
class HudBarsTest {
    @Test
    void hungerArmorAndExperienceValueAreDrawnWithTheHud() {
        ClientServerPair pair = ClientServerPair.join();
        ClientConfig.setHungerHudStyleMode(HudStyleMode.CUSTOM_B);
        ClientConfig.setArmorHudStyleMode(ArmorHudStyleMode.CUSTOM_B);
        ClientConfig.setExperienceValueHudEnabled(true);
        pair.clientPlayer.giveExperiencePoints(37);
        // An iron chestplate put on on the server: its armour (6) reaches the client with the tick.
        pair.serverPlayer.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        pair.server.tickServer(() -> true);
        GuiGraphics graphics = new GuiGraphics(pair.minecraft);

        pair.minecraft.gui.render(graphics, 0.0F);

        for (String texture : new String[] {"player_hunger_bar_b", "player_armor_bar_b", "experience_value_badge"}) {
            assertTrue(graphics.calls("blit").stream().anyMatch(c -> c.arg(0).toString().contains(texture)), texture);
        }
        assertTrue(graphics.drawnTexts().containsAll(List.of("37", "6")), graphics.drawnTexts().toString());
    }
}
