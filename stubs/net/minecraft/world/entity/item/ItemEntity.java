// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped item stack lying in the level. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay, age;
    private UUID thrower, target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        super(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public void setPickUpDelay(int d) { pickupDelay = d; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setNoPickUpDelay() { pickupDelay = 0; }
    public void setNeverPickUp() { pickupDelay = 32767; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    public void setExtendedLifetime() { age = -6000; }
    public int getAge() { return age; }
    public void setThrower(Entity e) { thrower = e.getUUID(); }
    public void setTarget(UUID u) { target = u; }
    /**
     * Unlike the game's item entity, this tick neither moves the item nor merges nearby stacks.
     * Age also keeps counting from the game's -32768 no-despawn value.
     */
    @Override public void tick() {
        super.tick();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (item.isEmpty() || (++age >= 6000 && !level().isClientSide)) discard();
    }
    /** A player touching the item, once its pickup delay is over, takes what fits in the inventory; an emptied item entity goes. */
    @Override public void playerTouch(net.minecraft.world.entity.player.Player player) {
        if (level().isClientSide || pickupDelay > 0 || (target != null && !target.equals(player.getUUID()))) return;
        int count = item.getCount();
        if (!player.getInventory().add(item)) return;
        player.take(this, count);
        if (item.isEmpty()) { discard(); item.setCount(count); }
    }
    /**
     * Thrower and target are not saved here, unlike the game, which keeps both across a reload.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Age", (short) age); tag.putShort("PickupDelay", (short) pickupDelay);
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getShort("Age"); pickupDelay = tag.getShort("PickupDelay");
        item = tag.contains("Item", 10) ? ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")) : ItemStack.EMPTY;
        if (item.isEmpty()) discard();
    }
}
