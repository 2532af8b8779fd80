// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A thing in a level: position, motion, box, tags, removal, synced data and basic NBT. move() stops at the blocks in the way and deals fall damage on landing. */
public abstract class Entity extends net.neoforged.neoforge.attachment.AttachmentHolder implements SyncedDataHolder {
    protected static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo, xOld, yOld, zOld;
    public int tickCount;
    public int invulnerableTime;
    public float fallDistance;
    public boolean horizontalCollision, verticalCollision, verticalCollisionBelow, noPhysics, hurtMarked, hasImpulse;
    protected boolean onGround, firstTick = true, wasTouchingWater, isInPowderSnow;
    /**
     * Apart from invulnerable, these are plain fields here, as are airSupply, customName and pose,
     * so clients never hear of them; the game keeps them in synced entity data.
     */
    private boolean invulnerable, silent, noGravity, glowing, invisible, shiftKeyDown, sprinting, customNameVisible;
    private int remainingFireTicks, airSupply = 300, portalCooldown;
    private Component customName;
    private Pose pose = Pose.STANDING;
    private final Set<String> tags = new HashSet<>();
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = Mth.createInsecureUUID(random);
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}

    // --- identity
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public boolean noCulling;
    public boolean blocksBuilding;
    /** Copies position, rotation and saved data from an entity this one replaces (dimension change). */
    public void restoreFrom(Entity entity) {
        CompoundTag tag = entity.saveWithoutId(new CompoundTag());
        tag.remove("Dimension");
        this.load(tag);
        this.portalCooldown = entity.portalCooldown;
    }
    /** Client reaction to an event id the server broadcast for this entity. */
    public void handleEntityEvent(byte id) {}
    public net.minecraft.world.item.ItemStack getPickResult() { return null; }
    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }
    /** NeoForge: true when this entity has extra hitbox parts. */
    public boolean isMultipartEntity() { return false; }
    /** NeoForge: the extra hitbox parts, or null. */
    public net.neoforged.neoforge.entity.PartEntity<?>[] getParts() { return null; }
    public void recreateFromPacket(net.minecraft.network.protocol.game.ClientboundAddEntityPacket packet) {
        setId(packet.getId());
        setUUID(packet.getUUID());
        moveTo(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot());
    }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean isPassengerOfSameVehicle(Entity other) { return getRootVehicle() == other.getRootVehicle() && getVehicle() != null; }
    /**
     * Fall bookkeeping after each move (Entity.move calls it): falling adds to the fall distance; landing hands it to
     * the landed-on block's fallOn (by default causeFallDamage, the fall damage), then resets it.
     */
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            if (fallDistance > 0.0F) state.getBlock().fallOn(level, state, pos, this, fallDistance);
            resetFallDistance();
        } else if (y < 0.0) {
            fallDistance -= (float) y;
        }
    }
    protected void playStepSound(BlockPos pos, BlockState state) {}
    /** True for this entity itself (multipart pieces also answer for their parent). */
    public boolean is(Entity entity) { return this == entity; }
    public boolean isPushedByFluid() { return true; }
    /** Client: whether the entity is drawn seen from this camera position. */
    public boolean shouldRender(double x, double y, double z) {
        return shouldRenderAtSqrDistance(distanceToSqr(x, y, z));
    }
    /** Client: whether the entity is drawn at this squared camera distance. */
    public boolean shouldRenderAtSqrDistance(double distance) {
        double size = getBoundingBox().getSize();
        if (Double.isNaN(size)) size = 1.0;
        // Lacks the game's view scale, the entity distance setting that also multiplies this 64.
        size *= 64.0;
        return distance < size * size;
    }
    /** Drops a stack as an item entity at this entity's feet (plus yOffset); null for an empty stack. */
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack) { return spawnAtLocation(stack, 0.0F); }
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level().isClientSide) return null;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        if (capturedDrops != null) capturedDrops.add(item); else level().addFreshEntity(item);
        return item;
    }
    private java.util.Collection<net.minecraft.world.entity.item.ItemEntity> capturedDrops;
    /** NeoForge: while a list is set, spawnAtLocation adds its items to it instead of the level; returns the list set before. */
    public java.util.Collection<net.minecraft.world.entity.item.ItemEntity> captureDrops(java.util.Collection<net.minecraft.world.entity.item.ItemEntity> drops) {
        java.util.Collection<net.minecraft.world.entity.item.ItemEntity> old = capturedDrops; capturedDrops = drops; return old;
    }
    /** A player's client starts tracking this entity. */
    public void startSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {}
    /** A player's client stops tracking this entity. */
    public void stopSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {}
    /** Called when a player's box touches this entity. */
    public void playerTouch(net.minecraft.world.entity.player.Player player) {}
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public SynchedEntityData getEntityData() { return entityData; }
    public RandomSource getRandom() { return random; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public net.minecraft.core.RegistryAccess registryAccess() { return level.registryAccess(); }

    // --- position and motion
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getX(double scale) { return position.x + getBbWidth() * scale; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getZ(double scale) { return position.z + getBbWidth() * scale; }
    public double getRandomX(double scale) { return getX((2.0 * random.nextDouble() - 1.0) * scale); }
    public double getRandomY() { return getY(random.nextDouble()); }
    public double getRandomZ(double scale) { return getZ((2.0 * random.nextDouble() - 1.0) * scale); }
    public int getBlockX() { return blockPosition.getX(); }
    public int getBlockY() { return blockPosition.getY(); }
    public int getBlockZ() { return blockPosition.getZ(); }
    public BlockPos blockPosition() { return blockPosition; }
    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }
    public BlockPos getBlockPosBelowThatAffectsMyMovement() { return BlockPos.containing(position.x, position.y - 0.5, position.z); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition); }
    public BlockState getInBlockState() { return level.getBlockState(blockPosition); }
    public BlockState getBlockStateOn() { return level.getBlockState(getOnPos()); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public float getEyeHeight(Pose pose) { return getDimensions(pose).eyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    /**
     * Ignores the partial tick; the game blends from the previous tick's position.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    public Vec3 getPosition(float partialTick) { return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ())); }
    public Vec3 getBoundingBoxCenter() { return bb.getCenter(); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = makeBoundingBox();
    }
    public void setPos(Vec3 p) { setPos(p.x, p.y, p.z); }
    public void setPosRaw(double x, double y, double z) { position = new Vec3(x, y, z); blockPosition = BlockPos.containing(x, y, z); }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z); xo = xOld = x; yo = yOld = y; zo = zOld = z;
        setYRot(yRot); setXRot(xRot); yRotO = yRot; xRotO = xRot;
    }
    public void moveTo(Vec3 p) { moveTo(p.x, p.y, p.z); }
    public void moveTo(BlockPos p, float yRot, float xRot) { moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, yRot, xRot); }
    public void absMoveTo(double x, double y, double z, float yRot, float xRot) { moveTo(x, y, z, yRot, xRot); }
    public void absMoveTo(double x, double y, double z) { moveTo(x, y, z); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }
    /**
     * Always moves and returns true here; the game's version drops the target to the first solid
     * floor below and fails, staying put, when there is none or the spot is blocked or holds
     * liquid.
     */
    public boolean randomTeleport(double x, double y, double z, boolean particles) { teleportTo(x, y, z); return true; }
    public void setOldPosAndRot() { xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ(); yRotO = yRot; xRotO = xRot; }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void addDeltaMovement(Vec3 v) { deltaMovement = deltaMovement.add(v); }
    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); hasImpulse = true; }
    public void push(Vec3 v) { push(v.x, v.y, v.z); }
    /**
     * Pushes both apart whatever their state; the game skips passengers of one vehicle and
     * entities with no physics, and pushes only a side that is pushable and carries no passenger.
     */
    public void push(Entity other) {
        double dx = other.getX() - getX(), dz = other.getZ() - getZ(), d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d >= 0.01) { d = Math.sqrt(d); dx /= d; dz /= d; double f = Math.min(1.0, 1.0 / d) * 0.05; push(-dx * f, 0, -dz * f); other.push(dx * f, 0, dz * f); }
    }
    /**
     * As the game's Entity.move: with no physics the entity just moves by the delta; else the delta is clipped against
     * the collision boxes of the blocks around (collide), the entity moves by what is left, and the move sets
     * horizontalCollision, verticalCollision and onGround (a downward move stopped by a block). checkFallDamage then
     * adds a fall to the fall distance, or on landing hands it to the landed-on block's fallOn (which deals it through
     * causeFallDamage); a motion component a block stopped is zeroed, and the block stood on is stepped on.
     */
    public void move(MoverType type, Vec3 delta) {
        if (noPhysics || level == null) {
            setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
            return;
        }
        Vec3 moved = collide(delta);
        double length = moved.lengthSqr();
        if (length > 1.0E-7) {
            // A fall of a block or more in one tick through water ends the fall (ClipContext.Block.FALLDAMAGE_RESETTING).
            if (fallDistance != 0.0F && length >= 1.0) {
                net.minecraft.world.phys.BlockHitResult hit = level.clip(new net.minecraft.world.level.ClipContext(position(), position().add(moved),
                        net.minecraft.world.level.ClipContext.Block.FALLDAMAGE_RESETTING, net.minecraft.world.level.ClipContext.Fluid.WATER, this));
                if (hit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) resetFallDistance();
            }
            setPos(getX() + moved.x, getY() + moved.y, getZ() + moved.z);
        }
        boolean stoppedX = !Mth.equal(delta.x, moved.x), stoppedZ = !Mth.equal(delta.z, moved.z);
        horizontalCollision = stoppedX || stoppedZ;
        verticalCollision = delta.y != moved.y;
        verticalCollisionBelow = verticalCollision && delta.y < 0.0;
        onGround = verticalCollisionBelow;
        BlockPos onPos = getOnPos();
        BlockState on = level.getBlockState(onPos);
        checkFallDamage(moved.y, onGround, on, onPos);
        if (isRemoved()) return;
        if (horizontalCollision) { Vec3 v = getDeltaMovement(); setDeltaMovement(stoppedX ? 0.0 : v.x, v.y, stoppedZ ? 0.0 : v.z); }
        // Block.updateEntityAfterFallOn: a block above or below stops the vertical motion.
        if (verticalCollision) setDeltaMovement(getDeltaMovement().multiply(1.0, 0.0, 1.0));
        if (onGround) on.getBlock().stepOn(level, onPos, on, this);
    }
    /**
     * The game's Entity.collide without step-up or entity collisions: the delta clipped against the collision boxes of
     * the blocks the box sweeps (BlockState.getCollisionShape, read in loaded chunks only), first along Y, then along the
     * horizontal axis the delta moves less on, then the other; a block the box already overlaps stops nothing.
     */
    protected Vec3 collide(Vec3 delta) {
        if (delta.lengthSqr() == 0.0) return delta;
        AABB box = getBoundingBox();
        List<AABB> blocks = blockCollisions(box.expandTowards(delta));
        if (blocks.isEmpty()) return delta;
        double dx = delta.x, dy = delta.y, dz = delta.z;
        if (dy != 0.0) { dy = collideAlong(Direction.Axis.Y, box, blocks, dy); if (dy != 0.0) box = box.move(0.0, dy, 0.0); }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0.0) { dz = collideAlong(Direction.Axis.Z, box, blocks, dz); if (dz != 0.0) box = box.move(0.0, 0.0, dz); }
        if (dx != 0.0) { dx = collideAlong(Direction.Axis.X, box, blocks, dx); if (!zFirst && dx != 0.0) box = box.move(dx, 0.0, 0.0); }
        if (!zFirst && dz != 0.0) dz = collideAlong(Direction.Axis.Z, box, blocks, dz);
        return new Vec3(dx, dy, dz);
    }
    /** The collision boxes, in level coordinates, of the blocks in loaded chunks that touch the area (a layer lower too, for shapes taller than a block). */
    private List<AABB> blockCollisions(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        int minX = Mth.floor(area.minX - 1.0E-7), maxX = Mth.floor(area.maxX + 1.0E-7);
        int minY = Mth.floor(area.minY - 1.0E-7) - 1, maxY = Mth.floor(area.maxY + 1.0E-7);
        int minZ = Mth.floor(area.minZ - 1.0E-7), maxZ = Mth.floor(area.maxZ + 1.0E-7);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                pos.set(x, 0, z);
                if (!level.hasChunksAt(pos, pos)) continue;
                for (int y = minY; y <= maxY; y++) {
                    pos.set(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) continue;
                    for (AABB shape : state.getCollisionShape(level, pos).toAabbs()) {
                        AABB placed = shape.move(x, y, z);
                        if (placed.intersects(area)) boxes.add(placed);
                    }
                }
            }
        }
        return boxes;
    }
    /** Shapes.collide: how far the box may go along the axis, up to the offset, before a box ahead of it that it overlaps across stops it. */
    private static double collideAlong(Direction.Axis axis, AABB box, List<AABB> blocks, double offset) {
        for (AABB block : blocks) {
            if (Math.abs(offset) < 1.0E-7) return 0.0;
            boolean across = true;
            for (Direction.Axis other : Direction.Axis.values()) {
                if (other != axis && !(box.min(other) + 1.0E-7 < block.max(other) && box.max(other) - 1.0E-7 > block.min(other))) across = false;
            }
            if (!across) continue;
            if (offset > 0.0) {
                double gap = block.min(axis) - box.max(axis);
                if (gap >= -1.0E-7) offset = Math.min(offset, gap);
            } else {
                double gap = block.max(axis) - box.min(axis);
                if (gap <= 1.0E-7) offset = Math.max(offset, gap);
            }
        }
        return offset;
    }
    public void moveRelative(float amount, Vec3 input) {
        double l = input.lengthSqr(); if (l < 1.0E-7) return;
        Vec3 v = (l > 1 ? input.normalize() : input).scale(amount);
        float s = Mth.sin(getYRot() * Mth.DEG_TO_RAD), c = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
        setDeltaMovement(getDeltaMovement().add(v.x * c - v.z * s, v.y, v.z * c + v.x * s));
    }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean b) { onGround = b; }
    public void resetFallDistance() { fallDistance = 0; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean b) { noGravity = b; }
    protected double getDefaultGravity() { return 0.0; }
    public double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    // --- rotation
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float v) { if (Float.isFinite(v)) yRot = v; }
    public void setXRot(float v) { if (Float.isFinite(v)) xRot = Math.max(-90.0F, Math.min(90.0F, v % 360.0F)); }
    /**
     * Gives the body yaw; the game's base Entity returns 0 and leaves head yaw to LivingEntity.
     */
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float v) {}
    public void setYBodyRot(float v) {}
    /**
     * Both view angles ignore the partial tick; the game blends from the previous tick's angles
     * below a partial tick of 1.
     */
    public float getViewYRot(float partialTick) { return getYRot(); }
    public float getViewXRot(float partialTick) { return getXRot(); }
    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick)); }
    public Vec3 getForward() { return Vec3.directionFromRotation(getXRot(), getYRot()); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float f = xRot * Mth.DEG_TO_RAD, g = -yRot * Mth.DEG_TO_RAD;
        float h = Mth.cos(g), i = Mth.sin(g), j = Mth.cos(f), k = Mth.sin(f);
        return new Vec3(i * j, -k, h * j);
    }
    public Direction getDirection() { return Direction.fromYRot(getYRot()); }
    public Direction getMotionDirection() { return getDirection(); }

    // --- size
    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB box) { bb = box; }
    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(position); }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public void refreshDimensions() { dimensions = getDimensions(pose); bb = makeBoundingBox(); }
    public Pose getPose() { return pose; }
    public void setPose(Pose p) { pose = p; }
    public boolean hasPose(Pose p) { return pose == p; }


    // --- distance
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public boolean closerThan(Entity e, double d) { return distanceToSqr(e) < d * d; }

    // --- life cycle
    public void tick() { baseTick(); }
    /**
     * Lava, freezing and portal travel are left out of this tick, which the game's baseTick also
     * handles.
     */
    public void baseTick() {
        xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ(); yRotO = yRot; xRotO = xRot;
        updateInWaterStateAndDoWaterCurrentPushing();
        if (remainingFireTicks > 0) { if (fireImmune()) remainingFireTicks = Math.max(0, remainingFireTicks - 4); else { if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0F); remainingFireTicks--; } }
        if (portalCooldown > 0) portalCooldown--;
        if (getY() < level.getMinBuildHeight() - 64) onBelowWorld();
        firstTick = false;
        tickCount++;
    }
    /** In water when the block at the feet holds water (a water block or a waterlogged one); water ends a fall. */
    void updateInWaterStateAndDoWaterCurrentPushing() {
        if (level == null) return;
        // One block at the feet decides and nothing pushes; the game tests the whole box, applies
        // the current's push and also puts out fire in water.
        wasTouchingWater = level.getFluidState(BlockPos.containing(getX(), getY() + 0.1D, getZ())).is(net.minecraft.tags.FluidTags.WATER);
        if (wasTouchingWater) resetFallDistance();
    }
    /** A square 0.8 of the width wide at eye height touches a suffocating block (never with no physics). */
    public boolean isInWall() {
        if (noPhysics || level == null) return false;
        double r = getBbWidth() * 0.4D; int y = Mth.floor(getEyeY());
        // Any suffocating block in a covered cell counts; the game also needs its collision shape
        // to overlap the square.
        for (BlockPos p : BlockPos.betweenClosed(Mth.floor(getX() - r), y, Mth.floor(getZ() - r), Mth.floor(getX() + r), y, Mth.floor(getZ() + r))) if (level.getBlockState(p).isSuffocating(level, p)) return true;
        return false;
    }
    protected void onBelowWorld() { discard(); }
    /**
     * Riders and vehicle stay attached; the game dismounts passengers on removal and, for a
     * destroying reason, this entity from its vehicle.
     */
    public void remove(RemovalReason reason) { if (removalReason == null) removalReason = reason; if (level != null) level.onEntityRemoved(this); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public void onClientRemoval() {}
    /**
     * Overwrites any earlier reason; the game keeps the first.
     */
    public void setRemoved(RemovalReason reason) { removalReason = reason; }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public boolean isAlive() { return !isRemoved(); }
    public void onAddedToLevel() {}
    public void onRemovedFromLevel() {}
    /**
     * Riding is ignored; the game also refuses a passenger and a vehicle carrying exactly one
     * player.
     */
    public boolean shouldBeSaved() { return removalReason == null || !removalReason.shouldSave() ? removalReason == null : true; }

    // --- damage and state flags
    public boolean hurt(DamageSource source, float amount) { if (isInvulnerableTo(source)) return false; markHurt(); return false; }
    protected void markHurt() { hurtMarked = true; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean b) { invulnerable = b; }
    public boolean isInvulnerableTo(DamageSource source) {
        // The game also spares entity types tagged fall_damage_immune from fall damage.
        return isRemoved() || (invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY) && !source.isCreativePlayer())
                || (source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE) && fireImmune());
    }
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int t) { remainingFireTicks = t; }
    public void igniteForSeconds(float s) { igniteForTicks(Mth.floor(s * 20.0F)); }
    public void igniteForTicks(int t) { if (remainingFireTicks < t) remainingFireTicks = t; }
    public void clearFire() { remainingFireTicks = 0; }
    public int getTicksFrozen() { return 0; }
    public boolean isFreezing() { return isInPowderSnow; }
    /**
     * Ignored, and getTicksFrozen gives 0, so isFullyFrozen is never true here; the game keeps
     * frozen ticks in synced data.
     */
    public void setTicksFrozen(int t) {}
    public int getTicksRequiredToFreeze() { return 140; }
    public boolean isFullyFrozen() { return getTicksFrozen() >= getTicksRequiredToFreeze(); }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int a) { airSupply = a; }
    public int getMaxAirSupply() { return 300; }
    public boolean isInWater() { return wasTouchingWater; }
    /**
     * Same as isInWater here; the game also needs the eyes in water, and counts rain and bubble
     * columns in the next three.
     */
    public boolean isUnderWater() { return wasTouchingWater; }
    public boolean isInWaterOrRain() { return wasTouchingWater; }
    public boolean isInWaterOrBubble() { return wasTouchingWater; }
    public boolean isInWaterRainOrBubble() { return wasTouchingWater; }
    public boolean isInLava() { return false; }
    /** NeoForge: whether the entity is in any fluid. */
    public boolean isInFluidType() { return wasTouchingWater || isInLava(); }
    public boolean isSwimming() { return false; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean b) { shiftKeyDown = b; }
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSteppingCarefully() { return shiftKeyDown; }
    public boolean isDiscrete() { return shiftKeyDown; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean b) { sprinting = b; }
    public boolean isSpectator() { return false; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean b) { invisible = b; }
    /**
     * The player is ignored; in the game spectators and teammates allowed to see invisible friends
     * still see it.
     */
    public boolean isInvisibleTo(net.minecraft.world.entity.player.Player p) { return isInvisible(); }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean b) { silent = b; }
    public boolean hasGlowingTag() { return glowing; }
    public void setGlowingTag(boolean b) { glowing = b; }
    public boolean isCurrentlyGlowing() { return glowing; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean isAttackable() { return true; }
    public boolean canBeCollidedWith() { return false; }
    public boolean isEffectiveAi() { return !level.isClientSide; }
    public boolean canChangeDimensions(Level from, Level to) { return true; }
    public int getPortalCooldown() { return portalCooldown; }
    public void setPortalCooldown(int t) { portalCooldown = t; }
    public void setPortalCooldown() { portalCooldown = 300; }
    public boolean isOnPortalCooldown() { return portalCooldown > 0; }
    /**
     * Always false here; the game says true for members of the same team.
     */
    public boolean isAlliedTo(Entity other) { return false; }
    public boolean shouldShowName() { return customNameVisible && customName != null; }
    public boolean isControlledByLocalInstance() { return false; }
    public boolean dampensVibrations() { return false; }
    /**
     * Passes nothing on; the game's base Entity hands the fall to each passenger.
     */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }
    public boolean ignoreExplosion(net.minecraft.world.level.Explosion explosion) { return false; }
    public void onExplosionHit(Entity source) {}
    public java.util.stream.Stream<Entity> getSelfAndPassengers() { return java.util.stream.Stream.concat(java.util.stream.Stream.of(this), passengers.stream().flatMap(Entity::getSelfAndPassengers)); }
    /** Moves this entity (and its passengers) into the transition's level and position; null when it cannot change dimension. */
    public Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        if (removalReason != null || !canChangeDimensions(level, transition.newLevel())) return null;
        List<Entity> riders = new ArrayList<>(passengers);
        ejectPassengers();
        moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        // Moves this same object; the game creates a fresh entity in the new level, copies state
        // into it with restoreFrom, removes this one and returns the new one.
        if (transition.newLevel() != level) { level.onEntityRemoved(this); setLevel(transition.newLevel()); transition.newLevel().addFreshEntity(this); }
        setDeltaMovement(transition.speed());
        for (Entity rider : riders) { Entity moved = rider.changeDimension(transition); if (moved != null) moved.startRiding(this, true); }
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    // --- tags and names
    public Set<String> getTags() { return tags; }
    public boolean addTag(String t) { return tags.size() < 1024 && tags.add(t); }
    public boolean removeTag(String t) { return tags.remove(t); }
    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component c) { customName = c; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomNameVisible(boolean b) { customNameVisible = b; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public String getScoreboardName() { return getStringUUID(); }
    public void sendSystemMessage(Component c) {}

    // --- riding
    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public List<Entity> getPassengers() { return passengers; }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public Entity getControllingPassenger() { return null; }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public Entity getRootVehicle() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    public boolean startRiding(Entity e) { return startRiding(e, false); }
    /**
     * Only refuses while already riding; the game dismounts from the current vehicle first,
     * refuses loops through the vehicle chain and, unless forced, asks canRide and
     * canAddPassenger.
     */
    public boolean startRiding(Entity e, boolean force) { if (e == this || vehicle != null) return false; vehicle = e; e.passengers.add(this); return true; }
    public void stopRiding() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }
    public void removeVehicle() { stopRiding(); }
    public void ejectPassengers() { for (Entity p : new ArrayList<>(passengers)) p.stopRiding(); }

    // --- sound
    public void playSound(SoundEvent sound) { playSound(sound, 1.0F, 1.0F); }
    public void playSound(SoundEvent sound, float volume, float pitch) { if (!silent) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch); }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    // --- NBT (NeoForge persistent data included)
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag(); pos.add(net.minecraft.nbt.DoubleTag.valueOf(getX())); pos.add(net.minecraft.nbt.DoubleTag.valueOf(getY())); pos.add(net.minecraft.nbt.DoubleTag.valueOf(getZ()));
        tag.put("Pos", pos);
        ListTag motion = new ListTag(); motion.add(net.minecraft.nbt.DoubleTag.valueOf(deltaMovement.x)); motion.add(net.minecraft.nbt.DoubleTag.valueOf(deltaMovement.y)); motion.add(net.minecraft.nbt.DoubleTag.valueOf(deltaMovement.z));
        tag.put("Motion", motion);
        // Yaw and Pitch are this stub's keys; the game stores both angles in a two-float Rotation
        // list, so its tags load no rotation here.
        tag.putFloat("Yaw", yRot); tag.putFloat("Pitch", xRot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (customName != null) tag.putString("CustomName", Component.Serializer.toJson(customName, null));
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (glowing) tag.putBoolean("Glowing", true);
        if (!tags.isEmpty()) { ListTag t = new ListTag(); for (String s : tags) t.add(StringTag.valueOf(s)); tag.put("Tags", t); }
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        CompoundTag attachments = level == null ? null : serializeAttachments(registryAccess());
        if (attachments != null) tag.put(ATTACHMENTS_NBT_KEY, attachments);
        // No PortalCooldown, CustomNameVisible or Passengers entries are written, though the
        // game's saveWithoutId writes them.
        addAdditionalSaveData(tag);
        return tag;
    }
    /**
     * Any removal reason blocks saving; the game still saves an entity unloaded to its chunk,
     * whose reason asks to be saved.
     */
    public boolean save(CompoundTag tag) { if (isPassenger() || removalReason != null) return false; return saveAsPassenger(tag); }
    public boolean saveAsPassenger(CompoundTag tag) { String id = getEncodeId(); if (id == null) return false; tag.putString("id", id); saveWithoutId(tag); return true; }
    protected final String getEncodeId() { net.minecraft.resources.ResourceLocation k = EntityType.getKey(type); return type.canSerialize() && k != null ? k.toString() : null; }
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6), motion = tag.getList("Motion", 6);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        // Motion is taken as stored; the game zeroes any component above 10 in size and throws on
        // a position or rotation that is not finite.
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ();
        setYRot(tag.getFloat("Yaw")); setXRot(tag.getFloat("Pitch")); yRotO = yRot; xRotO = xRot;
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) airSupply = tag.getShort("Air");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("CustomName", 8)) customName = Component.Serializer.fromJson(tag.getString("CustomName"), null);
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        glowing = tag.getBoolean("Glowing");
        tags.clear();
        if (tag.contains("Tags", 9)) { ListTag t = tag.getList("Tags", 8); for (int i = 0; i < t.size(); i++) tags.add(t.getString(i)); }
        if (tag.contains("NeoForgeData", 10)) persistentData = tag.getCompound("NeoForgeData").copy();
        if (tag.contains(ATTACHMENTS_NBT_KEY, 10) && level != null) deserializeAttachments(registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
        readAdditionalSaveData(tag);
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
