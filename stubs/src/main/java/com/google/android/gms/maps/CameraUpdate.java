// Stand-in for Google Play services maps' CameraUpdate (the maps library can't be had here): a
// camera move made by CameraUpdateFactory, applied by GoogleMap.animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** New target, or null to keep the current one. */
    final LatLng target;
    /** New zoom, or null to keep the current one. */
    final Float zoom;
    /** Bounds to fit, or null. */
    final LatLngBounds bounds;
    /** Size in pixels to fit the bounds into; 0 means the map view's size. */
    final int width;
    final int height;
    final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }
}
