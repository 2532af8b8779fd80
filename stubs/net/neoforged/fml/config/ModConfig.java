// Stand-in for NeoForge 21.1 FML (net.neoforged.fml): only the members the mod calls.
package net.neoforged.fml.config;

import java.nio.file.Path;
import net.neoforged.fml.ModContainer;

/** A registered config file of one mod. */
public class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() { return type; }
    public IConfigSpec getSpec() { return spec; }
    public String getFileName() { return fileName; }
    public String getModId() { return container.getModId(); }

    /** Loads (creating with defaults when absent) this config from a folder. */
    public void loadFrom(Path folder) {
        try { java.nio.file.Files.createDirectories(folder); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        spec.load(folder.resolve(fileName));
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() { return name().toLowerCase(java.util.Locale.ROOT); }
    }
}
