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

/**
 * Sky effects for the astral dimension: open space with no sun cycle, clouds or weather. A dark
 * backdrop sphere and a fixed star field are baked once into one static vertex buffer.
 */
public class AstralDimensionEffects extends DimensionSpecialEffects implements IDimensionSpecialEffectsExtension
{
	public static final ResourceLocation EFFECTS_ID = ResourceLocation.fromNamespaceAndPath("yetrealm", "astral_sky");
	private static final float BACKDROP_RADIUS = 216.0f;
	private static final float STAR_RADIUS = 200.0f;
	private static final int SKY_LAT_STEPS = 12;
	private static final int SKY_LON_STEPS = 24;
	private static final int STAR_COUNT = 1500;
	/**
	 * Fixed seed so every client sees the same star field.
	 */
	private static final long STAR_SEED = 0x5A7A15L;
	private static final double TWO_PI = Math.PI * 2.0;

	private static VertexBuffer skyBuffer;

	public AstralDimensionEffects()
	{
		// A NaN cloud level and SkyType.NONE stop vanilla from drawing clouds and its sky; renderSky
		// draws the sky instead.
		super(Float.NaN, false, SkyType.NONE, false, false);
	}

	@Override
	public Vec3 getBrightnessDependentFogColor(Vec3 color, float brightness)
	{
		// Space fog stays close to black with a faint violet tint, whatever the time of day.
		return new Vec3(
			color.x * 0.12 + 0.020,
			color.y * 0.10 + 0.015,
			color.z * 0.16 + 0.045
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
		// There are no clouds in space.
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
		// Same render state handling as the ancient sky: no depth writes, no culling from inside
		// the sphere, and everything restored after the draw.
		setupFog.run();
		RenderSystem.disableCull();
		RenderSystem.depthMask(false);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		drawSky(modelViewMatrix, projectionMatrix);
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
		// No weather is drawn or ticked in space.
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
		// A cool, slightly dimmed light with a small blue lift, so unlit areas are not pure black.
		colors.mul(0.82F, 0.84F, 0.92F);
		colors.add(0.012F, 0.014F, 0.032F);
	}

	private static void drawSky(Matrix4f modelViewMatrix, Matrix4f projectionMatrix)
	{
		RenderSystem.setShader(GameRenderer::getPositionColorShader);
		ShaderInstance shader = RenderSystem.getShader();
		VertexBuffer buffer = getSkyBuffer();

		buffer.bind();
		buffer.drawWithShader(modelViewMatrix, projectionMatrix, shader);
		VertexBuffer.unbind();
	}

	/**
	 * The sky never changes, so the buffer is built once and rebuilt only if it was invalidated.
	 */
	private static VertexBuffer getSkyBuffer()
	{
		if (skyBuffer == null || skyBuffer.isInvalid())
		{
			BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
			addBackdrop(builder);
			addStars(builder);

			VertexBuffer vertexBuffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
			vertexBuffer.bind();
			vertexBuffer.upload(builder.buildOrThrow());
			VertexBuffer.unbind();
			skyBuffer = vertexBuffer;
		}
		return skyBuffer;
	}

	private static void addBackdrop(BufferBuilder buffer)
	{
		for (int latStep = 0; latStep < SKY_LAT_STEPS; ++latStep)
		{
			double lat0 = -Math.PI * 0.5 + Math.PI * latStep / SKY_LAT_STEPS;
			double lat1 = -Math.PI * 0.5 + Math.PI * (latStep + 1) / SKY_LAT_STEPS;

			for (int lonStep = 0; lonStep < SKY_LON_STEPS; ++lonStep)
			{
				double lon0 = TWO_PI * lonStep / SKY_LON_STEPS;
				double lon1 = TWO_PI * (lonStep + 1) / SKY_LON_STEPS;
				// Corner order (lat0,lon0), (lat0,lon1), (lat1,lon1), (lat1,lon0), as in the ancient
				// sky, keeps the winding consistent.
				addBackdropVertex(buffer, lat0, lon0);
				addBackdropVertex(buffer, lat0, lon1);
				addBackdropVertex(buffer, lat1, lon1);
				addBackdropVertex(buffer, lat1, lon0);
			}
		}
	}

	private static void addBackdropVertex(BufferBuilder buffer, double lat, double lon)
	{
		float x = (float) (Math.cos(lat) * Math.cos(lon) * BACKDROP_RADIUS);
		float y = (float) (Math.sin(lat) * BACKDROP_RADIUS);
		float z = (float) (Math.cos(lat) * Math.sin(lon) * BACKDROP_RADIUS);
		// A faint violet band across the horizon fades to near black at the poles.
		float band = (float) Math.exp(-(lat * lat) / 0.18);
		int red = Mth.clamp((int) (4.0F + band * 18.0F), 0, 255);
		int green = Mth.clamp((int) (3.0F + band * 8.0F), 0, 255);
		int blue = Mth.clamp((int) (10.0F + band * 30.0F), 0, 255);
		buffer.addVertex(x, y, z).setColor(red, green, blue, 255);
	}

	private static void addStars(BufferBuilder buffer)
	{
		java.util.Random random = new java.util.Random(STAR_SEED);
		for (int i = 0; i < STAR_COUNT; ++i)
		{
			// A uniformly random direction: z uniform in -1..1 and an angle around the axis.
			double dirZ = random.nextDouble() * 2.0 - 1.0;
			double angle = random.nextDouble() * TWO_PI;
			double ring = Math.sqrt(1.0 - dirZ * dirZ);
			Vector3f direction = new Vector3f((float) (ring * Math.cos(angle)), (float) (ring * Math.sin(angle)), (float) dirZ);
			float size = 0.25F + random.nextFloat() * 0.55F;
			int brightness = 150 + random.nextInt(106);
			// About one star in eight is tinted warm or cold.
			int tint = random.nextInt(8);
			int red = tint == 0 ? brightness : (int) (brightness * 0.86F);
			int blue = tint == 1 ? brightness : (int) (brightness * 0.90F);
			int green = (int) (brightness * 0.88F);
			addStarQuad(buffer, direction, size, red, green, blue);
		}
	}

	private static void addStarQuad(BufferBuilder buffer, Vector3f direction, float size, int red, int green, int blue)
	{
		Vector3f center = new Vector3f(direction).mul(STAR_RADIUS);
		// Two axes perpendicular to the view direction span the small square facing the camera.
		Vector3f helper = Math.abs(direction.y()) < 0.99F ? new Vector3f(0.0F, 1.0F, 0.0F) : new Vector3f(1.0F, 0.0F, 0.0F);
		Vector3f right = new Vector3f(direction).cross(helper).normalize().mul(size);
		Vector3f up = new Vector3f(direction).cross(right).normalize().mul(size);
		addStarVertex(buffer, center, right, up, -1.0F, -1.0F, red, green, blue);
		addStarVertex(buffer, center, right, up, 1.0F, -1.0F, red, green, blue);
		addStarVertex(buffer, center, right, up, 1.0F, 1.0F, red, green, blue);
		addStarVertex(buffer, center, right, up, -1.0F, 1.0F, red, green, blue);
	}

	private static void addStarVertex(BufferBuilder buffer, Vector3f center, Vector3f right, Vector3f up, float rightSign, float upSign, int red, int green, int blue)
	{
		buffer.addVertex(
			center.x() + right.x() * rightSign + up.x() * upSign,
			center.y() + right.y() * rightSign + up.y() * upSign,
			center.z() + right.z() * rightSign + up.z() * upSign
		).setColor(red, green, blue, 255);
	}
}
