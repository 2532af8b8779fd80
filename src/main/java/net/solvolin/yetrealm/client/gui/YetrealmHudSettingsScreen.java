/*
 * A settings screen for HUD style modes, four on/off options and a speed-suppression percentage,
 * laid out as eight rows in a scrolling list with Done and Cancel below. Mode sliders and toggle
 * buttons write each change to ClientConfig at once, so the rest of the client sees it before
 * Done. The speed value stays on this screen until applyAndClose. Applying writes every working
 * value, saves the config, sets the player attachment and sends two packets to the server.
 * Cancelling restores the values captured in the constructor. Scrolling never moves a container:
 * each row widget is hidden or repositioned by comparing its row index with firstVisibleRow, which
 * the wheel, scrollbar clicks and thumb drags all change through setFirstVisibleRow.
 */
package net.solvolin.yetrealm.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import net.solvolin.yetrealm.ClientConfig;
import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.client.gui.hud.ArmorHudStyleMode;
import net.solvolin.yetrealm.client.gui.hud.HudStyleMode;
import net.solvolin.yetrealm.network.packet.PacketSyncJumpFeelOptimizations;
import net.solvolin.yetrealm.network.packet.PacketSyncSpeedSuppression;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class YetrealmHudSettingsScreen extends Screen {
    /**
     * Layout sizes in GUI pixels. One row step is ROW_HEIGHT + ROW_GAP = 28.
     */
    private static final int PANEL_WIDTH = 280;
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 8;
    private static final int SCROLLBAR_WIDTH = 8;
    private static final int SCROLLBAR_GAP = 6;
    private static final int ACTION_BUTTON_GAP = 14;
    private static final int ACTION_BUTTON_HEIGHT = 20;

    /**
     * Screen shown again on close; when null, setScreen(null) leaves the game with no screen open.
     */
    @Nullable
    private final Screen parent;
    /**
     * Snapshot of ClientConfig at construction. Because the widgets write to ClientConfig live,
     * cancelAndClose needs these to undo their changes.
     */
    private final HudStyleMode initialHealthMode;
    private final HudStyleMode initialHungerMode;
    private final ArmorHudStyleMode initialArmorMode;
    private final boolean initialFoodNutritionTooltipEnabled;
    private final boolean initialExtraJumpHudEnabled;
    private final boolean initialExperienceValueHudEnabled;
    private final boolean initialJumpFeelOptimizationsEnabled;
    /**
     * Tenths of a percent, kept in 0..1000 (0.0% to 100.0%). It has no initial copy because
     * nothing outside this screen sees it before applyAndClose.
     */
    private int workingSpeedSuppressionTenths;
    private HudStyleMode workingHealthMode;
    private HudStyleMode workingHungerMode;
    private ArmorHudStyleMode workingArmorMode;
    private boolean workingFoodNutritionTooltipEnabled;
    private boolean workingExtraJumpHudEnabled;
    private boolean workingExperienceValueHudEnabled;
    private boolean workingJumpFeelOptimizationsEnabled;
    /**
     * Rows in the order they were added; an entry's rowIndex equals its position in this list.
     */
    private final List<ScrollableEntry> scrollableEntries = new ArrayList<>();
    private int scrollAreaLeft;
    private int scrollAreaRight;
    private int scrollAreaTop;
    private int scrollAreaBottom;
    private int scrollbarX;
    /**
     * Rows firstVisibleRow through firstVisibleRow + visibleRowCount - 1 are the ones shown.
     */
    private int visibleRowCount;
    private int firstVisibleRow;
    private boolean draggingScrollbar;
    /**
     * Cursor distance below the thumb top when the drag began, kept so the thumb does not jump to
     * the cursor while dragging.
     */
    private double scrollbarGrabOffset;
    /**
     * Set by the first applyAndClose. Afterwards apply only closes, and cancel restores nothing.
     */
    private boolean applied;

    public YetrealmHudSettingsScreen(@Nullable Screen parent) {
        super(Component.translatable("screen.yetrealm.hud_settings"));
        this.parent = parent;
        // Read from the player's attachment, or 0 when no player is loaded.
        this.workingSpeedSuppressionTenths = getCurrentSpeedSuppressionTenths();
        this.initialHealthMode = ClientConfig.getHealthHudStyleMode();
        this.initialHungerMode = ClientConfig.getHungerHudStyleMode();
        this.initialArmorMode = ClientConfig.getArmorHudStyleMode();
        this.initialFoodNutritionTooltipEnabled = ClientConfig.isFoodNutritionTooltipEnabled();
        this.initialExtraJumpHudEnabled = ClientConfig.isExtraJumpHudEnabled();
        this.initialExperienceValueHudEnabled = ClientConfig.isExperienceValueHudEnabled();
        this.initialJumpFeelOptimizationsEnabled = ClientConfig.isJumpFeelOptimizationsEnabled();
        this.workingHealthMode = this.initialHealthMode;
        this.workingHungerMode = this.initialHungerMode;
        this.workingArmorMode = this.initialArmorMode;
        this.workingFoodNutritionTooltipEnabled = this.initialFoodNutritionTooltipEnabled;
        this.workingExtraJumpHudEnabled = this.initialExtraJumpHudEnabled;
        this.workingExperienceValueHudEnabled = this.initialExperienceValueHudEnabled;
        this.workingJumpFeelOptimizationsEnabled = this.initialJumpFeelOptimizationsEnabled;
    }

    @Override
    protected void init() {
        super.init();
        this.scrollableEntries.clear();
        this.draggingScrollbar = false;

        // Margin of 8 on windows under 240 tall, 18 otherwise.
        int minimumY = this.height < 240 ? 8 : 18;
        int totalRows = 8;
        // All 8 rows need 8*20 + 7*8 = 216, and the Done/Cancel row adds 14 + 20, giving 250.
        int fullContentHeight = contentHeightForRows(totalRows);
        int fullHeight = fullContentHeight + ACTION_BUTTON_GAP + ACTION_BUTTON_HEIGHT;
        int maxY = Math.max(minimumY, this.height - minimumY - fullHeight);
        // Centres the full block but never above the margin. With height 300: maxY = max(18,
        // 300-18-250) = 32, so y = clamp(25, 18, 32) = 25.
        int y = Mth.clamp((this.height - fullHeight) / 2, minimumY, maxY);
        // Space for rows from y down to 8 pixels above the buttons, at least one row tall. Height
        // 300, y 25: 300-8-20-14-25 = 233.
        int availableScrollHeight = Math.max(ROW_HEIGHT, this.height - 8 - ACTION_BUTTON_HEIGHT - ACTION_BUTTON_GAP - y);
        // The last row has no gap after it, so one gap is added before dividing by the step. 233
        // gives 241/28 = 8, so every row fits. At height 200: y clamps to 8, space is 150,
        // (150+8)/28 = 5 rows, and a scrollbar is needed.
        this.visibleRowCount = Mth.clamp((availableScrollHeight + ROW_GAP) / (ROW_HEIGHT + ROW_GAP), 1, totalRows);
        boolean needsScrollbar = this.visibleRowCount < totalRows;
        // Panel keeps 20 pixels on each side and leaves room for the scrollbar column when one is
        // needed. The width is held between 160 and 280.
        int availablePanelWidth = Math.max(160, this.width - 40 - (needsScrollbar ? SCROLLBAR_WIDTH + SCROLLBAR_GAP : 0));
        int panelWidth = Math.min(PANEL_WIDTH, availablePanelWidth);
        int totalWidth = panelWidth + (needsScrollbar ? SCROLLBAR_WIDTH + SCROLLBAR_GAP : 0);
        // Centres the panel and scrollbar together as one block.
        int x = this.width / 2 - totalWidth / 2;
        this.scrollAreaLeft = x;
        this.scrollAreaRight = x + panelWidth;
        this.scrollAreaTop = y;
        this.scrollbarX = this.scrollAreaRight + SCROLLBAR_GAP;
        // The scroll area covers only the visible rows, so the buttons are placed under them
        // rather than under the full list.
        this.scrollAreaBottom = this.scrollAreaTop + contentHeightForRows(this.visibleRowCount);

        // Each row widget starts at the scroll area top; updateScrollRows moves it to its slot
        // later. The order of these calls fixes each row's index.
        addScrollableWidget(new SpeedSuppressionSlider(
                x,
                this.scrollAreaTop,
                panelWidth,
                ROW_HEIGHT,
                Component.translatable("screen.yetrealm.hud_settings.speed_suppression"),
                this.workingSpeedSuppressionTenths,
                this::setWorkingSpeedSuppressionTenths
        ), Component.translatable("screen.yetrealm.hud_settings.speed_suppression.tooltip"));

        // Mode sliders take a setter that records the mode and writes ClientConfig immediately. No
        // tooltip is attached to these rows.
        addScrollableWidget(new ModeSlider<>(
                x,
                this.scrollAreaTop,
                panelWidth,
                ROW_HEIGHT,
                Component.translatable("screen.yetrealm.hud_settings.health_bar"),
                HudStyleMode.values(),
                this.workingHealthMode,
                HudStyleMode::getLabel,
                this::setWorkingHealthMode
        ), null);

        addScrollableWidget(new ModeSlider<>(
                x,
                this.scrollAreaTop,
                panelWidth,
                ROW_HEIGHT,
                Component.translatable("screen.yetrealm.hud_settings.hunger_bar"),
                HudStyleMode.values(),
                this.workingHungerMode,
                HudStyleMode::getLabel,
                this::setWorkingHungerMode
        ), null);

        addScrollableWidget(new ModeSlider<>(
                x,
                this.scrollAreaTop,
                panelWidth,
                ROW_HEIGHT,
                Component.translatable("screen.yetrealm.hud_settings.armor_display"),
                ArmorHudStyleMode.values(),
                this.workingArmorMode,
                ArmorHudStyleMode::getLabel,
                this::setWorkingArmorMode
        ), null);

        // Toggle buttons start with a label built from the working flag and relabel themselves on
        // every click.
        addScrollableWidget(Button.builder(getFoodNutritionTooltipMessage(), button -> toggleFoodNutritionTooltip(button))
                .bounds(x, this.scrollAreaTop, panelWidth, ROW_HEIGHT)
                .build(),
                Component.translatable("screen.yetrealm.hud_settings.food_tooltip.tooltip"));

        addScrollableWidget(Button.builder(getExtraJumpHudMessage(), button -> toggleExtraJumpHud(button))
                .bounds(x, this.scrollAreaTop, panelWidth, ROW_HEIGHT)
                .build(),
                Component.translatable("screen.yetrealm.hud_settings.extra_jump_hud.tooltip"));

        addScrollableWidget(Button.builder(getExperienceValueHudMessage(), button -> toggleExperienceValueHud(button))
                .bounds(x, this.scrollAreaTop, panelWidth, ROW_HEIGHT)
                .build(),
                Component.translatable("screen.yetrealm.hud_settings.experience_value_hud.tooltip"));

        addScrollableWidget(Button.builder(getJumpFeelOptimizationsMessage(), button -> toggleJumpFeelOptimizations(button))
                .bounds(x, this.scrollAreaTop, panelWidth, ROW_HEIGHT)
                .build(),
                Component.translatable("screen.yetrealm.hud_settings.jump_feel_optimizations.tooltip"));

        // Keeps the scroll position from an earlier layout, pulled back within the new limit if
        // more rows now fit.
        this.firstVisibleRow = Mth.clamp(this.firstVisibleRow, 0, getMaxFirstVisibleRow());
        updateScrollRows();

        // Done and Cancel each take (panelWidth - 8)/2, with Cancel aligned to the panel's right
        // edge.
        int buttonWidth = (panelWidth - ROW_GAP) / 2;
        int buttonY = this.scrollAreaBottom + ACTION_BUTTON_GAP;
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> applyAndClose())
                .bounds(x, buttonY, buttonWidth, ACTION_BUTTON_HEIGHT)
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> cancelAndClose())
                .bounds(x + panelWidth - buttonWidth, buttonY, buttonWidth, ACTION_BUTTON_HEIGHT)
                .build());
    }

    /**
     * Frame goes behind the widgets, the scrollbar over them, and the tooltip last so nothing
     * covers it. The widgets are drawn here, as super.render would draw the background again over
     * the frame.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        renderScrollFrame(guiGraphics);
        for (Renderable renderable : this.renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
        renderScrollbar(guiGraphics);
        Component hoveredTooltip = getHoveredScrollableTooltip();
        if (hoveredTooltip != null) {
            guiGraphics.renderTooltip(this.font, List.of(hoveredTooltip.getVisualOrderText()), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A left click on the track either grabs the thumb at the hit point or, outside the thumb,
        // centres the thumb on the cursor and jumps there. Both cases start a drag. When the list
        // cannot scroll, isMouseOverScrollbar is false and the click reaches the widgets.
        if (button == 0 && isMouseOverScrollbar(mouseX, mouseY)) {
            int thumbTop = getScrollbarThumbTop();
            int thumbHeight = getScrollbarThumbHeight();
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
        // Moves only for a drag this screen started, keeping the original grab point under the
        // cursor.
        if (button == 0 && this.draggingScrollbar) {
            updateScrollFromThumbTop(mouseY - this.scrollbarGrabOffset);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Consumes the release only when it ends a scrollbar drag.
        if (button == 0 && this.draggingScrollbar) {
            this.draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel event moves one row whatever its size; a positive scrollY moves toward the
        // first row.
        if (scrollY != 0.0D && (isMouseOverContent(mouseX, mouseY) || isMouseOverScrollbar(mouseX, mouseY))) {
            int delta = scrollY > 0.0D ? -1 : 1;
            // At either end setFirstVisibleRow returns false, so the event is passed to the
            // superclass.
            if (setFirstVisibleRow(this.firstVisibleRow + delta)) {
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        // Closing without a button keeps the changes, exactly as Done does.
        applyAndClose();
    }

    private void cancelAndClose() {
        // ClientConfig.save is not called here, and speed suppression needs no undo because it
        // never left the screen.
        if (!this.applied) {
            ClientConfig.setHealthHudStyleMode(this.initialHealthMode);
            ClientConfig.setHungerHudStyleMode(this.initialHungerMode);
            ClientConfig.setArmorHudStyleMode(this.initialArmorMode);
            ClientConfig.setFoodNutritionTooltipEnabled(this.initialFoodNutritionTooltipEnabled);
            ClientConfig.setExtraJumpHudEnabled(this.initialExtraJumpHudEnabled);
            ClientConfig.setExperienceValueHudEnabled(this.initialExperienceValueHudEnabled);
            ClientConfig.setJumpFeelOptimizationsEnabled(this.initialJumpFeelOptimizationsEnabled);
        }
        closeToParent();
    }

    private void closeToParent() {
        // With no minecraft instance set the screen stays open.
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    /**
     * Slider callbacks store the mode and write ClientConfig right away; the constructor of each
     * slider calls these once with the starting mode.
     */
    private void setWorkingHealthMode(HudStyleMode mode) {
        this.workingHealthMode = mode;
        ClientConfig.setHealthHudStyleMode(mode);
    }

    private void setWorkingHungerMode(HudStyleMode mode) {
        this.workingHungerMode = mode;
        ClientConfig.setHungerHudStyleMode(mode);
    }

    private void setWorkingArmorMode(ArmorHudStyleMode mode) {
        this.workingArmorMode = mode;
        ClientConfig.setArmorHudStyleMode(mode);
    }

    private void setWorkingSpeedSuppressionTenths(int tenths) {
        // Stored only; applyAndClose is where it leaves the screen.
        this.workingSpeedSuppressionTenths = Mth.clamp(tenths, 0, 1000);
    }

    /**
     * Each toggle flips the working flag, writes it to ClientConfig, then relabels the clicked
     * button from the new flag.
     */
    private void toggleFoodNutritionTooltip(Button button) {
        this.workingFoodNutritionTooltipEnabled = !this.workingFoodNutritionTooltipEnabled;
        ClientConfig.setFoodNutritionTooltipEnabled(this.workingFoodNutritionTooltipEnabled);
        button.setMessage(getFoodNutritionTooltipMessage());
    }

    private void toggleExtraJumpHud(Button button) {
        this.workingExtraJumpHudEnabled = !this.workingExtraJumpHudEnabled;
        ClientConfig.setExtraJumpHudEnabled(this.workingExtraJumpHudEnabled);
        button.setMessage(getExtraJumpHudMessage());
    }

    private void toggleExperienceValueHud(Button button) {
        this.workingExperienceValueHudEnabled = !this.workingExperienceValueHudEnabled;
        ClientConfig.setExperienceValueHudEnabled(this.workingExperienceValueHudEnabled);
        button.setMessage(getExperienceValueHudMessage());
    }

    private void toggleJumpFeelOptimizations(Button button) {
        this.workingJumpFeelOptimizationsEnabled = !this.workingJumpFeelOptimizationsEnabled;
        ClientConfig.setJumpFeelOptimizationsEnabled(this.workingJumpFeelOptimizationsEnabled);
        button.setMessage(getJumpFeelOptimizationsMessage());
    }

    private Component getFoodNutritionTooltipMessage() {
        // Label is the option name, ": " and the translated on/off key for the working flag.
        return Component.translatable("screen.yetrealm.hud_settings.food_tooltip")
                .append(Component.literal(": "))
                .append(Component.translatable(this.workingFoodNutritionTooltipEnabled ? "options.on" : "options.off"));
    }

    private Component getExtraJumpHudMessage() {
        return Component.translatable("screen.yetrealm.hud_settings.extra_jump_hud")
                .append(Component.literal(": "))
                .append(Component.translatable(this.workingExtraJumpHudEnabled ? "options.on" : "options.off"));
    }

    private Component getExperienceValueHudMessage() {
        return Component.translatable("screen.yetrealm.hud_settings.experience_value_hud")
                .append(Component.literal(": "))
                .append(Component.translatable(this.workingExperienceValueHudEnabled ? "options.on" : "options.off"));
    }

    private Component getJumpFeelOptimizationsMessage() {
        return Component.translatable("screen.yetrealm.hud_settings.jump_feel_optimizations")
                .append(Component.literal(": "))
                .append(Component.translatable(this.workingJumpFeelOptimizationsEnabled ? "options.on" : "options.off"));
    }

    private void applyAndClose() {
        // A repeated call only closes, so the values are written and sent once.
        if (this.applied) {
            closeToParent();
            return;
        }

        this.applied = true;
        // Every working value is written again, including ones the widgets already wrote, and then
        // the config is saved.
        ClientConfig.setHealthHudStyleMode(this.workingHealthMode);
        ClientConfig.setHungerHudStyleMode(this.workingHungerMode);
        ClientConfig.setArmorHudStyleMode(this.workingArmorMode);
        ClientConfig.setFoodNutritionTooltipEnabled(this.workingFoodNutritionTooltipEnabled);
        ClientConfig.setExtraJumpHudEnabled(this.workingExtraJumpHudEnabled);
        ClientConfig.setExperienceValueHudEnabled(this.workingExperienceValueHudEnabled);
        ClientConfig.setJumpFeelOptimizationsEnabled(this.workingJumpFeelOptimizationsEnabled);
        ClientConfig.save();

        // Server sync needs a player; without one, the speed value is dropped and only the config
        // changes persist.
        if (this.minecraft != null && this.minecraft.player != null) {
            // Updates the local attachment as well as the server, so
            // getCurrentSpeedSuppressionTenths reads the new value when the screen is next opened.
            this.minecraft.player.setData(ModAttachments.SPEED_SUPPRESSION_TENTHS, this.workingSpeedSuppressionTenths);
            // The empty array fills the varargs parameter for extra payloads.
            PacketDistributor.sendToServer(new PacketSyncSpeedSuppression(this.workingSpeedSuppressionTenths),
                    new CustomPacketPayload[0]);
            PacketDistributor.sendToServer(new PacketSyncJumpFeelOptimizations(this.workingJumpFeelOptimizationsEnabled),
                    new CustomPacketPayload[0]);
        }

        closeToParent();
    }

    private static int getCurrentSpeedSuppressionTenths() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return 0;
        }
        // Clamped to the same 0..1000 range the slider uses.
        return Mth.clamp(player.getData(ModAttachments.SPEED_SUPPRESSION_TENTHS), 0, 1000);
    }

    private static String formatSpeedSuppressionPercent(int tenths) {
        // Locale.ROOT keeps the decimal point a '.', e.g. 125 tenths gives "12.5%".
        return String.format(Locale.ROOT, "%.1f%%", tenths / 10.0D);
    }

    private <T extends AbstractWidget> T addScrollableWidget(T widget, @Nullable Component tooltip) {
        // Registers the widget for drawing and input and gives it the current entry count as its
        // row, so the first call gets row 0.
        this.addRenderableWidget(widget);
        this.scrollableEntries.add(new ScrollableEntry(widget, this.scrollableEntries.size(), tooltip));
        return widget;
    }

    private void updateScrollRows() {
        // Rows outside the window are made invisible and inactive so they neither draw nor take
        // input. Visible rows sit 28 apart from the top. Example: with 5 visible rows and
        // firstVisibleRow 2, row 4 has relativeRow 2 and lands at top + 56.
        int rowStep = ROW_HEIGHT + ROW_GAP;
        for (ScrollableEntry entry : this.scrollableEntries) {
            int relativeRow = entry.rowIndex() - this.firstVisibleRow;
            boolean visible = relativeRow >= 0 && relativeRow < this.visibleRowCount;
            entry.widget().visible = visible;
            entry.widget().active = visible;
            if (visible) {
                entry.widget().setY(this.scrollAreaTop + relativeRow * rowStep);
            }
        }
    }

    private boolean setFirstVisibleRow(int firstVisibleRow) {
        // Returns false when the clamped value is the current one, so callers can pass the event
        // on.
        int clamped = Mth.clamp(firstVisibleRow, 0, getMaxFirstVisibleRow());
        if (clamped == this.firstVisibleRow) {
            return false;
        }

        this.firstVisibleRow = clamped;
        updateScrollRows();
        return true;
    }

    private int getMaxFirstVisibleRow() {
        // Example: 8 entries and 5 visible rows allow rows 0 to 3 at the top; the result is 0 when
        // all rows fit.
        return Math.max(0, this.scrollableEntries.size() - this.visibleRowCount);
    }

    private static int contentHeightForRows(int rowCount) {
        // n rows plus n-1 gaps: 3 rows give 60 + 16 = 76.
        return rowCount <= 0 ? 0 : rowCount * ROW_HEIGHT + (rowCount - 1) * ROW_GAP;
    }

    private boolean isMouseOverContent(double mouseX, double mouseY) {
        return mouseX >= this.scrollAreaLeft && mouseX < this.scrollAreaRight
                && mouseY >= this.scrollAreaTop && mouseY < this.scrollAreaBottom;
    }

    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        // The scrollbar can only be hit when the list can scroll.
        return getMaxFirstVisibleRow() > 0 && mouseX >= this.scrollbarX && mouseX < this.scrollbarX + SCROLLBAR_WIDTH
                && mouseY >= this.scrollAreaTop && mouseY < this.scrollAreaBottom;
    }

    private int getScrollbarThumbHeight() {
        // Thumb length matches the visible share of rows, at least 16 pixels and at most the
        // track. With 5 of 8 rows on a 132-pixel track (5*20 + 4*8): floor(0.625*132) = 82.
        int trackHeight = Math.max(ROW_HEIGHT, this.scrollAreaBottom - this.scrollAreaTop);
        if (this.scrollableEntries.isEmpty()) {
            return trackHeight;
        }
        return Mth.clamp(Mth.floor((double) this.visibleRowCount / this.scrollableEntries.size() * trackHeight), 16, trackHeight);
    }

    private int getScrollbarThumbTop() {
        // The thumb moves linearly over the track. With thumb 82 on a 132 track, travel is 50, so
        // row 2 of a maximum 3 gives top + floor(2/3*50) = top + 33.
        int maxFirstVisibleRow = getMaxFirstVisibleRow();
        if (maxFirstVisibleRow <= 0) {
            return this.scrollAreaTop;
        }

        int thumbHeight = getScrollbarThumbHeight();
        int trackTravel = Math.max(0, this.scrollAreaBottom - this.scrollAreaTop - thumbHeight);
        return this.scrollAreaTop + Mth.floor((double) this.firstVisibleRow / maxFirstVisibleRow * trackTravel);
    }

    private void updateScrollFromThumbTop(double thumbTop) {
        // Inverse of getScrollbarThumbTop: clamps the requested top, turns it into a 0..1 ratio
        // and rounds to the nearest row. With travel 50 and maximum row 3, a top 30 pixels down
        // gives 0.6*3 + 0.5 = 2.3, so row 2.
        int maxFirstVisibleRow = getMaxFirstVisibleRow();
        if (maxFirstVisibleRow <= 0) {
            return;
        }

        int thumbHeight = getScrollbarThumbHeight();
        int minThumbTop = this.scrollAreaTop;
        int maxThumbTop = this.scrollAreaBottom - thumbHeight;
        double clampedThumbTop = Mth.clamp(thumbTop, minThumbTop, maxThumbTop);
        double ratio = maxThumbTop <= minThumbTop ? 0.0D : (clampedThumbTop - minThumbTop) / (maxThumbTop - minThumbTop);
        setFirstVisibleRow(Mth.floor(ratio * maxFirstVisibleRow + 0.5D));
    }

    private void renderScrollFrame(GuiGraphics guiGraphics) {
        // Translucent frame extending 2 pixels past the scroll area on every side.
        guiGraphics.fill(this.scrollAreaLeft - 2, this.scrollAreaTop - 2,
                this.scrollAreaRight + 2, this.scrollAreaBottom + 2, 0x55303030);
    }

    private void renderScrollbar(GuiGraphics guiGraphics) {
        if (getMaxFirstVisibleRow() <= 0) {
            return;
        }

        guiGraphics.fill(this.scrollbarX, this.scrollAreaTop, this.scrollbarX + SCROLLBAR_WIDTH, this.scrollAreaBottom, 0x66404040);
        int thumbTop = getScrollbarThumbTop();
        int thumbBottom = thumbTop + getScrollbarThumbHeight();
        // The thumb is drawn lighter while being dragged.
        int thumbColor = this.draggingScrollbar ? 0xFFE0E0E0 : 0xFFB8B8B8;
        guiGraphics.fill(this.scrollbarX, thumbTop, this.scrollbarX + SCROLLBAR_WIDTH, thumbBottom, thumbColor);
    }

    @Nullable
    private Component getHoveredScrollableTooltip() {
        for (ScrollableEntry entry : this.scrollableEntries) {
            if (entry.tooltip() != null && entry.widget().visible && entry.widget().isHoveredOrFocused()) {
                return entry.tooltip();
            }
        }
        return null;
    }

    /**
     * One scrolling row: its widget, fixed row position and optional hover text.
     */
    private record ScrollableEntry(AbstractWidget widget, int rowIndex, @Nullable Component tooltip) {
    }

    /**
     * Slider that snaps to one of a fixed array of modes. A value in 0..1 maps to the nearest
     * index round(value*(n-1)). Every input path ends in refreshMode, which snaps the value back
     * onto that mode's exact spot and reports the mode.
     */
    private static final class ModeSlider<T> extends AbstractSliderButton {
        private final Component title;
        private final T[] modes;
        private final Function<T, Component> labelProvider;
        private final Consumer<T> consumer;
        private T currentMode;

        private ModeSlider(int x, int y, int width, int height,
                           Component title, T[] modes, T initialMode,
                           Function<T, Component> labelProvider, Consumer<T> consumer) {
            // Starts at the initial mode's position. The label is filled in by the refreshMode
            // call at the end, which also reports the initial mode to the consumer once.
            super(x, y, width, height, Component.empty(), valueForMode(initialMode, modes));
            this.title = title;
            this.modes = modes;
            this.labelProvider = labelProvider;
            this.consumer = consumer;
            this.currentMode = initialMode;
            refreshMode();
        }

        @Override
        protected void updateMessage() {
            this.setMessage(this.title.copy()
                    .append(Component.literal(": "))
                    .append(this.labelProvider.apply(this.currentMode)));
        }

        @Override
        protected void applyValue() {
            refreshMode();
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            // Clicks and releases are snapped after the base slider has moved the value, so the
            // thumb always rests on a mode position.
            super.onClick(mouseX, mouseY);
            refreshMode();
        }

        @Override
        public void onRelease(double mouseX, double mouseY) {
            super.onRelease(mouseX, mouseY);
            refreshMode();
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            // Refreshes only when the base slider handled the key.
            boolean handled = super.keyPressed(keyCode, scanCode, modifiers);
            if (handled) {
                refreshMode();
            }
            return handled;
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            super.renderWidget(guiGraphics, mouseX, mouseY, partialTick);

            // Draws a 2x2 tick per mode along the bottom, spread from x+4 to x+width-4, with the
            // current mode in white. Three modes on a 280-wide slider put ticks at x+4, x+140 and
            // x+276. Math.max(1, ...) avoids a zero divisor with one mode.
            int markerY = this.getY() + this.getHeight() - 4;
            for (int i = 0; i < this.modes.length; i++) {
                float fraction = (float) i / (float) Math.max(1, this.modes.length - 1);
                int markerCenterX = this.getX() + 4 + Mth.floor((this.getWidth() - 8) * fraction);
                int color = this.modes[i] == this.currentMode ? 0xFFFFFFFF : 0x77A0A0A0;
                guiGraphics.fill(markerCenterX - 1, markerY, markerCenterX + 1, markerY + 2, color);
            }
        }

        private void refreshMode() {
            // Value to mode, mode back to its exact value, then report and relabel. The consumer
            // is called on every refresh, even when the mode is unchanged.
            this.currentMode = modeForValue(this.value, this.modes);
            this.value = valueForMode(this.currentMode, this.modes);
            this.consumer.accept(this.currentMode);
            this.updateMessage();
        }

        private static <T> double valueForMode(T mode, T[] modes) {
            // Mode i sits at i/(n-1): three modes sit at 0, 0.5 and 1. A mode missing from the
            // array maps to 0.
            int maxIndex = Math.max(1, modes.length - 1);
            for (int i = 0; i < modes.length; i++) {
                if (Objects.equals(modes[i], mode)) {
                    return (double) i / (double) maxIndex;
                }
            }
            return 0.0D;
        }

        private static <T> T modeForValue(double value, T[] modes) {
            int maxIndex = Math.max(1, modes.length - 1);
            // Nearest index: 0.3 with three modes gives round(0.6) = 1. The clamp covers values
            // outside 0..1.
            int index = Mth.clamp((int) Math.round(value * maxIndex), 0, maxIndex);
            return modes[index];
        }
    }

    /**
     * Slider over 0..1000 tenths with value = tenths/1000. Each update rounds to a whole tenth and
     * snaps the value to it, so the label and the reported number always agree.
     */
    private static final class SpeedSuppressionSlider extends AbstractSliderButton {
        private final Component title;
        private final Consumer<Integer> consumer;
        private int currentTenths;

        private SpeedSuppressionSlider(int x, int y, int width, int height,
                                       Component title, int initialTenths, Consumer<Integer> consumer) {
            super(x, y, width, height, Component.empty(), normalizeTenths(initialTenths));
            this.title = title;
            this.consumer = consumer;
            this.currentTenths = clampTenths(initialTenths);
            // Reports the clamped starting value once and sets the first label.
            applyValue();
        }

        @Override
        protected void updateMessage() {
            this.setMessage(this.title.copy()
                    .append(Component.literal(": "))
                    .append(Component.literal(formatSpeedSuppressionPercent(this.currentTenths))));
        }

        @Override
        protected void applyValue() {
            // Example: value 0.4567 gives round(456.7) = 457 tenths, shown as 45.7%, and the value
            // becomes 0.457.
            int nextTenths = clampTenths((int) Math.round(this.value * 1000.0D));
            this.currentTenths = nextTenths;
            this.value = normalizeTenths(this.currentTenths);
            this.consumer.accept(this.currentTenths);
            this.updateMessage();
        }

        @Override
        public void onRelease(double mouseX, double mouseY) {
            // Applies again after the base release handling, so the final position is the one
            // reported.
            super.onRelease(mouseX, mouseY);
            applyValue();
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            boolean handled = super.keyPressed(keyCode, scanCode, modifiers);
            if (handled) {
                applyValue();
            }
            return handled;
        }

        private static int clampTenths(int tenths) {
            // Same 0..1000 bound as the screen's own clamp, so both sides keep one range.
            return Mth.clamp(tenths, 0, 1000);
        }

        private static double normalizeTenths(int tenths) {
            return clampTenths(tenths) / 1000.0D;
        }
    }
}
