/*
 * Shows a server-backed virtual item storage as a paged grid of item entries, with an optional
 * list of variants for one pinned item, two rows of category tabs, a toolbar and the player
 * inventory. The grid, variants, categories and spaces are all read from the menu. Clicks, scrolls
 * and typing never change that data locally. Instead they send a PacketCosmicCubeRequest with the
 * full view state, or a PacketCosmicCubeAction for deposits, withdrawals, pickups, rule changes
 * and sharing. afterServerSync re-reads the menu to refresh labels, enabled states, the search
 * text and tab pages. State held only on the client is the variant panel's expansion, the tab page
 * indexes, the scroll-adjustable cursor pickup and the guards that stop shift-drags and releases
 * from repeating a transfer.
 */
package net.solvolin.yetrealm.client.gui;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.solvolin.yetrealm.gui.CosmicCubeMenu;
import net.solvolin.yetrealm.network.packet.cosmic.PacketCosmicCubeAction;
import net.solvolin.yetrealm.network.packet.cosmic.PacketCosmicCubeRequest;
import net.solvolin.yetrealm.storage.cosmic.CosmicCubeSavedData;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.network.PacketDistributor;

public class CosmicCubeScreen extends AbstractContainerScreen<CosmicCubeMenu> {
    /**
     * Source of every slot background: drawVanillaSlot copies the 18x18 region at (7, 17) of this
     * texture.
     */
    private static final ResourceLocation VANILLA_CONTAINER_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");

    /**
     * imageWidth and imageHeight are set from these two values, and super.init centres the screen
     * with them to get leftPos and topPos.
     */
    private static final int BACKGROUND_WIDTH = 390;
    private static final int BACKGROUND_HEIGHT = 265;
    /**
     * Collapsed, 20 columns from x 15 span 15 to 375. Expanded, 12 columns from x 8 span 8 to 224,
     * which leaves room for the variant list starting at x 230.
     */
    private static final int COLLAPSED_GRID_X = 15;
    private static final int EXPANDED_GRID_X = 8;
    private static final int GRID_Y = 57;
    /**
     * Columns times GRID_ROWS is the page size sent with every request: 12 * 6 = 72 entries when
     * expanded and 20 * 6 = 120 when collapsed.
     */
    private static final int EXPANDED_GRID_COLS = 12;
    private static final int COLLAPSED_GRID_COLS = 20;
    private static final int GRID_ROWS = 6;
    private static final int SLOT_SIZE = 18;
    /**
     * The variant list is 152 pixels wide, ending at x 382, and holds 5 rows of 21 pixels, so 105
     * pixels in all. Scroll and hover tests use the same rectangle.
     */
    private static final int VARIANT_X = 230;
    private static final int VARIANT_Y = 57;
    private static final int VARIANT_WIDTH = 152;
    private static final int VARIANT_ROW_HEIGHT = 21;
    private static final int VARIANT_ROWS = 5;
    private static final int TOP_PANEL_HEIGHT = 48;
    /**
     * Main tabs run along the toolbar row and sub tabs along the row below it. Each row keeps
     * TAB_ROW_END_PADDING free on its right, so the row ends at 390 - 24 = 366, before the next
     * arrow at imageWidth - 20 = 370.
     */
    private static final int MAIN_TAB_Y = 20;
    private static final int SUB_TAB_Y = 36;
    private static final int TAB_HEIGHT = 14;
    private static final int TAB_ARROW_WIDTH = 14;
    /**
     * Row widths come from these starts: the main row is 390 - 174 - 24 = 192 pixels wide and the
     * sub row is 390 - 24 - 24 = 342.
     */
    private static final int MAIN_TAB_ROW_START_X = 174;
    private static final int SUB_TAB_ROW_START_X = 24;
    private static final int TAB_ROW_END_PADDING = 24;
    private static final int TAB_GAP = 2;
    /**
     * Tab labels and page labels are drawn with a scaled pose, so their widths in font units are
     * the on-screen widths divided by these factors.
     */
    private static final float TAB_TEXT_SCALE = 0.82F;
    private static final float PAGE_TEXT_SCALE = 0.78F;
    private static final int BUTTON_HEIGHT = 13;
    private static final int ICON_BUTTON_SIZE = 14;
    private static final int ICON_BUTTON_GAP = 2;
    /**
     * The toolbar lays out nine 14-pixel icon buttons at a 16-pixel step, from x 8 to x 8 + 8 * 16
     * = 136, so the last one ends at 150. The sort direction button follows at x 156.
     */
    private static final int TOOLBAR_X = 8;
    private static final int TOOLBAR_Y = 20;
    private static final int SORT_DIRECTION_BUTTON_X = 156;
    private static final int SORT_DIRECTION_BUTTON_WIDTH = 38;
    /**
     * Page arrows are right-aligned to their panel. With the grid collapsed, the entry arrows sit
     * at x 340 and 359, ending at the grid's right edge of 375. With it expanded they sit at 189
     * and 208, ending at 224.
     */
    private static final int PAGE_BUTTON_WIDTH = 16;
    private static final int PAGE_BUTTON_GAP = 3;
    private static final int PAGE_LABEL_WIDTH = 96;
    private static final int PAGE_LABEL_HEIGHT = 16;
    private static final int PAGE_FOOTER_Y = 165;
    private static final int PAGE_ROW_Y = 169;
    private static final int PAGE_BUTTON_Y = 166;
    /**
     * Light panel behind the grid and the variant list, spanning x 4 to 386 and y 53 to 180 of the
     * screen.
     */
    private static final int ITEM_PANEL_X = 4;
    private static final int ITEM_PANEL_Y = 53;
    private static final int ITEM_PANEL_WIDTH = 382;
    private static final int ITEM_PANEL_HEIGHT = 127;

    /**
     * Order in which the view button cycles sort modes, wrapping from the last back to the first.
     * If the current mode is not listed, the search starts at index 0, so the next mode is COUNT.
     */
    private static final CosmicCubeSavedData.SortMode[] VIEW_ORDER = {
            CosmicCubeSavedData.SortMode.CREATIVE,
            CosmicCubeSavedData.SortMode.COUNT,
            CosmicCubeSavedData.SortMode.NAME,
            CosmicCubeSavedData.SortMode.RECENT
    };

    private EditBox searchBox;
    private EditBox playerBox;
    private PixelTextButton spaceButton;
    private IconButton viewButton;
    private PixelTextButton sortDirectionButton;
    private PixelTextButton entryPrevButton;
    private PixelTextButton entryNextButton;
    private IconButton variantSortButton;

    private IconButton variantToggleButton;
    private IconButton autoAbsorbButton;
    private PixelTextButton variantPrevButton;
    private PixelTextButton variantNextButton;
    /**
     * Set while afterServerSync writes the menu's filter into the search box, so that the box's
     * responder does not answer a server update with another request.
     */
    private boolean updatingSearchBox;
    /**
     * Client-only indexes into the lists that categoryPages builds for each tab row. They are
     * clamped whenever the category lists may have changed.
     */
    private int mainCategoryPage;
    private int subCategoryPage;
    /**
     * Whether the variant list is shown. This also switches the grid between 20 and 12 columns,
     * and with it the page size sent to the server and the position of the entry page buttons.
     */
    private boolean variantsExpanded = false;
    /**
     * Remembers which stored item, and which variant of it, the carried stack was picked up as.
     * Scrolling can then ask the server for a different count of that same item. A null item id
     * means there is no such selection.
     */
    private ResourceLocation cursorSelectionItemId;
    private String cursorSelectionVariantId = "";
    private boolean cursorSelectionVariant;
    /**
     * Key of the last entry or variant moved by a shift-click or shift-drag. It stops a drag from
     * repeating the transfer while the mouse stays on the same slot. Empty means nothing was moved
     * yet.
     */
    private String lastShiftTransferKey = "";
    /**
     * Set by a grid or variant pickup so that releasing that same click does not deposit the
     * freshly picked stack straight back. mouseReleased clears it on the next left release.
     */
    private boolean suppressGridDepositUntilRelease;

    public CosmicCubeScreen(CosmicCubeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // super.init reads these sizes to centre the screen, so they have to be set before any
        // init runs.
        this.imageWidth = BACKGROUND_WIDTH;
        this.imageHeight = BACKGROUND_HEIGHT;
        this.inventoryLabelY = 0;
    }

