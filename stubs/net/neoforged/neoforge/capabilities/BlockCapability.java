// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): plain working behaviour, only the members the mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Something a block can offer from a side (an item handler, ...). Providers are asked in the
 * order they were registered; the first non-null answer wins.
 */
public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final List<Provider<T, C>> providers = new ArrayList<>();

    private BlockCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    /**
     * Each call makes a new instance in this stub, unlike NeoForge, which keeps one capability per
     * name and hands that same instance back on a later create with the name.
     */
    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return new BlockCapability<>(name, typeClass, contextClass);
    }

    public static <T> BlockCapability<T, net.minecraft.core.Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, net.minecraft.core.Direction.class);
    }

    public ResourceLocation name() {
        return this.name;
    }

    public Class<T> typeClass() {
        return this.typeClass;
    }

    public Class<C> contextClass() {
        return this.contextClass;
    }

    public void register(Provider<T, C> provider) {
        this.providers.add(provider);
    }

    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        // Every provider here is asked for every block, unlike NeoForge, which keeps the providers
        // of a block capability per block.
        for (Provider<T, C> provider : this.providers) {
            T value = provider.getCapability(level, pos, state, blockEntity, context);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    @FunctionalInterface
    public interface Provider<T, C> {
        @Nullable
        T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context);
    }
}
