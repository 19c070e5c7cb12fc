// Stand-in for Firebase's FirebaseInstanceId, with no network: Google's servers can't be had, so
// the instance id and the push token are ids made on the device (random UUIDs), once, and kept
// for the process. getInstanceId() gives a finished Task of the served play-services-tasks.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * New ids on each process start, unlike Firebase, which keeps the instance id across launches.
     */
    private static final InstanceIdResult RESULT = new InstanceIdResult(UUID.randomUUID().toString(), UUID.randomUUID().toString());

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(RESULT);
    }
}
