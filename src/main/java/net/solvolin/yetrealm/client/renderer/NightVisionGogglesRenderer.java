package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.client.model.NightVisionGogglesModel;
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
 * Draws goggles on the wearer's head. The no-argument form uses the night vision texture; the
 * abyss diving goggles share the model with their own texture.
 */
public class NightVisionGogglesRenderer implements ICurioRenderer {
    private static final ResourceLocation DEFAULT_TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/night_vision_goggles.png");

    private final ResourceLocation texture;
    private NightVisionGogglesModel<LivingEntity> model;

    public NightVisionGogglesRenderer() {
        this(DEFAULT_TEXTURE);
    }

    public NightVisionGogglesRenderer(ResourceLocation texture) {
        this.texture = texture;
    }

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer, int light, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // A hidden slot draws nothing; non-humanoid wearers have no head part to follow.
        if (!slotContext.visible() || !(renderLayerParent.getModel() instanceof HumanoidModel<?> humanoidModel)) {
            return;
        }
        poseStack.pushPose();
        // The head part carries the look yaw and pitch, so the goggles turn with the head.
        humanoidModel.head.translateAndRotate(poseStack);
        VertexConsumer vertexConsumer = ItemRenderer.getArmorFoilBuffer(buffer, RenderType.armorCutoutNoCull(this.texture), stack.hasFoil());
        getModel().renderToBuffer(poseStack, vertexConsumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        poseStack.popPose();
    }

    private NightVisionGogglesModel<LivingEntity> getModel() {
        // Baked on first render, once the layer definitions are loaded, then reused.
        if (model == null) {
            model = new NightVisionGogglesModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(NightVisionGogglesModel.LAYER_LOCATION));
        }
        return model;
    }
}
