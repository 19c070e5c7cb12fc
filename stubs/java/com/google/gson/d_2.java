// Stand-in for gson's FieldNamingStrategy under the obfuscated name that the copied gson
// internals (com/google/gson/b/a/i.java) call.
package com.google.gson;

import java.lang.reflect.Field;

public interface d_2 {
    String a(Field field);
}
