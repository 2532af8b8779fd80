// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Takes key presses from the window: an open screen gets them first (after ScreenEvent.KeyPressed.Pre, which may
 * cancel), otherwise they drive the key mappings; then InputEvent.Key is posted, as on the real client. Action 1 is press, 0 release,
 * 2 repeat.
 */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        minecraft.getWindow().setKeyDown(key, action != 0);
        InputConstants.Key mapped = InputConstants.getKey(key, scanCode);
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (action != 0) {
                if (!NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ScreenEvent.KeyPressed.Pre(screen, key, scanCode, modifiers)).isCanceled()) screen.keyPressed(key, scanCode, modifiers);
            }
            else screen.keyReleased(key, scanCode, modifiers);
        } else if (action == 0) {
            KeyMapping.set(mapped, false);
        } else {
            KeyMapping.set(mapped, true);
            KeyMapping.click(mapped);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        if (minecraft.screen != null) minecraft.screen.charTyped((char) codePoint, modifiers);
    }
}
