// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d): plain working behaviour, only the members the mod calls. Nothing is drawn.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/** The game window: a size, a gui scale and the keys and mouse buttons held down. */
public class Window {
    private int width = 854;
    private int height = 480;
    private double guiScale = 2.0D;
    private final Set<Integer> keysDown = new HashSet<>();
    private final Set<Integer> buttonsDown = new HashSet<>();

    public long getWindow() { return 1L; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public double getGuiScale() { return guiScale; }
    public void setGuiScale(double scale) { this.guiScale = scale; }
    public void setSize(int width, int height) { this.width = width; this.height = height; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }

    public void setKeyDown(int key, boolean down) { if (down) keysDown.add(key); else keysDown.remove(key); }
    public boolean isKeyDown(int key) { return keysDown.contains(key); }
    public void setMouseButtonDown(int button, boolean down) { if (down) buttonsDown.add(button); else buttonsDown.remove(button); }
    public boolean isMouseButtonDown(int button) { return buttonsDown.contains(button); }
}
