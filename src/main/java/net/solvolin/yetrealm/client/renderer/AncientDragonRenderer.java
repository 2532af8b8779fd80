/*
 * Renders the Ancient Dragon through the freezable GeckoLib entity renderer and feeds the rendered
 * mouth position back to the entity. actuallyRender shifts the model vertically by the entity's
 * grounded offset and turns on matrix tracking for the jaw and mouth socket bones. It then runs
 * the normal render and reads the bones' world positions through captureRenderedMouthPosition.
 * Re-render passes skip both the tracking setup and the capture.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.client.model.AncientDragonModel;
import net.solvolin.yetrealm.entity.custom.AncientDragon;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public class AncientDragonRenderer extends FreezableGeoEntityRenderer<AncientDragon> {
    private static final String JAW_BONE = "jaw";
    private static final String MOUTH_SOCKET_BONE = "mouth_socket";

    public AncientDragonRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new AncientDragonModel());
        this.shadowRadius = 1.95F;
    }

    @Override
    public RenderType getRenderType(AncientDragon animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        // Uses cutout transparency with back faces kept, so both sides of thin geometry stay
        // visible.
        return RenderType.entityCutoutNoCull(texture);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, AncientDragon animatable, BakedGeoModel model, @Nullable RenderType renderType, MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // The push/pop pair keeps the vertical offset from leaking into whatever renders after the
        // dragon.
        poseStack.pushPose();
        poseStack.translate(0.0D, animatable.getGroundedRenderYOffset(), 0.0D);
        if (!isReRender) {
            // Track mouth bones so their world positions are available after rendering
            model.getBone(JAW_BONE).ifPresent(bone -> bone.setTrackingMatrices(true));
            model.getBone(MOUTH_SOCKET_BONE).ifPresent(bone -> bone.setTrackingMatrices(true));
        }

        // Tracking has to be switched on before this call so that the bones' world positions are
        // filled in while they are rendered.
        super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);

        if (!isReRender) {
            captureRenderedMouthPosition(animatable, model);
        }

        poseStack.popPose();
    }

    private void captureRenderedMouthPosition(AncientDragon animatable, BakedGeoModel model) {
        // Prefers the mouth socket bone, falls back to the jaw, and yields zero when neither bone
        // exists.
        Vec3 mouthPosition = model.getBone(MOUTH_SOCKET_BONE)
                .map(AncientDragonRenderer::toVec3)
                .or(() -> model.getBone(JAW_BONE).map(AncientDragonRenderer::toVec3))
                .orElse(Vec3.ZERO);
        // A squared length of 0.0001 equals a distance of 0.01 from the origin. The zero result
        // from missing bones never passes this check, so no update is sent in that case.
        if (mouthPosition.lengthSqr() > 0.0001D) {
            animatable.updateClientRenderedMouthPosition(mouthPosition);
        }
    }

    private static Vec3 toVec3(GeoBone bone) {
        Vector3d position = bone.getWorldPosition();
        return new Vec3(position.x, position.y, position.z);
    }
}
