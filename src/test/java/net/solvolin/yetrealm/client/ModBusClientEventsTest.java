/*
 * Boots the game once with the client flag set and checks what the client registration events left
 * behind: entity and block-entity renderers, curio renderers, item extensions, dimension effects,
 * tooltip factories, menu screens, key mappings and item decorations. Two tests take the first
 * AddLayers event the start recorded and render through the renderers it holds, then check which
 * render types and vertex counts reach a BufferSource. The dimension test drives a full client
 * tick and frame through frameIn and records the vanilla sky parts, vertex-buffer draws, fog
 * colour and darkest lightmap colour as a Frame. It compares each mod dimension's Frame with the
 * overworld's values as passed through that dimension's effects.
 */
package net.solvolin.yetrealm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInStart;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.solvolin.yetrealm.block.entity.ModBlockEntities;
import net.solvolin.yetrealm.client.model.DunkleosteusModel;
import net.solvolin.yetrealm.client.model.MosasaurModel;
import net.solvolin.yetrealm.client.model.ReaperModel;
import net.solvolin.yetrealm.client.renderer.layer.EliteEnergySwirlLayer;
import net.solvolin.yetrealm.client.renderer.layer.GlitchedCodeLayer;
import net.solvolin.yetrealm.client.tooltip.FoodNutritionTooltip;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/** The client registration hub as the start fires it with the client flag. */
class ModBusClientEventsTest {
    private static StandInStart start;

    @BeforeAll
    static void boot() {
        start = StandInStart.boot(true);
    }

    @Test
    void everyEntityTypeAndBlockEntityGetsItsRenderer() {
        // Walks every entry of the entity register, so an entity type added without a renderer
        // fails here with its id in the message.
        ModEntities.ENTITIES.getEntries().forEach(holder ->
                assertNotNull(EntityRenderers.getProvider(holder.get()), "no renderer for " + holder.getId()));
        assertNotNull(BlockEntityRenderers.getProvider(ModBlockEntities.ASTRAL_BEACON.get()));
        assertNotNull(BlockEntityRenderers.getProvider(ModBlockEntities.ASTRAL_PORTAL.get()));
        assertNotNull(BlockEntityRenderers.getProvider(ModBlockEntities.COSMIC_CUBE.get()));
    }

    @Test
    void curiosItemExtensionsDimensionEffectsAndTooltipsAreRegistered() {
        // Nine curio items; each must have a renderer in the Curios registry, and the failure
        // message names the item that has none.
        for (var item : new net.minecraft.world.item.Item[] {ModItems.SIMPLE_BACKPACK.get(), ModItems.FEATHERLIGHT_CLOAK.get(),
                ModItems.RAZORFANG_NECKLACE.get(), ModItems.LUCKY_FLOWER_NECKLACE.get(), ModItems.NIGHT_VISION_GOGGLES.get(),
                ModItems.ABYSS_DIVING_GOGGLES.get(), ModItems.GOLDEN_BELT.get(), ModItems.CRIT_GAUNTLET.get(), ModItems.ARCHER_BRACER.get()}) {
            assertTrue(CuriosRendererRegistry.getRenderer(item).isPresent(), "no curio renderer for " + item);
        }
        assertTrue(RegisterClientExtensionsEvent.ITEMS.containsKey(ModItems.COSMIC_CUBE.get()));
        assertTrue(RegisterDimensionSpecialEffectsEvent.EFFECTS.containsKey(AncientDimensionEffects.EFFECTS_ID));
        assertTrue(RegisterDimensionSpecialEffectsEvent.EFFECTS.containsKey(AstralDimensionEffects.EFFECTS_ID));
        assertTrue(RegisterClientTooltipComponentFactoriesEvent.FACTORIES.containsKey(FoodNutritionTooltip.class));
        assertNotNull(net.minecraft.client.gui.screens.MenuScreens.getScreenFactory(net.solvolin.yetrealm.gui.ModMenuTypes.SIMPLE_BACKPACK_MENU.get()));
        assertNotNull(net.minecraft.client.gui.screens.MenuScreens.getScreenFactory(net.solvolin.yetrealm.gui.ModMenuTypes.MINING_TNT_FILTER_MENU.get()));
        assertTrue(net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent.REGISTERED.contains(ModKeyMappings.SOUL_ECHO_RETURN));
        // Vanilla foods are registered before the client events, so bread gets the diminishing-returns overlay too.
        assertTrue(net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent.DECORATORS.get(net.minecraft.world.item.Items.BREAD)
                .contains(net.solvolin.yetrealm.client.tooltip.HardcoreFoodItemDecorator.INSTANCE));
    }

