/*
 * Each broadcast goes through the same steps: pull the recognition result from the intent, take
 * the activity with the highest confidence, log it, and write its name and confidence to the user
 * preferences. The previously stored activity is replaced.
 */
package com.dranetec.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.dranetec.library.internal.common.logging.HTLog;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;

/**
 * Receives the activity recognition broadcasts and stores the most probable activity, which
 * DraneTecServiceManager attaches to the following fixes.
 */
public class ActivityRecognitionService extends BroadcastReceiver {
    private static final String TAG = ActivityRecognitionService.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // extractResult returns null for an intent that has no recognition result. Such a
        // broadcast leaves the stored activity as it was.
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        if (result == null) {
            return;
        }
        DetectedActivity activity = result.getMostProbableActivity();
        HTLog.i(TAG, "Activity: " + getActivityName(activity.getType()) + " " + activity.getConfidence());
        // For example, a WALKING result with confidence 80 is stored as "walking" and 80.
        UserPreferencesImpl.getInstance(context).setLastRecordedActivity(getActivityName(activity.getType()),
                activity.getConfidence());
    }

    private static String getActivityName(int type) {
        switch (type) {
            case DetectedActivity.IN_VEHICLE:
                return "in_vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "on_bicycle";
            case DetectedActivity.ON_FOOT:
                return "on_foot";
            case DetectedActivity.WALKING:
                return "walking";
            case DetectedActivity.RUNNING:
                return "running";
            case DetectedActivity.STILL:
                return "still";
            case DetectedActivity.TILTING:
                return "tilting";
            // Any type not listed above, such as UNKNOWN, maps to "unknown". That name is still
            // stored rather than cleared.
            default:
                return "unknown";
        }
    }
}
