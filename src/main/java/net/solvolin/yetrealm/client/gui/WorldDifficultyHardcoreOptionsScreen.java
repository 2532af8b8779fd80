/*
 * Edits a set of hardcore options in a scrollable list of toggle buttons and sliders, then either
 * writes them back or discards them. All edits go to workingSettings, taken from
 * targetSettings.copy() in the constructor. targetSettings is written only in applyAndClose,
 * followed by applyCallback, before the parent screen is shown again. init builds the rows,
 * measures how many fit above the action buttons and sets up a custom scrollbar. Every scroll path
 * ends in updateScrollRows, which places and shows only the rows in the current window, and Done
 * and Cancel wait for the left mouse button to be released.
 */
package net.solvolin.yetrealm.client.gui;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.Function;

import net.solvolin.yetrealm.world.WorldDifficultyHardcoreOption;
import net.solvolin.yetrealm.world.WorldDifficultySettings;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

public class WorldDifficultyHardcoreOptionsScreen extends Screen {
    private static final int PANEL_WIDTH = 360;
    private static final int ROW_HEIGHT = 22;
    private static final int ROW_GAP = 6;
    private static final int SCROLLBAR_WIDTH = 8;
    private static final int SCROLLBAR_GAP = 6;
    private static final int ACTION_BUTTON_HEIGHT = 20;
    private static final int ACTION_BUTTON_GAP = 12;

    /**
     * Screen shown again on every close path, whether or not the edits were applied.
     */
    private final Screen parent;
    private final WorldDifficultySettings targetSettings;
    /**
     * Holds every edit made on this screen; sliders write into it as soon as they are built, so it
     * carries the clamped slider values from the start.
     */
    private final WorldDifficultySettings workingSettings;
    private final Runnable applyCallback;
    private final List<ScrollableEntry> scrollableEntries = new ArrayList<>();
    private final EnumMap<WorldDifficultyHardcoreOption, Button> optionButtons = new EnumMap<>(WorldDifficultyHardcoreOption.class);

    /**
     * When set, updateScrollRows makes every row inactive, the toggle handler and setAllOptions
     * return early, only a Done button is built, and closing does not write targetSettings.
     */
    private final boolean readOnly;
    private ContinuousValueSlider respawnCooldownSlider;
    private ContinuousValueSlider foodCooldownSlider;
    private ContinuousValueSlider foodLossSlider;
    private ContinuousValueSlider ironGolemDropChanceSlider;
    /**
     * Scroll geometry in screen pixels, recomputed by init; the content spans scrollAreaLeft to
     * scrollAreaRight, and the scrollbar sits SCROLLBAR_GAP to its right.
     */
    private int scrollAreaLeft;
    private int scrollAreaRight;
    private int scrollAreaTop;
    private int scrollAreaBottom;
    private int scrollbarX;
    /**
     * visibleRowCount is how many rows the window shows; firstVisibleRow is the index of the top
     * one, is kept across a re-init and is clamped again there.
     */
    private int visibleRowCount;
    private int firstVisibleRow;
    private boolean draggingScrollbar;
    private double scrollbarGrabOffset;
    /**
     * Set on the first apply so that a later onClose neither copies the settings nor runs the
     * callback again.
     */
    private boolean applied;
    /**
     * Close action waiting for a left-button release; it is cleared before it runs, so it fires at
     * most once.
     */
    private Runnable pendingMouseReleaseAction;

    public WorldDifficultyHardcoreOptionsScreen(Screen parent, WorldDifficultySettings targetSettings, Runnable applyCallback) {
        this(parent, targetSettings, applyCallback, false);
    }

    public WorldDifficultyHardcoreOptionsScreen(Screen parent, WorldDifficultySettings targetSettings, Runnable applyCallback, boolean readOnly) {
        super(Component.translatable("screen.yetrealm.world_mode.hardcore_options"));
        this.parent = parent;
        this.targetSettings = targetSettings;
        this.workingSettings = targetSettings.copy();
        this.applyCallback = applyCallback;
        this.readOnly = readOnly;
    }

