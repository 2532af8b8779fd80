// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client): only the members the mod calls.
package net.neoforged.neoforge.client.extensions;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Hooks a dimension's effects may take over; returning true means "handled, skip vanilla". The level renderer asks
 * them for the sky, clouds and rain and snow of each frame and for the rain of each client tick (LevelRenderer); the
 * lightmap has each of its colours adjusted (LightTexture).
 */
public interface IDimensionSpecialEffectsExtension {
    default boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, double camX, double camY, double camZ, Matrix4f modelViewMatrix, Matrix4f projectionMatrix) { return false; }

    default boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelViewMatrix, Camera camera, Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) { return false; }

    default boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture, double camX, double camY, double camZ) { return false; }

    default boolean tickRain(ClientLevel level, int ticks, Camera camera) { return false; }

    default void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarken, float blockLightRedFlicker, float skyLight, int pixelX, int pixelY, Vector3f colors) {}
}
