// Stand-in for Curios API 9 (top.theillusivec4.curios): plain working behaviour, only the members the mod calls.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
