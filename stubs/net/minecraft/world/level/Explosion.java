// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** One explosion: where, how big, and who caused it. */
public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final java.util.List<BlockPos> toBlow = new java.util.ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    /** The blocks this explosion will destroy; filled by whoever runs the explosion, read and pruned by listeners. */
    public java.util.List<BlockPos> getToBlow() {
        return toBlow;
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public float radius() {
        return radius;
    }

    public boolean isFire() {
        return fire;
    }

    public BlockInteraction getBlockInteraction() {
        return blockInteraction;
    }

    public Level level() {
        return level;
    }

    @Nullable
    public Entity getDirectSourceEntity() {
        return source;
    }

    @Nullable
    public LivingEntity getIndirectSourceEntity() {
        return getIndirectSourceEntityInternal(source);
    }

    @Nullable
    private static LivingEntity getIndirectSourceEntityInternal(@Nullable Entity source) {
        if (source instanceof PrimedTnt tnt) {
            return tnt.getOwner();
        }
        if (source instanceof LivingEntity living) {
            return living;
        }
        if (source instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) {
            return owner;
        }
        return null;
    }

    public static DamageSource getDefaultDamageSource(Level level, @Nullable Entity source) {
        return level.damageSources().explosion(source, getIndirectSourceEntityInternal(source));
    }

    /**
     * Share of sample points spread over the entity's box that have a clear straight line to the
     * centre (no non-air block on the way), from 0 to 1.
     */
    public static float getSeenPercent(Vec3 center, Entity entity) {
        // Samples a fixed 3x3x3 grid of 27 points and, stepping every quarter block, counts a
        // point as blocked by any non-air block other than the one holding the centre; the game
        // instead traces collision shapes with clip over a grid whose spacing depends on the box
        // size.
        AABB box = entity.getBoundingBox();
        int seen = 0;
        int total = 0;
        for (int ix = 0; ix <= 2; ix++) {
            for (int iy = 0; iy <= 2; iy++) {
                for (int iz = 0; iz <= 2; iz++) {
                    Vec3 point = new Vec3(
                            box.minX + (box.maxX - box.minX) * ix / 2.0D,
                            box.minY + (box.maxY - box.minY) * iy / 2.0D,
                            box.minZ + (box.maxZ - box.minZ) * iz / 2.0D);
                    total++;
                    if (isClear(entity.level(), point, center)) {
                        seen++;
                    }
                }
            }
        }
        return total == 0 ? 0.0F : (float) seen / total;
    }

    private static boolean isClear(Level level, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        int steps = Math.max(1, (int) Math.ceil(length / 0.25D));
        BlockPos target = BlockPos.containing(to);
        for (int i = 0; i < steps; i++) {
            BlockPos pos = BlockPos.containing(from.add(delta.scale((double) i / steps)));
            if (!pos.equals(target) && !level.getBlockState(pos).isAir()) {
                return false;
            }
        }
        return true;
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
