/*
 * Drives the cosmic cube screen from both ends of a joined client/server pair. One case opens it
 * by using the held cube in the air and then on a block. The other opens it through the open
 * packet, presses the deposit-all button and types into the search box. It then checks that the
 * server inventory, the server menu filter and the client's entry list all follow, and that a
 * typed key stays in the focused box.
 */
package net.solvolin.yetrealm.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.solvolin.yetrealm.client.ModClientEventsTest;
import net.solvolin.yetrealm.client.gui.CosmicCubeScreen;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.network.ClientServerPair;
import net.solvolin.yetrealm.network.packet.PacketOpenCosmicCube;
import org.junit.jupiter.api.Test;

/** The cosmic cube opened by a right click or with its key packet, then deposit and search from the screen. */
class CosmicCubeScreenTest {
    @Test
    void aRightClickWithTheCubeInTheAirOrOnABlockOpensItsScreen() {
        // The cube goes into both players' main hands, since the client game mode reads the client
        // player's hand and the server handles the use with its own player.
        ClientServerPair pair = ClientServerPair.join();
        pair.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.COSMIC_CUBE.get()));
        pair.clientPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.COSMIC_CUBE.get()));

        // Using the item with no block target is the air case.
        pair.minecraft.gameMode.useItem(pair.clientPlayer, InteractionHand.MAIN_HAND);
        CosmicCubeScreen inAir = assertInstanceOf(CosmicCubeScreen.class, pair.minecraft.screen);
        // The block under the server player's feet is a real block to click on, hit on its top
        // face.
        BlockPos below = pair.serverPlayer.blockPosition().below();
        pair.minecraft.gameMode.useItemOn(pair.clientPlayer, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(below), Direction.UP, below, false));
        // A different instance shows that the click on the block opened a new screen rather than
        // leaving the one from the air use.
        assertNotSame(inAir, assertInstanceOf(CosmicCubeScreen.class, pair.minecraft.screen));
    }

    @Test
    void depositAllAndSearchGoThroughTheServerMenu() {
        ClientServerPair pair = ClientServerPair.join();
        // Slot 0 holds the cube the packet needs, and slot 12 holds 20 cobblestone for the deposit
        // to move.
        pair.serverPlayer.getInventory().items.set(0, new ItemStack(ModItems.COSMIC_CUBE.get()));
        pair.serverPlayer.getInventory().items.set(12, new ItemStack(Items.COBBLESTONE, 20));

        PacketDistributor.sendToServer(new PacketOpenCosmicCube(false));
        CosmicCubeScreen screen = assertInstanceOf(CosmicCubeScreen.class, pair.minecraft.screen);
        CosmicCubeMenu clientMenu = screen.getMenu();
        // The frame drawn with the screen open records exactly one gradient call.
        assertEquals(1, ModClientEventsTest.drawOneFrame().calls("gradient").size());

        // The deposit-all button is found by its tooltip's translation key, because it is the only
        // thing that sets it apart from the other buttons.
        screen.renderables.stream()
                .filter(r -> r instanceof AbstractButton b && b.getTooltip() != null
                        && b.getTooltip().getMessage().getContents() instanceof TranslatableContents t
                        && t.getKey().equals("screen.yetrealm.cosmic_cube.action.deposit_all.tooltip"))
                .map(AbstractButton.class::cast).findFirst().orElseThrow().onPress();

        // The server slot emptying shows that the press went through the server menu, not just the
        // client copy.
        assertTrue(pair.serverPlayer.getInventory().items.get(12).isEmpty());
        ResourceLocation cobblestone = ResourceLocation.withDefaultNamespace("cobblestone");
        // The client menu's entries then list cobblestone with the full 20 deposited.
        assertTrue(clientMenu.clientEntries().stream().anyMatch(e -> e.itemId().equals(cobblestone) && e.totalCount() == 20));

        EditBox search = screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow();
        search.setValue("dirt");
        // Setting the box's text reaches the server menu as its filter.
        assertEquals("dirt", ((CosmicCubeMenu) pair.serverPlayer.containerMenu).filter());
        // With the filter "dirt", the deposited cobblestone no longer matches, so the client list
        // comes back empty.
        assertTrue(clientMenu.clientEntries().isEmpty());

        // Typing the inventory key into the focused search box keeps the screen open.
        ModClientEventsTest.click(search.getX() + 2, search.getY() + 2);
        long window = pair.minecraft.getWindow().getWindow();
        // Both the key press and the character event are sent, as a real keystroke would send
        // them: the press could close the screen and the character fills the box.
        pair.minecraft.keyboardHandler.keyPress(window, InputConstants.KEY_E, 0, 1, 0);
        pair.minecraft.keyboardHandler.charTyped(window, 'e', 0);
        assertEquals(screen, pair.minecraft.screen);
        // The "e" lands after the existing "dirt" because the box's cursor sits at the end of the
        // text set earlier.
        assertEquals("dirte", search.getValue());
    }
}
