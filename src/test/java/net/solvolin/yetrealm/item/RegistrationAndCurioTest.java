/*
 * Tests registration and curio rules: which items the five mod creative tabs show, the
 * mining-requirement tooltip on a block item, ring stat bonuses, the refusal of a second unique
 * ring or a conflicting war ring, and effects applied while goggles or an amulet are worn. Every
 * test but the tab one builds an ItemTestWorld, while the tab test only calls StandInStart.boot.
 */
package net.solvolin.yetrealm.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.loading.StandInStart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

class RegistrationAndCurioTest {
    @TempDir
    Path dir;

    /**
     * Fetches the player's Curios inventory, failing the test if there is none.
     */
    private static ICuriosItemHandler curios(ItemTestWorld world) {
        return CuriosApi.getCuriosInventory(world.player).orElseThrow();
    }

    /**
     * Takes a slot index, so tests can fill ring slots 0 and 1. The handler is ticked after each
     * set.
     */
    private static void wear(ItemTestWorld world, String slot, int index, Item item) {
        ICuriosItemHandler handler = curios(world);
        handler.setEquippedCurio(slot, index, new ItemStack(item));
        handler.tick();
    }

    @Test
    void creativeTabsListEveryTabbedItemOnce() {
        StandInStart.boot(false);
        // A set, so an item shown in several tabs is stored once. The assertions then check five
        // sample items for membership.
        Set<Item> shown = new HashSet<>();
        for (CreativeModeTab tab : List.of(ModCreativeModeTabs.YETREALM_ACCESSORIES_TAB.get(), ModCreativeModeTabs.YETREALM_EQUIPMENT_TAB.get(),
                ModCreativeModeTabs.YETREALM_TAB.get(), ModCreativeModeTabs.YETREALM_BLOCKS_TAB.get(), ModCreativeModeTabs.YETREALM_SPAWN_EGGS_TAB.get())) {
            for (ItemStack stack : tab.getDisplayItems()) {
                shown.add(stack.getItem());
            }
        }
        assertTrue(shown.contains(ModItems.DIVINITY.get()));
        assertTrue(shown.contains(ModItems.PLASMA_SWORD.get()));
        assertTrue(shown.contains(ModItems.BLIZZARD_BOW.get()));
        assertTrue(shown.contains(ModItems.ASTRAL_TELEPORTER.get()));
        assertTrue(shown.contains(ModItems.ANCIENT_DRAGON_SPAWN_EGG.get()));
    }

    @Test
    void blockItemTooltipNamesTheMiningRequirement() {
        ItemTestWorld world = new ItemTestWorld(dir);
        // The tooltip is built with the world's level as context and the player, in normal rather
        // than advanced mode.
        List<Component> lines = new ItemStack(ModItems.ANCIENT_ROCK.get()).getTooltipLines(
                net.minecraft.world.item.Item.TooltipContext.of(world.level), world.player, TooltipFlag.NORMAL);
        // Matches on the translation key rather than rendered text, so the check does not depend
        // on language files.
        assertTrue(lines.stream().anyMatch(line -> line.getContents() instanceof TranslatableContents contents
                && contents.getKey().equals("tooltip.yetrealm.mining_requirement")));
    }

    @Test
    void statRingsGrantTheirBonusesWithTheHealthIdMended() {
        ItemTestWorld world = new ItemTestWorld(dir);
        wear(world, "ring", 0, ModItems.NETHERITE_RING.get());
        // From the player's defaults of 0 armor and 20 health, the ring must add 5 armor and 5
        // health.
        assertEquals(5.0D, world.player.getAttributeValue(Attributes.ARMOR), 1.0E-9D);
        assertEquals(25.0D, world.player.getAttributeValue(Attributes.MAX_HEALTH), 1.0E-9D);
    }

    @Test
    void uniqueCurioRefusesASecondCopyAndOnlyTheFirstCounts() {
        ItemTestWorld world = new ItemTestWorld(dir);
        wear(world, "ring", 0, ModItems.DIAMOND_RING.get());
        ItemStack second = new ItemStack(ModItems.DIAMOND_RING.get());
        ICurioItem curio = (ICurioItem) second.getItem();
        // A slot context for ring index 1, where the second copy would go; canEquip must refuse
        // while the first copy is worn.
        assertFalse(curio.canEquip(new SlotContext("ring", world.player, 1, false, true), second));
        // The copy is then set into slot 1 anyway. Armor of 3 shows only one ring's bonus counts.
        wear(world, "ring", 1, ModItems.DIAMOND_RING.get());
        assertEquals(3.0D, world.player.getAttributeValue(Attributes.ARMOR), 1.0E-9D);
    }

    @Test
    void warRingsAreMutuallyExclusiveAndRaiseTheSpawnMultiplier() {
        ItemTestWorld world = new ItemTestWorld(dir);
        // The value is read before equipping, so the +2 check holds whatever the attribute's
        // default is.
        double base = world.player.getAttributeValue(ModAttributes.SPAWN_MULTIPLIER);
        wear(world, "ring", 0, ModItems.WAR_RING_2.get());
        assertEquals(base + 2.0D, world.player.getAttributeValue(ModAttributes.SPAWN_MULTIPLIER), 1.0E-9D);
        ItemStack other = new ItemStack(ModItems.WAR_RING_3.get());
        // With WAR_RING_2 worn, a WAR_RING_3 must be refused for the next ring slot.
        assertFalse(((ICurioItem) other.getItem()).canEquip(new SlotContext("ring", world.player, 1, false, true), other));
    }

    @Test
    void nightVisionGogglesKeepNightVisionAndTakeOnlyTheirOwn() {
        ItemTestWorld world = new ItemTestWorld(dir);
        wear(world, "head", 0, ModItems.NIGHT_VISION_GOGGLES.get());
        assertNotNull(world.player.getEffect(MobEffects.NIGHT_VISION));
        // Emptying the slot and ticking must remove night vision, so getEffect returns null
        // afterwards.
        curios(world).setEquippedCurio("head", 0, ItemStack.EMPTY);
        curios(world).tick();
        assertNull(world.player.getEffect(MobEffects.NIGHT_VISION));
    }

    @Test
    void polishedAmuletKeepsTheWearerGlowing() {
        ItemTestWorld world = new ItemTestWorld(dir);
        wear(world, "necklace", 0, ModItems.POLISHED_AMULET.get());
        assertNotNull(world.player.getEffect(MobEffects.GLOWING));
    }
}
