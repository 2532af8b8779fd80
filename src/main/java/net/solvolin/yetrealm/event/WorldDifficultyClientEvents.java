/*
 * Adds a world-difficulty mode slider and a settings button beside the difficulty control of the
 * create-world screen, and draws a mode badge on rows of the world selection list. Per-screen
 * choices live in a CreateWorldModeState held in a weak map, which init handlers rebuild, render
 * handlers reposition each frame and input handlers read. When the Create action is triggered by
 * Enter, by Space on the focused Create button or by a left click on it, the chosen settings are
 * queued in WorldDifficultyRuntime.PENDING_WORLD_CREATIONS under the target folder before the
 * screen itself handles the input. Badges come from each entry's summary, read through a reflected
 * field, and from settings stored on disk, cached per level id until the selection screen is next
 * initialised.
 */
package net.solvolin.yetrealm.event;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.ClientConfig;
import net.solvolin.yetrealm.Yetrealm;
import net.solvolin.yetrealm.client.gui.WorldDifficultyCustomConfigScreen;
import net.solvolin.yetrealm.world.WorldDifficultyMode;
import net.solvolin.yetrealm.world.WorldDifficultyRuntime;
import net.solvolin.yetrealm.world.WorldDifficultySettings;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.level.storage.LevelSummary;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "yetrealm", value = Dist.CLIENT)
public final class WorldDifficultyClientEvents {
    private static final int WORLD_MODE_SLIDER_WIDTH = 74;
    private static final int WORLD_MODE_SLIDER_HEIGHT = 20;
    private static final int WORLD_MODE_SLIDER_GAP = 4;
    private static final int CUSTOM_CONFIG_BUTTON_SIZE = 20;
    /**
     * Height of one world list row; badge row positions are computed from it, so it has to agree
     * with the list's own row height.
     */
    private static final int WORLD_LIST_ITEM_HEIGHT = 36;
    /**
     * Horizontal offset from the row's left edge to where the info text starts; the badge is
     * placed after that text.
     */
    private static final int WORLD_LIST_INFO_LEFT_OFFSET = 36;
    private static final int WORLD_LIST_BADGE_GAP = 6;
    private static final int WORLD_MODE_TOOLTIP_MAX_WIDTH = 228;
    private static final int WORLD_MODE_TOOLTIP_MARGIN = 10;
    private static final int WORLD_MODE_TOOLTIP_CURSOR_OFFSET_X = 14;
    private static final int WORLD_MODE_TOOLTIP_CURSOR_OFFSET_Y = 12;
    private static final Component GAME_MODE_LABEL = Component.translatable("selectWorld.gameMode");
    private static final Component DIFFICULTY_LABEL = Component.translatable("options.difficulty");
    private static final Component CREATE_LABEL = Component.translatable("selectWorld.create");
    /**
     * Keyed weakly by screen, so a closed create-world screen's state can be dropped once nothing
     * else refers to that screen.
     */
    private static final Map<CreateWorldScreen, CreateWorldModeState> CREATE_WORLD_STATES = new WeakHashMap<>();
    /**
     * Maps level id to its stored mode so each world's settings are read from disk once per visit
     * to the selection screen.
     */
    private static final Map<String, WorldDifficultyMode> WORLD_LIST_CACHE = new ConcurrentHashMap<>();
    /**
     * Resolved once when the class loads; null turns off badge drawing entirely.
     */
    private static final @Nullable Field WORLD_LIST_ENTRY_SUMMARY_FIELD = findSummaryField();

    private WorldDifficultyClientEvents() {
    }

