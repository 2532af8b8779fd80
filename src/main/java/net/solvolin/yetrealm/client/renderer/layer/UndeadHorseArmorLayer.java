package net.solvolin.yetrealm.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.item.AnimalArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;

/**
 * Draws horse armor on zombie and skeleton horses, which vanilla gives no armor layer. The
 * armor itself is put on and taken off in ModGameEvents; this is the rendering half. It follows
 * the vanilla horse armor layer: the armor model is posed like the parent horse model and drawn
 * with the armor item's texture, tinted when the armor is dyed.
 */
public class UndeadHorseArmorLayer extends RenderLayer<AbstractHorse, HorseModel<AbstractHorse>> {
    // Vanilla's default leather colour, used when dyeable armor carries no dye.
    private static final int DEFAULT_LEATHER_COLOR = -6265536;

    private final HorseModel<AbstractHorse> armorModel;

    @SuppressWarnings("unchecked")
    public UndeadHorseArmorLayer(LivingEntityRenderer<?, ?> renderer, EntityModelSet models) {
        // ModBusClientEvents adds this layer only to renderers whose model is a HorseModel.
        super((RenderLayerParent<AbstractHorse, HorseModel<AbstractHorse>>) (RenderLayerParent<?, ?>) renderer);
        this.armorModel = new HorseModel<>(models.bakeLayer(ModelLayers.HORSE_ARMOR));
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractHorse horse, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ItemStack armor = horse.getBodyArmorItem();
        if (!(armor.getItem() instanceof AnimalArmorItem armorItem) || armorItem.getBodyType() != AnimalArmorItem.BodyType.EQUESTRIAN) {
            return;
        }

        // Copies riding/young flags from the horse model, then poses the armor the same way.
        getParentModel().copyPropertiesTo(this.armorModel);
        this.armorModel.prepareMobModel(horse, limbSwing, limbSwingAmount, partialTick);
        this.armorModel.setupAnim(horse, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // The dye colour has no alpha, so it is made opaque.
        int color = armor.is(ItemTags.DYEABLE) ? 0xFF000000 | DyedItemColor.getOrDefault(armor, DEFAULT_LEATHER_COLOR) : -1;
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(armorItem.getTexture()));
        this.armorModel.renderToBuffer(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY, color);
    }
}
