// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

/** The in-game HUD. leftHeight/rightHeight are NeoForge's running heights of the stacked bars. */
public class Gui {
    private final Minecraft minecraft;
    public int leftHeight = 39;
    public int rightHeight = 39;
    private int tickCount;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public int getGuiTicks() { return tickCount; }
    public void tick() { tickCount++; }
    /** Resets the bar heights as the real HUD does at the start of each frame. */
    public void resetHeights() { leftHeight = 39; rightHeight = 39; }
}
