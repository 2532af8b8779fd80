// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** The saves folder: one sub-folder per world. */
public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) { this.baseDir = baseDir; }

    public Path getBaseDir() { return baseDir; }
    public Path getLevelPath(String levelId) { return baseDir.resolve(levelId); }

    /** One summary per world folder, most recently changed first. */
    public List<LevelSummary> loadLevelSummaries() {
        List<LevelSummary> summaries = new ArrayList<>();
        if (!Files.isDirectory(baseDir)) return summaries;
        try (Stream<Path> dirs = Files.list(baseDir)) {
            for (Path dir : dirs.filter(Files::isDirectory).toList()) {
                String id = dir.getFileName().toString();
                summaries.add(new LevelSummary(id, id, Files.getLastModifiedTime(dir).toMillis()));
            }
        } catch (IOException e) {
            return summaries;
        }
        summaries.sort(null);
        return summaries;
    }
}
