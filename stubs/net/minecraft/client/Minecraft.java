// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.ArrayDeque;
import java.util.Queue;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.resources.MobEffectTextureManager;
import net.minecraft.server.MinecraftServer;

/**
 * The one client: its player, level, open screen, options and window. Its player and level come from joining a
 * singleplayer world (doWorldLoad, as after Create) and are made anew when its server player changes dimension;
 * setScreen initialises screens like the real client.
 */
public class Minecraft {
    private static Minecraft instance;

    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    @Nullable public MultiPlayerGameMode gameMode;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final net.minecraft.client.renderer.LevelRenderer levelRenderer = new net.minecraft.client.renderer.LevelRenderer(this);
    private final net.minecraft.client.sounds.SoundManager soundManager = new net.minecraft.client.sounds.SoundManager();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final Window window = new Window();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final MobEffectTextureManager mobEffectTextures = new MobEffectTextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    @Nullable private MinecraftServer singleplayerServer;

    private Minecraft() {
        // The stand-in connection hands client-bound payloads to this client's player.
        net.neoforged.neoforge.network.registration.NetworkRegistry.clientPlayer = () -> this.player;
        // When the server opens a menu for this client's player, the client builds its copy from the
        // extra data and opens the registered screen; the two menus are then kept in step.
        net.minecraft.world.inventory.AbstractContainerMenu.openListener = (serverPlayer, serverMenu, title, data) -> {
            if (this.player == null || !this.player.getUUID().equals(serverPlayer.getUUID())) return;
            net.minecraft.world.inventory.AbstractContainerMenu clientMenu = net.minecraft.client.gui.screens.MenuScreens.create(serverMenu.getType(), this, serverMenu.containerId, title, data);
            if (clientMenu != null) serverMenu.linkClientCopy(clientMenu, serverPlayer);
        };
        // A game mode change of this client's player on the server reaches the client: its local mode and the
        // player's abilities follow.
        net.minecraft.server.level.ServerPlayer.gameModeListener = (serverPlayer, type) -> {
            if (this.player == null || !this.player.getUUID().equals(serverPlayer.getUUID())) return;
            if (this.gameMode != null) this.gameMode.setLocalMode(type);
            net.minecraft.nbt.CompoundTag abilities = new net.minecraft.nbt.CompoundTag();
            serverPlayer.getAbilities().addSaveData(abilities);
            this.player.getAbilities().loadSaveData(abilities);
        };
        // This client's player moved into another level on the server: the client gets a level of that dimension
        // with its player in it and the chunks around it (the game's respawn and chunk packets).
        net.minecraft.server.level.ServerPlayer.levelChangeListener = serverPlayer -> {
            if (this.player == null || !this.player.getUUID().equals(serverPlayer.getUUID())) return;
            joinLevel(serverPlayer);
            receiveLevelAround(serverPlayer);
        };
        // The changed client-synced attributes of this client's player on the server reach the client's player: each
        // takes the base value and the modifiers sent.
        net.minecraft.server.level.ServerPlayer.attributesListener = (serverPlayer, changed) -> {
            if (this.player == null || !this.player.getUUID().equals(serverPlayer.getUUID())) return;
            for (net.minecraft.world.entity.ai.attributes.AttributeInstance sent : changed) {
                net.minecraft.world.entity.ai.attributes.AttributeInstance mine = this.player.getAttribute(sent.getAttribute());
                if (mine == null) continue;
                mine.setBaseValue(sent.getBaseValue());
                mine.removeModifiers();
                sent.getModifiers().forEach(mine::addTransientModifier);
            }
        };
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window getWindow() { return window; }
    public net.minecraft.client.sounds.SoundManager getSoundManager() { return soundManager; }
    private final net.minecraft.world.level.storage.LevelStorageSource levelSource = new net.minecraft.world.level.storage.LevelStorageSource(net.neoforged.fml.loading.FMLPaths.GAMEDIR.get().resolve("saves"));
    /** The user's profile, one for the session. */
    private final com.mojang.authlib.GameProfile profile = new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "Player");
    public com.mojang.authlib.GameProfile getGameProfile() { return profile; }
    public net.minecraft.world.level.storage.LevelStorageSource getLevelSource() { return levelSource; }
    @Nullable public MinecraftServer getSingleplayerServer() { return singleplayerServer; }
    public boolean hasSingleplayerServer() { return singleplayerServer != null; }

