// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A rideable horse-like animal: tamed or not, with a body armour slot. */
public abstract class AbstractHorse extends Animal {
    private boolean tamed;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    public boolean isTamed() { return this.tamed; }
    public void setTamed(boolean tamed) { this.tamed = tamed; }
    public ItemStack getBodyArmorItem() { return this.getItemBySlot(EquipmentSlot.BODY); }
    public void setBodyArmorItem(ItemStack stack) { this.setItemSlot(EquipmentSlot.BODY, stack); }
}
