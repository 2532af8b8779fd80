// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A firework rocket. One fired by a gliding entity stays attached to it and pushes it along its
 * look direction each tick until its lifetime runs out.
 */
public class FireworkRocketEntity extends Projectile {
    private ItemStack stack = ItemStack.EMPTY;
    @Nullable private LivingEntity attachedToEntity;
    private int life;
    private int lifetime = 20;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.FIREWORK_ROCKET, level);
        this.stack = stack.copy();
        setPos(x, y, z);
        // The stack's flight duration is ignored; vanilla multiplies the 10 by one plus that
        // duration.
        this.lifetime = 10 + level.random.nextInt(6) + level.random.nextInt(7);
    }

    public FireworkRocketEntity(Level level, ItemStack stack, LivingEntity shooter) {
        this(level, shooter.getX(), shooter.getY(), shooter.getZ(), stack);
        setOwner(shooter);
        this.attachedToEntity = shooter;
    }

    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}
    public ItemStack getItem() { return stack; }
    @Nullable public LivingEntity getAttachedToEntity() { return attachedToEntity; }
    public int getLifetime() { return lifetime; }

    @Override
    public void tick() {
        super.tick();
        if (attachedToEntity != null) {
            if (attachedToEntity.isFallFlying()) {
                Vec3 look = attachedToEntity.getLookAngle();
                Vec3 motion = attachedToEntity.getDeltaMovement();
                attachedToEntity.setDeltaMovement(motion.add(look.x * 0.1 + (look.x * 1.5 - motion.x) * 0.5,
                        look.y * 0.1 + (look.y * 1.5 - motion.y) * 0.5, look.z * 0.1 + (look.z * 1.5 - motion.z) * 0.5));
            }
            setPos(attachedToEntity.getX(), attachedToEntity.getY(), attachedToEntity.getZ());
        }
        // Expiry only discards the rocket; vanilla explodes it, hurting nearby entities when it
        // carries explosions, and flies unattached rockets, which stay still here.
        if (++life > lifetime) discard();
    }
}
