// Stand-in for DataFixerUpper's Codec (com.mojang.serialization), which no registry serves: decode only, from Gson JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/** Reads a value from JSON. The encoding halves of the factories are taken and ignored. */
@FunctionalInterface
public interface Codec<A> {
    Codec<String> STRING = input -> input instanceof JsonPrimitive primitive && primitive.isString()
            ? DataResult.success(primitive.getAsString())
            : DataResult.error(() -> "Not a string: " + input);
    Codec<Integer> INT = number("an int", Number::intValue);
    Codec<Float> FLOAT = number("a float", Number::floatValue);
    Codec<Boolean> BOOL = input -> input instanceof JsonPrimitive primitive && primitive.isBoolean()
            ? DataResult.success(primitive.getAsBoolean())
            : DataResult.error(() -> "Not a boolean: " + input);

    /**
     * Reads Gson JSON only; the real interface decodes any format through DynamicOps and also
     * encodes.
     */
    DataResult<A> read(JsonElement input);

    /** Decodes JSON given with its format. */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return read(ops.toJson(input));
    }

    private static <N extends Number> Codec<N> number(String what, Function<Number, N> convert) {
        return input -> input instanceof JsonPrimitive primitive && primitive.isNumber()
                ? DataResult.success(convert.apply(primitive.getAsNumber()))
                : DataResult.error(() -> "Not " + what + ": " + input);
    }

    static Codec<Integer> intRange(int min, int max) {
        return range(INT, min, max);
    }

    static Codec<Float> floatRange(float min, float max) {
        return range(FLOAT, min, max);
    }

    private static <N extends Number & Comparable<N>> Codec<N> range(Codec<N> codec, N min, N max) {
        return codec.validate(value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ", " + max + "]"));
    }

    /** Tries the first codec, then the second. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return input -> {
            DataResult<F> left = first.read(input);
            if (left.isSuccess()) return left.map(Either::left);
            DataResult<S> right = second.read(input);
            if (right.isSuccess()) return right.map(Either::right);
            return DataResult.error(() -> "Failed to parse either. First: " + left.error().orElseThrow().message()
                    + "; Second: " + right.error().orElseThrow().message());
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        // The second function, which the real codec encodes with, is ignored here.
        return input -> read(input).map(to);
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, DataResult<S>> to, Function<? super S, ? extends A> from) {
        // The second function, which the real codec encodes with, is ignored here.
        return input -> read(input).flatMap(to);
    }

    default Codec<A> validate(Function<A, DataResult<A>> checker) {
        return input -> read(input).flatMap(checker);
    }

    /** A JSON array of this; fails on the first element that fails. */
    default Codec<List<A>> listOf() {
        // Stops at the first failing element and keeps none read so far, e.g. [1, "a", 3] fails
        // with an error at [1]; the real list codec reads on past failures.
        return input -> {
            if (input == null || !input.isJsonArray()) return DataResult.error(() -> "Not a list: " + input);
            List<A> values = new ArrayList<>();
            for (JsonElement element : input.getAsJsonArray()) {
                DataResult<A> result = read(element);
                if (!result.isSuccess()) {
                    int index = values.size();
                    return DataResult.error(() -> "[" + index + "]: " + result.error().orElseThrow().message());
                }
                values.add(result.result().orElseThrow());
            }
            return DataResult.success(List.copyOf(values));
        };
    }

    /** A JSON array of this with a size between the bounds. */
    default Codec<List<A>> listOf(int minSize, int maxSize) {
        return listOf().validate(list -> list.size() >= minSize && list.size() <= maxSize
                ? DataResult.success(list)
                : DataResult.error(() -> "List " + list + " should have between " + minSize + " and " + maxSize + " elements"));
    }

    /** A field that must be present. */
    default MapCodec<A> fieldOf(String name) {
        return object -> object.has(name)
                ? read(object.get(name)).mapError(message -> "'" + name + "': " + message)
                : DataResult.error(() -> "Missing field '" + name + "'");
    }

    /** A field that may be absent; present, it must decode. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return object -> {
            JsonElement value = object.get(name);
            if (value == null || value.isJsonNull()) return DataResult.success(Optional.empty());
            return read(value).map(Optional::of).mapError(message -> "'" + name + "': " + message);
        };
    }

    /** A field that gives the default when absent; present, it must decode. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return object -> optional.read(object).map(value -> value.orElse(defaultValue));
    }
}
