// Stand-in for gson's JsonDeserializer, in the shape the copied gson internals
// (com/google/gson/b/a/TreeTypeAdapter.java) call it, without parameters.
package com.google.gson;

public interface h<T> {
    T a();
}
