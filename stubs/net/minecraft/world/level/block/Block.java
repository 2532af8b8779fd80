// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_NEIGHBORS = 1, UPDATE_CLIENTS = 2, UPDATE_INVISIBLE = 4, UPDATE_IMMEDIATE = 8, UPDATE_KNOWN_SHAPE = 16,
            UPDATE_SUPPRESS_DROPS = 32, UPDATE_MOVE_BY_PISTON = 64, UPDATE_NONE = 4, UPDATE_ALL = 3, UPDATE_ALL_IMMEDIATE = 11;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private String descriptionId;
    private Item item;

    /** Decoding gives a block with default properties: the stand-in does not serialize block properties. */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) { return MapCodec.unit(() -> factory.apply(Properties.of())); }

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    @Override protected MapCodec<? extends Block> codec() { return CODEC; }
    @Override protected Block asBlock() { return this; }
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void registerDefaultState(BlockState state) { defaultBlockState = state; }
    public final BlockState defaultBlockState() { return defaultBlockState; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }
    public BlockState getStateForPlacement(BlockPlaceContext ctx) { return defaultBlockState(); }
    /**
     * Always air, whatever the id; Minecraft looks the id up in its block state registry.
     */
    public static BlockState stateById(int id) { return Blocks.AIR.defaultBlockState(); }

    public Holder<Block> builtInRegistryHolder() { return BuiltInRegistries.BLOCK.wrapAsHolder(this); }
    public String getDescriptionId() {
        if (descriptionId == null) { ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this); descriptionId = id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.'); }
        return descriptionId;
    }
    public net.minecraft.network.chat.MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    @Override public Item asItem() {
        if (item == null) item = Item.BY_BLOCK.getOrDefault(this, Items.AIR);
        return item;
    }
    public static Block byItem(Item item) { return item instanceof BlockItem bi ? bi.getBlock() : Blocks.AIR; }

    public float getExplosionResistance() { return explosionResistance; }
    public float defaultDestroyTime() { return properties.destroyTimeValue(); }
    public float getFriction() { return friction; }
    public float getSpeedFactor() { return speedFactor; }
    public float getJumpFactor() { return jumpFactor; }
    public SoundType getSoundType(BlockState state) { return soundType; }
    /**
     * Fixed false; Minecraft returns the dynamic-shape flag set through the block's properties.
     */
    public boolean hasDynamicShape() { return false; }
    public boolean isPossibleToRespawnInThis(BlockState state) { return !state.isSolid() && !state.liquid(); }

    // --- placement and breaking hooks
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}
    /**
     * Does nothing here; Minecraft spawns break particles, angers guarding piglins and emits a
     * block-destroy game event.
     */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }
    /**
     * Drops only; Minecraft also awards the block-mined statistic and adds food exhaustion.
     */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity be, ItemStack tool) {
        if (level instanceof ServerLevel sl) dropResources(state, sl, pos, be, player, tool);
    }
    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {}
    public void wasExploded(Level level, BlockPos pos, net.minecraft.world.level.Explosion explosion) {}
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {}
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float distance) { entity.causeFallDamage(distance, 1.0F, entity.damageSources().fall()); }
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {}
    public ItemStack getCloneItemStack(net.minecraft.world.level.LevelReader level, BlockPos pos, BlockState state) { return new ItemStack(this); }
    public boolean dropFromExplosion(net.minecraft.world.level.Explosion explosion) { return true; }

    // --- drops: what the block's loot table rolls with the breaking tool and entity
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity be) { return getDrops(state, level, pos, be, null, ItemStack.EMPTY); }
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity be, Entity breaker, ItemStack tool) {
        return state.getDrops(new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, net.minecraft.world.phys.Vec3.atCenterOf(pos))
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.TOOL, tool == null ? ItemStack.EMPTY : tool)
                .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, breaker)
                .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_ENTITY, be));
    }
    /**
     * Neither overload runs spawnAfterBreak, so no experience or other after-break effects appear,
     * unlike Minecraft.
     */
    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        if (level instanceof ServerLevel sl) for (ItemStack s : getDrops(state, sl, pos, null)) popResource(level, pos, s);
    }
    public static void dropResources(BlockState state, LevelAccessor level, BlockPos pos, BlockEntity be) {
        if (level instanceof ServerLevel sl) for (ItemStack s : getDrops(state, sl, pos, be)) popResource(sl, pos, s);
    }
    /** NeoForge: the drops go through BlockDropsEvent, whose listeners may change or cancel them, before they spawn. */
    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity be, Entity breaker, ItemStack tool) {
        if (!(level instanceof ServerLevel sl)) return;
        java.util.List<ItemEntity> drops = new java.util.ArrayList<>();
        for (ItemStack s : getDrops(state, sl, pos, be, breaker, tool)) {
            if (s.isEmpty()) continue;
            ItemEntity e = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, s);
            e.setDefaultPickUpDelay();
            drops.add(e);
        }
        net.neoforged.neoforge.event.level.BlockDropsEvent event = new net.neoforged.neoforge.event.level.BlockDropsEvent(sl, pos, state, be, drops, breaker, tool);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        for (ItemEntity e : event.getDrops()) level.addFreshEntity(e);
    }
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Ignores the doTileDrops game rule, which Minecraft checks, and drops at the exact block
        // centre rather than a randomly offset spot.
        if (level.isClientSide || stack.isEmpty()) return;
        ItemEntity e = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        e.setDefaultPickUpDelay();
        level.addFreshEntity(e);
    }

    /**
     * Always true, whatever the shape, unlike Minecraft.
     */
    public static boolean isShapeFullBlock(Object shape) { return true; }
    /**
     * Checks full-face sturdiness where Minecraft asks for center support; canSupportRigidBlock
     * likewise skips Minecraft's rigid support type.
     */
    public static boolean canSupportCenter(net.minecraft.world.level.LevelReader level, BlockPos pos, net.minecraft.core.Direction dir) { return level.getBlockState(pos).isFaceSturdy(level, pos, dir); }
    public static boolean canSupportRigidBlock(BlockGetter level, BlockPos pos) { return level.getBlockState(pos).isFaceSturdy(level, pos, net.minecraft.core.Direction.UP); }
    /**
     * Moves no entities; Minecraft lifts those inside the new shape.
     */
    public static BlockState pushEntitiesUp(BlockState from, BlockState to, LevelAccessor level, BlockPos pos) { return to; }
    /**
     * Returns the state unchanged; Minecraft reruns updateShape toward each neighbour.
     */
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) { return state; }
    public static void updateOrDestroy(BlockState old, BlockState state, LevelAccessor level, BlockPos pos, int flags) {
        if (state != old) { if (state.isAir()) { if (!level.isClientSide()) level.destroyBlock(pos, (flags & 32) == 0, null, 512); } else level.setBlock(pos, state, flags & -33); }
    }

    @Override public String toString() { ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this); return "Block{" + (id == null ? "unregistered" : id) + "}"; }
}
