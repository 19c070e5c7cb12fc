// Stand-in for gson's JsonNull under the obfuscated name that the copied gson internals
// (com/google/gson/b/a/l.java) test for; com.google.gson.b.j reads a JSON null as k.a.
package com.google.gson;

public final class k extends JsonElement {
    public static final k a = new k();

    @Override
    public JsonElement deepCopy() {
        return this;
    }
}
