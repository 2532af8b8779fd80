// Stand-in for DataFixerUpper (com.mojang.datafixers): only what the mod and the host stand-in call.
package com.mojang.datafixers.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

/** One of two values. */
public abstract class Either<L, R> {
    private Either() {}

    public abstract Optional<L> left();

    public abstract Optional<R> right();

    public static <L, R> Either<L, R> left(L value) {
        // Here and in right, the anonymous instances keep identity equals and hashCode, so two
        // lefts holding equal values are unequal, unlike DataFixerUpper's Either.
        return new Either<>() {
            @Override public Optional<L> left() { return Optional.of(value); }
            @Override public Optional<R> right() { return Optional.empty(); }
            @Override public String toString() { return "Left[" + value + "]"; }
        };
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>() {
            @Override public Optional<L> left() { return Optional.empty(); }
            @Override public Optional<R> right() { return Optional.of(value); }
            @Override public String toString() { return "Right[" + value + "]"; }
        };
    }

    public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) {
        return left().isPresent() ? l.apply(left().get()) : r.apply(right().get());
    }

    public Either<L, R> ifLeft(Consumer<? super L> consumer) { left().ifPresent(consumer); return this; }

    public Either<L, R> ifRight(Consumer<? super R> consumer) { right().ifPresent(consumer); return this; }
}
