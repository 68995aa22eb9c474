package com.dranetec.library.internal.transmitter.trueness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.annotation.NonNull;

import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.consumer.models.LastLocation;
import com.dranetec.library.internal.consumer.models.UserInfo;
import com.dranetec.library.internal.transmitter.models.DraneTecEvent;
import com.dranetec.library.internal.transmitter.trueness.models.RequestListLocations;
import com.dranetec.library.internal.transmitter.trueness.models.RequestLocation;
import com.dranetec.library.internal.transmitter.trueness.models.ResponceListLocations;
import com.dranetec.library.internal.transmitter.trueness.models.ResponceRegistration;
import com.dranetec.library.internal.transmitter.trueness.models.ResponceTruenessUser;
import com.dranetec.library.internal.transmitter.trueness.models.ResponseStatistics;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;
import com.google.android.gms.maps.model.LatLng;

import net.obnovel.tracker.R;
import net.obnovel.tracker.TestServer;
import net.obnovel.tracker.model.Place;
import net.obnovel.tracker.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Consumer;

/** TruenessNetworkManager against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TruenessNetworkManagerTest {
    private static final long T0 = 1714550400000L; // 2024-05-01T08:00:00Z

    private Application app;
    private TruenessNetworkManager tnm;
    private UserPreferencesImpl prefs;

    @Before
    public void setUp() {
        TestServer.reset();
        TestServer.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        tnm = TruenessNetworkManager.getInstance(app);
        prefs = UserPreferencesImpl.getInstance(app);
    }

    @Test
    public void registersAndLooksUpByDeviceId() {
        ResponceRegistration ann = register("Ann", "+79000000001", "dev-a");
        BackendServer.User stored = TestServer.server().userByDeviceId("dev-a");
        assertEquals("Ann", stored.name);
        assertEquals("+79000000001", stored.phone);
        assertEquals(stored.secretKey, prefs.getTruenessSecretKey());
        assertEquals(String.valueOf(stored.id), prefs.getUserId());
        assertEquals(6, prefs.getQrCode().length());
        assertEquals(ann.getSecretKey(), register("Ann B", "+79000000001", "dev-a").getSecretKey());

        ResponceTruenessUser found = (ResponceTruenessUser) ok(cb -> tnm.getTruenessUser("dev-a", cb));
        assertEquals("Ann B", found.getName());
        assertEquals("+79000000001", found.getPhone());
        assertNull(((ResponceTruenessUser) ok(cb -> tnm.getTruenessUser("dev-new", cb))).getName());
    }

    @Test
    public void followsByCodeOnceApproved() {
        ResponceRegistration ann = register("Ann", "+79000000001", "dev-a");
        ResponceRegistration bob = register("Bob", "+79000000002", "dev-b");
        follow(ann, bob);
        as(ann);
        List<UserInfo> followed = list(cb -> tnm.getAvailableUserId(ann.getSecretKey(), cb));
        assertEquals(1, followed.size());
        assertEquals(bob.getUserId(), followed.get(0).getUserId());
        as(bob);
        assertEquals(ann.getUserId(), this.<UserInfo>list(cb -> tnm.getFollowerInfoUsers(cb)).get(0).getUserId());
    }

    @Test
    public void lastLocationHistoryPlacesAndStatisticsComeFromUploads() {
        ResponceRegistration ann = register("Ann", "+79000000001", "dev-a");
        ResponceRegistration bob = register("Bob", "+79000000002", "dev-b");
        follow(ann, bob);
        as(bob);
        ok(cb -> tnm.addPlace("Home 1", new LatLng(55.75, 37.6), 150, cb));
        // Bob waits 10 min away, drives 5 km home in 10 min, then stays 10 min.
        List<RequestLocation> fixes = new ArrayList<>();
        for (int m = 0; m <= 10; m += 2) fixes.add(fix(bob, m, 55.795, 0));
        for (int k = 1; k < 10; k++) fixes.add(fix(bob, 10 + k, 55.795 - 0.0045 * k, 8));
        for (int m = 20; m <= 30; m += 2) fixes.add(fix(bob, m, 55.75, 0));
        tnm.sendEvents(fixes, new ArrayList<DraneTecEvent>());
        TestServer.await(() -> TruenessNetworkManager.blockSendMessage);
        assertEquals(fixes.size(), TestServer.server().userByDeviceId("dev-b").track.size());

        as(ann);
        List<LastLocation> last = list(cb -> tnm.getLastLocations(ann.getSecretKey(), cb));
        assertEquals(bob.getUserId(), last.get(0).getUserId());
        assertEquals("2024-05-01T08:30:00", last.get(0).getTime());
        assertEquals("Home 1", last.get(0).getPlace());
        assertEquals("Home 1", last.get(0).getPlaces().get(0).getName());

        List<ResponceListLocations> segments = list(cb -> tnm.getListLocations(
                new RequestListLocations(ann.getSecretKey(), bob.getUserId(), local(T0 - 3 * 3600_000L), local(T0 + 3 * 3600_000L)), cb));
        assertEquals(3, segments.size());
        assertTrue(segments.get(0).isStop() && segments.get(2).isStop());
        assertEquals(8, segments.get(1).getMotionType());
        assertEquals(5000, segments.get(1).getDistance(), 50);
        assertEquals(8, segments.get(1).getIncidents().get("TopSpeed").getValue(), 0.5);

        ResponseStatistics stats = (ResponseStatistics) ok(cb -> tnm.getStatistics(bob.getUserId(), "2024-04-30T21:00:00", cb));
        assertEquals(5000, stats.getDriveDist(), 50);
        assertEquals(8, stats.getMaxSpeed(), 0.5);

        as(bob);
        Place home = this.<Place>list(cb -> tnm.getPlaces(cb)).get(0);
        assertEquals("Home 1", home.getName());
        assertEquals(150, home.getRadius(), 0);
    }

    @Test
    public void unknownSecretKeyGetsTheErrorPath() {
        prefs.setTruenessSecretKey("no-such-key");
        ErrorResponse error = run(cb -> tnm.getPlaces(cb)).error;
        assertEquals(app.getString(R.string.bad_response), error.getErrorMessage());
    }

    // ------------------------------------------------------------ helpers

    private ResponceRegistration register(String name, String phone, String deviceId) {
        return (ResponceRegistration) ok(cb -> tnm.postUserId(name, phone, deviceId, cb));
    }

    /** a asks to follow b by b's code, b approves. */
    private void follow(ResponceRegistration a, ResponceRegistration b) {
        as(a);
        run(cb -> tnm.subscribe(b.getQrCode(), cb));
        as(b);
        List<UserInfo> requests = list(cb -> tnm.getRequestFollowers(cb));
        assertEquals(a.getUserId(), requests.get(0).getUserId());
        run(cb -> tnm.confirmSubscribe(Integer.parseInt(a.getUserId()), true, cb));
    }

    private void as(ResponceRegistration user) {
        prefs.setTruenessSecretKey(user.getSecretKey());
    }

    private RequestLocation fix(ResponceRegistration user, int minute, double lat, double speed) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new RequestLocation(user.getSecretKey(), lat, 37.6, 0.8, utc.format(T0 + minute * 60_000L), 5, speed, "Unknown");
    }

    private static String local(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(time);
    }

    private static class Result extends DraneTecCallback {
        volatile SuccessResponse success;
        volatile ErrorResponse error;

        @Override
        public void onError(@NonNull ErrorResponse errorResponse) {
            error = errorResponse;
        }

        @Override
        public void onSuccess(@NonNull SuccessResponse successResponse) {
            success = successResponse;
        }
    }

    private Result run(Consumer<DraneTecCallback> call) {
        Result result = new Result();
        call.accept(result);
        TestServer.await(() -> result.success != null || result.error != null);
        return result;
    }

    private Object ok(Consumer<DraneTecCallback> call) {
        Result result = run(call);
        assertNull(result.error == null ? null : result.error.getErrorMessage(), result.error);
        assertNotNull(result.success.getResponseObject());
        return result.success.getResponseObject();
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> list(Consumer<DraneTecCallback> call) {
        return (List<T>) ok(call);
    }
}
