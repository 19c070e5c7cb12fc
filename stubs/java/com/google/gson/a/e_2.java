// Stand-in for gson's @Until annotation under the obfuscated name that the copied gson internals
// (com/google/gson/b/a/i.java) read.
package com.google.gson.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface e_2 {
    double a();
}
