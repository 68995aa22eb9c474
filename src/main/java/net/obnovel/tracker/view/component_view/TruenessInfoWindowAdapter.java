/*
 * Chooses a map marker's info window from the marker's snippet. Snippet "place" shows the title in
 * the reused place_window view. Any other titled marker is treated as a device and shows its title
 * as a battery percentage, its snippet as subtitle text, and a battery icon picked from that
 * level. Both views are inflated once in the constructor and rewritten on each call.
 */
package net.obnovel.tracker.view.component_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import net.obnovel.tracker.R;

public class TruenessInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final View contentsView;
    private final View placeContentView;
    private Context context;

    public TruenessInfoWindowAdapter(Context context) {
        this.context = context.getApplicationContext();
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentsView = inflater
                .inflate(R.layout.trueneess_window, null);
        placeContentView = inflater
                .inflate(R.layout.place_window, null);
    }


    @Override
    public View getInfoWindow(Marker marker) {
        if (marker.getTitle() != null) {
            // A titled marker must have a non-null snippet, because it is compared here before
            // either layout is chosen.
            if (marker.getSnippet().equals("place")) {
                ((TextView) placeContentView.findViewById(R.id.tvSubtitle)).setText(marker.getTitle());
                return placeContentView;
            } else {
                TextView tvTitle = contentsView.findViewById(R.id.tvTitle);
                TextView tvSubtitle = contentsView.findViewById(R.id.tvSubtitle);
                ImageView batteryView = contentsView.findViewById(R.id.batteryView);
                // The title must be a plain integer string, as it is parsed below. For example,
                // title "85" shows "85 %" and falls into the 80–89 band, giving ic_battery_80.
                tvTitle.setText(marker.getTitle() + " %");
                tvSubtitle.setText(marker.getSnippet());
                Integer battery = Integer.valueOf(marker.getTitle());
                // Icons by level: exactly 100, then 90–99, 80–89, 60–79, 50–59, 30–49, 20–29.
                // Below 20 the reused view shows no icon.
                if (battery == 100) {batteryView.setImageResource(R.drawable.ic_battery_100);}
                else if (battery >= 90) {batteryView.setImageResource(R.drawable.ic_battery_90);}
                else if (battery >= 80) {batteryView.setImageResource(R.drawable.ic_battery_80);}
                else if (battery >= 60) {batteryView.setImageResource(R.drawable.ic_battery_60);}
                else if (battery >= 50) {batteryView.setImageResource(R.drawable.ic_battery_50);}
                else if (battery >= 30) {batteryView.setImageResource(R.drawable.ic_battery_30);}
                else if (battery >= 20) {batteryView.setImageResource(R.drawable.ic_battery_20);}
                else {batteryView.setImageDrawable(null);}
                // The same view object is returned for every device marker, so every branch above
                // must set or clear the icon to avoid showing a stale one.
                return contentsView;
            }
        } else return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
