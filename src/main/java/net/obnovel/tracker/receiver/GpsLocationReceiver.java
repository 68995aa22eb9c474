package net.obnovel.tracker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that currently ignores every broadcast it gets.
 */
public class GpsLocationReceiver extends BroadcastReceiver {

    /**
     * Ignores the intent, so registering this receiver changes nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
