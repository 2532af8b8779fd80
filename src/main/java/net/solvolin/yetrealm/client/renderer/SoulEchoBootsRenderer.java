/*
 * Renders the soul echo boots curio as two boot parts attached to the wearer's legs. It draws only
 * when the wearer's model is humanoid. Each boot is drawn inside its own push/pop, so the left
 * leg's transform does not carry over into the right boot.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.SoulEchoBootsModel;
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

public class SoulEchoBootsRenderer implements ICurioRenderer {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/soul_echo_boots_curio.png");

    /**
     * Baked when the renderer is constructed, which requires the client's entity models to be
     * loaded by then.
     */
    private final SoulEchoBootsModel<LivingEntity> model =
            new SoulEchoBootsModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(SoulEchoBootsModel.LAYER_LOCATION));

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
        // Non-humanoid parent models have no leg parts to follow, so nothing is drawn.
        if (!(renderLayerParent.getModel() instanceof HumanoidModel<?> humanoidModel)) return;
        // One buffer serves both boots: armor cutout without culling, with glint when the stack
        // has foil.
        VertexConsumer consumer = ItemRenderer.getArmorFoilBuffer(buffer, RenderType.armorCutoutNoCull(TEXTURE), stack.hasFoil());
        poseStack.pushPose();
        // Moves the pose onto the left leg's pivot and rotation, so the boot follows the leg's
        // animation.
        humanoidModel.leftLeg.translateAndRotate(poseStack);
        // A white color leaves the texture colors unchanged.
        this.model.renderLeftBoot(poseStack, consumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        // Popping here restores the body pose before the right leg's transform is applied.
        poseStack.popPose();
        poseStack.pushPose();
        humanoidModel.rightLeg.translateAndRotate(poseStack);
        this.model.renderRightBoot(poseStack, consumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        poseStack.popPose();
    }
}
