/*
 * Adapts T through the fields b and c when they are set and through a delegate adapter otherwise.
 * When c is set, read consumes one whole JSON element with Streams.parse, returns null for a JSON
 * null and otherwise returns c.a(). When b is set, write sends whatever b.a() returns to
 * Streams.write. The delegate comes from gson.getDelegateAdapter, is fetched on first need and is
 * then kept in g.
 */
package com.google.gson.b.a;

import com.google.gson.JsonNull;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.o;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class TreeTypeAdapter<T> extends TypeAdapter<T> {
    final com.google.gson.Gson a;
    private final o<T> b;
    private final com.google.gson.h<T> c;
    private final TypeToken<T> d;
    private final TypeAdapterFactory e;
    private final a_2 f = new a_2();
    /**
     * Stays null until b() first needs the delegate, and after that is never replaced.
     */
    private TypeAdapter<T> g;

    public TreeTypeAdapter(o<T> serializer, com.google.gson.h<T> deserializer, com.google.gson.Gson gson, TypeToken<T> typeToken) {
        this.b = serializer;
        this.c = deserializer;
        this.a = gson;
        this.d = typeToken;
        this.e = null;
    }

    @Override
    public final T read(JsonReader jsonReader) throws IOException {
        // Without a deserializer, reading falls to the delegate.
        if (this.c == null) {
            return b().read(jsonReader);
        }
        // A JSON null element reads as null.
        if (Streams.parse(jsonReader) instanceof JsonNull) {
            return null;
        }
        return this.c.a();
    }

    @Override
    public final void write(JsonWriter jsonWriter, T t) throws IOException {
        // Without a serializer the delegate writes. Otherwise a null value is written as a JSON
        // null literal.
        if (this.b == null) {
            b().write(jsonWriter, t);
        } else if (t == null) {
            jsonWriter.nullValue();
        } else {
            // A non-null value is never handed to b.a(); only b.a()'s result is written.
            Streams.write(this.b.a(), jsonWriter);
        }
    }

    /**
     * Resolves the delegate adapter on first use and caches it in g. e is always null here.
     */
    private TypeAdapter<T> b() {
        TypeAdapter<T> typeAdapter = this.g;
        if (typeAdapter != null) {
            return typeAdapter;
        }
        typeAdapter = this.a.getDelegateAdapter(this.e, this.d);
        this.g = typeAdapter;
        return typeAdapter;
    }

    final class a_2 {
        private a_2() {}
    }
}
