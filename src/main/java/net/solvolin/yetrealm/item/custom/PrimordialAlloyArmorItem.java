/*
 * Armor item whose worn texture cycles through numbered animation frames, driven by the wearer's
 * tick counter. Its tooltip adds the shared unbreakable line from ModItems, then a gold translated
 * line, then the inherited text.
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

public class PrimordialAlloyArmorItem extends ArmorItem {
    /**
     * Together with the ticks per frame, this gives one full loop every 32 × 4 = 128 ticks.
     */
    private static final int ANIMATED_ARMOR_FRAMES = 32;
    private static final int ANIMATED_ARMOR_FRAME_TICKS = 4;

    public PrimordialAlloyArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Item.Properties properties) {
        super(material, type, properties);
    }

    @Override
    @Nullable
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, ArmorMaterial.Layer layer, boolean innerModel) {
        // When no entity is passed (null), frame 0 is used, so the texture stays still.
        int frame = 0;

        if (entity != null) {
            // floorMod keeps the index in 0–31. For example, tickCount 130 gives 130 / 4 = 32, and
            // 32 mod 32 = 0, so the loop restarts at the first frame.
            frame = Math.floorMod(entity.tickCount / ANIMATED_ARMOR_FRAME_TICKS, ANIMATED_ARMOR_FRAMES);
        }

        // The inner model maps to layer 2 and the outer model to layer 1. For frame 5 on the outer
        // layer the path ends in layer_1_frame_05.png, and Locale.ROOT keeps the zero-padded
        // digits locale-independent.
        int layerIndex = innerModel ? 2 : 1;
        return ResourceLocation.fromNamespaceAndPath(
                "yetrealm",
                String.format(Locale.ROOT, "textures/models/armor/primordial_alloy_layer_%d_frame_%02d.png", layerIndex, frame)
        );
    }

    // 工具提示与不可破坏
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        ModItems.appendPrimordialAlloyUnbreakableTooltip(tooltipComponents);
        tooltipComponents.add(Component.translatable("item.yetrealm.ancient_metal_armor.tooltip").withStyle(ChatFormatting.GOLD));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
