/*
 * Block entity renderer for the cosmic cube. It builds an animation time from the level's game
 * time plus the partial tick and moves the pose to a point inside the block. The drawing itself is
 * left to CosmicCubeRenderHelper.renderCentered. The culling overrides skip off-screen rendering,
 * limit drawing to the view distance from the block center, and widen the bounding box so the cube
 * is not culled while it is still visible.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.solvolin.yetrealm.block.entity.custom.CosmicCubeBlockEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CosmicCubeBlockEntityRenderer implements BlockEntityRenderer<CosmicCubeBlockEntity> {

    public CosmicCubeBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(CosmicCubeBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Without a level there is no game time to animate from, so nothing is drawn.
        if (blockEntity.getLevel() == null) {
            return;
        }

        // Adding partialTick keeps the animation smooth between ticks. The tick count is wrapped at
        // one day so the float keeps the partial tick.
        float time = Math.floorMod(blockEntity.getLevel().getGameTime(), 24000L) + partialTick;
        poseStack.pushPose();
        // renderCentered is called with the origin moved to this point, which is 0.06 past the
        // block center in x and 0.04 above it in y.
        poseStack.translate(0.56F, 0.54F, 0.5F);
        CosmicCubeRenderHelper.renderCentered(poseStack, bufferSource, time, packedLight);
        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(CosmicCubeBlockEntity blockEntity) {
        return false;
    }

    @Override
    public boolean shouldRender(CosmicCubeBlockEntity blockEntity, Vec3 cameraPos) {
        // The distance is measured from the block's center to the camera and compared against the
        // renderer's view distance.
        return Vec3.atCenterOf(blockEntity.getBlockPos()).closerThan(cameraPos, this.getViewDistance());
    }

    @Override
    public AABB getRenderBoundingBox(CosmicCubeBlockEntity blockEntity) {
        // The box grows by 1.35 on each horizontal side and 1.15 vertically, to 3.7 × 3.3 × 3.7
        // blocks.
        return new AABB(blockEntity.getBlockPos()).inflate(1.35D, 1.15D, 1.35D);
    }
}
