package net.solvolin.yetrealm.mixin;

import net.solvolin.yetrealm.util.TrueExperienceCostUtil;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Enchanting-table costs paid in experience points: the button's displayed level and the levels
 * it spends become the points of those top levels (TrueExperienceCostUtil.enchantingTableCost).
 * A player without those points cannot click the button. Gated by trueExperienceMode.
 */
@Mixin(targets = "net.minecraft.world.inventory.EnchantmentMenu")
public abstract class TrueXpEnchantmentMenuMixin {
    @Shadow
    @Final
    public int[] costs;

    /**
     * The displayed level of the clicked button, kept for the enchant callback that runs after it.
     */
    @Unique
    private int yetrealm$displayedLevel;

    @Inject(method = "clickMenuButton", at = @At("HEAD"), cancellable = true, require = 0)
    private void yetrealm$checkPoints(Player player, int id, CallbackInfoReturnable<Boolean> cir) {
        if (id < 0 || id >= this.costs.length) {
            return;
        }
        this.yetrealm$displayedLevel = this.costs[id];
        int spentLevels = id + 1;
        if (!player.getAbilities().instabuild
                && !TrueExperienceCostUtil.hasExperience(player, TrueExperienceCostUtil.enchantingTableCost(this.costs[id], spentLevels))) {
            cir.setReturnValue(false);
        }
    }

    @Redirect(method = {"clickMenuButton", "lambda$clickMenuButton$1"}, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/player/Player;onEnchantmentPerformed(Lnet/minecraft/world/item/ItemStack;I)V"), require = 0)
    private void yetrealm$payInPoints(Player player, ItemStack enchantedItem, int spentLevels) {
        TrueExperienceCostUtil.completeEnchantment(player, enchantedItem, this.yetrealm$displayedLevel, spentLevels);
    }
}
