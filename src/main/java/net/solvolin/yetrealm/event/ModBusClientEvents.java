/*
 * Registers the mod's client-side pieces on the mod event bus, with one static handler per
 * registration event: menu screens, particle providers, tooltip renderers, item decorations,
 * entity and block entity renderers, model layers, extra render layers and dimension effects. The
 * model layers registered here are what the nested Curios renderers bake the first time they draw,
 * so a layer location used by a renderer must also appear in registerLayerDefinitions.
 * onClientSetup queues the changes to vanilla item-property and block render-type maps onto the
 * main thread, then binds Curios renderers to items. The nested ICurioRenderer classes draw belts
 * on the body and bracers or gauntlets on one arm, choosing a slim or classic arm model from the
 * wearer's player skin. The bow, trident and shield property functions report 1 only while an
 * entity is using that exact stack.
 */
package net.solvolin.yetrealm.event;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.block.entity.ModBlockEntities;
import net.solvolin.yetrealm.client.AncientDimensionEffects;
import net.solvolin.yetrealm.client.AstralDimensionEffects;
import net.solvolin.yetrealm.client.CosmicCubeClientExtensions;
import net.solvolin.yetrealm.client.DeepAbyssTridentClientExtensions;
import net.solvolin.yetrealm.client.MeteoriteShieldClientExtensions;
import net.solvolin.yetrealm.client.SunShieldClientExtensions;
import net.solvolin.yetrealm.client.gui.CosmicCubeScreen;
import net.solvolin.yetrealm.client.model.AbyssRendingClawCurioModel;
import net.solvolin.yetrealm.client.model.AccessoryBootsModel;
import net.solvolin.yetrealm.client.model.AlloyArcherBracerCurioModel;
import net.solvolin.yetrealm.client.model.AmmoniteBehemothModel;
import net.solvolin.yetrealm.client.model.AncientOgreTentacleModel;
import net.solvolin.yetrealm.client.model.AnglerfishModel;
import net.solvolin.yetrealm.client.model.ArcherBracerCurioModel;
import net.solvolin.yetrealm.client.model.AstralWormModel;
import net.solvolin.yetrealm.client.model.BouncyBootsModel;
import net.solvolin.yetrealm.client.model.CaveGoblinModel;
import net.solvolin.yetrealm.client.model.CritGauntletCurioModel;
import net.solvolin.yetrealm.client.model.DunkleosteusModel;
import net.solvolin.yetrealm.client.model.ExquisiteBootsModel;
import net.solvolin.yetrealm.client.model.FlippersModel;
import net.solvolin.yetrealm.client.model.GoldenBeltModel;
import net.solvolin.yetrealm.client.model.HungerBeltModel;
import net.solvolin.yetrealm.client.model.LuckyFlowerNecklaceModel;
import net.solvolin.yetrealm.client.model.MeteorStalkerModel;
import net.solvolin.yetrealm.client.model.MosasaurModel;
import net.solvolin.yetrealm.client.model.NightVisionGogglesModel;
import net.solvolin.yetrealm.client.model.PhotonWatcherModel;
import net.solvolin.yetrealm.client.model.RazorfangNecklaceModel;
import net.solvolin.yetrealm.client.model.ReaperModel;
import net.solvolin.yetrealm.client.model.SimpleBackpackModel;
import net.solvolin.yetrealm.client.model.SoulEchoBootsModel;
import net.solvolin.yetrealm.client.model.StarflareSentinelModel;
import net.solvolin.yetrealm.client.model.StargazerModel;
import net.solvolin.yetrealm.client.model.WoolBootsModel;
import net.solvolin.yetrealm.client.renderer.AbyssRendingClawRenderer;
import net.solvolin.yetrealm.client.renderer.AbyssWaterTornadoRenderer;
import net.solvolin.yetrealm.client.renderer.AccessoryBootsRenderer;
import net.solvolin.yetrealm.client.renderer.AmmoniteBehemothRenderer;
import net.solvolin.yetrealm.client.renderer.AncientDragonRenderer;
import net.solvolin.yetrealm.client.renderer.AncientOgreRenderer;
import net.solvolin.yetrealm.client.renderer.AnglerfishRenderer;
import net.solvolin.yetrealm.client.renderer.AshBeastRenderer;
import net.solvolin.yetrealm.client.renderer.AstralBeaconBlockEntityRenderer;
import net.solvolin.yetrealm.client.renderer.AstralPortalBlockEntityRenderer;
import net.solvolin.yetrealm.client.renderer.AstralWormRenderer;
import net.solvolin.yetrealm.client.renderer.BouncyBootsRenderer;
import net.solvolin.yetrealm.client.renderer.CaveGoblinRenderer;
import net.solvolin.yetrealm.client.renderer.CosmicCubeBlockEntityRenderer;
import net.solvolin.yetrealm.client.renderer.CurioArmRenderHelper;
import net.solvolin.yetrealm.client.renderer.DeinotheriumRenderer;
import net.solvolin.yetrealm.client.renderer.DivinityRadianceRenderer;
import net.solvolin.yetrealm.client.renderer.DunkleosteusRenderer;
import net.solvolin.yetrealm.client.renderer.ExquisiteBootsRenderer;
import net.solvolin.yetrealm.client.renderer.FeatherlightCloakRenderer;
import net.solvolin.yetrealm.client.renderer.FlippersRenderer;
import net.solvolin.yetrealm.client.renderer.FrostBlizzardStormRenderer;
import net.solvolin.yetrealm.client.renderer.IceQueenRenderer;
import net.solvolin.yetrealm.client.renderer.LuckyFlowerNecklaceRenderer;
import net.solvolin.yetrealm.client.renderer.MegalocerosRenderer;
import net.solvolin.yetrealm.client.renderer.MeteorStalkerRenderer;
import net.solvolin.yetrealm.client.renderer.MeteoriteWingsRenderer;
import net.solvolin.yetrealm.client.renderer.MosasaurRenderer;
import net.solvolin.yetrealm.client.renderer.NightVisionGogglesRenderer;
import net.solvolin.yetrealm.client.renderer.PhotonWatcherRenderer;
import net.solvolin.yetrealm.client.renderer.RazorfangNecklaceRenderer;
import net.solvolin.yetrealm.client.renderer.ReaperRenderer;
import net.solvolin.yetrealm.client.renderer.SimpleBackpackRenderer;
import net.solvolin.yetrealm.client.renderer.SoulEchoBootsRenderer;
import net.solvolin.yetrealm.client.renderer.StarflareSentinelRenderer;
import net.solvolin.yetrealm.client.renderer.StargazerRenderer;
import net.solvolin.yetrealm.client.renderer.TrilobiteBruteRenderer;
import net.solvolin.yetrealm.client.renderer.WoolBootsRenderer;
import net.solvolin.yetrealm.client.renderer.layer.DragonSoulAfterimageLayer;
import net.solvolin.yetrealm.client.renderer.layer.EliteEnergySwirlLayer;
import net.solvolin.yetrealm.client.renderer.layer.GlitchedCodeLayer;
import net.solvolin.yetrealm.client.renderer.layer.UndeadHorseArmorLayer;
import net.solvolin.yetrealm.client.tooltip.ClientFoodNutritionTooltip;
import net.solvolin.yetrealm.client.tooltip.ClientShieldAttributeSpacerTooltip;
import net.solvolin.yetrealm.client.tooltip.FoodNutritionTooltip;
import net.solvolin.yetrealm.client.tooltip.HardcoreFoodItemDecorator;
import net.solvolin.yetrealm.client.tooltip.ShieldAttributeSpacerTooltip;
import net.solvolin.yetrealm.entity.BlizzardArrowRenderer;
import net.solvolin.yetrealm.entity.DeepAbyssTridentRenderer;
import net.solvolin.yetrealm.entity.ExplosionArrowRenderer;
import net.solvolin.yetrealm.entity.IceQueenIceBoltRenderer;
import net.solvolin.yetrealm.entity.MiningTntRenderer;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.gui.MiningTntFilterScreen;
import net.solvolin.yetrealm.gui.ModMenuTypes;
import net.solvolin.yetrealm.gui.SimpleBackpackScreen;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.YetrealmBowItem;
import net.solvolin.yetrealm.particle.ModParticles;
import net.solvolin.yetrealm.particle.custom.AmbientDriftParticle;
import net.solvolin.yetrealm.particle.custom.AncientOgreRiftParticle;
import net.solvolin.yetrealm.particle.custom.BlizzardParticle;
import net.solvolin.yetrealm.particle.custom.ExplosionParticle;
import net.solvolin.yetrealm.particle.custom.SnowflakeParticle;
import net.solvolin.yetrealm.particle.custom.SolarFlareBurstParticle;
import net.solvolin.yetrealm.particle.custom.SolarFlareCinderParticle;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.client.ICurioRenderer;
import top.theillusivec4.curios.client.render.CuriosLayer;

