package net.solvolin.yetrealm.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.solvolin.yetrealm.ClientConfig;
import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.food.HardcoreFoodDiminishingReturns;
import net.solvolin.yetrealm.food.YetrealmFoodData;
import net.solvolin.yetrealm.food.YetrealmHungerHelper;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.world.WorldDifficultyHardcoreOption;
import net.solvolin.yetrealm.world.WorldDifficultySettings;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Server-side changes that reach the client player through the mod's sync payloads, and client settings that reach the server. */
class ClientSyncTest {
    @Test
    void aPlayerSavedByTheResurrectionAmuletSeesItsAnimationAndCooldownOnTheClient() {
        ClientServerPair pair = ClientServerPair.join();
        CuriosApi.getCuriosInventory(pair.serverPlayer).orElseThrow().setEquippedCurio("necklace", 0, new ItemStack(ModItems.RESURRECTION_AMULET.get()));
        pair.serverPlayer.hurt(pair.serverPlayer.damageSources().generic(), 1000.0F);
        assertEquals(pair.serverPlayer.getMaxHealth(), pair.serverPlayer.getHealth());

        assertTrue(pair.minecraft.gameRenderer.itemActivationItem.is(ModItems.RESURRECTION_AMULET.get()));
        assertEquals(pair.clientLevel.getGameTime() + 72000L, pair.clientPlayer.getData(ModAttachments.RESURRECTION_AMULET_COOLDOWN_END));
        assertTrue(pair.clientPlayer.getCooldowns().isOnCooldown(ModItems.RESURRECTION_AMULET.get()));
    }

    @Test
    void breadEatenOnTheServerLeavesTheClientWithTheSameHungerAndDiminishedReturn() {
        ClientServerPair pair = ClientServerPair.join();
        WorldDifficultySettings settings = WorldDifficultySettings.customDefaults();
        settings.setHardcoreOptionsEnabled(true);
        settings.setCustomHardcoreOptionEnabled(WorldDifficultyHardcoreOption.FOOD_DIMINISHING_RETURNS, true);
        settings.setCustomHardcoreFoodLossPerUse(0.25);
        WorldDifficultyStorage.cacheServerWorldSettings(pair.server, settings);
        YetrealmFoodData food = YetrealmHungerHelper.ensureCustomFoodData(pair.serverPlayer);
        food.setFoodLevel(3);
        ItemStack bread = new ItemStack(Items.BREAD);
        pair.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, bread);
        // The meal bracket the mod's Player.eat mixin holds (the stand-in applies no mixins) around the eating ticks.
        var meal = HardcoreFoodDiminishingReturns.beginConsumption(pair.serverPlayer, bread);
        pair.serverPlayer.gameMode.useItem(pair.serverPlayer, pair.serverLevel, bread, InteractionHand.MAIN_HAND);
        for (int tick = 0; tick < 40; tick++) pair.server.tickServer(() -> true);
        HardcoreFoodDiminishingReturns.endConsumption(pair.serverPlayer, meal);
        pair.server.tickServer(() -> true);

        assertEquals(8, food.getActualFoodLevel());
        YetrealmFoodData clientFood = YetrealmHungerHelper.ensureCustomFoodData(pair.clientPlayer);
        assertEquals(8, clientFood.getActualFoodLevel());
        assertEquals(food.getActualSaturationLevel(), clientFood.getActualSaturationLevel());
        assertEquals(1, HardcoreFoodDiminishingReturns.getReturnState(pair.clientPlayer, new ItemStack(Items.BREAD)).uses());
        assertEquals(0.75F, HardcoreFoodDiminishingReturns.getReturnState(pair.clientPlayer, new ItemStack(Items.BREAD)).multiplier());
    }

    /** The server player's horizontal speed after an air jump from a slow drift, with the client's jump-feel option as given. */
    private static double airJumpSpeed(boolean jumpFeel) {
        ClientConfig.setJumpFeelOptimizationsEnabled(jumpFeel);
        ClientServerPair pair = ClientServerPair.join();
        pair.serverPlayer.getAttribute(ModAttributes.JUMP_COUNT).setBaseValue(2.0D);
        pair.server.tickServer(() -> true); // the jump count reaches the client
        pair.minecraft.tick(); // the client sends its option
        pair.minecraft.tick(); // standing on the ground its level was sent (its fall stops there) resets its jump count
        assertTrue(pair.clientPlayer.onGround());
        long window = pair.minecraft.getWindow().getWindow();
        pair.minecraft.keyboardHandler.keyPress(window, InputConstants.KEY_SPACE, 0, 1, 0);
        pair.minecraft.tick(); // the jump key jumps it off the ground
        pair.minecraft.keyboardHandler.keyPress(window, InputConstants.KEY_SPACE, 0, 0, 0);
        pair.minecraft.tick(); // airborne with the key up: the extra jump is armed
        pair.serverPlayer.setSprinting(true);
        pair.serverPlayer.setDeltaMovement(0.0D, -0.5D, 0.05D);
        pair.minecraft.keyboardHandler.keyPress(window, InputConstants.KEY_SPACE, 0, 1, 0);
        pair.minecraft.tick();
        pair.minecraft.keyboardHandler.keyPress(window, InputConstants.KEY_SPACE, 0, 0, 0);
        assertTrue(pair.serverPlayer.getDeltaMovement().y > 0.0D);
        return pair.serverPlayer.getDeltaMovement().horizontalDistance();
    }

    @Test
    void turningJumpFeelOffOnTheClientStopsTheServerRaisingAirJumpSpeed() {
        // On (the server's default), a sprinting air jump takes off at the boosted speed; off, it keeps the drift.
        assertTrue(airJumpSpeed(true) > 0.3D);
        double off = airJumpSpeed(false);
        ClientConfig.setJumpFeelOptimizationsEnabled(true);
        assertEquals(0.05D, off, 1.0E-9D);
    }
}
