// Stand-in for Google Play services maps' GoogleMapOptions (the maps library can't be had here):
// the camera a SupportMapFragment's map starts at.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {
    CameraPosition camera;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }
}
