/*
 * Builds a fresh ItemTestWorld per case in a JUnit temporary directory and checks the stat and
 * combat effects of modded armour and shields. Attribute effects are read after a level tick,
 * which applies the held or worn item's modifiers. Combat effects use a zombie from attacker as
 * the damage source or as the hitter.
 */
package net.solvolin.yetrealm.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArmorAndShieldTest {
    @TempDir
    Path dir;

    /**
     * The zombie is added next to the player so it is a live entity that effects, fire and attack
     * damage can reach.
     */
    private Zombie attacker(ItemTestWorld world) {
        Zombie zombie = EntityType.ZOMBIE.create(world.level);
        zombie.setPos(1.5D, 64.0D, 0.5D);
        world.level.addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void heldMeteoriteShieldAddsFourArmorThenTenPercent() {
        ItemTestWorld world = new ItemTestWorld(dir);
        world.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.METEORITE_SHIELD.get()));
        world.level.tickLevel();
        assertEquals(4.4D, world.player.getAttributeValue(Attributes.ARMOR), 1.0E-6D);
    }

    @Test
    void blockingWithTheSunShieldFlaresTheAttacker() {
        ItemTestWorld world = new ItemTestWorld(dir);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SUN_SHIELD.get()));
        // The player keeps using the shield for six ticks, which passes the few ticks a raised
        // shield needs before it starts to block.
        world.player.startUsingItem(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 6; i++) {
            world.player.tick();
        }
        Zombie zombie = attacker(world);
        world.player.hurt(world.level.damageSources().mobAttack(zombie), 4.0F);
        assertNotNull(zombie.getEffect(ModEffects.FLARE));
        // Full health shows that the 4 damage was blocked rather than taken.
        assertEquals(world.player.getMaxHealth(), world.player.getHealth(), 1.0E-6F);
    }

    @Test
    void eachStonePieceSlowsTheWearerByTwoPercent() {
        ItemTestWorld world = new ItemTestWorld(dir);
        double base = world.player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        world.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.STONE_CHESTPLATE.get()));
        world.player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.STONE_LEGGINGS.get()));
        world.level.tickLevel();
        // The two 2 % cuts multiply rather than add: a base of 0.1 becomes 0.1 × 0.98 × 0.98 =
        // 0.09604, not 0.096.
        assertEquals(base * 0.98D * 0.98D, world.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9D);
    }

    @Test
    void logArmorMendsOnlyInDaylight() {
        ItemTestWorld world = new ItemTestWorld(dir);
        ItemStack helmet = new ItemStack(ModItems.LOG_HELMET.get());
        // Damage 10 leaves room to see a single point mended.
        helmet.setDamageValue(10);
        world.player.setItemSlot(EquipmentSlot.HEAD, helmet);
        // A 66-durability helmet mends one point every 519 daytime ticks; the level tick moves
        // the day time onto that step before the player ticks.
        world.level.setDayTime(518L);
        world.level.tickLevel();
        assertEquals(9, world.player.getItemBySlot(EquipmentSlot.HEAD).getDamageValue());
        // 36518 is 12518 ticks into the second day, past the 12000-tick mark, and after the tick
        // the damage is expected to stay at 9.
        world.level.setDayTime(24000L + 12000L + 518L);
        world.level.tickLevel();
        assertEquals(9, world.player.getItemBySlot(EquipmentSlot.HEAD).getDamageValue());
    }

    @Test
    void meteoriteArmorSetsMeleeAttackersOnFire() {
        ItemTestWorld world = new ItemTestWorld(dir);
        world.player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.METEORITE_BOOTS.get()));
        Zombie zombie = attacker(world);
        world.player.hurt(world.level.damageSources().mobAttack(zombie), 2.0F);
        // Only the boots are worn, so a single piece is enough to set the attacker burning.
        assertTrue(zombie.getRemainingFireTicks() > 0);
    }

    @Test
    void aZombiesHitWearsIronArmourButNotPlasma() {
        ItemTestWorld world = new ItemTestWorld(dir);
        ItemStack iron = new ItemStack(Items.IRON_CHESTPLATE);
        ItemStack plasma = new ItemStack(ModItems.PLASMA_LEGGINGS.get());
        world.player.setItemSlot(EquipmentSlot.CHEST, iron);
        world.player.setItemSlot(EquipmentSlot.LEGS, plasma);
        // The zombie's own melee hit runs the normal armour-wear path on both worn pieces.
        attacker(world).doHurtTarget(world.player);
        assertEquals(1, iron.getDamageValue());
        assertEquals(0, plasma.getDamageValue());
    }

    @Test
    void ancientMetalHelmetGivesItsOwnLuck() {
        ItemTestWorld world = new ItemTestWorld(dir);
        world.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.ANCIENT_METAL_HELMET.get()));
        world.level.tickLevel();
        // The helmet's luck comes out at exactly 2, alongside armour 5.
        assertEquals(2.0D, world.player.getAttributeValue(Attributes.LUCK), 1.0E-9D);
        assertEquals(5.0D, world.player.getAttributeValue(Attributes.ARMOR), 1.0E-9D);
    }
}
