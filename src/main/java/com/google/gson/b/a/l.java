package com.google.gson.b.a;

import com.google.gson.o;
import com.google.gson.r;
import com.google.gson.s;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class l<T> extends r<T> {
    final com.google.gson.e_2 a;
    private final o<T> b;
    private final com.google.gson.h<T> c;
    private final com.google.gson.c.a_2<T> d;
    private final s e;
    private final a_2 f = new a_2();
    private r<T> g;

    public l(o<T> serializer, com.google.gson.h<T> deserializer, com.google.gson.e_2 gson, com.google.gson.c.a_2<T> typeToken) {
        this.b = serializer;
        this.c = deserializer;
        this.a = gson;
        this.d = typeToken;
        this.e = null;
    }

    @Override
    public final T a(JsonReader jsonReader) throws IOException {
        // Without a deserializer, reading falls to the delegate.
        if (this.c == null) {
            return b().a(jsonReader);
        }
        // A JSON null element reads as null.
        if (com.google.gson.b.j.a(jsonReader) instanceof com.google.gson.k) {
            return null;
        }
        return this.c.a();
    }

    @Override
    public final void a(JsonWriter jsonWriter, T t) throws IOException {
        // Without a serializer the delegate writes. Otherwise a null value is written as a JSON
        // null literal.
        if (this.b == null) {
            b().a(jsonWriter, t);
        } else if (t == null) {
            jsonWriter.nullValue();
        } else {
            com.google.gson.b.j.a(this.b.a(), jsonWriter);
        }
    }

    /**
     * Resolves the delegate adapter on first use and caches it in g. e is always null here.
     */
    private r<T> b() {
        r<T> typeAdapter = this.g;
        if (typeAdapter != null) {
            return typeAdapter;
        }
        typeAdapter = this.a.a(this.e, this.d);
        this.g = typeAdapter;
        return typeAdapter;
    }

    final class a_2 {
        private a_2() {}
    }
}
