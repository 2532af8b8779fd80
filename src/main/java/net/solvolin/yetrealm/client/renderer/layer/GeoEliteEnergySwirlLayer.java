/*
 * Applies to GeckoLib models the same elite swirl as the vanilla-model layer, using the same level
 * lookup, visibility rule, hitbox-derived scales and colours. Each pass redraws the baked model
 * through the renderer's reRender instead of a model's renderToBuffer. render ignores the incoming
 * renderType and buffer and asks bufferSource for an energySwirl type for each pass. Passes scale
 * the pose about its origin and light every vertex at full brightness.
 */
package net.solvolin.yetrealm.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.elite.EliteMobManager;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEliteEnergySwirlLayer<T extends LivingEntity & GeoAnimatable> extends GeoRenderLayer<T> {
    private static final ResourceLocation ELITE_RUNE_TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/elite/rune_sheet_energy.png");
    private static final ResourceLocation CREEPER_ARMOR_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/creeper/creeper_armor.png");

    public GeoEliteEnergySwirlLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void render(
        PoseStack poseStack,
        T animatable,
        BakedGeoModel bakedModel,
        @Nullable RenderType renderType,
        MultiBufferSource bufferSource,
        @Nullable VertexConsumer buffer,
        float partialTick,
        int packedLight,
        int packedOverlay
    ) {
        int eliteLevel = getClientEliteLevel(animatable);
        if (eliteLevel <= 0) {
            return;
        }

        if (animatable.isInvisible() && !EliteMobManager.hasEliteVariant(animatable, "ghost_creeper")) {
            return;
        }

        float time = animatable.tickCount + partialTick;
        // Example with a low, wide hitbox of 1.4 x 0.9: height is floored to 1.0, sizeFactor is
        // 1.19 + 0.35 = 1.54 and flowFactor 1/1.078 ≈ 0.93.
        float width = Math.max(0.6F, animatable.getBbWidth());
        float height = Math.max(1.0F, animatable.getBbHeight());
        float sizeFactor = Mth.clamp(width * 0.85F + height * 0.35F, 0.8F, 6.0F);
        float flowFactor = 1.0F / Mth.clamp(sizeFactor * 0.7F, 0.9F, 4.0F);

        // For that 1.4 x 1.0 box the scales are inner 1.02 + 0.0084 + 0.0025 = 1.0309, middle
        // 1.0449 and outer 1.0617.
        float innerScale = 1.02F + Math.min(0.02F, width * 0.006F) + Math.min(0.01F, height * 0.0025F);
        float middleScale = innerScale + Math.min(0.03F, width * 0.010F);
        float outerScale = middleScale + Math.min(0.04F, width * 0.012F);

        // Each case passes its own ARGB tint and scroll rates; only level 3 draws more than one
        // pass, and levels above 3 draw nothing.
        switch (eliteLevel) {
            case 1 -> renderPass(poseStack, bufferSource, animatable, bakedModel, partialTick, innerScale,
                time * 0.008F * flowFactor,
                -time * 0.004F * flowFactor,
                0x4A73F273);
            case 2 -> renderPass(poseStack, bufferSource, animatable, bakedModel, partialTick, middleScale,
                time * 0.010F * flowFactor,
                -time * 0.006F * flowFactor,
                0x5852A7FF);
            case 3 -> {
                renderPass(poseStack, bufferSource, animatable, bakedModel, partialTick, innerScale,
                    time * 0.015F * flowFactor,
                    -time * 0.008F * flowFactor,
                    0x58FF4C4C);

                renderPass(poseStack, bufferSource, animatable, bakedModel, partialTick, outerScale,
                    -time * 0.012F * flowFactor,
                    -time * 0.018F * flowFactor,
                    0x2EFF3D3D);

                if (animatable instanceof Creeper creeper && EliteMobManager.hasEliteVariant(creeper, "stormcaller_creeper")) {
                    renderChargedCreeperPass(poseStack, bufferSource, animatable, bakedModel, partialTick, time * 0.010F, time * 0.010F);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Pushes a uniform scale, then has the GeoRenderer redraw the whole baked model into an
     * energySwirl buffer with the given u/v offsets and tint, with no overlay; the pop restores
     * the pose for the next pass.
     */
    private void renderPass(
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        T animatable,
        BakedGeoModel bakedModel,
        float partialTick,
        float scale,
        float uOffset,
        float vOffset,
        int color
    ) {
        poseStack.pushPose();
        poseStack.scale(scale, scale, scale);
        RenderType layerType = RenderType.energySwirl(ELITE_RUNE_TEXTURE, uOffset, vOffset);
        getRenderer().reRender(
            bakedModel,
            poseStack,
            bufferSource,
            animatable,
            layerType,
            bufferSource.getBuffer(layerType),
            partialTick,
            0xF000F0,
            OverlayTexture.NO_OVERLAY,
            color
        );
        poseStack.popPose();
    }

    /**
     * There is no scale push, so this pass lies on the unscaled model; unlike the vanilla-model
     * layer, it uses full-bright light instead of packedLight.
     */
    private void renderChargedCreeperPass(
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        T animatable,
        BakedGeoModel bakedModel,
        float partialTick,
        float uOffset,
        float vOffset
    ) {
        RenderType layerType = RenderType.energySwirl(CREEPER_ARMOR_TEXTURE, uOffset, vOffset);
        getRenderer().reRender(
            bakedModel,
            poseStack,
            bufferSource,
            animatable,
            layerType,
            bufferSource.getBuffer(layerType),
            partialTick,
            0xF000F0,
            OverlayTexture.NO_OVERLAY,
            0xA0FFFFFF
        );
    }

    /**
     * Uses the same order as the vanilla-model layer: the synced value, then the level tags from
     * highest to lowest, then EliteMobManager.getEliteLevel.
     */
    private static int getClientEliteLevel(LivingEntity entity) {
        int syncedEliteLevel = EliteMobManager.getClientEliteLevel(entity);
        if (syncedEliteLevel > 0) {
            return syncedEliteLevel;
        }
        if (entity.getTags().contains("yetrealm_elite_level_3")) {
            return 3;
        }
        if (entity.getTags().contains("yetrealm_elite_level_2")) {
            return 2;
        }
        if (entity.getTags().contains("yetrealm_elite_level_1")) {
            return 1;
        }
        return EliteMobManager.getEliteLevel(entity);
    }
}
