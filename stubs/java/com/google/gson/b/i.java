// Stand-in for gson's Primitives under the obfuscated name that the copied gson internals
// (com/google/gson/b/a/i.java) call; it hands on to the served gson 2.8.5.
package com.google.gson.b;

import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

public final class i {
    private i() {
    }

    /** True for a primitive type such as int. */
    public static boolean a(Type type) {
        return Primitives.isPrimitive(type);
    }
}
