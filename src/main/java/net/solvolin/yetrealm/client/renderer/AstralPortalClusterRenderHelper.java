/*
 * Draws an animated portal surface over a set of portal blocks, as two horizontal quads per block:
 * one just above the block's middle facing up and one just below facing down. The two public entry
 * points each pick a texture profile and hand off to renderWithProfile. That method picks the
 * current animation frame from the game time and maps each block's offset from a texture center
 * onto the image, so that one picture spreads across the whole cluster. It then emits each face
 * through renderPortalClusterFace and addVertex. Every quad goes into a single translucent buffer
 * and is drawn at full brightness.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public final class AstralPortalClusterRenderHelper {
    private static final ResourceLocation ASTRAL_PORTAL_CLUSTER_TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/block/astral_portal_cluster.png");
    private static final ResourceLocation BLACK_HOLE_PORTAL_CLUSTER_TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/block/black_hole_portal_cluster.png");
    /**
     * The texture is a vertical strip of 32 frames, each shown for 2 game ticks, so the animation
     * loops every 64 ticks.
     */
    private static final int PORTAL_CLUSTER_FRAMES = 32;
    private static final int PORTAL_CLUSTER_FRAME_TIME = 2;
    /**
     * The top face sits at 0.565 and the bottom at 0.435, 0.13 apart and straddling the block's
     * vertical middle.
     */
    private static final float PORTAL_CLUSTER_TOP_FACE_OFFSET = 0.565F;
    private static final float PORTAL_CLUSTER_BOTTOM_FACE_OFFSET = 0.435F;
    private static final int PORTAL_CLUSTER_TOP_COLOR = 0xE8FFFFFF;
    private static final int PORTAL_CLUSTER_BOTTOM_COLOR = 0xC8FFFFFF;
    /**
     * The block range of -11 to 12 gives a span of 23. A block at offset -11 therefore starts at u
     * = 0, and one at offset 11 ends at u = 12 - (-11) / 23 = 1.
     */
    private static final PortalTextureProfile ASTRAL_PROFILE = new PortalTextureProfile(
            ASTRAL_PORTAL_CLUSTER_TEXTURE,
            -11,
            12
    );
    /**
     * The range of -4 to 5 gives a span of 9, so this image covers a cluster 9 blocks wide around
     * the texture center.
     */
    private static final PortalTextureProfile BLACK_HOLE_PROFILE = new PortalTextureProfile(
            BLACK_HOLE_PORTAL_CLUSTER_TEXTURE,
            -4,
            5
    );

    private AstralPortalClusterRenderHelper() {
    }

    public static void render(PoseStack poseStack, MultiBufferSource bufferSource, Iterable<BlockPos> portalPositions, BlockPos renderOrigin, BlockPos textureCenter, long gameTime) {
        renderWithProfile(ASTRAL_PROFILE, poseStack, bufferSource, portalPositions, renderOrigin, textureCenter, gameTime);
    }

    public static void renderBlackHole(PoseStack poseStack, MultiBufferSource bufferSource, Iterable<BlockPos> portalPositions, BlockPos renderOrigin, BlockPos textureCenter, long gameTime) {
        renderWithProfile(BLACK_HOLE_PROFILE, poseStack, bufferSource, portalPositions, renderOrigin, textureCenter, gameTime);
    }

    private static void renderWithProfile(PortalTextureProfile profile, PoseStack poseStack, MultiBufferSource bufferSource, Iterable<BlockPos> portalPositions, BlockPos renderOrigin, BlockPos textureCenter, long gameTime) {
        // For example, gameTime 130 gives 130 / 2 = 65, and 65 % 32 = 1, so frame 1 starts at v =
        // 1/32.
        int frame = (int) (Math.floorDiv(gameTime, PORTAL_CLUSTER_FRAME_TIME) % PORTAL_CLUSTER_FRAMES);
        float frameMinV = frame / (float) PORTAL_CLUSTER_FRAMES;
        float frameScaleV = 1.0F / PORTAL_CLUSTER_FRAMES;
        // The buffer is fetched once, and every quad of every position in the loop is written into
        // it.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(profile.texture()));
        PoseStack.Pose pose = poseStack.last();

        for (BlockPos portalPos : portalPositions) {
            // Vertex positions are relative to renderOrigin, so the caller's pose must already be
            // placed at that block.
            float x0 = portalPos.getX() - renderOrigin.getX();
            float x1 = x0 + 1.0F;
            float z0 = portalPos.getZ() - renderOrigin.getZ();
            float z1 = z0 + 1.0F;
            float blockY = portalPos.getY() - renderOrigin.getY();

            // Texture offsets are measured from textureCenter rather than renderOrigin, so
            // neighbouring blocks take neighbouring slices of the image wherever the drawing
            // origin is.
            float textureX0 = portalPos.getX() - textureCenter.getX();
            float textureX1 = textureX0 + 1.0F;
            float textureZ0 = portalPos.getZ() - textureCenter.getZ();
            float textureZ1 = textureZ0 + 1.0F;

            float u0 = clusterTextureCoord(profile, textureX0);
            float u1 = clusterTextureCoord(profile, textureX1);
            // The 0 to 1 cluster coordinate is squeezed into the 1/32 band of the current frame.
            // At frame 1 with a coordinate of 0.5, v is 1/32 + 0.5/32 = 0.046875.
            float v0 = frameMinV + clusterTextureCoord(profile, textureZ0) * frameScaleV;
            float v1 = frameMinV + clusterTextureCoord(profile, textureZ1) * frameScaleV;

            renderPortalClusterFace(consumer, pose, x0, x1, blockY + PORTAL_CLUSTER_TOP_FACE_OFFSET, z0, z1, u0, u1, v0, v1, PORTAL_CLUSTER_TOP_COLOR, true);
            renderPortalClusterFace(consumer, pose, x0, x1, blockY + PORTAL_CLUSTER_BOTTOM_FACE_OFFSET, z0, z1, u0, u1, v0, v1, PORTAL_CLUSTER_BOTTOM_COLOR, false);
        }
    }

    /**
     * Turns a block offset into a 0 to 1 texture coordinate across the profile's range, for
     * example (0 - (-4)) / 9 ≈ 0.444 for the black hole profile. Offsets outside the range give
     * values below 0 or above 1.
     */
    private static float clusterTextureCoord(PortalTextureProfile profile, float blockCoord) {
        return (blockCoord - profile.minBlock()) / profile.span();
    }

    /**
     * The bottom face lists its corners in the reverse order of the top face and uses a downward
     * normal, so each quad's front side faces the direction its normal points.
     */
    private static void renderPortalClusterFace(VertexConsumer consumer, PoseStack.Pose pose, float x0, float x1, float y, float z0, float z1, float u0, float u1, float v0, float v1, int color, boolean topFace) {
        if (topFace) {
            addVertex(consumer, pose, x0, y, z0, u0, v0, color, 0.0F, 1.0F, 0.0F);
            addVertex(consumer, pose, x0, y, z1, u0, v1, color, 0.0F, 1.0F, 0.0F);
            addVertex(consumer, pose, x1, y, z1, u1, v1, color, 0.0F, 1.0F, 0.0F);
            addVertex(consumer, pose, x1, y, z0, u1, v0, color, 0.0F, 1.0F, 0.0F);
            return;
        }

        addVertex(consumer, pose, x1, y, z0, u1, v0, color, 0.0F, -1.0F, 0.0F);
        addVertex(consumer, pose, x1, y, z1, u1, v1, color, 0.0F, -1.0F, 0.0F);
        addVertex(consumer, pose, x0, y, z1, u0, v1, color, 0.0F, -1.0F, 0.0F);
        addVertex(consumer, pose, x0, y, z0, u0, v0, color, 0.0F, -1.0F, 0.0F);
    }

    /**
     * Unpacks an ARGB int into channels. For example, 0xE8FFFFFF gives alpha 232 and full white.
     * The light value 0x00F000F0 is the packed maximum of block and sky light, so the quads ignore
     * world lighting.
     */
    public static void addVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u, float v, int color, float normalX, float normalY, float normalZ) {
        int alpha = (color >> 24) & 0xFF;
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        consumer.addVertex(pose, x, y, z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0x00F000F0)
                .setNormal(pose, normalX, normalY, normalZ);
    }

    /**
     * Pairs a texture with the block range its width covers. span is maxBlock - minBlock, which is
     * the divisor in clusterTextureCoord.
     */
    private record PortalTextureProfile(ResourceLocation texture, int minBlock, int maxBlock) {
        private float span() {
            return maxBlock - minBlock;
        }
    }
}
