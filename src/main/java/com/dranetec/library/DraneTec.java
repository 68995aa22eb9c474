package com.dranetec.library;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.dranetec.library.callbacks.DraneTecCallback;

/**
 * The library's entry points for the app. initialize must run first (the Application does it).
 * Location permission is asked with request code 0; location services are turned on in the
 * system's location settings screen (request code 2).
 */
public class DraneTec {

    public static void initialize(Context context) {
        DraneTecImpl.getInstance().initialize(context);
    }

    public static boolean checkLocationPermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkLocationServices(Activity activity) {
        return DraneTecUtils.isLocationEnabled(activity);
    }

    /**
     * Asks for location permission (request code 0). When askedBefore is true and Android no longer
     * shows the dialog (the user chose not to be asked again), the app's settings screen opens
     * instead (request code 2).
     */
    public static void requestPermissions(Activity activity, boolean askedBefore) {
        if (askedBefore && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)), 2);
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
    }

    public static void requestLocationServices(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
    }

    /**
     * Starts the tracking service and arms the 5-minute alarm that keeps it running.
     */
    public static void startTracking() {
        DraneTecImpl.getInstance().transmitterClient.startTracking(true, null);
        DraneTecImpl.getInstance().transmitterClient.setStartServiceAlarm();
    }

    public static void postToken(String token) {
        DraneTecImpl.getInstance().transmitterClient.postRegistrationTruenessToken(token);
    }

    /**
     * Asks to follow the user with the given code.
     */
    public static void subscribe(String code, DraneTecCallback callback) {
        DraneTecImpl.getInstance().transmitterClient.truenessNetworkManager.subscribe(code, callback);
    }

    /**
     * The user id the server gave at registration; null before registration.
     */
    public static String getTruenessUserId() {
        return DraneTecImpl.getInstance().transmitterClient.getUserID();
    }
}
