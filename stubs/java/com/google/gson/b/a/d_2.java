// Stand-in for gson's JsonAdapterAnnotationTypeAdapterFactory under the obfuscated name that the
// copied ReflectiveTypeAdapterFactory beside it calls statically (gson's own method is
// package-private): the adapter named by a field's @JsonAdapter annotation.
package com.google.gson.b.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.h;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.o;
import com.google.gson.reflect.TypeToken;

public final class d_2 {
    public static <T> TypeAdapter<T> a(ConstructorConstructor constructors, Gson gson, TypeToken<T> type, JsonAdapter annotation) {
        Object instance = constructors.get(TypeToken.get(annotation.value())).construct();
        // The annotation's nullSafe flag is not applied here, unlike gson, which wraps the adapter
        // with nullSafe() when the flag is true.
        if (instance instanceof TypeAdapter) {
            return (TypeAdapter<T>) instance;
        }
        if (instance instanceof TypeAdapterFactory) {
            return ((TypeAdapterFactory) instance).create(gson, type);
        }
        if (instance instanceof o || instance instanceof h) {
            return new TreeTypeAdapter<>(instance instanceof o ? (o<T>) instance : null, instance instanceof h ? (h<T>) instance : null, gson, type);
        }
        throw new IllegalArgumentException(instance.getClass().getName() + " is no adapter for " + type.getType());
    }
}
