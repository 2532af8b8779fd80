/*
 * Keeps the latest overlay snapshot for one dimension and draws it in the world. applySnapshot
 * replaces the stored list, and clearIfNoLevel empties it once there is no level or player.
 * render, at the after-particles stage, draws each structure's box as a fill, outline, corner
 * pillars and corner cubes, then its regions in their dye colours. Boxes outside the frustum or
 * the distance limit are skipped, and the filled and line batches are flushed at the end.
 */
package net.solvolin.yetrealm.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.solvolin.yetrealm.network.packet.PacketSyncEditableStructureOverlays;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.debug.DebugRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public final class EditableStructureOverlayClient
{
	/**
	 * Splits into about 0.498 red, 0.918 green and 1.0 blue.
	 */
	private static final int STRUCTURE_COLOR = 0x7FEAFF;

	private static ResourceLocation dimensionId;
	/**
	 * Starts empty, so render returns early until a snapshot arrives.
	 */
	private static List<PacketSyncEditableStructureOverlays.StructureOverlay> overlays = List.of();

	private EditableStructureOverlayClient()
	{
	}

	public static void applySnapshot(ResourceLocation snapshotDimension, List<PacketSyncEditableStructureOverlays.StructureOverlay> snapshotOverlays)
	{
		dimensionId = snapshotDimension;
		// Copies the list so later changes to the caller's list do not affect what is drawn.
		overlays = List.copyOf(snapshotOverlays);
	}

	public static void clearIfNoLevel()
	{
		Minecraft minecraft = Minecraft.getInstance();

		if (minecraft.level == null || minecraft.player == null)
		{
			dimensionId = null;
			overlays = List.of();
		}
	}

	public static void render(RenderLevelStageEvent event)
	{
		// Drawing happens at a single stage, so each overlay is drawn once per frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || overlays.isEmpty())
		{
			return;
		}

		Minecraft minecraft = Minecraft.getInstance();

		// The snapshot belongs to one dimension, so nothing is drawn while the player is in
		// another.
		if (minecraft.level == null || dimensionId == null || !minecraft.level.dimension().location().equals(dimensionId))
		{
			return;
		}

		Vec3 cameraPos = event.getCamera().getPosition();
		// Render distance in chunks × 16 blocks plus a 96-block margin. For example, 12 chunks
		// gives 288 blocks.
		double maxRenderDistance = minecraft.options.getEffectiveRenderDistance() * 16.0D + 96.0D;
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();

		poseStack.pushPose();
		// Vertices are emitted with world coordinates, so translating by the negative camera
		// position places them relative to the camera.
		poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);

		for (PacketSyncEditableStructureOverlays.StructureOverlay overlay : overlays)
		{
			AABB structureBox = toAabb(overlay.bounds());

			// A structure that fails the check also skips all of its regions, even ones that would
			// pass.
			if (!shouldRender(event, structureBox, cameraPos, maxRenderDistance))
			{
				continue;
			}

			renderStructureBounds(poseStack, bufferSource, structureBox);

			for (PacketSyncEditableStructureOverlays.RegionOverlay region : overlay.regions())
			{
				AABB regionBox = toAabb(region.bounds());

				if (shouldRender(event, regionBox, cameraPos, maxRenderDistance))
				{
					renderRegionBounds(poseStack, bufferSource, region.color(), regionBox);
				}
			}
		}

		poseStack.popPose();
		// Flushes the filled-box and line batches so the overlays appear in this frame.
		bufferSource.endBatch(RenderType.debugFilledBox());
		bufferSource.endBatch(RenderType.lines());
	}

	private static boolean shouldRender(RenderLevelStageEvent event, AABB box, Vec3 cameraPos, double maxRenderDistance)
	{
		// Compares against the squared limit, which avoids a square root.
		return event.getFrustum().isVisible(box) && box.distanceToSqr(cameraPos) <= maxRenderDistance * maxRenderDistance;
	}

	private static void renderStructureBounds(PoseStack poseStack, MultiBufferSource bufferSource, AABB box)
	{
		float[] base = rgb(STRUCTURE_COLOR);

		DebugRenderer.renderFilledBox(poseStack, bufferSource, box,
				base[0], base[1], base[2], 0.08F);

		// The outline is inflated slightly off the filled faces. Regions use 0.02 instead of 0.01,
		// keeping their lines apart from a structure line on the same face.
		LevelRenderer.renderLineBox(poseStack, bufferSource.getBuffer(RenderType.lines()), box.inflate(0.01D),
				base[0], base[1], base[2], 0.95F);

		renderCornerPillars(poseStack, bufferSource, box, base[0], base[1], base[2], 0.20F);
		renderCornerCubes(poseStack, bufferSource, box, base[0], base[1], base[2], 0.32F);
	}

	private static void renderRegionBounds(PoseStack poseStack, MultiBufferSource bufferSource, DyeColor color, AABB box)
	{
		int rgb = color.getTextureDiffuseColor();
		float[] components = rgb(rgb);

		DebugRenderer.renderFilledBox(poseStack, bufferSource, box,
				components[0], components[1], components[2], 0.12F);

		LevelRenderer.renderLineBox(poseStack, bufferSource.getBuffer(RenderType.lines()), box.inflate(0.02D),
				components[0], components[1], components[2], 1.0F);

		renderCornerCubes(poseStack, bufferSource, box, components[0], components[1], components[2], 0.36F);
	}

	private static void renderCornerPillars(PoseStack poseStack, MultiBufferSource bufferSource, AABB box, float red, float green, float blue, float alpha)
	{
		double thickness = 0.18D;

		// Pillars on the max sides start one thickness in, so all four stay inside the box.
		renderPillar(poseStack, bufferSource, box.minX, box.minZ, box.minY, box.maxY, thickness, red, green, blue, alpha);
		renderPillar(poseStack, bufferSource, box.minX, box.maxZ - thickness, box.minY, box.maxY, thickness, red, green, blue, alpha);
		renderPillar(poseStack, bufferSource, box.maxX - thickness, box.minZ, box.minY, box.maxY, thickness, red, green, blue, alpha);
		renderPillar(poseStack, bufferSource, box.maxX - thickness, box.maxZ - thickness, box.minY, box.maxY, thickness, red, green, blue, alpha);
	}

	private static void renderPillar(PoseStack poseStack, MultiBufferSource bufferSource, double minX, double minZ, double minY, double maxY, double thickness, float red, float green, float blue, float alpha)
	{
		DebugRenderer.renderFilledBox(poseStack, bufferSource, new AABB(minX, minY, minZ, minX + thickness, maxY, minZ + thickness), red, green, blue, alpha);
	}

	private static void renderCornerCubes(PoseStack poseStack, MultiBufferSource bufferSource, AABB box, float red, float green, float blue, float alpha)
	{
		double size = 0.35D;

		// The eight cubes sit at the box corners, offset by their size on each max side so they
		// stay inside.
		renderCornerCube(poseStack, bufferSource, box.minX, box.minY, box.minZ, size, red, green, blue, alpha);
		renderCornerCube(poseStack, bufferSource, box.minX, box.minY, box.maxZ - size, size, red, green, blue, alpha);
		renderCornerCube(poseStack, bufferSource, box.maxX - size, box.minY, box.minZ, size, red, green, blue, alpha);
		renderCornerCube(poseStack, bufferSource, box.maxX - size, box.minY, box.maxZ - size, size, red, green, blue, alpha);
		renderCornerCube(poseStack, bufferSource, box.minX, box.maxY - size, box.minZ, size, red, green, blue, alpha);
		renderCornerCube(poseStack, bufferSource, box.minX, box.maxY - size, box.maxZ - size, size, red, green, blue, alpha);
		renderCornerCube(poseStack, bufferSource, box.maxX - size, box.maxY - size, box.minZ, size, red, green, blue, alpha);
		renderCornerCube(poseStack, bufferSource, box.maxX - size, box.maxY - size, box.maxZ - size, size, red, green, blue, alpha);
	}

	private static void renderCornerCube(PoseStack poseStack, MultiBufferSource bufferSource, double minX, double minY, double minZ, double size, float red, float green, float blue, float alpha)
	{
		DebugRenderer.renderFilledBox(poseStack, bufferSource, new AABB(minX, minY, minZ, minX + size, minY + size, minZ + size), red, green, blue, alpha);
	}

	private static float[] rgb(int color)
	{
		// Splits packed 0xRRGGBB into 0..1 floats. For example, 0x7F in the red byte gives 127 /
		// 255 ≈ 0.498.
		return new float[]
				{
						((color >> 16) & 0xFF) / 255.0F,
						((color >> 8) & 0xFF) / 255.0F,
						(color & 0xFF) / 255.0F
				};
	}

	private static AABB toAabb(PacketSyncEditableStructureOverlays.BoxData box)
	{
		// Block bounds are inclusive, so one is added to each max to cover the whole last block.
		// For example, minX 0 and maxX 2 span 0 to 3, which is three blocks.
		return new AABB(box.minX(), box.minY(), box.minZ(), box.maxX() + 1.0D, box.maxY() + 1.0D, box.maxZ() + 1.0D);
	}
}
