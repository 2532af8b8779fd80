// Stand-in for NeoForge 21.1 FML (net.neoforged.fml): only the members the mod calls.
package net.neoforged.fml.loading;

import java.util.Set;
import net.neoforged.fml.ModList;

/** The mods found before loading: this mod, plus those named in system property standin.mods (comma separated). */
public final class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    public static LoadingModList get() { return INSTANCE; }

    /** A mod's file info, or null when that mod is absent. */
    public Object getModFileById(String modId) {
        Set<String> ids = ModList.get().ids();
        return ids.contains(modId) ? modId : null;
    }
}
