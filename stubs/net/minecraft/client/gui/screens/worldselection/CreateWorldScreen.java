// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.gui.screens.worldselection;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;

/**
 * The create-world screen (its game tab): a game mode and a difficulty cycle button, and the Create and Cancel
 * buttons. Create records the request in createdFolder; the stand-in has no world generation behind it.
 */
public class CreateWorldScreen extends Screen {
    @Nullable private final Screen lastScreen;
    private final WorldCreationUiState uiState = new WorldCreationUiState();
    @Nullable private String createdFolder;

    public CreateWorldScreen(@Nullable Screen lastScreen) {
        super(Component.translatable("selectWorld.create"));
        this.lastScreen = lastScreen;
    }

    public static void openFresh(net.minecraft.client.Minecraft minecraft, @Nullable Screen lastScreen) {
        minecraft.setScreen(new CreateWorldScreen(lastScreen));
    }

    public WorldCreationUiState getUiState() { return uiState; }
    @Nullable public String getCreatedFolder() { return createdFolder; }

    @Override
    protected void init() {
        int left = width / 2 - 105;
        addRenderableWidget(CycleButton.<String>builder(Component::translatable)
                .withValues(List.of("selectWorld.gameMode.survival", "selectWorld.gameMode.hardcore", "selectWorld.gameMode.creative"))
                .create(left, 80, 210, 20, Component.translatable("selectWorld.gameMode")));
        CycleButton<Difficulty> difficulty = CycleButton.<Difficulty>builder(Difficulty::getDisplayName)
                .withValues(Difficulty.values())
                .withInitialValue(uiState.getDifficulty())
                .create(left, 104, 210, 20, Component.translatable("options.difficulty"));
        addRenderableWidget(difficulty);
        addRenderableWidget(Button.builder(Component.translatable("selectWorld.create"), b -> onCreate()).bounds(width / 2 - 155, height - 28, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose()).bounds(width / 2 + 5, height - 28, 150, 20).build());
    }

    public void onCreate() {
        this.createdFolder = uiState.getTargetFolder();
    }

    @Override
    public void onClose() {
        if (minecraft != null) minecraft.setScreen(lastScreen);
    }
}
