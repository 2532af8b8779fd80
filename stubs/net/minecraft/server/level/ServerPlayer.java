// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/** A player on the stand-in server, with a game mode and a respawn point. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    /** The game connection; the stand-in records the packets sent through it. */
    public net.minecraft.server.network.ServerGamePacketListenerImpl connection = new net.minecraft.server.network.ServerGamePacketListenerImpl(this);
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    private int containerCounter;

    /**
     * Opens a menu: builds the server menu, writes the extra data the client menu is built from,
     * and tells the client (the stand-in connection's open listener) to open its copy and screen.
     */
    @Override
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider, java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return java.util.OptionalInt.empty();
        if (this.containerMenu != this.inventoryMenu) closeContainer();
        this.containerCounter = this.containerCounter % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.createMenu(this.containerCounter, getInventory(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        net.minecraft.network.RegistryFriendlyByteBuf buf = new net.minecraft.network.RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), registryAccess());
        extraDataWriter.accept(buf);
        this.containerMenu = menu;
        net.minecraft.world.inventory.AbstractContainerMenu.openListener.opened(this, menu, provider.getDisplayName(), buf);
        return java.util.OptionalInt.of(this.containerCounter);
    }
    @Override public MinecraftServer getServer() { return server; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    /** The game tells the player's client of its new game mode; the client (when one has started) sets this to take it. */
    public static java.util.function.BiConsumer<ServerPlayer, GameType> gameModeListener = (player, type) -> {};
    public boolean setGameMode(GameType type) { if (gameMode.getGameModeForPlayer() == type) return false; gameMode.changeGameModeForPlayer(type); gameModeListener.accept(this, type); return true; }
    /** The game's entity tracker sends the player's changed client-synced attributes to its client; the client (when one has started) sets this to take them. */
    public static java.util.function.BiConsumer<ServerPlayer, java.util.Collection<net.minecraft.world.entity.ai.attributes.AttributeInstance>> attributesListener = (player, changed) -> {};
    /** The player's tick, then its attributes changed since the last tick that the client keeps go to the client. */
    @Override public void tick() {
        super.tick();
        java.util.Set<net.minecraft.world.entity.ai.attributes.AttributeInstance> changed = getAttributes().getAttributesToSync();
        if (!changed.isEmpty()) attributesListener.accept(this, changed);
        changed.clear();
    }

    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }
    public BlockPos getRespawnPosition() { return respawnPosition; }
    public float getRespawnAngle() { return respawnAngle; }
    public boolean isRespawnForced() { return respawnForced; }
    /** Sets (or with a null position clears) the respawn point, unless a PlayerSetSpawnEvent handler cancels the change. */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerSetSpawnEvent(this, dimension, pos, forced)).isCanceled()) return;
        if (pos == null) { respawnPosition = null; respawnDimension = Level.OVERWORLD; return; }
        respawnDimension = dimension; respawnPosition = pos.immutable(); respawnAngle = angle; respawnForced = forced;
    }

    /**
     * Where this player respawns: beside its bed (or at its forced respawn point) when that block is still there,
     * else the overworld's shared spawn, flagged missingRespawnBlock when a point was set but lost.
     */
    public net.minecraft.world.level.portal.DimensionTransition findRespawnPositionAndUseSpawnBlock(boolean keepInventory, net.minecraft.world.level.portal.DimensionTransition.PostDimensionTransition post) {
        ServerLevel respawnLevel = server.getLevel(respawnDimension);
        if (respawnPosition != null && respawnLevel != null) {
            boolean bed = respawnLevel.getBlockState(respawnPosition).getBlock() instanceof net.minecraft.world.level.block.BedBlock;
            if (bed || respawnForced) {
                net.minecraft.world.phys.Vec3 at = bed ? net.minecraft.world.phys.Vec3.atBottomCenterOf(respawnPosition.above()) : net.minecraft.world.phys.Vec3.atBottomCenterOf(respawnPosition);
                return new net.minecraft.world.level.portal.DimensionTransition(respawnLevel, at, net.minecraft.world.phys.Vec3.ZERO, respawnAngle, 0.0F, post);
            }
        }
        ServerLevel overworld = server.overworld();
        net.minecraft.world.phys.Vec3 spawn = net.minecraft.world.phys.Vec3.atBottomCenterOf(overworld.getSharedSpawnPos());
        return new net.minecraft.world.level.portal.DimensionTransition(overworld, spawn, net.minecraft.world.phys.Vec3.ZERO, 0.0F, 0.0F, respawnPosition != null, post);
    }

    /** Moves the player; into another level through changeDimension. */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        if (target != level()) changeDimension(new net.minecraft.world.level.portal.DimensionTransition(target, new net.minecraft.world.phys.Vec3(x, y, z), net.minecraft.world.phys.Vec3.ZERO, yRot, xRot, net.minecraft.world.level.portal.DimensionTransition.DO_NOTHING));
        else moveTo(x, y, z, yRot, xRot);
    }

    /**
     * The game sends a player that moved into another level its client's respawn packet and then the chunks around it;
     * the client (when one has started) sets this to make its level of the player's new dimension with its player in it.
     */
    public static java.util.function.Consumer<ServerPlayer> levelChangeListener = player -> {};

    /**
     * Moves the player as Entity.changeDimension does; arriving in another level, its client is told
     * (levelChangeListener), then PlayerChangedDimensionEvent is posted.
     */
    @Override
    public net.minecraft.world.entity.Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        ResourceKey<Level> from = level().dimension();
        net.minecraft.world.entity.Entity moved = super.changeDimension(transition);
        if (moved != null && !from.equals(transition.newLevel().dimension())) {
            levelChangeListener.accept(this);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, from, transition.newLevel().dimension()));
        }
        return moved;
    }

    /**
     * After a respawn this new player takes over the old one's lasting state: respawn point, game mode and the
     * copy-on-death attachments, and with keepEverything (back from the End) its inventory, health and experience too.
     * NeoForge then posts PlayerEvent.Clone.
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        if (keepEverything) {
            getInventory().replaceWith(that.getInventory());
            setHealth(that.getHealth());
            experienceLevel = that.experienceLevel; totalExperience = that.totalExperience; experienceProgress = that.experienceProgress;
        }
        respawnDimension = that.respawnDimension; respawnPosition = that.respawnPosition; respawnAngle = that.respawnAngle; respawnForced = that.respawnForced;
        gameMode.changeGameModeForPlayer(that.gameMode.getGameModeForPlayer());
        copyAttachmentsOnDeath(that, registryAccess());
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone(this, that, !keepEverything));
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        if (respawnPosition != null) {
            tag.putInt("SpawnX", respawnPosition.getX()); tag.putInt("SpawnY", respawnPosition.getY()); tag.putInt("SpawnZ", respawnPosition.getZ());
            tag.putBoolean("SpawnForced", respawnForced); tag.putFloat("SpawnAngle", respawnAngle);
            tag.putString("SpawnDimension", respawnDimension.location().toString());
        }
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType", 99)) gameMode.changeGameModeForPlayer(GameType.byId(tag.getInt("playerGameType")));
        if (tag.contains("SpawnX", 99)) {
            respawnPosition = new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ"));
            respawnForced = tag.getBoolean("SpawnForced"); respawnAngle = tag.getFloat("SpawnAngle");
            net.minecraft.resources.ResourceLocation dim = net.minecraft.resources.ResourceLocation.tryParse(tag.getString("SpawnDimension"));
            if (dim != null) respawnDimension = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, dim);
        }
    }
    private final net.minecraft.server.PlayerAdvancements advancements = new net.minecraft.server.PlayerAdvancements(this);
    public net.minecraft.server.PlayerAdvancements getAdvancements() { return advancements; }

    /** This player as a command source: feedback as system messages, the player's position, level and permission level. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        net.minecraft.commands.CommandSource feedback = new net.minecraft.commands.CommandSource() {
            @Override public void sendSystemMessage(net.minecraft.network.chat.Component message) { ServerPlayer.this.sendSystemMessage(message); }
            @Override public boolean acceptsSuccess() { return true; }
            @Override public boolean acceptsFailure() { return true; }
            @Override public boolean shouldInformAdmins() { return true; }
        };
        return new net.minecraft.commands.CommandSourceStack(feedback, position(), serverLevel(), server.getProfilePermissions(getGameProfile()),
                getGameProfile().getName(), getDisplayName(), server, this);
    }
}
