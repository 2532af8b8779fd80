/*
 * Draws a pair of accessory boots from a Curios slot onto both legs of a humanoid wearer. It uses
 * one baked boot model with a texture chosen per renderer instance. render builds one vertex
 * consumer, then draws the left boot in the left leg's pose and the right boot in the right leg's
 * pose.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.AccessoryBootsModel;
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

public class AccessoryBootsRenderer implements ICurioRenderer {
    private final ResourceLocation texture;
    private final AccessoryBootsModel<LivingEntity> model;

    public AccessoryBootsRenderer(ResourceLocation texture) {
        this.texture = texture;
        // Baking happens in the constructor, so the renderer must be created once the client's
        // entity model set is loaded. Because the model does not carry a texture, several boot
        // items can share this class with different textures.
        this.model = new AccessoryBootsModel<>(Minecraft.getInstance().getEntityModels()
                .bakeLayer(AccessoryBootsModel.LAYER_LOCATION));
    }

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer, int light, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only humanoid parent models have the leg parts the boots attach to, so other wearers are
        // skipped.
        if (!(renderLayerParent.getModel() instanceof HumanoidModel<?> humanoidModel)) {
            return;
        }

        // A single consumer serves both boots, and glint is added when the stack has foil.
        VertexConsumer consumer = ItemRenderer.getArmorFoilBuffer(buffer, RenderType.armorCutoutNoCull(this.texture), stack.hasFoil());

        poseStack.pushPose();
        humanoidModel.leftLeg.translateAndRotate(poseStack);
        this.model.renderLeftBoot(poseStack, consumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        poseStack.popPose();

        // Each leg gets its own push/pop so the left leg's transform does not carry into the right
        // boot.
        poseStack.pushPose();
        humanoidModel.rightLeg.translateAndRotate(poseStack);
        this.model.renderRightBoot(poseStack, consumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        poseStack.popPose();
    }
}
