/*
 * Renders the photon watcher model with a glow layer and, while its laser is active, draws a beam
 * from the muzzle point to the target point after the body. The beam is made of six textured quads
 * along one axis, each turned to a different side direction. Their widths follow a sine pulse and
 * their texture scrolls along the beam over time. All quads are translucent and fully bright.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.PhotonWatcherModel;
import net.solvolin.yetrealm.client.renderer.layer.PhotonWatcherGlowLayer;
import net.solvolin.yetrealm.entity.custom.PhotonWatcher;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * 光子监视者的渲染器。
 */
public class PhotonWatcherRenderer extends MobRenderer<PhotonWatcher, PhotonWatcherModel<PhotonWatcher>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/photon_watcher.png");
    private static final ResourceLocation BEAM_TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/photon_watcher_beam.png");

    public PhotonWatcherRenderer(EntityRendererProvider.Context context) {
        super(context, new PhotonWatcherModel<>(context.bakeLayer(PhotonWatcherModel.LAYER_LOCATION)), 0.78F);
        this.addLayer(new PhotonWatcherGlowLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(PhotonWatcher entity) {
        return TEXTURE;
    }

    @Override
    public void render(PhotonWatcher entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // The beam is drawn after the model pass, using the same pose stack and buffer source.
        if (entity.isLaserActive()) {
            renderLaserBeam(entity, partialTick, poseStack, bufferSource);
        }
    }

    @Override
    protected void scale(PhotonWatcher entity, PoseStack poseStack, float partialTickTime) {
        poseStack.scale(1.16F, 1.16F, 1.16F);
        // The radius is set to a fixed value each frame, independent of the 1.16 model scale.
        this.shadowRadius = 0.96F;
    }

    private static void renderLaserBeam(PhotonWatcher entity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        Vec3 entityPos = entity.getPosition(partialTick);
        Vec3 startWorld = entity.getLaserMuzzlePosition(partialTick);
        Vec3 endWorld = entity.getLaserTargetPoint();
        // Both endpoints are made relative to the interpolated entity position, which is the
        // origin of the pose stack passed to render.
        Vec3 start = startWorld.subtract(entityPos);
        Vec3 end = endWorld.subtract(entityPos);
        Vec3 delta = end.subtract(start);
        double length = delta.length();
        // Beams shorter than 0.0001 are skipped, which also avoids dividing by zero when
        // normalising.
        if (length <= 0.0001D) return;
        Vec3 direction = delta.scale(1.0D / length);
        // A reference axis nearly parallel to the beam would give a near-zero cross product, so
        // steep beams with |y| above 0.92 cross with the x axis instead.
        Vec3 reference = Math.abs(direction.y) > 0.92D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = direction.cross(reference);
        if (right.lengthSqr() <= 0.0001D) {
            right = new Vec3(0.0D, 0.0D, 1.0D);
        }
        right = right.normalize();
        // right, up and direction form an orthonormal frame; the two diagonals lie at 45 degrees
        // between right and up.
        Vec3 up = right.cross(direction).normalize();
        Vec3 diagonalA = right.add(up).normalize();
        Vec3 diagonalB = right.subtract(up).normalize();
        float time = entity.tickCount + partialTick;
        // The pulse moves between 0 and 1, so the outer width ranges from 0.84 to 0.92, the inner
        // from 0.38 to 0.43 and the core from 0.18 to 0.21.
        float pulse = 0.5F + 0.5F * Mth.sin(time * 0.85F);
        float outerWidth = 0.84F + pulse * 0.08F;
        float innerWidth = 0.38F + pulse * 0.05F;
        float coreWidth = 0.18F + pulse * 0.03F;
        // The texture scrolls 0.1 per tick along v, and each plane adds its own offset so their
        // patterns do not line up.
        float scroll = time * 0.10F;
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(BEAM_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        // Two wide outer planes, two narrower diagonal ones and two thin core planes, with alpha
        // rising from the outer planes toward the core; all share one translucent buffer.
        renderBeamPlane(consumer, pose, start, end, direction, right, outerWidth, scroll, length, 0x8AFFFFFF);
        renderBeamPlane(consumer, pose, start, end, direction, up, outerWidth, scroll + 0.22F, length, 0x74FFFFFF);
        renderBeamPlane(consumer, pose, start, end, direction, diagonalA, innerWidth, scroll + 0.45F, length, 0xC8FFFFFF);
        renderBeamPlane(consumer, pose, start, end, direction, diagonalB, innerWidth, scroll + 0.68F, length, 0xB6FFFFFF);
        renderBeamPlane(consumer, pose, start, end, direction, up, coreWidth, scroll + 0.88F, length, 0xF2FFFFFF);
        renderBeamPlane(consumer, pose, start, end, direction, right, coreWidth, scroll + 1.05F, length, 0xE8FFFFFF);
    }

    private static void renderBeamPlane(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 start,
            Vec3 end,
            Vec3 direction,
            Vec3 axis,
            float width,
            float scroll,
            double length,
            int color
    ) {
        // The quad extends width on each side of the beam axis, so each plane is twice the width
        // across.
        Vec3 offset = axis.scale(width);
        // The normal is perpendicular to both the plane's side axis and the beam direction.
        Vec3 normal = axis.cross(direction).normalize();
        float v0 = scroll;
        // The texture repeats once per 6 blocks of beam, so a 12-block beam spans v from scroll to
        // scroll + 2.
        float v1 = scroll + (float) length / 6.0F;
        // Vertices trace the quad's outline: start minus, start plus, end plus, end minus, with u
        // 0 on the minus side and u 1 on the plus side.
        addBeamVertex(consumer, pose, start.subtract(offset), 0.0F, v0, color, normal);
        addBeamVertex(consumer, pose, start.add(offset), 1.0F, v0, color, normal);
        addBeamVertex(consumer, pose, end.add(offset), 1.0F, v1, color, normal);
        addBeamVertex(consumer, pose, end.subtract(offset), 0.0F, v1, color, normal);
    }

    private static void addBeamVertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 vertex, float u, float v, int color, Vec3 normal) {
        // Unpacks the ARGB value; 0x8AFFFFFF gives alpha 138 with white color.
        int alpha = (color >> 24) & 0xFF;
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        consumer.addVertex(pose, (float) vertex.x, (float) vertex.y, (float) vertex.z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }
}
