/*
 * Opens the backpack and mining TNT filter menus on a joined client–server pair and drives them
 * through their screens. It checks that button presses and typed text reach the server and that
 * server state syncs back into the client menu. Buttons are found by the translation key of their
 * label, and the filter search box is found as the screen's first EditBox child. The last case
 * checks that typing the inventory key into the focused search box edits the text instead of
 * closing the screen.
 */
package net.solvolin.yetrealm.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.client.ModClientEventsTest;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.custom.MiningTntItem;
import net.solvolin.yetrealm.network.ClientServerPair;
import net.solvolin.yetrealm.storage.MiningTntFilterSavedData;
import org.junit.jupiter.api.Test;

/** The backpack and mining TNT filter menus opened by the server and driven from their screens. */
class BackpackAndFilterScreensTest {
    private static AbstractButton button(net.minecraft.client.gui.screens.Screen screen, String key) {
        // The search goes through the screen's renderables for the first AbstractButton whose
        // label is a translatable text with this key. It throws an AssertionError naming the key
        // when none matches.
        return screen.renderables.stream()
                .filter(r -> r instanceof AbstractButton b && b.getMessage().getContents() instanceof TranslatableContents t && t.getKey().equals(key))
                .map(AbstractButton.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + key));
    }

    @Test
    void backpackKeyOpensTheScreenAndDepositAllMovesItemsOnTheServer() {
        ClientServerPair pair = ClientServerPair.join();
        // The backpack is added to the inventory before the key is pressed, and 20 cobblestone is
        // placed directly in main inventory slot 12.
        pair.serverPlayer.getInventory().add(new ItemStack(ModItems.SIMPLE_BACKPACK.get()));
        pair.serverPlayer.getInventory().items.set(12, new ItemStack(Items.COBBLESTONE, 20));

        // The key is pressed on the client side; the screen check that follows depends on the
        // server opening the menu and the pair delivering it back.
        pair.pressKey(InputConstants.KEY_B);

        SimpleBackpackScreen screen = assertInstanceOf(SimpleBackpackScreen.class, pair.minecraft.screen);
        button(screen, "screen.yetrealm.simple_backpack.deposit_all.short").onPress();

        // Deposit all moves the whole stack into the first slot of the player's backpack
        // attachment on the server and empties slot 12.
        assertEquals(20, pair.serverPlayer.getData(ModAttachments.BACKPACK_STORAGE).getStackInSlot(0).getCount());
        assertTrue(pair.serverPlayer.getInventory().items.get(12).isEmpty());
        // The server synced the slot back into the screen's menu.
        assertEquals(20, screen.getMenu().getSlot(0).getItem().getCount());
    }

    @Test
    void filterScreenAddsTheSearchedBlockThroughTheServer() {
        ClientServerPair pair = ClientServerPair.join();
        // The menu is opened from the server side; the client screen is expected to be open right
        // after the call returns.
        MiningTntItem.openFilterMenu(pair.serverPlayer);
        MiningTntFilterScreen screen = assertInstanceOf(MiningTntFilterScreen.class, pair.minecraft.screen);

        var searchBox = searchBox(screen);
        // A full namespaced id is typed. The saved entry is then compared with the
        // default-namespace cobblestone id.
        searchBox.setValue("minecraft:cobblestone");
        ((Button) button(screen, "screen.yetrealm.mining_tnt_filter.add")).onPress();

        ResourceLocation cobblestone = ResourceLocation.withDefaultNamespace("cobblestone");
        // Filter entries are stored per player UUID in the level's saved data and mirrored into
        // the client menu's entry list.
        assertTrue(MiningTntFilterSavedData.get(pair.serverLevel).entries(pair.serverPlayer.getUUID()).contains(cobblestone));
        assertTrue(screen.getMenu().filterEntries().contains(cobblestone));
    }

    @Test
    void typingTheInventoryKeyIntoTheFilterSearchKeepsTheScreenOpen() {
        ClientServerPair pair = ClientServerPair.join();
        MiningTntItem.openFilterMenu(pair.serverPlayer);
        MiningTntFilterScreen screen = assertInstanceOf(MiningTntFilterScreen.class, pair.minecraft.screen);
        var searchBox = searchBox(screen);
        // Clicking just inside the search box's corner gives it focus, so the key events below go
        // to the text field.
        ModClientEventsTest.click(searchBox.getX() + 2, searchBox.getY() + 2);

        long window = pair.minecraft.getWindow().getWindow();
        // The fourth keyPress argument is the GLFW action: 1 presses and 0 releases. The charTyped
        // call between them is what puts the letter into the box.
        pair.minecraft.keyboardHandler.keyPress(window, InputConstants.KEY_E, 0, 1, 0);
        pair.minecraft.keyboardHandler.charTyped(window, 'e', 0);
        pair.minecraft.keyboardHandler.keyPress(window, InputConstants.KEY_E, 0, 0, 0);

        // E is the default inventory key; with the search box focused it must neither close nor
        // replace the screen.
        assertEquals(screen, pair.minecraft.screen);
        assertEquals("e", searchBox.getValue());
    }

    private static net.minecraft.client.gui.components.EditBox searchBox(MiningTntFilterScreen screen) {
        return screen.children().stream().filter(c -> c instanceof net.minecraft.client.gui.components.EditBox)
                .map(net.minecraft.client.gui.components.EditBox.class::cast).findFirst().orElseThrow();
    }
}
