/*
 * Renders a body-slot curio: render returns early unless the slot is visible and the parent model
 * is humanoid, moves the pose stack onto the body part's pivot and rotation, then draws the model
 * with the stack's glint. The model field is filled by getModel on the first draw and that same
 * instance is reused afterwards.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.LuckyFlowerNecklaceModel;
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

/**
 * Draws the necklace around the wearer's neck, following the body part.
 */
public class LuckyFlowerNecklaceRenderer implements ICurioRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/lucky_flower_necklace.png");

    /**
     * Null until the first visible humanoid render; only getModel assigns it.
     */
    private LuckyFlowerNecklaceModel<LivingEntity> model;

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer, int light, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // A hidden slot draws nothing; non-humanoid wearers have no body part to hang it on.
        if (!slotContext.visible() || !(renderLayerParent.getModel() instanceof HumanoidModel<?> humanoidModel)) {
            return;
        }
        // The push and pop pair scopes the body transform to this draw, so later curio layers
        // start from the unmoved pose.
        poseStack.pushPose();
        humanoidModel.body.translateAndRotate(poseStack);
        // armorCutoutNoCull drops transparent pixels and keeps back faces, and getArmorFoilBuffer
        // adds the glint only when the stack has foil.
        VertexConsumer vertexConsumer = ItemRenderer.getArmorFoilBuffer(buffer, RenderType.armorCutoutNoCull(TEXTURE), stack.hasFoil());
        // 0xFFFFFFFF is opaque white, so the texture is drawn untinted, and NO_OVERLAY leaves out
        // the hurt flash tint.
        getModel().renderToBuffer(poseStack, vertexConsumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        poseStack.popPose();
    }

    private LuckyFlowerNecklaceModel<LivingEntity> getModel() {
        // Baked on first render, once the layer definitions are loaded, then reused.
        if (model == null) {
            model = new LuckyFlowerNecklaceModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(LuckyFlowerNecklaceModel.LAYER_LOCATION));
        }
        return model;
    }
}
