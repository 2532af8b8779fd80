// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** A stand-in server: its levels (made on demand), players, registry access and tick count; tasks run at once. */
public class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final Path worldDirectory;
    private final long worldSeed;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(RegistryAccess registryAccess, Path worldDirectory, long seed) {
        this.registryAccess = registryAccess; this.worldDirectory = worldDirectory; this.worldSeed = seed;
        // The vanilla data pack's enchantments go into this server's own enchantment registry.
        net.minecraft.world.item.enchantment.Enchantments.bootstrap();
        net.minecraft.core.Registry<net.minecraft.world.item.enchantment.Enchantment> vanillaEnchantments =
                net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.ENCHANTMENT);
        net.minecraft.core.Registry<net.minecraft.world.item.enchantment.Enchantment> ownEnchantments =
                registryAccess.registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
        if (ownEnchantments != vanillaEnchantments) {
            for (net.minecraft.resources.ResourceLocation id : vanillaEnchantments.keySet()) {
                if (!ownEnchantments.containsKey(id)) net.minecraft.core.Registry.register(ownEnchantments, id, vanillaEnchantments.get(id));
            }
        }
        net.minecraft.resources.RegistryDataLoader.loadWorldgen(); // the data packs' worldgen entries
        reloadResources(); // the data packs' other files (advancements, loot modifiers, mods' reload listeners)
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerAboutToStartEvent(this)); // the server starts
    }

    public RegistryAccess registryAccess() { return registryAccess; }
    public Path getWorldDirectory() { return worldDirectory; }
    public long getWorldSeed() { return worldSeed; }
    public net.minecraft.world.level.storage.WorldData getWorldData() {
        net.minecraft.world.level.levelgen.WorldOptions options = new net.minecraft.world.level.levelgen.WorldOptions(worldSeed, true, false);
        return () -> options;
    }
    public ServerLevel overworld() { return getLevel(Level.OVERWORLD); }
    /**
     * The level for a dimension, created on first use. As the world is created with the overworld, its shared spawn is
     * put on the surface at the origin (the first free block over the heightmap there).
     */
    public ServerLevel getLevel(ResourceKey<Level> key) {
        if (key == null) return null;
        ServerLevel level = levels.get(key);
        if (level == null) {
            levels.put(key, level = new ServerLevel(this, key));
            if (key == Level.OVERWORLD) level.setDefaultSpawnPos(new net.minecraft.core.BlockPos(0, level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0), 0), 0.0F);
        }
        return level;
    }
    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }
    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }

    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID id) { for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p; return null; }
    public void addPlayer(ServerPlayer p) { if (!players.contains(p)) players.add(p); }
    public void removePlayer(ServerPlayer p) { players.remove(p); }
    public int getPlayerCount() { return players.size(); }
    private final net.minecraft.server.players.PlayerList playerList = new net.minecraft.server.players.PlayerList(this);
    public net.minecraft.server.players.PlayerList getPlayerList() { return playerList; }

    public int getTickCount() { return tickCount; }
    /** One server tick: each level ticks between LevelTickEvent.Pre and Post. */
    public void tickServer(java.util.function.BooleanSupplier hasTimeLeft) {
        tickCount++;
        for (ServerLevel l : getAllLevels()) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Pre(hasTimeLeft, l));
            l.tick(hasTimeLeft);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Post(hasTimeLeft, l));
        }
    }
    public void execute(Runnable r) { r.run(); }
    public void executeIfPossible(Runnable r) { r.run(); }
    public boolean isSameThread() { return true; }
    public boolean isRunning() { return running; }
    /** Stops the server: every player leaves (saved and logged out), each level's saved data is saved and the level unloaded, then ServerStoppedEvent. */
    public void halt(boolean wait) {
        if (!running) return;
        running = false;
        playerList.removeAll();
        for (ServerLevel level : getAllLevels()) {
            level.getDataStorage().save();
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.LevelEvent.Unload(level));
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStoppedEvent(this));
    }
    public boolean isDedicatedServer() { return false; }
    public boolean isSingleplayer() { return true; }
    public boolean isHardcore() { return false; }
    public net.minecraft.world.Difficulty getWorldDifficulty() { return overworld().getDifficulty(); }
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public Path getWorldPath(net.minecraft.world.level.storage.LevelResource resource) { return worldDirectory.resolve(resource.id()).normalize(); }
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return recipeManager; }
    private final net.neoforged.neoforge.common.loot.LootModifierManager lootModifierManager = new net.neoforged.neoforge.common.loot.LootModifierManager();
    public net.neoforged.neoforge.common.loot.LootModifierManager getLootModifierManager() { return lootModifierManager; }
    /**
     * Loads the class path's data packs into the server's reload listeners (advancements, global loot modifiers) and
     * into those mods add on AddReloadListenerEvent. A listener that fails is reported and skipped. Then the villager
     * trades are rebuilt and the players are sent the new contents.
     */
    public void reloadResources() {
        net.neoforged.neoforge.event.AddReloadListenerEvent event = new net.neoforged.neoforge.event.AddReloadListenerEvent();
        event.addListener(advancements);
        event.addListener(lootModifierManager);
        event.addListener(reloadableRegistries);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event);
        net.minecraft.server.packs.resources.ResourceManager resources =
                net.minecraft.server.packs.resources.MultiPackResourceManager.fromClasspath(net.minecraft.server.packs.PackType.SERVER_DATA);
        for (net.minecraft.server.packs.resources.PreparableReloadListener listener : event.getListeners()) {
            try { listener.onResourceManagerReload(resources); }
            catch (RuntimeException e) { System.err.println("Reload listener " + listener.getName() + " failed: " + e); }
        }
        net.neoforged.neoforge.common.VillagerTradingManager.loadTrades();
        playerList.reloadResources();
    }
    private net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager structureTemplateManager;
    /** The structure templates: those saved to the world's generated folder, then those of the data packs. */
    public net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager getStructureManager() {
        if (structureTemplateManager == null) structureTemplateManager = new net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager(worldDirectory.resolve("generated"));
        return structureTemplateManager;
    }
    private net.minecraft.commands.Commands commands;
    /** The command dispatcher, made (and filled through RegisterCommandsEvent) on first use. */
    public net.minecraft.commands.Commands getCommands() {
        if (commands == null) commands = new net.minecraft.commands.Commands(net.minecraft.commands.Commands.CommandSelection.INTEGRATED);
        return commands;
    }
    /** A player's permission level: 4 for operators, else 0. */
    public int getProfilePermissions(com.mojang.authlib.GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }
}
