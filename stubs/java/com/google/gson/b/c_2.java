// Stand-in for gson's ConstructorConstructor under the obfuscated name that the copied gson
// internals (com/google/gson/b/a/i.java) call; it hands on to the served gson 2.8.5.
package com.google.gson.b;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.util.Collections;

public final class c_2 {
    private final ConstructorConstructor a = new ConstructorConstructor(Collections.emptyMap());

    /** The constructor of instances of the token's type. */
    public <T> h<T> a(com.google.gson.c.a_2<T> typeToken) {
        ObjectConstructor<T> constructor = a.get(typeToken.c);
        return constructor::construct;
    }
}
