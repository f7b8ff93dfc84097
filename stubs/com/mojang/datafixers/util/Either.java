// Stand-in for DataFixerUpper's Either (com.mojang.datafixers.util), which no registry serves.
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

/** One of two values: a left or a right. */
public final class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isLeft;

    private Either(L left, R right, boolean isLeft) {
        this.left = left;
        this.right = right;
        this.isLeft = isLeft;
    }

    /**
     * Only map, ifLeft and ifRight; the real Either also gives left(), right() and more.
     */
    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null, true);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value, false);
    }

    public <T> T map(Function<? super L, ? extends T> leftFunction, Function<? super R, ? extends T> rightFunction) {
        return isLeft ? leftFunction.apply(left) : rightFunction.apply(right);
    }

    public Either<L, R> ifLeft(Consumer<? super L> consumer) {
        if (isLeft) consumer.accept(left);
        return this;
    }

    public Either<L, R> ifRight(Consumer<? super R> consumer) {
        if (!isLeft) consumer.accept(right);
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Either<?, ?> either && either.isLeft == isLeft
                && Objects.equals(isLeft ? left : right, isLeft ? either.left : either.right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isLeft, left, right);
    }
}
