/*
 * Curios renderer that draws bouncy boots on a wearer's legs. It draws only when the wearer's
 * model is humanoid. Each boot is placed by applying the matching leg part's transform inside its
 * own push/pop, so both boots follow the leg animation. The boots share one vertex consumer, which
 * adds the enchantment glint when the stack has foil. The boot model is baked once when the
 * renderer is constructed.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.BouncyBootsModel;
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

public class BouncyBootsRenderer implements ICurioRenderer {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/bouncy_boots_curio.png");

    /**
     * Baked at construction from the client's entity model set, so the renderer must be created
     * after the entity models have loaded.
     */
    private final BouncyBootsModel<LivingEntity> model = new BouncyBootsModel<>(
            Minecraft.getInstance().getEntityModels().bakeLayer(BouncyBootsModel.LAYER_LOCATION)
    );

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
        // A non-humanoid model has no leftLeg or rightLeg parts to follow, so nothing is drawn for
        // it.
        if (!(renderLayerParent.getModel() instanceof HumanoidModel<?> wearerModel)) {
            return;
        }

        // getArmorFoilBuffer layers the glint over the cutout texture only when stack.hasFoil() is
        // true.
        VertexConsumer consumer = ItemRenderer.getArmorFoilBuffer(
                buffer,
                RenderType.armorCutoutNoCull(TEXTURE),
                stack.hasFoil()
        );

        // Each leg gets its own push/pop so that the right boot does not inherit the left leg's
        // transform.
        poseStack.pushPose();
        wearerModel.leftLeg.translateAndRotate(poseStack);
        // The color 0xFFFFFFFF draws the texture opaque and untinted.
        model.renderLeftBoot(poseStack, consumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        poseStack.popPose();

        poseStack.pushPose();
        wearerModel.rightLeg.translateAndRotate(poseStack);
        model.renderRightBoot(poseStack, consumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        poseStack.popPose();
    }
}
