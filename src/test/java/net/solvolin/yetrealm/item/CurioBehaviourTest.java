/*
 * Tests the mod's worn curios and usable items, and each test builds its own ItemTestWorld in the
 * JUnit temporary directory. The wear helper puts curios in a slot of the Curios inventory and
 * ticks the handler. Each test then drives the game directly: it breaks blocks, ticks the level,
 * hurts the player with a zombie's or reaper's attack, or calls use and useOn on stacks. Results
 * are read back from attributes, health, cooldowns, the open menu, and the entities found in a box
 * around a position.
 */
package net.solvolin.yetrealm.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import dev.shadowsoffire.apothic_attributes.api.ALObjects;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.entity.custom.Reaper;
import net.solvolin.yetrealm.gui.CosmicCubeMenu;
import net.solvolin.yetrealm.gui.MiningTntFilterMenu;
import net.solvolin.yetrealm.gui.SimpleBackpackMenu;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.custom.CosmicCubeItem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

class CurioBehaviourTest {
    /**
     * JUnit fills this with a fresh temporary directory for each test, and ItemTestWorld takes it
     * as the server's directory.
     */
    @TempDir
    Path dir;

    /**
     * Sets a new stack of the item in index 0 of the named curio slot and returns the stack it
     * passed to the handler. orElseThrow fails the test at once if the player has no Curios
     * inventory.
     */
    private static ItemStack wear(ItemTestWorld world, String slot, Item item) {
        ICuriosItemHandler handler = CuriosApi.getCuriosInventory(world.player).orElseThrow();
        ItemStack stack = new ItemStack(item);
        handler.setEquippedCurio(slot, 0, stack);
        // The handler is ticked after the set, so the change is processed before any assertion
        // reads attributes or effects.
        handler.tick();
        return stack;
    }

