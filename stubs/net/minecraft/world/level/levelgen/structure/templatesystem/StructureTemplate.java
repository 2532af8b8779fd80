// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A saved block pattern: blocks (with their block entity data) and entities, relative to its lowest corner. */
public class StructureTemplate {
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() { return size; }

    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<StructureEntityInfo> entities = new ArrayList<>();
    private String author = "?";

    /** A block of the template at its local position, with its block entity data if any. */
    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {}

    /** An entity of the template at its local position, with its saved data (id included). */
    public record StructureEntityInfo(Vec3 pos, BlockPos blockPos, CompoundTag nbt) {}

    public void setAuthor(String author) { this.author = author; }

    public String getAuthor() { return author; }

    public List<StructureBlockInfo> blocks() { return blocks; }

    public List<StructureEntityInfo> entities() { return entities; }

    /** Copies the box of the given size at origin: every block but toIgnore, and (if asked) every entity but players. */
    public void fillFromWorld(Level level, BlockPos origin, Vec3i size, boolean withEntities, @Nullable Block toIgnore) {
        if (size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) return;
        blocks.clear();
        entities.clear();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = 0; y < size.getY(); y++) {
            for (int z = 0; z < size.getZ(); z++) {
                for (int x = 0; x < size.getX(); x++) {
                    cursor.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
                    BlockState state = level.getBlockState(cursor);
                    if (toIgnore != null && state.is(toIgnore)) continue;
                    BlockEntity blockEntity = level.getBlockEntity(cursor);
                    CompoundTag nbt = blockEntity == null ? null : blockEntity.saveWithId(level.registryAccess());
                    blocks.add(new StructureBlockInfo(new BlockPos(x, y, z), state, nbt));
                }
            }
        }
        if (withEntities) {
            AABB box = new AABB(origin.getX(), origin.getY(), origin.getZ(), origin.getX() + size.getX(), origin.getY() + size.getY(), origin.getZ() + size.getZ());
            for (Entity entity : level.getEntities((Entity) null, box, e -> !(e instanceof Player))) {
                CompoundTag nbt = new CompoundTag();
                if (!entity.save(nbt)) continue;
                Vec3 local = new Vec3(entity.getX() - origin.getX(), entity.getY() - origin.getY(), entity.getZ() - origin.getZ());
                entities.add(new StructureEntityInfo(local, BlockPos.containing(local.x, local.y, local.z), nbt));
            }
        }
        this.size = new Vec3i(size.getX(), size.getY(), size.getZ());
    }

    /** A local position turned by the mirror and rotation about the pivot (both local). */
    public static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.getX(), z = pos.getZ();
        if (mirror == Mirror.LEFT_RIGHT) z = -z;
        else if (mirror == Mirror.FRONT_BACK) x = -x;
        int px = pivot.getX(), pz = pivot.getZ();
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, pos.getY(), pz - px + x);
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, pos.getY(), px + pz - x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, pos.getY(), pz + pz - z);
            default -> new BlockPos(x, pos.getY(), z);
        };
    }

    private static Vec3 transform(Vec3 pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        double x = pos.x, z = pos.z;
        if (mirror == Mirror.LEFT_RIGHT) z = 1.0 - z;
        else if (mirror == Mirror.FRONT_BACK) x = 1.0 - x;
        int px = pivot.getX(), pz = pivot.getZ();
        return switch (rotation) {
            case CLOCKWISE_90 -> new Vec3(px + pz + 1 - z, pos.y, pz - px + x);
            case COUNTERCLOCKWISE_90 -> new Vec3(px - pz + z, pos.y, px + pz + 1 - x);
            case CLOCKWISE_180 -> new Vec3(px + px + 1 - x, pos.y, pz + pz + 1 - z);
            default -> new Vec3(x, pos.y, z);
        };
    }

    /** The world box the template fills when placed at origin with these settings. */
    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos origin) {
        BlockPos a = transform(BlockPos.ZERO, settings.getMirror(), settings.getRotation(), settings.getRotationPivot());
        BlockPos b = transform(new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1), settings.getMirror(), settings.getRotation(), settings.getRotationPivot());
        // Unlike the real class, which builds this box with BoundingBox.fromCorners, the turned
        // corners go to the constructor in the order they come out: size 3x1x1 turned 180 about
        // the origin gives a=(0,0,0) and b=(-2,0,0), so the first corner is the larger on x.
        return new BoundingBox(origin.getX() + a.getX(), origin.getY() + a.getY(), origin.getZ() + a.getZ(),
                origin.getX() + b.getX(), origin.getY() + b.getY(), origin.getZ() + b.getZ());
    }

    /**
     * Places the blocks (and, unless ignored, the entities) at origin, turned as the settings say and clipped to
     * their box if one is set; false when the template is empty.
     */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos origin, BlockPos pivotWorld, StructurePlaceSettings settings, RandomSource random, int flags) {
        // Unlike the real class, a size below 1 on any axis does not stop placement here, and
        // random and pivotWorld go unused, so no palette is chosen and no processors run.
        if (blocks.isEmpty() && (settings.isIgnoreEntities() || entities.isEmpty())) return false;
        BoundingBox clip = settings.getBoundingBox();
        for (StructureBlockInfo info : blocks) {
            BlockPos pos = transform(info.pos(), settings.getMirror(), settings.getRotation(), settings.getRotationPivot()).offset(origin);
            if (clip != null && !clip.isInside(pos)) continue;
            BlockState state = info.state().mirror(settings.getMirror()).rotate(settings.getRotation());
            if (settings.shouldApplyWaterlogging() && state.hasProperty(BlockStateProperties.WATERLOGGED)) {
                state = state.setValue(BlockStateProperties.WATERLOGGED, level.getFluidState(pos).isSource() && level.getFluidState(pos).is(net.minecraft.tags.FluidTags.WATER));
            }
            if (!level.setBlock(pos, state, flags)) continue;
            if (info.nbt() != null) {
                BlockEntity blockEntity = level.getBlockEntity(pos);
                if (blockEntity != null) blockEntity.loadWithComponents(info.nbt(), level.registryAccess());
            }
        }
        if (!settings.isIgnoreEntities()) {
            for (StructureEntityInfo info : entities) {
                Vec3 local = transform(info.pos(), settings.getMirror(), settings.getRotation(), settings.getRotationPivot());
                Vec3 world = local.add(origin.getX(), origin.getY(), origin.getZ());
                // Clipping tests the cell holding the turned exact position, where the real class
                // tests the stored blockPos turned the same way.
                if (clip != null && !clip.isInside(BlockPos.containing(world.x, world.y, world.z))) continue;
                Optional<EntityType<?>> type = EntityType.byString(info.nbt().getString("id"));
                if (type.isEmpty()) continue;
                Entity entity = type.get().create(level.getLevel());
                if (entity == null) continue;
                CompoundTag nbt = info.nbt().copy();
                nbt.remove("UUID");
                entity.load(nbt);
                // Only the rotation turns the facing here; the real class also adds the entity's
                // own mirror turn.
                entity.moveTo(world.x, world.y, world.z, entity.getYRot() + rotationDegrees(settings.getRotation()), entity.getXRot());
                level.addFreshEntity(entity);
            }
        }
        return true;
    }

    private static float rotationDegrees(Rotation rotation) {
        return switch (rotation) { case CLOCKWISE_90 -> 90.0F; case CLOCKWISE_180 -> 180.0F; case COUNTERCLOCKWISE_90 -> 270.0F; default -> 0.0F; };
    }

    /** Writes size, block palette, blocks and entities in the template file layout. */
    public CompoundTag save(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        ListTag blockList = new ListTag();
        for (StructureBlockInfo info : blocks) {
            int index = palette.indexOf(info.state());
            if (index < 0) { index = palette.size(); palette.add(info.state()); }
            CompoundTag blockTag = new CompoundTag();
            blockTag.put("pos", intList(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
            blockTag.putInt("state", index);
            if (info.nbt() != null) blockTag.put("nbt", info.nbt());
            blockList.add(blockTag);
        }
        ListTag paletteList = new ListTag();
        for (BlockState state : palette) paletteList.add(writeState(state));
        ListTag entityList = new ListTag();
        for (StructureEntityInfo info : entities) {
            CompoundTag entityTag = new CompoundTag();
            ListTag pos = new ListTag();
            pos.add(DoubleTag.valueOf(info.pos().x)); pos.add(DoubleTag.valueOf(info.pos().y)); pos.add(DoubleTag.valueOf(info.pos().z));
            entityTag.put("pos", pos);
            entityTag.put("blockPos", intList(info.blockPos().getX(), info.blockPos().getY(), info.blockPos().getZ()));
            entityTag.put("nbt", info.nbt());
            entityList.add(entityTag);
        }
        // No DataVersion is written here and load runs no data upgrade, unlike real template
        // files.
        tag.put("size", intList(size.getX(), size.getY(), size.getZ()));
        tag.put("palette", paletteList);
        tag.put("blocks", blockList);
        tag.put("entities", entityList);
        tag.putString("author", author);
        return tag;
    }

    /** Reads what save wrote; blocks are looked up by id in the given block lookup. */
    public void load(HolderGetter<Block> blockLookup, CompoundTag tag) {
        blocks.clear();
        entities.clear();
        ListTag sizeList = tag.getList("size", Tag.TAG_INT);
        size = sizeList.size() == 3 ? new Vec3i(sizeList.getInt(0), sizeList.getInt(1), sizeList.getInt(2)) : Vec3i.ZERO;
        // Only the single palette list is read; a file that keeps its states under palettes gives
        // an empty palette here, so every block falls back to air.
        ListTag paletteList = tag.getList("palette", Tag.TAG_COMPOUND);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteList.size(); i++) palette.add(readState(blockLookup, paletteList.getCompound(i)));
        ListTag blockList = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag blockTag = blockList.getCompound(i);
            ListTag pos = blockTag.getList("pos", Tag.TAG_INT);
            int index = blockTag.getInt("state");
            BlockState state = index >= 0 && index < palette.size() ? palette.get(index) : Blocks.AIR.defaultBlockState();
            blocks.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)), state,
                    blockTag.contains("nbt", Tag.TAG_COMPOUND) ? blockTag.getCompound("nbt") : null));
        }
        ListTag entityList = tag.getList("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entityList.size(); i++) {
            CompoundTag entityTag = entityList.getCompound(i);
            ListTag pos = entityTag.getList("pos", Tag.TAG_DOUBLE);
            ListTag blockPos = entityTag.getList("blockPos", Tag.TAG_INT);
            entities.add(new StructureEntityInfo(new Vec3(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2)),
                    new BlockPos(blockPos.getInt(0), blockPos.getInt(1), blockPos.getInt(2)), entityTag.getCompound("nbt")));
        }
        if (tag.contains("author", Tag.TAG_STRING)) author = tag.getString("author");
    }

    private static ListTag intList(int... values) {
        ListTag list = new ListTag();
        for (int value : values) list.add(IntTag.valueOf(value));
        return list;
    }

    private static CompoundTag writeState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        if (!state.getProperties().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Property<?> property : state.getProperties()) properties.putString(property.getName(), valueName(state, property));
            tag.put("Properties", properties);
        }
        return tag;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static BlockState readState(HolderGetter<Block> blockLookup, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        if (id == null) return Blocks.AIR.defaultBlockState();
        // A block missing from the lookup falls back to the global registry here, where the real
        // reader gives air.
        Block block = blockLookup.get(ResourceKey.create(Registries.BLOCK, id)).map(holder -> holder.value())
                .orElseGet(() -> BuiltInRegistries.BLOCK.get(id));
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (String name : properties.getAllKeys()) {
            Property<?> property = block.getStateDefinition().getProperty(name);
            if (property != null) state = withValue(state, property, properties.getString(name));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
