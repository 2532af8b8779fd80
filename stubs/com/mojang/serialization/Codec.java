// Stand-in for DataFixerUpper (com.mojang.serialization): plain working codecs, only what the mod and the host stand-in call.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import java.util.*;
import java.util.function.Function;
import java.util.function.Supplier;

/** Writes a value into a tree format and reads it back. */
public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /**
     * The primitive, BOOL, STRING, list, unboundedMap and dispatch codecs of this stub ignore
     * prefix and return only the new value, while DataFixerUpper merges the value into prefix,
     * which fails for a primitive when prefix is not empty.
     */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input).map(Pair::getFirst); }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this, false, () -> null); }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.field(name, this, true, () -> null).xmap(Optional::ofNullable, o -> o.orElse(null));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) { return MapCodec.field(name, this, true, () -> defaultValue); }

    /**
     * Here this is plain optionalFieldOf, while DataFixerUpper's lenient form falls back to the
     * default when the field's value fails to decode.
     */
    default MapCodec<A> lenientOptionalFieldOf(String name, A defaultValue) { return optionalFieldOf(name, defaultValue); }

    default Codec<List<A>> listOf() { return list(this); }

    default Codec<List<A>> sizeLimitedListOf(int max) {
        return listOf().validate(l -> l.size() <= max ? DataResult.success(l) : DataResult.error(() -> "List too long: " + l.size() + " > " + max));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> to.apply(a).map(s -> (S) s), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> from.apply(s).map(a -> (A) a));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode((A) a, ops, prefix));
            }

            @Override public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.of((S) s, p.getSecond())));
            }
        };
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) { return flatXmap(check, check); }

    /** A codec choosing the codec of a value by a type read from the "typeKey" entry. */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
                A kind = type.apply(input);
                Map<String, T> out = new LinkedHashMap<>();
                DataResult<T> typeTag = self.encodeStart(ops, kind);
                if (typeTag.isError()) return typeTag;
                out.put(typeKey, typeTag.getOrThrow());
                DataResult<Void> r = ((MapCodec<E>) codec.apply(kind)).encode(input, ops, out);
                return r.isError() ? DataResult.error(() -> r.error().get().message()) : DataResult.success(ops.createMap(out));
            }

            @Override
            public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    T raw = map.get(typeKey);
                    if (raw == null) return DataResult.error(() -> "Missing " + typeKey);
                    return self.parse(ops, raw).flatMap(kind -> codec.apply(kind).decode(ops, map).map(e -> Pair.of((E) e, input)));
                });
            }
        };
    }

    static <A> Codec<List<A>> list(Codec<A> element) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    if (r.isError()) return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }

            @Override public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    List<A> out = new ArrayList<>();
                    for (T item : items) {
                        DataResult<A> r = element.parse(ops, item);
                        // The first element that fails ends decoding with a plain error, while
                        // DataFixerUpper keeps the elements that did decode as a partial result.
                        if (r.isError()) return DataResult.error(() -> r.error().get().message());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(Pair.of(List.copyOf(out), input));
                });
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> value = valueCodec.encodeStart(ops, e.getValue());
                    if (key.isError()) return DataResult.error(() -> key.error().get().message());
                    if (value.isError()) return value;
                    out.put(key.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }

            @Override public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> e : map.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(e.getKey()));
                        DataResult<V> value = valueCodec.parse(ops, e.getValue());
                        // The first bad key or value ends decoding with a plain error and no
                        // partial map, unlike DataFixerUpper.
                        if (key.isError()) return DataResult.error(() -> key.error().get().message());
                        if (value.isError()) return DataResult.error(() -> value.error().get().message());
                        out.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(Pair.of(out, input));
                });
            }
        };
    }

    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(f -> first.encode(f, ops, prefix), s -> second.encode(s, ops, prefix));
            }

            @Override public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<F> f = first.parse(ops, input);
                if (f.isSuccess()) return DataResult.success(Pair.of(Either.left(f.getOrThrow()), input));
                // When both codecs fail, only the second one's error comes back, while
                // DataFixerUpper's either reports both messages.
                return second.parse(ops, input).map(s -> Pair.of(Either.right(s), input));
            }
        };
    }

    static <A> Codec<A> unit(A value) { return MapCodec.unit(value).codec(); }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> delegate) {
        return new Codec<>() {
            // DataFixerUpper memoizes the supplier, while this stub calls delegate.get() anew on
            // every encode and decode.
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return delegate.get().encode(input, ops, prefix); }
            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return delegate.get().decode(ops, input); }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    static Codec<Double> doubleRange(double min, double max) {
        return DOUBLE.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    private static <N> Codec<N> primitive(String name, Function<DynamicOps<?>, Function<N, ?>> writer, Function<Number, N> fromNumber) {
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(N input, DynamicOps<T> ops, T prefix) { return DataResult.success((T) writer.apply(ops).apply(input)); }

            @Override
            public <T> DataResult<Pair<N, T>> decode(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(n -> Pair.of(fromNumber.apply(n), input)); }

            @Override public String toString() { return name; }
        };
    }

    Codec<Integer> INT = primitive("Int", ops -> v -> ops.createInt((Integer) v), Number::intValue);
    Codec<Long> LONG = primitive("Long", ops -> v -> ops.createLong((Long) v), Number::longValue);
    Codec<Float> FLOAT = primitive("Float", ops -> v -> ops.createFloat((Float) v), Number::floatValue);
    Codec<Double> DOUBLE = primitive("Double", ops -> v -> ops.createDouble((Double) v), Number::doubleValue);
    Codec<Byte> BYTE = primitive("Byte", ops -> v -> ops.createByte((Byte) v), Number::byteValue);
    Codec<Short> SHORT = primitive("Short", ops -> v -> ops.createShort((Short) v), Number::shortValue);

    Codec<Boolean> BOOL = new Codec<>() {
        @Override public <T> DataResult<T> encode(Boolean input, DynamicOps<T> ops, T prefix) { return DataResult.success(ops.createBoolean(input)); }
        @Override public <T> DataResult<Pair<Boolean, T>> decode(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input).map(b -> Pair.of(b, input)); }
        @Override public String toString() { return "Bool"; }
    };

    Codec<String> STRING = new Codec<>() {
        @Override public <T> DataResult<T> encode(String input, DynamicOps<T> ops, T prefix) { return DataResult.success(ops.createString(input)); }
        @Override public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) { return ops.getStringValue(input).map(s -> Pair.of(s, input)); }
        @Override public String toString() { return "String"; }
    };
}
