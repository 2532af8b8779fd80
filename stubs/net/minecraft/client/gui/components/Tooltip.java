// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;
    @Nullable private final Component narration;

    private Tooltip(Component message, @Nullable Component narration) { this.message = message; this.narration = narration; }

    public static Tooltip create(Component message) { return new Tooltip(message, message); }
    public static Tooltip create(Component message, @Nullable Component narration) { return new Tooltip(message, narration); }

    public Component getMessage() { return message; }
}
