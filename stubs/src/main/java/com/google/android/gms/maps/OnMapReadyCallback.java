// Stand-in for Google Play services maps' OnMapReadyCallback (the maps library can't be had here):
// told by SupportMapFragment.getMapAsync when the fragment's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
