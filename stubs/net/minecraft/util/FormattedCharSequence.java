// Stand-in for Minecraft 1.21.1 (net.minecraft.util): plain working behaviour, only the members the mod calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A line of text ready for drawing; the stand-in keeps its plain string. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String plainText();

    static FormattedCharSequence forward(String text, Style style) { return () -> text; }
    static FormattedCharSequence composite(java.util.List<FormattedCharSequence> parts) {
        return () -> { StringBuilder sb = new StringBuilder(); for (FormattedCharSequence p : parts) sb.append(p.plainText()); return sb.toString(); };
    }
}
