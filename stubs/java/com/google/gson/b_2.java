// Stand-in for gson's FieldAttributes under the obfuscated name that the copied gson internals
// (com/google/gson/b/a/i.java) create.
package com.google.gson;

import java.lang.reflect.Field;

public final class b_2 {
    final Field a;

    public b_2(Field field) {
        this.a = field;
    }
}
