/*
 * Mod entry point: NeoForge constructs this class once and passes it the mod event bus. The
 * constructor hands that bus to each registry holder, subscribes the lifecycle listeners below and
 * registers four config specs. When the bus later fires its events, common setup queues skill tree
 * init, attribute unlocking and dimension registration onto the main thread. Attribute creation
 * then gives eighteen custom entity types their base attribute sets. Spawn placement registration
 * replaces the placement rules of fifteen custom mobs and adds an extra spawn condition, joined by
 * OR, to thirteen vanilla animals.
 */
package net.solvolin.yetrealm;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;

import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.block.entity.ModBlockEntities;
import net.solvolin.yetrealm.compat.CompatConfig;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.entity.AncientSpawnRules;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.entity.custom.AmmoniteBehemoth;
import net.solvolin.yetrealm.entity.custom.AncientDragon;
import net.solvolin.yetrealm.entity.custom.AncientOgre;
import net.solvolin.yetrealm.entity.custom.Anglerfish;
import net.solvolin.yetrealm.entity.custom.AshBeast;
import net.solvolin.yetrealm.entity.custom.AstralWorm;
import net.solvolin.yetrealm.entity.custom.CaveGoblin;
import net.solvolin.yetrealm.entity.custom.Deinotherium;
import net.solvolin.yetrealm.entity.custom.Dunkleosteus;
import net.solvolin.yetrealm.entity.custom.IceQueen;
import net.solvolin.yetrealm.entity.custom.Megaloceros;
import net.solvolin.yetrealm.entity.custom.MeteorStalker;
import net.solvolin.yetrealm.entity.custom.Mosasaur;
import net.solvolin.yetrealm.entity.custom.PhotonWatcher;
import net.solvolin.yetrealm.entity.custom.Reaper;
import net.solvolin.yetrealm.entity.custom.StarflareSentinel;
import net.solvolin.yetrealm.entity.custom.Stargazer;
import net.solvolin.yetrealm.entity.custom.TrilobiteBrute;
import net.solvolin.yetrealm.event.ModBusClientEvents;
import net.solvolin.yetrealm.event.ModEventBusEvents;
import net.solvolin.yetrealm.gui.ModMenuTypes;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.ModArmorMaterials;
import net.solvolin.yetrealm.item.ModCreativeModeTabs;
import net.solvolin.yetrealm.loot.AbyssTreasureMapModifier;
import net.solvolin.yetrealm.loot.AddItemModifier;
import net.solvolin.yetrealm.network.ModNetwork;
import net.solvolin.yetrealm.particle.ModParticles;
import net.solvolin.yetrealm.skill.SkillTreeRegistry;
import net.solvolin.yetrealm.util.AttributeUnlocker;
import net.solvolin.yetrealm.worldgen.ModDensityFunctions;
import net.solvolin.yetrealm.worldgen.ModFeatures;
import net.solvolin.yetrealm.worldgen.biome.ModBiomeSources;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.solvolin.yetrealm.worldgen.placement.ModPlacementModifiers;
import net.solvolin.yetrealm.worldgen.structure.ModStructures;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

/**
 * NeoForge injects the constructor's IEventBus and ModContainer arguments by their parameter type.
 */
@Mod(Yetrealm.MOD_ID) // 告诉 NeoForge 这是一个mod，传入模组id
public class Yetrealm {
    // 在这里定义一个变量来持有模组id变量
    // 这个id必须和@Mod所给出的模组id匹配
    public static final String MOD_ID = "yetrealm";

    //定义 Mod 的日志
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Holds the codecs that loot modifier JSON files refer to by type id; entries are added in the
     * constructor, before the registry event fires.
     */
    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIER_SERIALIZERS =
            DeferredRegister.create(
                    NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    MOD_ID
            );

    /**
     * Runs during mod construction, before registry and setup events fire, so every holder and
     * listener can subscribe to the bus in time.
     */
    public Yetrealm(IEventBus modEventBus, ModContainer modContainer) {
        ModArmorMaterials.register(modEventBus);
        ModItems.register(modEventBus);
        ModEntities.register(modEventBus);
        ModEffects.register(modEventBus);
        ModAttributes.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModBiomeSources.register(modEventBus);
        ModDensityFunctions.register(modEventBus);
        ModPlacementModifiers.register(modEventBus);
        ModFeatures.register(modEventBus);
        ModStructures.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModParticles.register(modEventBus);
        ModCreativeModeTabs.register(modEventBus);
        ModAttachments.register(modEventBus);
        // Hooking this DeferredRegister to the bus before adding entries works, because entries
        // are only resolved when the registry event fires.
        LOOT_MODIFIER_SERIALIZERS.register(modEventBus);
        // The name gets the mod id as its namespace, so loot modifier JSON must use
        // yetrealm:add_item as its type.
        LOOT_MODIFIER_SERIALIZERS.register("add_item", AddItemModifier.CODEC);
        LOOT_MODIFIER_SERIALIZERS.register("add_abyss_treasure_map", AbyssTreasureMapModifier.CODEC);
        // addListener takes the event type from the referenced method's parameter, so network
        // registration runs when that event fires.
        modEventBus.addListener(ModNetwork::register);

        // 注册ModEventBusEvents内的属性注册
        modEventBus.addListener(ModEventBusEvents::modifyEntityAttributes);
        // 注册commonSetup事件
        modEventBus.addListener(this::commonSetup);
        // 注册本类内的属性注册
        modEventBus.addListener(this::registerAttributes);
        // 注册本类内的刷怪规则注册
        modEventBus.addListener(this::registerSpawnPlacements);

        // 仅在客户端环境注册客户端事件
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // 在 MOD 事件总线上注册客户端事件
            modEventBus.register(ModBusClientEvents.class);
            // 注册客户端扩展
            modEventBus.addListener(ModBusClientEvents::registerClientExtensions);
        }

