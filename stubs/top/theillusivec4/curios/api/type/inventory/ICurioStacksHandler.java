// Stand-in for Curios API 9 (top.theillusivec4.curios): plain working behaviour, only the members the mod calls.
package top.theillusivec4.curios.api.type.inventory;

import java.util.Collection;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * One slot type of a wearer: its stacks and the modifiers that change its size.
 */
public interface ICurioStacksHandler {
    String getIdentifier();

    IDynamicStackHandler getStacks();

    IDynamicStackHandler getCosmeticStacks();

    int getSlots();

    Collection<AttributeModifier> getModifiers();
}
