// Stand-in for gson's $Gson$Types under the obfuscated name that the copied gson internals
// (com/google/gson/b/a/i.java) call; it hands on to the served gson 2.8.5.
package com.google.gson.b;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public final class b_2 {
    private b_2() {
    }

    /** Resolves toResolve against the context type. */
    public static Type a(Type context, Class<?> contextRawType, Type toResolve) {
        return $Gson$Types.resolve(context, contextRawType, toResolve);
    }
}
