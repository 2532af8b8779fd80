/*
 * Draws a claw accessory worn in a Curios slot onto one arm of a humanoid wearer. render asks
 * CurioArmRenderHelper which arm the slot maps to and picks a classic-arm or slim-arm model
 * through getModel. It then moves the pose into that arm's space and draws the textured claw, with
 * enchantment glint when the item stack has foil. Both model variants are baked lazily and then
 * cached on the renderer instance.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.AbyssRendingClawCurioModel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

public class AbyssRendingClawRenderer implements ICurioRenderer {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/abyss_rending_claw_curio.png");

    private AbyssRendingClawCurioModel<LivingEntity> classicModel;
    private AbyssRendingClawCurioModel<LivingEntity> slimModel;

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer, int light, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only humanoid parent models expose the arm parts needed for positioning, so any other
        // wearer gets nothing drawn.
        if (!(renderLayerParent.getModel() instanceof HumanoidModel<?> humanoidModel)) {
            return;
        }

        LivingEntity entity = slotContext.entity();
        HumanoidArm clawArm = CurioArmRenderHelper.armForSymmetricSlot(slotContext);
        AbyssRendingClawCurioModel<LivingEntity> model = getModel(entity);

        // The push/pop pair confines the arm translation to this draw, so the caller's pose stack
        // is left as it was.
        poseStack.pushPose();
        CurioArmRenderHelper.translateArm(humanoidModel, poseStack, clawArm);
        VertexConsumer consumer = ItemRenderer.getArmorFoilBuffer(buffer, RenderType.armorCutoutNoCull(TEXTURE), stack.hasFoil());
        // The overlay is the no-overlay value and the colour is opaque white, so the texture is
        // drawn untinted.
        model.renderArm(clawArm, poseStack, consumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        poseStack.popPose();
    }

    /**
     * Bakes each variant only the first time it is needed and reuses it afterwards. Entities that
     * are not slim-skinned client players, including every non-player, get the classic variant.
     */
    private AbyssRendingClawCurioModel<LivingEntity> getModel(LivingEntity entity) {
        if (isSlimPlayerModel(entity)) {
            if (this.slimModel == null) {
                this.slimModel = new AbyssRendingClawCurioModel<>(Minecraft.getInstance().getEntityModels()
                        .bakeLayer(AbyssRendingClawCurioModel.SLIM_LAYER_LOCATION));
            }
            return this.slimModel;
        }

        if (this.classicModel == null) {
            this.classicModel = new AbyssRendingClawCurioModel<>(Minecraft.getInstance().getEntityModels()
                    .bakeLayer(AbyssRendingClawCurioModel.CLASSIC_LAYER_LOCATION));
        }
        return this.classicModel;
    }

    /**
     * True only for client-side players whose skin reports the slim arm model.
     */
    private static boolean isSlimPlayerModel(LivingEntity entity) {
        return entity instanceof AbstractClientPlayer clientPlayer
                && clientPlayer.getSkin().model() == PlayerSkin.Model.SLIM;
    }
}
