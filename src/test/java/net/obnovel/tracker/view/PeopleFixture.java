package net.obnovel.tracker.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.concurrent.atomic.AtomicReference;

import net.obnovel.tracker.TestServer;
import net.obnovel.tracker.server.BackendServer;

/** Shared view-test helpers: links on the server, list rows and maps on screen. */
public final class PeopleFixture {
    private PeopleFixture() {
    }

    /** The link follower -> target, or null. */
    static BackendServer.Link linkOf(BackendServer.User follower, BackendServer.User target) {
        synchronized (TestServer.server()) {
            for (BackendServer.Link l : TestServer.server().links) {
                if (l.follower == follower.id && l.target == target.id) return l;
            }
        }
        return null;
    }

    /** Lays the list out tall enough that every row is bound, and returns the row at position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertEquals(position, holder.getAdapterPosition());
        return holder.itemView;
    }

    /** The map in the map fragment mapId of parent, once it is ready. */
    public static GoogleMap map(Fragment parent, int mapId) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) parent.getChildFragmentManager().findFragmentById(mapId)).getMapAsync(map::set);
        TestServer.await(() -> map.get() != null);
        return map.get();
    }

    /** Installs an app whose activity handles action on URIs of scheme. */
    public static void installApp(PackageManager pm, String action, String scheme) {
        ComponentName app = new ComponentName("org.example." + scheme, "org.example." + scheme + ".Open");
        shadowOf(pm).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(pm).addIntentFilterForActivity(app, filter);
    }
}
