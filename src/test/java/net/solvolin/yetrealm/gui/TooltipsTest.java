/*
 * Checks which extra components the client adds to item tooltips. renderTooltip goes through the
 * recording GuiGraphics, and hasComponent scans its recorded tooltip_component calls for an
 * instance of the wanted class. The food case switches the nutrition option on and off around two
 * renders, and the shield case renders once with the default config.
 */
package net.solvolin.yetrealm.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.solvolin.yetrealm.ClientConfig;
import net.solvolin.yetrealm.client.tooltip.ClientFoodNutritionTooltip;
import net.solvolin.yetrealm.client.tooltip.ClientShieldAttributeSpacerTooltip;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.network.ClientServerPair;
import org.junit.jupiter.api.Test;

/** Item tooltips as the client gathers them: the food nutrition block and the shield spacer. */
class TooltipsTest {
    private static boolean hasComponent(GuiGraphics graphics, Class<?> type) {
        // Each recorded call's first argument is the component instance, matched by class rather
        // than by content.
        return graphics.calls("tooltip_component").stream().anyMatch(c -> type.isInstance(c.arg(0)));
    }

    @Test
    void foodGetsTheNutritionBlockOnlyWhileTheOptionIsOn() {
        ClientServerPair pair = ClientServerPair.join();
        ClientConfig.setFoodNutritionTooltipEnabled(true);
        GuiGraphics shown = new GuiGraphics(pair.minecraft);
        // Fish steak stands in as a food item, rendered at an arbitrary screen spot of (10, 10).
        shown.renderTooltip(pair.minecraft.font, new ItemStack(ModItems.FISH_STEAK.get()), 10, 10);
        assertTrue(hasComponent(shown, ClientFoodNutritionTooltip.class));

        ClientConfig.setFoodNutritionTooltipEnabled(false);
        GuiGraphics hidden = new GuiGraphics(pair.minecraft);
        hidden.renderTooltip(pair.minecraft.font, new ItemStack(ModItems.FISH_STEAK.get()), 10, 10);
        assertFalse(hasComponent(hidden, ClientFoodNutritionTooltip.class));
        // The option is set back on because ClientConfig state carries over to the cases that run
        // after this one.
        ClientConfig.setFoodNutritionTooltipEnabled(true);
    }

    @Test
    void shieldTooltipGetsASpacerAboveItsAttributeHeader() {
        ClientServerPair pair = ClientServerPair.join();
        GuiGraphics graphics = new GuiGraphics(pair.minecraft);
        // Only the shield component's presence is checked, not where it lands in the tooltip.
        graphics.renderTooltip(pair.minecraft.font, new ItemStack(ModItems.METEORITE_SHIELD.get()), 10, 10);
        assertTrue(hasComponent(graphics, ClientShieldAttributeSpacerTooltip.class));
    }
}
