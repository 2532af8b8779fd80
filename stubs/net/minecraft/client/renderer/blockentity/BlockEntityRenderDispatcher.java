// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

/** Holds the renderer of each block entity type (built on first use, after they were registered) and draws block entities. */
public class BlockEntityRenderDispatcher {
    @Nullable private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers;
    private Camera camera = new Camera();

    /** The camera of the frame about to be drawn. */
    public void prepare(Camera camera) { this.camera = camera; }

    @Nullable
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        if (renderers == null) renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(this, Minecraft.getInstance().getEntityModels()));
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }

    /**
     * Draws a block entity that has a renderer, stands in a level on a block its type belongs to and is near enough for
     * its renderer: moved to its offset from the camera, in the light at its position.
     */
    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        if (renderer == null || !blockEntity.hasLevel() || !blockEntity.getType().isValid(blockEntity.getBlockState())) return;
        Vec3 cam = camera.getPosition();
        if (!renderer.shouldRender(blockEntity, cam)) return;
        BlockPos pos = blockEntity.getBlockPos();
        poseStack.pushPose();
        poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
        renderer.render(blockEntity, partialTick, poseStack, buffers, LevelRenderer.getLightColor(blockEntity.getLevel(), pos), OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
