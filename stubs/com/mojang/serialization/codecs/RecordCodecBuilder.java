// Stand-in for DataFixerUpper's RecordCodecBuilder (com.mojang.serialization.codecs), which no registry serves: decode only.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function10;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Builds a codec of a record from its field groups, each read from the same JSON object.
 *
 * @param <O> the record
 * @param <F> what this group reads
 */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;

    public RecordCodecBuilder(MapCodec<F> codec) {
        this.codec = codec;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    /** Reads every group in order, stopping at the first error, then builds the record. */
    private static <O> RecordCodecBuilder<O, O> combine(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        // Stops at the first failing group, in the order given to group; e.g. if the second and
        // the fourth fail, only the second's message comes back, while the real builder joins the
        // messages of all failing fields.
        return new RecordCodecBuilder<>(object -> {
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                DataResult<?> result = fields.get(i).codec.read(object);
                if (!result.isSuccess()) return DataResult.error(result.error().orElseThrow().messageSupplier());
                values[i] = result.result().orElse(null);
            }
            return DataResult.success(constructor.apply(values));
        });
    }

    /** Groups the fields of one record. */
    public static final class Instance<O> {
        /**
         * Only groups of 2 to 6 and of 10 exist here; the real Instance offers every size from 1
         * to 16.
         */
        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
            return new P2<>(List.of(a, b));
        }

        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
            return new P3<>(List.of(a, b, c));
        }

        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d) {
            return new P4<>(List.of(a, b, c, d));
        }

        public <A, B, C, D, E> P5<O, A, B, C, D, E> group(RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d,
                RecordCodecBuilder<O, E> e) {
            return new P5<>(List.of(a, b, c, d, e));
        }

        public <A, B, C, D, E, F> P6<O, A, B, C, D, E, F> group(RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d,
                RecordCodecBuilder<O, E> e,
                RecordCodecBuilder<O, F> f) {
            return new P6<>(List.of(a, b, c, d, e, f));
        }

        public <A, B, C, D, E, F, G, H, I, J> P10<O, A, B, C, D, E, F, G, H, I, J> group(RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d,
                RecordCodecBuilder<O, E> e,
                RecordCodecBuilder<O, F> f,
                RecordCodecBuilder<O, G> g,
                RecordCodecBuilder<O, H> h,
                RecordCodecBuilder<O, I> i,
                RecordCodecBuilder<O, J> j) {
            return new P10<>(List.of(a, b, c, d, e, f, g, h, i, j));
        }
    }

    public record P2<O, A, B>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<A, B, O> function) {
            return combine(fields, values -> function.apply((A) values[0], (B) values[1]));
        }
    }

    public record P3<O, A, B, C>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<A, B, C, O> function) {
            return combine(fields, values -> function.apply((A) values[0], (B) values[1], (C) values[2]));
        }
    }

    public record P4<O, A, B, C, D>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<A, B, C, D, O> function) {
            return combine(fields, values -> function.apply((A) values[0], (B) values[1], (C) values[2], (D) values[3]));
        }
    }

    public record P5<O, A, B, C, D, E>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function5<A, B, C, D, E, O> function) {
            return combine(fields, values -> function.apply((A) values[0], (B) values[1], (C) values[2], (D) values[3], (E) values[4]));
        }
    }

    public record P6<O, A, B, C, D, E, F>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function6<A, B, C, D, E, F, O> function) {
            return combine(fields, values -> function.apply((A) values[0], (B) values[1], (C) values[2], (D) values[3], (E) values[4], (F) values[5]));
        }
    }

    public record P10<O, A, B, C, D, E, F, G, H, I, J>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function10<A, B, C, D, E, F, G, H, I, J, O> function) {
            return combine(fields, values -> function.apply((A) values[0], (B) values[1], (C) values[2], (D) values[3], (E) values[4], (F) values[5], (G) values[6], (H) values[7], (I) values[8], (J) values[9]));
        }
    }
}
