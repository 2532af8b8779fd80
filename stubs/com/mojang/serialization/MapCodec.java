// Stand-in for DataFixerUpper (com.mojang.serialization): plain working codecs, only what the mod and the host stand-in call.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/** Reads and writes a value as some entries of a map. */
public abstract class MapCodec<A> {
    public abstract <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out);

    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> in);

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                Map<String, T> out = new LinkedHashMap<>();
                // In this stub, a prefix that is not a map makes getMap fail and is silently
                // dropped, so only the new fields are written. DataFixerUpper reports an error
                // when merging into such a prefix.
                if (prefix != null && !prefix.equals(ops.empty())) ops.getMap(prefix).result().ifPresent(out::putAll);
                DataResult<Void> r = self.encode(input, ops, out);
                return r.isError() ? DataResult.error(() -> r.error().get().message()) : DataResult.success(ops.createMap(out));
            }

            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map)).map(a -> Pair.of(a, input));
            }

            @Override public String toString() { return "MapCodec" + self; }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<Void> encode(S input, DynamicOps<T> ops, Map<String, T> out) { return self.encode(from.apply(input), ops, out); }
            @Override public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> in) { return self.decode(ops, in).map(to); }
        };
    }

    public <S> MapCodec<S> flatXmap(Function<? super A, DataResult<S>> to, Function<? super S, DataResult<A>> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<Void> encode(S input, DynamicOps<T> ops, Map<String, T> out) { return from.apply(input).flatMap(a -> self.encode(a, ops, out)); }
            @Override public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> in) { return self.decode(ops, in).flatMap(to); }
        };
    }

    public static <A> MapCodec<A> unit(A value) { return unit(() -> value); }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override public <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out) { return DataResult.success(null); }
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> in) { return DataResult.success(value.get()); }
        };
    }

    /** Reads the value from (and writes it to) one named entry. */
    static <A> MapCodec<A> field(String name, Codec<A> codec, boolean optional, Supplier<A> fallback) {
        return new MapCodec<>() {
            @Override public <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                // Only a null value is left out here, so a value equal to the fallback is still
                // written. DataFixerUpper's optionalFieldOf with a default leaves out such a
                // value.
                if (optional && input == null) return DataResult.success(null);
                DataResult<T> r = codec.encodeStart(ops, input);
                if (r.isError()) return DataResult.error(() -> name + ": " + r.error().get().message());
                out.put(name, r.getOrThrow());
                return DataResult.success(null);
            }

            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> in) {
                T raw = in.get(name);
                if (raw == null) return optional ? DataResult.success(fallback.get()) : DataResult.error(() -> "No key " + name + " in " + in.keySet());
                DataResult<A> r = codec.parse(ops, raw);
                if (r.isError() && optional) return DataResult.success(fallback.get());
                return r.mapError(m -> name + ": " + m);
            }

            @Override public String toString() { return name; }
        };
    }
}
