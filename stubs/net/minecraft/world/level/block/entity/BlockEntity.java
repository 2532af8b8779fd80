// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data at a block position: saved to and loaded from NBT, marked changed, removed with its block. */
public abstract class BlockEntity extends net.neoforged.neoforge.attachment.AttachmentHolder {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    private CompoundTag persistentData;
    private DataComponentMap components = DataComponentMap.EMPTY;
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { this.type = type; this.worldPosition = pos.immutable(); this.blockState = state; }

    public BlockEntityType<?> getType() { return type; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public boolean hasLevel() { return level != null; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { blockState = state; }
    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    public void clearRemoved() { remove = false; }
    public void onLoad() {}
    public void onChunkUnloaded() {}
    /** Marks the data as changed (to be saved). */
    public void setChanged() { changed = true; }
    /**
     * The setChanged above only raises this flag; in Minecraft, when the level is set, it also
     * marks the chunk as unsaved and updates comparators next to the block.
     */
    public boolean isChanged() { return changed; }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    public DataComponentMap components() { return components; }
    public void setComponents(DataComponentMap c) { components = c; }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}
    /**
     * Only custom data and NeoForgeData are read here; Minecraft also reads the data components
     * from the tag.
     */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) { loadCustomOnly(tag, registries); }
    public final void loadCustomOnly(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
        if (tag.contains("NeoForgeData", 10)) persistentData = tag.getCompound("NeoForgeData").copy();
    }
    /**
     * Writes no data components, unlike Minecraft, which adds them to the saved tag.
     */
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) { return saveCustomOnly(registries); }
    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        CompoundTag t = new CompoundTag();
        saveAdditional(t, registries);
        if (persistentData != null) t.put("NeoForgeData", persistentData.copy());
        return t;
    }
    public final CompoundTag saveWithId(HolderLookup.Provider registries) { CompoundTag t = saveWithoutMetadata(registries); saveId(t); return t; }
    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag t = saveWithId(registries);
        t.putInt("x", worldPosition.getX()); t.putInt("y", worldPosition.getY()); t.putInt("z", worldPosition.getZ());
        return t;
    }
    private void saveId(CompoundTag t) { ResourceLocation id = BlockEntityType.getKey(type); if (id != null) t.putString("id", id.toString()); }
    /** A custom name read from its JSON text; null when the text is not a valid component. */
    public static net.minecraft.network.chat.Component parseCustomNameSafe(String json, HolderLookup.Provider registries) {
        try { return net.minecraft.network.chat.Component.Serializer.fromJson(json, registries); } catch (RuntimeException e) { return null; }
    }
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        BlockEntityType<?> t = id == null ? null : BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id);
        if (t == null) return null;
        // An exception from creating or loading escapes here; Minecraft catches it, logs it and
        // returns null.
        BlockEntity be = t.create(pos, state);
        if (be != null) be.loadWithComponents(tag, registries);
        return be;
    }
}
