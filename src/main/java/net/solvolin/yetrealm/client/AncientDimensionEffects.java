/*
 * Draws a custom sky for a dimension and tints its fog and lightmap. renderSky derives a daylight
 * factor from the level's time of day, sets the render state, and draws a static vertex buffer of
 * three nested translucent spheres whose vertex colours are baked from banded formulas. The buffer
 * and its daylight step are shared static state. They are rebuilt only when daylight falls into a
 * different quantised step or the buffer has become invalid. Clouds, weather and rain ticking
 * hooks return true, so nothing is drawn or ticked for them.
 */
package net.solvolin.yetrealm.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.IDimensionSpecialEffectsExtension;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class AncientDimensionEffects extends DimensionSpecialEffects implements IDimensionSpecialEffectsExtension
{
	public static final ResourceLocation EFFECTS_ID = ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_sky");
	private static final float BACKDROP_RADIUS = 216.0f;
	private static final int SKY_LAT_STEPS = 18;
	private static final int SKY_LON_STEPS = 36;
	/**
	 * Daylight is quantised into 1/64 steps so the sphere colours are rebuilt only when the step
	 * changes, not on every frame.
	 */
	private static final int DAYLIGHT_CACHE_STEPS = 64;
	private static final double TWO_PI = Math.PI * 2.0;

	private static VertexBuffer backdropBuffer;
	/**
	 * -1 matches no real step, so the first getBackdropBuffer call always builds the buffer.
	 */
	private static int backdropDaylightStep = -1;

	public AncientDimensionEffects()
	{
		// Passes a NaN cloud height, no ground, no vanilla sky type, no forced bright lightmap,
		// and constant ambient light.
		super(Float.NaN, false, SkyType.NONE, false, true);
	}

	@Override
	public Vec3 getBrightnessDependentFogColor(Vec3 color, float brightness)
	{
		// Scales each channel to roughly a third and adds a small cool offset. For example, red
		// 0.5 at brightness 1 gives 0.5 * 0.44 + 0.045 = 0.265.
		return new Vec3(
			color.x * (0.34 + brightness * 0.10) + 0.045,
			color.y * (0.31 + brightness * 0.095) + 0.038,
			color.z * (0.32 + brightness * 0.11) + 0.050
		);
	}

	@Override
	public boolean isFoggyAt(int x, int z)
	{
		return false;
	}

	@Override
	public boolean renderClouds(
		ClientLevel level,
		int ticks,
		float partialTick,
		PoseStack poseStack,
		double camX,
		double camY,
		double camZ,
		Matrix4f modelViewMatrix,
		Matrix4f projectionMatrix
	)
	{
		return true;
	}

	@Override
	public boolean renderSky(
		ClientLevel level,
		int ticks,
		float partialTick,
		Matrix4f modelViewMatrix,
		Camera camera,
		Matrix4f projectionMatrix,
		boolean isFoggy,
		Runnable setupFog
	)
	{
		// Daylight stays between 0.18 and 0.34, so the sky only shifts slightly between noon and
		// midnight.
		float daylight = daylight(level, partialTick);

		// Fog is set up before drawing so the backdrop is fogged. Culling is off because the
		// camera sits inside the spheres. Depth writes are off so the sky never hides anything
		// drawn after it.
		setupFog.run();
		RenderSystem.disableCull();
		RenderSystem.depthMask(false);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		drawBackdrop(modelViewMatrix, projectionMatrix, daylight);
		// Resets the shader colour and undoes each state change so later rendering starts from the
		// defaults.
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		RenderSystem.disableBlend();
		RenderSystem.enableCull();
		RenderSystem.depthMask(true);

		return true;
	}

	@Override
	public boolean renderSnowAndRain(
		ClientLevel level,
		int ticks,
		float partialTick,
		LightTexture lightTexture,
		double camX,
		double camY,
		double camZ
	)
	{
		return true;
	}

	@Override
	public boolean tickRain(ClientLevel level, int ticks, Camera camera)
	{
		return true;
	}

	@Override
	public void adjustLightmapColors(
		ClientLevel level,
		float partialTicks,
		float skyDarken,
		float blockLightRedFlicker,
		float skyLight,
		int pixelX,
		int pixelY,
		Vector3f colors
	)
	{
		// At skyLight 1 the channels are scaled by 0.76 and a warm lift of 0.06 red, about 0.034
		// green and 0.014 blue is added. At skyLight 0 the scale is 0.66 and the lift is 0.036.
		float grayScale = 0.66F + (skyLight * 0.10F);
		colors.mul(grayScale, grayScale * 0.99F, grayScale * 0.96F);
		float emberLift = 0.036F + (skyLight * 0.024F);
		colors.add(emberLift, emberLift * 0.56F, emberLift * 0.24F);
	}

	private static void drawBackdrop(Matrix4f modelViewMatrix, Matrix4f projectionMatrix, float daylight)
	{
		RenderSystem.setShader(GameRenderer::getPositionColorShader);
		ShaderInstance shader = RenderSystem.getShader();
		VertexBuffer buffer = getBackdropBuffer(daylight);

		buffer.bind();
		buffer.drawWithShader(modelViewMatrix, projectionMatrix, shader);
		VertexBuffer.unbind();
	}

	private static VertexBuffer getBackdropBuffer(float daylight)
	{
		// The step is floor(daylight * 64), so daylight 0.25 gives step 16. Because daylight()
		// stays in 0.18 to 0.34, the step stays between 11 and 21.
		int daylightStep = Mth.clamp(Mth.floor(daylight * DAYLIGHT_CACHE_STEPS), 0, DAYLIGHT_CACHE_STEPS);

		if (backdropBuffer == null || backdropBuffer.isInvalid() || backdropDaylightStep != daylightStep)
		{
			rebuildBackdropBuffer(daylightStep);
		}

		return backdropBuffer;
	}

	private static void rebuildBackdropBuffer(int daylightStep)
	{
		// Frees the old GPU buffer before a new one replaces it.
		if (backdropBuffer != null && !backdropBuffer.isInvalid())
		{
			backdropBuffer.close();
		}

		// Colours use the step's value rather than the live daylight, so one step always gives the
		// same buffer. Step 16 gives 0.25.
		float cachedDaylight = daylightStep / (float) DAYLIGHT_CACHE_STEPS;
		BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

		// The outer shell is fully opaque. Two smaller shells with lower alpha and weaker haze
		// follow, and with blending on each is layered over the one before. Each shell uses a
		// different skyTime, which only shifts the phase of its sine patterns.
		addSkyShell(buffer, BACKDROP_RADIUS, 255, 1.00f, 0.0f, cachedDaylight);
		addSkyShell(buffer, BACKDROP_RADIUS * 0.84f, 152, 0.74f, 21.0f, cachedDaylight);
		addSkyShell(buffer, BACKDROP_RADIUS * 0.70f, 88, 0.46f, 49.0f, cachedDaylight);

		VertexBuffer vertexBuffer = new VertexBuffer(VertexBuffer.Usage.STATIC);

		// The buffer must be bound before upload.
		vertexBuffer.bind();
		vertexBuffer.upload(buffer.buildOrThrow());
		VertexBuffer.unbind();
		backdropBuffer = vertexBuffer;
		backdropDaylightStep = daylightStep;
	}

	private static void addSkyShell(BufferBuilder buffer, float radius, int alpha, float hazeStrength, float skyTime, float daylight)
	{
		// Latitude runs from -π/2 to π/2 and longitude around 2π, both in 10° steps, which makes
		// 18 × 36 = 648 quads per shell.
		for (int latStep = 0; latStep < SKY_LAT_STEPS; ++latStep)
		{
			double lat0 = -Math.PI * 0.5 + Math.PI * latStep / SKY_LAT_STEPS;
			double lat1 = -Math.PI * 0.5 + Math.PI * (latStep + 1) / SKY_LAT_STEPS;

			for (int lonStep = 0; lonStep < SKY_LON_STEPS; ++lonStep)
			{
				double lon0 = TWO_PI * lonStep / SKY_LON_STEPS;
				double lon1 = TWO_PI * (lonStep + 1) / SKY_LON_STEPS;
				// Corners go lat0/lon0, lat0/lon1, lat1/lon1, lat1/lon0 so the four vertices form
				// one quad in QUADS mode.
				float x1 = (float) (Math.cos(lat0) * Math.cos(lon0) * radius);
				float y1 = (float) (Math.sin(lat0) * radius);
				float z1 = (float) (Math.cos(lat0) * Math.sin(lon0) * radius);
				float x2 = (float) (Math.cos(lat0) * Math.cos(lon1) * radius);
				float y2 = y1;
				float z2 = (float) (Math.cos(lat0) * Math.sin(lon1) * radius);
				float x3 = (float) (Math.cos(lat1) * Math.cos(lon1) * radius);
				float y3 = (float) (Math.sin(lat1) * radius);
				float z3 = (float) (Math.cos(lat1) * Math.sin(lon1) * radius);
				float x4 = (float) (Math.cos(lat1) * Math.cos(lon0) * radius);
				float y4 = y3;
				float z4 = (float) (Math.cos(lat1) * Math.sin(lon0) * radius);

				addSkyQuad(buffer, radius, hazeStrength, alpha, skyTime, daylight, x1, y1, z1, x2, y2, z2, x3, y3, z3, x4, y4, z4);
			}
		}
	}

	private static void addSkyQuad(BufferBuilder buffer, float radius, float hazeStrength, int alpha, float skyTime, float daylight,
		float x1, float y1, float z1,
		float x2, float y2, float z2,
		float x3, float y3, float z3,
		float x4, float y4, float z4)
	{
		addSkyVertex(buffer, x1, y1, z1, radius, hazeStrength, alpha, skyTime, daylight);
		addSkyVertex(buffer, x2, y2, z2, radius, hazeStrength, alpha, skyTime, daylight);
		addSkyVertex(buffer, x3, y3, z3, radius, hazeStrength, alpha, skyTime, daylight);
		addSkyVertex(buffer, x4, y4, z4, radius, hazeStrength, alpha, skyTime, daylight);
	}

	private static void addSkyVertex(BufferBuilder buffer, float x, float y, float z, float radius, float hazeStrength, int alpha, float skyTime, float daylight)
	{
		// yNorm maps height from [-radius, radius] to [0, 1], so 0.5 is the horizon. absY is 0 at
		// the horizon and 1 at the poles, which makes horizon peak at 1 there.
		float yNorm = (y / radius + 1.0F) * 0.5F;
		float absY = Math.abs(y) / radius;
		float azimuth = (float) Math.atan2(z, x);
		float horizon = 1.0F - absY;
		// Each band is a Gaussian on height. For example, bell(0.5, 0.5, 0.14) = 1 and bell(0.64,
		// 0.5, 0.14) = e^-1 ≈ 0.37.
		float horizonBand = bell(yNorm, 0.50F, 0.14F);
		float emberBand = bell(yNorm, 0.47F, 0.08F);
		float lowerAsh = bell(yNorm, 0.39F, 0.13F);
		float upperAsh = bell(yNorm, 0.70F, 0.24F);
		float highPatina = bell(yNorm, 0.78F, 0.20F);
		float lowerVerdigris = bell(yNorm, 0.30F, 0.16F);

		// Three sine waves over azimuth and height, remapped to 0..1, give the bands uneven
		// variation around the sky.
		float smoke = 0.5F + 0.5F * Mth.sin(azimuth * 1.2F + yNorm * 5.2F + skyTime * 0.0018F);
		float grain = 0.5F + 0.5F * Mth.sin(azimuth * 3.2F - yNorm * 7.1F - skyTime * 0.0014F);
		float fracture = 0.5F + 0.5F * Mth.sin(azimuth * 6.0F + yNorm * 13.0F + skyTime * 0.0009F);

		// Each field is clamped to 0..1, so the colour weights below add at most their own
		// coefficient.
		float sootField = Mth.clamp(lowerAsh * (0.40F + grain * 0.18F) + upperAsh * 0.18F + emberBand * 0.08F, 0.0F, 1.0F);
		float copperField = Mth.clamp(horizonBand * (0.76F + daylight * 0.24F) + emberBand * (0.42F + smoke * 0.12F), 0.0F, 1.0F);
		float rustField = Mth.clamp(lowerAsh * (0.36F + fracture * 0.22F) + emberBand * 0.26F, 0.0F, 1.0F);
		float patinaField = Mth.clamp(highPatina * (0.54F + smoke * 0.18F) + lowerVerdigris * (0.34F + grain * 0.12F), 0.0F, 1.0F);
		float skyLift = Mth.clamp(upperAsh * (0.40F + smoke * 0.12F) + horizonBand * 0.10F, 0.0F, 1.0F);

		// The base values and the horizon and daylight terms apply whatever the haze strength. At
		// the horizon with daylight 0.25, red gains 7 + 3 on top of 22 before the haze fields.
		int red = Mth.clamp((int) (
			22.0F +
			hazeStrength * (sootField * 24.0F + copperField * 88.0F + rustField * 42.0F + patinaField * 10.0F + skyLift * 12.0F) +
			horizon * 7.0F +
			daylight * 12.0F
		), 0, 255);
		int green = Mth.clamp((int) (
			24.0F +
			hazeStrength * (sootField * 22.0F + copperField * 60.0F + rustField * 22.0F + patinaField * 42.0F + skyLift * 18.0F) +
			horizon * 8.0F +
			daylight * 10.0F
		), 0, 255);
		int blue = Mth.clamp((int) (
			30.0F +
			hazeStrength * (sootField * 28.0F + copperField * 34.0F + rustField * 18.0F + patinaField * 58.0F + skyLift * 24.0F) +
			horizon * 9.0F +
			daylight * 12.0F
		), 0, 255);
		// On the outer shell this gives about 219 at the horizon: 255 × (0.66 + 0.15 + 0.06 ×
		// 0.87). At a pole it gives about 168, so the horizon is more opaque.
		int finalAlpha = Mth.clamp((int) (alpha * (0.66F + horizon * 0.15F + emberBand * 0.06F)), 0, 255);

		buffer.addVertex(x, y, z).setColor(red, green, blue, finalAlpha);
	}

	private static float daylight(ClientLevel level, float partialTick)
	{
		float timeOfDay = level.getTimeOfDay(partialTick);
		// Time of day 0.25 gives cos 0 = 1, so arc is 1 and the result is 0.34. Time of day 0.75
		// gives cos π = -1, so arc is 0 and the result is 0.18.
		float arc = Mth.cos((timeOfDay - 0.25F) * ((float) Math.PI * 2.0F)) * 0.5F + 0.5F;
		return 0.18F + (arc * 0.16F);
	}

	private static float bell(float value, float center, float width)
	{
		// Returns exp(-((value - center) / width)²): 1 at the centre, falling to e^-1 one width
		// away.
		float normalized = (value - center) / width;
		return (float) Math.exp(-(normalized * normalized));
	}
}
