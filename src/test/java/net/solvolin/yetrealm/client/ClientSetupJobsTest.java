/*
 * Checks what the client setup registers for drawing. That covers item model properties for bows,
 * shields and the trident, and chunk render layers for four blocks. It also covers the armour
 * layer on a zombie horse, the glow and team colour of a radiated mob, and the shell on a player
 * wearing the Dragon Soul. The last test checks the world list's mode badge and the attributes
 * hidden from Apothic. Before each test a fresh client and server pair joins, the player is placed
 * at (0.5, 64, 0.5) and the camera is set to third person back, so frames include the player's own
 * model.
 */
package net.solvolin.yetrealm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.AnimalArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import dev.shadowsoffire.apothic_attributes.ALConfig;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.ModArmorMaterials;
import net.solvolin.yetrealm.network.ClientServerPair;
import net.solvolin.yetrealm.world.WorldDifficultyMode;
import net.solvolin.yetrealm.world.WorldDifficultySettings;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** What the client setup and the renderer layers give the game to draw with: item predicates, block layers, mob and player layers. */
class ClientSetupJobsTest {
    /**
     * The pair supplies the client, its level and the client player used by every test.
     */
    private ClientServerPair pair;
    private Minecraft minecraft;
    private LocalPlayer player;

    @BeforeEach
    void joinClient() {
        pair = ClientServerPair.join();
        minecraft = pair.minecraft;
        player = pair.clientPlayer;
        player.moveTo(0.5D, 64.0D, 0.5D);
        // A first-person camera would not draw the player's own body, which the Dragon Soul test
        // needs.
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
    }

    private float property(ItemStack stack, String name) {
        // Properties are looked up in the vanilla namespace, such as "pulling" or "blocking", and
        // called with seed 0.
        return ItemProperties.getProperty(stack, ResourceLocation.withDefaultNamespace(name)).call(stack, pair.clientLevel, player, 0);
    }

    @Test
    void theBowsShieldsAndTridentReportTheirUseToTheirModels() {
        // Arrows are put in the off hand so that using a bow starts drawing it.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.ARROW, 16));
        for (Item bow : List.of(ModItems.BLIZZARD_BOW.get(), ModItems.EXPLOSION_BOW.get())) {
            ItemStack stack = new ItemStack(bow);
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            assertEquals(0.0F, property(stack, "pulling"));
            minecraft.gameMode.useItem(player, InteractionHand.MAIN_HAND);
            assertEquals(1.0F, property(stack, "pulling"));
            // Ten ticks give a pull of 10 / 20 = 0.5.
            for (int i = 0; i < 10; i++) minecraft.tick();
            assertEquals(0.5F, property(stack, "pull"), 1.0E-6F);
            // Twenty-five ticks in all would give 1.25, so the pull is expected to top out at 1.
            for (int i = 0; i < 15; i++) minecraft.tick();
            assertEquals(1.0F, property(stack, "pull"));
            // Releasing the bow must reset both properties to 0 before the next bow.
            player.releaseUsingItem();
            assertEquals(0.0F, property(stack, "pulling"));
            assertEquals(0.0F, property(stack, "pull"));
        }
        for (Item item : List.of(ModItems.METEORITE_SHIELD.get(), ModItems.SUN_SHIELD.get(), ModItems.DEEP_ABYSS_TRIDENT.get())) {
            // The trident reports "throwing" and the shields report "blocking".
            String name = item == ModItems.DEEP_ABYSS_TRIDENT.get() ? "throwing" : "blocking";
            ItemStack stack = new ItemStack(item);
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            assertEquals(0.0F, property(stack, name));
            minecraft.gameMode.useItem(player, InteractionHand.MAIN_HAND);
            assertEquals(1.0F, property(stack, name), item.toString());
            // Another stack of the same item, not the one in use, stays idle.
            assertEquals(0.0F, property(new ItemStack(item), name));
            // Use is stopped so the next item in the loop starts idle.
            player.stopUsingItem();
        }
    }

    @Test
    void thePortalAndBeaconAreTranslucentAndTheCrystalsCutOut() {
        assertEquals(RenderType.translucent(), ItemBlockRenderTypes.getChunkRenderType(ModBlocks.ASTRAL_PORTAL.get().defaultBlockState()));
        assertEquals(RenderType.translucent(), ItemBlockRenderTypes.getChunkRenderType(ModBlocks.ASTRAL_BEACON.get().defaultBlockState()));
        // Both crystals use cutout with mipmaps rather than translucency.
        assertEquals(RenderType.cutoutMipped(), ItemBlockRenderTypes.getChunkRenderType(ModBlocks.ABYSS_CRYSTAL_CLUSTER.get().defaultBlockState()));
        assertEquals(RenderType.cutoutMipped(), ItemBlockRenderTypes.getChunkRenderType(ModBlocks.QUEEN_ICE_CRYSTAL.get().defaultBlockState()));
    }

