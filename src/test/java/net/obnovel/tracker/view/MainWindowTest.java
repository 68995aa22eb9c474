/*
 * Robolectric tests that drive MainWindow and its PlaceLineMapFragment against the in-process
 * BackendServer that TestServer exposes. setUp resets the app with TestServer.fresh(). Each test
 * then registers users through register, which also writes the name and phone into
 * UserPreferencesImpl, and links and places them with follow and seen. Only after that does it
 * build the activity, and it polls with TestServer.await for asynchronous results such as markers,
 * strip rows, the pushed token or invites. Started activities come off one shared queue through
 * nextStarted, so a test drains that queue before the tap it checks. Markers are found through
 * their tag, which holds the user id as a string.
 */
package net.obnovel.tracker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.consumer.models.ForselastLocation;
import com.dranetec.library.internal.consumer.models.UserInfo;
import com.dranetec.library.internal.consumer.view.MarkerAnimation;
import com.dranetec.library.models.DraneTecLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import net.obnovel.tracker.R;
import net.obnovel.tracker.TestServer;
import net.obnovel.tracker.app.MyApplication;
import net.obnovel.tracker.server.BackendServer;
import net.obnovel.tracker.view.friends.FriendsActivity;
import net.obnovel.tracker.view.placeline.PlaceLineMapFragment;
import net.obnovel.tracker.view.places.PlaceActivity;
import net.obnovel.tracker.view.settings.PremiumActivity;
import net.obnovel.tracker.view.settings.SettingsActivity;
import net.obnovel.tracker.view.statistics.StatisticsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import io.reactivex.subjects.Subject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The main window, its drawer and the friends map. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

    /**
     * The backend these tests read directly, for example its invites list; it is fetched after
     * fresh() so it belongs to the current test's reset state.
     */
    private BackendServer server;
    private Context app;
    private UserPreferencesImpl prefs;

    @Before
    public void setUp() {
        // The Context returned here is the one every later lookup uses, including the preferences
        // singleton read just below.
        app = TestServer.fresh();
        server = TestServer.server();
        prefs = UserPreferencesImpl.getInstance(app);
    }

    /** Registers through the app's own call; the last user registered is the one signed in. */
    private BackendServer.User register(String name, String phone) {
        BackendServer.User user = TestServer.register(name, phone);
        // The window header reads these preferences, so each call overwrites the signed-in
        // identity and the last registered user is the one shown; openWithTwoFriends relies on
        // this by registering Alice last.
        prefs.setTruenessUserName(name);
        prefs.setTruenessPhone(phone);
        return user;
    }

    /** me follows other, approved, and other was last seen at lat/lon a minute ago. */
    private void follow(BackendServer.User me, BackendServer.User other, double lat, double lon) {
        TestServer.link(me, other, true);
        // The battery of 0.57 is what the info window later renders as "57 %".
        seen(other, lat, lon, 0.57);
    }

    private void seen(BackendServer.User user, double lat, double lon, double battery) {
        // The fix is stamped 60 000 ms before now, which is why the info window subtitle is
        // expected to be lastLocationTimeAgo with "1".
        TestServer.fix(user, System.currentTimeMillis() - 60_000, lat, lon, battery);
    }

    private static PlaceLineMapFragment mapFragment(MainWindow window) {
        // Looks the fragment up by its companion TAG; this is null if MainWindow has not added it
        // yet.
        return (PlaceLineMapFragment) window.getSupportFragmentManager().findFragmentByTag(PlaceLineMapFragment.Companion.getTAG());
    }

    private static Marker marker(GoogleMap map, String userId) {
        // Marker tags hold user ids as strings, so a null result means that user is not drawn yet,
        // which the await loops use as their keep-waiting signal.
        for (Marker m : map.getMarkers()) if (userId.equals(m.getTag())) return m;
        return null;
    }

    private String nextStarted() {
        // Each call removes one intent from the application's started-activity queue and gives its
        // class name, or null if nothing was started. Calling it and ignoring the result clears
        // earlier starts, so the next assertion sees only the action under test.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Three users: me following Bob and Carol, both with a location; me has a fix of its own. */
    private MainWindow openWithTwoFriends(BackendServer.User[] users) {
        // Slots are fixed for callers: 0 is the signed-in Alice, 1 is Bob and 2 is Carol. Bob and
        // Carol are registered first so that Alice's later register call leaves her signed in.
        users[1] = register("Bob", "+12025550101");
        users[2] = register("Carol", "+12025550102");
        users[0] = register("Alice", "+12025550100");
        follow(users[0], users[1], 52.52, 13.40);
        follow(users[0], users[2], 52.50, 13.45);
        // Storing an own last location in preferences is what gives the signed-in user a marker of
        // their own, which the friends-map test asserts.
        Location own = new Location("gps");
        own.setLatitude(52.51);
        own.setLongitude(13.38);
        prefs.setLastRecordedLocation(new DraneTecLocation(own, "GPS", 90));
        // setup() runs the activity through create, start, post-create and resume, so the map
        // fragment is attached when this returns.
        return Robolectric.buildActivity(MainWindow.class).setup().get();
    }

    @Test
    public void mainWindowShowsTheHeaderPostsTheTokenAndOpensEachScreen() {
        BackendServer.User me = register("Alice", "+12025550100");
        MainWindow window = Robolectric.buildActivity(MainWindow.class).setup().get();
        // The window sends the Firebase token to the backend after startup; the test waits until
        // the server has stored it as Alice's pushId.
        String token = FirebaseInstanceId.getInstance().getToken();
        TestServer.await(() -> token.equals(me.pushId));

        NavigationView nav = window.findViewById(R.id.nav_view);
        TextView name = nav.getHeaderView(0).findViewById(R.id.namePersonInNavigationView);
        TextView phone = nav.getHeaderView(0).findViewById(R.id.phonePersonInNavigationView);
        assertEquals("Alice", name.getText().toString());
        assertEquals("+12025550100", phone.getText().toString());
        // Identity comparison: the map fragment must be the first fragment the window added.
        assertTrue(mapFragment(window) == window.getSupportFragmentManager().getFragments().get(0));
        // Clears any activity started during startup before the clicks below.
        nextStarted();

        // Tapping the name in the drawer header opens settings, just as the Settings menu item
        // does.
        name.performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted());
        // items and screens are parallel arrays; entry i of items must start entry i of screens.
        int[] items = {R.id.Friends, R.id.Places, R.id.Premium, R.id.Settings};
        Class<?>[] screens = {FriendsActivity.class, PlaceActivity.class, PremiumActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextStarted());
        }
        // Writing to support needs a mail app.
        nav.getMenu().performIdentifierAction(R.id.WriteProgrammist, 0);
        // No app handles the send intent yet, so nothing is started.
        assertNull(nextStarted());
        // Registers a fake SENDTO handler for the mailto scheme; the same menu item now starts an
        // intent.
        PeopleFixture.installApp(app.getPackageManager(), Intent.ACTION_SENDTO, "mailto");
        nav.getMenu().performIdentifierAction(R.id.WriteProgrammist, 0);
        // The intent is read directly rather than through nextStarted because its data URI is
        // needed, not only its class.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mailto:support@app.example", sent.getDataString());

        // A notification's STATE_EXTRA opens its screen; MyStatistics with the own id.
        String[] states = {"FRIENDS", "MyStatistics", "PLACES"};
        Class<?>[] opened = {FriendsActivity.class, StatisticsActivity.class, PlaceActivity.class};
        for (int i = 0; i < states.length; i++) {
            // A fresh MainWindow is built for each state. The window itself starts the matching
            // screen, and for the MyStatistics state it passes the signed-in user's id as the
            // UserId extra.
            Robolectric.buildActivity(MainWindow.class, new Intent(app, MainWindow.class).putExtra("STATE_EXTRA", states[i])).setup();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(opened[i].getName(), started.getComponent().getClassName());
            if (i == 1) assertEquals(String.valueOf(me.id), started.getStringExtra("UserId"));
        }
    }

    @Test
    public void destroyedMainWindowLeavesTheAppBus() {
        register("Alice", "+12025550100");
        // Cast to Subject so the test can ask whether anyone still observes the bus.
        Subject<Object> bus = (Subject<Object>) ((MyApplication) app).bus().toObservable();
        Robolectric.buildActivity(MainWindow.class).setup().destroy();
        // Passes only if every subscription MainWindow made on the bus has been disposed by
        // destroy().
        assertFalse(bus.hasObservers());
    }

    @Test
    public void friendsMapShowsAvatarsAndMarkersAndChoosingAUserShowsTheSnackbar() {
        // names from contacts: each lookup's cursor (no match here) is closed
        int[] cursors = new int[2];
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new BaseCursor() {
            @Override public void setQuery(Uri uri, String[] projection, String selection, String[] args, String order) { cursors[0]++; }
            // Reporting no first row means no contact matches, so the displayed names come from
            // the server.
            @Override public boolean moveToFirst() { return false; }
            @Override public void close() { cursors[1]++; }
        });
        // The permission is granted so that the contact lookups counted above can take place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        BackendServer.User[] users = new BackendServer.User[3];
        MainWindow window = openWithTwoFriends(users);
        PlaceLineMapFragment fragment = mapFragment(window);
        GoogleMap map = PeopleFixture.map(fragment, R.id.mapContainer);
        // Waits until both friends' markers exist; Alice's own marker is then checked without
        // waiting.
        TestServer.await(() -> marker(map, String.valueOf(users[1].id)) != null && marker(map, String.valueOf(users[2].id)) != null);
        assertNotNull(marker(map, String.valueOf(users[0].id)));
        // With followed users present, neither the invite layout nor the loading layout is shown.
        assertEquals(View.GONE, fragment.donaldLayout.getVisibility());
        assertEquals(View.GONE, fragment.loadingLayout.getVisibility());
        View info = map.getInfoWindowAdapter().getInfoWindow(marker(map, String.valueOf(users[1].id)));
        assertEquals("57 %", ((TextView) info.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(app.getString(R.string.lastLocationTimeAgo, "1"), ((TextView) info.findViewById(R.id.tvSubtitle)).getText().toString());

        // Every 10 s the map reloads: Carol's new fix moves her marker (below 20 %: no battery
        // icon) and Dan, followed now without a location, joins the strip.
        seen(users[2], 52.40, 13.50, 0.15);
        BackendServer.User dan = TestServer.user(9, "Dan");
        TestServer.link(users[0], dan, true);
        // Advances the main looper clock by 10 s so the periodic reload fires and fetches Carol's
        // new fix and the link to Dan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Comparing exactly against 52.40 works because the test waits for the stored value to
        // come back unchanged, not for an animated position in between.
        TestServer.await(() -> marker(map, String.valueOf(users[2].id)).getPosition().latitude == 52.40);
        info = map.getInfoWindowAdapter().getInfoWindow(marker(map, String.valueOf(users[2].id)));
        // Carol's battery is now 0.15, under 20 %, so her info window has no battery drawable.
        assertNull(((ImageView) info.findViewById(R.id.batteryView)).getDrawable());
        assertTrue(cursors[0] > 0);
        // Every contact cursor that was queried was also closed.
        assertEquals(cursors[0], cursors[1]);

        // Strip: "add" at 0, then me first, then the followed users.
        RecyclerView strip = fragment.recyclerViewUsers;
        // Five items: the add entry, me, Bob, Carol and Dan, who has no location.
        TestServer.await(() -> strip.getAdapter().getItemCount() == 5);
        List<String> ids = new ArrayList<>();
        // Positions 1 to 3 are read; position 0 is the add entry, so ids.get(0) must be the
        // signed-in user, named by R.string.i.
        for (int i = 1; i < 4; i++) ids.add(fragment.getAdapter().getItemUserInfo(i).getUserId());
        assertEquals(String.valueOf(users[0].id), ids.get(0));
        assertEquals(app.getString(R.string.i), fragment.getAdapter().getItemUserInfo(1).getName());

        // The adapter position is one more than the index in ids, because of the add entry at
        // position 0.
        PeopleFixture.row(strip, ids.indexOf(String.valueOf(users[1].id)) + 1).performClick();
        TestServer.await(() -> fragment.getSnackbar().isShown());
        assertEquals("Bob", fragment.getNameView().getText().toString());
        assertEquals(app.getString(R.string.spinnerItemMessages), fragment.getLayoutMessageName().getText().toString());
        View bar = fragment.getSnackbar().getView();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.layoutHistory).getVisibility());
        // Statistics of another user is premium; billing answers unpaid here.
        bar.findViewById(R.id.layoutMeet).performClick();
        assertEquals(PremiumActivity.class.getName(), nextStarted());
        // Dan has no location: the address shown for Bob goes.
        fragment.getLocationView().setText("Main St 12");
        PeopleFixture.row(strip, fragment.getAdapter().getPositionById(String.valueOf(dan.id))).performClick();
        assertEquals("Dan", fragment.getNameView().getText().toString());
        assertEquals("", fragment.getLocationView().getText().toString());

        // A marker tap chooses that user; on oneself the first button is Places and Statistics opens.
        map.clickMarker(marker(map, String.valueOf(users[0].id)));
        // The marker tag resolves to a UserInfo whose id becomes the fragment's selection.
        assertEquals(String.valueOf(users[0].id), fragment.getSelectedUser().getUserId());
        assertEquals(app.getString(R.string.spinnerItemPlace), fragment.getLayoutMessageName().getText().toString());
        bar.findViewById(R.id.layoutMeet).performClick();
        assertEquals(StatisticsActivity.class.getName(), nextStarted());
    }

    @Test
    public void userFollowingNobodyInvitesByPhoneAndGoesToFriends() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        BackendServer.User me = register("Dave", "+12025550109");
        PlaceLineMapFragment fragment = mapFragment(Robolectric.buildActivity(MainWindow.class).setup().get());
        // With no followed users the fragment shows the invite layout, and its country prefix
        // comes from the SIM country set above.
        TestServer.await(() -> fragment.donaldLayout.getVisibility() == View.VISIBLE);
        assertEquals("+1", fragment.prefixCoutry.getText().toString());
        // Clears the queue so the later FriendsActivity start is the only one.
        nextStarted();

        // A five-digit number is rejected locally: an error dialog appears and no invite reaches
        // the server.
        fragment.phoneEditor.setText("12345");
        fragment.searchButton.performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertTrue(server.invites.isEmpty());

        // A national number with the preselected +1 prefix is sent as the full number, and
        // FriendsActivity receives that number in its Event extra.
        fragment.phoneEditor.setText("2025550177");
        fragment.searchButton.performClick();
        TestServer.await(() -> !server.invites.isEmpty());
        assertEquals(me.id, server.invites.get(0).follower);
        assertEquals("+12025550177", server.invites.get(0).phone);
        assertEquals("+12025550177", TestServer.awaitStarted(FriendsActivity.class).getStringExtra("Event"));
    }

    @Test
    @Config(qualifiers = "en")
    public void withoutARegionTheSearchAsksForAValidNumber() {
        // no SIM and a locale without a country: no country is preselected
        register("Dave", "+12025550109");
        PlaceLineMapFragment fragment = mapFragment(Robolectric.buildActivity(MainWindow.class).setup().get());
        TestServer.await(() -> fragment.donaldLayout.getVisibility() == View.VISIBLE);
        // No prefix is shown, so even a plausible national number below cannot be completed and is
        // refused with a dialog.
        assertEquals("", fragment.prefixCoutry.getText().toString());

        fragment.phoneEditor.setText("2025550177");
        fragment.searchButton.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(server.invites.isEmpty());
    }

    @Test
    public void forcePushMovesThatUsersMarker() {
        BackendServer.User[] users = new BackendServer.User[3];
        PlaceLineMapFragment fragment = mapFragment(openWithTwoFriends(users));
        GoogleMap map = PeopleFixture.map(fragment, R.id.mapContainer);
        String bob = String.valueOf(users[1].id);
        TestServer.await(() -> marker(map, bob) != null && marker(map, String.valueOf(users[2].id)) != null);

        // A local broadcast carrying a ForselastLocation for Bob only; Carol's marker must stay at
        // her server position.
        Intent push = new Intent("FORCE_PUSH_ACTION").putExtra("FORCE_PUSH_EXTRA", new ForselastLocation(bob, 48.85, 2.35));
        LocalBroadcastManager.getInstance(app).sendBroadcast(push);
        TestServer.await(() -> marker(map, bob).getPosition().latitude == 48.85);
        // The tolerance of 1e-9 allows only floating-point noise, so the marker must reach the
        // pushed point exactly.
        assertEquals(2.35, marker(map, bob).getPosition().longitude, 1e-9);
        assertEquals(52.50, marker(map, String.valueOf(users[2].id)).getPosition().latitude, 1e-9);
    }

    @Test
    public void userInfoParcelsItsPhoneAndEqualsByIdAndAnimatedMarkersEndOnTarget() {
        UserInfo bob = new UserInfo("7", "Bob");
        bob.setPhone("+12025550101");
        Parcel parcel = Parcel.obtain();
        // Writes the parcel, then rewinds it to 0 before reading, without which createFromParcel
        // would read past the data.
        bob.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        UserInfo back = UserInfo.CREATOR.createFromParcel(parcel);
        assertEquals("+12025550101", back.getPhone());
        // remove succeeds only if the copy read back equals the original, so the round trip has to
        // preserve equality.
        assertTrue(new ArrayList<>(Collections.singletonList(bob)).remove(back));

        Marker marker = new Marker(null, new MarkerOptions().position(new LatLng(52.5, 13.4)));
        MarkerAnimation.animateMarker(marker, new LatLng(52.6, 13.5));
        // A rotation of -200 is expected to settle at 160, the same heading within 0 to 360.
        MarkerAnimation.rotateMarker(marker, -200, false);
        // Two seconds of looper time lets both animations run to their end values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(52.6, marker.getPosition().latitude, 1e-9);
        assertEquals(160, marker.getRotation(), 1e-3);
    }
}
