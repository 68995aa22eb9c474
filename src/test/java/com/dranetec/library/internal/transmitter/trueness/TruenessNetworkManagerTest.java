package com.dranetec.library.internal.transmitter.trueness;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.annotation.NonNull;

import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import net.obnovel.tracker.R;
import net.obnovel.tracker.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TruenessNetworkManager's error path against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TruenessNetworkManagerTest {

    @Test
    public void unknownSecretKeyGetsTheErrorPath() {
        TestServer.reset();
        TestServer.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        UserPreferencesImpl.getInstance(app).setTruenessSecretKey("no-such-key");
        ErrorResponse[] error = new ErrorResponse[1];
        TruenessNetworkManager.getInstance(app).getPlaces(new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse response) {
            }

            @Override
            public void onError(@NonNull ErrorResponse response) {
                error[0] = response;
            }
        });
        TestServer.await(() -> error[0] != null);
        assertEquals(app.getString(R.string.bad_response), error[0].getErrorMessage());
    }
}
