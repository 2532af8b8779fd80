// Stand-in for DataFixerUpper (com.mojang.serialization): plain working codecs, only what the mod and the host stand-in call.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** A value, or an error message (with an optional partial value). */
public final class DataResult<R> {
    /**
     * Unlike DataFixerUpper, whose results also carry a Lifecycle, this stub stores only a value
     * or an Error, so no lifecycle is kept or merged.
     */
    private final R value;
    private final Error<R> error;

    private DataResult(R value, Error<R> error) { this.value = value; this.error = error; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, new Error<>(message, Optional.empty())); }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) { return new DataResult<>(null, new Error<>(message, Optional.ofNullable(partial))); }

    public boolean isSuccess() { return error == null; }

    public boolean isError() { return error != null; }

    public Optional<R> result() { return isSuccess() ? Optional.ofNullable(value) : Optional.empty(); }

    public Optional<Error<R>> error() { return Optional.ofNullable(error); }

    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (error != null) throw exception.apply(error.message());
        return value;
    }

    public R getPartialOrThrow() {
        if (error != null) return error.partialValue().orElseThrow(() -> new IllegalStateException(error.message()));
        return value;
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error == null) return Optional.ofNullable(value);
        onError.accept(error.message());
        return error.partialValue();
    }

    public Optional<R> resultOrPartial() { return error == null ? Optional.ofNullable(value) : error.partialValue(); }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return error == null ? success(f.apply(value)) : new DataResult<>(null, new Error<>(error.messageSupplier, error.partialValue().map(f)));
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> f) {
        // On an error this stub drops any partial value without calling f, whereas DataFixerUpper
        // applies f to the partial value when there is one and joins both error messages.
        return error == null ? f.apply(value) : new DataResult<>(null, new Error<>(error.messageSupplier, Optional.empty()));
    }

    public DataResult<R> mapError(java.util.function.UnaryOperator<String> f) {
        return error == null ? this : new DataResult<>(null, new Error<>(() -> f.apply(error.message()), error.partialValue()));
    }

    public DataResult<R> ifSuccess(Consumer<? super R> consumer) { if (error == null) consumer.accept(value); return this; }

    public DataResult<R> ifError(Consumer<? super Error<R>> consumer) { if (error != null) consumer.accept(error); return this; }

    public R orElse(R other) { return error == null ? value : other; }

    @Override public String toString() { return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.message() + "']"; }

    public static final class Error<R> {
        private final Supplier<String> messageSupplier;
        private final Optional<R> partial;

        Error(Supplier<String> messageSupplier, Optional<R> partial) { this.messageSupplier = messageSupplier; this.partial = partial; }

        public String message() { return messageSupplier.get(); }

        public Optional<R> partialValue() { return partial; }
    }
}
