/*
 * Runs the Ancient Dragon entity in a flat overworld test level. Each test first calls level(),
 * which builds a fresh level and records the surface column at the origin in the ground field. It
 * then calls spawn(), which reads that field to place the dragon, so the two must run in that
 * order. The tests tick the level and watch the dragon's flight phase, read by reflection, pass
 * through takeoff, flight and landing. They also check that it breathes on a nearby player, that a
 * commanded bombardment leaves magma, and that hitting one of its parts lowers its health.
 */
package net.solvolin.yetrealm.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.entity.custom.AncientDragon;
import org.junit.jupiter.api.Test;

/**
 * The Ancient Dragon as ModEntities makes it, ticking over flat ground: the overworld, which no data defines, so the
 * stand-in generates it as stone up to sea level.
 */
class AncientDragonTest {
    /** The column the dragon starts over, at its surface. */
    private BlockPos ground;

    private ServerLevel level() {
        ServerLevel level = TestTerrain.level(Level.OVERWORLD, 0L);
        // The MOTION_BLOCKING height is one above the top blocking block, so ground is the first
        // free position and the dragon stands on the surface, not inside it.
        ground = new BlockPos(0, level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
        return level;
    }

    private AncientDragon spawn(ServerLevel level) {
        AncientDragon dragon = ModEntities.ANCIENT_DRAGON.get().create(level);
        // Adding 0.5 to x and z centres the dragon on the block column; yaw and pitch start at
        // zero.
        dragon.moveTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(dragon);
        return dragon;
    }

    /** The synced flight phase's name (the phase enum is private to the dragon). */
    private static String phase(AncientDragon dragon) {
        try {
            // getDeclaredMethod finds the method even though it is private, and setAccessible
            // lifts the access check. String.valueOf yields the enum constant's name, such as
            // "LANDING", which the tests compare as text.
            Method m = AncientDragon.class.getDeclaredMethod("getFlightPhase");
            m.setAccessible(true);
            return String.valueOf(m.invoke(dragon));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void takesOffFliesAndLandsOnTheGroundWithTheStartsAttributes() {
        ServerLevel level = level();
        AncientDragon dragon = spawn(level);
        assertTrue(DefaultAttributes.hasSupplier(ModEntities.ANCIENT_DRAGON.get()));
        // The built entity's max health must match the value createAttributes declares, within
        // 1e-3.
        assertEquals(AncientDragon.createAttributes().build().getBaseValue(Attributes.MAX_HEALTH), dragon.getMaxHealth(), 1.0E-3);
        assertEquals(7, dragon.getParts().length);
        Set<String> seen = new HashSet<>();
        boolean landedAgain = false;
        // The loop ends at the first tick the dragon is GROUNDED after LANDING has been seen, or
        // after 3000 ticks. The GROUNDED phase it may start in does not count, because LANDING is
        // not yet in the set.
        for (int tick = 0; tick < 3000 && !landedAgain; tick++) {
            level.tickLevel();
            seen.add(phase(dragon));
            landedAgain = seen.contains("LANDING") && phase(dragon).equals("GROUNDED");
        }
        assertTrue(seen.containsAll(Set.of("TAKEOFF", "FLYING", "LANDING_APPROACH", "LANDING")), seen.toString());
        assertTrue(landedAgain);
        assertTrue(dragon.onGround());
        assertFalse(dragon.isFlyingWandering());
        AABB box = dragon.getBoundingBox();
        // The box is a flat slab half a block below the dragon's feet, spanning its footprint. At
        // least one block in it must block motion, so the dragon rests on terrain rather than
        // hovering above it.
        assertTrue(BlockPos.betweenClosedStream(new AABB(box.minX, box.minY - 0.5, box.minZ, box.maxX, box.minY - 0.5, box.maxZ))
                .anyMatch(pos -> level.getBlockState(pos).blocksMotion()), "touched down on the terrain");
    }

    @Test
    void breathesFireOnAPlayerInRange() {
        ServerLevel level = level();
        AncientDragon dragon = spawn(level);
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "tester"));
        // Max health is raised first because health is capped at max. That lets health reach
        // 100000, so the player outlives the breath and the check only needs a drop.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100000.0);
        player.setHealth(100000.0F);
        // The player stands ten blocks east of the dragon, on the surface height of that column.
        player.moveTo(ground.getX() + 10.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, ground.getX() + 10, ground.getZ()), ground.getZ() + 0.5);
        level.getServer().addPlayer(player);
        level.addFreshEntity(player);
        boolean breathed = false;
        for (int tick = 0; tick < 200 && !breathed; tick++) {
            level.tickLevel();
            // The breath flag and a shown particle must both hold after the same tick.
            breathed = dragon.isBreathAttacking() && !level.shownParticles.isEmpty();
        }
        assertTrue(breathed);
        assertTrue(player.getHealth() < 100000.0F);
    }

    @Test
    void bombardsACommandedPosition() {
        ServerLevel level = level();
        AncientDragon dragon = spawn(level);
        // The target is 40 blocks east of the dragon, at that column's surface height.
        BlockPos target = ground.offset(40, 0, 0).atY(level.getHeight(Heightmap.Types.MOTION_BLOCKING, ground.getX() + 40, ground.getZ()));
        Set<String> seen = new HashSet<>();
        boolean scorched = false;
        // Its breath leaves magma in the floor it hits (fire on it is a chance, and burns out); a flame scorches the
        // floor by chance, so the position is commanded up to three times.
        for (int command = 0; command < 3 && !scorched; command++) {
            // The command must be accepted again in each round, and the dragon must report itself
            // as bombarding.
            assertTrue(dragon.commandBombardPosition(Vec3.atBottomCenterOf(target)));
            assertTrue(dragon.isCommandedBombarding());
            for (int tick = 0; tick < 200; tick++) {
                level.tickLevel();
                seen.add(phase(dragon));
            }
            // The search box spans 21 x 13 x 21 blocks around the target. The |= keeps a magma
            // find from an earlier round, which also ends the outer loop.
            for (BlockPos pos : BlockPos.betweenClosed(target.offset(-10, -6, -10), target.offset(10, 6, 10))) scorched |= level.getBlockState(pos).is(Blocks.MAGMA_BLOCK);
        }
        assertTrue(seen.contains("BREATH_ATTACK"), seen.toString());
        assertTrue(scorched);
    }

    @Test
    void damageToAPartReachesTheDragon() {
        ServerLevel level = level();
        AncientDragon dragon = spawn(level);
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "tester"));
        float before = dragon.getHealth();
        // A 40-point player attack on part 0 must be accepted, and the damage must show up in the
        // dragon's own health.
        assertTrue(dragon.getParts()[0].hurt(level.damageSources().playerAttack(player), 40.0F));
        assertTrue(dragon.getHealth() < before);
    }
}
