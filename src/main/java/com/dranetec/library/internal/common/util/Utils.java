/*
 * Small static helpers: the device id, a check for whether a given service is running, and
 * equality of map positions.
 */
package com.dranetec.library.internal.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;

public class Utils {

    /**
     * The device id is the system's ANDROID_ID. It is also stored in preferences, where the
     * registration and the server lookup read it.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Each call also writes the id into the preferences, so reading it has a side effect.
        UserPreferencesImpl.getInstance(context).setDeviceId(deviceId);
        return deviceId;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On Android O and later getRunningServices reports only the caller's own services, which
        // is enough to check a service of this app.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLatLngEqual(LatLng first, LatLng second) {
        if (first == null || second == null) {
            // When either argument is null, the two count as equal only if both are null.
            return first == second;
        }
        // Coordinates are compared exactly as doubles, so positions that differ by any rounding
        // count as different.
        return first.latitude == second.latitude && first.longitude == second.longitude;
    }
}
