// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message built from the data
// Bundle that the host hands in (no network).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                // Every key goes in, unlike Firebase, whose getData leaves out its own keys such
                // as from.
                data.put(key, String.valueOf(value));
            }
        }
    }

    /** The message's data payload. */
    public Map<String, String> getData() {
        return data;
    }
}
