/*
 * Drives the client through its own input and render paths to check the mod's client-side
 * handlers: key presses with client ticks, full frames from GameRenderer, the sound manager,
 * server packets, item use, and mouse clicks and keys on screens. Each test starts in a freshly
 * loaded singleplayer overworld via join, which also sets a first-person camera and empties the
 * drawn batch list; tests that need another dimension call join again. Most checks render one
 * frame and then match the BufferSource's drawn batches by render type name or vertex count.
 * joinClientLevel is also used by ModBusClientEventsTest.frameIn.
 */
package net.solvolin.yetrealm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.shaders.FogShape;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.loading.StandInStart;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.solvolin.yetrealm.ClientConfig;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.client.gui.WorldDifficultyCustomConfigScreen;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.network.ClientServerPair;
import net.solvolin.yetrealm.network.packet.PacketSyncEditableStructureOverlays;
import net.solvolin.yetrealm.util.AstralBeaconActivation;
import net.solvolin.yetrealm.util.AstralPortalShapeUtil;
import net.solvolin.yetrealm.world.WorldDifficultyMode;
import net.solvolin.yetrealm.world.WorldDifficultyRuntime;
import net.solvolin.yetrealm.world.portal.AstralPortalSavedData;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** The client-only handlers, each reached from the host path the client posts its event on: tick, frame, sound, keys, mouse. */
public class ModClientEventsTest {
    /**
     * These three fields are set by join before each test and replaced when a test joins another
     * dimension.
     */
    private Minecraft minecraft;
    private ClientLevel level;
    private LocalPlayer player;

    @BeforeEach
    void joinClient() {
        join(Level.OVERWORLD);
    }

    /** The client's player joins a client level (as after logging in) in first person, and nothing is drawn yet. */
    private void join(ResourceKey<Level> dimension) {
        player = joinClientLevel(dimension);
        minecraft = Minecraft.getInstance();
        // The client player's level is a ClientLevel; it is kept so tests can place blocks and
        // entities straight into it.
        level = (ClientLevel) player.level();
        // First person is set so every test starts from the same view;
        // aCurioIsDrawnOnThePlayerSeenFromBehind switches it.
        minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        // Batches from the world load are dropped, so drew and the vertex sums see only what the
        // test's own frame draws.
        drawn().clear();
    }

