/*
 * Draws the astral beacon's effects each frame in four passes: a tall beam whose colour flows
 * through the block entity's beam colours, a pulsing translucent shell around the block, four
 * spinning rainbow rings, and a portal cluster laid out from the beacon's position by
 * AstralPortalShapeUtil. render computes one wrapped float time and passes it to the first three
 * passes, while the cluster pass gets the raw game time. Each of the first three passes pushes its
 * own pose and pops it before returning, so each starts from the block's local origin. Visibility
 * is decided by horizontal distance only, so the beam stays drawn from any camera height.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.solvolin.yetrealm.block.entity.custom.AstralBeaconBlockEntity;
import net.solvolin.yetrealm.util.AstralPortalShapeUtil;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class AstralBeaconBlockEntityRenderer implements BlockEntityRenderer<AstralBeaconBlockEntity> {
    /**
     * The core and glow use the vanilla beacon beam texture. The overlay texture is used by the
     * shell and the rings through energySwirl render types, whose two offsets scroll it with time.
     */
    private static final ResourceLocation BEAM_TEXTURE = BeaconRenderer.BEAM_LOCATION;
    private static final ResourceLocation OVERLAY_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "textures/block/astral_beacon_overlay.png"
    );

    /**
     * The beam is cut into 4-block segments, and each segment gets its own end colours, so colour
     * changes along the beam as a chain of 4-block linear gradients.
     */
    private static final int BEAM_COLOR_SEGMENT_HEIGHT = 4;
    /**
     * The colour cycle repeats every 32 blocks of height and slides upward by 0.18 blocks per
     * tick. Since 24000 × 0.18 = 4320 = 135 × 32, the daily wrap of time in render lands on a
     * whole number of cycles and causes no colour jump.
     */
    private static final float BEAM_COLOR_REPEAT_HEIGHT = 32.0F;
    private static final float BEAM_COLOR_FLOW_SPEED = 0.18F;

    /**
     * Half-widths, in blocks from the block's centre, of the core diamond and the glow square.
     */
    private static final float CORE_BEAM_RADIUS = 0.2F;
    private static final float GLOW_BEAM_RADIUS = 0.32F;
    /**
     * Quads around each ring. Each quad is one flat colour, so a higher count gives a smoother hue
     * circle.
     */
    private static final int RING_SEGMENTS = 48;

    public AstralBeaconBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            AstralBeaconBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        // Without a level there is no game time to animate from, so nothing is drawn.
        if (blockEntity.getLevel() == null) {
            return;
        }

        long gameTime = blockEntity.getLevel().getGameTime();
        // This list may be empty, in which case prismaticBeamColor falls back to white.
        List<Integer> colors = blockEntity.getBeamColors();
        // Adding partialTick gives smooth motion between ticks. The tick count is wrapped at one
        // day so the float keeps the partial tick. The texture pass below uses integer gameTime
        // to wrap cleanly.
        float time = Math.floorMod(gameTime, 24000L) + partialTick;

        renderPrismaticBeam(poseStack, bufferSource, colors, gameTime, time);
        renderAuraShell(poseStack, bufferSource, time);
        renderStarRings(poseStack, bufferSource, time);
        // The cluster pass gets the raw gameTime, not the wrapped float time used by the other
        // three passes.
        renderAstralPortalCluster(blockEntity, poseStack, bufferSource, gameTime);
    }

    // 与 BeaconRenderer 相同的内核光束与外层光晕，颜色按高度和时间在信标颜色列表间流动。
    private static void renderPrismaticBeam(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            List<Integer> colors,
            long gameTime,
            float time
    ) {
        // Moving to the block's horizontal centre makes the radius constants half-widths. This
        // outer push is popped at the very end, so the glow part shares this translation but not
        // the core's rotation.
        poseStack.pushPose();
        poseStack.translate(0.5D, 0.0D, 0.5D);
        // textureTime cycles every 40 ticks, and frac(time) is the partial tick. Example: gameTime
        // 41 with partialTick 0.5 gives textureTime 1.5.
        float textureTime = Math.floorMod(gameTime, 40) + Mth.frac(time);
        float textureShiftSource = -textureTime;
        // textureShift is a V offset in [0, 1) that scrolls the texture along the beam. It is 0 at
        // textureTime 0 and at 40, so the 40-tick wrap is seamless. Example: textureTime 2.5 gives
        // frac(-0.5 - floor(-0.25)) = frac(0.5) = 0.5.
        float textureShift = Mth.frac(textureShiftSource * 0.2F - Mth.floor(textureShiftSource * 0.1F));

        poseStack.pushPose();
        // At 2.25 degrees per tick the core turns 90 degrees per 40-tick cycle. The diamond looks
        // the same after a quarter turn, so the wrap back to zero cannot be seen.
        poseStack.mulPose(Axis.YP.rotationDegrees(textureTime * 2.25F - 45.0F));
        // Core part: opaque alpha 255, non-translucent render type, 1024 blocks tall from the
        // block's base, with V advancing 2.5 per block. Its corners (0, 0.2), (0.2, 0), (-0.2, 0)
        // and (0, -0.2) form a diamond.
        renderPrismaticPart(
                poseStack.last(),
                bufferSource.getBuffer(RenderType.beaconBeam(BEAM_TEXTURE, false)),
                colors,
                0,
                1024,
                0.0F,
                CORE_BEAM_RADIUS,
                CORE_BEAM_RADIUS,
                0.0F,
                -CORE_BEAM_RADIUS,
                0.0F,
                0.0F,
                -CORE_BEAM_RADIUS,
                0.0F,
                1.0F,
                textureShift,
                2.5F,
                0xFF,
                time,
                0.0F
        );
        poseStack.popPose();

        // Glow part: an axis-aligned square wider than the core, drawn without the spin in the
        // translucent beacon render type at alpha 0x36. V advances 1 per block, and the colour
        // pattern is shifted 0.08 of a cycle (about 2.6 blocks) from the core's.
        renderPrismaticPart(
                poseStack.last(),
                bufferSource.getBuffer(RenderType.beaconBeam(BEAM_TEXTURE, true)),
                colors,
                0,
                1024,
                -GLOW_BEAM_RADIUS,
                -GLOW_BEAM_RADIUS,
                GLOW_BEAM_RADIUS,
                -GLOW_BEAM_RADIUS,
                -GLOW_BEAM_RADIUS,
                GLOW_BEAM_RADIUS,
                GLOW_BEAM_RADIUS,
                GLOW_BEAM_RADIUS,
                0.0F,
                1.0F,
                textureShift,
                1.0F,
                0x36,
                time,
                0.08F
        );
        poseStack.popPose();
    }

    // 按固定高度分段，每段的上下两端颜色由 prismaticBeamColor 计算，再绘制四个侧面。
    private static void renderPrismaticPart(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            List<Integer> colors,
            int minY,
            int maxY,
            float x1,
            float z1,
            float x2,
            float z2,
            float x3,
            float z3,
            float x4,
            float z4,
            float minU,
            float maxU,
            float textureShift,
            float textureBlocksScale,
            int alpha,
            float time,
            float colorOffset
    ) {
        // With minY 0 and maxY 1024 this makes 256 segments of four quads each; the min clips a
        // short last segment if the height is not a multiple of 4. Neighbouring segments evaluate
        // the colour at the same shared y, so the gradient has no seams.
        for (int y = minY; y < maxY; y += BEAM_COLOR_SEGMENT_HEIGHT) {
            int nextY = Math.min(y + BEAM_COLOR_SEGMENT_HEIGHT, maxY);
            // Both ends compute V from the same -1 + textureShift origin, so the texture runs on
            // across segment joins.
            float bottomV = -1.0F + textureShift + y * textureBlocksScale;
            float topV = -1.0F + textureShift + nextY * textureBlocksScale;
            int bottomColor = prismaticBeamColor(colors, y, time, alpha, colorOffset);
            int topColor = prismaticBeamColor(colors, nextY, time, alpha, colorOffset);

            // The corners are walked as pairs 1-2, 4-3, 2-4 and 3-1, which gives the four sides of
            // the quadrilateral passed in.
            renderGradientQuad(pose, consumer, bottomColor, topColor, y, nextY, x1, z1, x2, z2, minU, maxU, topV, bottomV);
            renderGradientQuad(pose, consumer, bottomColor, topColor, y, nextY, x4, z4, x3, z3, minU, maxU, topV, bottomV);
            renderGradientQuad(pose, consumer, bottomColor, topColor, y, nextY, x2, z2, x4, z4, minU, maxU, topV, bottomV);
            renderGradientQuad(pose, consumer, bottomColor, topColor, y, nextY, x3, z3, x1, z1, minU, maxU, topV, bottomV);
        }
    }

    // 单个侧面：顶部顶点使用 topColor，底部顶点使用 bottomColor，形成竖直渐变。
    private static void renderGradientQuad(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            int bottomColor,
            int topColor,
            int minY,
            int maxY,
            float minX,
            float minZ,
            float maxX,
            float maxZ,
            float minU,
            float maxU,
            float topV,
            float bottomV
    ) {
        // Vertices go top, bottom, bottom, top, with maxU on the first edge and minU on the
        // second. Every vertex gets an upward normal whatever the side's direction.
        addVertex(consumer, pose, minX, maxY, minZ, maxU, topV, topColor, 0.0F, 1.0F, 0.0F);
        addVertex(consumer, pose, minX, minY, minZ, maxU, bottomV, bottomColor, 0.0F, 1.0F, 0.0F);
        addVertex(consumer, pose, maxX, minY, maxZ, minU, bottomV, bottomColor, 0.0F, 1.0F, 0.0F);
        addVertex(consumer, pose, maxX, maxY, maxZ, minU, topV, topColor, 0.0F, 1.0F, 0.0F);
    }

    private static void addVertex(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float x,
            float y,
            float z,
            float u,
            float v,
            int color,
            float normalX,
            float normalY,
            float normalZ
    ) {
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, x, y, z, u, v, color, normalX, normalY, normalZ);
    }

    /**
     * Returns packed ARGB for the beam at height y. The position along the 32-block cycle is
     * mapped onto the colour list as a loop, so the last colour blends back into the first.
     * Example: 3 colours, y 8, time 0, offset 0 gives position 0.25, scaled 0.75, 75% of the way
     * from colours[0] to colours[1]. A position of 0.9 gives scaled 2.7, blending colours[2]
     * toward colours[0].
     */
    private static int prismaticBeamColor(List<Integer> colors, float y, float time, int alpha, float offset) {
        // With no colours the beam is plain white at the caller's alpha.
        if (colors.isEmpty()) {
            return alpha << 24 | 0xFFFFFF;
        }

        float position = Mth.frac((y - time * BEAM_COLOR_FLOW_SPEED) / BEAM_COLOR_REPEAT_HEIGHT + offset);
        float scaled = position * colors.size();
        int firstIndex = Mth.floor(scaled) % colors.size();
        int secondIndex = (firstIndex + 1) % colors.size();
        float blend = scaled - Mth.floor(scaled);
        // lerpRgb drops the input colours' top bytes, so alpha comes only from the caller.
        return alpha << 24 | lerpRgb(colors.get(firstIndex), colors.get(secondIndex), blend);
    }

    /**
     * Blends each 8-bit channel separately and truncates toward zero. Blend 0 returns from's RGB,
     * and any alpha byte in either input is dropped.
     */
    private static int lerpRgb(int from, int to, float blend) {
        int fromRed = from >> 16 & 0xFF;
        int fromGreen = from >> 8 & 0xFF;
        int fromBlue = from & 0xFF;
        int red = (int) (fromRed + ((to >> 16 & 0xFF) - fromRed) * blend);
        int green = (int) (fromGreen + ((to >> 8 & 0xFF) - fromGreen) * blend);
        int blue = (int) (fromBlue + ((to & 0xFF) - fromBlue) * blend);
        return red << 16 | green << 8 | blue;
    }

    private static void renderAuraShell(PoseStack poseStack, MultiBufferSource bufferSource, float time) {
        // pulse swings between 0 and 1 with a period of about 52 ticks (2π / 0.12). It drives both
        // alpha, from 68 to 102, and the shell's size.
        float pulse = 0.5F + 0.5F * Mth.sin(time * 0.12F);
        int alpha = Mth.clamp((int) (68.0F + pulse * 34.0F), 0, 255);
        int color = alpha << 24 | 0xB8F7FF;

        poseStack.pushPose();
        // Scaling is done about the block's centre, so the shell grows evenly on every side.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        // A scale of 1.065 to 1.09 on a cube of half-size 0.52 gives an edge of about 1.11 to 1.13
        // blocks, so the shell sits just outside the block.
        float scale = 1.065F + pulse * 0.025F;
        poseStack.scale(scale, scale, scale);
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.energySwirl(
                OVERLAY_TEXTURE,
                time * 0.006F,
                -time * 0.004F
        ));
        renderCube(consumer, poseStack.last(), -0.52F, -0.52F, -0.52F, 0.52F, 0.52F, 0.52F, color);
        poseStack.popPose();
    }

    private static void renderStarRings(PoseStack poseStack, MultiBufferSource bufferSource, float time) {
        // All four rings share one buffer, whose overlay scrolls with the opposite signs to the
        // shell's.
        VertexConsumer ringConsumer = bufferSource.getBuffer(RenderType.energySwirl(
                OVERLAY_TEXTURE,
                -time * 0.01F,
                time * 0.007F
        ));

        poseStack.pushPose();
        poseStack.translate(0.5F, 0.0F, 0.5F);
        // The first two rings lie flat at 1.08 and 0.18 above the base and spin in opposite
        // directions. Only the top byte of the last argument is used, as alpha.
        renderRing(ringConsumer, poseStack.last(), 1.08F, 0.47F, 0.62F, time * 0.03F, 0.80F, 0xB5FFFFFF);
        renderRing(ringConsumer, poseStack.last(), 0.18F, 0.58F, 0.70F, -time * 0.023F, 0.55F, 0x72FFFFFF);
        // Rotations accumulate without another push: the third ring is tilted 67 degrees about X,
        // and the fourth adds 73 degrees about Z on top of that tilt.
        poseStack.mulPose(Axis.XP.rotationDegrees(67.0F));
        renderRing(ringConsumer, poseStack.last(), 0.18F, 0.58F, 0.66F, time * 0.026F, 0.60F, 0x82FFFFFF);
        poseStack.mulPose(Axis.ZP.rotationDegrees(73.0F));
        renderRing(ringConsumer, poseStack.last(), -0.06F, 0.55F, 0.64F, -time * 0.032F, 0.58F, 0x78FFFFFF);
        poseStack.popPose();
    }

    // 信标本体直接渲染阿斯特拉传送门集群。
    private static void renderAstralPortalCluster(AstralBeaconBlockEntity blockEntity, PoseStack poseStack, MultiBufferSource bufferSource, long gameTime) {
        // The portal positions and centre both come from AstralPortalShapeUtil applied to this
        // block's position. The cluster is therefore laid out from the beacon instead of scanned
        // from the world, as the portal renderer does.
        BlockPos origin = blockEntity.getBlockPos();
        AstralPortalClusterRenderHelper.render(
                poseStack,
                bufferSource,
                AstralPortalShapeUtil.getBeaconPortalPositions(origin),
                origin,
                AstralPortalShapeUtil.getBeaconPortalCenter(origin),
                gameTime
        );
    }

    /**
     * Emits six quads of four vertices each. Each quad has its face's outward normal, and its UVs
     * span the whole overlay texture.
     */
    private static void renderCube(VertexConsumer consumer, PoseStack.Pose pose, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int color) {
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, minX, maxY, minZ, 0.0F, 0.0F, color, 0.0F, 1.0F, 0.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, minX, maxY, maxZ, 0.0F, 1.0F, color, 0.0F, 1.0F, 0.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, maxX, maxY, maxZ, 1.0F, 1.0F, color, 0.0F, 1.0F, 0.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, maxX, maxY, minZ, 1.0F, 0.0F, color, 0.0F, 1.0F, 0.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, minX, minY, maxZ, 0.0F, 0.0F, color, 0.0F, -1.0F, 0.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, minX, minY, minZ, 0.0F, 1.0F, color, 0.0F, -1.0F, 0.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, maxX, minY, minZ, 1.0F, 1.0F, color, 0.0F, -1.0F, 0.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, maxX, minY, maxZ, 1.0F, 0.0F, color, 0.0F, -1.0F, 0.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, maxX, minY, minZ, 0.0F, 0.0F, color, 0.0F, 0.0F, -1.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, minX, minY, minZ, 0.0F, 1.0F, color, 0.0F, 0.0F, -1.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, minX, maxY, minZ, 1.0F, 1.0F, color, 0.0F, 0.0F, -1.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, maxX, maxY, minZ, 1.0F, 0.0F, color, 0.0F, 0.0F, -1.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, minX, minY, maxZ, 0.0F, 0.0F, color, 0.0F, 0.0F, 1.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, maxX, minY, maxZ, 0.0F, 1.0F, color, 0.0F, 0.0F, 1.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, maxX, maxY, maxZ, 1.0F, 1.0F, color, 0.0F, 0.0F, 1.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, minX, maxY, maxZ, 1.0F, 0.0F, color, 0.0F, 0.0F, 1.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, minX, minY, minZ, 0.0F, 0.0F, color, -1.0F, 0.0F, 0.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, minX, minY, maxZ, 0.0F, 1.0F, color, -1.0F, 0.0F, 0.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, minX, maxY, maxZ, 1.0F, 1.0F, color, -1.0F, 0.0F, 0.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, minX, maxY, minZ, 1.0F, 0.0F, color, -1.0F, 0.0F, 0.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, maxX, minY, maxZ, 0.0F, 0.0F, color, 1.0F, 0.0F, 0.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, maxX, minY, minZ, 0.0F, 1.0F, color, 1.0F, 0.0F, 0.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, maxX, maxY, minZ, 1.0F, 1.0F, color, 1.0F, 0.0F, 0.0F);
        AstralPortalClusterRenderHelper.addVertex(consumer, pose, maxX, maxY, maxZ, 1.0F, 0.0F, color, 1.0F, 0.0F, 0.0F);
    }

    /**
     * Draws a flat annulus at height y in the current pose's XZ plane, split into RING_SEGMENTS
     * quads from the inner to the outer radius. Each segment's hue is its fraction of the way
     * round plus rotation × 0.08, so the rainbow turns with the ring; brightness is the HSV value
     * at saturation 0.72. Example: alphaMask 0xB5FFFFFF gives alpha 181 on every segment.
     */
    private static void renderRing(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float y,
            float innerRadius,
            float outerRadius,
            float rotation,
            float brightness,
            int alphaMask
    ) {
        int alpha = alphaMask >> 24 & 0xFF;

        for (int i = 0; i < RING_SEGMENTS; i++) {
            // rotation offsets every angle so the whole ring turns, while U runs from 0 to 1 once
            // around.
            float start = rotation + Mth.TWO_PI * i / RING_SEGMENTS;
            float end = rotation + Mth.TWO_PI * (i + 1) / RING_SEGMENTS;
            float u0 = i / (float) RING_SEGMENTS;
            float u1 = (i + 1) / (float) RING_SEGMENTS;
            int rgb = Mth.hsvToRgb(Mth.frac(u0 + rotation * 0.08F), 0.72F, brightness);
            int color = alpha << 24 | rgb;

            float innerX0 = Mth.cos(start) * innerRadius;
            float innerZ0 = Mth.sin(start) * innerRadius;
            float innerX1 = Mth.cos(end) * innerRadius;
            float innerZ1 = Mth.sin(end) * innerRadius;
            float outerX0 = Mth.cos(start) * outerRadius;
            float outerZ0 = Mth.sin(start) * outerRadius;
            float outerX1 = Mth.cos(end) * outerRadius;
            float outerZ1 = Mth.sin(end) * outerRadius;

            AstralPortalClusterRenderHelper.addVertex(consumer, pose, innerX0, y, innerZ0, u0, 0.0F, color, 0.0F, 1.0F, 0.0F);
            AstralPortalClusterRenderHelper.addVertex(consumer, pose, outerX0, y, outerZ0, u0, 1.0F, color, 0.0F, 1.0F, 0.0F);
            AstralPortalClusterRenderHelper.addVertex(consumer, pose, outerX1, y, outerZ1, u1, 1.0F, color, 0.0F, 1.0F, 0.0F);
            AstralPortalClusterRenderHelper.addVertex(consumer, pose, innerX1, y, innerZ1, u1, 0.0F, color, 0.0F, 1.0F, 0.0F);
        }
    }

    @Override
    public boolean shouldRenderOffScreen(AstralBeaconBlockEntity blockEntity) {
        // Drawing continues when the block itself is off screen, since the beam and rings reach
        // far beyond it.
        return true;
    }

    @Override
    public int getViewDistance() {
        return 256;
    }

    @Override
    public boolean shouldRender(AstralBeaconBlockEntity blockEntity, Vec3 cameraPos) {
        // Both points have y zeroed, so only horizontal distance counts. A camera far above or
        // below is still in range if it is within 256 blocks sideways.
        return Vec3.atCenterOf(blockEntity.getBlockPos()).multiply(1.0D, 0.0D, 1.0D)
                .closerThan(cameraPos.multiply(1.0D, 0.0D, 1.0D), getViewDistance());
    }

    // 包围框水平覆盖周围的传送门集群，竖直方向覆盖光束直到 1024 高度。
    @Override
    public AABB getRenderBoundingBox(AstralBeaconBlockEntity blockEntity) {
        // Twelve blocks each way gives a box 25 blocks across, starting at the beacon's own Y.
        int horizontalRadius = 12;
        return new AABB(
                blockEntity.getBlockPos().getX() - horizontalRadius,
                blockEntity.getBlockPos().getY(),
                blockEntity.getBlockPos().getZ() - horizontalRadius,
                blockEntity.getBlockPos().getX() + horizontalRadius + 1.0D,
                1024.0D,
                blockEntity.getBlockPos().getZ() + horizontalRadius + 1.0D
        );
    }
}
