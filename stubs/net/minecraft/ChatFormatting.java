// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft;

import net.minecraft.util.StringRepresentable;

public enum ChatFormatting implements StringRepresentable {
    BLACK("black", '0', 0x000000), DARK_BLUE("dark_blue", '1', 0x0000AA), DARK_GREEN("dark_green", '2', 0x00AA00),
    DARK_AQUA("dark_aqua", '3', 0x00AAAA), DARK_RED("dark_red", '4', 0xAA0000), DARK_PURPLE("dark_purple", '5', 0xAA00AA),
    GOLD("gold", '6', 0xFFAA00), GRAY("gray", '7', 0xAAAAAA), DARK_GRAY("dark_gray", '8', 0x555555), BLUE("blue", '9', 0x5555FF),
    GREEN("green", 'a', 0x55FF55), AQUA("aqua", 'b', 0x55FFFF), RED("red", 'c', 0xFF5555), LIGHT_PURPLE("light_purple", 'd', 0xFF55FF),
    YELLOW("yellow", 'e', 0xFFFF55), WHITE("white", 'f', 0xFFFFFF),
    OBFUSCATED("obfuscated", 'k', null), BOLD("bold", 'l', null), STRIKETHROUGH("strikethrough", 'm', null),
    UNDERLINE("underline", 'n', null), ITALIC("italic", 'o', null), RESET("reset", 'r', -1);

    private final String name;
    private final char code;
    private final Integer color;

    ChatFormatting(String name, char code, Integer color) { this.name = name; this.code = code; this.color = color; }

    public String getName() { return name; }
    @Override public String getSerializedName() { return name; }
    public char getChar() { return code; }
    public Integer getColor() { return color == null || color < 0 ? null : color; }
    public boolean isColor() { return color != null && color >= 0; }
    public boolean isFormat() { return color == null; }
    public int getId() { return isColor() ? ordinal() : -1; }
    @Override public String toString() { return "\u00a7" + code; }
    /**
     * Only case is ignored here; Minecraft also drops non-letters before matching, so "darkblue"
     * finds DARK_BLUE there but null here.
     */
    public static ChatFormatting getByName(String n) { if (n != null) for (ChatFormatting f : values()) if (f.name.equalsIgnoreCase(n)) return f; return null; }
    public static ChatFormatting getByCode(char c) { for (ChatFormatting f : values()) if (f.code == Character.toLowerCase(c)) return f; return null; }
    public static ChatFormatting getById(int id) { for (ChatFormatting f : values()) if (f.getId() == id) return f; return null; }
    public static String stripFormatting(String s) { return s == null ? null : s.replaceAll("(?i)\u00a7[0-9a-fk-or]", ""); }
}
