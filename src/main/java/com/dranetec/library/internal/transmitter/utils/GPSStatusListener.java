package com.dranetec.library.internal.transmitter.utils;

import android.location.GpsStatus;
import android.location.LocationManager;

/**
 * Follows the GPS engine's status so that each fix can be tagged with the provider that gave it:
 * gps while the GPS holds a fix, otherwise null (the fix's own provider is used).
 */
public class GPSStatusListener implements GpsStatus.Listener {

    private LocationManager locationManager;
    private boolean hasGpsFix = false;

    public GPSStatusListener(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                hasGpsFix = true;
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                hasGpsFix = false;
                break;
        }
    }

    public String getProvider() {
        return hasGpsFix ? LocationManager.GPS_PROVIDER : null;
    }
}
