/*
 * Provides a scrollable editor for the number of added slots per curio slot type, with one card
 * per slot type holding a minus button, a 0 to 100 slider and a plus button. All edits go to a
 * copy of the given settings. Done or the close key copies the counts back into the original and
 * runs the apply callback, while Cancel only returns to the parent screen. init lays out a one- or
 * two-column grid and sizes the window of visible rows; updateSlotCards then places or hides the
 * card widgets for the current first row, which the mouse wheel and the hand-drawn scrollbar
 * change. In read-only mode the controls are shown but inactive, and Done just returns.
 */
package net.solvolin.yetrealm.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.solvolin.yetrealm.world.WorldDifficultySettings;
import net.solvolin.yetrealm.world.YetrealmCurioSlot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

public class WorldDifficultyCurioSlotsScreen extends Screen {
    /**
     * Layout sizes in GUI pixels; CARD_CONTROL_TOP puts the control row below the
     * CARD_HEADER_HEIGHT strip that holds the slot name and count.
     */
    private static final int MAX_PANEL_WIDTH = 360;
    private static final int CARD_HEIGHT = 38;
    private static final int CARD_GAP = 6;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int SCROLLBAR_GAP = 5;
    private static final int ACTION_BUTTON_HEIGHT = 18;
    private static final int ACTION_BUTTON_GAP = 8;
    private static final int CARD_CONTROL_TOP = 18;
    private static final int CARD_HEADER_HEIGHT = 14;
    private static final int CARD_INSET = 5;
    private static final int CONTROL_GAP = 5;
    private final Screen parent;
    /**
     * Written only by applyAndClose, never while the user is editing.
     */
    private final WorldDifficultySettings targetSettings;
    /**
     * Copy that every slider and button edits; it is simply dropped when the screen is cancelled.
     */
    private final WorldDifficultySettings workingSettings;
    private final Runnable applyCallback;
    private final List<SlotCard> slotCards = new ArrayList<>();
    private final boolean readOnly;
    /**
     * Layout values recomputed in each init and read by updateSlotCards, the renderers and the hit
     * tests.
     */
    private int columns;
    private int cardWidth;
    private int scrollAreaLeft;
    private int scrollAreaRight;
    private int scrollAreaTop;
    private int scrollAreaBottom;
    private int scrollbarX;
    private int visibleRowCount;
    /**
     * Index of the top visible row; it is kept across init, so a resize keeps the scroll position
     * after clamping.
     */
    private int firstVisibleRow;
    private boolean draggingScrollbar;
    /**
     * Distance from the thumb top to the cursor at grab time, so the thumb does not jump under the
     * cursor while dragged.
     */
    private double scrollbarGrabOffset;
    /**
     * Set on the first apply, so the target settings and the callback are touched at most once per
     * screen.
     */
    private boolean applied;
    /**
     * Close action held back while the left button is down; the next left release runs it and
     * clears it.
     */
    private Runnable pendingMouseReleaseAction;

    public WorldDifficultyCurioSlotsScreen(Screen parent,
                                           WorldDifficultySettings targetSettings,
                                           Runnable applyCallback) {
        // Defaults to editable mode.
        this(parent, targetSettings, applyCallback, false);
    }

