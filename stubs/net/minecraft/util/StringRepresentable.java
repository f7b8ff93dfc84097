// Stand-in for Minecraft, which no registry serves: enums named in data.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    /** Reads an enum constant by its serialized name; an unknown name is an error. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        return Codec.STRING.comapFlatMap(name -> {
            for (E value : values.get()) if (value.getSerializedName().equals(name)) return DataResult.success(value);
            return DataResult.error(() -> "Unknown element name '" + name + "', expected one of "
                    + Arrays.stream(values.get()).map(StringRepresentable::getSerializedName).toList());
        }, StringRepresentable::getSerializedName);
    }
}
