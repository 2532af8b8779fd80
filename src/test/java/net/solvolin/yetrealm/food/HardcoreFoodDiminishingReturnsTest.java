/*
 * Checks the hardcore option that shrinks each repeat of the same food: every use lowers the
 * multiplier by a configured step until the food gives nothing and is refused. Server settings are
 * cached on the server first, and the eating hooks read them from there. Each meal is bracketed by
 * beginConsumption and endConsumption; the context returned by begin must be handed to end. The
 * per-player, per-food use count is also checked across a second player and after copyPlayerState,
 * and a second case drives the nested Player.eat and LivingEntity.eat brackets through vanilla
 * eating.
 */
package net.solvolin.yetrealm.food;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.solvolin.yetrealm.core.TestWorld;
import net.solvolin.yetrealm.world.WorldDifficultyHardcoreOption;
import net.solvolin.yetrealm.world.WorldDifficultyMode;
import net.solvolin.yetrealm.world.WorldDifficultySettings;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import org.junit.jupiter.api.Test;

/** Hardcore option: each repeat of the same food within the cooldown is worth less, until it is refused. */
class HardcoreFoodDiminishingReturnsTest {
    @Test
    void repeatedFoodLosesValuePerPlayerUntilItIsRefused() {
        MinecraftServer server = TestWorld.server();
        // Custom defaults are changed in memory, turning on hardcore options, this one option and
        // a loss of 0.25 per use, and the result is cached for the server.
        WorldDifficultySettings settings = WorldDifficultySettings.customDefaults();
        settings.setHardcoreOptionsEnabled(true);
        settings.setCustomHardcoreOptionEnabled(WorldDifficultyHardcoreOption.FOOD_DIMINISHING_RETURNS, true);
        settings.setCustomHardcoreFoodLossPerUse(0.25);
        WorldDifficultyStorage.cacheServerWorldSettings(server, settings);
        ServerPlayer player = TestWorld.player(server);
        ServerPlayer other = TestWorld.player(server);
        ItemStack bread = new ItemStack(Items.BREAD);
        YetrealmFoodData food = YetrealmHungerHelper.ensureCustomFoodData(player);
        // Starting from empty keeps the food cap from clipping any gain, so the final level is the
        // plain sum of the four meals.
        food.setFoodLevel(0);

        // The eating hook brackets each meal: bread gives 5, then 3 (x0.75), 2 (x0.5) and 1 (x0.25).
        for (int meal = 0; meal < 4; meal++) {
            // The multiplier used for this meal comes from uses counted before the meal. It is
            // 1.0, 0.75, 0.5 and 0.25 in turn, so bread's 5 nutrition gives 5, 3, 2 and 1, rounded
            // down, for a total of 11.
            HardcoreFoodDiminishingReturns.ConsumptionContext context = HardcoreFoodDiminishingReturns.beginConsumption(player, bread);
            food.eat(bread.getFoodProperties(player));
            HardcoreFoodDiminishingReturns.endConsumption(player, context);
        }
        assertEquals(11, food.getActualFoodLevel());
        assertEquals(4, HardcoreFoodDiminishingReturns.getReturnState(player, bread).uses());
        // After four uses at 0.25 each the multiplier is 1 − 4 × 0.25 = 0, which is what marks the
        // food as refused.
        assertEquals(0.0F, HardcoreFoodDiminishingReturns.getReturnState(player, bread).multiplier(), 1.0E-6F);
        assertTrue(HardcoreFoodDiminishingReturns.hasNoRemainingFoodReturn(player, bread));
        // The state is kept per player; the other player has not eaten bread and still gets the
        // full return.
        assertFalse(HardcoreFoodDiminishingReturns.hasNoRemainingFoodReturn(other, bread));

        player.setItemInHand(InteractionHand.MAIN_HAND, bread);
        // Using bread with no remaining return is refused before the use starts, so the player
        // never enters the using state.
        player.gameMode.useItem(player, player.level(), bread, InteractionHand.MAIN_HAND);
        assertFalse(player.isUsingItem());

        // A respawned copy keeps the count.
        HardcoreFoodDiminishingReturns.copyPlayerState(player, other);
        assertTrue(HardcoreFoodDiminishingReturns.hasNoRemainingFoodReturn(other, bread));
    }

    @Test
    void breadEatenThroughPlayerEatShrinksInAHardcoreCursedWorld() {
        MinecraftServer server = TestWorld.server();
        // The HARDCORE_CURSED mode's default settings are cached as they come, with no option set
        // by hand.
        WorldDifficultyStorage.cacheServerWorldSettings(server, WorldDifficultySettings.defaultsFor(WorldDifficultyMode.HARDCORE_CURSED));
        ServerPlayer player = TestWorld.player(server);
        YetrealmFoodData food = YetrealmHungerHelper.ensureCustomFoodData(player);
        int[] gained = new int[5];
        for (int meal = 0; meal < 5; meal++) {
            // The food level is reset before each meal, so the level read after the meal is
            // exactly what that meal gave.
            food.setFoodLevel(0);
            ItemStack bread = new ItemStack(Items.BREAD);
            // The Player.eat bracket at its HEAD and RETURN; the LivingEntity.eat bracket runs inside it, after FoodData.
            var outer = HardcoreFoodDiminishingReturns.beginConsumption(player, bread);
            player.eat(player.level(), bread, bread.getFoodProperties(player));
            HardcoreFoodDiminishingReturns.endConsumption(player, HardcoreFoodDiminishingReturns.beginConsumption(player, bread));
            HardcoreFoodDiminishingReturns.endConsumption(player, outer);
            gained[meal] = food.getActualFoodLevel();
        }
        // The first meal gets bread's full 5; by the fifth the gain has dropped.
        assertEquals(5, gained[0]);
        assertTrue(gained[4] < gained[0]);
        assertEquals(5, HardcoreFoodDiminishingReturns.getReturnState(player, new ItemStack(Items.BREAD)).uses());
    }
}
