/*
 * Draws a blizzard storm entity with no texture, using translucent colored boxes and quads in the
 * lightning render type. On each frame the entity's age over its lifetime gives a progress from 0
 * to 1. That progress drives an overall fade, a build phase near the start and a dissolve phase
 * near the end. Each of the four layers (vortex wall, spiral ribbons, mist blocks, ground ring)
 * passes every piece through pieceLifecycle and transitionOffset. As a result, pieces fly in from
 * below and outside while they appear, drift outward and upward while they vanish, and lower
 * pieces go through both phases before higher ones. The layout comes from hash01 on fixed integer
 * seeds, so it stays stable from frame to frame, and only the age-based terms animate it.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.entity.custom.FrostBlizzardStormEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class FrostBlizzardStormRenderer extends EntityRenderer<FrostBlizzardStormEntity> {
    /**
     * The draw calls below never sample this texture, because RenderType.lightning takes only
     * position and color; it is returned only to satisfy getTextureLocation.
     */
    private static final ResourceLocation UNUSED_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/misc/enchanted_item_glint.png");

    private static final Vec3 UP = new Vec3(0.0D, 1.0D, 0.0D);
    /**
     * 2π as a float; every angle in this class is in radians.
     */
    private static final float FULL_TURN = 6.2831855F;

    /**
     * These counts set how much geometry is drawn: the wall alone can emit up to 18 × 36 = 648
     * boxes of six quads each.
     */
    private static final int WALL_LAYERS = 18;
    private static final int WALL_SEGMENTS = 36;
    private static final int RIBBON_COUNT = 5;
    private static final int RIBBON_STEPS = 40;
    private static final int SHARD_COUNT = 42;
    private static final int RING_SEGMENTS = 72;

    public FrostBlizzardStormRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(FrostBlizzardStormEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Adding partialTick makes age continuous between ticks. Example: tickCount 50,
        // partialTick 0.5 and a lifetime of 200 give progress 0.2525.
        float age = entity.tickCount + partialTick;
        float progress = Mth.clamp(age / entity.getLifetimeTicks(), 0.0F, 1.0F);
        float alpha = lifecycleAlpha(progress);
        // A storm that has faded out entirely emits no vertices at all.
        if (alpha <= 0.01F) {
            return;
        }

        float build = buildProgress(progress);
        float dissolve = dissolveProgress(progress);
        // The base rotation is 0.24 radians per tick; each layer multiplies it by its own factor.
        float spin = age * 0.24F;
        float radius = entity.getRadius();
        float height = entity.getStormHeight();

        poseStack.pushPose();
        poseStack.translate(0.0D, 0.02D, 0.0D);
        PoseStack.Pose pose = poseStack.last();
        // All four layers write into this single lightning buffer, in a local space centered on
        // the entity.
        VertexConsumer storm = buffer.getBuffer(RenderType.lightning());

        renderVortexWall(storm, pose, radius, height, age, spin, alpha, build, dissolve);
        renderSpiralBands(storm, pose, radius, height, age, spin, alpha, build, dissolve);
        renderIceMistBlocks(storm, pose, radius, height, age, spin, alpha, build, dissolve);
        renderRangeRing(storm, pose, radius, age, spin, alpha, build, dissolve);

        poseStack.popPose();
        // The base renderer still runs after the storm geometry, for example to draw the name tag
        // when one is shown.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public boolean shouldRender(FrostBlizzardStormEntity livingEntity, Frustum camera,
                                double camX, double camY, double camZ) {
        // Frustum culling is bypassed, so the storm is drawn whenever the entity renders, whatever
        // its bounding box.
        return true;
    }

    @Override
    public ResourceLocation getTextureLocation(FrostBlizzardStormEntity entity) {
        return UNUSED_TEXTURE;
    }

    private static void renderVortexWall(VertexConsumer consumer, PoseStack.Pose pose,
                                         float radius, float height, float age, float spin,
                                         float alpha, float build, float dissolve) {
        for (int layer = 0; layer < WALL_LAYERS; layer++) {
            // yNorm is the center of each layer band, from 0.5/18 ≈ 0.028 up to 17.5/18 ≈ 0.972.
            float yNorm = (layer + 0.5F) / WALL_LAYERS;
            float y = yNorm * height;
            // Higher layers spin faster and start further around, which twists the wall. The top
            // layer turns at about 1.47 × spin and is offset by about 1.13 full turns.
            float layerSpin = spin * (1.06F + yNorm * 0.42F) + yNorm * FULL_TURN * 1.15F;
            for (int segment = 0; segment < WALL_SEGMENTS; segment++) {
                int seed = layer * 1201 + segment * 71 + 19;
                // This cuts gaps: a segment is skipped when (segment + 3·layer + a seeded 0 or 1)
                // mod 11 equals 4. For example, in layer 0 with the seeded bit at 0, segments 4,
                // 15 and 26 are skipped, and each layer moves the gaps three segments over.
                if (Math.floorMod(segment + layer * 3 + (hash01(seed) > 0.58F ? 1 : 0), 11) == 4) {
                    continue;
                }
                float visibility = pieceLifecycle(yNorm, build, dissolve, seed);
                if (visibility <= 0.03F) {
                    continue;
                }

                float angle = (segment / (float) WALL_SEGMENTS) * FULL_TURN + layerSpin
                        + Mth.sin(age * 0.11F + layer * 0.53F + segment * 0.17F) * 0.12F;
                Vec3 radialAxis = horizontal(angle);
                Vec3 tangentAxis = tangent(angle);
                // The base radius follows the vortex profile, plus a fixed ±4% per-piece jitter
                // and a ±0.18 wobble over time.
                float localRadius = vortexRadius(yNorm, radius)
                        + (hash01(seed + 5) - 0.5F) * radius * 0.08F
                        + Mth.sin(age * 0.14F + layer * 0.31F) * 0.18F;
                Vec3 center = radialAxis.scale(localRadius).add(0.0D, y, 0.0D);
                center = transitionOffset(center, radialAxis, tangentAxis, yNorm, build, dissolve, seed, radius * 0.22F);

                float visibleScale = transitionScale(visibility);
                float radialHalf = (0.16F + hash01(seed + 11) * 0.18F) * visibleScale;
                float heightHalf = (0.20F + hash01(seed + 17) * 0.38F) * visibleScale;
                // The tangential half-length is 42% of one segment's arc length, but never below
                // 0.42. Example: at radius 8 the arc is 8 × 6.283 / 36 ≈ 1.40, giving ≈ 0.59.
                float tangentHalf = Math.max(0.42F, localRadius * FULL_TURN / WALL_SEGMENTS * 0.42F) * visibleScale;

                int color = switch (Math.floorMod(layer + segment, 4)) {
                    case 0 -> 0xD8FBFF;
                    case 1 -> 0x9DEEFF;
                    case 2 -> 0xF7FFFF;
                    default -> 0x6CD8FF;
                };
                // shade spans 0.25–1, so the base alpha spans 81.5–122. It is then scaled by the
                // piece's visibility and by the storm-wide alpha.
                int colorAlpha = alpha((int) ((68.0F + 54.0F * shade(layer, segment)) * visibility), alpha);

                renderBox(consumer, pose, center, radialAxis, tangentAxis, radialHalf, heightHalf, tangentHalf,
                        red(color), green(color), blue(color), colorAlpha);
            }
        }
    }

    private static void renderSpiralBands(VertexConsumer consumer, PoseStack.Pose pose,
                                          float radius, float height, float age, float spin,
                                          float alpha, float build, float dissolve) {
        for (int band = 0; band < RIBBON_COUNT; band++) {
            // Bands 1 and 3 turn the opposite way, so the ribbons cross each other.
            float direction = (band == 1 || band == 3) ? -1.0F : 1.0F;
            float base = (band / (float) RIBBON_COUNT) * FULL_TURN
                    + spin * (1.25F + band * 0.11F) * direction;
            // This is the total rotation of a ribbon from bottom to top: about 2.15 turns for band
            // 0, and 0.17 turn more for each later band.
            float twist = FULL_TURN * (2.15F + band * 0.17F) * direction;
            int color = switch (band) {
                case 0 -> 0xF6FFFF;
                case 1 -> 0xBFF7FF;
                case 2 -> 0x83E6FF;
                case 3 -> 0xFFFFFF;
                default -> 0x62D8FF;
            };

            for (int step = 0; step < RIBBON_STEPS; step++) {
                float y0Norm = step / (float) RIBBON_STEPS;
                float y1Norm = (step + 1) / (float) RIBBON_STEPS;
                int seed = band * 1709 + step * 101 + 37;
                // A ribbon step is only as visible as the weaker of its two ends, so a step
                // doesn't show before both of its ends have built in.
                float visibility = Math.min(
                        pieceLifecycle(y0Norm, build, dissolve, seed),
                        pieceLifecycle(y1Norm, build, dissolve, seed + 13)
                );
                if (visibility <= 0.03F) {
                    continue;
                }

                Vec3 p0 = spiralPoint(y0Norm, base, twist, radius, height, age, seed);
                Vec3 p1 = spiralPoint(y1Norm, base, twist, radius, height, age, seed + 17);
                Vec3 radial0 = horizontal(base + y0Norm * twist);
                Vec3 radial1 = horizontal(base + y1Norm * twist);
                Vec3 tangent0 = tangent(base + y0Norm * twist);
                Vec3 tangent1 = tangent(base + y1Norm * twist);
                p0 = transitionOffset(p0, radial0, tangent0, y0Norm, build, dissolve, seed, radius * 0.26F);
                p1 = transitionOffset(p1, radial1, tangent1, y1Norm, build, dissolve, seed + 17, radius * 0.26F);
                float visibleScale = transitionScale(visibility);
                float width0 = (0.42F + 0.22F * Mth.sin(y0Norm * FULL_TURN * 2.0F + band)) * visibleScale;
                float width1 = (0.42F + 0.22F * Mth.sin(y1Norm * FULL_TURN * 2.0F + band)) * visibleScale;

                // The strip spreads radially by ±width around the spiral point at each end; its
                // width swells and narrows twice over the height.
                Vec3 p00 = p0.add(radial0.scale(width0));
                Vec3 p10 = p0.subtract(radial0.scale(width0));
                Vec3 p11 = p1.subtract(radial1.scale(width1));
                Vec3 p01 = p1.add(radial1.scale(width1));
                int colorAlpha = alpha((int) ((118 - band * 8) * visibility), alpha);

                // Both windings are emitted so the ribbon can be seen from either face.
                renderQuadDoubleSided(consumer, pose, p00, p10, p11, p01,
                        red(color), green(color), blue(color), colorAlpha);
            }
        }
    }

    private static void renderIceMistBlocks(VertexConsumer consumer, PoseStack.Pose pose,
                                            float radius, float height, float age, float spin,
                                            float alpha, float build, float dissolve) {
        for (int i = 0; i < SHARD_COUNT; i++) {
            int seed = i * 607 + 211;
            // The seed fixes each shard's height, so shards keep their layout while only their
            // angle and the transitions move them.
            float yNorm = hash01(seed + 3);
            float visibility = pieceLifecycle(yNorm, build, dissolve, seed);
            if (visibility <= 0.04F) {
                continue;
            }

            float localSpin = spin * (1.5F + hash01(seed + 5) * 0.65F);
            float angle = hash01(seed + 7) * FULL_TURN + localSpin + yNorm * FULL_TURN * 0.8F;
            Vec3 radial = horizontal(angle);
            Vec3 tangent = tangent(angle);
            // Shards spread out between 38% of the vortex profile radius and 98% of the outer
            // radius.
            float localRadius = Mth.lerp(hash01(seed + 11), vortexRadius(yNorm, radius) * 0.38F, radius * 0.98F);
            float y = 0.32F + yNorm * (height - 0.18F);
            Vec3 center = radial.scale(localRadius).add(0.0D, y, 0.0D);
            center = transitionOffset(center, radial, tangent, yNorm, build, dissolve, seed, radius * 0.42F);

            float visibleScale = transitionScale(visibility);
            float radialHalf = (0.08F + hash01(seed + 13) * 0.18F) * visibleScale;
            float heightHalf = (0.08F + hash01(seed + 17) * 0.28F) * visibleScale;
            float tangentHalf = (0.08F + hash01(seed + 19) * 0.26F) * visibleScale;
            int color = hash01(seed + 23) > 0.58F ? 0xFFFFFF : 0xAEEFFF;
            int colorAlpha = alpha((int) ((46.0F + 52.0F * hash01(seed + 29)) * visibility), alpha);

            renderBox(consumer, pose, center, radial, tangent, radialHalf, heightHalf, tangentHalf,
                    red(color), green(color), blue(color), colorAlpha);
        }
    }

    private static void renderRangeRing(VertexConsumer consumer, PoseStack.Pose pose,
                                        float radius, float age, float spin,
                                        float alpha, float build, float dissolve) {
        // The ring's alpha pulses between 0.4 and 1.0 times the storm alpha.
        float ringAlpha = alpha * (0.70F + 0.30F * Mth.sin(age * 0.28F));
        for (int i = 0; i < RING_SEGMENTS; i++) {
            int seed = i * 131 + 53;
            // A fixed low yNorm makes the whole ring build in early and dissolve early, as the
            // wall's bottom layer does.
            float visibility = pieceLifecycle(0.04F, build, dissolve, seed);
            if (visibility <= 0.04F) {
                continue;
            }
            float angle = (i / (float) RING_SEGMENTS) * FULL_TURN + spin * 0.38F;
            Vec3 radial = horizontal(angle);
            Vec3 tangent = tangent(angle);
            float pulse = 0.10F * Mth.sin(age * 0.34F + i * 0.41F);
            // The per-segment pulse moves each segment in and out by up to 0.1. Its height varies
            // between 0.08 and 0.13 by seed.
            Vec3 center = radial.scale(radius + pulse).add(0.0D, 0.08D + hash01(seed) * 0.05D, 0.0D);
            int color = i % 3 == 0 ? 0xFFFFFF : 0x84E6FF;
            int colorAlpha = alpha((int) (92.0F * visibility), ringAlpha);

            renderBox(consumer, pose, center, radial, tangent, 0.07F, 0.035F,
                    Math.max(0.20F, radius * FULL_TURN / RING_SEGMENTS * 0.46F),
                    red(color), green(color), blue(color), colorAlpha);
        }
    }

    private static Vec3 spiralPoint(float yNorm, float base, float twist, float radius,
                                    float height, float age, int seed) {
        // The ribbon angle wobbles by ±0.15 radians over time and height. The radius adds a seeded
        // ripple of ±0.38 and a fixed offset of ±0.13.
        float angle = base + yNorm * twist
                + Mth.sin(age * 0.10F + yNorm * FULL_TURN * 2.5F + seed * 0.01F) * 0.15F;
        float localRadius = vortexRadius(yNorm, radius)
                + Mth.sin(yNorm * FULL_TURN * 3.0F + seed * 0.07F) * 0.38F
                + (hash01(seed + 31) - 0.5F) * 0.26F;
        return horizontal(angle).scale(localRadius).add(0.0D, yNorm * height, 0.0D);
    }

    private static float vortexRadius(float yNorm, float radius) {
        // The base tapers from 0.92r at the bottom to 0.42r at the top; the waist term pinches the
        // middle, and the flares widen both ends. Example with r = 10: yNorm 0 gives 9.2 + 1.6 =
        // 10.8, yNorm 0.5 gives 6.7 − 3.4 = 3.3, and yNorm 1 gives 4.2 + 4.8 = 9.0. The result
        // never goes below 0.18r.
        float base = Mth.lerp(yNorm, radius * 0.92F, radius * 0.42F);
        float waist = radius * 0.34F * Mth.sin(Mth.clamp(yNorm, 0.0F, 1.0F) * (float) Math.PI);
        float topFlare = smoothStep(0.70F, 1.0F, yNorm) * radius * 0.48F;
        float lowerFlare = (1.0F - smoothStep(0.0F, 0.28F, yNorm)) * radius * 0.16F;
        return Math.max(radius * 0.18F, base - waist + topFlare + lowerFlare);
    }

    private static float lifecycleAlpha(float progress) {
        // The storm fades in over the first 16% of its life and fades out from 72% onward.
        // Example: progress 0.08 gives t = 0.5 and an alpha of 0.5.
        float in = smoothStep(0.0F, 0.16F, progress);
        float out = 1.0F - smoothStep(0.72F, 1.0F, progress);
        return Mth.clamp(in * out, 0.0F, 1.0F);
    }

    private static float buildProgress(float progress) {
        return smoothStep(0.00F, 0.34F, progress);
    }

    private static float dissolveProgress(float progress) {
        return smoothStep(0.66F, 1.0F, progress);
    }

    private static float pieceLifecycle(float yNorm, float build, float dissolve, int seed) {
        // The build window opens later for higher pieces, starting at 0.62 × yNorm and lasting
        // 0.28–0.36. At yNorm 1 the piece only finishes once build is at least 0.90.
        float buildGate = smoothStep(yNorm * 0.62F, yNorm * 0.62F + 0.28F + hash01(seed + 7) * 0.08F, build);
        // The dissolve window also starts later for higher pieces, with seeded jitter, so the
        // storm breaks apart from the bottom up.
        float dissolveGate = 1.0F - smoothStep(0.16F + yNorm * 0.48F + hash01(seed + 11) * 0.16F,
                0.54F + yNorm * 0.34F, dissolve);
        return Mth.clamp(buildGate * dissolveGate, 0.0F, 1.0F);
    }

    private static Vec3 transitionOffset(Vec3 position, Vec3 radial, Vec3 tangent, float yNorm,
                                         float build, float dissolve, int seed, float distance) {
        // While building, a piece is pushed outward by 35–100% of distance and down by 1.25–2.65
        // blocks; both shrink to zero as build reaches 1. While dissolving, it moves sideways,
        // outward and up, in proportion to dissolve.
        Vec3 buildOffset = radial.scale(distance * (1.0F - build) * (0.35F + hash01(seed + 13) * 0.65F))
                .subtract(0.0D, (1.0F - build) * (1.25F + yNorm * 1.4F), 0.0D);
        Vec3 dissolveOffset = tangent.scale(distance * dissolve * (hash01(seed + 17) - 0.5F) * 1.7F)
                .add(radial.scale(distance * dissolve * (0.65F + hash01(seed + 19) * 0.55F)))
                .add(0.0D, dissolve * (0.45F + hash01(seed + 23) * 1.45F), 0.0D);
        return position.add(buildOffset).add(dissolveOffset);
    }

    private static float transitionScale(float visibility) {
        // Pieces shrink only to 45% at zero visibility, so they grow from a visible size instead
        // of from a point.
        return Mth.clamp(0.45F + visibility * 0.55F, 0.0F, 1.0F);
    }

    private static void renderBox(VertexConsumer consumer, PoseStack.Pose pose, Vec3 center,
                                  Vec3 radialAxis, Vec3 tangentAxis,
                                  float radialHalf, float heightHalf, float tangentHalf,
                                  int red, int green, int blue, int alpha) {
        // Pieces whose alpha has been scaled down to zero emit no vertices.
        if (alpha <= 0) {
            return;
        }

        // The axes are normalized before scaling, so the half-sizes stay exact for any axis length
        // passed in.
        Vec3 radial = radialAxis.normalize().scale(radialHalf);
        Vec3 tangent = tangentAxis.normalize().scale(tangentHalf);
        Vec3 up = UP.scale(heightHalf);

        Vec3 p000 = center.subtract(radial).subtract(up).subtract(tangent);
        Vec3 p001 = center.subtract(radial).subtract(up).add(tangent);
        Vec3 p010 = center.subtract(radial).add(up).subtract(tangent);
        Vec3 p011 = center.subtract(radial).add(up).add(tangent);
        Vec3 p100 = center.add(radial).subtract(up).subtract(tangent);
        Vec3 p101 = center.add(radial).subtract(up).add(tangent);
        Vec3 p110 = center.add(radial).add(up).subtract(tangent);
        Vec3 p111 = center.add(radial).add(up).add(tangent);

        // The six faces, in order: outer, inner, top, bottom, +tangent side and −tangent side.
        // Each face's four corners are listed in a consistent winding.
        renderQuad(consumer, pose, p100, p101, p111, p110, red, green, blue, alpha);
        renderQuad(consumer, pose, p001, p000, p010, p011, red, green, blue, alpha);
        renderQuad(consumer, pose, p010, p110, p111, p011, red, green, blue, alpha);
        renderQuad(consumer, pose, p000, p001, p101, p100, red, green, blue, alpha);
        renderQuad(consumer, pose, p101, p001, p011, p111, red, green, blue, alpha);
        renderQuad(consumer, pose, p000, p100, p110, p010, red, green, blue, alpha);
    }

    private static void renderQuadDoubleSided(VertexConsumer consumer, PoseStack.Pose pose,
                                              Vec3 p00, Vec3 p10, Vec3 p11, Vec3 p01,
                                              int red, int green, int blue, int alpha) {
        renderQuad(consumer, pose, p00, p10, p11, p01, red, green, blue, alpha);
        // The second call reverses the winding by swapping corners within each edge.
        renderQuad(consumer, pose, p10, p00, p01, p11, red, green, blue, alpha);
    }

    private static void renderQuad(VertexConsumer consumer, PoseStack.Pose pose,
                                   Vec3 p00, Vec3 p10, Vec3 p11, Vec3 p01,
                                   int red, int green, int blue, int alpha) {
        addVertex(consumer, pose, p00, red, green, blue, alpha);
        addVertex(consumer, pose, p10, red, green, blue, alpha);
        addVertex(consumer, pose, p11, red, green, blue, alpha);
        addVertex(consumer, pose, p01, red, green, blue, alpha);
    }

    private static void addVertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 position,
                                  int red, int green, int blue, int alpha) {
        // Only position and color are written, matching what the lightning render type expects.
        consumer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setColor(red, green, blue, alpha);
    }

    private static Vec3 horizontal(float angle) {
        // horizontal and tangent give perpendicular unit vectors in the XZ plane; the tangent is
        // the radial direction turned a quarter turn toward increasing angle.
        return new Vec3(Mth.cos(angle), 0.0D, Mth.sin(angle));
    }

    private static Vec3 tangent(float angle) {
        return new Vec3(-Mth.sin(angle), 0.0D, Mth.cos(angle));
    }

    private static float smoothStep(float edge0, float edge1, float value) {
        // Equal edges would divide by zero, so they fall back to a hard step at the edge.
        if (edge0 == edge1) {
            return value >= edge1 ? 1.0F : 0.0F;
        }
        // Hermite smoothstep: t = 0.5 gives 0.5, and t = 0.25 gives 0.15625.
        float t = Mth.clamp((value - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    private static float shade(int a, int b) {
        return 0.25F + hash01(a * 97 + b * 53) * 0.75F;
    }

    // Deterministic integer hash mapped to [0, 1].
    private static float hash01(int seed) {
        // The result keeps only the low 16 bits, so values come in steps of 1/65535 and the same
        // seed always gives the same value.
        int hash = seed;
        hash ^= hash >>> 16;
        hash *= 0x7FEB352D;
        hash ^= hash >>> 15;
        hash *= 0x846CA68B;
        hash ^= hash >>> 16;
        return (hash & 0xFFFF) / 65535.0F;
    }

    private static int alpha(int baseAlpha, float alpha) {
        // Truncates toward zero and clamps to a valid 0–255 channel.
        return Mth.clamp((int) (baseAlpha * alpha), 0, 255);
    }

    private static int red(int color) {
        // Unpacks 0xRRGGBB; for example, 0xD8FBFF becomes 216, 251, 255.
        return (color >> 16) & 0xFF;
    }

    private static int green(int color) {
        return (color >> 8) & 0xFF;
    }

    private static int blue(int color) {
        return color & 0xFF;
    }
}
