// Stand-in for DataFixerUpper's JsonOps (com.mojang.serialization), which no registry serves: decode only.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** Gson's JSON tree as the codecs' input. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement toJson(JsonElement input) {
        return input;
    }
}