    @Override
    protected void init() {
        super.init();

        // Shows the active space's name, shortened, or the personal-space label when the active id
        // is not among the menu's spaces. Pressing it moves on to the next space.
        spaceButton = addRenderableWidget(new PixelTextButton(leftPos + TOOLBAR_X, topPos + 6, 108, BUTTON_HEIGHT, spaceLabel(), this::cycleSpace));

        int entryPagePrevX = leftPos + entryPagePrevX();
        // The arrows pass the page plus or minus one, and requestEntryPage clamps that into range.
        // updatePageButtons also disables them at either end.
        entryPrevButton = addRenderableWidget(new PixelTextButton(entryPagePrevX, topPos + PAGE_BUTTON_Y, PAGE_BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal("<"), () -> requestEntryPage(menu.page() - 1)));
        entryNextButton = addRenderableWidget(new PixelTextButton(leftPos + entryPageNextX(), topPos + PAGE_BUTTON_Y, PAGE_BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal(">"), () -> requestEntryPage(menu.page() + 1)));
        variantPrevButton = addRenderableWidget(new PixelTextButton(leftPos + variantPagePrevX(), topPos + PAGE_BUTTON_Y, PAGE_BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal("<"), () -> requestVariantPage(menu.variantPage() - 1)));
        variantNextButton = addRenderableWidget(new PixelTextButton(leftPos + variantPageNextX(), topPos + PAGE_BUTTON_Y, PAGE_BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal(">"), () -> requestVariantPage(menu.variantPage() + 1)));

        // Typing sends a request at once that keeps the space, sort, categories and pinned item,
        // but goes back to the first entry page and the first variant page.
        searchBox = addRenderableWidget(new EditBox(font, leftPos + 120, topPos + 6, 126, BUTTON_HEIGHT, Component.translatable("screen.yetrealm.cosmic_cube.search")));
        searchBox.setMaxLength(64);
        searchBox.setHint(Component.translatable("screen.yetrealm.cosmic_cube.search"));
        searchBox.setValue(menu.filter());
        searchBox.setResponder(value -> {
            if (!updatingSearchBox) {
                requestView(menu.activeSpaceId(), value, menu.sortMode(), menu.mainCategory(), menu.subCategory(), 0, menu.pinnedItemId(), menu.variantSortMode(), 0);
            }
        });

        // Its text is the argument of the create-shared, invite and remove actions. No request is
        // sent on typing.
        playerBox = addRenderableWidget(new EditBox(font, leftPos + 250, topPos + 6, 132, BUTTON_HEIGHT, Component.translatable("screen.yetrealm.cosmic_cube.player_or_space_name")));
        playerBox.setMaxLength(32);
        playerBox.setHint(Component.translatable("screen.yetrealm.cosmic_cube.player_or_space_name"));

        // Each button is placed one 16-pixel step to the right of the one before.
        // updatePageButtons moves the variant sort button back to step 8, so the order here and
        // that index have to agree.
        int toolX = leftPos + TOOLBAR_X;
        int toolY = topPos + TOOLBAR_Y;
        // Deposit all and deposit matching carry no item id, variant id or text, and -1 in the
        // number field.
        addToolbarButton(toolX, toolY, CosmicIcon.DEPOSIT_ALL, Component.translatable("screen.yetrealm.cosmic_cube.action.deposit_all.tooltip"), () -> sendAction(PacketCosmicCubeAction.Action.DEPOSIT_ALL, "", "", -1, ""));
        toolX += ICON_BUTTON_SIZE + ICON_BUTTON_GAP;
        addToolbarButton(toolX, toolY, CosmicIcon.MATCHING, Component.translatable("screen.yetrealm.cosmic_cube.action.deposit_matching.tooltip"), () -> sendAction(PacketCosmicCubeAction.Action.DEPOSIT_MATCHING, "", "", -1, ""));
        toolX += ICON_BUTTON_SIZE + ICON_BUTTON_GAP;
        // Its tooltip shows the current automation mode with its detail text. afterServerSync and
        // updateVariantButtons enable it only when menu.canToggleAutoAbsorb() is true.
        autoAbsorbButton = addToolbarButton(toolX, toolY, CosmicIcon.AUTO, autoModeTooltip(), () -> sendAction(PacketCosmicCubeAction.Action.TOGGLE_AUTO_ABSORB, "", "", -1, ""));
        toolX += ICON_BUTTON_SIZE + ICON_BUTTON_GAP;
        viewButton = addToolbarButton(toolX, toolY, CosmicIcon.SORT, sortTooltip(), this::cycleViewMode);
        toolX += ICON_BUTTON_SIZE + ICON_BUTTON_GAP;
        variantToggleButton = addToolbarButton(toolX, toolY, CosmicIcon.VARIANTS, variantsTooltip(), this::toggleVariants);
        toolX += ICON_BUTTON_SIZE + ICON_BUTTON_GAP;
        // The create-shared, invite and remove actions send whatever is typed in the player box.
        // An empty box sends an empty string.
        addToolbarButton(toolX, toolY, CosmicIcon.NEW_SPACE, Component.translatable("screen.yetrealm.cosmic_cube.action.create_shared.tooltip"), () -> sendAction(PacketCosmicCubeAction.Action.CREATE_SHARED, "", "", -1, playerBox == null ? "" : playerBox.getValue()));
        toolX += ICON_BUTTON_SIZE + ICON_BUTTON_GAP;
        addToolbarButton(toolX, toolY, CosmicIcon.INVITE, Component.translatable("screen.yetrealm.cosmic_cube.action.invite.tooltip"), () -> sendAction(PacketCosmicCubeAction.Action.INVITE_ONLINE, "", "", -1, playerBox == null ? "" : playerBox.getValue()));
        toolX += ICON_BUTTON_SIZE + ICON_BUTTON_GAP;
        addToolbarButton(toolX, toolY, CosmicIcon.REMOVE, Component.translatable("screen.yetrealm.cosmic_cube.action.remove.tooltip"), () -> sendAction(PacketCosmicCubeAction.Action.REMOVE_ONLINE, "", "", -1, playerBox == null ? "" : playerBox.getValue()));
        toolX += ICON_BUTTON_SIZE + ICON_BUTTON_GAP;
        variantSortButton = addToolbarButton(toolX, toolY, CosmicIcon.VARIANT_SORT, variantSortTooltip(), this::cycleVariantSort);
        // Only shown for sort modes that support a direction. updateSortDirectionButton sets its
        // visibility, label and tooltip from the menu.
        sortDirectionButton = addRenderableWidget(new PixelTextButton(leftPos + SORT_DIRECTION_BUTTON_X, topPos + TOOLBAR_Y, SORT_DIRECTION_BUTTON_WIDTH, ICON_BUTTON_SIZE, sortDirectionButtonLabel(), this::toggleSortDirection));
        updateSortDirectionButton();

        // Sets the visibility and enabled state of the toolbar, variant and page buttons before
        // the first frame, since the constructors only give them default states.
        updateVariantButtons();
        requestView(menu.activeSpaceId(), menu.filter(), menu.sortMode(), menu.mainCategory(), menu.subCategory(), menu.page(), menu.pinnedItemId(), menu.variantSortMode(), menu.variantPage());
    }

    /**
     * Re-reads everything on screen that comes from the menu after new data has arrived. The
     * search box is only rewritten when its text differs, with updatingSearchBox raised so the
     * responder does not send a request. Each tab row's page is clamped to its possibly smaller
     * page count and then moved to the page that holds the active category. Flipping tab pages
     * with the arrows therefore lasts only until the next sync.
     */
    public void afterServerSync() {
        if (spaceButton != null) {
            spaceButton.setMessage(spaceLabel());
        }
        if (viewButton != null) {
            viewButton.setTooltipText(sortTooltip());
        }
        updateSortDirectionButton();
        if (variantSortButton != null) {
            variantSortButton.setTooltipText(variantSortTooltip());
        }
        if (variantToggleButton != null) {
            variantToggleButton.setTooltipText(variantsTooltip());
        }
        if (autoAbsorbButton != null) {
            autoAbsorbButton.setTooltipText(autoModeTooltip());
            autoAbsorbButton.active = menu.canToggleAutoAbsorb();
        }
        updateVariantButtons();
        if (searchBox != null && !searchBox.getValue().equals(menu.filter())) {
            updatingSearchBox = true;
            searchBox.setValue(menu.filter());
            updatingSearchBox = false;
        }
        mainCategoryPage = clampCategoryPage(menu.mainCategories(), mainCategoryPage, MAIN_TAB_Y);
        subCategoryPage = clampCategoryPage(menu.subCategories(), subCategoryPage, SUB_TAB_Y);
        mainCategoryPage = ensureCategoryVisible(menu.mainCategories(), menu.mainCategory(), mainCategoryPage, MAIN_TAB_Y);
        subCategoryPage = ensureCategoryVisible(menu.subCategories(), menu.subCategory(), subCategoryPage, SUB_TAB_Y);
    }

