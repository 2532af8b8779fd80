// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer): plain working behaviour, only the members the mod calls. Records the fog, draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The fog of a frame, from what the camera is in: its colour (ViewportEvent.ComputeFogColor may change it) and its
 * distances and shape (a cancelled ViewportEvent.RenderFog has its values used). The values are kept for the frame.
 */
public final class FogRenderer {
    public static float fogRed, fogGreen, fogBlue;
    public static float fogStart, fogEnd;
    public static FogShape fogShape = FogShape.SPHERE;

    private FogRenderer() {}

    /**
     * Under water and in lava a fixed colour; in the open the stand-in's one fog colour (every biome's) as the level's
     * dimension effects give it for the daylight (getBrightnessDependentFogColor: brightness 1 by day, 0 by night).
     * The game's blend towards the sky colour and its darkening by rain are left out.
     */
    public static void setupColor(Camera camera, float partialTick, ClientLevel level, int renderDistance, float bossColorModifier) {
        FogType type = camera.getFluidInCamera();
        float[] rgb;
        if (type == FogType.WATER) {
            rgb = new float[] {0.05F, 0.2F, 0.5F};
        } else if (type == FogType.LAVA) {
            rgb = new float[] {0.6F, 0.1F, 0.0F};
        } else {
            Vec3 color = level.effects().getBrightnessDependentFogColor(new Vec3(0.7D, 0.8D, 1.0D), level.getDaylight(partialTick));
            rgb = new float[] {(float) color.x, (float) color.y, (float) color.z};
        }
        ViewportEvent.ComputeFogColor event = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick, rgb[0], rgb[1], rgb[2]));
        fogRed = event.getRed();
        fogGreen = event.getGreen();
        fogBlue = event.getBlue();
    }

    /** Under water the fog closes in at 96 blocks, in lava at one; in the open it starts a tenth short of the render distance. */
    public static void setupFog(Camera camera, float renderDistance, float partialTick) {
        FogType type = camera.getFluidInCamera();
        float start = type == FogType.WATER ? -8.0F : type == FogType.LAVA ? 0.25F : renderDistance * 0.9F;
        float end = type == FogType.WATER ? 96.0F : type == FogType.LAVA ? 1.0F : renderDistance;
        FogShape shape = type == FogType.NONE ? FogShape.CYLINDER : FogShape.SPHERE;
        ViewportEvent.RenderFog event = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(type, camera, partialTick, start, end, shape));
        fogStart = event.isCanceled() ? event.getNearPlaneDistance() : start;
        fogEnd = event.isCanceled() ? event.getFarPlaneDistance() : end;
        fogShape = event.isCanceled() ? event.getFogShape() : shape;
    }
}
