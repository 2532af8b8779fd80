/*
 * Draws a procedural cluster of translucent ice in the caller's current pose space: a tall central
 * crystal ringed by smaller crystals, ribs, spikes and shards, flat frost plates near y zero, and
 * small chips that slowly orbit. render derives sizes from the entity's bounding box and seeds
 * from its id, then runs each layer in turn. Each layer turns its seeds into jittered placements
 * through hash01 and passes the results to renderCrystal, renderFrostPlate or renderIceChip, which
 * all end in renderQuad and addVertex. Positions and sizes snap to sixteenth-block steps and
 * angles to fixed increments, giving a blocky look. For a given entity id and size, only the chip
 * drift and the shimmer pulse change from frame to frame.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Stateless static helper; all shape variation comes from the entity passed to render, so a
 * cluster looks the same each frame for the same entity.
 */
public final class FreezeCrystalVisualRenderer {
    /**
     * Every quad maps the whole of this texture, from corner to corner, through the UVs set in
     * renderQuad.
     */
    private static final ResourceLocation ICE_MATERIAL_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/packed_ice.png");

    private static final Vec3 UP = new Vec3(0.0D, 1.0D, 0.0D);
    /**
     * Unit vector used only by crystalFaceColor to choose a palette shade; the vertices themselves
     * are always lit at full brightness.
     */
    private static final Vec3 LIGHT_DIRECTION = new Vec3(-0.42D, 0.82D, -0.38D).normalize();

    private static final float FULL_TURN = (float) (Math.PI * 2.0D);
    private static final float DEG_TO_RAD = 0.017453292F;
    /**
     * One texel of a 16-pixel block; quantize uses it and HALF_PIXEL as snapping grids.
     */
    private static final float PIXEL = 1.0F / 16.0F;
    private static final float HALF_PIXEL = PIXEL / 2.0F;
    private static final float ANGLE_45 = (float) (Math.PI / 4.0D);

    /**
     * Palette runs from lightest to darkest, and crystalFaceColor picks among these by brightness
     * thresholds; the values are packed 0xRRGGBB with no alpha byte.
     */
    private static final int WHITE_EDGE = 0xF9FFFF;
    private static final int PALE_CYAN = 0xBDF7FF;
    private static final int ICE_BLUE = 0x66C7F4;
    private static final int MID_BLUE = 0x267FD4;
    private static final int DEEP_BLUE = 0x064C9C;

    /**
     * Not instantiable; only the static methods are used.
     */
    private FreezeCrystalVisualRenderer() {
    }

