// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** A boss bar: name, progress 0..1, colour, style and three screen flags. */
public abstract class BossEvent {
    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }

    private final UUID id;
    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    protected boolean darkenScreen;
    protected boolean playBossMusic;
    protected boolean createWorldFog;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public UUID getId() { return this.id; }
    public Component getName() { return this.name; }
    public void setName(Component name) { this.name = name; }
    public float getProgress() { return this.progress; }
    /**
     * Progress is clamped to 0..1 in this stub, whereas Minecraft's BossEvent stores the value as
     * given.
     */
    public void setProgress(float progress) { this.progress = Mth.clamp(progress, 0.0F, 1.0F); }
    public BossBarColor getColor() { return this.color; }
    public void setColor(BossBarColor color) { this.color = color; }
    public BossBarOverlay getOverlay() { return this.overlay; }
    public void setOverlay(BossBarOverlay overlay) { this.overlay = overlay; }
    public boolean shouldDarkenScreen() { return this.darkenScreen; }
    public BossEvent setDarkenScreen(boolean value) { this.darkenScreen = value; return this; }
    public boolean shouldPlayBossMusic() { return this.playBossMusic; }
    public BossEvent setPlayBossMusic(boolean value) { this.playBossMusic = value; return this; }
    public boolean shouldCreateWorldFog() { return this.createWorldFog; }
    public BossEvent setCreateWorldFog(boolean value) { this.createWorldFog = value; return this; }
}
