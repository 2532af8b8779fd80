/*
 * Draws a water tornado entity as a blocky, procedural vortex that builds up from the ground,
 * spins and then breaks apart over the entity's lifetime. render turns the entity's age into a 0–1
 * progress value and derives shared build, dissolve, fade and scale factors from it. It passes
 * those, with a spin angle and a biome water color, to the core, body, disc, splash and ribbon
 * passes. Each piece's layout comes from a deterministic hash of its own integer seed, so the
 * layout stays the same from frame to frame and changes only with age. pieceLifecycle and
 * transitionOffset turn a piece's height fraction into its visibility and displacement, so pieces
 * tend to appear bottom first and dissolve top first.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.entity.custom.AbyssWaterTornadoEntity;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Holds no instance state; every helper is static, and each frame's values are recomputed from the
 * entity in render.
 */
public class AbyssWaterTornadoRenderer extends EntityRenderer<AbyssWaterTornadoEntity> {
    /**
     * Texture for every box pass, and the one getTextureLocation reports.
     */
    private static final ResourceLocation WATER_STILL_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "minecraft",
            "textures/block/water_still.png"
    );
    /**
     * Fetched only for the spiral ribbons, whose V coordinate scrolls over it with age.
     */
    private static final ResourceLocation WATER_FLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "minecraft",
            "textures/block/water_flow.png"
    );
    /**
     * Serves as the vertical box axis and as the fallback normal when a computed normal has
     * near-zero length.
     */
    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

    /**
     * Disc and splash heights are divided by this to get their 0–1 height fraction; other fixed
     * heights are fractions of it, e.g. 10.584 = 0.84 × 12.6 and 11.592 = 0.92 × 12.6.
     */
    private static final float HEIGHT = 12.6F;
    /**
     * Applied once as a translation in render, so every pass sits slightly below the entity
     * origin.
     */
    private static final float BASE_Y_OFFSET = -0.08F;
    private static final float FULL_TURN = (float) (Math.PI * 2.0);
    /**
     * Used when the biome water color lookup throws; either result is then blended 12% toward
     * ABYSS_WATER_TINT.
     */
    private static final int VANILLA_WATER_FALLBACK = 0x3F76E4;
    private static final int ABYSS_WATER_TINT = 0x244A7C;

    /**
     * The body grid starts as BODY_LAYERS × BODY_SEGMENTS boxes before gaps are cut, each disc
     * band has DISC_SEGMENTS boxes, and each ribbon is RIBBON_STEPS quads tall; vertex count per
     * frame scales directly with these.
     */
    private static final int BODY_LAYERS = 14;
    private static final int BODY_SEGMENTS = 24;
    private static final int DISC_SEGMENTS = 32;
    private static final int RIBBON_COUNT = 3;
    private static final int RIBBON_STEPS = 24;

    public AbyssWaterTornadoRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(
            AbyssWaterTornadoEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight
    ) {
        // partialTick keeps motion smooth between ticks, and the clamp holds an entity that
        // outlives getLifetimeTicks in its end state; e.g. tickCount 30, partialTick 0.5 and
        // lifetime 100 give progress 0.305.
        float age = entity.tickCount + partialTick;
        float progress = Mth.clamp(age / entity.getLifetimeTicks(), 0.0F, 1.0F);
        // Build and growth finish by progress 0.34 and fade-in by 0.24, while dissolve, shrink and
        // fade-out start at 0.66–0.68, leaving a steady middle phase.
        float build = buildProgress(progress);
        float dissolve = dissolveProgress(progress);
        float alpha = lifecycleAlpha(progress);
        float scale = vortexScale(progress);
        // Spin grows 0.15 radians per tick; each pass multiplies it by its own factor, so parts
        // turn at different rates and directions.
        float spin = age * 0.15F;
        int waterColor = waterColor(entity);

        poseStack.pushPose();
        // The offset is applied before the pose is captured, because that single pose is shared by
        // every pass below.
        poseStack.translate(0.0, BASE_Y_OFFSET, 0.0);
        PoseStack.Pose pose = poseStack.last();

        // The core, body, discs and splash blocks all write to this one still-texture buffer; the
        // ribbons get a separate flow-texture buffer afterwards.
        VertexConsumer core = buffer.getBuffer(RenderType.entityTranslucent(WATER_STILL_TEXTURE));
        renderVoxelCore(core, pose, age, spin, scale, alpha, build, dissolve, waterColor, packedLight);
        renderVoxelVortexBody(core, pose, age, spin, scale, alpha, build, dissolve, waterColor, packedLight);
        // The top ring sits at 0.92 of HEIGHT and spins forward 1.35×; the ground ring sits at
        // 0.15 and spins backward 1.75×. A y above 6.3 also selects a different seed base and
        // drift strength inside renderSegmentedWaterDisc.
        renderSegmentedWaterDisc(core, pose, 11.592001F, 1.95F, 5.45F, 0.18F, spin * 1.35F, scale, alpha, build, dissolve, waterColor, 190, packedLight);
        renderSegmentedWaterDisc(core, pose, 0.15F, 1.35F, 5.15F, 0.10F, -spin * 1.75F, scale, alpha, build, dissolve, waterColor, 165, packedLight);
        renderVoxelSplashBlocks(core, pose, age, spin, scale, alpha, build, dissolve, waterColor, packedLight);

        VertexConsumer ribbons = buffer.getBuffer(RenderType.entityTranslucent(WATER_FLOW_TEXTURE));
        renderQuantizedSpiralRibbons(ribbons, pose, age, spin, scale, alpha, build, dissolve, waterColor, packedLight);
        // The pose is popped before super.render, so the base class sees the pose it was given
        // rather than the lowered one.
        poseStack.popPose();

        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Stacks 11 boxes up the tornado axis as a pulsing central column; colorAlpha already includes
     * the lifecycle alpha, so the pass returns early once that alpha times 112 truncates to 0.
     */
    private static void renderVoxelCore(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float age,
            float spin,
            float scale,
            float alpha,
            float build,
            float dissolve,
            int waterColor,
            int packedLight
    ) {
        int colorAlpha = alpha(112, alpha);
        if (colorAlpha <= 0) {
            return;
        }

        for (int layer = 0; layer < 11; layer++) {
            // yNorm is the centre of each of 11 slices (layer 0 gives 0.045, layer 10 gives
            // 0.955), which puts box centres from about 1.19 to 9.89 before jitter.
            float yNorm = (layer + 0.5F) / 11.0F;
            int seed = layer * 211 + 17;
            float visibility = pieceLifecycle(yNorm, build, dissolve, seed);
            // Pieces at or below 0.04 visibility are skipped instead of drawn tiny; every pass
            // uses the same cutoff.
            if (visibility <= 0.04F) {
                continue;
            }
            // The ±0.11 jitter snaps to the 1/8 grid, so the only possible offsets are -0.125, 0
            // and +0.125.
            float y = 0.75F + yNorm * 9.576F + quantize((hash01(seed + 3) - 0.5F) * 0.22F, 0.125F);
            float visualScale = transitionScale(visibility);
            // Sizes snap to 1/16 or 1/8 steps so the boxes read as voxels, and visualScale shrinks
            // fading pieces to as little as 36%.
            float halfHeight = quantize((0.24F + hash01(seed + 5) * 0.18F) * visualScale, 0.0625F);
            float pulse = Mth.sin(age * 0.32F + layer * 1.7F) * 0.08F;
            // Example: yNorm 0.5, no pulse, scale 1 and full visibility give 0.42 + 0.16 = 0.58,
            // which snaps to 0.625.
            float halfSize = quantize((0.42F + 0.16F * Mth.sin(yNorm * (float) Math.PI) + pulse) * scale * visualScale, 0.125F);
            // The angle only orients the box and sets the directions transitionOffset pushes
            // along; the centre stays on the axis.
            float angle = spin * 0.45F + layer * 0.39F + (hash01(seed + 7) - 0.5F) * 0.28F;
            Vec3 radial = horizontal(angle);
            Vec3 tangent = tangent(angle);
            Vec3 center = transitionOffset(new Vec3(0.0, y, 0.0), radial, tangent, yNorm, build, dissolve, seed, 0.5F);
            // Passing 1.0 only clamps, because colorAlpha already carries the lifecycle alpha.
            int visibleAlpha = alpha((int) (colorAlpha * visibility), 1.0F);
            int color = shadedWaterColor(waterColor, 0.82F + hash01(seed + 9) * 0.22F, 0.02F);
            renderBox(
                    consumer,
                    pose,
                    center,
                    radial,
                    tangent,
                    halfSize,
                    halfHeight,
                    halfSize,
                    red(color),
                    green(color),
                    blue(color),
                    visibleAlpha,
                    packedLight
            );
        }
    }

    /**
     * Builds the funnel wall from rings of boxes: each layer has BODY_SEGMENTS slots around the
     * axis at a radius from vortexRadius. Some slots are cut to leave gaps, and a few kept slots
     * also throw a small chip outside the wall.
     */
    private static void renderVoxelVortexBody(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float age,
            float spin,
            float scale,
            float alpha,
            float build,
            float dissolve,
            int waterColor,
            int packedLight
    ) {
        for (int layer = 0; layer < BODY_LAYERS; layer++) {
            float yNorm = (layer + 0.5F) / BODY_LAYERS;
            // spiralLean is a sine wave over height that moves with spin, and layer * 0.50
            // staggers successive rings, so the wall twists into a spiral.
            float spiralLean = Mth.sin(yNorm * FULL_TURN * 1.8F + spin * 0.45F) * 0.22F;
            float layerSpin = spin * 0.58F + layer * 0.50F + spiralLean;

            for (int segment = 0; segment < BODY_SEGMENTS; segment++) {
                int seed = layer * 719 + segment * 83 + 31;
                // Residues 1 and 6 are always cut and 8 is usually cut (hash above 0.32), while
                // the hash bit can shift a slot by one. Because layer * 4 shifts the residue each
                // ring, the gaps climb diagonally; e.g. layer 0, segment 1 is cut unless its hash
                // exceeds 0.56.
                int pattern = Math.floorMod(segment + layer * 4 + (hash01(seed) > 0.56F ? 1 : 0), 10);
                if (pattern == 1 || pattern == 6 || (pattern == 8 && hash01(seed + 2) > 0.32F)) {
                    continue;
                }
                float visibility = pieceLifecycle(yNorm, build, dissolve, seed);
                if (visibility <= 0.04F) {
                    continue;
                }

                // Centres span 0.55 to 0.55 + 10.584 × yNorm; the ±0.17 jitter snaps to -0.125, 0
                // or +0.125.
                float y = 0.55F + yNorm * 10.584F + quantize((hash01(seed + 5) - 0.5F) * 0.34F, 0.125F);
                float angleJitter = (hash01(seed + 7) - 0.5F) * 0.24F
                        + Mth.sin(yNorm * FULL_TURN * 1.65F + spin + segment * 0.19F) * 0.14F;
                float angle = segment / (float) BODY_SEGMENTS * FULL_TURN + layerSpin + angleJitter;
                Vec3 radial = horizontal(angle);
                Vec3 tangent = tangent(angle);
                // Radius adds a ±0.41 hash jitter and a ±0.18 wave to the vortexRadius profile,
                // then scales and snaps to quarter units.
                float radius = quantize((vortexRadius(yNorm, layer * 0.31F + segment * 0.11F)
                        + (hash01(seed + 11) - 0.5F) * 0.82F
                        + Mth.sin(layer * 0.77F + segment * 0.31F + spin) * 0.18F) * scale, 0.25F);
                Vec3 center = transitionOffset(radial.scale(radius).add(0.0, y, 0.0), radial, tangent, yNorm, build, dissolve, seed, 0.82F);

                // Two of every nine segments per layer fall in a band that shifts two segments per
                // layer, forming diagonal streaks; e.g. layer 1, segments 2 and 3. These get
                // wider, whiter boxes.
                boolean strongFlowBand = Math.floorMod(segment - layer * 2, 9) <= 1;
                float visualScale = transitionScale(visibility);
                float halfHeight = quantize((0.18F + hash01(seed + 13) * 0.24F) * visualScale, 0.0625F);
                float halfRadial = quantize(0.28F
                        + 0.16F * hash01(seed + 17)
                        + (strongFlowBand ? 0.10F : 0.0F)
                        + 0.05F * smoothStep(0.60F, 1.0F, yNorm), 0.0625F) * visualScale;
                // Tangent width is a share of the arc per slot with a floor of 0.36; at radius 3
                // the arc is about 0.785, 44% of that is 0.345, so the floor applies and it snaps
                // to 0.375.
                float halfTangent = quantize(Math.max(0.36F, radius * FULL_TURN / BODY_SEGMENTS
                        * (strongFlowBand ? 0.66F : 0.44F)), 0.125F) * visualScale;

                float shade = shade(layer, segment);
                int color = shadedWaterColor(waterColor, 0.74F + 0.34F * shade, strongFlowBand ? 0.04F : 0.0F);
                // Base alpha of 132–170 from the shade is scaled by visibility, then by the
                // lifecycle alpha.
                int colorAlpha = alpha((int) ((132.0F + 38.0F * shade) * visibility), alpha);
                renderBox(
                        consumer,
                        pose,
                        center,
                        radial,
                        tangent,
                        halfRadial,
                        halfHeight,
                        halfTangent,
                        red(color),
                        green(color),
                        blue(color),
                        colorAlpha,
                        packedLight
                );

                // Roughly one kept slot in five, and only when more than a quarter visible, adds a
                // chip 0.5–1.25 further out. The chip uses seed + 29 and strength 1.10, so it
                // drifts apart from its parent box.
                if (hash01(seed + 23) > 0.80F && visibility > 0.25F) {
                    float chipRadius = radius + quantize(0.55F + hash01(seed + 29) * 0.65F, 0.125F);
                    Vec3 chipCenter = transitionOffset(radial.scale(chipRadius).add(0.0, y + quantize((hash01(seed + 31) - 0.5F) * 0.42F, 0.125F), 0.0), radial, tangent, yNorm, build, dissolve, seed + 29, 1.10F);
                    float chipSize = quantize((0.10F + hash01(seed + 37) * 0.16F) * visualScale, 0.0625F);
                    int chipAlpha = alpha((int) ((92.0F + hash01(seed + 41) * 58.0F) * visibility), alpha);
                    int chipColor = shadedWaterColor(waterColor, 1.05F + hash01(seed + 43) * 0.12F, 0.06F);
                    renderBox(
                            consumer,
                            pose,
                            chipCenter,
                            radial,
                            tangent,
                            chipSize,
                            chipSize,
                            chipSize,
                            red(chipColor),
                            green(chipColor),
                            blue(chipColor),
                            chipAlpha,
                            packedLight
                    );
                }
            }
        }
    }

    /**
     * Draws RIBBON_COUNT helical strips, each RIBBON_STEPS quads tall; every quad joins two
     * ribbonPoint centres and spans its width along each end's radial direction.
     */
    private static void renderQuantizedSpiralRibbons(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float age,
            float spin,
            float scale,
            float alpha,
            float build,
            float dissolve,
            int waterColor,
            int packedLight
    ) {
        for (int ribbon = 0; ribbon < RIBBON_COUNT; ribbon++) {
            // Ribbons start a third of a turn apart and twist 2.1, 2.3 and 2.5 turns over the
            // height; ribbon 1 counter-rotates at 0.84 of the speed.
            float direction = ribbon == 1 ? -0.84F : 1.0F;
            float base = ribbon / (float) RIBBON_COUNT * FULL_TURN + spin * (1.15F + ribbon * 0.16F) * direction;
            float twist = FULL_TURN * (2.10F + ribbon * 0.20F) * direction;

            for (int step = 0; step < RIBBON_STEPS; step++) {
                float y0Norm = step / (float) RIBBON_STEPS;
                float y1Norm = (step + 1) / (float) RIBBON_STEPS;
                int seed = ribbon * 907 + step * 61 + 101;
                // Taking the lower visibility of the two ends means a quad fades as soon as either
                // edge would.
                float visibility = Math.min(
                        pieceLifecycle(y0Norm, build, dissolve, seed),
                        pieceLifecycle(y1Norm, build, dissolve, seed + 13)
                );
                if (visibility <= 0.04F) {
                    continue;
                }
                // Edge directions get ±0.06 radian jitter, while the tangents use the unjittered
                // angle.
                Vec3 radial0 = horizontal(base + y0Norm * twist + (hash01(seed + 19) - 0.5F) * 0.12F);
                Vec3 radial1 = horizontal(base + y1Norm * twist + (hash01(seed + 23) - 0.5F) * 0.12F);
                Vec3 tangent0 = tangent(base + y0Norm * twist);
                Vec3 tangent1 = tangent(base + y1Norm * twist);

                // The top of one quad and the bottom of the next are computed from different
                // seeds, so their edges need not meet exactly.
                Vec3 center0 = transitionOffset(ribbonPoint(y0Norm, base, twist, scale, seed), radial0, tangent0, y0Norm, build, dissolve, seed, 1.0F);
                Vec3 center1 = transitionOffset(ribbonPoint(y1Norm, base, twist, scale, seed + 17), radial1, tangent1, y1Norm, build, dissolve, seed + 17, 1.0F);
                float visualScale = transitionScale(visibility);
                float width0 = quantize((0.74F + 0.22F * Mth.sin(y0Norm * FULL_TURN + ribbon)
                        + (hash01(seed + 29) - 0.5F) * 0.16F) * scale * visualScale, 0.125F);
                float width1 = quantize((0.74F + 0.22F * Mth.sin(y1Norm * FULL_TURN + ribbon)
                        + (hash01(seed + 31) - 0.5F) * 0.16F) * scale * visualScale, 0.125F);

                // p00 and p10 straddle the lower centre, and p11 and p01 straddle the upper one.
                Vec3 p00 = center0.add(radial0.scale(width0));
                Vec3 p10 = center0.subtract(radial0.scale(width0));
                Vec3 p11 = center1.subtract(radial1.scale(width1));
                Vec3 p01 = center1.add(radial1.scale(width1));
                Vec3 normal = normal(p00, p10, p11);

                int color = shadedWaterColor(waterColor, ribbon == 2 ? 1.18F : 1.04F, ribbon == 2 ? 0.10F : 0.05F);
                int colorAlpha = alpha((int) ((168 - ribbon * 12) * visibility), alpha);
                // V runs 1.65/24 per step, so the texture repeats 1.65 times over the height and
                // scrolls with age; ribbon 1 scrolls the opposite way.
                float flow = age * 0.035F * direction + ribbon * 0.17F;
                // Every third step of ribbon 2 uses 0x00F000F0, full block and sky light, so those
                // steps stay bright in darkness.
                int light = ribbon == 2 && step % 3 == 0 ? 0x00F000F0 : packedLight;
                renderQuadDoubleSided(
                        consumer,
                        pose,
                        p00,
                        p10,
                        p11,
                        p01,
                        normal,
                        0.0F,
                        1.0F,
                        y0Norm * 1.65F + flow,
                        y1Norm * 1.65F + flow,
                        red(color),
                        green(color),
                        blue(color),
                        colorAlpha,
                        light
                );
            }
        }
    }

    /**
     * Draws a flat ring at height y from three concentric bands of DISC_SEGMENTS boxes between
     * innerRadius and outerRadius. All its pieces share one height fraction, so the ring builds
     * and dissolves together apart from per-seed jitter.
     */
    private static void renderSegmentedWaterDisc(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float y,
            float innerRadius,
            float outerRadius,
            float halfHeight,
            float spin,
            float scale,
            float alpha,
            float build,
            float dissolve,
            int waterColor,
            int maxAlpha,
            int packedLight
    ) {
        int colorAlpha = alpha(maxAlpha, alpha);
        if (colorAlpha <= 0) {
            return;
        }

        for (int band = 0; band < 3; band++) {
            float bandT = (band + 0.5F) / 3.0F;
            // Bands sit at 1/6, 1/2 and 5/6 of the span; for the ground disc at scale 1, band 0
            // gives 1.35 + 3.8/6 ≈ 1.98, which snaps to 2.0.
            float radius = quantize(Mth.lerp(bandT, innerRadius, outerRadius) * scale, 0.25F);
            float halfRadial = band == 2 ? 0.42F : 0.35F;
            // The tangent half-width is 46% of the arc per segment; at radius 2.0 that is about
            // 0.181, which snaps to 0.125.
            float halfTangent = quantize((radius * FULL_TURN / DISC_SEGMENTS * 0.46F), 0.125F);
            // The top disc gives 0.92 here and the ground disc about 0.012, so the ground ring is
            // among the first pieces built.
            float discYNorm = Mth.clamp(y / HEIGHT, 0.0F, 1.0F);
            // Band 0 sits 0.7 half-heights lower and band 2 the same amount higher, so the ring
            // steps up outward.
            float bandY = y + (band - 1) * halfHeight * 0.70F;
            for (int segment = 0; segment < DISC_SEGMENTS; segment++) {
                // A y above 6.3, half of HEIGHT, gives the upper disc a different seed base and
                // the gentler drift strength of 0.75 instead of 1.05.
                int seed = band * 677 + segment * 59 + (y > 6.3F ? 307 : 109);
                // About one segment in nine per band is cut, and the hash bit moves which one.
                if (Math.floorMod(segment + band * 2 + (hash01(seed) > 0.55F ? 1 : 0), 9) == 2) {
                    continue;
                }
                float visibility = pieceLifecycle(discYNorm, build, dissolve, seed);
                if (visibility <= 0.04F) {
                    continue;
                }
                float angle = segment / (float) DISC_SEGMENTS * FULL_TURN
                        + spin + band * 0.13F + (hash01(seed + 3) - 0.5F) * 0.12F;
                Vec3 radial = horizontal(angle);
                Vec3 tangent = tangent(angle);
                Vec3 center = transitionOffset(radial.scale(radius + quantize((hash01(seed + 5) - 0.5F) * 0.35F, 0.125F))
                        .add(0.0, bandY + quantize((hash01(seed + 7) - 0.5F) * 0.22F, 0.125F), 0.0), radial, tangent, discYNorm, build, dissolve, seed, y > 6.3F ? 0.75F : 1.05F);
                float shade = shade(band, segment);
                int color = shadedWaterColor(waterColor, 0.88F + 0.28F * shade, band == 2 ? 0.07F : 0.03F);
                int visibleAlpha = alpha((int) (colorAlpha * visibility), 1.0F);
                float visibleHalfHeight = quantize(halfHeight * transitionScale(visibility), 0.0625F);
                renderBox(
                        consumer,
                        pose,
                        center,
                        radial,
                        tangent,
                        halfRadial,
                        visibleHalfHeight,
                        halfTangent,
                        red(color),
                        green(color),
                        blue(color),
                        visibleAlpha,
                        packedLight
                );
            }
        }
    }

    /**
     * Scatters 42 small cubes in three groups: indices 0–17 form a low ring at radius 2.45–5.5,
     * indices 18–30 sit along the funnel just outside vortexRadius, and indices 31–41 float near
     * the top, 10.58–12.18 up at radius 3.4–5.8.
     */
    private static void renderVoxelSplashBlocks(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float age,
            float spin,
            float scale,
            float alpha,
            float build,
            float dissolve,
            int waterColor,
            int packedLight
    ) {
        for (int i = 0; i < 42; i++) {
            // The h values depend only on i, so each splash cube keeps its spot, size and colour
            // every frame.
            float h0 = hash01(i * 31 + 7);
            float h1 = hash01(i * 31 + 13);
            float h2 = hash01(i * 31 + 19);
            float h3 = hash01(i * 31 + 23);
            int seed = i * 557 + 43;
            float y;
            float radius;
            if (i < 18) {
                y = 0.18F + h0 * 1.20F;
                radius = 2.45F + h1 * 3.05F;
            } else if (i < 31) {
                float yNorm = h0 * 0.86F + 0.08F;
                y = 0.55F + yNorm * 10.584F;
                radius = vortexRadius(yNorm, h1) + 0.55F + h2 * 0.55F;
            } else {
                y = 10.584F + h0 * 1.60F;
                radius = 3.40F + h1 * 2.40F;
            }
            // The height fraction is taken from the final y for all three groups, so the top cubes
            // dissolve early like the top of the funnel.
            float yNorm = Mth.clamp(y / HEIGHT, 0.0F, 1.0F);
            float visibility = pieceLifecycle(yNorm, build, dissolve, seed);
            if (visibility <= 0.04F) {
                continue;
            }
            // Each cube orbits slowly at 0.35–0.60 of the spin rate.
            float angle = h2 * FULL_TURN + spin * (0.35F + h3 * 0.25F);
            radius = quantize(radius * scale, 0.25F);
            Vec3 radial = horizontal(angle);
            Vec3 tangent = tangent(angle);
            // The (visibility - 1) * 0.35 term lowers a fading cube by up to 0.35 units.
            Vec3 center = transitionOffset(radial.scale(radius).add(0.0, quantize(y + (visibility - 1.0F) * 0.35F, 0.125F), 0.0), radial, tangent, yNorm, build, dissolve, seed, 1.18F);
            float size = quantize((0.12F + h3 * 0.20F) * transitionScale(visibility), 0.0625F);
            int colorAlpha = alpha((int) ((92.0F + h1 * 58.0F) * visibility), alpha);
            // Cubes whose h0 exceeds 0.78 get full-bright light and extra white.
            int light = h0 > 0.78F ? 0x00F000F0 : packedLight;
            int color = shadedWaterColor(waterColor, 0.98F + h1 * 0.20F, h0 > 0.78F ? 0.10F : 0.03F);
            // The fixed X and Z axes keep splash cubes aligned to world axes instead of the orbit
            // angle.
            renderBox(
                    consumer,
                    pose,
                    center,
                    new Vec3(1.0, 0.0, 0.0),
                    new Vec3(0.0, 0.0, 1.0),
                    size,
                    size,
                    size,
                    red(color),
                    green(color),
                    blue(color),
                    colorAlpha,
                    light
            );
        }
    }

    /**
     * Places one helix point: the angle jitters ±0.05, the radius is vortexRadius plus 0.35 ± 0.15
     * (scaled, then snapped to 0.25), and y runs from 0.28 to 11.368 on the 1/8 grid. The whole
     * point then snaps to a 1/16 grid.
     */
    private static Vec3 ribbonPoint(float yNorm, float base, float twist, float scale, int seed) {
        float angle = base + yNorm * twist + (hash01(seed + 5) - 0.5F) * 0.10F;
        float radius = quantize((vortexRadius(yNorm, angle)
                + 0.35F + (hash01(seed + 7) - 0.5F) * 0.30F) * scale, 0.25F);
        float y = quantize(0.28F + yNorm * 11.088F + (hash01(seed + 11) - 0.5F) * 0.18F, 0.125F);
        Vec3 point = horizontal(angle).scale(radius).add(0.0, y, 0.0);
        return quantize(point, 0.0625F);
    }

    /**
     * Radius profile of the funnel over height. At yNorm 0 the base flare gives 3.55, at 0.5 the
     * waist gives 1.42, and at 1 the top flare gives 4.70, each plus the shelf term.
     */
    private static float vortexRadius(float yNorm, float phase) {
        float topFlare = smoothStep(0.56F, 1.0F, yNorm) * 2.50F;
        float baseFlare = (1.0F - smoothStep(0.0F, 0.22F, yNorm)) * 1.35F;
        float waist = Mth.sin(yNorm * (float) Math.PI) * 0.78F;
        float upperMidPinch = smoothStep(0.60F, 0.76F, yNorm) * (1.0F - smoothStep(0.82F, 0.96F, yNorm)) * 0.38F;
        // Rounding makes the shelf one of -0.25, -0.125, 0, 0.125 or 0.25, so the wall steps in
        // and out twice over the height.
        float shelf = Math.round(Mth.sin(yNorm * FULL_TURN * 2.0F + phase) * 2.0F) * 0.125F;
        return 2.20F + topFlare + baseFlare - waist - upperMidPinch + shelf;
    }

    /**
     * Starts at 0.5, reaches 1.0 by progress 0.34, and shrinks to 0.78 by the end.
     */
    private static float vortexScale(float progress) {
        float grow = 0.50F + 0.50F * easeOut(smoothStep(0.0F, 0.34F, progress));
        float collapse = 1.0F - 0.22F * smoothStep(0.66F, 1.0F, progress);
        return grow * collapse;
    }

    private static float buildProgress(float progress) {
        return easeOut(smoothStep(0.0F, 0.34F, progress));
    }

    private static float dissolveProgress(float progress) {
        return smoothStep(0.66F, 1.0F, progress);
    }

    /**
     * The build front rises with build, and a piece becomes fully visible once the front passes
     * yNorm + 0.12. At build 1 the front is at least 1.16, so every piece is fully visible.
     * Dissolve waits for a delay of 0–0.40 that is shorter higher up, and at dissolve 1 every
     * piece is gone. Example: yNorm 0.5 and hash 0.5 give a delay of 0.20, so dissolve 0.41 leaves
     * visibility 0.5.
     */
    private static float pieceLifecycle(float yNorm, float build, float dissolve, int seed) {
        float buildJitter = hash01(seed) * 0.18F;
        float buildFront = build * 1.28F - 0.12F + buildJitter;
        float buildVisibility = smoothStep(yNorm - 0.22F, yNorm + 0.12F, buildFront);

        float dissolveDelay = hash01(seed + 101) * 0.28F + (1.0F - yNorm) * 0.12F;
        float dissolveThreshold = dissolve - dissolveDelay;
        float dissolveVisibility = 1.0F - smoothStep(0.0F, 0.42F, dissolveThreshold);

        return Mth.clamp(buildVisibility * dissolveVisibility, 0.0F, 1.0F);
    }

    /**
     * Maps visibility 0–1 to a size factor of 0.36–1.0 along an ease-out curve.
     */
    private static float transitionScale(float visibility) {
        return 0.36F + 0.64F * easeOut(visibility);
    }

    /**
     * Moves an unsettled piece inward, down and sideways, then pushes it outward, up and sideways
     * as it dissolves; strength scales both. Example: fully unbuilt at yNorm 0.5 with strength 1
     * gives -0.72 radial, -0.836 vertical and ±0.26 tangent.
     */
    private static Vec3 transitionOffset(
            Vec3 center,
            Vec3 radial,
            Vec3 tangent,
            float yNorm,
            float build,
            float dissolve,
            int seed,
            float strength
    ) {
        // This front uses different constants and seed + 47, so it settles on its own schedule; at
        // build 1 it reaches at least 1.12, enough to settle fully any piece up to yNorm 0.96.
        float buildFront = build * 1.22F - 0.10F + hash01(seed + 47) * 0.18F;
        float buildSettled = smoothStep(yNorm - 0.26F, yNorm + 0.16F, buildFront);
        float buildMissing = 1.0F - buildSettled;

        float dissolveDrift = smoothStep(0.0F, 0.92F, dissolve - hash01(seed + 53) * 0.22F - (1.0F - yNorm) * 0.08F);

        // One sign per seed is used for both the build and dissolve tangent shifts, so a piece
        // slides sideways the same way on the way in and on the way out.
        float tangentSign = hash01(seed + 59) > 0.5F ? 1.0F : -1.0F;

        Vec3 buildOffset = radial.scale(-0.72F * buildMissing * strength)
                .add(0.0, -0.88F * buildMissing * (0.45F + yNorm) * strength, 0.0)
                .add(tangent.scale(tangentSign * 0.26F * buildMissing * strength));
        Vec3 dissolveOffset = radial.scale((0.72F + hash01(seed + 61) * 0.78F) * dissolveDrift * strength)
                .add(0.0, (0.24F + hash01(seed + 67) * 0.82F) * dissolveDrift * strength, 0.0)
                .add(tangent.scale(tangentSign * (0.28F + hash01(seed + 71) * 0.38F) * dissolveDrift * strength));
        return center.add(buildOffset).add(dissolveOffset);
    }

    /**
     * Fades in over progress 0–0.24 and out over 0.68–1; e.g. progress 0.84 is halfway through the
     * fade-out and gives 0.5.
     */
    private static float lifecycleAlpha(float progress) {
        float fadeIn = smoothStep(0.0F, 0.24F, progress);
        float fadeOut = 1.0F - smoothStep(0.68F, 1.0F, progress);
        return Mth.clamp(fadeIn * fadeOut, 0.0F, 1.0F);
    }

    /**
     * A RuntimeException from the biome lookup falls back to the fixed colour; for the fallback,
     * red 63 blended 12% toward 36 gives 59.
     */
    private static int waterColor(AbyssWaterTornadoEntity entity) {
        int color;
        try {
            color = BiomeColors.getAverageWaterColor(entity.level(), entity.blockPosition());
        } catch (RuntimeException ignored) {
            color = VANILLA_WATER_FALLBACK;
        }
        return blendRgb(color, ABYSS_WATER_TINT, 0.12F);
    }

    /**
     * Scales each channel by brightness, clamps at 255, then mixes toward white; e.g. a channel of
     * 230 at brightness 1.18 would be 271 and clamps to 255.
     */
    private static int shadedWaterColor(int waterColor, float brightness, float whiteMix) {
        int shaded = rgb(
                clampColor((int) (red(waterColor) * brightness)),
                clampColor((int) (green(waterColor) * brightness)),
                clampColor((int) (blue(waterColor) * brightness))
        );
        return blendRgb(shaded, 0xFFFFFF, whiteMix);
    }

    /**
     * Emits an oriented box as six quads around center; the up axis is always vertical, and the
     * radial and tangent axes rotate the box about it.
     */
    private static void renderBox(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 center,
            Vec3 radialAxis,
            Vec3 tangentAxis,
            float halfRadial,
            float halfHeight,
            float halfTangent,
            int red,
            int green,
            int blue,
            int alpha,
            int packedLight
    ) {
        if (alpha <= 0) {
            return;
        }
        // The axes are normalized before scaling, so callers may pass unnormalized directions.
        // Corner names encode the sign along the radial, up and tangent axes, with 0 for minus and
        // 1 for plus.
        Vec3 radial = radialAxis.normalize().scale(halfRadial);
        Vec3 tangent = tangentAxis.normalize().scale(halfTangent);
        Vec3 up = UP.scale(halfHeight);

        Vec3 p000 = center.subtract(radial).subtract(up).subtract(tangent);
        Vec3 p001 = center.subtract(radial).subtract(up).add(tangent);
        Vec3 p010 = center.subtract(radial).add(up).subtract(tangent);
        Vec3 p011 = center.subtract(radial).add(up).add(tangent);
        Vec3 p100 = center.add(radial).subtract(up).subtract(tangent);
        Vec3 p101 = center.add(radial).subtract(up).add(tangent);
        Vec3 p110 = center.add(radial).add(up).subtract(tangent);
        Vec3 p111 = center.add(radial).add(up).add(tangent);

        // Each face gets its outward axis as the normal; renderQuad normalizes it.
        renderQuad(consumer, pose, p100, p101, p111, p110, radialAxis, red, green, blue, alpha, packedLight);
        renderQuad(consumer, pose, p001, p000, p010, p011, radialAxis.scale(-1.0), red, green, blue, alpha, packedLight);
        renderQuad(consumer, pose, p010, p110, p111, p011, UP, red, green, blue, alpha, packedLight);
        renderQuad(consumer, pose, p000, p001, p101, p100, UP.scale(-1.0), red, green, blue, alpha, packedLight);
        renderQuad(consumer, pose, p101, p001, p011, p111, tangentAxis, red, green, blue, alpha, packedLight);
        renderQuad(consumer, pose, p000, p100, p110, p010, tangentAxis.scale(-1.0), red, green, blue, alpha, packedLight);
    }

    /**
     * Maps the whole texture, 0 to 1 in U and V, onto the quad.
     */
    private static void renderQuad(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 p00,
            Vec3 p10,
            Vec3 p11,
            Vec3 p01,
            Vec3 normal,
            int red,
            int green,
            int blue,
            int alpha,
            int packedLight
    ) {
        renderQuad(consumer, pose, p00, p10, p11, p01, normal, 0.0F, 1.0F, 0.0F, 1.0F, red, green, blue, alpha, packedLight);
    }

    /**
     * Emits the quad a second time with swapped corners, flipped normal and mirrored U, so both
     * faces exist with matching lighting and the texture lands the same way.
     */
    private static void renderQuadDoubleSided(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 p00,
            Vec3 p10,
            Vec3 p11,
            Vec3 p01,
            Vec3 normal,
            float u0,
            float u1,
            float v0,
            float v1,
            int red,
            int green,
            int blue,
            int alpha,
            int packedLight
    ) {
        renderQuad(consumer, pose, p00, p10, p11, p01, normal, u0, u1, v0, v1, red, green, blue, alpha, packedLight);
        renderQuad(consumer, pose, p10, p00, p01, p11, normal.scale(-1.0), u1, u0, v0, v1, red, green, blue, alpha, packedLight);
    }

    /**
     * Corners get UVs in the order (u0,v1), (u1,v1), (u1,v0), (u0,v0) from p00 round to p01.
     */
    private static void renderQuad(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 p00,
            Vec3 p10,
            Vec3 p11,
            Vec3 p01,
            Vec3 normal,
            float u0,
            float u1,
            float v0,
            float v1,
            int red,
            int green,
            int blue,
            int alpha,
            int packedLight
    ) {
        // A near-zero normal falls back to straight up, so normalize never divides by nearly zero.
        Vec3 safeNormal = normal.lengthSqr() < 1.0E-5 ? UP : normal.normalize();
        addVertex(consumer, pose, p00, safeNormal, u0, v1, red, green, blue, alpha, packedLight);
        addVertex(consumer, pose, p10, safeNormal, u1, v1, red, green, blue, alpha, packedLight);
        addVertex(consumer, pose, p11, safeNormal, u1, v0, red, green, blue, alpha, packedLight);
        addVertex(consumer, pose, p01, safeNormal, u0, v0, red, green, blue, alpha, packedLight);
    }

    /**
     * Passing the pose transforms both the position and the normal into the current matrix space;
     * the overlay is set to none.
     */
    private static void addVertex(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 position,
            Vec3 normal,
            float u,
            float v,
            int red,
            int green,
            int blue,
            int alpha,
            int packedLight
    ) {
        consumer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * Returns the unit XZ direction for an angle; tangent returns the same direction turned a
     * quarter turn, so the two are perpendicular.
     */
    private static Vec3 horizontal(float angle) {
        return new Vec3(Mth.cos(angle), 0.0, Mth.sin(angle));
    }

    private static Vec3 tangent(float angle) {
        return new Vec3(-Mth.sin(angle), 0.0, Mth.cos(angle));
    }

    /**
     * Takes the cross product of the two edges leaving origin, with straight up as the fallback
     * when they are nearly parallel or zero.
     */
    private static Vec3 normal(Vec3 origin, Vec3 first, Vec3 second) {
        Vec3 normal = first.subtract(origin).cross(second.subtract(origin));
        return normal.lengthSqr() < 1.0E-5 ? UP : normal.normalize();
    }

    private static Vec3 quantize(Vec3 value, float step) {
        return new Vec3(
                quantize((float) value.x, step),
                quantize((float) value.y, step),
                quantize((float) value.z, step)
        );
    }

    /**
     * Math.round rounds halves upward, so quantize(0.36, 0.125) gives 0.375 and quantize(-0.0625,
     * 0.125) gives 0.
     */
    private static float quantize(float value, float step) {
        return Math.round(value / step) * step;
    }

    /**
     * Returns a stable 0.25–1.0 brightness per index pair.
     */
    private static float shade(int index, int other) {
        return 0.25F + hash01(index * 97 + other * 53) * 0.75F;
    }

    // Deterministic integer hash mapped to [0, 1].
    private static float hash01(int seed) {
        // The same seed always gives the same value, which keeps every hashed layout fixed between
        // frames; dividing the low 16 bits by 65535 lets 1.0 itself occur.
        int hash = seed;
        hash ^= hash >>> 16;
        hash *= 0x7FEB352D;
        hash ^= hash >>> 15;
        hash *= 0x846CA68B;
        hash ^= hash >>> 16;
        return (hash & 0xFFFF) / 65535.0F;
    }

    /**
     * Division needs edge0 != edge1; every caller here passes edge0 < edge1. Example:
     * smoothStep(0, 0.34, 0.17) = 0.5.
     */
    private static float smoothStep(float edge0, float edge1, float value) {
        float t = Mth.clamp((value - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Cubic ease-out: 0.5 maps to 0.875.
     */
    private static float easeOut(float value) {
        float inverse = 1.0F - Mth.clamp(value, 0.0F, 1.0F);
        return 1.0F - inverse * inverse * inverse;
    }

    /**
     * Blends channels linearly and truncates toward zero; the weight is clamped to 0–1.
     */
    private static int blendRgb(int first, int second, float secondWeight) {
        float weight = Mth.clamp(secondWeight, 0.0F, 1.0F);
        float inverse = 1.0F - weight;
        return rgb(
                clampColor((int) (red(first) * inverse + red(second) * weight)),
                clampColor((int) (green(first) * inverse + green(second) * weight)),
                clampColor((int) (blue(first) * inverse + blue(second) * weight))
        );
    }

    /**
     * Packs no alpha byte, and expects each channel already within 0–255, which is why callers
     * clamp first.
     */
    private static int rgb(int red, int green, int blue) {
        return (red << 16) | (green << 8) | blue;
    }

    private static int red(int color) {
        return (color >> 16) & 0xFF;
    }

    private static int green(int color) {
        return (color >> 8) & 0xFF;
    }

    private static int blue(int color) {
        return color & 0xFF;
    }

    private static int clampColor(int value) {
        return Mth.clamp(value, 0, 255);
    }

    /**
     * Scales the maximum by a factor and clamps to 0–255; a factor of 1.0 only clamps.
     */
    private static int alpha(int maxAlpha, float alpha) {
        return Mth.clamp((int) (maxAlpha * alpha), 0, 255);
    }

    /**
     * render picks its textures directly; this reports the still texture the box passes use.
     */
    @Override
    public ResourceLocation getTextureLocation(AbyssWaterTornadoEntity entity) {
        return WATER_STILL_TEXTURE;
    }

    /**
     * Always true, so this renderer applies no frustum test before drawing geometry that reaches
     * about 12.6 units up and several units out.
     */
    @Override
    public boolean shouldRender(AbyssWaterTornadoEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }
}
