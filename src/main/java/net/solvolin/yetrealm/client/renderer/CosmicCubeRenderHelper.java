package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws the cosmic cube around the current origin: a solid core cube, a translucent shell that
 * turns the other way, and a slowly tumbling outer frame. Shared by the block entity renderer
 * and the item renderer, which each move the origin first.
 */
public final class CosmicCubeRenderHelper {
    private static final ResourceLocation CORE_TEXTURE = ResourceLocation.withDefaultNamespace("textures/block/command_block_side.png");
    private static final ResourceLocation SHELL_TEXTURE = ResourceLocation.withDefaultNamespace("textures/misc/enchanted_item_glint.png");
    private static final float CORE_HALF_SIZE = 0.22F;
    private static final float SHELL_HALF_SIZE = 0.34F;
    // The frame reaches 0.5 * sqrt(3) ≈ 0.87 blocks at its corners while it tumbles, inside the
    // block entity renderer's 1.35 inflation.
    private static final float FRAME_HALF_SIZE = 0.5F;
    private static final int CORE_COLOR = 0xFFB48CFF;
    private static final int SHELL_COLOR = 0x8066C8FF;
    private static final int FRAME_COLOR = 0x50FFFFFF;

    private CosmicCubeRenderHelper() {
    }

    /**
     * time is in ticks (game time plus partial tick); the core bobs and spins with it.
     */
    public static void renderCentered(PoseStack poseStack, MultiBufferSource bufferSource, float time, int packedLight) {
        float bob = Mth.sin(time * 0.08F) * 0.04F;
        // The core glows, so it is drawn full-bright whatever the packed light.
        int coreLight = LightTexture.FULL_BRIGHT;

        poseStack.pushPose();
        poseStack.translate(0.0F, bob, 0.0F);

        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(time * 2.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(35.264F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(45.0F));
        renderCube(poseStack, bufferSource.getBuffer(RenderType.entityTranslucentEmissive(CORE_TEXTURE)), CORE_HALF_SIZE, CORE_COLOR, coreLight);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(-time * 1.2F));
        renderCube(poseStack, bufferSource.getBuffer(RenderType.entityTranslucent(SHELL_TEXTURE)), SHELL_HALF_SIZE, SHELL_COLOR, packedLight);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.mulPose(Axis.XP.rotationDegrees(time * 0.5F));
        poseStack.mulPose(Axis.YP.rotationDegrees(time * 0.7F));
        renderCube(poseStack, bufferSource.getBuffer(RenderType.entityTranslucent(SHELL_TEXTURE)), FRAME_HALF_SIZE, FRAME_COLOR, packedLight);
        poseStack.popPose();

        poseStack.popPose();
    }

    /**
     * Six outward faces of a cube centred on the origin.
     */
    private static void renderCube(PoseStack poseStack, VertexConsumer consumer, float h, int color, int light) {
        PoseStack.Pose pose = poseStack.last();
        // Each face: normal, then four corners in counter-clockwise order seen from outside.
        float[][][] faces = {
                {{0, 1, 0}, {-h, h, -h}, {-h, h, h}, {h, h, h}, {h, h, -h}},
                {{0, -1, 0}, {-h, -h, h}, {-h, -h, -h}, {h, -h, -h}, {h, -h, h}},
                {{0, 0, -1}, {h, -h, -h}, {-h, -h, -h}, {-h, h, -h}, {h, h, -h}},
                {{0, 0, 1}, {-h, -h, h}, {h, -h, h}, {h, h, h}, {-h, h, h}},
                {{-1, 0, 0}, {-h, -h, -h}, {-h, -h, h}, {-h, h, h}, {-h, h, -h}},
                {{1, 0, 0}, {h, -h, h}, {h, -h, -h}, {h, h, -h}, {h, h, h}}
        };
        float[][] uvs = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        for (float[][] face : faces) {
            float[] normal = face[0];
            for (int i = 0; i < 4; i++) {
                float[] corner = face[i + 1];
                consumer.addVertex(pose, corner[0], corner[1], corner[2])
                        .setColor(color)
                        .setUv(uvs[i][0], uvs[i][1])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(pose, normal[0], normal[1], normal[2]);
            }
        }
    }
}
