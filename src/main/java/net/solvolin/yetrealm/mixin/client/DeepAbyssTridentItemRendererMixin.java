package net.solvolin.yetrealm.mixin.client;

import net.solvolin.yetrealm.client.DeepAbyssTridentClientExtensions;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The Deep Abyss Trident takes the vanilla trident's held model: where getModel asks whether the stack is the trident,
 * the Deep Abyss Trident answers yes. Its in-hand model is the trident's built-in one, so the held item is drawn by
 * the item's own renderer (DeepAbyssTridentItemRenderer) with the trident's held transforms. Gated by
 * deepAbyssTridentRendererMode.
 */
@Mixin(ItemRenderer.class)
public abstract class DeepAbyssTridentItemRendererMixin {
    @Redirect(method = "getModel(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;I)Lnet/minecraft/client/resources/model/BakedModel;",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;is(Lnet/minecraft/world/item/Item;)Z"), require = 0)
    private boolean yetrealm$heldAsTrident(ItemStack stack, Item item) {
        return DeepAbyssTridentClientExtensions.usesTridentModel(stack, item);
    }
}
