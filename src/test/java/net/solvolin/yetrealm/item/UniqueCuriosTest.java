/*
 * Tests attribute grants of many single curios, that only one of two identical rings counts, that
 * the ember guard ring puts out fire, and that luck adds fruit only from naturally grown ancient
 * tree fruit. assertGrants reads each attribute, equips the item in slot 0, compares the
 * differences with the expected changes, then unequips. Because it cleans up, one world can test
 * item after item, provided slot 0 of that curio type starts empty.
 */
package net.solvolin.yetrealm.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import dev.shadowsoffire.apothic_attributes.api.ALObjects;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.block.custom.AncientTreeFruitBlock;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

class UniqueCuriosTest {
    @TempDir
    Path dir;

    /** Wears the item in the slot, checks each (attribute, change) pair against the unworn value, takes it off. */
    private static void assertGrants(ItemTestWorld world, String slot, Item item, Object... attributeAndChange) {
        ICuriosItemHandler handler = CuriosApi.getCuriosInventory(world.player).orElseThrow();
        // The vararg length halved gives the pair count: 8 arguments give 4 attributes. Each
        // change must be a Double, or the cast below fails.
        double[] before = new double[attributeAndChange.length / 2];
        for (int i = 0; i < before.length; i++) {
            before[i] = world.player.getAttributeValue(attribute(attributeAndChange[2 * i]));
        }
        // Equipped only after every before value is read, so each difference comes from this item
        // alone.
        handler.setEquippedCurio(slot, 0, new ItemStack(item));
        handler.tick();
        for (int i = 0; i < before.length; i++) {
            // For example, DRAGON_RING moves armor from 0 to 15, so the difference 15.0 passes.
            // The message names the item and attribute on failure.
            assertEquals((Double) attributeAndChange[2 * i + 1], world.player.getAttributeValue(attribute(attributeAndChange[2 * i])) - before[i],
                    1.0E-9D, item + " " + attributeAndChange[2 * i]);
        }
        // Removing the item and ticking restores the baseline for the next call's before values.
        handler.setEquippedCurio(slot, 0, ItemStack.EMPTY);
        handler.tick();
    }

    @SuppressWarnings("unchecked")
    private static Holder<Attribute> attribute(Object holder) {
        return (Holder<Attribute>) holder;
    }

    @Test
    void fixedStatCuriosGrantTheirAttributes() {
        ItemTestWorld world = new ItemTestWorld(dir);
        // Several items are checked one after another in one world, relying on assertGrants to
        // take each off again.
        assertGrants(world, "ring", ModItems.DRAGON_RING.get(), Attributes.ARMOR, 15.0D, Attributes.ARMOR_TOUGHNESS, 15.0D,
                ModAttributes.NATURAL_HEALTH_REGENERATION, 1.0D, ALObjects.Attributes.OVERHEAL, 0.1D);
        assertGrants(world, "ring", ModItems.REAPER_SEAL.get(), Attributes.ARMOR, 10.0D, Attributes.ATTACK_DAMAGE, 0.2D,
                ALObjects.Attributes.CRIT_CHANCE, 0.5D, ALObjects.Attributes.PROJECTILE_DAMAGE, 0.2D);
        assertGrants(world, "charm", ModItems.REAPER_POWER.get(), ALObjects.Attributes.DODGE_CHANCE, 0.1D, ModAttributes.HIT_RATE, 0.25D,
                ALObjects.Attributes.CRIT_CHANCE, 0.25D, ALObjects.Attributes.CRIT_DAMAGE, 0.25D);
        // Negative changes, such as the drop in burning time, are checked the same way as bonuses.
        assertGrants(world, "ring", ModItems.FIRE_GUARD_RING.get(), ModAttributes.FIRE_DAMAGE_DIVISOR, 0.75D, Attributes.BURNING_TIME, -0.4D);
        assertGrants(world, "ring", ModItems.EMBER_GUARD_RING.get(), Attributes.ARMOR, 5.0D, Attributes.BURNING_TIME, -1.0D,
                ModAttributes.NATURAL_HEALTH_REGENERATION, 0.2D, ALObjects.Attributes.FIRE_DAMAGE, 3.0D);
        assertGrants(world, "belt", ModItems.HUNGER_BELT.get(), ModAttributes.MAX_HUNGER, 25.0D, ModAttributes.EATING_SPEED, 1.0D,
                ALObjects.Attributes.HEALING_RECEIVED, 0.15D);
        assertGrants(world, "hands", ModItems.ABYSS_RENDING_CLAW.get(), ALObjects.Attributes.ARMOR_SHRED, 0.4D, ALObjects.Attributes.ARMOR_PIERCE, 20.0D,
                ALObjects.Attributes.PROT_SHRED, 0.4D, ALObjects.Attributes.PROT_PIERCE, 20.0D, ALObjects.Attributes.CRIT_CHANCE, 0.15D);
        assertGrants(world, "hands", ModItems.CRIT_GAUNTLET.get(), Attributes.ATTACK_DAMAGE, 0.08D, ALObjects.Attributes.CRIT_DAMAGE, 0.08D,
                ALObjects.Attributes.CRIT_CHANCE, 0.08D);
        assertGrants(world, "belt", ModItems.GOLDEN_BELT.get(), Attributes.MAX_HEALTH, 5.0D, Attributes.ARMOR, 5.0D, Attributes.ARMOR_TOUGHNESS, 2.0D);
    }

