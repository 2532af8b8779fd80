// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d): plain working behaviour, only the members the mod calls. Nothing is drawn.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/** Holds the render state the mod sets; it only records values. */
public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
    private static ShaderInstance shader;
    private static final ResourceLocation[] SHADER_TEXTURES = new ResourceLocation[12];
    public static boolean blend;
    public static boolean depthTest = true;
    public static boolean cull = true;
    public static boolean depthMask = true;

    private RenderSystem() {}

    public static void setShaderColor(float r, float g, float b, float a) { SHADER_COLOR[0] = r; SHADER_COLOR[1] = g; SHADER_COLOR[2] = b; SHADER_COLOR[3] = a; }
    public static float[] getShaderColor() { return SHADER_COLOR; }
    private static com.mojang.blaze3d.vertex.VertexSorting vertexSorting = com.mojang.blaze3d.vertex.VertexSorting.DISTANCE_TO_ORIGIN;
    public static com.mojang.blaze3d.vertex.VertexSorting getVertexSorting() { return vertexSorting; }
    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static ShaderInstance getShader() { return shader; }
    /**
     * An out-of-range unit throws ArrayIndexOutOfBoundsException in this stub, while Minecraft
     * ignores units outside 0 to 11 and stores a texture id rather than the location.
     */
    public static void setShaderTexture(int unit, ResourceLocation texture) { SHADER_TEXTURES[unit] = texture; }
    public static ResourceLocation getShaderTexture(int unit) { return SHADER_TEXTURES[unit]; }
    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    /**
     * The empty body leaves no blend function recorded, unlike Minecraft, which sets source-alpha
     * and one-minus-source-alpha blending here.
     */
    public static void defaultBlendFunc() {}
    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }
    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }
    public static void depthMask(boolean mask) { depthMask = mask; }
}
