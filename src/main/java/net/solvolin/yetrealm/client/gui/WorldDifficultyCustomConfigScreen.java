/*
 * Edits a working copy of world difficulty settings through a scrollable column of sliders and
 * buttons, and writes it back to the target settings only when the screen is confirmed or closed.
 * init creates every row at the same y, registers each as a numbered scroll entry, and sizes the
 * visible window to the screen height. updateScrollRows then moves the visible rows into place and
 * hides the rest, and it runs again whenever the mouse wheel or the scrollbar thumb changes
 * firstVisibleRow. Each slider writes its value into workingSettings through a setter on every
 * change. Actions that switch screens wait for the left mouse button to be released, through
 * pendingMouseReleaseAction.
 */
package net.solvolin.yetrealm.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.Function;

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

public class WorldDifficultyCustomConfigScreen extends Screen {
    private static final int PANEL_WIDTH = 280;
    /**
     * Rows sit ROW_HEIGHT + ROW_GAP = 28 px apart, and the last row has no trailing gap, so n rows
     * take 22 + (n - 1) * 28 px.
     */
    private static final int ROW_HEIGHT = 22;
    private static final int ROW_GAP = 6;
    private static final int SCROLLBAR_WIDTH = 8;
    /**
     * The scrollbar column starts SCROLLBAR_GAP px right of the panel, so the panel and scrollbar
     * together are the panel width plus 14 px.
     */
    private static final int SCROLLBAR_GAP = 6;
    private static final int ACTION_BUTTON_HEIGHT = 20;
    /**
     * Only used when the rows do not fit, to keep space between the scroll area and the action
     * buttons.
     */
    private static final int ACTION_BUTTON_GAP = 12;

    private final Screen parent;
    /**
     * Written only in applyAndClose, through copyFrom, and then passed to applyCallback.
     */
    private final WorldDifficultySettings targetSettings;
    /**
     * Holds every pending edit, including those made on the curio and hardcore sub-screens, which
     * receive this same object.
     */
    private final WorldDifficultySettings workingSettings;
    private final Consumer<WorldDifficultySettings> applyCallback;
    /**
     * Entries are kept in insertion order, and each entry's rowIndex equals its position in the
     * list.
     */
    private final List<ScrollableEntry> scrollableEntries = new ArrayList<>();
    private final boolean readOnly;

    private Button skillTreeButton;
    private Button hardcoreOptionsButton;
    private Button curioSlotsButton;
    private ContinuousValueSlider difficultyFactorSlider;
    private ContinuousValueSlider playerHungerSlider;
    private ContinuousValueSlider playerLuckSlider;
    private ContinuousValueSlider eliteSpawnChanceSlider;
    private ContinuousValueSlider tierThreeEliteUnlockDaysSlider;
    private ContinuousValueSlider mobArmorSlider;
    private ContinuousValueSlider mobProtShredSlider;
    private ContinuousValueSlider mobArmorShredSlider;

    private int scrollAreaLeft;
    private int scrollAreaRight;
    private int scrollAreaTop;
    private int scrollAreaBottom;
    private int scrollbarX;
    private int visibleRowCount;
    /**
     * Not reset in init, so the scroll position survives a re-init and is only clamped to the new
     * maximum there.
     */
    private int firstVisibleRow;
    private boolean draggingScrollbar;
    /**
     * Distance from the thumb top to the grab point, so that while dragging the thumb stays at the
     * same offset under the cursor.
     */
    private double scrollbarGrabOffset;
    /**
     * Set on the first apply, so a later onClose or Done does not copy or call the callback a
     * second time.
     */
    private boolean applied;
    /**
     * Action queued by runAfterMouseRelease and run by mouseReleased when the left button comes
     * up.
     */
    private Runnable pendingMouseReleaseAction;

    /**
     * Editable screen whose callback does nothing; confirming still copies the edits into
     * targetSettings.
     */
    public WorldDifficultyCustomConfigScreen(Screen parent, WorldDifficultySettings targetSettings) {
        this(parent, targetSettings, settings -> {
        });
    }

    /**
     * With readOnly set, applyAndClose and resetDefaults return without touching any settings.
     */
    public WorldDifficultyCustomConfigScreen(Screen parent, WorldDifficultySettings targetSettings, boolean readOnly) {
        this(parent, targetSettings, settings -> {
        }, readOnly);
    }

