// Stand-in for Google Play services location's LocationServices (Play services can't be had
// here): hands out the FusedLocationProviderClient, which works on Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
