/*
 * Boots the mod's start once, then checks by id that a sample item, block, entity type and network
 * payload are registered and that a listener under the key ModGameEvents was recorded.
 */
package net.solvolin.yetrealm;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.StandInStart;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/** The start constructs the mod and fires its events: what it registers is found by id. */
class YetrealmStartTest {
    /**
     * Builds an id in the mod's namespace from a path, so each lookup below names only the
     * registry path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(Yetrealm.MOD_ID, path);
    }

    @Test
    void theStartRegistersTheModsEntriesPayloadsAndSubscribers() {
        // The start returned here is kept for its listeners map. The registries and
        // NetworkRegistry are read as global state.
        StandInStart start = StandInStart.boot(false);

        assertNotNull(BuiltInRegistries.ITEM.get(id("reaper_scythe")));
        assertNotNull(BuiltInRegistries.BLOCK.get(id("mining_tnt")));
        assertNotNull(BuiltInRegistries.ENTITY_TYPE.get(id("ancient_dragon")));
        assertTrue(NetworkRegistry.entries().containsKey(id("unlock_skill")));
        assertTrue(start.listeners.containsKey("ModGameEvents"));
    }
}
