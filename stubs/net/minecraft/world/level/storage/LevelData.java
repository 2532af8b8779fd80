// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.storage;

/** The per-world settings a level reads (the stand-in holds whether the world is hardcore). */
public class LevelData {
    private boolean hardcore;
    public boolean isHardcore() { return hardcore; }
    public void setHardcore(boolean hardcore) { this.hardcore = hardcore; }
}