/**
 * All handlers and helpers are static, so no state is shared between handlers; the only mutable
 * state lives in the lazily baked model fields of each nested renderer instance.
 */
public class ModBusClientEvents {

    /**
     * Binds each menu type to its screen constructor, so when a menu of that type is opened for
     * this client, the game builds the matching screen from the menu, the player inventory and the
     * title.
     */
    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenuTypes.SIMPLE_BACKPACK_MENU.get(), SimpleBackpackScreen::new);
        event.register(ModMenuTypes.COSMIC_CUBE_MENU.get(), CosmicCubeScreen::new);
        event.register(ModMenuTypes.MINING_TNT_FILTER_MENU.get(), MiningTntFilterScreen::new);
    }

    /**
     * Each particle type is paired with a provider factory that receives the particle's sprite
     * set; a particle type with no provider here would have no client-side way to be created.
     */
    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.BLIZZARD_HIT.get(), BlizzardParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SNOWFLAKE_GLITTER.get(), SnowflakeParticle.Provider::new);
        event.registerSpriteSet(ModParticles.EXPLOSION_BOOM.get(), ExplosionParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SOLAR_FLARE_BURST.get(), SolarFlareBurstParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SOLAR_FLARE_CINDER.get(), SolarFlareCinderParticle.Provider::new);
        // ANCIENT_SPORE needs a lambda rather than a constructor reference because this provider
        // takes a fixed list of configuration values after the sprite set; they are passed through
        // unchanged.
        event.registerSpriteSet(ModParticles.ANCIENT_SPORE.get(), sprites -> new AmbientDriftParticle.Provider(
                sprites, 0.72F, 0.82F, 0.66F, -0.010F, 0.94F, 1.15F, 0.50F, false, 40, 26
        ));
        event.registerSpriteSet(ModParticles.ANCIENT_OGRE_RIFT.get(), AncientOgreRiftParticle.Provider::new);
    }

    /**
     * Maps each tooltip data class to the client component that draws it, so whenever an item
     * tooltip carries a FoodNutritionTooltip or ShieldAttributeSpacerTooltip, the matching client
     * class is built from it for drawing.
     */
    @SubscribeEvent
    public static void registerTooltipComponentFactories(RegisterClientTooltipComponentFactoriesEvent event) {
        event.register(FoodNutritionTooltip.class, ClientFoodNutritionTooltip::new);
        event.register(ShieldAttributeSpacerTooltip.class, ClientShieldAttributeSpacerTooltip::new);
    }

    /**
     * Scans every item registered at the moment this event fires, including vanilla and other
     * mods' items, and attaches the shared HardcoreFoodItemDecorator singleton to each one that
     * passes the food check.
     */
    @SubscribeEvent
    public static void registerItemDecorations(RegisterItemDecorationsEvent event) {
        BuiltInRegistries.ITEM.stream().filter(ModBusClientEvents::shouldRegisterHardcoreFoodDecorator).forEach(item ->
                event.register(item, HardcoreFoodItemDecorator.INSTANCE));
    }

    /**
     * Checks only the item's default components, so an item without FOOD by default gets no
     * decorator even if a particular stack later carries a FOOD component.
     */
    private static boolean shouldRegisterHardcoreFoodDecorator(Item item) {
        return item.components().has(DataComponents.FOOD);
    }

    /**
     * Entity renderers are registered as constructor references that the game calls with a
     * renderer context when it builds its renderers; the last three entries bind block entity
     * types to their renderers in the same way.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.BLIZZARD_ARROW.get(), BlizzardArrowRenderer::new);
        event.registerEntityRenderer(ModEntities.EXPLOSION_ARROW.get(), ExplosionArrowRenderer::new);
        event.registerEntityRenderer(ModEntities.MINING_TNT.get(), MiningTntRenderer::new);
        event.registerEntityRenderer(ModEntities.ICE_QUEEN_ICE_BOLT.get(), IceQueenIceBoltRenderer::new);
        event.registerEntityRenderer(ModEntities.DEEP_ABYSS_TRIDENT.get(), DeepAbyssTridentRenderer::new);
        event.registerEntityRenderer(ModEntities.ABYSS_WATER_TORNADO.get(), AbyssWaterTornadoRenderer::new);
        event.registerEntityRenderer(ModEntities.FROST_BLIZZARD_STORM.get(), FrostBlizzardStormRenderer::new);
        event.registerEntityRenderer(ModEntities.ANCIENT_DRAGON.get(), AncientDragonRenderer::new);
        event.registerEntityRenderer(ModEntities.ANCIENT_OGRE.get(), AncientOgreRenderer::new);
        event.registerEntityRenderer(ModEntities.CAVE_GOBLIN.get(), CaveGoblinRenderer::new);
        event.registerEntityRenderer(ModEntities.DEINOTHERIUM.get(), DeinotheriumRenderer::new);
        event.registerEntityRenderer(ModEntities.MEGALOCEROS.get(), MegalocerosRenderer::new);
        event.registerEntityRenderer(ModEntities.REAPER.get(), ReaperRenderer::new);
        event.registerEntityRenderer(ModEntities.TRILOBITE_BRUTE.get(), TrilobiteBruteRenderer::new);
        event.registerEntityRenderer(ModEntities.AMMONITE_BEHEMOTH.get(), AmmoniteBehemothRenderer::new);
        event.registerEntityRenderer(ModEntities.METEOR_STALKER.get(), MeteorStalkerRenderer::new);
        event.registerEntityRenderer(ModEntities.MOSASAUR.get(), MosasaurRenderer::new);
        event.registerEntityRenderer(ModEntities.DUNKLEOSTEUS.get(), DunkleosteusRenderer::new);
        event.registerEntityRenderer(ModEntities.ANGLERFISH.get(), AnglerfishRenderer::new);
        event.registerEntityRenderer(ModEntities.ASTRAL_WORM.get(), AstralWormRenderer::new);
        event.registerEntityRenderer(ModEntities.PHOTON_WATCHER.get(), PhotonWatcherRenderer::new);
        event.registerEntityRenderer(ModEntities.STARFLARE_SENTINEL.get(), StarflareSentinelRenderer::new);
        event.registerEntityRenderer(ModEntities.STARGAZER.get(), StargazerRenderer::new);
        event.registerEntityRenderer(ModEntities.ICE_QUEEN.get(), IceQueenRenderer::new);
        event.registerEntityRenderer(ModEntities.ASH_BEAST.get(), AshBeastRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ASTRAL_BEACON.get(), AstralBeaconBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ASTRAL_PORTAL.get(), AstralPortalBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.COSMIC_CUBE.get(), CosmicCubeBlockEntityRenderer::new);
    }

    /**
     * Each layer location is paired with the static method that builds its mesh; any code that
     * bakes one of these locations, such as the getModel methods below, depends on that location
     * being listed here.
     */
    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(AccessoryBootsModel.LAYER_LOCATION, AccessoryBootsModel::createBodyLayer);
        event.registerLayerDefinition(WoolBootsModel.LAYER_LOCATION, WoolBootsModel::createBodyLayer);
        event.registerLayerDefinition(BouncyBootsModel.LAYER_LOCATION, BouncyBootsModel::createBodyLayer);
        event.registerLayerDefinition(ExquisiteBootsModel.LAYER_LOCATION, ExquisiteBootsModel::createBodyLayer);
        event.registerLayerDefinition(SoulEchoBootsModel.LAYER_LOCATION, SoulEchoBootsModel::createBodyLayer);
        event.registerLayerDefinition(FlippersModel.LAYER_LOCATION, FlippersModel::createBodyLayer);
        event.registerLayerDefinition(RazorfangNecklaceModel.LAYER_LOCATION, RazorfangNecklaceModel::createBodyLayer);
        event.registerLayerDefinition(LuckyFlowerNecklaceModel.LAYER_LOCATION, LuckyFlowerNecklaceModel::createBodyLayer);
        // Arm-worn curios register two layers each, a classic and a slim variant, so getModel can
        // match the wearer's arm width; dropping either half would leave that skin type without a
        // bakeable model.
        event.registerLayerDefinition(ArcherBracerCurioModel.CLASSIC_LAYER_LOCATION, ArcherBracerCurioModel::createClassicBodyLayer);
        event.registerLayerDefinition(ArcherBracerCurioModel.SLIM_LAYER_LOCATION, ArcherBracerCurioModel::createSlimBodyLayer);
        event.registerLayerDefinition(AlloyArcherBracerCurioModel.CLASSIC_LAYER_LOCATION, AlloyArcherBracerCurioModel::createClassicBodyLayer);
        event.registerLayerDefinition(AlloyArcherBracerCurioModel.SLIM_LAYER_LOCATION, AlloyArcherBracerCurioModel::createSlimBodyLayer);
        event.registerLayerDefinition(AbyssRendingClawCurioModel.CLASSIC_LAYER_LOCATION, AbyssRendingClawCurioModel::createClassicBodyLayer);
        event.registerLayerDefinition(AbyssRendingClawCurioModel.SLIM_LAYER_LOCATION, AbyssRendingClawCurioModel::createSlimBodyLayer);
        event.registerLayerDefinition(GoldenBeltModel.LAYER_LOCATION, GoldenBeltModel::createBodyLayer);
        event.registerLayerDefinition(HungerBeltModel.LAYER_LOCATION, HungerBeltModel::createBodyLayer);
        event.registerLayerDefinition(NightVisionGogglesModel.LAYER_LOCATION, NightVisionGogglesModel::createBodyLayer);
        event.registerLayerDefinition(CritGauntletCurioModel.CLASSIC_LAYER_LOCATION, CritGauntletCurioModel::createClassicBodyLayer);
        event.registerLayerDefinition(CritGauntletCurioModel.SLIM_LAYER_LOCATION, CritGauntletCurioModel::createSlimBodyLayer);
        event.registerLayerDefinition(SimpleBackpackModel.LAYER_LOCATION, SimpleBackpackModel::createBodyLayer);
        event.registerLayerDefinition(AncientOgreTentacleModel.LAYER_LOCATION, AncientOgreTentacleModel::createBodyLayer);
        event.registerLayerDefinition(CaveGoblinModel.LAYER_LOCATION, CaveGoblinModel::createBodyLayer);
        event.registerLayerDefinition(ReaperModel.LAYER_LOCATION, ReaperModel::createBodyLayer);
        event.registerLayerDefinition(AmmoniteBehemothModel.LAYER_LOCATION, AmmoniteBehemothModel::createBodyLayer);
        event.registerLayerDefinition(MeteorStalkerModel.LAYER_LOCATION, MeteorStalkerModel::createBodyLayer);
        event.registerLayerDefinition(MosasaurModel.LAYER_LOCATION, MosasaurModel::createBodyLayer);
        event.registerLayerDefinition(DunkleosteusModel.LAYER_LOCATION, DunkleosteusModel::createBodyLayer);
        event.registerLayerDefinition(AnglerfishModel.LAYER_LOCATION, AnglerfishModel::createBodyLayer);
        event.registerLayerDefinition(AstralWormModel.LAYER_LOCATION, AstralWormModel::createBodyLayer);
        event.registerLayerDefinition(PhotonWatcherModel.LAYER_LOCATION, PhotonWatcherModel::createBodyLayer);
        event.registerLayerDefinition(StarflareSentinelModel.LAYER_LOCATION, StarflareSentinelModel::createBodyLayer);
        event.registerLayerDefinition(StargazerModel.LAYER_LOCATION, StargazerModel::createBodyLayer);
    }

    /**
     * Runs once per entity renderer and once per player skin renderer after the renderers exist,
     * which is the point where extra layers can be appended to them.
     */
    @SubscribeEvent
    public static void addEntityLayers(EntityRenderersEvent.AddLayers event) {
        // The first loop covers every non-player entity type with a renderer: living renderers get
        // the Curios layer plus the three effect layers, and the two undead horse types
        // additionally get the armor layer.
        for (EntityType<?> entityType : event.getEntityTypes()) {
            EntityRenderer<?> renderer = event.getRenderer(entityType);
            // The pattern match also rejects null and non-living renderers such as projectile
            // renderers, since only LivingEntityRenderer has addLayer.
            if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer) {
                addCuriosLayer(livingRenderer);
                addEliteEnergyLayer(livingRenderer);
            }
            // This check is separate from the living-renderer test above; the helper repeats that
            // test itself before adding anything.
            if (entityType == EntityType.ZOMBIE_HORSE || entityType == EntityType.SKELETON_HORSE) {
                addUndeadHorseArmorLayer(renderer, event.getEntityModels());
            }
        }
        // Player renderers are reached through their skin models, default and slim; they receive
        // only the three effect layers here, not a Curios layer.
        for (PlayerSkin.Model skinModel : event.getSkins()) {
            EntityRenderer<?> renderer = event.getSkin(skinModel);
            if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer) {
                addEliteEnergyLayer(livingRenderer);
            }
        }
    }

    /**
     * The renderer's wildcard generics cannot be matched to CuriosLayer's type parameters, so it
     * is cast to the raw RenderLayerParent and the unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private static void addCuriosLayer(LivingEntityRenderer<?, ?> renderer) {
        renderer.addLayer(new CuriosLayer<>((RenderLayerParent) renderer));
    }

    /**
     * Layers render in the order they are added, so the swirl is drawn first, then the
     * glitched-code layer, then the afterimage; reordering these calls changes which effect draws
     * over the others.
     */
    @SuppressWarnings("unchecked")
    private static void addEliteEnergyLayer(LivingEntityRenderer<?, ?> renderer) {
        renderer.addLayer(new EliteEnergySwirlLayer<>((RenderLayerParent) renderer));
        renderer.addLayer(new GlitchedCodeLayer<>((RenderLayerParent) renderer));
        renderer.addLayer(new DragonSoulAfterimageLayer<>((RenderLayerParent) renderer));
    }

    /**
     * Adds the armor layer only when the renderer is living and its model is a HorseModel, so a
     * replaced renderer with a different model is skipped rather than given a layer that expects
     * horse model parts.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addUndeadHorseArmorLayer(EntityRenderer<?> renderer, EntityModelSet modelSet) {
        if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer && livingRenderer.getModel() instanceof HorseModel) {
            ((LivingEntityRenderer) livingRenderer).addLayer(new UndeadHorseArmorLayer(livingRenderer, modelSet));
        }
    }

    /**
     * Registers each dimension effects object under its EFFECTS_ID; a dimension type whose effects
     * id matches one of these uses that object for its sky and fog rendering on the client.
     */
    @SubscribeEvent
    public static void registerDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(AncientDimensionEffects.EFFECTS_ID, new AncientDimensionEffects());
        event.register(AstralDimensionEffects.EFFECTS_ID, new AstralDimensionEffects());
    }

    /**
     * Attaches one client-extensions singleton to each of four items; the meteorite and sun
     * shields and the deep abyss trident are also given model properties in onClientSetup.
     */
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(MeteoriteShieldClientExtensions.INSTANCE, ModItems.METEORITE_SHIELD.get());
        event.registerItem(SunShieldClientExtensions.INSTANCE, ModItems.SUN_SHIELD.get());
        event.registerItem(DeepAbyssTridentClientExtensions.INSTANCE, ModItems.DEEP_ABYSS_TRIDENT.get());
        event.registerItem(CosmicCubeClientExtensions.INSTANCE, ModItems.COSMIC_CUBE.get());
    }

    /**
     * Runs once during client setup; the work inside enqueueWork is deferred to the main thread,
     * while the Curios renderer registrations after it run directly in this handler.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Setup events can run in parallel with other mods, and the maps behind ItemProperties and
        // ItemBlockRenderTypes are not built for concurrent writes, so these changes are queued to
        // run on the main thread.
        event.enqueueWork(() -> {
            registerBowProperties(ModItems.BLIZZARD_BOW.get());
            registerBowProperties(ModItems.EXPLOSION_BOW.get());
            registerShieldProperties(ModItems.METEORITE_SHIELD.get());
            registerShieldProperties(ModItems.SUN_SHIELD.get());
            registerTridentProperties(ModItems.DEEP_ABYSS_TRIDENT.get());
            // Portal and beacon blocks use the translucent layer so partly transparent pixels
            // blend; the two crystal blocks use cutoutMipped, which keeps or drops each pixel on
            // alpha and still mipmaps at a distance.
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.ASTRAL_PORTAL.get(),
                    RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.ASTRAL_BEACON.get(),
                    RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.ABYSS_CRYSTAL_CLUSTER.get(),
                    RenderType.cutoutMipped());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.QUEEN_ICE_CRYSTAL.get(),
                    RenderType.cutoutMipped());
        });

        // Each registration supplies a factory rather than a renderer, so construction is left to
        // Curios; renderers that bake models do so only later, in their getModel methods.
        CuriosRendererRegistry.register(ModItems.SIMPLE_BACKPACK.get(), SimpleBackpackRenderer::new);

        CuriosRendererRegistry.register(ModItems.METEORITE_WINGS.get(), MeteoriteWingsRenderer::new);
        // Starflow wings reuse the meteorite wings renderer class through its starflow factory
        // instead of its constructor.
        CuriosRendererRegistry.register(ModItems.STARFLOW_WINGS.get(), MeteoriteWingsRenderer::starflow);
        CuriosRendererRegistry.register(ModItems.DIVINITY.get(), DivinityRadianceRenderer::new);
        CuriosRendererRegistry.register(ModItems.FEATHERLIGHT_CLOAK.get(), FeatherlightCloakRenderer::new);

        CuriosRendererRegistry.register(ModItems.SPEED_BOOTS.get(), WoolBootsRenderer::new);
        // The helper prefixes the yetrealm namespace, so this path becomes
        // yetrealm:textures/entity/rabbit_foot_boots_curio.png for an AccessoryBootsRenderer.
        registerBootCurioRenderer(ModItems.RABBIT_FOOT_BOOTS.get(), "textures/entity/rabbit_foot_boots_curio.png");
        CuriosRendererRegistry.register(ModItems.BOUNCY_BOOTS.get(), BouncyBootsRenderer::new);
        CuriosRendererRegistry.register(ModItems.EXQUISITE_BOOTS.get(), ExquisiteBootsRenderer::new);
        CuriosRendererRegistry.register(ModItems.SOUL_ECHO_BOOTS.get(), SoulEchoBootsRenderer::new);
        CuriosRendererRegistry.register(ModItems.FLIPPERS.get(), FlippersRenderer::new);

        CuriosRendererRegistry.register(ModItems.RAZORFANG_NECKLACE.get(), RazorfangNecklaceRenderer::new);
        CuriosRendererRegistry.register(ModItems.LUCKY_FLOWER_NECKLACE.get(), LuckyFlowerNecklaceRenderer::new);
        CuriosRendererRegistry.register(ModItems.NIGHT_VISION_GOGGLES.get(), NightVisionGogglesRenderer::new);
        // Diving goggles reuse the night vision goggles renderer with their own texture, so both
        // items share the same mesh.
        CuriosRendererRegistry.register(ModItems.ABYSS_DIVING_GOGGLES.get(), () -> new NightVisionGogglesRenderer(
                ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/abyss_diving_goggles.png")));
        // Both bracers go through helpers that pass a texture path into a nested renderer, which
        // then picks the slim or classic arm model per wearer.
        registerArcherBracerCurioRenderer(ModItems.ARCHER_BRACER.get(), "textures/entity/archer_bracer.png");
        registerAlloyArcherBracerCurioRenderer(ModItems.ALLOY_ARCHER_BRACER.get(), "textures/entity/alloy_archer_bracer.png");
        CuriosRendererRegistry.register(ModItems.ABYSS_RENDING_CLAW.get(), AbyssRendingClawRenderer::new);
        // The belt and gauntlet renderers are nested classes below, each with a fixed texture and
        // a lazily baked model.
        CuriosRendererRegistry.register(ModItems.GOLDEN_BELT.get(), GoldenBeltCurioRenderer::new);
        CuriosRendererRegistry.register(ModItems.HUNGER_BELT.get(), HungerBeltCurioRenderer::new);
        CuriosRendererRegistry.register(ModItems.CRIT_GAUNTLET.get(), CritGauntletCurioRenderer::new);
    }

    /**
     * Builds an AccessoryBootsRenderer with a yetrealm-namespaced texture inside the supplier, so
     * the ResourceLocation is created when Curios calls the supplier, not at registration time.
     */
    private static void registerBootCurioRenderer(Item item, String texturePath) {
        CuriosRendererRegistry.register(item, () -> new AccessoryBootsRenderer(
                ResourceLocation.fromNamespaceAndPath("yetrealm", texturePath)));
    }

    /**
     * Same pattern as the boots helper, but produces a BracerCurioRenderer that draws on one arm.
     */
    private static void registerArcherBracerCurioRenderer(Item item, String texturePath) {
        CuriosRendererRegistry.register(item, () -> new BracerCurioRenderer(
                ResourceLocation.fromNamespaceAndPath("yetrealm", texturePath)));
    }

    /**
     * Same as the archer bracer helper, using the alloy bracer model layers instead.
     */
    private static void registerAlloyArcherBracerCurioRenderer(Item item, String texturePath) {
        CuriosRendererRegistry.register(item, () -> new AlloyBracerCurioRenderer(
                ResourceLocation.fromNamespaceAndPath("yetrealm", texturePath)));
    }

    /**
     * Non-players, such as mobs wearing curios, are never treated as slim, so they always fall
     * back to the classic arm model.
     */
    private static boolean isSlimPlayerModel(LivingEntity entity) {
        return entity instanceof AbstractClientPlayer clientPlayer && clientPlayer.getSkin().model() == PlayerSkin.Model.SLIM;
    }

    /**
     * Draws the golden belt around the wearer's torso; it works only when the parent model is
     * humanoid and bakes its model on first use.
     */
    private static final class GoldenBeltCurioRenderer implements ICurioRenderer {
        private static final net.minecraft.resources.ResourceLocation TEXTURE = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/golden_belt.png");

        /**
         * Null until the first render that passes the humanoid check; from then on the same baked
         * model is reused for every draw by this renderer instance.
         */
        private GoldenBeltModel<LivingEntity> model;

        @Override
        public <T extends LivingEntity, M extends net.minecraft.client.model.EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack, net.minecraft.client.renderer.entity.RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer, int light, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            // A Curios layer is added to every living renderer, so this renderer can be called for
            // non-humanoid mobs; with no humanoid body part to follow, it draws nothing.
            if (!(renderLayerParent.getModel() instanceof net.minecraft.client.model.HumanoidModel<?>)) {
                return;
            }
            net.minecraft.client.model.HumanoidModel<?> humanoidModel = (net.minecraft.client.model.HumanoidModel<?>) renderLayerParent.getModel();
            // Every push is matched by the popPose at the end, so the body transform applied below
            // does not leak into layers drawn after this one.
            poseStack.pushPose();
            // Applies the body part's current offset and rotation, so the belt moves with the
            // torso when the wearer crouches or leans.
            humanoidModel.body.translateAndRotate(poseStack);
            // armorCutoutNoCull keeps both faces of each quad and drops fully transparent pixels;
            // when the stack has foil, the foil buffer adds the enchantment glint on top.
            VertexConsumer vertexConsumer = ItemRenderer.getArmorFoilBuffer(buffer, RenderType.armorCutoutNoCull(TEXTURE), stack.hasFoil());
            // The colour 0xFFFFFFFF is opaque white in ARGB, so the texture is drawn without any
            // tint.
            getModel().renderToBuffer(poseStack, vertexConsumer, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            poseStack.popPose();
        }

        /**
         * Baking is deferred to the first draw, when the entity model set already holds the layer
         * registered in registerLayerDefinitions; baking in the constructor would tie it to
         * whenever Curios calls the supplier.
         */
        private GoldenBeltModel<LivingEntity> getModel() {
            if (model == null) {
                model = new GoldenBeltModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(GoldenBeltModel.LAYER_LOCATION));
            }
            return model;
        }

    }

    /**
     * Works exactly like the golden belt renderer, differing only in its texture and the model
     * class and layer it bakes.
     */
    private static final class HungerBeltCurioRenderer implements ICurioRenderer {
        private static final net.minecraft.resources.ResourceLocation TEXTURE = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/hunger_belt.png");

        /**
         * Null until the first humanoid render, then reused for every later draw by this instance.
         */
        private HungerBeltModel<LivingEntity> model;

        @Override
        public <T extends LivingEntity, M extends net.minecraft.client.model.EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack, net.minecraft.client.renderer.entity.RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer, int light, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            if (!(renderLayerParent.getModel() instanceof net.minecraft.client.model.HumanoidModel<?>)) {
                return;
            }
            net.minecraft.client.model.HumanoidModel<?> humanoidModel = (net.minecraft.client.model.HumanoidModel<?>) renderLayerParent.getModel();
            poseStack.pushPose();
            humanoidModel.body.translateAndRotate(poseStack);
            VertexConsumer vertexConsumer = ItemRenderer.getArmorFoilBuffer(buffer, RenderType.armorCutoutNoCull(TEXTURE), stack.hasFoil());
            getModel().renderToBuffer(poseStack, vertexConsumer, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            poseStack.popPose();
        }

        private HungerBeltModel<LivingEntity> getModel() {
            if (model == null) {
                model = new HungerBeltModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(HungerBeltModel.LAYER_LOCATION));
            }
            return model;
        }

    }

    /**
     * Draws the gauntlet on a single arm chosen from the curio slot, keeping separate slim and
     * classic models so the gauntlet fits the wearer's arm width.
     */
    private static final class CritGauntletCurioRenderer implements ICurioRenderer {
        private static final net.minecraft.resources.ResourceLocation TEXTURE = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/crit_gauntlet.png");

        /**
         * Each variant is baked only the first time a wearer of that arm type is drawn, so a game
         * with only classic-skinned players never bakes the slim model.
         */
        private CritGauntletCurioModel<LivingEntity> classicModel;
        private CritGauntletCurioModel<LivingEntity> slimModel;

        @Override
        public <T extends LivingEntity, M extends net.minecraft.client.model.EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack, net.minecraft.client.renderer.entity.RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer, int light, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            if (!(renderLayerParent.getModel() instanceof net.minecraft.client.model.HumanoidModel<?>)) {
                return;
            }
            net.minecraft.client.model.HumanoidModel<?> humanoidModel = (net.minecraft.client.model.HumanoidModel<?>) renderLayerParent.getModel();
            // The entity comes from the slot context, not from the parent model, because the model
            // type alone does not reveal the wearer's skin.
            LivingEntity entity = slotContext.entity();
            // The arm is taken from the slot through CurioArmRenderHelper, and the same value
            // drives both the pose transform and which arm the model draws, so the two always
            // agree.
            net.minecraft.world.entity.HumanoidArm gauntletArm = CurioArmRenderHelper.armForSymmetricSlot(slotContext);
            CritGauntletCurioModel<LivingEntity> model = getModel(entity);
            poseStack.pushPose();
            // Moves the pose to the chosen arm of the parent humanoid model before drawing, so the
            // gauntlet follows that arm's swing.
            CurioArmRenderHelper.translateArm(humanoidModel, poseStack, gauntletArm);
            VertexConsumer vertexConsumer = ItemRenderer.getArmorFoilBuffer(buffer, RenderType.armorCutoutNoCull(TEXTURE), stack.hasFoil());
            // Only the mesh for the chosen arm is drawn, so a single equipped gauntlet appears on
            // one arm only.
            model.renderArm(gauntletArm, poseStack, vertexConsumer, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            poseStack.popPose();
        }

        /**
         * A player with a slim skin gets the slim model and everyone else the classic one; for
         * example, a zombie wearing the item fails isSlimPlayerModel and uses classicModel.
         */
        private CritGauntletCurioModel<LivingEntity> getModel(LivingEntity entity) {
            if (isSlimPlayerModel(entity)) {
                if (slimModel == null) {
                    slimModel = new CritGauntletCurioModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(CritGauntletCurioModel.SLIM_LAYER_LOCATION));
                }
                return slimModel;
            }
            if (classicModel == null) {
                classicModel = new CritGauntletCurioModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(CritGauntletCurioModel.CLASSIC_LAYER_LOCATION));
            }
            return classicModel;
        }

    }

    /**
     * Shares the gauntlet's one-arm drawing logic but takes its texture from the constructor, so
     * the registration helper can supply any texture path under the yetrealm namespace.
     */
    private static final class BracerCurioRenderer implements ICurioRenderer {
        /**
         * Fixed for the lifetime of this instance; it is read on every draw to build the render
         * type.
         */
        private final net.minecraft.resources.ResourceLocation texture;
        private ArcherBracerCurioModel<LivingEntity> classicModel;
        private ArcherBracerCurioModel<LivingEntity> slimModel;

        /**
         * Private, but still reachable from the enclosing class's registration helper because
         * nested members share access with their outer class.
         */
        private BracerCurioRenderer(net.minecraft.resources.ResourceLocation texture) {
            this.texture = texture;
        }

        @Override
        public <T extends LivingEntity, M extends net.minecraft.client.model.EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack, net.minecraft.client.renderer.entity.RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer, int light, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            if (!(renderLayerParent.getModel() instanceof net.minecraft.client.model.HumanoidModel<?>)) {
                return;
            }
            net.minecraft.client.model.HumanoidModel<?> humanoidModel = (net.minecraft.client.model.HumanoidModel<?>) renderLayerParent.getModel();
            LivingEntity entity = slotContext.entity();
            // As in the gauntlet renderer, this one arm value drives both the pose translation and
            // the mesh that is drawn.
            net.minecraft.world.entity.HumanoidArm bracerArm = CurioArmRenderHelper.armForSymmetricSlot(slotContext);
            ArcherBracerCurioModel<LivingEntity> model = getModel(entity);
            poseStack.pushPose();
            CurioArmRenderHelper.translateArm(humanoidModel, poseStack, bracerArm);
            VertexConsumer vertexConsumer = ItemRenderer.getArmorFoilBuffer(buffer, RenderType.armorCutoutNoCull(texture), stack.hasFoil());
            model.renderArm(bracerArm, poseStack, vertexConsumer, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            poseStack.popPose();
        }

        /**
         * Picks and lazily bakes the slim or classic archer bracer model depending on the wearer's
         * skin, reusing each variant once it has been baked.
         */
        private ArcherBracerCurioModel<LivingEntity> getModel(LivingEntity entity) {
            if (isSlimPlayerModel(entity)) {
                if (slimModel == null) {
                    slimModel = new ArcherBracerCurioModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ArcherBracerCurioModel.SLIM_LAYER_LOCATION));
                }
                return slimModel;
            }
            if (classicModel == null) {
                classicModel = new ArcherBracerCurioModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ArcherBracerCurioModel.CLASSIC_LAYER_LOCATION));
            }
            return classicModel;
        }

    }

    /**
     * The alloy variant of the bracer renderer: same steps, but it bakes the
     * AlloyArcherBracerCurioModel layers registered above.
     */
    private static final class AlloyBracerCurioRenderer implements ICurioRenderer {
        private final net.minecraft.resources.ResourceLocation texture;
        private AlloyArcherBracerCurioModel<LivingEntity> classicModel;
        private AlloyArcherBracerCurioModel<LivingEntity> slimModel;

        private AlloyBracerCurioRenderer(net.minecraft.resources.ResourceLocation texture) {
            this.texture = texture;
        }

        @Override
        public <T extends LivingEntity, M extends net.minecraft.client.model.EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack, net.minecraft.client.renderer.entity.RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer, int light, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            if (!(renderLayerParent.getModel() instanceof net.minecraft.client.model.HumanoidModel<?>)) {
                return;
            }
            net.minecraft.client.model.HumanoidModel<?> humanoidModel = (net.minecraft.client.model.HumanoidModel<?>) renderLayerParent.getModel();
            LivingEntity entity = slotContext.entity();
            net.minecraft.world.entity.HumanoidArm bracerArm = CurioArmRenderHelper.armForSymmetricSlot(slotContext);
            AlloyArcherBracerCurioModel<LivingEntity> model = getModel(entity);
            poseStack.pushPose();
            CurioArmRenderHelper.translateArm(humanoidModel, poseStack, bracerArm);
            VertexConsumer vertexConsumer = ItemRenderer.getArmorFoilBuffer(buffer, RenderType.armorCutoutNoCull(texture), stack.hasFoil());
            model.renderArm(bracerArm, poseStack, vertexConsumer, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            poseStack.popPose();
        }

        /**
         * Same slim-or-classic choice as the other arm renderers, so a non-player wearer always
         * gets the classic alloy model.
         */
        private AlloyArcherBracerCurioModel<LivingEntity> getModel(LivingEntity entity) {
            if (isSlimPlayerModel(entity)) {
                if (slimModel == null) {
                    slimModel = new AlloyArcherBracerCurioModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(AlloyArcherBracerCurioModel.SLIM_LAYER_LOCATION));
                }
                return slimModel;
            }
            if (classicModel == null) {
                classicModel = new AlloyArcherBracerCurioModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(AlloyArcherBracerCurioModel.CLASSIC_LAYER_LOCATION));
            }
            return classicModel;
        }

    }

    /**
     * Adds the vanilla "pull" and "pulling" properties to a mod bow, so the bow's item model
     * overrides can switch textures while it is drawn.
     */
    private static void registerBowProperties(Item bowItem) {
        ItemProperties.register(
                bowItem,
                ResourceLocation.withDefaultNamespace("pull"),
                (stack, level, entity, seed) -> {
                    // With no holding entity, as for a dropped stack or some inventory renders,
                    // the bow always shows as undrawn.
                    if (entity == null) {
                        return 0.0F;
                    }
                    // Draw progress is delegated to YetrealmBowItem, so the thresholds in the
                    // bow's model overrides must match whatever range that method returns.
                    return YetrealmBowItem.getDrawProgress(stack, entity);
                }
        );

        // Returns 1 only while the entity is using this exact stack; the == is a reference check,
        // so an identical bow in the other hand still reads 0.
        ItemProperties.register(
                bowItem,
                ResourceLocation.withDefaultNamespace("pulling"),
                (stack, level, entity, seed) -> entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1.0F : 0.0F
        );
    }

    /**
     * Sets the vanilla "throwing" property to 1 while this trident stack is being used, letting
     * the model switch to its raised pose; at any other time it is 0.
     */
    private static void registerTridentProperties(Item tridentItem) {
        ItemProperties.register(
                tridentItem,
                ResourceLocation.withDefaultNamespace("throwing"),
                (stack, level, entity, seed) -> entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1.0F : 0.0F
        );
    }

    /**
     * Sets the vanilla "blocking" property to 1 only while the entity is using this exact shield
     * stack, so the item model shows the raised shield only in the hand actually blocking.
     */
    private static void registerShieldProperties(Item shieldItem) {
        ItemProperties.register(
                shieldItem,
                ResourceLocation.withDefaultNamespace("blocking"),
                (stack, level, entity, seed) -> entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1.0F : 0.0F
        );
    }
}
