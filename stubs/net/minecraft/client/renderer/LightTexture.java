// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import org.joml.Vector3f;

/**
 * The lightmap: the colour of each pair of block and sky light levels (16 x 16), made anew in the first frame after
 * each client tick from the client's level, its time of day and rain and its dimension's effects (which may adjust
 * each colour, adjustLightmapColors). The stand-in keeps the colours as numbers (0..1 per channel) and uploads nothing;
 * it leaves out the game's gamma, night vision, darkness and boss-fog steps and takes no ambient light.
 */
public class LightTexture implements AutoCloseable {
    public static final int FULL_BRIGHT = 0xF000F0;
    public static final int FULL_SKY = 0xF00000;
    public static final int FULL_BLOCK = 0xF0;
    public static int pack(int blockLight, int skyLight) { return blockLight << 4 | skyLight << 20; }
    public static int block(int packed) { return (packed & 0xFFFF) >> 4; }
    public static int sky(int packed) { return packed >> 20 & 0xFFFF; }

    private final Minecraft minecraft;
    /** Colour by sky light (row) and block light (column). */
    private final Vector3f[] colors = new Vector3f[256];
    private boolean updateLightTexture;
    private float blockLightRedFlicker;

    public LightTexture(GameRenderer renderer, Minecraft minecraft) {
        this.minecraft = minecraft;
        for (int i = 0; i < colors.length; i++) colors[i] = new Vector3f();
    }

    /** Each client tick: the block light flickers and the lightmap is made anew in the next frame. */
    public void tick() {
        blockLightRedFlicker += (float) ((Math.random() - Math.random()) * Math.random() * Math.random() * 0.1D);
        blockLightRedFlicker *= 0.9F;
        updateLightTexture = true;
    }

    /** The game's lightmap colours, then the dimension's effects' adjustment of each, clamped to 0..1. */
    public void updateLightTexture(float partialTicks) {
        if (!updateLightTexture) return;
        updateLightTexture = false;
        ClientLevel level = minecraft.level;
        if (level == null) return;
        DimensionSpecialEffects effects = level.effects();
        float skyDarken = level.getSkyDarken(1.0F);
        float skyFactor = skyDarken * 0.95F + 0.05F;
        float blockFactor = blockLightRedFlicker + 1.5F;
        Vector3f skyTint = new Vector3f(skyDarken, skyDarken, 1.0F).lerp(new Vector3f(1.0F, 1.0F, 1.0F), 0.35F);
        for (int sky = 0; sky < 16; sky++) {
            for (int block = 0; block < 16; block++) {
                float skyLight = getBrightness(level.dimensionType(), sky) * skyFactor;
                float blockLight = getBrightness(level.dimensionType(), block) * blockFactor;
                Vector3f color = colors[sky * 16 + block].set(blockLight, blockLight * ((blockLight * 0.6F + 0.4F) * 0.6F + 0.4F), blockLight * (blockLight * blockLight * 0.6F + 0.4F));
                if (effects.forceBrightLightmap()) {
                    color.lerp(new Vector3f(0.99F, 1.12F, 1.0F), 0.25F);
                } else {
                    color.add(new Vector3f(skyTint).mul(skyLight));
                    color.lerp(new Vector3f(0.75F, 0.75F, 0.75F), 0.04F);
                }
                effects.adjustLightmapColors(level, partialTicks, skyDarken, blockFactor, skyLight, block, sky, color);
                color.set(clamp(color.x), clamp(color.y), clamp(color.z));
            }
        }
    }

    /** The lightmap's colour for a block light and a sky light level (0..15). */
    public Vector3f getColor(int blockLight, int skyLight) { return new Vector3f(colors[skyLight * 16 + blockLight]); }

    /** A light level's brightness, 0 to 1 (the stand-in's dimension types carry no ambient light to lift it). */
    public static float getBrightness(net.minecraft.world.level.dimension.DimensionType dimensionType, int lightLevel) {
        float f = lightLevel / 15.0F;
        return f / (4.0F - 3.0F * f);
    }

    private static float clamp(float value) { return Math.max(0.0F, Math.min(1.0F, value)); }

    @Override public void close() {}
}
