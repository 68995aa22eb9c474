// Stand-in for Google Play services location's ActivityRecognition (Play services can't be had
// here): hands out the ActivityRecognitionClient.
package com.google.android.gms.location;

import android.content.Context;

public final class ActivityRecognition {
    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient();
    }
}
