// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.Level;

/** A minecart carrying a monster spawner, which ticks where the cart is. */
public class MinecartSpawner extends AbstractMinecart {
    private final BaseSpawner spawner = new BaseSpawner() {
        @Override
        public void broadcastEvent(Level level, BlockPos pos, int eventId) {
            level.broadcastEntityEvent(MinecartSpawner.this, (byte) eventId);
        }
    };

    public MinecartSpawner(EntityType<? extends MinecartSpawner> type, Level level) {
        super(type, level);
    }

    public BaseSpawner getSpawner() { return spawner; }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof net.minecraft.server.level.ServerLevel serverLevel) spawner.serverTick(serverLevel, blockPosition());
    }
}