        // With no file name given, this COMMON spec uses the default name built from the mod id
        // and the config type.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // A second COMMON spec needs its own explicit file name; otherwise both would map to the
        // same default file.
        modContainer.registerConfig(ModConfig.Type.COMMON, CompatConfig.SPEC, "yetrealm-compat.toml");
        // SERVER configs load per world when the server starts, so this cap only has values once a
        // world is loaded.
        modContainer.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        // CLIENT configs are loaded only on the client side.
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
    }

    /**
     * Setup handlers can run in parallel with other mods on worker threads, so this work is handed
     * to enqueueWork to run on the main thread afterwards.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // 在主线程安全执行任务
        event.enqueueWork(() -> {
            // The three calls run in this fixed order inside a single queued task.
            SkillTreeRegistry.init();
            AttributeUnlocker.run();

            // 注册自定义维度
            ModDimensions.register();
        });
    }

    // 实体属性注册
    private void registerAttributes(EntityAttributeCreationEvent event) {
        // Every custom living entity type needs its attribute set registered here. A type left out
        // has no default attributes and cannot be spawned correctly. The get() calls work because
        // entity registration has already finished when this event fires.
        LOGGER.info("注册生物初始属性...");
        // Each createAttributes() returns a builder, and build() turns it into the fixed supplier
        // the event stores for that entity type.
        event.put(ModEntities.ANCIENT_DRAGON.get(), AncientDragon.createAttributes().build());
        event.put(ModEntities.ANCIENT_OGRE.get(), AncientOgre.createAttributes().build());
        event.put(ModEntities.CAVE_GOBLIN.get(), CaveGoblin.createAttributes().build());
        event.put(ModEntities.DEINOTHERIUM.get(), Deinotherium.createAttributes().build());
        event.put(ModEntities.MEGALOCEROS.get(), Megaloceros.createAttributes().build());
        event.put(ModEntities.REAPER.get(), Reaper.createAttributes().build());
        event.put(ModEntities.TRILOBITE_BRUTE.get(), TrilobiteBrute.createAttributes().build());
        event.put(ModEntities.AMMONITE_BEHEMOTH.get(), AmmoniteBehemoth.createAttributes().build());
        event.put(ModEntities.METEOR_STALKER.get(), MeteorStalker.createAttributes().build());
        event.put(ModEntities.MOSASAUR.get(), Mosasaur.createAttributes().build());
        event.put(ModEntities.DUNKLEOSTEUS.get(), Dunkleosteus.createAttributes().build());
        event.put(ModEntities.ANGLERFISH.get(), Anglerfish.createAttributes().build());
        event.put(ModEntities.ASTRAL_WORM.get(), AstralWorm.createAttributes().build());
        event.put(ModEntities.PHOTON_WATCHER.get(), PhotonWatcher.createAttributes().build());
        event.put(ModEntities.STARFLARE_SENTINEL.get(), StarflareSentinel.createAttributes().build());
        event.put(ModEntities.STARGAZER.get(), Stargazer.createAttributes().build());
        event.put(ModEntities.ICE_QUEEN.get(), IceQueen.createAttributes().build());
        event.put(ModEntities.ASH_BEAST.get(), AshBeast.createAttributes().build());
    }

    // 刷怪规则注册
    private void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // 远古巨魔：地面
        event.register(ModEntities.ANCIENT_OGRE.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AncientSpawnRules::canSpawnAncientOgre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // REPLACE throws away any placement rule already registered for the type, so only this
        // ground check on the motion-blocking-without-leaves heightmap applies. All fifteen custom
        // mobs in this method use that same heightmap.
        event.register(ModEntities.CAVE_GOBLIN.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AncientSpawnRules::canSpawnCaveGoblin,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // 古巨兽：地面
        event.register(ModEntities.DEINOTHERIUM.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AncientSpawnRules::canSpawnDeinotherium,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // Like the goblin, this is a ground placement whose predicate replaces any earlier rule
        // for the type.
        event.register(ModEntities.MEGALOCEROS.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AncientSpawnRules::canSpawnMegaloceros,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // 三叶虫：水中
        event.register(ModEntities.TRILOBITE_BRUTE.get(),
                SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AncientSpawnRules::canSpawnTrilobite,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // 菊石巨兽：水中
        event.register(ModEntities.AMMONITE_BEHEMOTH.get(),
                SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AncientSpawnRules::canSpawnAmmonite,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // 沧龙：水中
        event.register(ModEntities.MOSASAUR.get(),
                SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AncientSpawnRules::canSpawnMosasaur,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // 邓氏鱼：水中
        event.register(ModEntities.DUNKLEOSTEUS.get(),
                SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AncientSpawnRules::canSpawnDunkleosteus,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // 深海鮟鱇：水中
        event.register(ModEntities.ANGLERFISH.get(),
                SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AncientSpawnRules::canSpawnAnglerfish,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // 陨星潜猎者：地面
        event.register(ModEntities.METEOR_STALKER.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AncientSpawnRules::canSpawnMeteorStalker,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // 星界蠕虫：无放置限制
        event.register(ModEntities.ASTRAL_WORM.get(),
                SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AncientSpawnRules::canSpawnAstralWorm,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // 光子守望者：无放置限制
        event.register(ModEntities.PHOTON_WATCHER.get(),
                SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AncientSpawnRules::canSpawnPhotonWatcher,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // 星焰哨兵：无放置限制
        event.register(ModEntities.STARFLARE_SENTINEL.get(),
                SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AncientSpawnRules::canSpawnStarflareSentinel,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // 仰星者：无放置限制
        event.register(ModEntities.STARGAZER.get(),
                SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AncientSpawnRules::canSpawnStargazer,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // 灰烬兽：地面
        event.register(ModEntities.ASH_BEAST.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AncientSpawnRules::canPlaceAshBeast,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // 原版动物：以 OR 方式追加远古刷怪条件
        event.register(EntityType.PARROT, AncientSpawnRules::canSpawnAncientVanillaAnimal, RegisterSpawnPlacementsEvent.Operation.OR);
        // OR keeps the vanilla spawn rule and adds this predicate, so a panda spawns wherever
        // either one passes. Example: a spot where the vanilla check fails but
        // canSpawnAncientVanillaAnimal returns true still allows the spawn. This short form leaves
        // the vanilla placement type and heightmap unchanged.
        event.register(EntityType.PANDA, AncientSpawnRules::canSpawnAncientVanillaAnimal, RegisterSpawnPlacementsEvent.Operation.OR);
        event.register(EntityType.OCELOT, AncientSpawnRules::canSpawnAncientVanillaAnimal, RegisterSpawnPlacementsEvent.Operation.OR);
        event.register(EntityType.FROG, AncientSpawnRules::canSpawnAncientVanillaAnimal, RegisterSpawnPlacementsEvent.Operation.OR);
        event.register(EntityType.FOX, AncientSpawnRules::canSpawnAncientVanillaAnimal, RegisterSpawnPlacementsEvent.Operation.OR);
        // All thirteen animals share one predicate, and it receives the entity type, which is the
        // only way its result can differ from animal to animal.
        event.register(EntityType.WOLF, AncientSpawnRules::canSpawnAncientVanillaAnimal, RegisterSpawnPlacementsEvent.Operation.OR);
        event.register(EntityType.RABBIT, AncientSpawnRules::canSpawnAncientVanillaAnimal, RegisterSpawnPlacementsEvent.Operation.OR);
        event.register(EntityType.POLAR_BEAR, AncientSpawnRules::canSpawnAncientVanillaAnimal, RegisterSpawnPlacementsEvent.Operation.OR);
        event.register(EntityType.GOAT, AncientSpawnRules::canSpawnAncientVanillaAnimal, RegisterSpawnPlacementsEvent.Operation.OR);
        event.register(EntityType.LLAMA, AncientSpawnRules::canSpawnAncientVanillaAnimal, RegisterSpawnPlacementsEvent.Operation.OR);
        event.register(EntityType.ARMADILLO, AncientSpawnRules::canSpawnAncientVanillaAnimal, RegisterSpawnPlacementsEvent.Operation.OR);
        event.register(EntityType.DONKEY, AncientSpawnRules::canSpawnAncientVanillaAnimal, RegisterSpawnPlacementsEvent.Operation.OR);
        // Adding another vanilla animal to the ancient spawn condition takes one more OR
        // registration like these.
        event.register(EntityType.TURTLE, AncientSpawnRules::canSpawnAncientVanillaAnimal, RegisterSpawnPlacementsEvent.Operation.OR);

    }
}