    @Override
    protected void init() {
        super.init();
        // init can run more than once on the same instance, so the row and button lists are
        // emptied before being rebuilt; the sliders read their start positions from
        // workingSettings, which keeps edits across a rebuild.
        this.scrollableEntries.clear();
        this.optionButtons.clear();
        this.draggingScrollbar = false;

        // The panel is at most 360 wide and leaves 40 pixels of margin plus the scrollbar; on an
        // 854-wide screen panelWidth is 360, totalWidth is 374 and x is 427 - 187 = 240.
        int panelWidth = Math.min(PANEL_WIDTH, this.width - 40 - SCROLLBAR_WIDTH - SCROLLBAR_GAP);
        int totalWidth = panelWidth + SCROLLBAR_WIDTH + SCROLLBAR_GAP;
        int x = this.width / 2 - totalWidth / 2;
        // Rows start at a quarter of the height minus 24, but never above 44, which keeps the
        // title at 18 and the subtitle at 30 clear.
        int y = Math.max(44, this.height / 4 - 24);

        this.scrollAreaLeft = x;
        this.scrollAreaRight = x + panelWidth;
        this.scrollbarX = this.scrollAreaRight + SCROLLBAR_GAP;

        // Rows are numbered in the order they are added here, so this sequence is the on-screen
        // order; 15 rows are added in all.
        addToggle(x, y, panelWidth, WorldDifficultyHardcoreOption.BED_SET_SPAWN_ONLY);
        addToggle(x, y, panelWidth, WorldDifficultyHardcoreOption.BED_EXPLOSION_PLAYERS_ONLY);
        addToggle(x, y, panelWidth, WorldDifficultyHardcoreOption.RESPAWN_CHANGE_COOLDOWN);
        // Respawn cooldown in minutes, from 0 to 240; values under 10 show one decimal, such as
        // 5.5, and larger ones show none, such as 60.
        this.respawnCooldownSlider = addScrollableWidget(new ContinuousValueSlider(
            x,
            y,
            panelWidth,
            ROW_HEIGHT,
            Component.translatable("screen.yetrealm.world_mode.hardcore.respawn_cooldown_minutes"),
            0.0D,
            240.0D,
            workingSettings.getCustomHardcoreRespawnCooldownMinutes(),
            workingSettings::setCustomHardcoreRespawnCooldownMinutes,
            value -> formatDecimal(value, value >= 10.0D ? 0 : 1)
        ));
        addToggle(x, y, panelWidth, WorldDifficultyHardcoreOption.FOOD_DIMINISHING_RETURNS);
        // Food cooldown in days, from 0.1 to 7, shown with one decimal.
        this.foodCooldownSlider = addScrollableWidget(new ContinuousValueSlider(
            x,
            y,
            panelWidth,
            ROW_HEIGHT,
            Component.translatable("screen.yetrealm.world_mode.hardcore.food_cooldown_days"),
            0.1D,
            7.0D,
            workingSettings.getCustomHardcoreFoodCooldownDays(),
            workingSettings::setCustomHardcoreFoodCooldownDays,
            value -> formatDecimal(value, 1)
        ));
        // Fraction from 0 to 1 shown as a percentage, so 0.1 shows as 10%.
        this.foodLossSlider = addScrollableWidget(new ContinuousValueSlider(
            x,
            y,
            panelWidth,
            ROW_HEIGHT,
            Component.translatable("screen.yetrealm.world_mode.hardcore.food_loss_per_use"),
            0.0D,
            1.0D,
            workingSettings.getCustomHardcoreFoodLossPerUse(),
            workingSettings::setCustomHardcoreFoodLossPerUse,
            WorldDifficultyHardcoreOptionsScreen::formatPercentFromFraction
        ));
        addToggle(x, y, panelWidth, WorldDifficultyHardcoreOption.TIER_THREE_ELITES_FROM_START);
        addToggle(x, y, panelWidth, WorldDifficultyHardcoreOption.PLAYER_PRIORITY_AGGRO);
        addToggle(x, y, panelWidth, WorldDifficultyHardcoreOption.ENDERMEN_IGNORE_ENDERMITES);
        addToggle(x, y, panelWidth, WorldDifficultyHardcoreOption.CREEPER_EXPLOSIONS_PLAYERS_ONLY);
        addToggle(x, y, panelWidth, WorldDifficultyHardcoreOption.MOB_FALL_AND_WALL_IMMUNITY);
        addToggle(x, y, panelWidth, WorldDifficultyHardcoreOption.NOVICE_LIBRARIAN_NO_ENCHANTED_BOOKS);
        addToggle(x, y, panelWidth, WorldDifficultyHardcoreOption.IRON_GOLEM_IRON_REDUCTION);
        this.ironGolemDropChanceSlider = addScrollableWidget(new ContinuousValueSlider(
            x,
            y,
            panelWidth,
            ROW_HEIGHT,
            Component.translatable("screen.yetrealm.world_mode.hardcore.iron_golem_drop_chance"),
            0.0D,
            1.0D,
            workingSettings.getCustomHardcoreIronGolemIronDropChance(),
            workingSettings::setCustomHardcoreIronGolemIronDropChance,
            WorldDifficultyHardcoreOptionsScreen::formatPercentFromFraction
        ));

        int totalRows = this.scrollableEntries.size();
        this.scrollAreaTop = y;
        int contentHeight = contentHeightForRows(totalRows);
        int bottomY = y + contentHeight + 8;
        // If the rows plus an 8-pixel gap and the action buttons come within 24 pixels of the
        // bottom, the window shrinks. At height 480, y is 96 and the content is 22 + 14 * 28 =
        // 414, so 518 + 20 passes 456. availableHeight is then 480 - 28 - 12 - 96 = 344, which
        // gives 12 visible rows, a bottom edge of 96 + 330 = 426 and buttons at 452.
        if (bottomY + ACTION_BUTTON_HEIGHT > this.height - 24) {
            int availableHeight = Math.max(ROW_HEIGHT, this.height - 28 - ACTION_BUTTON_GAP - this.scrollAreaTop);
            // Every row after the first costs ROW_HEIGHT plus ROW_GAP, so adding one gap to the
            // height counts rows without a trailing gap: (344 + 6) / 28 = 12. The clamp keeps at
            // least one row on tiny screens.
            this.visibleRowCount = Mth.clamp((availableHeight + ROW_GAP) / (ROW_HEIGHT + ROW_GAP), 1, totalRows);
            this.scrollAreaBottom = this.scrollAreaTop + contentHeightForRows(this.visibleRowCount);
            bottomY = this.height - 28;
        } else {
            this.visibleRowCount = totalRows;
            this.scrollAreaBottom = this.scrollAreaTop + contentHeight;
        }
        // A firstVisibleRow kept from before a resize may now exceed the new maximum.
        this.firstVisibleRow = Mth.clamp(this.firstVisibleRow, 0, getMaxFirstVisibleRow());

        if (this.readOnly) {
            addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> requestApplyAndClose())
                .bounds(x, bottomY, panelWidth, ACTION_BUTTON_HEIGHT)
                .build());
        } else {
            // Four buttons with three 8-pixel gaps fill the panel; at 360 wide each button is 84,
            // at offsets 0, 92, 184 and 276.
            int buttonWidth = (panelWidth - 24) / 4;
            addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> requestApplyAndClose())
                .bounds(x, bottomY, buttonWidth, ACTION_BUTTON_HEIGHT)
                .build());
            addRenderableWidget(Button.builder(Component.translatable("screen.yetrealm.world_mode.hardcore_options.all_on"), button -> setAllOptions(true))
                .bounds(x + buttonWidth + 8, bottomY, buttonWidth, ACTION_BUTTON_HEIGHT)
                .build());
            addRenderableWidget(Button.builder(Component.translatable("screen.yetrealm.world_mode.hardcore_options.all_off"), button -> setAllOptions(false))
                .bounds(x + (buttonWidth + 8) * 2, bottomY, buttonWidth, ACTION_BUTTON_HEIGHT)
                .build());
            addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> requestCancelAndClose())
                .bounds(x + (buttonWidth + 8) * 3, bottomY, buttonWidth, ACTION_BUTTON_HEIGHT)
                .build());
        }

        // Toggle buttons are built with empty text, so their labels are filled in here. Rows are
        // positioned only once visibleRowCount and firstVisibleRow are known.
        refreshToggleMessages();
        updateScrollRows();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        // The frame is drawn beneath the widgets, and the scrollbar is drawn over them. The widgets
        // are drawn here, as super.render would draw the background again over the frame.
        renderScrollFrame(guiGraphics);
        for (Renderable renderable : this.renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
        renderScrollbar(guiGraphics);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 18, 0xFFFFFF);
        guiGraphics.drawCenteredString(this.font,
            Component.translatable(this.readOnly
                ? "screen.yetrealm.world_mode.hardcore_options.readonly_subtitle"
                : "screen.yetrealm.world_mode.hardcore_options.subtitle"),
            this.width / 2, 30, 0xB0B0B0);
    }

    @Override
    public void onClose() {
        // Closing by any other means, such as the Escape key, applies the edits; only the Cancel
        // button discards them.
        applyAndClose();
    }

    private void cancelAndClose() {
        // workingSettings is simply dropped, leaving targetSettings as it was.
        closeToParent();
    }

    private void closeToParent() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // isMouseOverScrollbar is false when nothing can scroll, so such clicks fall through to
        // the widgets.
        if (button == 0 && isMouseOverScrollbar(mouseX, mouseY)) {
            int thumbTop = getScrollbarThumbTop();
            int thumbHeight = getScrollbarThumbHeight();
            // Grabbing the thumb keeps the cursor's offset within it, so the thumb does not jump.
            // Clicking the track elsewhere centres the thumb on the cursor and scrolls at once,
            // and a drag then continues from there.
            if (mouseY >= thumbTop && mouseY <= thumbTop + thumbHeight) {
                this.scrollbarGrabOffset = mouseY - thumbTop;
            } else {
                this.scrollbarGrabOffset = thumbHeight / 2.0D;
                updateScrollFromThumbTop(mouseY - this.scrollbarGrabOffset);
            }
            this.draggingScrollbar = true;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && this.draggingScrollbar) {
            updateScrollFromThumbTop(mouseY - this.scrollbarGrabOffset);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            this.draggingScrollbar = false;
        }
        // The release reaches the widgets first, ending any slider drag, before a deferred Done or
        // Cancel runs and switches screens.
        boolean handled = super.mouseReleased(mouseX, mouseY, button);
        runPendingMouseReleaseAction(button);
        return handled;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves one row, upward for a positive scrollY; if the clamp leaves the
        // row unchanged, the event goes to super instead.
        if (scrollY != 0.0D && (isMouseOverContent(mouseX, mouseY) || isMouseOverScrollbar(mouseX, mouseY))) {
            int delta = scrollY > 0.0D ? -1 : 1;
            if (setFirstVisibleRow(this.firstVisibleRow + delta)) {
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void addToggle(int x, int y, int panelWidth, WorldDifficultyHardcoreOption option) {
        // Each toggle flips one option in workingSettings and redraws every label; the readOnly
        // check blocks the change even if the button is pressed.
        Button button = addScrollableWidget(Button.builder(Component.empty(), ignored -> {
            if (this.readOnly) {
                return;
            }
            this.workingSettings.setCustomHardcoreOptionEnabled(option, !this.workingSettings.isCustomHardcoreOptionEnabled(option));
            refreshToggleMessages();
        }).bounds(x, y, panelWidth, ROW_HEIGHT).build());
        this.optionButtons.put(option, button);
    }

    private void applyAndClose() {
        if (this.readOnly) {
            closeToParent();
            return;
        }
        if (this.applied) {
            closeToParent();
            return;
        }
        this.applied = true;
        // Only the hardcore options are copied into targetSettings, and the callback runs after
        // the copy, so it sees the new values.
        this.targetSettings.copyHardcoreOptionsFrom(this.workingSettings);
        this.applyCallback.run();
        closeToParent();
    }

    private void requestApplyAndClose() {
        // Buttons fire on mouse down, so a Done or Cancel clicked with the mouse waits for the
        // matching release; when activated with the left button up, as from the keyboard, it runs
        // at once.
        runAfterMouseRelease(this::applyAndClose);
    }

    private void requestCancelAndClose() {
        runAfterMouseRelease(this::cancelAndClose);
    }

    // Defers the action until the left mouse button is released, if it is currently held.
    private void runAfterMouseRelease(Runnable action) {
        if (isLeftMouseButtonDown()) {
            this.pendingMouseReleaseAction = action;
            return;
        }
        action.run();
    }

    private void runPendingMouseReleaseAction(int button) {
        if (button == 0 && this.pendingMouseReleaseAction != null) {
            // Cleared before running, so a screen change made inside the action cannot trigger it
            // twice.
            Runnable action = this.pendingMouseReleaseAction;
            this.pendingMouseReleaseAction = null;
            action.run();
        }
    }

    private boolean isLeftMouseButtonDown() {
        // Without a client instance the button counts as up, so actions run immediately.
        return this.minecraft != null
            && GLFW.glfwGetMouseButton(this.minecraft.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_LEFT)
            == GLFW.GLFW_PRESS;
    }

    private void setAllOptions(boolean enabled) {
        if (this.readOnly) {
            return;
        }
        // Turning everything on also resets the four sliders to their defaults; turning everything
        // off leaves the slider values as they are.
        this.workingSettings.setHardcoreOptionsEnabled(enabled);
        if (enabled) {
            resetHardcoreValues();
        }
        refreshToggleMessages();
    }

    private void resetHardcoreValues() {
        // setCurrentValue moves each handle and writes through to workingSettings: 60 minutes, 1
        // day, 10% and 10%.
        this.respawnCooldownSlider.setCurrentValue(60.0D);
        this.foodCooldownSlider.setCurrentValue(1.0D);
        this.foodLossSlider.setCurrentValue(0.1D);
        this.ironGolemDropChanceSlider.setCurrentValue(0.1D);
    }

    private void refreshToggleMessages() {
        // Walks every enum value and skips options that have no button on this screen.
        for (WorldDifficultyHardcoreOption option : WorldDifficultyHardcoreOption.values()) {
            Button button = this.optionButtons.get(option);
            if (button != null) {
                button.setMessage(toggleMessage(Component.translatable(option.translationKey()), this.workingSettings.isCustomHardcoreOptionEnabled(option)));
            }
        }
    }

    private static Component toggleMessage(Component label, boolean enabled) {
        return Component.empty()
            .append(label)
            .append(Component.literal(": "))
            .append(Component.translatable(enabled ? "options.on" : "options.off"));
    }

    private static String formatDecimal(double value, int decimals) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the player's locale, and
        // String.format rounds half up, so 7.46 with one decimal gives 7.5.
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    private static String formatCompactDecimal(double value) {
        // Values within 0.05 of a whole number drop the decimal, so 12.97 shows as 13, while 12.5
        // stays 12.5.
        double rounded = Math.rint(value);
        if (Math.abs(value - rounded) < 0.05D) {
            return formatDecimal(rounded, 0);
        }
        return formatDecimal(value, 1);
    }

    private static String formatPercentFromFraction(double value) {
        // For example, 0.123 scales to about 12.3, which is not near a whole number and shows as
        // 12.3%.
        return formatCompactDecimal(value * 100.0D) + "%";
    }

    private <T extends AbstractWidget> T addScrollableWidget(T widget) {
        // The widget is both rendered and given a row index equal to the number of rows added
        // before it.
        addRenderableWidget(widget);
        this.scrollableEntries.add(new ScrollableEntry(widget, this.scrollableEntries.size()));
        return widget;
    }

    private void updateScrollRows() {
        // Rows outside the window are hidden and made inactive, so they neither draw nor take
        // clicks. Visible rows stack from scrollAreaTop by their offset, so with firstVisibleRow
        // 3, row 5 lands at scrollAreaTop + 2 * 28.
        int rowStep = ROW_HEIGHT + ROW_GAP;
        for (ScrollableEntry entry : this.scrollableEntries) {
            int relativeRow = entry.rowIndex - this.firstVisibleRow;
            boolean visible = relativeRow >= 0 && relativeRow < this.visibleRowCount;
            entry.widget.visible = visible;
            // In read-only mode even visible rows stay inactive, which is what locks the sliders.
            entry.widget.active = visible && !this.readOnly;
            if (visible) {
                entry.widget.setY(this.scrollAreaTop + relativeRow * rowStep);
            }
        }
    }

    private boolean setFirstVisibleRow(int firstVisibleRow) {
        int clamped = Mth.clamp(firstVisibleRow, 0, getMaxFirstVisibleRow());
        // Returns false when the clamped target equals the current row, which lets mouseScrolled
        // pass the event on.
        if (clamped == this.firstVisibleRow) {
            return false;
        }
        this.firstVisibleRow = clamped;
        updateScrollRows();
        return true;
    }

    private int getMaxFirstVisibleRow() {
        // With 15 rows and 12 visible, the top row ranges from 0 to 3; zero means no scrolling and
        // no scrollbar.
        return Math.max(0, this.scrollableEntries.size() - this.visibleRowCount);
    }

    private static int contentHeightForRows(int rowCount) {
        // Gaps lie only between rows, so 3 rows take 22 + 2 * 28 = 78 pixels.
        return rowCount <= 0 ? 0 : ROW_HEIGHT + (rowCount - 1) * (ROW_HEIGHT + ROW_GAP);
    }

    private boolean isMouseOverContent(double mouseX, double mouseY) {
        return mouseX >= this.scrollAreaLeft && mouseX < this.scrollAreaRight
            && mouseY >= this.scrollAreaTop && mouseY < this.scrollAreaBottom;
    }

    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        return getMaxFirstVisibleRow() > 0
            && mouseX >= this.scrollbarX && mouseX < this.scrollbarX + SCROLLBAR_WIDTH
            && mouseY >= this.scrollAreaTop && mouseY < this.scrollAreaBottom;
    }

    private int getScrollbarThumbHeight() {
        // Thumb length is the visible share of the rows times the track, at least 16 pixels; 12 of
        // 15 rows on a 330-pixel track gives 264.
        int trackHeight = Math.max(ROW_HEIGHT, this.scrollAreaBottom - this.scrollAreaTop);
        if (this.scrollableEntries.isEmpty()) {
            return trackHeight;
        }
        return Mth.clamp(Mth.floor((double)this.visibleRowCount / this.scrollableEntries.size() * trackHeight), 16, trackHeight);
    }

    private int getScrollbarThumbTop() {
        int maxFirstVisibleRow = getMaxFirstVisibleRow();
        if (maxFirstVisibleRow <= 0) {
            return this.scrollAreaTop;
        }
        int thumbHeight = getScrollbarThumbHeight();
        int trackTravel = Math.max(0, this.scrollAreaBottom - this.scrollAreaTop - thumbHeight);
        // The thumb top moves linearly with firstVisibleRow over the free track. A 330 track with
        // a 264 thumb leaves 66 pixels, so row 1 of 3 puts the thumb 22 below the top.
        return this.scrollAreaTop + Mth.floor((double)this.firstVisibleRow / maxFirstVisibleRow * trackTravel);
    }

    private void updateScrollFromThumbTop(double thumbTop) {
        int maxFirstVisibleRow = getMaxFirstVisibleRow();
        if (maxFirstVisibleRow <= 0) {
            return;
        }
        int thumbHeight = getScrollbarThumbHeight();
        int minThumbTop = this.scrollAreaTop;
        int maxThumbTop = this.scrollAreaBottom - thumbHeight;
        double clampedThumbTop = Mth.clamp(thumbTop, minThumbTop, maxThumbTop);
        // Inverse of getScrollbarThumbTop, rounded to the nearest row, with ratio 0 when the thumb
        // fills the track. A thumb top 44 pixels into a 66-pixel travel gives a ratio of 0.667,
        // and floor(2.0 + 0.5) gives row 2.
        double ratio = maxThumbTop <= minThumbTop ? 0.0D : (clampedThumbTop - minThumbTop) / (maxThumbTop - minThumbTop);
        setFirstVisibleRow(Mth.floor(ratio * maxFirstVisibleRow + 0.5D));
    }

    private void renderScrollFrame(GuiGraphics guiGraphics) {
        // Translucent backdrop reaching 2 pixels past the scroll area on every side.
        guiGraphics.fill(this.scrollAreaLeft - 2, this.scrollAreaTop - 2, this.scrollAreaRight + 2, this.scrollAreaBottom + 2, 0x55303030);
    }

    private void renderScrollbar(GuiGraphics guiGraphics) {
        // Nothing is drawn when all rows fit, and the thumb is lighter while being dragged.
        if (getMaxFirstVisibleRow() <= 0) {
            return;
        }
        guiGraphics.fill(this.scrollbarX, this.scrollAreaTop, this.scrollbarX + SCROLLBAR_WIDTH, this.scrollAreaBottom, 0x66404040);
        int thumbTop = getScrollbarThumbTop();
        int thumbBottom = thumbTop + getScrollbarThumbHeight();
        int thumbColor = this.draggingScrollbar ? 0xFFE0E0E0 : 0xFFB8B8B8;
        guiGraphics.fill(this.scrollbarX, thumbTop, this.scrollbarX + SCROLLBAR_WIDTH, thumbBottom, thumbColor);
    }

    /**
     * rowIndex is fixed when the row is added; the row's screen position comes from it and
     * firstVisibleRow.
     */
    private record ScrollableEntry(AbstractWidget widget, int rowIndex) {
    }

    /**
     * The base class keeps a position from 0 to 1 in value; this slider maps it linearly onto
     * minValue to maxValue and reports each change through valueConsumer.
     */
    private static final class ContinuousValueSlider extends AbstractSliderButton {
        private final Component label;
        private final double minValue;
        private final double maxValue;
        private final DoubleConsumer valueConsumer;
        private final Function<Double, String> formatter;

        private ContinuousValueSlider(int x, int y, int width, int height, Component label,
                                      double minValue, double maxValue, double currentValue,
                                      DoubleConsumer valueConsumer,
                                      Function<Double, String> formatter) {
            super(x, y, width, height, Component.empty(), normalize(currentValue, minValue, maxValue));
            this.label = label;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.valueConsumer = valueConsumer;
            this.formatter = formatter;
            // Pushes the clamped start value into the settings at once and sets the first label; a
            // stored 0 on the 0.1 to 7 range becomes 0.1.
            applyValue();
        }

        @Override
        protected void updateMessage() {
            double currentValue = denormalize(this.value, this.minValue, this.maxValue);
            setMessage(Component.empty().append(this.label).append(Component.literal(": " + this.formatter.apply(currentValue))));
        }

        @Override
        protected void applyValue() {
            // Runs on each move by the user and on setCurrentValue.
            double currentValue = denormalize(this.value, this.minValue, this.maxValue);
            this.valueConsumer.accept(currentValue);
            updateMessage();
        }

        private void setCurrentValue(double currentValue) {
            this.value = normalize(currentValue, this.minValue, this.maxValue);
            applyValue();
        }

        private static double normalize(double value, double minValue, double maxValue) {
            // The 1e-6 floor on the range avoids dividing by zero when min equals max; on 0.1 to
            // 7, a value of 1 maps to 0.9 / 6.9, about 0.13.
            double range = Math.max(1.0E-6D, maxValue - minValue);
            return Mth.clamp((value - minValue) / range, 0.0D, 1.0D);
        }

        private static double denormalize(double value, double minValue, double maxValue) {
            // Mth.lerp gives minValue plus value times the range, so 0.5 on 0 to 240 gives 120.
            return Mth.lerp(Mth.clamp(value, 0.0D, 1.0D), minValue, maxValue);
        }
    }

}
