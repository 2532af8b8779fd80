// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The text these contents stand for (translations resolve to their key or fallback in the stand-in). */
    String text();
}
