// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.gui.screens.worldselection;

import javax.annotation.Nullable;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The singleplayer world list: the saved worlds and a button to create a new one. */
public class SelectWorldScreen extends Screen {
    @Nullable private final Screen lastScreen;

    public SelectWorldScreen(@Nullable Screen lastScreen) {
        super(Component.translatable("selectWorld.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        addRenderableWidget(new WorldSelectionList(width, height - 112, 48, 36, minecraft.getLevelSource().loadLevelSummaries()));
        addRenderableWidget(Button.builder(Component.translatable("selectWorld.create"), b -> CreateWorldScreen.openFresh(minecraft, this)).bounds(width / 2 + 4, height - 52, 150, 20).build());
    }

    @Override
    public void onClose() {
        if (minecraft != null) minecraft.setScreen(lastScreen);
    }
}
