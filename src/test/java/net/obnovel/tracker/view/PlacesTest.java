package net.obnovel.tracker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.obnovel.tracker.R;
import net.obnovel.tracker.TestServer;
import net.obnovel.tracker.server.BackendServer;
import net.obnovel.tracker.view.places.AddPlaceFragment;
import net.obnovel.tracker.view.places.PlaceActivity;
import net.obnovel.tracker.view.settings.PremiumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10-11: PlaceActivity with PlacesFragment, AddPlaceFragment and EditorPlaceNotificationFragment. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    private Application app;
    private BackendServer.User olga, me;

    @Before
    public void setUp() {
        app = TestServer.fresh();
        olga = TestServer.register("Olga", "+15550001");
        me = TestServer.register("Me", "+15550000");
    }

    @Test
    public void listsPlacesAndAddsOneAtTheMapCentreUpToTheFreeLimit() {
        addPlace("Home", 51.5, -0.12, 100);
        addPlace("Gym", 51.51, -0.1, 150);
        PlaceActivity activity = Robolectric.buildActivity(PlaceActivity.class).setup().get();
        TestServer.await(() -> names(activity).equals(Arrays.asList(app.getString(R.string.home), "Gym")));

        activity.findViewById(R.id.button_add_place).performClick();
        GoogleMap map = map(activity);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.85, 2.35), 15));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.buttonSavePlace).performClick();
        assertEquals(app.getString(R.string.input_name_place), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editNamePlaceText)).setText("Office");
        ((SeekBar) activity.findViewById(R.id.progressBarRadius)).setProgress(40);
        activity.findViewById(R.id.buttonSavePlace).performClick();
        TestServer.await(() -> names(activity).equals(Arrays.asList(app.getString(R.string.home), "Gym", "Office")));
        BackendServer.Place office = place("Office");
        assertEquals(48.85, office.lat, 1e-9);
        assertEquals(2.35, office.lon, 1e-9);
        assertEquals(120, office.radius, 1e-9);

        activity.findViewById(R.id.button_add_place).performClick();
        assertEquals(PremiumActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editsAndDeletesPlaces() {
        addPlace("Gym", 51.51, -0.1, 150);
        addPlace("Pool", 51.52, -0.11, 200);
        PlaceActivity activity = Robolectric.buildActivity(PlaceActivity.class).setup().get();
        TestServer.await(() -> names(activity).equals(Arrays.asList("Gym", "Pool")));

        longPress(activity, 0, 102);
        map(activity);
        EditText name = activity.findViewById(R.id.editNamePlaceText);
        assertEquals("Gym", name.getText().toString());
        name.setText("Gym 2");
        activity.findViewById(R.id.buttonSavePlace).performClick();
        TestServer.await(() -> names(activity).equals(Arrays.asList("Pool", "Gym 2")));
        BackendServer.Place gym = place("Gym 2");
        assertEquals(51.51, gym.lat, 1e-9);
        assertEquals(150, gym.radius, 1e-9);

        longPress(activity, 0, 101);
        TestServer.await(() -> names(activity).equals(Arrays.asList("Gym 2")));
        assertEquals(1, TestServer.server().places.size());
    }

    @Test
    public void placeShowsFollowersWhoseArrivalSwitchIsKept() {
        TestServer.link(me, olga, true);
        addPlace("Gym", 51.51, -0.1, 150);
        PlaceActivity activity = Robolectric.buildActivity(PlaceActivity.class).setup().get();
        TestServer.await(() -> names(activity).size() == 1);

        SwitchCompat arrives = openAlerts(activity);
        assertFalse(arrives.isChecked());
        arrives.performClick();
        TestServer.await(() -> place("Gym").arrives.contains(olga.id));
        assertTrue(place("Gym").leaves.isEmpty());

        activity.onBackPressed();
        TestServer.await(() -> names(activity).size() == 1);
        SwitchCompat kept = openAlerts(activity);
        assertTrue(kept.isChecked());

        // A refused change puts the switch back and sends nothing more.
        synchronized (TestServer.server()) {
            TestServer.server().places.clear();
        }
        kept.performClick();
        TestServer.await(() -> kept.isChecked());
        long quiet = System.currentTimeMillis() + 500;
        TestServer.await(() -> {
            assertTrue(kept.isChecked());
            return System.currentTimeMillis() > quiet;
        });
    }

    /** Taps the only place and returns the arrival switch of its only follower, Olga. */
    private static SwitchCompat openAlerts(PlaceActivity activity) {
        PeopleFixture.row(activity.findViewById(R.id.recycler_places), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cards = activity.findViewById(R.id.recycler_editor_places);
        TestServer.await(() -> cards.getAdapter().getItemCount() == 1);
        View card = PeopleFixture.row(cards, 0);
        assertEquals("Olga", ((TextView) card.findViewById(R.id.nameSubscribeInPlaceEditor)).getText().toString());
        return card.findViewById(R.id.switch_come_in);
    }

    private static void longPress(PlaceActivity activity, int position, int item) {
        PeopleFixture.row(activity.findViewById(R.id.recycler_places), position).performLongClick();
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map of the add-place fragment, once it is ready. */
    private static GoogleMap map(PlaceActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return PeopleFixture.map(activity.getSupportFragmentManager().findFragmentByTag(AddPlaceFragment.TAG), R.id.map_place);
    }

    /** The place names the list shows, or an empty list while no list is on screen. */
    private static List<String> names(PlaceActivity activity) {
        List<String> out = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recycler_places);
        if (list == null || list.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) PeopleFixture.row(list, i).findViewById(R.id.name_element)).getText().toString());
        }
        return out;
    }

    private static BackendServer.Place place(String name) {
        synchronized (TestServer.server()) {
            for (BackendServer.Place p : TestServer.server().places.values()) {
                if (p.name.equals(name)) return p;
            }
        }
        throw new AssertionError("no place " + name);
    }

    private void addPlace(String name, double lat, double lon, double radius) {
        TestServer.call(cb -> TruenessNetworkManager.getInstance(app).addPlace(name, new LatLng(lat, lon), radius, cb));
    }
}
