/*
 * Drives device location tracking through the fused location provider, together with a legacy GPS
 * status listener, a GNSS status callback and activity recognition updates. startUpdates sets
 * these up in order and applies the full-rate request. Each createLocationRequest method
 * reconfigures one shared LocationRequest and registers it again, and stopUpdates undoes all of
 * it. Valid fixes go to the service manager with a provider name read from the GPS status
 * listener, and cached data is posted afterwards. mLocationManager is set when the GPS status
 * listener starts and is read by the GNSS setup and teardown, so call order matters.
 */
package com.dranetec.library;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.dranetec.library.internal.common.logging.HTLog;
import com.dranetec.library.internal.common.util.DateTimeUtility;
import com.dranetec.library.internal.common.util.UserPreferences;
import com.dranetec.library.internal.transmitter.BaseLocationService;
import com.dranetec.library.internal.transmitter.utils.GPSStatusListener;

public class LocationService extends BaseLocationService {
    private static final String TAG = LocationService.class.getSimpleName();
    /**
     * Last applied profile, shared by all instances: 2 after the full request, 1 after the slow
     * request, 0 after the no-power request.
     */
    public static int typeRequest;

    private FusedLocationProviderClient mFusedLocationClient = null;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private GPSStatusListener gpsStatusListener;
    private LocationManager mLocationManager;
    private GnssStatus.Callback mGnssStatusListener;
    /**
     * currentType is the applied speed class; futureType holds the class from the previous speed
     * check, waiting for a second matching reading.
     */
    private int currentType;
    private int futureType;

