// Stand-in for GeckoLib 4.5 (software.bernie.geckolib): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package software.bernie.geckolib.util;

/** An ARGB colour. */
public record Color(int argbInt) {
    public static final Color WHITE = new Color(0xFFFFFFFF);

    public static Color ofARGB(int a, int r, int g, int b) {
        return new Color((a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255));
    }

    public static Color ofOpaque(int rgb) { return new Color(0xFF000000 | rgb); }

    public int getAlpha() { return argbInt >>> 24; }
    public int getRed() { return argbInt >> 16 & 255; }
    public int getGreen() { return argbInt >> 8 & 255; }
    public int getBlue() { return argbInt & 255; }
    public int getColor() { return argbInt; }
}
