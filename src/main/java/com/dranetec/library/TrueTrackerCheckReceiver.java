/*
 * On each broadcast, initializes the shared DraneTecImpl instance with the received context, then
 * sets the service start alarm through its transmitter client, read from that same instance after
 * initialization.
 */
package com.dranetec.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dranetec.library.internal.common.logging.HTLog;

/**
 * Re-initializes the SDK and schedules the service start alarm
 */
public class TrueTrackerCheckReceiver extends BroadcastReceiver {

    private static final String TAG = TrueTrackerCheckReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        DraneTecImpl.getInstance().initialize(context);
        DraneTecImpl.getInstance().transmitterClient.setStartServiceAlarm();
        HTLog.i(TAG, "onReceive");
    }
}
