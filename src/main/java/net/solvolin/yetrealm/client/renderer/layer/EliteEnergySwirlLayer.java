/*
 * Overlays scrolling energy-swirl copies of the parent model on elite mobs, with the number, size
 * and colour of the passes chosen by elite level. render reads the level, skips level 0 and
 * invisible mobs other than the ghost_creeper variant, and derives shell scales and scroll speed
 * from the hitbox. renderPass scales the pose about the model origin and redraws the model at
 * full-bright light on a tinted swirl texture; level 3 stormcaller creepers also get the
 * creeper-armour swirl.
 */
package net.solvolin.yetrealm.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.elite.EliteMobManager;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;

public class EliteEnergySwirlLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private static final ResourceLocation ELITE_RUNE_TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/elite/rune_sheet_energy.png");
    private static final ResourceLocation CREEPER_ARMOR_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/creeper/creeper_armor.png");

    public EliteEnergySwirlLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        int eliteLevel = getClientEliteLevel(entity);
        if (eliteLevel <= 0) {
            return;
        }

        if (entity.isInvisible() && !EliteMobManager.hasEliteVariant(entity, "ghost_creeper")) {
            return;
        }

        float time = entity.tickCount + partialTick;
        // The hitbox is floored at 0.6 wide and 1.0 high. For 0.6 x 1.8, sizeFactor is 0.51 + 0.63
        // = 1.14 and flowFactor 1/0.9 ≈ 1.11; for 4 x 4, sizeFactor is 4.8 and flowFactor 1/3.36 ≈
        // 0.30, so bigger mobs scroll more slowly.
        float width = Math.max(0.6F, entity.getBbWidth());
        float height = Math.max(1.0F, entity.getBbHeight());
        float sizeFactor = Mth.clamp(width * 0.85F + height * 0.35F, 0.8F, 6.0F);
        float flowFactor = 1.0F / Mth.clamp(sizeFactor * 0.7F, 0.9F, 4.0F);
        
        // The shells nest outward and each increment is capped; for width 0.6 and height 1.8 they
        // are inner 1.0281, middle 1.0341 and outer 1.0413.
        float innerScale = 1.02F + Math.min(0.02F, width * 0.006F) + Math.min(0.01F, height * 0.0025F);
        float middleScale = innerScale + Math.min(0.03F, width * 0.010F);
        float outerScale = middleScale + Math.min(0.04F, width * 0.012F);

        M model = this.getParentModel();

        // Levels above 3 fall to default and draw nothing; level 3 draws the inner and outer
        // shells with opposite horizontal scroll and does not use middleScale.
        switch (eliteLevel) {
            case 1 -> renderPass(poseStack, buffer, model, innerScale,
                time * 0.008F * flowFactor,
                -time * 0.004F * flowFactor,
                0x4A73F273);
            case 2 -> renderPass(poseStack, buffer, model, middleScale,
                time * 0.010F * flowFactor,
                -time * 0.006F * flowFactor,
                0x5852A7FF);
            case 3 -> {
                renderPass(poseStack, buffer, model, innerScale,
                    time * 0.015F * flowFactor,
                    -time * 0.008F * flowFactor,
                    0x58FF4C4C);

                renderPass(poseStack, buffer, model, outerScale,
                    -time * 0.012F * flowFactor,
                    -time * 0.018F * flowFactor,
                    0x2EFF3D3D);

                if (entity instanceof Creeper creeper && EliteMobManager.hasEliteVariant(creeper, "stormcaller_creeper")) {
                    renderChargedCreeperPass(poseStack, buffer, model, packedLight, time * 0.010F, time * 0.010F);
                }
            }
            default -> {
            }
        }
    }

    /**
     * The scale is applied about the current pose origin and popped afterwards; color is passed as
     * the model tint, with its high byte as alpha.
     */
    private void renderPass(PoseStack poseStack, MultiBufferSource buffer, M model, float scale, float uOffset, float vOffset, int color) {
        poseStack.pushPose();
        poseStack.scale(scale, scale, scale);
        VertexConsumer consumer = buffer.getBuffer(RenderType.energySwirl(ELITE_RUNE_TEXTURE, uOffset, vOffset));
        model.renderToBuffer(poseStack, consumer, 0xF000F0, OverlayTexture.NO_OVERLAY, color);
        poseStack.popPose();
    }

    /**
     * Drawn on the unscaled pose and with the entity's own packedLight, unlike renderPass.
     */
    private void renderChargedCreeperPass(PoseStack poseStack, MultiBufferSource buffer, M model, int packedLight, float uOffset, float vOffset) {
        VertexConsumer consumer = buffer.getBuffer(RenderType.energySwirl(CREEPER_ARMOR_TEXTURE, uOffset, vOffset));
        model.renderToBuffer(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY, 0xA0FFFFFF);
    }

    /**
     * Prefers the synced client level, then the highest yetrealm_elite_level tag present, then
     * EliteMobManager.getEliteLevel; tags are checked from 3 down, so an entity tagged for several
     * levels reports the highest.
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