    /**
     * Wraps the IconButton constructor and returns the registered button, so callers can keep it
     * to update its tooltip or state later.
     */
    private IconButton addToolbarButton(int x, int y, CosmicIcon icon, Component tooltip, Runnable onPress) {
        IconButton button = new IconButton(x, y, icon, tooltip, onPress);
        return addRenderableWidget(button);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        drawOuterFrame(guiGraphics, x, y);
        drawVanillaPanel(guiGraphics, x + ITEM_PANEL_X, y + ITEM_PANEL_Y, ITEM_PANEL_WIDTH, ITEM_PANEL_HEIGHT);
        drawPlayerInventoryBackground(guiGraphics);
        renderEntryGrid(guiGraphics, mouseX, mouseY);
        if (variantsExpanded) {
            renderVariantList(guiGraphics, mouseX, mouseY);
        }
        renderCategoryTabs(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        drawPageText(guiGraphics, Component.translatable("screen.yetrealm.cosmic_cube.page", menu.page() + 1, menu.totalPages(), menu.totalItems()), entryPageLabelX(), PAGE_ROW_Y, PAGE_LABEL_WIDTH);
        if (variantsExpanded) {
            drawPageText(guiGraphics, Component.translatable("screen.yetrealm.cosmic_cube.variant_page", menu.variantPage() + 1, menu.variantTotalPages(), menu.variantTotalItems()), variantPageLabelX(), PAGE_ROW_Y, PAGE_LABEL_WIDTH);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order: dimmed background, then the container and widgets (both drawn by super.render),
        // then the custom grid, variant and tab tooltip, then the vanilla slot tooltip for the
        // player inventory.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // The grid, variant and tab tooltips are built here because those elements are not real
        // slots. For each frame only one of them is chosen, in renderVirtualTooltip's order.
        this.renderVirtualTooltip(guiGraphics, mouseX, mouseY);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int mainCategory = hoveredCategoryIndex(menu.mainCategories(), (int) mouseX, (int) mouseY, MAIN_TAB_Y);
        if (mainCategory >= 0) {
            CosmicCubeMenu.ClientCategory category = menu.mainCategories().get(mainCategory);
            subCategoryPage = 0;
            requestView(menu.activeSpaceId(), currentFilter(), menu.sortMode(), category.id(), "all", 0, null, menu.variantSortMode(), 0);
            return true;
        }
        int subCategory = hoveredCategoryIndex(menu.subCategories(), (int) mouseX, (int) mouseY, SUB_TAB_Y);
        if (subCategory >= 0) {
            CosmicCubeMenu.ClientCategory category = menu.subCategories().get(subCategory);
            requestView(menu.activeSpaceId(), currentFilter(), menu.sortMode(), menu.mainCategory(), category.id(), 0, null, menu.variantSortMode(), 0);
            return true;
        }
        int mainPageDelta = hoveredCategoryPageControl(menu.mainCategories(), (int) mouseX, (int) mouseY, MAIN_TAB_Y);
        if (mainPageDelta != 0) {
            mainCategoryPage = clampCategoryPage(menu.mainCategories(), mainCategoryPage + mainPageDelta, MAIN_TAB_Y);
            return true;
        }
        int subPageDelta = hoveredCategoryPageControl(menu.subCategories(), (int) mouseX, (int) mouseY, SUB_TAB_Y);
        if (subPageDelta != 0) {
            subCategoryPage = clampCategoryPage(menu.subCategories(), subCategoryPage + subPageDelta, SUB_TAB_Y);
            return true;
        }

        // Only occupied grid slots are handled here. A click on an empty slot falls through, so a
        // carried stack can still be dropped there and deposited when the button is released.
        int entryIndex = hoveredEntryIndex((int) mouseX, (int) mouseY);
        if (entryIndex >= 0 && entryIndex < menu.clientEntries().size()) {
            CosmicCubeMenu.ClientEntry entry = menu.clientEntries().get(entryIndex);
            // Mouse button 2 is the middle button. It asks the server to move the item on to its
            // next rule.
            if (button == 2) {
                cycleItemRule(entry);
                return true;
            }
            // Right-click pins the clicked item, or unpins it if it is already pinned, and opens
            // the variant panel first. The flag has to be flipped before requestView, because the
            // request carries the page size of the narrower grid. Unpinning leaves the panel open
            // but empty.
            if (button == 1) {
                ResourceLocation pinned = menu.pinnedItemId();
                if (!variantsExpanded) {
                    variantsExpanded = true;
                    updateVariantButtons();
                }
                requestView(menu.activeSpaceId(), currentFilter(), menu.sortMode(), menu.mainCategory(), menu.subCategory(), menu.page(), entry.itemId().equals(pinned) ? null : entry.itemId(), menu.variantSortMode(), 0);
                return true;
            }
            if (button == 0 && hasShiftDown()) {
                quickTransferEntry(entry);
                lastShiftTransferKey = transferKey(entry);
                return true;
            }
            if (button == 0) {
                pickupEntryToCursor(entry);
                return true;
            }
            // Any other mouse button on an occupied slot is swallowed, so it never reaches the
            // player slots.
            return true;
        }

        int variantIndex = hoveredVariantIndex((int) mouseX, (int) mouseY);
        // Variant clicks need the panel open, a real row and a pinned item, because pickup and
        // withdrawal send the pinned item's id together with the variant id.
        if (variantsExpanded && variantIndex >= 0 && variantIndex < menu.clientVariants().size() && menu.pinnedItemId() != null) {
            CosmicCubeMenu.ClientVariant variant = menu.clientVariants().get(variantIndex);
            if (button == 0 && hasShiftDown()) {
                quickTransferVariant(variant);
                lastShiftTransferKey = transferKey(variant);
                return true;
            }
            if (button == 0) {
                pickupVariantToCursor(variant);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (adjustCursorSelection(scrollY)) {
            return true;
        }
        if (variantsExpanded && isInside(mouseX, mouseY, leftPos + VARIANT_X, topPos + VARIANT_Y, VARIANT_WIDTH, VARIANT_ROWS * VARIANT_ROW_HEIGHT) && menu.pinnedItemId() != null) {
            requestVariantPage(menu.variantPage() + (scrollY < 0 ? 1 : -1));
            return true;
        }
        if (isInside(mouseX, mouseY, leftPos + gridX(), topPos + GRID_Y, gridWidth(), GRID_ROWS * SLOT_SIZE)) {
            requestEntryPage(menu.page() + (scrollY < 0 ? 1 : -1));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is Escape, which still closes the screen. Other keys stay with a focused box.
        for (EditBox box : new EditBox[] {searchBox, playerBox}) {
            // Each box gets the key first. A box that is focused and editable reports
            // canConsumeInput, so keys such as the inventory key type into it instead of closing
            // the screen.
            if (keyCode != 256 && box != null && (box.keyPressed(keyCode, scanCode, modifiers) || box.canConsumeInput())) {
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While shift and the left button are held, dragging over entries or variants withdraws
        // each one once. If nothing is under the mouse, the drag goes on to super.
        if (button == 0 && hasShiftDown() && quickTransferHoveredOnce((int) mouseX, (int) mouseY)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // A pickup from the grid must not be deposited back on the same click's release.
            boolean suppressGridDeposit = suppressGridDepositUntilRelease;
            suppressGridDepositUntilRelease = false;
            // A stack carried onto the grid area is deposited when the button is released, not
            // when it is pressed. The transfer key is cleared on every left release, so the next
            // shift-drag may move the same entry again.
            if (!suppressGridDeposit && depositCarriedIntoGrid(mouseX, mouseY)) {
                lastShiftTransferKey = "";
                return true;
            }
            lastShiftTransferKey = "";
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Draws the top panel, 48 pixels high across the width less 4 pixels each side, then a 1-pixel
     * line just below it and the decorative dots.
     */
    private void drawOuterFrame(GuiGraphics guiGraphics, int x, int y) {
        drawVanillaPanel(guiGraphics, x + 4, y + 4, imageWidth - 8, TOP_PANEL_HEIGHT);
        guiGraphics.fill(x + 8, y + TOP_PANEL_HEIGHT + 4, x + imageWidth - 8, y + TOP_PANEL_HEIGHT + 5, 0xFF8C7CE8);
        drawStarDots(guiGraphics, x, y);
    }

    /**
     * Layers fills into a bevelled panel: a 1-pixel outer border, a highlight along the top and
     * left inner edge, the body fill, then a shadow along the bottom and right inner edge. Later
     * fills cover earlier ones, so the order matters.
     */
    private void drawVanillaPanel(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.fill(x, y, x + width, y + height, 0xFF8B8B8B);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFFFFFFFF);
        guiGraphics.fill(x + 1, y + 1, x + width - 2, y + 2, 0xFFEFEFEF);
        guiGraphics.fill(x + 1, y + 1, x + 2, y + height - 2, 0xFFEFEFEF);
        guiGraphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0xFFC6C6C6);
        guiGraphics.fill(x + 2, y + height - 2, x + width - 1, y + height - 1, 0xFF555555);
        guiGraphics.fill(x + width - 2, y + 2, x + width - 1, y + height - 1, 0xFF555555);
    }

    /**
     * Each row gives an x offset, a y offset and an ARGB colour for a single pixel inside the top
     * panel.
     */
    private void drawStarDots(GuiGraphics guiGraphics, int x, int y) {
        int[][] dots = {
                {304, 12, 0xFF8C7CE8},
                {320, 24, 0xFF6FB7FF},
                {342, 14, 0xFFB6A8FF},
                {360, 29, 0xFF6FB7FF},
                {374, 17, 0xFF8C7CE8}
        };
        for (int[] dot : dots) {
            guiGraphics.fill(x + dot[0], y + dot[1], x + dot[0] + 1, y + dot[1] + 1, dot[2]);
        }
    }

    /**
     * Draws slot backgrounds only, as three rows of nine from (114, 184) and a hotbar row at y
     * 242, which is 184 + 3 * 18 plus a 4-pixel gap. The panel reaches 4 pixels beyond the slots
     * on each side.
     */
    private void drawPlayerInventoryBackground(GuiGraphics guiGraphics) {
        int panelX = leftPos + 114 - 4;
        int panelY = topPos + 184 - 4;
        int panelWidth = 170;
        int panelHeight = 84;
        drawVanillaPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawVanillaSlot(guiGraphics, leftPos + 114 + col * SLOT_SIZE, topPos + 184 + row * SLOT_SIZE, false, false);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawVanillaSlot(guiGraphics, leftPos + 114 + col * SLOT_SIZE, topPos + 242, false, false);
        }
    }

    /**
     * The tabs are hidden when the sort mode does not use categories. Hit tests check the same
     * condition, so hidden tabs cannot be clicked.
     */
    private void renderCategoryTabs(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (!menu.sortMode().usesCategories()) {
            return;
        }
        renderCategoryRow(guiGraphics, menu.mainCategories(), menu.mainCategory(), mainCategoryPage, mouseX, mouseY, MAIN_TAB_Y, 0xFFD2D2D2);
        renderCategoryRow(guiGraphics, menu.subCategories(), menu.subCategory(), subCategoryPage, mouseX, mouseY, SUB_TAB_Y, 0xFFC9C9C9);
    }

    /**
     * Draws the two page arrows, active only when a page lies in that direction, then the tabs of
     * the current page from left to right. Positions, widths and gaps have to match
     * hoveredCategoryIndex exactly, or clicks land on a tab other than the one drawn. The active
     * tab gets a lighter fill and a line along its bottom.
     */
    private void renderCategoryRow(GuiGraphics guiGraphics, List<CosmicCubeMenu.ClientCategory> categories, String activeId, int page, int mouseX, int mouseY, int localY, int baseColor) {
        int rowY = topPos + localY;
        int prevX = leftPos + tabPrevX(localY);
        int nextX = leftPos + tabNextX();
        boolean canPrev = page > 0;
        boolean canNext = page + 1 < categoryPageCount(categories, localY);
        drawTabArrow(guiGraphics, prevX, rowY, "<", canPrev, mouseX, mouseY);
        drawTabArrow(guiGraphics, nextX, rowY, ">", canNext, mouseX, mouseY);

        int x = leftPos + tabRowStartX(localY);
        int y = topPos + localY;
        List<TabPage> pages = categoryPages(categories, localY);
        // A stale page index is clamped into range. categoryPages always returns at least one
        // page, so the lookup cannot fail even when there are no categories.
        TabPage tabPage = pages.get(Mth.clamp(page, 0, pages.size() - 1));
        for (int i = tabPage.start(); i < tabPage.end(); i++) {
            CosmicCubeMenu.ClientCategory category = categories.get(i);
            Component label = categoryLabel(category);
            int width = tabWidth(label, localY);
            boolean active = category.id().equals(activeId);
            boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + TAB_HEIGHT;
            int color = active ? 0xFFE6E6FF : (hovered ? 0xFFE8E8E8 : baseColor);
            drawCosmicButtonFrame(guiGraphics, x, y, width, TAB_HEIGHT, color, true);
            if (active) {
                guiGraphics.fill(x + 2, y + TAB_HEIGHT - 3, x + width - 2, y + TAB_HEIGHT - 2, 0xFF6D7CFF);
            }
            // The label is trimmed to the tab's inner width in font units, because it is drawn
            // scaled. A 50-pixel tab leaves 42 pixels, which is floor(42 / 0.82) = 51 font units.
            drawScaledStringAbsolute(guiGraphics, trim(label.getString(), unscaledTabTextWidth(width - 8)), x + 4, y + 3, active ? 0xFF2F2F2F : 0xFF444444, TAB_TEXT_SCALE);
            x += width + TAB_GAP;
        }
    }

    /**
     * Hover is only shown when the arrow is active, so an arrow at the end of the pages stays grey
     * under the mouse.
     */
    private void drawTabArrow(GuiGraphics guiGraphics, int x, int y, String text, boolean active, int mouseX, int mouseY) {
        boolean hovered = active && mouseX >= x && mouseX < x + TAB_ARROW_WIDTH && mouseY >= y && mouseY < y + TAB_HEIGHT;
        drawCosmicButtonFrame(guiGraphics, x, y, TAB_ARROW_WIDTH, TAB_HEIGHT, cosmicButtonFill(active, hovered), active);
        guiGraphics.drawString(font, text, x + (TAB_ARROW_WIDTH - font.width(text)) / 2, y + (TAB_HEIGHT - font.lineHeight) / 2, cosmicButtonInk(active), false);
    }

    /**
     * Draws every cell of the grid, whether filled or not. The entry index runs row by row, so
     * with 20 columns the cell in row 2, column 3 is index 43. Filled cells show the item, a
     * compact count, a small badge when it has more than one variant, and a marker for its rule.
     */
    private void renderEntryGrid(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int cols = gridCols();
        for (int row = 0; row < GRID_ROWS; row++) {
            for (int col = 0; col < cols; col++) {
                int index = row * cols + col;
                int slotX = leftPos + gridX() + col * SLOT_SIZE;
                int slotY = topPos + GRID_Y + row * SLOT_SIZE;
                boolean hovered = mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE;
                // The pinned item's slot gets the selection frame, which marks the item whose
                // variants are listed.
                boolean pinned = index < menu.clientEntries().size() && menu.clientEntries().get(index).itemId().equals(menu.pinnedItemId());
                drawVanillaSlot(guiGraphics, slotX, slotY, hovered, pinned);
                if (index < menu.clientEntries().size()) {
                    CosmicCubeMenu.ClientEntry entry = menu.clientEntries().get(index);
                    ItemStack sample = entry.sample();
                    guiGraphics.renderItem(sample, slotX + 1, slotY + 1);
                    guiGraphics.renderItemDecorations(font, sample, slotX + 1, slotY + 1, formatCount(entry.totalCount()));
                    if (entry.variantCount() > 1) {
                        guiGraphics.fill(slotX + 12, slotY + 1, slotX + 17, slotY + 6, 0xFFEAC75C);
                        guiGraphics.fill(slotX + 13, slotY + 2, slotX + 16, slotY + 5, 0xFF5B3B05);
                    }
                    renderRuleMarker(guiGraphics, entry.ruleMode(), slotX, slotY);
                }
            }
        }
    }

    /**
     * The selection frame is four 1-pixel edges inside the 18-pixel cell. The hover overlay is
     * semi-transparent and covers only the 16-pixel inner area.
     */
    private void drawVanillaSlot(GuiGraphics guiGraphics, int x, int y, boolean hovered, boolean selected) {
        guiGraphics.blit(VANILLA_CONTAINER_TEXTURE, x, y, 7, 17, 18, 18);
        if (selected) {
            guiGraphics.fill(x, y, x + 18, y + 1, 0xFF6D7CFF);
            guiGraphics.fill(x, y + 17, x + 18, y + 18, 0xFF6D7CFF);
            guiGraphics.fill(x, y, x + 1, y + 18, 0xFF6D7CFF);
            guiGraphics.fill(x + 17, y, x + 18, y + 18, 0xFF6D7CFF);
        }
        if (hovered) {
            guiGraphics.fill(x + 1, y + 1, x + 17, y + 17, 0x55FFFFFF);
        }
    }

    /**
     * Items with the default rule, or with any mode not known here, get no marker. Otherwise a
     * dark 7-pixel square holding a coloured square and a tiny letter goes in the slot's top-left
     * corner.
     */
    private void renderRuleMarker(GuiGraphics guiGraphics, String ruleMode, int slotX, int slotY) {
        String mode = normalizedRuleMode(ruleMode);
        if ("default".equals(mode)) {
            return;
        }
        guiGraphics.fill(slotX + 1, slotY + 1, slotX + 8, slotY + 8, 0xDD2B2B2B);
        guiGraphics.fill(slotX + 2, slotY + 2, slotX + 7, slotY + 7, ruleColor(mode));
        drawScaledStringAbsolute(guiGraphics, ruleGlyph(mode), slotX + 3, slotY + 1, 0xFFFFFFFF, 0.55F);
    }

    /**
     * Nothing is drawn without a pinned item. Otherwise all five row backgrounds are drawn, and
     * rows are filled by direct index into clientVariants, so the list holds only the current
     * variant page. Each filled row shows the item, its name trimmed to leave room for the
     * right-aligned count, and a second line with durability and enchantment details.
     */
    private void renderVariantList(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (menu.pinnedItemId() == null) {
            return;
        }
        for (int row = 0; row < VARIANT_ROWS; row++) {
            int slotX = leftPos + VARIANT_X;
            int slotY = topPos + VARIANT_Y + row * VARIANT_ROW_HEIGHT;
            boolean hovered = mouseX >= slotX && mouseX < slotX + VARIANT_WIDTH && mouseY >= slotY && mouseY < slotY + VARIANT_ROW_HEIGHT;
            guiGraphics.fill(slotX, slotY, slotX + VARIANT_WIDTH, slotY + VARIANT_ROW_HEIGHT - 1, hovered ? 0xFFE9E9E9 : 0xFFD7D7D7);
            guiGraphics.fill(slotX, slotY + VARIANT_ROW_HEIGHT - 1, slotX + VARIANT_WIDTH, slotY + VARIANT_ROW_HEIGHT, 0xFF8D8D8D);
            if (row < menu.clientVariants().size()) {
                CosmicCubeMenu.ClientVariant variant = menu.clientVariants().get(row);
                ItemStack sample = variant.sample();
                drawVanillaSlot(guiGraphics, slotX + 1, slotY + 1, hovered, false);
                guiGraphics.renderItem(sample, slotX + 2, slotY + 2);
                guiGraphics.renderItemDecorations(font, sample, slotX + 2, slotY + 2, formatCount(variant.count()));
                // The count is right-aligned at 5 pixels inside the row's edge. 2500 is shown as
                // "2K", and the name is trimmed to stop 4 pixels before the count. Both widths are
                // kept at zero or more.
                String countText = formatLongCompact(variant.count());
                int textX = slotX + 23;
                int textRight = slotX + VARIANT_WIDTH - 5;
                int countX = textRight - font.width(countText);
                guiGraphics.drawString(font, trim(sample.getHoverName().getString(), Math.max(0, countX - textX - 4)), textX, slotY + 2, 0xFF303030, false);
                guiGraphics.drawString(font, trim(variantDetail(sample), Math.max(0, textRight - textX)), textX, slotY + 12, 0xFF606060, false);
                guiGraphics.drawString(font, countText, countX, slotY + 2, 0xFF3B4FCC, false);
            }
        }
    }

    /**
     * Shows at most one tooltip, tried in the order grid entry, variant row, main tab, sub tab.
     * The two tab checks give nothing while categories are hidden, and the variant check gives
     * nothing while the panel is collapsed.
     */
    private void renderVirtualTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int entryIndex = hoveredEntryIndex(mouseX, mouseY);
        if (entryIndex >= 0 && entryIndex < menu.clientEntries().size()) {
            CosmicCubeMenu.ClientEntry entry = menu.clientEntries().get(entryIndex);
            renderEntryTooltip(guiGraphics, entry, mouseX, mouseY);
            return;
        }
        int variantIndex = hoveredVariantIndex(mouseX, mouseY);
        if (variantsExpanded && variantIndex >= 0 && variantIndex < menu.clientVariants().size()) {
            CosmicCubeMenu.ClientVariant variant = menu.clientVariants().get(variantIndex);
            renderVanillaItemTooltip(guiGraphics, variant.sample(), mouseX, mouseY);
            return;
        }
        int mainCategoryIndex = hoveredCategoryIndex(menu.mainCategories(), mouseX, mouseY, MAIN_TAB_Y);
        if (mainCategoryIndex >= 0) {
            renderCategoryTooltip(guiGraphics, menu.mainCategories().get(mainCategoryIndex), mouseX, mouseY);
            return;
        }
        int subCategoryIndex = hoveredCategoryIndex(menu.subCategories(), mouseX, mouseY, SUB_TAB_Y);
        if (subCategoryIndex >= 0) {
            renderCategoryTooltip(guiGraphics, menu.subCategories().get(subCategoryIndex), mouseX, mouseY);
        }
    }

    /**
     * Tabs are not items, so the tooltip passes ItemStack.EMPTY together with the tab's label.
     */
    private void renderCategoryTooltip(GuiGraphics guiGraphics, CosmicCubeMenu.ClientCategory category, int mouseX, int mouseY) {
        guiGraphics.renderTooltip(font, List.of(categoryLabel(category)), Optional.empty(), ItemStack.EMPTY, mouseX, mouseY);
    }

    /**
     * Turns the mouse position into a row-by-row cell index, or -1 outside the grid's rectangle.
     * Collapsed, a position of (40, 20) inside the grid is row 1, column 2, so index 1 * 20 + 2 =
     * 22. The index may lie past the last entry, so callers check it against clientEntries.
     */
    private int hoveredEntryIndex(int mouseX, int mouseY) {
        int localX = mouseX - leftPos - gridX();
        int localY = mouseY - topPos - GRID_Y;
        int cols = gridCols();
        if (localX < 0 || localY < 0 || localX >= cols * SLOT_SIZE || localY >= GRID_ROWS * SLOT_SIZE) {
            return -1;
        }
        return (localY / SLOT_SIZE) * cols + localX / SLOT_SIZE;
    }

    /**
     * Gives the row under the mouse, or -1 when the panel is collapsed or the mouse is outside it.
     * A position 45 pixels down gives row 45 / 21 = 2. Callers check the row against the number of
     * variants.
     */
    private int hoveredVariantIndex(int mouseX, int mouseY) {
        if (!variantsExpanded) {
            return -1;
        }
        int localX = mouseX - leftPos - VARIANT_X;
        int localY = mouseY - topPos - VARIANT_Y;
        if (localX < 0 || localY < 0 || localX >= VARIANT_WIDTH || localY >= VARIANT_ROWS * VARIANT_ROW_HEIGHT) {
            return -1;
        }
        return localY / VARIANT_ROW_HEIGHT;
    }

    /**
     * localY must be MAIN_TAB_Y or SUB_TAB_Y, since it picks both the row's page and its start x.
     * The walk repeats renderCategoryRow's layout and returns the index into the whole categories
     * list, not into the page.
     */
    private int hoveredCategoryIndex(List<CosmicCubeMenu.ClientCategory> categories, int mouseX, int mouseY, int localY) {
        if (!menu.sortMode().usesCategories()) {
            return -1;
        }
        int page = localY == MAIN_TAB_Y ? mainCategoryPage : subCategoryPage;
        int x = leftPos + tabRowStartX(localY);
        int y = topPos + localY;
        List<TabPage> pages = categoryPages(categories, localY);
        TabPage tabPage = pages.get(Mth.clamp(page, 0, pages.size() - 1));
        for (int i = tabPage.start(); i < tabPage.end(); i++) {
            Component label = categoryLabel(categories.get(i));
            int width = tabWidth(label, localY);
            if (mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + TAB_HEIGHT) {
                return i;
            }
            x += width + TAB_GAP;
        }
        return -1;
    }

    /**
     * Returns -1 over an active previous arrow, 1 over an active next arrow, and 0 otherwise. It
     * also gives 0 when categories are hidden or the row has only one page.
     */
    private int hoveredCategoryPageControl(List<CosmicCubeMenu.ClientCategory> categories, int mouseX, int mouseY, int localY) {
        if (!menu.sortMode().usesCategories() || categoryPageCount(categories, localY) <= 1) {
            return 0;
        }
        int y = topPos + localY;
        if (mouseY < y || mouseY >= y + TAB_HEIGHT) {
            return 0;
        }
        int prevX = leftPos + tabPrevX(localY);
        int nextX = leftPos + tabNextX();
        int page = localY == MAIN_TAB_Y ? mainCategoryPage : subCategoryPage;
        if (mouseX >= prevX && mouseX < prevX + TAB_ARROW_WIDTH && page > 0) {
            return -1;
        }
        if (mouseX >= nextX && mouseX < nextX + TAB_ARROW_WIDTH && page + 1 < categoryPageCount(categories, localY)) {
            return 1;
        }
        return 0;
    }

    /**
     * Keeps the page between 0 and the last page. Since there is always at least one page, an
     * empty row gives page 0.
     */
    private int clampCategoryPage(List<CosmicCubeMenu.ClientCategory> categories, int page, int localY) {
        return Mth.clamp(page, 0, Math.max(0, categoryPageCount(categories, localY) - 1));
    }

    /**
     * Rebuilds the whole page split each time, which means measuring every label again.
     */
    private int categoryPageCount(List<CosmicCubeMenu.ClientCategory> categories, int localY) {
        return categoryPages(categories, localY).size();
    }

    /**
     * Returns the page that holds the first category whose id matches activeId. Without a match,
     * for example when the active id is "all" and no tab has that id, the given page is only
     * clamped.
     */
    private int ensureCategoryVisible(List<CosmicCubeMenu.ClientCategory> categories, String activeId, int page, int localY) {
        List<TabPage> pages = categoryPages(categories, localY);
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).id().equals(activeId)) {
                for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
                    TabPage tabPage = pages.get(pageIndex);
                    if (i >= tabPage.start() && i < tabPage.end()) {
                        return pageIndex;
                    }
                }
            }
        }
        return clampCategoryPage(categories, page, localY);
    }

    // Splits the tabs into pages so that each page fits within the row width.
    private List<TabPage> categoryPages(List<CosmicCubeMenu.ClientCategory> categories, int localY) {
        // An empty row still gets one empty page [0, 0), so the lookups and clamps elsewhere
        // always find a page.
        if (categories.isEmpty()) {
            return List.of(new TabPage(0, 0));
        }
        // Fills each page greedily. The first tab always goes on, and each further tab needs its
        // width plus TAB_GAP. On the 192-pixel main row, 60-pixel tabs take 60, 122 and 184
        // pixels, and a fourth would need 246, so it opens a new page. tabWidth caps a tab at the
        // row width, so a tab that wide gets a page of its own.
        List<TabPage> pages = new ArrayList<>();
        int rowWidth = tabRowWidth(localY);
        int index = 0;
        while (index < categories.size()) {
            int start = index;
            int used = 0;
            while (index < categories.size()) {
                int width = tabWidth(categoryLabel(categories.get(index)), localY);
                int needed = used == 0 ? width : width + TAB_GAP;
                if (used > 0 && used + needed > rowWidth) {
                    break;
                }
                used += needed;
                index++;
                if (width >= rowWidth) {
                    break;
                }
            }
            if (index == start) {
                index++;
            }
            pages.add(new TabPage(start, index));
        }
        return pages;
    }

    /**
     * The tab is its scaled text width plus 10 pixels of padding, at least 34 pixels and at most
     * the row width. A 60-unit label scales to ceil(49.2) = 50 and gives a 60-pixel tab. A 20-unit
     * label gives 17 + 10 = 27, which is raised to 34.
     */
    private int tabWidth(Component label, int localY) {
        int rowWidth = tabRowWidth(localY);
        int textWidth = (int) Math.ceil(font.width(label) * TAB_TEXT_SCALE);
        return Mth.clamp(textWidth + 10, 34, Math.max(34, rowWidth));
    }

    private int tabRowStartX(int localY) {
        return localY == MAIN_TAB_Y ? MAIN_TAB_ROW_START_X : SUB_TAB_ROW_START_X;
    }

    /**
     * The previous arrow sits just left of its row's first tab: 156 + 14 = 170 on the main row,
     * which starts at 174, and 8 + 14 = 22 on the sub row, which starts at 24. Both rows share the
     * next arrow at imageWidth - 20.
     */
    private int tabPrevX(int localY) {
        return localY == MAIN_TAB_Y ? 156 : 8;
    }

    private int tabNextX() {
        return imageWidth - 20;
    }

    private int tabRowWidth(int localY) {
        return imageWidth - tabRowStartX(localY) - TAB_ROW_END_PADDING;
    }

    /**
     * Turns an on-screen width into font units for text drawn at TAB_TEXT_SCALE, treating negative
     * widths as 0 and rounding down so the scaled text fits.
     */
    private int unscaledTabTextWidth(int scaledWidth) {
        return (int) Math.floor(Math.max(0, scaledWidth) / TAB_TEXT_SCALE);
    }

    /**
     * The column count and the grid's left edge both follow variantsExpanded, so hit tests,
     * drawing, page buttons and the page size sent to the server all change together when the
     * panel toggles.
     */
    private int gridCols() {
        return variantsExpanded ? EXPANDED_GRID_COLS : COLLAPSED_GRID_COLS;
    }

    private int gridX() {
        return variantsExpanded ? EXPANDED_GRID_X : COLLAPSED_GRID_X;
    }

    private int gridWidth() {
        return gridCols() * SLOT_SIZE;
    }

    private int entryPagePrevX() {
        return entryPageControlsRightX() - PAGE_BUTTON_WIDTH * 2 - PAGE_BUTTON_GAP;
    }

    private int entryPageNextX() {
        return entryPagePrevX() + PAGE_BUTTON_WIDTH + PAGE_BUTTON_GAP;
    }

    private int variantPagePrevX() {
        return VARIANT_X + VARIANT_WIDTH - PAGE_BUTTON_WIDTH * 2 - PAGE_BUTTON_GAP;
    }

    private int variantPageNextX() {
        return variantPagePrevX() + PAGE_BUTTON_WIDTH + PAGE_BUTTON_GAP;
    }

    private int entryPageLabelX() {
        return gridX() - 4;
    }

    private int variantPageLabelX() {
        return VARIANT_X - 4;
    }

    /**
     * The grid's right edge, 375 collapsed or 224 expanded. The entry page arrows and the label
     * are laid out from it.
     */
    private int entryPageControlsRightX() {
        return gridX() + gridWidth();
    }

    /**
     * Number of entries the server is asked to send per page: 120 with the panel collapsed and 72
     * with it expanded.
     */
    private int currentPageSize() {
        return gridCols() * GRID_ROWS;
    }

    private void renderVanillaItemTooltip(GuiGraphics guiGraphics, ItemStack stack, int mouseX, int mouseY) {
        // Builds the item's usual tooltip lines. It falls back to an empty context and a null
        // player when no client or level is present, and uses advanced lines when the client
        // option for advanced tooltips is on.
        guiGraphics.renderTooltip(font,
                stack.getTooltipLines(minecraft != null && minecraft.level != null ? Item.TooltipContext.of(minecraft.level) : Item.TooltipContext.EMPTY,
                        minecraft == null ? null : minecraft.player,
                        minecraft != null && minecraft.options.advancedItemTooltips ? TooltipFlag.ADVANCED : TooltipFlag.NORMAL),
                Optional.empty(), stack, mouseX, mouseY);
    }

    /**
     * Starts from the item's usual tooltip and adds a blank line, the total count, the variant
     * count when there is more than one, and the rule. The last line is a control hint, and its
     * middle-click form is used only when the player can manage the active space.
     */
    private void renderEntryTooltip(GuiGraphics guiGraphics, CosmicCubeMenu.ClientEntry entry, int mouseX, int mouseY) {
        ItemStack stack = entry.sample();
        List<Component> lines = new ArrayList<>(stack.getTooltipLines(
                minecraft != null && minecraft.level != null ? Item.TooltipContext.of(minecraft.level) : Item.TooltipContext.EMPTY,
                minecraft == null ? null : minecraft.player,
                minecraft != null && minecraft.options.advancedItemTooltips ? TooltipFlag.ADVANCED : TooltipFlag.NORMAL));
        lines.add(Component.empty());
        lines.add(Component.translatable("screen.yetrealm.cosmic_cube.tooltip_count", formatLongCompact(entry.totalCount())));
        if (entry.variantCount() > 1) {
            lines.add(Component.translatable("screen.yetrealm.cosmic_cube.tooltip_variants", entry.variantCount()));
        }
        // The rule is normalized first, so an unknown mode string shows the default rule's text
        // and never builds a translation key that does not exist.
        String ruleMode = normalizedRuleMode(entry.ruleMode());
        lines.add(Component.translatable("screen.yetrealm.cosmic_cube.tooltip_rule", Component.translatable("screen.yetrealm.cosmic_cube.rule." + ruleMode)));
        lines.add(Component.translatable(menu.canManageActiveSpace() ? "screen.yetrealm.cosmic_cube.tooltip_left_right_middle" : "screen.yetrealm.cosmic_cube.tooltip_left_right"));
        guiGraphics.renderTooltip(font, lines, Optional.empty(), stack, mouseX, mouseY);
    }

    /**
     * The pose is scaled for the draw and restored afterwards, so the position is divided by the
     * scale to keep the text at screen position (x, y). At 0.82, x 100 is drawn at round(121.95) =
     * 122, which lands at about 100 after scaling.
     */
    private void drawScaledStringAbsolute(GuiGraphics guiGraphics, String text, int x, int y, int color, float scale) {
        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(font, text, Math.round(x / scale), Math.round(y / scale), color, false);
        guiGraphics.pose().popPose();
    }

    /**
     * Insets the text by 4 pixels and trims it to the panel width less 8. For the 96-pixel page
     * label that is 88 pixels, or floor(88 / 0.78) = 112 font units.
     */
    private void drawPageText(GuiGraphics guiGraphics, Component text, int x, int y, int panelWidth) {
        drawScaledStringAbsolute(guiGraphics, trim(text.getString(), unscaledPageTextWidth(panelWidth - 8)), x + 4, y, 0xFF303030, PAGE_TEXT_SCALE);
    }

    private int unscaledPageTextWidth(int scaledWidth) {
        return (int) Math.floor(Math.max(0, scaledWidth) / PAGE_TEXT_SCALE);
    }

    /**
     * The panel cannot be opened without a pinned item, but it can always be closed. The flag is
     * flipped before the request, so the request carries the new page size. The entry page goes
     * back to 0 because the page boundaries change with that size.
     */
    private void toggleVariants() {
        if (!variantsExpanded && menu.pinnedItemId() == null) {
            return;
        }
        variantsExpanded = !variantsExpanded;
        updateVariantButtons();
        requestView(menu.activeSpaceId(), currentFilter(), menu.sortMode(), menu.mainCategory(), menu.subCategory(), 0, menu.pinnedItemId(), menu.variantSortMode(), menu.variantPage());
    }

    /**
     * Refreshes everything that depends on the pinned item or the panel state. The toggle stays
     * usable while the panel is open, so it can still be closed after unpinning. The variant sort
     * button is shown only while the panel is open and works only with a pinned item.
     */
    private void updateVariantButtons() {
        boolean hasPinned = menu.pinnedItemId() != null;

        updateSortDirectionButton();
        if (variantToggleButton != null) {
            variantToggleButton.setTooltipText(variantsTooltip());
            variantToggleButton.active = hasPinned || variantsExpanded;
        }
        if (variantSortButton != null) {
            variantSortButton.setTooltipText(variantSortTooltip());
            variantSortButton.visible = variantsExpanded;
            variantSortButton.active = variantsExpanded && hasPinned;
        }
        if (autoAbsorbButton != null) {
            autoAbsorbButton.setTooltipText(autoModeTooltip());
            autoAbsorbButton.active = menu.canToggleAutoAbsorb();
        }
        updatePageButtons(hasPinned);
    }

    /**
     * PixelTextButton has no tooltip helper, so the tooltip is built with Tooltip.create here. The
     * button is also moved back to its toolbar position on every update.
     */
    private void updateSortDirectionButton() {
        if (sortDirectionButton == null) {
            return;
        }
        boolean visible = menu.sortMode().supportsDirection();
        sortDirectionButton.visible = visible;
        sortDirectionButton.active = visible;
        sortDirectionButton.setX(leftPos + SORT_DIRECTION_BUTTON_X);
        sortDirectionButton.setY(topPos + TOOLBAR_Y);
        sortDirectionButton.setMessage(sortDirectionButtonLabel());
        sortDirectionButton.setTooltip(Tooltip.create(sortDirectionTooltip()));
    }

    /**
     * Moves the entry page arrows to follow the grid's right edge, which changes with the panel.
     * It also enables them from the menu's page numbers. The variant arrows are shown only while
     * the panel is open and work only with a pinned item and a page in that direction.
     */
    private void updatePageButtons(boolean hasPinned) {
        if (entryPrevButton != null) {
            entryPrevButton.setX(leftPos + entryPagePrevX());
            entryPrevButton.setY(topPos + PAGE_BUTTON_Y);
            entryPrevButton.active = menu.page() > 0;
        }
        if (entryNextButton != null) {
            entryNextButton.setX(leftPos + entryPageNextX());
            entryNextButton.setY(topPos + PAGE_BUTTON_Y);
            entryNextButton.active = menu.page() + 1 < menu.totalPages();
        }
        if (variantPrevButton != null) {
            variantPrevButton.setX(leftPos + variantPagePrevX());
            variantPrevButton.setY(topPos + PAGE_BUTTON_Y);
            variantPrevButton.visible = variantsExpanded;
            variantPrevButton.active = variantsExpanded && hasPinned && menu.variantPage() > 0;
        }
        if (variantNextButton != null) {
            variantNextButton.setX(leftPos + variantPageNextX());
            variantNextButton.setY(topPos + PAGE_BUTTON_Y);
            variantNextButton.visible = variantsExpanded;
            variantNextButton.active = variantsExpanded && hasPinned && menu.variantPage() + 1 < menu.variantTotalPages();
        }
        if (variantSortButton != null) {
            // Puts the variant sort button back at toolbar step 8, that is x 8 + 8 * 16 = 136, the
            // position init gave it.
            variantSortButton.setX(leftPos + TOOLBAR_X + ((ICON_BUTTON_SIZE + ICON_BUTTON_GAP) * 8));
            variantSortButton.setY(topPos + TOOLBAR_Y);
        }
    }

    /**
     * Half-open range of category indexes on one tab page: start is included and end is not.
     */
    private record TabPage(int start, int end) {
    }

    /**
     * Moves to the next space in the menu's list, wrapping at the end. With three spaces and the
     * third active, the next is the first. If the active id is not found, the search starts from
     * index 0, so the second space is chosen. The new space opens with both categories at "all",
     * page 0 and nothing pinned.
     */
    private void cycleSpace() {
        List<CosmicCubeMenu.ClientSpace> spaces = menu.clientSpaces();
        if (spaces.isEmpty()) {
            return;
        }
        int current = 0;
        for (int i = 0; i < spaces.size(); i++) {
            if (spaces.get(i).id().equals(menu.activeSpaceId())) {
                current = i;
                break;
            }
        }
        String next = spaces.get((current + 1) % spaces.size()).id();
        requestView(next, currentFilter(), menu.sortMode(), "all", "all", 0, null, menu.variantSortMode(), 0);
    }

    /**
     * A new sort mode also takes that mode's default direction, resets both categories to "all"
     * and the page to 0, and unpins the item, because the old grouping no longer applies.
     */
    private void cycleViewMode() {
        int current = 0;
        for (int i = 0; i < VIEW_ORDER.length; i++) {
            if (VIEW_ORDER[i] == menu.sortMode()) {
                current = i;
                break;
            }
        }
        CosmicCubeSavedData.SortMode next = VIEW_ORDER[(current + 1) % VIEW_ORDER.length];
        requestView(menu.activeSpaceId(), currentFilter(), next, next.defaultDirection(), "all", "all", 0, null, menu.variantSortMode(), 0);
    }

    /**
     * Does nothing for modes without a direction. Otherwise it asks for the opposite direction
     * from the first entry page, keeping the pinned item and its variant page.
     */
    private void toggleSortDirection() {
        CosmicCubeSavedData.SortMode sortMode = menu.sortMode();
        if (!sortMode.supportsDirection()) {
            return;
        }
        requestView(menu.activeSpaceId(), currentFilter(), sortMode, menu.sortDirection().opposite(), menu.mainCategory(), menu.subCategory(), 0, menu.pinnedItemId(), menu.variantSortMode(), menu.variantPage());
    }

    /**
     * Steps through VariantSortMode in declaration order, wrapping from the last back to the
     * first, and restarts the variant list at its first page.
     */
    private void cycleVariantSort() {
        CosmicCubeSavedData.VariantSortMode[] modes = CosmicCubeSavedData.VariantSortMode.values();
        CosmicCubeSavedData.VariantSortMode next = modes[(menu.variantSortMode().ordinal() + 1) % modes.length];
        requestView(menu.activeSpaceId(), currentFilter(), menu.sortMode(), menu.mainCategory(), menu.subCategory(), menu.page(), menu.pinnedItemId(), next, 0);
    }

    /**
     * Clamps the page between 0 and totalPages - 1. With no pages, max(0, -1) makes the range 0 to
     * 0, so page 0 is requested.
     */
    private void requestEntryPage(int page) {
        requestView(menu.activeSpaceId(), currentFilter(), menu.sortMode(), menu.mainCategory(), menu.subCategory(), Mth.clamp(page, 0, Math.max(0, menu.totalPages() - 1)), menu.pinnedItemId(), menu.variantSortMode(), menu.variantPage());
    }

    private void requestVariantPage(int page) {
        requestView(menu.activeSpaceId(), currentFilter(), menu.sortMode(), menu.mainCategory(), menu.subCategory(), menu.page(), menu.pinnedItemId(), menu.variantSortMode(), Mth.clamp(page, 0, Math.max(0, menu.variantTotalPages() - 1)));
    }

    /**
     * Only works with an empty cursor. It raises the release guard and remembers the item for
     * scroll adjustment, then asks for a default pickup. The number field here is a count, the
     * same field adjustCursorSelection later fills with the scrolled count, and it starts at 1.
     */
    private void pickupEntryToCursor(CosmicCubeMenu.ClientEntry entry) {
        if (!menu.getCarried().isEmpty()) {
            return;
        }
        suppressGridDepositUntilRelease = true;
        rememberCursorSelection(entry.itemId(), "", false);
        sendAction(PacketCosmicCubeAction.Action.PICKUP_DEFAULT, entry.itemId().toString(), "", 1, "");
    }

    /**
     * Like pickupEntryToCursor, but names the pinned item and the variant. It does nothing without
     * a pinned item or with a stack already on the cursor.
     */
    private void pickupVariantToCursor(CosmicCubeMenu.ClientVariant variant) {
        ResourceLocation itemId = menu.pinnedItemId();
        if (itemId == null || !menu.getCarried().isEmpty()) {
            return;
        }
        suppressGridDepositUntilRelease = true;
        rememberCursorSelection(itemId, variant.variantId(), true);
        sendAction(PacketCosmicCubeAction.Action.PICKUP_VARIANT, itemId.toString(), variant.variantId(), 1, "");
    }

    /**
     * A shift-click withdrawal replaces any remembered pickup, so scrolling no longer tries to
     * change a stack that was not picked up from the cube. The number field is -1 here.
     */
    private void quickTransferEntry(CosmicCubeMenu.ClientEntry entry) {
        clearCursorSelection();
        sendAction(PacketCosmicCubeAction.Action.WITHDRAW_DEFAULT, entry.itemId().toString(), "", -1, "");
    }

    private void cycleItemRule(CosmicCubeMenu.ClientEntry entry) {
        sendAction(PacketCosmicCubeAction.Action.CYCLE_ITEM_RULE, entry.itemId().toString(), "", -1, "");
    }

    private void quickTransferVariant(CosmicCubeMenu.ClientVariant variant) {
        ResourceLocation itemId = menu.pinnedItemId();
        if (itemId == null) {
            return;
        }
        clearCursorSelection();
        sendAction(PacketCosmicCubeAction.Action.WITHDRAW_VARIANT, itemId.toString(), variant.variantId(), -1, "");
    }

    /**
     * Deposits when a stack is carried and the mouse is anywhere over the grid's rectangle, empty
     * cells included. The remembered pickup is dropped because the cursor is being emptied.
     */
    private boolean depositCarriedIntoGrid(double mouseX, double mouseY) {
        if (menu.getCarried().isEmpty() || !isInside(mouseX, mouseY, leftPos + gridX(), topPos + GRID_Y, gridWidth(), GRID_ROWS * SLOT_SIZE)) {
            return false;
        }
        clearCursorSelection();
        sendAction(PacketCosmicCubeAction.Action.DEPOSIT_CARRIED, "", "", -1, "");
        return true;
    }

    /**
     * Withdraws the entry or variant under the mouse unless it is the one moved last. It returns
     * true even when it skips, so super does not handle the drag. Moving off every target clears
     * the key, so dragging back onto the same slot withdraws it again.
     */
    private boolean quickTransferHoveredOnce(int mouseX, int mouseY) {
        int entryIndex = hoveredEntryIndex(mouseX, mouseY);
        if (entryIndex >= 0 && entryIndex < menu.clientEntries().size()) {
            CosmicCubeMenu.ClientEntry entry = menu.clientEntries().get(entryIndex);
            String key = transferKey(entry);
            if (key.equals(lastShiftTransferKey)) {
                return true;
            }
            quickTransferEntry(entry);
            lastShiftTransferKey = key;
            return true;
        }
        int variantIndex = hoveredVariantIndex(mouseX, mouseY);
        if (variantsExpanded && variantIndex >= 0 && variantIndex < menu.clientVariants().size() && menu.pinnedItemId() != null) {
            CosmicCubeMenu.ClientVariant variant = menu.clientVariants().get(variantIndex);
            String key = transferKey(variant);
            if (key.equals(lastShiftTransferKey)) {
                return true;
            }
            quickTransferVariant(variant);
            lastShiftTransferKey = key;
            return true;
        }
        lastShiftTransferKey = "";
        return false;
    }

    /**
     * Only works while the cursor holds the same item that was picked up from the cube. Each
     * scroll event moves the count by exactly one, whatever the scroll size, clamped to 1 to the
     * stack limit. With 10 carried, scrolling down sends a pickup for 9. With 64 of a 64 limit,
     * scrolling up is consumed and sends nothing. Items that do not stack return false, so
     * scrolling pages the grid instead.
     */
    private boolean adjustCursorSelection(double scrollY) {
        if (cursorSelectionItemId == null) {
            return false;
        }
        ItemStack carried = menu.getCarried();
        if (carried.isEmpty()) {
            // An empty cursor or a different carried item means the pickup is over, so the
            // selection is dropped and the scroll goes on to paging.
            clearCursorSelection();
            return false;
        }
        ResourceLocation carriedId = BuiltInRegistries.ITEM.getKey(carried.getItem());
        if (!carriedId.equals(cursorSelectionItemId)) {
            clearCursorSelection();
            return false;
        }
        int maxStackSize = carried.getMaxStackSize();
        if (maxStackSize <= 1) {
            return false;
        }
        int delta = scrollY > 0.0 ? 1 : -1;
        int targetCount = Mth.clamp(carried.getCount() + delta, 1, maxStackSize);
        if (targetCount == carried.getCount()) {
            return true;
        }
        PacketCosmicCubeAction.Action action = cursorSelectionVariant ? PacketCosmicCubeAction.Action.PICKUP_VARIANT : PacketCosmicCubeAction.Action.PICKUP_DEFAULT;
        sendAction(action, cursorSelectionItemId.toString(), cursorSelectionVariantId, targetCount, "");
        return true;
    }

    private void rememberCursorSelection(ResourceLocation itemId, String variantId, boolean variant) {
        cursorSelectionItemId = itemId;
        cursorSelectionVariantId = variantId == null ? "" : variantId;
        cursorSelectionVariant = variant;
    }

    private void clearCursorSelection() {
        cursorSelectionItemId = null;
        cursorSelectionVariantId = "";
        cursorSelectionVariant = false;
    }

    /**
     * The "entry:" and "variant:" prefixes keep an item id from matching a variant id that has the
     * same text.
     */
    private static String transferKey(CosmicCubeMenu.ClientEntry entry) {
        return "entry:" + entry.itemId();
    }

    private static String transferKey(CosmicCubeMenu.ClientVariant variant) {
        return "variant:" + variant.variantId();
    }

    /**
     * Shortened form for every request that keeps the menu's current sort direction.
     */
    private void requestView(String spaceId, String filter, CosmicCubeSavedData.SortMode sortMode, String mainCategory, String subCategory, int page, ResourceLocation pinnedItemId, CosmicCubeSavedData.VariantSortMode variantSortMode, int variantPage) {
        requestView(spaceId, filter, sortMode, menu.sortDirection(), mainCategory, subCategory, page, pinnedItemId, variantSortMode, variantPage);
    }

    private void requestView(String spaceId, String filter, CosmicCubeSavedData.SortMode sortMode, CosmicCubeSavedData.SortDirection sortDirection, String mainCategory, String subCategory, int page, ResourceLocation pinnedItemId, CosmicCubeSavedData.VariantSortMode variantSortMode, int variantPage) {
        // The direction is passed through SortDirection.safeFor for the chosen mode before
        // sending. Null space, filter, category and pinned values become the active space, "",
        // "all" and "", so the packet never holds nulls. Every request also carries the current
        // page size.
        CosmicCubeSavedData.SortDirection safeDirection = CosmicCubeSavedData.SortDirection.safeFor(sortMode, sortDirection);
        PacketDistributor.sendToServer(new PacketCosmicCubeRequest(
                menu.containerId,
                spaceId == null ? menu.activeSpaceId() : spaceId,
                filter == null ? "" : filter,
                sortMode.name(),
                safeDirection.name(),
                mainCategory == null ? "all" : mainCategory,
                subCategory == null ? "all" : subCategory,
                page,
                pinnedItemId == null ? "" : pinnedItemId.toString(),
                variantSortMode.name(),
                variantPage,
                currentPageSize()
        ));
    }

    /**
     * Sends one action for the screen's container id. A null text is sent as "". The other
     * arguments go as given, with "" and -1 used by callers when a field does not apply.
     */
    private void sendAction(PacketCosmicCubeAction.Action action, String itemId, String variantId, int slotIndex, String text) {
        PacketDistributor.sendToServer(new PacketCosmicCubeAction(
                menu.containerId,
                action,
                itemId,
                variantId,
                slotIndex,
                text == null ? "" : text
        ));
    }

    /**
     * Prefers the search box's live text, which may be ahead of the menu's filter while the server
     * has not answered yet.
     */
    private String currentFilter() {
        return searchBox == null ? menu.filter() : searchBox.getValue();
    }

    /**
     * Names longer than 12 characters are cut by shorten to 11 characters plus "...".
     */
    private Component spaceLabel() {
        for (CosmicCubeMenu.ClientSpace space : menu.clientSpaces()) {
            if (space.id().equals(menu.activeSpaceId())) {
                return Component.literal(shorten(space.name(), 12));
            }
        }
        return Component.translatable("screen.yetrealm.cosmic_cube.personal_space");
    }

    /**
     * Builds translation keys from the lower-cased enum name, so each sort mode, direction and
     * variant sort mode needs a matching key under these prefixes.
     */
    private Component viewLabel() {
        return Component.translatable("screen.yetrealm.cosmic_cube.sort." + menu.sortMode().name().toLowerCase(Locale.ROOT));
    }

    private Component sortDirectionButtonLabel() {
        return Component.translatable("screen.yetrealm.cosmic_cube.sort_direction." + menu.sortDirection().name().toLowerCase(Locale.ROOT) + ".short");
    }

    private Component sortDirectionLabel() {
        return Component.translatable("screen.yetrealm.cosmic_cube.sort_direction." + menu.sortDirection().name().toLowerCase(Locale.ROOT));
    }

    private Component variantSortLabel() {
        return Component.translatable("screen.yetrealm.cosmic_cube.variant_sort." + menu.variantSortMode().name().toLowerCase(Locale.ROOT));
    }

    /**
     * The automation mode string from the menu is appended to the key as it is.
     */
    private Component autoAbsorbLabel() {
        return Component.translatable("screen.yetrealm.cosmic_cube.auto_mode." + menu.currentCubeAutomationMode());
    }

    private Component autoModeDetail() {
        return Component.translatable("screen.yetrealm.cosmic_cube.auto_mode.detail." + menu.currentCubeAutomationMode());
    }

    private Component sortTooltip() {
        return Component.translatable("screen.yetrealm.cosmic_cube.action.sort.tooltip", viewLabel());
    }

    private Component sortDirectionTooltip() {
        return Component.translatable("screen.yetrealm.cosmic_cube.action.sort_direction.tooltip", sortDirectionLabel());
    }

    private Component variantSortTooltip() {
        return Component.translatable("screen.yetrealm.cosmic_cube.action.variant_sort.tooltip", variantSortLabel());
    }

    private Component variantsTooltip() {
        return menu.pinnedItemId() == null
                ? Component.translatable("screen.yetrealm.cosmic_cube.action.variants.empty.tooltip")
                : Component.translatable("screen.yetrealm.cosmic_cube.action.variants.tooltip");
    }

    private Component autoModeTooltip() {
        return Component.translatable("screen.yetrealm.cosmic_cube.action.auto.tooltip", autoAbsorbLabel(), autoModeDetail());
    }

    /**
     * Categories say whether their label is a translation key or plain text to show as it is.
     */
    private Component categoryLabel(CosmicCubeMenu.ClientCategory category) {
        return category.translatable() ? Component.translatable(category.label()) : Component.literal(category.label());
    }

    /**
     * Puts durability and enchantment details on one line with two spaces between them, or shows
     * either alone. When neither applies, the plain-variant text is used.
     */
    private String variantDetail(ItemStack stack) {
        String durability = durabilityText(stack);
        String enchantments = enchantmentText(stack);
        if (!durability.isBlank() && !enchantments.isBlank()) {
            return durability + "  " + enchantments;
        }
        if (!durability.isBlank()) {
            return durability;
        }
        if (!enchantments.isBlank()) {
            return enchantments;
        }
        return Component.translatable("screen.yetrealm.cosmic_cube.variant_plain").getString();
    }

    /**
     * Shows remaining durability as a rounded percentage kept within 0 to 100. With a maximum of
     * 250 and 50 damage, 200 remain, which is 80%. Items that do not take damage give "", and a
     * maximum of 0 or less counts as 100%.
     */
    private static String durabilityText(ItemStack stack) {
        if (!stack.isDamageableItem()) {
            return "";
        }
        int remaining = Math.max(0, stack.getMaxDamage() - stack.getDamageValue());
        int percent = stack.getMaxDamage() <= 0 ? 100 : Mth.clamp((int) Math.round(remaining * 100.0D / stack.getMaxDamage()), 0, 100);
        return Component.translatable("screen.yetrealm.cosmic_cube.variant_durability", percent).getString();
    }

    /**
     * Adds up the levels of both applied and stored enchantments, so levels 3 and 2 give 5. A
     * total of 0 gives "", which leaves the detail out.
     */
    private static String enchantmentText(ItemStack stack) {
        int total = enchantmentPower(stack.get(DataComponents.ENCHANTMENTS)) + enchantmentPower(stack.get(DataComponents.STORED_ENCHANTMENTS));
        if (total <= 0) {
            return "";
        }
        return Component.translatable("screen.yetrealm.cosmic_cube.variant_enchant", total).getString();
    }

    /**
     * A missing or empty component counts as 0. Otherwise the levels of all entries are added up.
     */
    private static int enchantmentPower(ItemEnchantments enchantments) {
        if (enchantments == null || enchantments.isEmpty()) {
            return 0;
        }
        int total = 0;
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
            total += entry.getIntValue();
        }
        return total;
    }

