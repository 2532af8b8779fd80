// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;

/** The overridable behaviour of a block, and its build-time Properties. */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;
    protected final float explosionResistance;
    protected final boolean isRandomlyTicking;
    protected final SoundType soundType;
    protected final float friction, speedFactor, jumpFactor;

    public BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.explosionResistance = properties.explosionResistance;
        this.isRandomlyTicking = properties.isRandomlyTicking;
        this.soundType = properties.soundType;
        this.friction = properties.friction; this.speedFactor = properties.speedFactor; this.jumpFactor = properties.jumpFactor;
    }

    public Properties properties() { return properties; }
    /** The block's loot table: <namespace>:blocks/<path>, or the empty table for blocks made with noLootTable(). */
    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> getLootTable() {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(asBlock());
        if (properties.noLootTableValue() || id == null) return net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE, net.minecraft.resources.ResourceLocation.withDefaultNamespace("empty"));
        return net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE, id.withPrefix("blocks/"));
    }
    protected abstract com.mojang.serialization.MapCodec<? extends Block> codec();
    protected abstract Block asBlock();

    // --- overridable behaviour (defaults as a plain solid block)
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {}
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {}
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { tick(state, level, pos, random); }
    protected boolean isRandomlyTicking(BlockState state) { return isRandomlyTicking; }
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.PASS; }
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION; }
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {}
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {}
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) { return state; }
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean isMoving) {}
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }
    protected boolean canBeReplaced(BlockState state, net.minecraft.world.item.context.BlockPlaceContext ctx) { return state.canBeReplaced(); }
    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }
    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }
    /**
     * This uses the held item's raw speed, so efficiency, haste, mining fatigue, being under water
     * or being off the ground never change the result here, as they do through the player's
     * destroy speed in the game. For example, destroy time 1.5 and item speed 1 with no tool
     * needed gives 1 / 1.5 / 30 ≈ 0.022 progress per tick.
     */
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float speed = state.getDestroySpeed(level, pos);
        if (speed == -1.0F) return 0.0F;
        int f = !state.requiresCorrectToolForDrops() || player.getMainHandItem().isCorrectToolForDrops(state) ? 30 : 100;
        return player.getMainHandItem().getDestroySpeed(state) / speed / f;
    }
    protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropXp) {}
    protected boolean isSignalSource(BlockState state) { return false; }
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return 0; }
    protected boolean hasAnalogOutputSignal(BlockState state) { return false; }
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) { return 0; }
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) { return false; }
    protected long getSeed(BlockState state, BlockPos pos) { return net.minecraft.util.Mth.getSeed(pos.getX(), pos.getY(), pos.getZ()); }
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) { return !state.canOcclude() && state.getFluidState().isEmpty(); }
    /**
     * Here any occluding block blocks 15 and any other blocks 0. In the game, a block that is not
     * solid-render but does not let skylight through blocks 1, and a solid-render block blocks the
     * level's maximum light level.
     */
    protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) { return state.canOcclude() ? 15 : 0; }
    /**
     * The path type is ignored here. The game tests for a collision shape that is not a full block
     * on land and in air, and for water fluid in water.
     */
    protected boolean isPathfindable(BlockState state, net.minecraft.world.level.pathfinder.PathComputationType type) { return !state.blocksMotion(); }
    /** The drops its loot table rolls for this state, with the given parameters (origin, tool ...). */
    protected java.util.List<ItemStack> getDrops(BlockState state, net.minecraft.world.level.storage.loot.LootParams.Builder params) {
        net.minecraft.world.level.storage.loot.LootParams lootParams = params.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_STATE, state)
                .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.BLOCK);
        return lootParams.getLevel().getServer().reloadableRegistries().getLootTable(getLootTable()).getRandomItems(lootParams);
    }
    /** A block an explosion breaks drops what its table rolls (with the radius when drops decay), then is removed. */
    protected void onExplosionHit(BlockState state, Level level, BlockPos pos, net.minecraft.world.level.Explosion explosion, java.util.function.BiConsumer<ItemStack, BlockPos> dropConsumer) {
        // Unlike the game, a TRIGGER_BLOCK explosion also drops and removes the block here.
        // spawnAfterBreak is also never called, so blocks that spawn extra things on break do
        // nothing when blown up.
        if (state.isAir()) return;
        if (level instanceof ServerLevel sl && asBlock().dropFromExplosion(explosion)) {
            net.minecraft.world.level.storage.loot.LootParams.Builder params = new net.minecraft.world.level.storage.loot.LootParams.Builder(sl)
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, net.minecraft.world.phys.Vec3.atCenterOf(pos))
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.TOOL, ItemStack.EMPTY)
                    .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_ENTITY, state.hasBlockEntity() ? level.getBlockEntity(pos) : null)
                    .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, explosion.getDirectSourceEntity());
            if (explosion.getBlockInteraction() == net.minecraft.world.level.Explosion.BlockInteraction.DESTROY_WITH_DECAY)
                params.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.EXPLOSION_RADIUS, explosion.radius());
            for (ItemStack drop : state.getDrops(params)) dropConsumer.accept(drop, pos);
        }
        level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3); asBlock().wasExploded(level, pos, explosion);
    }

    /** Build-time settings of a block. */
    public static class Properties {
        Function<BlockState, MapColor> mapColor = s -> MapColor.NONE;
        boolean hasCollision = true;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float explosionResistance, destroyTime;
        boolean requiresCorrectToolForDrops, isRandomlyTicking;
        float friction = 0.6F, speedFactor = 1.0F, jumpFactor = 1.0F;
        boolean canOcclude = true, isAir, ignitedByLava, liquid, forceSolidOff, forceSolidOn, replaceable, dynamicShape, noLootTable;
        PushReaction pushReaction = PushReaction.NORMAL;
        /**
         * Without an isRedstoneConductor(...) call, a block conducts here whenever its state
         * isSolid(), while the game's default tests whether the collision shape is a full block.
         */
        StatePredicate isRedstoneConductor = (s, l, p) -> s.isSolid();
        OffsetType offsetType = OffsetType.NONE;

        private Properties() {}
        public static Properties of() { return new Properties(); }
        public static Properties ofFullCopy(BlockBehaviour b) { return b.properties.copy(); }
        public static Properties ofLegacyCopy(BlockBehaviour b) { return b.properties.copy(); }
        /**
         * noLootTable is not copied, so ofFullCopy of a noLootTable() block gives one that looks
         * up blocks/<path> by its own id, while the game's full copy keeps the source block's
         * drops.
         */
        private Properties copy() {
            Properties p = new Properties();
            p.mapColor = mapColor; p.hasCollision = hasCollision; p.soundType = soundType; p.lightEmission = lightEmission;
            p.explosionResistance = explosionResistance; p.destroyTime = destroyTime; p.requiresCorrectToolForDrops = requiresCorrectToolForDrops;
            p.isRandomlyTicking = isRandomlyTicking; p.friction = friction; p.speedFactor = speedFactor; p.jumpFactor = jumpFactor; p.canOcclude = canOcclude;
            p.isAir = isAir; p.ignitedByLava = ignitedByLava; p.liquid = liquid; p.forceSolidOff = forceSolidOff; p.forceSolidOn = forceSolidOn;
            p.replaceable = replaceable; p.dynamicShape = dynamicShape; p.pushReaction = pushReaction; p.isRedstoneConductor = isRedstoneConductor; p.offsetType = offsetType;
            return p;
        }
        public Properties mapColor(MapColor c) { mapColor = s -> c; return this; }
        /**
         * The dye colour is ignored and the map colour keeps its previous value (MapColor.NONE
         * unless set), while the game sets it to the dye's map colour.
         */
        public Properties mapColor(DyeColor c) { return this; }
        public Properties mapColor(Function<BlockState, MapColor> f) { mapColor = f; return this; }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties friction(float f) { friction = f; return this; }
        public Properties speedFactor(float f) { speedFactor = f; return this; }
        public Properties jumpFactor(float f) { jumpFactor = f; return this; }
        public Properties sound(SoundType s) { soundType = s; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties strength(float destroy, float resist) { destroyTime = destroy; explosionResistance = Math.max(0.0F, resist); return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties instabreak() { return strength(0.0F); }
        public Properties destroyTime(float f) { destroyTime = f; return this; }
        public Properties explosionResistance(float f) { explosionResistance = Math.max(0.0F, f); return this; }
        public Properties randomTicks() { isRandomlyTicking = true; return this; }
        public Properties dynamicShape() { dynamicShape = true; return this; }
        public Properties noLootTable() { noLootTable = true; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties ignitedByLava() { ignitedByLava = true; return this; }
        public Properties liquid() { liquid = true; return this; }
        public Properties forceSolidOn() { forceSolidOn = true; return this; }
        public Properties forceSolidOff() { forceSolidOff = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties pushReaction(PushReaction r) { pushReaction = r; return this; }
        public Properties isRedstoneConductor(StatePredicate p) { isRedstoneConductor = p; return this; }
        public Properties isValidSpawn(Object predicate) { return this; }
        /**
         * These two predicates are dropped here, and isSuffocating and isViewBlocking on a state
         * answer from isSolidRender instead, while the game tests the predicate given.
         */
        public Properties isSuffocating(StatePredicate p) { return this; }
        public Properties isViewBlocking(StatePredicate p) { return this; }
        public Properties hasPostProcess(StatePredicate p) { return this; }
        public Properties emissiveRendering(StatePredicate p) { return this; }
        public Properties noTerrainParticles() { return this; }
        public Properties instrument(net.minecraft.world.level.block.state.properties.NoteBlockInstrument i) { return this; }
        public Properties offsetType(OffsetType t) { offsetType = t; return this; }
        /**
         * lootFrom and dropsLike are ignored here, so the block keeps the loot table of its own
         * id, while in the game they make it drop by the other block's table.
         */
        public Properties lootFrom(java.util.function.Supplier<? extends Block> b) { return this; }
        public Properties dropsLike(Block b) { return this; }
        public float destroyTimeValue() { return destroyTime; }
        public boolean noLootTableValue() { return noLootTable; }
    }

    @FunctionalInterface
    public interface StatePredicate { boolean test(BlockState state, BlockGetter level, BlockPos pos); }

    public enum OffsetType { NONE, XZ, XYZ }

    /** Per-state view of the owning block's behaviour. */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

        protected abstract BlockState asState();
        public Block getBlock() { return owner; }
        public Holder<Block> getBlockHolder() { return owner.builtInRegistryHolder(); }
        public boolean is(Block b) { return owner == b; }
        public boolean is(TagKey<Block> tag) { return owner.builtInRegistryHolder().is(tag); }
        public boolean is(Holder<Block> h) { return h.value() == owner; }
        public boolean is(net.minecraft.core.HolderSet<Block> set) { return set.contains(owner.builtInRegistryHolder()); }
        public boolean is(net.minecraft.resources.ResourceKey<Block> key) { return owner.builtInRegistryHolder().is(key); }
        public java.util.stream.Stream<TagKey<Block>> getTags() { return owner.builtInRegistryHolder().tags(); }
        public boolean isAir() { return owner.properties.isAir; }
        public FluidState getFluidState() { return owner.getFluidState(asState()); }
        public int getLightEmission() { return owner.properties.lightEmission.applyAsInt(asState()); }
        public int getLightEmission(BlockGetter level, BlockPos pos) { return getLightEmission(); }
        public boolean canOcclude() { return owner.properties.canOcclude; }
        public boolean isSolid() { return owner.properties.forceSolidOn || (!owner.properties.forceSolidOff && owner.hasCollision && !isAir()); }
        public boolean liquid() { return owner.properties.liquid; }
        public boolean blocksMotion() { return owner.hasCollision && !isAir(); }
        /** A full cube for blocks with collision, else empty (no per-block shapes in the stand-in). */
        public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return blocksMotion() ? net.minecraft.world.phys.shapes.Shapes.block() : net.minecraft.world.phys.shapes.Shapes.empty(); }
        public boolean ignitedByLava() { return owner.properties.ignitedByLava; }
        public boolean canBeReplaced() { return owner.properties.replaceable; }
        public boolean canBeReplaced(net.minecraft.world.item.context.BlockPlaceContext ctx) { return owner.canBeReplaced(asState(), ctx); }
        public boolean isSolidRender(BlockGetter level, BlockPos pos) { return canOcclude() && owner.hasCollision; }
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction dir) { return isSolidRender(level, pos); }
        public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return isSolidRender(level, pos); }
        public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) { return owner.properties.isRedstoneConductor.test(asState(), level, pos); }
        public boolean isSuffocating(BlockGetter level, BlockPos pos) { return isSolidRender(level, pos); }
        public boolean isViewBlocking(BlockGetter level, BlockPos pos) { return isSolidRender(level, pos); }
        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }
        public boolean requiresCorrectToolForDrops() { return owner.properties.requiresCorrectToolForDrops; }
        public float getFriction() { return owner.friction; }
        public MapColor getMapColor(BlockGetter level, BlockPos pos) { return owner.properties.mapColor.apply(asState()); }
        public SoundType getSoundType() { return owner.soundType; }
        public PushReaction getPistonPushReaction() { return owner.properties.pushReaction; }
        public RenderShape getRenderShape() { return owner.getRenderShape(asState()); }
        public boolean hasBlockEntity() { return owner instanceof net.minecraft.world.level.block.EntityBlock; }
        public boolean isRandomlyTicking() { return owner.isRandomlyTicking(asState()); }
        public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(asState(), level, pos); }
        public boolean propagatesSkylightDown(BlockGetter level, BlockPos pos) { return owner.propagatesSkylightDown(asState(), level, pos); }
        public int getLightBlock(BlockGetter level, BlockPos pos) { return owner.getLightBlock(asState(), level, pos); }
        public boolean isPathfindable(net.minecraft.world.level.pathfinder.PathComputationType type) { return owner.isPathfindable(asState(), type); }
        public boolean isSignalSource() { return owner.isSignalSource(asState()); }
        public int getSignal(BlockGetter level, BlockPos pos, Direction dir) { return owner.getSignal(asState(), level, pos, dir); }
        public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) { return owner.getDestroyProgress(asState(), player, level, pos); }
        public BlockState rotate(Rotation r) { return owner.rotate(asState(), r); }
        public BlockState mirror(Mirror m) { return owner.mirror(asState(), m); }
        public BlockState updateShape(Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) { return owner.updateShape(asState(), dir, neighbor, level, pos, neighborPos); }
        public void onPlace(Level level, BlockPos pos, BlockState old, boolean isMoving) { owner.onPlace(asState(), level, pos, old, isMoving); }
        public void onRemove(Level level, BlockPos pos, BlockState newState, boolean isMoving) { owner.onRemove(asState(), level, pos, newState, isMoving); }
        public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(asState(), level, pos, random); }
        public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(asState(), level, pos, random); }
        public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(asState(), level, pos, entity); }
        public void attack(Level level, BlockPos pos, Player player) { owner.attack(asState(), level, pos, player); }
        public void handleNeighborChanged(Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean isMoving) { owner.neighborChanged(asState(), level, pos, neighbor, neighborPos, isMoving); }
        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) { return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit); }
        public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) { return owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit); }
        public void spawnAfterBreak(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropXp) { owner.spawnAfterBreak(asState(), level, pos, tool, dropXp); }
        public void onExplosionHit(Level level, BlockPos pos, net.minecraft.world.level.Explosion explosion, java.util.function.BiConsumer<ItemStack, BlockPos> drops) { owner.onExplosionHit(asState(), level, pos, explosion, drops); }
        public java.util.List<ItemStack> getDrops(net.minecraft.world.level.storage.loot.LootParams.Builder params) { return owner.getDrops(asState(), params); }
    }
}
