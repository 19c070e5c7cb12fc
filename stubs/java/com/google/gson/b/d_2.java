// Stand-in for gson's Excluder under the obfuscated name that the copied gson internals
// (com/google/gson/b/a/i.java) call: the settings that decide which classes and fields are
// left out of JSON, read with the stand-in annotations of com.google.gson.a.
package com.google.gson.b;

import com.google.gson.a_2;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

public final class d_2 {
    /** The version compared with @Since / @Until; -1.0 ignores versions. */
    public double b = -1.0;
    /** Fields with any of these modifiers are left out. */
    public int c = Modifier.TRANSIENT | Modifier.STATIC;
    /** Whether inner (non-static member) classes take part. */
    public boolean d = true;
    /** Whether only fields with @Expose take part. */
    public boolean e;
    /** Strategies applied when writing. */
    public List<a_2> f = Collections.emptyList();
    /** Strategies applied when reading. */
    public List<a_2> g = Collections.emptyList();

    /** True when the class is left out. */
    public boolean a(Class<?> clazz, boolean serialize) {
        if (b != -1.0 && !a(clazz.getAnnotation(com.google.gson.a.d_2.class), clazz.getAnnotation(com.google.gson.a.e_2.class))) {
            return true;
        }
        return (!d && b(clazz)) || a(clazz);
    }

    /** True when this version lies in [since, until). */
    public boolean a(com.google.gson.a.d_2 since, com.google.gson.a.e_2 until) {
        return (since == null || since.a() <= b) && (until == null || until.a() > b);
    }

    /** True for an inner class. */
    public static boolean b(Class<?> clazz) {
        return clazz.isMemberClass() && !Modifier.isStatic(clazz.getModifiers());
    }

    /** True for an anonymous or local class that is not an enum. */
    public static boolean a(Class<?> clazz) {
        return !Enum.class.isAssignableFrom(clazz) && (clazz.isAnonymousClass() || clazz.isLocalClass());
    }
}
