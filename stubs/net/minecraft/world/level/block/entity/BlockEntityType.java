// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    /** Vanilla block entity types the mod names. */
    public static final BlockEntityType<BeaconBlockEntity> BEACON = net.minecraft.core.Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.withDefaultNamespace("beacon"), Builder.of(BeaconBlockEntity::new, net.minecraft.world.level.block.Blocks.BEACON).build(null));
    public static final BlockEntityType<SpawnerBlockEntity> MOB_SPAWNER = net.minecraft.core.Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.withDefaultNamespace("mob_spawner"), Builder.of(SpawnerBlockEntity::new, net.minecraft.world.level.block.Blocks.SPAWNER).build(null));

    public static final BlockEntityType<ChestBlockEntity> CHEST = net.minecraft.core.Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.withDefaultNamespace("chest"), Builder.of(ChestBlockEntity::new, net.minecraft.world.level.block.Blocks.CHEST).build(null));
    public static final BlockEntityType<BarrelBlockEntity> BARREL = net.minecraft.core.Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.withDefaultNamespace("barrel"), Builder.of(BarrelBlockEntity::new, net.minecraft.world.level.block.Blocks.BARREL).build(null));
    /** The vanilla type that a vanilla block makes, or null. */
    public static BlockEntityType<?> vanillaTypeFor(Block block) {
        for (BlockEntityType<?> type : new BlockEntityType<?>[]{BEACON, MOB_SPAWNER, CHEST, BARREL}) if (type.validBlocks.contains(block)) return type;
        return null;
    }

    /**
     * The dataType argument is dropped in this stub, while the game's class keeps it as the type's
     * data-fixer type.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, Object dataType) { this.factory = factory; this.validBlocks = validBlocks; }

    public T create(BlockPos pos, BlockState state) { return factory.create(pos, state); }
    public boolean isValid(BlockState state) { return validBlocks.contains(state.getBlock()); }
    public Set<Block> getValidBlocks() { return validBlocks; }
    public T getBlockEntity(net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        @SuppressWarnings("unchecked") T t = be != null && be.getType() == this ? (T) be : null;
        return t;
    }
    public static ResourceLocation getKey(BlockEntityType<?> type) { return BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type); }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> { T create(BlockPos pos, BlockState state); }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;
        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) { this.factory = factory; this.validBlocks = validBlocks; }
        /**
         * Set.of throws here when a block is repeated or null, while the game copies the blocks
         * into an immutable set that drops repeats.
         */
        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) { return new Builder<>(factory, Set.of(blocks)); }
        public BlockEntityType<T> build(Object dataType) { return new BlockEntityType<>(factory, validBlocks, dataType); }
    }
}
