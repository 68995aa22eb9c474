// Stand-in for Google Play services' legacy places Place (the legacy Places service was
// withdrawn): a place picked in the autocomplete, as PlaceAutocomplete.getPlace reads it.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
