// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d): plain working behaviour, only the members the mod calls. Nothing is drawn.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;

public final class InputConstants {
    public static final int KEY_A = 65, KEY_B = 66, KEY_C = 67, KEY_D = 68, KEY_E = 69, KEY_F = 70, KEY_G = 71, KEY_H = 72,
            KEY_I = 73, KEY_J = 74, KEY_K = 75, KEY_L = 76, KEY_M = 77, KEY_N = 78, KEY_O = 79, KEY_P = 80, KEY_Q = 81,
            KEY_R = 82, KEY_S = 83, KEY_T = 84, KEY_U = 85, KEY_V = 86, KEY_W = 87, KEY_X = 88, KEY_Y = 89, KEY_Z = 90;
    public static final int KEY_SPACE = 32, KEY_ESCAPE = 256, KEY_RETURN = 257, KEY_TAB = 258, KEY_BACKSPACE = 259,
            KEY_NUMPADENTER = 335, KEY_RIGHT = 262, KEY_LEFT = 263, KEY_LSHIFT = 340, KEY_LCONTROL = 341, KEY_LALT = 342,
            KEY_RSHIFT = 344, KEY_RCONTROL = 345, KEY_RALT = 346;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {}

    /** Reads the stand-in window's key state. */
    public static boolean isKeyDown(long window, int key) {
        return Minecraft.getInstance().getWindow().isKeyDown(key);
    }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;
        private final Map<Integer, Key> keys = new HashMap<>();
        public Key getOrCreate(int value) { return keys.computeIfAbsent(value, v -> new Key(this, v)); }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        Key(Type type, int value) { this.type = type; this.value = value; }
        public Type getType() { return type; }
        public int getValue() { return value; }
        /**
         * Names here look like key.keysym.65, built from the enum name and the number, unlike
         * Minecraft, whose names read like key.keyboard.a.
         */
        public String getName() { return "key." + type.name().toLowerCase() + "." + value; }
        @Override public String toString() { return getName(); }
    }
}