    /**
     * Left and top edges count as inside, right and bottom edges do not.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Keeps "auto", "block" and "void" and turns anything else, null included, into "default".
     * Marker colours, letters and tooltip keys therefore only ever see these four values.
     */
    private static String normalizedRuleMode(String ruleMode) {
        return "auto".equals(ruleMode) || "block".equals(ruleMode) || "void".equals(ruleMode) ? ruleMode : "default";
    }

    private static int ruleColor(String ruleMode) {
        return switch (ruleMode) {
            case "auto" -> 0xFF40C978;
            case "block" -> 0xFFE05A5A;
            case "void" -> 0xFF9868FF;
            default -> 0xFF8A95A8;
        };
    }

    private static String ruleGlyph(String ruleMode) {
        return switch (ruleMode) {
            case "auto" -> "A";
            case "block" -> "X";
            case "void" -> "V";
            default -> "";
        };
    }

    /**
     * Returns the text unchanged if it fits. Otherwise it keeps as much as fits in the width less
     * the width of "...", then adds "...". The result may be wider than maxWidth when maxWidth is
     * smaller than "..." itself.
     */
    private String trim(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("..."))) + "...";
    }

    /**
     * Cuts by character count, not by pixel width. A 16-character name with a limit of 12 keeps 11
     * characters plus "...", so the result can be 2 characters longer than the limit.
     */
    private static String shorten(String text, int maxLength) {
        if (text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, Math.max(0, maxLength - 1)) + "...";
    }

    /**
     * Slot overlay text, rounded down: 1500 shows "1K" and 999 shows "999". Counts of 1 or less
     * show nothing, so a single item carries no number.
     */
    private static String formatCount(long count) {
        if (count >= 1_000_000_000L) {
            return count / 1_000_000_000L + "B";
        }
        if (count >= 1_000_000L) {
            return count / 1_000_000L + "M";
        }
        if (count >= 1_000L) {
            return count / 1_000L + "K";
        }
        return count <= 1 ? "" : Long.toString(count);
    }

    /**
     * Used in tooltips and the variant list. It has no billions step, so 2,500,000,000 shows as
     * "2500M", and small counts including 1 are shown in full.
     */
    private static String formatLongCompact(long count) {
        if (count >= 1_000_000L) {
            return count / 1_000_000L + "M";
        }
        if (count >= 1_000L) {
            return count / 1_000L + "K";
        }
        return Long.toString(count);
    }

    private static int cosmicButtonFill(boolean active, boolean hoveredOrFocused) {
        if (!active) {
            return 0xFFA0A0A0;
        }
        return hoveredOrFocused ? 0xFFE8E8E8 : 0xFFD0D0D0;
    }

    private static int cosmicButtonInk(boolean active) {
        return active ? 0xFF2F2F2F : 0xFF666666;
    }

    /**
     * Layers a 1-pixel black border, the fill, a highlight along the top and left, and a shadow
     * along the bottom and right. Inactive buttons get dimmer highlight and shadow colours.
     */
    private static void drawCosmicButtonFrame(GuiGraphics guiGraphics, int x, int y, int width, int height, int fill, boolean active) {
        int highlight = active ? 0xFFFFFFFF : 0xFFC0C0C0;
        int shadow = active ? 0xFF555555 : 0xFF707070;
        guiGraphics.fill(x, y, x + width, y + height, 0xFF000000);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 2, highlight);
        guiGraphics.fill(x + 1, y + 1, x + 2, y + height - 1, highlight);
        guiGraphics.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, shadow);
        guiGraphics.fill(x + width - 2, y + 1, x + width - 1, y + height - 1, shadow);
    }

    /**
     * Picks which pixel drawing an IconButton shows. Each constant has exactly one case in
     * drawIcon.
     */
    private enum CosmicIcon {
        DEPOSIT_ALL,
        MATCHING,
        AUTO,
        SORT,
        VARIANTS,
        NEW_SPACE,
        INVITE,
        REMOVE,
        VARIANT_SORT
    }

    /**
     * Not static because it needs the screen's font to measure and centre its label.
     */
    private final class PixelTextButton extends AbstractButton {
        private final Runnable onPress;

        private PixelTextButton(int x, int y, int width, int height, Component message, Runnable onPress) {
            super(x, y, width, height, message);
            this.onPress = onPress;
        }

        @Override
        public void onPress() {
            onPress.run();
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
            this.defaultButtonNarrationText(narrationElementOutput);
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int x = this.getX();
            int y = this.getY();
            int width = this.getWidth();
            int height = this.getHeight();
            // Fill, border and text colour follow the same active and hover rules as the icon
            // buttons and the tab arrows, so all controls match.
            CosmicCubeScreen.drawCosmicButtonFrame(guiGraphics, x, y, width, height, cosmicButtonFill(this.active, isHoveredOrFocused()), this.active);
            Component message = this.getMessage();
            int textWidth = font.width(message);
            int textX = x + (width - textWidth) / 2;
            int textY = y + (height - font.lineHeight) / 2;
            guiGraphics.drawString(font, message, textX, textY, cosmicButtonInk(this.active), false);
        }
    }

    /**
     * A square toolbar button with no text. It draws its symbol from filled rectangles and keeps a
     * tooltip that can be replaced as the menu's state changes.
     */
    private static final class IconButton extends AbstractButton {
        private final CosmicIcon icon;
        private final Runnable onPress;

        private IconButton(int x, int y, CosmicIcon icon, Component tooltip, Runnable onPress) {
            super(x, y, ICON_BUTTON_SIZE, ICON_BUTTON_SIZE, Component.empty());
            this.icon = icon;
            this.onPress = onPress;
            // The button's message is empty, so the tooltip is the only text it carries.
            setTooltipText(tooltip);
        }

        private void setTooltipText(Component tooltip) {
            setTooltip(Tooltip.create(tooltip));
        }

        @Override
        public void onPress() {
            onPress.run();
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
            this.defaultButtonNarrationText(narrationElementOutput);
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int x = this.getX();
            int y = this.getY();
            int width = this.getWidth();
            int height = this.getHeight();
            drawCosmicButtonFrame(guiGraphics, x, y, width, height, cosmicButtonFill(this.active, isHoveredOrFocused()), this.active);
            drawIcon(guiGraphics, x, y, cosmicButtonInk(this.active));
        }

        /**
         * Each drawing fills rectangles at fixed offsets inside the 14-pixel button, in the ink
         * colour, which follows whether the button is active.
         */
        private void drawIcon(GuiGraphics guiGraphics, int x, int y, int ink) {
            switch (icon) {
                case DEPOSIT_ALL -> drawDepositAll(guiGraphics, x, y, ink);
                case MATCHING -> drawMatching(guiGraphics, x, y, ink);
                case AUTO -> drawAuto(guiGraphics, x, y, ink);
                case SORT -> drawSort(guiGraphics, x, y, ink);
                case VARIANTS -> drawVariants(guiGraphics, x, y, ink);
                case NEW_SPACE -> drawNewSpace(guiGraphics, x, y, ink);
                case INVITE -> drawInvite(guiGraphics, x, y, ink);
                case REMOVE -> drawRemove(guiGraphics, x, y, ink);
                case VARIANT_SORT -> drawVariantSort(guiGraphics, x, y, ink);
            }
        }

        private static void drawDepositAll(GuiGraphics guiGraphics, int x, int y, int ink) {
            guiGraphics.fill(x + 3, y + 8, x + 11, y + 10, ink);
            guiGraphics.fill(x + 4, y + 10, x + 10, y + 11, ink);
            guiGraphics.fill(x + 6, y + 3, x + 8, y + 8, ink);
            guiGraphics.fill(x + 4, y + 6, x + 10, y + 7, ink);
        }

        private static void drawMatching(GuiGraphics guiGraphics, int x, int y, int ink) {
            guiGraphics.fill(x + 3, y + 3, x + 7, y + 7, ink);
            guiGraphics.fill(x + 8, y + 3, x + 11, y + 6, ink);
            guiGraphics.fill(x + 3, y + 8, x + 6, y + 11, ink);
            guiGraphics.fill(x + 8, y + 8, x + 11, y + 11, ink);
        }

        private static void drawAuto(GuiGraphics guiGraphics, int x, int y, int ink) {
            guiGraphics.fill(x + 4, y + 3, x + 10, y + 4, ink);
            guiGraphics.fill(x + 3, y + 4, x + 5, y + 8, ink);
            guiGraphics.fill(x + 9, y + 4, x + 11, y + 8, ink);
            guiGraphics.fill(x + 4, y + 8, x + 10, y + 9, ink);
            guiGraphics.fill(x + 6, y + 5, x + 8, y + 7, ink);
            guiGraphics.fill(x + 6, y + 10, x + 8, y + 12, ink);
        }

        private static void drawSort(GuiGraphics guiGraphics, int x, int y, int ink) {
            guiGraphics.fill(x + 3, y + 4, x + 11, y + 5, ink);
            guiGraphics.fill(x + 3, y + 7, x + 9, y + 8, ink);
            guiGraphics.fill(x + 3, y + 10, x + 7, y + 11, ink);
        }

        private static void drawVariants(GuiGraphics guiGraphics, int x, int y, int ink) {
            guiGraphics.fill(x + 3, y + 3, x + 8, y + 8, ink);
            guiGraphics.fill(x + 6, y + 6, x + 11, y + 11, ink);
            // This inner square is drawn in a fixed colour, not in the ink colour, so it stays the
            // same whether the button is active or not.
            guiGraphics.fill(x + 7, y + 7, x + 10, y + 10, 0xFFD0D0D0);
        }

        private static void drawNewSpace(GuiGraphics guiGraphics, int x, int y, int ink) {
            guiGraphics.fill(x + 3, y + 4, x + 8, y + 10, ink);
            guiGraphics.fill(x + 4, y + 3, x + 9, y + 4, ink);
            guiGraphics.fill(x + 8, y + 7, x + 12, y + 8, ink);
            guiGraphics.fill(x + 10, y + 5, x + 11, y + 10, ink);
        }

        private static void drawInvite(GuiGraphics guiGraphics, int x, int y, int ink) {
            guiGraphics.fill(x + 3, y + 3, x + 7, y + 7, ink);
            guiGraphics.fill(x + 2, y + 8, x + 8, y + 11, ink);
            guiGraphics.fill(x + 9, y + 5, x + 10, y + 11, ink);
            guiGraphics.fill(x + 7, y + 7, x + 12, y + 9, ink);
        }

        private static void drawRemove(GuiGraphics guiGraphics, int x, int y, int ink) {
            guiGraphics.fill(x + 3, y + 3, x + 7, y + 7, ink);
            guiGraphics.fill(x + 2, y + 8, x + 8, y + 11, ink);
            guiGraphics.fill(x + 8, y + 7, x + 12, y + 9, ink);
        }

        private static void drawVariantSort(GuiGraphics guiGraphics, int x, int y, int ink) {
            guiGraphics.fill(x + 3, y + 3, x + 7, y + 7, ink);
            guiGraphics.fill(x + 8, y + 4, x + 11, y + 5, ink);
            guiGraphics.fill(x + 8, y + 7, x + 10, y + 8, ink);
            guiGraphics.fill(x + 3, y + 9, x + 11, y + 10, ink);
        }
    }
}
