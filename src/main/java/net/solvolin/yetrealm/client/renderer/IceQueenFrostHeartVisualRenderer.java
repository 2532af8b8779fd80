/*
 * Draws the frost-heart effect around an IceQueen from translucent, full-bright textured geometry.
 * render reads the entity's ready flag and activation countdown and returns when neither applies.
 * Otherwise it lifts one pose that every helper shares. The ready branch draws pulsing sigils,
 * boundaries at radii 5 and 100, orbit and crown rings, and floating crystals. The activation
 * branch turns the countdown into a 0-to-1 progress that drives a shockwave front, ground cracks,
 * edge walls and core crystals. Each feature is built from rings, beams, boxes or bipyramids, all
 * sent as four-vertex quads drawn front and back, with fixed hash01 seeds supplying jitter that
 * repeats frame to frame.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.entity.custom.IceQueen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * 冰雪女王虫核可视特效渲染器。
 *
 * <p>就绪状态绘制地面符文、范围边界、轨道环与漂浮冰晶；激活后绘制扩散冲击波、
 * 地面裂隙、边界冰墙与核心冰晶。所有几何都以双面贴图四边形/三角形输出。</p>
 */
public final class IceQueenFrostHeartVisualRenderer {
    /**
     * Texture locations in the "yetrealm" namespace. Each one is wrapped in one render type below,
     * and a shape's texture is chosen only by which consumer it is written to.
     */
    private static final ResourceLocation FROST_COUNTER_SIGIL_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "textures/entity/effect/ice_queen_frost_counter_sigil.png");
    private static final ResourceLocation FROST_COUNTER_RING_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "textures/entity/effect/ice_queen_frost_counter_ring.png");
    private static final ResourceLocation FROST_COUNTER_CRYSTAL_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "textures/entity/effect/ice_queen_frost_counter_crystal.png");
    private static final ResourceLocation FROST_COUNTER_BOUNDARY_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "textures/entity/effect/ice_queen_frost_counter_boundary.png");
    private static final ResourceLocation FROST_COUNTER_CRACK_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "textures/entity/effect/ice_queen_frost_counter_crack.png");
    /**
     * Translucent entity render types built once when the class loads. Callers fetch one consumer
     * per type from the buffer source, so sigils, boundaries, rings, crystals and cracks each
     * write to their own texture.
     */
    private static final RenderType FROST_COUNTER_SIGIL_RENDER_TYPE = RenderType.entityTranslucent(
            FROST_COUNTER_SIGIL_TEXTURE);
    private static final RenderType FROST_COUNTER_RING_RENDER_TYPE = RenderType.entityTranslucent(
            FROST_COUNTER_RING_TEXTURE);
    private static final RenderType FROST_COUNTER_CRYSTAL_RENDER_TYPE = RenderType.entityTranslucent(
            FROST_COUNTER_CRYSTAL_TEXTURE);
    private static final RenderType FROST_COUNTER_BOUNDARY_RENDER_TYPE = RenderType.entityTranslucent(
            FROST_COUNTER_BOUNDARY_TEXTURE);
    private static final RenderType FROST_COUNTER_CRACK_RENDER_TYPE = RenderType.entityTranslucent(
            FROST_COUNTER_CRACK_TEXTURE);
    /**
     * World up axis. It is also the fallback when a normal or box axis collapses to zero length.
     */
    private static final Vec3 UP = new Vec3(0.0D, 1.0D, 0.0D);
    /**
     * A full circle in radians. Ring elements sit at FULL_TURN * i / count, so 12 floating
     * crystals are 30° apart.
     */
    private static final float FULL_TURN = (float) (Math.PI * 2.0D);
    /**
     * Loop counts for the repeated elements. Each ring or curtain segment emits two quads (eight
     * vertices) for its front and back, so raising a count raises vertex output in proportion.
     */
    private static final int READY_FLOATING_CRYSTALS = 12;
    private static final int CROWN_SPIKES = 9;
    private static final int READY_BOUNDARY_SEGMENTS = 192;
    private static final int SHOCKWAVE_SEGMENTS = 144;
    private static final int ACTIVATION_CRACKS = 40;
    private static final int WAVE_CRYSTALS = 44;
    private static final int BOUNDARY_PYLONS = 64;
    /**
     * World units covered by one texture repeat. UVs are edge lengths divided by these, so a
     * 1.15-long crack piece with CRACK_UV_SCALE maps to u = 1.0.
     */
    private static final float RING_UV_SCALE = 0.82F;
    private static final float BOUNDARY_UV_SCALE = 3.75F;
    private static final float CRYSTAL_UV_SCALE = 0.52F;
    private static final float CRACK_UV_SCALE = 1.15F;
    /**
     * Distance each back face is pushed against its normal, so the front and back copies of a
     * primitive never sit at exactly the same depth.
     */
    private static final double DOUBLE_SIDED_FACE_OFFSET = 0.003D;

    // 主色系集中管理，便于后续微调整体风格，而不需要在每个渲染函数里重新读数值。
    private static final int GLACIER_WHITE = 0xF6FFFF;
    /**
     * Colors are 0xRRGGBB with no alpha byte. Alpha is passed separately through every helper and
     * joined with the channels only in addTexturedVertex.
     */
    private static final int PALE_CYAN = 0xB8F4FF;
    private static final int AURORA_CYAN = 0x58DFFF;
    private static final int HARD_ICE_BLUE = 0x2EA7E8;
    private static final int DEEP_FROST_BLUE = 0x0E62B3;

    /**
     * Only static methods are used; the private constructor keeps the class from being
     * instantiated.
     */
    private IceQueenFrostHeartVisualRenderer() {
    }

    /**
     * 渲染虫核可视特效。
     *
     * @param queen       冰雪女王实体，用于读取虫核状态、存活时间和激活剩余时间
     * @param poseStack   当前实体渲染矩阵
     * @param buffer      Minecraft 批量缓冲区，所有贴图面片都会使用它
     * @param partialTick 当前渲染进度，用于让蓄能呼吸与激活动画更平滑
     */
    public static void render(
            IceQueen queen,
            PoseStack poseStack,
            MultiBufferSource buffer,
            float partialTick
    ) {
        // Both branches can run in the same frame: a ready queen with a positive countdown gets
        // both layers drawn on top of each other. When neither holds, nothing is pushed or drawn.
        boolean ready = queen.isFrostHeartReady();
        int activationTicks = queen.getFrostHeartActivationTicks();
        if (!ready && activationTicks <= 0) {
            return;
        }

        // Continuous time in ticks. Adding partialTick keeps pulses and spins smooth between game
        // ticks.
        float age = queen.tickCount + partialTick;
        float width = queen.getBbWidth();
        float height = queen.getBbHeight();
        // Per-entity phase taken from the entity id, so two queens start their spins and pulses at
        // different angles; for example, id 10 gives 4.1 radians.
        float baseAngle = queen.getId() * 0.41F;

        // The push/pop pair keeps the 0.012 lift from leaking into whatever the caller renders
        // next.
        poseStack.pushPose();
        // 整体略微抬离地面。
        poseStack.translate(0.0D, 0.012D, 0.0D);
        // The pose is taken once, after the translate. Every helper below writes its vertices
        // through this same matrix.
        PoseStack.Pose pose = poseStack.last();
        if (ready) {
            renderReadyState(buffer, pose, age, baseAngle, width, height);
        }
        if (activationTicks > 0) {
            // Maps the countdown onto a 64-tick window. activationTicks 32 with partialTick 0.5
            // gives 31.5 / 64 ≈ 0.492 remaining and 0.508 progress. Countdowns above 64 clamp to
            // 1, which holds progress at 0 until the count drops below 64.
            float remainingRatio = Mth.clamp(
                    (activationTicks - partialTick) / 64.0F,
                    0.0F,
                    1.0F
            );
            // Progress rises from 0 to 1 as the countdown runs out while remainingRatio falls. The
            // activation helpers use progress for growth and remaining for fading.
            float activationProgress = 1.0F - remainingRatio;
            renderActivationState(
                    buffer,
                    pose,
                    age,
                    baseAngle,
                    width,
                    height,
                    activationProgress,
                    remainingRatio
            );
        }
        // Balances the pushPose above. Neither branch returns early, so the stack always comes
        // back to its prior depth.
        poseStack.popPose();
    }

    /** 战前就绪状态：低透明冰蓝构图 + 多层浮冰晶环。 */
    private static void renderReadyState(
            MultiBufferSource buffer,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float width,
            float height
    ) {
        // pulse swings between 0 and 1 with a period of about 97 ticks (2π / 0.065). coldPulse
        // then stays between 0.84 and 1.02, so every ready alpha formula is scaled by at most
        // 1.02.
        float pulse = 0.5F + 0.5F * Mth.sin(age * 0.065F + baseAngle);
        float coldPulse = 0.84F + pulse * 0.18F;

        // Each texture group fetches its consumer from the buffer. The ring and crystal consumers
        // are fetched once and shared by every helper that draws with that texture.
        renderReadyGroundSigil(buffer.getBuffer(FROST_COUNTER_SIGIL_RENDER_TYPE), pose, age, baseAngle, width, coldPulse);
        // 所有就绪效果共用同一个脉冲系数，以同一拍呼吸。
        renderReadyRangeBoundary(buffer.getBuffer(FROST_COUNTER_BOUNDARY_RENDER_TYPE), pose, age, baseAngle, coldPulse);
        // Orbit rings and crown rings both write through this ring-texture consumer.
        VertexConsumer ring = buffer.getBuffer(FROST_COUNTER_RING_RENDER_TYPE);
        renderReadyOrbitRings(ring, pose, age, baseAngle, width, height, coldPulse);
        renderReadyCrownRings(ring, pose, age, baseAngle, width, height, coldPulse);

        VertexConsumer crystal = buffer.getBuffer(FROST_COUNTER_CRYSTAL_RENDER_TYPE);
        // Boundary pylons use the crystal texture, not the boundary texture, so they are drawn
        // through this consumer.
        renderReadyRangeBoundaryPylons(crystal, pose, age, baseAngle, coldPulse);
        renderReadyFloatingCrystals(crystal, pose, age, baseAngle, width, height, coldPulse);
        renderReadyCrownCrystals(crystal, pose, age, baseAngle, width, height, coldPulse);
    }

    /**
     * 就绪状态地面符文：两张反向缓慢旋转的贴图面片，外层淡蓝白，内层较小且更淡。
     */
    private static void renderReadyGroundSigil(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float width,
            float pulse
    ) {
        // Sigil half-size is at least 2.32, or 2.72 times the bounding width if larger. A width of
        // 1.0 gives a square 5.44 across.
        float radius = Math.max(2.32F, width * 2.72F);
        // With coldPulse at most 1.02 this peaks at 167, below the 210 cap. innerAlpha then takes
        // 46 % of it, so 167 becomes 76.
        int mainAlpha = Mth.clamp((int) (164.0F * pulse), 0, 210);
        int innerAlpha = alphaScale(mainAlpha, 0.46F);

        // 主符文保持淡蓝白冰纹，内环反向旋转以打破完全静态的同心圆构图。
        renderTexturedGroundQuad(consumer, pose, 0.052F, radius, baseAngle - age * 0.0024F, GLACIER_WHITE, mainAlpha);
        // The inner quad sits 0.009 higher and turns the other way at a different rate. The two
        // layers therefore never share a depth or an angle.
        renderTexturedGroundQuad(consumer, pose, 0.061F, radius * 0.74F, -baseAngle + age * 0.0038F, PALE_CYAN, innerAlpha);
    }

    /**
     * 就绪状态的范围边界：半径 5 与 100 处各绘制地面边界环，内边界加刻度，外边界加低矮立面。
     */
    private static void renderReadyRangeBoundary(
            VertexConsumer boundary,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float pulse
    ) {
        // The radii 5 and 100 are written again in renderReadyRangeBoundaryPylons and
        // renderActivationState. The drawn bounds stay consistent only while all of them match.
        float minRadius = 5.0F;
        float maxRadius = 100.0F;
        // Both boundary alphas ride the shared pulse. At coldPulse 1.02 the inner rings get 108
        // and the outer ones 83, both under their caps.
        int innerAlpha = Mth.clamp((int) (106.0F * pulse), 0, 142);
        int outerAlpha = Mth.clamp((int) (82.0F * pulse), 0, 112);

        // A solid band 0.32 wide, centred on radius 5 and turning slowly with age.
        renderTexturedRing(
                boundary, pose, 0.086F, minRadius, 0.32F, 96,
                baseAngle + age * 0.004F, HARD_ICE_BLUE, innerAlpha, 0.0F, BOUNDARY_UV_SCALE
        );
        // A narrow companion band 0.62 further out. Segments whose hash falls below 0.36 are
        // dropped, and because the choice depends only on the segment index, the gaps keep their
        // places and turn with the band.
        renderTexturedRing(
                boundary, pose, 0.097F, minRadius + 0.62F, 0.12F, 72,
                -baseAngle - age * 0.006F, GLACIER_WHITE, alphaScale(innerAlpha, 0.5F), 0.36F, BOUNDARY_UV_SCALE
        );
        // Sixteen radial ticks across the inner edge. Their angle has no age term, so they stay
        // still while the bands around them turn.
        renderBoundaryTicks(boundary, pose, minRadius, 16, baseAngle, 0.52F, PALE_CYAN, alphaScale(innerAlpha, 0.76F));

        // 外环不使用跳段，并叠加更窄的内侧第二圈。
        renderTexturedRing(
                boundary, pose, 0.078F, maxRadius, 1.18F, READY_BOUNDARY_SEGMENTS,
                baseAngle - age * 0.0008F, GLACIER_WHITE, outerAlpha, 0.0F, BOUNDARY_UV_SCALE
        );
        // A second outer band sits 2.1 inside the edge, turns the opposite way, and has
        // hash-chosen gaps at skipChance 0.24.
        renderTexturedRing(
                boundary, pose, 0.106F, maxRadius - 2.1F, 0.42F, READY_BOUNDARY_SEGMENTS,
                -baseAngle + age * 0.0012F, HARD_ICE_BLUE, alphaScale(outerAlpha, 0.42F), 0.24F, BOUNDARY_UV_SCALE
        );
        // A low wall 1.16 tall standing on radius 100. With false, every third segment is left
        // out, and segments whose index is not a multiple of five are drawn at 60 % alpha.
        renderBoundaryCurtain(
                boundary, pose, maxRadius, 0.035F, 1.16F, READY_BOUNDARY_SEGMENTS,
                baseAngle, GLACIER_WHITE, alphaScale(outerAlpha, 0.36F), false
        );
    }

    /**
     * 沿最大边界排布一圈冰柱，缓慢旋转，高度各不相同。
     */
    private static void renderReadyRangeBoundaryPylons(
            VertexConsumer crystal,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float pulse
    ) {
        // Radius and alpha repeat the formulas in renderReadyRangeBoundary, so the pylons fade in
        // step with the outer ring; change both together.
        float maxRadius = 100.0F;
        int outerAlpha = Mth.clamp((int) (82.0F * pulse), 0, 112);
        // Thirty-two pylons of nominal height 0.86, spaced about 19.6 units apart along the circle
        // of radius 100, drifting slowly with age.
        renderBoundaryPylons(
                crystal, pose, maxRadius, 32, baseAngle + age * 0.0008F,
                0.86F, alphaScale(outerAlpha, 0.78F)
        );
    }

    /** 围绕虫核的轨道圆环：三层不同速度、不同纤细度的光环。 */
    private static void renderReadyOrbitRings(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float width,
            float height,
            float pulse
    ) {
        // Orbit base radius is at least 1.08, or 1.34 times the width if larger.
        float radius = Math.max(1.08F, width * 1.34F);
        int alpha = Mth.clamp((int) (150.0F * pulse), 0, 196);
        // Three stacked rings at 34 %, 55 % and 76 % of the body height, with alternating spin
        // directions and 2, 3 and 4 sine bumps per turn. The upper two drop hash-chosen segments.
        renderWavyRing(
                consumer, pose, height * 0.34F, radius * 1.08F, 0.050F, 72,
                baseAngle + age * 0.026F, 0.030F, 2.0F, PALE_CYAN,
                alphaScale(alpha, 0.70F), 0.0F
        );
        renderWavyRing(
                consumer, pose, height * 0.55F, radius * 1.32F, 0.045F, 72,
                -baseAngle - age * 0.020F, 0.054F, 3.0F, GLACIER_WHITE,
                alphaScale(alpha, 0.54F), 0.10F
        );
        renderWavyRing(
                consumer, pose, height * 0.76F, radius * 0.86F, 0.042F, 64,
                baseAngle + age * 0.035F, 0.025F, 4.0F, AURORA_CYAN,
                alphaScale(alpha, 0.52F), 0.18F
        );
    }

    /** 围绕冰雪女王漂浮的冰晶，尺寸与高度独立变化，看起来自然而非沿同一球壳排列。 */
    private static void renderReadyFloatingCrystals(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float width,
            float height,
            float pulse
    ) {
        // Orbit radius for the floating crystals is at least 1.46, or 1.75 times the width if
        // larger. Each crystal then shifts it by up to ±0.18.
        float orbitRadius = Math.max(1.46F, width * 1.75F);
        int alpha = Mth.clamp((int) (176.0F * pulse), 0, 214);
        for (int i = 0; i < READY_FLOATING_CRYSTALS; i++) {
            // A fixed seed per index, so each crystal keeps its own radius offset, size and alpha
            // from frame to frame.
            int seed = i * 131 + 97;
            // Even-numbered crystals circle one way and odd-numbered ones the other, both in orbit
            // and in their own spin.
            float direction = i % 2 == 0 ? 1.0F : -1.0F;
            float angle = baseAngle + FULL_TURN * i / READY_FLOATING_CRYSTALS + age * 0.010F * direction;
            // lane cycles through 0, 0.5 and 1, placing crystals at 28 %, 50 % and 72 % of height
            // before the ±0.06 bob is added.
            float lane = (i % 3) / 2.0F;
            float y = height * Mth.lerp(lane, 0.28F, 0.72F) + Mth.sin(age * 0.072F + i * 1.43F) * 0.060F;
            Vec3 center = horizontal(angle).scale(orbitRadius + (hash01(seed) - 0.5F) * 0.36F)
                    .add(0.0D, y, 0.0D);
            // Shard height ranges from 0.25 to 0.40 and radius from 0.044 to 0.068.
            float crystalHeight = 0.250F + hash01(seed + 5) * 0.150F;
            float crystalRadius = 0.044F + hash01(seed + 11) * 0.024F;
            int color = i % 3 == 0 ? GLACIER_WHITE : (i % 3 == 1 ? PALE_CYAN : AURORA_CYAN);
            // The shard's spin adds to its orbit angle. Its alpha factor, between 0.62 and 0.82,
            // multiplies the pulse-scaled base.
            renderTexturedDiamondCrystal(
                    consumer, pose, center, angle + age * 0.018F * direction, crystalHeight,
                    crystalRadius, color, alphaScale(alpha, 0.62F + hash01(seed + 17) * 0.20F)
            );
        }
    }

    /** 头顶的双层冰冠环。 */
    private static void renderReadyCrownRings(
            VertexConsumer ringConsumer,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float width,
            float height,
            float pulse
    ) {
        // crownY, radius and ringAlpha are recomputed identically in renderReadyCrownCrystals. The
        // spikes stay aligned with these rings only while the two sets of formulas match.
        float crownY = height * 0.99F;
        float radius = Math.max(0.60F, width * 0.68F);
        int ringAlpha = Mth.clamp((int) (148.0F * pulse), 0, 206);
        // The outer crown ring has five shallow bumps (amplitude 0.01) and spins against the
        // baseAngle direction.
        renderWavyRing(
                ringConsumer, pose, crownY, radius, 0.038F, 56,
                baseAngle - age * 0.040F, 0.010F, 5.0F, GLACIER_WHITE,
                ringAlpha, 0.0F
        );
        // The inner crown ring is 0.07 higher, 74 % as wide and spins the other way; skipChance
        // 0.08 opens a few fixed gaps.
        renderWavyRing(
                ringConsumer, pose, crownY + 0.070F, radius * 0.74F, 0.030F, 48,
                -baseAngle + age * 0.047F, 0.008F, 5.0F, PALE_CYAN,
                alphaScale(ringAlpha, 0.58F), 0.08F
        );
    }

    /** 冰冠环上方悬浮的小型冰冠尖刺。 */
    private static void renderReadyCrownCrystals(
            VertexConsumer crystalConsumer,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float width,
            float height,
            float pulse
    ) {
        float crownY = height * 0.99F;
        float radius = Math.max(0.60F, width * 0.68F);
        int ringAlpha = Mth.clamp((int) (148.0F * pulse), 0, 206);
        // Nine spikes 40° apart orbit at 92 % of the crown radius, 0.075 above crownY.
        for (int i = 0; i < CROWN_SPIKES; i++) {
            float angle = baseAngle + FULL_TURN * i / CROWN_SPIKES - age * 0.010F;
            Vec3 center = horizontal(angle).scale(radius * 0.92F).add(0.0D, crownY + 0.075D, 0.0D);
            // Spike heights cycle through 0.24, 0.28 and 0.32 by index.
            float spikeHeight = 0.240F + (i % 3) * 0.040F;
            int color = i % 2 == 0 ? GLACIER_WHITE : PALE_CYAN;
            // Shard thickness grows with the bounding width: 0.035 plus 0.012 per unit of width.
            renderTexturedDiamondCrystal(
                    crystalConsumer, pose, center, angle, spikeHeight,
                    0.035F + width * 0.012F, color, alphaScale(ringAlpha, 0.86F)
            );
        }
    }

    /**
     * 虫核激活视觉的总编排。
     *
     * <p>动画进度从 0 推进到 1，冲击波半径按缓出曲线从 5 扩散到 100；
     * 地面符文、边界、裂隙、光环与冰晶都随进度与剩余量变化。</p>
     */
    private static void renderActivationState(
            MultiBufferSource buffer,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float width,
            float height,
            float progress,
            float remaining
    ) {
        // These are the same inner and outer radii as the ready boundary uses.
        float minRadius = 5.0F;
        float maxRadius = 100.0F;
        // The ease-out makes the front move fast and then slow. Progress 0.5 gives eased 0.875 and
        // a wave radius of 5 + 95 × 0.875 = 88.125.
        float eased = easeOutCubic(progress);
        float waveRadius = Mth.lerp(eased, minRadius, maxRadius);
        // flash stays at 1 until progress 0.05 and fades to 0 by 0.32, so it brightens only the
        // opening moments.
        float flash = 1.0F - smoothStep(0.05F, 0.32F, progress);
        // edgeHold rises between progress 0.54 and 0.82, holds at 1, then falls back over the last
        // 0.035; at progress 1 it is exactly 0.
        float edgeHold = smoothStep(0.54F, 0.82F, progress)
                * (1.0F - smoothStep(0.965F, 1.0F, progress));

        renderActivationGroundSigil(
                buffer.getBuffer(FROST_COUNTER_SIGIL_RENDER_TYPE), pose, age, baseAngle, width, progress, remaining, flash
        );

        // The area boundaries and the shockwave front both write through the boundary-texture
        // consumer.
        VertexConsumer boundary = buffer.getBuffer(FROST_COUNTER_BOUNDARY_RENDER_TYPE);
        renderActivationAreaBoundaries(boundary, pose, age, baseAngle, minRadius, maxRadius, progress, remaining, edgeHold);
        renderActivationShockwaveBoundary(
                boundary, pose, age, baseAngle, waveRadius, progress, remaining
        );

        // 地面裂隙从内边界开始，沿径向分段推进，不超过冲击波前沿。
        renderActivationCracks(
                buffer.getBuffer(FROST_COUNTER_CRACK_RENDER_TYPE), pose, age, baseAngle,
                minRadius, maxRadius, waveRadius, progress, remaining
        );
        // The shockwave halo and the core rings use the ring texture.
        VertexConsumer ring = buffer.getBuffer(FROST_COUNTER_RING_RENDER_TYPE);
        renderActivationShockwaveRing(
                ring, pose, age, baseAngle, waveRadius, progress, remaining
        );
        renderActivationCoreRings(
                ring, pose, age, baseAngle, width, height, progress, remaining, flash
        );
        // Pylons, wave shards and core crystals all draw through the crystal-texture consumer.
        VertexConsumer crystal = buffer.getBuffer(FROST_COUNTER_CRYSTAL_RENDER_TYPE);
        renderActivationAreaPylons(
                crystal, pose, age, baseAngle, maxRadius, remaining, edgeHold
        );
        renderActivationWaveCrystals(
                crystal, pose, age, baseAngle, minRadius, maxRadius, waveRadius,
                progress, remaining
        );
        renderActivationCoreCrystals(
                crystal, pose, age, baseAngle, width, height, progress, remaining, flash
        );
    }

    /** 冰宫地面纹：激活瞬间最亮，之后随残余量平滑淡出。 */
    private static void renderActivationGroundSigil(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float width,
            float progress,
            float remaining,
            float flash
    ) {
        // The sigil grows with progress. With width 1 its half-size goes from 3.05 to 4.70, and it
        // never drops below 2.65.
        float radius = Math.max(2.65F, width * (3.05F + progress * 1.65F));
        // At the start (remaining 1, flash 1) this is 218 + 36 = 254, clamped to 246. At the end
        // it settles near 218 × 0.22 ≈ 47.
        int alpha = Mth.clamp((int) (218.0F * (0.22F + remaining * 0.78F) + flash * 36.0F), 0, 246);

        // 内层符文相对外层的比例随进度增大。
        float breakup = 0.58F + progress * 0.18F;
        // The outer sigil turns with baseAngle and the inner one turns opposite and faster. The
        // inner size grows from 58 % to 76 % of the outer as progress rises.
        renderTexturedGroundQuad(consumer, pose, 0.060F, radius, baseAngle + age * 0.006F, GLACIER_WHITE, alpha);
        renderTexturedGroundQuad(consumer, pose, 0.071F, radius * breakup, -baseAngle - age * 0.008F, AURORA_CYAN, alphaScale(alpha, 0.42F));
    }

    /**
     * 激活覆盖区交界：内边界环与刻度，外边界双环与随 edgeHold 升高的立面。
     */
    private static void renderActivationAreaBoundaries(
            VertexConsumer boundary,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float minRadius,
            float maxRadius,
            float progress,
            float remaining,
            float edgeHold
    ) {
        // Inner alpha never drops below 176 × 0.42 ≈ 73, so the inner boundary stays visible while
        // the rest fades.
        int innerAlpha = Mth.clamp((int) (176.0F * Math.max(remaining, 0.42F)), 0, 210);
        // Outer alpha mixes a fading base with edgeHold. At remaining 1 it is 92; near progress
        // 0.9 (remaining 0.1, edgeHold 1) it is 47 + 118 = 165, under the 235 cap.
        int outerAlpha = Mth.clamp((int) (118.0F * (0.36F + remaining * 0.42F) + edgeHold * 118.0F), 0, 235);

        // The inner band uses the darkest blue and is wider (0.46) than its ready counterpart.
        renderTexturedRing(
                boundary, pose, 0.104F, minRadius, 0.46F, 112,
                baseAngle + age * 0.008F, DEEP_FROST_BLUE, innerAlpha, 0.0F, BOUNDARY_UV_SCALE
        );
        renderTexturedRing(
                boundary, pose, 0.128F, minRadius + 0.78F, 0.16F, 96,
                -baseAngle - age * 0.010F, GLACIER_WHITE, alphaScale(innerAlpha, 0.62F), 0.24F, BOUNDARY_UV_SCALE
        );
        // Twenty-four ticks that creep around slowly, longer (0.86) than the sixteen ready ticks.
        renderBoundaryTicks(boundary, pose, minRadius, 24, baseAngle + age * 0.002F, 0.86F, PALE_CYAN, alphaScale(innerAlpha, 0.74F));

        // Two outer bands at the edge and 2.65 inside it. With 224 and 192 segments, each piece
        // along the circle of radius 100 is under 3.3 units long.
        renderTexturedRing(
                boundary, pose, 0.116F, maxRadius, 1.82F, 224,
                baseAngle - age * 0.0012F, GLACIER_WHITE, outerAlpha, 0.0F, BOUNDARY_UV_SCALE
        );
        renderTexturedRing(
                boundary, pose, 0.150F, maxRadius - 2.65F, 0.72F, 192,
                -baseAngle + age * 0.0018F, HARD_ICE_BLUE, alphaScale(outerAlpha, 0.50F), 0.18F, BOUNDARY_UV_SCALE
        );
        // The wall rises from 1.15 to 3.70 as edgeHold reaches 1. Passing true draws every
        // segment, each at full alpha.
        renderBoundaryCurtain(
                boundary, pose, maxRadius, 0.040F, 1.15F + edgeHold * 2.55F, 224,
                baseAngle + age * 0.0008F, GLACIER_WHITE, alphaScale(outerAlpha, 0.48F + edgeHold * 0.24F), true
        );
    }

    /** 沿外边界立起一圈冰柱，高度随 edgeHold 升高，透明度随剩余量淡出。 */
    private static void renderActivationAreaPylons(
            VertexConsumer crystal,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float maxRadius,
            float remaining,
            float edgeHold
    ) {
        // This is the same outerAlpha formula as in renderActivationAreaBoundaries; keep the two
        // equal so the pylons and walls fade together.
        int outerAlpha = Mth.clamp((int) (118.0F * (0.36F + remaining * 0.42F) + edgeHold * 118.0F), 0, 235);
        // Sixty-four pylons whose nominal height grows from 1.15 to 3.30 with edgeHold. Each pylon
        // then scales it by 0.74 to 1.28.
        renderBoundaryPylons(
                crystal, pose, maxRadius, BOUNDARY_PYLONS, baseAngle - age * 0.0010F,
                1.15F + edgeHold * 2.15F, alphaScale(outerAlpha, 0.74F)
        );
    }

    /** 随进度向外推进的亮白冲击波前沿。 */
    private static void renderActivationShockwaveBoundary(
            VertexConsumer boundary,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float waveRadius,
            float progress,
            float remaining
    ) {
        // Nothing is drawn for the first 0.018 of progress. The front first appears near radius
        // 10, because eased is already about 0.053 at that point.
        if (progress <= 0.018F) {
            return;
        }
        // Alpha tracks remaining but is held at 224 × 0.22 ≈ 49 as the countdown ends.
        int waveAlpha = Mth.clamp((int) (224.0F * Math.max(remaining, 0.22F)), 0, 238);
        // The front widens from 0.74 to 2.16 over the animation.
        float waveWidth = 0.74F + progress * 1.42F;
        // skipChance 0.05 leaves a few fixed gaps in the 144-segment front.
        renderTexturedRing(
                boundary, pose, 0.145F, waveRadius, waveWidth, SHOCKWAVE_SEGMENTS,
                baseAngle + age * 0.0025F, GLACIER_WHITE, waveAlpha, 0.050F, BOUNDARY_UV_SCALE
        );
        // 前沿上方的低矮冰晶膜，与地面亮带同半径。
        renderBoundaryCurtain(
                boundary, pose, waveRadius, 0.055F, 0.46F + progress * 0.74F,
                SHOCKWAVE_SEGMENTS, baseAngle, PALE_CYAN, alphaScale(waveAlpha, 0.36F), false
        );
    }

    /** 冲击波前沿内侧的极光环，比外缘略靠内。 */
    private static void renderActivationShockwaveRing(
            VertexConsumer ring,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float waveRadius,
            float progress,
            float remaining
    ) {
        // The gate, alpha and width formulas repeat those in renderActivationShockwaveBoundary.
        // The halo stays attached to the front only while they match.
        if (progress <= 0.018F) {
            return;
        }
        int waveAlpha = Mth.clamp((int) (224.0F * Math.max(remaining, 0.22F)), 0, 238);
        float waveWidth = 0.74F + progress * 1.42F;
        // The halo sits 1.65 front-widths inside the front and never below radius 0.75. At
        // progress 0.5 the width is 1.45, so the halo radius is 88.125 − 2.39 ≈ 85.73 and the band
        // is about 0.61 wide.
        renderTexturedRing(
                ring, pose, 0.190F, Math.max(0.75F, waveRadius - waveWidth * 1.65F),
                waveWidth * 0.42F, 112, -baseAngle - age * 0.0035F,
                AURORA_CYAN, alphaScale(waveAlpha, 0.42F), 0.26F, 0.82F
        );
    }

    /**
     * 激活时的地面裂隙。四十条径向裂隙随进度分段生长，不超过冲击波前沿；
     * 部分主裂隙带有少量支裂。
     */
    private static void renderActivationCracks(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float minRadius,
            float maxRadius,
            float waveRadius,
            float progress,
            float remaining
    ) {
        // Alpha runs from 194 at the start down to 194 × 0.22 ≈ 42 when the countdown ends, capped
        // at 216.
        int alpha = Mth.clamp((int) (194.0F * (0.22F + remaining * 0.78F)), 0, 216);
        if (alpha <= 4) {
            return;
        }
        for (int i = 0; i < ACTIVATION_CRACKS; i++) {
            // A fixed seed per crack. Its start gate, angle jitter, reach, piece layout and branch
            // all come from offsets of this seed.
            int seed = i * 149 + 601;
            // Cracks begin growing at staggered points between progress 0 and 0.22, each over a
            // 0.52-long window.
            float startGate = hash01(seed) * 0.22F;
            float lengthFactor = smoothStep(
                    startGate,
                    Math.min(1.0F, startGate + 0.52F),
                    progress
            );
            // A crack is not drawn until it is more than 3.5 % of the way through its growth
            // curve.
            if (lengthFactor <= 0.035F) {
                continue;
            }
            // Cracks are 9° apart, each shifted by up to ±0.09 rad and drifting slowly with age.
            float angle = baseAngle + FULL_TURN * i / ACTIVATION_CRACKS
                    + (hash01(seed + 3) - 0.5F) * 0.18F + age * 0.0011F;
            Vec3 radial = horizontal(angle);
            Vec3 tangent = tangent(angle);
            // The crack ends at its grown reach or just behind the front, whichever is nearer.
            // Example: progress 0.5, start gate 0.11 and a reach hash of 0.5 give lengthFactor ≈
            // 0.844 and an end of 5 + 95 × 0.844 × 0.88 ≈ 75.5, inside the 87.5 front limit.
            float crackEnd = Math.min(
                    waveRadius - 0.62F,
                    minRadius + (maxRadius - minRadius) * lengthFactor * (0.78F + hash01(seed + 5) * 0.20F)
            );
            // A crack that would end within 0.42 of the inner boundary is skipped.
            if (crackEnd <= minRadius + 0.42F) {
                continue;
            }

            // 沿主方向拆成最多 7 段，段间留空并轻微交错。
            float cursor = minRadius + 0.28F + hash01(seed + 7) * 0.52F;
            // The cursor starts 0.28 to 0.80 outside the inner boundary. Each piece moves it past
            // its own end plus a 0.42–1.14 gap, so even when crackEnd is far out, seven pieces
            // stop within about 42 units of the centre.
            for (int piece = 0; piece < 7; piece++) {
                // Piece length is 0.95 to 3.30, scaled from 0.72 at the start up to 1.14 at full
                // progress.
                float pieceLength = (0.95F + hash01(seed + piece * 17) * 2.35F)
                        * (0.72F + progress * 0.42F);
                float startDistance = cursor + hash01(seed + piece * 19) * 0.45F;
                // The piece is clipped to crackEnd. Once the cursor passes crackEnd, endDistance
                // falls below startDistance and the check below drops the piece.
                float endDistance = Math.min(crackEnd, startDistance + pieceLength);
                // The cursor is advanced before the length check, so a dropped piece still uses up
                // its gap.
                cursor = endDistance + 0.42F + hash01(seed + piece * 23) * 0.72F;
                if (endDistance <= startDistance + 0.28F) {
                    continue;
                }
                // The sideways offset widens with the piece index, from ±0.09 on the first piece
                // to ±0.48 on the seventh, and each piece may slant by a further ±0.25.
                float sideStart = (hash01(seed + piece * 31) - 0.5F) * (0.18F + piece * 0.13F);
                float sideEnd = sideStart + (hash01(seed + piece * 37) - 0.5F) * 0.50F;
                // The ends sit at 0.072 and 0.074, just above both ground sigils, and the tangent
                // is used as the width axis.
                Vec3 start = radial.scale(startDistance).add(tangent.scale(sideStart)).add(0.0D, 0.072D, 0.0D);
                Vec3 end = radial.scale(endDistance).add(tangent.scale(sideEnd)).add(0.0D, 0.074D, 0.0D);
                int color = piece % 3 == 0 ? GLACIER_WHITE : (piece % 3 == 1 ? PALE_CYAN : HARD_ICE_BLUE);
                // Later pieces are wider (half-width 0.05 up to 0.11) and fainter (alpha factor
                // 0.80 down to 0.488).
                renderTexturedBeamBetween(
                        consumer, pose, start, end, tangent, color, alphaScale(alpha, 0.80F - piece * 0.052F),
                        0.050F + piece * 0.010F, CRACK_UV_SCALE
                );
            }

            // 偶数序号且已足够长的主裂隙拖出一条支裂。
            if (i % 2 == 0 && lengthFactor > 0.42F) {
                // The branch leaves 0.42 to 0.74 rad off the main angle. It goes to one side when
                // i is a multiple of 4 and to the other side otherwise.
                float branchAngle = angle + (i % 4 == 0 ? 1.0F : -1.0F) * (0.42F + hash01(seed + 41) * 0.32F);
                Vec3 branch = horizontal(branchAngle);
                Vec3 branchTangent = tangent(branchAngle);
                // The branch starts between 6.2 and max(6.4, crackEnd − 2.2) on the main radial
                // line, without the pieces' sideways offset. Its 0.86–2.66 length is not clipped
                // to the front.
                float branchStart = Mth.lerp(hash01(seed + 47), minRadius + 1.2F, Math.max(minRadius + 1.4F, crackEnd - 2.2F));
                float branchLength = 0.86F + hash01(seed + 53) * 1.80F;
                Vec3 start = radial.scale(branchStart).add(0.0D, 0.082D, 0.0D);
                Vec3 end = start.add(branch.scale(branchLength));
                renderTexturedBeamBetween(
                        consumer, pose, start, end, branchTangent, GLACIER_WHITE,
                        alphaScale(alpha, 0.38F), 0.046F, CRACK_UV_SCALE
                );
            }
        }
    }

    /**
     * 冲击波前沿附近生长的冰晶，各自按随机门限逐渐长高。
     */
    private static void renderActivationWaveCrystals(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float minRadius,
            float maxRadius,
            float waveRadius,
            float progress,
            float remaining
    ) {
        // No shards are drawn until the front is 0.75 past the inner boundary.
        if (waveRadius < minRadius + 0.75F) {
            return;
        }
        // Alpha is floored at 184 × 0.20 ≈ 36 as the countdown ends.
        int alpha = Mth.clamp((int) (184.0F * Math.max(remaining, 0.20F)), 0, 214);
        for (int i = 0; i < WAVE_CRYSTALS; i++) {
            int seed = i * 181 + 907;
            // Each shard grows over its own window, starting between progress 0.04 and 0.20 and
            // finishing between 0.30 and 0.48.
            float gate = smoothStep(
                    0.04F + hash01(seed) * 0.16F,
                    0.30F + hash01(seed + 3) * 0.18F,
                    progress
            );
            if (gate <= 0.035F) {
                continue;
            }
            float angle = baseAngle + FULL_TURN * i / WAVE_CRYSTALS
                    + (hash01(seed + 5) - 0.5F) * 0.12F + age * 0.0009F;
            // Shards sit about 0.82 behind the front with ±1.2 of jitter, kept between 5.5 and
            // 99.6 from the centre.
            float distance = Mth.clamp(
                    waveRadius - 0.82F + (hash01(seed + 7) - 0.5F) * 2.4F,
                    minRadius + 0.50F,
                    maxRadius - 0.40F
            );
            // Height grows with both gate and progress. Passing halfHeight × 1.48 as the full
            // height puts the lower tip at 0.16 + 0.35 × halfHeight, so no shard dips below y
            // 0.16.
            float halfHeight = (0.38F + hash01(seed + 11) * 1.18F + progress * 0.84F) * gate;
            Vec3 center = horizontal(angle).scale(distance).add(0.0D, 0.16D + halfHeight, 0.0D);
            float shardRadius = 0.115F + hash01(seed + 13) * 0.100F;
            int color = i % 3 == 0 ? GLACIER_WHITE : (i % 3 == 1 ? PALE_CYAN : HARD_ICE_BLUE);
            // The alpha factor rises from 0.58 to 0.92 as the shard's gate completes.
            renderTexturedDiamondCrystal(
                    consumer, pose, center, angle, halfHeight * 1.48F, shardRadius, color,
                    alphaScale(alpha, 0.58F + gate * 0.34F)
            );
        }
    }

    /** 虫核周围的三层亮环，随进度膨胀并淡出。 */
    private static void renderActivationCoreRings(
            VertexConsumer ring,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float width,
            float height,
            float progress,
            float remaining,
            float flash
    ) {
        // Alpha is 250 at the very start (clamped to 248) and falls to 58 as the countdown ends.
        int alpha = Mth.clamp((int) (208.0F * (0.28F + remaining * 0.72F) + flash * 42.0F), 0, 248);
        if (alpha <= 4) {
            return;
        }
        // Core radius for width 1 is 1.16 at progress 0 and 1.74 at progress 1, and never below
        // 1.08.
        float coreRadius = Math.max(1.08F, width * (1.16F + progress * 0.58F));
        // The rings climb slightly and their bumps deepen as progress rises, with 3, 4 and 5 bumps
        // per turn from the lowest ring up.
        renderWavyRing(
                ring, pose, height * (0.34F + progress * 0.015F), coreRadius * 1.40F,
                0.060F, 72, baseAngle + age * 0.052F, 0.040F + progress * 0.040F, 3.0F,
                GLACIER_WHITE, alphaScale(alpha, 0.58F), 0.0F
        );
        renderWavyRing(
                ring, pose, height * (0.58F + progress * 0.030F), coreRadius * 1.02F,
                0.052F, 64, -baseAngle - age * 0.064F, 0.030F + progress * 0.050F, 4.0F,
                AURORA_CYAN, alphaScale(alpha, 0.50F), 0.08F
        );
        renderWavyRing(
                ring, pose, height * (0.84F + progress * 0.040F), coreRadius * 0.72F,
                0.050F, 56, baseAngle + age * 0.075F, 0.016F + progress * 0.036F, 5.0F,
                PALE_CYAN, alphaScale(alpha, 0.46F), 0.16F
        );
    }

    /** 核心冠尖向外散开的冰晶，以及中央的大型核心冰晶。 */
    private static void renderActivationCoreCrystals(
            VertexConsumer crystal,
            PoseStack.Pose pose,
            float age,
            float baseAngle,
            float width,
            float height,
            float progress,
            float remaining,
            float flash
    ) {
        // This is the same alpha as in renderActivationCoreRings, so the rings and crystals fade
        // together.
        int alpha = Mth.clamp((int) (208.0F * (0.28F + remaining * 0.72F) + flash * 42.0F), 0, 248);
        if (alpha <= 4) {
            return;
        }
        // The crown rises from 99 % to 109 % of the body height.
        float crownY = height * (0.99F + progress * 0.10F);
        int crownAlpha = alphaScale(alpha, 0.74F);
        for (int i = 0; i < 12; i++) {
            int seed = i * 211 + 1447;
            // scatter depends only on progress, so all twelve shards move outward together between
            // progress 0.08 and 0.55.
            float scatter = smoothStep(0.08F, 0.55F, progress);
            float angle = baseAngle + FULL_TURN * i / 12.0F - age * 0.022F;
            // At full scatter each shard moves 0.64 to 1.22 beyond the crown radius of max(0.72,
            // 0.78 × width).
            float distance = Math.max(0.72F, width * 0.78F) + scatter * (0.64F + hash01(seed) * 0.58F);
            Vec3 center = horizontal(angle).scale(distance).add(0.0D, crownY + Mth.sin(age * 0.070F + i) * 0.060D, 0.0D);
            float shardHeight = 0.280F + hash01(seed + 5) * 0.220F + progress * 0.160F;
            int color = i % 2 == 0 ? GLACIER_WHITE : PALE_CYAN;
            // Each shard twists by up to 0.65 rad as it scatters.
            renderTexturedDiamondCrystal(
                    crystal, pose, center, angle + scatter * 0.65F, shardHeight,
                    0.042F + hash01(seed + 7) * 0.030F, color, alphaScale(crownAlpha, 0.66F + hash01(seed + 11) * 0.22F)
            );
        }

        // The central crystal rises from 52 % to 59 % of the body height and grows from 46 % to 70
        // % of it in size.
        Vec3 coreCenter = new Vec3(0.0D, height * (0.52D + progress * 0.07D), 0.0D);
        renderTexturedDiamondCrystal(
                crystal, pose, coreCenter, baseAngle + age * 0.028F,
                height * (0.46F + progress * 0.24F), Math.max(0.16F, width * 0.18F),
                GLACIER_WHITE, alphaScale(alpha, 0.70F)
        );
    }

    // ---------------------------------------------------------------------
    // 复用底层几何：刻度、环面、晶片和冰柱。
    // ---------------------------------------------------------------------

    /**
     * 沿圆周等角度分布的径向短刻度。
     */
    private static void renderBoundaryTicks(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float radius,
            int count,
            float rotation,
            float length,
            int color,
            int alpha
    ) {
        // A zero alpha draws nothing. Otherwise each tick straddles the circle, spanning radius ±
        // length / 2 along its radial direction 0.13 up, with the tangent as its width axis.
        if (alpha <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            float angle = rotation + FULL_TURN * i / count;
            Vec3 radial = horizontal(angle);
            Vec3 tangent = tangent(angle);
            Vec3 start = radial.scale(radius - length * 0.5F).add(0.0D, 0.130D, 0.0D);
            Vec3 end = radial.scale(radius + length * 0.5F).add(0.0D, 0.132D, 0.0D);
            renderTexturedBeamBetween(
                    consumer, pose, start, end, tangent, color, alpha, 0.040F, BOUNDARY_UV_SCALE
            );
        }
    }

    /**
     * 沿边界分布的长方体冰柱。高度、尺寸与位置带有确定性的随机抖动，
     * 以避免过于机械的整齐排列。
     */
    private static void renderBoundaryPylons(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float radius,
            int count,
            float rotation,
            float height,
            int alpha
    ) {
        if (alpha <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // The seed uses only the index, so pylon i gets the same jitter whatever count is
            // passed; only its even angle spacing changes.
            int seed = i * 277 + 3109;
            // Angle jitter is ±0.009 rad, about ±0.9 units of arc at radius 100.
            float angle = rotation + FULL_TURN * i / count + (hash01(seed) - 0.5F) * 0.018F;
            Vec3 radial = horizontal(angle);
            // Each pylon is 74–128 % of the requested height. The centre is raised by half of that
            // above 0.12, so every base rests at y 0.12.
            float localHeight = height * (0.74F + hash01(seed + 5) * 0.54F);
            float halfHeight = localHeight * 0.5F;
            // Radial position is jittered by ±0.44 around the circle.
            Vec3 center = radial.scale(radius + (hash01(seed + 9) - 0.5F) * 0.88F)
                    .add(0.0D, 0.120D + halfHeight, 0.0D);
            // Colors cycle through four shades by index.
            int color = i % 4 == 0 ? GLACIER_WHITE
                    : (i % 4 == 1 ? PALE_CYAN : (i % 4 == 2 ? AURORA_CYAN : HARD_ICE_BLUE));
            // The box axes are radial, up and tangent, with half-extents of 0.105–0.175 in depth,
            // halfHeight in height and 0.075–0.13 in width.
            renderTexturedBox(
                    consumer, pose, center, radial, UP, tangent(angle),
                    0.105F + hash01(seed + 13) * 0.070F, halfHeight,
                    0.075F + hash01(seed + 17) * 0.055F, color,
                    alphaScale(alpha, 0.62F + hash01(seed + 21) * 0.28F), 0.52F
            );
        }
    }

    /**
     * 沿圆周竖立的薄立面。非强化模式下每三段跳过一段，且只有每第五段保持全透明度。
     */
    private static void renderBoundaryCurtain(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float radius,
            float bottomY,
            float height,
            int segments,
            float rotation,
            int color,
            int alpha,
            boolean strongerRunes
    ) {
        // Zero alpha, radius or height draws nothing.
        if (alpha <= 0 || radius <= 0.0F || height <= 0.0F) {
            return;
        }
        for (int i = 0; i < segments; i++) {
            // Without strongerRunes, segments 1, 4, 7 and so on are left out, which leaves a
            // one-segment gap after every pair.
            if (!strongerRunes && i % 3 == 1) {
                continue;
            }
            float start = rotation + FULL_TURN * i / segments;
            float end = rotation + FULL_TURN * (i + 1) / segments;
            Vec3 bottom0 = horizontal(start).scale(radius).add(0.0D, bottomY, 0.0D);
            Vec3 bottom1 = horizontal(end).scale(radius).add(0.0D, bottomY, 0.0D);
            Vec3 top1 = horizontal(end).scale(radius).add(0.0D, bottomY + height, 0.0D);
            Vec3 top0 = horizontal(start).scale(radius).add(0.0D, bottomY + height, 0.0D);
            // With strongerRunes every segment gets full alpha. Otherwise only indices divisible
            // by five do, and the rest get 60 %.
            int localAlpha = strongerRunes || i % 5 == 0 ? alpha : alphaScale(alpha, 0.60F);
            // Each segment is one vertical quad from bottomY to bottomY + height, with UVs tiled
            // by world size.
            renderTexturedQuadDoubleSidedWorldUv(consumer, pose, bottom0, bottom1, top1, top0, color, localAlpha, BOUNDARY_UV_SCALE);
        }
    }

    /** 水平平面上的环带，可按 skipChance 随机跳过部分分段。 */
    private static void renderTexturedRing(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float y,
            float radius,
            float width,
            int segments,
            float rotation,
            int color,
            int alpha,
            float skipChance,
            float uvScale
    ) {
        // Zero or negative alpha, radius, width or segment count draws nothing.
        if (alpha <= 0 || radius <= 0.0F || width <= 0.0F || segments <= 0) {
            return;
        }
        // The inner edge is kept at 0.01 or more, so a band wider than twice its radius does not
        // cross through the centre.
        float innerRadius = Math.max(0.01F, radius - width * 0.5F);
        float outerRadius = radius + width * 0.5F;
        for (int i = 0; i < segments; i++) {
            // The skip choice depends only on the index and the segment count, never on time. Gaps
            // therefore stay put and rotate with the ring.
            int seed = i * 73 + segments * 19;
            if (skipChance > 0.0F && hash01(seed) < skipChance) {
                continue;
            }
            float start = rotation + FULL_TURN * i / segments;
            float end = rotation + FULL_TURN * (i + 1) / segments;
            Vec3 inner0 = horizontal(start).scale(innerRadius).add(0.0D, y, 0.0D);
            Vec3 outer0 = horizontal(start).scale(outerRadius).add(0.0D, y, 0.0D);
            Vec3 outer1 = horizontal(end).scale(outerRadius).add(0.0D, y, 0.0D);
            Vec3 inner1 = horizontal(end).scale(innerRadius).add(0.0D, y, 0.0D);
            // UVs are measured in texture repeats: arc length over uvScale along the ring and
            // width over uvScale across it. For example, radius 100 with 192 segments gives an arc
            // of about 3.27 and u ≈ 0.87 at BOUNDARY_UV_SCALE.
            float arc = Math.max(0.001F, radius * (end - start));
            float u1 = arc / uvScale;
            float v1 = width / uvScale;
            // The inner edge maps to v = width / uvScale and the outer edge to v = 0.
            renderTexturedQuadDoubleSidedUv(
                    consumer, pose, inner0, inner1, outer1, outer0, color, alpha,
                    0.0F, v1, u1, v1,
                    u1, 0.0F,
                    0.0F, 0.0F
            );
        }
    }

    /**
     * 高度沿圆周正弦起伏的环带，可按 skipChance 随机跳过部分分段。
     */
    private static void renderWavyRing(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float y,
            float radius,
            float halfWidth,
            int segments,
            float rotation,
            float waveAmp,
            float waveFrequency,
            int color,
            int alpha,
            float skipChance
    ) {
        // Zero or negative alpha, radius, halfWidth or segment count draws nothing.
        if (alpha <= 0 || radius <= 0.0F || halfWidth <= 0.0F || segments <= 0) {
            return;
        }
        for (int i = 0; i < segments; i++) {
            // Skipping is index-based as in renderTexturedRing, using different seed multipliers
            // so the gap pattern differs.
            int seed = i * 97 + segments * 11;
            if (skipChance > 0.0F && hash01(seed) < skipChance) {
                continue;
            }
            float start = rotation + FULL_TURN * i / segments;
            float end = rotation + FULL_TURN * (i + 1) / segments;
            // Each segment end is lifted by a sine of its angle, so waveFrequency is the number of
            // bumps per turn. The inner and outer vertices at one end share the same height.
            float y0 = y + Mth.sin(start * waveFrequency + rotation) * waveAmp;
            float y1 = y + Mth.sin(end * waveFrequency + rotation) * waveAmp;
            // radius − halfWidth is used as given, so a halfWidth above radius puts the inner edge
            // past the centre.
            Vec3 inner0 = horizontal(start).scale(radius - halfWidth).add(0.0D, y0, 0.0D);
            Vec3 outer0 = horizontal(start).scale(radius + halfWidth).add(0.0D, y0, 0.0D);
            Vec3 outer1 = horizontal(end).scale(radius + halfWidth).add(0.0D, y1, 0.0D);
            Vec3 inner1 = horizontal(end).scale(radius - halfWidth).add(0.0D, y1, 0.0D);
            renderTexturedQuadDoubleSidedWorldUv(consumer, pose, inner0, inner1, outer1, outer0, color, alpha, 0.82F);
        }
    }

    /**
     * A flat square at height y centred on the origin, with radius as half its side, turned by
     * rotation. It maps the whole texture exactly once (UV 0 to 1).
     */
    private static void renderTexturedGroundQuad(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float y,
            float radius,
            float rotation,
            int color,
            int alpha
    ) {
        if (alpha <= 0 || radius <= 0.0F) {
            return;
        }
        // u and v are perpendicular horizontal axes of length radius, so the corners sit at ±u ±
        // v.
        Vec3 u = tangent(rotation).scale(radius);
        Vec3 v = horizontal(rotation).scale(radius);
        Vec3 center = new Vec3(0.0D, y, 0.0D);
        Vec3 p00 = center.subtract(u).subtract(v);
        Vec3 p10 = center.add(u).subtract(v);
        Vec3 p11 = center.add(u).add(v);
        Vec3 p01 = center.subtract(u).add(v);
        renderTexturedQuadDoubleSidedUv(
                consumer, pose, p00, p10, p11, p01, color, alpha, 0.0F, 1.0F, 1.0F, 1.0F,
                1.0F, 0.0F, 0.0F, 0.0F
        );
    }

    /**
     * 两点之间的直线带。宽度方向由调用方给出；为零时退回与主轴垂直的方向。
     */
    private static void renderTexturedBeamBetween(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 start,
            Vec3 end,
            Vec3 widthAxis,
            int color,
            int alpha,
            float halfWidth,
            float uvScale
    ) {
        // A beam shorter than 1e-4 draws nothing, which also keeps the division below from
        // dividing by zero.
        Vec3 mainAxis = end.subtract(start);
        double length = mainAxis.length();
        if (alpha <= 0 || length < 1.0E-4D || halfWidth <= 0.0F) {
            return;
        }
        Vec3 main = mainAxis.scale(1.0D / length);
        // The given width axis is normalised, or replaced by a direction perpendicular to the beam
        // when it is near zero. It is not made perpendicular to the beam otherwise.
        Vec3 width = safeNormalize(widthAxis, safePerpendicular(main)).scale(halfWidth);
        // Corners go start−w, end−w, end+w, start+w, so u runs along the beam and v runs across
        // it.
        Vec3 p00 = start.subtract(width);
        Vec3 p10 = end.subtract(width);
        Vec3 p11 = end.add(width);
        Vec3 p01 = start.add(width);
        renderTexturedQuadDoubleSidedWorldUv(consumer, pose, p00, p10, p11, p01, color, alpha, uvScale);
    }

    /**
     * A box centred on center with half-extents along three axes. Each axis is normalised first,
     * so only its direction matters.
     */
    private static void renderTexturedBox(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 center,
            Vec3 axisA,
            Vec3 axisB,
            Vec3 axisC,
            float halfA,
            float halfB,
            float halfC,
            int color,
            int alpha,
            float uvScale
    ) {
        if (alpha <= 0 || halfA <= 0.0F || halfB <= 0.0F || halfC <= 0.0F) {
            return;
        }
        // Zero-length axes fall back to +X, up and +Z.
        Vec3 a = safeNormalize(axisA, horizontal(0.0F)).scale(halfA);
        Vec3 b = safeNormalize(axisB, UP).scale(halfB);
        Vec3 c = safeNormalize(axisC, tangent(0.0F)).scale(halfC);

        Vec3 p000 = center.subtract(a).subtract(b).subtract(c);
        Vec3 p001 = center.subtract(a).subtract(b).add(c);
        Vec3 p010 = center.subtract(a).add(b).subtract(c);
        Vec3 p011 = center.subtract(a).add(b).add(c);
        Vec3 p100 = center.add(a).subtract(b).subtract(c);
        Vec3 p101 = center.add(a).subtract(b).add(c);
        Vec3 p110 = center.add(a).add(b).subtract(c);
        Vec3 p111 = center.add(a).add(b).add(c);

        // The six faces are shaded differently: the top is brightest (1.14, alpha +12), then +A at
        // 1.06, +C at 0.92, −C at 0.86, −A at 0.74, and the bottom is darkest at 0.64. This lets a
        // translucent box still read as a solid.
        renderTexturedQuadDoubleSidedWorldUv(consumer, pose, p100, p101, p111, p110, shadeColor(color, 1.06F), Mth.clamp(alpha + 8, 0, 255), uvScale);
        renderTexturedQuadDoubleSidedWorldUv(consumer, pose, p001, p000, p010, p011, shadeColor(color, 0.74F), alphaScale(alpha, 0.86F), uvScale);
        renderTexturedQuadDoubleSidedWorldUv(consumer, pose, p010, p110, p111, p011, shadeColor(color, 1.14F), Mth.clamp(alpha + 12, 0, 255), uvScale);
        renderTexturedQuadDoubleSidedWorldUv(consumer, pose, p000, p001, p101, p100, shadeColor(color, 0.64F), alphaScale(alpha, 0.72F), uvScale);
        renderTexturedQuadDoubleSidedWorldUv(consumer, pose, p101, p001, p011, p111, shadeColor(color, 0.92F), alphaScale(alpha, 0.92F), uvScale);
        renderTexturedQuadDoubleSidedWorldUv(consumer, pose, p000, p100, p110, p010, shadeColor(color, 0.86F), alphaScale(alpha, 0.88F), uvScale);
    }

    /** 上下各四个三角面组成的双锥冰晶；色阶变化使它在透明叠加下依然像 3D 晶体。 */
    private static void renderTexturedDiamondCrystal(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 center,
            float angle,
            float height,
            float radius,
            int color,
            int alpha
    ) {
        // Zero alpha, height or radius draws nothing.
        if (alpha <= 0 || height <= 0.0F || radius <= 0.0F) {
            return;
        }
        Vec3 radial = horizontal(angle);
        Vec3 tangent = tangent(angle);
        // The apex is 0.56 × height above the centre and the lower tip 0.44 × height below it, so
        // the full span equals height and the crystal is slightly top-heavy.
        Vec3 top = center.add(UP.scale(height * 0.56F));
        Vec3 bottom = center.subtract(UP.scale(height * 0.44F));
        // The four equator points sit at full radius along the tangent but at 72 % along the
        // radial, which flattens the cross-section.
        Vec3 p0 = center.add(tangent.scale(radius));
        Vec3 p1 = center.add(radial.scale(radius * 0.72F));
        Vec3 p2 = center.subtract(tangent.scale(radius));
        Vec3 p3 = center.subtract(radial.scale(radius * 0.72F));

        // The first upper face is always GLACIER_WHITE with alpha +12, as a highlight, whatever
        // color is passed.
        renderTexturedTriangleDoubleSidedWorldUv(consumer, pose, p0, p1, top, GLACIER_WHITE, Mth.clamp(alpha + 12, 0, 255), CRYSTAL_UV_SCALE);
        renderTexturedTriangleDoubleSidedWorldUv(consumer, pose, p1, p2, top, color, alpha, CRYSTAL_UV_SCALE);
        renderTexturedTriangleDoubleSidedWorldUv(consumer, pose, p2, p3, top, shadeColor(color, 0.88F), alpha, CRYSTAL_UV_SCALE);
        renderTexturedTriangleDoubleSidedWorldUv(consumer, pose, p3, p0, top, shadeColor(color, 1.12F), alpha, CRYSTAL_UV_SCALE);

        // The lower faces are darker than the upper ones and drawn at 82 % alpha.
        renderTexturedTriangleDoubleSidedWorldUv(consumer, pose, p1, p0, bottom, shadeColor(color, 0.66F), alphaScale(alpha, 0.82F), CRYSTAL_UV_SCALE);
        renderTexturedTriangleDoubleSidedWorldUv(consumer, pose, p2, p1, bottom, shadeColor(color, 0.78F), alphaScale(alpha, 0.82F), CRYSTAL_UV_SCALE);
        renderTexturedTriangleDoubleSidedWorldUv(consumer, pose, p3, p2, bottom, shadeColor(color, 0.62F), alphaScale(alpha, 0.82F), CRYSTAL_UV_SCALE);
        renderTexturedTriangleDoubleSidedWorldUv(consumer, pose, p0, p3, bottom, shadeColor(color, 0.90F), alphaScale(alpha, 0.82F), CRYSTAL_UV_SCALE);
    }

    /**
     * Draws a triangle from both sides with UVs taken from its edge lengths: p0 at (0, side), p1
     * at (base, side) and the apex at (base / 2, 0).
     */
    private static void renderTexturedTriangleDoubleSidedWorldUv(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 p0,
            Vec3 p1,
            Vec3 p2,
            int color,
            int alpha,
            float uvScale
    ) {
        // base is floored at 0.001. side uses the longer of the two edges that meet at p2.
        float base = Math.max(0.001F, (float) p0.distanceTo(p1) / uvScale);
        float side = Math.max((float) p0.distanceTo(p2), (float) p1.distanceTo(p2)) / uvScale;
        // The back copy is pushed 0.003 against the face normal.
        Vec3 backOffset = faceNormal(p0, p1, p2).scale(-DOUBLE_SIDED_FACE_OFFSET);
        renderTexturedTriangleUv(consumer, pose, p0, p1, p2, color, alpha, 0.0F, side, base, side, base * 0.5F, 0.0F);
        // The back copy swaps p0 and p1 to reverse the winding, but each vertex keeps its front
        // UV, so the texture lines up on both sides.
        renderTexturedTriangleUv(
                consumer, pose,
                p1.add(backOffset), p0.add(backOffset), p2.add(backOffset),
                color, alpha, base, side, 0.0F, side, base * 0.5F, 0.0F
        );
    }

    /**
     * The entity render types take quads, so a triangle is sent as four vertices with p2 repeated,
     * collapsing one edge to a point.
     */
    private static void renderTexturedTriangleUv(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 p0,
            Vec3 p1,
            Vec3 p2,
            int color,
            int alpha,
            float u0,
            float v0,
            float u1,
            float v1,
            float u2,
            float v2
    ) {
        renderTexturedQuadUv(
                consumer, pose, p0, p1, p2, p2, color, alpha,
                u0, v0, u1, v1, u2, v2, u2, v2
        );
    }

    /**
     * UVs come from real edge lengths, so the texture tiles at a constant world density: u runs
     * along p00→p10 and v along p10→p11. This matches the quad only when it is roughly a
     * rectangle.
     */
    private static void renderTexturedQuadDoubleSidedWorldUv(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 p00,
            Vec3 p10,
            Vec3 p11,
            Vec3 p01,
            int color,
            int alpha,
            float uvScale
    ) {
        // The floors of 0.001 keep a zero-length edge from producing a zero UV span.
        float uLen = Math.max(0.001F, (float) p00.distanceTo(p10) / uvScale);
        float vLen = Math.max(0.001F, (float) p10.distanceTo(p11) / uvScale);
        renderTexturedQuadDoubleSidedUv(
                consumer, pose, p00, p10, p11, p01, color, alpha,
                0.0F, vLen, uLen, vLen,
                uLen, 0.0F,
                0.0F, 0.0F
        );
    }

    private static void renderTexturedQuadDoubleSidedUv(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 p00,
            Vec3 p10,
            Vec3 p11,
            Vec3 p01,
            int color,
            int alpha,
            float u00,
            float v00,
            float u10,
            float v10,
            float u11,
            float v11,
            float u01,
            float v01
    ) {
        // The normal uses the same corner order as renderTexturedQuadUv, so the back copy moves to
        // the side opposite the front's normal.
        Vec3 backOffset = faceNormal(p00, p10, p11).scale(-DOUBLE_SIDED_FACE_OFFSET);
        renderTexturedQuadUv(consumer, pose, p00, p10, p11, p01, color, alpha, u00, v00, u10, v10, u11, v11, u01, v01);
        // The back copy's order p10, p00, p01, p11 reverses the winding so it faces the other way,
        // and each vertex keeps its own UV.
        renderTexturedQuadUv(
                consumer, pose,
                p10.add(backOffset), p00.add(backOffset), p01.add(backOffset), p11.add(backOffset),
                color, alpha,
                u10, v10, u00, v00, u01, v01, u11, v11
        );
    }

    private static void renderTexturedQuadUv(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 p00,
            Vec3 p10,
            Vec3 p11,
            Vec3 p01,
            int color,
            int alpha,
            float u00,
            float v00,
            float u10,
            float v10,
            float u11,
            float v11,
            float u01,
            float v01
    ) {
        // The normal comes from the first three corners and is used for all four vertices. If it
        // is near zero, UP is used instead.
        Vec3 normal = p10.subtract(p00).cross(p11.subtract(p00));
        Vec3 safeNormal = normal.lengthSqr() < 1.0E-5D ? UP : normal.normalize();
        addTexturedVertex(consumer, pose, p00, safeNormal, u00, v00, color, alpha);
        addTexturedVertex(consumer, pose, p10, safeNormal, u10, v10, color, alpha);
        addTexturedVertex(consumer, pose, p11, safeNormal, u11, v11, color, alpha);
        addTexturedVertex(consumer, pose, p01, safeNormal, u01, v01, color, alpha);
    }

    private static void addTexturedVertex(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 position,
            Vec3 normal,
            float u,
            float v,
            int color,
            int alpha
    ) {
        // Alpha is clamped to 0–255 here. NO_OVERLAY and FULL_BRIGHT make the effect ignore the
        // hurt tint and world light, and setNormal applies the pose to the normal.
        consumer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setColor(red(color), green(color), blue(color), Mth.clamp(alpha, 0, 255))
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    // ---------------------------------------------------------------------
    // 向量、缓动和颜色工具。
    // ---------------------------------------------------------------------

    /** 水平面上给定角度的单位径向向量。 */
    private static Vec3 horizontal(float angle) {
        // Angle 0 points along +X and π/2 along +Z.
        return new Vec3(Mth.cos(angle), 0.0D, Mth.sin(angle));
    }

    /**
     * horizontal turned a quarter turn, so the two are always perpendicular unit vectors;
     * tangent(0) is +Z.
     */
    private static Vec3 tangent(float angle) {
        return new Vec3(-Mth.sin(angle), 0.0D, Mth.cos(angle));
    }

    private static Vec3 safeNormalize(Vec3 vector, Vec3 fallback) {
        // Vectors with a squared length under 1e-6 (a length under 0.001) return the fallback as
        // given, without normalising it.
        return vector.lengthSqr() < 1.0E-6D ? fallback : vector.normalize();
    }

    /**
     * 三角形面法线；退化时返回向上方向。用于把双面渲染的背面沿法线反向微移。
     */
    private static Vec3 faceNormal(Vec3 p0, Vec3 p1, Vec3 p2) {
        // The cross-product order matches renderTexturedQuadUv, so the back offset points away
        // from the side the front normal faces.
        return safeNormalize(p1.subtract(p0).cross(p2.subtract(p0)), UP);
    }

    private static Vec3 safePerpendicular(Vec3 vector) {
        // The beam is crossed with up; for a vertical beam that product is zero, so +X is used
        // instead, and +Z is the last fallback.
        Vec3 cross = vector.cross(UP);
        if (cross.lengthSqr() < 1.0E-6D) {
            cross = vector.cross(horizontal(0.0F));
        }
        return safeNormalize(cross, tangent(0.0F));
    }

    private static float easeOutCubic(float value) {
        // The input is clamped first. For example, 0.5 gives 1 − 0.5³ = 0.875.
        float inverse = 1.0F - Mth.clamp(value, 0.0F, 1.0F);
        return 1.0F - inverse * inverse * inverse;
    }

    private static float smoothStep(float edge0, float edge1, float value) {
        if (edge0 == edge1) {
            // Equal edges act as a hard step at edge1, which avoids dividing by zero below.
            return value >= edge1 ? 1.0F : 0.0F;
        }
        // The curve is 3t² − 2t³: t 0.5 gives 0.5 and t 0.25 gives about 0.156.
        float t = Mth.clamp((value - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /** 确定但看起来随机的 [0, 1] 哈希；不同种子会得到不同的微动画和形态。 */
    private static float hash01(int seed) {
        // Int multiplication overflows and wraps as Java defines, which is part of the bit mixing.
        int hash = seed;
        hash ^= hash >>> 16;
        hash *= 0x7FEB352D;
        hash ^= hash >>> 15;
        hash *= 0x846CA68B;
        hash ^= hash >>> 16;
        // The low 24 bits divided by 2^24 − 1 give a value in [0, 1], both ends included.
        return (hash & 0xFFFFFF) / 16777215.0F;
    }

    private static int alphaScale(int alpha, float scale) {
        // The result truncates toward zero: 167 × 0.46 = 76.82 becomes 76.
        return Mth.clamp((int) (alpha * scale), 0, 255);
    }

    /** 按亮度系数缩放颜色各通道，用于区分冰晶与冰柱的各个面。 */
    private static int shadeColor(int color, float brightness) {
        // Each channel is clamped, so brightening saturates: GLACIER_WHITE's red 246 × 1.14 ≈ 280
        // becomes 255.
        return rgb(
                Mth.clamp((int) (red(color) * brightness), 0, 255),
                Mth.clamp((int) (green(color) * brightness), 0, 255),
                Mth.clamp((int) (blue(color) * brightness), 0, 255)
        );
    }

    private static int rgb(int red, int green, int blue) {
        // The inputs must already be in 0–255; no alpha byte is set.
        return (red << 16) | (green << 8) | blue;
    }

    private static int red(int color) {
        // The mask removes the sign bits that >> would carry down for a negative int.
        return (color >> 16) & 0xFF;
    }

    private static int green(int color) {
        return (color >> 8) & 0xFF;
    }

    private static int blue(int color) {
        return color & 0xFF;
    }
}
