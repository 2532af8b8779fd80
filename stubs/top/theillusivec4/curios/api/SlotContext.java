// Stand-in for Curios API 9 (top.theillusivec4.curios): plain working behaviour, only the members the mod calls.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

/**
 * Where a curio is worn: slot type, wearer, index in that slot type, and whether it is the
 * cosmetic row.
 */
public record SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {
}