    /**
     * Spawns a default zombie one block east of the player's start at (0.5, 64, 0.5). The tests
     * use it as the attacker behind mobAttack damage sources, and expect counter-effects to reach
     * it there.
     */
    private static Zombie zombieNextTo(ItemTestWorld world) {
        Zombie zombie = EntityType.ZOMBIE.create(world.level);
        zombie.setPos(1.5D, 64.0D, 0.5D);
        world.level.addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void oreSmeltingRingSmeltsWhatABrokenBlockDrops() {
        ItemTestWorld world = new ItemTestWorld(dir);
        wear(world, "ring", ModItems.ORE_SMELTING_RING.get());
        // Two blocks east of the feet, so the block sits inside the one-block-inflated box that
        // later collects the drops.
        BlockPos pos = world.feet().east(2);
        // Stone drops cobblestone, which the ring smelts back into stone.
        world.level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        // An iron pickaxe is held because stone drops nothing without a pickaxe. destroyBlock must
        // return true, meaning the block really broke.
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        assertTrue(world.player.gameMode.destroyBlock(pos));
        List<ItemEntity> drops = world.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.0D));
        // Exactly one item entity, and it is stone, shows the cobblestone drop was replaced rather
        // than joined by a second drop.
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).getItem().is(Items.STONE));
    }

    @Test
    void greedyRingPicksUpItemsFromFurtherAway() {
        ItemTestWorld world = new ItemTestWorld(dir);
        wear(world, "ring", ModItems.GREEDY_RING.get());
        // Gravity is off for both the player and the diamonds, so neither falls and the six-block
        // gap along x stays fixed while the level ticks.
        world.player.setNoGravity(true);
        // Six blocks east is well beyond the player's normal pickup reach, so only the ring can
        // bring the stack in.
        ItemEntity diamonds = new ItemEntity(world.level, world.player.getX() + 6.0D, world.player.getY(), world.player.getZ(), new ItemStack(Items.DIAMOND, 3));
        diamonds.setNoGravity(true);
        world.level.addFreshEntity(diamonds);
        // Four level ticks are all the time the ring gets. The entity must then be removed and all
        // three diamonds must be in the inventory.
        for (int i = 0; i < 4; i++) {
            world.level.tickLevel();
        }
        assertTrue(diamonds.isRemoved());
        assertEquals(3, world.player.getInventory().countItem(Items.DIAMOND));
    }

    @Test
    void razorfangNecklaceStrikesBackOncePerCooldown() {
        ItemTestWorld world = new ItemTestWorld(dir);
        wear(world, "necklace", ModItems.RAZORFANG_NECKLACE.get());
        Zombie zombie = zombieNextTo(world);
        // A 1-damage melee hit from the zombie. The necklace is expected to strike back for 5, so
        // the zombie ends at its maximum minus 5.
        world.player.hurt(world.level.damageSources().mobAttack(zombie), 1.0F);
        assertEquals(zombie.getMaxHealth() - 5.0F, zombie.getHealth(), 1.0E-4F);
        // Ten ticks end the zombie's hurt cooldown, not the necklace's.
        for (int tick = 0; tick < 10; tick++) world.level.tickLevel();
        world.player.hurt(world.level.damageSources().mobAttack(zombie), 1.0F);
        // The second hit falls inside the necklace's cooldown, so the zombie must still sit at
        // maximum minus 5, with no second strike.
        assertEquals(zombie.getMaxHealth() - 5.0F, zombie.getHealth(), 1.0E-4F);
    }

    @Test
    void divinityTurnsALethalHitAround() {
        ItemTestWorld world = new ItemTestWorld(dir);
        wear(world, "charm", ModItems.DIVINITY.get());
        // 1000 damage far exceeds the player's health. Surviving it, together with the charm then
        // being on cooldown, shows the charm stopped the death and was spent.
        world.player.hurt(world.level.damageSources().mobAttack(zombieNextTo(world)), 1000.0F);
        assertTrue(world.player.isAlive());
        assertTrue(world.player.getCooldowns().isOnCooldown(ModItems.DIVINITY.get()));
    }

    @Test
    void frostAuroraCoreBlastsNearbyFoesAfterHeavyDamage() {
        ItemTestWorld world = new ItemTestWorld(dir);
        wear(world, "charm", ModItems.FROST_AURORA_CORE.get());
        Zombie zombie = zombieNextTo(world);
        // 500 health keeps the blast from killing the zombie, so a lowered health can be read. The
        // 5-point hit is what this test counts as heavy damage.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(500.0D);
        zombie.setHealth(500.0F);
        world.player.hurt(world.level.damageSources().mobAttack(zombie), 5.0F);
        assertTrue(zombie.getHealth() < 500.0F);
    }

    @Test
    void speedBootsAddATenthOfBaseSpeed() {
        ItemTestWorld world = new ItemTestWorld(dir);
        // The base is read before equipping, so the check is base times 1.1: the player's default
        // base of 0.1 becomes 0.11.
        double base = world.player.getAttributeBaseValue(Attributes.MOVEMENT_SPEED);
        wear(world, "feet", ModItems.SPEED_BOOTS.get());
        assertEquals(base * 1.1D, world.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9D);
    }

    @Test
    void wingsGrantElytraFlightAndBouncyBootsTwoExtraJumps() {
        ItemTestWorld world = new ItemTestWorld(dir);
        wear(world, "back", ModItems.METEORITE_WINGS.get());
        wear(world, "feet", ModItems.BOUNCY_BOOTS.get());
        // Elytra flight must read exactly 1 once the wings are worn.
        assertEquals(1.0D, world.player.getAttributeValue(ALObjects.Attributes.ELYTRA_FLIGHT), 1.0E-9D);
        // Jump count is checked as total minus base, so the boots must add exactly 2 whatever the
        // base is.
        assertEquals(2.0D, world.player.getAttributeValue(ModAttributes.JUMP_COUNT)
                - world.player.getAttributeBaseValue(ModAttributes.JUMP_COUNT), 1.0E-9D);
    }

    @Test
    void wardingAmuletCutsReaperDamageToAThird() {
        ItemTestWorld world = new ItemTestWorld(dir);
        wear(world, "necklace", ModItems.WARDING_AMULET.get());
        // The reaper stands where zombieNextTo puts zombies, one block east of the player.
        Reaper reaper = ModEntities.REAPER.get().create(world.level);
        reaper.setPos(1.5D, 64.0D, 0.5D);
        world.level.addFreshEntity(reaper);
        world.player.hurt(world.level.damageSources().mobAttack(reaper), 9.0F);
        // A 9-damage reaper hit must cost the player only 3 health, a third of it.
        assertEquals(world.player.getMaxHealth() - 3.0F, world.player.getHealth(), 1.0E-4F);
    }

    @Test
    void enchantedRocketBoostsAGliderWithoutBeingUsedUp() {
        ItemTestWorld world = new ItemTestWorld(dir);
        ItemStack rocket = new ItemStack(ModItems.ENCHANTED_FIREWORK_ROCKET.get());
        world.player.setItemInHand(InteractionHand.MAIN_HAND, rocket);
        // Set as fall flying so the rocket's use happens while gliding.
        world.player.setFallFlying(true);
        rocket.use(world.level, world.player, InteractionHand.MAIN_HAND);
        // A count still at 1 shows the stack was not shrunk. The single rocket entity within 4
        // blocks shows it fired, and the cooldown is checked on the item type.
        assertEquals(1, rocket.getCount());
        assertEquals(1, world.level.getEntitiesOfClass(FireworkRocketEntity.class, world.player.getBoundingBox().inflate(4.0D)).size());
        assertTrue(world.player.getCooldowns().isOnCooldown(rocket.getItem()));
    }

    @Test
    void backpackCubeAndMiningTntOpenTheirMenus() {
        ItemTestWorld world = new ItemTestWorld(dir);
        ItemStack backpack = new ItemStack(ModItems.SIMPLE_BACKPACK.get());
        world.player.setItemInHand(InteractionHand.MAIN_HAND, backpack);
        // Each use must leave the matching menu in containerMenu. Each item is swapped into the
        // main hand first, and each new menu replaces the one before.
        backpack.use(world.level, world.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(SimpleBackpackMenu.class, world.player.containerMenu);

        ItemStack cube = new ItemStack(ModItems.COSMIC_CUBE.get());
        world.player.setItemInHand(InteractionHand.MAIN_HAND, cube);
        cube.use(world.level, world.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(CosmicCubeMenu.class, world.player.containerMenu);

        ItemStack tnt = new ItemStack(ModItems.MINING_TNT.get());
        world.player.setItemInHand(InteractionHand.MAIN_HAND, tnt);
        tnt.use(world.level, world.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(MiningTntFilterMenu.class, world.player.containerMenu);
    }

    @Test
    void cosmicCubeEmptiesAChestAndThenAbsorbsMatchingItems() {
        ItemTestWorld world = new ItemTestWorld(dir);
        BlockPos chestPos = world.feet().east(2);
        world.level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        // The block entity is made and set explicitly, so the test holds the exact instance whose
        // slot 0 it fills with 20 cobblestone and checks later.
        ChestBlockEntity chest = new ChestBlockEntity(chestPos, world.level.getBlockState(chestPos));
        world.level.setBlockEntity(chest);
        chest.setItem(0, new ItemStack(Items.COBBLESTONE, 20));
        ItemStack cube = new ItemStack(ModItems.COSMIC_CUBE.get());
        world.player.setItemInHand(InteractionHand.MAIN_HAND, cube);
        // Sneaking during useOn is what this test expects to make the cube take the chest's
        // contents.
        world.player.setShiftKeyDown(true);
        // The hit targets the chest's center on its top face, as a click on the chest would.
        cube.useOn(new UseOnContext(world.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(chestPos), Direction.UP, chestPos, false)));
        assertTrue(chest.getItem(0).isEmpty());

        // In ABSORB mode the cube, carried in the hotbar, pulls matching items out of the main
        // inventory on its next automation tick.
        assertEquals(CosmicCubeItem.AutomationMode.ABSORB, CosmicCubeItem.cycleAutomationMode(cube));
        // Slot 15 is in the main inventory, outside hotbar slots 0 to 8.
        world.player.getInventory().setItem(15, new ItemStack(Items.COBBLESTONE, 5));
        // Called directly with the selected hotbar index and isSelected true, instead of waiting
        // for a level tick.
        cube.inventoryTick(world.level, world.player, world.player.getInventory().selected, true);
        assertTrue(world.player.getInventory().getItem(15).isEmpty());
    }

    @Test
    void dragonSoulRaisesHealthByHalfAndKeepsAbsorptionAtHalfOfIt() {
        ItemTestWorld world = new ItemTestWorld(dir);
        wear(world, "charm", ModItems.DRAGON_SOUL.get());
        // From the default maximum health of 20, half again gives 30. Half of 30 gives 15 maximum
        // absorption.
        assertEquals(30.0D, world.player.getAttributeValue(Attributes.MAX_HEALTH), 1.0E-9D);
        assertEquals(15.0D, world.player.getAttributeValue(Attributes.MAX_ABSORPTION), 1.0E-9D);
    }
}
