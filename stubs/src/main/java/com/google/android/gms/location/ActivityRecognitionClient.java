// Stand-in for Google Play services location's ActivityRecognitionClient. Activity recognition
// runs in the Play services host app, which is not here, and Android has no recogniser of its
// own: requests are kept (per PendingIntent, for the process) and removed again, but nothing
// ever recognises an activity, so no result is ever broadcast to the PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ActivityRecognitionClient {
    /** Interval in milliseconds asked for each PendingIntent. */
    private static final Map<PendingIntent, Long> REQUESTS =
            Collections.synchronizedMap(new HashMap<PendingIntent, Long>());

    ActivityRecognitionClient() {
    }

    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        REQUESTS.put(callbackIntent, detectionIntervalMillis);
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
        REQUESTS.remove(callbackIntent);
        return Tasks.forResult(null);
    }

    /** No transition updates are ever requested here, so there is nothing to remove. */
    public Task<Void> removeActivityTransitionUpdates(PendingIntent callbackIntent) {
        return Tasks.forResult(null);
    }
}