    @Test
    void aUniqueRingCountsOnceAndTheEmberGuardRingPutsOutFire() {
        ItemTestWorld world = new ItemTestWorld(dir);
        ICuriosItemHandler handler = CuriosApi.getCuriosInventory(world.player).orElseThrow();
        double armor = world.player.getAttributeValue(Attributes.ARMOR);
        // Both copies are set with no handler tick between them. The single server tick below is
        // the only update they get before both checks.
        handler.setEquippedCurio("ring", 0, new ItemStack(ModItems.EMBER_GUARD_RING.get()));
        handler.setEquippedCurio("ring", 1, new ItemStack(ModItems.EMBER_GUARD_RING.get()));
        world.player.setRemainingFireTicks(100);
        world.server.tickServer(() -> true);
        assertEquals(0, world.player.getRemainingFireTicks());
        // Only the first of two worn copies gives its bonus.
        assertEquals(armor + 5.0D, world.player.getAttributeValue(Attributes.ARMOR), 1.0E-9D);
    }

    @Test
    void aLuckyPlayerGetsBonusFruitOnlyFromNaturalAncientTreeFruit() {
        ItemTestWorld world = new ItemTestWorld(dir);
        // Luck 5 gives exactly one bonus roll of the block's loot table.
        world.player.getAttribute(Attributes.LUCK).setBaseValue(5.0D);
        BlockPos natural = world.feet().east(2);
        BlockPos planted = world.feet().west(2);
        // The same block is placed twice: NATURAL set true on one, left at its default on the
        // other.
        world.level.setBlock(natural, ModBlocks.ANCIENT_TREE_FRUIT.get().defaultBlockState().setValue(AncientTreeFruitBlock.NATURAL, true), 3);
        world.level.setBlock(planted, ModBlocks.ANCIENT_TREE_FRUIT.get().defaultBlockState(), 3);
        assertTrue(world.player.gameMode.destroyBlock(natural));
        assertTrue(world.player.gameMode.destroyBlock(planted));
        // The natural block must give 2 fruit, its normal drop plus the bonus roll, and the
        // planted one only 1.
        assertEquals(2, fruitDroppedAt(world, natural));
        assertEquals(1, fruitDroppedAt(world, planted));
    }

    /**
     * Sums the counts of fruit item entities within one block of the position, so one stack of 2
     * and two stacks of 1 read the same. The two positions are four blocks apart, so their boxes
     * do not overlap.
     */
    private static int fruitDroppedAt(ItemTestWorld world, BlockPos pos) {
        return world.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.0D)).stream()
                .filter(drop -> drop.getItem().is(ModItems.ANCIENT_TREE_FRUIT.get()))
                .mapToInt(drop -> drop.getItem().getCount()).sum();
    }
}
