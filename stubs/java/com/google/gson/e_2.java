// Stand-in for Gson under the obfuscated name that the copied gson internals
// (com/google/gson/b/a/i.java, l.java) call: it hands on to a Gson of the served gson 2.8.5.
package com.google.gson;

public final class e_2 {
    final Gson gson;

    public e_2(Gson gson) {
        this.gson = gson;
    }

    /** Gson.getAdapter. */
    public <T> r<T> a(com.google.gson.c.a_2<T> typeToken) {
        return r.of(gson.getAdapter(typeToken.c));
    }

    /** Gson.getDelegateAdapter: the adapter of the first factory after skipPast. */
    public <T> r<T> a(s skipPast, com.google.gson.c.a_2<T> typeToken) {
        return r.of(gson.getDelegateAdapter(skipPast, typeToken.c));
    }
}
