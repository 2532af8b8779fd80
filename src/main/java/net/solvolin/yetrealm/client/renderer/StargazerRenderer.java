/*
 * Draws the Stargazer mob on the client: the model pass with its glow layer, followed by extra
 * effect geometry chosen each frame from the entity's state flags. render calls the superclass
 * first, then adds a shield, a ground cast glyph, the gravity-well warning and the laser.
 * Positions come from the entity and are converted into coordinates relative to the entity before
 * drawing. Textured effects go through addVertex into entityTranslucent buffers. The gravity-well
 * pieces share one lightning buffer and use only position-plus-colour vertices through the
 * renderColorQuad helpers. shouldRender widens culling so these large effects stay visible when
 * the body is off screen.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.StargazerModel;
import net.solvolin.yetrealm.client.renderer.layer.StargazerGlowLayer;
import net.solvolin.yetrealm.entity.custom.Stargazer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// 客户端渲染入口，负责星核本体、施法提示圈、护盾、激光和巨坑警告法阵。
public class StargazerRenderer extends MobRenderer<Stargazer, StargazerModel<Stargazer>> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/stargazer.png");
    private static final ResourceLocation LASER_TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/stargazer_astral_laser.png");
    private static final ResourceLocation BULWARK_TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/stargazer_bulwark.png");
    private static final ResourceLocation CAST_GLYPH_TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/stargazer_cast_glyph.png");
    /**
     * One full revolution in radians; ring, spoke and helix angles are fractions of it plus a
     * time-based spin.
     */
    private static final float FULL_TURN = (float) (Math.PI * 2.0D);
    /**
     * Used as a threshold on squared lengths, so vectors shorter than 0.01 blocks count as zero. A
     * zero centre or target is also read as "no position set".
     */
    private static final double VISUAL_EPSILON = 0.0001D;
    private static final Vec3 UP = new Vec3(0.0D, 1.0D, 0.0D);
    /**
     * Segment counts set the vertex cost: each ring segment is a double-sided quad (8 vertices),
     * so one ring with 96 segments writes 768 vertices.
     */
    private static final int GRAVITY_WELL_RING_SEGMENTS = 96;
    private static final int GRAVITY_WELL_WARNING_SEGMENTS = 16;
    private static final int GRAVITY_WELL_CAGE_SEGMENTS = 10;
    private static final int GRAVITY_WELL_HELIX_STEPS = 28;
    /**
     * The colour constants are plain RGB with no alpha byte; the alpha is always passed separately
     * to the colour-quad helpers.
     */
    private static final int WARNING_RED = 0xFF4058;
    private static final int WARNING_ORANGE = 0xFFB34E;
    private static final int ABYSS_MAGENTA = 0xD84CFF;
    private static final int STAR_CYAN = 0x9CFBFF;
    private static final int DEEP_VIOLET = 0x5A2BFF;

    public StargazerRenderer(EntityRendererProvider.Context context) {
        // The 1.18 shadow radius is only the starting value, because scale() overwrites
        // shadowRadius on every frame.
        super(context, new StargazerModel<>(context.bakeLayer(StargazerModel.LAYER_LOCATION)), 1.18F);
        this.addLayer(new StargazerGlowLayer(this));
    }

    // 按实体提供固定贴图 ResourceLocation，采用项目注册资源命名空间。
    @Override
    public ResourceLocation getTextureLocation(Stargazer entity) {
        return TEXTURE;
    }

    // 渲染实体本体，并在存在关联效果时追加独立视觉图层。
    @Override
    public void render(Stargazer entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The model is drawn first, so the effect quads below are added to the buffers after the
        // body. They use the pose left after super.render, so the per-frame model scale does not
        // enlarge them.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        if (entity.isStellarBulwarkActive()) {
            renderBulwark(entity, partialTick, poseStack, bufferSource);
        }
        // The glyph is hidden while the laser or the well visual is active, so the ground prompt
        // never overlaps those larger effects.
        if (entity.getCurrentCastSkill() != 0 && !entity.isAstralLaserActive() && !entity.isGravityWellVisualActive()) {
            renderCastingGlyph(entity, partialTick, poseStack, bufferSource);
        }
        if (entity.isGravityWellVisualActive()) {
            renderGravityWellWarning(entity, partialTick, poseStack, bufferSource);
        }
        if (entity.isAstralLaserActive()) {
            renderLaserBeam(entity, partialTick, poseStack, bufferSource);
        }
    }

    // 巨坑警告域远大于本体包围盒，因此单独用扩展包围盒做剔除判断。
    @Override
    public boolean shouldRender(Stargazer entity, Frustum camera, double camX, double camY, double camZ) {
        // Each branch below can only add visibility; the entity is culled only when the body and
        // every active effect volume are outside the frustum.
        if (super.shouldRender(entity, camera, camX, camY, camZ)) {
            return true;
        }

        if (entity.isGravityWellVisualActive()) {
            Vec3 center = entity.getGravityWellVisualCenter();
            if (center.lengthSqr() > VISUAL_EPSILON) {
                // 13.5 blocks horizontally covers the outer warning ring (radius 12 plus its 0.14
                // band) with margin; 6.5 vertically is measured up and down from the well centre.
                double radius = 13.5D;
                AABB wellBounds = new AABB(center, center).inflate(radius, 6.5D, radius);
                if (camera.isVisible(wellBounds)) {
                    return true;
                }
            }
        }

        // 星能护盾和施法提示圈围绕星核本体，单独检查扩展包围盒，避免本体纹理可见但特效被剔除。
        if ((entity.getCurrentCastSkill() != 0 || entity.isStellarBulwarkActive())
                && camera.isVisible(entity.getBoundingBox().inflate(7.0D, 4.0D, 7.0D))) {
            return true;
        }

        if (entity.isLaserCharging() || entity.isAstralLaserActive()) {
            // Partial tick 1.0 is enough here because the box is padded by 2 blocks. If the target
            // is still at the origin, this branch falls through to false.
            Vec3 start = entity.getLaserMuzzlePosition(1.0F);
            Vec3 end = entity.getLaserTargetPoint();
            if (end.lengthSqr() > VISUAL_EPSILON) {
                AABB beamBounds = new AABB(start, end).inflate(2.0D);
                return camera.isVisible(beamBounds);
            }
        }
        return false;
    }

    // 按星能脉冲调整渲染缩放和阴影半径。
    @Override
    protected void scale(Stargazer entity, PoseStack poseStack, float partialTickTime) {
        // Example: pulse 0.5 gives a model scale of 1.05 and a shadow radius of 1.20.
        float pulse = entity.getAstralPulse(partialTickTime);
        float scale = 1.04F + pulse * 0.02F;
        poseStack.scale(scale, scale, scale);
        this.shadowRadius = 1.16F + pulse * 0.08F;
    }

    // 绘制多层星界灼射能量柱，外层、内层和核心分别使用不同宽度的交叉平面。
    private static void renderLaserBeam(Stargazer entity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        // The laser ends are given in world space, but the pose is already at the entity, so both
        // ends are made relative to the interpolated entity position.
        Vec3 entityPos = entity.getPosition(partialTick);
        Vec3 startWorld = entity.getLaserMuzzlePosition(partialTick);
        Vec3 endWorld = entity.getLaserTargetPoint();
        Vec3 start = startWorld.subtract(entityPos);
        Vec3 end = endWorld.subtract(entityPos);
        Vec3 delta = end.subtract(start);
        double length = delta.length();
        // A zero-length beam has no direction to normalise, so it is skipped.
        if (length <= VISUAL_EPSILON) {
            return;
        }

        Vec3 direction = delta.scale(1.0D / length);
        // When the beam is close to vertical (|y| > 0.92), crossing it with world-up would give a
        // near-zero vector, so the X axis is used as the reference instead.
        Vec3 reference = Math.abs(direction.y) > 0.92D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = direction.cross(reference);
        if (right.lengthSqr() <= VISUAL_EPSILON) {
            right = new Vec3(0.0D, 0.0D, 1.0D);
        }
        right = right.normalize();
        // right and up are unit vectors perpendicular to the beam and to each other. The two
        // diagonals lie at 45° between them, giving four plane orientations around the beam axis.
        Vec3 up = right.cross(direction).normalize();
        Vec3 diagonalA = right.add(up).normalize();
        Vec3 diagonalB = right.subtract(up).normalize();
        float time = entity.tickCount + partialTick;
        // The pulse runs from 0 to 1, so the outer half-width varies between 1.05 and 1.17.
        float pulse = 0.50F + 0.50F * Mth.sin(time * 0.92F);
        float outerWidth = 1.05F + pulse * 0.12F;
        float innerWidth = 0.48F + pulse * 0.06F;
        float coreWidth = 0.20F + pulse * 0.04F;
        float scroll = time * 0.12F;

        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(LASER_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        // The six planes share one buffer and texture. Different axes and scroll offsets keep the
        // crossing layers from moving in step; the alpha comes from the top byte of each colour
        // literal.
        renderBeamPlane(consumer, pose, start, end, direction, right, outerWidth, scroll, length, 0x8EDDFBFF);
        renderBeamPlane(consumer, pose, start, end, direction, up, outerWidth, scroll + 0.18F, length, 0x72BCEBFF);
        renderBeamPlane(consumer, pose, start, end, direction, diagonalA, innerWidth, scroll + 0.42F, length, 0xC8FFFFFF);
        renderBeamPlane(consumer, pose, start, end, direction, diagonalB, innerWidth, scroll + 0.66F, length, 0xB8D1F6FF);
        renderBeamPlane(consumer, pose, start, end, direction, up, coreWidth, scroll + 0.86F, length, 0xF6FFFFFF);
        renderBeamPlane(consumer, pose, start, end, direction, right, coreWidth, scroll + 1.04F, length, 0xECFFFFFF);
    }

    // 绘制三轴星能护盾，以低透明能量面呈现。
    private static void renderBulwark(Stargazer entity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        float time = entity.tickCount + partialTick;
        // The pulse runs from 0 to 1, so the radius varies from 2.35 to 2.57 and the alpha from
        // 122 to 192.
        float pulse = 0.5F + 0.5F * Mth.sin(time * 0.45F);
        float radius = 2.35F + pulse * 0.22F;
        // The shield is centred at 56% of the hitbox height. The three quads are vertical XY,
        // vertical ZY and horizontal XZ planes through that point.
        float y = entity.getBbHeight() * 0.56F;
        int color = (Mth.clamp((int) (122.0F + pulse * 70.0F), 0, 255) << 24) | 0xD7F8FF;
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(BULWARK_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        renderQuad(consumer, pose, new Vec3(-radius, y - radius, 0.0D), new Vec3(radius, y - radius, 0.0D), new Vec3(radius, y + radius, 0.0D), new Vec3(-radius, y + radius, 0.0D), new Vec3(0.0D, 0.0D, 1.0D), color, time * 0.03F);
        renderQuad(consumer, pose, new Vec3(0.0D, y - radius, -radius), new Vec3(0.0D, y - radius, radius), new Vec3(0.0D, y + radius, radius), new Vec3(0.0D, y + radius, -radius), new Vec3(1.0D, 0.0D, 0.0D), color, time * 0.03F + 0.33F);
        renderQuad(consumer, pose, new Vec3(-radius, y, -radius), new Vec3(radius, y, -radius), new Vec3(radius, y, radius), new Vec3(-radius, y, radius), new Vec3(0.0D, 1.0D, 0.0D), color, time * 0.03F + 0.66F);
    }

    // 绘制施法前的地面提示圈，不同技能使用不同半径；护盾已生效时不再显示护盾提示圈。
    private static void renderCastingGlyph(Stargazer entity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        // Skills 1, 2, 3 and 5 have their own glyph radius; any other non-zero skill uses 2.6.
        int skill = entity.getCurrentCastSkill();
        if (skill == 3 && entity.isStellarBulwarkActive()) {
            return;
        }
        float time = entity.tickCount + partialTick;
        float pulse = 0.5F + 0.5F * Mth.sin(time * 0.38F);
        float radius = switch (skill) {
            case 1 -> 4.4F;
            case 2 -> 3.2F;
            case 3 -> 3.5F;
            case 5 -> 5.6F;
            default -> 2.6F;
        } + pulse * 0.18F;
        // 0.06 blocks above the entity's feet lifts the glyph slightly off the ground surface.
        float y = 0.06F;
        // The alpha rises by 2 per cast tick from 78 and stops at 176 once the cast reaches 49
        // ticks.
        int alpha = Mth.clamp(78 + entity.getCurrentCastTicks() * 2, 78, 176);
        int color = (alpha << 24) | 0xBAF7FF;
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(CAST_GLYPH_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        renderQuad(consumer, pose, new Vec3(-radius, y, -radius), new Vec3(radius, y, -radius), new Vec3(radius, y, radius), new Vec3(-radius, y, radius), new Vec3(0.0D, 1.0D, 0.0D), color, time * 0.025F);
    }

    // 绘制可读性优先的巨坑警告视觉，展示锁定、倒计时和伤害落点。
    private static void renderGravityWellWarning(Stargazer entity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        Vec3 centerWorld = entity.getGravityWellVisualCenter();
        if (centerWorld.lengthSqr() <= VISUAL_EPSILON) {
            return;
        }

        // Every well element is placed relative to this offset, except the caster lock, which is
        // drawn around the entity's own origin.
        Vec3 center = centerWorld.subtract(entity.getPosition(partialTick));
        float time = entity.tickCount + partialTick;
        float progress = entity.getGravityWellVisualProgress(partialTick);
        // The fade-in finishes early: progress 0.1 gives build 0.36, and build reaches 1 at
        // progress of about 0.28. At build 0.01 or less nothing is drawn.
        float build = Mth.clamp(progress * 3.6F, 0.0F, 1.0F);
        if (build <= 0.01F) {
            return;
        }
        int ticksLeft = entity.getGravityWellVisualTicks();
        // Example: 12 ticks left at partial tick 0 gives collapse 0.5. More than 24 ticks left
        // clamps to 0, and 0 ticks left gives 1.
        float collapse = Mth.clamp((24.0F - ticksLeft + partialTick) / 24.0F, 0.0F, 1.0F);
        float warningPulse = 0.74F + 0.26F * Mth.sin(time * 0.78F);
        // warningPulse ranges from 0.48 to 1.0, so at full build the outer alpha runs from 145 to
        // 182.
        int outerAlpha = alpha((112 + (int) (warningPulse * 70.0F)) * build);
        int secondaryAlpha = alpha((78 + (int) (warningPulse * 48.0F)) * build);
        int collapseAlpha = alpha((120.0F + collapse * 84.0F) * build);

        // 圆域体现影响范围，最后 24 tick 随坍缩进度形成倒计时高亮。
        float outerRadius = 12.0F;
        float coreRadius = 2.35F;

        // 使用 lightning 渲染类型绘制警告元素，让法阵在背景和世界光照下都足够醒目。
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());
        PoseStack.Pose pose = poseStack.last();
        renderGravityWellCasterLock(consumer, pose, time, build, warningPulse);
        // Each ring gets a slightly different height offset so the stacked flat layers do not
        // z-fight.
        renderRing(consumer, pose, center.add(0.0D, 0.055D, 0.0D), outerRadius - 0.10F, outerRadius + 0.14F, time * 0.018F, WARNING_RED, outerAlpha);
        renderRing(consumer, pose, center.add(0.0D, 0.072D, 0.0D), outerRadius * 0.72F - 0.055F, outerRadius * 0.72F + 0.07F, -time * 0.022F, WARNING_ORANGE, secondaryAlpha);
        renderRing(consumer, pose, center.add(0.0D, 0.095D, 0.0D), coreRadius * 0.92F, coreRadius * (1.10F + collapse * 0.10F), time * 0.042F, STAR_CYAN, collapseAlpha);
        renderGravityWellSpokes(consumer, pose, center, outerRadius, coreRadius, time, build, collapse, outerAlpha);
        renderGravityWellWarningMarks(consumer, pose, center, outerRadius, time, build, warningPulse, outerAlpha);
        renderGravityWellCage(consumer, pose, center, outerRadius, time, build, collapse, secondaryAlpha);
        renderGravityWellCoreColumn(consumer, pose, center, coreRadius, time, build, collapse, collapseAlpha);
    }

    // 在星核脚下绘制锁定环和六个装定标记，让施法者与巨坑中心形成明确作用链。
    private static void renderGravityWellCasterLock(VertexConsumer consumer, PoseStack.Pose pose, float time, float build, float pulse) {
        // The six marks sit at radius 2.04, between the outer lock ring (2.50 to 2.66) and the
        // inner ring (1.42 to 1.52).
        int alpha = alpha((74.0F + pulse * 42.0F) * build);
        renderRing(consumer, pose, new Vec3(0.0D, 0.075D, 0.0D), 2.50F, 2.66F, -time * 0.03F, STAR_CYAN, alpha);
        renderRing(consumer, pose, new Vec3(0.0D, 0.102D, 0.0D), 1.42F, 1.52F, time * 0.038F, ABYSS_MAGENTA, alpha(alpha * 0.62F));
        for (int i = 0; i < 6; i++) {
            float angle = time * 0.026F + i / 6.0F * FULL_TURN;
            Vec3 radial = horizontal(angle);
            Vec3 tangent = tangent(angle);
            Vec3 markCenter = radial.scale(2.04D).add(0.0D, 0.115D, 0.0D);
            // For these marks the length axis is the tangent, so each bar lies along the circle.
            renderFlatBar(consumer, pose, markCenter, tangent, radial, 0.32F, 0.045F, WARNING_ORANGE, alpha(alpha * 0.55F));
        }
    }

    // 绘制巨坑地面的放射线路：每三条中有一条为更长更宽的红色辐条。
    private static void renderGravityWellSpokes(VertexConsumer consumer, PoseStack.Pose pose, Vec3 center, float outerRadius, float coreRadius, float time, float build, float collapse, int baseAlpha) {
        int spokes = 12;
        float spin = time * 0.014F;
        for (int i = 0; i < spokes; i++) {
            float angle = spin + i / (float) spokes * FULL_TURN;
            Vec3 radial = horizontal(angle);
            Vec3 tangent = tangent(angle);
            // The start of the spokes moves outward from about 2.94 to 3.45 as collapse goes from
            // 0 to 1, so they stay clear of the core ring.
            float inner = coreRadius * (1.25F + collapse * 0.22F);
            // Spokes with i % 3 == 0 are i = 0, 3, 6 and 9. These four reach 10.56 blocks, and the
            // other eight stop at 7.44 blocks when the outer radius is 12.
            float outer = outerRadius * (i % 3 == 0 ? 0.88F : 0.62F);
            // The bar is centred halfway along the spoke with half its length as halfLength. The
            // 0.1 floor keeps the half-length positive if inner ever meets outer.
            float length = Math.max(0.1F, outer - inner);
            Vec3 markCenter = center.add(radial.scale(inner + length * 0.5F)).add(0.0D, 0.080D, 0.0D);
            int color = i % 3 == 0 ? WARNING_RED : ABYSS_MAGENTA;
            int alpha = alpha(baseAlpha * (i % 3 == 0 ? 0.70F : 0.38F) * build);
            renderFlatBar(consumer, pose, markCenter, radial, tangent, length * 0.5F, i % 3 == 0 ? 0.050F : 0.032F, color, alpha);
        }
    }

    // 绘制外圈旋转的警戒刻线，不依赖静态纹理完成表现。
    private static void renderGravityWellWarningMarks(VertexConsumer consumer, PoseStack.Pose pose, Vec3 center, float outerRadius, float time, float build, float pulse, int baseAlpha) {
        float spin = -time * 0.020F;
        for (int i = 0; i < GRAVITY_WELL_WARNING_SEGMENTS; i++) {
            float angle = spin + i / (float) GRAVITY_WELL_WARNING_SEGMENTS * FULL_TURN;
            Vec3 radial = horizontal(angle);
            Vec3 tangent = tangent(angle);
            // Marks sit at 96.5% of the outer radius. Each one is a tangential bar plus a short
            // radial tick set 0.32 blocks inward, and the colour alternates by index parity.
            Vec3 markCenter = center.add(radial.scale(outerRadius * 0.965F)).add(0.0D, 0.135D, 0.0D);
            int color = (i & 1) == 0 ? WARNING_ORANGE : WARNING_RED;
            int alpha = alpha(baseAlpha * (0.52F + pulse * 0.24F) * build);
            renderFlatBar(consumer, pose, markCenter, tangent, radial, 0.52F, 0.085F, color, alpha);
            renderFlatBar(consumer, pose, markCenter.add(radial.scale(-0.32D)), radial, tangent, 0.24F, 0.045F, color, alpha(alpha * 0.70F));
        }
    }

    // 绘制受半径约束的竖向晶格笼体，用极光紫/冰蓝读取引力封锁边界。
    private static void renderGravityWellCage(VertexConsumer consumer, PoseStack.Pose pose, Vec3 center, float outerRadius, float time, float build, float collapse, int baseAlpha) {
        float spin = time * 0.012F;
        float height = 1.70F + collapse * 2.35F;
        for (int i = 0; i < GRAVITY_WELL_CAGE_SEGMENTS; i++) {
            float angle = spin + i / (float) GRAVITY_WELL_CAGE_SEGMENTS * FULL_TURN;
            Vec3 radial = horizontal(angle);
            Vec3 tangent = tangent(angle);
            // The ribbons lean inward: they start at 8.64 blocks on the ground and end nearer the
            // centre at 5.52 to 6.48 blocks, at a height of 1.70 to 4.05.
            Vec3 bottom = center.add(radial.scale(outerRadius * 0.72F)).add(0.0D, 0.150D, 0.0D);
            Vec3 top = center.add(radial.scale(outerRadius * (0.46F + collapse * 0.08F))).add(0.0D, height, 0.0D);
            int color = i % 2 == 0 ? ABYSS_MAGENTA : STAR_CYAN;
            // The tangent is the width axis, so each ribbon faces out from the centre.
            renderRibbonBetween(consumer, pose, bottom, top, tangent, 0.030F + collapse * 0.015F, color, alpha(baseAlpha * 0.42F * build));
        }
    }

    // 绘制中央核心柱：顶部环、三条螺旋带和环绕的竖向碎片。
    private static void renderGravityWellCoreColumn(VertexConsumer consumer, PoseStack.Pose pose, Vec3 center, float coreRadius, float time, float build, float collapse, int baseAlpha) {
        float height = 4.4F + collapse * 2.2F;
        renderRing(consumer, pose, center.add(0.0D, height, 0.0D), coreRadius * 0.60F, coreRadius * 0.76F, -time * 0.06F, STAR_CYAN, alpha(baseAlpha * 0.54F));
        for (int helix = 0; helix < 3; helix++) {
            // The middle helix turns the other way, and each helix spins at a slightly different
            // speed.
            float direction = helix == 1 ? -1.0F : 1.0F;
            float phase = (helix / 3.0F) * FULL_TURN + time * (0.080F + helix * 0.012F) * direction;
            int color = helix == 0 ? WARNING_RED : helix == 1 ? ABYSS_MAGENTA : STAR_CYAN;
            int alpha = alpha(baseAlpha * (helix == 2 ? 0.48F : 0.62F) * build);
            for (int step = 0; step < GRAVITY_WELL_HELIX_STEPS; step++) {
                float t0 = step / (float) GRAVITY_WELL_HELIX_STEPS;
                float t1 = (step + 1) / (float) GRAVITY_WELL_HELIX_STEPS;
                // Over the column height a helix makes 1.65 turns at collapse 0 and 2.35 turns at
                // collapse 1.
                float angle0 = phase + t0 * FULL_TURN * (1.65F + collapse * 0.70F) * direction;
                float angle1 = phase + t1 * FULL_TURN * (1.65F + collapse * 0.70F) * direction;
                // The sin(t·π) term bulges the helix at mid-height. At collapse 0 the radius is
                // about 1.36 at the ends and 2.12 in the middle when the core radius is 2.35.
                float radius0 = coreRadius * (0.58F + Mth.sin(t0 * (float) Math.PI) * (0.32F + collapse * 0.18F));
                float radius1 = coreRadius * (0.58F + Mth.sin(t1 * (float) Math.PI) * (0.32F + collapse * 0.18F));
                Vec3 radial0 = horizontal(angle0);
                Vec3 radial1 = horizontal(angle1);
                Vec3 point0 = center.add(radial0.scale(radius0)).add(0.0D, 0.18D + height * t0, 0.0D);
                Vec3 point1 = center.add(radial1.scale(radius1)).add(0.0D, 0.18D + height * t1, 0.0D);
                // The width axis is the mean of the two radial directions. Each step is at most
                // about 0.53 rad, so the two never cancel to a zero vector.
                renderRibbonBetween(consumer, pose, point0, point1, radial0.add(radial1).normalize(), 0.045F + collapse * 0.020F, color, alpha);
            }
        }
        int shardAlpha = alpha(baseAlpha * (0.46F + collapse * 0.34F));
        for (int i = 0; i < 8; i++) {
            float angle = time * -0.045F + i / 8.0F * FULL_TURN;
            Vec3 radial = horizontal(angle);
            Vec3 tangent = tangent(angle);
            // i % 4 puts the eight shards on four height tiers 0.55 blocks apart, with two shards
            // on opposite sides on each tier.
            Vec3 shardCenter = center.add(radial.scale(coreRadius * (0.38F + collapse * 0.22F))).add(0.0D, 0.42D + (i % 4) * 0.55D + collapse * 0.70D, 0.0D);
            renderVerticalBlade(consumer, pose, shardCenter, radial, tangent, 0.12F, 0.82F + collapse * 0.45F, i % 2 == 0 ? WARNING_ORANGE : DEEP_VIOLET, shardAlpha);
        }
    }

    // 沿光束方向绘制一张带滚动 UV 的平面。
    private static void renderBeamPlane(VertexConsumer consumer, PoseStack.Pose pose, Vec3 start, Vec3 end, Vec3 direction, Vec3 axis, float width, float scroll, double length, int color) {
        // width is a half-width, because the quad spans from -offset to +offset across the axis.
        Vec3 offset = axis.scale(width);
        Vec3 normal = axis.cross(direction).normalize();
        float v0 = scroll;
        // V grows by length/6, so the texture repeats every 6 blocks; for example a 12-block beam
        // spans scroll to scroll+2.
        float v1 = scroll + (float) length / 6.0F;
        addVertex(consumer, pose, start.subtract(offset), 0.0F, v0, color, normal);
        addVertex(consumer, pose, start.add(offset), 1.0F, v0, color, normal);
        addVertex(consumer, pose, end.add(offset), 1.0F, v1, color, normal);
        addVertex(consumer, pose, end.subtract(offset), 0.0F, v1, color, normal);
    }

    /**
     * U spans 0 to 1 across the quad and V spans scroll to scroll+1. Raising the scroll each frame
     * slides the texture across a fixed quad.
     */
    private static void renderQuad(VertexConsumer consumer, PoseStack.Pose pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d, Vec3 normal, int color, float scroll) {
        addVertex(consumer, pose, a, 0.0F, scroll, color, normal);
        addVertex(consumer, pose, b, 1.0F, scroll, color, normal);
        addVertex(consumer, pose, c, 1.0F, scroll + 1.0F, color, normal);
        addVertex(consumer, pose, d, 0.0F, scroll + 1.0F, color, normal);
    }

    // 写入带贴图坐标的全亮顶点，颜色按 ARGB 拆分。
    private static void addVertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 vertex, float u, float v, int color, Vec3 normal) {
        // The colour is read as ARGB, so an int with no top byte would draw fully transparent.
        int alpha = color >> 24 & 0xFF;
        int red = color >> 16 & 0xFF;
        int green = color >> 8 & 0xFF;
        int blue = color & 0xFF;
        consumer.addVertex(pose, (float) vertex.x, (float) vertex.y, (float) vertex.z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    // 绘制水平圆环，由若干段双面四边形拼接。
    private static void renderRing(VertexConsumer consumer, PoseStack.Pose pose, Vec3 center, float innerRadius, float outerRadius, float rotation, int color, int alpha) {
        // A zero alpha or an empty band returns before any vertices are written.
        if (alpha <= 0 || outerRadius <= innerRadius) {
            return;
        }
        for (int i = 0; i < GRAVITY_WELL_RING_SEGMENTS; i++) {
            float angle0 = rotation + i / (float) GRAVITY_WELL_RING_SEGMENTS * FULL_TURN;
            float angle1 = rotation + (i + 1) / (float) GRAVITY_WELL_RING_SEGMENTS * FULL_TURN;
            // Neighbouring segments share angle1/angle0, so the ring closes without gaps, and
            // after the last segment it ends back at the starting rotation.
            Vec3 inner0 = center.add(horizontal(angle0).scale(innerRadius));
            Vec3 outer0 = center.add(horizontal(angle0).scale(outerRadius));
            Vec3 outer1 = center.add(horizontal(angle1).scale(outerRadius));
            Vec3 inner1 = center.add(horizontal(angle1).scale(innerRadius));
            renderColorQuadDoubleSided(consumer, pose, inner0, outer0, outer1, inner1, color, alpha);
        }
    }

    /**
     * Draws a double-sided rectangle centred on center, of size 2·halfLength by 2·halfWidth. Both
     * axes are normalised first, so callers can pass unnormalised directions.
     */
    private static void renderFlatBar(VertexConsumer consumer, PoseStack.Pose pose, Vec3 center, Vec3 lengthAxis, Vec3 widthAxis, float halfLength, float halfWidth, int color, int alpha) {
        if (alpha <= 0 || halfLength <= 0.0F || halfWidth <= 0.0F) {
            return;
        }
        Vec3 length = safeNormalize(lengthAxis, new Vec3(1.0D, 0.0D, 0.0D)).scale(halfLength);
        Vec3 width = safeNormalize(widthAxis, new Vec3(0.0D, 0.0D, 1.0D)).scale(halfWidth);
        renderColorQuadDoubleSided(consumer, pose, center.subtract(length).subtract(width), center.add(length).subtract(width), center.add(length).add(width), center.subtract(length).add(width), color, alpha);
    }

    // 在两点之间绘制一条带宽度的丝带，宽度轴退化时改用与竖直方向垂直的轴。
    private static void renderRibbonBetween(VertexConsumer consumer, PoseStack.Pose pose, Vec3 start, Vec3 end, Vec3 widthAxis, float halfWidth, int color, int alpha) {
        // Ribbons whose endpoints are within 0.01 blocks are skipped.
        if (alpha <= 0 || halfWidth <= 0.0F || start.distanceToSqr(end) <= VISUAL_EPSILON) {
            return;
        }
        Vec3 segment = end.subtract(start);
        // Crossing the segment with world-up gives a horizontal vector perpendicular to it. A
        // vertical segment makes this zero, so the X axis is used instead.
        Vec3 fallback = segment.cross(UP);
        if (fallback.lengthSqr() <= VISUAL_EPSILON) {
            fallback = new Vec3(1.0D, 0.0D, 0.0D);
        }
        Vec3 width = safeNormalize(widthAxis, fallback).scale(halfWidth);
        renderColorQuadDoubleSided(consumer, pose, start.subtract(width), start.add(width), end.add(width), end.subtract(width), color, alpha);
    }

    // 绘制上窄下宽的十字竖向碎片。
    private static void renderVerticalBlade(VertexConsumer consumer, PoseStack.Pose pose, Vec3 center, Vec3 radial, Vec3 tangent, float halfWidth, float halfHeight, int color, int alpha) {
        if (alpha <= 0 || halfWidth <= 0.0F || halfHeight <= 0.0F) {
            return;
        }
        Vec3 bottom = center.subtract(UP.scale(halfHeight));
        Vec3 top = center.add(UP.scale(halfHeight));
        Vec3 radialWidth = safeNormalize(radial, new Vec3(1.0D, 0.0D, 0.0D)).scale(halfWidth);
        Vec3 tangentWidth = safeNormalize(tangent, new Vec3(0.0D, 0.0D, 1.0D)).scale(halfWidth * 0.72F);
        // Two crossing quads form the blade. Their tops shrink to 45% of the bottom width, and the
        // tangential one is 72% as wide at 70% alpha.
        renderColorQuadDoubleSided(consumer, pose, bottom.subtract(radialWidth), bottom.add(radialWidth), top.add(radialWidth.scale(0.45D)), top.subtract(radialWidth.scale(0.45D)), color, alpha);
        renderColorQuadDoubleSided(consumer, pose, bottom.subtract(tangentWidth), bottom.add(tangentWidth), top.add(tangentWidth.scale(0.45D)), top.subtract(tangentWidth.scale(0.45D)), color, alpha(alpha * 0.7F));
    }

    /**
     * The second quad repeats the corners in reverse winding, so the surface shows from both sides
     * whether or not back faces are culled.
     */
    private static void renderColorQuadDoubleSided(VertexConsumer consumer, PoseStack.Pose pose, Vec3 p00, Vec3 p10, Vec3 p11, Vec3 p01, int color, int alpha) {
        renderColorQuad(consumer, pose, p00, p10, p11, p01, color, alpha);
        renderColorQuad(consumer, pose, p10, p00, p01, p11, color, alpha);
    }

    /**
     * Corners must be given in order around the quad (p00, p10, p11, p01); a crossed order would
     * draw a twisted bow-tie.
     */
    private static void renderColorQuad(VertexConsumer consumer, PoseStack.Pose pose, Vec3 p00, Vec3 p10, Vec3 p11, Vec3 p01, int color, int alpha) {
        addColorVertex(consumer, pose, p00, color, alpha);
        addColorVertex(consumer, pose, p10, color, alpha);
        addColorVertex(consumer, pose, p11, color, alpha);
        addColorVertex(consumer, pose, p01, color, alpha);
    }

    /**
     * Only position and colour are written, matching the lightning vertex format; this must not be
     * used on an entity buffer, which expects UV, overlay, light and normal too.
     */
    private static void addColorVertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 vertex, int color, int alpha) {
        consumer.addVertex(pose, (float) vertex.x, (float) vertex.y, (float) vertex.z)
                .setColor(red(color), green(color), blue(color), Mth.clamp(alpha, 0, 255));
    }

    /**
     * Unit vector in the XZ plane at the given angle; tangent() returns the same vector turned
     * 90°, so together they form a local radial/tangent frame.
     */
    private static Vec3 horizontal(float angle) {
        return new Vec3(Mth.cos(angle), 0.0D, Mth.sin(angle));
    }

    private static Vec3 tangent(float angle) {
        return new Vec3(-Mth.sin(angle), 0.0D, Mth.cos(angle));
    }

    /**
     * Vectors shorter than 0.01 blocks are replaced by the normalised fallback, so the result is a
     * unit vector whenever the fallback is non-zero.
     */
    private static Vec3 safeNormalize(Vec3 vector, Vec3 fallback) {
        if (vector.lengthSqr() <= VISUAL_EPSILON) {
            return fallback.normalize();
        }
        return vector.normalize();
    }

    /**
     * Truncates toward zero, then clamps; for example 300.7 becomes 255 and -5 becomes 0.
     */
    private static int alpha(float value) {
        return Mth.clamp((int) value, 0, 255);
    }

    /**
     * The red, green and blue helpers ignore any top byte; alpha always comes from the separate
     * argument.
     */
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