    /**
     * Init.Post runs on first open and again on every re-init such as a resize; computeIfAbsent
     * keeps the same state across re-inits, so the chosen mode survives them.
     */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof SelectWorldScreen) {
            // Emptying the cache here makes badges reflect settings that changed since the list
            // was last shown.
            WORLD_LIST_CACHE.clear();
            return;
        }

        if (event.getScreen() instanceof CreateWorldScreen createWorldScreen) {
            // Dropping the state also makes the render and input handlers, which look the state
            // up, do nothing for this screen.
            if (!ClientConfig.isWorldDifficultyCreateWorldUiEnabled()) {
                CREATE_WORLD_STATES.remove(createWorldScreen);
                return;
            }

            CreateWorldModeState state = CREATE_WORLD_STATES.computeIfAbsent(createWorldScreen, ignored -> new CreateWorldModeState());
            // Withdraws any entry this screen queued earlier, so a queued creation does not
            // outlive a rebuild of the screen.
            clearQueuedPending(state);
            // The old slider and button must be removed before new ones are added, or each re-init
            // would stack another copy.
            removeInjectedCreateWorldControls(event, state);

            CycleButton<?> difficultyButton = findDifficultyButton(event.getListenersList());
            if (difficultyButton != null) {
                state.difficultyButton = new WeakReference<>(difficultyButton);

                AbstractWidget gameModeButton = findGameModeButton(event.getListenersList());
                state.gameModeButton = new WeakReference<>(gameModeButton);

                // The slider sits to the left of the difficulty button with a 4px gap; with the
                // button at x=160 it spans x=82 to 156.
                int sliderX = difficultyButton.getX() - WORLD_MODE_SLIDER_GAP - WORLD_MODE_SLIDER_WIDTH;
                WorldModeSlider modeSlider = new WorldModeSlider(
                        sliderX,
                        difficultyButton.getY(),
                        WORLD_MODE_SLIDER_WIDTH,
                        WORLD_MODE_SLIDER_HEIGHT,
                        state
                );
                state.modeSlider = modeSlider;
                event.addListener(modeSlider);

                // The settings button is a 20px square aligned to the slider's right edge on the
                // game-mode button's row; with sliderX=82 its x is 82+74-20=136.
                Button configButton = Button.builder(
                                Component.translatable("button.yetrealm.world_mode.custom_config_icon"),
                                button -> {
                                    // Acts only while a create-world screen is showing, and passes
                                    // that current screen on.
                                    if (Minecraft.getInstance().screen instanceof CreateWorldScreen currentScreen) {
                                        requestOpenCustomConfigScreen(currentScreen, state);
                                    }
                                }
                        )
                        .bounds(
                                sliderX + WORLD_MODE_SLIDER_WIDTH - CUSTOM_CONFIG_BUTTON_SIZE,
                                gameModeButton != null ? gameModeButton.getY() : difficultyButton.getY(),
                                CUSTOM_CONFIG_BUTTON_SIZE,
                                CUSTOM_CONFIG_BUTTON_SIZE
                        )
                        .tooltip(Tooltip.create(Component.translatable("button.yetrealm.world_mode.custom_config")))
                        .build();
                state.configButton = configButton;
                event.addListener(configButton);
            }

            // Held so the input handlers can tell whether a click or focused Space is aimed at
            // Create.
            Button createButton = findCreateButton(event.getListenersList());
            if (createButton != null) {
                state.createButton = new WeakReference<>(createButton);
            }
        }
    }

    /**
     * Each frame first resyncs the added controls with the vanilla layout, then draws the tooltip
     * over everything.
     */
    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        if (event.getScreen() instanceof CreateWorldScreen createWorldScreen) {
            if (ClientConfig.isWorldDifficultyCreateWorldUiEnabled()) {
                updateCreateWorldButtonVisibility(createWorldScreen);
                renderCreateWorldModeTooltip(createWorldScreen, event.getGuiGraphics());
            }
            return;
        }

        if (event.getScreen() instanceof SelectWorldScreen && ClientConfig.isWorldDifficultyWorldListBadgesEnabled()) {
            renderWorldSelectionBadges(event);
        }
    }

    /**
     * This is the Pre phase, so the pending settings are queued before the screen acts on the key
     * and possibly starts creating the world.
     */
    @SubscribeEvent
    public static void onCreateWorldKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        if (!ClientConfig.isWorldDifficultyCreateWorldUiEnabled()) {
            return;
        }
        if (!(event.getScreen() instanceof CreateWorldScreen createWorldScreen)) {
            return;
        }

        CreateWorldModeState state = CREATE_WORLD_STATES.get(createWorldScreen);
        // Enter counts wherever focus is; Space counts only while the Create button itself has
        // focus.
        boolean enterPressed = event.getKeyCode() == GLFW.GLFW_KEY_ENTER || event.getKeyCode() == GLFW.GLFW_KEY_KP_ENTER;
        boolean focusedCreatePressed = event.getKeyCode() == GLFW.GLFW_KEY_SPACE
                && state != null
                && createWorldScreen.getFocused() == state.createButton.get();
        if (!enterPressed && !focusedCreatePressed) {
            return;
        }

        // Enter can arrive with no stored state, in which case a fresh one seeded from the saved
        // last selection is used.
        state = CREATE_WORLD_STATES.computeIfAbsent(createWorldScreen, ignored -> new CreateWorldModeState());
        queuePendingCreation(createWorldScreen, state);
    }

    /**
     * Pre phase again: the settings are queued before the Create button's own click handling runs.
     */
    @SubscribeEvent
    public static void onCreateWorldMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!ClientConfig.isWorldDifficultyCreateWorldUiEnabled()) {
            return;
        }
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return;
        }
        if (!(event.getScreen() instanceof CreateWorldScreen createWorldScreen)) {
            return;
        }

        CreateWorldModeState state = CREATE_WORLD_STATES.get(createWorldScreen);
        if (state == null) {
            return;
        }
        Button createButton = state.createButton.get();
        // A hidden or disabled Create button cannot start creation, so nothing is queued for it.
        if (createButton == null || !createButton.visible || !createButton.active) {
            return;
        }
        if (!createButton.isMouseOver(event.getMouseX(), event.getMouseY())) {
            return;
        }

        queuePendingCreation(createWorldScreen, state);
    }

    /**
     * Completes the settings-screen opening that the settings button deferred while the left
     * button was still held.
     */
    @SubscribeEvent
    public static void onCreateWorldMouseReleased(ScreenEvent.MouseButtonReleased.Post event) {
        if (!ClientConfig.isWorldDifficultyCreateWorldUiEnabled()) {
            return;
        }
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return;
        }
        if (!(event.getScreen() instanceof CreateWorldScreen createWorldScreen)) {
            return;
        }

        CreateWorldModeState state = CREATE_WORLD_STATES.get(createWorldScreen);
        if (state == null || !state.openCustomConfigAfterRelease) {
            return;
        }

        // The flag is cleared first so one release opens the settings screen once.
        state.openCustomConfigAfterRelease = false;
        openCustomConfigScreen(createWorldScreen, state);
    }

    /**
     * Also nulls the fields so later frames do not touch widgets that are no longer on the screen.
     */
    private static void removeInjectedCreateWorldControls(ScreenEvent.Init event, CreateWorldModeState state) {
        if (state.modeSlider != null) {
            event.removeListener(state.modeSlider);
            state.modeSlider = null;
        }
        if (state.configButton != null) {
            event.removeListener(state.configButton);
            state.configButton = null;
        }
    }

    /**
     * Matches by substring of the translated label because the cycle button's message carries the
     * current value after it; the first match wins.
     */
    private static @Nullable CycleButton<?> findDifficultyButton(List<GuiEventListener> listeners) {
        String difficultyText = DIFFICULTY_LABEL.getString();
        for (GuiEventListener listener : listeners) {
            if (listener instanceof CycleButton<?> cycleButton && cycleButton.getMessage().getString().contains(difficultyText)) {
                return cycleButton;
            }
        }
        return null;
    }

    /**
     * Unlike the other lookups this needs an exact match with the translated Create label.
     */
    private static @Nullable Button findCreateButton(List<GuiEventListener> listeners) {
        String createText = CREATE_LABEL.getString();
        for (GuiEventListener listener : listeners) {
            if (listener instanceof Button button && button.getMessage().getString().equals(createText)) {
                return button;
            }
        }
        return null;
    }

    private static @Nullable AbstractWidget findGameModeButton(List<GuiEventListener> listeners) {
        String gameModeText = GAME_MODE_LABEL.getString();
        for (GuiEventListener listener : listeners) {
            if (listener instanceof AbstractWidget widget && widget.getMessage().getString().contains(gameModeText)) {
                return widget;
            }
        }
        return null;
    }

    /**
     * Visibility follows whether the difficulty button is currently among the screen's children,
     * so the slider hides whenever that button is not shown.
     */
    private static void updateCreateWorldButtonVisibility(CreateWorldScreen screen) {
        CreateWorldModeState state = CREATE_WORLD_STATES.get(screen);
        CycleButton<?> difficultyButton = state == null ? null : state.difficultyButton.get();
        if (state == null || state.modeSlider == null || difficultyButton == null) {
            return;
        }

        boolean visible = screen.children().contains(difficultyButton);
        // Position is recomputed every frame so the slider follows the difficulty button if the
        // layout moves it.
        int sliderX = difficultyButton.getX() - WORLD_MODE_SLIDER_GAP - WORLD_MODE_SLIDER_WIDTH;
        state.modeSlider.setX(sliderX);
        state.modeSlider.setY(difficultyButton.getY());
        state.modeSlider.visible = visible;
        state.modeSlider.active = visible;

        if (state.configButton != null) {
            AbstractWidget gameModeButton = state.gameModeButton.get();
            int configY = gameModeButton != null ? gameModeButton.getY() : difficultyButton.getY();
            state.configButton.setX(sliderX + WORLD_MODE_SLIDER_WIDTH - CUSTOM_CONFIG_BUTTON_SIZE);
            state.configButton.setY(configY);
            // The settings button only applies to CUSTOM mode, and is shown only while the slider
            // is.
            boolean showConfigButton = visible && state.selectedMode == WorldDifficultyMode.CUSTOM;
            state.configButton.visible = showConfigButton;
            state.configButton.active = showConfigButton;
        }
    }

    /**
     * Draws the mode summary while the cursor is over the slider; CUSTOM mode gets no tooltip
     * here.
     */
    private static void renderCreateWorldModeTooltip(CreateWorldScreen screen, GuiGraphics guiGraphics) {
        CreateWorldModeState state = CREATE_WORLD_STATES.get(screen);
        if (state == null || state.modeSlider == null || !state.modeSlider.visible) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Cursor position is taken from the mouse handler and converted to GUI-scaled coordinates
        // rather than read from the event.
        int mouseX = getScaledMouseX(minecraft);
        int mouseY = getScaledMouseY(minecraft);
        if (!state.modeSlider.isMouseOver(mouseX, mouseY)) {
            return;
        }

        if (state.selectedMode == WorldDifficultyMode.CUSTOM) {
            return;
        }

        // Width cap is min(228, max(120, width-20)): a 200px screen gives 180, a 400px screen
        // gives 228.
        int tooltipMaxWidth = Math.min(WORLD_MODE_TOOLTIP_MAX_WIDTH, Math.max(120, screen.width - WORLD_MODE_TOOLTIP_MARGIN * 2));
        List<FormattedCharSequence> tooltipLines = buildWorldModeTooltipLines(
                state.buildPendingSettings(),
                minecraft.font,
                tooltipMaxWidth
        );
        if (tooltipLines.isEmpty()) {
            return;
        }

        int tooltipWidth = tooltipLines.stream().mapToInt(minecraft.font::width).max().orElse(0);
        // Assumes 10px per wrapped line plus 8px of padding; 5 lines give 58.
        int tooltipHeight = 8 + tooltipLines.size() * 10;
        // The tooltip opens toward the half of the screen with more room from the cursor.
        boolean preferLeft = mouseX > screen.width / 2;
        boolean preferAbove = mouseY > screen.height / 2;

        int tooltipX = preferLeft ? mouseX - tooltipWidth - WORLD_MODE_TOOLTIP_CURSOR_OFFSET_X : mouseX + WORLD_MODE_TOOLTIP_CURSOR_OFFSET_X;
        int tooltipY = preferAbove ? mouseY - tooltipHeight - WORLD_MODE_TOOLTIP_CURSOR_OFFSET_Y : mouseY + WORLD_MODE_TOOLTIP_CURSOR_OFFSET_Y;

        // Clamps into a 10px margin; the Math.max keeps the upper bound at least 10 when the
        // tooltip is wider than the screen. With width 320 and tooltip 228, x stays within 10 to
        // 82.
        tooltipX = Mth.clamp(tooltipX, WORLD_MODE_TOOLTIP_MARGIN, Math.max(WORLD_MODE_TOOLTIP_MARGIN, screen.width - tooltipWidth - WORLD_MODE_TOOLTIP_MARGIN));
        tooltipY = Mth.clamp(tooltipY, WORLD_MODE_TOOLTIP_MARGIN, Math.max(WORLD_MODE_TOOLTIP_MARGIN, screen.height - tooltipHeight - WORLD_MODE_TOOLTIP_MARGIN));
        guiGraphics.renderTooltip(minecraft.font, tooltipLines, tooltipX, tooltipY);
    }

    /**
     * Each trigger replaces this screen's earlier entry, so a changed target folder does not leave
     * the old folder's entry queued.
     */
    private static void queuePendingCreation(CreateWorldScreen screen, CreateWorldModeState state) {
        clearQueuedPending(state);
        String folder = screen.getUiState().getTargetFolder();
        WorldDifficultySettings pendingSettings = state.buildPendingSettings();
        // The screen token lets clearQueuedPending tell this screen's entry from one another
        // screen queued for the same folder.
        WorldDifficultyRuntime.PENDING_WORLD_CREATIONS.put(folder, new WorldDifficultyRuntime.PendingCreation(
                state.screenToken,
                pendingSettings));
        rememberCreateWorldSelection(state);
        state.queuedFolder = folder;
    }

    private static void rememberCreateWorldSelection(CreateWorldModeState state) {
        ClientConfig.setLastWorldCreationSelection(state.selectedMode, state.customSettings);
        ClientConfig.save();
    }

    /**
     * Removes the folder's pending entry only while it still carries this state's token, then
     * forgets the folder either way.
     */
    private static void clearQueuedPending(CreateWorldModeState state) {
        if (state.queuedFolder == null) {
            return;
        }
        WorldDifficultyRuntime.PendingCreation pending = WorldDifficultyRuntime.PENDING_WORLD_CREATIONS.get(state.queuedFolder);
        if (pending != null && pending.screenToken().equals(state.screenToken)) {
            WorldDifficultyRuntime.PENDING_WORLD_CREATIONS.remove(state.queuedFolder);
        }
        state.queuedFolder = null;
    }

    /**
     * Splits the mode's tooltip text on newlines into paragraphs, adds computed stat lines, then
     * wraps every paragraph to maxWidth.
     */
    private static List<FormattedCharSequence> buildWorldModeTooltipLines(WorldDifficultySettings settings, Font font, int maxWidth) {
        String[] paragraphs = settings.getMode().getTooltip().getString().split("\\n");
        List<Component> paragraphComponents = new ArrayList<>();
        Component eliteSpawnLine = Component.translatable(
                "tooltip.yetrealm.world_mode.elite_spawn_chance",
                formatPercentage(settings.getEffectiveEliteSpawnChance() * 100.0)
        ).withStyle(ChatFormatting.GRAY);
        Component tierThreeEliteUnlockLine = Component.translatable(
                "tooltip.yetrealm.world_mode.tier_three_elite_unlock",
                formatTierThreeEliteUnlockDays(settings)
        ).withStyle(ChatFormatting.GRAY);
        boolean appendDifficultyFactorLine = settings.getMode() == WorldDifficultyMode.CUSTOM;
        Component difficultyFactorLine = Component.translatable(
                "tooltip.yetrealm.world_mode.difficulty_factor",
                formatCompactValue(settings.getEffectiveDifficultyFactor())
        ).withStyle(ChatFormatting.GRAY);
        // True only for CUSTOM, the same condition as the difficulty-factor line.
        boolean appendMobDefaultsLine = switch (settings.getMode()) {
            case CUSTOM -> true;
            default -> false;
        };
        Component mobDefaultsLine = Component.translatable(
                "tooltip.yetrealm.world_mode.mob_defaults",
                formatCompactValue(settings.getEffectiveMobArmorBonus()),
                formatPercentage(settings.getEffectiveMobProtShredBonus() * 100.0),
                formatPercentage(settings.getEffectiveMobArmorShredBonus() * 100.0)
        ).withStyle(ChatFormatting.GRAY);
        boolean insertedEliteLine = false;

        for (int index = 0; index < paragraphs.length; index++) {
            String paragraph = paragraphs[index].trim();
            if (paragraph.isEmpty()) {
                continue;
            }
            // The elite-chance line goes before the first non-empty paragraph after the title that
            // is not a "-" bullet. For "Normal", "Elites appear", "- point" the order is title,
            // elite line, "Elites appear", "- point".
            if (index > 0 && !insertedEliteLine && !paragraph.startsWith("-")) {
                paragraphComponents.add(eliteSpawnLine);
                insertedEliteLine = true;
            }
            paragraphComponents.add(Component.literal(paragraph).withStyle(resolveTooltipParagraphStyle(index, paragraph)));
        }

        if (appendDifficultyFactorLine) {
            paragraphComponents.add(difficultyFactorLine);
            paragraphComponents.add(tierThreeEliteUnlockLine);
        }

        // When every later paragraph is a bullet or there is only a title, the elite line is
        // appended at the end instead.
        if (!insertedEliteLine) {
            paragraphComponents.add(eliteSpawnLine);
        }
        if (appendMobDefaultsLine) {
            paragraphComponents.add(mobDefaultsLine);
        }

        List<FormattedCharSequence> lines = new ArrayList<>();
        for (Component paragraphComponent : paragraphComponents) {
            // Each component may wrap into several lines, so the result can hold more lines than
            // components.
            lines.addAll(font.split(paragraphComponent, maxWidth));
        }
        return lines;
    }

    /**
     * Returns the translated "disabled" text when tier-three elite unlocking is off, otherwise the
     * translated day count.
     */
    private static String formatTierThreeEliteUnlockDays(WorldDifficultySettings settings) {
        if (settings.isTierThreeEliteUnlockDisabled()) {
            return Component.translatable("screen.yetrealm.world_mode.custom.tier_three_elite_unlock_disabled").getString();
        }
        return Component.translatable(
                "screen.yetrealm.world_mode.custom.tier_three_elite_unlock_days_value",
                settings.getEffectiveTierThreeEliteUnlockDays()
        ).getString();
    }

    /**
     * Values within 0.05 of a whole number print with no decimals: 12.03 gives "12%", 12.96 gives
     * "13%", 12.5 gives "12.5%".
     */
    private static String formatPercentage(double value) {
        double rounded = Math.rint(value);
        if (Math.abs(value - rounded) < 0.05D) {
            return String.format(Locale.ROOT, "%.0f%%", rounded);
        }
        return String.format(Locale.ROOT, "%.1f%%", value);
    }

    /**
     * Same rounding rule as formatPercentage, without the percent sign: 2.0 gives "2", 1.25 gives
     * "1.2".
     */
    private static String formatCompactValue(double value) {
        double rounded = Math.rint(value);
        if (Math.abs(value - rounded) < 0.05D) {
            return String.format(Locale.ROOT, "%.0f", rounded);
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * The first paragraph is the title in gold; paragraphs ending in either heading suffix are
     * aqua; the rest are gray.
     */
    private static ChatFormatting resolveTooltipParagraphStyle(int index, String paragraph) {
        if (index == 0) {
            return ChatFormatting.GOLD;
        }
        if (paragraph.endsWith("规则") || paragraph.endsWith("Rules")) {
            return ChatFormatting.AQUA;
        }
        return ChatFormatting.GRAY;
    }

    private static ChatFormatting styleForTooltipParagraph(int index, String paragraph) {
        if (index == 0) {
            return ChatFormatting.GOLD;
        }
        if (paragraph.endsWith("\u89c4\u5219") || paragraph.endsWith("Rules")) {
            return ChatFormatting.AQUA;
        }
        return ChatFormatting.GRAY;
    }

    /**
     * Scales the raw window-pixel position by GUI width over window width: x=960 on a 1920px
     * window with GUI width 480 gives 240.
     */
    private static int getScaledMouseX(Minecraft minecraft) {
        return Mth.floor(minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth());
    }

    private static int getScaledMouseY(Minecraft minecraft) {
        return Mth.floor(minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight());
    }

    /**
     * Draws each visible world row's mode badge right after its info text, clipped to the list
     * area.
     */
    private static void renderWorldSelectionBadges(ScreenEvent.Render.Post event) {
        WorldSelectionList list = findWorldSelectionList(event.getScreen().children());
        if (list == null || WORLD_LIST_ENTRY_SUMMARY_FIELD == null) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        GuiGraphics guiGraphics = event.getGuiGraphics();
        int rowLeft = list.getRowLeft();
        int topY = list.getY();
        int bottomY = list.getBottom();
        int screenRight = event.getScreen().width;
        int index = 0;

        // The scissor keeps badges of partly scrolled rows from drawing over the screen's header
        // and footer.
        guiGraphics.enableScissor(rowLeft, topY, screenRight, bottomY);
        try {
            for (Object child : list.children()) {
                if (!(child instanceof WorldSelectionList.WorldListEntry worldEntry)) {
                    // Non-world entries still advance the index, so row positions line up with the
                    // list's own layout.
                    index++;
                    continue;
                }

                // Row top is list top + 4 - scroll + index*36; top 32, scroll 50 and index 2 give
                // 58.
                int rowTop = topY + 4 - (int) list.getScrollAmount() + index * WORLD_LIST_ITEM_HEIGHT;
                int rowBottom = rowTop + WORLD_LIST_ITEM_HEIGHT;
                index++;
                // Rows wholly outside the list area are skipped before any summary or disk read.
                if (rowBottom < topY || rowTop > bottomY) {
                    continue;
                }

                LevelSummary summary = extractSummary(worldEntry);
                if (summary == null) {
                    continue;
                }

                // A cache miss reads the settings from the world's folder on disk; later frames
                // reuse the mode.
                WorldDifficultyMode mode = WORLD_LIST_CACHE.computeIfAbsent(summary.getLevelId(),
                        levelId -> WorldDifficultyStorage.readWorldSettings(
                                minecraft.getLevelSource().getLevelPath(levelId).normalize()).getMode());
                Component badge = mode.getWorldListBadge();
                // Modes without a badge draw nothing.
                if (badge == null) {
                    continue;
                }

                Component info = summary.getInfo();
                // The badge starts 6px after the info text, and its bottom sits 6px above the row
                // bottom: with line height 9, y is rowTop+21.
                int x = rowLeft + WORLD_LIST_INFO_LEFT_OFFSET + minecraft.font.width(info) + WORLD_LIST_BADGE_GAP;
                int y = rowTop + WORLD_LIST_ITEM_HEIGHT - minecraft.font.lineHeight - 6;
                guiGraphics.drawString(minecraft.font, badge, x, y, mode.getWorldListBadgeColor(), false);
            }
        } finally {
            guiGraphics.disableScissor();
        }
    }

    private static @Nullable WorldSelectionList findWorldSelectionList(List<? extends GuiEventListener> children) {
        for (GuiEventListener child : children) {
            if (child instanceof WorldSelectionList list) {
                return list;
            }
        }
        return null;
    }

    /**
     * Runs as a queued client task and gives up if another screen has replaced the create screen
     * by then.
     */
    private static void openCustomConfigScreen(CreateWorldScreen createWorldScreen, CreateWorldModeState state) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.execute(() -> {
            if (minecraft.screen != createWorldScreen) {
                return;
            }
            minecraft.setScreen(new WorldDifficultyCustomConfigScreen(
                    createWorldScreen,
                    state.customSettings,
                    settings -> {
                        // Saving from the settings screen stores its settings as the last
                        // selection under CUSTOM mode.
                        ClientConfig.setLastWorldCreationSelection(WorldDifficultyMode.CUSTOM, settings);
                        ClientConfig.save();
                    }));
        });
    }

    private static void requestOpenCustomConfigScreen(CreateWorldScreen createWorldScreen, CreateWorldModeState state) {
        // While the left button is still held, defer opening until the release event
        if (isLeftMouseButtonDown()) {
            state.openCustomConfigAfterRelease = true;
            return;
        }

        // With the button not held, for instance when pressed from the keyboard, the settings
        // screen opens at once.
        openCustomConfigScreen(createWorldScreen, state);
    }

    /**
     * Polls GLFW directly for the left button; returns false when there is no window yet.
     */
    private static boolean isLeftMouseButtonDown() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getWindow() == null) {
            return false;
        }
        return GLFW.glfwGetMouseButton(minecraft.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
    }

    /**
     * Returns null when the field is unavailable or cannot be read, and the caller then skips that
     * row.
     */
    private static @Nullable LevelSummary extractSummary(WorldSelectionList.WorldListEntry entry) {
        if (WORLD_LIST_ENTRY_SUMMARY_FIELD == null) {
            return null;
        }
        try {
            return (LevelSummary) WORLD_LIST_ENTRY_SUMMARY_FIELD.get(entry);
        } catch (IllegalAccessException exception) {
            return null;
        }
    }

    /**
     * Looks the field up by its declared name "summary"; any failure is logged once and badges
     * stay off for the session.
     */
    private static @Nullable Field findSummaryField() {
        try {
            Field field = WorldSelectionList.WorldListEntry.class.getDeclaredField("summary");
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException exception) {
            Yetrealm.LOGGER.warn("Unable to access world list summary field", exception);
            return null;
        }
    }

    /**
     * One per create-world screen; the mode and custom settings start from the last saved
     * selection in ClientConfig.
     */
    private static final class CreateWorldModeState {
        /**
         * Random per state, so entries queued by different screens are told apart even for the
         * same folder.
         */
        private final UUID screenToken = UUID.randomUUID();
        private final WorldDifficultySettings customSettings = ClientConfig.getLastWorldCreationCustomSettings();
        private WorldDifficultyMode selectedMode = ClientConfig.getLastWorldCreationMode();
        private @Nullable WorldModeSlider modeSlider;
        private @Nullable Button configButton;
        // The screen's own widgets are held weakly: their handlers reach the screen, which would
        // keep its weak key alive.
        private WeakReference<CycleButton<?>> difficultyButton = new WeakReference<>(null);
        private WeakReference<AbstractWidget> gameModeButton = new WeakReference<>(null);
        private WeakReference<Button> createButton = new WeakReference<>(null);
        /**
         * Folder of the entry this state last queued, or null when nothing is queued.
         */
        private @Nullable String queuedFolder;
        /**
         * Set when the settings button is activated while the left button is still held; the
         * release handler consumes it.
         */
        private boolean openCustomConfigAfterRelease;

        /**
         * For CUSTOM, setMode is applied to the result of customSettings.copy() rather than to
         * customSettings; other modes get that mode's defaults.
         */
        private WorldDifficultySettings buildPendingSettings() {
            if (selectedMode == WorldDifficultyMode.CUSTOM) {
                WorldDifficultySettings settings = customSettings.copy();
                settings.setMode(WorldDifficultyMode.CUSTOM);
                return settings;
            }
            return WorldDifficultySettings.defaultsFor(selectedMode);
        }
    }

    /**
     * Slider that snaps to one position per WorldDifficultyMode in enum order and writes the
     * snapped mode into the shared state.
     */
    private static final class WorldModeSlider extends AbstractSliderButton {
        private final CreateWorldModeState state;
        private final WorldDifficultyMode[] modes = WorldDifficultyMode.values();
        private WorldDifficultyMode currentMode;

        private WorldModeSlider(int x, int y, int width, int height, CreateWorldModeState state) {
            // Starts at the selected mode's position; with four modes, ordinal 2 gives 2/3.
            super(x, y, width, height, Component.empty(), valueForMode(state.selectedMode));
            this.state = state;
            this.currentMode = state.selectedMode;
            refreshFromCurrentMode();
        }

        @Override
        protected void updateMessage() {
            setMessage(currentMode.getSliderLabel());
        }

        @Override
        protected void applyValue() {
            refreshFromCurrentMode();
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Returning false when the cursor is on the settings button lets that button take a
            // click that lands where it overlaps the slider.
            if (state.configButton != null && state.configButton.visible && state.configButton.active && state.configButton.isMouseOver(mouseX, mouseY)) {
                return false;
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            super.onClick(mouseX, mouseY);
            refreshFromCurrentMode();
        }

        @Override
        public void onRelease(double mouseX, double mouseY) {
            super.onRelease(mouseX, mouseY);
            refreshFromCurrentMode();
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            super.renderWidget(guiGraphics, mouseX, mouseY, partialTick);
            // Draws one 2px tick per mode, inset 4px from each end; with width 74 and four modes
            // the ticks sit at offsets 4, 26, 48 and 70, and the current mode's tick is bright.
            int markerY = getY() + getHeight() - 4;
            for (int i = 0; i < modes.length; i++) {
                float fraction = (float) i / (float) (modes.length - 1);
                int markerCenterX = getX() + 4 + Mth.floor((getWidth() - 8) * fraction);
                int color = modes[i] == currentMode ? 0xFFFFFFFF : 0x77A0A0A0;
                guiGraphics.fill(markerCenterX - 1, markerY, markerCenterX + 1, markerY + 2, color);
            }
        }

        /**
         * Snaps the raw value to the nearest mode position and syncs state and the settings
         * button; with four modes, 0.4 rounds to index 1 and the value becomes 1/3.
         */
        private void refreshFromCurrentMode() {
            WorldDifficultyMode snappedMode = modeForValue(value, modes);
            boolean modeChanged = snappedMode != state.selectedMode;
            currentMode = snappedMode;
            value = valueForMode(snappedMode);
            state.selectedMode = snappedMode;
            if (state.configButton != null) {
                boolean showConfigButton = visible && snappedMode == WorldDifficultyMode.CUSTOM;
                state.configButton.visible = showConfigButton;
                state.configButton.active = showConfigButton;
            }
            updateMessage();
            // The selection is saved to config only when the snapped mode actually differs from
            // the stored one.
            if (modeChanged) {
                rememberCreateWorldSelection(state);
            }
        }

        private static double valueForMode(WorldDifficultyMode mode) {
            // The Math.max keeps the divisor at least 1.
            int maxIndex = Math.max(1, WorldDifficultyMode.values().length - 1);
            return mode.ordinal() / (double) maxIndex;
        }

        private static WorldDifficultyMode modeForValue(double value, WorldDifficultyMode[] modes) {
            int maxIndex = Math.max(1, modes.length - 1);
            // Clamping keeps the index inside the array even if the value falls slightly outside 0
            // to 1.
            int index = Mth.clamp((int) Math.round(value * maxIndex), 0, maxIndex);
            return modes[index];
        }
    }
}