    @Test
    void livingRenderersCarryTheEliteLayersAndModelsDrawOntoTheRecorder() {
        // The first AddLayers event among those the start recorded; orElseThrow fails the test if
        // none was fired.
        EntityRenderersEvent.AddLayers addLayers = start.firedClientEvents.stream()
                .filter(EntityRenderersEvent.AddLayers.class::isInstance).map(EntityRenderersEvent.AddLayers.class::cast)
                .findFirst().orElseThrow();
        net.minecraft.client.renderer.entity.EntityRenderer<?> renderer = addLayers.getRenderer(ModEntities.MOSASAUR.get());
        // The cast throws ClassCastException if the mosasaur's renderer is not a living renderer,
        // so the layer checks only ever run on one.
        LivingEntityRenderer<?, ?> mosasaurRenderer = (LivingEntityRenderer<?, ?>) renderer;
        assertNotNull(mosasaurRenderer);
        assertTrue(hasLayer(mosasaurRenderer, EliteEnergySwirlLayer.class));
        assertTrue(hasLayer(mosasaurRenderer, GlitchedCodeLayer.class));

        // The written models bake from their registered layer definitions and draw six faces per box.
        for (var location : new net.minecraft.client.model.geom.ModelLayerLocation[] {MosasaurModel.LAYER_LOCATION, DunkleosteusModel.LAYER_LOCATION, ReaperModel.LAYER_LOCATION}) {
            // createRoots is called anew for each lookup; a null entry means no layer definition
            // was registered for that location.
            LayerDefinition definition = LayerDefinitions.createRoots().get(location);
            assertNotNull(definition, "no layer definition for " + location);
        }
        MosasaurModel<?> model = new MosasaurModel<>(LayerDefinitions.createRoots().get(MosasaurModel.LAYER_LOCATION).bakeRoot());
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        RenderType type = RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/mosasaur.png"));
        // Draws the whole model with an identity pose, packed light 0xF000F0 and no overlay into
        // the buffer for that one render type; endBatch then flushes it into drawn.
        model.renderToBuffer(new PoseStack(), buffers.getBuffer(type), 0xF000F0, OverlayTexture.NO_OVERLAY);
        buffers.endBatch();
        // Exactly one batch, since only one render type was asked for. A box has six faces of four
        // vertices, so a model of 10 boxes gives 240 vertices, and any nonzero multiple of 24
        // passes.
        assertEquals(1, buffers.drawn.size());
        assertTrue(buffers.drawn.get(0).vertexCount() > 0 && buffers.drawn.get(0).vertexCount() % 24 == 0);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void anEliteMobRendersThroughItsModelGlowAndEliteLayers() {
        EntityRenderersEvent.AddLayers addLayers = start.firedClientEvents.stream()
                .filter(EntityRenderersEvent.AddLayers.class::isInstance).map(EntityRenderersEvent.AddLayers.class::cast)
                .findFirst().orElseThrow();
        // A new client level on the overworld key with a fresh registry access, used only to
        // create the entity.
        net.minecraft.client.multiplayer.ClientLevel level = new net.minecraft.client.multiplayer.ClientLevel(
                net.minecraft.world.level.Level.OVERWORLD, net.minecraft.core.RegistryAccess.create());
        var anglerfish = ModEntities.ANGLERFISH.get().create(level);
        // The renderer must see the tag yetrealm_elite_level_2 before drawing, because the
        // rune_sheet_energy check below depends on it.
        anglerfish.addTag("yetrealm_elite_level_2");
        // Raw EntityRenderer, so render accepts the anglerfish without a wildcard capture; this is
        // where the suppressed unchecked and rawtypes warnings come from.
        net.minecraft.client.renderer.entity.EntityRenderer renderer = addLayers.getRenderer(ModEntities.ANGLERFISH.get());
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        renderer.render(anglerfish, 0.0F, 0.0F, new PoseStack(), buffers, 0xF000F0);
        buffers.endBatch();
        // The names of all drawn render types are collected so that every failure message lists
        // what was actually drawn.
        var drawn = buffers.drawn.stream().map(batch -> batch.renderType().name()).toList();
        assertTrue(drawn.stream().anyMatch(name -> name.endsWith("textures/entity/anglerfish.png")), drawn.toString());
        assertTrue(drawn.stream().anyMatch(name -> name.endsWith("textures/entity/anglerfish_glow.png")), drawn.toString());
        assertTrue(drawn.stream().anyMatch(name -> name.contains("rune_sheet_energy")), drawn.toString());
        // Every batch, not just the three matched above, must hold vertices.
        assertTrue(buffers.drawn.stream().allMatch(batch -> batch.vertexCount() > 0));
    }

    @Test
    void theModsDimensionsDrawTheirSkyFogAndLightmapThroughTheirEffectsAndTheOverworldItsOwn() {
        Frame overworld = frameIn(Level.OVERWORLD);
        // In the overworld the game draws its own parts in this order and no vertex buffer at all,
        // so the skyVertices list is empty.
        assertEquals(List.of("rain_tick", "sky", "clouds", "snow_and_rain"), overworld.vanillaParts());
        assertEquals(List.of(), overworld.skyVertices());
        // The Ancient Universe's backdrop is three shells of 18 x 36 quads; the Astral Realm's 12 x 24 quads and 1500 stars.
        assertDrawnThroughItsEffects(ModDimensions.ANCIENT_UNIVERSE_KEY, AncientDimensionEffects.class, 3 * 18 * 36 * 4, overworld);
        // 12 x 24 = 288 quads plus 1500 stars is 1788 quads, so 7152 vertices.
        assertDrawnThroughItsEffects(ModDimensions.ASTRAL_KEY, AstralDimensionEffects.class, (12 * 24 + 1500) * 4, overworld);
    }

    /** None of the game's own sky and weather, the effects' one sky buffer, and the overworld's fog and lightmap as the effects change them. */
    private static void assertDrawnThroughItsEffects(ResourceKey<Level> dimension, Class<?> effectsType, int skyVertices, Frame overworld) {
        Frame frame = frameIn(dimension);
        // The level frameIn just joined is still current, so these are the dimension's own
        // effects.
        DimensionSpecialEffects effects = Minecraft.getInstance().level.effects();
        assertInstanceOf(effectsType, effects);
        assertEquals(List.of(), frame.vanillaParts());
        // Exactly one vertex-buffer draw, and it holds the expected vertex count.
        assertEquals(List.of(skyVertices), frame.skyVertices());
        // At noon the overworld's effects leave the fog colour as it is; at sky light 0 the lightmap hook gets sky light 0.
        assertTrue(effects.getBrightnessDependentFogColor(overworld.fog(), 1.0F).distanceTo(frame.fog()) < 1.0E-6D, frame.fog().toString());
        // A copy, because adjustLightmapColors writes into the vector it is given and the
        // overworld Frame must keep its value.
        Vector3f unlit = new Vector3f(overworld.unlit());
        effects.adjustLightmapColors(Minecraft.getInstance().level, 0.0F, 0.0F, 0.0F, 0.0F, 0, 0, unlit);
        assertTrue(unlit.equals(frame.unlit(), 1.0E-6F), unlit + " " + frame.unlit());
    }

    /** What a frame did of the game's own sky and weather, the vertex counts of the vertex buffers it drew, its fog colour and darkest lightmap colour. */
    private record Frame(List<String> vanillaParts, List<Integer> skyVertices, Vec3 fog, Vector3f unlit) {}

    /** A client tick and a frame at noon in the rain in a new client level of the dimension, the camera in the open. */
    private static Frame frameIn(ResourceKey<Level> dimension) {
        LocalPlayer player = ModClientEventsTest.joinClientLevel(dimension);
        Minecraft minecraft = Minecraft.getInstance();
        // Full rain, so the overworld frame would queue its weather parts.
        minecraft.level.setRainLevel(1.0F);
        // Clears the block at the eye so the camera is not inside a solid block; flag 3 sends the
        // change as a normal block update.
        minecraft.level.setBlock(BlockPos.containing(player.getEyePosition()), Blocks.AIR.defaultBlockState(), 3);
        // Both records keep growing across frames and worlds, so they are emptied before this
        // frame.
        minecraft.levelRenderer.vanillaParts.clear();
        VertexBuffer.DRAWN.clear();
        minecraft.tick();
        // Set after the tick, so the frame is drawn at day time 6000 (noon) whatever the tick did
        // to the time.
        minecraft.level.setDayTime(6000L);
        minecraft.gameRenderer.render(0.0F);
        // getColor(0, 0) is taken as the darkest lightmap entry, with block and sky light both 0.
        return new Frame(List.copyOf(minecraft.levelRenderer.vanillaParts), VertexBuffer.DRAWN.stream().map(MeshData::vertexCount).toList(),
                new Vec3(FogRenderer.fogRed, FogRenderer.fogGreen, FogRenderer.fogBlue), minecraft.gameRenderer.lightTexture().getColor(0, 0));
    }

    /**
     * Reads LivingEntityRenderer's private layers list by reflection and tests each entry's class.
     * A missing field or denied access becomes an AssertionError, so the test fails without
     * declaring a checked exception.
     */
    private static boolean hasLayer(LivingEntityRenderer<?, ?> renderer, Class<?> layerType) {
        try {
            var field = LivingEntityRenderer.class.getDeclaredField("layers");
            field.setAccessible(true);
            return ((java.util.List<?>) field.get(renderer)).stream().anyMatch(layerType::isInstance);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
