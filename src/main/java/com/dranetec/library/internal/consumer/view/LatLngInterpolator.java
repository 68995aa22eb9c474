/*
 * Moves each coordinate linearly by fraction of its start-to-end difference. For example, latitude
 * 10 to 20 at fraction 0.25 gives 12.5, and fraction 0 or 1 returns start or end.
 */
package com.dranetec.library.internal.consumer.view;

import com.google.android.gms.maps.model.LatLng;

/**
 * Interpolates the given fraction from start to end lat/lng positions
 */

class LatLngInterpolator {

    public LatLng interpolate(float fraction, LatLng start,
                                     LatLng end) {

        double lat = (end.latitude - start.latitude)
                * fraction + start.latitude;
        double lngDelta = end.longitude - start.longitude;

        double lng = lngDelta * fraction + start.longitude;

        return new LatLng(lat, lng);
    }
}
