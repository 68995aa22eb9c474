/*
 * Runs as a started foreground service. On creation it makes sure the library is initialized, goes
 * to the foreground with its notification, then builds a LocationService wired to the
 * TransmitterClient's service manager and starts its updates. The running location source is kept
 * in the static locationService field, which onDestroy stops and sets back to null. Returning
 * START_STICKY asks the system to recreate the service after it is killed.
 */
package com.dranetec.library;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dranetec.library.internal.common.logging.HTLog;
import com.dranetec.library.internal.common.util.UserPreferences;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.transmitter.BaseLocationService;

import net.obnovel.tracker.R;

/**
 * Foreground service that keeps LocationService running. Its notification is ongoing unless the
 * persistent notification is disabled in preferences; dismissing it reaches
 * NotificationDismissedReceiver.
 */
public class DraneTecService extends Service {
    private static final String TAG = DraneTecService.class.getSimpleName();
    /**
     * The channel created on Android O and later and the notification builder both use this id, so
     * the two must match.
     */
    private static final String CHANNEL_ID = "dranetec_tracking";
    /**
     * startForeground rejects an id of 0, so this must stay non-zero.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * The running service's location source; null while the service is not running.
     */
    public static BaseLocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialization comes first so that transmitterClient, read below, is non-null even when
        // the service starts before the app has initialized the library.
        DraneTecImpl.getInstance().initialize(this);
        UserPreferences userPreferences = UserPreferencesImpl.getInstance(this);
        // buildNotification also creates the channel, which must exist before the notification is
        // posted on Android O and later.
        startForeground(NOTIFICATION_ID, buildNotification(userPreferences));
        locationService = new LocationService(this, userPreferences,
                DraneTecImpl.getInstance().transmitterClient.getServiceManager());
        locationService.startUpdates();
        HTLog.i(TAG, "DraneTecService created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is ignored, so all setup lives in onCreate. That also runs again when the
        // system recreates the sticky service.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The null check lets onDestroy run safely when locationService was never set. Clearing
        // the field keeps its rule that it is null while the service is not running.
        if (locationService != null) {
            locationService.stopUpdates();
            locationService = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification buildNotification(UserPreferences userPreferences) {
        // Notification channels exist only from Android O. Creating a channel with an existing id
        // again on a later onCreate is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.tracking_channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // This broadcast goes to NotificationDismissedReceiver when the user removes the
        // notification. That is possible only when the notification is not ongoing.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, NotificationDismissedReceiver.class), 0);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.tracking_notification_text))
                .setOngoing(!userPreferences.isPersistentNotificationDisable())
                .setDeleteIntent(deleteIntent)
                .build();
    }
}
