// Stand-in for Google Play services location's LocationCallback (Play services can't be had here):
// told the fixes that FusedLocationProviderClient receives.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
