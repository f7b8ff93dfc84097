// Stand-in for DataFixerUpper's MapCodec (com.mojang.serialization), which no registry serves: decode only.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

/** Reads a value from some of the fields of a JSON object. */
@FunctionalInterface
public interface MapCodec<A> {
    /**
     * Reads from Gson objects only; the real map codec reads any format's map and also encodes.
     */
    DataResult<A> read(JsonObject object);

    /** Makes this a field group of a record codec; the getter is for encoding, which this stand-in does not do. */
    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this);
    }

    /** A codec reading this from a whole JSON object. */
    default Codec<A> codec() {
        return input -> input != null && input.isJsonObject()
                ? read(input.getAsJsonObject())
                : DataResult.error(() -> "Not a JSON object: " + input);
    }
}