    /**
     * The client joins a new singleplayer world (Minecraft's join of the integrated server), with no screen open.
     * For another dimension the server player then moves to (0.5, 64, 0.5) there, and the client follows it into a
     * level of that dimension.
     */
    static LocalPlayer joinClientLevel(ResourceKey<Level> dimension) {
        // The start is booted again on every join, then a new world is loaded with a random folder
        // name, so no test reopens an earlier world. The world is survival with seed 0.
        StandInStart.boot(true);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.doWorldLoad("client-" + UUID.randomUUID(), GameType.SURVIVAL, 0L);
        if (!dimension.equals(Level.OVERWORLD)) {
            MinecraftServer server = minecraft.getSingleplayerServer();
            // Only the server-side player is moved, to the centre of block (0, 64, 0); the
            // client's level follows it there.
            server.getPlayerList().getPlayer(minecraft.player.getUUID()).teleportTo(server.getLevel(dimension), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        }
        // Whatever minecraft.player is after the move, so callers hold the player of the level
        // they ended up in.
        return minecraft.player;
    }

    @Test
    void theClientTickMovesThePlayerByItsKeysAndConfusionReversesThem() {
        // Action 1 presses W; the release with action 0 at the end keeps the key from staying held
        // on the shared Minecraft instance.
        minecraft.keyboardHandler.keyPress(minecraft.getWindow().getWindow(), InputConstants.KEY_W, 0, 1, 0);
        minecraft.tick();
        assertEquals(1.0F, player.zza);
        player.addEffect(new MobEffectInstance(ModEffects.CONFUSION, 200));
        minecraft.tick();
        // With confusion the same held key gives zza -1 instead of 1, so forward input is
        // reversed.
        assertEquals(-1.0F, player.zza);
        minecraft.keyboardHandler.keyPress(minecraft.getWindow().getWindow(), InputConstants.KEY_W, 0, 0, 0);
    }

    @Test
    void rightClickingAnEliteBoxOpensOneOnTheServer() {
        ClientServerPair pair = ClientServerPair.join();
        // Both sides hold the same stack of 3, so the client's use of the item matches what the
        // server has.
        pair.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ELITE_BOX_1.get(), 3));
        pair.clientPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ELITE_BOX_1.get(), 3));
        assertEquals(InteractionResult.SUCCESS, pair.minecraft.gameMode.useItem(pair.clientPlayer, InteractionHand.MAIN_HAND));
        // The server used exactly one box, so 3 becomes 2.
        assertEquals(2, pair.serverPlayer.getMainHandItem().getCount());
    }

    @Test
    void divingGogglesClearTheUnderwaterFogAndOverlay() {
        // Water at the eye puts the camera underwater, with fog ending at 96 and the underwater
        // overlay drawn.
        level.setBlock(BlockPos.containing(player.getEyePosition()), Blocks.WATER.defaultBlockState(), 3);
        minecraft.gameRenderer.render(0.0F);
        assertEquals(96.0F, FogRenderer.fogEnd);
        assertTrue(drew("underwater"));

        // The goggles go into slot 0 of the head curio slot; the drawn list is cleared again so
        // the second frame is checked on its own.
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("head", 0, new ItemStack(ModItems.ABYSS_DIVING_GOGGLES.get()));
        drawn().clear();
        minecraft.gameRenderer.render(0.0F);
        // The fog now ends at the render distance in blocks, so 12 chunks give 12 x 16 = 192, with
        // cylinder shape and a red of exactly 0.94.
        assertEquals(minecraft.options.getEffectiveRenderDistance() * 16.0F, FogRenderer.fogEnd);
        assertEquals(FogShape.CYLINDER, FogRenderer.fogShape);
        assertEquals(0.94F, FogRenderer.fogRed);
        assertFalse(drew("underwater"));
    }

    @Test
    void aFrozenMobsSoundsAreMuted() {
        var goblin = ModEntities.CAVE_GOBLIN.get().create(level);
        goblin.moveTo(4.5D, 64.0D, 4.5D);
        level.addFreshEntity(goblin);
        // The first hurt sound is played before the freeze and counts; the second one after it
        // must not start, so exactly one remains.
        goblin.playSound(SoundEvents.HOSTILE_HURT);
        goblin.addEffect(new MobEffectInstance(ModEffects.FREEZE, 200));
        goblin.playSound(SoundEvents.HOSTILE_HURT);
        assertEquals(1, minecraft.getSoundManager().playing.stream().filter(s -> s.getLocation().equals(SoundEvents.HOSTILE_HURT.getLocation())).count());
    }

    @Test
    void aLiveMobsOwnSoundPlaysBesideAFrozenMob() {
        var frozen = ModEntities.CAVE_GOBLIN.get().create(level);
        frozen.moveTo(4.5D, 64.0D, 4.5D);
        level.addFreshEntity(frozen);
        frozen.addEffect(new MobEffectInstance(ModEffects.FREEZE, 200));
        var live = ModEntities.CAVE_GOBLIN.get().create(level);
        live.moveTo(5.5D, 64.0D, 4.5D);
        level.addFreshEntity(live);
        // A count taken beforehand, so sounds already playing in the world don't affect the check.
        int before = minecraft.getSoundManager().playing.size();
        // The live goblin's hurt sound, bound to it as the client plays an entity's sound.
        level.playSound(null, live, SoundEvents.HOSTILE_HURT, SoundSource.HOSTILE, 1.0F, 1.0F);
        assertEquals(before + 1, minecraft.getSoundManager().playing.size());
    }

    @Test
    void aFrameDrawsTheStructureOverlayTheServerSent() {
        // One overlay, for test_hut at (2, 64, 2) with box (2, 64, 2)–(6, 68, 6) and an empty
        // list, sent the way the server sends it; the frame must then draw a lines render type.
        PacketDistributor.sendToAllPlayers(new PacketSyncEditableStructureOverlays(Level.OVERWORLD.location(), List.of(new PacketSyncEditableStructureOverlays.StructureOverlay(
                ResourceLocation.fromNamespaceAndPath("yetrealm", "test_hut"), new BlockPos(2, 64, 2), new PacketSyncEditableStructureOverlays.BoxData(2, 64, 2, 6, 68, 6), List.of()))));
        minecraft.gameRenderer.render(0.0F);
        assertTrue(drew("lines"));
    }

    @Test
    void aFrameDrawsAFrozenGoblinTintedAndANewAstralPortal() {
        // Joins the Astral Realm, which replaces the level and player fields this test uses.
        join(ModDimensions.ASTRAL_KEY);
        var goblin = ModEntities.CAVE_GOBLIN.get().create(level);
        goblin.moveTo(3.5D, 64.0D, 3.5D);
        // The freeze is added before the goblin enters the level, so it is frozen in the first
        // frame drawn.
        goblin.addEffect(new MobEffectInstance(ModEffects.FREEZE, 200));
        level.addFreshEntity(goblin);
        // Portal blocks for a portal centred at (0, 70, 0) that belongs to a beacon at (5, 30, 5).
        var portal = AstralPortalShapeUtil.getBeaconPortalPositionsAt(new BlockPos(0, 70, 0), new BlockPos(5, 30, 5));
        portal.forEach(pos -> level.setBlock(pos, ModBlocks.ASTRAL_PORTAL.get().defaultBlockState(), 3));

        minecraft.gameRenderer.render(0.0F);
        MultiBufferSource.BufferSource.Batch goblinBatch = drawn().stream().filter(b -> b.renderType().name().endsWith("cave_goblin.png")).findFirst().orElseThrow();
        // White becomes ice blue: red x 0.6, green x 0.75.
        assertEquals(java.util.Set.of(0xFF99BFFF), goblinBatch.colors());
        MultiBufferSource.BufferSource.Batch portalBatch = drawn().stream().filter(b -> b.renderType().name().endsWith("astral_portal_cluster.png")).findFirst().orElseThrow();
        // Eight vertices per portal block, so a portal of 20 blocks must give 160.
        assertEquals(portal.size() * 8, portalBatch.vertexCount());
    }

    @Test
    void aFrameDrawsTwoAstralPortalsSideBySideThoughNoPortalIsMidway() {
        join(ModDimensions.ASTRAL_KEY);
        // Two small portals 8 blocks apart: the block midway between them, at x 4, is no portal.
        Set<BlockPos> portals = new java.util.HashSet<>(AstralPortalShapeUtil.getBlackHolePortalPositions(new BlockPos(0, 70, 0), 0L));
        portals.addAll(AstralPortalShapeUtil.getBlackHolePortalPositions(new BlockPos(8, 70, 0), 0L));
        // Because the two sets are merged, a position both portals share is placed and counted
        // only once.
        portals.forEach(pos -> level.setBlock(pos, ModBlocks.ASTRAL_PORTAL.get().defaultBlockState(), 3));

        minecraft.gameRenderer.render(0.0F);
        // The vertices of all batches whose names end in portal_cluster.png are summed, however
        // the frame split them.
        assertEquals(portals.size() * 8, drawn().stream().filter(b -> b.renderType().name().endsWith("portal_cluster.png")).mapToInt(MultiBufferSource.BufferSource.Batch::vertexCount).sum());
    }

    @Test
    void throughTheAstralPortalTheClientIsInTheAstralRealmWhereAFrameDrawsThePortalAndBackInTheOverworld() {
        MinecraftServer server = minecraft.getSingleplayerServer();
        ServerLevel overworld = server.overworld();
        ServerPlayer serverPlayer = server.getPlayerList().getPlayer(player.getUUID());
        // A beacon on a full five-layer pyramid, lit with a keystone: an astral portal opens 40 blocks above it.
        BlockPos beacon = new BlockPos(0, 70, 0);
        // Five layers under the beacon, layer n a square of half-width n at depth n: 9 + 25 + 49 +
        // 81 + 121 = 285 iron blocks.
        for (int layer = 1; layer <= 5; layer++) {
            for (BlockPos pos : BlockPos.betweenClosed(beacon.offset(-layer, -layer, -layer), beacon.offset(layer, -layer, layer))) {
                overworld.setBlock(pos, Blocks.IRON_BLOCK.defaultBlockState(), 3);
            }
        }
        overworld.setBlock(beacon, Blocks.BEACON.defaultBlockState(), 3);
        // Activation must succeed, or the portal this test walks into never exists.
        assertTrue(AstralBeaconActivation.tryActivate(overworld, beacon, serverPlayer, new ItemStack(ModItems.ASTRAL_KEYSTONE.get())));
        BlockPos centre = AstralPortalShapeUtil.getBeaconPortalCenter(beacon);

        // The player steps into the portal and the server's tick sends it through; the client follows.
        serverPlayer.teleportTo(centre.getX() + 0.5D, centre.getY(), centre.getZ() + 0.5D);
        // A single server tick with time left; within it the player must be sent through and the
        // client must follow.
        server.tickServer(() -> true);
        assertEquals(ModDimensions.ASTRAL_KEY, serverPlayer.level().dimension());
        assertEquals(ModDimensions.ASTRAL_KEY, minecraft.level.dimension());
        assertSame(minecraft.level, minecraft.player.level());
        assertEquals(serverPlayer.getId(), minecraft.player.getId());
        assertEquals(serverPlayer.position(), minecraft.player.position());

        // A frame there draws the portal the server built around the arrival, every block of it.
        BlockPos astralCentre = AstralPortalSavedData.get(overworld).getByOverworldBeacon(beacon).astralCenter();
        Set<BlockPos> astralPortal = AstralPortalShapeUtil.getBeaconPortalPositionsAt(astralCentre, beacon);
        minecraft.gameRenderer.render(0.0F);
        assertEquals(astralPortal.size() * 8, portalVerticesDrawn());

        // Back through it once the cooldown is over: the client's level is the overworld's again, where the beacon
        // that came with its chunk draws its portal (the portal blocks draw nothing outside the Astral Realm).
        serverPlayer.setPortalCooldown(0);
        server.tickServer(() -> true);
        assertSame(overworld, serverPlayer.level());
        assertEquals(Level.OVERWORLD, minecraft.level.dimension());
        assertSame(minecraft.level, minecraft.player.level());
        assertTrue(minecraft.level.getBlockState(centre).is(ModBlocks.ASTRAL_PORTAL.get()));
        // The list still holds the Astral Realm frame's batches, which would otherwise be summed
        // as well.
        drawn().clear();
        minecraft.gameRenderer.render(0.0F);
        assertEquals(AstralPortalShapeUtil.getBeaconPortalPositions(beacon).size() * 8, portalVerticesDrawn());
    }

    @Test
    void aTeleporterUsedOnTheClientPutsItInTheAncientUniverseOnTheServersGround() {
        ServerPlayer serverPlayer = minecraft.getSingleplayerServer().getPlayerList().getPlayer(player.getUUID());
        // Both sides hold the teleporter, so the client's use is matched by the server's.
        serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ANCIENT_TELEPORTER.get()));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ANCIENT_TELEPORTER.get()));
        minecraft.gameMode.useItem(player, InteractionHand.MAIN_HAND);

        assertEquals(ModDimensions.ANCIENT_UNIVERSE_KEY, serverPlayer.level().dimension());
        assertEquals(ModDimensions.ANCIENT_UNIVERSE_KEY, minecraft.level.dimension());
        assertSame(minecraft.player, minecraft.level.getEntity(serverPlayer.getId()));
        assertEquals(serverPlayer.position(), minecraft.player.position());
        assertTrue(minecraft.player.getMainHandItem().is(ModItems.ANCIENT_TELEPORTER.get()));
        // The block under the player's feet on the server must be solid and identical on the
        // client, which shows the arrival chunk reached the client.
        BlockPos ground = serverPlayer.blockPosition().below();
        assertFalse(minecraft.level.getBlockState(ground).isAir());
        assertEquals(serverPlayer.serverLevel().getBlockState(ground), minecraft.level.getBlockState(ground));
    }

    @Test
    void aCurioIsDrawnOnThePlayerSeenFromBehind() {
        // A hunger belt goes into slot 0 of the belt slot; the third-person back camera makes the
        // player's own body, and the curio on it, part of the frame.
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("belt", 0, new ItemStack(ModItems.HUNGER_BELT.get()));
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        minecraft.gameRenderer.render(0.0F);
        assertTrue(drew("hunger_belt.png"));
    }

    @Test
    void enterOnCreateQueuesTheChosenMode() {
        CreateWorldScreen screen = new CreateWorldScreen(null);
        minecraft.setScreen(screen);
        String folder = screen.getUiState().getTargetFolder();
        // Removes any entry already queued for this folder, so the remove below sees only what
        // Enter queued.
        WorldDifficultyRuntime.PENDING_WORLD_CREATIONS.remove(folder);
        // Return is pressed and released, as a real key stroke sends it.
        minecraft.keyboardHandler.keyPress(minecraft.getWindow().getWindow(), InputConstants.KEY_RETURN, 0, 1, 0);
        minecraft.keyboardHandler.keyPress(minecraft.getWindow().getWindow(), InputConstants.KEY_RETURN, 0, 0, 0);
        // remove both reads the entry and clears it from the pending map; null means Enter queued
        // nothing.
        WorldDifficultyRuntime.PendingCreation pending = WorldDifficultyRuntime.PENDING_WORLD_CREATIONS.remove(folder);
        assertNotNull(pending);
        assertEquals(ClientConfig.getLastWorldCreationMode(), pending.settings().getMode());
    }

    @Test
    void theCustomModeScreensDoneWritesTheChosenSettings() {
        CreateWorldScreen createWorld = new CreateWorldScreen(null);
        WorldDifficultyCustomConfigScreen custom = openCustomConfig(createWorld);
        // The first slider on the screen, since a null message matches any label.
        AbstractWidget difficultyFactor = widget(custom, AbstractSliderButton.class, null);
        // Clicks 2 pixels from the slider's right end, which the test expects to set the
        // difficulty factor to 10.0.
        click(difficultyFactor.getX() + difficultyFactor.getWidth() - 2, difficultyFactor.getY() + 5);
        AbstractWidget done = widget(custom, Button.class, Component.translatable("gui.done").getString());
        click(done.getX() + 2, done.getY() + 2);

        // Done must return to the same create-world screen and save custom as the last mode, with
        // the factor 10.0 within 1e-6.
        assertEquals(createWorld, minecraft.screen);
        assertEquals(WorldDifficultyMode.CUSTOM, ClientConfig.getLastWorldCreationMode());
        assertEquals(10.0D, ClientConfig.getLastWorldCreationCustomSettings().getCustomDifficultyFactor(), 1.0E-6D);
    }

    /** A left click at a gui position: the cursor moves there (window pixels), the button goes down and up. */
    /** On the create-world screen, the mode slider is moved to custom and the config icon clicked: the custom screen. */
    static WorldDifficultyCustomConfigScreen openCustomConfig(CreateWorldScreen createWorld) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(createWorld);
        // A frame is drawn before the widgets are looked up, and again after the slider click,
        // before the config button is searched for by its translated label.
        minecraft.gameRenderer.render(0.0F);
        AbstractWidget modeSlider = widget(createWorld, AbstractSliderButton.class, null);
        // Clicking near the mode slider's right end is expected to select the custom mode.
        click(modeSlider.getX() + modeSlider.getWidth() - 2, modeSlider.getY() + 5);
        minecraft.gameRenderer.render(0.0F);
        AbstractWidget configButton = widget(createWorld, Button.class, Component.translatable("button.yetrealm.world_mode.custom_config_icon").getString());
        click(configButton.getX() + 2, configButton.getY() + 2);
        // assertInstanceOf returns the screen already cast, and fails if the click opened anything
        // else.
        return assertInstanceOf(WorldDifficultyCustomConfigScreen.class, minecraft.screen);
    }

    /** One frame drawn as GameRenderer draws it, as its ScreenEvent.Render.Post hands on what the open screen drew. */
    public static GuiGraphics drawOneFrame() {
        List<GuiGraphics> frames = new java.util.ArrayList<>();
        // The listener runs at LOWEST priority, after other Render.Post listeners, and stores each
        // GuiGraphics it sees.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (ScreenEvent.Render.Post event) -> frames.add(event.getGuiGraphics()));
        Minecraft.getInstance().gameRenderer.render(0.0F);
        // If no screen posted Render.Post during the frame, get(0) throws
        // IndexOutOfBoundsException.
        return frames.get(0);
    }

    public static void click(double guiX, double guiY) {
        Minecraft minecraft = Minecraft.getInstance();
        // Gui coordinates are multiplied by the gui scale to give window pixels; at scale 2, gui
        // (100, 50) becomes (200, 100).
        double scale = minecraft.getWindow().getGuiScale();
        minecraft.mouseHandler.onMove(guiX * scale, guiY * scale);
        // Button 0 is pressed with action 1 and released with action 0, a whole left click.
        minecraft.mouseHandler.onPress(minecraft.getWindow().getWindow(), 0, 1, 0);
        minecraft.mouseHandler.onPress(minecraft.getWindow().getWindow(), 0, 0, 0);
    }

    static AbstractWidget widget(Screen screen, Class<? extends AbstractWidget> type, String message) {
        // Returns the first child of the given type whose label matches, or any label when message
        // is null; orElseThrow fails if none fits.
        return screen.children().stream().filter(type::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> message == null || w.getMessage().getString().equals(message)).findFirst().orElseThrow();
    }

    private List<MultiBufferSource.BufferSource.Batch> drawn() {
        // The shared buffer source's drawn list builds up across frames until it is cleared.
        return minecraft.renderBuffers().bufferSource().drawn;
    }

    private boolean drew(String textureOrType) {
        // A substring match on the render type name, so either a texture path such as
        // hunger_belt.png or a type name such as lines matches.
        return drawn().stream().anyMatch(batch -> batch.renderType().name().contains(textureOrType));
    }

    /** The vertices drawn with the astral portal cluster texture this frame. */
    private int portalVerticesDrawn() {
        // Only names ending in astral_portal_cluster.png are counted, and the vertices of all
        // matching batches are summed.
        return drawn().stream().filter(b -> b.renderType().name().endsWith("astral_portal_cluster.png")).mapToInt(MultiBufferSource.BufferSource.Batch::vertexCount).sum();
    }
}
