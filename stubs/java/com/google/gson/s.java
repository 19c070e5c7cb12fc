// Stand-in for gson's TypeAdapterFactory under the obfuscated name that the copied gson
// internals (com/google/gson/b/a/i.java) implement. It is a real TypeAdapterFactory of the
// served gson 2.8.5, so such a factory can be registered with a GsonBuilder.
package com.google.gson;

import com.google.gson.reflect.TypeToken;

public interface s extends TypeAdapterFactory {
    <T> r<T> a(e_2 gson, com.google.gson.c.a_2<T> typeToken);

    @Override
    default <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        return a(new e_2(gson), new com.google.gson.c.a_2<>(type));
    }
}
