/*
 * Draws the flippers curio on a humanoid wearer. Each call first checks that the parent layer's
 * model is a HumanoidModel, then gets one armor-cutout buffer for the flipper texture, adding foil
 * when the stack has it. It renders the left and right flipper parts, each under its own leg's
 * transform, so they follow the legs as they animate. The model is baked once per renderer
 * instance and reused for every call.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.FlippersModel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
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

public class FlippersRenderer implements ICurioRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/flippers_curio.png");
    /**
     * Baked from the client's entity model set when the renderer is constructed, then shared by
     * all render calls of this instance.
     */
    private final FlippersModel<LivingEntity> model =
            new FlippersModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(FlippersModel.LAYER_LOCATION));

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
        // Only humanoid models expose the leg parts the flippers attach to, so any other parent
        // model draws nothing.
        if (!(renderLayerParent.getModel() instanceof HumanoidModel<?> humanoid)) {
            return;
        }

        // Both flippers write into this one buffer; stack.hasFoil() decides whether the
        // enchantment glint layer is added.
        VertexConsumer consumer = ItemRenderer.getArmorFoilBuffer(buffer, RenderType.armorCutoutNoCull(TEXTURE), stack.hasFoil());

        // Each leg's transform is pushed and popped separately; without this the right flipper
        // would inherit the left leg's translation and rotation.
        poseStack.pushPose();
        humanoid.leftLeg.translateAndRotate(poseStack);
        // 0xFFFFFFFF is opaque white in packed ARGB, so the texture's own colors are drawn
        // unchanged.
        model.renderLeftFlipper(poseStack, consumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        poseStack.popPose();

        poseStack.pushPose();
        humanoid.rightLeg.translateAndRotate(poseStack);
        model.renderRightFlipper(poseStack, consumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        poseStack.popPose();
    }
}
