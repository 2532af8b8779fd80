package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * A light cloak hanging from the shoulders. It has no layer of its own: the single thin panel is
 * built here, and it swings back as the wearer moves, like a vanilla cape.
 */
public class FeatherlightCloakRenderer implements ICurioRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/featherlight_cloak.png");

    private final ModelPart cloak;

    public FeatherlightCloakRenderer() {
        MeshDefinition mesh = new MeshDefinition();
        // The panel hangs down from its top edge, just behind the body's back face (z 2).
        mesh.getRoot().addOrReplaceChild("cloak", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, 0.0F, 0.0F, 10.0F, 16.0F, 1.0F, CubeDeformation.NONE),
                PartPose.offset(0.0F, 0.0F, 2.1F));
        this.cloak = LayerDefinition.create(mesh, 64, 32).bakeRoot().getChild("cloak");
    }

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer, int light, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!slotContext.visible() || !(renderLayerParent.getModel() instanceof HumanoidModel<?> humanoidModel)) {
            return;
        }
        poseStack.pushPose();
        humanoidModel.body.translateAndRotate(poseStack);
        // The cloak lifts with walking speed (up to about 35 degrees) and flutters slightly.
        float swing = Mth.clamp(limbSwingAmount, 0.0F, 1.0F) * 0.6F;
        float flutter = Mth.sin(ageInTicks * 0.15F) * 0.03F;
        this.cloak.xRot = 0.06F + swing + flutter + (humanoidModel.crouching ? 0.35F : 0.0F);
        VertexConsumer vertexConsumer = ItemRenderer.getArmorFoilBuffer(buffer, RenderType.armorCutoutNoCull(TEXTURE), stack.hasFoil());
        this.cloak.render(poseStack, vertexConsumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        poseStack.popPose();
    }
}
