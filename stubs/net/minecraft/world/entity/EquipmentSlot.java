// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.util.StringRepresentable;

public enum EquipmentSlot implements StringRepresentable {
    MAINHAND(Type.HAND, 0, 0, "mainhand"), OFFHAND(Type.HAND, 1, 5, "offhand"),
    FEET(Type.HUMANOID_ARMOR, 0, 1, "feet"), LEGS(Type.HUMANOID_ARMOR, 1, 2, "legs"),
    CHEST(Type.HUMANOID_ARMOR, 2, 3, "chest"), HEAD(Type.HUMANOID_ARMOR, 3, 4, "head"),
    BODY(Type.ANIMAL_ARMOR, 0, 6, "body");

    private final Type type;
    private final int index, filterFlag;
    private final String name;
    EquipmentSlot(Type type, int index, int filterFlag, String name) { this.type = type; this.index = index; this.filterFlag = filterFlag; this.name = name; }

    public Type getType() { return type; }
    public int getIndex() { return index; }
    public int getIndex(int base) { return base + index; }
    public int getFilterFlag() { return filterFlag; }
    public String getName() { return name; }
    public boolean isArmor() { return type == Type.HUMANOID_ARMOR || type == Type.ANIMAL_ARMOR; }
    @Override public String getSerializedName() { return name; }
    public static EquipmentSlot byName(String n) { for (EquipmentSlot s : values()) if (s.name.equals(n)) return s; throw new IllegalArgumentException("Invalid slot '" + n + "'"); }
    public static EquipmentSlot byTypeAndIndex(Type t, int i) { for (EquipmentSlot s : values()) if (s.type == t && s.index == i) return s; throw new IllegalArgumentException("Invalid slot '" + t + "': " + i); }

    public enum Type { HAND, HUMANOID_ARMOR, ANIMAL_ARMOR }
}
