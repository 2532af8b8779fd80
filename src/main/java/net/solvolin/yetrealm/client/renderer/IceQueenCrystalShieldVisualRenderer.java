/*
 * Draws a translucent crystal shield around an IceQueen by writing hand-built geometry straight
 * into vertex buffers. render reads the queen's shield strength and turns it into a 0–1 defense
 * value, a stage from 1 to 5, and time-driven angle and pulse values, then emits a shell of
 * kite-shaped petals with beam edges. The package-level ambient entry points add a ground sigil,
 * aurora rings and helices, a crown halo and orbiting crystals, always with stage 5 and full
 * defense. Every shape is reduced to boxes, triangles and quads that end in addVertex. The class
 * keeps no mutable state: animation comes only from the age and angle values passed in, and
 * positions are relative to the caller's current pose.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.entity.custom.IceQueen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Stateless holder of static drawing routines; every method takes the vertex consumer or buffer
 * source and the pose it should write into.
 */
public final class IceQueenCrystalShieldVisualRenderer {
    private static final ResourceLocation SHIELD_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "textures/entity/effect/ice_queen_shield_veil.png");
    private static final ResourceLocation SHIELD_PANEL_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "textures/entity/effect/ice_queen_shield_panel.png");
    private static final ResourceLocation SHIELD_EDGE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "textures/entity/effect/ice_queen_shield_edge.png");
    /**
     * Render types are built once from the three textures and reused each frame; the panel and
     * edge types let petal faces and outlines use different textures.
     */
    private static final RenderType SHIELD_RENDER_TYPE = RenderType.entityTranslucent(SHIELD_TEXTURE);
    private static final RenderType SHIELD_PANEL_RENDER_TYPE = RenderType.entityTranslucent(SHIELD_PANEL_TEXTURE);
    private static final RenderType SHIELD_EDGE_RENDER_TYPE = RenderType.entityTranslucent(SHIELD_EDGE_TEXTURE);
    private static final Vec3 UP = new Vec3(0.0D, 1.0D, 0.0D);
    /**
     * One full revolution in radians; angles for evenly spaced items are computed as i / count *
     * FULL_TURN.
     */
    private static final float FULL_TURN = (float) (Math.PI * 2.0D);
    /**
     * Rings are approximated by 72 flat segments, so each segment spans 5 degrees.
     */
    private static final int RING_SEGMENTS = 72;
    /**
     * Upper bound on petals; shieldStage never exceeds 5, so stage + 1 reaches this cap only at
     * the highest stage.
     */
    private static final int MAX_SHIELD_PETALS = 6;
    /**
     * The petal texture is split into a 2x2 grid of tiles, each half the texture wide and tall.
     */
    private static final float PETAL_UV_TILE = 0.5F;
    /**
     * Distance the back copy of a double-sided face is pushed behind the front copy, so the two
     * copies never share a plane.
     */
    private static final double DOUBLE_SIDED_FACE_OFFSET = 0.003D;

    /**
     * Colors are packed 0xRRGGBB without alpha; alpha always travels as a separate int and is
     * boosted only in addVertex.
     */
    private static final int GLACIER_WHITE = 0xF8FFFF;
    private static final int FROST_CYAN = 0xBFFBFF;
    private static final int CLEAR_BLUE = 0x78DAFF;
    private static final int AURORA_BLUE = 0x34A9F7;
    private static final int DEEP_GLASS = 0x0E63B8;
    /**
     * Used together in boostShieldAlpha: alpha is multiplied by the boost, the bonus is added, and
     * the result is capped at MAX_SHIELD_ALPHA.
     */
    private static final float ALPHA_VISIBILITY_BOOST = 2.35F;
    private static final int ALPHA_VISIBILITY_BONUS = 44;
    private static final int MAX_SHIELD_ALPHA = 255;

    /**
     * Private so the class cannot be instantiated.
     */
    private IceQueenCrystalShieldVisualRenderer() {
    }

    /**
     * Entry point for the basic shield: draws only the petal shell, and draws nothing when the
     * queen's visual strength is zero or negative.
     */
    public static void render(IceQueen queen, PoseStack poseStack, MultiBufferSource buffer, float partialTick) {
        float strength = queen.getCrystalShieldVisualStrength();
        if (strength <= 0.0F) {
            return;
        }

        // Strength is rescaled so anything at or above 0.95 counts as full defense; for example
        // 0.475 gives 0.5.
        float defense = Mth.clamp(strength / 0.95F, 0.0F, 1.0F);
        int stage = shieldStage(strength);
        // Age combines whole ticks with the partial tick, so every animated angle and pulse moves
        // smoothly between ticks.
        float age = queen.tickCount + partialTick;
        float width = queen.getBbWidth();
        float height = queen.getBbHeight();
        // The entity id offsets the starting angle so several queens do not spin in lockstep, and
        // a stronger shield turns faster: at defense 1 the angle grows 0.0115 radians per tick
        // instead of 0.0075.
        float baseAngle = queen.getId() * 0.41F + age * (0.0075F + defense * 0.004F);
        // The square root lifts weak shields: defense 0.25 already yields visibility 0.5.
        float visibility = Mth.sqrt(defense);
        // Oscillates between 0.8 and 1.0, scaling the alpha of every part of the shell.
        float pulse = 0.90F + 0.10F * Mth.sin(age * 0.075F + queen.getId() * 0.17F);

        // The pose is pushed and popped around the shell; nothing is transformed in between, so
        // the shell uses the caller's pose unchanged.
        poseStack.pushPose();
        PoseStack.Pose pose = poseStack.last();
        renderPetalShell(buffer, pose, age, baseAngle, width, height, stage, defense, visibility, pulse);
        poseStack.popPose();
    }

    /**
     * Ambient effects at the strongest look, fixed at stage 5 with defense and visibility both 1,
     * including the ground sigil.
     */
    static void renderMaximumShieldAmbientEffects(PoseStack poseStack, MultiBufferSource buffer, float age,
                                                  float baseAngle, float width, float height, float pulse) {
        renderMaximumShieldAmbientEffects(buffer, poseStack.last(), age, baseAngle, width, height, 5, 1.0F, 1.0F,
                pulse, true);
    }

    /**
     * Same as the previous entry point but skips the ground sigil ring and spokes.
     */
    static void renderMaximumShieldAmbientEffectsWithoutGroundSigil(PoseStack poseStack, MultiBufferSource buffer, float age,
                                                                    float baseAngle, float width, float height, float pulse) {
        renderMaximumShieldAmbientEffects(buffer, poseStack.last(), age, baseAngle, width, height, 5, 1.0F, 1.0F,
                pulse, false);
    }

    /**
     * Ground sigil, aurora bands and crown halo share one scrolling energy-swirl buffer; the
     * orbiting crystals use the plain translucent shield type.
     */
    private static void renderMaximumShieldAmbientEffects(MultiBufferSource buffer, PoseStack.Pose pose, float age,
                                                          float baseAngle, float width, float height, int stage,
                                                          float defense, float visibility, float pulse,
                                                          boolean renderGroundSigil) {
        // The texture offsets move with age in opposite directions along U and V, so the swirl
        // drifts diagonally.
        RenderType glowType = RenderType.energySwirl(SHIELD_TEXTURE, age * 0.004F, -age * 0.003F);
        VertexConsumer glow = buffer.getBuffer(glowType);
        if (renderGroundSigil) {
            renderFrostSigil(glow, pose, age, baseAngle, width, stage, defense, visibility, pulse);
        }
        renderAuroraBands(glow, pose, age, baseAngle, width, height, stage, defense, visibility, pulse);
        // The halo only appears from stage 4 upward; the shown callers always pass stage 5, so it
        // is always drawn here.
        if (stage >= 4) {
            renderCrownHalo(glow, pose, age, baseAngle, width, height, defense, visibility, pulse);
        }
        // All glow geometry is written before this second getBuffer call, so the glow consumer is
        // never used after another render type is requested from the source.
        renderOrbitAnchors(buffer.getBuffer(SHIELD_RENDER_TYPE), pose, age, baseAngle, width, height, stage, defense,
                visibility, pulse);
    }

    /**
     * Maps strength to stages with exclusive upper bounds: 0.10 gives 1, exactly 0.16 gives 2, 0.5
     * gives 3, 0.78 or more gives 5. Callers already return on zero strength, so stage 1 covers
     * only small positive values.
     */
    private static int shieldStage(float strength) {
        if (strength < 0.16F) {
            return 1;
        }
        if (strength < 0.34F) {
            return 2;
        }
        if (strength < 0.56F) {
            return 3;
        }
        if (strength < 0.78F) {
            return 4;
        }
        return 5;
    }

    private static void renderFrostSigil(VertexConsumer consumer, PoseStack.Pose pose, float age, float baseAngle, float width,
                                         int stage, float defense, float visibility, float pulse) {
        // The sigil never shrinks below 0.98 blocks; a width of 0.6 at defense 1 gives 0.768 and
        // is raised to 0.98.
        float radius = Math.max(0.98F, width * (1.10F + defense * 0.18F));
        // At stage 5, visibility 1 and pulse 1 this is 96 + 60 + 30 = 186; the inner ring and
        // spokes use fractions of it.
        int mainAlpha = (int) ((96 + stage * 12 + visibility * 30.0F) * pulse);
        // The two rings sit just above the feet at slightly different heights and turn in opposite
        // directions as age grows.
        renderRing(consumer, pose, 0.045F, radius - 0.026F, radius + 0.032F,
                baseAngle - age * 0.014F, GLACIER_WHITE, mainAlpha);
        renderRing(consumer, pose, 0.060F, radius * 0.72F, radius * 0.755F,
                -baseAngle + age * 0.018F, FROST_CYAN, (int) (mainAlpha * 0.54F));

        // Stage 4 and above get eight spokes, lower stages six; spokes alternate white and cyan by
        // index.
        int spokes = stage >= 4 ? 8 : 6;
        for (int i = 0; i < spokes; i++) {
            float angle = baseAngle + i / (float) spokes * FULL_TURN;
            Vec3 radial = horizontal(angle);
            Vec3 tangent = tangent(angle);
            // Each spoke is centered halfway out, at 0.54 of the radius, and its long half-extent
            // lies along the radial direction.
            Vec3 center = radial.scale(radius * 0.54F).add(0.0D, 0.062D, 0.0D);
            renderOrientedBox(consumer, pose, center, radial, tangent, UP,
                    0.105F + defense * 0.030F, 0.010F, 0.008F,
                    i % 2 == 0 ? GLACIER_WHITE : FROST_CYAN, (int) (mainAlpha * 0.58F));
        }

        // Notches appear from stage 3, twelve at stage 5 and eight otherwise, near the outer rim
        // and turning against the base angle at 0.55 of its rate.
        if (stage >= 3) {
            int notches = stage >= 5 ? 12 : 8;
            for (int i = 0; i < notches; i++) {
                float angle = -baseAngle * 0.55F + i / (float) notches * FULL_TURN;
                Vec3 center = horizontal(angle).scale(radius * 0.92F).add(0.0D, 0.071D, 0.0D);
                // Passing the tangent as the first axis makes each notch lie across the ring
                // rather than along a spoke.
                renderOrientedBox(consumer, pose, center, tangent(angle), horizontal(angle), UP,
                        0.052F + defense * 0.016F, 0.010F, 0.010F,
                        i % 3 == 0 ? GLACIER_WHITE : CLEAR_BLUE, (int) (mainAlpha * 0.45F));
            }
        }
    }

    private static void renderPetalShell(MultiBufferSource buffer, PoseStack.Pose pose, float age, float baseAngle, float width,
                                         float height, int stage, float defense, float visibility, float pulse) {
        // Stage plus one petals, clamped to 2..6: stage 1 gives 2 petals and stage 5 gives 6.
        int petals = Mth.clamp(stage + 1, 2, MAX_SHIELD_PETALS);
        float radius = Math.max(0.70F, width * (0.80F + defense * 0.20F));
        float bottomY = height * 0.09F;
        float waistY = height * (0.44F + defense * 0.04F);
        float topY = height * (0.78F + defense * 0.11F);
        // Half-width of each petal in radians; at defense 1 it is pi/3 * 0.24, about 0.25 radians.
        float halfArc = (float) (Math.PI / 3.0D) * (0.215F + defense * 0.025F);
        // For example stage 3, visibility 0.7 and pulse 1 give 58 + 33 + 29.4, truncated to 120.
        int alpha = (int) ((58 + stage * 11 + visibility * 42.0F) * pulse);

        // All panel faces are written through one consumer before the edge consumer is requested.
        VertexConsumer panelConsumer = buffer.getBuffer(SHIELD_PANEL_RENDER_TYPE);
        for (int i = 0; i < petals; i++) {
            float angle = baseAngle + i / (float) petals * FULL_TURN;
            // The sway offset is added to both the angle and the radius, so each petal wobbles
            // slightly around and outward.
            float sway = Mth.sin(age * 0.050F + i * 1.37F) * (0.008F + defense * 0.010F);
            int color = petalColor(i, stage);

            renderShieldPetalPanel(panelConsumer, pose, angle + sway, halfArc, radius + sway, bottomY, waistY, topY,
                    i, color, alpha, stage, defense);
        }

        VertexConsumer edgeConsumer = buffer.getBuffer(SHIELD_EDGE_RENDER_TYPE);
        // The sway formula is repeated exactly as in the panel loop, so each edge outline lands on
        // its own panel.
        for (int i = 0; i < petals; i++) {
            float angle = baseAngle + i / (float) petals * FULL_TURN;
            float sway = Mth.sin(age * 0.050F + i * 1.37F) * (0.008F + defense * 0.010F);
            renderShieldPetalEdges(edgeConsumer, pose, angle + sway, halfArc, radius + sway, bottomY, waistY, topY,
                    alpha, stage, defense);
        }
    }

    /**
     * Builds one petal as a kite: a foot low and inward at 0.72 of the radius, two waist corners
     * on the full radius at plus and minus halfArc, and a tip above.
     */
    private static void renderShieldPetalPanel(VertexConsumer panelConsumer, PoseStack.Pose pose, float angle, float halfArc,
                                               float radius, float bottomY, float waistY, float topY, int petalIndex,
                                               int color, int alpha, int stage, float defense) {
        Vec3 radial = horizontal(angle);
        Vec3 foot = radial.scale(radius * 0.72F).add(0.0D, bottomY, 0.0D);
        Vec3 left = horizontal(angle - halfArc).scale(radius).add(0.0D, waistY, 0.0D);
        Vec3 right = horizontal(angle + halfArc).scale(radius).add(0.0D, waistY, 0.0D);
        Vec3 tip = radial.scale(radius * (0.84F + defense * 0.04F)).add(0.0D, topY, 0.0D);
        // Petal index modulo 4 picks one of the four texture tiles; floorMod keeps the result in
        // 0..3.
        int uvVariant = Math.floorMod(petalIndex, 4);
        // Local coordinates inside the tile are converted by petalU and petalV; for variant 3 both
        // offsets are 0.5, so local 0.5 maps to 0.75.
        float waistLeftU = petalU(uvVariant, 0.11F);
        float waistRightU = petalU(uvVariant, 0.89F);
        float centerU = petalU(uvVariant, 0.5F);
        float topV = petalV(uvVariant, 0.06F);
        float waistV = petalV(uvVariant, 0.5F);
        float bottomV = petalV(uvVariant, 0.95F);

        // The lower triangle runs foot, right, left; the upper triangle reuses the waist edge and
        // is drawn brighter with 86 percent of the alpha.
        renderTriangleDoubleSidedUv(panelConsumer, pose, foot, right, left, color, alpha,
                centerU, bottomV, waistRightU, waistV, waistLeftU, waistV);
        renderTriangleDoubleSidedUv(panelConsumer, pose, left, right, tip, shadeColor(color, 1.12F),
                (int) (alpha * 0.86F), waistLeftU, waistV, waistRightU, waistV, centerU, topV);
    }

    /**
     * Outlines the same kite as the panel with four thin beams, recomputing the corners from
     * identical inputs.
     */
    private static void renderShieldPetalEdges(VertexConsumer edgeConsumer, PoseStack.Pose pose, float angle, float halfArc,
                                               float radius, float bottomY, float waistY, float topY, int alpha,
                                               int stage, float defense) {
        Vec3 radial = horizontal(angle);
        Vec3 tangent = tangent(angle);
        Vec3 foot = radial.scale(radius * 0.72F).add(0.0D, bottomY, 0.0D);
        Vec3 left = horizontal(angle - halfArc).scale(radius).add(0.0D, waistY, 0.0D);
        Vec3 right = horizontal(angle + halfArc).scale(radius).add(0.0D, waistY, 0.0D);
        Vec3 tip = radial.scale(radius * (0.84F + defense * 0.04F)).add(0.0D, topY, 0.0D);
        // Edges are faint next to the panel: alpha 120 gives 40 at stage 3 or higher and 30 below.
        int edgeAlpha = (int) (alpha * (stage >= 3 ? 0.34F : 0.25F));

        // The tangent is passed as the width axis so each beam is flat against the shell surface;
        // depth is a fixed 0.004 half-thickness.
        renderBeamBetween(edgeConsumer, pose, foot, left, tangent, GLACIER_WHITE, edgeAlpha, 0.007F + defense * 0.002F, 0.0040F);
        renderBeamBetween(edgeConsumer, pose, foot, right, tangent, FROST_CYAN, (int) (edgeAlpha * 0.88F), 0.007F + defense * 0.002F, 0.0040F);
        renderBeamBetween(edgeConsumer, pose, left, tip, tangent, GLACIER_WHITE, (int) (edgeAlpha * 0.96F), 0.006F + defense * 0.002F, 0.0040F);
        renderBeamBetween(edgeConsumer, pose, right, tip, tangent, FROST_CYAN, (int) (edgeAlpha * 0.82F), 0.006F + defense * 0.002F, 0.0040F);
    }

    private static void renderAuroraBands(VertexConsumer consumer, PoseStack.Pose pose, float age, float baseAngle,
                                          float width, float height, int stage, float defense, float visibility, float pulse) {
        // Bands sit slightly outside the petal shell, never closer than 0.74 blocks.
        float radius = Math.max(0.74F, width * (0.86F + defense * 0.20F));
        int beltAlpha = (int) ((62 + stage * 10 + visibility * 28.0F) * pulse);
        // The first belt ring sits about a third of the way up the body; a second, fainter ring
        // near two thirds appears from stage 3.
        renderRing(consumer, pose, height * (0.32F + defense * 0.025F), radius - 0.018F, radius + 0.024F,
                baseAngle + age * 0.026F, FROST_CYAN, beltAlpha);
        if (stage >= 3) {
            renderRing(consumer, pose, height * (0.62F + defense * 0.025F), radius * 0.92F, radius * 0.96F,
                    -baseAngle + age * 0.021F, CLEAR_BLUE, (int) (beltAlpha * 0.64F));
        }

        // The main ribbon climbs from 0.19 of the height and makes 0.72 to 0.92 turns depending on
        // defense; from stage 4 a white ribbon winds the other way.
        renderHelixRibbon(consumer, pose, baseAngle, age, radius * 0.96F, height, 0.19F, 0.72F + defense * 0.12F,
                0.72F + defense * 0.20F, CLEAR_BLUE, (int) ((56 + stage * 8 + visibility * 18.0F) * pulse), false);
        if (stage >= 4) {
            renderHelixRibbon(consumer, pose, -baseAngle, age, radius * 0.90F, height, 0.26F, 0.78F + defense * 0.10F,
                    0.56F + defense * 0.16F, GLACIER_WHITE, (int) ((45 + stage * 8 + visibility * 16.0F) * pulse), true);
        }
    }

    /**
     * Approximates a spiral with 22 connected quads, each spanning one fraction t of the total
     * sweep of turns * FULL_TURN.
     */
    private static void renderHelixRibbon(VertexConsumer consumer, PoseStack.Pose pose, float baseAngle, float age, float radius,
                                         float height, float startYNorm, float endYNorm, float turns,
                                         int color, int alpha, boolean reverse) {
        int steps = 22;
        // Reversed ribbons spin slightly faster and in the opposite direction, so the two helices
        // visibly cross.
        float spin = age * (reverse ? -0.024F : 0.022F);
        float direction = reverse ? -1.0F : 1.0F;
        for (int step = 0; step < steps; step++) {
            float t0 = step / (float) steps;
            float t1 = (step + 1) / (float) steps;
            float angle0 = baseAngle + spin + t0 * FULL_TURN * turns * direction;
            float angle1 = baseAngle + spin + t1 * FULL_TURN * turns * direction;
            Vec3 radial0 = horizontal(angle0);
            Vec3 radial1 = horizontal(angle1);
            float y0 = height * Mth.lerp(t0, startYNorm, endYNorm);
            float y1 = height * Mth.lerp(t1, startYNorm, endYNorm);
            // The radius bulges outward by up to 4 percent at mid-length, since sin(pi * t) peaks
            // at t = 0.5 and is zero at both ends.
            float radius0 = radius * (1.0F + Mth.sin(t0 * (float) Math.PI) * 0.040F);
            float radius1 = radius * (1.0F + Mth.sin(t1 * (float) Math.PI) * 0.040F);
            Vec3 center0 = radial0.scale(radius0).add(0.0D, y0, 0.0D);
            Vec3 center1 = radial1.scale(radius1).add(0.0D, y1, 0.0D);
            // Half-width grows from 0.018 at the start to 0.024 at the end.
            float width0 = 0.018F + t0 * 0.006F;
            float width1 = 0.018F + t1 * 0.006F;

            // The quad spans the radial direction at each end, so the ribbon is a narrow band
            // whose width points away from the body axis.
            renderQuadDoubleSided(consumer, pose,
                    center0.add(radial0.scale(width0)), center0.subtract(radial0.scale(width0)),
                    center1.subtract(radial1.scale(width1)), center1.add(radial1.scale(width1)), color, alpha);
        }
    }

    private static void renderOrbitAnchors(VertexConsumer consumer, PoseStack.Pose pose, float age, float baseAngle,
                                           float width, float height, int stage, float defense, float visibility, float pulse) {
        // Stage 1 gives 2 crystals, stages 2 and 3 give 3, stages 4 and 5 give 4.
        int count = stage <= 1 ? 2 : stage <= 3 ? 3 : 4;
        float radius = Math.max(0.88F, width * (1.02F + defense * 0.24F));
        for (int i = 0; i < count; i++) {
            float direction = i % 2 == 0 ? 1.0F : -1.0F;
            // Alternate crystals drift in opposite directions, and all orbit against the base
            // angle.
            float angle = -baseAngle * 0.86F + i / (float) count * FULL_TURN + age * 0.010F * direction;
            // Heights are spread evenly from 0.28 to 0.72 of the body; with four crystals that is
            // 0.28, about 0.427, about 0.573 and 0.72.
            float yNorm = count == 1 ? 0.5F : Mth.lerp(i / (float) (count - 1), 0.28F, 0.72F);
            float bob = Mth.sin(age * 0.070F + i * 1.21F) * (0.022F + defense * 0.020F);
            Vec3 center = horizontal(angle).scale(radius).add(0.0D, height * yNorm + bob, 0.0D);
            float crystalHeight = 0.160F + stage * 0.025F + defense * 0.060F;
            float crystalRadius = 0.034F + defense * 0.012F;
            int color = i % 3 == 0 ? GLACIER_WHITE : i % 3 == 1 ? FROST_CYAN : CLEAR_BLUE;
            // At stage 5, visibility 1 and pulse 1 this is 122 + 70 + 18 = 210.
            int alpha = (int) ((122 + stage * 14 + visibility * 18.0F) * pulse);
            renderDiamondCrystal(consumer, pose, center, angle + age * 0.018F * direction, crystalHeight, crystalRadius, color, alpha);
        }
    }

    private static void renderCrownHalo(VertexConsumer consumer, PoseStack.Pose pose, float age, float baseAngle,
                                        float width, float height, float defense, float visibility, float pulse) {
        // A ring pair and five crystals placed just below to slightly above the top of the
        // bounding box.
        float radius = Math.max(0.58F, width * (0.64F + defense * 0.12F));
        float y = height * (0.94F + defense * 0.055F);
        int alpha = (int) ((90.0F + visibility * 48.0F) * pulse);
        renderRing(consumer, pose, y, radius - 0.026F, radius + 0.034F, baseAngle - age * 0.036F, GLACIER_WHITE, alpha);
        renderRing(consumer, pose, y + 0.065F, radius * 0.72F, radius * 0.77F, -baseAngle + age * 0.044F,
                FROST_CYAN, (int) (alpha * 0.56F));

        // Five crystals, white and cyan alternating, turning with age opposite to how the outer
        // ring turns.
        for (int i = 0; i < 5; i++) {
            float angle = baseAngle + i / 5.0F * FULL_TURN - age * 0.012F;
            Vec3 center = horizontal(angle).scale(radius * 0.76F).add(0.0D, y + 0.040D, 0.0D);
            renderDiamondCrystal(consumer, pose, center, angle, 0.180F + defense * 0.055F,
                    0.028F + defense * 0.010F, i % 2 == 0 ? GLACIER_WHITE : FROST_CYAN, (int) (alpha * 0.78F));
        }
    }

    /**
     * Draws a bipyramid: a four-point middle square, with the radial half-extent at 0.72 of the
     * tangent one, joined to a top point 0.56 of the height above the center and a bottom point
     * 0.44 below.
     */
    private static void renderDiamondCrystal(VertexConsumer consumer, PoseStack.Pose pose, Vec3 center, float angle,
                                             float height, float radius, int color, int alpha) {
        Vec3 radial = horizontal(angle);
        Vec3 tangent = tangent(angle);
        Vec3 top = center.add(UP.scale(height * 0.56F));
        Vec3 bottom = center.subtract(UP.scale(height * 0.44F));
        Vec3 p0 = center.add(tangent.scale(radius));
        Vec3 p1 = center.add(radial.scale(radius * 0.72F));
        Vec3 p2 = center.subtract(tangent.scale(radius));
        Vec3 p3 = center.subtract(radial.scale(radius * 0.72F));

        // The first upper face is always white with 12 more alpha, capped at 255, giving a
        // highlight; lower faces use darker shades and 82 percent alpha.
        renderTriangle(consumer, pose, p0, p1, top, GLACIER_WHITE, Mth.clamp(alpha + 12, 0, MAX_SHIELD_ALPHA));
        renderTriangle(consumer, pose, p1, p2, top, color, alpha);
        renderTriangle(consumer, pose, p2, p3, top, shadeColor(color, 0.88F), alpha);
        renderTriangle(consumer, pose, p3, p0, top, shadeColor(color, 1.12F), alpha);
        renderTriangle(consumer, pose, p1, p0, bottom, shadeColor(color, 0.66F), (int) (alpha * 0.82F));
        renderTriangle(consumer, pose, p2, p1, bottom, shadeColor(color, 0.78F), (int) (alpha * 0.82F));
        renderTriangle(consumer, pose, p3, p2, bottom, shadeColor(color, 0.62F), (int) (alpha * 0.82F));
        renderTriangle(consumer, pose, p0, p3, bottom, shadeColor(color, 0.90F), (int) (alpha * 0.82F));
    }

    /**
     * Draws a flat annulus at height y; nothing is emitted when alpha is zero or the radii are not
     * increasing.
     */
    private static void renderRing(VertexConsumer consumer, PoseStack.Pose pose, float y, float innerRadius,
                                   float outerRadius, float rotation, int color, int alpha) {
        if (alpha <= 0 || outerRadius <= innerRadius) {
            return;
        }
        for (int i = 0; i < RING_SEGMENTS; i++) {
            // Each segment covers FULL_TURN / 72 after the rotation offset; the points use the
            // same cos and sin convention as horizontal.
            float start = rotation + FULL_TURN * i / RING_SEGMENTS;
            float end = rotation + FULL_TURN * (i + 1) / RING_SEGMENTS;
            Vec3 inner0 = new Vec3(Mth.cos(start) * innerRadius, y, Mth.sin(start) * innerRadius);
            Vec3 outer0 = new Vec3(Mth.cos(start) * outerRadius, y, Mth.sin(start) * outerRadius);
            Vec3 outer1 = new Vec3(Mth.cos(end) * outerRadius, y, Mth.sin(end) * outerRadius);
            Vec3 inner1 = new Vec3(Mth.cos(end) * innerRadius, y, Mth.sin(end) * innerRadius);
            renderQuadDoubleSided(consumer, pose, inner0, outer0, outer1, inner1, color, alpha);
        }
    }

    /**
     * Turns a segment into a thin box along it; segments shorter than 0.0001 produce nothing.
     */
    private static void renderBeamBetween(VertexConsumer consumer, PoseStack.Pose pose, Vec3 start, Vec3 end, Vec3 widthAxis,
                                          int color, int alpha, float halfWidth, float halfDepth) {
        Vec3 mainAxis = end.subtract(start);
        double length = mainAxis.length();
        if (length < 0.0001D) {
            return;
        }
        Vec3 main = mainAxis.scale(1.0D / length);
        // A zero width axis falls back to UP crossed with the beam direction, a horizontal vector
        // perpendicular to the beam.
        Vec3 width = widthAxis.lengthSqr() < 0.00001D ? UP.cross(main).normalize() : widthAxis.normalize();
        Vec3 depth = main.cross(width);
        // If the width axis is parallel to the beam the cross product vanishes, and the world X
        // axis is used as depth instead.
        if (depth.lengthSqr() < 0.00001D) {
            depth = horizontal(0.0F);
        } else {
            depth = depth.normalize();
        }
        // The box is centered at the segment midpoint with half the segment's length along the
        // beam.
        renderOrientedBox(consumer, pose, start.add(end).scale(0.5D), width, main, depth, halfWidth, (float) length * 0.5F, halfDepth, color, alpha);
    }

    /**
     * Builds a box from three axes, each normalized and scaled by its matching half-extent; the
     * axes are not required to be perpendicular.
     */
    private static void renderOrientedBox(VertexConsumer consumer, PoseStack.Pose pose, Vec3 center, Vec3 axisA, Vec3 axisB, Vec3 axisC,
                                          float halfA, float halfB, float halfC, int color, int alpha) {
        if (alpha <= 0) {
            return;
        }
        Vec3 a = axisA.normalize().scale(halfA);
        Vec3 b = axisB.normalize().scale(halfB);
        Vec3 c = axisC.normalize().scale(halfC);
        // Corner names encode the sign on each axis in order a, b, c, with 0 for minus and 1 for
        // plus.
        Vec3 p000 = center.subtract(a).subtract(b).subtract(c);
        Vec3 p001 = center.subtract(a).subtract(b).add(c);
        Vec3 p010 = center.subtract(a).add(b).subtract(c);
        Vec3 p011 = center.subtract(a).add(b).add(c);
        Vec3 p100 = center.add(a).subtract(b).subtract(c);
        Vec3 p101 = center.add(a).subtract(b).add(c);
        Vec3 p110 = center.add(a).add(b).subtract(c);
        Vec3 p111 = center.add(a).add(b).add(c);

        // Six single-sided quads, one per pair of opposite corner planes.
        renderQuad(consumer, pose, p100, p101, p111, p110, color, alpha);
        renderQuad(consumer, pose, p001, p000, p010, p011, color, alpha);
        renderQuad(consumer, pose, p010, p110, p111, p011, color, alpha);
        renderQuad(consumer, pose, p000, p001, p101, p100, color, alpha);
        renderQuad(consumer, pose, p101, p001, p011, p111, color, alpha);
        renderQuad(consumer, pose, p000, p100, p110, p010, color, alpha);
    }

    private static void renderTriangleDoubleSided(VertexConsumer consumer, PoseStack.Pose pose, Vec3 p0, Vec3 p1, Vec3 p2,
                                                  int color, int alpha) {
        // The back copy swaps the first two vertices to reverse the winding and is shifted along
        // the negative face normal.
        Vec3 backOffset = faceNormal(p0, p1, p2).scale(-DOUBLE_SIDED_FACE_OFFSET);
        renderTriangle(consumer, pose, p0, p1, p2, color, alpha);
        renderTriangle(consumer, pose, p1.add(backOffset), p0.add(backOffset), p2.add(backOffset), color, alpha);
    }

    private static void renderTriangleDoubleSidedUv(VertexConsumer consumer, PoseStack.Pose pose, Vec3 p0, Vec3 p1, Vec3 p2,
                                                    int color, int alpha, float u0, float v0, float u1, float v1,
                                                    float u2, float v2) {
        Vec3 backOffset = faceNormal(p0, p1, p2).scale(-DOUBLE_SIDED_FACE_OFFSET);
        renderTriangleUv(consumer, pose, p0, p1, p2, color, alpha, u0, v0, u1, v1, u2, v2);
        // The UVs of the first two vertices are swapped together with their positions, so the back
        // face shows the same texture region.
        renderTriangleUv(consumer, pose, p1.add(backOffset), p0.add(backOffset), p2.add(backOffset),
                color, alpha, u1, v1, u0, v0, u2, v2);
    }

    private static void renderTriangle(VertexConsumer consumer, PoseStack.Pose pose, Vec3 p0, Vec3 p1, Vec3 p2,
                                       int color, int alpha) {
        // Emitted as a quad with the last point repeated, so a triangle fits a quad-based render
        // type.
        renderQuad(consumer, pose, p0, p1, p2, p2, color, alpha);
    }

    private static void renderTriangleUv(VertexConsumer consumer, PoseStack.Pose pose, Vec3 p0, Vec3 p1, Vec3 p2,
                                         int color, int alpha, float u0, float v0, float u1, float v1, float u2, float v2) {
        renderQuadUv(consumer, pose, p0, p1, p2, p2, color, alpha, u0, v0, u1, v1, u2, v2, u2, v2);
    }

    private static void renderQuadDoubleSided(VertexConsumer consumer, PoseStack.Pose pose, Vec3 p00, Vec3 p10,
                                              Vec3 p11, Vec3 p01, int color, int alpha) {
        // Reversing the winding by swapping the first two and last two vertices shows the quad
        // from both sides; the small offset keeps the copies apart.
        Vec3 backOffset = faceNormal(p00, p10, p11).scale(-DOUBLE_SIDED_FACE_OFFSET);
        renderQuad(consumer, pose, p00, p10, p11, p01, color, alpha);
        renderQuad(consumer, pose, p10.add(backOffset), p00.add(backOffset), p01.add(backOffset), p11.add(backOffset),
                color, alpha);
    }

    private static void renderQuad(VertexConsumer consumer, PoseStack.Pose pose, Vec3 p00, Vec3 p10,
                                   Vec3 p11, Vec3 p01, int color, int alpha) {
        // The normal comes from the first three vertices; a degenerate quad falls back to UP
        // instead of normalizing a zero vector.
        Vec3 normal = p10.subtract(p00).cross(p11.subtract(p00));
        Vec3 safeNormal = normal.lengthSqr() < 0.00001D ? UP : normal.normalize();
        // Fixed corner UVs map the whole texture onto every quad drawn this way.
        addVertex(consumer, pose, p00, safeNormal, 0.0F, 1.0F, color, alpha);
        addVertex(consumer, pose, p10, safeNormal, 1.0F, 1.0F, color, alpha);
        addVertex(consumer, pose, p11, safeNormal, 1.0F, 0.0F, color, alpha);
        addVertex(consumer, pose, p01, safeNormal, 0.0F, 0.0F, color, alpha);
    }

    private static void renderQuadUv(VertexConsumer consumer, PoseStack.Pose pose, Vec3 p00, Vec3 p10,
                                     Vec3 p11, Vec3 p01, int color, int alpha,
                                     float u00, float v00, float u10, float v10,
                                     float u11, float v11, float u01, float v01) {
        Vec3 normal = p10.subtract(p00).cross(p11.subtract(p00));
        Vec3 safeNormal = normal.lengthSqr() < 0.00001D ? UP : normal.normalize();
        addVertex(consumer, pose, p00, safeNormal, u00, v00, color, alpha);
        addVertex(consumer, pose, p10, safeNormal, u10, v10, color, alpha);
        addVertex(consumer, pose, p11, safeNormal, u11, v11, color, alpha);
        addVertex(consumer, pose, p01, safeNormal, u01, v01, color, alpha);
    }

    private static void addVertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 position, Vec3 normal,
                                  float u, float v, int color, int alpha) {
        // Light 0xF000F0 is full block and sky light, so the shield looks the same in darkness;
        // position and normal are both transformed by the pose.
        consumer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setColor(red(color), green(color), blue(color), boostShieldAlpha(alpha))
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    // Amplifies only the final alpha channel so the translucent shield stays visible;
    // RGB color is left unchanged.
    private static int boostShieldAlpha(int alpha) {
        if (alpha <= 0) {
            return 0;
        }
        // For example 40 becomes 94 + 44 = 138, while any alpha of 90 or more reaches the cap of
        // 255.
        return Mth.clamp((int) (alpha * ALPHA_VISIBILITY_BOOST) + ALPHA_VISIBILITY_BONUS,
                0, MAX_SHIELD_ALPHA);
    }

    /**
     * Stage 5 makes every fourth petal white; otherwise petals cycle cyan, clear blue, and a third
     * color that is brighter from stage 3. Six petals at stage 5 give white, clear blue, aurora,
     * cyan, white, aurora.
     */
    private static int petalColor(int index, int stage) {
        if (stage >= 5 && index % 4 == 0) {
            return GLACIER_WHITE;
        }
        if (index % 3 == 0) {
            return FROST_CYAN;
        }
        if (index % 3 == 1) {
            return CLEAR_BLUE;
        }
        return stage >= 3 ? AURORA_BLUE : DEEP_GLASS;
    }

    /**
     * Unit vector in the horizontal plane at the given angle, x from cosine and z from sine.
     */
    private static Vec3 horizontal(float angle) {
        return new Vec3(Mth.cos(angle), 0.0D, Mth.sin(angle));
    }

    /**
     * The derivative of horizontal: a horizontal unit vector 90 degrees ahead, along the direction
     * of increasing angle.
     */
    private static Vec3 tangent(float angle) {
        return new Vec3(-Mth.sin(angle), 0.0D, Mth.cos(angle));
    }

    /**
     * Degenerate triangles fall back to UP, so the back-face offset is never computed from a zero
     * vector.
     */
    private static Vec3 faceNormal(Vec3 p0, Vec3 p1, Vec3 p2) {
        Vec3 normal = p1.subtract(p0).cross(p2.subtract(p0));
        return normal.lengthSqr() < 0.000001D ? UP : normal.normalize();
    }

    /**
     * Bit 0 of the variant picks the left or right tile column.
     */
    private static float petalU(int variant, float localU) {
        return (variant & 1) * PETAL_UV_TILE + localU * PETAL_UV_TILE;
    }

    /**
     * Bit 1 of the variant picks the top or bottom tile row.
     */
    private static float petalV(int variant, float localV) {
        return (variant >> 1) * PETAL_UV_TILE + localV * PETAL_UV_TILE;
    }

    /**
     * Scales each channel separately and clamps it: 200 times 1.12 gives 224, while 240 times 1.12
     * is capped at 255.
     */
    private static int shadeColor(int color, float brightness) {
        return rgb(
                Mth.clamp((int) (red(color) * brightness), 0, 255),
                Mth.clamp((int) (green(color) * brightness), 0, 255),
                Mth.clamp((int) (blue(color) * brightness), 0, 255));
    }

    /**
     * Inputs are expected in 0..255; nothing is masked here, so larger values would spill into the
     * next channel.
     */
    private static int rgb(int red, int green, int blue) {
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * The channel readers ignore any bits above the low 24, so alpha in the color int has no
     * effect.
     */
    private static int red(int color) {
        return (color >> 16) & 255;
    }

    private static int green(int color) {
        return (color >> 8) & 255;
    }

    private static int blue(int color) {
        return color & 255;
    }
}
