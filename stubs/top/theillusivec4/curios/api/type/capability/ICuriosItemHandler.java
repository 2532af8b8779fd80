// Stand-in for Curios API 9 (top.theillusivec4.curios): plain working behaviour, only the members the mod calls.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import com.google.common.collect.Multimap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * A wearer's curio inventory: every slot type, with search and equip helpers.
 */
public interface ICuriosItemHandler {
    LivingEntity getWearer();

    Map<String, ICurioStacksHandler> getCurios();

    Optional<ICurioStacksHandler> getStacksHandler(String identifier);

    int getSlots();

    void setEquippedCurio(String identifier, int index, ItemStack stack);

    Optional<SlotResult> findFirstCurio(Item item);

    Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter);

    List<SlotResult> findCurios(Item... items);

    List<SlotResult> findCurios(Predicate<ItemStack> filter);

    boolean isEquipped(Item item);

    boolean isEquipped(Predicate<ItemStack> filter);

    Multimap<String, AttributeModifier> getModifiers();

    void addPermanentSlotModifier(String identifier, ResourceLocation id, double amount, AttributeModifier.Operation operation);

    void addTransientSlotModifier(String identifier, ResourceLocation id, double amount, AttributeModifier.Operation operation);

    void addPermanentSlotModifiers(Multimap<String, AttributeModifier> modifiers);

    void addTransientSlotModifiers(Multimap<String, AttributeModifier> modifiers);

    void removeSlotModifier(String identifier, ResourceLocation id);

    /**
     * Runs the equip bookkeeping (onEquip / onUnequip and attribute modifiers for changed slots)
     * and then curioTick for every worn curio.
     */
    void tick();
}
