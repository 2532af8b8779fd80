// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt): codecs over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override public Tag empty() { return EndTag.INSTANCE; }

    /**
     * Keeps the boxed type, while the game's NbtOps always makes a DoubleTag.
     */
    @Override public Tag createNumeric(Number v) {
        if (v instanceof Integer i) return IntTag.valueOf(i);
        if (v instanceof Long l) return LongTag.valueOf(l);
        if (v instanceof Float f) return FloatTag.valueOf(f);
        if (v instanceof Byte b) return ByteTag.valueOf(b);
        if (v instanceof Short s) return ShortTag.valueOf(s);
        return DoubleTag.valueOf(v.doubleValue());
    }

    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }
    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    /**
     * Always a ListTag, while the game packs all-byte, all-int or all-long lists into array tags.
     */
    @Override public Tag createList(List<Tag> values) { ListTag list = new ListTag(); list.addAll(values); return list; }

    @Override public Tag createMap(Map<String, Tag> values) { CompoundTag tag = new CompoundTag(); values.forEach(tag::put); return tag; }

    @Override public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    /**
     * Byte arrays are refused here, though the game's NbtOps reads them as lists.
     */
    @Override public DataResult<List<Tag>> getList(Tag input) {
        if (input instanceof ListTag l) return DataResult.success(new ArrayList<>(l));
        if (input instanceof IntArrayTag a) { List<Tag> out = new ArrayList<>(); for (int v : a.getAsIntArray()) out.add(IntTag.valueOf(v)); return DataResult.success(out); }
        if (input instanceof LongArrayTag a) { List<Tag> out = new ArrayList<>(); for (long v : a.getAsLongArray()) out.add(LongTag.valueOf(v)); return DataResult.success(out); }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> out = new LinkedHashMap<>();
        c.getAllKeys().forEach(k -> out.put(k, c.get(k)));
        return DataResult.success(out);
    }
}
