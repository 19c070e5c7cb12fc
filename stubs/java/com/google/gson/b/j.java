// Stand-in for gson's Streams under the obfuscated name that the copied gson internals
// (com/google/gson/b/a/l.java) call; it hands on to the served gson 2.8.5, with a JSON null
// read as com.google.gson.k.
package com.google.gson.b;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.internal.Streams;
import com.google.gson.k;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class j {
    private j() {
    }

    /** Reads the next value as a tree. */
    public static JsonElement a(JsonReader reader) {
        JsonElement element = Streams.parse(reader);
        return element.isJsonNull() ? k.a : element;
    }

    /** Writes a tree. */
    public static void a(JsonElement element, JsonWriter writer) throws IOException {
        Streams.write(element instanceof k ? JsonNull.INSTANCE : element, writer);
    }
}
