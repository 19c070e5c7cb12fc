// Stand-in for gson's JsonAdapterAnnotationTypeAdapterFactory under the obfuscated name that the
// copied gson internals (com/google/gson/b/a/i.java) call: the adapter named by a field's
// com.google.gson.a.b_2 (@JsonAdapter) annotation.
package com.google.gson.b.a;

import com.google.gson.b.c_2;
import com.google.gson.e_2;
import com.google.gson.h;
import com.google.gson.o;
import com.google.gson.r;
import com.google.gson.s;

public final class d_2 {
    public static <T> r<T> a(c_2 constructors, e_2 gson, com.google.gson.c.a_2<T> type, com.google.gson.a.b_2 annotation) {
        Object instance = constructors.a(com.google.gson.c.a_2.a(annotation.a())).a();
        if (instance instanceof r) {
            return (r<T>) instance;
        }
        if (instance instanceof s) {
            return ((s) instance).a(gson, type);
        }
        if (instance instanceof o || instance instanceof h) {
            return new l<>(instance instanceof o ? (o<T>) instance : null, instance instanceof h ? (h<T>) instance : null, gson, type);
        }
        throw new IllegalArgumentException(instance.getClass().getName() + " is no adapter for " + type.b);
    }
}
