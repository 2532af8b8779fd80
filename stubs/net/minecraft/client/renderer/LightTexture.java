// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import org.joml.Vector3f;

/**
 * The lightmap: the colour of each pair of block and sky light levels (16 x 16), made anew in the first frame after
 * each client tick from the client's level, its time of day and rain and its dimension's effects (which may adjust
 * each colour, adjustLightmapColors). The stand-in keeps the colours as numbers (0..1 per channel) and uploads nothing;
 * it has no gamma, night vision, darkness or boss-fog steps and takes no ambient light.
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
        blockLightRedFlicker = (float) (Math.random() - 0.5D) * 0.1F;
        updateLightTexture = true;
    }

    /**
     * The lightmap colours: a block light's warm share plus a sky light's white share, darkened by the sky (brighter
     * throughout where the dimension forces a bright lightmap), then the dimension's effects' adjustment of each,
     * clamped to 0..1.
     */
    public void updateLightTexture(float partialTicks) {
        if (!updateLightTexture) return;
        updateLightTexture = false;
        ClientLevel level = minecraft.level;
        if (level == null) return;
        DimensionSpecialEffects effects = level.effects();
        float skyDarken = level.getSkyDarken(1.0F);
        float blockFactor = blockLightRedFlicker + 1.0F;
        for (int sky = 0; sky < 16; sky++) {
            float skyLight = getBrightness(level.dimensionType(), sky) * skyDarken;
            for (int block = 0; block < 16; block++) {
                float blockLight = getBrightness(level.dimensionType(), block) * blockFactor;
                Vector3f color = colors[sky * 16 + block].set(blockLight, blockLight * 0.85F, blockLight * 0.7F).add(skyLight, skyLight, skyLight);
                if (effects.forceBrightLightmap()) color.add(0.25F, 0.25F, 0.25F);
                effects.adjustLightmapColors(level, partialTicks, skyDarken, blockFactor, skyLight, block, sky, color);
                color.set(clamp(color.x), clamp(color.y), clamp(color.z));
            }
        }
    }

    /** The lightmap's colour for a block light and a sky light level (0..15). */
    public Vector3f getColor(int blockLight, int skyLight) { return new Vector3f(colors[skyLight * 16 + blockLight]); }

    /** A light level's brightness, 0 to 1 (the stand-in's dimension types carry no ambient light to lift it). */
    public static float getBrightness(net.minecraft.world.level.dimension.DimensionType dimensionType, int lightLevel) {
        return lightLevel / 15.0F;
    }

    private static float clamp(float value) { return Math.max(0.0F, Math.min(1.0F, value)); }

    @Override public void close() {}
}
