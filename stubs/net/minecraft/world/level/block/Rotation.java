// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;
    public Rotation getRotated(Rotation o) { return values()[(ordinal() + o.ordinal()) % 4]; }
    public Direction rotate(Direction d) {
        if (d.getAxis() == Direction.Axis.Y) return d;
        return switch (this) { case CLOCKWISE_90 -> d.getClockWise(); case CLOCKWISE_180 -> d.getOpposite(); case COUNTERCLOCKWISE_90 -> d.getCounterClockWise(); default -> d; };
    }
    public int rotate(int rotation, int count) { return switch (this) { case CLOCKWISE_90 -> (rotation + count / 4) % count; case CLOCKWISE_180 -> (rotation + count / 2) % count; case COUNTERCLOCKWISE_90 -> (rotation + count * 3 / 4) % count; default -> rotation; }; }
    public static Rotation getRandom(net.minecraft.util.RandomSource r) { return values()[r.nextInt(4)]; }
}
