// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: Google's push service can't
// be had here, so nothing delivers messages by itself. A push message arriving is the host's
// part: the start or a test calls onMessageReceived with a RemoteMessage built from a data Bundle.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** A push message arrived. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
