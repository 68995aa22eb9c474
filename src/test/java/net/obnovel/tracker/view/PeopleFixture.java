package net.obnovel.tracker.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dranetec.library.DraneTec;
import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import java.util.concurrent.atomic.AtomicBoolean;

import net.obnovel.tracker.TestServer;
import net.obnovel.tracker.server.BackendServer;

import org.robolectric.RuntimeEnvironment;

/** Test data for the friends and places tests: users registered through the app's own call, and links between them. */
final class PeopleFixture {
    private PeopleFixture() {
    }

    /**
     * An empty server, and fresh library singletons for this test's application (dropped after the
     * server has started, so that the HTTP client is built after TestServer has set up its route).
     */
    static Application fresh() {
        TestServer.reset();
        TestServer.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        DraneTec.initialize(app);
        return app;
    }

    /** Registers a user with users/registration; the app's prefs then hold this user's keys. */
    static BackendServer.User register(String name, String phone) {
        final AtomicBoolean done = new AtomicBoolean();
        String device = "device-" + name;
        TruenessNetworkManager.getInstance(RuntimeEnvironment.getApplication())
                .postUserId(name, phone, device, new DraneTecCallback() {
                    @Override
                    public void onSuccess(SuccessResponse response) {
                        done.set(true);
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        throw new AssertionError(error.getErrorMessage());
                    }
                });
        TestServer.await(done::get);
        return TestServer.server().userByDeviceId(device);
    }

    static void link(BackendServer.User follower, BackendServer.User target, boolean approved) {
        BackendServer.Link l = new BackendServer.Link();
        l.follower = follower.id;
        l.target = target.id;
        l.approved = approved;
        synchronized (TestServer.server()) {
            TestServer.server().links.add(l);
        }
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
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertEquals(position, holder.getAdapterPosition());
        return holder.itemView;
    }
}
