/*
 * Checks two client behaviours. A rendered frame turns the local player by the mouse's movement,
 * reversed while the confusion effect is on and not at all while the freeze effect is on. The
 * mod's bow and shield tooltips replace or drop the usual attribute lines. Before each test the
 * player joins an overworld client level, and the helpers measure one frame's turn or collect an
 * item's drawn tooltip text.
 */
package net.solvolin.yetrealm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Client jobs reached from the frame's mouse turn and from the item tooltip's attribute lines. */
class ClientJoinsTest {
    /**
     * Both fields are set again by joinClient before every test.
     */
    private Minecraft minecraft;
    private LocalPlayer player;

    @BeforeEach
    void joinClient() {
        player = ModClientEventsTest.joinClientLevel(Level.OVERWORLD);
        minecraft = Minecraft.getInstance();
    }

    /** The mouse moves 100 pixels right and 20 down, then a frame turns the player by it. */
    private float[] turnAfterMouseMove() {
        // The starting rotation is recorded so the result is a change, whatever earlier calls left
        // behind.
        float yaw = player.getYRot();
        float pitch = player.getXRot();
        // The target is offset from the cursor's current position, so each call is the same move
        // of 100 right and 20 down.
        minecraft.mouseHandler.onMove(minecraft.mouseHandler.xpos() + 100.0D, minecraft.mouseHandler.ypos() + 20.0D);
        // The mouse turn is only applied when a frame renders, here at partial tick 0.
        minecraft.gameRenderer.render(0.0F);
        // Index 0 holds the yaw change and index 1 the pitch change.
        return new float[] {player.getYRot() - yaw, player.getXRot() - pitch};
    }

    @Test
    void theMouseTurnsAFreePlayerNotAFrozenOneAndTheOtherWayWhenConfused() {
        float[] free = turnAfterMouseMove();
        // Moving right and down gives a positive change in both yaw and pitch.
        assertTrue(free[0] > 0.0F && free[1] > 0.0F);

        // No tick runs between frames, so the 200-tick effect is still active for the next
        // measurement.
        player.addEffect(new MobEffectInstance(ModEffects.CONFUSION, 200));
        float[] confused = turnAfterMouseMove();
        // Confusion must give the same turn with its sign flipped, within 1.0E-4.
        assertEquals(-free[0], confused[0], 1.0E-4F);
        assertEquals(-free[1], confused[1], 1.0E-4F);

        // Confusion is still on here, so freeze must stop the turn even with confusion also
        // active.
        player.addEffect(new MobEffectInstance(ModEffects.FREEZE, 200));
        float[] frozen = turnAfterMouseMove();
        assertEquals(0.0F, frozen[0]);
        assertEquals(0.0F, frozen[1]);
    }

    private List<String> tooltip(Item item) {
        // A new GuiGraphics records the texts drawn into it. Translation keys come back as keys,
        // so the assertions compare keys, not English text.
        GuiGraphics graphics = new GuiGraphics(minecraft);
        graphics.renderTooltip(minecraft.font, new ItemStack(item), 10, 10);
        return graphics.drawnTexts();
    }

    @Test
    void aBowListsItsArrowDamageInPlaceOfTheAttackLineAndTheShieldsHideTheirModifierLines() {
        List<String> bow = tooltip(ModItems.BLIZZARD_BOW.get());
        // The last three lines must be a blank separator, the main-hand heading and the indented
        // arrow damage line with the value 8.
        assertEquals(List.of("", "item.modifiers.mainhand", " item.yetrealm.bow.tooltip.arrow_damage[8]"), bow.subList(bow.size() - 3, bow.size()));
        assertFalse(bow.stream().anyMatch(line -> line.startsWith("attribute.modifier.")));

        for (Item shield : List.of(ModItems.METEORITE_SHIELD.get(), ModItems.SUN_SHIELD.get())) {
            List<String> lines = tooltip(shield);
            assertTrue(lines.stream().anyMatch(line -> line.startsWith("item.yetrealm.shield.tooltip.attribute_bonus")));
            // Shields show their own bonus line but no blank separator, no modifier heading and no
            // attribute modifier line.
            assertFalse(lines.stream().anyMatch(line -> line.isBlank() || line.startsWith("item.modifiers.") || line.startsWith("attribute.modifier.")));
        }
    }
}
