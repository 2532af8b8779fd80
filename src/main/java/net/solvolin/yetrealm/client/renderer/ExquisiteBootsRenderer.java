/*
 * Draws boots from a curio slot onto a humanoid wearer's legs. The boot model is baked once in the
 * constructor. Each render places one boot on each leg by applying that leg's current transform
 * inside its own push/pop, so the boots follow the leg animation. Wearers whose parent model is
 * not humanoid get nothing drawn.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.ExquisiteBootsModel;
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

public class ExquisiteBootsRenderer implements ICurioRenderer {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/exquisite_boots_curio.png");

    /**
     * Baked from the client's entity model set when the renderer is constructed, then reused for
     * every wearer.
     */
    private final ExquisiteBootsModel<LivingEntity> model;

    public ExquisiteBootsRenderer() {
        this.model = new ExquisiteBootsModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ExquisiteBootsModel.LAYER_LOCATION));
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
        EntityModel<T> parentModel = renderLayerParent.getModel();
        // Only a HumanoidModel provides the leftLeg and rightLeg parts the boots attach to.
        if (!(parentModel instanceof HumanoidModel<?> humanoidModel)) {
            return;
        }

        // The foil buffer adds the enchantment glint layer when the stack has foil, over a cutout,
        // no-cull armour pass.
        VertexConsumer consumer = ItemRenderer.getArmorFoilBuffer(
                buffer,
                RenderType.armorCutoutNoCull(TEXTURE),
                stack.hasFoil()
        );

        // Push and pop keep the left leg's transform from leaking into the right boot's pose.
        poseStack.pushPose();
        humanoidModel.leftLeg.translateAndRotate(poseStack);
        // An opaque white colour draws the texture untinted.
        model.renderLeftBoot(poseStack, consumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        poseStack.popPose();

        // Starts again from the same base pose as the left boot, this time with the right leg's
        // transform.
        poseStack.pushPose();
        humanoidModel.rightLeg.translateAndRotate(poseStack);
        model.renderRightBoot(poseStack, consumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        poseStack.popPose();
    }
}
