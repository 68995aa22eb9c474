package com.dranetec.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dranetec.library.internal.common.logging.HTLog;

/**
 * Catches broadcast from Alarm Manager to re-initialize
 * Service to start again
 */
public class DraneTecReceiver extends BroadcastReceiver {

    private static final String TAG = "DraneTecReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        //reinit Context if not init already
        DraneTecImpl.getInstance().initialize(context);

        HTLog.i(TAG, "Alarm Invoked for Start Service");

        // This runs after initialize so the instance has a context when the alarm restarts
        // tracking.
        DraneTecImpl.getInstance().transmitterClient.startTracking(true, null);
    }
}
