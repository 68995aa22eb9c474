/*
 * Runs the followed user's history screen end to end against the test server. setUp registers two
 * users, makes the app act as user 1 and records two days of fixes for user 2. openFriendHistory
 * then goes from the main window to the history list and waits until it has loaded; every test
 * must call it before using row, text, icon or googleMap. The fixes are laid out so that the
 * history holds five segments under three day headers, and several assertions address them by row
 * position.
 */
package net.obnovel.tracker.view.placeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.transmitter.trueness.models.ResponceListLocations;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.obnovel.tracker.R;
import net.obnovel.tracker.TestServer;
import net.obnovel.tracker.server.BackendServer;
import net.obnovel.tracker.view.MainWindow;
import net.obnovel.tracker.view.PeopleFixture;
import net.obnovel.tracker.view.PlacesTest;
import net.obnovel.tracker.view.placeline.adapter.PlaceLineItemAdapter;
import net.obnovel.tracker.view.settings.PremiumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The history (place line) of a followed user in the map's bottom sheet, built from the
 * server's getlocationssort answer; its map drawing, menu, premium limit and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Expected text of a day header in the device's default locale: a full weekday name, a
     * two-digit day and a short month.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("EEEE, dd MMM", Locale.getDefault());
    private Application app;
    private BackendServer.User friend;
    /**
     * today is local midnight of the current day; yesterday is exactly 24 h earlier, which is not
     * always yesterday's midnight when a daylight-saving change falls between.
     */
    private long yesterday, today;
    private MainWindow window;
    private PlaceLineMapFragment map;
    private PlaceLineListFragment list;
    private GoogleMap googleMap;

    @Before
    public void setUp() {
        app = TestServer.fresh();
        BackendServer.User me = TestServer.user(1, "Anna");
        friend = TestServer.user(2, "Boris");
        // The app acts as Anna: her id and secret key go into the preferences, so the history
        // shown is what Anna is allowed to see of Boris.
        UserPreferencesImpl prefs = UserPreferencesImpl.getInstance(app);
        prefs.setUserID("1");
        prefs.setTruenessSecretKey(me.secretKey);
        prefs.setTruenessUserName(me.name);

        // Only the time fields are cleared, so the calendar keeps today's date.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        today = midnight.getTimeInMillis();
        yesterday = today - 86_400_000L;
        // yesterday from 10:00: a one-hour stop, a 20-minute drive at 10 m/s, a 10-minute stop
        long t = yesterday + 10 * 3_600_000L;
        double lat = 53.90;
        // 61 fixes a minute apart at one spot, from 10:00 to 11:00: the one-hour stop that row 7
        // shows as 1 h 0 min.
        for (int i = 0; i <= 60; i++) fix(t + i * 60_000L, lat, 27.50);
        // 0.0054° of latitude is about 600 m, so each minute covers 600 m; that is 10 m/s or 36
        // km/h, the top speed the drive row and its marker show.
        for (int i = 1; i <= 20; i++) fix(t + (60 + i) * 60_000L, lat + i * 0.0054, 27.50);
        // The second stop is one more 0.0054° step north of the last drive fix and runs from 11:21
        // to 11:30.
        for (int i = 1; i <= 10; i++) fix(t + (80 + i) * 60_000L, lat + 21 * 0.0054, 27.50);
        // today, ending about now: a 6-minute stop elsewhere, then a 3-minute walk at 2 m/s
        t = Math.max(today + 60_000L, System.currentTimeMillis() - 12 * 60_000L);
        // t is 12 minutes before now, or one minute after midnight if that is later. 13 fixes 30 s
        // apart span 6 minutes, and 0.1° of longitude puts this spot about 6.5 km east of
        // yesterday's first stop.
        for (int i = 0; i <= 12; i++) fix(t + i * 30_000L, lat, 27.60);
        // 0.00036° is about 40 m per 20 s, which is 2 m/s; the last fix falls 9 minutes after t,
        // about 3 minutes before now.
        for (int i = 1; i <= 9; i++) fix(t + 360_000L + i * 20_000L, lat + i * 0.00036, 27.60);
        TestServer.link(me, friend, true);
    }

    private void fix(long time, double lat, double lon) {
        TestServer.fix(friend, time, lat, lon, 0.8);
    }

    /** MainWindow, then the friend's avatar, then History on the snackbar; waits for the list. */
    private void openFriendHistory() {
        // setup() takes the window through create, start and resume, so its fragments can be
        // looked up right after.
        window = Robolectric.buildActivity(MainWindow.class).setup().get();
        map = (PlaceLineMapFragment) window.getSupportFragmentManager().findFragmentByTag(PlaceLineMapFragment.Companion.getTAG());
        // Both users have to be in the presenter before the adapter can give a position for id
        // "2".
        TestServer.await(() -> map.getPresenter().getUsers().size() == 2);
        PeopleFixture.row(map.getRecyclerViewUsers(), map.getAdapter().getPositionById("2")).performClick();
        TestServer.await(() -> window.findViewById(R.id.layoutHistory) != null);
        window.findViewById(R.id.layoutHistory).performClick();
        // Loaded means four things: the list fragment is a child of the map fragment, its view
        // exists, the loading layout is gone and at least one row is bound. list is reassigned on
        // every poll.
        TestServer.await(() -> {
            list = (PlaceLineListFragment) map.getChildFragmentManager().findFragmentByTag(PlaceLineListFragment.Companion.getTAG());
            return list != null && list.getView() != null && list.getLoadingLayout().getVisibility() == View.GONE
                    && list.getAdapter().getItemCount() > 0;
        });
        // The map is fetched only after the list has loaded, so it already shows what the list
        // selected first.
        googleMap = PeopleFixture.map(map, R.id.mapContainer);
    }

    private View row(int position) {
        return PeopleFixture.row(list.getRecyclerView(), position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private int icon(int position) {
        ImageView image = row(position).findViewById(R.id.placeLineStateImageView);
        // The shadow records the resource a drawable was created from, so a segment's icon can be
        // compared with R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** A tap, then a frame: ButterKnife's click listeners ignore a second tap within one frame. */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void premiumUserSeesDaysAndSegmentsAndStepsThroughThemOnTheMap() {
        // Premium is set before the window opens, so both days are listed and the 30-day menu item
        // is shown.
        UserPreferencesImpl.getInstance(app).setPremiumBlackDoor(true);
        openFriendHistory();

        // newest first: walk (now) | stop today | stop, drive, stop yesterday
        PlaceLineItemAdapter adapter = list.getAdapter();
        // Day headers sit at rows 0, 2 and 4 ("now", today, yesterday), and the five segments at
        // rows 1, 3, 5, 6 and 7.
        assertEquals(8, adapter.getItemCount());
        assertEquals(app.getString(R.string.placeLineMonthNow), text(0, R.id.dayTextView));
        // Each midnight is formatted an hour later, so the header date stays right even when a
        // daylight-saving change makes yesterday 23 or 25 hours long.
        assertEquals(DAY.format(today + 3_600_000L), text(2, R.id.dayTextView));
        assertEquals(DAY.format(yesterday + 3_600_000L), text(4, R.id.dayTextView));
        assertEquals(R.drawable.ic_walk, icon(1));
        assertEquals(R.drawable.ic_pin, icon(3));
        // The time stamp of the 60-minute stop ends with its duration in brackets, formatted as
        // hourWithMin with "1" and "0".
        assertTrue(text(7, R.id.timeStampPlaceView).endsWith("(" + app.getString(R.string.hourWithMin, "1", "0") + ")"));
        assertEquals(R.drawable.ic_drive, icon(6));
        // The drive's title is filled in after the row is first bound, so it is polled.
        TestServer.await(() -> text(6, R.id.titlePlaceView).startsWith("Drive: "));
        ResponceListLocations drive = adapter.getLocation(6);
        // The Date getters must give the same instants as the millisecond values the location also
        // exposes.
        assertEquals(drive.getStartedLongAtString().longValue(), drive.getStartedAt().getTime());
        assertEquals(drive.getEndLongAtString().longValue(), drive.getEndedAt().getTime());
        // The title is placeLineTileDrive with an empty first argument and the drive's length in
        // km.
        assertEquals(app.getString(R.string.placeLineTileDrive, "", drive.getLengthInKmString(app)), text(6, R.id.titlePlaceView));
        assertTrue(text(6, R.id.titlePlaceView).endsWith(" km"));
        assertTrue(text(6, R.id.timeStampPlaceView).startsWith(drive.getTimeinterval() + " ("));
        // 10 m/s from setUp times 3.6.
        assertEquals("36 km/h", text(6, R.id.maxSpeedView));
        assertTrue(text(6, R.id.midSpeedView).endsWith(" km/h"));
        assertTrue(list.getToolbar().getMenu().findItem(R.id.item30Day).isVisible());

        // the newest segment is drawn at once; a row draws its route, its end marker and top speed
        assertEquals(adapter.getLocation(1).getLatLngList(), googleMap.getPolylines().get(0).getPoints());
        row(6).performClick();
        // Clicking a row replaces the route drawn before, so only one polyline is left.
        assertEquals(1, googleMap.getPolylines().size());
        assertEquals(drive.getLatLngList(), googleMap.getPolylines().get(0).getPoints());
        boolean topSpeed = false;
        // Only the marker titled with the drive's top speed is checked; any other marker is
        // ignored.
        for (Marker m : googleMap.getMarkers()) topSpeed |= "Top speed 36 km/h".equals(m.getTitle());
        assertTrue(topSpeed);

        // older: the first stop of yesterday, a point; newer twice: back past the drive
        tap(map.getMapLeftSwitch());
        // Row 7 is a stop, so it is drawn as a marker at its last point and not as a polyline.
        assertTrue(googleMap.getPolylines().isEmpty());
        assertEquals(adapter.getLocation(7).getLastLatLng(), googleMap.getMarkers().get(0).getPosition());
        // Row 7 is the oldest segment, so there is nothing further left and the left switch hides.
        assertEquals(View.GONE, map.getMapLeftSwitch().getVisibility());
        tap(map.getMapRightSwitch());
        // One step newer returns to the drive at row 6.
        assertEquals(drive.getLatLngList(), googleMap.getPolylines().get(0).getPoints());
        tap(map.getMapRightSwitch());
        // A second step lands on row 5, yesterday's 10-minute stop, drawn as a marker again; the
        // left switch shows once more.
        assertEquals(adapter.getLocation(5).getLastLatLng(), googleMap.getMarkers().get(0).getPosition());
        assertEquals(View.VISIBLE, map.getMapLeftSwitch().getVisibility());
    }

    @Test
    public void refreshReloadsAndAnEmptyAnswerShowsNothingLoaded() {
        UserPreferencesImpl.getInstance(app).setPremiumBlackDoor(true);
        openFriendHistory();
        // With the history loaded, the no-data layout is hidden.
        assertEquals(View.GONE, list.getNoLoadedLayout().getVisibility());

        // The fixes are emptied under the server object's lock, so the next history answer has no
        // segments.
        synchronized (TestServer.server()) {
            friend.track.clear();
        }
        // Runs the refresh item's action just as a tap on it would; the loading layout shows at
        // once, before any answer arrives.
        list.getToolbar().getMenu().performIdentifierAction(R.id.itemRefresh, 0);
        assertEquals(View.VISIBLE, list.getLoadingLayout().getVisibility());
        TestServer.await(() -> list.getLoadingLayout().getVisibility() == View.GONE);
        // An empty answer leaves no rows at all, not even day headers, and shows the no-data
        // layout instead.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getNoLoadedLayout().getVisibility());

        // a spinner may report a selection before its item views exist, with no view
        list.getUserSpinner().getOnItemSelectedListener().onItemSelected(list.getUserSpinner(), null, 1, 0);
        // Position 1 selects Boris, user "2", and a null view is enough to start a new load.
        assertEquals(View.VISIBLE, list.getLoadingLayout().getVisibility());
        assertEquals("2", list.getSelectedUserId());
    }

    @Test
    @Config(shadows = PlacesTest.NoBackendGeocoder.class)
    public void withoutPremiumAnotherUsersListEndsInThePremiumRow() {
        // Premium is left unset here, so another user's list is limited.
        openFriendHistory();
        // the row's title comes though the address lookup answers null
        TestServer.await(() -> text(1, R.id.titlePlaceView).startsWith("Walk: "));

        assertFalse(list.getToolbar().getMenu().findItem(R.id.item30Day).isVisible());
        PlaceLineItemAdapter adapter = list.getAdapter();
        // Three rows: a header, the walk, and the premium row; only the newest segment is listed.
        assertEquals(3, adapter.getItemCount());
        assertEquals(1, adapter.getLocationListSize());
        assertEquals(R.drawable.ic_walk, icon(1));
        // The last row is the upsell of TYPE_PREMIUM, and its buy button starts PremiumActivity.
        assertEquals(PlaceLineItemAdapter.TYPE_PREMIUM, adapter.getItemViewType(2));
        row(2).findViewById(R.id.buyPremiumView).performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(window).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingASegmentSendsItsImageAndNowOpensTheLastPositionInAMapsApp() throws Exception {
        // Premium is unset; the newest segment at row 1 is still listed and can be shared.
        openFriendHistory();

        // The walk row's share button writes an image of the segment and offers it through a
        // chooser wrapping ACTION_SEND.
        row(1).findViewById(R.id.shareImage).performClick();

        Intent chooser = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is handed out as a FileProvider content URI under images/, not as a file path.
        assertEquals("content://net.obnovel.tracker.fileprovider/images/image.png", image.toString());
        assertEquals("image/png", app.getContentResolver().getType(image));
        // Reads the first four bytes of the cached file. ISO-8859-1 maps each byte to the char of
        // the same value, so they compare directly with the start of the PNG signature.
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(new File(app.getCacheDir(), "images/image.png"))) {
            assertEquals(4, in.read(head));
        }
        assertEquals("\u0089PNG", new String(head, StandardCharsets.ISO_8859_1));

        // Registers a handler for ACTION_VIEW on the geo scheme before the route link is tapped.
        PeopleFixture.installApp(app.getPackageManager(), Intent.ACTION_VIEW, "geo");
        // Row 0, the "now" header, carries the route link, which points at the last point of the
        // newest segment at row 1.
        row(0).findViewById(R.id.howRouteTextView).performClick();
        Intent view = shadowOf(window).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        LatLng end = list.getAdapter().getLocation(1).getLastLatLng();
        // The geo URI names the point twice: once as the map position and once as the query.
        assertEquals("geo:" + end.latitude + "," + end.longitude + "?q=" + end.latitude + "," + end.longitude, view.getDataString());
    }
}
