/*
 * Client screen that shows the menu's list of filter block ids and lets the player add or remove
 * entries; each change is sent to the server as a packet, and the screen itself never edits the
 * list. An entry can be added by clicking the plus slot while carrying a block item, or by typing
 * in the search box and pressing Enter or the Add button, which picks the first id-sorted registry
 * match not already listed. The list shows three rows at a time from scrollOffset, which is
 * clamped against the current entry count wherever it is read, and afterServerSync re-clamps the
 * stored value. Drawing, click hit-testing and tooltips each recompute the same row geometry from
 * the shared layout constants, so those calculations must change together.
 */
package net.solvolin.yetrealm.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.solvolin.yetrealm.network.packet.PacketMiningTntFilterAction;
import net.solvolin.yetrealm.storage.MiningTntFilterSavedData;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

public class MiningTntFilterScreen extends AbstractContainerScreen<MiningTntFilterMenu> {
    /**
     * The vanilla 54-slot chest texture is reused: its top part supplies the frame and the slot
     * sprite, and the strip from v=126 supplies the player inventory.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");
    /**
     * The panel fills the top 106 pixels and the 96-pixel inventory strip sits below it, giving
     * 106 + 96 = 202, the imageHeight set in the constructor.
     */
    private static final int TOP_PANEL_HEIGHT = 106;
    private static final int PANEL_BACKGROUND = 0xFFC6C6C6;
    private static final int VANILLA_BLACK = 0xFF000000;
    private static final int VANILLA_HIGHLIGHT = 0xFFFFFFFF;
    private static final int VANILLA_SHADOW = 0xFF555555;
    private static final int VANILLA_SLOT_SHADOW = 0xFF373737;
    private static final int TEXT_MUTED = 0xFF606060;
    private static final int TEXT_PRIMARY = 0xFF404040;
    private static final int ROW_HEIGHT = 18;
    private static final int LIST_VISIBLE_ROWS = 3;
    private static final int LIST_X = 8;
    private static final int LIST_Y = 43;
    private static final int LIST_WIDTH = 160;
    /**
     * 18 * 3 = 54 pixels, so the list spans y 43 to 97 inside the screen, above the inventory
     * label at 109.
     */
    private static final int LIST_HEIGHT = ROW_HEIGHT * LIST_VISIBLE_ROWS;
    /**
     * The drop slot covers x 151 to 169 of the 176-wide image, on the same row as the search box
     * and Add button because all three use DROP_Y.
     */
    private static final int DROP_X = 151;
    private static final int DROP_Y = 18;
    private static final int DROP_SIZE = 18;

    private EditBox searchBox;
    private Button addButton;
    /**
     * Index of the first visible entry. The list can shrink after a server update and leave this
     * value too large, so every reader clamps it to maxScroll first.
     */
    private int scrollOffset;

    public MiningTntFilterScreen(MiningTntFilterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 202;
        // Puts the inventory label just below the 106-pixel top panel.
        this.inventoryLabelY = 109;
    }

    @Override
    protected void init() {
        super.init();
        // The box is 94 wide, so it spans x 8 to 102; the Add button starts at 106 and ends at
        // 144, leaving room for the drop slot at 151.
        this.searchBox = this.addRenderableWidget(new EditBox(this.font, this.leftPos + LIST_X, this.topPos + DROP_Y, 94, 18, Component.translatable("screen.yetrealm.mining_tnt_filter.search")));
        this.searchBox.setMaxLength(80);
        this.searchBox.setHint(Component.translatable("screen.yetrealm.mining_tnt_filter.search"));
        // The button is one pixel higher and two pixels taller than the 18-pixel box, so the two
        // stay centred on the same row.
        this.addButton = this.addRenderableWidget(Button.builder(Component.translatable("screen.yetrealm.mining_tnt_filter.add"), button -> this.addFirstSearchResult())
                .bounds(this.leftPos + 106, this.topPos + DROP_Y - 1, 38, 20)
                .build());
    }