    public static void render(
        LivingEntity entity,
        PoseStack poseStack,
        MultiBufferSource buffer,
        float partialTick
    ) {
        // The only time inputs are age, which drives the chip drift, and shimmer; the rest depends
        // on id, width and height.
        float age = entity.tickCount + partialTick;
        float width = entity.getBbWidth();
        float height = entity.getBbHeight();
        // Gives each entity id a fixed yaw of id times 53 degrees, so neighbouring entities do not
        // share one orientation.
        float baseAngle = entity.getId() * 53.0F * DEG_TO_RAD;
        // Pulses between 0.89 and 0.99; the id term puts each entity at a different phase. Layers
        // multiply their alphas by it.
        float shimmer = 0.94F + Mth.sin(age * 0.2F + entity.getId() * 0.73F) * 0.05F;
        // Example for a 0.6 by 1.8 body: footprint clamps 0.552 up to 0.56 and snaps to 0.5625;
        // mainHeight is 1.668, which snaps to 1.6875; mainRadius clamps 0.087 up to 0.11 and snaps
        // to 0.125.
        float footprint = quantize(Mth.clamp(width * 0.92F, 0.56F, 1.78F), PIXEL);
        float mainHeight = quantize(Mth.clamp(height * 0.66F + 0.48F, 1.18F, 3.35F), PIXEL);
        float mainRadius = quantize(Mth.clamp(width * 0.145F, 0.11F, 0.35F), HALF_PIXEL);

        // All layers write into this single translucent buffer, each quad as four vertices.
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(ICE_MATERIAL_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        // Base seed for the whole cluster; each layer adds its own offset and per-item stride so
        // the layers draw different hash values.
        int seed = entity.getId() * 193 + 71;

        // Layers go from flat ground detail up to the tall crystals, with the moving chips last.
        renderGroundFrostPlates(consumer, pose, baseAngle, footprint, shimmer, seed);
        renderCenterFrostStar(consumer, pose, baseAngle, footprint, shimmer, seed);
        renderEncasingIceRibs(consumer, pose, baseAngle, footprint, mainHeight, mainRadius, shimmer, seed);
        renderInnerCrownSpikes(consumer, pose, baseAngle, footprint, mainHeight, mainRadius, shimmer, seed);
        renderBurstShards(consumer, pose, baseAngle, footprint, mainHeight, mainRadius, shimmer, seed);
        renderMajorCrystals(consumer, pose, baseAngle, footprint, mainHeight, mainRadius, shimmer, seed);
        renderIceChips(consumer, pose, age, baseAngle, footprint, mainHeight, shimmer, seed);
    }

    private static void renderMajorCrystals(
        VertexConsumer consumer,
        PoseStack.Pose pose,
        float baseAngle,
        float footprint,
        float mainHeight,
        float mainRadius,
        float shimmer,
        int seed
    ) {
        // Central crystal: 8 degrees off baseAngle, leaning 5 degrees, 96 to 100 percent of
        // mainHeight, slightly wider than mainRadius, alpha 236.
        renderCrystal(
            consumer,
            pose,
            new Vec3(0.0D, 0.04D, 0.0D),
            baseAngle + 0.13962634F,
            0.08726646F,
            mainHeight * (0.96F + hash01(seed) * 0.04F),
            mainRadius * 1.05F,
            4,
            seed + 11,
            236,
            shimmer
        );

        // Parallel tables for eight satellite crystals; the loop runs over angleOffsets.length, so
        // all three arrays must keep the same length. They are listed in rough pairs on opposite
        // sides, getting shorter and farther out.
        float[] angleOffsets = {-48.0F, 42.0F, -82.0F, 80.0F, 126.0F, -132.0F, 174.0F, -172.0F};
        float[] heightScales = {0.72F, 0.68F, 0.58F, 0.57F, 0.50F, 0.48F, 0.42F, 0.40F};
        float[] distanceScales = {0.34F, 0.33F, 0.47F, 0.46F, 0.54F, 0.55F, 0.43F, 0.49F};
        for (int i = 0; i < angleOffsets.length; i++) {
            int shardSeed = seed + i * 59 + 103;
            float angle = baseAngle + angleOffsets[i] * DEG_TO_RAD;
            float distance = quantize(footprint * distanceScales[i], PIXEL);
            Vec3 base = horizontal(angle).scale(distance).add(0.0D, 0.03D, 0.0D);
            // The hash adds up to plus or minus 0.04 to the table's height fraction, so paired
            // crystals do not match exactly.
            float height = quantize(mainHeight * (heightScales[i] + (hash01(shardSeed) - 0.5F) * 0.08F), PIXEL);
            float radius = quantize(mainRadius * (0.62F + hash01(shardSeed + 7) * 0.20F), HALF_PIXEL);
            // Leans outward between 10 and 20 degrees; alpha below falls in 198 to 234.
            float lean = (10.0F + hash01(shardSeed + 13) * 10.0F) * DEG_TO_RAD;
            int sides = 4;
            int alpha = 198 + (int) (hash01(shardSeed + 19) * 36.0F);
            renderCrystal(consumer, pose, base, angle, lean, height, radius, sides, shardSeed, alpha, shimmer);
        }
    }

    private static void renderInnerCrownSpikes(
        VertexConsumer consumer,
        PoseStack.Pose pose,
        float baseAngle,
        float footprint,
        float mainHeight,
        float mainRadius,
        float shimmer,
        int seed
    ) {
        // Twelve low spikes on a ring at 31 percent of footprint, leaning 50 to 64 degrees so they
        // splay almost flat.
        int spikeCount = 12;
        float ringRadius = quantize(footprint * 0.31F, PIXEL);
        for (int i = 0; i < spikeCount; i++) {
            int spikeSeed = seed + i * 47 + 257;
            // Even spacing plus up to 0.11 rad of jitter, snapped to a 22.5-degree (pi/8) grid.
            // Because that grid is coarser than the 30-degree spacing, two spikes can land on the
            // same angle.
            float angle = quantizeAngle(
                baseAngle + (i / (float) spikeCount) * FULL_TURN + (hash01(spikeSeed) - 0.5F) * 0.22F,
                0.3926991F
            );
            float distance = quantize(ringRadius + (hash01(spikeSeed + 3) - 0.5F) * footprint * 0.09F, PIXEL);
            Vec3 base = horizontal(angle).scale(distance).add(0.0D, 0.025D, 0.0D);
            float height = quantize(mainHeight * (0.13F + hash01(spikeSeed + 7) * 0.08F), PIXEL);
            float radius = quantize(mainRadius * (0.30F + hash01(spikeSeed + 11) * 0.16F), HALF_PIXEL);
            float lean = (50.0F + hash01(spikeSeed + 17) * 14.0F) * DEG_TO_RAD;
            int alpha = 182 + (int) (hash01(spikeSeed + 23) * 42.0F);
            renderCrystal(consumer, pose, base, angle, lean, height, radius, 4, spikeSeed, alpha, shimmer);
        }
    }

    private static void renderEncasingIceRibs(
        VertexConsumer consumer,
        PoseStack.Pose pose,
        float baseAngle,
        float footprint,
        float mainHeight,
        float mainRadius,
        float shimmer,
        int seed
    ) {
        // Seven medium crystals at 43 percent of footprint, each optionally with a smaller side
        // crystal.
        int ribCount = 7;
        float ringRadius = quantize(footprint * 0.43F, PIXEL);
        for (int i = 0; i < ribCount; i++) {
            int ribSeed = seed + i * 61 + 331;
            // Ribs 0 to 2 are always drawn; later ribs drop out when their hash is under 0.18,
            // which opens gaps in the ring.
            if (i > 2 && hash01(ribSeed + 2) < 0.18F) {
                continue;
            }
            float angle = quantizeAngle(
                baseAngle + (i / (float) ribCount) * FULL_TURN + (hash01(ribSeed) - 0.5F) * 0.26F,
                0.3926991F
            );
            float distance = quantize(
                ringRadius + (hash01(ribSeed + 5) - 0.5F) * footprint * 0.10F,
                PIXEL
            );
            Vec3 base = horizontal(angle).scale(distance).add(0.0D, 0.04D, 0.0D);
            float height = quantize(mainHeight * (0.30F + hash01(ribSeed + 11) * 0.16F), PIXEL);
            // The floor of HALF_PIXEL stops small radii from rounding to zero, which would make
            // renderCrystal return without drawing.
            float radius = Math.max(HALF_PIXEL,
                quantize(mainRadius * (0.44F + hash01(ribSeed + 13) * 0.20F), HALF_PIXEL));
            float lean = (18.0F + hash01(ribSeed + 17) * 18.0F) * DEG_TO_RAD;
            int alpha = 176 + (int) (hash01(ribSeed + 23) * 38.0F);
            renderCrystal(consumer, pose, base, angle, lean, height, radius, 4, ribSeed, alpha, shimmer);

            // About 54 percent of drawn ribs get a side crystal shifted along the ring's tangent
            // by up to 6.5 percent of footprint. It leans 12 to 22 degrees more than its rib and
            // has 82 percent of the rib's alpha.
            if (hash01(ribSeed + 29) > 0.46F) {
                Vec3 sideBase = base.add(tangent(angle).scale((hash01(ribSeed + 31) - 0.5F) * footprint * 0.13F));
                float sideHeight = quantize(height * (0.38F + hash01(ribSeed + 37) * 0.14F), PIXEL);
                float sideRadius = Math.max(HALF_PIXEL,
                    quantize(radius * (0.52F + hash01(ribSeed + 41) * 0.16F), HALF_PIXEL));
                float sideLean = lean + (12.0F + hash01(ribSeed + 43) * 10.0F) * DEG_TO_RAD;
                int sideAlpha = Mth.clamp((int) (alpha * 0.82F), 0, 255);
                renderCrystal(consumer, pose, sideBase, angle, sideLean, sideHeight, sideRadius, 4, ribSeed + 47, sideAlpha, shimmer);
            }
        }
    }

    private static void renderBurstShards(
        VertexConsumer consumer,
        PoseStack.Pose pose,
        float baseAngle,
        float footprint,
        float mainHeight,
        float mainRadius,
        float shimmer,
        int seed
    ) {
        // Fourteen short shards spread 46 to 70 percent of footprint out, leaning 28 to 46
        // degrees. Unlike the other rings their angle is not snapped, and their alpha is fixed at
        // 188.
        int shardCount = 14;
        for (int i = 0; i < shardCount; i++) {
            int shardSeed = seed + i * 43 + 401;
            float angle = baseAngle
                + (i / (float) shardCount) * FULL_TURN
                + (hash01(shardSeed) - 0.5F) * 0.30F;
            float distance = quantize(footprint * (0.46F + hash01(shardSeed + 3) * 0.24F), PIXEL);
            Vec3 base = horizontal(angle).scale(distance).add(0.0D, 0.02D, 0.0D);
            float height = quantize(mainHeight * (0.16F + hash01(shardSeed + 5) * 0.13F), PIXEL);
            float radius = quantize(mainRadius * (0.32F + hash01(shardSeed + 7) * 0.16F), HALF_PIXEL);
            float lean = (28.0F + hash01(shardSeed + 11) * 18.0F) * DEG_TO_RAD;
            renderCrystal(consumer, pose, base, angle, lean, height, radius, 4, shardSeed, 188, shimmer);
        }
    }

    private static void renderGroundFrostPlates(
        VertexConsumer consumer,
        PoseStack.Pose pose,
        float baseAngle,
        float footprint,
        float shimmer,
        int seed
    ) {
        // Three rings of 7, 10 and 13 plates at 38, 54 and 70 percent of footprint, coloured
        // white, pale cyan and ice blue from the inside out.
        for (int ring = 0; ring < 3; ring++) {
            int plates = 7 + ring * 3;
            float ringRadius = footprint * (0.38F + ring * 0.16F);
            for (int step = 0; step < plates; step++) {
                int segmentSeed = seed + ring * 307 + step * 29;
                // Drops a plate when the mod-6 value hits 2, about one in six. The ring*2 term
                // shifts which steps fall out on each ring, and the hash bump of 0 or 1 moves the
                // gap on some plates.
                if (Math.floorMod(step + ring * 2 + (hash01(segmentSeed) > 0.68F ? 1 : 0), 6) == 2) {
                    continue;
                }

                float angle = quantizeAngle(
                    baseAngle
                        + (step / (float) plates) * FULL_TURN
                        + (hash01(segmentSeed + 5) - 0.5F) * 0.42F,
                    0.3926991F
                );
                // The radial jitter is plus or minus 0.07 blocks and is not scaled by footprint.
                float radius = quantize(ringRadius + (hash01(segmentSeed + 7) - 0.5F) * 0.14F, PIXEL);
                // Snapping to 1/32 gives y of 0.03125 for rings 0 and 1 (0.025 and 0.043 both
                // round to one step) and 0.0625 for ring 2.
                float y = quantize(0.025F + ring * 0.018F, HALF_PIXEL);
                Vec3 center = horizontal(angle).scale(radius).add(0.0D, y, 0.0D);
                float halfLength = quantize(footprint * (0.075F + ring * 0.009F + hash01(segmentSeed + 11) * 0.028F), HALF_PIXEL);
                float halfWidth = quantize(footprint * (0.022F + ring * 0.004F), HALF_PIXEL);
                // Thickness snaps to 1/64: ring 0 gets 0.015625, and rings 1 and 2 both get
                // 0.03125.
                float thickness = quantize(0.021F + ring * 0.005F, PIXEL / 4.0F);
                int color = ring == 0 ? WHITE_EDGE : ring == 1 ? PALE_CYAN : ICE_BLUE;
                // The inner ring is more opaque (190) than the outer two (156), before shimmer.
                int alpha = (int) ((ring == 0 ? 190 : 156) * shimmer);
                renderFrostPlate(consumer, pose, center, angle, halfLength, halfWidth, thickness, color, alpha);
            }
        }
    }

    private static void renderCenterFrostStar(
        VertexConsumer consumer,
        PoseStack.Pose pose,
        float baseAngle,
        float footprint,
        float shimmer,
        int seed
    ) {
        // Eight white plates close to the centre. reach is left unsnapped here, but
        // renderFrostPlate snaps every vertex anyway.
        int spokes = 8;
        for (int i = 0; i < spokes; i++) {
            int spokeSeed = seed + i * 41 + 211;
            float angle = quantizeAngle(
                baseAngle
                    + (i / (float) spokes) * FULL_TURN
                    + (hash01(spokeSeed) - 0.5F) * 0.16F,
                0.3926991F
            );
            float reach = footprint * (0.14F + hash01(spokeSeed + 3) * 0.035F);
            Vec3 center = horizontal(angle).scale(reach).add(0.0D, 0.018D, 0.0D);
            float halfLength = quantize(footprint * (0.145F + hash01(spokeSeed + 7) * 0.040F), HALF_PIXEL);
            float halfWidth = quantize(footprint * (0.016F + hash01(spokeSeed + 11) * 0.008F), HALF_PIXEL);
            float thickness = quantize(0.017F + hash01(spokeSeed + 13) * 0.009F, PIXEL / 4.0F);
            int alpha = (int) ((150.0F + hash01(spokeSeed + 17) * 46.0F) * shimmer);
            // renderFrostPlate lays the plate's long side along tangent(angle), so each spoke runs
            // perpendicular to its own direction from the centre.
            renderFrostPlate(consumer, pose, center, angle, halfLength, halfWidth, thickness, WHITE_EDGE, alpha);
        }
    }

    private static void renderIceChips(
        VertexConsumer consumer,
        PoseStack.Pose pose,
        float age,
        float baseAngle,
        float footprint,
        float mainHeight,
        float shimmer,
        int seed
    ) {
        // The first 12 chips drift at 0.004 rad per tick and the other 10 at 0.007. Even indices
        // turn one way and odd indices the other, so the cloud shears as it moves.
        for (int i = 0; i < 22; i++) {
            int chipSeed = seed + i * 67 + 701;
            float drift = age * (i < 12 ? 0.004F : 0.007F) * (i % 2 == 0 ? 1.0F : -1.0F);
            float angle = baseAngle + hash01(chipSeed) * FULL_TURN + drift;
            float radius = quantize(
                footprint * (0.44F + hash01(chipSeed + 5) * (i < 12 ? 0.44F : 0.34F)),
                PIXEL
            );
            // The first ten chips stay within 0.42 blocks above their 0.12 floor; the rest spread
            // up to 62 percent of mainHeight.
            float yRange = i < 10 ? 0.42F : mainHeight * 0.62F;
            float y = quantize(0.12F + hash01(chipSeed + 11) * yRange, PIXEL);
            Vec3 center = horizontal(angle).scale(radius).add(0.0D, y, 0.0D);
            float size = quantize(0.034F + hash01(chipSeed + 17) * (i < 12 ? 0.054F : 0.040F), PIXEL / 4.0F);
            // About 38 percent of chips are white and the rest pale cyan; alpha falls in 124 to
            // 202 before shimmer.
            int color = hash01(chipSeed + 23) > 0.62F ? WHITE_EDGE : PALE_CYAN;
            int alpha = (int) ((124.0F + hash01(chipSeed + 29) * 78.0F) * shimmer);
            renderIceChip(consumer, pose, center, angle, size, color, alpha);
        }
    }

    private static void renderCrystal(
        VertexConsumer consumer,
        PoseStack.Pose pose,
        Vec3 baseCenter,
        float yaw,
        float lean,
        float height,
        float radius,
        int sides,
        int seed,
        int alpha,
        float shimmer
    ) {
        // Layers compute sizes by snapping, which can round to zero; such crystals are skipped
        // instead of drawn collapsed.
        if (height <= 0.0F || radius <= 0.0F || alpha <= 0) {
            return;
        }

        Vec3 outward = horizontal(yaw);
        // Tilts the vertical by lean toward the outward direction, so a crystal at radius r leans
        // away from the centre.
        Vec3 axis = UP.scale(Mth.cos(lean)).add(outward.scale(Mth.sin(lean))).normalize();
        // The tangent is horizontal and perpendicular to outward, so it is also perpendicular to
        // axis; sideB then completes a frame around the axis for the cross-section rings.
        Vec3 sideA = tangent(yaw).normalize();
        Vec3 sideB = sideA.cross(axis).normalize();
        // Turns the cross-section by a multiple of 45 degrees, fixed per seed.
        float rotation = quantizeAngle(hash01(seed + 31) * FULL_TURN, ANGLE_45);
        // Profile along the axis: the base ring sits just above baseCenter and is 1.08 to 1.20
        // times radius wide; the lower ring is at 42 to 46 percent of height; the shoulder is at
        // 72 to 76 percent with 42 to 50 percent of radius; the tip is a single point.
        float lowerHeight = quantize(height * (0.42F + hash01(seed + 37) * 0.04F), PIXEL);
        float shoulderHeight = quantize(height * (0.72F + hash01(seed + 39) * 0.04F), PIXEL);
        float baseRadius = quantize(radius * (1.08F + hash01(seed + 41) * 0.12F), HALF_PIXEL);
        float lowerRadius = quantize(radius * (0.78F + hash01(seed + 42) * 0.10F), HALF_PIXEL);
        float shoulderRadius = quantize(radius * (0.42F + hash01(seed + 43) * 0.08F), HALF_PIXEL);

        Vec3 base = quantize(baseCenter.add(axis.scale(radius * 0.18F)), HALF_PIXEL);
        Vec3 lower = quantize(baseCenter.add(axis.scale(lowerHeight)), HALF_PIXEL);
        Vec3 shoulder = quantize(baseCenter.add(axis.scale(shoulderHeight)), HALF_PIXEL);
        Vec3 tip = quantize(baseCenter.add(axis.scale(height)), HALF_PIXEL);

        Vec3[] baseRing = ring(base, sideA, sideB, baseRadius, sides, rotation);
        Vec3[] lowerRing = ring(lower, sideA, sideB, lowerRadius, sides, rotation);
        // Turning the shoulder ring 45 degrees further puts its corners over the lower ring's
        // edges, so the upper band's faces twist.
        Vec3[] shoulderRing = ring(shoulder, sideA, sideB, shoulderRadius, sides, rotation + ANGLE_45);
        // Capped at 245 so even the most opaque crystal stays slightly see-through.
        int finalAlpha = Mth.clamp((int) (alpha * shimmer), 0, 245);
        // Loop counts come from the ring arrays, which ring always builds with four points.
        int sideCount = baseRing.length;

        // Lower band: one quad per side, from the base ring to the lower ring, shaded by its own
        // normal.
        for (int i = 0; i < sideCount; i++) {
            int next = (i + 1) % sideCount;
            Vec3 normal = normal(baseRing[i], baseRing[next], lowerRing[next]);
            int color = crystalFaceColor(normal, seed, i, false);
            renderQuad(
                consumer,
                pose,
                baseRing[i],
                baseRing[next],
                lowerRing[next],
                lowerRing[i],
                normal,
                color,
                finalAlpha
            );
        }

        // Middle band: the seed offset of 53 gives this band different colour noise and deep-blue
        // faces from the band below.
        for (int i = 0; i < sideCount; i++) {
            int next = (i + 1) % sideCount;
            Vec3 normal = normal(lowerRing[i], lowerRing[next], shoulderRing[next]);
            int color = crystalFaceColor(normal, seed + 53, i, false);
            renderQuad(
                consumer,
                pose,
                lowerRing[i],
                lowerRing[next],
                shoulderRing[next],
                shoulderRing[i],
                normal,
                color,
                finalAlpha
            );
        }

        // Tip: triangles from the shoulder ring to the apex, using the cap palette, which is
        // brighter and never forced to deep blue.
        for (int i = 0; i < sideCount; i++) {
            int next = (i + 1) % sideCount;
            Vec3 normal = normal(shoulderRing[i], shoulderRing[next], tip);
            int color = crystalFaceColor(normal, seed + 97, i, true);
            renderTriangle(consumer, pose, shoulderRing[i], shoulderRing[next], tip, normal, color, finalAlpha);
        }

        // Only crystals taller than 0.55 blocks can get glints, and about 70 percent of those do.
        if (height > 0.55F && hash01(seed + 83) > 0.30F) {
            renderCrystalGlint(consumer, pose, lowerRing, shoulderRing, tip, seed, finalAlpha);
        }
    }

    private static void renderCrystalGlint(
        VertexConsumer consumer,
        PoseStack.Pose pose,
        Vec3[] baseRing,
        Vec3[] shoulderRing,
        Vec3 tip,
        int seed,
        int alpha
    ) {
        // The seed picks one side of the ring. The baseRing parameter receives the crystal's lower
        // ring, not its base ring.
        int index = Math.floorMod(seed, baseRing.length);
        int next = (index + 1) % baseRing.length;
        // The first glint is a thin strip from 65 percent along the chosen lower edge up to a
        // point between the shoulder vertex and the tip. Its width runs along the shoulder edge
        // and narrows to 35 percent at the top.
        Vec3 lower = baseRing[index].scale(0.35D).add(baseRing[next].scale(0.65D));
        Vec3 upper = shoulderRing[index].scale(0.55D).add(tip.scale(0.45D));
        Vec3 edge = shoulderRing[next].subtract(shoulderRing[index]).normalize();
        Vec3 offset = edge.scale(0.012D + hash01(seed + 89) * 0.012D);
        Vec3 p0 = lower.subtract(offset);
        Vec3 p1 = lower.add(offset);
        Vec3 p2 = upper.add(offset.scale(0.35D));
        Vec3 p3 = upper.subtract(offset.scale(0.35D));
        Vec3 normal = normal(p0, p1, p2);
        renderQuad(consumer, pose, p0, p1, p2, p3, normal, WHITE_EDGE, Mth.clamp(alpha + 18, 0, 255));

        // The second glint is a narrower ridge along the shoulder corner toward the tip. It is
        // pushed 0.01 blocks out along its own normal so it sits just off the face it lies on.
        Vec3 ridgeStart = baseRing[index].scale(0.28D).add(shoulderRing[index].scale(0.72D));
        Vec3 ridgeEnd = shoulderRing[index].scale(0.18D).add(tip.scale(0.82D));
        Vec3 ridgeNormal = normal(ridgeStart, ridgeEnd, shoulderRing[next]);
        Vec3 ridgeLift = ridgeNormal.scale(0.010D);
        Vec3 ridgeHalf = edge.scale(0.006D + hash01(seed + 91) * 0.006D);
        Vec3 r0 = ridgeStart.add(ridgeLift).subtract(ridgeHalf);
        Vec3 r1 = ridgeStart.add(ridgeLift).add(ridgeHalf);
        Vec3 r2 = ridgeEnd.add(ridgeLift).add(ridgeHalf.scale(0.45D));
        Vec3 r3 = ridgeEnd.add(ridgeLift).subtract(ridgeHalf.scale(0.45D));
        // The ridge is brighter than the strip (alpha +34 against +18) and is clamped at 255.
        renderQuad(consumer, pose, r0, r1, r2, r3, ridgeNormal, WHITE_EDGE, Mth.clamp(alpha + 34, 0, 255));
    }

    private static Vec3[] ring(
        Vec3 center,
        Vec3 axisA,
        Vec3 axisB,
        float radius,
        int sides,
        float rotation
    ) {
        // Always four points, alternating between full radius and a 72-percent radius, which gives
        // a rhombus cross-section. Example: radius 0.125 gives a narrow radius of 0.09375 after
        // snapping.
        int sideCount = 4;
        Vec3[] points = new Vec3[sideCount];
        // Snapping again to 45 degrees keeps corners on the eight compass directions of the
        // axisA/axisB frame.
        float snappedRotation = quantizeAngle(rotation, ANGLE_45);
        float narrowRadius = quantize(radius * 0.72F, HALF_PIXEL);
        for (int i = 0; i < sideCount; i++) {
            float angle = snappedRotation + (i / (float) sideCount) * FULL_TURN;
            float xRadius = i % 2 == 0 ? radius : narrowRadius;
            // Both components share one radius per point, so each point lies on a circle of that
            // radius and only the alternation makes the shape uneven.
            float zRadius = xRadius;
            Vec3 offset = axisA.scale(Mth.cos(angle) * xRadius)
                .add(axisB.scale(Mth.sin(angle) * zRadius));
            points[i] = quantize(center.add(offset), HALF_PIXEL);
        }
        return points;
    }

    private static void renderFrostPlate(
        VertexConsumer consumer,
        PoseStack.Pose pose,
        Vec3 center,
        float angle,
        float halfLength,
        float halfWidth,
        float thickness,
        int color,
        int alpha
    ) {
        // The long side runs along the tangent and the short side along the radial direction. The
        // slab rises by thickness and drops by 35 percent of it, so most of it sits above center.
        Vec3 along = tangent(angle);
        Vec3 across = horizontal(angle);
        Vec3 topOffset = UP.scale(thickness);
        Vec3 bottomOffset = UP.scale(-thickness * 0.35D);

        Vec3 p0 = quantize(center.subtract(along.scale(halfLength)).subtract(across.scale(halfWidth)), HALF_PIXEL);
        Vec3 p1 = quantize(center.add(along.scale(halfLength)).subtract(across.scale(halfWidth)), HALF_PIXEL);
        Vec3 p2 = quantize(center.add(along.scale(halfLength)).add(across.scale(halfWidth)), HALF_PIXEL);
        Vec3 p3 = quantize(center.subtract(along.scale(halfLength)).add(across.scale(halfWidth)), HALF_PIXEL);

        Vec3 t0 = quantize(p0.add(topOffset), HALF_PIXEL);
        Vec3 t1 = quantize(p1.add(topOffset), HALF_PIXEL);
        Vec3 t2 = quantize(p2.add(topOffset), HALF_PIXEL);
        Vec3 t3 = quantize(p3.add(topOffset), HALF_PIXEL);
        Vec3 b0 = quantize(p0.add(bottomOffset), HALF_PIXEL);
        Vec3 b1 = quantize(p1.add(bottomOffset), HALF_PIXEL);
        Vec3 b2 = quantize(p2.add(bottomOffset), HALF_PIXEL);
        Vec3 b3 = quantize(p3.add(bottomOffset), HALF_PIXEL);

        // Top face at full colour; the bottom is wound in reverse so its face points down, and
        // gets 66 percent brightness and 70 percent alpha.
        renderQuad(consumer, pose, t0, t1, t2, t3, UP, color, alpha);
        renderQuad(consumer, pose, b1, b0, b3, b2, UP.scale(-1.0D), shadeColor(color, 0.66F), (int) (alpha * 0.70F));
        // Each side gets a different fixed brightness from 0.72 to 0.88 so the edges read as
        // faceted without real lighting.
        renderQuad(consumer, pose, b0, b1, t1, t0, normal(b0, b1, t1), shadeColor(color, 0.82F), alpha);
        renderQuad(consumer, pose, b1, b2, t2, t1, normal(b1, b2, t2), shadeColor(color, 0.76F), alpha);
        renderQuad(consumer, pose, b2, b3, t3, t2, normal(b2, b3, t3), shadeColor(color, 0.88F), alpha);
        renderQuad(consumer, pose, b3, b0, t0, t3, normal(b3, b0, t0), shadeColor(color, 0.72F), alpha);
    }

    private static void renderIceChip(
        VertexConsumer consumer,
        PoseStack.Pose pose,
        Vec3 center,
        float angle,
        float size,
        int color,
        int alpha
    ) {
        Vec3 along = tangent(angle);
        Vec3 across = horizontal(angle);
        // A chip is a small box whose proportions come from size: 2.7 by 1.44 across and 1.7 tall,
        // plus the 45-percent downward extension.
        float halfLength = size * 1.35F;
        float halfWidth = size * 0.72F;
        float halfHeight = size * 0.85F;
        Vec3 snappedCenter = quantize(center, HALF_PIXEL);

        Vec3 p0 = quantize(
            snappedCenter.subtract(along.scale(halfLength)).subtract(across.scale(halfWidth)),
            HALF_PIXEL
        );
        Vec3 p1 = quantize(
            snappedCenter.add(along.scale(halfLength)).subtract(across.scale(halfWidth)),
            HALF_PIXEL
        );
        Vec3 p2 = quantize(
            snappedCenter.add(along.scale(halfLength)).add(across.scale(halfWidth)),
            HALF_PIXEL
        );
        Vec3 p3 = quantize(
            snappedCenter.subtract(along.scale(halfLength)).add(across.scale(halfWidth)),
            HALF_PIXEL
        );

        Vec3 top = UP.scale(halfHeight);
        Vec3 bottom = UP.scale(-halfHeight * 0.45D);
        Vec3 t0 = quantize(p0.add(top), HALF_PIXEL);
        Vec3 t1 = quantize(p1.add(top), HALF_PIXEL);
        Vec3 t2 = quantize(p2.add(top), HALF_PIXEL);
        Vec3 t3 = quantize(p3.add(top), HALF_PIXEL);
        Vec3 b0 = quantize(p0.add(bottom), HALF_PIXEL);
        Vec3 b1 = quantize(p1.add(bottom), HALF_PIXEL);
        Vec3 b2 = quantize(p2.add(bottom), HALF_PIXEL);
        Vec3 b3 = quantize(p3.add(bottom), HALF_PIXEL);

        int shadow = shadeColor(color, 0.66F);
        renderQuad(consumer, pose, t0, t1, t2, t3, UP, color, alpha);
        renderQuad(consumer, pose, b1, b0, b3, b2, UP.scale(-1.0D), shadow, (int) (alpha * 0.72F));
        renderQuad(consumer, pose, b0, b1, t1, t0, normal(b0, b1, t1), shadeColor(color, 0.82F), alpha);
        renderQuad(consumer, pose, b1, b2, t2, t1, normal(b1, b2, t2), shadeColor(color, 0.74F), alpha);
        renderQuad(consumer, pose, b2, b3, t3, t2, normal(b2, b3, t3), shadeColor(color, 0.90F), alpha);
        // One side is drawn in pure white instead of a shade, which gives each chip a bright edge.
        renderQuad(consumer, pose, b3, b0, t0, t3, normal(b3, b0, t0), WHITE_EDGE, alpha);
    }

    private static int crystalFaceColor(Vec3 normal, int seed, int face, boolean cap) {
        // Maps the normal's dot with LIGHT_DIRECTION from [-1, 1] to [0, 1], then snaps it to
        // quarters. Example: a face across the light gives 0.5; noise of +0.08 or -0.05 gives 0.58
        // or 0.45, both ICE_BLUE; as a cap, +0.10 lifts 0.58 to 0.68, which is PALE_CYAN.
        float light = (float) Mth.clamp(normal.normalize().dot(LIGHT_DIRECTION) * 0.5D + 0.5D, 0.0D, 1.0D);
        light = quantize(light, 0.25F);
        float noise = hash01(seed + face * 17) > 0.54F ? 0.08F : -0.05F;
        float value = Mth.clamp(light + noise + (cap ? 0.10F : 0.0F), 0.0F, 1.0F);

        // On non-cap faces, roughly one in eleven seed and face combinations is forced to the
        // darkest blue whatever its lighting.
        if (!cap && Math.floorMod(seed + face * 3, 11) == 0) {
            return DEEP_BLUE;
        }

        if (value > 0.84F) {
            return WHITE_EDGE;
        }
        if (value > 0.63F) {
            return PALE_CYAN;
        }
        if (value > 0.41F) {
            return ICE_BLUE;
        }
        if (value > 0.22F) {
            return MID_BLUE;
        }
        return DEEP_BLUE;
    }

    private static void renderTriangle(
        VertexConsumer consumer,
        PoseStack.Pose pose,
        Vec3 p0,
        Vec3 p1,
        Vec3 p2,
        Vec3 normal,
        int color,
        int alpha
    ) {
        // The translucent entity type consumes four vertices per face, so a triangle is sent as a
        // quad with its last vertex repeated.
        renderQuad(consumer, pose, p0, p1, p2, p2, normal, color, alpha);
    }

    private static void renderQuad(
        VertexConsumer consumer,
        PoseStack.Pose pose,
        Vec3 p00,
        Vec3 p10,
        Vec3 p11,
        Vec3 p01,
        Vec3 normal,
        int color,
        int alpha
    ) {
        // Zero-length normals, from collapsed faces, fall back to straight up so normalize is
        // never applied to a zero vector.
        Vec3 safeNormal = normal.lengthSqr() < 0.00001D ? UP : normal.normalize();
        int safeAlpha = Mth.clamp(alpha, 0, 255);

        // UVs span the full 0 to 1 range, with v = 1 on the first edge.
        addVertex(consumer, pose, p00, safeNormal, 0.0F, 1.0F, color, safeAlpha);
        addVertex(consumer, pose, p10, safeNormal, 1.0F, 1.0F, color, safeAlpha);
        addVertex(consumer, pose, p11, safeNormal, 1.0F, 0.0F, color, safeAlpha);
        addVertex(consumer, pose, p01, safeNormal, 0.0F, 0.0F, color, safeAlpha);
    }

    private static void addVertex(
        VertexConsumer consumer,
        PoseStack.Pose pose,
        Vec3 position,
        Vec3 normal,
        float u,
        float v,
        int color,
        int alpha
    ) {
        // Full-bright light and no overlay mean the palette colour shows as is; shading comes only
        // from the colour chosen per face.
        consumer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
            .setColor(red(color), green(color), blue(color), alpha)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(LightTexture.FULL_BRIGHT)
            .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static Vec3 horizontal(float angle) {
        // Unit vector in the XZ plane at the given angle; tangent returns the same vector turned a
        // quarter turn, perpendicular to it.
        return new Vec3(Mth.cos(angle), 0.0D, Mth.sin(angle));
    }

    private static Vec3 tangent(float angle) {
        return new Vec3(-Mth.sin(angle), 0.0D, Mth.cos(angle));
    }

    private static Vec3 normal(Vec3 p0, Vec3 p1, Vec3 p2) {
        // The winding order p0, p1, p2 sets which side the normal faces; the threshold catches
        // degenerate triangles, such as a repeated vertex, and returns UP instead.
        Vec3 normal = p1.subtract(p0).cross(p2.subtract(p0));
        return normal.lengthSqr() < 0.00001D ? UP : normal.normalize();
    }

    /**
     * Snaps each axis separately, so a point moves to the nearest grid corner.
     */
    private static Vec3 quantize(Vec3 value, float step) {
        return new Vec3(
            quantize((float) value.x, step),
            quantize((float) value.y, step),
            quantize((float) value.z, step)
        );
    }

    private static float quantize(float value, float step) {
        // Rounds to the nearest multiple of step, with halves rounding up. Example: 0.56 with step
        // 1/16 is 8.96 steps, which rounds to 9, giving 0.5625.
        return Math.round(value / step) * step;
    }

    private static float quantizeAngle(float value, float step) {
        // The same rounding as quantize, kept separate for angle grids such as pi/8 and pi/4.
        return Math.round(value / step) * step;
    }

    // Deterministic integer hash mapped to [0, 1].
    private static float hash01(int seed) {
        // Shift-xor and multiply rounds spread nearby seeds, so seed + 1 and seed + 2 give
        // unrelated values; the multiplies wrap on int overflow as part of the mixing.
        int hash = seed;
        hash ^= hash >>> 16;
        hash *= 0x7feb352d;
        hash ^= hash >>> 15;
        hash *= 0x846ca68b;
        hash ^= hash >>> 16;
        // Keeps the low 16 bits, so both 0 and 1 can come out.
        return (hash & 0xffff) / 65535.0F;
    }

    private static int shadeColor(int color, float brightness) {
        // Scales each channel and truncates. Example: WHITE_EDGE at 0.66 becomes red 164, green
        // 168, blue 168.
        return rgb(
            Mth.clamp((int) (red(color) * brightness), 0, 255),
            Mth.clamp((int) (green(color) * brightness), 0, 255),
            Mth.clamp((int) (blue(color) * brightness), 0, 255)
        );
    }

    private static int rgb(int red, int green, int blue) {
        // Packs three 0 to 255 channels as 0xRRGGBB; callers keep the channels in range.
        return (red << 16) | (green << 8) | blue;
    }

    private static int red(int color) {
        return (color >> 16) & 0xff;
    }

    private static int green(int color) {
        return (color >> 8) & 0xff;
    }

    private static int blue(int color) {
        return color & 0xff;
    }
}
