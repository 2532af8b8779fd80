// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.gui.narration;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/** Collects narration text. */
public class NarrationElementOutput {
    public final List<String> narrated = new ArrayList<>();
    public void add(String type, Component text) { narrated.add(type + ": " + text.getString()); }
}