    /**
     * Starts the integrated server on the world folder saves/levelId and joins it, as the game does after Create or
     * on opening a world. A world still open is left first. The server is made (its start events); this client logs
     * in: it gets a level of its server player's dimension with its local player in it (joinLevel) and a game mode,
     * and payloads for the server go to that server player; then the player list places the server player (a new one
     * in the given game mode, a saved one as saved), the client gets the chunks around it, the local player takes its
     * position and mode (receiveLevelAround), and the screen closes.
     */
    public void doWorldLoad(String levelId, net.minecraft.world.level.GameType gameType, long seed) {
        disconnect();
        MinecraftServer server = new MinecraftServer(net.minecraft.core.RegistryAccess.create(), levelSource.getLevelPath(levelId), seed);
        net.minecraft.server.level.ServerPlayer serverPlayer = new net.minecraft.server.level.ServerPlayer(server, server.overworld(), profile);
        serverPlayer.setGameMode(gameType);
        this.singleplayerServer = server;
        this.gameMode = new MultiPlayerGameMode();
        joinLevel(serverPlayer);
        net.neoforged.neoforge.network.registration.NetworkRegistry.serverPlayer = () -> server.getPlayerList().getPlayer(profile.getId());
        server.getPlayerList().placeNewPlayer(serverPlayer);
        receiveLevelAround(serverPlayer);
        setScreen(null);
    }

    /**
     * The client gets a new level of its server player's dimension, as the game's login and respawn packets make one:
     * of that level's height, dimension type and time, holding a new local player (this client's profile, the server
     * player's id and position). A local player already there hands on what the game keeps on respawn into another
     * level (its attributes) and what the stand-in keeps in step nowhere else (its inventory).
     */
    private void joinLevel(net.minecraft.server.level.ServerPlayer serverPlayer) {
        net.minecraft.server.level.ServerLevel serverLevel = serverPlayer.serverLevel();
        ClientLevel clientLevel = new ClientLevel(serverLevel.dimension(), serverLevel.registryAccess());
        clientLevel.setDimensionType(serverLevel.dimensionType());
        clientLevel.setBuildHeight(serverLevel.getMinBuildHeight(), serverLevel.getHeight());
        clientLevel.setSeaLevel(serverLevel.getSeaLevel());
        clientLevel.setGameTime(serverLevel.getGameTime());
        clientLevel.setDayTime(serverLevel.getDayTime());
        LocalPlayer localPlayer = new LocalPlayer(clientLevel, profile);
        localPlayer.setId(serverPlayer.getId());
        if (this.player != null) {
            localPlayer.getAttributes().assignAllValues(this.player.getAttributes());
            localPlayer.getInventory().replaceWith(this.player.getInventory());
        }
        localPlayer.moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        clientLevel.addFreshEntity(localPlayer);
        this.level = clientLevel;
        this.player = localPlayer;
    }

    /**
     * What the game sends once the server player stands in its level: the chunks the server has loaded within its
     * view distance around the player (blocks and block entities, ClientLevel.receiveChunk), the player's position and
     * its game mode and abilities.
     */
    private void receiveLevelAround(net.minecraft.server.level.ServerPlayer serverPlayer) {
        net.minecraft.server.level.ServerChunkCache chunks = serverPlayer.serverLevel().getChunkSource();
        net.minecraft.world.level.ChunkPos at = serverPlayer.chunkPosition();
        int distance = serverPlayer.getServer().getPlayerList().getViewDistance();
        for (int x = at.x - distance; x <= at.x + distance; x++) {
            for (int z = at.z - distance; z <= at.z + distance; z++) {
                net.minecraft.world.level.chunk.LevelChunk chunk = chunks.getChunkNow(x, z);
                if (chunk != null) level.receiveChunk(chunk);
            }
        }
        player.moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        net.minecraft.server.level.ServerPlayer.gameModeListener.accept(serverPlayer, serverPlayer.gameMode.getGameModeForPlayer());
    }

    /** Leaves the world: the singleplayer server stops (halt) and the client drops its level, player and game mode. */
    public void disconnect() {
        if (singleplayerServer != null) singleplayerServer.halt(false);
        singleplayerServer = null;
        level = null;
        player = null;
        gameMode = null;
    }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public MobEffectTextureManager getMobEffectTextures() { return mobEffectTextures; }
    public RenderBuffers renderBuffers() { return renderBuffers; }

    public void setScreen(@Nullable Screen newScreen) {
        if (this.screen != null) this.screen.removed();
        this.screen = newScreen;
        if (newScreen != null) {
            newScreen.added();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /**
     * One client tick: ClientTickEvent.Pre, the HUD, renderer and open screen tick, the level's entities (the client's
     * player among them) and clock, ClientTickEvent.Post.
     */
    public void tick() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientTickEvent.Pre());
        runTasks();
        gui.tick();
        gameRenderer.tick();
        if (screen != null) screen.tick();
        if (level != null) {
            levelRenderer.tick();
            level.tickEntities();
            level.tick();
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientTickEvent.Post());
    }

    /** Runs the task now when called on the client, as the real client does from its own thread. */
    public void execute(Runnable task) { task.run(); }
    public void tell(Runnable task) { tasks.add(task); }
    public void runTasks() { Runnable r; while ((r = tasks.poll()) != null) r.run(); }
    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    public net.minecraft.client.renderer.entity.EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
}
