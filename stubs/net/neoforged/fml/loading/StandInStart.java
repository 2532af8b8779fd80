// Stand-in for the NeoForge loader: the short host example that starts the mod, and no more.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Does the loader's part for the mod: builds the mod bus (the game bus is NeoForge.EVENT_BUS), constructs the
 * {@code @Mod} class with (IEventBus, ModContainer), registers every {@code @EventBusSubscriber} class on its dist
 * (each {@code @SubscribeEvent} method to the mod bus when its event is an IModBusEvent, else to the game bus),
 * loads the configs, fires the registry, attribute, spawn-placement, payload and setup events (and with the
 * client flag the client registration events), then prints what was registered.
 * Run: {@code java ... net.neoforged.fml.loading.StandInStart [--client]}.
 */
public final class StandInStart {
    private static final String MOD_CLASS = "net.solvolin.yetrealm.Yetrealm";
    /** Registries filled before the others, in this order (blocks before their items, materials before armour). */
    private static final List<ResourceKey<? extends Registry<?>>> FIRST = List.of(Registries.DATA_COMPONENT_TYPE, Registries.SOUND_EVENT,
            Registries.ATTRIBUTE, Registries.MOB_EFFECT, Registries.ARMOR_MATERIAL, Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ITEM,
            Registries.BLOCK_ENTITY_TYPE, Registries.PARTICLE_TYPE, Registries.MENU);
    /** The classes that register the game's own content when they load. */
    private static final List<Class<?>> VANILLA_CONTENT = List.of(net.minecraft.core.component.DataComponents.class,
            net.minecraft.sounds.SoundEvents.class, net.minecraft.world.entity.ai.attributes.Attributes.class, net.minecraft.world.effect.MobEffects.class,
            net.minecraft.world.level.block.Blocks.class, net.minecraft.world.level.material.Fluids.class, net.minecraft.world.entity.EntityType.class,
            net.minecraft.world.item.Items.class, net.minecraft.world.level.block.entity.BlockEntityType.class,
            net.minecraft.core.particles.ParticleTypes.class, net.minecraft.world.inventory.MenuType.class);
    /** Client registration events fired on the mod bus with the client flag, when the stand-in has them. */
    private static final List<String> CLIENT_EVENTS = List.of(
            "net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent",
            "net.neoforged.neoforge.client.event.EntityRenderersEvent$RegisterLayerDefinitions",
            "net.neoforged.neoforge.client.event.EntityRenderersEvent$RegisterRenderers",
            "net.neoforged.neoforge.client.event.EntityRenderersEvent$AddLayers",
            "net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent",
            "net.neoforged.neoforge.client.event.RegisterMenuScreensEvent",
            "net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent",
            "net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent",
            "net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent",
            "net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent",
            "net.neoforged.neoforge.client.event.RegisterGuiLayersEvent");
    private static StandInStart started;

    public final Dist dist;
    public final IEventBus modBus;
    public final ModContainer container;
    public final Object mod;
    public final Map<String, Integer> listeners = new TreeMap<>();
    public final List<Event> firedClientEvents = new ArrayList<>();
    public int modBusListeners;
    public int gameBusListeners;

    private StandInStart(Dist dist) throws ReflectiveOperationException, IOException {
        this.dist = dist;
        FMLEnvironment.dist = dist;
        this.modBus = BusBuilder.builder().build();
        // The Curios library's client part, loaded before the mod, listens on the mod bus first.
        if (dist == Dist.CLIENT) top.theillusivec4.curios.client.CuriosClient.init(modBus);
        Class<?> modClass = Class.forName(MOD_CLASS);
        Mod annotation = modClass.getAnnotation(Mod.class);
        if (annotation == null) throw new IllegalStateException(MOD_CLASS + " has no @Mod");
        this.container = new ModContainer(annotation.value(), modBus);
        // Only a public (IEventBus, ModContainer) constructor is tried here, unlike NeoForge's
        // Java mod loader, which also accepts constructors taking other combinations of these
        // arguments and Dist.
        this.mod = modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        registerSubscribers(modClass);
        for (ModConfig config : container.getConfigs()) {
            if (config.getType() == ModConfig.Type.CLIENT && dist != Dist.CLIENT) continue;
            // SERVER configs load here at start from serverconfig under the game folder, whereas
            // NeoForge loads them per world when a server starts.
            config.loadFrom(config.getType() == ModConfig.Type.SERVER ? FMLPaths.GAMEDIR.get().resolve("serverconfig") : FMLPaths.CONFIGDIR.get());
        }
        // The game registers its own content before any mod's: vanilla blocks, items, entity types... are in the registries
        // when the mod's registration and client events walk them.
        for (Class<?> vanilla : VANILLA_CONTENT) java.lang.invoke.MethodHandles.lookup().ensureInitialized(vanilla);
        // The Apothic Attributes library loads before the mod: its attributes and effects exist when the mod's items register.
        dev.shadowsoffire.apothic_attributes.api.ALObjects.bootstrap();
        // The vanilla data pack's enchantments, which the mod looks up by key.
        net.minecraft.world.item.enchantment.Enchantments.bootstrap();
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>(FIRST);
        DeferredRegister.registryKeys().stream().filter(k -> !keys.contains(k) && !k.equals(Registries.CREATIVE_MODE_TAB)).forEach(keys::add);
        keys.add(Registries.CREATIVE_MODE_TAB);
        for (ResourceKey<? extends Registry<?>> key : keys) modBus.post(new RegisterEvent(key));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new EntityAttributeModificationEvent());
        modBus.post(new RegisterSpawnPlacementsEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();
        if (dist == Dist.CLIENT) {
            for (String name : CLIENT_EVENTS) {
                try {
                    Event event = (Event) Class.forName(name).getConstructor().newInstance();
                    modBus.post(event);
                    firedClientEvents.add(event);
                } catch (ClassNotFoundException | NoSuchMethodException absent) {
                    // this stand-in has no such event
                }
            }
            FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
            modBus.post(clientSetup);
            clientSetup.runEnqueuedWork();
        }
    }

