// Stand-in for NeoForge 21.1 FML (net.neoforged.fml): only the members the mod calls.
package net.neoforged.fml.loading;

import java.nio.file.Files;
import java.nio.file.Path;

/** The game folder (system property standin.gameDir, default ./run) and the folders in it. */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config"),
    MODSDIR("mods");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() {
        Path root = Path.of(System.getProperty("standin.gameDir", "run")).toAbsolutePath();
        Path path = relative.isEmpty() ? root : root.resolve(relative);
        try { Files.createDirectories(path); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        return path;
    }
}
