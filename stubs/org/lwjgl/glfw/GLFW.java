// Stand-in for LWJGL 3 GLFW (org.lwjgl.glfw): the game window's input layer, only the members the mod calls. No native library.
package org.lwjgl.glfw;

import net.minecraft.client.Minecraft;

/** The key, mouse button and action codes, and the live mouse button state read from the stand-in window. */
public final class GLFW {
    public static final int GLFW_RELEASE = 0, GLFW_PRESS = 1;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0, GLFW_MOUSE_BUTTON_RIGHT = 1;
    public static final int GLFW_KEY_SPACE = 32, GLFW_KEY_ENTER = 257, GLFW_KEY_KP_ENTER = 335;

    private GLFW() {}

    /** PRESS while the window holds the button down (the mouse handler records presses and releases), else RELEASE. */
    public static int glfwGetMouseButton(long window, int button) {
        return Minecraft.getInstance().getWindow().isMouseButtonDown(button) ? GLFW_PRESS : GLFW_RELEASE;
    }
}
