// Stand-in for gson's TypeAdapter under the obfuscated name that the copied gson internals
// (com/google/gson/b/a/i.java, l.java) call. It is a real TypeAdapter of the served gson 2.8.5.
package com.google.gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class r<T> extends TypeAdapter<T> {
    public abstract T a(JsonReader in) throws IOException;

    public abstract void a(JsonWriter out, T value) throws IOException;

    @Override
    public final T read(JsonReader in) throws IOException {
        return a(in);
    }

    @Override
    public final void write(JsonWriter out, T value) throws IOException {
        a(out, value);
    }

    /** Wraps an adapter of the served gson. */
    static <T> r<T> of(final TypeAdapter<T> adapter) {
        if (adapter == null || adapter instanceof r) {
            return (r<T>) adapter;
        }
        return new r<T>() {
            @Override
            public T a(JsonReader in) throws IOException {
                return adapter.read(in);
            }

            @Override
            public void a(JsonWriter out, T value) throws IOException {
                adapter.write(out, value);
            }
        };
    }
}
