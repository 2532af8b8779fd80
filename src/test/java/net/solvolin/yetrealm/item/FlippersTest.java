/*
 * Tests that flippers worn on the feet lengthen the distance a player swims in 20 ticks. It
 * measures twice in the same water lane, first bare, then after equipping them through the Curios
 * handler.
 */
package net.solvolin.yetrealm.item;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

class FlippersTest {
    @TempDir
    Path dir;

    /** Puts the player back at the start of the water lane, still, and lets it swim forward for 20 ticks. */
    private static double swimDistance(ItemTestWorld world) {
        // Resets x and z to 0.5 at the landed feet height and clears motion, so both runs start
        // from the same point at rest.
        world.player.setPos(0.5D, world.feet().getY(), 0.5D);
        world.player.setDeltaMovement(Vec3.ZERO);
        // A full forward input, and the distance is read along z from the 0.5 start.
        world.player.zza = 1.0F;
        for (int tick = 0; tick < 20; tick++) world.level.tickLevel();
        return world.player.getZ() - 0.5D;
    }

    @Test
    void flippersLetThePlayerSwimFarther() {
        ItemTestWorld world = new ItemTestWorld(dir);
        // After these ticks, feet() gives the ground spot the lane is built from.
        for (int tick = 0; tick < 10; tick++) world.level.tickLevel(); // lands on the ground
        BlockPos start = world.feet();
        // Water two blocks high runs from one block behind the start to 39 ahead, room for a
        // 20-tick swim to stay in water.
        for (int z = -1; z < 40; z++) {
            for (int y = 0; y < 2; y++) world.level.setBlock(start.offset(0, y, z), Blocks.WATER.defaultBlockState(), 3);
        }
        double bare = swimDistance(world);
        ICuriosItemHandler handler = CuriosApi.getCuriosInventory(world.player).orElseThrow();
        handler.setEquippedCurio("feet", 0, new ItemStack(ModItems.FLIPPERS.get()));
        handler.tick();
        double withFlippers = swimDistance(world);
        // The 40% swim speed bonus turns into 40% more forward push each tick.
        assertTrue(bare > 0.0D && withFlippers > bare * 1.3D, bare + " vs " + withFlippers);
    }
}