    LocationService(Context context, UserPreferences userPreferences, DraneTecServiceManager
            draneTecServiceManager) {
        super(context, userPreferences, draneTecServiceManager);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                if (locationResult == null) {
                    return;
                }
                // A batch can hold several fixes because the full request sets a max wait time, so
                // each fix is checked on its own.
                for (Location location : locationResult.getLocations()) {
                    // Fixes with exactly 0.0 latitude or longitude are treated as invalid and only
                    // logged, as are null entries.
                    if ((location != null) && (location.getLatitude() != 0.0) &&
                            (location.getLongitude() != 0.0)) {

                        draneTecServiceManager.onLocationChanged(location, getLocationProvider(),
                                DateTimeUtility.getTimeByMillis(location.getTime()));
                    } else {
                        HTLog.e(TAG, "Invalid Location received in onLocationChanged: " +
                                (location != null ? location.toString() : "null"));
                    }
                }
                // Runs once per delivered batch, after its fixes are handed over, even when every
                // fix was rejected.
                DraneTecImpl.getInstance().transmitterClient.postCachedDataToServer();
            }
        };
        // Resets the stored type to 0 on every construction and reads it back. A futureType of 0
        // is not one of the classes 1 to 5, so the first reading in those classes is only
        // recorded.
        userPreferences.setTypeLocationRequest(0);
        currentType = userPreferences.getTypeLocationRequest();
        futureType = 0;
    }

    @Override
    public void startUpdates() {
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        }
        // Must run before createLocationRequestFull, because it sets mLocationManager, which
        // setupGNSSRawMeasurements uses when polling starts; without it that call throws and the
        // exception is only logged.
        startListenForGPSStatus();
        createLocationRequestFull();
        startActivityRecognition();
    }

    private void startActivityRecognition() {
        try {
            // Requests activity updates every 60000 ms (one minute), delivered as broadcasts to
            // ActivityRecognitionService through the PendingIntent.
            ActivityRecognition.getClient(context).requestActivityUpdates(60000,
                    getActivityRecognitionPendingIntent());
            HTLog.i("My Log", "Create ActivityRecognition with interval - 60");
        } catch (Exception e) {
            HTLog.e(TAG, "Exception occurred while startActivityRecognition: " + e);
        }
    }

    private PendingIntent getActivityRecognitionPendingIntent() {
        HTLog.i("LocationService", "getActivityRecognitionPendingIntent");
        Intent intent = new Intent(context, ActivityRecognitionService.class);
        // Start and stop use the same request code 77 and the same intent, so removal matches the
        // registered PendingIntent; FLAG_UPDATE_CURRENT reuses an existing one.
        return PendingIntent.getBroadcast(context, 77, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
    }

    private void startLocationPolling() {
        try {
            if (DraneTecUtils.isLocationEnabled(context)) {
                // The GNSS callback is refreshed on every polling start, before the permission
                // check below, so it is replaced even when fused updates are not requested.
                setupGNSSRawMeasurements();
                // Returns without logging if neither fine nor coarse permission is granted; either
                // one is enough to continue.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission
                        .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission
                                .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Requesting again with the same callback replaces the earlier request, so
                // switching profiles needs no explicit removal.
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                        null);
                HTLog.i(TAG, "FusedLocation Updates Initiated!");
            } else {
                HTLog.e(TAG, "Could not initiate startLocationPolling: locationEnabled: " +
                        DraneTecUtils.isLocationEnabled(context));
            }
        } catch (Exception e) {
            HTLog.e(TAG, "Exception occurred while startLocationPolling: " + e.getMessage());
        }
    }

    private void startListenForGPSStatus() {
        // Repeat calls do nothing while a listener exists. The field is assigned before the
        // permission check, so a denied permission still leaves it set.
        if (gpsStatusListener != null)
            return;

        try {
            mLocationManager = (LocationManager) context.getSystemService(Context
                    .LOCATION_SERVICE);
            gpsStatusListener = new GPSStatusListener(mLocationManager);

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission
                    .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                HTLog.e(TAG, "Could not start Listen For GPS Status: ACCESS_FINE_LOCATION " +
                        "permission unavailable");
                return;
            }
            // addGpsStatusListener reports failure by returning false, which is only logged.
            if (!mLocationManager.addGpsStatusListener(gpsStatusListener)) {
                HTLog.w(TAG, "GpsStatusListener could NOT be added successfully");
            }
        } catch (Exception e) {
            HTLog.e(TAG, "Exception occurred while start Listen For GPS Status: " + e
                    .getMessage());
        }
    }

    @Override
    public void stopUpdates() {
        // Polling stops first because it unregisters the GNSS callback through mLocationManager,
        // which stopListenForGPSStatus then clears.
        stopLocationPolling();
        stopListenForGPSStatus();
        stopActivityRecognition();
    }

    private void stopLocationPolling() {
        try {
            // GnssStatus callbacks exist only from API 24 (N), matching the guard in
            // setupGNSSRawMeasurements.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mGnssStatusListener != null) {
                mLocationManager.unregisterGnssStatusCallback(mGnssStatusListener);
                HTLog.i(TAG, "GnssStatusCallback unregistered successfully");
                mGnssStatusListener = null;
            }
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        } catch (Exception e) {
            HTLog.e(TAG, "Exception occurred while stopLocationPolling: " + e);
        }
    }

    private void stopListenForGPSStatus() {
        if (mLocationManager != null) {
            mLocationManager.removeGpsStatusListener(gpsStatusListener);
            // Clearing both fields lets the next startListenForGPSStatus build a fresh listener.
            mLocationManager = null;
            gpsStatusListener = null;
        }
    }

    private void stopActivityRecognition() {
        try {
            ActivityRecognition.getClient(context).removeActivityUpdates
                    (getActivityRecognitionPendingIntent());
        } catch (Exception e) {
            HTLog.e(TAG, "Exception occurred while stopActivityRecognition: " + e);
        }
    }

    @Override
    public void createLocationRequestFull() {
        if (mLocationRequest == null) {
            mLocationRequest = LocationRequest.create();
        }

        // Full profile: 35 s interval, 25 s fastest, 60 m minimum displacement. A 210 s max wait
        // lets up to six 35 s fixes arrive in one batch.
        typeRequest = 2;
        userPreferences.setStartTimeFullService(DateTimeUtility.getCurrentTime());
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(35000);
        mLocationRequest.setFastestInterval(25000);
        mLocationRequest.setSmallestDisplacement(60);
        mLocationRequest.setMaxWaitTime(210000);
        // removeStop is called by the full and slow profiles but not by the no-power one.
        draneTecServiceManager.removeStop();
        startLocationPolling();
    }

    @Override
    public void createLocationRequestNull() {
        if (mLocationRequest == null) {
            mLocationRequest = LocationRequest.create();
        }
        typeRequest = 0;
        // The no-power profile only receives fixes that other requests trigger, at most every 120
        // s, with no displacement filter and no batching.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);
        mLocationRequest.setInterval(180000);
        mLocationRequest.setFastestInterval(120000);
        mLocationRequest.setSmallestDisplacement(0);
        mLocationRequest.setMaxWaitTime(0);
        startLocationPolling();
    }

    @Override
    public void createLocationRequestSlow() {
        if (mLocationRequest == null) {
            mLocationRequest = LocationRequest.create();
        }

        draneTecServiceManager.removeStop();
        // Slow profile: high accuracy every 50 s, fastest 30 s, with each fix delivered at once
        // because max wait is 0.
        userPreferences.setStartTimeSlowService(DateTimeUtility.getCurrentTime());

        typeRequest = 1;

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(50000);
        mLocationRequest.setFastestInterval(30000);
        mLocationRequest.setSmallestDisplacement(0);
        mLocationRequest.setMaxWaitTime(0);
        startLocationPolling();
    }

    private String getLocationProvider() {
        // Starts the GPS status listener if needed so that a provider can be read; returns null if
        // the listener could still not be created.
        startListenForGPSStatus();
        return gpsStatusListener != null ? gpsStatusListener.getProvider() : null;
    }

    private void setupGNSSRawMeasurements() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        try {
            // Unregisters any earlier callback first, so each profile change does not stack
            // registrations.
            if (mGnssStatusListener != null) {
                mLocationManager.unregisterGnssStatusCallback(mGnssStatusListener);
                mGnssStatusListener = null;
                HTLog.i(TAG, "GnssStatusCallback unregistered successfully");
            }
            // The callback comes from the DraneTecImpl singleton; if it returns null, nothing is
            // registered and the field stays null.
            mGnssStatusListener = DraneTecImpl.getInstance().getGnssStatusCallback();
            if (mGnssStatusListener != null) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission
                        .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                boolean isGnssStatusCallbackRegistered = mLocationManager.registerGnssStatusCallback(mGnssStatusListener);
                HTLog.i(TAG, "GnssStatusCallback registered: " + isGnssStatusCallbackRegistered);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HTLog.e(TAG, "Exception occurred while setupGNSSRawMeasurements: " + e);
        }
    }

    private void checkTypeBySpeed(double speed) {
        int temp = 0;

        // Classes: below 10 is 1, 10 to under 30 is 2, 30 to under 77 is 3, 77 to under 120 is 4,
        // and 120 and above is 5. NaN matches none and stays 0. Example: readings 25, 50, 50 set
        // futureType to 2, then 3, then call changeType(3).
        if (speed < 10)
            temp = 1;
        else if ((speed < 30) && speed >= 10)
            temp = 2;
        else if ((speed < 77) && speed >= 30)
            temp = 3;
        else if ((speed < 120) && speed >= 77)
            temp = 4;
        else if (speed >= 120)
            temp = 5;

        // The type only changes once the same speed class is seen twice in a row
        if (temp == futureType)
            changeType(temp);
        else
            futureType = temp;
    }

    private void changeType(int type) {
        // A class equal to the applied one does nothing, so repeated matching readings do not
        // restart updates.
        if (currentType == type)
            return;

        HTLog.i("My Log", "ChangeType with " + currentType + " to " + type);
        currentType = type;
        userPreferences.setTypeLocationRequest(currentType);
        // startUpdates reapplies the full profile and only the stored type records the class. The
        // GPS status listener step is skipped there because the listener already exists.
        startUpdates();
    }
}
