/*
 * Draws a golden radiance effect for a curio around its wearer: two slowly rotating textured glyph
 * discs, each with a brighter glow copy, plus three layers of small coloured boxes forming a dust
 * ring, rising motes and star sparkles. render first decides visibility through
 * isLocalPlayerGuiPreview and shouldRender, then derives radius, height and alpha scales from the
 * entity's bounding box, crouching and fall-flying state. It passes one shared pose to the glyph
 * and particle helpers, which write vertices straight into buffers from the MultiBufferSource.
 * Particle placement comes only from hash01 of a per-index seed plus the tick time, so nothing is
 * stored between frames.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.item.custom.UniqueCurioUtil;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

public class DivinityRadianceRenderer implements ICurioRenderer {
    private static final ResourceLocation GLYPH_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/divinity_cast_glyph.png");
    private static final ResourceLocation ORBIT_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/divinity_cast_glyph_orbit.png");
    /**
     * Each texture gets two render types: a translucent emissive pass for the textured disc and an
     * eyes pass for its glow copy.
     */
    private static final RenderType GLYPH_RENDER_TYPE = RenderType.entityTranslucentEmissive(GLYPH_TEXTURE);
    private static final RenderType ORBIT_RENDER_TYPE = RenderType.entityTranslucentEmissive(ORBIT_TEXTURE);
    private static final RenderType GLYPH_GLOW_RENDER_TYPE = RenderType.eyes(GLYPH_TEXTURE);
    private static final RenderType ORBIT_GLOW_RENDER_TYPE = RenderType.eyes(ORBIT_TEXTURE);
    /**
     * Serves as the normal of every glyph quad and as the vertical axis of every particle box.
     */
    private static final Vec3 UP = new Vec3(0.0D, 1.0D, 0.0D);

    private static final float FULL_TURN = (float) Math.PI * 2.0F;
    private static final float MODEL_GROUND_Y = 1.501F;
    private static final float GLYPH_GROUND_CLEARANCE = 0.0625F;
    /**
     * These small Y offsets keep the stacked, otherwise coplanar glyph quads at slightly different
     * heights so they do not share the same depth.
     */
    private static final float PRIMARY_GLYPH_Y_OFFSET = 0.01F;
    private static final float ORBIT_GLYPH_Y_OFFSET = 0.004F;
    private static final float GLYPH_GLOW_Y_OFFSET = 0.003F;
    /**
     * In radians per tick: 0.012 rad/tick makes a full turn in about 2π / 0.012 ≈ 524 ticks.
     */
    private static final float GLYPH_ROTATION_SPEED = 0.012F;
    private static final float FALL_FLYING_RADIUS_SCALE = 0.88F;
    private static final float FALL_FLYING_GLYPH_ALPHA_SCALE = 0.72F;
    private static final float FALL_FLYING_PARTICLE_ALPHA_SCALE = 0.82F;

    private static final float DEFAULT_GLYPH_BASE_Y = 1.4285F;

    // GUI preview values can be tuned independently from the in-world effect.
    private static final float GUI_PREVIEW_GLYPH_Y = DEFAULT_GLYPH_BASE_Y;
    /**
     * At 1.0 these GUI scales leave the preview the same size as the in-world effect.
     */
    private static final float GUI_PREVIEW_RADIUS_SCALE = 1.0F;
    private static final float GUI_PREVIEW_HEIGHT_SCALE = 1.0F;

    /**
     * Each dust grain and mote is one box of six quads; each sparkle is three boxes, so 18 quads.
     */
    private static final int HALO_DUST_COUNT = 24;
    private static final int ASCENDING_MOTE_COUNT = 30;
    private static final int STAR_SPARKLE_COUNT = 8;

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(
            ItemStack stack,
            SlotContext slotContext,
            PoseStack poseStack,
            RenderLayerParent<T, M> renderLayerParent,
            MultiBufferSource buffer,
            int light,
            float limbSwing,
            float limbSwingAmount,
            float partialTicks,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        LivingEntity entity = slotContext.entity();
        // Computed before shouldRender because a GUI preview of the local player must still draw
        // while the camera is in first person.
        boolean guiPreview = isLocalPlayerGuiPreview(entity, light);
        if (!shouldRender(stack, slotContext, entity, guiPreview)) {
            return;
        }

        // Tick count plus partial tick gives a continuous time, so every animation moves smoothly
        // between ticks.
        float time = entity.tickCount + partialTicks;
        float width = Math.max(0.55F, entity.getBbWidth());
        float height = Math.max(1.0F, entity.getBbHeight());
        // Example: a 0.6-wide player gives 0.6 * 1.15 + 0.6 = 1.29; the width floor of 0.55 gives
        // 1.2325, and the clamp keeps wide mobs at most 2.35.
        float radius = Mth.clamp(width * 1.15F + 0.6F, 1.12F, 2.35F);
        float baseY = guiPreview ? GUI_PREVIEW_GLYPH_Y : DEFAULT_GLYPH_BASE_Y;
        float alphaScale = entity.isCrouching() ? 0.82F : 1.0F;

        // While fall flying, the effect is drawn smaller and dimmer.
        boolean fallFlying = entity.isFallFlying();
        float previewScale = guiPreview ? GUI_PREVIEW_RADIUS_SCALE : 1.0F;
        // Example: a 1.29 radius while fall flying becomes 1.29 * 0.88 ≈ 1.135.
        float visualRadius = radius * previewScale * (fallFlying ? FALL_FLYING_RADIUS_SCALE : 1.0F);
        float visualHeight = height * (guiPreview ? GUI_PREVIEW_HEIGHT_SCALE : 1.0F);
        // The dimming factors multiply: crouching while fall flying leaves glyphs at 0.82 * 0.72 ≈
        // 0.59 of full alpha.
        float glyphAlphaScale = alphaScale * (fallFlying ? FALL_FLYING_GLYPH_ALPHA_SCALE : 1.0F);
        float particleAlphaScale = alphaScale * (fallFlying ? FALL_FLYING_PARTICLE_ALPHA_SCALE : 1.0F);

        // The helpers only read this pose and never push or pop, so every element shares the
        // wearer's current transform.
        PoseStack.Pose pose = poseStack.last();
        renderDivineGlyphs(buffer, pose, visualRadius, baseY, time, glyphAlphaScale, fallFlying);

        // The lightning buffer is fetched once and shared by all three particle passes, which emit
        // only position and colour.
        VertexConsumer sparkleConsumer = buffer.getBuffer(RenderType.lightning());
        renderHaloDust(sparkleConsumer, pose, visualRadius, baseY, time, particleAlphaScale);
        renderAscendingMotes(sparkleConsumer, pose, visualRadius, visualHeight, baseY, time, particleAlphaScale);
        renderStarSparkles(sparkleConsumer, pose, visualRadius, visualHeight, baseY, time, particleAlphaScale);
    }

    /**
     * Hides the effect when the slot is hidden, the wearer is invisible or the unique effect is
     * inactive. For the local player it also hides in first-person view, unless the draw is a GUI
     * preview.
     */
    private static boolean shouldRender(ItemStack stack, SlotContext slotContext, LivingEntity entity, boolean guiPreview) {
        if (!slotContext.visible() || entity.isInvisible() || !UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return false;
        }

        Minecraft minecraft = Minecraft.getInstance();
        return entity != minecraft.player || guiPreview || !minecraft.options.getCameraType().isFirstPerson();
    }

    /**
     * A GUI preview is recognised only by all three signs together: the entity is the local
     * player, a screen is open and the light value is full bright.
     */
    private static boolean isLocalPlayerGuiPreview(LivingEntity entity, int light) {
        Minecraft minecraft = Minecraft.getInstance();
        return entity == minecraft.player
                && minecraft.screen != null
                && light == LightTexture.FULL_BRIGHT;
    }

    private static void renderDivineGlyphs(MultiBufferSource buffer, PoseStack.Pose pose, float radius, float baseY, float time, float alphaScale, boolean fallFlying) {
        // pulse runs from 0 to 1 with a period of 2π / 0.24 ≈ 26 ticks and brightens every glyph
        // layer.
        float pulse = 0.5F + 0.5F * Mth.sin(time * 0.24F);
        float baseRadius = radius * 1.02F;
        float rotation = time * GLYPH_ROTATION_SPEED;
        // Glow layers are dimmed a further 0.74 while fall flying, on top of the fall-flying
        // factor already in alphaScale.
        float glowScale = fallFlying ? 0.74F : 1.0F;

        int primaryGlow = color(92, 0xFFE7A6, alphaScale * glowScale * (0.72F + pulse * 0.18F));
        int orbitGlow = color(70, 0xEFFFFF, alphaScale * glowScale * (0.68F + pulse * 0.16F));
        // Example: at full pulse and alphaScale 1, primaryGold's alpha is round(230 * 0.93) = 214,
        // packed as 0xD6FFF1B0.
        int primaryGold = color(230, 0xFFF1B0, alphaScale * (0.90F + pulse * 0.03F));
        int orbitGold = color(212, 0xF2FFFF, alphaScale * (0.72F + pulse * 0.10F));

        renderGlyphQuad(buffer.getBuffer(GLYPH_RENDER_TYPE), pose, baseRadius * 1.06F, baseY + PRIMARY_GLYPH_Y_OFFSET, rotation, primaryGold);
        // The orbit disc turns the other way at 0.58 of the primary speed, offset by one
        // thirty-second of a turn, and is drawn slightly larger.
        renderGlyphQuad(buffer.getBuffer(ORBIT_RENDER_TYPE), pose, baseRadius * 1.18F, baseY + ORBIT_GLYPH_Y_OFFSET, -rotation * 0.58F + FULL_TURN / 32.0F, orbitGold);

        // The glow passes sit slightly above their textured passes.
        renderGlyphQuad(buffer.getBuffer(GLYPH_GLOW_RENDER_TYPE), pose, baseRadius * 1.12F, baseY + PRIMARY_GLYPH_Y_OFFSET + GLYPH_GLOW_Y_OFFSET, rotation, primaryGlow);
        renderGlyphQuad(buffer.getBuffer(ORBIT_GLOW_RENDER_TYPE), pose, baseRadius * 1.25F, baseY + ORBIT_GLYPH_Y_OFFSET + GLYPH_GLOW_Y_OFFSET, -rotation * 0.58F + FULL_TURN / 32.0F, orbitGlow);
    }

    /**
     * Builds a square of half-side radius, centred on the vertical axis at height y and turned by
     * rotation in the horizontal plane. right and forward are perpendicular unit vectors, and
     * corners a to d run around the square in the order that matches UV corners (0,0), (1,0),
     * (1,1), (0,1).
     */
    private static void renderGlyphQuad(VertexConsumer consumer, PoseStack.Pose pose, float radius, float y, float rotation, int color) {
        Vec3 right = horizontal(rotation);
        Vec3 forward = horizontal(rotation + (float) Math.PI / 2.0F);
        Vec3 center = new Vec3(0.0D, y, 0.0D);

        Vec3 a = center.subtract(right.scale(radius)).subtract(forward.scale(radius));
        Vec3 b = center.add(right.scale(radius)).subtract(forward.scale(radius));
        Vec3 c = center.add(right.scale(radius)).add(forward.scale(radius));
        Vec3 d = center.subtract(right.scale(radius)).add(forward.scale(radius));

        renderTexturedQuad(consumer, pose, a, b, c, d, UP, color);
    }

    private static void renderHaloDust(VertexConsumer consumer, PoseStack.Pose pose, float radius, float baseY, float time, float alphaScale) {
        for (int dust = 0; dust < HALO_DUST_COUNT; dust++) {
            // A fixed seed per index makes each grain's hashed traits identical every frame.
            int seed = dust * 1319 + 17;
            float orbitSpeed = 0.004F + hash01(seed) * 0.006F;
            // Start angles are spaced evenly, 2π / 24 = 15° apart, and each grain orbits at its
            // own speed between 0.004 and 0.010 rad/tick.
            float angle = dust / (float) HALO_DUST_COUNT * FULL_TURN + time * orbitSpeed;
            Vec3 radial = horizontal(angle);
            Vec3 tangent = tangent(angle);
            // Grains sit between 62% and 106% of the radius and bob up and down by at most 0.014.
            float ringRadius = radius * (0.62F + hash01(seed + 3) * 0.44F);
            float bob = 0.014F * Mth.sin(time * 0.08F + seed * 0.021F);
            Vec3 center = radial.scale(ringRadius).add(0.0D, baseY - 0.03F + bob, 0.0D);
            float size = 0.010F + hash01(seed + 9) * 0.014F;
            float shimmer = 0.66F + 0.34F * Mth.sin(time * 0.10F + seed * 0.037F);
            // Indices 0, 5, 10, 15 and 20 are white; the rest are warm gold.
            int rgb = dust % 5 == 0 ? 0xFFFFFF : 0xFFE7A6;
            int dustAlpha = alpha(156, alphaScale * shimmer);
            // Boxes are flattened: half-height is 55% of the horizontal half-size of 0.010 to
            // 0.024.
            renderBox(consumer, pose, center, radial, tangent, size, size * 0.55F, size, red(rgb), green(rgb), blue(rgb), dustAlpha);
        }
    }

    private static void renderAscendingMotes(VertexConsumer consumer, PoseStack.Pose pose, float radius, float height, float baseY, float time, float alphaScale) {
        for (int mote = 0; mote < ASCENDING_MOTE_COUNT; mote++) {
            int seed = mote * 1607 + 41;
            // rise advances with time at a per-mote rate, and its fractional part is kept so every
            // mote loops through [0, 1).
            float rise = hash01(seed) + time * (0.0025F + hash01(seed + 5) * 0.004F);
            rise -= Mth.floor(rise);

            float angle = hash01(seed + 11) * FULL_TURN + time * (0.004F + hash01(seed + 17) * 0.008F);
            Vec3 radial = horizontal(angle);
            Vec3 tangent = tangent(angle);
            // The orbit widens by up to 16% as rise approaches 1.
            float localRadius = radius * (0.24F + hash01(seed + 23) * 0.70F) * (1.0F + rise * 0.16F);
            // Example: rise 0.5 and height 1.8 give baseY - (0.16 + 0.5 * (1.98 - 0.16)) = baseY -
            // 1.07, moving toward smaller Y as rise grows.
            float y = baseY - Mth.lerp(rise, 0.16F, height * 1.10F);
            float drift = 0.028F * Mth.sin(time * 0.07F + seed * 0.031F);
            Vec3 center = radial.scale(localRadius + drift).add(0.0D, y, 0.0D);
            float size = 0.010F + hash01(seed + 29) * 0.020F;
            // sin(rise * π) is 0 at both ends of the loop, so a mote wrapping from 1 back to 0
            // fades in and out without a visible jump.
            float lifeAlpha = Mth.sin(rise * (float) Math.PI);
            int rgb = mote % 4 == 0 ? 0xFFFFFF : 0xFFE8AA;
            int moteAlpha = alpha(162, alphaScale * lifeAlpha);
            // Motes are taller than wide: their half-height is 0.82 of size against 0.52
            // horizontally.
            renderBox(consumer, pose, center, radial, tangent, size * 0.52F, size * 0.82F, size * 0.52F, red(rgb), green(rgb), blue(rgb), moteAlpha);
        }
    }

    /**
     * Works like the motes, but sparkles keep a fixed orbit width, are larger (0.030 to 0.066),
     * add a twinkle factor and draw as three-bar stars.
     */
    private static void renderStarSparkles(VertexConsumer consumer, PoseStack.Pose pose, float radius, float height, float baseY, float time, float alphaScale) {
        for (int sparkle = 0; sparkle < STAR_SPARKLE_COUNT; sparkle++) {
            int seed = sparkle * 1879 + 113;
            float rise = hash01(seed) + time * (0.002F + hash01(seed + 5) * 0.003F);
            rise -= Mth.floor(rise);

            float angle = hash01(seed + 11) * FULL_TURN + time * (0.004F + hash01(seed + 17) * 0.006F);
            Vec3 radial = horizontal(angle);
            Vec3 tangent = tangent(angle);
            float localRadius = radius * (0.30F + hash01(seed + 23) * 0.64F);
            float y = baseY - Mth.lerp(rise, 0.24F, height * 1.00F);
            Vec3 center = radial.scale(localRadius).add(0.0D, y, 0.0D);
            float twinkle = 0.68F + 0.32F * Mth.sin(time * 0.14F + seed * 0.033F);
            float lifeAlpha = Mth.sin(rise * (float) Math.PI);
            float size = 0.030F + hash01(seed + 29) * 0.036F;
            // Indices 0, 3 and 6 are white; the rest are gold.
            int rgb = sparkle % 3 == 0 ? 0xFFFFFF : 0xFFE7A6;
            int sparkleAlpha = alpha(190, alphaScale * lifeAlpha * twinkle);
            renderSparkle(consumer, pose, center, radial, tangent, size, red(rgb), green(rgb), blue(rgb), sparkleAlpha);
        }
    }

    /**
     * Three thin bars cross at the centre, one along each of the radial, vertical and tangent
     * axes; the vertical bar is 18% longer. A non-positive alpha skips all three.
     */
    private static void renderSparkle(VertexConsumer consumer, PoseStack.Pose pose, Vec3 center, Vec3 radial, Vec3 tangent, float size, int red, int green, int blue, int alpha) {
        if (alpha <= 0) {
            return;
        }

        float thin = size * 0.16F;
        renderBox(consumer, pose, center, radial, tangent, size, thin, thin, red, green, blue, alpha);
        renderBox(consumer, pose, center, radial, tangent, thin, size * 1.18F, thin, red, green, blue, alpha);
        renderBox(consumer, pose, center, radial, tangent, thin, thin, size, red, green, blue, alpha);
    }

    /**
     * Draws a box with the given half-extents along the radial, vertical and tangent axes. Corner
     * names pXYZ mark the sign taken on each of those three axes, and the six calls emit one quad
     * per face. A zero alpha emits nothing, which happens for motes and sparkles at the ends of
     * their loop.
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
            int alpha
    ) {
        if (alpha <= 0) {
            return;
        }

        // Normalising keeps the half-extents exact even when a passed axis is not unit length.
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

        renderQuad(consumer, pose, p100, p101, p111, p110, red, green, blue, alpha);
        renderQuad(consumer, pose, p001, p000, p010, p011, red, green, blue, alpha);
        renderQuad(consumer, pose, p010, p110, p111, p011, red, green, blue, alpha);
        renderQuad(consumer, pose, p000, p001, p101, p100, red, green, blue, alpha);
        renderQuad(consumer, pose, p101, p001, p011, p111, red, green, blue, alpha);
        renderQuad(consumer, pose, p000, p100, p110, p010, red, green, blue, alpha);
    }

    /**
     * Every corner gets the same packed ARGB colour and the upward normal, and UVs map the whole
     * texture onto the quad.
     */
    private static void renderTexturedQuad(VertexConsumer consumer, PoseStack.Pose pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d, Vec3 normal, int color) {
        addTexturedVertex(consumer, pose, a, 0.0F, 0.0F, color, normal);
        addTexturedVertex(consumer, pose, b, 1.0F, 0.0F, color, normal);
        addTexturedVertex(consumer, pose, c, 1.0F, 1.0F, color, normal);
        addTexturedVertex(consumer, pose, d, 0.0F, 1.0F, color, normal);
    }

    private static void renderQuad(VertexConsumer consumer, PoseStack.Pose pose, Vec3 p00, Vec3 p10, Vec3 p11, Vec3 p01, int red, int green, int blue, int alpha) {
        addColorVertex(consumer, pose, p00, red, green, blue, alpha);
        addColorVertex(consumer, pose, p10, red, green, blue, alpha);
        addColorVertex(consumer, pose, p11, red, green, blue, alpha);
        addColorVertex(consumer, pose, p01, red, green, blue, alpha);
    }

    /**
     * Unpacks the ARGB int and always uses full-bright light, so glyphs ignore world lighting.
     */
    private static void addTexturedVertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 vertex, float u, float v, int color, Vec3 normal) {
        int alpha = color >> 24 & 0xFF;
        int red = color >> 16 & 0xFF;
        int green = color >> 8 & 0xFF;
        int blue = color & 0xFF;
        consumer.addVertex(pose, (float) vertex.x, (float) vertex.y, (float) vertex.z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * Writes only position and colour, the layout the lightning render type takes.
     */
    private static void addColorVertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 position, int red, int green, int blue, int alpha) {
        consumer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z).setColor(red, green, blue, alpha);
    }

    /**
     * Unit vector in the XZ plane at the given angle; tangent is the same vector turned a quarter
     * turn, so it points along the orbit.
     */
    private static Vec3 horizontal(float angle) {
        return new Vec3(Mth.cos(angle), 0.0D, Mth.sin(angle));
    }

    private static Vec3 tangent(float angle) {
        return new Vec3(-Mth.sin(angle), 0.0D, Mth.cos(angle));
    }

    /**
     * Deterministic integer mixing, so a given seed always yields the same value. Only the low 16
     * bits are used, divided by 65535, giving a result in [0, 1] inclusive.
     */
    private static float hash01(int seed) {
        int hash = seed;
        hash ^= hash >>> 16;
        hash *= 0x7FEB352D;
        hash ^= hash >>> 15;
        hash *= 0x846CA68B;
        hash ^= hash >>> 16;
        return (hash & 0xFFFF) / 65535.0F;
    }

    /**
     * Places the scaled alpha in the top byte and ORs in rgb, so rgb must have no bits above 24.
     */
    private static int color(int alpha, int rgb, float alphaScale) {
        return (alpha(alpha, alphaScale) << 24) | rgb;
    }

    private static int alpha(int baseAlpha, float alphaScale) {
        // Rounding then clamping keeps any scale, even one above 1 or below 0, within 0..255.
        return Mth.clamp(Math.round(baseAlpha * alphaScale), 0, 255);
    }

    private static int red(int color) {
        return color >> 16 & 0xFF;
    }

    private static int green(int color) {
        return color >> 8 & 0xFF;
    }

    private static int blue(int color) {
        return color & 0xFF;
    }
}
