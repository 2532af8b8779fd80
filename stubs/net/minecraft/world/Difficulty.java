// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

public enum Difficulty implements StringRepresentable {
    PEACEFUL(0, "peaceful"), EASY(1, "easy"), NORMAL(2, "normal"), HARD(3, "hard");
    private final int id; private final String key;
    Difficulty(int id, String key) { this.id = id; this.key = key; }
    public int getId() { return id; }
    public String getKey() { return key; }
    public Component getDisplayName() { return Component.translatable("options.difficulty." + key); }
    @Override public String getSerializedName() { return key; }
    public static Difficulty byId(int id) { return values()[Math.floorMod(id, 4)]; }
    public static Difficulty byName(String n) { for (Difficulty d : values()) if (d.key.equals(n)) return d; return null; }
}
