/*
 * Draws a pair of boot models on any wearer of this Curios item, following the wearer's leg
 * animation. The constructor bakes the boot geometry once from the client's model set. Each render
 * call borrows the parent renderer's humanoid leg parts to place one boot per leg, and nothing is
 * drawn for wearers whose model is not humanoid.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.WoolBootsModel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

public class WoolBootsRenderer implements ICurioRenderer{

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/speed_boots_curio.png");

    private final WoolBootsModel<LivingEntity> model;

    public WoolBootsRenderer() {
        // This needs the client's entity model set to be loaded already, so the renderer can only
        // be built after model layers are registered. Baking here means render never rebuilds the
        // geometry.
        ModelPart root = Minecraft.getInstance().getEntityModels().bakeLayer(WoolBootsModel.LAYER_LOCATION);
        this.model = new WoolBootsModel<>(root);
    }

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
        // 需要获取原版角色渲染器的模型来对齐腿部动作
        if (!(renderLayerParent.getModel() instanceof HumanoidModel<?> humanoidModel)) {
            return;
        }

        // 获取渲染缓冲（双层）
        VertexConsumer vertexConsumer = ItemRenderer.getArmorFoilBuffer(
                buffer, RenderType.armorCutoutNoCull(TEXTURE), stack.hasFoil()
        );

        // 左腿渲染
        poseStack.pushPose();
        // Applies the animated left leg's pivot and rotation to the pose, so the boot is drawn in
        // the leg's space and swings with it.
        humanoidModel.leftLeg.translateAndRotate(poseStack);
        // A fully opaque white tint leaves the texture's colors unchanged, and no hurt overlay is
        // applied. The single consumer obtained above also carries the enchantment glint when
        // stack.hasFoil() is true.
        model.renderLeftBoot(poseStack, vertexConsumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        // Popping restores the pose before the right leg is drawn; otherwise the right boot would
        // be stacked on the left leg's transform.
        poseStack.popPose();

        // 右腿渲染
        poseStack.pushPose();
        humanoidModel.rightLeg.translateAndRotate(poseStack);
        model.renderRightBoot(poseStack, vertexConsumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        poseStack.popPose();
    }



}
