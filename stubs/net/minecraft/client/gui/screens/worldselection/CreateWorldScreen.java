// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.gui.screens.worldselection;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;

/**
 * The create-world screen (its game tab): a game mode and a difficulty cycle button, and the Create and Cancel
 * buttons. Create starts the new world in its target folder and joins it (Minecraft.doWorldLoad).
 */
public class CreateWorldScreen extends Screen {
    @Nullable private final Screen lastScreen;
    private final WorldCreationUiState uiState = new WorldCreationUiState(net.minecraft.client.Minecraft.getInstance().getLevelSource().getBaseDir());
    @Nullable private CycleButton<String> gameModeButton;

    public CreateWorldScreen(@Nullable Screen lastScreen) {
        super(Component.translatable("selectWorld.create"));
        this.lastScreen = lastScreen;
    }

    public static void openFresh(net.minecraft.client.Minecraft minecraft, @Nullable Screen lastScreen) {
        minecraft.setScreen(new CreateWorldScreen(lastScreen));
    }

    public WorldCreationUiState getUiState() { return uiState; }

    @Override
    protected void init() {
        int left = width / 2 - 105;
        gameModeButton = CycleButton.<String>builder(mode -> Component.translatable("selectWorld.gameMode." + mode))
                .withValues(List.of("survival", "hardcore", "creative"))
                .withInitialValue(uiState.getGameMode())
                .create(left, 80, 210, 20, Component.translatable("selectWorld.gameMode"));
        addRenderableWidget(gameModeButton);
        CycleButton<Difficulty> difficulty = CycleButton.<Difficulty>builder(Difficulty::getDisplayName)
                .withValues(Difficulty.values())
                .withInitialValue(uiState.getDifficulty())
                .create(left, 104, 210, 20, Component.translatable("options.difficulty"));
        addRenderableWidget(difficulty);
        addRenderableWidget(Button.builder(Component.translatable("selectWorld.create"), b -> onCreate()).bounds(width / 2 - 155, height - 28, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose()).bounds(width / 2 + 5, height - 28, 150, 20).build());
    }

    /**
     * Starts the new world in its target folder in the chosen game mode (hardcore plays in survival; the stand-in
     * server carries no hardcore flag) and joins it. The stand-in has no seed field: the seed is 0.
     */
    public void onCreate() {
        if (gameModeButton != null) uiState.setGameMode(gameModeButton.getValue());
        GameType gameType = uiState.getGameMode().equals("creative") ? GameType.CREATIVE : GameType.SURVIVAL;
        if (minecraft != null) minecraft.doWorldLoad(uiState.getTargetFolder(), gameType, 0L);
    }

    @Override
    public void onClose() {
        if (minecraft != null) minecraft.setScreen(lastScreen);
    }
}
