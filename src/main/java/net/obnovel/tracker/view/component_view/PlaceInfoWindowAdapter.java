/*
 * Supplies the info window for map markers as one place_window view, inflated once and reused for
 * every marker, with the marker title in its subtitle text. Untitled markers get null from both
 * methods, so the map falls back to its default info window.
 */
package net.obnovel.tracker.view.component_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import net.obnovel.tracker.R;

public class PlaceInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final View contentsView;
    private Context context;

    public PlaceInfoWindowAdapter(Context context) {
        this.context = context.getApplicationContext();
        contentsView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.place_window, null);
    }


    @Override
    public View getInfoWindow(Marker marker) {
        if (marker.getTitle() != null) {
            ((TextView) contentsView.findViewById(R.id.tvSubtitle)).setText(marker.getTitle());
            return contentsView;
        } else return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
