// Stand-in for gson's TypeToken under the obfuscated name that the copied gson internals
// (com/google/gson/b/a/i.java, l.java) call: it wraps a TypeToken of the served gson 2.8.5.
package com.google.gson.c;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public final class a_2<T> {
    /** The raw type. */
    public final Class<? super T> a;
    /** The full type. */
    public final Type b;
    /** The served gson's token. */
    public final TypeToken<T> c;

    public a_2(TypeToken<T> token) {
        this.a = token.getRawType();
        this.b = token.getType();
        this.c = token;
    }

    /** TypeToken.get(Type). */
    public static a_2<?> a(Type type) {
        return new a_2<>(TypeToken.get(type));
    }
}