    /** Starts the mod once per JVM (later calls return the first start); client true fires the client events too. */
    public static synchronized StandInStart boot(boolean client) {
        if (started == null) {
            try {
                started = new StandInStart(client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
            } catch (ReflectiveOperationException | IOException e) {
                throw new IllegalStateException("The mod failed to start", e);
            }
        }
        return started;
    }

    private void registerSubscribers(Class<?> modClass) throws IOException {
        String pkg = modClass.getPackageName();
        // Only classes under the mod class's package are scanned, unlike NeoForge, which takes
        // @EventBusSubscriber classes from the whole mod file's scan data.
        for (String name : classNames(modClass, pkg)) {
            Class<?> type;
            try {
                type = Class.forName(name, false, modClass.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            // The annotation's modid is ignored here; NeoForge registers a subscriber only when
            // that modid, or by default the declaring mod's id, matches the mod.
            if (sub == null || !List.of(sub.value()).contains(dist)) continue;
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                // Non-static @SubscribeEvent methods, or ones with other than one parameter, are
                // skipped silently here, whereas NeoForge's bus throws IllegalArgumentException
                // when a class with such a method is registered.
                if (subscribe == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) continue;
                addListener(method, subscribe);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <E extends Event> void addListener(Method method, SubscribeEvent subscribe) {
        Class<E> eventType = (Class<E>) method.getParameterTypes()[0];
        boolean modEvent = IModBusEvent.class.isAssignableFrom(eventType);
        // The bus is picked from the event type, ignoring the annotation's bus(); in NeoForge 21.1
        // bus() decides it, and the game bus rejects IModBusEvent listeners with an exception.
        IEventBus bus = modEvent ? modBus : NeoForge.EVENT_BUS;
        method.setAccessible(true);
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> {
            try {
                method.invoke(null, event);
            } catch (ReflectiveOperationException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                if (cause instanceof RuntimeException r) throw r;
                if (cause instanceof Error err) throw err;
                throw new IllegalStateException(cause);
            }
        });
        if (modEvent) modBusListeners++; else gameBusListeners++;
        listeners.merge(method.getDeclaringClass().getSimpleName(), 1, Integer::sum);
    }

    private static List<String> classNames(Class<?> anchor, String pkg) throws IOException {
        Path root;
        try {
            root = Path.of(anchor.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        List<String> names = new ArrayList<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root.resolve(pkg.replace('.', '/')))) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                    String rel = root.relativize(p).toString();
                    names.add(rel.substring(0, rel.length() - 6).replace('/', '.').replace('\\', '.'));
                });
            }
        } else {
            try (java.util.jar.JarFile jar = new java.util.jar.JarFile(root.toFile())) {
                jar.stream().map(java.util.jar.JarEntry::getName).filter(n -> n.startsWith(pkg.replace('.', '/')) && n.endsWith(".class"))
                        .forEach(n -> names.add(n.substring(0, n.length() - 6).replace('/', '.')));
            }
        }
        names.sort(null);
        return names;
    }

    public static void main(String[] args) {
        boolean client = List.of(args).contains("--client");
        StandInStart start = boot(client);
        String ns = start.container.getModId();
        System.out.println("Started " + ns + " on the stand-in host (" + start.dist + ")");
        for (net.minecraft.resources.ResourceLocation id : new java.util.TreeSet<>(BuiltInRegistries.registryIds())) {
            Registry<?> registry = BuiltInRegistries.registry(ResourceKey.createRegistryKey(id));
            long mine = registry.keySet().stream().filter(k -> k.getNamespace().equals(ns)).count();
            if (mine > 0) System.out.printf("  %-45s %d%n", id, mine);
        }
        System.out.printf("  %-45s %d%n", "entity types with attributes", DefaultAttributes.types().size());
        System.out.printf("  %-45s %d%n", "spawn placements", net.minecraft.world.entity.SpawnPlacements.registeredTypes().size());
        System.out.printf("  %-45s %d%n", "payloads", NetworkRegistry.entries().size());
        System.out.printf("  %-45s %d%n", "mod-bus listeners from @EventBusSubscriber", start.modBusListeners);
        System.out.printf("  %-45s %d%n", "game-bus listeners from @EventBusSubscriber", start.gameBusListeners);
        start.listeners.forEach((cls, n) -> System.out.printf("    %-43s %d%n", cls, n));
        if (client) {
            System.out.printf("  %-45s %d%n", "entity renderers", net.minecraft.client.renderer.entity.EntityRenderers.providers().size());
            System.out.printf("  %-45s %d%n", "menu screens", net.minecraft.client.gui.screens.MenuScreens.registeredTypes().size());
            start.firedClientEvents.forEach(e -> System.out.println("  client event fired: " + e.getClass().getName().replace('$', '.')));
        }
    }
}