    public WorldDifficultyCustomConfigScreen(Screen parent, WorldDifficultySettings targetSettings, Consumer<WorldDifficultySettings> applyCallback) {
        this(parent, targetSettings, applyCallback, false);
    }

    private WorldDifficultyCustomConfigScreen(Screen parent, WorldDifficultySettings targetSettings, Consumer<WorldDifficultySettings> applyCallback, boolean readOnly) {
        super(Component.translatable("screen.yetrealm.world_mode.custom_config"));
        this.parent = parent;
        this.targetSettings = targetSettings;
        // All sliders and toggles edit this copy; targetSettings is left as it was until
        // applyAndClose.
        this.workingSettings = targetSettings.copy();
        this.applyCallback = applyCallback;
        this.readOnly = readOnly;
    }

    @Override
    protected void init() {
        super.init();
        // init can run more than once on the same screen; clearing here keeps rowIndex numbering
        // from continuing after the entries of an earlier layout.
        this.scrollableEntries.clear();
        this.draggingScrollbar = false;

        // The panel shrinks so that the panel and scrollbar leave about 20 px on each side. For
        // example, width 300 gives min(280, 246) = 246, a total of 260, and x = 150 - 130 = 20.
        int panelWidth = Math.min(PANEL_WIDTH, this.width - 40 - SCROLLBAR_WIDTH - SCROLLBAR_GAP);
        int totalWidth = panelWidth + SCROLLBAR_WIDTH + SCROLLBAR_GAP;
        int x = this.width / 2 - totalWidth / 2;
        // Content starts a quarter of the way down but never above y 40. For example, height 480
        // gives 104, and height 200 gives 40.
        int y = Math.max(40, this.height / 4 - 16);
        this.scrollAreaLeft = x;
        this.scrollAreaRight = x + panelWidth;
        this.scrollbarX = this.scrollAreaRight + SCROLLBAR_GAP;

        // Every row is built at the same y; the real position is assigned later by
        // updateScrollRows. The slider's initial value is pushed straight back into
        // workingSettings by its constructor.
        this.difficultyFactorSlider = this.addScrollableWidget(new ContinuousValueSlider(
                x, y, panelWidth, ROW_HEIGHT,
                Component.translatable("screen.yetrealm.world_mode.custom.difficulty_factor"),
                0.1D,
                10.0D,
                this.workingSettings.getCustomDifficultyFactor(),
                this.workingSettings::setCustomDifficultyFactor,
                value -> formatDecimal(value, 1)
        ));

        this.playerHungerSlider = this.addScrollableWidget(new ContinuousValueSlider(
                x, y, panelWidth, ROW_HEIGHT,
                Component.translatable("screen.yetrealm.world_mode.custom.player_hunger"),
                0.1D,
                10.0D,
                this.workingSettings.getCustomPlayerHungerMultiplier(),
                this.workingSettings::setCustomPlayerHungerMultiplier,
                value -> formatDecimal(value, 1)
        ));

        // Luck shows whole numbers from 10 upward and one decimal below that. For example, 12.4
        // shows as "12", 3.14 as "3.1" and -15 as "-15.0".
        this.playerLuckSlider = this.addScrollableWidget(new ContinuousValueSlider(
            x, y, panelWidth, ROW_HEIGHT,
            Component.translatable("screen.yetrealm.world_mode.custom.player_luck"),
            -20.0D,
            100.0D,
            this.workingSettings.getCustomPlayerLuck(),
            this.workingSettings::setCustomPlayerLuck,
            value -> formatDecimal(value, value >= 10.0D ? 0 : 1)
        ));

        this.eliteSpawnChanceSlider = this.addScrollableWidget(new ContinuousValueSlider(
            x, y, panelWidth, ROW_HEIGHT,
            Component.translatable("screen.yetrealm.world_mode.custom.elite_spawn_chance"),
            0.0D,
            100.0D,
            this.workingSettings.getCustomEliteSpawnChance(),
            this.workingSettings::setCustomEliteSpawnChance,
            value -> formatDecimal(value, 0) + "%"
        ));

        // The range runs one past 100 so that the top value, 101, can stand for the disabled label
        // shown by formatTierThreeEliteUnlockDays.
        this.tierThreeEliteUnlockDaysSlider = this.addScrollableWidget(new ContinuousValueSlider(
            x, y, panelWidth, ROW_HEIGHT,
            Component.translatable("screen.yetrealm.world_mode.custom.tier_three_elite_unlock_days"),
            0.0D,
            101.0D,
            this.workingSettings.getCustomTierThreeEliteUnlockDays(),
            this.workingSettings::setCustomTierThreeEliteUnlockDays,
            WorldDifficultyCustomConfigScreen::formatTierThreeEliteUnlockDays
        ));

        this.mobArmorSlider = this.addScrollableWidget(new ContinuousValueSlider(
            x, y, panelWidth, ROW_HEIGHT,
            Component.translatable("screen.yetrealm.world_mode.custom.mob_armor"),
            0.0D,
            100.0D,
            this.workingSettings.getCustomMobArmorBonus(),
            this.workingSettings::setCustomMobArmorBonus,
            WorldDifficultyCustomConfigScreen::formatCompactDecimal
        ));

        // Both shred sliders store a fraction from 0 to 1 but display it as a percent.
        this.mobProtShredSlider = this.addScrollableWidget(new ContinuousValueSlider(
            x, y, panelWidth, ROW_HEIGHT,
            Component.translatable("screen.yetrealm.world_mode.custom.mob_prot_shred"),
            0.0D,
            1.0D,
            this.workingSettings.getCustomMobProtShredBonus(),
            this.workingSettings::setCustomMobProtShredBonus,
            WorldDifficultyCustomConfigScreen::formatPercentFromFraction
        ));

        this.mobArmorShredSlider = this.addScrollableWidget(new ContinuousValueSlider(
            x, y, panelWidth, ROW_HEIGHT,
            Component.translatable("screen.yetrealm.world_mode.custom.mob_armor_shred"),
            0.0D,
            1.0D,
            this.workingSettings.getCustomMobArmorShredBonus(),
            this.workingSettings::setCustomMobArmorShredBonus,
            WorldDifficultyCustomConfigScreen::formatPercentFromFraction
        ));

        // In read-only mode this click is ignored; updateScrollRows also leaves the button
        // inactive then.
        this.skillTreeButton = this.addScrollableWidget(Button.builder(Component.empty(), button -> {
            if (this.readOnly) {
                return;
            }
            this.workingSettings.setSkillTreeEnabled(!this.workingSettings.isCustomSkillTreeEnabled());
            this.refreshToggleMessages();
        }).bounds(x, y, panelWidth, ROW_HEIGHT).build());
        this.hardcoreOptionsButton = this.addScrollableWidget(Button.builder(Component.empty(), button -> this.requestOpenHardcoreOptionsScreen())
            .bounds(x, y, panelWidth, ROW_HEIGHT)
            .build());
        this.curioSlotsButton = this.addScrollableWidget(Button.builder(Component.empty(), button -> this.requestOpenCurioSlotsScreen())
            .bounds(x, y, panelWidth, ROW_HEIGHT)
            .build());

        // Eleven rows are registered above, so totalRows is 11 and contentHeight is 22 + 10 * 28 =
        // 302.
        int totalRows = this.scrollableEntries.size();
        this.scrollAreaTop = y;
        int contentHeight = contentHeightForRows(totalRows);
        int bottomY = y + contentHeight + 8;
        // Scrolling is needed when the action buttons would end within 24 px of the bottom. For
        // example, height 360 gives y 74, and 74 + 302 + 8 + 20 = 404 is more than 336.
        // availableHeight is then 360 - 28 - 12 - 74 = 246, which fits (246 + 6) / 28 = 9 rows, so
        // scrollAreaBottom is 74 + 246 = 320 and the buttons move to y 332.
        if (bottomY + ACTION_BUTTON_HEIGHT > this.height - 24) {
            int availableHeight = Math.max(ROW_HEIGHT, this.height - 28 - ACTION_BUTTON_GAP - this.scrollAreaTop);
            // Adding ROW_GAP before dividing accounts for the missing gap after the last row: n
            // rows fit when n * 28 - 6 is at most the available height.
            this.visibleRowCount = Mth.clamp((availableHeight + ROW_GAP) / (ROW_HEIGHT + ROW_GAP), 1, totalRows);
            this.scrollAreaBottom = this.scrollAreaTop + contentHeightForRows(this.visibleRowCount);
            bottomY = this.height - 28;
        } else {
            this.visibleRowCount = totalRows;
            this.scrollAreaBottom = this.scrollAreaTop + contentHeight;
        }
        // After a resize that shows more rows, the old scroll offset could point past the end;
        // clamping here keeps the last page full.
        this.firstVisibleRow = Mth.clamp(this.firstVisibleRow, 0, this.getMaxFirstVisibleRow());

        // Read-only mode gets a single full-width Done button, which only closes.
        if (this.readOnly) {
            this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.requestApplyAndClose())
                    .bounds(x, bottomY, panelWidth, ACTION_BUTTON_HEIGHT)
                    .build());
        } else {
            // Three buttons with two 8 px gaps. For example, (280 - 16) / 3 = 88, so the buttons
            // start at offsets 0, 96 and 192.
            int buttonWidth = (panelWidth - 16) / 3;
            this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.requestApplyAndClose())
                    .bounds(x, bottomY, buttonWidth, ACTION_BUTTON_HEIGHT)
                    .build());
            this.addRenderableWidget(Button.builder(Component.translatable("screen.yetrealm.world_mode.custom.reset"), button -> this.resetDefaults())
                    .bounds(x + buttonWidth + 8, bottomY, buttonWidth, ACTION_BUTTON_HEIGHT)
                    .build());
            this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> this.requestCancelAndClose())
                    .bounds(x + (buttonWidth + 8) * 2, bottomY, buttonWidth, ACTION_BUTTON_HEIGHT)
                    .build());
        }
        // Must come after all three scrollable buttons exist, because refreshToggleMessages sets
        // each of their labels.
        this.refreshToggleMessages();
        // Until this runs, every row sits at the same y and all rows are visible.
        this.updateScrollRows();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        // The frame is drawn before the widgets so it stays behind them. The scrollbar is drawn
        // after so it sits on top. The widgets are drawn here, as super.render would draw the
        // background again over the frame.
        this.renderScrollFrame(guiGraphics);
        for (Renderable renderable : this.renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
        this.renderScrollbar(guiGraphics);
        // The title sits at y 18 and the subtitle just below it at y 30; both are drawn above the
        // scroll area, which never starts above y 40.
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 18, 0xFFFFFF);
        guiGraphics.drawCenteredString(
            this.font,
            Component.translatable(this.readOnly
            ? "screen.yetrealm.world_mode.custom_config.readonly_subtitle"
            : "screen.yetrealm.world_mode.custom_config.subtitle"),
            this.width / 2,
                30,
                0xB0B0B0
        );
    }

    @Override
    public void onClose() {
        // Any close that goes through onClose applies the edits, just as Done does; only the
        // Cancel button leaves targetSettings unchanged.
        this.applyAndClose();
    }

    /**
     * Discards by simply not copying; nothing is written to targetSettings or sent to the
     * callback.
     */
    private void cancelAndClose() {
        this.closeToParent();
    }

    private void closeToParent() {
        // minecraft is null until the screen has been initialised, and then closing does nothing.
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Scrollbar clicks are handled before the widgets see them. isMouseOverScrollbar is false
        // when every row fits, so no drag can start then.
        if (button == 0 && this.isMouseOverScrollbar(mouseX, mouseY)) {
            int thumbTop = this.getScrollbarThumbTop();
            int thumbHeight = this.getScrollbarThumbHeight();
            // Pressing on the thumb keeps the grab offset. Pressing elsewhere on the track centres
            // the thumb on the cursor and jumps the scroll position there.
            if (mouseY >= thumbTop && mouseY <= thumbTop + thumbHeight) {
                this.scrollbarGrabOffset = mouseY - thumbTop;
            } else {
                this.scrollbarGrabOffset = thumbHeight / 2.0D;
                this.updateScrollFromThumbTop(mouseY - this.scrollbarGrabOffset);
            }
            this.draggingScrollbar = true;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only draggingScrollbar is checked, so the drag keeps scrolling after the cursor leaves
        // the bar.
        if (button == 0 && this.draggingScrollbar) {
            this.updateScrollFromThumbTop(mouseY - this.scrollbarGrabOffset);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            this.draggingScrollbar = false;
        }
        // super runs first, so the widget under the cursor finishes its release handling before a
        // deferred action can replace this screen.
        boolean handled = super.mouseReleased(mouseX, mouseY, button);
        this.runPendingMouseReleaseAction(button);
        return handled;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel event moves exactly one row, whatever its magnitude, and a positive scrollY
        // moves toward the first row.
        if (scrollY != 0.0D && (this.isMouseOverContent(mouseX, mouseY) || this.isMouseOverScrollbar(mouseX, mouseY))) {
            int delta = scrollY > 0.0D ? -1 : 1;
            // At either end no row changes, so the event falls through to the base handling.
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
        // Guards against a second apply; for example, Done followed by a later onClose.
        if (this.applied) {
            this.closeToParent();
            return;
        }
        this.applied = true;
        // The copy happens before the callback, so the callback receives targetSettings already
        // holding the final values.
        this.targetSettings.copyFrom(this.workingSettings);
        this.applyCallback.accept(this.targetSettings);
        this.closeToParent();
    }

    /**
     * A button's press callback may run while the left button is still down; deferring keeps the
     * close from happening until this screen has handled the release.
     */
    private void requestApplyAndClose() {
        this.runAfterMouseRelease(this::applyAndClose);
    }

    private void requestCancelAndClose() {
        this.runAfterMouseRelease(this::cancelAndClose);
    }

    /**
     * Loads the defaults into the working copy, then pushes each one into its slider.
     * setCurrentValue calls applyValue, which writes the value back through the setter, so each
     * setting ends up clamped to its slider's range.
     */
    private void resetDefaults() {
        if (this.readOnly) {
            return;
        }
        this.workingSettings.copyFrom(WorldDifficultySettings.customDefaults());
        this.difficultyFactorSlider.setCurrentValue(this.workingSettings.getCustomDifficultyFactor());
        this.playerHungerSlider.setCurrentValue(this.workingSettings.getCustomPlayerHungerMultiplier());
        this.playerLuckSlider.setCurrentValue(this.workingSettings.getCustomPlayerLuck());
        this.eliteSpawnChanceSlider.setCurrentValue(this.workingSettings.getCustomEliteSpawnChance());
        this.tierThreeEliteUnlockDaysSlider.setCurrentValue(this.workingSettings.getCustomTierThreeEliteUnlockDays());
        this.mobArmorSlider.setCurrentValue(this.workingSettings.getCustomMobArmorBonus());
        this.mobProtShredSlider.setCurrentValue(this.workingSettings.getCustomMobProtShredBonus());
        this.mobArmorShredSlider.setCurrentValue(this.workingSettings.getCustomMobArmorShredBonus());
        // Toggle and summary labels read from workingSettings, so they are refreshed after the
        // defaults are loaded.
        this.refreshToggleMessages();
    }

    private void refreshToggleMessages() {
        this.skillTreeButton.setMessage(toggleMessage(
            Component.translatable("screen.yetrealm.world_mode.custom.skill_tree"),
                this.workingSettings.isCustomSkillTreeEnabled()
        ));
        this.hardcoreOptionsButton.setMessage(toggleMessage(
            Component.translatable("screen.yetrealm.world_mode.custom.hardcore_options"),
            this.workingSettings.isCustomHardcoreOptionsEnabled()
        ));
        this.refreshHardcoreOptionsMessage();
        this.refreshCurioSlotsMessage();
    }

    /**
     * Also passed to the hardcore options screen as a callback, so that screen can refresh this
     * label.
     */
    private void refreshHardcoreOptionsMessage() {
        this.hardcoreOptionsButton.setMessage(Component.translatable(
            "screen.yetrealm.world_mode.custom.hardcore_options_summary",
            this.workingSettings.getCustomHardcoreEnabledCount(),
            this.workingSettings.getCustomHardcoreOptionTotal()
        ));
    }

    /**
     * Shows the total count reported by workingSettings.getCustomCurioSlotTotal.
     */
    private void refreshCurioSlotsMessage() {
        this.curioSlotsButton.setMessage(Component.translatable(
            "screen.yetrealm.world_mode.custom.curio_slots",
            this.workingSettings.getCustomCurioSlotTotal()
        ));
    }

    private void openCurioSlotsScreen() {
        if (this.minecraft != null) {
            // The sub-screen receives this screen as its parent and the same workingSettings, so
            // anything it changes on that object is applied or discarded together with this
            // screen's edits.
            this.minecraft.setScreen(new WorldDifficultyCurioSlotsScreen(this, this.workingSettings, this::refreshCurioSlotsMessage, this.readOnly));
        }
    }

    private void requestOpenCurioSlotsScreen() {
        this.runAfterMouseRelease(this::openCurioSlotsScreen);
    }

    private void openHardcoreOptionsScreen() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(new WorldDifficultyHardcoreOptionsScreen(this, this.workingSettings, this::refreshHardcoreOptionsMessage, this.readOnly));
        }
    }

    private void requestOpenHardcoreOptionsScreen() {
        this.runAfterMouseRelease(this::openHardcoreOptionsScreen);
    }

    /**
     * If the left button is held, the action is stored and replaces any earlier pending one;
     * otherwise it runs at once, as it does when a button is activated from the keyboard.
     */
    private void runAfterMouseRelease(Runnable action) {
        if (this.isLeftMouseButtonDown()) {
            this.pendingMouseReleaseAction = action;
            return;
        }
        action.run();
    }

    /**
     * Only a left-button release runs the action. The field is cleared before running, so the
     * action cannot run twice and any action it queues is kept.
     */
    private void runPendingMouseReleaseAction(int button) {
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT || this.pendingMouseReleaseAction == null) {
            return;
        }
        Runnable action = this.pendingMouseReleaseAction;
        this.pendingMouseReleaseAction = null;
        action.run();
    }

    /**
     * Polls the live GLFW button state of the game window instead of relying on the event being
     * handled.
     */
    private boolean isLeftMouseButtonDown() {
        return this.minecraft != null
            && GLFW.glfwGetMouseButton(this.minecraft.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
    }

    /**
     * Builds a label such as "Skill Tree: ON" from the translated label and the translated on or
     * off text.
     */
    private static Component toggleMessage(Component label, boolean enabled) {
        return Component.empty()
                .append(label)
                .append(Component.literal(": "))
                .append(Component.translatable(enabled ? "options.on" : "options.off"));
    }

    /**
     * Locale.ROOT keeps "." as the decimal separator whatever the user's locale. For example,
     * (2.25, 1) gives "2.3".
     */
    private static String formatDecimal(double value, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    /**
     * Values within 0.05 of a whole number are shown without decimals. For example, 12.96 shows as
     * "13", 12.04 as "12" and 12.94 as "12.9".
     */
    private static String formatCompactDecimal(double value) {
        double rounded = Math.rint(value);
        if (Math.abs(value - rounded) < 0.05D) {
            return formatDecimal(rounded, 0);
        }
        return formatDecimal(value, 1);
    }

    /**
     * Scales a fraction to a percent first. For example, 0.125 shows as "12.5%", and 0.3, which
     * scales to 30.000000000000004, shows as "30%".
     */
    private static String formatPercentFromFraction(double value) {
        return formatCompactDecimal(value * 100.0D) + "%";
    }

    /**
     * Rounds to whole days before choosing the label. For example, 100.6 rounds to 101 and shows
     * the disabled text, while 100.4 shows 100 days.
     */
    private static String formatTierThreeEliteUnlockDays(double value) {
        int days = Mth.clamp((int) Math.round(value), 0, 101);
        if (days >= 101) {
            return Component.translatable("screen.yetrealm.world_mode.custom.tier_three_elite_unlock_disabled").getString();
        }
        return Component.translatable("screen.yetrealm.world_mode.custom.tier_three_elite_unlock_days_value", days).getString();
    }

    /**
     * The widget is also added as a renderable and input listener. Its rowIndex is the list size
     * before adding, so rows are numbered in call order starting at 0.
     */
    private <T extends AbstractWidget> T addScrollableWidget(T widget) {
        this.addRenderableWidget(widget);
        this.scrollableEntries.add(new ScrollableEntry(widget, this.scrollableEntries.size()));
        return widget;
    }

    /**
     * Hidden rows are also made inactive so they take no clicks. In read-only mode only the
     * hardcore and curio buttons stay active, so their sub-screens can still be viewed.
     */
    private void updateScrollRows() {
        int rowStep = ROW_HEIGHT + ROW_GAP;
        for (ScrollableEntry entry : this.scrollableEntries) {
            int relativeRow = entry.rowIndex - this.firstVisibleRow;
            boolean visible = relativeRow >= 0 && relativeRow < this.visibleRowCount;
            entry.widget.visible = visible;
            entry.widget.active = visible && (!this.readOnly || entry.widget == this.hardcoreOptionsButton || entry.widget == this.curioSlotsButton);
            if (visible) {
                // For example, with firstVisibleRow 2, row 5 becomes relative row 3 at
                // scrollAreaTop + 84. Hidden rows keep their last y.
                entry.widget.setY(this.scrollAreaTop + relativeRow * rowStep);
            }
        }
    }

    /**
     * Returns whether the row changed, so mouseScrolled can pass events it did not use on to the
     * base handling.
     */
    private boolean setFirstVisibleRow(int firstVisibleRow) {
        int clamped = Mth.clamp(firstVisibleRow, 0, this.getMaxFirstVisibleRow());
        if (clamped == this.firstVisibleRow) {
            return false;
        }
        this.firstVisibleRow = clamped;
        this.updateScrollRows();
        return true;
    }

    /**
     * For example, 11 rows with 9 visible gives 2; when every row fits it gives 0, which hides the
     * scrollbar and turns off its input.
     */
    private int getMaxFirstVisibleRow() {
        return Math.max(0, this.scrollableEntries.size() - this.visibleRowCount);
    }

    /**
     * For example, 0 rows give 0 px, 1 row gives 22 px and 3 rows give 78 px.
     */
    private static int contentHeightForRows(int rowCount) {
        return rowCount <= 0 ? 0 : ROW_HEIGHT + (rowCount - 1) * (ROW_HEIGHT + ROW_GAP);
    }

    private boolean isMouseOverContent(double mouseX, double mouseY) {
        return mouseX >= this.scrollAreaLeft && mouseX < this.scrollAreaRight
                && mouseY >= this.scrollAreaTop && mouseY < this.scrollAreaBottom;
    }

    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        return this.getMaxFirstVisibleRow() > 0
                && mouseX >= this.scrollbarX && mouseX < this.scrollbarX + SCROLLBAR_WIDTH
                && mouseY >= this.scrollAreaTop && mouseY < this.scrollAreaBottom;
    }

    /**
     * The thumb is sized by the visible fraction of rows but kept between 16 px and the track
     * height. For example, 9 of 11 rows on a 246 px track gives floor(201.3) = 201.
     */
    private int getScrollbarThumbHeight() {
        int trackHeight = Math.max(ROW_HEIGHT, this.scrollAreaBottom - this.scrollAreaTop);
        if (this.scrollableEntries.isEmpty()) {
            return trackHeight;
        }
        return Mth.clamp(Mth.floor((double) this.visibleRowCount / (double) this.scrollableEntries.size() * trackHeight), 16, trackHeight);
    }

    /**
     * The thumb moves in proportion to the scroll position across the track minus the thumb. For
     * example, row 1 of a maximum of 2 with 246 - 201 = 45 px of travel puts the top 22 px down.
     */
    private int getScrollbarThumbTop() {
        int maxFirstVisibleRow = this.getMaxFirstVisibleRow();
        if (maxFirstVisibleRow <= 0) {
            return this.scrollAreaTop;
        }
        int thumbHeight = this.getScrollbarThumbHeight();
        int trackTravel = Math.max(0, this.scrollAreaBottom - this.scrollAreaTop - thumbHeight);
        return this.scrollAreaTop + Mth.floor((double) this.firstVisibleRow / (double) maxFirstVisibleRow * trackTravel);
    }

    /**
     * Inverse of getScrollbarThumbTop, rounded to the nearest row. For example, a ratio of 0.6
     * with a maximum of 2 gives floor(1.2 + 0.5) = 1.
     */
    private void updateScrollFromThumbTop(double thumbTop) {
        int maxFirstVisibleRow = this.getMaxFirstVisibleRow();
        if (maxFirstVisibleRow <= 0) {
            return;
        }
        int thumbHeight = this.getScrollbarThumbHeight();
        int minThumbTop = this.scrollAreaTop;
        int maxThumbTop = this.scrollAreaBottom - thumbHeight;
        double clampedThumbTop = Mth.clamp(thumbTop, minThumbTop, maxThumbTop);
        // When the thumb fills the track there is no travel, so the ratio is fixed at 0 to avoid
        // dividing by zero.
        double ratio = maxThumbTop <= minThumbTop ? 0.0D : (clampedThumbTop - minThumbTop) / (double) (maxThumbTop - minThumbTop);
        this.setFirstVisibleRow(Mth.floor(ratio * maxFirstVisibleRow + 0.5D));
    }

    private void renderScrollFrame(GuiGraphics guiGraphics) {
        // A translucent frame extending 2 px beyond the scroll area on every side.
        guiGraphics.fill(this.scrollAreaLeft - 2, this.scrollAreaTop - 2, this.scrollAreaRight + 2, this.scrollAreaBottom + 2, 0x55303030);
    }

    private void renderScrollbar(GuiGraphics guiGraphics) {
        if (this.getMaxFirstVisibleRow() <= 0) {
            return;
        }
        // The track spans the scroll area, and the thumb is drawn lighter while it is being
        // dragged.
        guiGraphics.fill(this.scrollbarX, this.scrollAreaTop, this.scrollbarX + SCROLLBAR_WIDTH, this.scrollAreaBottom, 0x66404040);
        int thumbTop = this.getScrollbarThumbTop();
        int thumbBottom = thumbTop + this.getScrollbarThumbHeight();
        int thumbColor = this.draggingScrollbar ? 0xFFE0E0E0 : 0xFFB8B8B8;
        guiGraphics.fill(this.scrollbarX, thumbTop, this.scrollbarX + SCROLLBAR_WIDTH, thumbBottom, thumbColor);
    }

    private record ScrollableEntry(AbstractWidget widget, int rowIndex) {
    }

    /**
     * Keeps the base slider's 0 to 1 value and maps it linearly onto [minValue, maxValue], passing
     * the mapped value to valueConsumer on every change.
     */
    private static final class ContinuousValueSlider extends AbstractSliderButton {
        private final Component label;
        private final double minValue;
        private final double maxValue;
        private final DoubleConsumer valueConsumer;
        private final Function<Double, String> formatter;

        private ContinuousValueSlider(
                int x,
                int y,
                int width,
                int height,
                Component label,
                double minValue,
                double maxValue,
                double currentValue,
                DoubleConsumer valueConsumer,
                Function<Double, String> formatter
        ) {
            // The starting value is normalised and so clamped; the applyValue call below then
            // writes the clamped value to the settings as soon as the screen is built.
            super(x, y, width, height, Component.empty(), normalize(currentValue, minValue, maxValue));
            this.label = label;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.valueConsumer = valueConsumer;
            this.formatter = formatter;
            this.applyValue();
        }

        @Override
        protected void updateMessage() {
            // The label is rebuilt as "label: formatted value" from the current normalised
            // position.
            double currentValue = denormalize(this.value, this.minValue, this.maxValue);
            this.setMessage(Component.empty()
                    .append(this.label)
                    .append(Component.literal(": " + this.formatter.apply(currentValue))));
        }

        @Override
        protected void applyValue() {
            double currentValue = denormalize(this.value, this.minValue, this.maxValue);
            this.valueConsumer.accept(currentValue);
            this.updateMessage();
        }

        /**
         * Used by resetDefaults to move the slider; like a drag, it also writes the value through
         * valueConsumer.
         */
        private void setCurrentValue(double currentValue) {
            this.value = normalize(currentValue, this.minValue, this.maxValue);
            this.applyValue();
        }

        private static double normalize(double value, double minValue, double maxValue) {
            // The 1.0E-6 floor prevents division by zero if both ends of the range are equal.
            double range = Math.max(1.0E-6D, maxValue - minValue);
            return Mth.clamp((value - minValue) / range, 0.0D, 1.0D);
        }

        private static double denormalize(double value, double minValue, double maxValue) {
            // Clamps first, so any out-of-range internal value still maps inside [minValue,
            // maxValue].
            return Mth.lerp(Mth.clamp(value, 0.0D, 1.0D), minValue, maxValue);
        }
    }
}