    public WorldDifficultyCurioSlotsScreen(Screen parent,
                                           WorldDifficultySettings targetSettings,
                                           Runnable applyCallback,
                                           boolean readOnly) {
        super(Component.translatable("screen.yetrealm.world_mode.curio_slots"));
        this.parent = parent;
        this.targetSettings = targetSettings;
        this.workingSettings = targetSettings.copy();
        this.applyCallback = applyCallback;
        this.readOnly = readOnly;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on each resize, so the old cards are dropped here before new ones are
        // built.
        this.slotCards.clear();
        this.draggingScrollbar = false;

        // The 44 px margin and the scrollbar are subtracted from the window width before the 360
        // px cap. Example: width 427 gives min(360, 372) = 360, so two columns of (360 - 6) / 2 =
        // 177 px; width 360 gives 305, so a single 305 px column.
        int panelWidth = Math.min(MAX_PANEL_WIDTH, this.width - 44 - SCROLLBAR_WIDTH - SCROLLBAR_GAP);
        this.columns = panelWidth >= 320 ? 2 : 1;
        this.cardWidth = this.columns == 2 ? (panelWidth - CARD_GAP) / 2 : panelWidth;
        int totalWidth = this.columns * this.cardWidth + (this.columns - 1) * CARD_GAP + SCROLLBAR_WIDTH + SCROLLBAR_GAP;
        // The grid plus scrollbar is centred: for width 427 the total is 2*177 + 6 + 6 + 5 = 371,
        // so left is 213 - 185 = 28, right is 388 and the scrollbar starts at 393.
        this.scrollAreaLeft = this.width / 2 - totalWidth / 2;
        this.scrollAreaRight = this.scrollAreaLeft + this.columns * this.cardWidth + (this.columns - 1) * CARD_GAP;
        this.scrollbarX = this.scrollAreaRight + SCROLLBAR_GAP;
        this.scrollAreaTop = 48;

        // One card per slot type in declaration order; a card's list index fixes its row and
        // column. Widgets start at 0,0 with width 1 and are placed later by updateSlotCards.
        for (YetrealmCurioSlot slot : YetrealmCurioSlot.values()) {
            SlotCountSlider slider = this.addRenderableWidget(new SlotCountSlider(
                    0,
                    0,
                    1,
                    18,
                    this.workingSettings.getCustomCurioSlotCount(slot),
                    value -> this.workingSettings.setCustomCurioSlotCount(slot, value)
            ));
            Button decreaseButton = this.addRenderableWidget(Button.builder(Component.literal("-"), button -> {
                if (this.readOnly) {
                    return;
                }
                // Reads the stored count rather than the slider; setCount clamps, so minus at 0 or
                // plus at 100 leaves the count as it is.
                slider.setCount(this.workingSettings.getCustomCurioSlotCount(slot) - 1);
            }).bounds(0, 0, 18, 18).build());
            Button increaseButton = this.addRenderableWidget(Button.builder(Component.literal("+"), button -> {
                if (this.readOnly) {
                    return;
                }
                slider.setCount(this.workingSettings.getCustomCurioSlotCount(slot) + 1);
            }).bounds(0, 0, 18, 18).build());
            this.slotCards.add(new SlotCard(slot, slider, decreaseButton, increaseButton, this.slotCards.size()));
        }

        int totalRows = this.getTotalRows();
        int bottomY = this.height - 28;
        int availableHeight = Math.max(CARD_HEIGHT, bottomY - ACTION_BUTTON_GAP - this.scrollAreaTop);
        // Adding one gap to the height counts the last row, which has no trailing gap. Example:
        // height 240 gives 212 - 8 - 48 = 156, and (156 + 6) / 44 = 3 rows, never below 1 or above
        // the total.
        this.visibleRowCount = Mth.clamp((availableHeight + CARD_GAP) / (CARD_HEIGHT + CARD_GAP), 1, totalRows);
        // The area ends right after the visible rows: 3 rows give 38 + 2*44 = 126 px.
        this.scrollAreaBottom = this.scrollAreaTop + contentHeightForRows(this.visibleRowCount);
        // Clamped again because a taller window shows more rows and so lowers the largest valid
        // first row.
        this.firstVisibleRow = Mth.clamp(this.firstVisibleRow, 0, this.getMaxFirstVisibleRow());

        int actionPanelWidth = this.scrollAreaRight - this.scrollAreaLeft;
        if (this.readOnly) {
            this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.requestApplyAndClose())
                    .bounds(this.scrollAreaLeft, bottomY, actionPanelWidth, ACTION_BUTTON_HEIGHT).build());
        } else {
            // Three equal buttons with two gaps: a 360 px row gives (360 - 16) / 3 = 114 px each.
            int buttonWidth = (actionPanelWidth - ACTION_BUTTON_GAP * 2) / 3;
            this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.requestApplyAndClose())
                    .bounds(this.scrollAreaLeft, bottomY, buttonWidth, ACTION_BUTTON_HEIGHT).build());
            this.addRenderableWidget(Button.builder(Component.translatable("screen.yetrealm.world_mode.curio_slots.reset"), button -> this.resetDefaults())
                    .bounds(this.scrollAreaLeft + buttonWidth + ACTION_BUTTON_GAP, bottomY, buttonWidth, ACTION_BUTTON_HEIGHT)
                    .build());
            this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> this.requestCancelAndClose())
                    .bounds(this.scrollAreaLeft + (buttonWidth + ACTION_BUTTON_GAP) * 2, bottomY, buttonWidth, ACTION_BUTTON_HEIGHT).build());
        }

        // Must come after the row count and clamp above, since placement and visibility depend on
        // them.
        this.updateSlotCards();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        this.renderScrollFrame(guiGraphics);
        this.renderSlotCards(guiGraphics);
        // Widgets are drawn here directly, so they land on top of the frame and card fills; the
        // scrollbar and titles are drawn over them.
        for (Renderable renderable : this.renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
        this.renderScrollbar(guiGraphics);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 18, 0xFFFFFF);
        guiGraphics.drawCenteredString(
                this.font,
                Component.translatable(this.readOnly
                        ? "screen.yetrealm.world_mode.curio_slots.readonly_subtitle"
                        : "screen.yetrealm.world_mode.curio_slots.subtitle"),
                this.width / 2,
                30,
                0xB0B0B0
        );
    }

    @Override
    public void onClose() {
        // Closing with the close key applies the edits just as Done does; only the Cancel button
        // discards them.
        this.applyAndClose();
    }

    private void cancelAndClose() {
        this.closeToParent();
    }

    private void closeToParent() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only reacts when the scrollbar is shown, because isMouseOverScrollbar needs more rows
        // than fit. A press on the thumb keeps the cursor's offset within it; a press on the track
        // centres the thumb on the cursor and scrolls there at once.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && this.isMouseOverScrollbar(mouseX, mouseY)) {
            int thumbTop = this.getScrollbarThumbTop();
            int thumbHeight = this.getScrollbarThumbHeight();
            if (mouseY >= thumbTop && mouseY <= thumbTop + thumbHeight) {
                this.scrollbarGrabOffset = mouseY - thumbTop;
            } else {
                this.scrollbarGrabOffset = thumbHeight / 2.0;
                this.updateScrollFromThumbTop(mouseY - this.scrollbarGrabOffset);
            }
            // The press is consumed, so widgets never see it; the drag goes on in mouseDragged.
            this.draggingScrollbar = true;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && this.draggingScrollbar) {
            this.updateScrollFromThumbTop(mouseY - this.scrollbarGrabOffset);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            this.draggingScrollbar = false;
        }
        // Super runs first, so widgets finish their release handling before a deferred close
        // switches screens.
        boolean handled = super.mouseReleased(mouseX, mouseY, button);
        this.runPendingMouseReleaseAction(button);
        return handled;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel up (positive scrollY) moves one row toward the top. When the row is already at an
        // end, the event passes on to super.
        if (scrollY != 0.0 && (this.isMouseOverContent(mouseX, mouseY) || this.isMouseOverScrollbar(mouseX, mouseY))) {
            int delta = scrollY > 0.0 ? -1 : 1;
            if (this.setFirstVisibleRow(this.firstVisibleRow + delta)) {
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void applyAndClose() {
        if (this.readOnly) {
            this.closeToParent();
            return;
        }
        if (this.applied) {
            this.closeToParent();
            return;
        }
        this.applied = true;
        // Only the curio slot counts are handed to the target settings; the callback runs after
        // they are stored.
        this.targetSettings.setCustomCurioSlotCounts(this.workingSettings.getCustomCurioSlotCounts());
        this.applyCallback.run();
        this.closeToParent();
    }

    /**
     * Done and Cancel go through runAfterMouseRelease, so a mouse click does not switch screens
     * until its release has reached this screen; activation without the left button held runs at
     * once.
     */
    private void requestApplyAndClose() {
        this.runAfterMouseRelease(this::applyAndClose);
    }

    private void requestCancelAndClose() {
        this.runAfterMouseRelease(this::cancelAndClose);
    }

    // While the left button is held, the action waits until it is released.
    private void runAfterMouseRelease(Runnable action) {
        if (this.isLeftMouseButtonDown()) {
            this.pendingMouseReleaseAction = action;
            return;
        }
        action.run();
    }

    private void runPendingMouseReleaseAction(int button) {
        // Right or middle releases leave a pending action waiting.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT || this.pendingMouseReleaseAction == null) {
            return;
        }
        // Cleared before running, so each request runs only once.
        Runnable action = this.pendingMouseReleaseAction;
        this.pendingMouseReleaseAction = null;
        action.run();
    }

    private boolean isLeftMouseButtonDown() {
        // Polls the live GLFW button state of the client window; with no client it reports the
        // button as not pressed.
        return this.minecraft != null
                && GLFW.glfwGetMouseButton(this.minecraft.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
    }

    private void resetDefaults() {
        if (this.readOnly) {
            return;
        }
        // After the working copy is reset, each slider is set from it so handles and labels match;
        // setCount writes the same value back through the consumer.
        this.workingSettings.resetCustomCurioSlotCountsToDefaults();
        for (SlotCard card : this.slotCards) {
            card.slider.setCount(this.workingSettings.getCustomCurioSlotCount(card.slot));
        }
    }

    private void updateSlotCards() {
        for (SlotCard card : this.slotCards) {
            // Cards fill rows left to right: with two columns, index 3 is row 1, column 1. A card
            // is shown only if its row lies in [firstVisibleRow, firstVisibleRow +
            // visibleRowCount).
            int row = card.index / this.columns;
            int col = card.index % this.columns;
            int relativeRow = row - this.firstVisibleRow;
            boolean visible = relativeRow >= 0 && relativeRow < this.visibleRowCount;
            card.slider.visible = visible;
            // Hidden controls are also made inactive, so they take no clicks; read-only mode keeps
            // the visible controls inactive too.
            card.slider.active = visible && !this.readOnly;
            card.decreaseButton.visible = visible;
            card.decreaseButton.active = visible && !this.readOnly;
            card.increaseButton.visible = visible;
            card.increaseButton.active = visible && !this.readOnly;

            if (visible) {
                int x = this.scrollAreaLeft + col * (this.cardWidth + CARD_GAP);
                int y = this.scrollAreaTop + relativeRow * (CARD_HEIGHT + CARD_GAP);
                int controlY = y + CARD_CONTROL_TOP;
                // Two 18 px buttons sit at the card edges with the slider between them: for a 177
                // px card the slider starts at x + 28 and is 177 - 10 - 36 - 10 = 121 px wide,
                // ending 5 px before the plus button at x + 154.
                int sliderX = x + CARD_INSET + 18 + CONTROL_GAP;
                int sliderWidth = this.cardWidth - CARD_INSET * 2 - 18 * 2 - CONTROL_GAP * 2;
                card.decreaseButton.setX(x + CARD_INSET);
                card.decreaseButton.setY(controlY);
                card.slider.setBounds(sliderX, controlY, sliderWidth);
                card.increaseButton.setX(x + this.cardWidth - CARD_INSET - 18);
                card.increaseButton.setY(controlY);
            }
        }
    }

    /**
     * Returns whether the row changed, which lets mouseScrolled pass the event on at an end;
     * widgets are moved only on a real change.
     */
    private boolean setFirstVisibleRow(int firstVisibleRow) {
        int clamped = Mth.clamp(firstVisibleRow, 0, this.getMaxFirstVisibleRow());
        if (clamped == this.firstVisibleRow) {
            return false;
        }
        this.firstVisibleRow = clamped;
        this.updateSlotCards();
        return true;
    }

    private int getTotalRows() {
        // Ceiling division with at least one row: 5 cards in 2 columns give (5 + 1) / 2 = 3 rows.
        return Math.max(1, (this.slotCards.size() + this.columns - 1) / this.columns);
    }

    private int getMaxFirstVisibleRow() {
        // Zero when every row fits; the scrollbar is drawn and hit-tested only when this is
        // positive.
        return Math.max(0, this.getTotalRows() - this.visibleRowCount);
    }

    private static int contentHeightForRows(int rowCount) {
        // Rows with a gap between each pair but none after the last.
        return rowCount <= 0 ? 0 : CARD_HEIGHT + (rowCount - 1) * (CARD_HEIGHT + CARD_GAP);
    }

    private boolean isMouseOverContent(double mouseX, double mouseY) {
        return mouseX >= this.scrollAreaLeft
                && mouseX < this.scrollAreaRight
                && mouseY >= this.scrollAreaTop
                && mouseY < this.scrollAreaBottom;
    }

    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        return this.getMaxFirstVisibleRow() > 0
                && mouseX >= this.scrollbarX
                && mouseX < this.scrollbarX + SCROLLBAR_WIDTH
                && mouseY >= this.scrollAreaTop
                && mouseY < this.scrollAreaBottom;
    }

    private int getScrollbarThumbHeight() {
        // Thumb length follows the visible share of rows, with a 16 px minimum: 3 of 5 rows on a
        // 126 px track give floor(0.6 * 126) = 75 px.
        int trackHeight = Math.max(CARD_HEIGHT, this.scrollAreaBottom - this.scrollAreaTop);
        return Mth.clamp(Mth.floor((double) this.visibleRowCount / this.getTotalRows() * trackHeight), 16, trackHeight);
    }

    private int getScrollbarThumbTop() {
        int maxFirstVisibleRow = this.getMaxFirstVisibleRow();
        if (maxFirstVisibleRow <= 0) {
            return this.scrollAreaTop;
        }

        int thumbHeight = this.getScrollbarThumbHeight();
        // The thumb moves over the track minus its own height in proportion to the scroll: with
        // max row 2 and travel 126 - 75 = 51, row 1 puts the top at 48 + 25 = 73.
        int trackTravel = Math.max(0, this.scrollAreaBottom - this.scrollAreaTop - thumbHeight);
        return this.scrollAreaTop + Mth.floor((double) this.firstVisibleRow / maxFirstVisibleRow * trackTravel);
    }

    private void updateScrollFromThumbTop(double thumbTop) {
        int maxFirstVisibleRow = this.getMaxFirstVisibleRow();
        if (maxFirstVisibleRow <= 0) {
            return;
        }

        int thumbHeight = this.getScrollbarThumbHeight();
        int minThumbTop = this.scrollAreaTop;
        int maxThumbTop = this.scrollAreaBottom - thumbHeight;
        double clampedThumbTop = Mth.clamp(thumbTop, minThumbTop, maxThumbTop);
        // Inverse of getScrollbarThumbTop, rounded to the nearest row with floor(x + 0.5): a top
        // of 73 gives ratio 25 / 51 = 0.49 and floor(0.98 + 0.5) = row 1. A zero-length travel
        // maps to row 0 instead of dividing by zero.
        double ratio = maxThumbTop <= minThumbTop ? 0.0 : (clampedThumbTop - minThumbTop) / (maxThumbTop - minThumbTop);
        this.setFirstVisibleRow(Mth.floor(ratio * maxFirstVisibleRow + 0.5));
    }

    private void renderScrollFrame(GuiGraphics guiGraphics) {
        // Two-pixel darker border around the visible rows, drawn before the cards.
        guiGraphics.fill(this.scrollAreaLeft - 2, this.scrollAreaTop - 2, this.scrollAreaRight + 2, this.scrollAreaBottom + 2, 0x55303030);
    }

    private void renderSlotCards(GuiGraphics guiGraphics) {
        for (SlotCard card : this.slotCards) {
            int row = card.index / this.columns;
            int col = card.index % this.columns;
            int relativeRow = row - this.firstVisibleRow;
            // Skips the same rows that updateSlotCards hides, so card fills and widgets stay
            // aligned.
            if (relativeRow < 0 || relativeRow >= this.visibleRowCount) {
                continue;
            }

            int x = this.scrollAreaLeft + col * (this.cardWidth + CARD_GAP);
            int y = this.scrollAreaTop + relativeRow * (CARD_HEIGHT + CARD_GAP);
            // Card body, a darker header strip for the name and count, then a light top edge and a
            // dark bottom edge.
            guiGraphics.fill(x, y, x + this.cardWidth, y + CARD_HEIGHT, 0xB0141414);
            guiGraphics.fill(x, y, x + this.cardWidth, y + CARD_HEADER_HEIGHT, 0xD01C1C1C);
            guiGraphics.fill(x, y, x + this.cardWidth, y + 1, 0xAA484848);
            guiGraphics.fill(x, y + CARD_HEIGHT - 1, x + this.cardWidth, y + CARD_HEIGHT, 0xAA101010);

            Component slotName = Component.translatable(card.slot.translationKey());
            // The count comes from the working copy on each frame and is right-aligned 7 px from
            // the card edge.
            Component addedCount = Component.translatable(
                    "screen.yetrealm.world_mode.curio_slots.added",
                    this.workingSettings.getCustomCurioSlotCount(card.slot)
            );
            guiGraphics.drawString(this.font, slotName, x + 7, y + 4, 0xFFFFFFFF, true);
            guiGraphics.drawString(
                    this.font,
                    addedCount,
                    x + this.cardWidth - 7 - this.font.width(addedCount),
                    y + 4,
                    0xFFFFD36A,
                    true
            );
        }
    }

    private void renderScrollbar(GuiGraphics guiGraphics) {
        if (this.getMaxFirstVisibleRow() <= 0) {
            return;
        }

        guiGraphics.fill(
                this.scrollbarX,
                this.scrollAreaTop,
                this.scrollbarX + SCROLLBAR_WIDTH,
                this.scrollAreaBottom,
                0x66404040
        );

        int thumbTop = this.getScrollbarThumbTop();
        int thumbBottom = thumbTop + this.getScrollbarThumbHeight();
        // The thumb is drawn lighter while it is being dragged.
        int thumbColor = this.draggingScrollbar ? 0xFFE0E0E0 : 0xFFB8B8B8;
        guiGraphics.fill(
                this.scrollbarX,
                thumbTop,
                this.scrollbarX + SCROLLBAR_WIDTH,
                thumbBottom,
                thumbColor
        );
    }

    /**
     * Ties a slot type to its three widgets; index is its position in the card list and fixes its
     * grid cell.
     */
    private record SlotCard(
            YetrealmCurioSlot slot,
            SlotCountSlider slider,
            Button decreaseButton,
            Button increaseButton,
            int index
    ) {
    }

    /**
     * Slider whose value field holds the count as a fraction of 100; every change is snapped to a
     * whole count and passed to the consumer.
     */
    private static final class SlotCountSlider extends AbstractSliderButton {
        private final IntConsumer valueConsumer;

        private SlotCountSlider(int x,
                                int y,
                                int width,
                                int height,
                                int currentValue,
                                IntConsumer valueConsumer) {
            super(x, y, width, height, Component.empty(), normalize(currentValue));
            this.valueConsumer = valueConsumer;
            // Runs once at construction, so the label shows the count and the consumer receives
            // the clamped starting count.
            this.applyValue();
        }

        private void setCount(int count) {
            // Clamped to 0..100 before normalizing, then written through applyValue just as a drag
            // would be.
            this.value = normalize(Mth.clamp(count, 0, 100));
            this.applyValue();
        }

        private void setBounds(int x, int y, int width) {
            this.setX(x);
            this.setY(y);
            this.width = width;
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.translatable(
                    "screen.yetrealm.world_mode.curio_slots.count",
                    denormalize(this.value)
            ));
        }

        @Override
        protected void applyValue() {
            // Snaps a dragged fraction to the nearest whole count: 0.237 becomes 24, and the
            // handle is reset to 0.24 before the consumer receives 24.
            int count = denormalize(this.value);
            this.value = normalize(count);
            this.valueConsumer.accept(count);
            this.updateMessage();
        }

        private static double normalize(int count) {
            return Mth.clamp(count, 0, 100) / 100.0;
        }

        private static int denormalize(double value) {
            // The inner and outer clamps keep the result in 0..100 even for values outside 0..1.
            return Mth.clamp(
                    (int) Math.round(Mth.clamp(value, 0.0, 1.0) * 100.0),
                    0,
                    100
            );
        }
    }
}
