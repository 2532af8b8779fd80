/*
 * Tests the Mining TNT on a started test server. The first test builds a short row of blocks,
 * explodes a TNT entity at its centre, and checks which blocks stay and which drops arrive. The
 * second edits one player's drop filter in MiningTntFilterSavedData and records the owner of a
 * placed TNT. It then restarts the server on the same folder and reads both back. Filter ids are
 * block registry keys, so STONE and DIRT name blocks, not items.
 */
package net.solvolin.yetrealm.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.core.TestWorld;
import net.solvolin.yetrealm.entity.custom.MiningTntEntity;
import net.solvolin.yetrealm.explosion.MiningTntExplosion;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Mining TNT: its per-player drop filter and its explosion. */
class MiningTntTest {
    private static final ResourceLocation STONE = BuiltInRegistries.BLOCK.getKey(Blocks.STONE);
    private static final ResourceLocation DIRT = BuiltInRegistries.BLOCK.getKey(Blocks.DIRT);

    @Test
    void theExplosionMergesDropsAtTheCentreAndSparesProtectedBlocks() {
        MinecraftServer server = TestWorld.server();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        BlockPos centre = new BlockPos(100, 60, 100);
        // Dirt fills x 100 to 102 at y 60, and the row above holds stone, meteorite ore and
        // bedrock in that order, so every block type in the blast has a known position.
        for (int dx = 0; dx < 3; dx++) level.setBlock(centre.offset(dx, 0, 0), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(centre.offset(0, 1, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(centre.offset(1, 1, 0), ModBlocks.METEORITE_ORE.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(centre.offset(2, 1, 0), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_ALL);

        // Centred on the middle of the centre block in x and z, with the test player as its last
        // argument.
        MiningTntEntity tnt = new MiningTntEntity(level, centre.getX() + 0.5, centre.getY(), centre.getZ() + 0.5, player);
        // Runs the explosion straight from the entity, without waiting out a fuse.
        MiningTntExplosion.explode(tnt);

        assertTrue(level.getBlockState(centre).isAir());
        assertTrue(level.getBlockState(centre.offset(0, 1, 0)).isAir());
        // needs_netherite_tool blocks and unbreakable blocks stay.
        assertTrue(level.getBlockState(centre.offset(1, 1, 0)).is(ModBlocks.METEORITE_ORE.get()));
        assertTrue(level.getBlockState(centre.offset(2, 1, 0)).is(Blocks.BEDROCK));

        Map<Item, Integer> drops = new HashMap<>();
        // AABB(centre) is the single centre block; inflating it by 2 gives a 5 by 5 by 5 box that
        // covers every block placed above.
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, new AABB(centre).inflate(2.0), e -> true)) {
            // Counts are summed per item, so the map holds the total for each item however many
            // entities carry it.
            drops.merge(item.getItem().getItem(), item.getItem().getCount(), Integer::sum);
        }
        // Stone is on the default filter, so its drop is destroyed; the three dirt drops arrive merged.
        assertEquals(Map.of(Items.DIRT, 3), drops);
    }

    @Test
    void filterListsArePerPlayerValidatedAndSurviveARestart(@TempDir Path worldFolder) {
        MinecraftServer server = TestWorld.server(worldFolder);
        MiningTntFilterSavedData data = MiningTntFilterSavedData.get(server.getLevel(Level.NETHER));
        UUID player = UUID.randomUUID();
        // A fresh player id gets the default list: stone drops are destroyed and dirt drops are
        // kept.
        assertTrue(data.shouldDestroyDrops(player, Blocks.STONE.defaultBlockState()));
        assertFalse(data.shouldDestroyDrops(player, Blocks.DIRT.defaultBlockState()));

        assertTrue(data.addBlock(player, DIRT));
        // Air is rejected, so addBlock returns false and the list stays as it was.
        assertFalse(data.addBlock(player, BuiltInRegistries.BLOCK.getKey(Blocks.AIR)));
        assertTrue(data.removeBlock(player, STONE));
        // Default entries keep their order and the addition follows them, so removing stone leaves
        // deepslate, then the added dirt.
        assertEquals(List.of(BuiltInRegistries.BLOCK.getKey(Blocks.DEEPSLATE), DIRT), data.entries(player));
        assertTrue(data.shouldDestroyDrops(player, Blocks.DIRT.defaultBlockState()));
        assertFalse(data.shouldDestroyDrops(player, Blocks.STONE.defaultBlockState()));
        // Maps the dirt item back to the dirt block id, wrapped in an Optional.
        assertEquals(java.util.Optional.of(DIRT), MiningTntFilterSavedData.blockIdFromStack(new ItemStack(Items.DIRT)));

        BlockPos placed = new BlockPos(5, 64, 5);
        // Records the player as owner of a placed position in the overworld; it is saved together
        // with the filter lists.
        data.setPlacedOwner(Level.OVERWORLD, placed, player);
        server.halt(false);
        MiningTntFilterSavedData loaded = MiningTntFilterSavedData.get(TestWorld.server(worldFolder).overworld());
        assertTrue(loaded.shouldDestroyDrops(player, Blocks.DIRT.defaultBlockState()));
        // The first removal returns the stored owner and deletes it, so the second call finds
        // nothing and returns null.
        assertEquals(player, loaded.removePlacedOwner(Level.OVERWORLD, placed));
        assertEquals(null, loaded.removePlacedOwner(Level.OVERWORLD, placed));
    }
}
