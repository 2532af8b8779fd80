/*
 * Drives the cosmic cube screen on a joined client–server pair through several jobs. These are
 * shift-click withdrawal, scroll-wheel carry counts, the server's per-item variant limit, creating
 * and sharing a named space with per-item rules, and the absorb and restock auto modes. The open
 * helper puts the cube in hotbar slot 0 and the given stacks from main slot 9 on, then asks the
 * server to open the screen. Buttons are found by tooltip key, and grid clicks are aimed from the
 * screen's centred panel geometry. Results are checked both in the server inventory or saved data
 * and in the client menu's mirrored entries.
 */
package net.solvolin.yetrealm.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import java.util.UUID;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.solvolin.yetrealm.ServerConfig;
import net.solvolin.yetrealm.client.ModClientEventsTest;
import net.solvolin.yetrealm.client.gui.CosmicCubeScreen;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.network.ClientServerPair;
import net.solvolin.yetrealm.network.packet.PacketOpenCosmicCube;
import net.solvolin.yetrealm.storage.cosmic.CosmicCubeSavedData;
import net.solvolin.yetrealm.storage.cosmic.CosmicCubeSavedData.ItemRuleMode;
import org.junit.jupiter.api.Test;

/** Cosmic cube jobs driven from its screen: withdraw, variant limit, shared spaces and rules, auto-absorb on pickup. */
class CosmicCubeJobsTest {
    /**
     * The bare cobblestone id is used for saved-data rule lookups and withdrawals, where entries
     * are keyed by item id.
     */
    private static final ResourceLocation COBBLESTONE = ResourceLocation.withDefaultNamespace("cobblestone");

    /** A joined client holding the cube in hotbar slot 0, with the given stacks from inventory slot 9 on, and its screen open. */
    private static CosmicCubeScreen open(ClientServerPair pair, ItemStack... stacks) {
        // Slot 0 is overwritten with the cube, and the extra stacks fill main inventory slots 9,
        // 10 and so on in order.
        pair.serverPlayer.getInventory().items.set(0, new ItemStack(ModItems.COSMIC_CUBE.get()));
        for (int i = 0; i < stacks.length; i++) {
            pair.serverPlayer.getInventory().items.set(9 + i, stacks[i]);
        }
        // The open request goes from the client, and the screen is expected to be open once the
        // packet is sent.
        PacketDistributor.sendToServer(new PacketOpenCosmicCube(false));
        return assertInstanceOf(CosmicCubeScreen.class, pair.minecraft.screen);
    }

    private static void press(CosmicCubeScreen screen, String key) {
        // Buttons are matched by tooltip key, not label. For example, "deposit_all" looks for
        // "screen.yetrealm.cosmic_cube.action.deposit_all.tooltip", and orElseThrow fails when no
        // button carries it.
        screen.renderables.stream()
                .filter(r -> r instanceof AbstractButton b && b.getTooltip() != null
                        && b.getTooltip().getMessage().getContents() instanceof TranslatableContents t
                        && t.getKey().equals("screen.yetrealm.cosmic_cube.action." + key + ".tooltip"))
                .map(AbstractButton.class::cast).findFirst().orElseThrow().onPress();
    }

    /** Clicks the grid's first cell (the first stored entry) with the given mouse button. */
    private static void clickFirstEntry(CosmicCubeScreen screen, int button) {
        // The 390 × 265 panel is centred on screen, and the grid starts 15 across and 57 down
        // inside it; the extra 5 lands inside the first cell. On an 854-wide screen x is (854 −
        // 390) / 2 + 20 = 252.
        screen.mouseClicked((screen.width - 390) / 2 + 15 + 5, (screen.height - 265) / 2 + 57 + 5, button);
    }

