// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.world.Difficulty;

/** What the create-world screen has chosen so far: the world name, its save folder, game mode and difficulty. */
public class WorldCreationUiState {
    private String name = "New World";
    private String targetFolder = "New World";
    private String gameMode = "survival";
    private Difficulty difficulty = Difficulty.NORMAL;

    public String getName() { return name; }
    /** Setting the name also picks the folder: the name with characters not allowed in a folder replaced by '_'. */
    public void setName(String name) {
        this.name = name;
        this.targetFolder = name.replaceAll("[\\\\/:*?\"<>|.]", "_").trim();
        if (this.targetFolder.isEmpty()) this.targetFolder = "World";
    }
    public String getTargetFolder() { return targetFolder; }
    public String getGameMode() { return gameMode; }
    public void setGameMode(String gameMode) { this.gameMode = gameMode; }
    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
}
