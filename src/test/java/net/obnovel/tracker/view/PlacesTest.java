/*
 * Robolectric tests of PlaceActivity against the in-process backend. Places are created through
 * TruenessNetworkManager by addPlace before the activity is built. The screen is then driven by
 * clicks, by a context-menu selection through longPress, and by the add-place map. Results are
 * read back from two sides: from the on-screen list through names, which binds each row with
 * PeopleFixture.row, and from the server's places map through place. Server refusals are provoked
 * by clearing that map under the server's lock, and the lifecycle tests leave screens while their
 * requests are still pending.
 */
package net.obnovel.tracker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.internal.transmitter.trueness.models.PopularPlace;
import com.dranetec.library.models.ErrorResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.obnovel.tracker.R;
import net.obnovel.tracker.TestServer;
import net.obnovel.tracker.model.Place;
import net.obnovel.tracker.server.BackendServer;
import net.obnovel.tracker.view.places.AddPlaceFragment;
import net.obnovel.tracker.view.places.PlaceActivity;
import net.obnovel.tracker.view.places.PlacesFragment;
import net.obnovel.tracker.view.places.adapter.PlacesAdapter;
import net.obnovel.tracker.view.settings.PremiumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** PlaceActivity with PlacesFragment, AddPlaceFragment and EditorPlaceNotificationFragment. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    /**
     * The application from TestServer.fresh(); the network manager and string lookups use it.
     */
    private Application app;
    private BackendServer.User olga, me;

    @Before
    public void setUp() {
        app = TestServer.fresh();
        olga = TestServer.register("Olga", "+15550001");
        // Me is registered after Olga; the tests treat Me as the acting user, linking Me to Olga
        // and expecting Me's id on the server.
        me = TestServer.register("Me", "+15550000");
    }

    @Test
    public void listsPlacesAndAddsOneAtTheMapCentreUpToTheFreeLimit() {
        addPlace("Home", 51.5, -0.12, 100);
        addPlace("Gym", 51.51, -0.1, 150);
        PlaceActivity activity = Robolectric.buildActivity(PlaceActivity.class).setup().get();
        // The place stored as "Home" is listed under the localized R.string.home, and the other
        // names are shown as stored.
        TestServer.await(() -> names(activity).equals(Arrays.asList(app.getString(R.string.home), "Gym")));

        activity.findViewById(R.id.button_add_place).performClick();
        GoogleMap map = map(activity);
        // The new place takes the camera centre, so moving the camera to 48.85, 2.35 decides its
        // stored coordinates.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.85, 2.35), 15));
        // Runs pending main-thread work so the camera move has finished before saving.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.buttonSavePlace).performClick();
        // Saving with an empty name shows this toast and sends nothing.
        assertEquals(app.getString(R.string.input_name_place), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editNamePlaceText)).setText("Office");
        ((SeekBar) activity.findViewById(R.id.progressBarRadius)).setProgress(40);
        activity.findViewById(R.id.buttonSavePlace).performClick();
        TestServer.await(() -> names(activity).equals(Arrays.asList(app.getString(R.string.home), "Gym", "Office")));
        BackendServer.Place office = place("Office");
        assertEquals(48.85, office.lat, 1e-9);
        assertEquals(2.35, office.lon, 1e-9);
        assertEquals(120, office.radius, 1e-9);

        // With three places saved, tapping add again opens PremiumActivity instead of the editor.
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

        // After context-menu item 102 on the first row, the editor is filled with that place, Gym.
        longPress(activity, 0, 102);
        map(activity);
        EditText name = activity.findViewById(R.id.editNamePlaceText);
        assertEquals("Gym", name.getText().toString());
        name.setText("Gym 2");
        activity.findViewById(R.id.buttonSavePlace).performClick();
        // The edited place moves to the end of the list. Its coordinates and radius are kept
        // because only the name changed.
        TestServer.await(() -> names(activity).equals(Arrays.asList("Pool", "Gym 2")));
        BackendServer.Place gym = place("Gym 2");
        assertEquals(51.51, gym.lat, 1e-9);
        assertEquals(150, gym.radius, 1e-9);

        // Context-menu item 101 on row 0, which is now Pool, removes it on the server as well.
        longPress(activity, 0, 101);
        TestServer.await(() -> names(activity).equals(Arrays.asList("Gym 2")));
        assertEquals(1, TestServer.server().places.size());
    }

    @Test
    public void placeShowsFollowersWhoseArrivalSwitchIsKept() {
        // The approved link between Me and Olga is what gives the place an alert card for Olga.
        TestServer.link(me, olga, true);
        addPlace("Gym", 51.51, -0.1, 150);
        PlaceActivity activity = Robolectric.buildActivity(PlaceActivity.class).setup().get();
        TestServer.await(() -> names(activity).size() == 1);

        SwitchCompat arrives = openAlerts(activity);
        assertFalse(arrives.isChecked());
        arrives.performClick();
        // The switch is expected to be clickable again only after the server has answered, so both
        // are awaited together.
        TestServer.await(() -> place("Gym").arrives.contains(olga.id) && arrives.isClickable());
        assertTrue(place("Gym").leaves.isEmpty());
        // A re-bound row (as on resume) shows the confirmed switch.
        RecyclerView cards = activity.findViewById(R.id.recycler_editor_places);
        // Forces a rebind so the row shows the state the adapter now holds rather than the tapped
        // view's own state.
        cards.getAdapter().notifyDataSetChanged();
        PeopleFixture.row(cards, 0);
        assertTrue(arrives.isChecked());

        // Going back and reopening the alerts must show the saved choice.
        activity.onBackPressed();
        TestServer.await(() -> names(activity).size() == 1);
        SwitchCompat kept = openAlerts(activity);
        assertTrue(kept.isChecked());

        // A refused change puts the switch back and sends nothing more.
        synchronized (TestServer.server()) {
            // With no places on the server, the next alert changes are refused.
            TestServer.server().places.clear();
        }
        kept.performClick();
        // After the refusal the switch returns to its previous, checked state.
        TestServer.await(() -> kept.isChecked());
        SwitchCompat leaves = kept.getRootView().findViewById(R.id.switch_come_out);
        leaves.performClick();
        TestServer.await(() -> !leaves.isChecked());
        // For 500 ms the lambda asserts on every poll that neither switch changed again, which
        // would happen if further requests were sent.
        long quiet = System.currentTimeMillis() + 500;
        TestServer.await(() -> {
            assertTrue(kept.isChecked());
            assertFalse(leaves.isChecked());
            return System.currentTimeMillis() > quiet;
        });
    }

    @Test
    public void aRowReboundWhileAnAlertIsRefusedKeepsItsOwnFollower() {
        // A second followed user, so the editor holds two cards and one row can be rebound between
        // them.
        BackendServer.User ivan = TestServer.user(50, "Ivan");
        TestServer.link(me, olga, true);
        TestServer.link(me, ivan, true);
        addPlace("Gym", 51.51, -0.1, 150);
        PlaceActivity activity = Robolectric.buildActivity(PlaceActivity.class).setup().get();
        TestServer.await(() -> names(activity).size() == 1);
        PeopleFixture.row(activity.findViewById(R.id.recycler_places), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cards = activity.findViewById(R.id.recycler_editor_places);
        TestServer.await(() -> cards.getAdapter().getItemCount() == 2);
        View row = PeopleFixture.row(cards, 0);
        SwitchCompat arrives = row.findViewById(R.id.switch_come_in);
        BackendServer.Place gym = place("Gym");
        // Removing Gym makes the request for Olga, sent by the next click, be refused.
        synchronized (TestServer.server()) {
            TestServer.server().places.clear();
        }
        arrives.performClick();
        // Scrolling re-binds the row to the other follower before the refusal arrives.
        cards.getAdapter().onBindViewHolder(cards.getChildViewHolder(row), 1);
        assertEquals("Ivan", ((TextView) row.findViewById(R.id.nameSubscribeInPlaceEditor)).getText().toString());
        // Waits until the refusal has been handled; the row then belongs to Ivan.
        TestServer.await(arrives::isClickable);
        synchronized (TestServer.server()) {
            // Puts Gym back so the following click for Ivan succeeds.
            TestServer.server().places.put(gym.id, gym);
        }
        arrives.performClick();
        TestServer.await(() -> !gym.arrives.isEmpty() && arrives.isClickable());
        // Only Ivan is stored: the refusal for Olga must not have reset Ivan's row, and the second
        // click must have been sent for Ivan.
        assertEquals(Collections.singleton(ivan.id), gym.arrives);
    }

    /** A geocoder with no backend (also used by HistoryTest): it answers null, and keeps the thread that asked. */
    @Implements(Geocoder.class)
    public static class NoBackendGeocoder {
        /**
         * volatile because the lookup thread writes it and the test thread reads it.
         */
        static volatile Thread asked;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            asked = Thread.currentThread();
            return null;
        }
    }

    @Test
    @Config(shadows = NoBackendGeocoder.class)
    public void theMapCentreIsLookedUpOffTheMainThread() {
        PlaceActivity activity = Robolectric.buildActivity(PlaceActivity.class).setup().get();
        activity.findViewById(R.id.button_add_place).performClick();
        map(activity);
        TextView address = activity.findViewById(R.id.addressEditText);
        // A null geocoder answer makes the address field show R.string.notFound.
        TestServer.await(() -> app.getString(R.string.notFound).equals(address.getText().toString()));
        // The lookup must have run on some thread other than the main looper's.
        assertNotEquals(Looper.getMainLooper().getThread(), NoBackendGeocoder.asked);
    }

    @Test
    public void aFailedEditKeepsThePlace() throws Exception {
        addPlace("Gym", 51.51, -0.1, 150);
        PlaceActivity activity = Robolectric.buildActivity(PlaceActivity.class).setup().get();
        TestServer.await(() -> names(activity).size() == 1);
        // Replaces the manager singleton by reflection with one whose addPlace always reports an
        // "offline" error; the activity is already built, so only later calls are affected.
        Field manager = TruenessNetworkManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        manager.set(null, new TruenessNetworkManager(app) {
            @Override
            public void addPlace(String name, LatLng latLng, double radius, DraneTecCallback callback) {
                callback.onError(new ErrorResponse("offline"));
            }
        });

        longPress(activity, 0, 102);
        map(activity);
        // Saving the edit goes through addPlace here, since the "offline" toast appears; the
        // existing place must survive the failure.
        activity.findViewById(R.id.buttonSavePlace).performClick();
        assertEquals("offline", ShadowToast.getTextOfLatestToast());
        long quiet = System.currentTimeMillis() + 500;
        TestServer.await(() -> {
            // For 500 ms the server must keep exactly one place on every poll.
            assertEquals(1, TestServer.server().places.size());
            return System.currentTimeMillis() > quiet;
        });
    }

    @Test
    public void aReusedRowShowsThePlusOnlyForAPopularPlace() {
        PlaceActivity activity = Robolectric.buildActivity(PlaceActivity.class).setup().get();
        // Both places share id "1". Only the first keeps the default type, while the second is set
        // to Place.TypePlace.Place.
        Place popular = new Place("1", new PopularPlace(), "Maybe home");
        Place gym = new Place("1", new PopularPlace(), "Gym");
        gym.setType(Place.TypePlace.Place);
        PlacesAdapter adapter = new PlacesAdapter(Arrays.asList(popular, gym), activity,
                activity.getSupportFragmentManager().findFragmentByTag(PlacesFragment.TAG), null, null);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        // Binds the same holder first to the popular place and then to Gym, so any plus shown for
        // the first binding must be hidden by the second.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.plus).getVisibility());
    }

    @Test
    public void leavingWhileRequestsArePendingKeepsTheAppUp() {
        TestServer.link(me, olga, true);
        addPlace("Gym", 51.51, -0.1, 150);
        // Each screen below is left before its request answers.
        Robolectric.buildActivity(PlaceActivity.class).create().start().resume().pause().stop().destroy();
        ActivityController<PlaceActivity> places = Robolectric.buildActivity(PlaceActivity.class).setup();
        TestServer.await(() -> names(places.get()).size() == 1);
        // While the list reloads on resume, no row stands for an entry of the old list.
        places.pause().resume();
        assertNull(((RecyclerView) places.get().findViewById(R.id.recycler_places)).findViewHolderForAdapterPosition(0));
        places.get().findViewById(R.id.button_add_place).performClick();
        map(places.get());
        ((EditText) places.get().findViewById(R.id.editNamePlaceText)).setText("Pool");
        // The save request is sent, and the screen is destroyed on the next line before the answer
        // arrives.
        places.get().findViewById(R.id.buttonSavePlace).performClick();
        places.pause().stop().destroy();

        ActivityController<PlaceActivity> alerts = Robolectric.buildActivity(PlaceActivity.class).setup();
        TestServer.await(() -> !names(alerts.get()).isEmpty());
        openAlerts(alerts.get());
        synchronized (TestServer.server()) {
            // Me is removed from the server while the alert list is open, so the requests made on
            // the following resume run against a missing user.
            TestServer.server().users.remove(me.id);
        }
        alerts.pause().resume().pause().stop().destroy();
        long quiet = System.currentTimeMillis() + 500;
        // Passes if nothing throws during the 500 ms in which the late answers arrive.
        TestServer.await(() -> System.currentTimeMillis() > quiet);
    }

    /** Taps the only place and returns the arrival switch of its only follower, Olga. */
    private static SwitchCompat openAlerts(PlaceActivity activity) {
        PeopleFixture.row(activity.findViewById(R.id.recycler_places), 0).performClick();
        // Lets the click's fragment change finish before the editor list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cards = activity.findViewById(R.id.recycler_editor_places);
        // Exactly one card is expected, so the place must have Olga as its only follower.
        TestServer.await(() -> cards.getAdapter().getItemCount() == 1);
        View card = PeopleFixture.row(cards, 0);
        assertEquals("Olga", ((TextView) card.findViewById(R.id.nameSubscribeInPlaceEditor)).getText().toString());
        return card.findViewById(R.id.switch_come_in);
    }

    private static void longPress(PlaceActivity activity, int position, int item) {
        // The long click registers the row's context menu, and onMenuItemSelected then delivers
        // the chosen item id as if it had been picked.
        PeopleFixture.row(activity.findViewById(R.id.recycler_places), position).performLongClick();
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(item));
        // Runs the work the menu action posted, such as fragment changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map of the add-place fragment, once it is ready. */
    private static GoogleMap map(PlaceActivity activity) {
        // Lets the pending fragment transaction finish so AddPlaceFragment can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        return PeopleFixture.map(activity.getSupportFragmentManager().findFragmentByTag(AddPlaceFragment.TAG), R.id.map_place);
    }

    /** The place names the list shows, or an empty list while no list is on screen. */
    private static List<String> names(PlaceActivity activity) {
        List<String> out = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recycler_places);
        // An empty result while the list is missing or hidden keeps the await loops polling.
        if (list == null || list.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // row lays the list out tall enough that every position is bound before its name is
            // read.
            out.add(((TextView) PeopleFixture.row(list, i).findViewById(R.id.name_element)).getText().toString());
        }
        return out;
    }

    private static BackendServer.Place place(String name) {
        // Reads under the server's monitor, the same lock the tests take when they change places.
        synchronized (TestServer.server()) {
            for (BackendServer.Place p : TestServer.server().places.values()) {
                if (p.name.equals(name)) return p;
            }
        }
        // Throws rather than returning null, so an await on a place that does not exist yet fails
        // with its name.
        throw new AssertionError("no place " + name);
    }

    private void addPlace(String name, double lat, double lon, double radius) {
        // Creates the place through the network manager with the callback that TestServer.call
        // supplies, bypassing the screens.
        TestServer.call(cb -> TruenessNetworkManager.getInstance(app).addPlace(name, new LatLng(lat, lon), radius, cb));
    }
}
