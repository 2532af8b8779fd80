// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, "down", Axis.Y, 0, -1, 0),
    UP(1, 0, -1, "up", Axis.Y, 0, 1, 0),
    NORTH(2, 3, 2, "north", Axis.Z, 0, 0, -1),
    SOUTH(3, 2, 0, "south", Axis.Z, 0, 0, 1),
    WEST(4, 5, 1, "west", Axis.X, -1, 0, 0),
    EAST(5, 4, 3, "east", Axis.X, 1, 0, 0);

    private final int data3d, oppositeIndex, data2d, sx, sy, sz;
    private final String name;
    private final Axis axis;

    Direction(int data3d, int opposite, int data2d, String name, Axis axis, int sx, int sy, int sz) {
        this.data3d = data3d; this.oppositeIndex = opposite; this.data2d = data2d; this.name = name; this.axis = axis;
        this.sx = sx; this.sy = sy; this.sz = sz;
    }

    public int get3DDataValue() { return data3d; }
    public int get2DDataValue() { return data2d; }
    public Direction getOpposite() { return values()[oppositeIndex]; }
    public Axis getAxis() { return axis; }
    public AxisDirection getAxisDirection() { return sx + sy + sz > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE; }
    public int getStepX() { return sx; }
    public int getStepY() { return sy; }
    public int getStepZ() { return sz; }
    public Vec3i getNormal() { return new Vec3i(sx, sy, sz); }
    public String getName() { return name; }
    @Override public String getSerializedName() { return name; }
    public float toYRot() { return (data2d & 3) * 90.0F; }

    public Direction getClockWise() {
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this); };
    }
    public Direction getCounterClockWise() {
        return switch (this) { case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH; default -> throw new IllegalStateException("Unable to get CCW facing of " + this); };
    }

    /**
     * Negative values wrap with floorMod, so -1 gives EAST; the game takes the absolute value of
     * the remainder, which gives UP.
     */
    public static Direction from3DDataValue(int v) { return values()[Math.floorMod(v, 6)]; }
    /**
     * Indexes the NORTH, EAST, SOUTH, WEST order of Plane.HORIZONTAL instead of ordering by 2D
     * data value as the game does, so 0 gives NORTH here but SOUTH in the game, and SOUTH.toYRot()
     * of 0 comes back through fromYRot as NORTH.
     */
    public static Direction from2DDataValue(int v) { return Plane.HORIZONTAL.faces[Math.floorMod(v, 4)]; }
    public static Direction fromYRot(double yRot) { return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3); }
    public static Direction byName(String n) { for (Direction d : values()) if (d.name.equals(n)) return d; return null; }
    public static Direction fromAxisAndDirection(Axis a, AxisDirection ad) {
        for (Direction d : values()) if (d.axis == a && d.getAxisDirection() == ad) return d;
        throw new IllegalArgumentException();
    }
    public static Direction getRandom(RandomSource r) { return values()[r.nextInt(6)]; }
    /**
     * Starting from the lowest double, a zero vector picks DOWN, the first value; the game starts
     * from a tiny positive threshold and keeps NORTH in that case.
     */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH; double bd = -Double.MAX_VALUE;
        for (Direction d : values()) { double v = x * d.sx + y * d.sy + z * d.sz; if (v > bd) { bd = v; best = d; } }
        return best;
    }
    public static Stream<Direction> stream() { return Stream.of(values()); }
    /** All six directions, nearest to where the entity looks first. */
    public static Direction[] orderedByNearest(net.minecraft.world.entity.Entity e) {
        net.minecraft.world.phys.Vec3 look = e.getViewVector(1.0F);
        Direction[] out = values().clone();
        java.util.Arrays.sort(out, java.util.Comparator.comparingDouble(d -> -(look.x * d.sx + look.y * d.sy + look.z * d.sz)));
        return out;
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);
        private final int step;
        AxisDirection(int s) { step = s; }
        public int getStep() { return step; }
        public AxisDirection opposite() { return this == POSITIVE ? NEGATIVE : POSITIVE; }
    }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"), Y("y"), Z("z");
        private final String name;
        Axis(String n) { name = n; }
        public String getName() { return name; }
        @Override public String getSerializedName() { return name; }
        public boolean isVertical() { return this == Y; }
        public boolean isHorizontal() { return this != Y; }
        public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
        public Plane getPlane() { return this == Y ? Plane.VERTICAL : Plane.HORIZONTAL; }
        @Override public boolean test(Direction d) { return d != null && d.getAxis() == this; }
        public static Axis getRandom(RandomSource r) { return values()[r.nextInt(3)]; }
        public static Axis byName(String n) { for (Axis a : values()) if (a.name.equals(n)) return a; return null; }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(new Direction[]{NORTH, EAST, SOUTH, WEST}),
        VERTICAL(new Direction[]{UP, DOWN});
        private final Direction[] faces;
        Plane(Direction[] f) { faces = f; }
        public Direction getRandomDirection(RandomSource r) { return faces[r.nextInt(faces.length)]; }
        public Axis getRandomAxis(RandomSource r) { return this == VERTICAL ? Axis.Y : (r.nextBoolean() ? Axis.X : Axis.Z); }
        public List<Direction> shuffledCopy(RandomSource r) {
            java.util.ArrayList<Direction> l = new java.util.ArrayList<>(List.of(faces));
            for (int i = l.size() - 1; i > 0; i--) java.util.Collections.swap(l, i, r.nextInt(i + 1));
            return l;
        }
        @Override public boolean test(Direction d) { return d != null && d.getAxis().getPlane() == this; }
        @Override public Iterator<Direction> iterator() { return List.of(faces).iterator(); }
        public Stream<Direction> stream() { return Stream.of(faces); }
        public int length() { return faces.length; }
    }
}
