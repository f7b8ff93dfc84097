// Stand-in for DataFixerUpper's DataResult (com.mojang.serialization), which no registry serves: decode only.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** The outcome of a decode: a value, or an error message. */
public final class DataResult<R> {
    private final R value;
    /**
     * No partial value is kept; an error holds only its message, unlike the real result, which may
     * carry a partial value.
     */
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    /** The value, or empty on an error. */
    public Optional<R> result() {
        return message == null ? Optional.ofNullable(value) : Optional.empty();
    }

    /** The error, or empty on a success. */
    public Optional<Error<R>> error() {
        return message == null ? Optional.empty() : Optional.of(new Error<>(message));
    }

    public boolean isSuccess() {
        return message == null;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return message == null ? success(function.apply(value)) : error(message);
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> function) {
        return message == null ? function.apply(value) : error(message);
    }

    /** Rewrites the error message, to say where the error happened. */
    public DataResult<R> mapError(UnaryOperator<String> function) {
        return message == null ? this : error(() -> function.apply(message.get()));
    }

    /** An error's message. */
    public record Error<R>(Supplier<String> messageSupplier) {
        public String message() {
            return messageSupplier.get();
        }
    }
}
