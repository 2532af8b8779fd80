/*
 * Makes armor whose worn texture is animated. The texture path is rebuilt for each request from
 * the wearer's tick count, picking one of ten frame images per layer. The tooltip adds a
 * primordial-alloy unbreakable line and a gold description before the parent's lines.
 */
package net.solvolin.yetrealm.item.custom;

import java.util.List;
import java.util.Locale;

import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

public class PlasmaArmorItem extends ArmorItem {
    private static final int ANIMATED_ARMOR_FRAMES = 10;
    /**
     * Each frame lasts 2 ticks, so a full cycle of 10 frames takes 20 ticks.
     */
    private static final int ANIMATED_ARMOR_FRAME_TICKS = 2;

    public PlasmaArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(material, type, properties);
    }

    @Nullable
    @Override
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, ArmorMaterial.Layer layer, boolean innerModel) {
        // With a null entity, frame 0 is used.
        int frame = 0;
        if (entity != null) {
            // Example: tickCount 25 gives 25 / 2 = 12, and floorMod(12, 10) = 2. floorMod keeps
            // the result between 0 and 9.
            frame = Math.floorMod(entity.tickCount / ANIMATED_ARMOR_FRAME_TICKS, ANIMATED_ARMOR_FRAMES);
        }

        // Inner-model requests use layer 2; all others use layer 1.
        int layerIndex = innerModel ? 2 : 1;
        return ResourceLocation.fromNamespaceAndPath(
                "yetrealm",
                String.format(Locale.ROOT, "textures/models/armor/plasma_layer_%d_frame_%02d.png", layerIndex, frame)
        );
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        ModItems.appendPrimordialAlloyUnbreakableTooltip(tooltipComponents);
        tooltipComponents.add(Component.translatable("item.yetrealm.ancient_metal_armor.tooltip").withStyle(ChatFormatting.GOLD));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
