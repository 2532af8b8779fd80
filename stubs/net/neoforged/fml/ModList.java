// Stand-in for NeoForge 21.1 FML (net.neoforged.fml): only the members the mod calls.
package net.neoforged.fml;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** Loaded mods: the host's own and yetrealm, plus those in system property standin.mods (comma separated). */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() { return INSTANCE; }

    public Set<String> ids() {
        Set<String> ids = new LinkedHashSet<>(Set.of("minecraft", "neoforge", "yetrealm"));
        String extra = System.getProperty("standin.mods", "");
        Arrays.stream(extra.split(",")).map(String::trim).filter(s -> !s.isEmpty()).forEach(ids::add);
        return ids;
    }

    public boolean isLoaded(String modId) { return ids().contains(modId); }
}
