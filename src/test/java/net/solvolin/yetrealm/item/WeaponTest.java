/*
 * Tests weapons, bows and tools. It covers the hit effects of the meteorite pickaxe and sun sword,
 * the scythe's looting bonus, draw-dependent firing from two bows, the arrow-saving bracer,
 * durability loss when mining, and the deep abyss trident's throw and riptide dash. Attacks follow
 * charge, which ticks the player to refill attack strength. Bows and the trident are released
 * through releaseUsing, where the remaining-ticks argument sets how long they were drawn: use
 * duration minus remaining ticks.
 */
package net.solvolin.yetrealm.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.entity.custom.BlizzardArrow;
import net.solvolin.yetrealm.entity.custom.DeepAbyssTridentEntity;
import net.solvolin.yetrealm.entity.custom.ExplosionArrow;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.custom.DeepAbyssTridentItem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import top.theillusivec4.curios.api.CuriosApi;

class WeaponTest {
    @TempDir
    Path dir;

    /**
     * Places the zombie one block east of the player's start, within melee reach.
     */
    private Zombie zombieNear(ItemTestWorld world) {
        Zombie zombie = EntityType.ZOMBIE.create(world.level);
        zombie.setPos(1.5D, 64.0D, 0.5D);
        // Sturdy enough to live through a sun sword hit, so effects can still land.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(500.0D);
        zombie.setHealth(500.0F);
        world.level.addFreshEntity(zombie);
        return zombie;
    }

    /**
     * Forty player ticks fill the attack strength before an attack. Each attack then resets it.
     */
    private static void charge(ItemTestWorld world) {
        for (int i = 0; i < 40; i++) {
            world.player.tick();
        }
    }

