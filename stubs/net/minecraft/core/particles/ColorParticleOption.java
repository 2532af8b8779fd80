// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.core.particles;

public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;
    private ColorParticleOption(ParticleType<ColorParticleOption> type, int argb) { this.type = type; this.color = argb; }
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int argb) { return new ColorParticleOption(type, argb); }
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float r, float g, float b) {
        return create(type, 0xFF000000 | (Math.round(r * 255) & 255) << 16 | (Math.round(g * 255) & 255) << 8 | (Math.round(b * 255) & 255));
    }
    public float getRed() { return (color >> 16 & 255) / 255.0F; }
    public float getGreen() { return (color >> 8 & 255) / 255.0F; }
    public float getBlue() { return (color & 255) / 255.0F; }
    public float getAlpha() { return (color >>> 24) / 255.0F; }
    @Override public ParticleType<ColorParticleOption> getType() { return type; }
}
