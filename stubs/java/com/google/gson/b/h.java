// Stand-in for gson's ObjectConstructor under the obfuscated name that the copied gson
// internals (com/google/gson/b/a/i.java) call.
package com.google.gson.b;

public interface h<T> {
    T a();
}
