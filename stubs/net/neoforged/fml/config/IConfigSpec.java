// Stand-in for NeoForge 21.1 FML (net.neoforged.fml): only the members the mod calls.
package net.neoforged.fml.config;

import java.nio.file.Path;

/** A config's values, loadable from and savable to a file. */
public interface IConfigSpec {
    void load(Path file);

    void save();

    boolean isLoaded();
}
