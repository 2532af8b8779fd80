package net.solvolin.yetrealm.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.solvolin.yetrealm.Config;
import net.solvolin.yetrealm.core.TestWorld;
import net.solvolin.yetrealm.storage.cosmic.CosmicCubeSavedData;
import net.solvolin.yetrealm.storage.cosmic.CosmicCubeSavedData.ItemRuleMode;
import net.solvolin.yetrealm.storage.cosmic.CosmicCubeSavedData.QueryResult;
import net.solvolin.yetrealm.storage.cosmic.CosmicCubeSavedData.SortMode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cosmic Cube network storage: spaces, members, intake rules, deposit, withdraw, sorted pages, persistence across a restart. */
class CosmicCubeStorageTest {
    private static final UUID OWNER = UUID.randomUUID();
    private static final UUID MEMBER = UUID.randomUUID();
    private static final UUID STRANGER = UUID.randomUUID();
    private static final ResourceLocation DIAMOND = BuiltInRegistries.ITEM.getKey(Items.DIAMOND);
    private static final ResourceLocation DIRT = BuiltInRegistries.ITEM.getKey(Items.DIRT);

    @Test
    void sharedSpacesStoreItemsForTheirMembersAndSurviveARestart(@TempDir Path worldFolder) {
        MinecraftServer server = TestWorld.server(worldFolder);
        CosmicCubeSavedData data = CosmicCubeSavedData.get(server.getLevel(Level.NETHER));
        // Every dimension shares the overworld's copy.
        assertSame(data, CosmicCubeSavedData.get(server.overworld()));

        CosmicCubeSavedData.Space shared = data.createSharedSpace(OWNER, "Alice", "Team\u0007 Vault");
        assertEquals("Team Vault", shared.name());
        String id = shared.id();
        assertTrue(data.inviteMember(id, OWNER, MEMBER, "Bob"));
        assertFalse(data.inviteMember(id, MEMBER, STRANGER, "Eve"));
        assertFalse(data.canAccess(id, STRANGER));

        ItemStack diamonds = new ItemStack(Items.DIAMOND, 10);
        assertEquals(10, data.deposit(id, diamonds, MEMBER, "Bob"));
        assertEquals(0, data.deposit(id, new ItemStack(Items.DIRT, 3), STRANGER, "Eve"));
        assertEquals(3, data.deposit(id, new ItemStack(Items.DIRT, 3), OWNER, "Alice"));

        // DEFAULT -> AUTO -> BLOCK: blocked items are refused.
        data.cycleItemRule(id, OWNER, "Alice", DIRT);
        assertEquals(ItemRuleMode.BLOCK, data.cycleItemRule(id, OWNER, "Alice", DIRT));
        assertEquals(0, data.deposit(id, new ItemStack(Items.DIRT, 1), OWNER, "Alice"));

        QueryResult page = data.query(id, MEMBER, "", SortMode.COUNT, 0, 10, null);
        assertEquals(2, page.totalItems());
        assertEquals(List.of(DIAMOND, DIRT), page.entries().stream().map(CosmicCubeSavedData.EntrySnapshot::itemId).toList());
        assertTrue(data.query(id, STRANGER, "", SortMode.COUNT, 0, 10, null).entries().isEmpty());

        assertTrue(data.withdraw(id, DIAMOND, null, 4, STRANGER, "Eve").isEmpty());
        ItemStack out = data.withdraw(id, DIAMOND, null, 4, MEMBER, "Bob");
        assertEquals(4, out.getCount());

        // Stopping the server saves the storage; a new server on the same world folder reads it back.
        server.halt(false);
        CosmicCubeSavedData loaded = CosmicCubeSavedData.get(TestWorld.server(worldFolder).overworld());
        QueryResult reloaded = loaded.query(id, MEMBER, "dia", SortMode.NAME, 0, 10, null);
        assertEquals(1, reloaded.totalItems());
        assertEquals(6L, reloaded.entries().get(0).totalCount());
        assertEquals(ItemRuleMode.BLOCK, loaded.itemRuleMode(id, DIRT));
        assertTrue(loaded.canDeposit(id, MEMBER));
    }

    @Test
    void theSharedSpaceLimitComesFromTheConfig() {
        CosmicCubeSavedData data = CosmicCubeSavedData.get(TestWorld.server().overworld());
        Config.COSMIC_CUBE_MAX_SHARED_SPACES_PER_PLAYER.set(1);
        try {
            UUID owner = UUID.randomUUID();
            assertTrue(data.createSharedSpace(owner, "Carol", "One") != null);
            assertNull(data.createSharedSpace(owner, "Carol", "Two"));
            // Personal spaces do not count.
            assertEquals(CosmicCubeSavedData.personalSpaceId(owner), data.getOrCreatePersonalSpace(owner, "Carol").id());
        } finally {
            Config.COSMIC_CUBE_MAX_SHARED_SPACES_PER_PLAYER.set(8);
        }
    }
}
