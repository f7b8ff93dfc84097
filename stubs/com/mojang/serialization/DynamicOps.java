// Stand-in for DataFixerUpper's DynamicOps (com.mojang.serialization), which no registry serves: decode only.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** A data format that codecs read; this stand-in reads everything as Gson JSON. */
public interface DynamicOps<T> {
    /**
     * The only operation; the real interface reads and builds values of its own format.
     */
    JsonElement toJson(T input);
}
