// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): plain event object, only the members the mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;

/** Posted to ask how many mobs of one kind may spawn together in a natural spawn pack. */
public class SpawnClusterSizeEvent extends LivingEvent {
    private int size;

    public SpawnClusterSizeEvent(Mob entity) {
        super(entity);
        this.size = entity.getMaxSpawnClusterSize();
    }

    @Override
    public Mob getEntity() { return (Mob) super.getEntity(); }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
}
