// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;
    private GameType previous;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }
    public GameType getGameModeForPlayer() { return gameType; }
    public GameType getPreviousGameModeForPlayer() { return previous; }
    public boolean isCreative() { return gameType.isCreative(); }
    public boolean isSurvival() { return gameType.isSurvival(); }
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameType) return false;
        previous = gameType; gameType = type;
        var a = player.getAbilities();
        a.instabuild = type == GameType.CREATIVE; a.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        a.invulnerable = a.mayfly; if (!a.mayfly) a.flying = false; a.mayBuild = !type.isBlockPlacingRestricted();
        return true;
    }
}
