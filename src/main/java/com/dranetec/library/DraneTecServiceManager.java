package com.dranetec.library;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.logging.HTLog;
import com.dranetec.library.internal.common.util.DateTimeUtility;
import com.dranetec.library.internal.common.util.UserPreferences;
import com.dranetec.library.internal.transmitter.devicehealth.DeviceHealth;
import com.dranetec.library.internal.transmitter.events.EventsManager;
import com.dranetec.library.internal.transmitter.models.TruenessStop;
import com.dranetec.library.models.DraneTecLocation;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

/**
 * Turns each fix into a stored event and keeps the stop state that decides between the location
 * request modes.
 */
public class DraneTecServiceManager {
    private static final String TAG = DraneTecServiceManager.class.getSimpleName();

    private Context context;
    private UserPreferences userPreferences;
    private EventsManager eventsManager;

    public DraneTecServiceManager(Context context, UserPreferences userPreferences, EventsManager eventsManager) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.eventsManager = eventsManager;
    }

    /**
     * Stores the fix as the last recorded location and queues it as an event, with the battery
     * level and the last recognised activity. A fix outside the stored stop's radius means the
     * device has moved on: passive mode goes back to full mode (which clears the stop), and in the
     * other modes the stop is dropped.
     */
    public void onLocationChanged(Location location, String provider, String insertedAt) {
        Integer battery = DeviceHealth.getPercentage(context);
        DraneTecLocation draneTecLocation = new DraneTecLocation(location, provider, battery);
        String activityName = userPreferences.getLastRecordedActivityName();
        int activityConfidence = userPreferences.getLastRecordedActivityConfidence();
        if (activityName != null && activityConfidence != -1) {
            draneTecLocation.setActivityDetails(activityName, activityConfidence);
        }
        userPreferences.setLastRecordedLocation(draneTecLocation);
        eventsManager.logLocationChangedTrueness(draneTecLocation, insertedAt, battery != null ? battery : 0);

        TruenessStop stop = userPreferences.getStop();
        if (stop != null && stop.getLocation() != null && stop.distanceTo(location) > stop.getRadius()) {
            HTLog.i(TAG, "Left the stop: " + stop);
            if (LocationService.typeRequest == 0) {
                DraneTecImpl.getInstance().transmitterClient.goToFullService();
            } else {
                removeStop();
            }
        }
    }

    /**
     * Asks Android's LocationManager for one fresh fix (GPS when enabled, else network), handles it
     * like any other fix and hands the stored location to the callback. runMode is not used.
     */
    public void getCurrentLocation(Integer runMode, final DraneTecCallback callback) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            final String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("ACCESS_FINE_LOCATION permission unavailable");
            }
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    DraneTecServiceManager.this.onLocationChanged(location, provider,
                            DateTimeUtility.getTimeByMillis(location.getTime()));
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(userPreferences.getLastRecordedLocation()));
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (Exception e) {
            HTLog.e(TAG, "Exception occurred while getCurrentLocation: " + e);
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }

    /**
     * Records the stop: it stays stored and is the place that passive mode watches for leaving.
     */
    public void addStop(TruenessStop stop) {
        HTLog.i(TAG, "Stop recorded: " + stop);
        userPreferences.setStop(stop);
    }

    public void removeStop() {
        userPreferences.clearUserStop();
    }
}
