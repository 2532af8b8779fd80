// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

/** A named binding to one key; counts clicks and tracks whether it is held. */
public class KeyMapping implements Comparable<KeyMapping> {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) { this(name, InputConstants.Type.KEYSYM, keyCode, category); }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = this.defaultKey;
        synchronized (ALL) { ALL.add(this); }
    }

    /** A press of this key: every mapping bound to it gets a click. */
    public static void click(InputConstants.Key key) {
        synchronized (ALL) { for (KeyMapping m : ALL) if (m.key.equals(key)) m.clickCount++; }
    }

    public static void set(InputConstants.Key key, boolean down) {
        synchronized (ALL) { for (KeyMapping m : ALL) if (m.key.equals(key)) m.setDown(down); }
    }

    public static void releaseAll() { synchronized (ALL) { for (KeyMapping m : ALL) { m.isDown = false; m.clickCount = 0; } } }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { this.isDown = down; }
    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public boolean isUnbound() { return key.equals(InputConstants.UNKNOWN); }

    public boolean matches(int keyCode, int scanCode) {
        if (keyCode == -1) return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    public boolean matchesMouse(int button) { return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button; }

    /**
     * Sorts by the raw name only; Minecraft sorts by category first, then by the translated name
     * within a category.
     */
    @Override public int compareTo(KeyMapping other) { return name.compareTo(other.name); }
}