    @Test
    void meteoriteToolHitSetsTargetOnFireForFourSeconds() {
        ItemTestWorld world = new ItemTestWorld(dir);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.METEORITE_PICKAXE.get()));
        Zombie zombie = zombieNear(world);
        charge(world);
        world.player.attack(zombie);
        // 80 fire ticks is four seconds at 20 ticks per second.
        assertEquals(80, zombie.getRemainingFireTicks());
    }

    @Test
    void sunSwordAppliesFlareOnlyOnAChargedHit() {
        ItemTestWorld world = new ItemTestWorld(dir);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SUN_SWORD.get()));
        Zombie charged = zombieNear(world);
        Zombie rushed = zombieNear(world);
        charge(world);
        // The first attack uses the full charge and resets it, so the second, made at once, is
        // uncharged.
        world.player.attack(charged);
        world.player.attack(rushed);
        // Only the charged target gets flare, lasting 600 ticks, or 30 seconds.
        assertEquals(600, charged.getEffect(ModEffects.FLARE).getDuration());
        assertNull(rushed.getEffect(ModEffects.FLARE));
    }

    @Test
    void reaperScytheReadsLootingThreeHigher() {
        ItemTestWorld world = new ItemTestWorld(dir);
        // Looting is looked up as a holder from the level's enchantment registry.
        Holder<Enchantment> looting = world.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.LOOTING);
        ItemStack scythe = new ItemStack(ModItems.REAPER_SCYTHE.get());
        // A fresh, unenchanted scythe already reads level 3, and enchanting it to 2 reads 5.
        assertEquals(3, scythe.getEnchantmentLevel(looting));
        scythe.enchant(looting, 2);
        assertEquals(5, scythe.getEnchantmentLevel(looting));
    }

    @Test
    void bowsShootTheirOwnArrowsOnlyWhenDrawnEnough() {
        ItemTestWorld world = new ItemTestWorld(dir);
        for (Item bow : List.of(ModItems.BLIZZARD_BOW.get(), ModItems.EXPLOSION_BOW.get())) {
            ItemStack bowStack = new ItemStack(bow);
            ItemStack arrows = new ItemStack(Items.ARROW, 8);
            // Slot 9 is the first main-inventory slot past the hotbar; the bow draws its
            // ammunition from there.
            world.player.getInventory().setItem(9, arrows);
            world.player.setItemInHand(InteractionHand.MAIN_HAND, bowStack);
            int duration = bowStack.getUseDuration(world.player);
            // One tick of draw is under a tenth of full power: nothing leaves the bow.
            bowStack.releaseUsing(world.level, world.player, duration - 1);
            assertEquals(8, arrows.getCount());
            // Releasing with duration minus 20 left means 20 ticks drawn, the full draw of vanilla
            // bow timing.
            bowStack.releaseUsing(world.level, world.player, duration - 20);
            // Only the second release spent an arrow and cost one point of durability.
            assertEquals(7, arrows.getCount());
            assertEquals(1, bowStack.getDamageValue());
            // Clears the slot so the next bow starts with its own stack of 8.
            world.player.getInventory().setItem(9, ItemStack.EMPTY);
        }
        AABB around = world.player.getBoundingBox().inflate(8.0D);
        // Each bow's single shot must leave exactly one arrow entity of its own type within 8
        // blocks.
        assertEquals(1, world.level.getEntitiesOfClass(BlizzardArrow.class, around).size());
        assertEquals(1, world.level.getEntitiesOfClass(ExplosionArrow.class, around).size());
    }

    @Test
    void alloyArcherBracerKeepsTheArrowAShotUses() {
        ItemTestWorld world = new ItemTestWorld(dir);
        CuriosApi.getCuriosInventory(world.player).ifPresent(handler -> {
            handler.setEquippedCurio("bracelet", 0, new ItemStack(ModItems.ALLOY_ARCHER_BRACER.get()));
            handler.tick();
        });
        ItemStack bowStack = new ItemStack(ModItems.BLIZZARD_BOW.get());
        ItemStack arrows = new ItemStack(Items.ARROW, 3);
        world.player.getInventory().setItem(9, arrows);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, bowStack);
        // A 20-tick draw that fires, yet all 3 arrows must remain with the bracer worn.
        bowStack.releaseUsing(world.level, world.player, bowStack.getUseDuration(world.player) - 20);
        assertEquals(3, arrows.getCount());
    }

    @Test
    void miningWearsAnIronPickaxeButNotAPrimordialAlloyOne() {
        ItemTestWorld world = new ItemTestWorld(dir);
        ItemStack iron = new ItemStack(Items.IRON_PICKAXE);
        ItemStack primordial = new ItemStack(ModItems.PRIMORDIAL_ALLOY_PICKAXE.get());
        // Two east and two below the feet, the second block one further down. destroyBlock must
        // succeed on both, so solid blocks are expected there.
        BlockPos stone = world.feet().offset(2, -2, 0);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, iron);
        assertTrue(world.player.gameMode.destroyBlock(stone));
        world.player.setItemInHand(InteractionHand.MAIN_HAND, primordial);
        assertTrue(world.player.gameMode.destroyBlock(stone.below()));
        // The iron pickaxe lost one point of durability for its block, while the primordial alloy
        // one lost none.
        assertEquals(1, iron.getDamageValue());
        assertEquals(0, primordial.getDamageValue());
    }

    @Test
    void deepAbyssTridentThrowsItselfAfterAFullCharge() {
        ItemTestWorld world = new ItemTestWorld(dir);
        ItemStack trident = new ItemStack(ModItems.DEEP_ABYSS_TRIDENT.get());
        world.player.setItemInHand(InteractionHand.MAIN_HAND, trident);
        // The player starts using the trident before the release, as a real throw would.
        world.player.startUsingItem(InteractionHand.MAIN_HAND);
        // Drawn for exactly FULL_CHARGE_TICKS, the full charge the throw requires.
        trident.releaseUsing(world.level, world.player, trident.getUseDuration(world.player) - DeepAbyssTridentItem.FULL_CHARGE_TICKS);
        List<DeepAbyssTridentEntity> thrown = world.level.getEntitiesOfClass(DeepAbyssTridentEntity.class, world.player.getBoundingBox().inflate(8.0D));
        assertEquals(1, thrown.size());
        // An empty main hand shows the stack left the hand as the single thrown entity.
        assertTrue(world.player.getMainHandItem().isEmpty());
    }

    @Test
    void riptideTridentDashesAndTheDashCountsDownEachTick() {
        ItemTestWorld world = new ItemTestWorld(dir);
        ItemStack trident = new ItemStack(ModItems.DEEP_ABYSS_TRIDENT.get());
        // Riptide level 1 turns the release into a dash instead of a throw.
        trident.enchant(world.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.RIPTIDE), 1);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, trident);
        world.player.startUsingItem(InteractionHand.MAIN_HAND);
        trident.releaseUsing(world.level, world.player, trident.getUseDuration(world.player) - DeepAbyssTridentItem.FULL_CHARGE_TICKS);
        // The release stores the dash length in the player's persistent data under DASH_TICKS_TAG
        // and puts the item on cooldown.
        assertEquals(DeepAbyssTridentItem.RIPTIDE_DASH_TICKS, world.player.getPersistentData().getInt(DeepAbyssTridentItem.DASH_TICKS_TAG));
        assertTrue(world.player.getCooldowns().isOnCooldown(trident.getItem()));
        world.level.tickLevel();
        // One level tick must lower the stored count below its starting length.
        assertTrue(world.player.getPersistentData().getInt(DeepAbyssTridentItem.DASH_TICKS_TAG) < DeepAbyssTridentItem.RIPTIDE_DASH_TICKS);
    }
}
