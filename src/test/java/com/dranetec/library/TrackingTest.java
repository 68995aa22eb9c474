package com.dranetec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.dranetec.library.internal.common.logging.HTLog;
import com.dranetec.library.internal.common.util.DateTimeUtility;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.transmitter.TransmitterClient;
import com.dranetec.library.internal.transmitter.events.EventsDatabaseHelperTrueness;
import com.dranetec.library.internal.transmitter.events.EventsManager;
import com.dranetec.library.internal.transmitter.models.TruenessStop;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.models.DraneTecLocation;

import net.obnovel.tracker.TestServer;
import net.obnovel.tracker.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;


/** Background tracking, from DraneTec.startTracking to users/PostLocations. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private Application app;
    private UserPreferencesImpl prefs;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        resetSingletons();
        app = TestServer.fresh();
        prefs = UserPreferencesImpl.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        TestServer.await(() -> TruenessNetworkManager.blockSendMessage); // no batch left in flight
        resetSingletons();
    }

    @Test
    public void startTrackingRunsTheServiceUploadsFixesAndKeepsTheAlarmArmed() {
        BackendServer.User user = TestServer.register("Ann", "+79000000001");
        DraneTec.startTracking();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DraneTecService.class.getName(), started.getComponent().getClassName());
        DraneTecService service = Robolectric.buildService(DraneTecService.class, started).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        new ActivityRecognitionService().onReceive(app, new Intent().putExtra(ActivityRecognitionResult.EXTRA_RESULT,
                new ActivityRecognitionResult(new DetectedActivity(DetectedActivity.WALKING, 90), 0, 0)));
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(55.75, 37.62));
        TestServer.await(() -> !user.track.isEmpty());
        assertEquals(55.75, user.track.get(0).lat, 1e-6);
        assertEquals(37.62, user.track.get(0).lon, 1e-6);
        assertEquals("walking", user.track.get(0).activity);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent alarmIntent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DraneTecAlarmReceiver.class.getName(), alarmIntent.getComponent().getClassName());
        assertNull(alarms.peekNextScheduledAlarm());
        new DraneTecAlarmReceiver().onReceive(app, alarmIntent);
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void stopDetectionSwitchesBetweenFullSlowAndPassive() {
        TransmitterClient client = DraneTecImpl.getInstance().transmitterClient;
        LocationService locationService = new LocationService(app, prefs, client.getServiceManager());
        DraneTecService.locationService = locationService;
        locationService.startUpdates();
        assertEquals(2, LocationService.typeRequest);
        shadowOf(app.getSystemService(LocationManager.class)).simulateGnssStatusFirstFix(5); // the GNSS callback is registered
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("DraneTecImpl").stream().anyMatch(l -> l.msg.startsWith("GNSS first fix after 5 ms")));

        // Full: the first pass opens a stop at the last fix; once it is 6 minutes old, passive.
        client.onLocationChanged(fix(55.75, 37.62), "gps", DateTimeUtility.getCurrentTime());
        client.checkChangeRequestService();
        TruenessStop stop = prefs.getStop();
        assertNotNull(stop);
        client.checkChangeRequestService();
        assertEquals(2, LocationService.typeRequest);
        stop.setTime(DateTimeUtility.getTimeByMillis(System.currentTimeMillis() - 7 * 60000));
        prefs.setStop(stop);
        client.checkChangeRequestService();
        assertEquals(0, LocationService.typeRequest);

        // Passive: a fix inside the stop changes nothing; one outside goes back to full, which clears the stop.
        client.onLocationChanged(fix(55.7502, 37.62), "gps", DateTimeUtility.getCurrentTime());
        assertEquals(0, LocationService.typeRequest);
        client.onLocationChanged(fix(55.76, 37.62), "gps", DateTimeUtility.getCurrentTime());
        assertEquals(2, LocationService.typeRequest);
        assertNull(prefs.getStop());

        // Full: leaving a stop that is not yet recorded drops it.
        client.checkChangeRequestService();
        assertNotNull(prefs.getStop());
        client.onLocationChanged(fix(55.77, 37.62), "gps", DateTimeUtility.getCurrentTime());
        assertNull(prefs.getStop());
        assertEquals(2, LocationService.typeRequest);

        // Slow: after 5 minutes, passive.
        client.goToCheckService();
        assertEquals(1, LocationService.typeRequest);
        client.checkChangeRequestService();
        assertEquals(1, LocationService.typeRequest);
        prefs.setStartTimeSlowService(DateTimeUtility.getTimeByMillis(System.currentTimeMillis() - 6 * 60000));
        client.checkChangeRequestService();
        assertEquals(0, LocationService.typeRequest);
    }

    @Test
    public void sentEventsAreDeletedAndRefusedOnesKept() {
        BackendServer.User user = TestServer.register("Ann", "+79000000001");
        EventsManager events = EventsManager.getInstance(app, prefs);
        EventsDatabaseHelperTrueness store = EventsDatabaseHelperTrueness.getInstance(app);
        events.logLocationChangedTrueness(new DraneTecLocation(fix(55.75, 37.62), null, 80), DateTimeUtility.getCurrentTime(), 80);
        events.logLocationChangedTrueness(new DraneTecLocation(fix(55.76, 37.62), null, 79), DateTimeUtility.getCurrentTime(), 79);

        events.postEventsTrueness(null, null);
        events.postEventsTrueness(null, null); // the batch is in flight or done: nothing is sent twice
        TestServer.await(() -> TruenessNetworkManager.blockSendMessage);
        assertEquals(0, store.getEventsCount());
        assertEquals(2, user.track.size());
        assertEquals(0.8, user.track.get(0).battery, 1e-9);

        events.logLocationChangedTrueness(new DraneTecLocation(fix(55.77, 37.62), null, 78), DateTimeUtility.getCurrentTime(), 78);
        TestServer.reset(); // the stored secret key is now unknown to the server: 401
        events.postEventsTrueness(null, null);
        TestServer.await(() -> TruenessNetworkManager.blockSendMessage);
        assertEquals(1, store.getEventsCount());
    }

    @Test
    public void fileLogKeepsEveryLine() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HTLog.mLoggingInFile = true;
        try {
            HTLog.d("A", "first");
            HTLog.d("B", "second");
        } finally {
            HTLog.mLoggingInFile = false;
        }
        String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "tracker_logs/log.txt").toPath()));
        assertTrue(log.contains("(A)\tfirst") && log.contains("(B)\tsecond"));
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The library keeps process-wide singletons; each test starts from none. */
    private static void resetSingletons() {
        TestServer.resetSingletons();
        DraneTecService.locationService = null;
        LocationService.typeRequest = 0;
    }
}