    private static int count(ServerPlayer player, ItemStack of) {
        // Only the main item list is summed, not armour or the offhand, matching stacks by item
        // regardless of components.
        return player.getInventory().items.stream().filter(s -> ItemStack.isSameItem(s, of)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void aShiftClickOnAStoredEntryWithdrawsItIntoTheInventory() {
        ClientServerPair pair = ClientServerPair.join();
        CosmicCubeScreen screen = open(pair, new ItemStack(Items.COBBLESTONE, 20));
        press(screen, "deposit_all");
        assertEquals(0, count(pair.serverPlayer, new ItemStack(Items.COBBLESTONE)));

        // Shift is held through the key handler around the left click (button 0) and released
        // afterwards, so the screen sees a shift-click.
        pair.minecraft.keyboardHandler.keyPress(pair.minecraft.getWindow().getWindow(), InputConstants.KEY_LSHIFT, 0, 1, 0);
        clickFirstEntry(screen, 0);
        pair.minecraft.keyboardHandler.keyPress(pair.minecraft.getWindow().getWindow(), InputConstants.KEY_LSHIFT, 0, 0, 0);

        assertEquals(20, count(pair.serverPlayer, new ItemStack(Items.COBBLESTONE)));
        // The whole 20 left the cube, so the client's mirrored entry list is empty.
        assertTrue(screen.getMenu().clientEntries().isEmpty());
    }

    @Test
    void aWheelTurnOverTheGridChangesTheCountOnTheCursor() {
        ClientServerPair pair = ClientServerPair.join();
        CosmicCubeScreen screen = open(pair, new ItemStack(Items.COBBLESTONE, 20));
        press(screen, "deposit_all");
        long window = pair.minecraft.getWindow().getWindow();

        // A click on the first entry picks one up; each notch up asks the server for one more.
        ModClientEventsTest.click((screen.width - 390) / 2 + 20, (screen.height - 265) / 2 + 62);
        // Each upward notch adds one to the cursor: 1 + 2 = 3 carried, leaving 20 − 3 = 17 in the
        // cube.
        pair.minecraft.mouseHandler.onScroll(window, 0.0, 1.0);
        pair.minecraft.mouseHandler.onScroll(window, 0.0, 1.0);

        assertEquals(3, screen.getMenu().getCarried().getCount());
        assertEquals(17L, screen.getMenu().clientEntries().get(0).totalCount());
    }

    @Test
    void newVariantsPastTheServerLimitAreRefused() {
        ClientServerPair pair = ClientServerPair.join();
        // The limit is a global server config value, so the finally block restores it to 0 for
        // later tests.
        ServerConfig.COSMIC_CUBE_MAX_VARIANTS_PER_ITEM.set(2);
        try {
            ItemStack named = new ItemStack(Items.IRON_SWORD);
            named.set(DataComponents.CUSTOM_NAME, Component.literal("Edge"));
            ItemStack other = new ItemStack(Items.IRON_SWORD);
            other.set(DataComponents.CUSTOM_NAME, Component.literal("Other"));
            // The four swords go into slots 9 to 12, putting the one named "Other" in slot 12.
            CosmicCubeScreen screen = open(pair, new ItemStack(Items.IRON_SWORD), new ItemStack(Items.IRON_SWORD), named, other);
            press(screen, "deposit_all");

            // Two plain swords stack in one variant, the named one makes a second; the third name is refused.
            CosmicCubeMenu.ClientEntry swords = screen.getMenu().clientEntries().get(0);
            // The two plain swords form one variant and "Edge" a second, for 3 items in 2
            // variants. "Other" would be a third and is refused, so it stays in slot 12.
            assertEquals(3L, swords.totalCount());
            assertEquals(2, swords.variantCount());
            assertTrue(ItemStack.isSameItemSameComponents(other, pair.serverPlayer.getInventory().items.get(12)));
        } finally {
            ServerConfig.COSMIC_CUBE_MAX_VARIANTS_PER_ITEM.set(0);
        }
    }

    @Test
    void aSharedSpaceIsCreatedAndSharedAndItsItemRuleBlocksDeposits() {
        ClientServerPair pair = ClientServerPair.join();
        // A second server player is joined so the invite below has a name to resolve.
        ServerPlayer bob = new ServerPlayer(pair.server, pair.serverLevel, new GameProfile(UUID.randomUUID(), "Bob"));
        pair.server.getPlayerList().placeNewPlayer(bob);
        CosmicCubeScreen screen = open(pair, new ItemStack(Items.COBBLESTONE, 20));
        CosmicCubeMenu serverMenu = (CosmicCubeMenu) pair.serverPlayer.containerMenu;
        // skip(1) takes the screen's second EditBox, which serves as the name field for both the
        // space name and the invited player.
        EditBox nameBox = screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).skip(1).findFirst().orElseThrow();

        nameBox.setValue("Vault");
        press(screen, "create_shared");
        CosmicCubeSavedData data = CosmicCubeSavedData.get(pair.serverLevel);
        // The new space's id is read from the server-side menu and must match the one the client
        // menu reports as active.
        String id = serverMenu.activeSpaceId();
        assertEquals("Vault", data.getSpace(id).name());
        assertEquals(id, screen.getMenu().activeSpaceId());

        // The same field is reused to hold the name of the player to invite.
        nameBox.setValue("Bob");
        press(screen, "invite");
        assertTrue(data.canAccess(id, bob.getUUID()));

        press(screen, "deposit_all");
        // After the 20 are deposited into the shared space, 5 more cobblestone is put back in slot
        // 9 to test the rule.
        pair.serverPlayer.getInventory().items.set(9, new ItemStack(Items.COBBLESTONE, 5));
        // Middle clicks cycle the entry's rule: default, auto, block.
        clickFirstEntry(screen, 2);
        clickFirstEntry(screen, 2);
        assertEquals(ItemRuleMode.BLOCK, data.itemRuleMode(id, COBBLESTONE));
        press(screen, "deposit_all");
        // With the rule set to block, the 5 stay in the inventory and the stored total remains 20.
        assertEquals(5, count(pair.serverPlayer, new ItemStack(Items.COBBLESTONE)));
        assertEquals(20L, screen.getMenu().clientEntries().get(0).totalCount());
    }

    @Test
    void inAutoModeItemsPickedUpGoIntoTheCube() {
        ClientServerPair pair = ClientServerPair.join();
        CosmicCubeScreen screen = open(pair, new ItemStack(Items.COBBLESTONE, 20));
        press(screen, "deposit_all");
        // One press moves the auto mode from off to absorb.
        press(screen, "auto");
        screen.onClose();
        // A full hotbar sends the pickup into the main inventory, which the cube absorbs.
        for (int slot = 1; slot < 9; slot++) {
            pair.serverPlayer.getInventory().items.set(slot, new ItemStack(Items.DIRT));
        }

        // The 7 dropped cobblestone spawn at the player's position, and ten server ticks give time
        // for the pickup and the absorb.
        pair.serverLevel.addFreshEntity(new ItemEntity(pair.serverLevel, pair.serverPlayer.getX(), pair.serverPlayer.getY(), pair.serverPlayer.getZ(), new ItemStack(Items.COBBLESTONE, 7)));
        for (int i = 0; i < 10; i++) {
            pair.server.tickServer(() -> true);
        }

        assertEquals(0, count(pair.serverPlayer, new ItemStack(Items.COBBLESTONE)));
        CosmicCubeSavedData data = CosmicCubeSavedData.get(pair.serverLevel);
        String personal = CosmicCubeSavedData.personalSpaceId(pair.serverPlayer.getUUID());
        // The cube now holds the first 20 plus the 7 picked up, so a withdrawal of up to 64
        // returns 27.
        assertEquals(27, data.withdraw(personal, COBBLESTONE, null, 64, pair.serverPlayer.getUUID(), "tester").getCount());
    }

    @Test
    void inRestockModeACubeInTheOffhandTopsUpTheFirstHotbarSlot() {
        ClientServerPair pair = ClientServerPair.join();
        CosmicCubeScreen screen = open(pair, new ItemStack(Items.COBBLESTONE, 20));
        press(screen, "deposit_all");
        // Off, absorb, restock.
        press(screen, "auto");
        press(screen, "auto");
        screen.onClose();
        // The cube moves from slot 0 to the offhand, and slot 0 then gets 10 cobblestone. After
        // the ticks it holds 10 + 20 = 30, the whole stored amount.
        pair.serverPlayer.setItemInHand(InteractionHand.OFF_HAND, pair.serverPlayer.getInventory().items.get(0));
        pair.serverPlayer.getInventory().items.set(0, new ItemStack(Items.COBBLESTONE, 10));
        for (int i = 0; i < 10; i++) {
            pair.server.tickServer(() -> true);
        }

        assertEquals(30, pair.serverPlayer.getInventory().items.get(0).getCount());
    }
}
