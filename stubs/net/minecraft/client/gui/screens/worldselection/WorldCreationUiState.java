// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls.
package net.minecraft.client.gui.screens.worldselection;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.world.Difficulty;

/** What the create-world screen has chosen so far: the world name, its save folder, game mode and difficulty. */
public class WorldCreationUiState {
    private final Path savesFolder;
    private String name;
    private String targetFolder;
    private String gameMode = "survival";
    private Difficulty difficulty = Difficulty.NORMAL;

    public WorldCreationUiState(Path savesFolder) {
        this.savesFolder = savesFolder;
        setName("New World");
    }

    public String getName() { return name; }
    /**
     * Setting the name also picks the folder: the name with characters not allowed in a folder replaced by '_', and
     * " (1)", " (2)" … added while a world in the saves folder already has it.
     */
    public void setName(String name) {
        this.name = name;
        String folder = name.replaceAll("[\\\\/:*?\"<>|.]", "_").trim();
        if (folder.isEmpty()) folder = "World";
        this.targetFolder = folder;
        for (int i = 1; Files.exists(savesFolder.resolve(targetFolder)); i++) this.targetFolder = folder + " (" + i + ")";
    }
    public String getTargetFolder() { return targetFolder; }
    public String getGameMode() { return gameMode; }
    public void setGameMode(String gameMode) { this.gameMode = gameMode; }
    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
}
