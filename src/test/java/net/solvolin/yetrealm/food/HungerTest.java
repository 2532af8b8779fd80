/*
 * Checks the hunger system that lets food go above 20. A joining player gets YetrealmFoodData,
 * whose cap is the config base plus MAX_HUNGER attribute modifiers. Ticks turn exhaustion into
 * lost food, regenerate health when fed and starve when empty. The level survives leaving and
 * rejoining through a file kept beside the player data. The eating-speed attribute shortens item
 * use, and the food preview clips at the cap.
 */
package net.solvolin.yetrealm.food;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.solvolin.yetrealm.Config;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.core.TestWorld;
import org.junit.jupiter.api.Test;

/** The hunger system above 20: installed on join, capped by attribute and config, ticked, saved beside the player file. */
class HungerTest {
    @Test
    void aJoiningPlayerGetsTheYetrealmFoodDataCappedByConfigAndAttribute() {
        MinecraftServer server = TestWorld.server();
        // The config value is global, so the finally block puts it back to 20 and later tests are
        // not affected.
        Config.BASE_PLAYER_MAX_HUNGER.set(40);
        try {
            ServerPlayer player = TestWorld.player(server);
            YetrealmFoodData food = assertInstanceOf(YetrealmFoodData.class, player.getFoodData());
            // With no modifiers the cap is just the configured base of 40.
            assertEquals(40, YetrealmHungerHelper.resolveMaxHunger(player));

            player.getAttribute(ModAttributes.MAX_HUNGER).addPermanentModifier(
                    new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "test_belt"), 10.0, AttributeModifier.Operation.ADD_VALUE));
            food.fillToMaxKeepingSaturation();
            assertEquals(50, food.getActualFoodLevel());
            // Eating past the cap is cut at the cap.
            food.eat(8, 0.5F);
            assertEquals(50, food.getActualFoodLevel());
        } finally {
            Config.BASE_PLAYER_MAX_HUNGER.set(20);
        }
    }

    @Test
    void tickDrainsExhaustionRegeneratesAndStarves() {
        ServerPlayer player = TestWorld.player(TestWorld.server());
        YetrealmFoodData food = YetrealmHungerHelper.ensureCustomFoodData(player);
        // With no saturation to absorb it, 4.5 exhaustion costs one food point, so the full 20
        // drops to 19.
        food.setSaturation(0.0F);
        food.setExhaustion(4.5F);
        food.tick(player);
        assertEquals(19, food.getActualFoodLevel());

        // Above 70% of the cap a hurt player heals one point every 80 ticks.
        player.setHealth(10.0F);
        // 19 of 20 is 95% of the cap, above the 70% threshold, so 80 ticks heal one point from 10
        // to 11.
        for (int i = 0; i < 80; i++) food.tick(player);
        assertEquals(11.0F, player.getHealth(), 1.0E-4F);

        // At zero food the same 80 ticks take a point instead, from 11 back to 10.
        food.setFoodLevel(0);
        food.setExhaustion(0.0F);
        for (int i = 0; i < 80; i++) food.tick(player);
        assertEquals(10.0F, player.getHealth(), 1.0E-4F);
    }

    @Test
    void aTenthOfTheHungerStillTakesAPointForEachFortyExhaustion() {
        // 0.1 is the lowest hunger multiplier a custom world offers; 40 is the exhaustion cap.
        ServerPlayer player = TestWorld.player(TestWorld.server());
        player.getAttribute(ModAttributes.HUNGER_CONSUMPTION_MULTIPLIER).setBaseValue(0.1);
        YetrealmFoodData food = YetrealmHungerHelper.ensureCustomFoodData(player);
        food.setSaturation(0.0F);
        // Ten calls of 4.0 add 40 raw exhaustion. Scaled by the 0.1 multiplier, one tick still
        // costs exactly one food point, from 20 to 19.
        for (int i = 0; i < 10; i++) player.causeFoodExhaustion(4.0F);
        food.tick(player);
        assertEquals(19, food.getActualFoodLevel());
    }

    @Test
    void theSidecarFileCarriesHungerAboveTwentyFromLeavingToJoiningAgain() {
        MinecraftServer server = TestWorld.server();
        // The player is built by hand, not through TestWorld, so that its MAX_HUNGER base can be
        // raised to 60 before placeNewPlayer joins it.
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "tester"));
        player.getAttribute(ModAttributes.MAX_HUNGER).setBaseValue(60.0);
        server.getPlayerList().placeNewPlayer(player);
        // A player with no saved data starts full, up to its cap.
        assertEquals(60, YetrealmHungerHelper.getActualFoodLevel(player));
        YetrealmHungerHelper.ensureCustomFoodData(player).setFoodLevel(45);
        // Removing the player writes a file named after the UUID with the ".yetrealm_hunger"
        // suffix into the world's player data folder.
        server.getPlayerList().remove(player);
        assertTrue(server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getStringUUID() + ".yetrealm_hunger").toFile().isFile());

        // The new player reuses the same game profile and so the same UUID, which is how the
        // joining code finds the saved file and restores 45.
        ServerPlayer rejoined = new ServerPlayer(server, server.overworld(), player.getGameProfile());
        server.getPlayerList().placeNewPlayer(rejoined);
        assertEquals(45, YetrealmHungerHelper.getActualFoodLevel(rejoined));
    }

    @Test
    void eatingSpeedShortensUseAndThePreviewStopsAtTheCap() {
        ServerPlayer player = TestWorld.player(TestWorld.server());
        // An eating speed of 2.0 halves bread's 32-tick use to 16 ticks.
        player.getAttribute(ModAttributes.EATING_SPEED).setBaseValue(2.0);
        // Starting at 17 of a 20 cap, bread's 5 would project to 22. The preview clips this to 20,
        // so the gain it reports is 3.
        YetrealmHungerHelper.ensureCustomFoodData(player).setFoodLevel(17);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertEquals(16, player.getUseItemRemainingTicks());

        YetrealmHungerHelper.FoodPreview preview = YetrealmHungerHelper.calculatePreview(player, new ItemStack(Items.BREAD));
        assertEquals(5, preview.nutrition());
        assertEquals(20, preview.projectedFood());
        assertEquals(3, preview.foodGain());
    }
}
