/*
 * Creates one shared instance on first request. On the first initialize call it sets up logging,
 * the preferences and the events manager, then builds the TransmitterClient from them. Callers
 * reach the client through the public transmitterClient field, so initialize must have run before
 * they read it. The instance also keeps one cached GNSS status callback.
 */
package com.dranetec.library;

import android.content.Context;
import android.location.GnssStatus;
import android.os.Build;

import com.dranetec.library.internal.common.logging.HTLog;
import com.dranetec.library.internal.common.util.UserPreferences;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.transmitter.TransmitterClient;
import com.dranetec.library.internal.transmitter.events.EventsManager;

/**
 * Process-wide holder of the library's TransmitterClient, built once from the application
 * context.
 */
public class DraneTecImpl {
    private static final String TAG = DraneTecImpl.class.getSimpleName();
    private static DraneTecImpl sInstance;

    /**
     * Null until initialize runs. Being non-null is what marks the instance as initialized.
     */
    public TransmitterClient transmitterClient;
    private GnssStatus.Callback gnssStatusCallback;

    public static synchronized DraneTecImpl getInstance() {
        if (sInstance == null) {
            sInstance = new DraneTecImpl();
        }
        return sInstance;
    }

    /**
     * Only the first call builds the client; later calls do nothing.
     */
    public synchronized void initialize(Context context) {
        // This check and the assignment below both run under the instance lock, so two threads
        // calling at once still build only one client.
        if (transmitterClient != null) {
            return;
        }
        // Only the application context is passed on, so the long-lived client holds no reference
        // to the caller's activity or service.
        Context applicationContext = context.getApplicationContext();
        HTLog.initialize(applicationContext);
        UserPreferences userPreferences = UserPreferencesImpl.getInstance(applicationContext);
        transmitterClient = new TransmitterClient(applicationContext, userPreferences,
                EventsManager.getInstance(applicationContext, userPreferences));
    }

    /**
     * A callback that logs the GNSS engine's state; null before Android N.
     */
    public GnssStatus.Callback getGnssStatusCallback() {
        // GnssStatus.Callback exists only from API 24 (N). Older devices get null, and callers
        // must handle that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        // The callback is built on the first call and reused after that, so later callers get the
        // same object.
        if (gnssStatusCallback == null) {
            gnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onFirstFix(int ttffMillis) {
                    HTLog.i(TAG, "GNSS first fix after " + ttffMillis + " ms");
                }
            };
        }
        return gnssStatusCallback;
    }
}
