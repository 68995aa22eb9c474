/*
 * Returns null from both callbacks, so the map shows its default info window for every marker.
 */
package net.obnovel.tracker.view.component_view;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class SimpleWindowAdapter implements GoogleMap.InfoWindowAdapter {

    public SimpleWindowAdapter() {
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
