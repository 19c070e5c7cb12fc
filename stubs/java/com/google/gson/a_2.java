// Stand-in for gson's ExclusionStrategy, in the shape the copied gson internals
// (com/google/gson/b/a/i.java) call it (the shrinker dropped its parameter).
package com.google.gson;

public interface a_2 {
    boolean a();
}
