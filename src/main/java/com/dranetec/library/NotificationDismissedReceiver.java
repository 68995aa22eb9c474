package com.dranetec.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives dismissed notifications
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {
    /**
     * Empty body: a dismissal broadcast is received and ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Do nothing on dismiss the notification
    }
}
