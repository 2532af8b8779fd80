// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.storage;

import net.minecraft.network.chat.Component;

/** What the world list shows of a saved world: its folder id, name and last-played time. */
public class LevelSummary implements Comparable<LevelSummary> {
    private final String levelId;
    private final String levelName;
    private final long lastPlayed;

    public LevelSummary(String levelId, String levelName, long lastPlayed) {
        this.levelId = levelId;
        this.levelName = levelName;
        this.lastPlayed = lastPlayed;
    }

    public String getLevelId() { return levelId; }
    public String getLevelName() { return levelName; }
    public long getLastPlayed() { return lastPlayed; }
    /** The line under the name in the world list. */
    public Component getInfo() { return Component.translatable("gameMode.survival"); }

    @Override
    public int compareTo(LevelSummary other) { return Long.compare(other.lastPlayed, lastPlayed); }
}
