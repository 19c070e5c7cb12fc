// Stand-in for gson's JsonSyntaxException under the obfuscated name that the copied gson
// internals (com/google/gson/b/a/i.java) throw; it is a JsonParseException of the served gson.
package com.google.gson;

public final class p extends JsonParseException {
    public p(Throwable cause) {
        super(cause);
    }
}