    public void afterServerSync() {
        // Example: six entries scrolled to offset 3, then two are removed, so maxScroll drops to 1
        // and the offset becomes 1 instead of leaving blank rows.
        this.scrollOffset = Mth.clamp(this.scrollOffset, 0, this.maxScroll());
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        drawTopPanel(guiGraphics, x, y, this.imageWidth);
        // Source v=126 with height 96 is the player inventory part of the chest texture, drawn
        // directly under the custom panel.
        guiGraphics.blit(TEXTURE, x, y + TOP_PANEL_HEIGHT, 0, 126, this.imageWidth, 96);
        drawSlot(guiGraphics, x + DROP_X, y + DROP_Y, this.isMouseOverDropTarget(mouseX, mouseY));
        drawList(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, this.title, 10, 8, TEXT_PRIMARY, false);
        guiGraphics.drawString(this.font, this.playerInventoryTitle, 29, this.inventoryLabelY, TEXT_MUTED, false);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after super.render so they sit on top of the widgets and slots; the
        // slot tooltip comes first, then the drop and remove hints.
        this.renderTooltip(guiGraphics, mouseX, mouseY);
        this.renderHoverText(guiGraphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The drop slot is checked before the list and before super, so a click there never
        // reaches slot handling. It returns true even when the carried stack gives no block id,
        // which swallows the click; the carried stack stays in hand and only its id is sent.
        if (button == 0 && this.isMouseOverDropTarget(mouseX, mouseY)) {
            ItemStack carried = this.menu.getCarried();
            MiningTntFilterSavedData.blockIdFromStack(carried).ifPresent(this::sendAdd);
            return true;
        }

        // Only the x buttons of the visible rows count; a click elsewhere on a row falls through
        // to super.
        ResourceLocation removeTarget = this.removeTargetAt(mouseX, mouseY);
        if (button == 0 && removeTarget != null) {
            this.sendRemove(removeTarget);
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (isInside(this.leftPos + LIST_X, this.topPos + LIST_Y, LIST_WIDTH, LIST_HEIGHT, mouseX, mouseY)) {
            // signum makes each wheel step move exactly one row whatever its size, and scrolling
            // up (positive) lowers the offset: offset 2 with scrollY +1.5 becomes 1.
            this.scrollOffset = Mth.clamp(this.scrollOffset - (int) Math.signum(scrollY), 0, this.maxScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 257 and 335 are the GLFW codes for Enter and keypad Enter, which act like the Add button
        // while the box has focus.
        if (this.searchBox != null && this.searchBox.isFocused() && (keyCode == 257 || keyCode == 335)) {
            this.addFirstSearchResult();
            return true;
        }
        // 256 is Escape, which still closes the screen. Other keys stay with the focused box.
        if (keyCode != 256 && this.searchBox != null && (this.searchBox.keyPressed(keyCode, scanCode, modifiers) || this.searchBox.canConsumeInput())) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void addFirstSearchResult() {
        // An empty query gives an empty list, so nothing is sent.
        this.findSearchResults().stream().findFirst().ifPresent(this::sendAdd);
    }

    private List<ResourceLocation> findSearchResults() {
        // The query is trimmed and lower-cased so "  Stone " and "stone" match the same blocks.
        String query = this.searchBox == null ? "" : this.searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            return List.of();
        }

        List<ResourceLocation> results = new ArrayList<>();
        // Every registered block is scanned on each call; this runs only on Enter or Add, not
        // while drawing.
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
            // Invalid ids and ids already in the list are dropped, so the first result is always a
            // new entry.
            if (!MiningTntFilterSavedData.isValidFilterBlock(blockId) || this.menu.filterEntries().contains(blockId)) {
                continue;
            }

            ItemStack sample = new ItemStack(block.asItem());
            String displayName = sample.getHoverName().getString().toLowerCase(Locale.ROOT);
            String fullId = blockId.toString().toLowerCase(Locale.ROOT);
            String path = blockId.getPath().toLowerCase(Locale.ROOT);
            // A block matches on any one of three lower-cased strings: the display name in the
            // client's language, the full id such as "minecraft:stone", or the path alone.
            // "minecraft:" therefore matches every block in that namespace.
            if (displayName.contains(query) || fullId.contains(query) || path.contains(query)) {
                results.add(blockId);
            }
        }

        // Sorting by the full id makes the Add choice deterministic: for "stone",
        // "minecraft:blackstone" sorts before "minecraft:stone", so it is picked first when both
        // are eligible.
        results.sort(Comparator.comparing(ResourceLocation::toString));

        return results;
    }

    private void drawList(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = this.leftPos + LIST_X;
        int y = this.topPos + LIST_Y;
        // The frame sits one pixel outside the list area on every side.
        drawInsetFrame(guiGraphics, x - 1, y - 1, LIST_WIDTH + 2, LIST_HEIGHT + 2, PANEL_BACKGROUND);

        List<ResourceLocation> entries = this.menu.filterEntries();
        if (entries.isEmpty()) {
            // Returning here also skips the scrollbar, which only matters when entries exceed
            // three.
            guiGraphics.drawCenteredString(this.font, Component.translatable("screen.yetrealm.mining_tnt_filter.empty"), x + LIST_WIDTH / 2, y + (LIST_HEIGHT / 2) - 2, TEXT_MUTED);
            return;
        }

        int first = Mth.clamp(this.scrollOffset, 0, this.maxScroll());
        // last is exclusive: with five entries and first = 2, rows 2, 3 and 4 are drawn.
        int last = Math.min(entries.size(), first + LIST_VISIBLE_ROWS);
        for (int i = first; i < last; i++) {
                ResourceLocation blockId = entries.get(i);
                int row = i - first;
                int rowY = y + row * ROW_HEIGHT;
                boolean hovered = isInside(x, rowY, LIST_WIDTH, ROW_HEIGHT, mouseX, mouseY);
                // The row fill is inset one pixel on each side, so neighbouring rows show a gap.
                guiGraphics.fill(x + 1, rowY + 1, x + LIST_WIDTH - 1, rowY + ROW_HEIGHT - 1, hovered ? 0xFFE8E8E8 : 0xFFD8D8D8);

                ItemStack sample = itemStackFor(blockId);
                guiGraphics.renderItem(sample, x + 2, rowY + 1);

                Component name = sample.getHoverName();
                guiGraphics.drawString(this.font, name, x + 23, rowY + 5, TEXT_PRIMARY, false);

                // These offsets (16 from the right edge, 3 down, 12 square) must match
                // removeTargetAt, or clicks will miss the drawn button.
                int removeX = x + LIST_WIDTH - 16;
                int removeY = rowY + 3;
                boolean removeHovered = isInside(removeX, removeY, 12, 12, mouseX, mouseY);
                drawRaisedFrame(guiGraphics, removeX, removeY, 12, 12, removeHovered ? VANILLA_HIGHLIGHT : PANEL_BACKGROUND);
                guiGraphics.drawCenteredString(this.font, "x", removeX + 6, removeY + 2, removeHovered ? 0xFFA00000 : TEXT_PRIMARY);
        }

        if (entries.size() > LIST_VISIBLE_ROWS) {
            int trackX = x + LIST_WIDTH - 4;
            // The thumb scales with the visible share of the list, with a floor of 8: six entries
            // give 54 * 3 / 6 = 27 and 27 pixels of travel, so offset 3 of maxScroll 3 puts it 27
            // pixels down; thirty entries give 5, raised to 8.
            int thumbHeight = Math.max(8, LIST_HEIGHT * LIST_VISIBLE_ROWS / entries.size());
            int thumbTravel = LIST_HEIGHT - thumbHeight;
            int thumbY = y + (this.maxScroll() == 0 ? 0 : thumbTravel * this.scrollOffset / this.maxScroll());
            guiGraphics.fill(trackX, y + 2, trackX + 2, y + LIST_HEIGHT - 2, 0xFF777777);
            guiGraphics.fill(trackX, thumbY + 2, trackX + 2, thumbY + thumbHeight - 2, VANILLA_HIGHLIGHT);
        }
    }

    private void drawSlot(GuiGraphics guiGraphics, int x, int y, boolean highlighted) {
        // Source (7, 17) is the first 18-pixel slot sprite of the chest texture.
        guiGraphics.blit(TEXTURE, x, y, 7, 17, DROP_SIZE, DROP_SIZE);
        if (highlighted) {
            guiGraphics.fill(x + 1, y + 1, x + DROP_SIZE - 1, y + DROP_SIZE - 1, 0xFFECECEC);
        }
        guiGraphics.drawCenteredString(this.font, "+", x + 9, y + 5, highlighted ? 0xFF2E7D32 : TEXT_PRIMARY);
    }

    private static void drawTopPanel(GuiGraphics guiGraphics, int x, int y, int width) {
        // The texture is drawn first and its interior is filled over from (3, 4) to the panel
        // bottom, keeping the textured top and side borders while the inventory strip continues
        // below.
        guiGraphics.blit(TEXTURE, x, y, 0, 0, width, TOP_PANEL_HEIGHT);
        guiGraphics.fill(x + 3, y + 4, x + width - 3, y + TOP_PANEL_HEIGHT, PANEL_BACKGROUND);
    }

    /**
     * Dark top and left edges with light bottom and right edges make the area look sunk into the
     * panel.
     */
    private static void drawInsetFrame(GuiGraphics guiGraphics, int x, int y, int width, int height, int fill) {
        guiGraphics.fill(x, y, x + width, y + height, fill);
        guiGraphics.fill(x, y, x + width, y + 1, VANILLA_SLOT_SHADOW);
        guiGraphics.fill(x, y, x + 1, y + height, VANILLA_SLOT_SHADOW);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
        guiGraphics.fill(x + width - 1, y + 1, x + width, y + height, VANILLA_HIGHLIGHT);
        guiGraphics.fill(x + 1, y + height - 1, x + width, y + height, VANILLA_HIGHLIGHT);
    }

    /**
     * A black outline with light inner top-left and dark inner bottom-right edges makes the button
     * look raised.
     */
    private static void drawRaisedFrame(GuiGraphics guiGraphics, int x, int y, int width, int height, int fill) {
        guiGraphics.fill(x, y, x + width, y + height, VANILLA_BLACK);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 2, VANILLA_HIGHLIGHT);
        guiGraphics.fill(x + 1, y + 1, x + 2, y + height - 1, VANILLA_HIGHLIGHT);
        guiGraphics.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, VANILLA_SHADOW);
        guiGraphics.fill(x + width - 2, y + 1, x + width - 1, y + height - 1, VANILLA_SHADOW);
    }

    private void renderHoverText(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (this.isMouseOverDropTarget(mouseX, mouseY)) {
            guiGraphics.renderTooltip(this.font, Component.translatable("screen.yetrealm.mining_tnt_filter.drop_tooltip"), mouseX, mouseY);
            // Returning keeps the drop hint and the remove hint from showing together.
            return;
        }

        ResourceLocation removeTarget = this.removeTargetAt(mouseX, mouseY);
        if (removeTarget != null) {
            guiGraphics.renderTooltip(this.font, Component.translatable("screen.yetrealm.mining_tnt_filter.remove"), mouseX, mouseY);
        }
    }

    /**
     * Repeats the drawList row layout to find which visible entry's x button is under the mouse,
     * or null when none is.
     */
    private ResourceLocation removeTargetAt(double mouseX, double mouseY) {
        int x = this.leftPos + LIST_X;
        int y = this.topPos + LIST_Y;
        List<ResourceLocation> entries = this.menu.filterEntries();
        int first = Mth.clamp(this.scrollOffset, 0, this.maxScroll());
        int last = Math.min(entries.size(), first + LIST_VISIBLE_ROWS);
        for (int i = first; i < last; i++) {
            int rowY = y + (i - first) * ROW_HEIGHT;
            int removeX = x + LIST_WIDTH - 16;
            int removeY = rowY + 3;
            if (isInside(removeX, removeY, 12, 12, mouseX, mouseY)) {
                return entries.get(i);
            }
        }
        return null;
    }

    private boolean isMouseOverDropTarget(double mouseX, double mouseY) {
        return isInside(this.leftPos + DROP_X, this.topPos + DROP_Y, DROP_SIZE, DROP_SIZE, mouseX, mouseY);
    }

    private int maxScroll() {
        // Five entries give 5 - 3 = 2; three or fewer give 0, so no scrolling happens.
        return Math.max(0, this.menu.filterEntries().size() - LIST_VISIBLE_ROWS);
    }

    private static boolean isInside(int x, int y, int width, int height, double mouseX, double mouseY) {
        // Bounds are half-open: a point on the right or bottom edge counts as outside, so touching
        // areas never both match.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Gives ItemStack.EMPTY when the id has no registered block or the block's item is not a
     * BlockItem.
     */
    private static ItemStack itemStackFor(ResourceLocation blockId) {
        return BuiltInRegistries.BLOCK.getOptional(blockId)
                .map(Block::asItem)
                .filter(item -> item instanceof BlockItem)
                .map(ItemStack::new)
                .orElse(ItemStack.EMPTY);
    }

    private void sendAdd(ResourceLocation blockId) {
        // The container id is sent with the action so the server can match it to this open menu.
        PacketDistributor.sendToServer(new PacketMiningTntFilterAction(this.menu.containerId, PacketMiningTntFilterAction.Action.ADD, blockId));
    }

    private void sendRemove(ResourceLocation blockId) {
        PacketDistributor.sendToServer(new PacketMiningTntFilterAction(this.menu.containerId, PacketMiningTntFilterAction.Action.REMOVE, blockId));
    }
}
