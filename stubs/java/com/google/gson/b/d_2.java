// Stand-in for gson's Excluder under the obfuscated name that the copied gson internals
// (com/google/gson/b/a/ReflectiveTypeAdapterFactory.java) call: the settings that decide which
// classes and fields are left out of JSON, with gson's @Since and @Until annotations (gson's own
// Excluder keeps these fields and helpers private).
package com.google.gson.b;

import com.google.gson.ExclusionStrategy;
import com.google.gson.annotations.Since;
import com.google.gson.annotations.Until;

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
    public List<ExclusionStrategy> f = Collections.emptyList();
    /** Strategies applied when reading. */
    public List<ExclusionStrategy> g = Collections.emptyList();

    /** True when the class is left out. */
    public boolean a(Class<?> clazz, boolean serialize) {
        if (b != -1.0 && !a(clazz.getAnnotation(Since.class), clazz.getAnnotation(Until.class))) {
            return true;
        }
        // The strategies in f and g and the serialize flag are not consulted here, unlike gson's
        // Excluder, which also asks each strategy in the list for that direction whether to skip
        // the class.
        return (!d && b(clazz)) || a(clazz);
    }

    /** True when this version lies in [since, until). */
    public boolean a(Since since, Until until) {
        return (since == null || since.value() <= b) && (until == null || until.value() > b);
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