    private boolean drew(String textureOrType) {
        // Batches are matched by render type name, which contains the texture path.
        return minecraft.renderBuffers().bufferSource().drawn.stream().anyMatch(batch -> batch.renderType().name().contains(textureOrType));
    }

    @Test
    void aZombieHorseIsDrawnWearingItsArmourOnlyWhenItHasSome() {
        var horse = EntityType.ZOMBIE_HORSE.create(pair.clientLevel);
        horse.moveTo(3.5D, 64.0D, 3.5D);
        pair.clientLevel.addFreshEntity(horse);
        // The drawn list is cleared so only this frame's batches count.
        minecraft.renderBuffers().bufferSource().drawn.clear();
        minecraft.gameRenderer.render(0.0F);
        // This item is built only to get the texture path that its material would draw.
        AnimalArmorItem armour = new AnimalArmorItem(ModArmorMaterials.LOG, AnimalArmorItem.BodyType.EQUESTRIAN, new Item.Properties());
        assertTrue(drew("horse_zombie.png"));
        assertFalse(drew(armour.getTexture().toString()));

        horse.setBodyArmorItem(new ItemStack(armour));
        // The list is not cleared, but the first frame had no armour batch, so a match can only
        // come from this frame.
        minecraft.gameRenderer.render(0.0F);
        assertTrue(drew(armour.getTexture().toString()));
    }

    @Test
    void aRadiatedMobGlowsInItsLevelsColourUntilTheRadiationEnds() {
        var goblin = ModEntities.CAVE_GOBLIN.get().create(pair.clientLevel);
        goblin.moveTo(3.5D, 64.0D, 3.5D);
        // The effect lasts 200 ticks at amplifier 2, and that level's colour is checked below.
        goblin.addEffect(new MobEffectInstance(ModEffects.RADIATION, 200, 2));
        pair.clientLevel.addFreshEntity(goblin);
        // One tick is enough for the glow and the team to be applied.
        minecraft.tick();
        assertTrue(goblin.isCurrentlyGlowing());
        assertEquals(ChatFormatting.GREEN, pair.clientLevel.getScoreboard().getPlayersTeam(goblin.getScoreboardName()).getColor());

        goblin.removeEffect(ModEffects.RADIATION);
        minecraft.tick();
        assertFalse(goblin.isCurrentlyGlowing());
        // Once the radiation ends, the mob is taken off its colour team entirely.
        assertNull(pair.clientLevel.getScoreboard().getPlayersTeam(goblin.getScoreboardName()));
    }

    @Test
    void aPlayerWearingTheDragonSoulIsDrawnWithPulsingShells() {
        // DRAWN is cleared so that the first check sees only the frame without the curio.
        RenderType.DRAWN.clear();
        minecraft.gameRenderer.render(0.0F);
        assertFalse(RenderType.DRAWN.stream().anyMatch(mesh -> mesh.renderType().name().startsWith("entity_no_outline")));

        // The Dragon Soul goes into slot 0 of the "charm" curio slot.
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("charm", 0, new ItemStack(ModItems.DRAGON_SOUL.get()));
        // Two frames a tick apart: a shell fades out at the end of each pulse, so one of them shows it.
        minecraft.gameRenderer.render(0.0F);
        minecraft.tick();
        minecraft.gameRenderer.render(0.0F);
        // The mesh must also have vertices, so an empty batch of that type does not count.
        assertTrue(RenderType.DRAWN.stream().anyMatch(mesh -> mesh.renderType().name().startsWith("entity_no_outline") && mesh.vertexCount() > 0));
    }

    @Test
    void theWorldListShowsASavedWorldsModeAndAScreenHidesTheInternalAttributesFromApothic() throws Exception {
        // A random id keeps this world folder from clashing with any saved world.
        String id = "badge-" + java.util.UUID.randomUUID();
        java.nio.file.Path world = minecraft.getLevelSource().getLevelPath(id);
        WorldDifficultyStorage.writeWorldSettings(world, WorldDifficultySettings.defaultsFor(WorldDifficultyMode.CURSED));
        GuiGraphics frame;
        // The property is set only around drawing the screen. The finally block clears it and
        // deletes the world even when drawing fails.
        System.setProperty("standin.mods", "apothic_attributes");
        try {
            minecraft.setScreen(new SelectWorldScreen(null));
            frame = ModClientEventsTest.drawOneFrame();
        } finally {
            System.clearProperty("standin.mods");
            try (var files = java.nio.file.Files.walk(world)) {
                // Reverse path order deletes files before the folders that hold them.
                files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // The drawn texts are compared with the translated badge for the cursed mode.
        assertTrue(frame.drawnTexts().contains(Component.translatable("badge.yetrealm.world_mode.cursed").getString()), frame.drawnTexts().toString());
        assertTrue(ALConfig.hiddenAttributes.contains(ResourceLocation.fromNamespaceAndPath("yetrealm", "is_frozen")));
    }
}
