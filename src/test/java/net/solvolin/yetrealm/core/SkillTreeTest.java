/*
 * Checks that starting a server loads the skill nodes from the data packs into
 * SkillTreeRegistry.NODES, along with their attributes, parents, bonuses and costs. It also checks
 * both cost types. XpSkillCost is paid in experience points, and ItemSkillCost is paid in items
 * taken from the main inventory slots. Each cost is asked canAfford, then paid, then refunded, and
 * every refund returns half the amount.
 */
package net.solvolin.yetrealm.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.solvolin.yetrealm.skill.SkillManager;
import net.solvolin.yetrealm.skill.SkillNode;
import net.solvolin.yetrealm.skill.SkillTreeRegistry;
import net.solvolin.yetrealm.skill.cost.ItemSkillCost;
import net.solvolin.yetrealm.skill.cost.XpSkillCost;
import org.junit.jupiter.api.Test;

/** The skill tree loaded from data/yetrealm/skills and the costs of its nodes. */
class SkillTreeTest {
    @Test
    void nodesAreLoadedFromTheDataPackWhenTheServerStarts() {
        TestWorld.server();
        SkillNode vitality = SkillTreeRegistry.NODES.get("vitality");
        assertNotNull(vitality);
        assertEquals(5, vitality.maxLevel);
        assertInstanceOf(XpSkillCost.class, vitality.cost);
        // The node's attribute is a holder, and its registry key is compared to the vanilla max
        // health id.
        assertEquals(ResourceLocation.parse("minecraft:generic.max_health"), vitality.attribute.unwrapKey().orElseThrow().location());

        // A mod attribute resolves too, since the registries are filled before the data packs load.
        SkillNode appetite = SkillTreeRegistry.NODES.get("appetite");
        assertEquals(ResourceLocation.parse("yetrealm:max_hunger"), appetite.attribute.unwrapKey().orElseThrow().location());
        assertEquals(List.of("vitality"), appetite.parentIds);

        SkillNode swiftness = SkillTreeRegistry.NODES.get("swiftness");
        assertEquals(2, swiftness.bonuses.size());
        assertEquals(AttributeModifier.Operation.ADD_MULTIPLIED_BASE, swiftness.operation);
        assertTrue(swiftness.displayAsPercent);
        assertInstanceOf(ItemSkillCost.class, swiftness.cost);
        // For level 1, the modifier id combines the node id and the level:
        // yetrealm:skill_modifier_swiftness_1.
        assertEquals(ResourceLocation.parse("yetrealm:skill_modifier_swiftness_1"), swiftness.getModifierId(1));

        assertNotNull(SkillTreeRegistry.NODES.get("insight").iconTexture);
        // Every loaded node has a raw data entry, and every raw entry became a node.
        assertEquals(SkillTreeRegistry.NODES.keySet(), SkillManager.RAW_SKILL_DATA.keySet());
    }

    @Test
    void anXpCostIsPaidInPointsAndHalfRefunded() {
        ServerPlayer player = TestWorld.player(TestWorld.server());
        XpSkillCost cost = new XpSkillCost(100);
        assertFalse(cost.canAfford(player, 1));

        player.giveExperiencePoints(150);
        assertTrue(cost.canAfford(player, 1));
        cost.pay(player, 1);
        // 150 - 100 leaves 50 points. The 48 and 52 costs bracket that remainder, so the check
        // does not depend on the exact value.
        assertTrue(new XpSkillCost(48).canAfford(player, 1));
        assertFalse(new XpSkillCost(52).canAfford(player, 1));

        cost.refund(player, 1);
        // Half of 100 comes back, giving 50 + 50 = 100, which is bracketed by 98 and 102.
        assertTrue(new XpSkillCost(98).canAfford(player, 1));
        assertFalse(new XpSkillCost(102).canAfford(player, 1));
    }

    @Test
    void anItemCostTakesFromSeveralSlotsAndRefundsHalfRoundedDown() {
        ServerPlayer player = TestWorld.player(TestWorld.server());
        player.getInventory().items.set(0, new ItemStack(Items.DIAMOND, 2));
        player.getInventory().items.set(5, new ItemStack(Items.DIAMOND, 3));
        // Slot 0 holds 2 and slot 5 holds 3, so 5 diamonds cover a cost of 4 only by taking from
        // both slots.
        ItemSkillCost cost = new ItemSkillCost(Items.DIAMOND, 4);

        assertTrue(cost.canAfford(player, 1));
        cost.pay(player, 1);
        // 5 - 4 leaves 1 diamond, so a call with level 2 is refused as well.
        assertEquals(1, player.getInventory().countItem(Items.DIAMOND));
        assertFalse(cost.canAfford(player, 2));

        cost.refund(player, 1);
        // Half of 4 is returned: 1 + 2 = 3.
        assertEquals(3, player.getInventory().countItem(Items.DIAMOND));
        // Half of 1 rounds down to 0, so the count stays at 3.
        new ItemSkillCost(Items.DIAMOND, 1).refund(player, 1);
        assertEquals(3, player.getInventory().countItem(Items.DIAMOND));
    }

    @Test
    void anItemCostCountsOnlyTheSlotsItIsPaidFrom() {
        ServerPlayer player = TestWorld.player(TestWorld.server());
        player.getInventory().items.set(0, new ItemStack(Items.DIAMOND, 2));
        // The 3 diamonds in the off hand would bring the total to 5, enough for the cost if they
        // were counted.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.DIAMOND, 3));
        ItemSkillCost cost = new ItemSkillCost(Items.DIAMOND, 4);

        // Payment takes only from the main slots, which hold 2 of the 4.
        assertFalse(cost.canAfford(player, 1));
    }
}
